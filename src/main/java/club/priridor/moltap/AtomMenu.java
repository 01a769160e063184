/*
 * Shows a popup for picking one of eleven fixed element buttons, or for opening a full periodic
 * table, and reports the choice to a CanvasContent. The constructor inflates the layout, outlines
 * the button for the current code, and wires each button so that a tap calls changeAtom or
 * openPeriodicTable and then closes the popup. show places the popup on screen. setShowAtom moves
 * the outline to another button, and setBackgroundAtom repaints every other button with plain
 * fills. Each button is tied to a fixed integer code: 1 is H, 6 is C, 26 is Fe, and so on.
 */
package club.priridor.moltap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import club.priridor.mocubed.R;

public class AtomMenu extends PopupWindow{

    Context m_context;
    View cusView;
    Button btH, btC, btN, btO,
            btF, btCl, btBr, btI,
            btP, btS, btFe;
    /**
     * Receives every selection made in this popup; the popup keeps no record of the choice itself.
     */
    CanvasContent canvasContent;

    float dp;
    int x, y;

    /**
     * _dp sets the stroke width of the highlight outline. _atom chooses which button starts
     * outlined, and it is also the value the periodic-table button later sends.
     */
    public AtomMenu(Context context, CanvasContent _canvasContent, float _dp, int _atom) {
        super(context);
        m_context = context;
        cusView = LayoutInflater.from(m_context).inflate(R.layout.moltap_atom_menu, null);
        cusView.setBackgroundColor(Color.TRANSPARENT);
        setContentView(cusView);

        canvasContent = _canvasContent;

        btH = cusView.findViewById(R.id.H);
        btC = cusView.findViewById(R.id.C);
        btN = cusView.findViewById(R.id.N);
        btO = cusView.findViewById(R.id.O);
        btF = cusView.findViewById(R.id.F);
        btCl = cusView.findViewById(R.id.Cl);
        btBr = cusView.findViewById(R.id.Br);
        btI = cusView.findViewById(R.id.I);
        btP = cusView.findViewById(R.id.P);
        btS = cusView.findViewById(R.id.S);
        btFe = cusView.findViewById(R.id.Fe);
        ImageButton btPeriodicTable = cusView.findViewById(R.id.ic_open_full_periodic_table);


        // Highlight drawable with a red stroke of 5*_dp pixels on a white fill; for example, _dp =
        // 2.0 gives a 10-pixel stroke.
        GradientDrawable gdi = new GradientDrawable();
        gdi.setShape(GradientDrawable.RECTANGLE);
        gdi.setStroke((int)(5*_dp), Color.RED);
        gdi.setColor(Color.WHITE);

        // Each case outlines the button whose code it matches. Any other code, such as 0, leaves
        // every button with its layout background.
        switch (_atom) {
            case 1:
                // setBackground replaces the colour set on the line above, so the stroked drawable
                // is what ends up showing.
                btH.setBackgroundColor(Color.WHITE);
                btH.setBackground(gdi);
                break;
            case 6:
                btC.setBackgroundColor(Color.WHITE);
                btC.setBackground(gdi);
                break;
            case 7:
                btN.setBackgroundColor(Color.WHITE);
                btN.setBackground(gdi);
                break;
            case 8:
                btO.setBackgroundColor(Color.WHITE);
                btO.setBackground(gdi);
                break;
            case 9:
                btF.setBackgroundColor(Color.WHITE);
                btF.setBackground(gdi);
                break;
            case 17:
                btCl.setBackgroundColor(Color.WHITE);
                btCl.setBackground(gdi);
                break;
            case 35:
                btBr.setBackgroundColor(Color.WHITE);
                btBr.setBackground(gdi);
                break;
            case 53:
                btI.setBackgroundColor(Color.WHITE);
                btI.setBackground(gdi);
                break;
            case 15:
                btP.setBackgroundColor(Color.WHITE);
                btP.setBackground(gdi);
                break;
            case 16:
                btS.setBackgroundColor(Color.WHITE);
                btS.setBackground(gdi);
                break;
            case 26:
                btFe.setBackgroundColor(Color.WHITE);
                btFe.setBackground(gdi);
                break;
            default:
                break;
        }

        // Every element listener follows the same order: it sends its code to canvasContent first
        // and then dismisses the popup.
        btH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(1);
                dismiss();
            }
        });
        btC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(6);
                dismiss();
            }
        });
        btN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(7);
                dismiss();
            }
        });
        btO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(8);
                dismiss();
            }
        });
        btF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(9);
                dismiss();
            }
        });
        btCl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(17);
                dismiss();
            }
        });
        btBr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(35);
                dismiss();
            }
        });
        btI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(53);
                dismiss();
            }
        });
        btP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(15);
                dismiss();
            }
        });
        btS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(16);
                dismiss();
            }
        });
        btFe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasContent.changeAtom(26);
                dismiss();
            }
        });
        // Sends the _atom captured when the popup was built. Later setShowAtom calls do not change
        // the value this sends.
        btPeriodicTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canvasContent.openPeriodicTable(_atom);
                dismiss();
            }
        });
    }

    /**
     * Sizes the popup to its layout content and shows it.
     */
    public void show(View v) {
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // v is used only to find the window. The popup is pinned to the top-right corner with no
        // offset.
        this.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, 0, 0);
    }

    /**
     * Repaints every button except the one whose code equals _atom, so that button keeps whatever
     * background it already has. Passing 0 repaints all eleven.
     */
    public void setBackgroundAtom(int _atom) {
        // H and Fe each get their own drawable. The other nine buttons all share the single
        // normalGd instance.
        GradientDrawable activateGd = new GradientDrawable();
        GradientDrawable normalGd = new GradientDrawable();
        GradientDrawable deactivateGd = new GradientDrawable();
        activateGd.setColor(Color.parseColor("#c0c0c0"));
        normalGd.setColor(Color.parseColor("#73d3f0"));
        deactivateGd.setColor(Color.parseColor("#fffe7d"));

        // Each check skips only the button matching _atom. That is what lets the outline applied
        // by setShowAtom survive this repaint.
        if (_atom != 1) btH.setBackground(activateGd);
        if (_atom != 6) btC.setBackground(normalGd);
        if (_atom != 7) btN.setBackground(normalGd);
        if (_atom != 8) btO.setBackground(normalGd);
        if (_atom != 9) btF.setBackground(normalGd);
        if (_atom != 17) btCl.setBackground(normalGd);
        if (_atom != 35) btBr.setBackground(normalGd);
        if (_atom != 53) btI.setBackground(normalGd);
        if (_atom != 15) btP.setBackground(normalGd);
        if (_atom != 16) btS.setBackground(normalGd);
        if (_atom != 26) btFe.setBackground(deactivateGd);
    }

    /**
     * Moves the outline to the button for _atom and resets the rest. For example, setShowAtom(8)
     * outlines O, then setBackgroundAtom(8) repaints the ten other buttons, which clears any
     * earlier outline.
     */
    public void setShowAtom(int _atom) {
        GradientDrawable gdi = new GradientDrawable();
        gdi.setShape(GradientDrawable.RECTANGLE);
        // This stroke is a fixed 5 pixels, not multiplied by dp as in the constructor.
        gdi.setStroke(5, Color.RED);
        gdi.setColor(Color.WHITE);

        switch (_atom) {
            case 1:
                btH.setBackgroundColor(Color.WHITE);
                btH.setBackground(gdi);
                // Runs after the outline is set. Because setBackgroundAtom skips code 1, H keeps
                // its outline while the others are reset.
                setBackgroundAtom(1);
                break;
            case 6:
                btC.setBackgroundColor(Color.WHITE);
                btC.setBackground(gdi);
                setBackgroundAtom(6);
                break;
            case 7:
                btN.setBackgroundColor(Color.WHITE);
                btN.setBackground(gdi);
                setBackgroundAtom(7);
                break;
            case 8:
                btO.setBackgroundColor(Color.WHITE);
                btO.setBackground(gdi);
                setBackgroundAtom(8);
                break;
            case 9:
                btF.setBackgroundColor(Color.WHITE);
                btF.setBackground(gdi);
                setBackgroundAtom(9);
                break;
            case 17:
                btCl.setBackgroundColor(Color.WHITE);
                btCl.setBackground(gdi);
                setBackgroundAtom(17);
                break;
            case 35:
                btBr.setBackgroundColor(Color.WHITE);
                btBr.setBackground(gdi);
                setBackgroundAtom(35);
                break;
            case 53:
                btI.setBackgroundColor(Color.WHITE);
                btI.setBackground(gdi);
                setBackgroundAtom(53);
                break;
            case 15:
                btP.setBackgroundColor(Color.WHITE);
                btP.setBackground(gdi);
                setBackgroundAtom(15);
                break;
            case 16:
                btS.setBackgroundColor(Color.WHITE);
                btS.setBackground(gdi);
                setBackgroundAtom(16);
                break;
            case 26:
                btFe.setBackgroundColor(Color.WHITE);
                btFe.setBackground(gdi);
                setBackgroundAtom(26);
                break;
            default:
                // An unknown code outlines nothing and resets all buttons, since 0 matches none of
                // the skip checks.
                setBackgroundAtom(0);
                break;
        }
    }
}
