package app.billing;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.concurrent.TimeUnit;

import core.App;
import http.HttpClient;

public class ScreenSize {
    public static int screenWidth = 1080;
    public static int screenHeight = 1920;
    public static int realScreenWidth = 1080;

    public static Context getAppContext() {
        return App.getInstance().getApplicationContext();
    }

    public static void updateScreenSize() {
        WindowManager w = (WindowManager) getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (w == null) return;
        DisplayMetrics dm = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        w.getDefaultDisplay().getRealMetrics(dm);
        realScreenWidth = dm.widthPixels;
    }

    private static HttpClient httpClient;
    public static HttpClient getHttpClient(){
        if (httpClient == null){
            httpClient = new HttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10,TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

}
