/*
 * Plots a calculated IR spectrum as a touchable Android view. dataToGUI turns each vibration of an
 * IRSpectra into a (frequency, amplitude) stick, gives each peak a Gaussian width from its
 * amplitude, and sets the full data bounds that the shared window starts from. onDraw computes the
 * plot corners on each pass, then maps the sticks, the summed Gaussian curve, the axis labels and
 * the selected peak's info through functionSpace2ScreenSpace, and rebuilds the hit boxes that
 * touch handling reads. A press selects a peak, a horizontal drag zooms the window onto the peaks
 * inside it, and a double tap starts or stops the IRViewer vibration or resets the zoom. dataToGUI
 * must run before any selecting or zooming touch, since those read si.
 */
package club.priridor.mocubed.molecule_data_viewer.ir;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import club.priridor.mocubed.molecule_data_viewer.graphics.utilext.Rectangle;

import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.IRSpectra;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.Vibration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Everything is painted in onDraw, so state changes here reach the screen only through invalidate.
 */
public class IRGraph extends View {
    /**
     * Width coefficient for each vibration, filled in dataToGUI and read by sumGauss for every
     * curve sample.
     */
    HashMap<Vibration, Float> hmVibration2Width = new HashMap<Vibration, Float>();
    /**
     * Links each stick point back to its Vibration, so sumGauss can find the width of the peak it
     * is adding.
     */
    HashMap<Pointf, Vibration> hmFunction2Vibration = new HashMap<Pointf, Vibration>();

    /**
     * Full data bounds from findMinMax, with the fx top raised to 1.2 times the curve peak in
     * dataToGUI; resetZoom copies them back into window.
     */
    Pointf ptFunctionLL = new Pointf(0.0f,0.0f);
    Pointf ptFunctionUR = new Pointf(0.0f,0.0f);
    /**
     * Holds one stick per vibration, in the same order as si.vVibration, so index i here matches
     * index i there and RectangleWithInfo.index.
     */
    Vector<Pointf> function = new Vector<Pointf>();  // F(x,y)

    private Point ptLL;                                  // screen coordinates!
    private Point ptUR;

    GetAxisLabels getAxisLabels = new GetAxisLabels();
    /**
     * Visible function-space range; every screen mapping reads it, and zooming changes only its x
     * bounds.
     */
    Window window = new Window();

    /**
     * Plot-area corners in pixels, recomputed from the view size at the start of each onDraw.
     */
    Point ptScreenUL = new Point();
    Point ptScreenLR = new Point();

    Rectangle rectSelection = new Rectangle();
    // there might be multiple rectangles that contain a mouse point
    RectangleWithInfo selectedRWI;
    /**
     * Hit boxes of the sticks drawn in the last onDraw, in stick order; they are rebuilt on every
     * draw, so they follow zoom and size changes.
     */
    Vector<RectangleWithInfo> rectMouseOver = new Vector<RectangleWithInfo>();
    public IRViewer irViewer;
    Vector<Pointf> vTilde = new Vector<Pointf>();
    int scaleFactor = 10;
    IRSpectra si;
    Point previousEndPt = null;
    int selectedIndex = -1;
    Rectangle rectContainArrow = new Rectangle();
    /**
     * Lowest vibration frequency, kept because findMinMax moves the lower x bound to 0;
     * plotGaussianIR starts the curve 50 below it when unzoomed.
     */
    float xMin = 0.0f;
    /**
     * Curve samples in function space computed during the latest plotGaussianIR pass; samples
     * served from the cache are not added again.
     */
    Vector<Pointf> pointIRList = new Vector<Pointf>();


    /**
     * Info text of the selected peak; a null strFreq hides the info block in onDraw.
     */
    String strFreq, strMode, strSym, strAmp;
    String frequency_unit;

    /**
     * Two-decimal format for the frequency and amplitude in the info block.
     */
    private DecimalFormat df = new DecimalFormat("#0.00");;
    public Pointf ptArrow = null; // Arrow end point
    public Path polygon = new Path();

    private int xDelta=0;
    private int xValue=0;
    private double zoomFactor = 80;
    private double distance = 100;
    private boolean twoFingerTouch = false;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDoubleTouchDetector;

    private Context context = null;

