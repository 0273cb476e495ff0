/*
 * Builds one row from an inflated layout holding an icon, a label and a clickable container, and
 * binds it to one of two config entry types. For a promoted app, a tap launches that package if it
 * is installed and otherwise opens MoreAppActivity with the entry. For a game entry, a tap always
 * opens MoreAppActivity. The constructor must look up the child views before either setItem call
 * can bind anything.
 */
package ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.alnolor.base.activity.MoreAppActivity;
import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.bumptech.glide.request.RequestOptions;
import transform.ImageTransformation;

public class MoreAppItemView extends RelativeLayout {

    ImageView icon;
    TextViewExt label;
    LinearLayout container;

    public MoreAppItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.view_slide_menu_more_app_item, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        addView(view, params);

        container = view.findViewById(R.id.more_app_item_all);
        icon = view.findViewById(R.id.more_app_item_ivIcon);
        label = view.findViewById(R.id.more_app_item_tvLabel);
    }

    public void setItem(final BaseConfig.more_apps moreApp) {
        // Nothing is bound, not even the click, when the entry is null or any view id was missing
        // from the layout.
        if (moreApp == null || icon == null || label == null || container == null) return;

        // Glide loads asynchronously, then applies the center crop and ImageTransformation(12, 0)
        // in that order.
        Glide.with(getContext()).load(moreApp.getIcon()).apply(new RequestOptions().centerCrop().transform(new ImageTransformation(12, 0))).into(icon);

        label.setText(moreApp.getTitle());

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package is not installed, which
                // leads to the fallback branch.
                Intent i = getContext().getPackageManager().getLaunchIntentForPackage(moreApp.getPackagename());
                if (i != null && i.resolveActivity(getContext().getPackageManager()) != null) {
                    // Starts the other app in a task of its own.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                } else {
                    Intent intent = new Intent(getContext(), MoreAppActivity.class);
                    // The extra key must match the one MoreAppActivity reads.
                    intent.putExtra("more_app", moreApp);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void setItem(final BaseConfig.ig_games igGame) {
        // Unlike the app variant, the container is not required, because the click is set on this
        // whole view.
        if (igGame == null || icon == null || label == null) return;

        // Any exception from the image load is swallowed, so the label and click still get bound.
        try {
            Glide.with(getContext()).load(igGame.getIcon())
                    .apply(new RequestOptions().centerCrop().transform(new ImageTransformation(12, 0))).into(icon);
        } catch (Exception e) {
        }
        label.setText(igGame.getTitle());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), MoreAppActivity.class);
                intent.putExtra("ig_game", igGame);
                getContext().startActivity(intent);
            }
        });
    }


}
