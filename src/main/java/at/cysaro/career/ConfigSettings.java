/*
 * Holds the app-wide constants for the job pages: a chain of URLs built from one host, HTTP header
 * names and values, the custom scheme, the database directory name and the JavaScript bridge name.
 * It also holds lazily created shared objects. Activities call getHttpHeaders for every page load,
 * getUserAgent when setting up a WebView, and the two typeface getters when styling titles and
 * buttons. The header map and both typefaces are static fields filled on the first call and reused
 * by every later caller, so whatever the first call produces is kept for the life of the process.
 */
package at.cysaro.career;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.webkit.WebView;

import at.cysaro.career.helper.DeviceHelper;
import at.cysaro.career.helper.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigSettings {

    /**
     * Definition of the log level.
     */
    public final static int LOG_LEVEL = 3;

    private static final String LOG_TAG = ConfigSettings.class.getSimpleName();

    /**
     * Definition of the URL.
     */
    public static final String CONFIG_HOST = "mobil.newspaper.example";

    /**
     * Every page URL below derives from this base, so changing CONFIG_HOST moves all of them; for
     * example CONFIG_RESULT_URL is this base plus jobstandard/Search.
     */
    public static final String CONFIG_BASE_URL = String.format("http://%s/", CONFIG_HOST);

    public static final String CONFIG_URL = CONFIG_BASE_URL + "jobstandard";

    public static final String CONFIG_RESULT_URL = CONFIG_URL + "/Search";

    public static final String CONFIG_FAVORITE_URL = CONFIG_URL + "/Favorite";

    public static final String CONFIG_LICENSES_URL = CONFIG_URL + "/Home/Licenses";

    /**
     * The template takes a String and then an int; a non-integer argument for %d makes
     * String.format throw IllegalFormatConversionException.
     */
    public static final String CONFIG_CATEGORY_OPTIONS_URL = CONFIG_URL + "/Filter/CategoryOptions?categoryName=%s&categoryId=%d";

    /**
     * Both the job id and the title fill %s slots as given, with no URL encoding here, and a null
     * argument becomes the text null.
     */
    public static final String CONFIG_TEXT_VERSION = CONFIG_URL + "/Text/TextDetail?jobId=%s&title=%s";

    public static final String CONFIG_FULL_VERSION = "http://newspaper.example/permanent/Stellenmarkt";


    /**
     * Definition of the HTTP Header Keys or Values.
     */
    public static final String HTTP_HEADER_DEVICE_KEY = "X-cysaRo-Device";

    public static final String HTTP_HEADER_DEVICE_VALUE = "AndroidJobStandard";

    public static final String HTTP_HEADER_APPVERSION_KEY = "X-cysaRo-AppVersion";

    public static final String HTTP_HEADER_APPVERSION_VALUE = "1.1";

    public static final String HTTP_HEADER_PIXELRATIO_KEY = "X-cysaRo-PixelRatio";

    /**
     * Built once by getHttpHeaders and shared by all callers; null means it has not been built
     * yet.
     */
    private static Map<String, String> httpHeaders;

    /**
     * Each cached font stays null until its getter first runs and is never null after that,
     * because the fallback also assigns a value.
     */
    private static Typeface helvetica = null;

    private static Typeface helveticaBold = null;

    public static final String CYSARO_CAREER_SCHEME = "derstandardcareer";

    public static final String DATABASE_DIR = "database";

    public static final String JS_OBJECT = "ds_android_js_interface";

    /**
     * Definition Regex
     */
    public static final String CYSARO_REGEX = "^https?://(?:(?:ipad|mobil)\\.)?(?:newspaper|paper-two|paper-three)\\.[^.]+/(?:kursinfo|depotportfolio|fondscontainer"
            + "|sporttabellen|wetter|kino|login|permanent)(?:/.*)?$";

    public static final String CONFIG_SPRING_MOBILE_APP_NAME = "JobStandardApp_Android";

    public static final String CONFIG_SPRING_MOBILE_SITE = "a1-stand";

    public static Map<String, String> getHttpHeaders(Activity activity) {
        // just create the static httpHeader field one time, it's the same for
        // all
        // webviews / pages
        if (httpHeaders == null) {
            httpHeaders = new HashMap<String, String>();

            httpHeaders.put("NativeClient", "Android");
            httpHeaders.put(HTTP_HEADER_DEVICE_KEY, HTTP_HEADER_DEVICE_VALUE);
            httpHeaders.put(HTTP_HEADER_APPVERSION_KEY,
                    HTTP_HEADER_APPVERSION_VALUE);
            // The pixel ratio comes from the Activity passed on the first call only; later calls
            // with a different activity still get this first value.
            httpHeaders.put(HTTP_HEADER_PIXELRATIO_KEY,
                    String.valueOf(DeviceHelper.getDensity(activity)));

            Log.d(LOG_TAG, "getHTTPHeaders " + httpHeaders);
        }

        // Callers get a read-only view, so a put on the returned map throws instead of changing
        // the shared headers.
        return Collections.unmodifiableMap(httpHeaders);
    }

    /**
     * postfix Android identifier to the UserAgentString.
     *
     * @param wv the web view whose user agent is extended
     * @return the extended user agent
     */
    public static String getUserAgent(WebView wv) {
        // Reads the WebView's current agent and appends a space, the scheme and /Android, so an
        // agent X becomes X derstandardcareer/Android; each call appends the suffix again to
        // whatever the WebView currently reports.
        String userAgentString = wv.getSettings().getUserAgentString();
        String userAgentAppend = " " + ConfigSettings.CYSARO_CAREER_SCHEME + "/Android";

        return userAgentString + userAgentAppend;
    }

    public static Typeface getHelveticaNeue(Context context) {

        // Any failure loading the asset falls back to Typeface.DEFAULT, and the fallback is cached
        // too, so the asset is not tried again.
        if (helvetica == null) {
            try {
                ConfigSettings.helvetica = Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLTStd-Roman.otf");
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error Helvetica.TTF init using default");
                ConfigSettings.helvetica = Typeface.DEFAULT;
            }
        }

        return helvetica;
    }

    public static Typeface getHelveticaNeueBlackCondensed(Context context) {
        // Same lazy pattern as getHelveticaNeue, with Typeface.DEFAULT_BOLD as the fallback.
        if (helveticaBold == null) {
            try {
                ConfigSettings.helveticaBold = Typeface.createFromAsset(context.getAssets(), "HelveticaNeueLTStd-BlkCn.otf");
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error HelveticaB.TTF init using default");
                ConfigSettings.helveticaBold = Typeface.DEFAULT_BOLD;
            }
        }

        return helveticaBold;
    }
}
