/*
 * Touch-driven view that draws the molecule scene of the MolBuilder activity and turns gestures
 * into mouse-style calls. A single touch listener passes each event to a pinch detector, then to a
 * press/move/release switch, then to a double-tap and long-press detector. ACTIVE_FLAG and COUNT
 * carry state from press to release, so a pinch or a drag is not taken for a click. A pinch steps
 * the zoom, a double tap fits all atoms on screen, and a long press offers to deselect or delete
 * everything. onDraw hands the canvas and the size stored by setSize to the viewer.
 */
package club.priridor.mocubed.molbuilder.JBuffer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import club.priridor.mocubed.molbuilder.JRender.TransformManager;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.molecule_md.MoleculeMD;
import club.priridor.mocubed.molbuilder.mouse.Mouse;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

public class Display extends AppCompatImageView {
    /**
     * Created in the constructor with the same activity. onDraw, the pinch handler and fitToScreen
     * all set its view and read its projection.
     */
    public Viewer viewer;
    /**
     * The host activity. The universe, the pick list, the panels and the screen metrics are all
     * read through it.
     */
    public MolBuilder cnt;
    private long time_at_action_down = 0;
    /**
     * Time of the latest move. It is compared with the press time to hold back dragging for the
     * first 600 ms.
     */
    private long time_at_action_move = 0;
    /**
     * Where the current touch went down, kept so that a click can be replayed at the press point
     * on release.
     */
    private Point MOUSE_DOWN_POINT = new Point();
    private boolean ACTIVE_FLAG = false; //Means the current active mode is selected!
    /**
     * Reset to zero on each press and compared on release: fewer than six move events still count
     * as a click.
     */
    private int COUNT = 0;

/************************************************************************
 *                              PINCH
 ************************************************************************/

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mDoubleTouchDetector;
    private Mouse mouse;

