/*
 * Menu screen whose six rows each open one entry point of the app. onCreate registers this
 * activity as the click listener for every row, and onClick routes by view id to one launch method
 * per row. Five of them start MolBuilder and then finish this screen; four of those pass a
 * "welcome_task" extra naming the tool to open. The tutorial row opens the video guide instead and
 * leaves this screen on the back stack.
 */
package club.priridor.mocubed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.video_guide.UserGuideVideoActivity;

public class IntroductionActivity extends Activity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_page);

        findViewById(R.id.tr_new_molecule).setOnClickListener(this);
        findViewById(R.id.tr_drawing).setOnClickListener(this);
        findViewById(R.id.tr_library).setOnClickListener(this);
        findViewById(R.id.tr_ringdb).setOnClickListener(this);
        findViewById(R.id.tr_search).setOnClickListener(this);
        findViewById(R.id.tr_tutorial).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tr_search:
                introPubChemSearch();
                break;
            case R.id.tr_library:
                introLibrary();
                break;
            case R.id.tr_drawing:
                introDrawing();
                break;
            case R.id.tr_new_molecule:
                introNewMolecule();
                break;
            case R.id.tr_ringdb:
                introRingDB();
                break;
            case R.id.tr_tutorial:
                introTutorial();
                break;
        }
    }

    /**
     * Calling finish() after startActivity removes this menu from the back stack, so pressing back
     * in MolBuilder does not return here; the other MolBuilder routes do the same.
     */
    private void introPubChemSearch() {
        Intent intent = new Intent(IntroductionActivity.this, MolBuilder.class);
        intent.putExtra("welcome_task", "openPubChemSearch");
        startActivity(intent);
        finish();
    }

    private void introLibrary() {
        Intent intent = new Intent(IntroductionActivity.this, MolBuilder.class);
        intent.putExtra("welcome_task", "openLibrary");
        startActivity(intent);
        finish();
    }

    private void introDrawing() {
        Intent intent = new Intent(IntroductionActivity.this, MolBuilder.class);
        intent.putExtra("welcome_task", "openDrawing");
        startActivity(intent);
        finish();
    }

    /**
     * Sends no welcome_task extra, unlike the other MolBuilder routes, so MolBuilder receives no
     * task string.
     */
    private void introNewMolecule() {
        Intent intent = new Intent(IntroductionActivity.this, MolBuilder.class);
        startActivity(intent);
        finish();
    }

    private void introRingDB() {
        Intent intent = new Intent(IntroductionActivity.this, MolBuilder.class);
        intent.putExtra("welcome_task", "openRingDB");
        startActivity(intent);
        finish();
    }

    /**
     * There is no finish() here, so backing out of the video guide returns to this menu.
     */
    private void introTutorial() {
        Intent intent = new Intent(IntroductionActivity.this, UserGuideVideoActivity.class);
        startActivity(intent);
    }
}
