/*
 * Full-screen activity opened by Ads.showPopup2 that shows the popup image of one randomly chosen
 * more_apps entry from BaseConfig. Tapping the image opens that entry's store URL, and the close
 * button behaves like back. If no entry exists or the chosen entry has no popup image, the
 * activity closes itself at once.
 */
package app.ads;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.alnolor.base.model.BaseConfig;

import java.util.Random;

import com.bumptech.glide.request.RequestOptions;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import update.BaseImageActivity;
import util.FileUtils;

public class MoreAppsActivity extends BaseImageActivity {

    private BaseConfig.more_apps moreApp = null;

    @Override
    public void onSetup() {
        super.onSetup();

        // The close button is wired to onBackPressed, so closing takes the same path as the system
        // back key.
        findViewById(R.id.btnClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*REMOVE TITLE*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature and fullscreen flag are set before setContentView, since Android
        // requires window features to be requested before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /*DECLARE VIEW*/
        setContentView(R.layout.more_apps_popup);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);


        if (BaseConfig.getInstance().getMore_apps().size() > 0){
            Random random1 = new Random();
            // nextInt(size) gives an index from 0 to size-1; with three entries that is 0, 1 or 2.
            // The size check above keeps nextInt from receiving zero, which would throw.
            int randin1 = random1.nextInt(BaseConfig.getInstance().getMore_apps().size());
            moreApp = BaseConfig.getInstance().getMore_apps().get(randin1);

            ImageView popup = findViewById(R.id.imgPopup);
            popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (moreApp != null){
                        FileUtils.openUrl(MoreAppsActivity.this, moreApp.getUrl_store());
                    }
                }
            });

            // An empty or null popup URL leaves nothing to show, so the activity closes instead of
            // showing a blank image.
            if (!TextUtils.isEmpty(moreApp.getPopup())){
                Glide.with(this)
                        .load(moreApp.getPopup())
                        .apply(new RequestOptions())
                        .into(popup);
            } else {
                onBackPressed();
            }
        } else {
            onBackPressed();
        }
    }

}