    public Display(final Context context, final MolBuilder manage) {
        super(context);
        //Give the reference of the MolBuilder Activity to main cnt
        cnt = manage;

        viewer = new Viewer(context, manage);

        // Both detectors are built once with their listeners, and the touch listener below feeds
        // them every event.
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mDoubleTouchDetector = new GestureDetector(context, new GestureListener());
        // The mouse gets this view, so its press, drag, click and zoom calls act on this display.
        mouse = new Mouse(this);

        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // The pinch detector sees the event before the switch. If onScale sets ACTIVE_FLAG
                // on a move, that same move and the later release skip drag and click handling.
                mScaleDetector.onTouchEvent(event);
                final int action = event.getActionMasked();
                switch (action) {
                    //pressed
                    case MotionEvent.ACTION_DOWN: {
                        time_at_action_down = System.currentTimeMillis();

                        // A new touch starts with no pinch seen, so a pinch during the previous
                        // touch does not block this one.
                        ACTIVE_FLAG = false;//means the active mode is non-selected!
                        COUNT = 0;//counts the moves to tell a click from a drag

                        int mousePX = (int) event.getX();
                        int mousePY = (int) event.getY();
                        MOUSE_DOWN_POINT.set(mousePX, mousePY);

                        // Every press reaches the mouse with its press time, whatever follows. The
                        // empty-universe check then runs and may open the left panel.
                        mouse.mousePressed(mousePX, mousePY, time_at_action_down);
                        check2ShowLeftPanel();
                        break;
                    }

                    case MotionEvent.ACTION_MOVE: {
                        time_at_action_move = System.currentTimeMillis();
                        COUNT++;

                        if (!ACTIVE_FLAG) {
                            int mousePX = (int) event.getX();
                            int mousePY = (int) event.getY();

                            // Moves in the first 600 ms after the press are not passed on as
                            // drags, but the view is still redrawn. Example: a move at 400 ms only
                            // redraws, while one at 700 ms also drags.
                            if (time_at_action_move - time_at_action_down >= 600)
                                mouse.mouseDragged(mousePX, mousePY, time_at_action_down, false);

                            invalidate();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        //released
                    {
                        int mousePX = (int) event.getX();
                        int mousePY = (int) event.getY();
                        System.out.println("Mouse > COUNT " + COUNT);

                        // Example: a press, three moves and a release with no pinch give COUNT 3,
                        // so the release counts as a click. Six or more moves, or any pinch, skip
                        // the click.
                        if (!ACTIVE_FLAG && COUNT < 6) {//==> Clicked!
                            // When the click at the release point returns true, the same click is
                            // sent again at the press point.
                            if (mouse.mouseClicked(mousePX, mousePY))
                                mouse.mouseClicked(MOUSE_DOWN_POINT.x, MOUSE_DOWN_POINT.y);

                        }
                        invalidate();
                        break;
                    }
                }
                // Fed with every event after the switch. onDown returns true, so the detector
                // keeps following the gesture and can report double taps and long presses.
                mDoubleTouchDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // A double tap re-centres and re-zooms the whole universe, then redraws.
            fitToScreen();
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            String question;
            // The question depends on the pick list. If anything is picked, the answer deselects;
            // if nothing is, it deletes every molecule.
            if (cnt.pickedList.getPickedCount() > 0) {
                question = "Deselect all?";
            } else {
                question = "Delete all?";
            }
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cnt)
                    .setMessage(question);

            // With an empty universe no dialog is shown, so a long press does nothing.
            if (cnt.getCurrentUniverse().vMolecule.size() > 0) {
                alertDialogBuilder
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (cnt.pickedList.getPickedCount() > 0) {
                                    cnt.determinePanel.molecularAction.deSelect();
                                    invalidate();
                                    // After deselecting, the view is redrawn and the panel logic
                                    // runs again. The delete path calls only deleteAllMolecule.
                                    cnt.determinePanel.perform();
                                } else {
                                    cnt.determinePanel.molecularAction.deleteAllMolecule();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Marks this touch as a pinch, so the move and release handling in the touch listener
            // skip drag and click.
            ACTIVE_FLAG = true;
            float scaleFactor = detector.getScaleFactor();

            // Each molecule in turn becomes the view target, so after the loop the last molecule's
            // rotation and centre stay set.
            for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
                MoleculeMD mol = cnt.getCurrentUniverse().vMolecule.get(i);
                viewer.setMatrixRotate(mol.getIdentity());
                Point3fModel pt3fModel = cnt.centerOfMolecule(mol);
                viewer.setMoleculeCenter(pt3fModel);
                viewer.resetFactor();
            }

            // Only the direction of the factor matters. Any value above 1 calls zoomByFactor with
            // 1, any value below 1 calls it with -1, and exactly 1 leaves the zoom unchanged.
            if (scaleFactor > 1)
                mouse.zoomByFactor(1, 0, 0);
            else if (scaleFactor < 1)
                mouse.zoomByFactor(-1, 0, 0);
            invalidate();
            return true;
        }
    }

    /**
     * Stores the size that onDraw passes to the viewer on each frame. Until this is called, both
     * fields hold 0.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Runs on every press. An empty universe, or a first molecule with no atoms, clears the
     * selection and opens the left panel.
     */
    public void check2ShowLeftPanel() {
        /*Instructions for the empty universe!*/
        if (cnt.getCurrentUniverse().vMolecule.size() == 0
                || cnt.getCurrentUniverse().vMolecule.get(0).vAtom.size() == 0) {
            cnt.determinePanel.molecularAction.deSelect();
            cnt.determinePanel.openLeftPanel();
        }
    }

    private int width;
    private int height;

    @Override
    protected void onDraw(Canvas canvasOrigin) {
        try {
            // Any exception, or an OutOfMemoryError, thrown while rendering is caught. Its trace
            // is written into a local StringWriter that is then dropped, so onDraw returns without
            // rethrowing.
            viewer.renderScreenImage(canvasOrigin, width, height);
        } catch (ArrayIndexOutOfBoundsException arr) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            arr.printStackTrace(pw);
        } catch (OutOfMemoryError e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
        }
    }


    /**
     * Identify the center of cnt Universe
     * - center of cnt Universe will be located at the center of the Screen
     * - zoom out until all atoms fit to the Screen
     */
    public void fitToScreen() {
        //works if there is molecule in the universe
        if (cnt.getCurrentUniverse().vMolecule.size() <= 0)
            return;

        /*i - Centralize all molecule*/
        Point3fModel universeCenter = cnt.centerOfUniverse();
        // Each molecule is passed the negated universe centre, with DEEPTRANSLATIONFACTOR added to
        // z.
        for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
                MoleculeMD mol = cnt.getCurrentUniverse().vMolecule.get(i);
                cnt.translateRealMol(mol,
                        /*the new Location of Molecule*/
                        new Point3f(
                                -universeCenter.x,
                                -universeCenter.y,
                                -universeCenter.z + MolBuilder.DEEPTRANSLATIONFACTOR));
            }

        /*ii - Zoom to look fit to the screen*/
        TransformManager.ZOOMPERCENTSETTING = 200;
        // The view is set on molecule 0 before any atom is tested, and set the same way again
        // after every zoom change.
        MoleculeMD mol0 = cnt.getCurrentUniverse().vMolecule.get(0);
        viewer.setMatrixRotate(mol0.getIdentity());
        Point3fModel pt3fModelMol0 = cnt.centerOfMolecule(mol0);
        viewer.setMoleculeCenter(pt3fModelMol0);
        viewer.resetFactor();

