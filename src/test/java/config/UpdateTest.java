/*
 * Checks how the main screen reacts to the update block of a served config. start() puts the block
 * into the config, starts a fresh process as a returning user and opens the main screen.
 * updateDialog() then waits for the dialog. The tests cover a store update whose button opens the
 * store link, an apk update that is downloaded and handed to the installer, and a version string
 * that is not a plain number, which must show no dialog.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alnolor.base.model.BaseConfig;
import com.ixvodex.media.activity.MainActivityNew;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import launch.Launcher;
import okhttp3.mockwebserver.MockWebServer;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Test
    public void aNewerVersionInTheConfigAsksToUpdateAndItsButtonOpensTheStore() throws Exception {
        // The plain number 999 as the version is what makes the update dialog appear.
        MainActivityNew main = start("market", PromoTestSupport.PROMO_STORE, "999");
        AlertDialog dialog = updateDialog();
        assertEquals("A new version", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pending work runs once more before the started activity is read.
        Launcher.run(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PromoTestSupport.PROMO_STORE, store.getDataString());
    }

    @Test
    public void anApkUpdateIsDownloadedFromTheConfigsUrlAndOpensTheInstaller() throws Exception {
        // The apk url points at the mock server, so the download is served by it.
        MainActivityNew main = start("apk", server.url("/update/app.apk").toString(), "999");
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda assign the found intent, since a captured local must
        // be effectively final.
        Intent[] installer = new Intent[1];
        Launcher.runUntil(() -> (installer[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // the app's own file, lent to the installer
        assertEquals("content", installer[0].getData().getScheme());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The bytes read back through the content resolver must match the served body in length,
        // which the test expects to be the PNG bytes.
        byte[] apk = Okio.buffer(Okio.source(main.getContentResolver().openInputStream(installer[0].getData()))).readByteArray();
        assertEquals(PromoTestSupport.PNG.length, apk.length);
        // Exactly one apk file is left in the cache directory.
        assertEquals(1, main.getCacheDir().listFiles((dir, name) -> name.endsWith(".apk")).length);
    }

    @Test
    public void aVersionThatIsNotAPlainNumberPromptsNothing() throws Exception {
        start("market", PromoTestSupport.PROMO_STORE, "2.0.1");
        // This waits until the parsed config holds 2.0.1, so the missing dialog below cannot come
        // from a config that was not loaded yet.
        Launcher.runUntil(() -> "2.0.1".equals(BaseConfig.getInstance().getUpdate().getVersion()));
        // The sleep and the run give background and main-thread work time to show a dialog if one
        // were coming.
        Thread.sleep(100);
        Launcher.run(1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** A returning user's start, with a config that names a version. */
    private MainActivityNew start(String type, String url, String version) throws Exception {
        // The served body is the base config with an update object added. Status 1 is sent in
        // every test, and only type, url and version vary.
        PromoTestSupport.served = PromoTestSupport.config(server).put("update", new JSONObject().put("status", 1)
                .put("version", version).put("type", type).put("url_store", url).put("title", "A new version")
                .put("description", "Faster and smaller")).toString();
        PromoTestSupport.newProcess(server);
        PromoTestSupport.returningUser();
        return Launcher.toMainScreen().get();
    }

    private static AlertDialog updateDialog() throws Exception {
        // The test polls until the newest dialog is an AlertDialog, then checks that it is
        // showing.
        Launcher.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
