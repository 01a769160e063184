/*
 * Builds the scan screen as a vertical stack: a molecule Buffer, a black info bar, the energy
 * caption, the ScanPotentialGraph, the scan-axis caption and Play/Stop/Step buttons. This view and
 * the graph call each other: the buttons forward to the graph, and the graph calls back
 * setConfigInfo, updateConfigForWorkflow and updateGUIAnimationBtn when a configuration is chosen
 * or animation toggles. isSPBondLength picks bond-length or angle wording and units for every
 * label. A chosen molecule is pushed both to the local Buffer and to MolDataViewer and its
 * controller.
 */
package club.priridor.mocubed.molecule_data_viewer.scan_potential;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.priridor.mocubed.molecule_data_viewer.MolDataViewer;
import club.priridor.mocubed.molecule_data_viewer.graphics.utils.Buffer;

import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.timestep.prop.electronicstructure.Energy;

import java.util.Vector;

public class ScanPotentialViewer extends LinearLayout{

    private static final String TAG = "ScanPotentialViewer";

    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout mLayout,l1,l2,l3,l4,l5,l6;

    private ScanPotentialGraph spGraph;

    private Buffer buff;
    private TextView tv_config_info;
    private Button bt_animation_play;
    private Button bt_animation_pause;
    private Button bt_run_step_by_step;

    private int width,height;
    private MolecularSS currMol;

    private String CONFIG_INFO_LABEL_PREFIX = null;
    private String CONFIG_INFO_LABEL_UNIT = null;
    /**
     * True selects bond-length labels, false angle labels; it also decides whether setConfigInfo
     * truncates x values.
     */
    private boolean isSPBondLength;

    Context context;
    MolDataViewer molDataViewer;

    /**
     * Order matters: spGraph must exist before initConfigLabel passes it the unit, and the labels
     * must be set before init builds the axis caption from them.
     */
    public ScanPotentialViewer(Context context, MolDataViewer molDataViewer, MolecularSS currMol, int width, int height, boolean isSPBondL) {
        super(context);
        this.context = context;
        this.molDataViewer = molDataViewer;
        this.currMol = currMol;
        this.width = width;
        this.height = height;
        this.isSPBondLength = isSPBondL;
        spGraph = new ScanPotentialGraph(molDataViewer,this,context);
        buff = new Buffer(context,molDataViewer);
        initConfigLabel();
        init();
    }

    /**
     * Html.fromHtml turns the character references into the angstrom sign for bond length and the
     * degree sign for angle.
     */
    private void initConfigLabel(){
        if(isSPBondLength){
            CONFIG_INFO_LABEL_PREFIX = "Bond Length";
            CONFIG_INFO_LABEL_UNIT = String.valueOf(Html.fromHtml("&#197;"));
            spGraph.setXUnitLabel(String.valueOf(Html.fromHtml("&#197;")));
        }else{
            CONFIG_INFO_LABEL_PREFIX = "Angle";
            CONFIG_INFO_LABEL_UNIT = String.valueOf(Html.fromHtml("&#176;"));
            spGraph.setXUnitLabel(String.valueOf(Html.fromHtml("&#176;")));

        }
    }


    /**
     * The molecule buffer and the graph each take 40% of the height passed to the constructor; the
     * other rows wrap their content.
     */
    private void init(){
        layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);

