/*
 * Stand-in for the survey server's client, which no package registry serves. It does the server's
 * part on the device: its caller configures it with the app's name, the site and the sample payload
 * that the server would deliver. The device id is made once and kept; setNextCheck records when
 * the next invitation may come, and getNextCheck answers the payload with the seconds left until
 * then. Callbacks are answered at once, on the calling thread.
 */
package de.spring.mobile.qsi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class QSIClient {

    public static final String LIBRARY_VERSION = "1.0";

    private static final String PREFERENCES = "QSIClient";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_NEXT_CHECK = "nextCheck";

    public interface Callback<T> {
        void success(T result);

        void error(Throwable throwable);
    }

    public static class AppInfo {
        private final String appName;
        private final String appVersion;
        private final String siteName;

        AppInfo(String appName, String appVersion, String siteName) {
            this.appName = appName;
            this.appVersion = appVersion;
            this.siteName = siteName;
        }

        public String getAppName() {
            return appName;
        }

        public String getLibraryVersion() {
            return LIBRARY_VERSION;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getSiteName() {
            return siteName;
        }
    }

    public static class Nextcheck {
        private final String payLoad;
        private final long delta;

        Nextcheck(String payLoad, long delta) {
            this.payLoad = payLoad;
            this.delta = delta;
        }

        public String getPayLoad() {
            return payLoad;
        }

        /** Seconds until the next invitation may come; zero or less when it is due. */
        public long getDelta() {
            return delta;
        }
    }

    private final Context context;
    private final String appName;
    private final String site;
    private final String samplePayload;

    public QSIClient(Context context, String appName, String site, String samplePayload) {
        this.context = context;
        this.appName = appName;
        this.site = site;
        this.samplePayload = samplePayload;
    }

    public void getAppInfo(Callback<AppInfo> callback) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            callback.success(new AppInfo(appName, version, site));
        } catch (PackageManager.NameNotFoundException e) {
            callback.error(e);
        }
    }

    public void getDeviceIdentifier(Callback<String> callback) {
        String id = preferences().getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences().edit().putString(KEY_DEVICE_ID, id).apply();
        }
        callback.success(id);
    }

    public void getNextCheck(Callback<Nextcheck> callback) {
        long due = preferences().getLong(KEY_NEXT_CHECK, 0);
        callback.success(new Nextcheck(samplePayload, (due - System.currentTimeMillis()) / 1000));
    }

    /** No invitation is due for the next nc seconds. */
    public void setNextCheck(long nc, Callback<Void> callback) {
        preferences().edit().putLong(KEY_NEXT_CHECK, System.currentTimeMillis() + nc * 1000).apply();
        callback.success(null);
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