        // The zoom starts at 200 and shrinks until every projected atom lies at least 8 dp from
        // the left and top edges and within 90% of the screen width and height.
        boolean ZoomReset = true;
        int recursiveStep = 0;
        while (ZoomReset) {
            recursiveStep++;
            ZoomReset = false;
            for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
                MoleculeMD molecule = cnt.getCurrentUniverse().vMolecule.get(i);
                for (int j = 0; j < molecule.vAtom.size(); j++) {
                    Point3fModel Pt = new Point3fModel(
                            (float) (molecule.vAtom.get(j).pt.x),
                            (float) (molecule.vAtom.get(j).pt.y),
                            (float) (molecule.vAtom.get(j).pt.z)
                    );
                    Point3i point3i = viewer.transformPt(Pt);
                    //zoom out when the atom lies outside the visible area
                    if (point3i.x < cnt.DP2PxConverting(8)
                            || point3i.x > cnt.getWidthScreenPixels() * 0.9
                            || point3i.y < cnt.DP2PxConverting(8)
                            || point3i.y > cnt.getHeightScreenPixels() * 0.9) {
                        // There is no break, so each out-of-range atom divides the zoom again
                        // within one pass. Example: three atoms out in the first pass give 200 /
                        // 1.15^3, about 131.5, and MINIMUM_ZOOM_PERCENTAGE becomes 131.
                        TransformManager.ZOOMPERCENTSETTING =
                                TransformManager.ZOOMPERCENTSETTING / 1.15f;
                        TransformManager.MINIMUM_ZOOM_PERCENTAGE = (int) TransformManager.ZOOMPERCENTSETTING;
                        MoleculeMD mol = cnt.getCurrentUniverse().vMolecule.get(0);
                        viewer.setMatrixRotate(mol.getIdentity());
                        Point3fModel pt3fModel = cnt.centerOfMolecule(mol);
                        viewer.setMoleculeCenter(pt3fModel);
                        viewer.resetFactor();
                        ZoomReset = true;
                    }
                }
            }
            // Caps the loop at 51 passes, so a scene that never fits still ends with whatever zoom
            // was reached.
            if (recursiveStep > 50)
                break;
        }

    }

    //Older variant of fitToScreen
    public void fitToScreenBackup() {
        /*1 - Centralized all molecule*/
        HashMap<Integer, Integer> history = new HashMap<Integer, Integer>();

        Point3fModel universeCenter = cnt.centerOfUniverse();
        for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
            cnt.translateRealMol(
                    cnt.getCurrentUniverse().vMolecule.get(i),
                    /*the new Location of the Molecule*/
                    new Point3f(
                            -universeCenter.x,
                            -universeCenter.y,
                            -universeCenter.z + MolBuilder.DEEPTRANSLATIONFACTOR));
        }

        /*2 - Zoom to look fit to the screen*/
        TransformManager.ZOOMPERCENTSETTING = 200;
        // This variant uses fixed 50 px margins against the viewer's buffer size and sets the view
        // on each molecule in turn, not only on molecule 0. The do-while allows at most 16 passes.
        int recursiveStep = 0;
        boolean ZoomReset;

        //Repeating until all Atoms in the cnt Universe fit to Display Screen
        do {

            // While the buffer has zero width or height, the method returns without zooming; the
            // molecules have already been moved by then.
            recursiveStep++;
            //the screen buffer is not ready yet
            if (viewer.getScreenBuffWidth() == 0 || viewer.getScreenBuffHeight() == 0)
                return;

            ZoomReset = false;

            //iterator to check all the elements of the cnt Universe
            for (int i = 0; i < cnt.getCurrentUniverse().vMolecule.size(); i++) {
                MoleculeMD mol = cnt.getCurrentUniverse().vMolecule.get(i);

                /*2.1 - Set the view on the Molecule*/
                viewer.setMatrixRotate(mol.getIdentity());
                Point3fModel o = cnt.centerOfMolecule(mol);
                viewer.setMoleculeCenter(o);
                viewer.resetFactor();

                /*2.2 - Checking if all atoms fit to the screen*/
                for (int j = 0; j < mol.vAtom.size(); j++) {
                    //2.2.1 - Computing for the X, Y presentation
                    Point3fModel Pt = new Point3fModel((float) (mol.vAtom.get(j).pt.x),
                            (float) (mol.vAtom.get(j).pt.y),
                            (float) (mol.vAtom.get(j).pt.z)
                    );
                    Point3i XY = viewer.transformPt(Pt);

                    //2.2.2 - comparing with the screen size
                    if (XY.x < 50 || XY.x >= viewer.getScreenBuffWidth() - 50
                            || XY.y < 50 || XY.y >= viewer.getScreenBuffHeight() - 50) {
                        TransformManager.ZOOMPERCENTSETTING /= 1.15f;
                        ZoomReset = true;
                        // The first out-of-range atom shrinks the zoom once and ends the pass, so
                        // each pass changes the zoom at most once.
                        break;
                    }
                }//j-the fit-screen step:Checking if all atoms fit to the screen
                if (ZoomReset)
                    break;
            }//i-iterator of the cnt Universe to check all the elements
        } while (ZoomReset && recursiveStep <= 15);

    }
}
