/*
 * Static process-wide helpers: access to the App instance and its application context, screen
 * dimensions cached in public fields, and one lazily built OkHttpClient with 10-second connect,
 * write and read timeouts. The dimension fields hold 1080 by 1920 until updateScreenSize runs.
 */
package app.billing;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import com.ixvodex.media.app.App;
import okhttp3.OkHttpClient;

public class ScreenSize {
    public static int width = 1080;
    public static int height = 1920;
    public static int realScreenWidth = 1080;

    public static Context getContext() {
        return App.getInstance().getApplicationContext();
    }

    public static App getApp() {
        return App.getInstance();
    }

    public static void updateScreenSize() {
        WindowManager w = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (w == null) return;
        DisplayMetrics dm = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // getRealMetrics includes system decoration areas that getMetrics leaves out. dm is
        // reused, so width and height must be read before this call overwrites it.
        w.getDefaultDisplay().getRealMetrics(dm);
        realScreenWidth = dm.widthPixels;
    }

    private static OkHttpClient httpClient;
    public static OkHttpClient getHttpClient(){
        if (httpClient == null){
            httpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10,TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

}
