/*
 * Shows an update prompt built from the update settings in BaseConfig and carries out the chosen
 * update path. When the update type is "market" the configured URL is opened; otherwise the APK at
 * that same URL is downloaded into the cache directory by DownloadApkTask and passed to the
 * installer through a FileProvider URI. On API 23 and up, missing storage permissions are
 * requested first, and onRequestPermissionsResult resumes the flow under the same request code,
 * opening the URL instead when either permission is refused.
 */
package update;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;

import app.ads.Ads;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import androidx.core.content.ContextCompat;
import util.FileUtils;
import util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateActivity extends BaseImageActivity {
    /**
     * Builds a non-cancelable dialog from the update config; with showCancelButton false the
     * update button is the only way to close it.
     */
    public AlertDialog createUpdateDialog(boolean showCancelButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(BaseConfig.getInstance().getUpdate().getTitle());
        builder.setMessage(BaseConfig.getInstance().getUpdate().getDescription());
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The store branch is checked first, so a "market" update never asks for storage
                // permissions.
                if (BaseConfig.getInstance().getUpdate().getType().equals("market")) {
                    FileUtils.openUrl(activity, BaseConfig.getInstance().getUpdate().getUrl_store());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // The download continues in onRequestPermissionsResult
                    ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 2210);
                    // Returning here keeps the dialog showing during the permission prompt; 2210
                    // must match the code checked in onRequestPermissionsResult.
                    return;
                } else {
                    // Both branches use getUrl_store, so for non-market updates that URL is
                    // fetched as the APK itself.
                    new DownloadApkTask().execute(BaseConfig.getInstance().getUpdate().getUrl_store());
                }
                dialogInterface.dismiss();
            }
        });
        if (showCancelButton) {
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
        }
        return builder.create();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs on every creation of this activity, including recreation after a configuration
        // change.
        Settings.getInstance().startApp();
        FileUtils.init(this);
        // The ad singleton can be null here; other networks are initialized only when it exists.
        if (Ads.getInstance() != null) {
            Ads.getInstance().initOtherNetworks(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions are re-checked instead of reading grantResults, and if either is still
        // missing the user is sent to the URL rather than downloading.
        if (requestCode == 2210) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                new DownloadApkTask().execute(BaseConfig.getInstance().getUpdate().getUrl_store());
            } else {
                FileUtils.openUrl(activity, BaseConfig.getInstance().getUpdate().getUrl_store());
            }
        }
    }

    /**
     * Downloads off the main thread, reports percent progress to a horizontal dialog and returns
     * the saved path, or an empty string after any exception, which onPostExecute treats as
     * failure.
     */
    private class DownloadApkTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog progress;

        @Override
        protected String doInBackground(String ... urls) {
            try {
                // The timestamp gives each download its own file in the cache directory, which the
                // ".update" FileProvider must cover for onPostExecute to build a URI.
                String path = getCacheDir() + "/" + System.currentTimeMillis() + ".apk";
                URL url = new URL(urls[0]);
                // This connection only supplies the content length; the bytes come from a second
                // stream opened by url.openStream.
                URLConnection connection = url.openConnection();
                connection.connect();
                int contentLength = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream fileOutputStream = new FileOutputStream(path);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int read = input.read(data);
                    if (read != -1) {
                        total += read;
                        // Percent comes from the running total: 512 of 2048 bytes gives
                        // 512*100/2048 = 25; total is a long, so total*100 stays in range for
                        // large files.
                        publishProgress((int) ((total * 100) / contentLength));
                        fileOutputStream.write(data, 0, read);
                    } else {
                        // At end of stream the file is flushed and both streams closed before the
                        // path is returned.
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        input.close();
                        return path;
                    }
                }
            } catch (Exception e2) {
                Logger.error("error download file apk update: " + e2.getMessage());
                return "";
            }
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // Skips dialog and intent work once the activity has been destroyed during the
            // download.
            if (UpdateActivity.this.isDestroyed()) {
                return;
            }
            if (progress != null) {
                progress.dismiss();
            }
            if (!path.equals("")) {
                // Opens the APK with the package-archive type through a content URI and grants
                // read access so the installer can read the cached file.
                activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(activity, getPackageName() + ".update", new File(path)), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                return;
            }
            Toast.makeText(activity, getResources().getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer ... values) {
            super.onProgressUpdate(values);
            if (progress != null) {
                // values[0] is the 0 to 100 percent from doInBackground, matching setMax(100).
                progress.setProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the dialog exists before any
            // progress update.
            this.progress = new ProgressDialog(UpdateActivity.this.activity);
            this.progress.setMessage(UpdateActivity.this.getString(R.string.downloading));
            this.progress.setIndeterminate(false);
            this.progress.setMax(100);
            this.progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Closing the dialog does not stop the download; onPostExecute still runs and
            // dismisses it if present.
            this.progress.setCancelable(true);
            this.progress.show();
        }
    }
}
