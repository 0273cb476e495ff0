/*
 * Opens one of four configured links when a view is clicked. The action code picks a link from the
 * shared AppConfig instance, puts that URI as the data of a new Intent, and starts the Intent from
 * the stored context. Codes 0, 1 and 2 select the first three links, and any other value falls
 * through to the fourth.
 */
package click;

import util.DecodeUtils;

import config.AppConfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class LinkClickListener  implements View.OnClickListener {
    public final int action;
    public final Context context;
    @Override
    public final void onClick(View view) {
        Intent intent;
        // The link is read from AppConfig at click time, not at construction, so link values
        // written into AppConfig after this listener is created still take effect.
        switch (action) {
            case 0:
                intent = new Intent();
                intent.setAction(DecodeUtils.xorDecode("", ""));
                intent.setData(Uri.parse(AppConfig.getInstance().firstLink));
                context.startActivity(intent);
                return;
            case 1:
                intent = new Intent();
                intent.setAction(DecodeUtils.xorDecode("", ""));
                intent.setData(Uri.parse(AppConfig.getInstance().secondLink));
                context.startActivity(intent);
                return;
            case 2:
                intent = new Intent();
                intent.setAction(DecodeUtils.xorDecode("", ""));
                intent.setData(Uri.parse(AppConfig.getInstance().thirdLink));
                context.startActivity(intent);
                return;
            default:
                intent = new Intent();
                intent.setAction(DecodeUtils.xorDecode("", ""));
                intent.setData(Uri.parse(AppConfig.getInstance().fourthLink));
                context.startActivity(intent);
                return;
        }
    }

    public LinkClickListener(Context context, int action) {
        this.action = action;
        this.context = context;
    }
}
