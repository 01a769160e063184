/*
 * Builds an infrared-spectrum screen for one molecule and animates its vibration modes. The main
 * layout stacks a 3D molecule view (Buffer), an IRGraph and a row of buttons, and the Table button
 * swaps it for a scrollable IRTable. loadData fills the graph and table and then shows the main
 * layout. initializeVibration must run before startVibration: it precomputes displaced atom
 * positions for each frame, and a timer then copies one frame at a time into the current
 * timestep's position map. stopVibration restores the positions snapshotted in the constructor.
 * Rotating to landscape moves the molecule view into a popup that opens when a vibration starts.
 */
package club.priridor.mocubed.molecule_data_viewer.ir;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.molecule_data_viewer.MolDataViewer;
import club.priridor.mocubed.molecule_data_viewer.model.math.Vector3fModel;
import club.priridor.mocubed.molecule_data_viewer.graphics.utils.Buffer;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.IRSpectra;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.Vector3D;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.Vibration;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class IRViewer extends LinearLayout {
    private MolDataViewer cnt;
    private Context context;
    private int width, height;
    private MolecularSS currMol;
    private LinearLayout mLayout;
    private LinearLayout tbLayout;
    private LinearLayout moleculePanel;
    private LinearLayout graphPanel;
    private Buffer buff;
    /**
     * Public so that IRGraph and IRTable code that gets this viewer can reach its siblings.
     */
    public IRGraph irGraph;
    public IRTable irTable;
    private Timestep currTimestep;
    LinearLayout buttonPanel;
    LinearLayout.LayoutParams layoutParams;
    PopupWindow changeSortPopUp;

    /**
     * Shallow snapshot of the starting atom positions. Each frame writes new Point3D objects into
     * the live map and never edits the shared ones, so these values still hold the rest geometry
     * for restoring.
     */
    HashMap<Atom, Point3D> hmAtomPosCopy = new HashMap<>();
    /**
     * Set by stopVibration so that a frame already posted to the Handler after the timer is
     * cancelled writes the original positions instead of a displaced frame.
     */
    private boolean isStopTimer = false;
    private Timestep conf;
    public boolean inIRViewer = false;
    public boolean isLandscape = false;
    /**
     * One entry per animation frame, indexed by current. Rebuilt by initializeVibration.
     */
    private Vector<VibrationConfiguration> vVibrationConf = new Vector<>();
    Button reset_zoom_but;
    Button stop_vibration_but;
    private Timer timer = null;
    public boolean isVibrating = false;
    private int min_scale = 3;
    private int max_scale = 8;
    /**
     * Frame index, starting at (8 - 3) / 2 = 2, the frame with scale 0. Neither this nor
     * currentDirection is reset between vibrations, so a new animation continues from the last
     * frame reached.
     */
    private int current = (max_scale - min_scale) / 2;
    private int currentDirection = 1;



    /**
     * The snapshot at the end must come after the Buffer is created, because the timestep it
     * copies comes from that Buffer.
     */
    public IRViewer(Context context, final MolDataViewer cnt, MolecularSS mol, int width, int height) {
        super(context);
        this.cnt = cnt;
        this.context = context;
        this.width = width;
        this.height = height;
        this.currMol = mol;
        buff = new Buffer(context, cnt);

        irGraph = new IRGraph(context, this);
        irTable = new IRTable(context, this);
        init();

        currTimestep = buff.getCurrentTimeStep();
        // HashMap.clone copies only the map, not its keys or values. This is enough here because
        // the animation replaces map entries and does not change Point3D fields.
        hmAtomPosCopy = (HashMap<Atom, Point3D>) currTimestep.hmAtomPosition.clone();


    }

    /**
     * The null checks reuse existing containers, but the buttons, scroll view and child additions
     * are created fresh each time. The stop and reset buttons start hidden.
     */
    public void init() {
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        if (mLayout == null)
            mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(layoutParams);


        if (tbLayout == null)
            tbLayout = new LinearLayout(context);
        tbLayout.setOrientation(LinearLayout.VERTICAL);
        tbLayout.setLayoutParams(layoutParams);
        Button btnReturn = new Button(context);
        btnReturn.setText("Back");
        btnReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetIRViewer();
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(irTable);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (0.9 * height)));
        tbLayout.addView(scrollView);
        tbLayout.addView(btnReturn);

        // Main layout heights are 40% for the molecule and 50% for the graph. The button row gets
        // what is left.
        LinearLayout.LayoutParams buffLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.4f * height));
        if (moleculePanel == null)
            moleculePanel = new LinearLayout(context);
        moleculePanel.setLayoutParams(buffLP);
        buff.setLayoutParams(layoutParams);
        buff.loadMolecule(currMol);

        moleculePanel.addView(buff);

        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.5f * height));
        if (graphPanel == null)
            graphPanel = new LinearLayout(context);
        graphPanel.setLayoutParams(imgLP);
        graphPanel.addView(irGraph);

        //add panel for button

        LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (buttonPanel == null)
            buttonPanel = new LinearLayout(context);
        buttonPanel.setLayoutParams(buttonLP);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setGravity(Gravity.RIGHT);

        //add stop vibration button
        stop_vibration_but = new Button(context);
        stop_vibration_but.setBackgroundResource(R.mipmap.ic_stop);
        stop_vibration_but.setText("Stop");
        stop_vibration_but.setTextSize(8);
        // Each icon button is 30dp square. dpi2Pixel converts this to pixels, for example 60 px at
        // density 2.0.
        LinearLayout.LayoutParams buttonStopVib = new LinearLayout.LayoutParams(dpi2Pixel(30), dpi2Pixel(30));
        buttonStopVib.rightMargin = dpi2Pixel(20);
        buttonStopVib.topMargin = dpi2Pixel(15);
        buttonStopVib.bottomMargin = dpi2Pixel(20);

        stop_vibration_but.setLayoutParams(buttonStopVib);

        buttonPanel.addView(stop_vibration_but);
        stop_vibration_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVibration();
            }
        });
        setVisibilityStopVib(View.GONE);


        //add reset zoom button
        reset_zoom_but = new Button(context);
        reset_zoom_but.setBackgroundResource(R.mipmap.ic_reset);
        reset_zoom_but.setText("Reset");
        reset_zoom_but.setTextSize(8);
        LinearLayout.LayoutParams buttonRestZoom = new LinearLayout.LayoutParams(dpi2Pixel(30), dpi2Pixel(30));
        buttonRestZoom.rightMargin = dpi2Pixel(20);
        buttonRestZoom.topMargin = dpi2Pixel(15);
        buttonRestZoom.bottomMargin = dpi2Pixel(20);
        reset_zoom_but.setLayoutParams(buttonRestZoom);

        buttonPanel.addView(reset_zoom_but);
        reset_zoom_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                irGraph.resetZoom();
            }
        });
        setVisibilityResetZoom(View.GONE);
        //add show table button
        Button btnShowTable = new Button(context);
        btnShowTable.setBackgroundResource(R.mipmap.ic_table);
        btnShowTable.setText("Table");
        btnShowTable.setTextSize(8);
        LinearLayout.LayoutParams buttonTable = new LinearLayout.LayoutParams(dpi2Pixel(30), dpi2Pixel(30));
        buttonTable.rightMargin = dpi2Pixel(20);
        buttonTable.topMargin = dpi2Pixel(15);
        buttonTable.bottomMargin = dpi2Pixel(20);
        btnShowTable.setLayoutParams(buttonTable);

        buttonPanel.addView(btnShowTable);
        btnShowTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIRTable();
            }
        });


        mLayout.addView(moleculePanel);
        mLayout.addView(graphPanel);
        mLayout.addView(buttonPanel);
        this.addView(mLayout);

    }

    /**
     * Keeps child 0 of the table, which is not a data row, and removes every later child so that
     * rows from an earlier spectrum do not pile up. It then always switches back to the main
     * layout.
     */
    public void loadData(IRSpectra spec) {
        inIRViewer = true;
        irGraph.dataToGUI(spec);
        int childs = irTable.getChildCount();
        if (childs > 1)
            irTable.removeViews(1, childs - 1); //remove all rows from previous load
        irTable.dataToGUI(spec);
        resetIRViewer();
    }

    /**
     * The view shows either the table layout or the main layout as its single child, never both.
     */
    public void showIRTable() {
        removeAllViews();
        addView(tbLayout);
    }

    public void resetIRViewer() {
        removeAllViews();
        addView(mLayout);
    }

    /**
     * Cancels any running timer first so that an old task cannot write frames while the list is
     * being rebuilt. Every atom in currMol.vAtom needs an entry in both the position map and
     * vib.vibrationModes, or the loop throws.
     */
    public void initializeVibration(Vibration vib) {
        isStopTimer = false;
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        conf = currTimestep;

        vVibrationConf.removeAllElements();

        // precompute one set of displaced atom positions per animation frame
        for (int timesteph = min_scale; timesteph <= max_scale; timesteph++) {
            // Frame t = 3..8 gives scale (t - 5) / 5, which is -0.4, -0.2, 0, 0.2, 0.4 and 0.6.
            // That makes 6 frames, with index 2 at rest.
            float scale = ((float) timesteph - 5) / 5 * 1f;
            VibrationConfiguration vCnf = new VibrationConfiguration();
            vVibrationConf.add(vCnf);
            for (int k = 0; k < currMol.vAtom.size(); k++) {
                Atom a = currMol.vAtom.get(k);
                Point3D pos = conf.hmAtomPosition.get(a);
                Vector3D vtm = vib.vibrationModes.get(a);

                Vector3fModel v0 = new Vector3fModel(vtm.dx, vtm.dy, vtm.dz);
                v0.scale(scale);
                Point3D antPos = new Point3D();
                antPos.x = pos.x + v0.dx;
                antPos.y = pos.y + v0.dy;
                antPos.z = pos.z + v0.dz;
                // Each frame stores a new Point3D, so the rest positions in conf are never
                // modified.
                vCnf.hmAtomPos.put(a, antPos);
            }
        }
    }

    class VibrationConfiguration {
        HashMap<Atom, Point3D> hmAtomPos = new HashMap<Atom, Point3D>();
    }

    /**
     * The Handler is created on the calling thread, and the Timer thread posts each tick to it, so
     * frame updates and invalidate run on that thread's looper.
     */
    public void startVibration() {
        if (isLandscape) {
            viewBuffOnPopup();
        }
        isVibrating = true;
        setVisibilityStopVib(View.VISIBLE);
        final Handler han = new Handler();

        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                han.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Step first, then apply. Starting from 2 and going up, the frames
                            // shown are 3, 4, 5, 4, 3, 2, 1, 0, 1, and so on.
                            current += currentDirection;
                            for (int i = 0; i < currMol.vAtom.size(); i++) {
                                Atom a = currMol.vAtom.get(i);
                                Point3D pos = vVibrationConf.get(current).hmAtomPos.get(a);
                                if (isStopTimer) {

                                    // Writing into conf.hmAtomPosition changes the same timestep
                                    // the Buffer draws, which is why calling invalidate is enough
                                    // to show the frame.
                                    conf.hmAtomPosition.put(a, hmAtomPosCopy.get(a));
                                } else
                                    conf.hmAtomPosition.put(a, pos);

                            }
                            // Reverse at the ends of the list, index 5 and index 0, so the motion
                            // swings back and forth instead of jumping.
                            if (current == vVibrationConf.size() - 1) {
                                currentDirection = -1;
                            }
                            if (current == 0) {
                                currentDirection = 1;
                            }
                            buff.invalidate();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // Starts with no delay and runs a frame every 150 ms. With 6 frames, a full back-and-forth
        // cycle of 10 steps takes 1.5 s.
        timer.schedule(doAsynchronousTask, 0, 150);
    }

    /**
     * Does nothing if no timer is running. Otherwise it replaces the live map with a new clone of
     * the snapshot, so later vibrations cannot change the snapshot itself.
     */
    public void stopVibration() {
        if (timer == null){
            return;
        }
        isStopTimer = true;
        // Clearing ptArrow before irGraph.invalidate removes the graph's vibration marker on the
        // next draw.
        irGraph.ptArrow = null;
        timer.cancel();
        timer = null;
        currTimestep.hmAtomPosition = (HashMap<Atom, Point3D>) hmAtomPosCopy.clone();
        isVibrating = false;
        setVisibilityStopVib(View.GONE);
        buff.invalidate();
        irGraph.invalidate();
    }

    public int dpi2Pixel(int dpi) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dpi * displayMetrics.density);

        return px;
    }

    /**
     * Inverse of dpi2Pixel, truncated toward zero. For example, 45 px at density 1.5 gives 30.
     */
    public int pixel2Dpi(int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int dpi = (int) (px / displayMetrics.density);
        return dpi;
    }

    public void setVisibilityStopVib(int visible) {
        stop_vibration_but.setVisibility(visible);
    }

    public void setVisibilityResetZoom(int visible) {
        reset_zoom_but.setVisibility(visible);
    }

    /**
     * Both orientation branches clear the graph's hmPreCal cache, since the graph size changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                stopVibration();
                isLandscape = true;
                irGraph.hmPreCal.clear();

                // In landscape the molecule panel leaves the main layout. startVibration then
                // shows it in a popup.
                mLayout.removeView(moleculePanel);
                buff.invalidate();
                cnt.initListerOnMenuPopup();


                break;
            case Configuration.ORIENTATION_PORTRAIT:
                try {
                    isLandscape = false;
                    irGraph.hmPreCal.clear();
                    if (changeSortPopUp != null) {
                        changeSortPopUp.dismiss();
                    }

                    // The panel is removed before it is added again at index 0, because Android
                    // rejects adding a view that still has a parent. The height uses the height
                    // passed to the constructor.
                    mLayout.removeView(moleculePanel);
                    LinearLayout.LayoutParams buffLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (0.4f * height));
                    moleculePanel.setLayoutParams(buffLP);
                    mLayout.addView(moleculePanel, 0);

                    buff.invalidate();
                    cnt.initListerOnMenuPopup();

                } catch (Exception e) {

                }
                break;
            default:
                Log.w("TAG", "other: " + orientation);
                break;
        }

    }

    /**
     * The popup holds moleculePanel, sized to the screen minus 100 px each way and shown centered
     * with a small offset. Dismissing it stops the vibration. If it fails to open, a toast asks
     * the user to switch to portrait mode.
     */
    public void viewBuffOnPopup() {
        try {
            changeSortPopUp = new PopupWindow(moleculePanel, _widthScreen() - 100, _heightScreen() - 100);
            changeSortPopUp.setFocusable(true);
            changeSortPopUp.showAtLocation(this, Gravity.CENTER, -43, 2);
            changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    stopVibration();

                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "Could not open popup, please change screen to PORTRAIT mode.", Toast.LENGTH_LONG).show();
        }
    }

    public int _widthScreen() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the height through the activity's default display, while _widthScreen uses the
     * resource display metrics.
     */
    public int _heightScreen() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        cnt.cnt.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }
}