    public IRGraph(Context _context, IRViewer irViewer) {
        super(_context);
        context = _context;
        this.irViewer = irViewer;

        mDoubleTouchDetector = new GestureDetector(_context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(_context, new ScaleListener());

        f.setDecimalFormatSymbols(syms);
        // pen1 draws the wide band behind the selected stick.
        pen1.setStrokeWidth(30);
        pen1.setColor(Color.rgb(0, 183, 235));

    }

    /**
     * Loads a spectrum. The steps must stay in this order: the widths need the largest amplitude
     * from findMinMax, and the headroom scan needs both the widths and the window's x range.
     */
    public void dataToGUI(IRSpectra si) {
        Pointf pt;
        Vibration vib;

        this.si = si;

        hmVibration2Width.clear();
        hmFunction2Vibration.clear();
        function.removeAllElements();
        // The curve cache is keyed only by window and plot size, so without this clear a new
        // spectrum shown in the same window would reuse the old curve.
        hmPreCal.clear();

        for (int i = 0; i < si.vVibration.size(); i++) {
            vib = si.vVibration.get(i);
            pt = new Pointf((float) vib.frequency, (float) vib.ir_amplitude);
            function.add(pt);
            hmFunction2Vibration.put(pt, vib);
        }
        findMinMax();

        float a;
        for (int i=0; i < si.vVibration.size(); i++) {
            a = function.get(i).fx;
            // Width coefficient is the peak's own amplitude relative to the tallest one, so taller
            // peaks come out narrower; zero or negative amplitude gets 1. Example: amplitude 50
            // with a largest amplitude of 100 gives 0.125*50/(3.1415927*100) ≈ 0.0199, so 10 cm-1
            // off centre the peak falls to exp(-1.99) ≈ 14%.
            float mFWHM = (a > 0 ? (float)((0.125f*a) / (3.1415927f*ptFunctionUR.fx)) : 1);
            hmVibration2Width.put(si.vVibration.get(i), mFWHM);
        }

        float max = 0, sum, xi;
        // Samples the summed curve every 0.5 from 0 to the highest frequency plus 300. Where peaks
        // overlap, the sum can exceed the tallest stick, which is why the y top comes from this
        // scan and not from findMinMax.
        for (xi = window.ptLL.x; xi < window.ptUR.x; xi+=0.5) {
            sum = sumGauss(xi);
            if (max < sum)
                max = sum;
        }
        ptFunctionUR.fx = max* 1.2f;
        window.ptUR.fx = ptFunctionUR.fx;
    }


    /**
     * Scans the sticks for the min and max of frequency and amplitude, then anchors both lower
     * bounds at 0 and pads the upper x by 300 so the last peak does not sit on the right edge;
     * copying these into window discards any zoom.
     */
    public void findMinMax() {
        Pointf pt;

        ptFunctionLL.x = Float.MAX_VALUE;
        ptFunctionLL.fx = Float.MAX_VALUE;

        ptFunctionUR.x = -Float.MIN_VALUE;
        ptFunctionUR.fx = -Float.MIN_VALUE;

        for (int i = 0; i < function.size(); i++) {
            pt = function.get(i);
            if (pt.x < ptFunctionLL.x)
                ptFunctionLL.x = pt.x;
            if (pt.fx < ptFunctionLL.fx)
                ptFunctionLL.fx = pt.fx;
            if (ptFunctionUR.x < pt.x)
                ptFunctionUR.x = pt.x;
            if (ptFunctionUR.fx < pt.fx)
                ptFunctionUR.fx = pt.fx;
        }

        // xMin must be read before the lower x bound is overwritten with 0.
        xMin = ptFunctionLL.x;
        // We want plot start at zero point on graph
        ptFunctionLL.x = 0;
        ptFunctionLL.fx = 0;
        ptFunctionUR.x += 300;

        window.ptLL.x = ptFunctionLL.x;
        window.ptLL.fx = ptFunctionLL.fx;
        window.ptUR.x = ptFunctionUR.x;
        window.ptUR.fx = ptFunctionUR.fx;
    }

    Point ptDragStart;                  // XY position where start a drag (thus, an XY value)
    Point ptDragCurrent;

    float screenWidth, screenHeight;

    // Next methods are useful to get the actual size of the screen /////////

    DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public float pixel2Dpi(float pixel) {
    	DisplayMetrics  metrics = context.getResources().getDisplayMetrics();
    	return pixel / metrics.density;
    }

    public float dpi2Pixel(float dpi) {
    	DisplayMetrics  metrics = context.getResources().getDisplayMetrics();
    	return dpi * metrics.density;
    }

    boolean isStopOnDraw = false;
    Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint pen1 = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Curve screen points keyed by sample frequency, valid for one window and plot size;
     * plotGaussianIR clears it when those change, and dataToGUI clears it on new data.
     */
    public HashMap<Float, Point> hmPreCal = new HashMap<>();

    // previous window points  upper right x
    float pre_window_ptUR_x = -1;
    // previous window bounds and screen size used for the cached points
    float pre_window_ptLL_x = -1, pre_window_ptLL_fx = -1, pre_window_ptUR_fx = -1;
    int pre_screen_LR_x = -1, pre_screen_LR_y = -1;

    /**
     * The plot corners are computed first because every mapping below depends on them;
     * rectMouseOver is rebuilt while the sticks are drawn, and touches use those boxes until the
     * next draw.
     */
    public void onDraw(Canvas canvas) {
        //  Get the display dimensions //////////////////////////////////
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        Rect r = new Rect(0, 0, (int) screenWidth, (int) screenHeight);
        pen.setColor(Color.WHITE);
        pen.setStyle(Paint.Style.FILL);
        canvas.drawRect(r, pen);
        float screenWidthInDip = pixel2Dpi(screenWidth);
        float screenHeightInDip = pixel2Dpi(screenHeight);

        // Calculate physical dimensions
        DisplayMetrics metrics = getMetrics(context);

        // The plot area leaves 25 dp at the left, top and bottom and 20 dp at the right; e.g. a
        // 360 x 300 dp view at density 2 gives UL = (50, 50) and LR = (680, 550) pixels.
        ptScreenUL.x = (int) (25 * metrics.density);
        ptScreenUL.y = (int) (25 * metrics.density);
        ptScreenLR.x = (int) ((screenWidthInDip - 20) * metrics.density);
        ptScreenLR.y = (int) ((screenHeightInDip - 25) * metrics.density);   // Bottommost spot of the rectangle plot screen, which is expected to be equal to the x-axis line, which will be draw below

        pen.setColor(Color.BLACK);

        canvas.drawLine(ptScreenUL.x, ptScreenUL.y, ptScreenUL.x, ptScreenLR.y, pen);    // y-axis line
        canvas.drawLine(ptScreenUL.x, ptScreenLR.y, ptScreenLR.x, ptScreenLR.y, pen);    // x-axis line

        previousEndPt = null;
        rectMouseOver.removeAllElements();

        // The selection rectangle is drawn before the sticks and curve so they stay visible on top
        // of it.
        drawSelectedRectToZoom(canvas);

        for (int i = 0; i < function.size(); i++) {

            Pointf pt = function.get(i);

            Point ptCanvas = functionSpace2ScreenSpace(pt);
            Point base = functionSpace2ScreenSpace(new Pointf(pt.x, 0));

            pen.setColor(Color.BLUE);

            // Only the x range is checked, so a stick is drawn and touchable whenever its
            // frequency is in the window, whatever its height.
            if (ptScreenUL.x <= ptCanvas.x && ptCanvas.x <= ptScreenLR.x) {
                //  Draw IR Line
                if (selected_rwi != null && selected_rwi.index == i) {
                    Point selected_rwi_top_pt = functionSpace2ScreenSpace(new Pointf(pt.x, window.ptUR.fx));
                    canvas.drawLine(base.x, base.y, selected_rwi_top_pt.x, selected_rwi_top_pt.y, pen1);
                }
                canvas.drawLine(base.x, base.y, ptCanvas.x, ptCanvas.y, pen);

                // Add information button line to screen
                RectangleWithInfo rwi = new RectangleWithInfo();
                rwi.index = i;
                // The hit box is 80 px wide, centred on the stick, and spans from its tip down to
                // the baseline, so a tap anywhere along the stick selects it.
                rwi.rect.x = ptCanvas.x - 40;
                rwi.rect.y = ptCanvas.y;
                rwi.rect.width = 80;
                rwi.rect.height = base.y - ptCanvas.y;
                rwi.frequency = pt.x;
                rwi.amplitude = pt.fx;
                rectMouseOver.insertElementAt(rwi, rectMouseOver.size());
            }
        }

        plotGaussianIR(canvas);

        pen.setTextSize(convertDP2Px(10));

        // Print X-axis frequency values below X-axis line
        Vector<String> vLabels = getAxisLabels.perform(window.ptLL.x, window.ptUR.x, 8);
        if (vLabels.size() > 1) {
            // distance follows the label spacing: a gap of 50 between the first two labels gives
            // 12.5 dp, converted to pixels, and gaps over 100 give a fixed 150 dp.
            float diff = Math.abs(Float.parseFloat(vLabels.get(0)) - Float.parseFloat(vLabels.get(1)));
            if (diff > 100) {
                distance = dpi2Pixel(150);
            }
            else {
                distance = dpi2Pixel((float)diff / 4);
            }
        }
        String sFreq, sInt;
        int i;

        if (vLabels != null) {
            pen.setColor(Color.BLACK);

            // Axis y position in dp, so labels sit 11 dp below the axis and ticks reach 3 dp below
            // it at any density.
            float dpi = pixel2Dpi(ptScreenLR.y);
            for (i = 0; i < vLabels.size(); i++) {
                sFreq = vLabels.get(i);
                float fFreq = Float.parseFloat(sFreq);
                Point pt = functionSpace2ScreenSpace(new Pointf(fFreq, 0));
                if (ptScreenUL.x <= pt.x && pt.x <= ptScreenLR.x) {
                    // Shifts each label left by 4 px per character to roughly centre it on its
                    // tick; e.g. "1500" moves 16 px.
                    int adjust = (int)(sFreq.length() * 4); // Help to set number right location
                    canvas.drawText(sFreq, pt.x - adjust, dpi2Pixel(dpi+11), pen);
                    canvas.drawLine(pt.x, ptScreenLR.y, pt.x, dpi2Pixel(dpi+3), pen);   // Create a small line in bottom of x axis linear
                }
            }
        }

        // Print Y-Axis
        float zeroY = this.getHeight()/80;
        Vector<String> vAmplitudeLabels = getAxisLabels.perform(window.ptLL.fx, window.ptUR.fx, (int)zeroY);
        int word_length = 0;

        if (vAmplitudeLabels != null) {

            for (int j = 0; j < vAmplitudeLabels.size(); j++) {
                int word_size = vAmplitudeLabels.get(j).length()*9;
                if (word_length < word_size) { word_length =word_size ;}
            }

            for (i = 0; i < vAmplitudeLabels.size(); i++) {
                sInt = vAmplitudeLabels.get(i);
                // Commas become dots before parsing, so labels formatted with a comma decimal
                // separator still parse.
                float fInt = Float.parseFloat(sInt.replace(",", "."));
                Point pt = functionSpace2ScreenSpace(new Pointf(0, fInt));
                if (ptScreenUL.y <= pt.y && pt.y <= ptScreenLR.y) {
                    // Each label is re-printed with Float.toString at 3 dp from the left and gets
                    // a 4 px tick to the left of the y-axis.
                    canvas.drawText(Float.toString(fInt), (int)(metrics.density *3), pt.y + 4, pen);
                    canvas.drawLine(ptScreenUL.x, pt.y, ptScreenUL.x - 4 , pt.y, pen);
                }
            }
        }

        if (strFreq != null) {

            pen.setColor(Color.BLACK);

            pixel2Dpi(ptScreenUL.x + 25);
            float dpi = pixel2Dpi(60);

            // The info block sits 80 dp in from the right edge: the first line at 60 px, the next
            // three 20, 40 and 60 dp below that.
            String strInfo = "Mode: " + strMode;
            canvas.drawText(strInfo, (int)(metrics.density *(screenWidthInDip-80)), 60, pen);
            strInfo = "Freq: " + strFreq;
            canvas.drawText(strInfo, (int)(metrics.density *(screenWidthInDip-80)), dpi2Pixel(dpi + 20), pen);
            strInfo = "Sym: " + strSym;
            canvas.drawText(strInfo, (int)(metrics.density *(screenWidthInDip-80)), dpi2Pixel(dpi + 40), pen);
            strInfo = "Amp: " + strAmp;
            canvas.drawText(strInfo,(int)(metrics.density *(screenWidthInDip-80)), dpi2Pixel(dpi + 60), pen);

        }

        canvas.drawText("Amp(Unitless)", (int)(metrics.density *3), (int)(metrics.density*12), pen);
        canvas.drawText("Freq(cm-1)",
                (int)(metrics.density *(screenWidthInDip-60)), (int)(metrics.density *(screenHeightInDip - 3)), pen);
        // Set the canvas on draw
        isStopOnDraw = true;
    }

    /**
     * Selects a peak by its index in si.vVibration, as a tap on its stick does, without redrawing.
     * The index must be valid and si must have been set by dataToGUI; the mode number shown is
     * 1-based.
     */
    public void setSelectedRWI(int index) {
        selected_rwi = new RectangleWithInfo();
        selected_rwi.index = index;
        Vibration vib = si.vVibration.get(index);
        strFreq = df.format(vib.frequency);
        strSym = vib.symmetry;
        strAmp = df.format(vib.ir_amplitude);
        strMode = Integer.toString(index + 1);
    }

    /**
     * Linear map from window to plot area with y inverted, since screen y grows downward; results
     * are truncated to int. Example: window x 0 to 2000 and plot x 50 to 680 place frequency 1000
     * at 50 + 0.5*630 = 365.
     */
    private Point functionSpace2ScreenSpace(Pointf pt) {
        float deltaXFn = window.ptUR.x - window.ptLL.x;
        float deltaYFn = window.ptUR.fx - window.ptLL.fx;

        float deltaX = pt.x - window.ptLL.x;
        float deltaY = pt.fx - window.ptLL.fx;
        float deltaXPx = ptScreenLR.x - ptScreenUL.x;
        float deltaYPx = ptScreenLR.y - ptScreenUL.y;
        Point ptPx = new Point();
        ptPx.x = ptScreenUL.x + (int)((deltaX / deltaXFn)*deltaXPx);
        ptPx.y = ptScreenLR.y - (int)((deltaY / deltaYFn)*deltaYPx);
        return ptPx;
    }

    /**********  BEGIN Arrow and Gaussian Image Code  **********/

    private void makeArrow(int x) {
        float dpi = pixel2Dpi(x);
        int y = 40;
        float dpiY = pixel2Dpi(y);

        polygon.reset();
        polygon.moveTo(x, y);
        polygon.lineTo(dpi2Pixel(dpi - 10), dpi2Pixel(dpiY - 7));
        polygon.lineTo(dpi2Pixel(dpi - 5), dpi2Pixel(dpiY - 7));
        polygon.lineTo(dpi2Pixel(dpi - 5), dpi2Pixel(dpiY - 12));
        polygon.lineTo(dpi2Pixel(dpi - 5), dpi2Pixel(dpiY - 17));
        polygon.lineTo(dpi2Pixel(dpi + 5), dpi2Pixel(dpiY - 17));
        polygon.lineTo(dpi2Pixel(dpi + 5), dpi2Pixel(dpiY - 12));
        polygon.lineTo(dpi2Pixel(dpi + 5), dpi2Pixel(dpiY - 7));
        polygon.lineTo(dpi2Pixel(dpi + 10), dpi2Pixel(dpiY - 7));
        polygon.lineTo(x, y);
    }

    /**
     * Draws the summed Gaussian curve as line segments. Screen points are cached by sample x, and
     * the cache is dropped whenever the window or the plot corner changes, because the same x then
     * maps elsewhere. Keys match across passes because x is rebuilt from the same start and step
     * each time.
     */
    private void plotGaussianIR(Canvas canvas) {

        pointIRList.clear();
        pen.setColor(Color.RED);

        Point cur, prev;
        float x;
        // The first segment starts from the plot's bottom-left corner.
        prev = new Point(ptScreenUL.x, ptScreenLR.y);
        if (pre_window_ptUR_x != window.ptUR.x || pre_window_ptLL_x != window.ptLL.x
                || pre_window_ptLL_fx != window.ptLL.fx || pre_window_ptUR_fx != window.ptUR.fx
                || pre_screen_LR_x != ptScreenLR.x || pre_screen_LR_y != ptScreenLR.y) {
            pre_window_ptUR_x = window.ptUR.x;
            pre_window_ptLL_x = window.ptLL.x;
            pre_window_ptLL_fx = window.ptLL.fx;
            pre_window_ptUR_fx = window.ptUR.fx;
            pre_screen_LR_x = ptScreenLR.x;
            pre_screen_LR_y = ptScreenLR.y;
            hmPreCal.clear();
        }

        // A lower window x of 0 is taken as the unzoomed view; sampling then starts 50 below the
        // lowest peak instead of at 0.
        if (window.ptLL.x == 0) {
            x = xMin - 50;
        } else {
            x = window.ptLL.x;
        }

        // Narrow windows get finer steps: a 3300-wide full view uses 0.5, while a zoom from 1600
        // to 1720 uses 0.1, about 1200 samples.
        float step = window.ptUR.x - window.ptLL.x < 2000? 0.1f : 0.5f;

        while (x < window.ptUR.x) {
             cur =  hmPreCal.get(x);
            if (cur == null) {
                cur = cal(x);
                hmPreCal.put(x, cur);
            }

            // A segment is drawn only when both ends lie within the plot's x bounds, so the curve
            // is clipped at the sides but not vertically.
            if (cur.x >= ptScreenUL.x && prev.x >= ptScreenUL.x &&
                    cur.x <= ptScreenLR.x && prev.x <= ptScreenLR.x) {
                canvas.drawLine(prev.x, prev.y, cur.x, cur.y, pen);
            }
            prev = cur;
            x += step;
        }
    }

    /**
     * Adds up every peak's Gaussian at x. Each width is found through hmFunction2Vibration and
     * then hmVibration2Width, so both maps must cover every stick, as dataToGUI ensures.
     */
    private float sumGauss(float x) {

        float sum=0;
        for (int i=0; i<function.size(); i++) {
            float mFWHM = hmVibration2Width.get(hmFunction2Vibration.get(function.get(i)));
            sum += gaussianFunc(x,function.get(i).fx,function.get(i).x, mFWHM);
        }
        return sum;
    }

    /**
     * Evaluates the curve at x, records the function-space sample in pointIRList and returns its
     * screen point for the cache.
     */
    private Point cal(float x) {
        float sum = sumGauss(x);
        float arr[] = new float[2];
        arr[0] = x;
        arr[1] = sum;
        pointIRList.add(new Pointf(x, sum));
        Pointf pt = new Pointf(arr[0], arr[1]);
        return functionSpace2ScreenSpace(pt);
    }

    // Inverse of functionSpace2ScreenSpace
    private Pointf screenSpaceToFunctionSpace(Point pt) {
        float deltaXPx = ptScreenLR.x - ptScreenUL.x;
        float deltaYPx = ptScreenLR.y - ptScreenUL.y;
        // With window x 0 to 2000 and plot x 50 to 680, pixel 365 maps back to 1000; the zoom
        // caller passes y 0 and uses only the x result.
        float ratioX = ((float) pt.x - ptScreenUL.x) / deltaXPx;
        float ratioY = ((float) ptScreenLR.y - pt.y) / deltaYPx;
        float deltaXFn = window.ptUR.x - window.ptLL.x;
        float deltaYFn = window.ptUR.fx - window.ptLL.fx;
        return new Pointf(deltaXFn * ratioX + window.ptLL.x, deltaYFn * ratioY + window.ptLL.fx);
    }

    /**
     * fwhm is used directly as the coefficient of the squared distance, so a larger value gives a
     * narrower peak, and a is the height at x = b. Example: a 100, b 1700, fwhm 0.02 at x 1710
     * gives 100*exp(-2) ≈ 13.5.
     */
    public float gaussianFunc(float x, float a, float b, float fwhm) {
        float myWidth = -1*fwhm;
        return (float)(a * Math.exp(myWidth * ((x - b) * (x - b))));
    }
    /**********  END Arrow and Gaussian Image Code  **********/


    /**********  BEGIN Touch zoom event code  **********/
    // This method is useful to convert dip to pixel
    public float convertDP2Px(int dp) {
        // The result is dp times the display density; e.g. 10 dp at density 2 is 20 px.
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
        return px;
    }

    // This method is useful to calculate motion is large.
    private boolean isMotionLarge() {
        if (ptDragStart != null && ptDragCurrent != null) {
            float dx = Math.abs(ptDragStart.x - ptDragCurrent.x);
            if (dx > 10)
                return true;
        }
        return false;
    }

    // This method is for getting the rectangle contain that the user touch
    private RectangleWithInfo getRectangleAt(int x, int y) {
        // Returns the first box in stick order that contains the point, so overlapping boxes of
        // close peaks resolve to the lower index.
        for (int i = 0; i < rectMouseOver.size(); i++) {
            RectangleWithInfo rwi = rectMouseOver.get(i);
            Rectangle rect = rwi.rect;
            if (rect.contains(x, y))
                return rwi;
        }
        return null;
    }

    RectangleWithInfo selected_rwi = null;
    DecimalFormatSymbols syms = DecimalFormatSymbols.getInstance(Locale.US);
    DecimalFormat f = new DecimalFormat("0.00");
    private boolean isShowPopupProcessing = true;

    int ZOOM_PTLL_X = 0;
    int ZOOM_PTUR_X = 0;
    boolean ZOOM_ENABLE = false;
    /**
     * Drag corners in view pixels. All four are reset to 0 after each lift, and any zero turns off
     * drawing of the selection.
     */
    private float POS_X_FIRST_MOVING, POS_Y_FIRST_MOVING, POS_X_SECOND_MOVING, POS_Y_SECOND_MOVING;

    // This is for catching the event that use touched screen
    public boolean onTouchEvent(MotionEvent event)  {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(event);

        // for ScaleGesture Detection
        final int action = event.getAction();
        if (event.getPointerCount() == 2) {
            twoFingerTouch = true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            // A press both starts a possible zoom drag and, if it lands on a stick's box, selects
            // that peak; the info block appears on the next redraw, which the lift always
            // triggers.
            case MotionEvent.ACTION_DOWN: {
                isShowPopupProcessing = false;
                // Add parameter and event for drawing rect shape when zooming
                POS_X_FIRST_MOVING = event.getX();
                POS_Y_FIRST_MOVING = event.getY();
                POS_X_SECOND_MOVING = POS_X_FIRST_MOVING;
                POS_Y_SECOND_MOVING = POS_Y_FIRST_MOVING;
                // Allowed ZOOM to rect
                ZOOM_ENABLE = true;
                // The boxes come from the last onDraw, so they match what is on screen.
                RectangleWithInfo rwi = getRectangleAt((int)event.getX(), (int)event.getY());  // capture the rwi
                if (rwi != null) {
                    irViewer.stopVibration();
                    selected_rwi = rwi;
                    Vibration vib = si.vVibration.get(rwi.index);
                    strFreq = df.format(vib.frequency);
                    strSym = vib.symmetry;
                    strAmp = df.format(vib.ir_amplitude);
                    strMode = Integer.toString(rwi.index + 1);
                }

                ptDragStart = new Point((int) event.getX(), (int) event.getY());
                xValue = ptDragStart.x;
                ptDragCurrent = null;
                break;
       }
            case MotionEvent.ACTION_MOVE: {
                isShowPopupProcessing = false;
                POS_X_SECOND_MOVING = event.getX();
                POS_Y_SECOND_MOVING = event.getY();
                invokeDrawRectSelected();
                break;
            }
            // A lift always goes through invokeStartZoomOnSelectedRect, which clears the drag
            // corners and redraws whether or not it zooms.
            case MotionEvent.ACTION_UP:
                twoFingerTouch = false;
                invokeStartZoomOnSelectedRect();
                ptDragStart = null;
                break;
        }
        // The double-tap detector sees the event after the switch, so a double tap on a stick has
        // already selected it through ACTION_DOWN.
        mDoubleTouchDetector.onTouchEvent(event);
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    // draw the selected rect to zoom
    public void drawSelectedRectToZoom(Canvas canvas){
        if(POS_X_SECOND_MOVING == 0 || POS_X_FIRST_MOVING == 0 || POS_Y_FIRST_MOVING == 0 || POS_Y_SECOND_MOVING == 0)
            return;
        Paint ourPaint = new Paint();
        ourPaint.setStrokeWidth(convertDP2Px(1));
        ourPaint.setStyle(Paint.Style.FILL);
        ourPaint.setColor(Color.rgb(121, 206, 246));
        // When the finger moved left, the x ends are swapped so the rectangle still spans from the
        // left point to the right one.
        if (POS_X_SECOND_MOVING < POS_X_FIRST_MOVING || POS_Y_SECOND_MOVING < POS_Y_FIRST_MOVING) {
            canvas.drawRect(POS_X_SECOND_MOVING, POS_Y_FIRST_MOVING, POS_X_FIRST_MOVING, POS_Y_SECOND_MOVING, ourPaint);
            return;
        }
        canvas.drawRect(POS_X_FIRST_MOVING, POS_Y_FIRST_MOVING, POS_X_SECOND_MOVING, POS_Y_SECOND_MOVING, ourPaint);
    }

    /*
    $descr:
        invoke drawRectSelected to re-draw rect.
    $params:
    */
    public void invokeDrawRectSelected() {
        invalidate();
    }

    /*
    $descr:
       start zoom on the selected rectangle.
    $params:
    */
    public void invokeStartZoomOnSelectedRect(){
        isShowPopupProcessing = true;
        // Zooms only when the drag spans more than 60 px horizontally; shorter drags and plain
        // taps only clear the drag corners and redraw.
        if(Math.abs(POS_X_SECOND_MOVING - POS_X_FIRST_MOVING) > 60) {
            DisplayMetrics metrics = getMetrics(context);
            // Converting to dp and back through the density gives the pixel value again, truncated
            // to int.
            int x1 = (int) (pixel2Dpi(POS_X_FIRST_MOVING) * metrics.density);
            int x2 = (int) (pixel2Dpi(POS_X_SECOND_MOVING) * metrics.density);
            Pointf pt1 = screenSpaceToFunctionSpace(new Point(x1, 0));
            Pointf pt2 = screenSpaceToFunctionSpace(new Point(x2,0));
            calculateZoomingPos(Math.min(pt1.x, pt2.x), Math.max(pt1.x, pt2.x));
            selected_rwi = null;
            strFreq = null;
            strSym = null;
            strAmp = null;
            strMode = null;
            irViewer.stopVibration();
            irViewer.setVisibilityResetZoom(View.VISIBLE);
        }
        POS_X_FIRST_MOVING = POS_Y_FIRST_MOVING = 0;
        POS_X_SECOND_MOVING = POS_Y_SECOND_MOVING = 0;
        invalidate();
    }

    /*
    $descr:
       Calculate coordinators to zoom screen.
    $params:
       pt1: float - lower frequency of the range to zoom.
       pt2: float - upper frequency of the range to zoom.
    */
    private void calculateZoomingPos(float pt1, float pt2) {
        // Narrows the window's x range to the first consecutive run, in list order, of vibrations
        // whose frequency lies in [pt1, pt2], padded by 10 on each side; when the list is in
        // ascending frequency order, this covers every peak in range. Example: peaks at 1000,
        // 1200, 1250 and 1600 with a range of 1150 to 1300 give 1190 to 1260. If no peak is in
        // range, the window is unchanged, and the y bounds never change here.
        boolean IR_RANGE = false;
        int vector_size = si.vVibration.size();
        for (int i=0; i < vector_size; i++) {
            if (si.vVibration.get(i).frequency >= pt1  && si.vVibration.get(i).frequency <= pt2) {
                if (IR_RANGE == false) {
                    window.ptLL.x = (float)(si.vVibration.get(i).frequency - 10);
                    window.ptUR.x = (float)(si.vVibration.get(i).frequency + 10);
                    IR_RANGE = true;

                } else {
                    window.ptUR.x = (float)(si.vVibration.get(i).frequency + 10);
                }
            } else {
                if (IR_RANGE == true) {
                    return;
                }
            }
        }
    }

    /*
    $descr:
       reset the zoom to the original
    $params:
    */
    public void resetZoom(){
        // Restores the full data bounds set by dataToGUI and hides the reset-zoom control.
        window.ptLL.x = ptFunctionLL.x;
        window.ptLL.fx = ptFunctionLL.fx;
        window.ptUR.x = ptFunctionUR.x;
        window.ptUR.fx = ptFunctionUR.fx;
        invalidate();
        irViewer.setVisibilityResetZoom(View.GONE);
    }

    public float DP2Px(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Pinch gestures are detected, but onScale only returns true, leaving the window unchanged.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            //stub
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A double tap on a stick starts that vibration in irViewer with the arrow at its
         * frequency. Anywhere else it clears the selection and either stops a running vibration
         * or, if none is running, resets the zoom.
         */
        public boolean onDoubleTap(MotionEvent e) {
            RectangleWithInfo rwi = getRectangleAt((int)e.getX(), (int)e.getY());
            if (rwi != null) {
                Vibration vib = si.vVibration.get(rwi.index);
                irViewer.stopVibration();
                irViewer.irGraph.ptArrow = new Pointf((float) vib.frequency, 0);
                irViewer.irGraph.ptArrow.whichVibration =  rwi.index;
                irViewer.initializeVibration(vib);
                irViewer.startVibration();
            }
            else {
                selected_rwi = null;
                strFreq = null;
                strSym = null;
                strAmp = null;
                strMode = null;
                if (irViewer.isVibrating)
                    irViewer.stopVibration();
                else
                    resetZoom();
            }
            return true;
        }

        public boolean onDown(MotionEvent e) {
            return true;
        }

        public void onLongPress(MotionEvent e) {
        }
    }
    /**********  END Touch zoom event code  **********/
    /**********  BEGIN Supporting Classes  **********/
    class Window {
        /**
         * The x bounds are frequencies and the fx bounds are amplitudes.
         */
        public Pointf ptLL = new Pointf(0.0f, 0.0f);
        public Pointf ptUR = new Pointf(0.0f, 0.0f);
        public Window() {
        }
    }

    // Touch area of an IR line with its data
    class RectangleWithInfo {
        Rectangle rect = new Rectangle();
        /**
         * index is the stick's position, matching si.vVibration.
         */
        float frequency; float amplitude; int index;
    }
    /**********  END Supporting Classes  **********/
}
