/*
 * Start screen that builds its menu in code: a logo centred on the display with six icons around
 * it. Every icon, and the background behind them, shares one touch listener that routes by view id
 * to a navigation method. onCreate has to measure the display centre before initGUI runs, because
 * every icon is placed by margins from that centre; the billing controller is created after the
 * menu. onBillingInitialized reconciles a stored purchase flag with a subscription check.
 * initAndAnimateContentGUI can rebuild the same layout one icon per step, and onBackPressed needs
 * two presses within two seconds to leave the app.
 */
package club.priridor.mocubed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import club.priridor.mocubed.mocubedIAP.IAPBillingProcessorController;
import club.priridor.mocubed.mocubedIAP.IAPFileTools;
import club.priridor.mocubed.mocubedIAP.MoCubedIAPAccountSettingsActivity;
import club.priridor.mocubed.molbuilder.MolBuilder;

public class WelcomeMoCubed extends Activity {

    /**
     * Assigned at the end of onCreate; onBillingInitialized dereferences it, so that method must
     * not run before onCreate has set it.
     */
    IAPBillingProcessorController iapBillingProcessorController;

    private LinearLayout ll_layout_welcome_container;
    private RelativeLayout rl_layout_welcome_content;

    /**
     * The switch acts on whichever touch event reaches the listener first, normally the press, so
     * navigation starts before the finger lifts. Ids with no case, such as the logo and the
     * background layout, do nothing.
     */
    private final View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {
                case R.id.ic_w_pc_search:
                    welcomePubChemSearch();
                    break;
                case R.id.ic_w_drawing:
                    welcomeDrawing();
                    break;
                case R.id.ic_w_new_molecule:
                    welcomeNewMolecule();
                    break;
                case R.id.ic_w_intro:
                    welcomeIntroPage();
                    break;
                case R.id.ic_w_profile:
                    openAccountSettings();
                    break;
                case R.id.ic_w_ringdb:
                    welcomeRingDB();
                    break;
            }
            // Returning false leaves the event unconsumed by this listener.
            return false;
        }
    };

    /**
     * These sizes are in dp and always pass through DP2PxConverting, so they scale with density;
     * at density 2.0 an icon is 300 x 220 px.
     */
    private int IC_WIDTH = 150;
    private int IC_HEIGHT = 110;
    private int IC_WIDTH_LOGO = 150;
    private int IC_HEIGHT_LOGO = 110;

    /**
     * Display centre in pixels, set in onCreate before initGUI. Every margin is an offset from
     * this point; left at 0, the offsets would go negative.
     */
    private int POS_CENTER_WIDTH = 0;
    private int POS_CENTER_HEIGHT = 0;

    /**
     * With height 0 and weight 1, the content layout's height comes from the container's spare
     * space when the container stacks vertically.
     */
    private LinearLayout.LayoutParams ll_pr_content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        Log.i("*****", "|**************************************************|");
        Log.i("*****", "|************* WELCOME TO MO-CUBED ****************|");
        Log.i("*****", "|********** Mobile Molecular Modeling *************|");
        Log.i("*****", "|**********  Copyright (c) 2015-2020 **************|");
        Log.i("*****", "|**********     http://app.example     ************|");
        Log.i("*****", "|**************************************************|");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Views are not measured yet during onCreate, so the centre comes from the display
        // metrics. Margins are therefore offsets from the display centre, not from the content
        // view's own centre.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Uses integer division: a 1080 x 1920 px display gives a centre of 540, 960. Those are
        // the numbers used in the layout examples below, together with density 2.0.
        POS_CENTER_HEIGHT = (metrics.heightPixels / 2);
        POS_CENTER_WIDTH = (metrics.widthPixels / 2);

        ll_layout_welcome_container = (LinearLayout) findViewById(R.id.ll_layout_welcome_container);

        initGUI();

        iapBillingProcessorController = new IAPBillingProcessorController(this);
    }

    /**
     * Acts only when a purchase flag is stored. A check result of 1 just logs; -1 or -2 clears the
     * flag and opens account settings; any other result changes nothing. The check is called
     * before the flag test, so it runs even when no flag exists.
     */
    public void onBillingInitialized() {
        int validate = iapBillingProcessorController.validateSubscriptionByGoogleService();
            if(IAPFileTools.checkPurchaseStatus(this)) {
                 if (validate == 1) {
                     System.out.println("WelcomeMoCubed >> Restored Subscription. AutoRenewing = true.");
                } else if (validate == -1 || validate == -2) {
                     IAPFileTools.removePurchaseFlag(this);
                       startActivity(new Intent(this, MoCubedIAPAccountSettingsActivity.class));
                }
        }
    }


    /**
     * Multiplies a dp value by the display density; at density 2.0, 52 dp gives 104.0 px. Callers
     * cast the result to int, which drops the fraction: at density 1.5, 5 dp is 7.5 and becomes 7.
     */
    public float DP2PxConverting(int dpFloat) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpFloat, getResources().getDisplayMetrics());
    }

    private void initGUI() {

        ll_layout_welcome_container.removeAllViews();

        ll_pr_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        ll_pr_content.weight = 1;

        rl_layout_welcome_content = new RelativeLayout(this);
        rl_layout_welcome_content.setLayoutParams(ll_pr_content);
        // The background layout gets the listener too, but touches on it match no case.
        rl_layout_welcome_content.setBackgroundColor(Color.parseColor("#000000"));
        rl_layout_welcome_content.setOnTouchListener(mDelayHideTouchListener);

        ImageView img = new ImageView(this);
        img.setId(R.id.ic_w_logo);
        img.setImageResource(R.drawable.ic_w_logo);
        // Centres the logo on the display: 300 x 220 px gives left 540 - 150 = 390 and top 960 -
        // 110 = 850. The int cast binds before the /2, so halves of odd pixel sizes round down.
        RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH_LOGO), (int)DP2PxConverting(IC_HEIGHT_LOGO));
        pr.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2;
        pr.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(IC_HEIGHT_LOGO)/ 2;
        img.setLayoutParams(pr);
        rl_layout_welcome_content.addView(img);
        img.setOnTouchListener(mDelayHideTouchListener);

        ImageView imgPc = new ImageView(this);
        imgPc.setId(R.id.ic_w_pc_search);
        imgPc.setImageResource(R.drawable.ic_w_pc);
        RelativeLayout.LayoutParams prPc = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
        prPc.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2;
        // Places the search icon in the logo's column directly above it. Its top is 960 - 110 -
        // 220 = 630, so its bottom edge meets the logo's top at 850.
        prPc.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(IC_HEIGHT_LOGO)/ 2 - (int)DP2PxConverting(IC_HEIGHT);
        imgPc.setLayoutParams(prPc);
        rl_layout_welcome_content.addView(imgPc);
        imgPc.setOnTouchListener(mDelayHideTouchListener);

        ImageView imgDrawing = new ImageView(this);
        imgDrawing.setId(R.id.ic_w_drawing);
        imgDrawing.setImageResource(R.drawable.ic_w_drawing);
        RelativeLayout.LayoutParams prDraw = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
        // Starts the right column at the logo's right edge pulled back by 52 dp: 540 + 150 - 104 =
        // 586. That overlaps the logo by 104 px.
        prDraw.leftMargin = POS_CENTER_WIDTH + (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2 - (int)DP2PxConverting(52);
        // The top is 960 - 220 - 4 = 736, so the bottom edge at 956 sits 2 dp above the centre
        // line.
        prDraw.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(IC_HEIGHT) - (int)DP2PxConverting(2);
        imgDrawing.setLayoutParams(prDraw);
        rl_layout_welcome_content.addView(imgDrawing);
        imgDrawing.setOnTouchListener(mDelayHideTouchListener);

        ImageView imgNewMol = new ImageView(this);
        imgNewMol.setId(R.id.ic_w_new_molecule);
        imgNewMol.setImageResource(R.drawable.ic_w_new_molecule);
        RelativeLayout.LayoutParams prNew = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
        prNew.leftMargin = POS_CENTER_WIDTH + (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2 - (int)DP2PxConverting(52);
        // Same column as the drawing icon, starting 4 dp above the centre: top 960 - 8 = 952. The
        // two right-hand icons therefore overlap by 4 px.
        prNew.topMargin = POS_CENTER_HEIGHT  - (int)DP2PxConverting(4);
        imgNewMol.setLayoutParams(prNew);
        rl_layout_welcome_content.addView(imgNewMol);
        imgNewMol.setOnTouchListener(mDelayHideTouchListener);

        ImageView imgIntro = new ImageView(this);
        imgIntro.setId(R.id.ic_w_intro);
        imgIntro.setImageResource(R.drawable.ic_w_intro);
        RelativeLayout.LayoutParams prInt = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
        prInt.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2;
        // Below the logo in its column: top 960 + 110 - 10 = 1060, which is 10 px above the logo's
        // bottom edge at 1070.
        prInt.topMargin = POS_CENTER_HEIGHT + (int)DP2PxConverting(IC_HEIGHT_LOGO)/ 2 - (int)DP2PxConverting(5);
        imgIntro.setLayoutParams(prInt);
        rl_layout_welcome_content.addView(imgIntro);
        imgIntro.setOnTouchListener(mDelayHideTouchListener);

 
        ImageView imgProfile = new ImageView(this);
        imgProfile.setId(R.id.ic_w_profile);
        imgProfile.setImageResource(R.drawable.ic_w_profile);
        RelativeLayout.LayoutParams prProfile = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
        // The left column mirrors the right one: left 540 - 150 - 300 + 104 = 194, so the right
        // edge at 494 overlaps the logo's left edge at 390 by 104 px. The top is 960 - 6 = 954.
        prProfile.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2 - (int)DP2PxConverting(IC_WIDTH) + (int)DP2PxConverting(52);
        prProfile.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(3);
        imgProfile.setLayoutParams(prProfile);
        rl_layout_welcome_content.addView(imgProfile);
        imgProfile.setOnTouchListener(mDelayHideTouchListener);

        ImageView imgRingDb = new ImageView(this);
        imgRingDb.setId(R.id.ic_w_ringdb);
        imgRingDb.setImageResource(R.drawable.ic_w_ringdb);
        RelativeLayout.LayoutParams prRingDb = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
        prRingDb.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2 - (int)DP2PxConverting(IC_WIDTH) + (int)DP2PxConverting(52);
        // Above the profile icon in the left column: top 960 - 220 - 2 = 738, so its bottom at 958
        // overlaps the profile icon by 4 px.
        prRingDb.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(IC_HEIGHT) - (int)DP2PxConverting(1);
        imgRingDb.setLayoutParams(prRingDb);
        rl_layout_welcome_content.addView(imgRingDb);
        imgRingDb.setOnTouchListener(mDelayHideTouchListener);


        // Attached only after all seven images have been added to it.
        ll_layout_welcome_container.addView(rl_layout_welcome_content);

    }


    // Adds one welcome element per step; step 0 rebuilds the container with the logo
    private void initAndAnimateContentGUI(float dataBack) {

        // The cast truncates toward zero, so 2.9 draws step 2 and -0.5 still counts as step 0.
        // Results outside 0 to 6 match no branch and add nothing.
        int step = (int) dataBack;

        // Step 0 replaces the content layout and empties the container, dropping icons added
        // earlier by initGUI or by other steps. Steps 1 to 6 add to whichever content layout was
        // created last, using the same positions as initGUI. Repeating a step adds a second view
        // with the same id.
        if (step == 0) {

            ll_pr_content = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            ll_pr_content.weight = 1;

            rl_layout_welcome_content = new RelativeLayout(this);
            rl_layout_welcome_content.setLayoutParams(ll_pr_content);
            rl_layout_welcome_content.setBackgroundColor(Color.BLACK);
            rl_layout_welcome_content.setOnTouchListener(mDelayHideTouchListener);
            ll_layout_welcome_container.removeAllViews();
            ll_layout_welcome_container.addView(rl_layout_welcome_content);

            ImageView img = new ImageView(this);
            img.setId(R.id.ic_w_logo);
            img.setImageResource(R.drawable.ic_w_logo);
            RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams((int) DP2PxConverting(IC_WIDTH_LOGO), (int) DP2PxConverting(IC_HEIGHT_LOGO));
            pr.leftMargin = POS_CENTER_WIDTH - (int) DP2PxConverting(IC_WIDTH_LOGO) / 2;
            pr.topMargin = POS_CENTER_HEIGHT - (int) DP2PxConverting(IC_HEIGHT_LOGO) / 2;
            img.setLayoutParams(pr);
            rl_layout_welcome_content.addView(img);
            img.setOnTouchListener(mDelayHideTouchListener);
        }else if (step == 1){
            
            ImageView imgPc = new ImageView(this);
            imgPc.setId(R.id.ic_w_pc_search);
            imgPc.setImageResource(R.drawable.ic_w_pc);
            RelativeLayout.LayoutParams prPc = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
            prPc.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2;
            prPc.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(IC_HEIGHT_LOGO)/ 2 - (int)DP2PxConverting(IC_HEIGHT);
            imgPc.setLayoutParams(prPc);
            rl_layout_welcome_content.addView(imgPc);
            imgPc.setOnTouchListener(mDelayHideTouchListener);
            
        }else if (step == 2) {

            ImageView imgDrawing = new ImageView(this);
            imgDrawing.setId(R.id.ic_w_drawing);
            imgDrawing.setImageResource(R.drawable.ic_w_drawing);
            RelativeLayout.LayoutParams prDraw = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
            prDraw.leftMargin = POS_CENTER_WIDTH + (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2 - (int)DP2PxConverting(52);
            prDraw.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(IC_HEIGHT) - (int)DP2PxConverting(2);
            imgDrawing.setLayoutParams(prDraw);
            rl_layout_welcome_content.addView(imgDrawing);
            imgDrawing.setOnTouchListener(mDelayHideTouchListener);
        }else if (step == 3) {

            ImageView imgNewMol = new ImageView(this);
            imgNewMol.setId(R.id.ic_w_new_molecule);
            imgNewMol.setImageResource(R.drawable.ic_w_new_molecule);
            RelativeLayout.LayoutParams prNew = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
            prNew.leftMargin = POS_CENTER_WIDTH + (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2 - (int)DP2PxConverting(52);
            prNew.topMargin = POS_CENTER_HEIGHT  - (int)DP2PxConverting(4);
            imgNewMol.setLayoutParams(prNew);
            rl_layout_welcome_content.addView(imgNewMol);
            imgNewMol.setOnTouchListener(mDelayHideTouchListener);

        }else if (step == 4){
            ImageView imgIntro = new ImageView(this);
            imgIntro.setId(R.id.ic_w_intro);
            imgIntro.setImageResource(R.drawable.ic_w_intro);
            RelativeLayout.LayoutParams prInt = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
            prInt.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2;
            prInt.topMargin = POS_CENTER_HEIGHT + (int)DP2PxConverting(IC_HEIGHT_LOGO)/ 2 - (int)DP2PxConverting(5);
            imgIntro.setLayoutParams(prInt);
            rl_layout_welcome_content.addView(imgIntro);
            imgIntro.setOnTouchListener(mDelayHideTouchListener);
        } else if (step == 5){
            ImageView imgProfile = new ImageView(this);
            imgProfile.setId(R.id.ic_w_profile);
            imgProfile.setImageResource(R.drawable.ic_w_profile);
            RelativeLayout.LayoutParams prProfile = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
            prProfile.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2 - (int)DP2PxConverting(IC_WIDTH) + (int)DP2PxConverting(52);
            prProfile.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(3);
            imgProfile.setLayoutParams(prProfile);
            rl_layout_welcome_content.addView(imgProfile);
            imgProfile.setOnTouchListener(mDelayHideTouchListener);
        } else if (step == 6){
            ImageView imgRingDb = new ImageView(this);
            imgRingDb.setId(R.id.ic_w_ringdb);
            imgRingDb.setImageResource(R.drawable.ic_w_ringdb);
            RelativeLayout.LayoutParams prRingDb = new RelativeLayout.LayoutParams((int)DP2PxConverting(IC_WIDTH), (int)DP2PxConverting(IC_HEIGHT));
            prRingDb.leftMargin = POS_CENTER_WIDTH - (int)DP2PxConverting(IC_WIDTH_LOGO)/ 2 - (int)DP2PxConverting(IC_WIDTH) + (int)DP2PxConverting(52);
            prRingDb.topMargin = POS_CENTER_HEIGHT - (int)DP2PxConverting(IC_HEIGHT) - (int)DP2PxConverting(1);
            imgRingDb.setLayoutParams(prRingDb);
            rl_layout_welcome_content.addView(imgRingDb);
            imgRingDb.setOnTouchListener(mDelayHideTouchListener);
        }
        

    }

    private void welcomePubChemSearch() {
        Intent intent = new Intent(WelcomeMoCubed.this, MolBuilder.class);
        intent.putExtra("welcome_task", "openPubChemSearch");
        startActivity(intent);
        finish();
    }

    private void welcomeLibrary() {
        Intent intent = new Intent(WelcomeMoCubed.this, MolBuilder.class);
        intent.putExtra("welcome_task", "openLibrary");
        startActivity(intent);
        finish();
    }

    private void welcomeDrawing() {
        Intent intent = new Intent(WelcomeMoCubed.this, MolBuilder.class);
        intent.putExtra("welcome_task", "openDrawing");
        startActivity(intent);
        finish();
    }

    /**
     * Starts MolBuilder with no welcome_task extra, unlike the other MolBuilder routes.
     */
    private void welcomeNewMolecule() {
        Intent intent = new Intent(WelcomeMoCubed.this, MolBuilder.class);
        startActivity(intent);
        finish();
    }

   /**
    * Account settings and the intro page below do not call finish(), so back returns to this
    * screen.
    */
   public void openAccountSettings(){
        Intent intent = new Intent(WelcomeMoCubed.this, MoCubedIAPAccountSettingsActivity.class);
        startActivity(intent);
    }

    private void welcomeRingDB() {
        Intent intent = new Intent(WelcomeMoCubed.this, MolBuilder.class);
        intent.putExtra("welcome_task", "openRingDB");
        startActivity(intent);
        finish();
    }
        
        
        private void welcomeIntroPage() {
        Intent intent = new Intent(WelcomeMoCubed.this, IntroductionActivity.class);
        startActivity(intent);
    }
        
    /**
     * Set by each back press and cleared by a task posted 2000 ms later; a press while it is true
     * exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // определяем дважды ли нажата кнопка назад
        if (doubleBackToExitPressedOnce) {
            // finishAffinity closes this activity and the ones beneath it in the task that share
            // its affinity. The home-category intent then brings the launcher to the front.
            super.onBackPressed();
            finishAffinity();
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(a);
        }
        // The toast appears only on the first press. Every press, including the one that exits,
        // sets the flag and posts a fresh reset.
        if (!doubleBackToExitPressedOnce)
        Toast.makeText(getApplicationContext(), "Touch again to exit", Toast.LENGTH_SHORT).show();
        
        // устаналиваем признак, для того, чтобы запомнить нажатие
        this.doubleBackToExitPressedOnce = true;
        // возвращаем признак в фалс через задержку в 2 секунды
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000); // ждем 2 сек
    }
}
