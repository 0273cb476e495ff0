package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixvodex.media.activity.MainActivityNew;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void aNewerVersionInTheConfigAsksToUpdateAndItsButtonOpensTheStore() throws Exception {
        MainActivityNew main = start("market", PromoTestSupport.PROMO_STORE);
        AlertDialog dialog = updateDialog();
        assertEquals("A new version", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.run(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PromoTestSupport.PROMO_STORE, store.getDataString());
    }

    @Test
    public void anApkUpdateIsDownloadedFromTheConfigsUrlAndOpensTheInstaller() throws Exception {
        MainActivityNew main = start("apk", server.url("/update/app.apk").toString());
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] installer = new Intent[1];
        Launcher.runUntil(() -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        File apk = new File(Uri.parse(installer[0].getDataString()).getPath());
        assertEquals(PromoTestSupport.PNG.length, apk.length());
    }

    /** A returning user's start, with a config that names a newer version. */
    private MainActivityNew start(String type, String url) throws Exception {
        PromoTestSupport.served = PromoTestSupport.config(server).put("update", new JSONObject().put("status", 1)
                .put("version", "999").put("type", type).put("url_store", url).put("title", "A new version")
                .put("description", "Faster and smaller")).toString();
        PromoTestSupport.newProcess(server);
        PromoTestSupport.returningUser();
        return Launcher.toMainScreen().get();
    }

    private static AlertDialog updateDialog() throws Exception {
        Launcher.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
