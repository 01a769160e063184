/*
 * Draws a molecular orbital energy-level diagram on an Android view. Alpha levels go in one
 * column, and beta levels go in a second column when hasBeta is true. setDataset must run first:
 * it finds the energy range, the HOMO and LUMO, and groups orbitals of near-equal energy into
 * levels. onDraw maps those energies to screen y through the current_min..current_max window, and
 * records hit boxes for every drawn level. Drags pan the window and pinches zoom it. A single tap
 * selects a level and shows its info. A double tap on the selected level runs grid creation on a
 * background task behind a progress dialog.
 */
package club.priridor.mocubed.molecule_data_viewer.molecular_orbital;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molecule_data_viewer.graphics.utilext.Rectangle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

// Drawing a molecular orbital diagram
public class UnrestrictedMOGraph extends MOGraph
{
    /**
     * Produces the tick label strings for the energy axis from current_min, current_max and a
     * requested tick count.
     */
    GetAxisLabels gal = new GetAxisLabels();
    /**
     * Visible energy window. Panning and zooming shift these two values; setDataset and a double
     * tap reset them to data_min and data_max.
     */
    float current_min;
    float current_max;
    /**
     * Full energy range plus a margin, computed by setDataset.
     */
    float data_min;
    float data_max;


    /**
     * Set by setDataset, with -1 meaning not found. homo_alpha_index becomes the first selected
     * orbital in mo_conf.mo.
     */
    int homo_alpha_index;
    int homo_beta_index;
    float homo_alpha;
    float lumo_alpha;
    float homo_beta;
    float lumo_beta;

    //Orbital levels
    class MolecularOrbital {
        /**
         * index is the position in the mot arrays, and is used to read occupancy and to select the
         * orbital.
         */
        int index;
        double energy;
        String symmetry;
    }
    /**
     * One drawn level: consecutive orbitals whose energies differ by at most 0.01 from their
     * predecessor, drawn side by side.
     */
    class EquiEnergy {
        Vector<MolecularOrbital> vMO = new Vector<>();
    };
    /**
     * Levels in the order of the input arrays, one list per spin. Rebuilt on each setDataset call.
     */
    private final Vector<EquiEnergy> vEquiEnergyAlpha = new Vector<>();
    private final Vector<EquiEnergy> vEquiEnergyBeta = new Vector<>();

    //Rectangle and information of each Orbital level
    class RectangleWithInfo
    {
        /**
         * Hover box of one drawn level, rebuilt by each onDraw, together with the orbital index,
         * energy and symmetry label it covers.
         */
        int index;
        Rectangle rect;
        float   energy;
        String symmetry;
        RectangleWithInfo()
        {
            rect = new Rectangle();
        }
    }

    /**
     * Scans rectMouseOver in drawing order and returns the first box containing the point, or null
     * if none does. The boxes come from the last onDraw, so a hit refers to what is currently on
     * screen.
     */
    public RectangleWithInfo isHit( Point pt )
    {
        for( int iRW = 0; iRW < rectMouseOver.size(); iRW ++ )
        {
            RectangleWithInfo rectWI = rectMouseOver.get(iRW);

            if( rectWI.rect.contains( pt.x, pt.y ) )
            {
                return rectWI;
            }
        }
        return null;
    }

    /**
     * Becomes true once doWorkAlongGenerateMO has finished.
     */
    public boolean isGenerateMO = false;

