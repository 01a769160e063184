/*
 * Shows a popup column of five square image buttons; each one passes a ring code from 3 to 7 to
 * CanvasContent.setFlag_ring and then closes the popup. The constructor sizes the popup from the
 * width of the given layout. setPosition works out the top edge from a screen height, and show
 * places the popup there, so setPosition must run before show to get a non-zero position.
 */
package club.priridor.moltap;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import club.priridor.mocubed.R;

public class PopupMenu extends PopupWindow{ 
	Context m_context;
	View cusView;
	CanvasContent canvasContent;
	int w;
	
	int x;
	int y;
	
	float dp;
	
	/**
	 * ly must already be laid out, since getWidth returns 0 before layout and w would then become
	 * -20. For example, a width of 120 and dp of 2.5 give 100-pixel buttons and a height of 500 +
	 * 8 + 20 = 528. dp is cast to int before it is multiplied.
	 */
	public PopupMenu(final MoltapMainActivity activity, Context context, CanvasContent canvasContent, LinearLayout ly, float dp) {
		super(context);
		this.m_context = context;
		
		cusView = LayoutInflater.from(context).inflate(R.layout.moltap_popup_menu, null);
		
		this.setContentView(cusView);
		
		this.dp = dp;
		
		this.w = ly.getWidth();
		this.setWidth(w);
		// The popup keeps the full layout width, while each square button is 20 pixels narrower.
		w -= 20;
		this.setHeight((w*5) + ((int)dp*4) + 20);
		
		this.canvasContent = canvasContent;
		
		ImageButton imgThree = (ImageButton)cusView.findViewById(R.id.ImageThree);
		ViewGroup.LayoutParams layoutParams = imgThree.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = w;
        imgThree.setLayoutParams(layoutParams);
		
		ImageButton imgFour = (ImageButton)cusView.findViewById(R.id.ImageFour);
		ViewGroup.LayoutParams layoutParams1 = imgFour.getLayoutParams();
        layoutParams1.width = w;
        layoutParams1.height = w;
        imgFour.setLayoutParams(layoutParams1);
		
		ImageButton imgFive = (ImageButton)cusView.findViewById(R.id.ImageFive);
		ViewGroup.LayoutParams layoutParams2 = imgFive.getLayoutParams();
        layoutParams2.width = w;
        layoutParams2.height = w;
        imgFive.setLayoutParams(layoutParams2);
		
		ImageButton imgSix = (ImageButton)cusView.findViewById(R.id.ImageSix);
		ViewGroup.LayoutParams layoutParams3 = imgSix.getLayoutParams();
        layoutParams3.width = w;
        layoutParams3.height = w;
        imgSix.setLayoutParams(layoutParams3);
		
		ImageButton imgBenzen = (ImageButton)cusView.findViewById(R.id.ImageBenzen);
		ViewGroup.LayoutParams layoutParams4 = imgBenzen.getLayoutParams();
        layoutParams4.width = w;
        layoutParams4.height = w;
        imgBenzen.setLayoutParams(layoutParams4);

		imgThree.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PopupMenu.this.canvasContent.setFlag_ring(3);
				PopupMenu.this.dismiss();
			}
		});
		
        imgFour.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PopupMenu.this.canvasContent.setFlag_ring(4);
				PopupMenu.this.dismiss();
			}
		});
        
        imgFive.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PopupMenu.this.canvasContent.setFlag_ring(5);
				PopupMenu.this.dismiss();
			}
		});
        
        imgSix.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PopupMenu.this.canvasContent.setFlag_ring(6);
				PopupMenu.this.dismiss();
			}
		});
        
        imgBenzen.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				PopupMenu.this.canvasContent.setFlag_ring(7);
				PopupMenu.this.dismiss();
			}
		});
	}
	
	/**
	 * Sets the top edge to sh_y minus the menu height, minus sh_y/19, the integer dp and 10, so
	 * the popup sits above the bottom of the screen. For example, sh_y 1900, w 100 and dp 2.5 give
	 * 1900 - 528 - 100 - 2 - 10 = 1260. x is always 0.
	 */
	public void setPosition(int sh_x, int sh_y, int start_x, int start_y)
	{
		this.x = 0;
		// menu height: five buttons plus spacing
		this.y = w*5;
		this.y += ((int)dp*4) + 20;
        
        this.y = (sh_y-(this.y) - (sh_y/19) - (int)dp - 10);
	}
	
	public void show(View v)
	{
		showAtLocation(v, Gravity.NO_GRAVITY, x, y);
	}
	
	
}
