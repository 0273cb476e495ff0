/*
 * Holds the app's remote configuration as one Gson-mapped object: ad network choices and ids, ad
 * timing, promo app lists, update info and music theme sources, each in a nested class.
 * getInstance builds a shared instance by parsing a cached copy in app storage or, when there is
 * none, the bundled asset, then prunes promo entries for apps already installed. loadNewConfig
 * fetches fresh JSON on a background thread and saves it over the cached copy. It then clears the
 * shared instance so the next getInstance rereads the file, and can optionally download theme
 * images into app storage.
 */
package com.alnolor.base.model;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.billing.ScreenSize;

import util.AppExecutor;
import util.FileUtils;
import util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.annotations.SerializedName;

public class BaseConfig {

    private int search_option = 1;

    private Update update = new Update();

    private ArrayList<String> list_host = new ArrayList<>();
    private ConfigApps config_apps = new ConfigApps();

    private key key = new key();
    private config_ads config_ads = new config_ads();
    private ads_network_new ads_network_new = new ads_network_new();

    /**
     * The JSON key is spelled thumnail_config, so the annotation maps that key onto this field; a
     * key named thumbnail_config would not be read into it.
     */
    @SerializedName("thumnail_config")
    private thumbnail_config thumbnail_config = new thumbnail_config();

    /**
     * This list and more_apps_popup are pruned by initMoreApps whenever getInstance builds a new
     * instance.
     */
    private ArrayList<more_apps> list_popup_home_music = new ArrayList<>();
    private ArrayList<more_apps> more_apps_popup = new ArrayList<>();
    private ArrayList<ig_games> list_ig_games = new ArrayList<>();

