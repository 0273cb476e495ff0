/*
 * Shows the premium upgrade screen and runs one purchase flow. onCreate sets the layout, looks up
 * the two buttons and eight text views, gives all eight the same regular typeface, and wires two
 * click handlers. The close icon behaves like the back key, and the upgrade button hands this
 * activity and a listener to BillingManager. The listener decides the outcome: an error is logged
 * with a short toast, success opens a restart dialog that relaunches into MainActivityNew on OK,
 * and cancel does nothing. setContentView must run before the lookups, since findViewById searches
 * the current content view.
 */
package com.ixvodex.media.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.base.ThemeActivity;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.activity.MainActivityNew;

import app.billing.BillingManager;
import app.billing.PurchaseListener;

import util.FileUtils;
import util.Logger;

/**
 * Upgrade screen: the close icon leaves, and the upgrade button starts the "upgrade_premium"
 * purchase through BillingManager.
 */
public class InAppBillingActivity extends ThemeActivity{

    private TextView upgradeButton;
    private ImageView closeButton;
    private TextView purchaseTv1;
    private TextView purchaseTv2;
    private TextView purchaseTv3;
    private TextView purchaseTv4;
    private TextView purchaseTv5;
    private TextView purchaseTv6;
    private TextView purchaseTv7;
    private TextView purchaseTv8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);


        // Each id must exist in activity_in_app_billing; a missing one returns null, and the
        // setTypeface or setOnClickListener call below then throws.
        upgradeButton = (TextView) findViewById(R.id.activity_in_app_billing_ivUpgrade);
        closeButton =  (ImageView) findViewById(R.id.activity_in_app_billing_ivClose);
        purchaseTv1 = findViewById(R.id.purchase_tv1);
        purchaseTv2 = findViewById(R.id.purchase_tv2);
        purchaseTv3 = findViewById(R.id.purchase_tv3);
        purchaseTv4 = findViewById(R.id.purchase_tv4);
        purchaseTv5 = findViewById(R.id.purchase_tv5);
        purchaseTv6 = findViewById(R.id.purchase_tv6);
        purchaseTv7 = findViewById(R.id.purchase_tv7);
        purchaseTv8 = findViewById(R.id.purchase_tv8);


        // getInstance() is called once per view, but every view receives the same Typeface from
        // getRegular().
        purchaseTv1.setTypeface(BaseTypeface.getInstance().getRegular());
        purchaseTv2.setTypeface(BaseTypeface.getInstance().getRegular());
        purchaseTv3.setTypeface(BaseTypeface.getInstance().getRegular());
        purchaseTv4.setTypeface(BaseTypeface.getInstance().getRegular());
        purchaseTv5.setTypeface(BaseTypeface.getInstance().getRegular());
        purchaseTv6.setTypeface(BaseTypeface.getInstance().getRegular());
        purchaseTv7.setTypeface(BaseTypeface.getInstance().getRegular());
        purchaseTv8.setTypeface(BaseTypeface.getInstance().getRegular());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegating to onBackPressed makes closing identical to the system back key, so
                // any back handling in ThemeActivity runs as well.
                onBackPressed();
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product id "upgrade_premium" must match the item configured in the billing
                // backend; a mismatch ends in onError.
                BillingManager.getInstance().purchase(InAppBillingActivity.this, "upgrade_premium", new PurchaseListener(){
                    @Override
                    public void onError(String errorMessage) {
                        Logger.logError("purchaseError "+errorMessage);
                        // Any exception thrown while showing the toast is caught and dropped,
                        // which leaves the log entry as the only trace of the error.
                        try {
                            Toast.makeText(activity, "Purchase Error", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // The success text becomes the dialog title, while createRestartDialog
                        // supplies the restart prompt as the message.
                        AlertDialog dia = createRestartDialog(getString(R.string.in_app_billing_payment_success));
                        dia.show();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });


    }

    // Asks the user to restart the app so the purchase takes effect.
    private AlertDialog createRestartDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        builder.setMessage(getString(R.string.in_app_billing_reset_app_msg));
        // Back presses and taps outside cannot close the dialog, so the user has to choose OK or
        // Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK relaunches the app through FileUtils.restartApp, with MainActivityNew as the
                // screen to open.
                FileUtils.restartApp(activity, MainActivityNew.class);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog, so the app is not restarted and the user stays on
                // this screen.
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
