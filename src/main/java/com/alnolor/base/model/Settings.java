/*
 * Stores app settings in one private SharedPreferences file and exposes typed getters and setters
 * over it. Each accessor goes through the generic get and put, which choose the storage method
 * from the value's runtime type and fall back to Gson JSON for any other type. Construction opens
 * the file once, because the handle is static, and records the install date if none is stored. The
 * ad check also keeps its result in memory only, not in the file.
 */
package com.alnolor.base.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.ixvodex.media.app.App;

import util.FileUtils;

import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

/**
 * Lưu thông tin ứng dụng
 */
public class Settings {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Settings instance;

    /**
     * Static, so every Settings object shares one handle to the "settings_app" file.
     */
    private static SharedPreferences sharedPreferences;

    private final String KEY_TIME_LAST_POPUP_SPLASH = "pref_key_time_last_popup_splash";
    private final String KEY_TIME_START_APP = "pref_key_time_start_app";
    private final String KEY_DATE_INSTALL = "pref_key_date_install";
    private final String KEY_TIME_SHOW_UPDATE = "pref_key_time_show_update";
    private final String KEY_ADS_TIME_SHOW_POPUP = "pref_key_ads_time_show_popup";
    private final String KEY_PURCHASE_SKU_ = "pref_key_purchase_sku_";
    private final String KEY_FIRST_SHOW_POLICY = "pref_key_first_show_policy";
    private final String KEY_EVENT_ = "pref_key_event_";
    /**
     * Cached result of checkAdsAdmob: -1 means not yet decided, otherwise 2, 1 or 0. It lives in
     * memory per object and is never persisted.
     */
    private int status = -1;
    private final String KEY_COUNTRY_IP_INFO = "pref_key_country_ip_info";
    private final String KEY_DEVICE_ID_AUTO_GEN = "pref_key_device_id_auto_gen";
    private final String KEY_TEST_DEVICE = "pref_key_test_device";
    private final String KEY_SUGGEST_HOST = "pref_key_suggest_host";

    public Settings() {
        if (sharedPreferences == null)
            sharedPreferences = App.getInstance().getSharedPreferences("settings_app", Context.MODE_PRIVATE);

        // Writes the install date only when none is stored, so constructing again does not
        // overwrite it.
        setDateInstall();
    }

    public static Settings getInstance() {
        if (instance == null)
            instance = new Settings();
        return instance;
    }

    /**
     * Decides once and then returns the cached status. The first call has a 1-in-5 chance
     * (nextInt(5) == 0) of giving 2. Otherwise it gives 1 when the stored country matches a
     * configured entry or the list holds "all". Example: list ["vn","us"] and country "VN" gives
     * 1, because matching ignores case.
     */
    public int checkAdsAdmob() {
        if (status == -1) {
            Random r = new Random();
            if (r.nextInt(5) == 0) {
                status = 2;
                return 2;
            }
        }

        // Reached only when the random roll did not pick 2.
        if (status == -1) {
            try {
                String country = countryIpInfo();
                for (String str : BaseConfig.getInstance().getConfig_ads().getShow_ads_country()) {
                    if (str.equalsIgnoreCase("all") || country.equalsIgnoreCase(str)) {
                        status = 1;
                        return 1;
                    }
                }
            } catch (Exception ignored) {
            }
            // No match, an empty list or any exception while reading the config all give 0.
            status = 0;
        }
        return status;
    }
    /**
     * Đánh dấu đã hiện Policy
     */
    public void checkFirstShowPolicy() {
        // Stores false, so isFirstShowPolicy, which defaults to true, reports that the policy has
        // been shown.
        put(KEY_FIRST_SHOW_POLICY, false);
    }

    public void clear() {
        // Removes every key, including the device id and install date. The next deviceId call
        // makes a new UUID, while the in-memory status stays as it was.
        sharedPreferences.edit().clear().apply();
    }

    public void countryIpInfo(String info) {
        put(KEY_COUNTRY_IP_INFO, info);
    }

    public String deviceId() {
        // A UUID is generated only when the stored id is missing or empty, so the id stays the
        // same across launches until clear.
        if (TextUtils.isEmpty(get(KEY_DEVICE_ID_AUTO_GEN, "")))
            put(KEY_DEVICE_ID_AUTO_GEN, UUID.randomUUID().toString());
        return get(KEY_DEVICE_ID_AUTO_GEN, "");
    }

    public boolean eventPushed(String event) {
        // Spaces become underscores, so "app open" and "app_open" share one flag.
        return get(KEY_EVENT_ + event.replaceAll(" ", "_"), false);
    }

