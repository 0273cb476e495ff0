package widget;

import android.content.BroadcastReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvodex.media.app.App;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.data.Setting;
import launch.Launcher;

/**
 * A new process for the widget and system-entry tests. Robolectric keeps static fields from test
 * to test, and App.onCreate ran before the test on an earlier test's caches: the app's fields are
 * set again from this test's database, and the receivers and subscribers that earlier tests' apps
 * and screens left in the one LocalBroadcastManager and EventBus are dropped, so that they don't
 * hear this test's playback.
 */
final class NewProcess {
    private NewProcess() {
    }

    @SuppressWarnings("unchecked")
    static App start() throws Exception {
        App app = Launcher.newProcess();
        app.repository = Setting.getInstance(app.database.settingDao());
        app.currentAudio = null;
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app);
        field = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        field.setAccessible(true);
        for (BroadcastReceiver receiver : new ArrayList<>(((Map<BroadcastReceiver, ?>) field.get(manager)).keySet())) {
            if (!isOf(receiver, app)) {
                manager.unregisterReceiver(receiver);
            }
        }
        return app;
    }

    private static boolean isOf(BroadcastReceiver receiver, App app) throws Exception {
        if (receiver.getClass().getEnclosingClass() != App.class) {
            return false;
        }
        Field outer = receiver.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        return outer.get(receiver) == app;
    }
}
