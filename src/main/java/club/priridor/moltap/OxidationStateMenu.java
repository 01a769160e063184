/*
 * Builds a popup row of buttons, one for each oxidation state that OxidationState returns for the
 * given element number, and reports a tapped value to CanvasContent.changeOxidationState before
 * closing itself. The constructor inflates the layout and reads the parallel state and property
 * arrays. It then adds a fixed-size button into the oxidationstate LinearLayout for each value
 * from -4 to 9 and skips any other value. Each button is kept in its own field, so
 * setShowOxidationState can outline the selected one and setBackgroundOxidationState can restyle
 * all the others. show then pins the popup to the top-left of the given view's window.
 */
package club.priridor.moltap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import club.priridor.mocubed.R;
import club.priridor.moltap.canvas_class.OxidationState;

public class OxidationStateMenu extends PopupWindow{ 
	Context m_context;
	View cusView;
	CanvasContent canvasContent;
    /**
     * There is one field per possible value: btD_n holds +n, bt0 holds 0 and btA_n holds -n. Each
     * field stays null unless its value appears in arrOxidationState.
     */
    Button btD_1;
    Button btD_2;
    Button btD_3;
    Button btD_4;
    Button btD_5;
    Button btD_6;
    Button btD_7;
    Button btD_8;
    Button btD_9;
    Button bt0;
    Button btA_1;
    Button btA_2;
    Button btA_3;
    Button btA_4;
    
    /**
     * The two arrays are read with the same index i, so entry i of the property array styles the
     * button built for entry i of the state array.
     */
    int[] arrOxidationState;
    String[] arrPropertiesOxidationState;
    
    OxidationState oxidationState;
    
    int x;
    int y;
    
    float dp;
    
    /**
     * A red 5-pixel stroke on a white fill; this single instance is set on whichever button
     * setShowOxidationState marks.
     */
    GradientDrawable drawable;
    
