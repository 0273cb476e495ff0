/*
 * Splash screen that leads to MainActivityNew after a delay, calling showAdBeforeStart first. When
 * PolicyManager reports the policy is being shown for the first time, it waits 4 seconds, then
 * shows a start button, policy text and a tappable policy link, and moves on only when the button
 * is pressed. Otherwise it moves on by itself after 7 seconds. onResult starts any Intent
 * delivered back through BaseActivity and closes the splash.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import lib.player.app.BaseActivity;
import lib.player.app.manager.PolicyManager;

import com.musicplayer.mp3player.media.musicplayer2020.R;

public class SplashActivity extends BaseActivity {

    private TextView startButton;
    private TextView policyText;
    private TextView policyLinkText;

    @Override
    public void onResult(Object result) {
        super.onResult(result);
        // Only Intent results are acted on; other result types reach the superclass alone.
        if (result instanceof Intent) {
            startActivity((Intent) result);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startButton = findViewById(R.id.activity_splash_tvStart);
        policyText = findViewById(R.id.tvPolicy);
        policyLinkText = findViewById(R.id.tvPolicyLink);

        if (PolicyManager.getInstance().isFirstShowPolicy()) {
            // hiển thị thông báo và các button tương ứng
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startButton.setVisibility(View.VISIBLE);
                    policyText.setVisibility(View.VISIBLE);
                    policyLinkText.setVisibility(View.VISIBLE);

                    SpannableString policy = new SpannableString(getString(R.string.policyLink));
                    // The whole policy string becomes one URL span, and LinkMovementMethod makes
                    // that span respond to taps.
                    policy.setSpan(new URLSpan("http://sdk.example/android/apps/policy/apps.php?id=4"), 0, policy.length(), 0);

                    policyLinkText.setMovementMethod(LinkMovementMethod.getInstance());
                    policyLinkText.setText(policy);

                    startButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When showAdBeforeStart returns true, this click does nothing more.
                            // On false the main screen opens at once, and finish removes the
                            // splash so back does not return to it.
                            if (showAdBeforeStart(new Intent(context, MainActivityNew.class), false)) {
                                return;
                            }
                            startActivity(new Intent(context, MainActivityNew.class));
                            finish();
                        }
                    });
                }
            }, 4000);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same step as the start button, without waiting for a tap.
                    if (showAdBeforeStart(new Intent(context, MainActivityNew.class), false)) {
                        return;
                    }
                    startActivity(new Intent(context, MainActivityNew.class));
                    finish();
                }
            }, 7000);
        }
    }
}
