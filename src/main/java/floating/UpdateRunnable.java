/*
 * Runs one of three tasks chosen by mode, and reads target differently for each. Mode 0 takes a
 * FloatingLogoController and slides its menu by half the logo width toward the nearer side. Mode 1
 * builds a new controller for the activity stored in AppConfig, shows it and records that the menu
 * is shown. Any other mode treats target as a Context: it posts the package name and version to a
 * server, copies nine strings from the JSON reply into AppConfig, and posts mode 1 to the main
 * thread if an activity is stored.
 */
package floating;

import util.DecodeUtils;

import config.AppConfig;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class UpdateRunnable implements Runnable {
    public final int mode;
    public final Object target;
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                FloatingLogoController controller = (FloatingLogoController) target;
                // An expanded menu is left where it is; snapping applies only to the collapsed
                // logo.
                if (controller.menuLayout == null || controller.logoView == null || controller.menuLayout.expanded) {
                    return; // 条件不满足时不执行吸边动画
                }
                final int width = controller.logoView.getLayoutParams().width;
                // The side is judged by comparing the window x with the screen centre minus half
                // the logo's layout width: on a 1080-pixel screen with a 100-pixel logo, any x
                // below 490 snaps left.
                final boolean isLeft = controller.layoutParams.x < controller.screenWidth / 2 - width / 2;
                // translationX goes from 0 to half the measured logo width, negative for the left
                // side and positive for the right.
                final ValueAnimator anim = ValueAnimator.ofInt(
                        0,
                        isLeft ? -controller.logoView.getWidth() / 2 : controller.logoView.getWidth() / 2
                );
                anim.setDuration(800);
                anim.addUpdateListener(new OffsetAnimatorListener(controller));
                anim.start();
                return;
            case 1:
                // When posted from the network branch this runs on the main thread, and it
                // replaces any controller already stored in AppConfig.
                AppConfig.getInstance().controller = new FloatingLogoController(AppConfig.getInstance().activity);
                AppConfig.getInstance().controller.show();
                AppConfig.getInstance().menuShown = true;
                return;
            default:
                try {
                    // This is blocking network I/O, so this branch must run off the main thread,
                    // where Android forbids network calls.
                    Context context = (Context) target;
                    String packageName = context.getPackageName();
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    URL url = new URL(DecodeUtils.xorDecode("", ""));
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // 设置连接超时时间
                    httpURLConnection.setConnectTimeout(60000);
                    // 设置请求方式
                    httpURLConnection.setRequestMethod(DecodeUtils.xorDecode("", ""));
                    // Enables a request body, which is written below before the response is read.
                    httpURLConnection.setDoOutput(true);
                    // The body joins fixed text pieces with the package name, versionName and
                    // versionCode.
                    String requestBody = DecodeUtils.xorDecode("", "") + packageName + DecodeUtils.xorDecode("", "") + packageInfo.versionName + DecodeUtils.xorDecode("", "") + packageInfo.versionCode + DecodeUtils.xorDecode("", "");
                    OutputStream openStream = httpURLConnection.getOutputStream();
                    openStream.write(requestBody.getBytes());
                    openStream.flush();
                    openStream.close();
                    // Response lines are joined without newlines before JSON parsing.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        sb.append(readLine);
                    }
                    bufferedReader.close();
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // optString returns an empty string for a missing key, so an absent field
                    // overwrites the stored value with empty text rather than failing.
                    String firstText = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    String firstLink = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    String secondText = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    String secondLink = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    String thirdText = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    String thirdLink = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    String fourthText = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    String fourthLink = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    String extraText = jsonObject.optString(DecodeUtils.xorDecode("", ""));
                    AppConfig.getInstance().extraText = extraText;
                    AppConfig.getInstance().secondText = secondText;
                    AppConfig.getInstance().secondLink = secondLink;
                    AppConfig.getInstance().thirdText = thirdText;
                    AppConfig.getInstance().thirdLink = thirdLink;
                    AppConfig.getInstance().fourthText = fourthText;
                    AppConfig.getInstance().fourthLink = fourthLink;
                    AppConfig.getInstance().firstText = firstText;
                    AppConfig.getInstance().firstLink = firstLink;
                    if (AppConfig.getInstance().activity != null) {
                        // This runnable is passed as the target, but mode 1 never reads target; it
                        // uses AppConfig instead.
                        new Handler(Looper.getMainLooper()).post(new UpdateRunnable(this, 1));
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
        }
    }
    public UpdateRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