	/**
	 * modeldp scales the fixed 50-unit button side; for example, modeldp 2.0 gives buttons of 100
	 * by 100 pixels. number_of_element selects which states OxidationState supplies.
	 */
	public OxidationStateMenu(Context context, CanvasContent canvasContent, float modeldp, int number_of_element) {
		super(context);
		this.m_context = context;
		
		// The layout is inflated with no parent, so the root's layout attributes from the XML are
		// not applied. The transparent background leaves only the buttons visible.
		cusView = LayoutInflater.from(context).inflate(R.layout.moltap_oxidation_state_menu, null);
		cusView.setBackgroundColor(Color.TRANSPARENT); 
		setContentView(cusView);
		
		this.canvasContent = canvasContent;
		
		oxidationState = new OxidationState(number_of_element);
		
		arrOxidationState = oxidationState.getOxidationState();
		arrPropertiesOxidationState = oxidationState.getPropertiesOxidationState();
		
		// Buttons are appended here in array order, so the row shows the states in the order
		// OxidationState returns them.
		LinearLayout ly = (LinearLayout)cusView.findViewById(R.id.oxidationstate);
		
		drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(5, Color.RED);
		drawable.setColor(Color.WHITE);
		
		
		// If a value repeats in the array, a second button is added, but the field keeps only the
		// later one, so later highlight calls reach only that button.
		for(int i=0; i<arrOxidationState.length; i++)
		{
			switch(arrOxidationState[i])
			{
				case 1:
				{
					btD_1 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_1.setTypeface(btD_1.getTypeface(), Typeface.BOLD);
					}
					btD_1.setText("+1");
			        ly.addView(btD_1);
			        // The params are read after addView because a new Button has none until its
			        // parent assigns them; read before adding, this would be null.
			        ViewGroup.LayoutParams layoutParams = btD_1.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_1.setLayoutParams(layoutParams);
					
					// A tap pushes this value to the canvas and closes the popup; every other case
					// repeats this pattern with its own value.
					btD_1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(1);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 2:
				{
					btD_2 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_2.setTypeface(btD_2.getTypeface(), Typeface.BOLD);
					}
					btD_2.setText("+2");
			        ly.addView(btD_2);
			        ViewGroup.LayoutParams layoutParams = btD_2.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_2.setLayoutParams(layoutParams);
			        
					btD_2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(2);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 3:
				{
					btD_3 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_3.setTypeface(btD_3.getTypeface(), Typeface.BOLD);
					}
					btD_3.setText("+3");
			        ly.addView(btD_3);
			        ViewGroup.LayoutParams layoutParams = btD_3.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_3.setLayoutParams(layoutParams);
			        	
					btD_3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(3);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 4:
				{
					btD_4 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_4.setTypeface(btD_4.getTypeface(), Typeface.BOLD);
					}
					btD_4.setText("+4");
			        ly.addView(btD_4);
			        ViewGroup.LayoutParams layoutParams = btD_4.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_4.setLayoutParams(layoutParams);
						
					btD_4.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(4);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 5:
				{
					btD_5 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_5.setTypeface(btD_5.getTypeface(), Typeface.BOLD);
					}
					btD_5.setText("+5");
			        ly.addView(btD_5);
			        ViewGroup.LayoutParams layoutParams = btD_5.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_5.setLayoutParams(layoutParams);
						
					btD_5.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(5);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 6:
				{
					btD_6 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_6.setTypeface(btD_6.getTypeface(), Typeface.BOLD);
					}
					btD_6.setText("+6");
			        ly.addView(btD_6);
			        ViewGroup.LayoutParams layoutParams = btD_6.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_6.setLayoutParams(layoutParams);
						
					btD_6.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(6);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 7:
				{
					btD_7 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_7.setTypeface(btD_7.getTypeface(), Typeface.BOLD);
					}
					btD_7.setText("+7");
			        ly.addView(btD_7);
			        ViewGroup.LayoutParams layoutParams = btD_7.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_7.setLayoutParams(layoutParams);
			        
					btD_7.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(7);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 8:
				{
					btD_8 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_8.setTypeface(btD_8.getTypeface(), Typeface.BOLD);
					}
					btD_8.setText("+8");
			        ly.addView(btD_8);
			        ViewGroup.LayoutParams layoutParams = btD_8.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_8.setLayoutParams(layoutParams);
						
					btD_8.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(8);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 9:
				{
					btD_9 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btD_9.setTypeface(btD_9.getTypeface(), Typeface.BOLD);
					}
					btD_9.setText("+9");
			        ly.addView(btD_9);
			        ViewGroup.LayoutParams layoutParams = btD_9.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btD_9.setLayoutParams(layoutParams);
						
					btD_9.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(9);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case 0:
				{
					bt0 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						bt0.setTypeface(bt0.getTypeface(), Typeface.BOLD);
					}
					bt0.setText("0");
			        ly.addView(bt0);
			        ViewGroup.LayoutParams layoutParams = bt0.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        bt0.setLayoutParams(layoutParams);
						
					bt0.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(0);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case -1:
				{
					btA_1 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btA_1.setTypeface(btA_1.getTypeface(), Typeface.BOLD);
					}
					btA_1.setText("-1");
			        ly.addView(btA_1);
			        ViewGroup.LayoutParams layoutParams = btA_1.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btA_1.setLayoutParams(layoutParams);
						
					btA_1.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(-1);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case -2:
				{
					btA_2 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btA_2.setTypeface(btA_2.getTypeface(), Typeface.BOLD);
					}
					btA_2.setText("-2");
			        ly.addView(btA_2);
			        ViewGroup.LayoutParams layoutParams = btA_2.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btA_2.setLayoutParams(layoutParams);
						
					btA_2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(-2);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case -3:
				{
					btA_3 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btA_3.setTypeface(btA_3.getTypeface(), Typeface.BOLD);
					}
					btA_3.setText("-3");
			        ly.addView(btA_3);
			        ViewGroup.LayoutParams layoutParams = btA_3.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btA_3.setLayoutParams(layoutParams);
						
					btA_3.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(-3);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				case -4:
				{
					btA_4 = new Button(context);
					if(arrPropertiesOxidationState[i]=="b")
					{
						btA_4.setTypeface(btA_4.getTypeface(), Typeface.BOLD);
					}
					btA_4.setText("-4");
			        ly.addView(btA_4);
			        ViewGroup.LayoutParams layoutParams = btA_4.getLayoutParams();
			        layoutParams.width = (int) (50*modeldp);
			        layoutParams.height = (int) (50*modeldp);
			        btA_4.setLayoutParams(layoutParams);
			        
					btA_4.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OxidationStateMenu.this.canvasContent.changeOxidationState(-4);
							OxidationStateMenu.this.dismiss();
						}
					});
					break;
				}
				// Values outside -4..9 get no button and leave every field untouched.
				default:
					break;
			}
		}
	}
	/**
	 * Outlines the button for the chosen value with the shared red drawable. The value must be one
	 * the constructor made a button for, because otherwise the matching field is still null.
	 * Nothing here clears an earlier highlight; setBackgroundOxidationState is what restyles the
	 * other buttons.
	 */
	public void setShowOxidationState(int selected_OxidationState)
	{
		switch(selected_OxidationState)
		{
			case 1:
			{
				btD_1.setBackgroundColor(Color.WHITE);
				btD_1.setBackground(drawable);
				break;
			}
			case 2:
			{
				btD_2.setBackgroundColor(Color.WHITE);
				btD_2.setBackground(drawable);
				break;
			}
			case 3:
			{
				btD_3.setBackgroundColor(Color.WHITE);
				btD_3.setBackground(drawable);
				break;
			}
			case 4:
			{
				btD_4.setBackgroundColor(Color.WHITE);
				btD_4.setBackground(drawable);
				break;
			}
			case 5:
			{
				btD_5.setBackgroundColor(Color.WHITE);
				btD_5.setBackground(drawable);
				break;
			}
			case 6:
			{
				btD_6.setBackgroundColor(Color.WHITE);
				btD_6.setBackground(drawable);
				break;
			}
			case 7:
			{
				btD_7.setBackgroundColor(Color.WHITE);
				btD_7.setBackground(drawable);
				break;
			}
			case 8:
			{
				btD_8.setBackgroundColor(Color.WHITE);
				btD_8.setBackground(drawable);
				break;
			}
			case 9:
			{
				btD_9.setBackgroundColor(Color.WHITE);
				btD_9.setBackground(drawable);
				break;
			}
			case 0:
			{
				bt0.setBackgroundColor(Color.WHITE);
				bt0.setBackground(drawable);
				break;
			}
			case -1:
			{
				btA_1.setBackgroundColor(Color.WHITE);
				btA_1.setBackground(drawable);
				break;
			}
			case -2:
			{
				btA_2.setBackgroundColor(Color.WHITE);
				btA_2.setBackground(drawable);
				break;
			}
			case -3:
			{
				btA_3.setBackgroundColor(Color.WHITE);
				btA_3.setBackground(drawable);
				break;
			}
			case -4:
			{
				btA_4.setBackgroundColor(Color.WHITE);
				btA_4.setBackground(drawable);
				break;
			}
			default:
				break;
		}

	}
	
	/**
	 * Gives every button except the one matching selected_OxidationState a grey-outlined
	 * background and leaves the selected one's background as it was. For example, states {2, 4}
	 * with selection 4 restyle only btD_2. A new drawable is built on each call and shared by all
	 * the restyled buttons.
	 */
	public void setBackgroundOxidationState(int selected_OxidationState)
	{
		GradientDrawable drawableBackground;
		
		drawableBackground = new GradientDrawable();
		drawableBackground.setShape(GradientDrawable.RECTANGLE);
		drawableBackground.setStroke(5, Color.LTGRAY);
		drawableBackground.setColor(Color.WHITE);
		// This second setColor replaces the white fill, so the buttons end up with the light tint.
		drawableBackground.setColor(Color.parseColor("#e6ffff"));
		
		for(int i=0; i<arrOxidationState.length; i++)
		{
			// The test compares values rather than indexes, so if the selected value appears more
			// than once, every copy is skipped.
			if(selected_OxidationState != arrOxidationState[i])
			{
				switch(arrOxidationState[i])
				{
				case 1:
				{
					btD_1.setBackground(drawableBackground);
					break;
				}
				case 2:
				{
					btD_2.setBackground(drawableBackground);
					break;
				}
				case 3:
				{
					btD_3.setBackground(drawableBackground);
					break;
				}
				case 4:
				{
					btD_4.setBackground(drawableBackground);
					break;
				}
				case 5:
				{
					btD_5.setBackground(drawableBackground);
					break;
				}
				case 6:
				{
					btD_6.setBackground(drawableBackground);
					break;
				}
				case 7:
				{
					btD_7.setBackground(drawableBackground);
					break;
				}
				case 8:
				{
					btD_8.setBackground(drawableBackground);
					break;
				}
				case 9:
				{
					btD_9.setBackground(drawableBackground);
					break;
				}
				case 0:
				{
					bt0.setBackground(drawableBackground);
					break;
				}
				case -1:
				{
					btA_1.setBackground(drawableBackground);
					break;
				}
				case -2:
				{
					btA_2.setBackground(drawableBackground);
					break;
				}
				case -3:
				{
					btA_3.setBackground(drawableBackground);
					break;
				}
				case -4:
				{
					btA_4.setBackground(drawableBackground);
					break;
				}
				default:
					break;
				}
			}
		}
	}
	
	
	/**
	 * Sizes the window to its content and pins it at offset 0,0 from the top-left of the window
	 * that holds v.
	 */
	public void show(View v)
	{
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		showAtLocation(v, Gravity.TOP | Gravity.LEFT, 0, 0);
	}
	
	
}
