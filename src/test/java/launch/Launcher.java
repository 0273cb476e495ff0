package launch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alnolor.base.model.Settings;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.data.DataTestSupport;
import app.data.Setting;
import media.TestMediaFiles;

/**
 * Plays Android's part in starting the program: a new process with App created from the manifest,
 * the permissions the user grants or denies, the stand-in media library, the MAIN/LAUNCHER activity
 * resolved and started as the home screen starts it, the main looper and the app's background
 * threads run until a screen is reached, and the result of an activity started for a result.
 */
public final class Launcher {
    /**
     * The permissions that MainActivityNew asks for.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS};

    /**
     * One controller per service class name, so a second startService for the same class reaches
     * the instance already created, as on a device.
     */
    private static final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * The app the controllers in services were built for; a different app() means a new test, and
     * its services start from nothing.
     */
    private static App servicesApp;
    /**
     * Never reset, so every onStartCommand gets a larger id than the one before, across tests too.
     */
    private static int startId;

    private Launcher() {
    }

    public static App app() {
        return DataTestSupport.app();
    }

    /**
     * The app as a new process holds it: Robolectric keeps static fields from test to test, so
     * the caches that App.onCreate found filled by an earlier test are built again on this test's
     * files and settings.
     */
    public static App newProcess() throws Exception {
        // These singletons are nulled before App.onCreate runs below, so it builds them again on
        // this test's app rather than keeping an earlier one.
        setStatic(Settings.class, "instance", null);
        setStatic(Settings.class, "sharedPreferences", null);
        setStatic(common.PlayerSettings.class, "instance", null);
        setStatic(com.alnolor.base.model.BaseConfig.class, "instance", null);
        setStatic(app.billing.BillingManager.class, "instance", null);
        // its last click, its open popup and its lyrics request
        setStatic(artwork.ArtworkUtils.class, "lastClickTime", 0L);
        setStatic(app.popup.MediaPopups.class, "popupWindow", null);
        app.media.util.MediaUtils2.lyricBusy = false;
        // the screens of an earlier test went with its process, and so did their receivers and
        // subscribers; App.onCreate registers its own again, as a new process does
        setStatic(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        setStatic(DataHolderNew.class, "statusLoading", 0);
        ((List<?>) getStatic(DataHolderNew.class, "listeners")).clear();
        // Cleared in place, so any code still holding these lists sees them empty.
        DataHolderNew.listMusicAllSorted.clear();
        DataHolderNew.listMusicById.clear();
        // Left null until this test's service is created, so conditions on
        // MediaPlaybackService.instance wait for the new one.
        MediaPlaybackService.instance = null;
        // Controllers of the old process must not get new intents; startServices creates each
        // service again.
        services.clear();
        // Each pass removes one entry. Because of the short-circuit, services are drained only
        // once no activity is left, and the loop ends when both queues are empty.
        while (shadowOf(app()).getNextStartedActivity() != null || shadowOf(app()).getNextStartedService() != null) {
            // what the old process asked for went with it
        }
        // Runs after the statics are cleared, so the receivers and subscribers it registers go to
        // the new LocalBroadcastManager and EventBus.
        app().onCreate();
        App app = DataTestSupport.startApp();
        // the app's own fields, as App.onCreate sets them in a new process
        app.repository = Setting.getInstance(app.database.settingDao());
        app.currentAudio = null;
        return app;
    }

    /**
     * The user's answer to the storage and audio permissions, as the system keeps it.
     */
    public static void grantPermissions(boolean granted) {
        if (granted) {
            shadowOf(app()).grantPermissions(PERMISSIONS);
        } else {
            shadowOf(app()).denyPermissions(PERMISSIONS);
        }
    }

    /**
     * The device's music: real audio files in a folder, indexed by the MediaStore stand-in.
     */
    public static File installLibrary() throws IOException {
        return TestMediaFiles.install(app());
    }

    /**
     * The intent the home screen sends: ACTION_MAIN with CATEGORY_LAUNCHER, resolved through the
     * package manager to the activity that the manifest declares for it.
     */
    public static Intent launchIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        // The first match is taken; with several MAIN/LAUNCHER activities, the first in query
        // order wins. None at all fails the test.
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        ActivityInfo info = found.get(0).activityInfo;
        // The package is dropped and an explicit component set, so start() can load the class by
        // name; the flags are those a home screen starts a task with.
        return intent.setPackage(null).setComponent(new ComponentName(info.packageName, info.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /**
     * Creates, starts and resumes the activity that the intent names, as Android does.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        // The intent must name a component, or this throws NullPointerException. A T that does not
        // match the class fails only where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Starts the launcher activity.
     */
    public static ActivityController<MainActivityNew> launch() throws Exception {
        return start(launchIntent());
    }

    /**
     * Answers the activity's last permission request with what the user has granted, as the
     * system's permission dialog does.
     */
    public static boolean answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        // Each answer is read back from checkSelfPermission, so grantPermissions must be called
        // first to decide what the user says. Returns false when nothing was asked.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * Runs the main looper, advancing its clock, and lets the app's background threads work until
     * the condition holds; fails after twenty seconds.
     */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // Wall-clock time, not the looper's. Each pass advances the looper 100 ms and sleeps 10
        // ms, so 20 s of waiting can cover up to about 2000 passes, or 200 s of looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not reach its state within 20 s");
            }
            run(100);
            // Gives the app's background threads real time to finish work the looper cannot run.
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper for the given time of its clock, and the services that the app starts.
     */
    public static void run(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        // Looper tasks may call startService, so services start after idling.
        startServices();
    }

    /**
     * Android's part in startService: the service is created once and each intent reaches its
     * onStartCommand.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void startServices() {
        // Compared by identity: a new App object means a new test.
        if (servicesApp != app()) {
            // services of an earlier test's app
            services.clear();
            servicesApp = app();
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // An implicit intent is resolved through the package manager; with no matching service
            // this throws NullPointerException.
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : app().getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName();
            ServiceController service = services.get(component.getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class) Class.forName(component.getClassName()), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // Created once, with the first intent that reached it.
                services.put(component.getClassName(), service.create());
            }
            service.withIntent(intent).startCommand(0, ++startId);
            // Idled after each start, so work that onStartCommand posts runs, and any service it
            // starts joins this same loop.
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * The main screen is shown: the splash is gone and the home fragment lists the library.
     */
    public static boolean onMainScreen(MainActivityNew activity) {
        View splash = activity.findViewById(R.id.activity_main2_splash);
        androidx.recyclerview.widget.RecyclerView songs = activity.findViewById(R.id.list_home_srl_rcView);
        // getChildCount above zero means rows are laid out, not only that the adapter holds items.
        return splash.getVisibility() == View.GONE && activity.homeFragment.isResumed() && songs != null
                && songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0
                && songs.getChildCount() > 0;
    }

    /**
     * The user taps Start on the first-run policy layer: the launcher activity is covered by the
     * theme picker it starts for a result, which is returned.
     */
    public static ActivityController<Activity> tapStart(ActivityController<MainActivityNew> main) throws Exception {
        main.get().findViewById(R.id.activity_splash_tvStart).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        if (started == null) {
            throw new AssertionError("Start opened no screen");
        }
        // The same order as on a device: the caller pauses, the picker is created and resumed, and
        // only then is the caller stopped.
        main.pause();
        ActivityController<Activity> picker = start(started.intent);
        main.stop();
        // Runs what is posted without advancing the clock.
        run(0);
        return picker;
    }

    /**
     * The activity started for a result has finished: Android brings back the activity below it
     * and hands it the result.
     */
    public static void returnResult(ActivityController<Activity> finished, ActivityController<MainActivityNew> below) {
        Activity activity = finished.get();
        // A result is handed back only after finish() has been called.
        if (!activity.isFinishing()) {
            throw new AssertionError(activity.getClass().getSimpleName() + " has not finished");
        }
        // Read before destroy, while the result code and intent are still held.
        ShadowActivity shadow = shadowOf(activity);
        finished.pause();
        // The result reaches the activity below after restart and before its resume, as
        // onActivityResult does on a device.
        below.restart();
        shadowOf(below.get()).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        below.resume();
        // The finished activity is stopped and destroyed only after the one below is resumed.
        finished.stop().destroy();
        run(0);
    }

    /**
     * A first start as a new user: permissions granted when asked, Start on the policy layer,
     * Set in the theme picker; returns on the main screen with the library listed.
     */
    public static ActivityController<MainActivityNew> firstRun() throws Exception {
        grantPermissions(true);
        ActivityController<MainActivityNew> main = launch();
        answerPermissionRequest(main.get());
        run(0);
        ActivityController<Activity> picker = tapStart(main);
        picker.get().findViewById(R.id.activity_theme_color_tvSet).performClick();
        returnResult(picker, main);
        runUntil(() -> onMainScreen(main.get()));
        return main;
    }

    /**
     * A new process with the library installed and the permissions granted, started to the main
     * screen: through the first run when it has not been made yet, else straight.
     */
    public static ActivityController<MainActivityNew> toMainScreen() throws Exception {
        newProcess();
        installLibrary();
        // A stored setting, so it survives newProcess; a finished first run makes this false.
        if (Settings.getInstance().isFirstShowPolicy()) {
            return firstRun();
        }
        grantPermissions(true);
        ActivityController<MainActivityNew> main = launch();
        runUntil(() -> onMainScreen(main.get()));
        return main;
    }

    /**
     * Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)).
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // Needs a laid-out window: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The file must have a parent. A failed mkdirs shows up as the FileOutputStream exception.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The first view of the type under root, depth first.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        // Pre-order: root itself is checked first. Returns null when nothing under root matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger's down, move or up at the point of the view.
     */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time for every action, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch, so no view may keep the event.
        event.recycle();
    }

    /**
     * Loads the library as App does, and waits for it.
     */
    public static void loadLibrary(App app) throws Exception {
        // A one-element array, so the lambda can set it.
        final boolean[] loaded = {false};
        DataHolderNew.load(app, app.database, () -> loaded[0] = true);
        runUntil(() -> loaded[0]);
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        // Only fields declared on this class itself; inherited ones throw NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // Static fields only. The boxed value must widen to the field type: 0L fits a long field,
        // but would throw IllegalArgumentException on an int field.
        field.set(null, value);
    }
}