    /**
     * The detectors created here are fed by onTouchEvent. Orbital data is only read after
     * setDataset has been called.
     */
    public UnrestrictedMOGraph(Context context, MO_Config mo_conf) {
        super(context);
        this.mo_conf = mo_conf;
        isGenerateMO = false;

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mDoubleTouchDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean isGenerateMO() {
        return isGenerateMO;
    }

    @Override
    public void setGenerateMO(boolean generateMO) {
        isGenerateMO = generateMO;
    }

    /**
     * True from drawMOSelected until the background work ends. While it is set, a double tap does
     * not reset the zoom.
     */
    public boolean isGeneratingMO = false;

    public MO_Config mo_conf;

    // false for a closed-shell molecule (RestrictedMOGraph): no beta orbitals, no beta column
    protected boolean hasBeta = true;

    /**
     * The beta loops use this count. A count of 0 makes them skip, so no beta array is read for a
     * closed-shell molecule.
     */
    private int betaCount() {
        return hasBeta ? mo_conf.mot.beta_mo_label.length : 0;
    }

    @Override
    public void setDataset()

    {
        // Finds data_min and data_max.
        scrollbarWidth = -1;


        // Starting from the extremes lets the first energy seen replace both bounds.
        data_min = Float.MAX_VALUE;
        data_max = -Float.MAX_VALUE;

        for( int imo = 0; imo < mo_conf.mot.alpha_mo_label.length; imo ++ ) {
            if( mo_conf.mot.alpha_mo_energy[imo] < data_min) data_min = (float) mo_conf.mot.alpha_mo_energy[imo];
            if( mo_conf.mot.alpha_mo_energy[imo] > data_max) data_max = (float) mo_conf.mot.alpha_mo_energy[imo];
        }

        for( int imo = 0; imo < betaCount(); imo ++ ) {
            if( mo_conf.mot.beta_mo_energy[imo] < data_min) data_min = (float) mo_conf.mot.beta_mo_energy[imo];
            if( mo_conf.mot.beta_mo_energy[imo] > data_max) data_max = (float) mo_conf.mot.beta_mo_energy[imo];
        }
        //  Widen a range narrower than 1 so that the axis labels stay readable.
        float range = data_max - data_min;
        // Worked example: energies -0.5..-0.1 give a range of 0.4. That is below 1, so the bounds
        // widen to -0.6..0.0. The margin of 0.04 then gives -0.64..0.04.
        if( range < 1 )
        {
            data_max += 0.1f;
            data_min -= 0.1f;
        }
        //  Margin, taken from the range before widening
        float margin = range * 0.1f;
        // Example: a range of -20..-10 gives a margin of 1, so the window is -21..-9.
        data_min -= margin;
        data_max += margin;

        current_min = data_min;
        current_max = data_max;
        //  get HOMO LUMO
        //  initialize
        homo_alpha = lumo_alpha = homo_alpha_index = -1;
        homo_beta = lumo_beta = homo_beta_index = -1;
        //  get HOMO_index LUMO_index
        for (int nmo = 0; nmo < mo_conf.mot.alpha_mo_label.length; nmo ++){
            //  homo
            if (mo_conf.mot.alpha_mo_occupancy[nmo] == 0){
                // The first orbital with zero occupancy is taken as the LUMO and the one before it
                // as the HOMO. Example: occupancies [2,2,0,0] stop at nmo 2, giving HOMO index 1
                // and LUMO index 2. If orbital 0 is already empty, the energies stay -1 and the
                // loop stops.
                if(nmo > 0) {
                    homo_alpha_index = nmo - 1;
                    homo_alpha = (float) mo_conf.mot.alpha_mo_energy[nmo - 1];
                    lumo_alpha = (float) mo_conf.mot.alpha_mo_energy[nmo];
                }
                break;
            }
            // Until an empty orbital is found, the index holds the array length. If every orbital
            // is occupied, it keeps that value and both energies stay -1.
            homo_alpha_index = mo_conf.mot.alpha_mo_energy.length;

        }
        //  No LUMO found
        if (lumo_alpha == -1f && homo_alpha != -1f){
            // When lumo_alpha is still the -1 marker, the index falls back to 0 in both branches.
            // This way mo_conf.mo never receives the array length.
            homo_alpha_index = 0;
            mo_conf.mo = homo_alpha_index;
        }
        else if (lumo_alpha == -1f && homo_alpha == -1f)
        {
            homo_alpha_index = 0;
            mo_conf.mo = homo_alpha_index;
        }
        else {
            mo_conf.mo = homo_alpha_index;
        }


        // Same HOMO/LUMO search for the beta spin. It does not touch mo_conf.mo.
        for (int nmo = 0; nmo < betaCount(); nmo ++){
            //  homo
            if (mo_conf.mot.beta_mo_occupancy[nmo] == 0){
                if(nmo > 0) {
                    homo_beta_index = nmo - 1;
                    homo_beta = (float) mo_conf.mot.beta_mo_energy[nmo - 1];
                    lumo_beta = (float) mo_conf.mot.beta_mo_energy[nmo];
                }
                break;
            }

        }
        //  No LUMO found
        if (lumo_beta == -1f && homo_beta != -1f){
            // Same fallback to index 0 as for alpha.
            homo_beta_index = 0;
        }
        else if (lumo_beta == -1f && homo_beta == -1f)
        {
            homo_beta_index = 0;
        }
        //  the level selected at first is the alpha HOMO
        mo_conf.mo = homo_alpha_index;
        // Marks the alpha column as the selected one, so only drawOrbitalLineAlpha draws the red
        // selection outline.
        mo_conf.alpha = true;

        // Cleared so that repeated setDataset calls rebuild the levels instead of appending to
        // them.
        vEquiEnergyAlpha.removeAllElements();
        int nMO;

        EquiEnergy equiE= null;

        // Generate alpha with same energy into one level.
        double old_e = Double.MAX_VALUE;
        // old_e starts at MAX_VALUE, so the first orbital always opens a level and equiE is never
        // null when used. Each orbital is compared only with the previous one. Example: -1.000,
        // -0.992, -0.984 form one level although the ends differ by 0.016. Equal energies that are
        // not adjacent in the array form separate levels.
        for( nMO = 0; nMO < mo_conf.mot.alpha_mo_label.length; nMO ++ )
        {
            double e = mo_conf.mot.alpha_mo_energy[nMO];
            if( Math.abs( e - old_e ) > 0.01 )
            {
                equiE = new EquiEnergy();
                vEquiEnergyAlpha.add(equiE);
            }
            MolecularOrbital mo = new MolecularOrbital();
            mo.index = nMO;
            mo.energy = mo_conf.mot.alpha_mo_energy[nMO];
            mo.symmetry = mo_conf.mot.alpha_mo_label[nMO];
            equiE.vMO.add( mo );
            old_e = e;
        }


        // For Beta
        vEquiEnergyBeta.removeAllElements();
        equiE= null;

        // Generate Beta with same energy into the same level.
        old_e = Double.MAX_VALUE;
        // Same grouping for beta. The loop is skipped when betaCount is 0.
        for( nMO = 0; nMO < betaCount(); nMO ++ )
        {
            double e = mo_conf.mot.beta_mo_energy[nMO];
            if( Math.abs( e - old_e ) > 0.01 )
            {
                equiE = new EquiEnergy();
                vEquiEnergyBeta.add(equiE);
            }
            MolecularOrbital mo = new MolecularOrbital();
            mo.index = nMO;
            mo.energy = mo_conf.mot.beta_mo_energy[nMO];
            mo.symmetry = mo_conf.mot.beta_mo_label[nMO];
            equiE.vMO.add( mo );
            old_e = e;
        }
        // The unit string is printed by onDraw at the top of the energy axis. The HOMO-LUMO gap
        // label is always suffixed with eV.
        if( mo_conf.mot.mo_energy_units.equals( "au" ) )
        {
            mo_conf.mot.mo_energy_units = "eV";
        }


        // Resets the window, so newly loaded data is shown unzoomed.
        current_max = data_max;
        current_min = data_min;
    }


    private static final int INVALID_POINTER_ID = -1;

    /**
     * pen draws the background, labels, axis and HOMO-LUMO marks. pen2 draws the orbital lines and
     * electrons. pen3 draws the green selection box.
     */
    Paint pen = new Paint();
    Paint pen2 = new Paint();
    Paint pen3 = new Paint();
    Paint pen4 = new Paint();


    /**
     * Filled during onDraw by the two level-drawing methods, and read by isHit.
     */
    Vector<RectangleWithInfo> rectMouseOver = new Vector<RectangleWithInfo>();
    /**
     * One decimal place for the gap label. Example: 3.456 is shown as 3.5.
     */
    DecimalFormat formatter = new DecimalFormat("0.0");
    boolean usable = true;

    int scrollbarWidth = -1;


    public String message;
    Rect rect_clipBounds_canvas ;

    /**
     * Vertical span of the drag rectangle, recomputed in onDraw from the drag points.
     */
    float selectionTop;
    float selectionHeight;



    /**
     * Converts density-independent pixels with the display metrics. Example: at density 2.0, 50 dp
     * becomes 100 px.
     */
    public float convertDP2Px(int size)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());
    }

    //  Paint here
    @Override
    public void onDraw(Canvas canvas)
    {
        // Cleared before the null check, so taps never hit levels from an earlier frame, even when
        // nothing is drawn.
        arrayListPointOrbitalLine.clear();
        // Paired with the restore at the end of the method.
        canvas.save();
        if (mo_conf.mot == null) {
            return;
        }

        int nXCanvas = this.getWidth();
        int nYCanvas = this.getHeight();

        Rect bounds = new Rect(0,0,nXCanvas,nYCanvas);

        pen.setColor(Color.WHITE);
        pen.setStyle(Paint.Style.FILL);
        pen.setTextSize(this.convertDP2Px(15));

        // pen is white and filled at this point, so this paints the whole view background.
        canvas.drawRect(bounds, pen);



        // Axis label section
        int marginTop = 20;
        // Ticks closer than 20 px to the top or bottom edge are not drawn. The tick count
        // requested is height / 20; for example, 800 px asks for 40 ticks.
        int marginBottom = 20;
        // One marker per 20 pixels
        int number_of_y_axis_markers = getHeight() / 20;

        // Draw vertical axis
        Vector<String> vs;
        String tmp = "";
        vs = gal.perform(current_min, current_max,  number_of_y_axis_markers);
        if (vs != null)
        {
            int most_long = 0;
            // The first pass only looks for the longest formatted label, which sets how far left
            // of the axis the labels start.
            for (int i=0; i<vs.size(); i++)
            {
                //  Replace a comma with a point

                String value = vs.get(i);
                value = value.replace(",",".");
                NumberFormat Defaultformat = NumberFormat.getNumberInstance(Locale.US);
                DecimalFormat newformat = new DecimalFormat("##.00");
                try {
                    // If NumberFormat parsing fails, Double parsing is tried. If that also fails,
                    // the raw string is kept for length comparison.
                    value = newformat.format(Defaultformat.parse(value).doubleValue());
                } catch (ParseException e)
                {
                    try {
                        value = newformat.format(new Double(value));
                    }
                    catch (Exception ex)
                    {
                    }
                }
                value = value.replace(",",".");
                // The longest label is chosen by character count; the factor 8 does not change the
                // comparison.
                if (most_long < value.length()*8)
                {
                    tmp = value;
                    most_long = value.length() * 8;
                }
            }
        }

        Rect result = new Rect();
        // Measure the longest label to get the offset of the labels from the axis
        this.pen.getTextBounds(tmp, 0, tmp.length(), result);
        int x_offset = result.width();

        this.pen.getTextBounds("--", 0, 2, result);
        x_offset += result.width();
        // dashSize also offsets the unit text to the right of the axis.
        int dashSize = result.width();

        pen.setColor(Color.BLACK);

        rectMouseOver.removeAllElements();

        int maxSizeLevelAlpha = 0;
        // The largest number of orbitals in one alpha level. It is only used to size
        // rightOfChartVertical for the drag rectangle.
        for( int nLevel = 0; nLevel < vEquiEnergyAlpha.size(); nLevel ++ )
        {
            EquiEnergy eq = vEquiEnergyAlpha.get( nLevel );
            if( eq.vMO.size() > maxSizeLevelAlpha )
            {
                maxSizeLevelAlpha = eq.vMO.size();
            }
        }


        // x position of the energy axis, computed as width/6 + 10 with integer division. Example:
        // a width of 1080 gives 190.
        int thirdOfWidth = Math.round(getWidth() / 6) + 10;

        // Alpha column center, one quarter of the space right of the axis, or one half without
        // beta. Example: width 1080 gives (890/4) + 190 = 412 with beta, and 445 + 190 = 635
        // without.
        int centerALphaVertical = ((getWidth() - thirdOfWidth) / (hasBeta ? 4 : 2)) + thirdOfWidth;
        // Right edge of the drag rectangle: axis + 25 dp + 50 dp per orbital of the widest level.
        // Example at density 2 with maxSizeLevelAlpha 2: 190 + 50 + 200 = 440.
        int rightOfChartVertical = thirdOfWidth + (int)this.convertDP2Px(50)/2 + (int)this.convertDP2Px(50)/2 * maxSizeLevelAlpha * 2;

        //  "Alpha" top label
        Rect r = new Rect();
        pen.getTextBounds("Alpha", 0, 5, r);
        pen.setColor(Color.RED);
        // Centers the label text on the column, with its baseline 14 dp from the top.
        canvas.drawText("Alpha", centerALphaVertical - Math.round(r.width()/2), convertDP2Px(14), pen);


        //  Draw alpha orbital levels
        for( int nlevel = 0; nlevel < vEquiEnergyAlpha.size(); nlevel ++ )
        {

            EquiEnergy eq = vEquiEnergyAlpha.get( nlevel );
            String symmetries = "";

            for( int nMO = 0; nMO < eq.vMO.size(); nMO ++ )
            {
                MolecularOrbital  mo = eq.vMO.get( nMO );
                float topy_of_line = functionSpace2ScreenSpace((float) mo.energy);
                // Orbitals of one level are spaced 50 dp apart around the column center. Example
                // at density 2 with two orbitals: offsets are -100 and 0. A single orbital sits at
                // -50.
                int x_start = (int)((nMO - ((float)eq.vMO.size() /2)) * ((float)this.convertDP2Px(50)))
                        + centerALphaVertical;

                drawOrbitalLineAlpha( canvas , mo.index, x_start, topy_of_line );
                symmetries += mo.symmetry+", ";
            }

            symmetries = symmetries.substring(0, symmetries.length()-2);
        }

        //  Draw alpha HOMO LUMO
        pen.setStrokeWidth(this.convertDP2Px(2));
        pen.setColor(Color.RED);
        float homo_alpha_y = functionSpace2ScreenSpace(homo_alpha);
        float lumo_alpha_y = functionSpace2ScreenSpace(lumo_alpha);
        canvas.drawLine(centerALphaVertical - convertDP2Px(25), (int)homo_alpha_y, centerALphaVertical - convertDP2Px(25), (int)lumo_alpha_y, pen);
        canvas.drawLine(centerALphaVertical - convertDP2Px(25) - convertDP2Px(5),(int)homo_alpha_y , centerALphaVertical - convertDP2Px(25) + convertDP2Px(5), (int)homo_alpha_y, pen);
        canvas.drawLine(centerALphaVertical - convertDP2Px(25) - convertDP2Px(5), (int)lumo_alpha_y, centerALphaVertical - convertDP2Px(25) + convertDP2Px(5), (int)lumo_alpha_y, pen);

        // The gap is the LUMO minus the HOMO energy. Its label is placed halfway between their y
        // positions.
        float diff_homo_lumo_alpha = lumo_alpha - homo_alpha;
        canvas.drawText(formatter.format(diff_homo_lumo_alpha)+" eV", centerALphaVertical - convertDP2Px(25) + convertDP2Px(10), (int)((homo_alpha_y + lumo_alpha_y)/2) , pen);



        if (hasBeta) {
            //  "Beta" top label
            r = new Rect();


            // Beta column center, three quarters of the way across the space right of the axis.
            // Example: width 1080 gives 190 + 222 * 3 = 856.
            centerALphaVertical = thirdOfWidth + (((getWidth() - thirdOfWidth) / 4) * 3);
            pen.getTextBounds("Beta", 0, 4, r);
            pen.setColor(Color.RED);
            canvas.drawText("Beta", centerALphaVertical - Math.round(r.width()/2), convertDP2Px(14), pen);


            //  Draw beta orbital levels
            for( int nlevel = 0; nlevel < vEquiEnergyBeta.size(); nlevel ++ )
            {

                EquiEnergy eq = vEquiEnergyBeta.get( nlevel );
                String symmetries = "";

                for( int nMO = 0; nMO < eq.vMO.size(); nMO ++ )
                {
                    MolecularOrbital  mo = eq.vMO.get( nMO );
                    float topy_of_line = functionSpace2ScreenSpace((float) mo.energy);
                    // Same 50 dp spacing as the alpha column.
                    int x_start = (int)((nMO - ((float)eq.vMO.size() /2)) * ((float)this.convertDP2Px(50)))
                            + centerALphaVertical;

                    drawOrbitalLineBeta( canvas , mo.index, x_start, topy_of_line );
                    symmetries += mo.symmetry+", ";
                }

                symmetries = symmetries.substring(0, symmetries.length()-2);
            }

            //  Draw beta HOMO LUMO
            pen.setStrokeWidth(this.convertDP2Px(2));
            pen.setColor(Color.RED);
            float homo_beta_y = functionSpace2ScreenSpace(homo_beta);
            float lumo_beta_y = functionSpace2ScreenSpace(lumo_beta);
            canvas.drawLine(centerALphaVertical - convertDP2Px(25), (int)homo_beta_y, centerALphaVertical - convertDP2Px(25), (int)lumo_beta_y, pen);
            canvas.drawLine(centerALphaVertical - convertDP2Px(25) - convertDP2Px(5),(int)homo_beta_y , centerALphaVertical - convertDP2Px(25) + convertDP2Px(5), (int)homo_beta_y, pen);
            canvas.drawLine(centerALphaVertical - convertDP2Px(25) - convertDP2Px(5), (int)lumo_beta_y, centerALphaVertical - convertDP2Px(25) + convertDP2Px(5), (int)lumo_beta_y, pen);

            float diff_homo_lumo_beta = lumo_beta - homo_beta;
            canvas.drawText(formatter.format(diff_homo_lumo_beta)+" eV", centerALphaVertical - convertDP2Px(25) + convertDP2Px(10), (int)((homo_beta_y + lumo_beta_y)/2) , pen);
        }

        //  set Energy >> Axis label color : Blue
        pen.setColor(Color.BLUE);
        pen.setStrokeWidth(convertDP2Px(1));
        // The axis runs from 10 px below the top to 10 px above the bottom.
        canvas.drawLine(thirdOfWidth, 10, thirdOfWidth, this.getHeight()-10, pen);

        // The second pass draws the ticks. Formatting uses US symbols, and any label that cannot
        // be parsed is skipped.
        for (int i=0; i<vs.size(); i++)
        {
            //  Replace a comma with a point

            String value = vs.get(i);
            value = value.replace(",",".");
            //convert example : 3.3647831299999999E-2 to 0.03

            NumberFormat Defaultformat = NumberFormat.getNumberInstance(Locale.US);

            DecimalFormat newformat = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
            try {
                value = newformat.format(Defaultformat.parse(value).doubleValue());
            } catch (ParseException e)
            {
                try {
                    value = newformat.format(new Double(value));
                }
                catch (Exception ex)
                {
                    continue;
                }
            }
            value = value.replace(",",".");

            // The tick is placed at the rounded value that is displayed. Example: -0.3364 is
            // formatted as "-.34" and drawn at -0.34.
            float my = functionSpace2ScreenSpace(Float.parseFloat(value));

            if (my > marginTop && my < nYCanvas-marginBottom)
            {
                // The text baseline sits 4 px below the tick, and the tick extends 4 px left of
                // the axis.
                canvas.drawText(value, thirdOfWidth-x_offset, (int)(my+4), pen);
                canvas.drawLine(thirdOfWidth-4, (int)my, thirdOfWidth, (int)my, pen );
            }
        }

        //  Units of the vertical axis for energy
        canvas.drawText(mo_conf.mot.mo_energy_units, thirdOfWidth+dashSize, convertDP2Px(14), pen);


        //  Selection rectangle while dragging
        if( ptDragStart != null && ptDragCurrent != null ) {
            // Drawn only when both drag points exist and they are more than 10 px apart
            // vertically.
            if (isMotionLarge()) {
                pen.setColor(Color.RED);
                pen.setStyle(Paint.Style.STROKE);
                // Normalises the rectangle so that selectionTop is always the smaller y.
                if (ptDragStart.y < ptDragCurrent.y) {
                    selectionTop = ptDragStart.y;
                    selectionHeight = ptDragCurrent.y - ptDragStart.y;
                } else {
                    selectionTop = ptDragCurrent.y;
                    selectionHeight = ptDragStart.y - ptDragCurrent.y;
                }


                canvas.drawRect(thirdOfWidth, (int) selectionTop, rightOfChartVertical, (int) (selectionTop + selectionHeight), pen);
            }
        }
        // Draw Rect Mo Selected
        drawRectMOSelected( canvas );
        canvas.restore();
    }


    private void drawOrbitalLineAlpha(Canvas canvas, int iMO, int x_start, float topy_of_line){
        int height = (int)convertDP2Px(27);
        int half_height = height/2;
        int one_forth = height/4;


        float stroke_width = convertDP2Px(3);
        pen2.setStrokeWidth(stroke_width);

        // Levels at y of 5 px or less are skipped entirely, so they get no hit box and cannot be
        // tapped.
        if (topy_of_line>5) {
            pen2.setStyle(Paint.Style.STROKE);

            pen2.setColor(Color.BLACK);
            canvas.drawLine(x_start - half_height, (int) topy_of_line, x_start
                            + half_height, (int) topy_of_line,
                    pen2);

            // Electron bar: 4 dp wide and 8 dp tall, centered on the line a quarter of the line
            // width left of x_start.
            if (mo_conf.mot.alpha_mo_occupancy[iMO] > 0) {
                pen2.setColor(Color.BLUE);
                pen2.setStyle(Paint.Style.FILL);
                float res = x_start - one_forth;
                canvas.drawRect(res - convertDP2Px(2),
                        (int) topy_of_line - convertDP2Px(4),
                        res + convertDP2Px(2),
                        (int) topy_of_line + convertDP2Px(4), pen2);

                // The triangle tip is 6 dp above the origin and its base is 8 dp wide. The offset
                // moves the origin to the top center of the bar, so it reads as an upward arrow.
                Path path = new Path();
                path.moveTo(0, convertDP2Px(-6));
                path.lineTo(convertDP2Px( 4), 0);
                path.lineTo(convertDP2Px( -4), 0);
                path.close();

                float res1 = res - convertDP2Px(2);
                float res2 = res + convertDP2Px(2);
                path.offset(res1 + ((res2 - res1) / 2),
                        (int) topy_of_line - convertDP2Px(4));
                canvas.drawPath(path, pen2);
            }

            // Hover box: the line's x span and 11 px of height from y - 5, used by isHit.
            RectangleWithInfo rectWI = new RectangleWithInfo();
            rectWI.index = iMO;
            rectWI.rect.x = x_start - half_height;
            rectWI.rect.y = (int)( topy_of_line - 5 );
            rectWI.rect.width = height;
            rectWI.rect.height = 11;
            rectWI.energy = (float)mo_conf.mot.alpha_mo_energy[iMO];
            rectWI.symmetry = mo_conf.mot.alpha_mo_label[iMO];
            rectMouseOver.insertElementAt( rectWI, rectMouseOver.size() );

            // Outlines the level in red when it is the selected orbital and the alpha column is
            // the selected one.
            if (iMO == mo_conf.mo && mo_conf.alpha) {
                pen2.setColor(Color.RED);
                pen2.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rectWI.rect.x - 2,
                        rectWI.rect.y + rectWI.rect.height/2 - 4, rectWI.rect.x - 2 + rectWI.rect.width + 5, rectWI.rect.y + rectWI.rect.height/2 + 4,
                        pen2);
            }
            // Tap box: the same x span, 27 dp tall and centered on the line. It is used by
            // checkInsideOrbitalLineRect and drawRectMOSelected.
            PointOrbitalLine pol = new PointOrbitalLine();
            pol.x1 = rectWI.rect.x;
            pol.y1 = (int)(topy_of_line - half_height);
            pol.x2 = x_start + half_height;
            pol.y2 = (int)(topy_of_line + half_height);
            pol.moIndex = iMO;
            pol.alpha = true;
            pol.energy = rectWI.energy;
            pol.symmetry = rectWI.symmetry;
            arrayListPointOrbitalLine.add(pol);
        }
    }

    /**
     * Mirror of drawOrbitalLineAlpha for beta: the electron is red, sits a quarter right of center
     * and points down. Selection outlining requires mo_conf.alpha to be false.
     */
    private void drawOrbitalLineBeta(Canvas canvas, int iMO, int x_start, float topy_of_line){
        int height = (int)convertDP2Px(27);
        int half_height = height/2;
        int one_forth = height/4;


        float stroke_width = convertDP2Px(3);
        pen2.setStrokeWidth(stroke_width);

        if (topy_of_line>5) {
            pen2.setStyle(Paint.Style.STROKE);

            pen2.setColor(Color.BLACK);
            canvas.drawLine(x_start - half_height, (int) topy_of_line, x_start
                            + half_height, (int) topy_of_line,
                    pen2);

            if (mo_conf.mot.beta_mo_occupancy[iMO] > 0) {
                pen2.setColor(Color.RED);
                pen2.setStyle(Paint.Style.FILL);
                float res = x_start + one_forth;
                canvas.drawRect(res - convertDP2Px(2),
                        (int) topy_of_line - convertDP2Px(4),
                        res + convertDP2Px(2),
                        (int) topy_of_line + convertDP2Px(4), pen2);

                Path path = new Path();
                // A positive tip places the triangle below the bar, so it reads as a downward
                // arrow.
                path.moveTo(0, convertDP2Px(6));
                path.lineTo(convertDP2Px( 4), 0);
                path.lineTo(convertDP2Px( -4), 0);
                path.close();

                float res1 = res - convertDP2Px(2);
                float res2 = res + convertDP2Px(2);
                path.offset(res1 + ((res2 - res1) / 2),
                        (int) topy_of_line + convertDP2Px(4));
                canvas.drawPath(path, pen2);
            }

            RectangleWithInfo rectWI = new RectangleWithInfo();
            rectWI.index = iMO;
            rectWI.rect.x = x_start - half_height;
            rectWI.rect.y = (int)( topy_of_line - 5 );
            rectWI.rect.width = height;
            rectWI.rect.height = 11;
            rectWI.energy = (float)mo_conf.mot.beta_mo_energy[iMO];
            rectWI.symmetry = mo_conf.mot.beta_mo_label[iMO];
            rectMouseOver.insertElementAt( rectWI, rectMouseOver.size() );


            if (iMO == mo_conf.mo && !mo_conf.alpha) {
                pen2.setColor(Color.RED);
                pen2.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rectWI.rect.x - 2,
                        rectWI.rect.y + rectWI.rect.height/2 - 4, rectWI.rect.x - 2 + rectWI.rect.width + 5, rectWI.rect.y + rectWI.rect.height/2 + 4,
                        pen2);
            }

            PointOrbitalLine pol = new PointOrbitalLine();
            pol.x1 = rectWI.rect.x;
            pol.y1 = (int)(topy_of_line - half_height);
            pol.x2 = x_start + half_height;
            pol.y2 = (int)(topy_of_line + half_height);
            pol.moIndex = iMO;
            pol.alpha = false;
            pol.energy = rectWI.energy;
            pol.symmetry = rectWI.symmetry;
            arrayListPointOrbitalLine.add(pol);
        }
    }

    //  Translates energy and screen location.
    private float functionSpace2ScreenSpace(float fx)
    {
        // Linear map from energy to y: current_max lands at y 0 and current_min at the view
        // height. Example: height 800 and window -20..-10 give m = 80, so an energy of -15 maps to
        // 400.
        float float_current_max = getHeight();
        float float_current_min = 0;
        float m     = float_current_max / ( current_max - current_min );
        float y = m*current_max - m*fx;
        return y + float_current_min;
    }

    private float screenSpaceToFunctionSpace(float fy )
    {
        // Inverse of functionSpace2ScreenSpace. Example: y 400 with the window above gives (-800 -
        // 400)/80 = -15.
        float float_current_max = getHeight();
        float float_current_min = 0;
        float m     = float_current_max / ( current_max - current_min );
        float x = (m*current_max - fy - float_current_min)/m;

        return x;
    }

    private boolean isMotionLarge()
    {
        // A drag counts only when it covers more than 10 px vertically.
        return ptDragStart != null && ptDragCurrent != null && Math.abs(ptDragStart.y - ptDragCurrent.y) > 10;
    }


    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = INVALID_POINTER_ID;

    private float mPosX;
    private float mPosY;

    private ScaleGestureDetector scaleDetector;

    Point ptDragStart;
    Point ptDragCurrent;
    private float mScaleFactor = 1.f;


    /**
     * Tap boxes of the levels drawn in the last frame, in order: alpha first, then beta.
     */
    private ArrayList<PointOrbitalLine> arrayListPointOrbitalLine = new ArrayList<>();

    /**
     * Set by a single tap and consumed once in drawRectMOSelected, so each tap shows at most one
     * toast.
     */
    private boolean isDisplayInfo = false;

    public boolean isShowOrbitalTypeTab = true;

    /**
     * Energy shift applied per pan or zoom step, set by calcFactorScaleMODiagram.
     */
    private float FACTOR_SCALE = 0;
    private float POS_X_FIRST_SCALING;
    private float POS_Y_FIRST_ZOOMING;
    private float POS_X_SECOND_SCALING;
    private float POS_Y_SECOND_ZOOMING;
    private float POS_Y_FIRST_SCALING;
    private float POS_Y_SECOND_SCALING;
    /**
     * Reference y for panning. It is set on finger down and after each pan step.
     */
    private float POS_Y_FIRST_MOVING;


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);

        final int action = event.getAction();
        // ACTION_MASK strips the pointer-index bits, so multi-touch actions match these cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                mLastTouchX = x;
                mLastTouchY = y;
                mActivePointerId = event.getPointerId(0);

                // A new touch restarts the pan reference, so the first move is measured from here.
                POS_Y_FIRST_MOVING = y;


                POS_X_FIRST_SCALING = x;
                POS_Y_FIRST_SCALING = y;
                POS_X_SECOND_SCALING = x;
                POS_Y_SECOND_SCALING = y;

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = event.getX();
                final float y = event.getY();

                // Panning is suppressed while a pinch is in progress, so two-finger gestures only
                // zoom.
                if(!mScaleDetector.isInProgress()) {
                    movingMODiagram(x, y);
                }
                final int pointerIndex = event.findPointerIndex(mActivePointerId);

                final float x0 = event.getX(pointerIndex);
                final float y0 = event.getY(pointerIndex);


                mLastTouchX = x0;
                mLastTouchY = y0;

                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the pointer that went up from the action bits.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

               final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                POS_X_SECOND_SCALING = event.getX();
                POS_Y_SECOND_SCALING = event.getY();

                mActivePointerId = INVALID_POINTER_ID;
                break;
            }
        }
        // Fed after the switch; this detector reports single taps and double taps to
        // GestureListener.
        mDoubleTouchDetector.onTouchEvent(event);


        // Always returns true so the view keeps receiving the rest of the gesture.
        return true;
    }


    /**
     * Keeps at most one selected level.
     */
    private void addPointMOSelected(PointOrbitalLine poLine) {
        pointMOSelected.clear();
        pointMOSelected.add(poLine);
    }

    /**
     * Returns the first tap box containing the point, using half-open ranges, or null. Because
     * alpha boxes come first in the list, an alpha box wins over an overlapping beta box.
     */
    private PointOrbitalLine checkInsideOrbitalLineRect(int currentX, int currentY) {
        PointOrbitalLine poLine = null;
        for (int i = 0; i < arrayListPointOrbitalLine.size(); i++) {
            if (currentX >= arrayListPointOrbitalLine.get(i).x1 && currentX < arrayListPointOrbitalLine.get(i).x2) {
                if (currentY >= arrayListPointOrbitalLine.get(i).y1 && currentY < arrayListPointOrbitalLine.get(i).y2) {
                    poLine = arrayListPointOrbitalLine.get(i);
                    break;
                }
            }
        }
        return poLine;
    }
    private ArrayList<PointOrbitalLine> pointMOSelected = new ArrayList<>();
    /**
     * Draws a green box around the selected level, inset by one eighth of its height top and
     * bottom; for example, a 54 px box is inset by 6 px. It then looks for an alpha orbital with
     * the same index to decide whether to show the info toast.
     */
    private void drawRectMOSelected(Canvas canvas){
        if (pointMOSelected.size() > 0) {
            PointOrbitalLine poLine = pointMOSelected.get(0);
            int x1 = poLine.x1;
            int y1 = poLine.y1;
            int x2 = poLine.x2;
            int y2 = poLine.y2;
            int subPadding = (y2 - y1) / 8;
            pen3.setStrokeWidth(convertDP2Px(2));
            pen3.setStyle(Paint.Style.STROKE);
            pen3.setColor(Color.GREEN);
            canvas.drawRect(x1, y1 + subPadding, x2, y2 - subPadding, pen3);
            for( int nLevel = 0; nLevel < vEquiEnergyAlpha.size(); nLevel ++ )
            {
                EquiEnergy eq = vEquiEnergyAlpha.get( nLevel );
                for( int nMO = 0; nMO < eq.vMO.size(); nMO ++ )
                {
                    MolecularOrbital  mo = eq.vMO.get( nMO );

                    if (mo.index == poLine.moIndex) {
                        if (isDisplayInfo) {
                            String msg = "Energy: " + poLine.energy + " eV"+"\n" + "Symmetry: " + poLine.symmetry;
                            final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View layout = inflater.inflate(R.layout.custom_blue_toast, null);
                            Toast toast = new Toast(this.getContext());

                            TextView mText = (TextView) layout.findViewById(R.id.tv_custom_mo_info);
                            mText.setText(msg);

                            // Places the toast 27 dp below the top of the tap box.
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, poLine.y1 + (int)convertDP2Px(27));
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                            // Reset so that later redraws do not repeat the toast.
                            isDisplayInfo = false;
                        }
                        return;
                    }
                }
            }

        }
    }
    /**
     * Plays a click whenever a level is selected. Only a double tap inside the selected box copies
     * its spin into mo_conf.alpha and starts generation.
     */
    private void checkClickGenerateBtn(int currentX, int currentY) {

        if (pointMOSelected.size() > 0) {

            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);


            if (currentX >= pointMOSelected.get(0).x1 && currentX < pointMOSelected.get(0).x2) {
                if (currentY >= pointMOSelected.get(0).y1 && currentY < pointMOSelected.get(0).y2) {
                    mo_conf.alpha = pointMOSelected.get(0).alpha;
                    drawMOSelected(pointMOSelected.get(0).moIndex);
                }
            }
        }
    }

    /**
     * Stores the chosen orbital, starts the waiting task on the thread pool, and flags generation
     * as running.
     */
    public void drawMOSelected(int mo) {
        mo_conf.mo = mo;

        taskWaitingGenerateMO = new TaskWaitingGenerateMO();
        taskWaitingGenerateMO.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        isGeneratingMO = true;
    }

    TaskWaitingGenerateMO taskWaitingGenerateMO = null;
    /**
     * Runs from the task's background loop. A failure in createDatagrid is caught, and an error
     * toast is posted to the UI thread. Afterwards, the task is cancelled so its loop ends, the
     * dialog is dismissed, and the flags are updated.
     */
    public void doWorkAlongGenerateMO(){
        try {
            mo_conf.createDatagrid();
        } catch (Throwable throwable) {
            try {
                throw new RuntimeException(throwable);
            } catch (RuntimeException e) {
                post(new Runnable() {
                    public void run() {
                        Toast.makeText(getContext(), "An error occurred while generating Molecular Orbital.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        // Cancelling makes isCancelled true, which ends the while loop in doInBackground.
        if (taskWaitingGenerateMO != null && !taskWaitingGenerateMO.isCancelled()) {
            taskWaitingGenerateMO.cancel(true);
        }
        dismisProgressLoading();
        isGenerateMO = true;
        isGeneratingMO = false;


    }

    private ProgressDialog progressLoading;

    /**
     * Tap box of one drawn level, with the orbital index, spin, energy and symmetry label it
     * stands for.
     */
    class PointOrbitalLine {
        int x1, y1, x2, y2;
        int moIndex;
        boolean alpha;
        float energy;
        String symmetry;
        public PointOrbitalLine() {
        }
    }


    /**
     * Step is range/110 when panning and range/145 when zooming, rounded to two places. Example: a
     * range of 22 gives 0.2 for panning and 0.15 for zooming.
     */
    private void calcFactorScaleMODiagram(boolean isMoving) {
        float abs = Math.abs((current_max - current_min));
        if (isMoving)
            FACTOR_SCALE = roundFloatCustomized(abs / 110f, 2);
        else
            FACTOR_SCALE = roundFloatCustomized(abs / 145f, 2);
    }

    /**
     * Goes through Float.toString so rounding works on the shortest decimal form. Example: 0.125
     * with two places rounds half up to 0.13.
     */
    public static float roundFloatCustomized(float f_val, int places) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(f_val));
        bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }


    /**
     * Once the finger is more than 40 px from the reference y, the window shifts by one step and
     * the reference moves to the finger. Moving up lowers both bounds; moving down raises them.
     * Each call moves at most one step, whatever the distance.
     */
    public void movingMODiagram(float x, float y) {
        float distance_y = y - POS_Y_FIRST_MOVING;
        if (Math.abs(distance_y) > 40) {
            calcFactorScaleMODiagram(true);
            if (y < POS_Y_FIRST_MOVING) {
                current_max -= FACTOR_SCALE;
                current_min -= FACTOR_SCALE;
            } else {
                current_max += FACTOR_SCALE;
                current_min += FACTOR_SCALE;
            }
            POS_Y_FIRST_MOVING = y;
            pointMOSelected.clear();
            invalidate();

        }
    }

    /**
     * Counts distinct energies among the tap boxes that lie inside the window. Zooming in is
     * allowed only when more than two distinct energies remain visible.
     */
    public boolean isAvailableScaleZooming() {
        List<Float> tempStore = new ArrayList<>();
        int count = 0;
        for (int i = 0; i < arrayListPointOrbitalLine.size(); i++) {
            if (current_max >= arrayListPointOrbitalLine.get(i).energy
                    && current_min <= arrayListPointOrbitalLine.get(i).energy) {
                if (!tempStore.contains(arrayListPointOrbitalLine.get(i).energy)) {
                    tempStore.add(arrayListPointOrbitalLine.get(i).energy);
                    count += 1;
                }
            }
        }

        return count > 2;
    }

    public void showHideOrbitalTypeTab(){
        isShowOrbitalTypeTab = !isShowOrbitalTypeTab;
    }



    /**
     * Turns pinch gestures into window changes and redraws after every scale event.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {

            // The step comes from the window before it changes.
            calcFactorScaleMODiagram(false);

            // Spreading the fingers narrows the window by one step at each end, but only while
            // isAvailableScaleZooming allows it. Pinching widens it with no limit. Both directions
            // clear the selection.
            if (scaleGestureDetector.getScaleFactor() > 1) {
                if (isAvailableScaleZooming()) {
                    current_max -= FACTOR_SCALE;
                    current_min += FACTOR_SCALE;

                }
                pointMOSelected.clear();
            } else if (scaleGestureDetector.getScaleFactor() < 1) {
                current_max += FACTOR_SCALE;
                current_min -= FACTOR_SCALE;
                pointMOSelected.clear();
            }

            invalidate();

            return true;
        }
    }

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDoubleTouchDetector;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps during a pinch are ignored.
            if (!mScaleDetector.isInProgress()) {

                int x = (int) e.getX();
                int y = (int) e.getY();

                checkClickGenerateBtn(x, y);

                // Restores the full range unless generation is running.
                if( !isGeneratingMO ) {
                    current_min = data_min;
                    current_max = data_max;
                    invalidate();
                }
            }
            return true;
        }


        @Override
        public boolean onDown(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // Selects the tapped level, if any, and requests its toast. The orbital type tab flag
            // is toggled on every single tap, hit or not.
            int x = (int) e.getX();
            int y = (int) e.getY();

            PointOrbitalLine poLine = checkInsideOrbitalLineRect(x, y);

            if (poLine != null) {
                addPointMOSelected(poLine);
                isDisplayInfo = true;
                invalidate();

            }
            showHideOrbitalTypeTab();
            return true;
        }


    }



    /**
     * Shows the dialog first. The background loop then sleeps 500 ms per pass, and on its first
     * pass runs the grid creation once. The loop continues until doWorkAlongGenerateMO cancels the
     * task.
     */
    private class TaskWaitingGenerateMO extends AsyncTask<Void, Void, Void> {
        /**
         * Ensures doWorkAlongGenerateMO runs only once per task.
         */
        boolean called = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressLoading();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            while (!isCancelled()) {

                try {
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                }

                if (!called) {
                    doWorkAlongGenerateMO(); // the grid is made here, off the UI thread
                    called = true;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            doWorkAlongGenerateMO();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Creates a new dialog on each call that cannot be dismissed by the user. The field keeps only
     * the latest dialog.
     */
    public void showProgressLoading() {
        progressLoading = new ProgressDialog(getContext());
        progressLoading.setMessage("Please wait...");
        progressLoading.show();
        progressLoading.setCancelable(false);
        progressLoading.setCanceledOnTouchOutside(false);
    }

    public void dismisProgressLoading() {
        // progressLoading is null until showProgressLoading has run, so this must come after it.
        progressLoading.dismiss();
    }
}
