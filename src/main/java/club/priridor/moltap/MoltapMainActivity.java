/*
 * Hosts a molecule-drawing canvas under a toolbar of five image buttons (ring, eraser, back,
 * forward, more). It sizes each button and its cell from the screen pixels and switches each
 * between three looks. Click handlers close the canvas popups and the other menus, set the canvas
 * mode through setFlag, and then decide which buttons are enabled from whether the current
 * molecule has atoms. Back and forward move molecule clones and their bond lengths between the
 * canvas's back and forward vectors, which are always pushed and popped in pairs. Saving a 2D
 * image first checks the write-storage permission; if it is missing, the capture runs from the
 * permission callback once the permission is granted.
 */
package club.priridor.moltap;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.moltap.canvas_class.MolecularSSChem2D;

import java.util.Vector;

public class MoltapMainActivity extends Activity implements View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Cell containers around the toolbar buttons; the layout methods give a cell a grey border in
     * its selected state.
     */
    LinearLayout ln_back;
    LinearLayout ln_forward;
    LinearLayout ln_more;
    LinearLayout ln_ring;
    LinearLayout ln_delete;

    /**
     * dp is the display density and scales the 1 dp border stroke; hp and wp are the screen height
     * and width in pixels, read once in onCreate.
     */
    float dp;
    int hp, wp;
    long start_time = System.currentTimeMillis();
    boolean closeFlag = false;

    /**
     * Ring chooser popup, built anew on each opening click and null until the first one.
     */
    private PopupMenu popup;
    /**
     * Built on the first more click and reused afterwards.
     */
    private MoltapMenuMore moltapMenuMore;

    private ImageView btn_ring;
    private ImageView btn_delete;
    private ImageView btn_back;
    private ImageView btn_forward;
    private ImageView btn_more;

    /**
     * Working molecule that back and forward read from the canvas and write back to it.
     */
    private MolecularSSChem2D current_mol;
    private Vector<MolecularSSChem2D> back_mol;
    private Vector<MolecularSSChem2D> forward_mol;

    CanvasContent canvasContent;

    /**
     * True while the more menu is open; moreClick toggles it and closeMore clears it.
     */
    boolean flagMore;

    /**
     * The same field is passed to requestPermissions and matched in onRequestPermissionsResult, so
     * the request and its answer always agree.
     */
    private static int PERMISSION_REQUEST_WRITE_FILE_EXTERNAL_STORAGE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Every later size comes from these metrics; for example, a 1080×1920 screen gives cells
        // 216×101 px (1080/5, 1920/19 with integer division) and buttons 96 px square (1920/20).
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        hp = displaymetrics.heightPixels;
        wp = displaymetrics.widthPixels;
        dp = displaymetrics.density ;

        setContentView(R.layout.moltap_activity_main);
        LinearLayout layout = (LinearLayout) findViewById(R.id.canvasContent);
        // The canvas receives the same metrics and fills the placeholder layout.
        canvasContent = new CanvasContent(this,displaymetrics);
        layout.addView(canvasContent);

        // Starts as the canvas's own molecule, before any back or forward step swaps it.
        current_mol = canvasContent.getMolarSS();
        back_mol = new Vector<>();
        forward_mol = new Vector<>();

        ln_ring = (LinearLayout)findViewById(R.id.ln_ring);
        ViewGroup.LayoutParams params_ring = ln_ring.getLayoutParams();
        // One fifth of the width each, so the five cells share one row.
        params_ring.width = wp/5;
        params_ring.height = hp/19;
        ln_ring.setLayoutParams(params_ring);


        ln_delete = (LinearLayout)findViewById(R.id.ln_delete);
        ViewGroup.LayoutParams params_delete = ln_delete.getLayoutParams();
        params_delete.width = wp/5;
        params_delete.height = hp/19;
        ln_delete.setLayoutParams(params_delete);

        ln_back = (LinearLayout)findViewById(R.id.ln_back);
        ViewGroup.LayoutParams params_back = ln_back.getLayoutParams();
        params_back.width = wp/5;
        params_back.height = hp/19;
        ln_back.setLayoutParams(params_back);

        ln_forward = (LinearLayout)findViewById(R.id.ln_forward);
        ViewGroup.LayoutParams params_forward = ln_forward.getLayoutParams();
        params_forward.width = wp/5;
        params_forward.height = hp/19;
        ln_forward.setLayoutParams(params_forward);

        ln_more = (LinearLayout)findViewById(R.id.ln_more);
        ViewGroup.LayoutParams params_more = ln_more.getLayoutParams();
        params_more.width = wp/5;
        params_more.height = hp/19;
        ln_more.setLayoutParams(params_more);

        btn_ring = (ImageView) findViewById(R.id.btn_ring);
        btn_ring.setOnClickListener(this);
        ViewGroup.LayoutParams params_btn_ring = btn_ring.getLayoutParams();
        // Buttons are square with sides based on the height; hp/20 keeps them a little shorter
        // than their hp/19 cell.
        params_btn_ring.width = hp/20;
        params_btn_ring.height = hp/20;
        btn_ring.setLayoutParams(params_btn_ring);
        // The initial states leave only the ring button enabled; delete, back, forward and more
        // start with their disabled icons.
        layoutRing(1);

        btn_delete = (ImageView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        ViewGroup.LayoutParams params_btn_delete = btn_delete.getLayoutParams();
        params_btn_delete.width = hp/20;
        params_btn_delete.height = hp/20;
        btn_delete.setLayoutParams(params_btn_delete);
        layoutDelete(0);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        ViewGroup.LayoutParams params_btn_back = btn_back.getLayoutParams();
        params_btn_back.width = hp/20;
        params_btn_back.height = hp/20;
        btn_back.setLayoutParams(params_btn_back);
        layoutBack(0);

        btn_forward = (ImageView) findViewById(R.id.btn_forward);
        btn_forward.setOnClickListener(this);
        ViewGroup.LayoutParams params_btn_forward = btn_forward.getLayoutParams();
        params_btn_forward.width = hp/20;
        params_btn_forward.height = hp/20;
        btn_forward.setLayoutParams(params_btn_forward);
        layoutForward(0);

        btn_more = (ImageView) findViewById(R.id.btn_more);
        btn_more.setOnClickListener(this);
        ViewGroup.LayoutParams params_btn_more = btn_more.getLayoutParams();
        params_btn_more.width = hp/20;
        params_btn_more.height = hp/20;
        btn_more.setLayoutParams(params_btn_more);
        layoutMore(0);

        flagMore = false;
    }

    /**
     * Captures the canvas at once if the permission is already granted; otherwise it only sends
     * the request, and the capture waits for onRequestPermissionsResult.
     */
    public void requestPermissionAndSaveImage2D() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            new CaptureMolecularImaging(this).perform(canvasContent, true);
        } else {
            requestWriteFilePermission();
        }
    }
    private void requestWriteFilePermission() {
        // Both branches send the same request, so the rationale answer does not change what
        // happens.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_FILE_EXTERNAL_STORAGE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_FILE_EXTERNAL_STORAGE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_WRITE_FILE_EXTERNAL_STORAGE) {
            // A cancelled request arrives with an empty results array and, like a refusal, falls
            // through to the toast.
            if (grantResults.length == 1  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                new CaptureMolecularImaging(this).perform(canvasContent, true);

            } else {
                Toast.makeText(this, "Permission denied. Cannot capture image.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Acts only when the menu exists and is showing; it then restores the active more icon and
     * clears flagMore.
     */
    public void closeMore(){
        if (moltapMenuMore != null  &&  moltapMenuMore.isMenuMoreShowing()) {
            moltapMenuMore.closeMenuMorePopup();
            layoutMore(1);
            flagMore= false;
        }
    }

    /**
     * Dismisses only a showing popup and restores the ring icon; it leaves the canvas ring flag
     * alone, which ringClick resets itself.
     */
    public void closeRing(){
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            layoutRing(1);
        }
    }

    /**
     * Each true maps to state 1 (active) and each false to state 0 (disabled), so this never sets
     * the bordered state 2; a null argument fails while unboxing in the comparison.
     */
    public void setEnableAllButton(Boolean more, Boolean back, Boolean forward, Boolean delete, Boolean ring){
        if (more == true){
            layoutMore(1);
        }else{
            layoutMore(0);
        }
        if (back == true){
            layoutBack(1);
        }else{
            layoutBack(0);
        }
        if (forward == true){
            layoutForward(1);
        }else{
            layoutForward(0);
        }
        if (delete == true){
            layoutDelete(1);
        }else{
            layoutDelete(0);
        }
        if (ring == true){
            layoutRing(1);
        }else{
            layoutRing(0);
        }
    }

    /**
     * Sends each click to its handler by view id; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_more:
                this.moreClick();
                break;
            case R.id.btn_forward:
                this.forwardClick();
                break;
            case R.id.btn_back:
                this.backClick();
                break;
            case R.id.btn_delete:
                this.deleteClick();
                break;
            case R.id.btn_ring:
                this.ringClick();
                break;
        }
    }

    /**
     * State 0 sets the disabled icon, no border, and turns off clicks. State 1 sets the active
     * icon and no border. Any other value keeps the current icon, adds a grey 1 dp rectangular
     * border and enables clicks. The stroke is truncated to whole pixels, so a density of 2.75
     * gives a 2 px line.
     */
    public void layoutRing(int color){
        if (color == 0){
            btn_ring.setImageResource(R.drawable.moltap_ic_ring_disabled);
            ln_ring.setBackground(null);
            btn_ring.setEnabled(false);
        }else if(color == 1) {
            btn_ring.setImageResource(R.drawable.moltap_ic_ring_active);
            ln_ring.setBackground(null);
            btn_ring.setEnabled(true);
        }else{
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setShape(GradientDrawable.RECTANGLE);
            borderDrawable.setStroke((int) (1*dp), Color.parseColor("#7f7f7f"));
            ln_ring.setBackground(borderDrawable);
            btn_ring.setEnabled(true);
        }
    }

    /**
     * Same three states as layoutRing, applied to the eraser button and its cell.
     */
    public void layoutDelete(int color){
        if (color == 0){
            btn_delete.setImageResource(R.drawable.moltap_ic_eraser_disabled);
            ln_delete.setBackground(null);
            btn_delete.setEnabled(false);
        }else if(color == 1) {
            btn_delete.setImageResource(R.drawable.moltap_ic_eraser_active);
            ln_delete.setBackground(null);
            btn_delete.setEnabled(true);
        }else{
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setShape(GradientDrawable.RECTANGLE);
            borderDrawable.setStroke((int) (1*dp), Color.parseColor("#7f7f7f"));
            ln_delete.setBackground(borderDrawable);
            btn_delete.setEnabled(true);
        }
    }

    /**
     * Same three states as layoutRing, applied to the back button; backClick disables it when the
     * restored molecule is empty.
     */
    public void layoutBack(int color){
        if (color == 0){
            btn_back.setImageResource(R.drawable.moltap_ic_back_disabled);
            ln_back.setBackground(null);
            btn_back.setEnabled(false);
        }else if(color == 1) {
            btn_back.setImageResource(R.drawable.moltap_ic_back_active);
            ln_back.setBackground(null);
            btn_back.setEnabled(true);
        }else{
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setShape(GradientDrawable.RECTANGLE);
            borderDrawable.setStroke((int) (1*dp), Color.parseColor("#7f7f7f"));
            ln_back.setBackground(borderDrawable);
            btn_back.setEnabled(true);
        }
    }

    /**
     * Same three states as layoutRing, applied to the forward button; forwardClick disables it
     * when the forward vector empties.
     */
    public void layoutForward(int color){
        if (color == 0){
            btn_forward.setImageResource(R.drawable.moltap_ic_forward_disabled);
            ln_forward.setBackground(null);
            btn_forward.setEnabled(false);
        }else if(color == 1) {
            btn_forward.setImageResource(R.drawable.moltap_ic_forward_active);
            ln_forward.setBackground(null);
            btn_forward.setEnabled(true);
        }else{
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setShape(GradientDrawable.RECTANGLE);
            borderDrawable.setStroke((int) (1*dp), Color.parseColor("#7f7f7f"));
            ln_forward.setBackground(borderDrawable);
            btn_forward.setEnabled(true);
        }
    }

    /**
     * Same three states as layoutRing, applied to the more button; state 2 marks the menu as open.
     */
    public void layoutMore(int color){
        if (color == 0){
            btn_more.setImageResource(R.drawable.moltap_ic_more_disabled);
            ln_more.setBackground(null);
            btn_more.setEnabled(false);
        }else if(color == 1) {
            btn_more.setImageResource(R.drawable.moltap_ic_more_active);
            ln_more.setBackground(null);
            btn_more.setEnabled(true);
        }else{
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setShape(GradientDrawable.RECTANGLE);
            borderDrawable.setStroke((int) (1*dp), Color.parseColor("#7f7f7f"));
            ln_more.setBackground(borderDrawable);
            btn_more.setEnabled(true);
        }
    }

    /**
     * Opens or closes the ring chooser based on the canvas ring flag, not on whether the popup is
     * showing.
     */
    public void ringClick(){
        canvasContent.closePopup();
        canvasContent.closePopup_Periodic();
        canvasContent.closePopup_OxidationState();
        this.closeMore();
        // More and delete are usable only when the molecule has at least one atom.
        if (canvasContent.getMolarSS().getvAtom().size()>0){
            layoutMore(1);
            layoutDelete(1);
        }else{
            layoutMore(0);
            layoutDelete(0);
        }
        // A ring flag of 1 means ring mode is on, so this click closes the chooser and clears
        // every canvas mode.
        if (canvasContent.getFlag_ring() == 1){
            this.closeRing();
            canvasContent.setFlag(false,false,false,false,0);
            layoutRing(1);
        }else {
            // A new popup is built on each opening click, anchored to the ring cell and passed the
            // canvas so a choice can reach it.
            popup = new PopupMenu(MoltapMainActivity.this,MoltapMainActivity.this,canvasContent,ln_ring,dp);
            int offset = 530;
            popup.setPosition(wp,hp,btn_ring.getWidth(),btn_ring.getHeight()+offset);
            LinearLayout layout = (LinearLayout) findViewById(R.id.canvasContent);
            popup.show(layout);
            // Setting the ring flag to 1 here makes the next ring click take the closing branch.
            canvasContent.setFlag(false,false, false, false, 1);
            layoutRing(2);
        }
    }

    /**
     * Switches eraser mode on and off through the second setFlag argument, after closing every
     * popup and menu.
     */
    public void deleteClick(){
        canvasContent.closePopup();
        canvasContent.closePopup_Periodic();
        canvasContent.closePopup_OxidationState();
        this.closeMore();
        this.closeRing();
        // This greys out forward without clearing the canvas's forward vector; more is then
        // re-derived from the atom count.
        setEnableAllButton(true,true,false,true,true);
        layoutRing(1);
        if (canvasContent.getMolarSS().getvAtom().size()>0){
            layoutMore(1);
        }else{
            layoutMore(0);
        }
        // If the eraser is already on, all modes are cleared; otherwise only the eraser flag is
        // set and its cell gets the border.
        if (canvasContent.getFlag_delete() == true){
            canvasContent.setFlag(false,false, false, false, 0);
            layoutDelete(1);
        }else {
            canvasContent.setFlag(false,true, false, false, 0);
            layoutDelete(2);
        }
    }

    /**
     * Steps back one state: the displayed molecule goes onto the forward vectors and the newest
     * back entry is restored.
     */
    public void backClick(){
        canvasContent.closePopup();
        canvasContent.closePopup_Periodic();
        canvasContent.closePopup_OxidationState();
        this.closeRing();
        this.closeMore();
        current_mol = canvasContent.getMolarSS();
        int lengthBond = canvasContent.getLengthBond();
        // These locals are the canvas's own vectors, so adding to them changes the canvas's
        // history directly.
        Vector<MolecularSSChem2D> forward_mol = canvasContent.getForward_mol();
        Vector<Integer> forwardLengthBond = canvasContent.getForwardLengthBond();
        // The molecule and its bond length are pushed together, which keeps index i of both
        // forward vectors paired.
        forward_mol.add(current_mol.clone());
        forwardLengthBond.add(lengthBond);
        layoutForward(1);
        Vector<MolecularSSChem2D> back_mol = canvasContent.getBack_mol();
        Vector<Integer> backLengthBond = canvasContent.getBackLengthBond();
        int size = canvasContent.getBack_mol().size();
        // With three back entries, index 2 is restored and then removed from both back vectors,
        // which leaves two.
        if (size-1 >= 0) {
            current_mol = canvasContent.getBack_mol().get(size - 1).clone();
            lengthBond = backLengthBond.get(size-1);
            canvasContent.setMolarSS(current_mol);
            canvasContent.setLengthBond(lengthBond);
            canvasContent.getBack_mol().remove(size - 1);
            canvasContent.getBackLengthBond().remove(size - 1);
        }else{
            // With no back entry, the canvas gets a new empty molecule and a bond length of wp/6,
            // for example 180 px on a 1080 px wide screen.
            current_mol = new MolecularSSChem2D();
            canvasContent.setMolarSS(current_mol);
            canvasContent.setLengthBond(wp/6);
        }
        // Back is disabled only when the restored molecule has no atoms, not when the back vector
        // is empty.
        if(current_mol.getvAtom().size() == 0){
            layoutBack(0);
        }
        layoutRing(1);
        if (canvasContent.getMolarSS().getvAtom().size()>0){
            layoutMore(1);
            layoutDelete(1);
        }else{
            layoutMore(0);
            layoutDelete(0);
        }
        // Clears all canvas modes and redraws with the restored molecule.
        canvasContent.setFlag(false,false, false,false,0);
        canvasContent.invalidate();
    }

    /**
     * Steps forward one state; when the forward vector is empty it returns before closing popups
     * or changing anything.
     */
    public void forwardClick() {
        if (canvasContent.getForward_mol().size() == 0) {
            return;
        }
        canvasContent.closePopup();
        canvasContent.closePopup_Periodic();
        canvasContent.closePopup_OxidationState();
        this.closeMore();
        this.closeRing();
        current_mol = canvasContent.getMolarSS().clone();
        int lengthBond = canvasContent.getLengthBond();
        Vector<MolecularSSChem2D> back_mol = canvasContent.getBack_mol();
        Vector<Integer> backLengthBond = canvasContent.getBackLengthBond();
        // The current molecule's clone and bond length are pushed as a pair onto the back vectors
        // so backClick can return to this state.
        back_mol.add(current_mol);
        backLengthBond.add(lengthBond);
        layoutBack(1);
        int size = canvasContent.getForward_mol().size();

        // Takes the newest forward entry and removes it from both forward vectors at the same
        // index.
        current_mol = canvasContent.getForward_mol().get(size - 1).clone();
        lengthBond = canvasContent.getForwardLengthBond().get(size-1);
        canvasContent.setMolarSS(current_mol);
        canvasContent.setLengthBond(lengthBond);
        canvasContent.getForward_mol().remove(size - 1);
        canvasContent.getForwardLengthBond().remove(size - 1);
        // Forward is disabled once the vector is empty, which also keeps the early return above
        // from being reached through the button.
        if(canvasContent.getForward_mol().size() == 0){
            layoutForward(0);
        }
        layoutRing(1);
        if (canvasContent.getMolarSS().getvAtom().size()>0){
            layoutMore(1);
            layoutDelete(1);
        }else{
            layoutMore(0);
            layoutDelete(0);
        }
        canvasContent.setFlag(false,false, false,false,0);
        canvasContent.invalidate();
    }

    /**
     * Opens or closes the more menu based on flagMore; delete is set active here whatever the atom
     * count.
     */
    public void moreClick(){
        canvasContent.closePopup();
        canvasContent.closePopup_Periodic();
        canvasContent.closePopup_OxidationState();
        this.closeRing();
        layoutRing(1);
        layoutDelete(1);
        if (flagMore == false){
            // Built only once, on the expandable list from the layout, and reused on later
            // openings.
            if (moltapMenuMore == null){
                ExpandableListView expPd = (ExpandableListView)findViewById(R.id.expan_line);
                moltapMenuMore = new MoltapMenuMore(this, canvasContent, expPd);
            }
            moltapMenuMore.showMenuMorePopup();
            flagMore = true;
            layoutMore(2);
        }else{
            // closeMore does nothing if the menu is no longer showing, so the flag and icon are
            // also reset here in that case.
            closeMore();
            flagMore= false;
            layoutMore(1);
        }
    }

    /**
     * Keeps the default back behaviour, which finishes the activity without closing any open popup
     * first.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