    /**
     * The branch is chosen from defaultValue's class, so the default must match the stored type:
     * pass 0L for a long, not 0. A mismatch makes the getter throw, and the catch returns the
     * default.
     */
    public <T> T get(String key, T defaultValue) {
        try {
            if (defaultValue.getClass() == String.class) return (T) sharedPreferences.getString(key, (String) defaultValue);
            else if (defaultValue.getClass() == Boolean.class) return (T) (Boolean) sharedPreferences.getBoolean(key, (Boolean) defaultValue);
            else if (defaultValue.getClass() == Float.class) return (T) (Float) sharedPreferences.getFloat(key, (Float) defaultValue);
            else if (defaultValue.getClass() == Integer.class) return (T) (Integer) sharedPreferences.getInt(key, (Integer) defaultValue);
            else if (defaultValue.getClass() == Long.class) return (T) (Long) sharedPreferences.getLong(key, (Long) defaultValue);
            else {
                Gson gson = new Gson();
                // Other types were stored by put as JSON. A missing key reads as "", which Gson
                // parses to null, so the default is returned.
                Object t = gson.fromJson(sharedPreferences.getString(key, ""), defaultValue.getClass());
                if (t == null) return defaultValue;
                else return (T) t;
            }
        } catch (Exception e) {
            // A null defaultValue also lands here and comes back as null.
            return defaultValue;
        }
    }

    /**
     * @return Ngày cài ứng dụng
     */
    public String getDateInstall() {
        // Recreates the date when it is empty, for example after clear.
        String dateInstall = get(KEY_DATE_INSTALL, "");
        if (dateInstall.equals(""))
            setDateInstall();
        return get(KEY_DATE_INSTALL, "");
    }

    public long getTimeShowPopup() {
        return get(KEY_ADS_TIME_SHOW_POPUP, 0L);
    }

    public long getTimeShowUpdate() {
        return get(KEY_TIME_SHOW_UPDATE, 0L);
    }

    public long getTimeStartApp() {
        return get(KEY_TIME_START_APP, 0L);
    }

    public boolean isFirstShowPolicy() {
        return get(KEY_FIRST_SHOW_POLICY, true);
    }

    public boolean isPurChase(String itemCode) {
        return get(KEY_PURCHASE_SKU_ + itemCode, false);
    }

    /**
     * @return Có phải device test không
     */
    public boolean isTestDevice() {
        // Only a stored 2 counts. An unset value (0) and a stored 1 both give false.
        return get(KEY_TEST_DEVICE, 0) == 2;
    }

    /**
     * Chooses the editor method with instanceof, in the same type order that get reads back. Any
     * failure is swallowed, and the value is then not saved.
     */
    public <T> void put(String key, T val) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (val instanceof String) editor.putString(key, (String) val);
            else if (val instanceof Boolean) editor.putBoolean(key, (Boolean) val);
            else if (val instanceof Integer) editor.putInt(key, (Integer) val);
            else if (val instanceof Long) editor.putLong(key, (Long) val);
            else if (val instanceof Float) editor.putFloat(key, (Float) val);
            else {
                Gson gson = new Gson();
                editor.putString(key, gson.toJson(val));
            }
            // apply updates the in-memory map at once and writes to disk in the background.
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    public void remove(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Lưu ngày cài đặt app
     */
    public void setDateInstall() {
        String dateInstall = get(KEY_DATE_INSTALL, "");
        // Saves only on the first call, so the install date never moves.
        if (!dateInstall.equals("")) return;
        // chưa có date thì mới lưu

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, which is why the next line adds 1.
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        String dateFormat = year + "-" + FileUtils.padNumber(month + 1) + "-" + FileUtils.padNumber(day);

        put(KEY_DATE_INSTALL, dateFormat);
    }

    public void setEventPushed(String event) {
        put(KEY_EVENT_ + event.replaceAll(" ", "_"), true);
    }

    public void setPurchase(String itemCode, boolean val) {
        put(KEY_PURCHASE_SKU_ + itemCode, val);
    }

    public void setTimeShowPopup(long time) {
        put(KEY_ADS_TIME_SHOW_POPUP, time);
    }

    public void setTimeShowUpdate(long time) {
        put(KEY_TIME_SHOW_UPDATE, time);
    }

    public void setTimeStartApp(long time) {
        put(KEY_TIME_START_APP, time);
    }

    public void startApp() {
        // Records the launch time and then resets the popup time.
        setTimeStartApp(System.currentTimeMillis());
        // The int 0 widens to the long parameter, so it is stored as a Long and getTimeShowPopup's
        // 0L read matches it.
        setTimeShowPopup(0);
    }

    /**
     * @return Trạng thái test device
     * <p>
     * 0: chưa đặt
     * 1: không phải device test
     * 2: device test
     */
    public int testDevice() {
        return get(KEY_TEST_DEVICE, 0);
    }

    public long timeLastPopupSplash() {
        return get(KEY_TIME_LAST_POPUP_SPLASH, 0L);
    }

    public String countryIpInfo() {
        return get(KEY_COUNTRY_IP_INFO, "");
    }

    public void testDevice(boolean isTest) {
        // Stores 2 or 1, so 0 means only that the value was never set.
        put(KEY_TEST_DEVICE, isTest ? 2 : 1);
    }

    public void timeLastPopupSplash(long time) {
        put(KEY_TIME_LAST_POPUP_SPLASH, time);
    }

    /**
     * Address of the search-suggestion server, without a trailing slash.
     */
    public String getSuggestHost() {
        // This default applies only while no host is stored.
        return get(KEY_SUGGEST_HOST, "http://suggestqueries.google.com");
    }

    public void setSuggestHost(String host) {
        // Stored as given, with no check for a trailing slash.
        put(KEY_SUGGEST_HOST, host);
    }
}
