package update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.Settings;

import app.ads.Ads;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import androidx.core.content.ContextCompat;
import util.FileUtils;
import util.Logger;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateActivity extends BaseImageActivity {
    public AlertDialog createUpdateDialog(boolean z2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(BaseConfig.getInstance().getUpdate().getTitle());
        builder.setMessage(BaseConfig.getInstance().getUpdate().getDescription());
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i2) {
                if (BaseConfig.getInstance().getUpdate().getType().equals("market")) {
                    FileUtils.openUrl(activity, BaseConfig.getInstance().getUpdate().getUrl_store());
                } else if (Build.VERSION.SDK_INT >= 23 && (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0)) {
                    // The download continues in onRequestPermissionsResult
                    ActivityCompat.requestPermissions(activity, new String[]{
                            "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                    }, 2210);
                    return;
                } else {
                    new DownloadApkTask().execute(new String[]{BaseConfig.getInstance().getUpdate().getUrl_store()});
                }
                dialogInterface.dismiss();
            }
        });
        if (z2) {
            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i2) {
                    dialogInterface.dismiss();
                }
            });
        }
        return builder.create();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Settings.getInstance().startApp();
        FileUtils.init(this);
        if (Ads.getInstance() != null) {
            Ads.getInstance().initOtherNetworks(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int i2, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i2, strArr, iArr);
        if (i2 == 2210) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == 0 && ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                new DownloadApkTask().execute(new String[]{BaseConfig.getInstance().getUpdate().getUrl_store()});
            } else {
                FileUtils.openUrl(activity, BaseConfig.getInstance().getUpdate().getUrl_store());
            }
        }
    }

    private class DownloadApkTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog progress;

        @Override
        protected String doInBackground(String ... strArr) {
            try {
                String file = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".apk";
                URL url = new URL(strArr[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                int contentLength = connection.getContentLength();
                InputStream buff = new BufferedInputStream(url.openStream(), 8192);
                OutputStream fileOutputStream = new FileOutputStream(file);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int read = buff.read(data);
                    if (read != -1) {
                        total += (long) read;
                        publishProgress(new Integer[]{(int) ((total * 100) / ((long) contentLength))});
                        fileOutputStream.write(data, 0, read);
                    } else {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        buff.close();
                        return file;
                    }
                }
            } catch (Exception e2) {
                Logger.error("error download file apk update: " + e2.getMessage());
                return "";
            }
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (UpdateActivity.this.isDestroyed()) {
                return;
            }
            ProgressDialog progressDialog = this.progress;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!str.equals("")) {
                activity.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(Uri.parse("file://" + str), "application/vnd.android.package-archive"));
                return;
            }
            UpdateActivity updateActivity = UpdateActivity.this;
            Toast.makeText(updateActivity.activity, updateActivity.getResources().getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(Integer ... numArr) {
            super.onProgressUpdate(numArr);
            ProgressDialog progressDialog = this.progress;
            if (progressDialog != null) {
                progressDialog.setProgress(numArr[0].intValue());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progress = new ProgressDialog(UpdateActivity.this.activity);
            this.progress.setMessage(UpdateActivity.this.getString(R.string.downloading));
            this.progress.setIndeterminate(false);
            this.progress.setMax(100);
            this.progress.setProgressStyle(1);
            this.progress.setCancelable(true);
            this.progress.show();
        }
    }
}
