/*
 * Offers to play a user guide video, at most until the user answers once. The constructor checks
 * for a network and then for an "isShow" flag in the "show_user_guide_video" preferences, which
 * defaults to true. Only when both hold does it show a dialog with two buttons. Both buttons store
 * false, so the dialog is not offered again; Play also opens UserGuideVideoActivity. Exceptions
 * from these steps are printed and swallowed, so construction does not fail because of them.
 */
package club.priridor.mocubed.video_guide;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import club.priridor.mocubed.R;

public class ShowUserGuideVideo {
    Context context;
    SharedPreferences prefs = null;
    public ShowUserGuideVideo(Context context) {
        this.context = context;
        askPlayUserGuideVideo();
    }

    private void askPlayUserGuideVideo(){
        try{
            //show dialog
            if (isNetworkConnected()){
                // This local final prefs is the one the click listeners capture.
                final SharedPreferences prefs = this.context.getSharedPreferences("show_user_guide_video", Context.MODE_PRIVATE);
                boolean isShowUserGuideVideo = prefs.getBoolean("isShow", true);
                if (isShowUserGuideVideo){
                    try {
                        LayoutInflater mInflater = LayoutInflater.from(this.context);
                        View dialogPlayVideoView = mInflater.inflate(R.layout.confirm_shown_user_guide_video,
                                null);
                        AlertDialog.Builder dialogRequestService = new AlertDialog.Builder(this.context);
                        dialogRequestService.setView(dialogPlayVideoView);
                        // The dialog is not cancelable, so the user must pick one of the two
                        // buttons to close it.
                        dialogRequestService.setCancelable(false);
                        final AlertDialog alertD = dialogRequestService.create();
                        // The animation style goes onto the window attributes before show so that
                        // it applies to the opening.
                        alertD.getWindow().getAttributes().windowAnimations = R.style.pop_wd_request_service;
                        alertD.show();
                        Button btnNotAgain = (Button) dialogPlayVideoView.findViewById(R.id.btn_confirm_play_video_not_again);
                        btnNotAgain.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // commit writes synchronously, so the flag is saved before the
                                // dialog closes.
                                prefs.edit().putBoolean("isShow", false).commit();
                                alertD.dismiss();
                            }
                        });
                        Button btnPlay = (Button) dialogPlayVideoView.findViewById(R.id.btn_confirm_play_video_play);
                        btnPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                prefs.edit().putBoolean("isShow", false).commit();
                                alertD.dismiss();
                                Intent intent = new Intent(ShowUserGuideVideo.this.context, UserGuideVideoActivity.class);
                                ShowUserGuideVideo.this.context.startActivity(intent);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null active network counts as not connected; a network that is still connecting counts as
     * connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
