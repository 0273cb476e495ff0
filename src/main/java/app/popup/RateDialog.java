/*
 * Runs the in-app rating prompt. showRateDialogIfDue advances a stored rate state once enough time
 * has passed since the stored rate timestamp, then opens the star screen. A five-star submit, or
 * the store or no choice on the follow-up screen, sets the state to 1 so the prompt stops. Ratings
 * of one to four stars lead to that second screen, which offers the store, a plain no, or a
 * support email. The chosen star count is kept in a static field that the touch listener writes
 * and the submit button reads.
 */
package app.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.musicplayer.mp3player.media.musicplayer2020.R;

import util.FileUtils;

public class RateDialog {
    /**
     * Stars chosen on the current star screen, from 0 to 5. It is reset to 0 each time
     * showRateStep1 opens, and 0 means no choice yet.
     */
    private static int starRating;

    // State 1 means the prompt is finished; otherwise it reappears after 1 h, then 4 h, then 24 h.
    public static void showRateDialogIfDue(Activity activity) {
        boolean shouldShow = false;
        if (AppSettings.getInstance().getRateState() == 1) return;
        else {
            // State 0 moves to 2, 2 moves to 3, and 3 moves to 1, each only after its threshold
            // has passed. A call before then, or with any other state, shows nothing.
            if (AppSettings.getInstance().getRateState() == 0) {
                // 3600000 ms is one hour. Every step measures elapsed time from the same stored
                // timestamp, which this method never rewrites, so each threshold counts from that
                // one starting point.
                if (System.currentTimeMillis() - AppSettings.getInstance().getRateTimestamp() >= 3600000) {
                    AppSettings.getInstance().setRateState(2);
                    shouldShow = true;
                }
            } else if (AppSettings.getInstance().getRateState() == 2) {
                // 14400000 ms is four hours since the stored timestamp.
                if (System.currentTimeMillis() - AppSettings.getInstance().getRateTimestamp() >= 14400000) {
                    AppSettings.getInstance().setRateState(3);
                    shouldShow = true;
                }
            } else if (AppSettings.getInstance().getRateState() == 3) {
                // 86400000 ms is 24 hours; moving to state 1 here makes this the last scheduled
                // showing.
                if (System.currentTimeMillis() - AppSettings.getInstance().getRateTimestamp() >= 86400000) {
                    AppSettings.getInstance().setRateState(1);
                    shouldShow = true;
                }
            }
        }

        if (shouldShow) {
            // The prompted flag is cleared before the star screen opens.
            AppSettings.getInstance().setRatePrompted(false);
            showRateStep1(activity);
        }
    }

    /**
     * Public, so it can also be called directly, outside the schedule in showRateDialogIfDue.
     */
    public static void showRateStep1(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate_step1, null);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        ImageView iv0 = view.findViewById(R.id.dialog_rate_step1_iv0);
        ImageView iv1 = view.findViewById(R.id.dialog_rate_step1_iv1);
        ImageView iv2 = view.findViewById(R.id.dialog_rate_step1_iv2);
        ImageView iv3 = view.findViewById(R.id.dialog_rate_step1_iv3);
        ImageView iv4 = view.findViewById(R.id.dialog_rate_step1_iv4);
        starRating = 0;
        view.findViewById(R.id.dialog_rate_step1_tvShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a recommendation text built from this app's package name, then closes the
                // dialog without changing the rate state.
                FileUtils.shareText(activity, "Let me recommend you this application\n"
                        + "https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                        activity.getString(R.string.app_name), "Choose one");
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_rate_step1_tvLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later only closes the dialog. The state already advanced by showRateDialogIfDue
                // stays, so the next threshold decides when the prompt returns.
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.dialog_rate_step1_tvSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no star chosen, the dialog stays open and a toast asks for a rating. Five
                // stars end the prompt and pass the package name to openStore; one to four stars
                // open the second screen.
                if (starRating == 0) {
                    Toast.makeText(activity, activity.getString(R.string.dialog_rate_0_star), Toast.LENGTH_SHORT).show();
                } else if (starRating == 5) {
                    dialog.dismiss();

                    AppSettings.getInstance().setRateState(1);
                    FileUtils.openStore(activity, activity.getPackageName());
                } else {
                    dialog.dismiss();
                    showRateStep2(activity);
                }
            }
        });
        // The rating follows the touch position relative to the star icons.
        view.findViewById(R.id.dialog_rate_step1_cl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch event first clears all five stars, then tests x against the stars'
                // left edges from right to left. For example, x at or past iv3 but before iv4
                // gives 4 stars, and a touch left of iv0 leaves 0.
                float x = event.getX();
                iv0.setImageResource(R.drawable.dialog_rate_ic_star);
                iv1.setImageResource(R.drawable.dialog_rate_ic_star);
                iv2.setImageResource(R.drawable.dialog_rate_ic_star);
                iv3.setImageResource(R.drawable.dialog_rate_ic_star);
                iv4.setImageResource(R.drawable.dialog_rate_ic_star);
                starRating = 0;
                if (x >= iv4.getX()) {
                    iv0.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv1.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv2.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv3.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv4.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    starRating = 5;
                } else if (x >= iv3.getX()) {
                    iv0.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv1.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv2.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv3.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    starRating = 4;
                } else if (x >= iv2.getX()) {
                    iv0.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv1.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv2.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    starRating = 3;
                } else if (x >= iv1.getX()) {
                    iv0.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    iv1.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    starRating = 2;
                } else if (x >= iv0.getX()) {
                    iv0.setImageResource(R.drawable.dialog_rate_ic_star_selected);
                    starRating = 1;
                }
                // Returning true consumes the event, so the view keeps receiving the move events
                // of the same gesture and the rating follows the finger.
                return true;
            }
        });
    }

    /**
     * Reached only from a submit with one to four stars.
     */
    private static void showRateStep2(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rate_step2, null);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();

        view.findViewById(R.id.dialog_rate_step2_tvRate5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Ends the prompt, then passes the package name to openStore.
                AppSettings.getInstance().setRateState(1);
                FileUtils.openStore(activity, activity.getPackageName());
            }
        });
        view.findViewById(R.id.dialog_rate_step2_tvNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Declining ends the prompt without opening anything else.
                AppSettings.getInstance().setRateState(1);
            }
        });
        view.findViewById(R.id.dialog_rate_step2_tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Opens an email draft to support whose subject names the app. The resolveActivity
                // check means nothing starts when no app handles mailto, and this choice leaves
                // the rate state unchanged.
                Intent send = new Intent(Intent.ACTION_SENDTO);
                send.setData(Uri.parse("mailto:"));
                send.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app-help.example"});
                send.putExtra(Intent.EXTRA_SUBJECT,
                        "Support " + activity.getString(R.string.app_name));
                if (send.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(send);
                }
            }
        });
    }
}
