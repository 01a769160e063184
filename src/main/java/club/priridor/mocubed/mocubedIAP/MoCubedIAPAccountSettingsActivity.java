/*
 * Account-settings screen for the subscription. onCreate connects the buttons and the icon/label
 * pairs to one click handler and builds the billing controller. Billing results come back through
 * onActivityResult and onBillingInitialized. onBillingInitialized reads the subscription status
 * from the controller and the saved purchase flag, then sets the status text, shows or hides the
 * Subscribe and Restore buttons, and fills in the version label. The other actions leave the
 * screen for the guide video, an email client, the Play Store listing or the about page.
 * isAllowedBackToMolBuilder decides whether Back returns to the previous screen or leaves the task
 * for the home screen.
 */
package club.priridor.mocubed.mocubedIAP;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import club.priridor.mocubed.R;
import club.priridor.mocubed.video_guide.UserGuideVideoActivity;

public class MoCubedIAPAccountSettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_mocubed_iap_account_settings_trial_msg;
    private Button btn_mocubed_iap_account_settings_subscribe;
    private Button btn_mocubed_iap_account_settings_restore_purchase;
    private TextView tv_mocubed_iap_account_settings_expired_time;
    private TextView tv_mocubed_iap_account_settings_version;
    /**
     * Created once in onCreate. onClick, onActivityResult and onBillingInitialized all dereference
     * it, so they rely on onCreate having run first.
     */
    private IAPBillingProcessorController iapBillingProcessorController;
    /**
     * Read only by onBackPressed. It starts true, and onBillingInitialized assigns it on every
     * path.
     */
    private boolean isAllowedBackToMolBuilder = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mo_cubed_iap_account_settings);

        tv_mocubed_iap_account_settings_trial_msg = (TextView) findViewById(R.id.tv_mocubed_iap_account_settings_trial_msg);

        tv_mocubed_iap_account_settings_expired_time = (TextView) findViewById(R.id.tv_mocubed_iap_account_settings_expired_time);

        btn_mocubed_iap_account_settings_subscribe = (Button) findViewById(R.id.btn_mocubed_iap_account_settings_subscribe);
        btn_mocubed_iap_account_settings_subscribe.setOnClickListener(this);
        btn_mocubed_iap_account_settings_restore_purchase = (Button) findViewById(R.id.btn_mocubed_iap_account_settings_restore_purchase);
        btn_mocubed_iap_account_settings_restore_purchase.setOnClickListener(this);

        // Each action has both an icon and a label. Both views get this listener, and onClick maps
        // the pair to the same case.
        findViewById(R.id.iv_mocubed_iap_account_settings_user_guide).setOnClickListener(this);
        findViewById(R.id.btn_mocubed_iap_account_settings_user_guide).setOnClickListener(this);

        findViewById(R.id.iv_mocubed_iap_account_settings_request_support).setOnClickListener(this);
        findViewById(R.id.btn_mocubed_iap_account_settings_request_support).setOnClickListener(this);

        findViewById(R.id.iv_mocubed_iap_account_settings_rate_app).setOnClickListener(this);
        findViewById(R.id.btn_mocubed_iap_account_settings_rate_app).setOnClickListener(this);

        findViewById(R.id.ll_mocubed_iap_account_settings_about).setOnClickListener(this);

        tv_mocubed_iap_account_settings_version = (TextView) findViewById(R.id.tv_mocubed_iap_account_settings_version);

        // Receives this activity; subscribe and restore clicks, billing results and the status
        // check all go through this one instance.
        iapBillingProcessorController = new IAPBillingProcessorController(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through with no action.
        switch (v.getId()) {
            case R.id.btn_mocubed_iap_account_settings_subscribe: {
                iapBillingProcessorController.performSubscribe();
                break;
            }
            case R.id.btn_mocubed_iap_account_settings_restore_purchase: {
                iapBillingProcessorController.performRestorePurchase();
                break;
            }
            case R.id.iv_mocubed_iap_account_settings_user_guide:
            case R.id.btn_mocubed_iap_account_settings_user_guide: {
                launchUserGuideVideoActivity();
                break;
            }
            case R.id.iv_mocubed_iap_account_settings_request_support:
            case R.id.btn_mocubed_iap_account_settings_request_support: {
                sendAnEmailSupport();
                break;
            }
            case R.id.iv_mocubed_iap_account_settings_rate_app:
            case R.id.btn_mocubed_iap_account_settings_rate_app: {
                gotoPlayStore();
                break;
            }
            case R.id.ll_mocubed_iap_account_settings_about: {
                llAboutClicked();
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // When true, the default Back handling runs and finish() closes this screen. Otherwise the
        // task's activities are finished and the home screen is opened.
        if(isAllowedBackToMolBuilder) {
            super.onBackPressed();
            finish();
        }
        else{
            finishAffinity(); //exit the activity and the MolBuilder too.
            // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, so the user lands on the
            // home screen once the finished activities are gone.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void launchUserGuideVideoActivity() {
        Intent userGuideVideoActivity = new Intent(this, UserGuideVideoActivity.class);
        startActivity(userGuideVideoActivity);
    }

    private void gotoPlayStore() {
        Uri uri;
        String appPackageName = getPackageName();
        try {
            // The market: scheme needs an installed app that handles it. Without one,
            // startActivity throws ActivityNotFoundException and the catch opens the same listing
            // by its web URL.
            uri = Uri.parse("market://details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException anfe) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    private void llAboutClicked() {
        // Opens the address with whichever app handles ACTION_VIEW for a web URL.
        Uri url = Uri.parse("http://www.vendor.example");
        Intent about_intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(about_intent);
    }

    private void sendAnEmailSupport() {
        // msg is empty, so the prefilled body is just two newlines.
        String msg = "";
        try {
            String address = getString(R.string.email_support);
            // ACTION_SENDTO with a mailto: URI limits the targets to email apps, and the chooser
            // lists them. If no app can take the intent, the toast below is shown instead.
            Intent send = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:" + address;
            send.setData(Uri.parse(uriText));
            send.putExtra(Intent.EXTRA_SUBJECT, "MoCubed - Request Support");
            send.putExtra(Intent.EXTRA_TEXT, msg + "\n\n");
            startActivity(Intent.createChooser(send, "Send request support using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MoCubedIAPAccountSettingsActivity.this,
                    "No email clients installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the billing handler consumed the result; only a false return passes
        // it on to the superclass.
        if (!iapBillingProcessorController.bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBillingInitialized() {
        isAllowedBackToMolBuilder = true;
        String trialMsgDynamic;
        // The status is read once before the branches. The code treats 1 as active, 0 as canceled
        // but still running, -1 and -2 as expired, and any other value as not subscribed.
        int currentSubStatus = iapBillingProcessorController.validateSubscriptionByGoogleService();
        // The saved purchase flag is checked first. Without it the status number is ignored, and
        // the screen offers both Subscribe and Restore.
        if (IAPFileTools.checkPurchaseStatus(this)) {
            //Has subscribed
            if (currentSubStatus == 1) {
                //Valid sub
                trialMsgDynamic = "Subscription will expire on " + IAPFileTools.getExpiredDateAsYYYYMMDD(this);
                isAllowedBackToMolBuilder = true;
                // An active subscription hides both buttons, so neither can be tapped again.
                updateSubscribeAndRestoreButtonStatus(View.GONE);
            } else if (currentSubStatus == 0) {
                //Canceled sub, still running until the expiry date
                trialMsgDynamic = "Subscription has been canceled.\nSubscription will expire on " + IAPFileTools.getExpiredDateAsYYYYMMDD(this);
                isAllowedBackToMolBuilder = true;
                // Example: status 0 with a saved purchase shows the canceled text plus the expiry
                // date from IAPFileTools, and both buttons stay hidden.
                updateSubscribeAndRestoreButtonStatus(View.GONE);
            } else if (currentSubStatus == -1 || currentSubStatus == -2) {
                //Expired sub
                trialMsgDynamic = "Subscription has expired.\nSubscribe to use all cloud computing services";
                isAllowedBackToMolBuilder = true;
                updateSubscribeAndRestoreButtonStatus(View.VISIBLE);
            } else {//any other status
                isAllowedBackToMolBuilder = true;
                updateSubscribeAndRestoreButtonStatus(View.VISIBLE);
                trialMsgDynamic = "Subscribe to use all cloud computing services";
            }

        } else {
            //No purchase found
            isAllowedBackToMolBuilder = true;
            updateSubscribeAndRestoreButtonStatus(View.VISIBLE);
            trialMsgDynamic = "Subscribe or Restore to use all cloud computing services";
        }
        // The text and the version are written after the branch, so every path, including the
        // unknown-status one, ends with the label set.
        updateExpiredTime(trialMsgDynamic);
        updateAppVersionName();
    }

    private void updateAppVersionName() {
        PackageInfo packageInfo;
        try {
            // Flag 0 requests only the basic package data, whose versionName comes from the app's
            // manifest. If the lookup fails, the trace is printed and the label keeps its layout
            // text.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_mocubed_iap_account_settings_version.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateExpiredTime(String trialMsgDynamic) {
        tv_mocubed_iap_account_settings_expired_time.setText(trialMsgDynamic);
    }

    /**
     * Subscribe and Restore always share one visibility: both shown or both hidden.
     */
    private void updateSubscribeAndRestoreButtonStatus(int visibilityStatus) {
        btn_mocubed_iap_account_settings_subscribe.setVisibility(visibilityStatus);
        btn_mocubed_iap_account_settings_restore_purchase.setVisibility(visibilityStatus);
    }

}