    private data_music_source data_music_source = new data_music_source();


    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check;
     * if the paths cannot be resolved the file counts as outside and its download is skipped.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // The added separator stops a sibling folder with the same prefix from matching: dir
            // /f/source/bg gives prefix /f/source/bg/, which /f/source/bg/a.jpg starts with but
            // /f/source/bgx/a.jpg does not.
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs synchronously on the caller's thread, one blocking request per URL; it is called from
     * loadNewConfig's worker thread on the freshly parsed config rather than on the shared
     * instance.
     */
    private void downloadResource() {
        for (String url : data_music_source.getThumbnail_cover()) {
            File outDir = new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/thumbnail");
            // The file name is the URL's last path segment, so a URL ending in /img/cover1.jpg is
            // saved as source/thumbnail/cover1.jpg.
            File outFile = new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/thumbnail/" + Uri.parse(url).getLastPathSegment());
            // Skips any name that would resolve outside the thumbnail folder, such as a last
            // segment of "..".
            if (!isInsideDir(outDir, outFile))
                continue;
            // An existing file is never fetched again, so two URLs with the same last segment
            // store only the first, and a changed image under an old name is not refreshed.
            if (outFile.exists())
                continue;
            Logger.info("download " + url);
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = ScreenSize.getHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    continue;
                }
                // The folder must exist before Okio opens the sink, or opening the file would
                // fail.
                outDir.mkdirs();
                BufferedSink sink = Okio.buffer(Okio.sink(outFile));
                // The whole body is read into memory before being written out.
                sink.write(response.body().bytes());
                sink.flush();
                sink.close();
            } catch (Exception e) {
                // Deletes a partly written file so the exists check on a later run does not treat
                // it as finished.
                outFile.delete();
            }
        }

        // Same steps as the thumbnail loop, using each theme's big URL and the source/bg folder.
        for (data_music_source.bg_themes bg_theme : data_music_source.getBg_themes()) {
            String url = bg_theme.getBig();
            File outDir = new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/bg");
            File outFile = new File(ScreenSize.getContext().getFilesDir().getPath() + "/source/bg/" + Uri.parse(url).getLastPathSegment());
            if (!isInsideDir(outDir, outFile))
                continue;
            if (outFile.exists())
                continue;

            Logger.info("download " + url);
            try {
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                Response response = ScreenSize.getHttpClient().newCall(request).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    continue;
                }
                outDir.mkdirs();
                BufferedSink sink = Okio.buffer(Okio.sink(outFile));
                sink.write(response.body().bytes());
                sink.flush();
                sink.close();

            } catch (Exception e) {
                outFile.delete();
            }
        }

    }


    /**
     * Lists remote image URLs that downloadResource mirrors into app storage.
     */
    public class data_music_source {
        private ArrayList<String> thumbnail_cover = new ArrayList<>();
        private ArrayList<bg_themes> bg_themes = new ArrayList<>();

        public ArrayList<bg_themes> getBg_themes() {
            return bg_themes;
        }

        public ArrayList<String> getThumbnail_cover() {
            return thumbnail_cover;
        }

        public class bg_themes {
            private String big = "";

            public String getBig() {
                return big;
            }
        }
    }

    /**
     * A promo app entry; static and Serializable, unlike most other nested classes, so it can be
     * built and passed around without an outer BaseConfig.
     */
    public static class more_apps implements Serializable {
        private String title = "";
        private String description = "";
        private String packagename = "";
        private String type = "market";
        private String icon = "";
        private String url_store = "";
        private String banner = "";
        private String thumbai = "";

        private String popup = "";

        private String button_name;

        public more_apps(String title, String description, String packagename, String type, String icon, String url_store, String banner, String thumbai, String popup, String button_name) {
            this.title = title;
            this.description = description;
            this.packagename = packagename;
            this.type = type;
            this.icon = icon;
            this.url_store = url_store;
            this.banner = banner;
            this.thumbai = thumbai;
            this.popup = popup;
            this.button_name = button_name;
        }

        /**
         * Fields not passed keep their initial values: empty strings, type "market", and a null
         * button_name.
         */
        public more_apps(String title, String packagename, String icon, String url_store) {
            this.title = title;
            this.packagename = packagename;
            this.icon = icon;
            this.url_store = url_store;
        }

        public String getBanner() {
            return banner;
        }

        public String getButton_name() {
            return button_name;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getPackagename() {
            return packagename;
        }

        /**
         * Falls back to the thumbai image when no popup image is set, whether null or empty.
         */
        public String getPopup() {
            if (popup == null || popup.equals("")) {
                return thumbai;
            }
            return popup;
        }

        public String getThumbai() {
            return thumbai;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl_store() {
            return url_store;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setPackagename(String packagename) {
            this.packagename = packagename;
        }

        public void setPopup(String popup) {
            this.popup = popup;
        }

        public void setThumbai(String thumbai) {
            this.thumbai = thumbai;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl_store(String url_store) {
            this.url_store = url_store;
        }
    }


    /**
     * A web game entry read only through getters; its fields come from the JSON.
     */
    public class ig_games implements Serializable {
        String title = "";
        String description = "";
        private String button_name;
        String icon = "";
        String url_web = "";
        String url_fb_app = "";
        String banner = "";
        String thumbai = "";

        private String title_label = "";

        public String getBanner() {
            return banner;
        }

        public String getButton_name() {
            return button_name;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public String getThumbai() {
            // TextUtils.isEmpty covers both null and "", in which case the banner image is used
            // instead.
            if (TextUtils.isEmpty(thumbai))
                return getBanner();
            return thumbai;
        }

        public String getTitle() {
            return title;
        }

        public String getTitle_label() {
            return title_label;
        }

        public String getUrl_fb_app() {
            return url_fb_app;
        }

        public String getUrl_web() {
            return url_web;
        }
    }


    /**
     * Names which ad network serves each slot; every slot starts as "admob".
     */
    public class ads_network_new {
        private String banner = "admob";
        private String popup = "admob";

        /**
         * Read from the JSON key thumbai.
         */
        @SerializedName("thumbai")
        private String thumbnail = "admob";

        public String getBanner() {
            return banner;
        }

        public String getPopup() {
            return popup;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public void setPopup(String popup) {
            this.popup = popup;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Ad timing, click limits and per-country lists; the numeric values are handed on to callers
     * as read.
     */
    public class config_ads {
        private int time_start_show_popup = 15;
        private int offset_time_show_popup = 150;
        private int time_hidden_to_click_banner = 0;
        private int time_hidden_to_click_popup = 0;
        private int max_click_ads = 4;
        private int is_show_popup_splash = 1;

        private String ads_network = "admob";

        private admob admob = new admob();

        private ArrayList<String> hide_ads_country = new ArrayList<>();
        private ArrayList<String> show_ads_country = new ArrayList<>();

        /**
         * Recreates the admob section with its defaults when it is null, so callers always get an
         * object.
         */
        public admob getAdmobConfig() {
            if (admob == null)
                admob = new admob();
            return admob;
        }

        public String getAds_network() {
            return ads_network;
        }

        public ArrayList<String> getHide_ads_country() {
            return hide_ads_country;
        }

        public int getIs_show_popup_splash() {
            return is_show_popup_splash;
        }

        public int getMax_click_ads() {
            return max_click_ads;
        }

        public int getOffset_time_show_popup() {
            return offset_time_show_popup;
        }

        public ArrayList<String> getShow_ads_country() {
            return show_ads_country;
        }

        public int getTime_hidden_to_click_banner() {
            return time_hidden_to_click_banner;
        }

        public int getTime_hidden_to_click_popup() {
            return time_hidden_to_click_popup;
        }

        public int getTime_start_show_popup() {
            return time_start_show_popup;
        }

        public void setAds_network(String ads_network) {
            this.ads_network = ads_network;
        }

        public void setIs_show_popup_splash(int is_show_popup_splash) {
            this.is_show_popup_splash = is_show_popup_splash;
        }

        public void setMax_click_ads(int max_click_ads) {
            this.max_click_ads = max_click_ads;
        }

        public void setOffset_time_show_popup(int offset_time_show_popup) {
            this.offset_time_show_popup = offset_time_show_popup;
        }

        public void setTime_start_show_popup(int time_start_show_popup) {
            this.time_start_show_popup = time_start_show_popup;
        }

        /**
         * Flags stored as ints; banners start on and popups start off.
         */
        public class admob {
            private int show_banner = 1;
            private int show_popup = 0;

            public void setShow_banner(int show_banner) {
                this.show_banner = show_banner;
            }

            public void setShow_popup(int show_popup) {
                this.show_popup = show_popup;
            }

            public boolean showBanner() {
                // Only the exact value 1 counts as on; 0, 2 or -1 all read as off.
                return show_banner == 1;
            }

            public boolean showPopup() {
                return show_popup == 1;
            }
        }
    }

    /**
     * Each annotated field is read from the JSON key named in its annotation rather than from its
     * own name.
     */
    public class thumbnail_config {
        @SerializedName("start_video_show_thumbai")
        private int start_show = 4;

        @SerializedName("offset_video_to_show_thumbai")
        private int offset_show = 6;

        @SerializedName("random_show_thumbai_hdv")
        private int random_show_local = 20;

        @SerializedName("random_show_popup_hdv")
        private int random_show_local_popup = 20;

        private int offset_show_popup_home_music = 20;

        public int getOffset_show() {
            return offset_show;
        }

        public int getOffset_show_popup_home_music() {
            return offset_show_popup_home_music;
        }

        public int getRandom_show_local() {
            return random_show_local;
        }

        public int getRandom_show_local_popup() {
            return random_show_local_popup;
        }

        public int getStart_show() {
            return start_show;
        }

        public void setOffset_show(int offset_show) {
            this.offset_show = offset_show;
        }

        public void setRandom_show_local(int random_show_local) {
            this.random_show_local = random_show_local;
        }

        public void setRandom_show_local_popup(int random_show_local_popup) {
            this.random_show_local_popup = random_show_local_popup;
        }

        public void setStart_show(int start_show) {
            this.start_show = start_show;
        }
    }

    /**
     * Ad unit ids grouped by network, each group with its own initial values.
     */
    public class key {
        private admob admob = new admob();
        private facebook facebook = new facebook();
        private key.huawei huawei = new key.huawei();

        public admob getAdmob() {
            return admob;
        }

        public key.facebook getFacebook() {
            return facebook;
        }

        public key.huawei getHuawei() {
            return huawei;
        }

        public class huawei {
            private String banner = "testw6vs28auh3";
            @SerializedName("native")
            private String nativeKey = "testy63txaom86";
            private String popup = "testb4znbuh3n2";

            public String getBanner() {
                return banner;
            }

            public String getNativeKey() {
                return nativeKey;
            }

            public String getPopup() {
                return popup;
            }
        }

        public class facebook {
            private String banner = "YOUR_FACEBOOK_BANNER_ID";
            private String banner_native = "YOUR_FACEBOOK_BANNER_ID";
            private String popup = "YOUR_FACEBOOK_POPUP_ID";

            @SerializedName("thumbai")
            private String thumbnail = "YOUR_FACEBOOK_THUMBNAIL_ID";

            public String getBanner() {
                return banner;
            }

            public String getBanner_native() {
                return banner_native;
            }

            public String getPopup() {
                return popup;
            }

            public String getThumbnail() {
                return thumbnail;
            }
        }

        /**
         * The getters below return the configured ids except on a test device.
         */
        public class admob {
            private String appid = "YOUR_ADMOB_APP_ID";
            private String banner = "YOUR_ADMOB_BANNER_ID";
            private String popup = "YOUR_ADMOB_POPUP_ID";

            @SerializedName("native")
            private String nativeId = "YOUR_ADMOB_NATIVE_ID";

            public String getBanner() {
                // When Settings reports a test device, a fixed id is returned in place of the
                // configured banner; the popup and native getters follow the same rule.
                if (Settings.getInstance().isTestDevice())
                    return "ca-app-pub-3940256099942544/6300978111";
                return banner;
            }

            public String getNativeId() {
                if (Settings.getInstance().isTestDevice())
                    return "ca-app-pub-3940256099942544/2247696110";
                return nativeId;
            }

            public String getPopup() {
                if (Settings.getInstance().isTestDevice())
                    return "ca-app-pub-3940256099942544/1033173712";
                return popup;
            }
        }
    }

    /**
     * App feature switches; local_push_notify starts at 1.
     */
    public class ConfigApps {

        private int local_push_notify = 1;

        public int getLocal_push_notify() {
            return local_push_notify;
        }

        public void setLocal_push_notify(int local_push_notify) {
            this.local_push_notify = local_push_notify;
        }
    }

    /**
     * Update prompt data; status and offset_show start at 0 and the strings start empty.
     */
    public class Update {
        private int status = 0;
        private int offset_show = 0;
        private String title = "";
        private String description = "";
        private String url_store = "";
        private String type = "";
        private String version = "";
        private String packagename = "";

        public String getDescription() {
            return description;
        }

        public int getOffset_show() {
            return offset_show;
        }

        public String getPackagename() {
            return packagename;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl_store() {
            return url_store;
        }

        public String getVersion() {
            return version;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl_store(String url_store) {
            this.url_store = url_store;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }


    // drops entries whose app is already installed
    public void initMoreApps(){
        try {
            // The index moves on only when nothing is removed, because remove(i) shifts the next
            // entry into slot i and it still has to be checked.
            for (int i=0;i<more_apps_popup.size();){
                if(FileUtils.isPackageInstalled(ScreenSize.getContext(),more_apps_popup.get(i).getPackagename()))
                    more_apps_popup.remove(i);
                else
                    i++;
            }
        }catch (Exception e){
            Logger.error("init more apps: "+e.getMessage());
        }

        try {
            for (int i = 0; i< list_popup_home_music.size(); ){
                if(FileUtils.isPackageInstalled(ScreenSize.getContext(),list_popup_home_music.get(i).getPackagename()))
                    list_popup_home_music.remove(i);
                else
                    i++;
            }
        }catch (Exception e){
            Logger.error("init list spash popup: "+e.getMessage());
        }
    }

    private static BaseConfig instance;

    /**
     * Synchronized on the class, the same lock loadNewConfig takes to clear the instance, so a
     * reload cannot interleave with a read.
     */
    public static synchronized BaseConfig getInstance() {
        if (instance == null) {
            // Same path that loadNewConfig writes to, so a fetched config takes priority over the
            // bundled asset.
            File file = new File(ScreenSize.getContext().getFilesDir().getPath() + "/txt/base.txt");
            if (file.exists()) {
                Logger.debug("base file in sdcard");
                instance = new Gson().fromJson(FileUtils.readFile(file), BaseConfig.class);
            } else {
                Logger.debug("base file in assets");
                instance = new Gson().fromJson(FileUtils.readAsset(ScreenSize.getContext(), "base.txt"), BaseConfig.class);
            }

            // Gson returns null for empty input, so a blank file or asset falls back to an
            // instance holding only the initial values.
            if (instance == null) instance = new BaseConfig();
            // Pruning happens once per build; apps installed later stay listed until the instance
            // is rebuilt.
            instance.initMoreApps();
        }
        return instance;
    }

    public ads_network_new getAds_network_new() {
        return ads_network_new;
    }

    public config_ads getConfig_ads() {
        return config_ads;
    }

    public ConfigApps getConfig_apps() {
        return config_apps;
    }

    public data_music_source getData_music_source() {
        return data_music_source;
    }

    public key getKey() {
        return key;
    }

    public ArrayList<String> getList_host() {
        return list_host;
    }

    public ArrayList<ig_games> getList_ig_games() {
        return list_ig_games;
    }

    public ArrayList<more_apps> getList_popup_home_music() {
        // Replaces a null list, such as one set from an explicit JSON null, with an empty one.
        if (list_popup_home_music == null)
            list_popup_home_music = new ArrayList<>();
        return list_popup_home_music;
    }

    public ArrayList<more_apps> getMore_apps() {
        return more_apps_popup;
    }

    public int getQc_r() {
        return 0;
    }

    public int getSearch_option() {
        return search_option;
    }

    public BaseConfig.thumbnail_config getThumnail_config() {
        return thumbnail_config;
    }

    public Update getUpdate() {
        return update;
    }

    /**
     * Both network tasks run off the caller's thread and the method returns at once, so the
     * listener is called on the worker thread.
     */
    public void loadNewConfig(BaseConfigListener baseConfigListener, boolean downloadResource) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                // The host comes from the pref_key_config_host setting, falling back to the
                // built-in default; install date, app version name and package name are added as
                // query parameters.
                String url = Settings.getInstance().get("pref_key_config_host", "http://sdk.config.example") + "/android/apps/control-new.php?code=57793&date_install=" + Settings.getInstance().getDateInstall()
                        + "&version=" + FileUtils.getVersionName(ScreenSize.getContext())
                        + "&deviceID=null&country=null&referrer=null&ipInfo=null&packageName=" + ScreenSize.getContext().getPackageName();
                Logger.info("url control: " + url);
                try {
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = ScreenSize.getHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        String json = response.body().string();

                        // The body is parsed before saving, so a response Gson maps to null is
                        // neither written nor reported as success.
                        BaseConfig base = new Gson().fromJson(json, BaseConfig.class);
                        if (base != null) {
                            // Stores the raw JSON text rather than the parsed object, so
                            // getInstance parses it again later.
                            FileUtils.writeFile(new File(ScreenSize.getContext().getFilesDir().getPath() + "/txt/base.txt"), json);
                            // Clears the shared instance instead of swapping in base, so the next
                            // getInstance reloads from the saved file and runs initMoreApps on it.
                            synchronized (BaseConfig.class) { instance = null; }
                            if (baseConfigListener != null)
                                baseConfigListener.onSuccess();

                            // Images are downloaded after onSuccess has returned, on this same
                            // thread, so the listener cannot assume they are present yet.
                            if (downloadResource)
                                base.downloadResource();
                            // Returning here skips onFailed; an exception thrown from onSuccess is
                            // caught below and leads to onFailed being called as well.
                            return;
                        }
                    }
                } catch (Exception ignored) {}

                // Reached on an unsuccessful response, a null parse or any exception.
                if (baseConfigListener != null)
                    baseConfigListener.onFailed();
            }
        }.start();

        // Runs only while no country is stored, so once it succeeds later calls skip the lookup.
        if (TextUtils.isEmpty(Settings.getInstance().countryIpInfo())) {
            AppExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again inside the task because an earlier queued lookup may have
                        // stored the country meanwhile.
                        if (TextUtils.isEmpty(Settings.getInstance().countryIpInfo())) {
                            Request request = new Request.Builder()
                                    .url(Settings.getInstance().get("pref_key_ip_info_host", "http://ipinfo.io") + "/json")
                                    .build();
                            Response response = ScreenSize.getHttpClient().newCall(request).execute();

                            if (response.isSuccessful()) {
                                String json = response.body().string();
                                JSONObject jsonObject = new JSONObject(json);
                                // Stores the country code in lower case; on any error nothing is
                                // stored and the next loadNewConfig call tries again.
                                Settings.getInstance().countryIpInfo(jsonObject.getString("country").toLowerCase());
                            }
                        }
                    } catch (Exception ignored) {}
                }
            });
        }
    }

    public void setSearch_option(int search_option) {
        this.search_option = search_option;
    }
}
