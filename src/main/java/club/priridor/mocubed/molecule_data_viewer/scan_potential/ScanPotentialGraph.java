/*
 * Plots the last-timestep energy of each scanned configuration against its scan coordinate, and
 * lets the user pick, step through or animate configurations. The constructor reads the x values
 * and molecules from the viewer's controller and builds the points, energy range and axis bounds
 * once; an empty point set leaves the view without a series. Tapping, stepping and the one-second
 * animation tick all end in loadConfig or loadConfigToWorkflow, which highlight the point and push
 * the chosen molecule to ScanPotentialViewer. currentConfig is the shared cursor that stepping and
 * animation advance, wrapping from the last configuration to the first.
 */
package club.priridor.mocubed.molecule_data_viewer.scan_potential;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import club.priridor.mocubed.molecule_data_viewer.MolDataViewer;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.timestep.prop.electronicstructure.Energy;
import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.jjoe64.graphview.series.SelectableLineGraphSeries;
import com.jjoe64.graphview.series.Series;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class ScanPotentialGraph extends LinearLayout{

    private static final String TAG = "ScanPotentialGraph";

    private GraphView line_graph;

    private SelectableLineGraphSeries<DataPoint> line_series;

    private ArrayList<Double> arrayListXValues;
    private ArrayList<MolecularSS> arrayListMolSS;

    private double energy_max = -Double.MIN_VALUE;
    private double energy_min = Double.MAX_VALUE;

    private double maxX = Double.MAX_VALUE;

    /**
     * Grown one element at a time by addPoint; a molecule with several energies adds several
     * points at the same x.
     */
    private DataPoint[] dataPoints = new DataPoint[0];

    /**
     * Index into arrayListXValues and arrayListMolSS of the configuration shown last; stepping and
     * animation advance from here.
     */
    private int currentConfig = 0;

    /**
     * Locale.US forces a '.' decimal separator so the formatted text can be parsed back by
     * Double.valueOf.
     */
    private DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));

    //Animation
    private SPAnimationAsync spAnimationAsync;
    /**
     * Written on the UI thread and read by the background loop; clearing it ends that loop on its
     * next check.
     */
    private boolean isStartAnimating = false;

    //SPXAxisLabel
    private String X_UNIT_LABEL = null;

    MolDataViewer molDataViewer;

    ScanPotentialViewer spViewer;

    Context context;

    public ScanPotentialGraph(MolDataViewer molDataViewer, ScanPotentialViewer spViewer, Context context) {
        super(context);
        this.molDataViewer = molDataViewer;
        this.spViewer = spViewer;
        this.context = context;
        intGUI();
    }

    private void intGUI() {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        line_graph = new GraphView(context);
        line_graph.setLayoutParams(layoutParams);

        arrayListXValues = molDataViewer.cnt.getArrayListXValues();
        arrayListMolSS = molDataViewer.cnt.getArrayListCurrentMol();

        //energy
        for (int i = 0; i < arrayListMolSS.size(); i++) {
            MolecularSS molSS = arrayListMolSS.get(i);

            // Only the last timestep of each molecule is read, so every molecule needs at least
            // one timestep.
            Vector<Energy> vEnergy = molSS.vTimestep.get(molSS.vTimestep.size() - 1).getAllProperties(Energy.class);
            if (vEnergy != null) {
                for (int j = 0; j < vEnergy.size(); j++) {
                    Energy energy = vEnergy.get(j);

                    // Rounds each energy to at most three decimals by formatting and reparsing,
                    // e.g. -76.41236 becomes -76.412; x comes from the same index i.
                    dataPoints = addPoint(dataPoints, new DataPoint(arrayListXValues.get(i), Double.valueOf(df.format(energy.value))));
                    // maxX if last
                    if (i == arrayListMolSS.size() - 1)
                        maxX = arrayListXValues.get(i);
                }
            }
        }

        // Without points there is nothing to bound or select; loadConfig later returns early
        // because line_series stays null.
        if (dataPoints.length == 0) {
            Log.e(TAG, "DataPoint is empty!");
            return;
        }
        // Must follow the empty check because setMaxMin reads dataPoints[0].
        setMaxMin();
        line_series = new SelectableLineGraphSeries<>(dataPoints);
        line_series.setDrawDataPoints(true);
        line_series.setDataPointsRadius(13f);
        line_series.setOnDataPointTapListener(new OnDataPointTapListener() {
            @Override
            public void onTap(Series series, DataPointInterface dataPoint) {
                //if animating, stop it first
                if (isStartAnimating)
                    spStopAnimation();
                // The tapped point's x is matched exactly against arrayListXValues to find the
                // configuration index.
                loadConfigToWorkflow(dataPoint.getX());
            }
        });
        line_graph.addSeries(line_series);
        line_series.setDrawDataPointSelected(true);
        line_series.setDataPointSelectedRadius(28f);
        line_series.setColorCyclePointSelected(Color.RED);

        // X runs from 0 to getMaxX(); Y is padded at both ends by calcMinY and calcMaxY.
        line_graph.getViewport().setXAxisBoundsManual(true);
        line_graph.getViewport().setMinX(0);
        line_graph.getViewport().setMaxX(getMaxX());

        line_graph.getViewport().setYAxisBoundsManual(true);
        line_graph.getViewport().setMinY(calcMinY());
        line_graph.getViewport().setMaxY(calcMaxY());

        line_graph.getViewport().setScrollable(true);

        line_graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
            @Override
            public String formatLabel(double value, boolean isValueX) {
                if (isValueX) {
                    return super.formatLabel(value, isValueX);
                } else {
                    // Y labels whose value rounds to a whole number at one decimal place get ".0"
                    // appended, e.g. 3.96 rounds to 4.0.
                    if ((round(value, 1) % 1) == 0) {
                        return super.formatLabel(value, isValueX) + ".0";
                    } else
                        return super.formatLabel(value, isValueX);
                }
            }
        });

        this.addView(line_graph);
    }

    /**
     * Pads below the lowest energy by a sixth of the range rounded to two places: min -12 and max
     * 0 give -12 - 2.0 = -14.0. new BigDecimal throws for NaN or infinite input, and the catch
     * then returns the unpadded minimum.
     */
    private double calcMinY() {
        try {
            return energy_min - roundCalc((energy_max - energy_min) / 6, 2);
        } catch (Exception e) {
            return energy_min;
        }
    }

    /**
     * Mirrors calcMinY above the highest energy: min -12 and max 0 give 0 + 2.0 = 2.0.
     */
    private double calcMaxY() {
        try {
            return energy_max + roundCalc((energy_max - energy_min) / 6, 2);
        } catch (Exception e) {
            return energy_max;
        }
    }

    /**
     * The BigDecimal holds the double's exact binary value and is rounded HALF_UP to the given
     * scale; negative places throw IllegalArgumentException.
     */
    private static double roundCalc(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Linear scan seeded with the first point, so dataPoints must be non-empty.
     */
    private void setMaxMin() {
        energy_min = dataPoints[0].getY();
        energy_max = dataPoints[0].getY();
        for (int i = 1; i < dataPoints.length; i++) {
            if (energy_max < dataPoints[i].getY())
                energy_max = dataPoints[i].getY();
            if (energy_min > dataPoints[i].getY())
                energy_min = dataPoints[i].getY();
        }
    }

    public void setXUnitLabel(String label) {
        this.X_UNIT_LABEL = label;
    }


    /**
     * Rounds the last configuration's x up to an integer with a 0.1 margin: 3.0 becomes 4 and 2.85
     * becomes 3.
     */
    private int getMaxX() {
        return (int) Math.ceil(maxX + 0.1);
    }

    public ArrayList<Double> getArrayListXValues() {
        return arrayListXValues;
    }

    /**
     * nextConfig must be a valid index into both lists. Highlights the matching point and redraws,
     * then updates the viewer's label and molecule before recording currentConfig.
     */
    public void loadConfig(int nextConfig) {
        if (line_series == null) return;
        DataPoint point = findPoint(arrayListXValues.get(nextConfig));
        if (point != null)
            line_series.selectConfig(point);
        line_graph.invalidate();

        MolecularSS molecularSS = arrayListMolSS.get(nextConfig);
        spViewer.setConfigInfo(nextConfig, molecularSS);
        spViewer.updateConfigForWorkflow(molecularSS);
        currentConfig = nextConfig;
    }

    /**
     * Takes the first index whose x equals xValue exactly and loads it as loadConfig does; with no
     * match nothing changes except a redraw.
     */
    public void loadConfigToWorkflow(double xValue) {
        int nextConfig = 0;
        for (int i = 0; i < arrayListXValues.size(); i++) {
            double value = arrayListXValues.get(i);
            if (value == xValue) {
                nextConfig = i;
                DataPoint point = findPoint(xValue);
                if (point != null)
                    line_series.selectConfig(point);
                MolecularSS molecularSS = arrayListMolSS.get(nextConfig);
                spViewer.setConfigInfo(nextConfig, molecularSS);
                spViewer.updateConfigForWorkflow(molecularSS);
                currentConfig = nextConfig;
                break;
            }
        }
        line_graph.invalidate();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from such a
     * thread; the load runs 500 ms later.
     */
    public void loadConfigDefault(final int num_of_config) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadConfig(num_of_config);
            }
        }, 500);
    }

    /**
     * A running task is cancelled before a new one starts, so at most one ticks;
     * THREAD_POOL_EXECUTOR keeps it from queuing behind serially run AsyncTasks.
     */
    public void spAnimation() {
        spViewer.updateGUIAnimationBtn(true);
        isStartAnimating = true;
        if (spAnimationAsync != null) spAnimationAsync.cancel(true);
        spAnimationAsync = new SPAnimationAsync();
        spAnimationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Clearing the flag alone stops the loop at its next check; cancel(true) also interrupts the
     * sleep.
     */
    public void spStopAnimation() {
        spViewer.updateGUIAnimationBtn(false);
        isStartAnimating = false;
        if (spAnimationAsync != null) {
            if (!spAnimationAsync.isCancelled())
                spAnimationAsync.cancel(true);
        }
    }

    /**
     * Stops any animation first, then wraps: with 5 configurations, currentConfig 4 steps to 0.
     */
    public void spRunStepByStep() {
        if (isStartAnimating) spStopAnimation();
        int nextConfig;
        if (currentConfig == arrayListMolSS.size() - 1) nextConfig = 0;
        else nextConfig = currentConfig + 1;
        loadConfig(nextConfig);
    }

    private DataPoint findPoint(double x) {
        for (DataPoint p : dataPoints)
            if (p.getX() == x) return p;
        return null;
    }

    /**
     * Returns a new array one element longer with p last; the array passed in is left unchanged.
     */
    static DataPoint[] addPoint(DataPoint[] a, DataPoint p) {
        a = Arrays.copyOf(a, a.length + 1);
        a[a.length - 1] = p;
        return a;
    }

    /**
     * Same rounding as roundCalc; the y-label formatter uses it to test for whole numbers.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Sleeps on a background thread and uses publishProgress so that actionAnimate, and with it
     * loadConfig, runs on the UI thread where views may be changed.
     */
    private class SPAnimationAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            spViewer.updateGUIAnimationBtn(true);
            isStartAnimating = true;
        }

        @Override
        protected Void doInBackground(Void... params) {

            while (isStartAnimating && !isCancelled()) {
                publishProgress();
                try {
                    // An interrupt from cancel(true) is swallowed here; the loop then sees
                    // isCancelled() and exits.
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    //Do nothing;
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            actionAnimate();
        }

        private void actionAnimate() {
            int nextConfig;
            if (currentConfig == arrayListMolSS.size() - 1) nextConfig = 0;
            else nextConfig = currentConfig + 1;
            loadConfig(nextConfig);
        }
    }

    //End internal class
}