        this.setLayoutParams(layoutParams);
        if(mLayout==null)
            mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(layoutParams);
        //layout 1
        LinearLayout.LayoutParams l1Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (height * 0.4f));
        if(l1==null)
            l1  = new LinearLayout(context);
        l1.setLayoutParams(l1Params);
        buff.setLayoutParams(layoutParams);
        // Shows the molecule passed to the constructor until a configuration is chosen.
        buff.loadMolecule(currMol);

        l1.addView(buff);
        //end layout 1

        //label
        LinearLayout.LayoutParams l2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if(l2==null)
            l2 = new LinearLayout(context);
        l2.setLayoutParams(l2Params);
        l2.setGravity(Gravity.CENTER);
        l2.setBackgroundColor(Color.BLACK);
        //text label config info
        tv_config_info = new TextView(context);
        tv_config_info.setTextColor(Color.WHITE);
        //addView tv config info
        l2.addView(tv_config_info);
        //end label
        //label info
        LinearLayout.LayoutParams l3Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if(l3==null)
            l3 = new LinearLayout(context);
        l3.setLayoutParams(l3Params);
        l3.setOrientation(LinearLayout.HORIZONTAL);
        l3.setGravity(Gravity.BOTTOM);
        l3.setPadding(0,0,0,0);

        // Caption for the energy axis, placed between the info bar and the graph.
        TextView tv_kcal_mol = new TextView(context);
        tv_kcal_mol.setTextColor(Color.BLACK);
        tv_kcal_mol.setText(" Kcal/mol");
        l3.addView(tv_kcal_mol);

        //end label info
        //graph
        LinearLayout.LayoutParams l4Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (height * 0.4f));
        if(l4==null)
            l4 = new LinearLayout(context);
        l4.setLayoutParams(l4Params);
        l4.addView(spGraph);
        //end graph
        //Label Distance
        LinearLayout.LayoutParams l5Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        if(l5==null)
            l5 = new LinearLayout(context);
        l5.setLayoutParams(l5Params);
        l5.setOrientation(LinearLayout.HORIZONTAL);
        l5.setGravity(Gravity.TOP | Gravity.RIGHT);
        l5.setPadding(0, 0, 0, 0);

        TextView tv_distance = new TextView(context);
        tv_distance.setTextColor(Color.BLACK);
        // Gives e.g. "Angle(°) " or "Bond Length(Å) ", right-aligned under the graph.
        tv_distance.setText(CONFIG_INFO_LABEL_PREFIX + "(" + CONFIG_INFO_LABEL_UNIT + ") ");
        l5.addView(tv_distance);
        //end label distance
        if(l6==null)
            l6  = new LinearLayout(context);
        l6.setOrientation(LinearLayout.HORIZONTAL);
        l6.setGravity(Gravity.BOTTOM);
        //bottom
        LinearLayout vBottom = new LinearLayout(context);
        vBottom.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        vBottom.setGravity(Gravity.CENTER);
        //animation buttons play / pause
        bt_animation_play = new Button(context);
        bt_animation_play.setBackgroundColor(Color.parseColor("#34A853"));
        bt_animation_play.setTextColor(Color.WHITE);
        bt_animation_play.setText("Play");
        bt_animation_play.setLayoutParams(new ViewGroup.LayoutParams(
                200,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        bt_animation_play.setOnClickListener(new OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     invokeAnimationDataPoint();
                                                 }
                                             }
        );

        bt_animation_pause = new Button(context);
        bt_animation_pause.setText("Stop");
        bt_animation_pause.setBackgroundColor(Color.parseColor("#EA4335"));
        bt_animation_pause.setTextColor(Color.WHITE);
        // Stop starts hidden; updateGUIAnimationBtn swaps it with Play so only one of them shows.
        bt_animation_pause.setVisibility(View.GONE);
        bt_animation_pause.setLayoutParams(new ViewGroup.LayoutParams(
                200,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        bt_animation_pause.setOnClickListener(new OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      invokePauseAnimationDataPoint();
                                                  }
                                              }

        );
        //run step by step button
        bt_run_step_by_step = new Button(context);
        bt_run_step_by_step.setBackgroundColor(Color.parseColor("#4285F4"));
        bt_run_step_by_step.setTextColor(Color.WHITE);
        bt_run_step_by_step.setText("Step");
        bt_run_step_by_step.setLayoutParams(new ViewGroup.LayoutParams(
                200,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        bt_run_step_by_step.setOnClickListener(new OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       invokeRunStepByStepDataPoint();
                                                   }
                                               }
        );
        //add views to linear bottom
        vBottom.addView(bt_animation_play);
        vBottom.addView(bt_animation_pause);
        vBottom.addView(bt_run_step_by_step);
        l6.addView(vBottom);
        //end animation buttons

        //addview

        mLayout.addView(l1);
        mLayout.addView(l2);
        mLayout.addView(l3);
        mLayout.addView(l4);
        mLayout.addView(l5);
        mLayout.addView(l6);

       addView(mLayout);
    }


    //Update SP GUI
    public void updateConfigForWorkflow(MolecularSS molSS_config){
        // Loads the molecule into the local buffer and redraws it, then pushes the same molecule
        // to MolDataViewer and makes it the controller's original molecule.
        currMol = molSS_config;
        buff.loadMolecule(currMol);
        buff.invalidate();
        molDataViewer.updateBuff(currMol);
        molDataViewer.cnt.setOriginalMol(currMol);
    }

    /**
     * The label is cleared first, so it stays empty when the last timestep has no energy; only the
     * first energy is shown. Angles are truncated by the int cast, e.g. 104.7 shows as 104°, while
     * bond lengths show the full Double value.
     */
    public void setConfigInfo(int index,MolecularSS molSS_config) {
        tv_config_info.setText("");
        Vector<Energy> vEnergy = molSS_config.vTimestep.get(molSS_config.vTimestep.size() - 1).getAllProperties(Energy.class);
        if (vEnergy != null) {
            if (vEnergy.size() > 0) {
                Energy energy = vEnergy.get(0);
                if (!isSPBondLength)
                    tv_config_info.setText(CONFIG_INFO_LABEL_PREFIX + ": " + ((int) ((double) spGraph.getArrayListXValues().get(index))) + CONFIG_INFO_LABEL_UNIT + " | Energy: " + energy.value + " (Kcal/mol)");
                else
                    tv_config_info.setText(CONFIG_INFO_LABEL_PREFIX + ": " + String.valueOf(spGraph.getArrayListXValues().get(index)) + " " + CONFIG_INFO_LABEL_UNIT + " | Energy: " + energy.value + " (Kcal/mol)");
            }
        }
    }

    /**
     * Uses the controller's default configuration index; the graph applies it after its 500 ms
     * delay.
     */
    public void setConfigDefaultForWorkflow() {
        spGraph.loadConfigDefault(molDataViewer.cnt.getDefaultConfig());
    }

    /**
     * The graph itself calls updateGUIAnimationBtn to swap the buttons when animation starts.
     */
    private void invokeAnimationDataPoint() {
        spGraph.spAnimation();
    }

    public void invokePauseAnimationDataPoint() {
        spGraph.spStopAnimation();
    }

    private void invokeRunStepByStepDataPoint() {
        spGraph.spRunStepByStep();
    }

    /**
     * true shows Stop and hides Play; false does the reverse.
     */
    public void updateGUIAnimationBtn(boolean isStartAnimation) {
        if (isStartAnimation) {
            bt_animation_pause.setVisibility(View.VISIBLE);
            bt_animation_play.setVisibility(View.GONE);
        } else {
            bt_animation_pause.setVisibility(View.GONE);
            bt_animation_play.setVisibility(View.VISIBLE);
        }
    }
}
