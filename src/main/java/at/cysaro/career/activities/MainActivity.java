/*
 * Runs a screen that hosts a job-search web app in a WebView and surrounds it with native chrome:
 * an action bar, a sub header with a favorite toggle, a bottom bar, and a two-sided sliding menu
 * for navigation and filters. Native code talks to the page by loading javascript: URLs. The page
 * answers through SKJavascriptInterface, whose methods hop to the UI thread, and through
 * custom-scheme URLs that ContentWebViewClient passes to handleCysaRoCareerScheme. That handler
 * sets currentPage, and its PageEnum flags decide bar visibility and what onPrepareOptionsMenu
 * shows. Menu URLs and filter categories are fetched lazily and cached, and UI state is saved in
 * onSaveInstanceState and restored in onCreate and onPostCreate.
 */
package at.cysaro.career.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.cysaro.career.ConfigSettings;
import at.cysaro.career.R;
import at.cysaro.career.activities.base.BaseActivity;
import at.cysaro.career.adapter.FilterMenuAdapter;
import at.cysaro.career.adapter.MainMenuAdapter;
import at.cysaro.career.helper.DialogHelper;
import at.cysaro.career.helper.DocumentHelper;
import at.cysaro.career.helper.Log;
import at.cysaro.career.helper.StandardCareerSchemeConstants;
import at.cysaro.career.helper.StandardCareerSchemeConstants.HostEnum;
import at.cysaro.career.helper.StandardCareerSchemeConstants.PageEnum;
import at.cysaro.career.model.JobAdDetail;
import at.cysaro.career.slidingmenu.SlidingMenu;
import at.cysaro.career.view.FilterMenuItemView;
import at.cysaro.career.view.FilterMenuItemView.FilterMenuItemType;
import at.cysaro.career.view.MainMenuItemView;
import at.cysaro.career.view.MainMenuItemView.MainMenuItemType;
import at.cysaro.career.view.TypefaceSpan;
import at.cysaro.career.web.ContentWebChromeClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import de.spring.mobile.SpringMobile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for several sources: clicks on the bottom bar buttons, the
 * favorite icon and the WebView wrapper; item clicks from both sliding-menu lists; touches on the
 * WebView; and delete requests coming from the filter menu adapter.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, View.OnTouchListener, FilterMenuAdapter.OnDeleteListener {

    /**
     * Request code passed by startFilterOptionActivity; onActivityResult reacts only when both
     * this code and FilterOptionActivity.RESULT_FILTER_OPTION come back.
     */
    private static final int FILTER_OPTION_REQUEST_CODE = 1;

    /**
     * Each key is written in onSaveInstanceState and read back by one of the init methods; a key's
     * reads and writes must stay paired, or the restored value silently falls back to the Bundle
     * default (false or null).
     */
    private static final String KEY_FILTER_MENU_OPEN = "filterMenuOpen";
    private static final String KEY_MAIN_MENU_OPEN = "mainMenuOpen";
    private static final String KEY_MAIN_MENU_URLS = "mainMenuUrls";
    private static final String KEY_ROOT_URLS = "rootURLs";

    /**
     * Page identity keys; the page and job id are read in initFields, and the titles in
     * initActionBar.
     */
    private static final String KEY_CURRENT_PAGE = "currentPage";
    private static final String KEY_CURRENT_TITLE = "currentTitle";
    private static final String KEY_CURRENT_SUB_TITLE = "currentSubTitle";
    private static final String KEY_CURRENT_JOB_ID = "currentJobId";

    /**
     * Visibility and button-state keys; most are read in initActionBar and initBottomBar, and
     * KEY_FILTER_ALTERED in initFields.
     */
    private static final String KEY_SHOW_ACTION_BAR = "showActionBar";
    private static final String KEY_SHOW_SUB_HEADER = "showSubHeader";
    private static final String KEY_SHOW_BOTTOM_BAR = "showBottomBar";
    private static final String KEY_SHOW_NEXT_BUTTON = "showNextButton";
    private static final String KEY_SHOW_PREV_BUTTON = "showPrevButton";
    private static final String KEY_IS_ZOOMED = "isZoomed";
    private static final String KEY_VALID_JOB = "validJob";
    private static final String KEY_SHOW_FAVORITE = "showFavorite";
    private static final String KEY_IS_FAVORITE = "isFavorite";
    private static final String KEY_FILTER_ALTERED = "filterAltered";

    /**
     * Restored in initFields so the filter icon chosen in onPrepareOptionsMenu survives recreation
     * before the page reports options again.
     */
    private static final String KEY_HAS_FILTER = "hasFilter";

    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Created lazily on the first WebView touch in onTouch, then reused for every later event.
     */
    private GestureDetector gestureDetector;

    /**
     * Non-null while the splash view is still attached; hideSplashscreen removes it and sets this
     * to null. onBackPressed, onPageStarted and the CURRENT_PAGE branch test for null to tell
     * whether the splash phase is over.
     */
    private View vSplashscreen;
    /**
     * ContentWebView.
     */
    private WebView wvContent;

    /**
     * Set to HOME on a fresh start, restored from the Bundle otherwise, and changed by the
     * CURRENT_PAGE scheme message, menu clicks and external navigation; its PageEnum flags gate
     * buttons, menus and bars.
     */
    private StandardCareerSchemeConstants.PageEnum currentPage;

    /**
     * Written only by setCurrentPage; navigateBack uses it to choose the list page to return to
     * from DETAIL. It is not saved, so it is null after recreation until the next CURRENT_PAGE
     * message.
     */
    private StandardCareerSchemeConstants.PageEnum previousPage;
    /**
     * Left menu.
     */
    private SlidingMenu mainMenu;
    /**
     * Left menu items.
     */
    private MainMenuAdapter mainMenuAdapter;
    /**
     * Right menu items.
     */
    private FilterMenuAdapter filterMenuAdapter;
    /**
     * Navigation Buttons (Next/Previous).
     */
    private boolean nextItemEnabled;
    /**
     * The page reports these flags via CHANGE_NAVIGATION_BUTTONS; onPrepareOptionsMenu shows each
     * button only if its flag is set and currentPage.isButtonAllowed agrees.
     */
    private boolean prevItemEnabled;
    /**
     * The sub header containing the favorite button.
     */
    private RelativeLayout subHeader;
    /**
     * The bottom bar.
     */
    private LinearLayout llBottomBar;
    /**
     * The job details from the webview.
     */
    private JobAdDetail currentJobAdDetail;
    /**
     * Whether a valid JobAdDetail has been passed from the webview.
     */
    private boolean validJobDetail = true;
    /**
     * Analytics.
     */
    private SpringMobile spring;

    /**
     * Menu position index mapped to URL, as reported by the page. While null, menu opening, the
     * home button and onPageFinished each ask the page for it again.
     */
    private Map<Integer, String> mainMenuUrls;

    /**
     * Insertion-ordered map from category id to menu row; key 0 always holds the header, so a size
     * of 1 or less means no categories have arrived yet.
     */
    private Map<Integer, FilterMenuItemView> filterMenuItems;

    /**
     * Set when the filter changes while a sliding menu is open; the closed listener (or initFields
     * after recreation) runs the page reload and then clears it.
     */
    private boolean filterAltered;

    /**
     * Raw string reported by the page through setOfficePlace; it is compared as text against
     * category ids in setFilterOptions and against the categoryId query parameter in
     * shouldOverrideUrlLoading.
     */
    private String officePlaceId = "";

    /**
     * True when the last setFilterOptions attached at least one option to a known category;
     * onPrepareOptionsMenu then uses the "has items" filter icon.
     */
    private boolean hasFilter = false;

    /**
     * URLs at which back leaves the activity instead of navigating the WebView. The set starts
     * with the three config URLs and grows with every URL received by setMainMenuUrls.
     */
    private Set<String> rootURLs;

    /**
     * Sets up views in a dependency order. The sliding menus are not built here but in
     * onPostCreate, so mainMenu is null during this method and in any callback that runs before
     * onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden while the splash is shown; hideSplashscreen shows it again once the first page
        // finishes.
        getSupportActionBar().hide();

        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.activity_main);
        showSplashscreen();

        // Must run before initFields, which may call wvContent.loadUrl when restoring a pending
        // filter change.
        initWebView(savedInstanceState);
        initFields(savedInstanceState);

        // rlProgress is the progress overlay used by the inherited showProgress and hideProgress;
        // it must be assigned before showProgress is called.
        rlProgress = (RelativeLayout) this.findViewById(R.id.rlProgress);
        showProgress(false);

        // Runs after initFields because it uses subHeader to restore the favorite icon and sub
        // header text.
        initActionBar(savedInstanceState);
        initBottomBar(savedInstanceState);

        initRootURLs(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A null URL means no page is loaded yet, so the home page is requested; otherwise the
        // overlay shown in onCreate is hidden directly.
        if (wvContent.getUrl() == null) {
            loadHome();
        } else {
            hideProgress();
        }

        // The menus are built last; from here on the null checks on mainMenu elsewhere in the
        // class pass.
        initSlidingMenus(savedInstanceState);

    }

    /**
     * Initilizes the member fields.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    private void initFields(Bundle savedInstanceState) {
        subHeader = (RelativeLayout) this.findViewById(R.id.subHeader);
        // Favorite taps go to onClick, which acts only when currentPage is DETAIL.
        subHeader.findViewById(R.id.ivFavorite).setOnClickListener(this);

        if (savedInstanceState != null) {
            // The page is restored only if the saved string exists. onSaveInstanceState always
            // writes it, so on a normal restore currentPage is set.
            if (savedInstanceState.getString(KEY_CURRENT_PAGE) != null) {
                currentPage = PageEnum
                        .fromString(savedInstanceState.getString(KEY_CURRENT_PAGE));
            }

            // Only the id is kept across recreation. onSaveInstanceState writes an empty string
            // when there is no detail, and getString then returns non-null, so a detail object
            // with only an id is rebuilt here either way.
            if (savedInstanceState.getString(KEY_CURRENT_JOB_ID) != null) {
                currentJobAdDetail = new JobAdDetail();
                currentJobAdDetail
                        .setId(savedInstanceState.getString(KEY_CURRENT_JOB_ID));
            }

            // Bundle keys are the menu indices turned into strings by onSaveInstanceState; each is
            // parsed back, so the saved key "3" becomes the map entry 3.
            if (savedInstanceState.getBundle(KEY_MAIN_MENU_URLS) != null) {
                mainMenuUrls = new HashMap<Integer, String>();
                Bundle mainMenuBundle = savedInstanceState
                        .getBundle(KEY_MAIN_MENU_URLS);
                for (String key : mainMenuBundle.keySet()) {
                    mainMenuUrls.put(Integer.parseInt(key),
                            mainMenuBundle.getString(key));
                }
            }

            if (savedInstanceState.getBoolean(KEY_SHOW_SUB_HEADER)) {
                subHeader.setVisibility(View.VISIBLE);
            } else {
                subHeader.setVisibility(View.GONE);
            }

            filterAltered = savedInstanceState.getBoolean(KEY_FILTER_ALTERED);

            hasFilter = savedInstanceState.getBoolean(KEY_HAS_FILTER);

            // Replays a filter change that was still pending when the activity was destroyed. The
            // reload target depends on the page: RESULT reloads count and list, HOME only the
            // count.
            if (filterAltered) {
                if (currentPage == StandardCareerSchemeConstants.PageEnum.RESULT) {
                    wvContent
                            .loadUrl("javascript:NativeClientHelper.receiveReloadJobCountWithJobList()");
                } else if (currentPage == StandardCareerSchemeConstants.PageEnum.HOME) {
                    wvContent
                            .loadUrl("javascript:NativeClientHelper.receiveReloadJobCount()");
                }

                filterAltered = false;
            }
        } else {
            currentPage = PageEnum.HOME;
        }
        // Reset here; initActionBar runs afterwards and restores them from the Bundle when there
        // is one.
        nextItemEnabled = false;
        prevItemEnabled = false;

        // Analytics client used only by sendSpringContentPath.
        spring = new SpringMobile(ConfigSettings.CONFIG_SPRING_MOBILE_SITE,
                ConfigSettings.CONFIG_SPRING_MOBILE_APP_NAME, this);
    }

    /**
     * When restoring, the saved list becomes the set again, including URLs learned from
     * setMainMenuUrls. Otherwise the set is seeded with the search, favorites and licenses URLs.
     */
    private void initRootURLs(Bundle savedInstanceState) {
        if (savedInstanceState != null
                && savedInstanceState.getStringArrayList(KEY_ROOT_URLS) != null) {
            rootURLs = new HashSet<String>(
                    savedInstanceState.getStringArrayList(KEY_ROOT_URLS));
        } else {
            rootURLs = new HashSet<String>();
            rootURLs.add(ConfigSettings.CONFIG_URL);
            rootURLs.add(ConfigSettings.CONFIG_FAVORITE_URL);
            rootURLs.add(ConfigSettings.CONFIG_LICENSES_URL);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Current Page.
        outState.putString(KEY_CURRENT_JOB_ID,
                currentJobAdDetail != null ? currentJobAdDetail.getId() : "");
        // The job id above is written before this line; currentPage must be non-null here, which
        // initFields ensures in both the fresh and the normal restore path.
        outState.putString(KEY_CURRENT_PAGE, currentPage.getValue());
        outState.putString(KEY_CURRENT_TITLE, getSupportActionBar().getTitle().toString());
        // Saved from the TextView itself, so whatever text the page last pushed via
        // setSubHeaderText is restored.
        outState.putString(KEY_CURRENT_SUB_TITLE,
                ((TextView) subHeader.findViewById(R.id.tvSearchResult))
                        .getText().toString());
        // Copied to an ArrayList because a Bundle stores string lists, not sets.
        outState.putStringArrayList(KEY_ROOT_URLS, new ArrayList<String>(
                rootURLs));
        // Written only when the page has reported its URLs. If the key is missing on restore,
        // mainMenuUrls stays null and the URLs are fetched again.
        if (mainMenuUrls != null) {
            Bundle mainMenuUrlsBundle = new Bundle();
            for (Map.Entry<Integer, String> entry : mainMenuUrls.entrySet()) {
                mainMenuUrlsBundle.putString(entry.getKey().toString(),
                        entry.getValue());
            }

            outState.putBundle(KEY_MAIN_MENU_URLS, mainMenuUrlsBundle);
        }
        // Menu.
        outState.putBoolean(KEY_MAIN_MENU_OPEN, mainMenu.isMenuShowing()
                && !mainMenu.isSecondaryMenuShowing());
        // The main menu counts as open only when the secondary menu is not showing, so at most one
        // of the two flags is true and initSlidingMenus reopens at most one menu. mainMenu must
        // exist, which holds once onPostCreate has run.
        outState.putBoolean(KEY_FILTER_MENU_OPEN,
                mainMenu.isSecondaryMenuShowing());
        // Visibility.
        outState.putBoolean(KEY_SHOW_ACTION_BAR, getSupportActionBar()
                .isShowing());
        outState.putBoolean(KEY_SHOW_SUB_HEADER,
                subHeader.getVisibility() == View.VISIBLE);
        outState.putBoolean(KEY_SHOW_BOTTOM_BAR,
                llBottomBar.getVisibility() == View.VISIBLE);
        // Buttons.
        outState.putBoolean(KEY_SHOW_NEXT_BUTTON, nextItemEnabled);
        outState.putBoolean(KEY_SHOW_PREV_BUTTON, prevItemEnabled);
        // Zoom state lives in a WebView tag, and isZoomedIn reads it back.
        outState.putBoolean(KEY_IS_ZOOMED, isZoomedIn());
        outState.putBoolean(KEY_VALID_JOB, validJobDetail);

        outState.putBoolean(KEY_FILTER_ALTERED, filterAltered);
        outState.putBoolean(KEY_HAS_FILTER, hasFilter);

        ImageView ivFavorite = (ImageView) subHeader
                .findViewById(R.id.ivFavorite);
        outState.putBoolean(KEY_SHOW_FAVORITE,
                ivFavorite.getVisibility() == View.VISIBLE);
        // The favorite state can only be read from the tag holding the drawable id; a null tag
        // counts as not favorite.
        outState.putBoolean(
                KEY_IS_FAVORITE,
                (ivFavorite.getTag() != null && R.drawable.favorite_active == (Integer) ivFavorite
                        .getTag()));
    }

    /**
     * Initializes the actionbar.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    @SuppressWarnings("deprecation")
    private void initActionBar(Bundle savedInstanceState) {
        // Fixed action bar background; the deprecated getColor(int) is used, hence the
        // suppression.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(
                        R.color.actionbar_background)));

        // Home clicks arrive in onOptionsItemSelected as android.R.id.home, which either opens the
        // left menu or navigates back.
        getSupportActionBar().setHomeButtonEnabled(true);

        if (savedInstanceState != null) {
            // onCreate has already hidden the bar, so a saved "shown" state is not re-applied
            // here; the bar is shown later by hideSplashscreen or by page messages.
            if (!savedInstanceState.getBoolean(KEY_SHOW_ACTION_BAR)) {
                getSupportActionBar().hide();
            }

            setTitle(savedInstanceState.getString(KEY_CURRENT_TITLE));

            // Restores the page-reported navigation flags, then invalidates so
            // onPrepareOptionsMenu redraws the arrows.
            prevItemEnabled = savedInstanceState
                    .getBoolean(KEY_SHOW_PREV_BUTTON);
            nextItemEnabled = savedInstanceState
                    .getBoolean(KEY_SHOW_NEXT_BUTTON);

            invalidateOptionsMenu();
            setSubHeaderText(savedInstanceState.getString(KEY_CURRENT_SUB_TITLE));

            // The tag is set along with the image because onClick and onSaveInstanceState read the
            // favorite state only from the tag.
            if (savedInstanceState.getBoolean(KEY_SHOW_FAVORITE)) {
                ImageView ivFavorite = (ImageView) subHeader
                        .findViewById(R.id.ivFavorite);
                ivFavorite.setVisibility(View.VISIBLE);

                int resId = R.drawable.favorite_inactive;
                if (savedInstanceState.getBoolean(KEY_IS_FAVORITE)) {
                    resId = R.drawable.favorite_active;
                }
                ivFavorite.setImageResource(resId);
                ivFavorite.setTag(resId);
            }
        }
    }

    /**
     * Initializes the WebView.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void initWebView(Bundle savedInstanceState) {
        // The bridge object the page scripts call; every callback in it is redirected to the UI
        // thread.
        SKJavascriptInterface jsInterface = new SKJavascriptInterface();

        wvContent = (WebView) this.findViewById(R.id.wvContent);
        // The displays_home tag is kept in step with the page in the CURRENT_PAGE branch of
        // handleCysaRoCareerScheme.
        wvContent.setTag(R.id.displays_home, true);
        wvContent.getSettings().setUserAgentString(
                ConfigSettings.getUserAgent(wvContent));
        // JavaScript is required because all native-to-page calls in this class are javascript:
        // URLs, and replies come through the added interface.
        wvContent.getSettings().setJavaScriptEnabled(true);
        // Zoom stays off until a DETAIL page enables it in handleCysaRoCareerScheme; navigateBack
        // turns it off again.
        wvContent.getSettings().setSupportZoom(false);
        // DOM storage and the database are enabled so the page can keep local data; its database
        // directory is set below under the app's private storage.
        wvContent.getSettings().setDomStorageEnabled(true);
        wvContent.getSettings().setUseWideViewPort(true);
        wvContent.getSettings().setDatabaseEnabled(true);
        wvContent.addJavascriptInterface(jsInterface,
                ConfigSettings.JS_OBJECT);
        wvContent.setHorizontalScrollBarEnabled(false);
        wvContent.setVerticalScrollbarOverlay(true);
        /**
         * WebClient.
         */
        wvContent.setWebViewClient(new ContentWebViewClient());
        /**
         * ChromeClient.
         */
        wvContent.setWebChromeClient(new ContentWebChromeClient());
        /**
         * Set DB Path
         */
        String databasePath = getApplicationContext().getDir(ConfigSettings.DATABASE_DIR,
                Context.MODE_PRIVATE).getPath();
        // The database path points to a directory created in MODE_PRIVATE under the app's data.
        wvContent.getSettings().setDatabasePath(databasePath);

        // Consume long clicks.
        wvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // onTouch uses a gesture detector on the WebView and swallows events while the progress
        // overlay is up.
        wvContent.setOnTouchListener(this);

        wvContent.getSettings().setLoadWithOverviewMode(true);
        // Taps on the wrapper reach onClick, which can bring back the bottom bar on detail pages.
        this.findViewById(R.id.rlWebViewWrapper).setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On Honeycomb and later the WebView renders with a software layer; the NewApi
            // suppression covers this call.
            wvContent.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Initializes the MoreActionBar.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    private void initBottomBar(Bundle savedInstanceState) {
        // All three bottom bar buttons route to onClick, which ignores them unless currentPage is
        // DETAIL.
        llBottomBar = (LinearLayout) this.findViewById(R.id.llBottomBar);
        llBottomBar.findViewById(R.id.ibEmail).setOnClickListener(this);
        llBottomBar.findViewById(R.id.ibFullscreen).setOnClickListener(this);
        llBottomBar.findViewById(R.id.ibText).setOnClickListener(this);

        // With no saved state, the bar keeps its layout default until a CURRENT_PAGE message sets
        // it from PageEnum.isBottomBarAllowed.
        if (savedInstanceState != null) {
            llBottomBar
                    .setVisibility(savedInstanceState
                            .getBoolean(KEY_SHOW_BOTTOM_BAR) ? View.VISIBLE
                            : View.GONE);
            setZoomedIn(savedInstanceState.getBoolean(KEY_IS_ZOOMED));
            validJobDetail = savedInstanceState.getBoolean(KEY_VALID_JOB);

            // Without a valid job detail, the email and text buttons and the separator are hidden
            // so only the fullscreen button remains.
            int visibility = validJobDetail ? View.VISIBLE : View.GONE;
            llBottomBar.findViewById(R.id.ibEmail).setVisibility(visibility);
            llBottomBar.findViewById(R.id.ibText).setVisibility(visibility);
            llBottomBar.findViewById(R.id.ivBottombarSeperator1)
                    .setVisibility(visibility);
            llBottomBar.findViewById(R.id.ivBottombarSeperator1)
                    .setVisibility(visibility);
        }
    }

    /**
     * Initializes the Menus.
     * 
     * @param savedInstanceState
     *            the saved instance state
     */
    private void initSlidingMenus(final Bundle savedInstanceState) {
        // The adapter must exist before the list is bound to it below.
        initMainMenuAdapter();

        final ListView lvMainMenu = (ListView) this.getLayoutInflater()
                .inflate(R.layout.main_menu, null);
        mainMenu = new SlidingMenu(this);

        // Both menus are configured, but touch opening starts disabled; onPrepareOptionsMenu and
        // onProgressHidden later enable the side or sides the current page allows.
        mainMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        mainMenu.setBehindWidthRes(R.dimen.sliding_menu_width);
        mainMenu.setFadeDegree(0.35f);
        // SLIDING_WINDOW attaches the menu to the whole window, so the action bar slides with the
        // content.
        mainMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

        mainMenu.setMenu(lvMainMenu);
        mainMenu.setShadowDrawable(R.drawable.main_menu_shadow);
        mainMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);

        mainMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

            @Override
            public void onOpen() {
                // Hide keyboard
                InputMethodManager imm = (InputMethodManager) MainActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(wvContent.getWindowToken(), 0);

                // Opening a menu triggers lazy loading: the left menu asks the page for its URLs
                // once, and the right menu asks for filter categories while only the header row
                // exists.
                if (mainMenu.isMenuShowing() && !mainMenu.isSecondaryMenuShowing()) {
                    if (mainMenuUrls == null) {
                        wvContent
                                .loadUrl("javascript:ds_android_js_interface.setMainMenuUrls(NativeClientHelper.receiveMenuUrls())");
                    }
                } else if (mainMenu.isSecondaryMenuShowing()) {
                    if (filterMenuItems.size() <= 1) {
                        wvContent
                                .loadUrl("javascript:ds_android_js_interface.getFilterCategories(NativeClientHelper.receiveGetFilterCategories())");
                    }
                }
            }
        });

        mainMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

            @Override
            public void onClosed() {
                // Applies a filter change deferred while the menu was open. On HOME the filter
                // indicator is also reloaded; invalidateOptionsMenu then updates the filter icon.
                if (filterAltered) {
                    if (currentPage == StandardCareerSchemeConstants.PageEnum.RESULT) {
                        wvContent
                                .loadUrl("javascript:NativeClientHelper.receiveReloadJobCountWithJobList()");
                    } else if (currentPage == StandardCareerSchemeConstants.PageEnum.HOME) {
                        wvContent
                                .loadUrl("javascript:NativeClientHelper.receiveReloadJobCount()");
                        wvContent
                                .loadUrl("javascript:NativeClientHelper.receiveReloadFilterIndicator()");
                    }
                    filterAltered = false;
                    invalidateOptionsMenu();
                }
            }
        });

        // Position 1 is checked because initMainMenuAdapter puts a separator at 0 and the job
        // search item at 1.
        lvMainMenu.setAdapter(mainMenuAdapter);
        lvMainMenu.setOnItemClickListener(this);
        // the job search item is checked initially
        lvMainMenu.setItemChecked(1, true);

        // The filter list gets its adapter only in setFilterOptions, after the page has sent
        // categories and options.
        final ListView lvFilterMenu = (ListView) this.getLayoutInflater()
                .inflate(R.layout.filter_menu, null);
        lvFilterMenu.setOnItemClickListener(this);

        mainMenu.setSecondaryMenu(lvFilterMenu);
        mainMenu.setSecondaryShadowDrawable(R.drawable.filter_menu_shadow);

        // Creates filterMenuItems. The open listener above reads its size but only runs after a
        // user action, by which time this has run.
        initFilterMenuAdapter();

        // Reopening is posted to the handler so it runs after the menu has been attached and laid
        // out; at most one of the two saved flags is true.
        if (savedInstanceState != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (savedInstanceState.getBoolean(KEY_MAIN_MENU_OPEN)) {
                        mainMenu.showMenu();
                    } else if (savedInstanceState.getBoolean(KEY_FILTER_MENU_OPEN)) {
                        mainMenu.showSecondaryMenu();
                    }
                }
            });
        }

    }

    /**
     * Initializes the MainMenuAdapter.
     */
    private void initMainMenuAdapter() {
        // The order of items is relied on elsewhere: onItemClick treats positions 1 (job search),
        // 2 (favorites) and the last one (licenses) as in-app pages, and positions 0 and 3 are
        // separators. Items built without a URL get theirs later through setURLs.
        final List<MainMenuItemView> items = new ArrayList<MainMenuItemView>();
        items.add(MainMenuItemView.seperator(R.string.main_menu_stelleninserate,
                this));
        items.add(MainMenuItemView.item(R.drawable.main_menu_jobsearch_selector,
                R.string.main_menu_jobsuche, ConfigSettings.CONFIG_URL, this));
        items.add(MainMenuItemView.item(R.drawable.main_menu_favorite_selector,
                R.string.main_menu_favoriten, ConfigSettings.CONFIG_FAVORITE_URL,
                this));
        items.add(MainMenuItemView.seperator(R.string.main_menu_service, this));
        items.add(MainMenuItemView.item(R.drawable.main_menu_news_selector,
                R.string.main_menu_news, this));
        items.add(MainMenuItemView.item(R.drawable.main_menu_jobappy_selector,
                R.string.main_menu_richtig_bewerben, this));
        items.add(MainMenuItemView.item(
                R.drawable.main_menu_information_selector,
                R.string.main_menu_informationen, this));
        items.add(MainMenuItemView.item(
                R.drawable.main_menu_information_selector, R.string.main_menu_lizenzen,
                ConfigSettings.CONFIG_LICENSES_URL, this));

        mainMenuAdapter = new MainMenuAdapter(items, this);

        // After recreation, restored URLs are applied at once so the items work without another
        // page round trip.
        if (mainMenuUrls != null) {
            mainMenuAdapter.setURLs(mainMenuUrls);
        }
    }

    /**
     * Initializes the FilterMenuAdapter.
     */
    private void initFilterMenuAdapter() {
        // The header goes in first under key 0; LinkedHashMap keeps insertion order, so it stays
        // the first row. Categories are added with their own ids in setFilterCategories.
        filterMenuItems = new LinkedHashMap<Integer, FilterMenuItemView>();
        filterMenuItems.put(
                0,
                new FilterMenuItemView(0, R.string.filter_menu_header,
                        FilterMenuItemType.HEADER, this));

        filterMenuAdapter = new FilterMenuAdapter(this);
        // Delete actions in the filter list come back through deleteFilterMenuItem.
        filterMenuAdapter.addOnDeleteListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Asks the page for menu URLs on each home tap while they are still unknown, before
            // deciding whether to open the menu.
            if (mainMenuUrls == null) {
                wvContent
                        .loadUrl("javascript:ds_android_js_interface.setMainMenuUrls(NativeClientHelper.receiveMenuUrls())");
            }

            // Pages that allow the home button open the left menu; on others, home works as an up
            // button and calls navigateBack.
            if (currentPage.isButtonAllowed(android.R.id.home)) {
                mainMenu.showMenu();
            } else {
                navigateBack();
            }
            break;
        case R.id.menu_next_item:
            // The page is told to move to the next job. A fixed spring URI is then passed through
            // the same scheme handler the page uses, so the analytics hit goes through
            // sendSpringContentPathFromUri.
            wvContent
                    .loadUrl("javascript:NativeClientHelper.receiveClickCareerDetailNextButton()");
            handleCysaRoCareerScheme(Uri
                    .parse("derstandardcareer://spring?contentPath=Service/Rubrikenmaerkte/Jobmarkt/mobil.jobnews.example"));
            break;
        case R.id.menu_prev_item:
            wvContent
                    .loadUrl("javascript:NativeClientHelper.receiveClickCareerDetailPreviousButton()");
            handleCysaRoCareerScheme(Uri
                    .parse("derstandardcareer://spring?contentPath=Service/Rubrikenmaerkte/Jobmarkt/mobil.jobnews.example"));
            break;
        case R.id.menu_filter:
            // While the progress overlay is visible, the filter menu is not opened.
            if (this.rlProgress.getVisibility() != View.VISIBLE) {
                mainMenu.showSecondaryMenu();
            }
            break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // First decides whether home acts as menu or up; on menu pages it already limits sliding
        // to the left side.
        if (currentPage.isButtonAllowed(android.R.id.home)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (mainMenu != null) {
                // restrict the menu to the left side
                // this will disable clicks to the other menu
                mainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                mainMenu.setMode(SlidingMenu.LEFT);
            }
        } else {
            // set the home icon and show it as up button
            getSupportActionBar().setIcon(R.drawable.launch_icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Refines the sliding mode by the two permissions. Home and filter both allowed gives
        // LEFT_RIGHT; home only keeps the LEFT set above; filter only gives RIGHT; neither
        // disables touch opening and leaves the mode as it was.
        if (mainMenu != null) {
            if (currentPage.isButtonAllowed(android.R.id.home)
                    && currentPage.isButtonAllowed(R.id.menu_filter)) {
                // set the menu touch area above
                // enable both menus
                mainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                mainMenu.setMode(SlidingMenu.LEFT_RIGHT);
            } else if (!currentPage.isButtonAllowed(android.R.id.home)
                    && !currentPage.isButtonAllowed(R.id.menu_filter)) {

                mainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            } else if (!currentPage.isButtonAllowed(android.R.id.home)
                    && currentPage.isButtonAllowed(R.id.menu_filter)) {

                mainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                mainMenu.setMode(SlidingMenu.RIGHT);
            }
        }
        // Use a different icon if filter has filter criterias
        int filterDrawable = R.drawable.icon_filter;

        if (hasFilter ) {
            filterDrawable = R.drawable.icon_filter_has_items;
        }

        menu.findItem(R.id.menu_filter).setIcon(filterDrawable);
        // Set NextItem Button.
        MenuItem nextItem = menu.findItem(R.id.menu_next_item);
        // A navigation arrow is visible only when the page flag and the PageEnum permission both
        // hold; it is clickable only while no load is in progress.
        boolean nextButtonEnabled = nextItemEnabled
                && currentPage.isButtonAllowed(R.id.menu_next_item);
        nextItem.setEnabled(this.rlProgress.getVisibility() != View.VISIBLE)
                .setVisible(nextButtonEnabled);
        // Set PreviousItem Button.
        MenuItem prevItem = menu.findItem(R.id.menu_prev_item);
        boolean prevButtonEnabled = prevItemEnabled
                && currentPage.isButtonAllowed(R.id.menu_prev_item);
        prevItem.setEnabled(this.rlProgress.getVisibility() != View.VISIBLE)
                .setVisible(prevButtonEnabled);
        // Set DarkNextItem Button.
        MenuItem nextItemDark = menu.findItem(R.id.menu_dark_next_item);
        // The dark next item is never clickable. It is visible exactly when prev shows and next
        // does not: prev=true and next=false gives dark visible, and both true gives it hidden.
        nextItemDark.setEnabled(false);
        nextItemDark.setVisible(prevButtonEnabled && !nextButtonEnabled);
        // Set Filter Button.
        MenuItem filter = menu.findItem(R.id.menu_filter);
        // The filter item stays enabled during loading once categories are present (more than the
        // header row); it is visible only where the page allows filtering.
        filter.setEnabled(this.rlProgress.getVisibility() != View.VISIBLE
                || (filterMenuItems != null && filterMenuItems.size() > 1))
                .setVisible(currentPage.isButtonAllowed(R.id.menu_filter));

        // Returning true keeps the menu displayed with the changes made above.
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open sliding menu.
        if (mainMenu != null && mainMenu.isMenuShowing()) {
            mainMenu.toggle();
        } else if (vSplashscreen != null || isRoot()) {
            super.onBackPressed();
        } else {

            // While loading, back cancels the load instead of navigating. The cancelled URL is
            // recorded as aborted; a second back press on the same still-loading URL then does
            // nothing, because the aborted check no longer passes.
            if (this.rlProgress.getVisibility() == View.VISIBLE) {

                if (wvContent.getUrl() == null) {
                    // No URL means nothing has loaded yet, so the activity is closed.
                    finish();
                } else if (!isUrlAborted(wvContent.getUrl())) {
                    // Just stop the loading of the page on the
                    // webview when we press the back button in the meantime
                    // of an ongoing loading process
                    wvContent.stopLoading();
                    hideProgress();
                    // Make sure that it is not tried to reload the page
                    // onReceivedError when we cancel the loading process
                    setAbortedUrl(wvContent.getUrl());
                }

            } else {
                // With no load in progress, back goes one step through the app's own page flow.
                navigateBack();
            }
        }
    }

    private void navigateBack() {

        // RESULT goes home; DETAIL returns to the list it came from; EXTERNAL and anything else
        // use WebView history.
        switch (currentPage) {
        case RESULT:
            loadHome();
            break;
        case DETAIL:
            // The page is told about the back navigation before the list page is reloaded.
            wvContent
                    .loadUrl("javascript:NativeClientHelper.receiveSetCurrentJobIndexForBackNavigation()");
            // When previousPage is neither RESULT nor FAVORITES (for example null after
            // recreation), no page is loaded, but the zoom and button state below are still reset.
            if (previousPage == StandardCareerSchemeConstants.PageEnum.RESULT) {
                loadResultPage();
            } else if (previousPage == StandardCareerSchemeConstants.PageEnum.FAVORITES) {
                loadFavorites();
            } 
            ((ImageButton) llBottomBar.findViewById(R.id.ibFullscreen))
                    .setImageResource(R.drawable.icon_resize);
            setZoomedIn(false);
            wvContent.getSettings().setBuiltInZoomControls(false);
            wvContent.getSettings().setSupportZoom(false);
            // Leaving the detail page restores validJobDetail to true so enableViews will
            // re-enable text and email on the next page.
            validJobDetail = true;
            break;
        case EXTERNAL:
        default:
            goBack();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rlWebViewWrapper:
            // Runs only on detail pages while the bar is not shown. The toggle is computed when
            // the posted runnable runs, so it reads the visibility at that moment.
            if (currentPage == PageEnum.DETAIL && !llBottomBar.isShown()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        int show = llBottomBar.getVisibility() == View.VISIBLE ? View.GONE
                                : View.VISIBLE;
                        llBottomBar.setVisibility(show);
                    }
                });
            }
            break;
        case R.id.ibFullscreen:
            if (currentPage == PageEnum.DETAIL) {
                ImageButton ibFullscreen = (ImageButton) v;
                // Leaving fullscreen restores the bars and resets the view. zoomOut is repeated
                // until it returns false, which means fully zoomed out; then the wide viewport is
                // re-applied and the page scrolls to the top.
                if (isZoomedIn()) {
                    showActionBar();
                    while (wvContent.zoomOut()) {
                    }
                    wvContent.getSettings().setUseWideViewPort(true);
                    wvContent.scrollTo(0, 0);
                    llBottomBar.setVisibility(View.VISIBLE);
                    ibFullscreen.setImageResource(R.drawable.icon_resize);
                    setZoomedIn(false);
                } else {
                    // Entering fullscreen hides the action bar, sub header and bottom bar, and
                    // switches the icon to the zoom-out state.
                    hideActionBar();
                    llBottomBar.setVisibility(View.GONE);
                    ibFullscreen.setImageResource(R.drawable.icon_zoom_out);
                    setZoomedIn(true);
                }
            }
            break;
        case R.id.ibText:
            if (currentPage == PageEnum.DETAIL) {
                showTxtActivity();
            }
            break;
        case R.id.ibEmail:
            if (currentPage == PageEnum.DETAIL) {
                sendEmail();
            }
            break;
        case R.id.ivFavorite:
            if (currentPage == PageEnum.DETAIL) {
                ImageView ivFavorite = (ImageView) subHeader
                        .findViewById(R.id.ivFavorite);
                // The tag holds the current drawable id. A null tag maps to 0 and falls into the
                // default branch, so an icon that was never set becomes active on the first tap.
                Integer i = (Integer) ivFavorite.getTag();
                int resId = R.drawable.favorite_inactive;
                switch (i == null ? 0 : i) {
                case R.drawable.favorite_active:
                    resId = R.drawable.favorite_inactive;
                    ivFavorite.setImageResource(R.drawable.favorite_inactive);
                    ivFavorite.setTag(resId);
                    break;
                case R.drawable.favorite_inactive:
                default:
                    resId = R.drawable.favorite_active;
                    ivFavorite.setImageResource(R.drawable.favorite_active);
                    ivFavorite.setTag(resId);
                    break;
                }
                // update DB of the webpage
                wvContent
                        .loadUrl(String
                                .format("javascript:NativeClientHelper.receiveChangeFavorite('%s')",
                                        currentJobAdDetail.getId()));
            }

            // The page is told to change the favorite for the current job id after the icon flip,
            // so currentJobAdDetail must be set on a detail page.
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.wvContent:
            // Double taps are consumed while not zoomed in, which keeps the page from double-tap
            // zooming outside fullscreen mode. When zoomed in, the default listener result is
            // used.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(this,
                        new GestureDetector.SimpleOnGestureListener() {
                            @Override
                            public boolean onDoubleTap(MotionEvent e) {
                                return !isZoomedIn() || super.onDoubleTap(e);
                            }
                        });
            }

            // Returning true consumes the event, so the WebView gets no touches while the progress
            // overlay is visible.
            if (gestureDetector.onTouchEvent(event)
                    || this.rlProgress.getVisibility() == View.VISIBLE) {
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Load Webview.
        if (view.getTag() instanceof MainMenuItemView
                && ((MainMenuItemView) view.getTag()).getType() == MainMenuItemType.ITEM) {
            // A main menu item loads its URL with the app's HTTP headers.
            wvContent.loadUrl(
                    ((MainMenuItemView) view.getTag()).getUrl(),
                    ConfigSettings.getHttpHeaders(this));

            // Positions other than job search, favorites and licenses are marked EXTERNAL and use
            // the item text as title. With 8 items, taps at 1, 2 and 7 keep the page state, and a
            // tap at 5 switches to EXTERNAL. This path sets currentPage directly, so previousPage
            // is not updated.
            if (!Arrays.asList(new Integer[] { 1, 2,
                    mainMenuAdapter.getCount() - 1 }).contains(position)) {

                currentPage = PageEnum.EXTERNAL;
                setTitle(((MainMenuItemView) view.getTag()).getText());
                invalidateOptionsMenu();
            }
            // Handle Highlight.
            ((ListView) mainMenu.getMenu()).setItemChecked(position, true);
            // Hide Menu.
            mainMenu.toggle();
        } else if (view.getTag() instanceof FilterMenuItemView
                && (((FilterMenuItemView) view.getTag()).getType() == FilterMenuItemType.OPEN || ((FilterMenuItemView) view
                        .getTag()).getType() == FilterMenuItemType.CLOSED)) {
            // Filter categories (open or closed) open the option picker for that category; header
            // and sub rows are ignored here.
            String optionsUrl = ((FilterMenuItemView) view.getTag())
                    .getOptionsUrl();
            String category = ((FilterMenuItemView) view.getTag()).getText();
            startFilterOptionActivity(optionsUrl, category);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After options change, categories are requested again so the filter list rebuilds. With
        // the menu closed, the job count reloads now; otherwise the reload waits for the closed
        // listener through filterAltered.
        if (requestCode == FILTER_OPTION_REQUEST_CODE && resultCode == FilterOptionActivity.RESULT_FILTER_OPTION) {
            wvContent
                    .loadUrl("javascript:ds_android_js_interface.getFilterCategories(NativeClientHelper.receiveGetFilterCategories())");
            if (!mainMenu.isMenuShowing()) {
                if (currentPage == StandardCareerSchemeConstants.PageEnum.RESULT) {
                    wvContent
                            .loadUrl("javascript:NativeClientHelper.receiveReloadJobCountWithJobList()");
                } else if (currentPage == StandardCareerSchemeConstants.PageEnum.HOME) {
                    wvContent
                            .loadUrl("javascript:NativeClientHelper.receiveReloadJobCount()");
                }
            } else {
                filterAltered = true;
            }
        }

    }

    @Override
    protected void onProgressHidden() {
        // Touch opening returns only when no menu is showing and the page allows at least one
        // side; onPrepareOptionsMenu then narrows the mode.
        enableViews();
        if (mainMenu != null && !mainMenu.isMenuShowing()
                && (currentPage.isButtonAllowed(android.R.id.home)
                        || currentPage.isButtonAllowed(R.id.menu_filter))) {

            mainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        }
    }

    @Override
    protected void onProgressShown() {
        // Touch opening is disabled while loading so menus cannot be dragged open over a page that
        // is still changing.
        disableViews();
        if (mainMenu != null && !mainMenu.isMenuShowing()) {
            mainMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The span covers the whole title, from 0 to its length, so every character uses the
        // condensed typeface.
        final SpannableString ss = new SpannableString(title);
        ss.setSpan(new TypefaceSpan(ConfigSettings
                .getHelveticaNeueBlackCondensed(this)), 0, title.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(ss);
    }

    public void goBack() {
        wvContent.goBack();
    }

    public void goHome() {
        loadHome();
    }

    /**
     * Loads the HomePage (Jobsearch).
     */
    private void loadHome() {

        // All app page loads add ConfigSettings.getHttpHeaders so the server receives the same
        // headers on every entry point.
        wvContent.loadUrl(ConfigSettings.CONFIG_URL,
                ConfigSettings.getHttpHeaders(this));
    }

    private void loadResultPage() {

        // Used by navigateBack when the detail page was opened from search results.
        wvContent.loadUrl(ConfigSettings.CONFIG_RESULT_URL,
                ConfigSettings.getHttpHeaders(this));
    }

    private void loadFavorites() {
        wvContent.loadUrl(ConfigSettings.CONFIG_FAVORITE_URL,
                ConfigSettings.getHttpHeaders(this));
    }

    /**
     * Shows the Splashscreen.
     */

    private void showSplashscreen() {
        // Looked up once. If the layout has no splash view, vSplashscreen stays null and the
        // splash phase counts as over.
        vSplashscreen = findViewById(R.id.rlSplash);
        if (vSplashscreen != null) {
            vSplashscreen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the SplashScreen if it is currently visible.
     */
    private void hideSplashscreen() {
        if (vSplashscreen != null) {
            // The view is removed from its parent rather than hidden, and the reference is then
            // cleared. If the parent is not a ViewGroup, the reference is kept, but the action bar
            // is still shown.
            final ViewParent vpParent = vSplashscreen.getParent();
            if (vpParent instanceof ViewGroup) {
                ((ViewGroup) vpParent).removeView(vSplashscreen);
                vSplashscreen = null;
            }
            getSupportActionBar().show();
        }
    }

    public void setFailedUrl(final String failingUrl) {
        // Failed and aborted URLs are kept as WebView tags; shouldOverrideUrlLoading clears both
        // on every new navigation.
        wvContent.setTag(R.id.failed_url, failingUrl);
    }

    public boolean isUrlFailed(final String urlToCompare) {
        // A null tag counts as not failed; otherwise the URLs are compared ignoring case.
        if (wvContent.getTag(R.id.failed_url) != null
                && ((String) wvContent.getTag(R.id.failed_url))
                        .compareToIgnoreCase(urlToCompare) == 0) {
            return true;
        }
        return false;
    }

    public void setAbortedUrl(final String abortedUrl) {
        wvContent.setTag(R.id.aborted_url, abortedUrl);
    }

    public boolean isUrlAborted(final String urlToCompare) {
        // Same rule as isUrlFailed: case-insensitive match against the last recorded aborted URL;
        // a null tag gives false.
        if (wvContent.getTag(R.id.aborted_url) != null
                && ((String) wvContent.getTag(R.id.aborted_url))
                        .compareToIgnoreCase(urlToCompare) == 0) {
            return true;
        }
        return false;
    }

    public boolean isExternal() {
        return currentPage == PageEnum.EXTERNAL;
    }

    public void setZoomedIn(boolean zoomedIn) {
        wvContent.setTag(R.id.displays_zoomed_in, zoomedIn);
    }

    /**
     * The tag holds a Boolean set by setZoomedIn; it is read through toString, and a null tag
     * means not zoomed.
     */
    public boolean isZoomedIn() {
        Object tag = wvContent.getTag(R.id.displays_zoomed_in);
        return tag == null ? false : Boolean.parseBoolean(tag.toString());
    }

    public boolean isRoot() {
        // Matches either the exact URL or the URL with every "mobil." substring removed, so the
        // mobile and plain forms of a root page both count. This needs a loaded page;
        // onBackPressed calls it only after the splash is gone.
        return rootURLs.contains(wvContent.getUrl())
                || rootURLs.contains(wvContent.getUrl().replace("mobil.", ""));
    }

    public boolean isHome(String url) {
        if (url != null) {
            // One trailing slash is dropped before the case-insensitive comparison, so the home
            // URL with or without a final slash counts as home.
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            return url.equalsIgnoreCase(ConfigSettings.CONFIG_URL);
        }

        return false;
    }

    private void setCurrentPage(StandardCareerSchemeConstants.PageEnum newCurrentPage) {
        // The old page is kept as previousPage only here. Direct assignments to currentPage
        // elsewhere skip this and leave previousPage as it was.
        previousPage = currentPage;
        currentPage = newCurrentPage;
    }

    /**
     * Called through onProgressShown: bottom bar buttons and the favorite icon are disabled while
     * loading, and invalidateOptionsMenu lets onPrepareOptionsMenu disable the action items.
     */
    private void disableViews() {
        if (llBottomBar != null) {
            llBottomBar.findViewById(R.id.ibFullscreen).setEnabled(false);
            llBottomBar.findViewById(R.id.ibText).setEnabled(false);
            llBottomBar.findViewById(R.id.ibEmail).setEnabled(false);
        }

        if (subHeader != null) {
            subHeader.findViewById(R.id.ivFavorite).setEnabled(false);
        }

        invalidateOptionsMenu();
    }

    private void enableViews() {
        if (llBottomBar != null) {
            llBottomBar.findViewById(R.id.ibFullscreen).setEnabled(true);
            // Text and email come back only for a valid job detail, so a job id of "0" keeps them
            // disabled after loading.
            llBottomBar
                    .findViewById(R.id.ibText)
                    .setEnabled(validJobDetail);
            llBottomBar
                    .findViewById(R.id.ibEmail)
                    .setEnabled(validJobDetail);
        }

        if (subHeader != null) {
            subHeader.findViewById(R.id.ivFavorite).setEnabled(true);
        }

        invalidateOptionsMenu();
    }

    private void startFilterOptionActivity(String optionsUrl, String category) {
        Intent filterOptionIntent = new Intent(this, FilterOptionActivity.class);
        filterOptionIntent.putExtra(FilterOptionActivity.FILTER_OPTION_ADDRESS_EXTRA,
                optionsUrl);
        filterOptionIntent.putExtra(FilterOptionActivity.FILTER_OPTION_TITLE_EXTRA,
                category);
        // The result returns in onActivityResult under FILTER_OPTION_REQUEST_CODE.
        startActivityForResult(filterOptionIntent,
                FILTER_OPTION_REQUEST_CODE);
    }

    private void showActionBar() {
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
        }

        // The sub header returns only if the page allows it, while hideActionBar always hides it,
        // so fullscreen on a page without a sub header does not add one on exit.
        if (currentPage.isSubHeaderAllowed()) {
            if (subHeader.getVisibility() != View.VISIBLE) {
                subHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideActionBar() {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }

        if (subHeader.getVisibility() != View.GONE) {
            subHeader.setVisibility(View.GONE);
        }
    }

    private void setSubHeaderText(String text) {
        // Both a real null and the literal text "null" coming from the page show as an empty sub
        // header.
        if (text == null || text.equalsIgnoreCase("null")) {
            text = "";
        }

        if (subHeader != null) {
            TextView textView = (TextView) subHeader
                    .findViewById(R.id.tvSearchResult);
            textView.setText(text);
        }
    }

    private void sendSpringContentPathFromUri(Uri uri) {
        // Only URIs with a contentPath query parameter reach the analytics call.
        String contentPath = uri.getQueryParameter("contentPath");
        if (contentPath != null) {
            sendSpringContentPath(contentPath);
        }
    }

    private void sendSpringContentPath(String contentPath) {
        // The commit runs on an AsyncTask background thread. The literal "undefined", which the
        // page can send, is logged but not committed; other paths go out as the "cp" value.
        new AsyncTask<String, Integer, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                Log.d(LOG_TAG, "Commit Spring cp: " + params[0]);
                if (!params[0].equals("undefined")) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("cp", params[0]);
                    spring.commit(map);
                }
                return null;
            }
        }.execute(contentPath);
    }

    /**
     * Calls Webview.clearView().
     */
    @SuppressWarnings("deprecation")
    private void clearWebview() {

        // clearView is deprecated, hence the suppression; it is called before loading a new app
        // page over an existing one.
        wvContent.clearView();
    }

    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.fromParts(
                "mailto", "", null));

        final StringBuilder bodyBuilder = new StringBuilder();
        // The body joins the body text and the URL prefix followed by the job id, with an HTML
        // line break between them, which matches the text/html type set below.
        bodyBuilder.append(getResources().getString(R.string.send_email_body))
                .append("<br>");
        bodyBuilder.append(getResources().getString(R.string.send_email_url))
                .append(currentJobAdDetail.getId());
        emailIntent.setType("text/html");
        // The subject is the subject text, a space and the job title. The title is only set when
        // setJobAdDetail parsed it, and is lost after recreation.
        emailIntent
                .putExtra(
                        Intent.EXTRA_SUBJECT,
                        getResources()
                                .getString(R.string.send_email_subject)
                                + " "
                                + currentJobAdDetail
                                        .getTitle());
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyBuilder.toString());
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    private void setMainMenuUrls(String mainMenuUrls) {
        try {
            // The map is replaced before parsing. On a JSON error it becomes null again, so the
            // URLs are requested anew later, and no entry reaches rootURLs because they are added
            // only after the whole loop succeeds.
            this.mainMenuUrls = new HashMap<Integer, String>();
            final JSONArray jsonArray = new JSONArray(mainMenuUrls);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject urlEntry = jsonArray.getJSONObject(i);
                // Each element needs integer "Index" and string "Url"; a duplicate index keeps the
                // last URL.
                final int index = urlEntry.getInt("Index");
                final String url = urlEntry.getString("Url");
                this.mainMenuUrls.put(index, url);
            }

            // Every menu URL becomes a root, so back on any menu page leaves the activity.
            rootURLs.addAll(this.mainMenuUrls.values());

            mainMenuAdapter.setURLs(this.mainMenuUrls);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "String was not a JSON Array", e);
            this.mainMenuUrls = null;
        }
    }

    private void showTxtActivity() {
        Intent txtIntent = new Intent(this, TextActivity.class);
        txtIntent.putExtra(TextActivity.EXTRA_JOB_ID, currentJobAdDetail.getId());
        txtIntent.putExtra(TextActivity.EXTRA_HEADER_TEXT,
                currentJobAdDetail.getTitle());
        startActivity(txtIntent);
    }

    private void toggleFavorite() {
        wvContent
                .loadUrl(String
                        .format("javascript:NativeClientHelper.receiveChangeFavorite('%s')",
                                currentJobAdDetail.getId()));
    }

    private void setFavorite(String bool) {
        // Any value other than "true" (ignoring case), including null, gives the inactive icon.
        boolean isFavorite = "true".equalsIgnoreCase(bool);
        ImageView ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
        int resId = R.drawable.favorite_inactive;
        if (isFavorite) {
            resId = R.drawable.favorite_active;
        }
        ivFavorite.setImageResource(resId);
        // The tag is kept in step with the image because onClick and onSaveInstanceState read only
        // the tag.
        ivFavorite.setTag(resId);
    }

    private void setJobAdDetail(String jobDetails) {
        try {
            final JSONObject jsonObject = new JSONObject(jobDetails);
            // The new object replaces the old one before all fields are read. If a later field is
            // missing, the JSON error leaves a partly filled detail in place and skips the button
            // update and favorite query.
            currentJobAdDetail = new JobAdDetail();
            currentJobAdDetail.setId(jsonObject.getString("JobAdID"));
            currentJobAdDetail.setIndex(jsonObject.getInt("Index"));
            currentJobAdDetail.setNumber(jsonObject.getString("JobAdNumber"));
            currentJobAdDetail.setText(jsonObject.getString("JobAdContentText"));
            currentJobAdDetail.setTitle(jsonObject.getString("Title"));
            setSubHeaderText(currentJobAdDetail.getTitle());
            // A job id of "0" marks an invalid detail, which disables text and email.
            validJobDetail = !currentJobAdDetail.getId().equals("0");

            // While loading, the buttons are left alone; enableViews applies validJobDetail when
            // the progress overlay hides.
            if (llBottomBar != null && this.rlProgress.getVisibility() != View.VISIBLE) {
                llBottomBar.findViewById(R.id.ibText).setEnabled(
                        validJobDetail);
                llBottomBar
                        .findViewById(R.id.ibEmail)
                        .setEnabled(validJobDetail);
            }
            // The page is asked whether this job is a favorite; its reply comes back through the
            // interface's isFavorite and then setFavorite.
            wvContent
                    .loadUrl(String
                            .format("javascript:ds_android_js_interface.isFavorite(NativeClientHelper.receiveIsFavorite('%s'))",
                                    currentJobAdDetail.getId()));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "String was not a JSON Object", e);
        }
    }

    private void setOfficePlace(String json) {
        // Stored as received, without parsing.
        this.officePlaceId = json;
    }

    private void setFilterCategories(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A bad outer string and a missing "Categories" array are logged at different levels;
            // in both cases control reaches the options request below.
            try {
                final JSONArray filterCategories = jsonObject
                        .getJSONArray("Categories");
                for (int j = 0; j < filterCategories.length(); j++) {
                    final JSONObject filterCategory = filterCategories
                            .getJSONObject(j);
                    final String displayName = filterCategory
                            .getString("DisplayName");
                    final int id = filterCategory.getInt("ID");
                    // Categories start CLOSED and are keyed by their ID. A repeated ID replaces
                    // the row's object but keeps its original position in the LinkedHashMap.
                    FilterMenuItemView itemView = new FilterMenuItemView(id,
                            displayName, FilterMenuItemType.CLOSED, this);
                    filterMenuItems.put(id, itemView);
                }
            } catch (JSONException e) {
                Log.d(LOG_TAG, "JSON Array Categories is null", e);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "String was not a JSON Array", e);
        }
        // Options are requested after categories, so setFilterOptions can attach options to
        // categories that already exist.
        wvContent
                .loadUrl("javascript:ds_android_js_interface.getFilterOptions(NativeClientHelper.receiveGetFilterOptions())");
    }

    private void setFilterOptions(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            final JSONArray filterOptions = jsonObject
                    .getJSONArray("FilterOptions");

            StringBuilder officePlaceBuilder = new StringBuilder();
            boolean tempHasFilter = false;

            for (int i = 0; i < filterOptions.length(); i++) {
                final JSONObject filterOption = filterOptions.getJSONObject(i);
                // Category ids arrive as strings and are parsed; options for a category not in
                // filterMenuItems are skipped and do not count toward hasFilter.
                final int categoryID = Integer.parseInt(filterOption
                        .getString("FilterKategoryID"));
                FilterMenuItemView parent = filterMenuItems.get(categoryID);

                if (parent != null) {
                    final String displayName = filterOption
                            .getString("CategoryName");
                    final JSONArray optionIDs = filterOption
                            .getJSONArray("FilterKategoryOptionIDs");
                    List<Integer> options = new ArrayList<Integer>();
                    for (int j = 0; j < optionIDs.length(); j++) {
                        options.add(Integer
                                .parseInt(optionIDs.getString(j)));
                    }
                    // Each sub row gets id 0 and the option ids it stands for;
                    // deleteFilterMenuItem later builds the delete key from the parent id and
                    // these option ids.
                    FilterMenuItemView.SubFilterMenuItemView itemView = new FilterMenuItemView.SubFilterMenuItemView(
                            0, displayName, options,
                            FilterMenuItemType.SUB, this);

                    parent.addSubItem(itemView);

                    // Names of options under the place-of-employment category are joined with ",
                    // ". For options "A" and "B" the page receives "A, B".
                    if (officePlaceId.equals(Integer.toString(parent.getId()))) {
                        if (officePlaceBuilder.length() != 0) {
                            officePlaceBuilder.append(", ");
                        }
                        officePlaceBuilder.append(displayName);
                    }

                    tempHasFilter = true;
                }
            }

            // Assigned only when parsing succeeds, so a JSON error leaves the previous value.
            hasFilter = tempHasFilter;

            // With a menu open, the icon refresh is left to the closed listener's
            // invalidateOptionsMenu.
            if (!mainMenu.isMenuShowing()) {
                invalidateOptionsMenu();
            }

            // Backslashes are escaped before quotes so the single-quoted JavaScript argument stays
            // intact. The name B's is sent as B\'s, and a backslash is sent doubled.
            wvContent
                    .loadUrl(String
                            .format("javascript:updatePlaceOfEmploymentAndDeleteIcon('%s')",
                                    officePlaceBuilder.toString().replace("\\", "\\\\")
                                            .replace("'", "\\'")));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "String was not a JSON Array", e);
        }

        // The adapter is rebound even when parsing failed, so the list shows whatever rows
        // filterMenuItems holds.
        filterMenuAdapter.setItemMap(filterMenuItems);
        ((ListView) mainMenu.getSecondaryMenu()).setAdapter(filterMenuAdapter);
    }

    private void handleCysaRoCareerScheme(Uri uri) {
        // The host of a custom-scheme URI picks the action; its query parameters carry the values.
        StandardCareerSchemeConstants.HostEnum host = HostEnum.fromString(uri
                .getHost());

        switch (host) {
        case SPRING:
            sendSpringContentPathFromUri(uri);
            break;
        case CHANGE_FILTER_OPTION_STRING:
            String filterString = uri.getQueryParameter("filter");
            // The filter summary text shows in the sub header; null or "null" becomes empty
            // through setSubHeaderText.
            setSubHeaderText(filterString);
            break;
        case CHANGE_TITLE:
            String changeTitle = uri.getQueryParameter("title");
            setTitle(changeTitle);
            // On a detail page, a title change also asks the page for the current job details,
            // which arrive in setJobAdDetail.
            if (currentPage == StandardCareerSchemeConstants.PageEnum.DETAIL) {
                wvContent
                        .loadUrl("javascript:ds_android_js_interface.setJobId(NativeClientHelper.receiveGetCurrentJobDetails())");
            }
            break;
        case CHANGE_NAVIGATION_BUTTONS:
            // Only the exact text "true" (any case) enables an arrow; a missing parameter disables
            // it.
            nextItemEnabled = "true"
                    .equalsIgnoreCase(uri.getQueryParameter("nextEnabled"));
            prevItemEnabled = "true"
                    .equalsIgnoreCase(uri.getQueryParameter("prevEnabled"));
            invalidateOptionsMenu();
            break;
        case CURRENT_PAGE:
            String pageName = uri.getQueryParameter("page");
            // The new page's PageEnum flags set the bottom bar, sub header and favorite icon
            // before the page state itself changes.
            final StandardCareerSchemeConstants.PageEnum page = PageEnum
                    .fromString(pageName);
            // Set visibility of bottombar.
            llBottomBar
                    .setVisibility(page.isBottomBarAllowed() ? View.VISIBLE
                            : View.GONE);
            // Set visibility of actionbar.
            if (vSplashscreen == null) {
                // The action bar is shown only after the splash has gone, so it does not appear
                // over the splash.
                if (!getSupportActionBar().isShowing()) {
                    getSupportActionBar().show();
                }
            }
            // Set visibility of subheader.
            subHeader
                    .setVisibility(page.isSubHeaderAllowed() ? View.VISIBLE
                            : View.GONE);
            // Set visibility of Favoritesbutton.
            subHeader
                    .findViewById(R.id.ivFavorite)
                    .setVisibility(
                            page.isFavoriteIvAllowed() ? View.VISIBLE
                                    : View.GONE);

            // Set Title.
            String title = uri.getQueryParameter("title");
            setTitle(title);
            // setCurrentPage runs after the views are set, so the checks below see the new page,
            // and previousPage holds the one being left.
            setCurrentPage(page);
            // Set visibility of the Prev/Next-Buttons
            if (currentPage == PageEnum.DETAIL) {
                // Entering a detail page shows both arrows until the page reports otherwise,
                // resets the favorite icon to inactive until the page answers, and turns on zoom
                // for the job text.
                nextItemEnabled = true;
                prevItemEnabled = true;
                ImageView ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
                ivFavorite.setImageResource(R.drawable.favorite_inactive);
                ivFavorite.setTag(R.drawable.favorite_inactive);
                wvContent.getSettings().setSupportZoom(true);
                wvContent.getSettings().setBuiltInZoomControls(true);
            }
            wvContent.setTag(R.id.displays_home,
                    page == PageEnum.HOME);
            // get the sub header text from the page, except when coming
            // from the favorites
            if (currentPage.isSubHeaderAllowed()
                    && previousPage != StandardCareerSchemeConstants.PageEnum.FAVORITES) {
                // The filter summary is fetched from the page, except when the detail came from
                // favorites, where the sub header is cleared instead.
                wvContent
                        .loadUrl("javascript:ds_android_js_interface.setSubHeaderTitle(NativeClientHelper.receiveGetFilterOptionString())");
            } else {
                setSubHeaderText("");
            }

            invalidateOptionsMenu();
            break;
        case SHOW_NAVIGATION_BAR:
            // The bars are toggled only on list pages (RESULT and FAVORITES); elsewhere this
            // message is ignored.
            if (currentPage == PageEnum.RESULT
                    || currentPage == PageEnum.FAVORITES) {
                boolean show = "true".equalsIgnoreCase(uri
                        .getQueryParameter("show"));
                Log.d(LOG_TAG, "ShowNavigation: " + show);
                if (show) {
                    showActionBar();
                } else {
                    hideActionBar();
                }
            }
            break;
        case SHOW_PROGRESS_BAR:
            boolean show = "true".equalsIgnoreCase(uri.getQueryParameter("show"));
            if (show) {
                // The current menu state is passed to the inherited showProgress.
                showProgress(mainMenu.isMenuShowing());
            } else {
                hideProgress();
            }
            break;
        case PLACE_OF_EMPLOYMENT_DELETED:
            // This case has no break and falls into LAST_SEARCH_CLICKED, so a deleted place of
            // employment reloads both the filter indicator and the filter categories.
            wvContent
                    .loadUrl("javascript:NativeClientHelper.receiveReloadFilterIndicator()");
        case LAST_SEARCH_CLICKED:
            wvContent
                    .loadUrl("javascript:ds_android_js_interface.getFilterCategories(NativeClientHelper.receiveGetFilterCategories())");
            break;
        case SHOW_FILTER_MENU:
            boolean showMenu = "true".equalsIgnoreCase(uri
                    .getQueryParameter("show"));
            // A request to show the filter menu is ignored before onPostCreate has built the
            // menus.
            if (mainMenu != null && showMenu) {
                mainMenu.showSecondaryMenu();
            }
            break;
        case LOAD_EXTERNAL_URL:
            String externalUrl = uri.getQueryParameter("url");

            // The url parameter is handed to whatever app handles ACTION_VIEW for it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
            startActivity(i);
            break;
        default:
            break;
        }
    }

    /**
     * The page calls these methods by name through the object added in initWebView. Each posts to
     * a Handler and then uses runOnUiThread, so the activity method always runs on the UI thread,
     * and calls from the page are applied in order.
     */
    public class SKJavascriptInterface {
        public void sendSpringContentPath(final String contentPath) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.sendSpringContentPath(contentPath);
                        }
                    });
                }
            });
        }

        /**
         * Goes to MainActivity.setTitle, which styles the title with the condensed typeface.
         */
        public void setTitle(final String title) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.setTitle(title);
                        }
                    });
                }
            });
        }

        public void setMainMenuUrls(final String urls) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.setMainMenuUrls(urls);
                        }
                    });
                }
            });
        }

        /**
         * Despite the getter name, this receives the categories JSON from the page and passes it
         * to setFilterCategories.
         */
        public void getFilterCategories(final String json) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.setFilterCategories(json);
                        }
                    });
                }
            });
        }

        /**
         * Receives the options JSON; setFilterOptions needs the categories from the previous step
         * to attach options.
         */
        public void getFilterOptions(final String json) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.setFilterOptions(json);
                        }
                    });
                }
            });
        }

        public void setSubHeaderTitle(final String title) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.setSubHeaderText(title);
                        }
                    });
                }
            });
        }

        /**
         * Receives the page's favorite answer as text and passes it to setFavorite.
         */
        public void isFavorite(final String bool) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.setFavorite(bool);
                        }
                    });
                }
            });
        }

        /**
         * Receives the full job detail JSON, not only an id, and passes it to setJobAdDetail.
         */
        public void setJobId(final String json) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.setJobAdDetail(json);
                        }
                    });
                }
            });
        }

        public void setOfficePlace(final String json) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.setOfficePlace(json);
                        }
                    });
                }
            });
        }
    }

    private class ContentWebViewClient extends WebViewClient {

        /**
         * Load watchdog: restarted when a page starts, cancelled when it finishes; if it runs out,
         * the load is handled as a connection error.
         */
        private CountDownTimer cdt = null;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(LOG_TAG, "onPageStarted with url: " + url);

            // The timer restarts for every page start, including hand-offs to other apps that
            // return before reaching super.
            restartTimer();
            // Page URLs on the delivery hosts without a file extension stay in the WebView and
            // show the progress overlay.
            if ((url.contains("mobil.jobnews")
                    || url.contains("jobnews.example")
                    || url.contains("jobnews-two.example")
                    || url.contains("jobnews-three.example") || url
                        .contains("jobnews-test.example"))
                    && !DocumentHelper.hasExtension(url)) {
                showProgress(mainMenu.isMenuShowing());
                if (vSplashscreen == null) {
                    if (!getSupportActionBar().isShowing()) {
                        getSupportActionBar().show();
                    }
                }
            } else if (!url.contains(ConfigSettings.CONFIG_URL)
                    && url.contains("://")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                String extension = DocumentHelper.getExtensionFromURL(url);
                if (extension != null) {
                    String mimeType = DocumentHelper
                            .getMimeTypeFromExtension(extension);
                    if (mimeType != null) {
                        i.setDataAndType(Uri.parse(url), mimeType);
                    }
                }
                startActivity(i);
                return;
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(LOG_TAG, "onPageFinished with url: " + url);

            // The first finished page removes the splash; every finish cancels the watchdog.
            hideSplashscreen();
            stopTimer();
            
            // Analytics are sent only for pages that were neither cancelled nor failed, by asking
            // the page for its content path.
            if (!isUrlAborted(url) && !isUrlFailed(url)) {
                wvContent
                        .loadUrl("javascript:ds_android_js_interface.sendSpringContentPath(PageProperties.OEWAContingent)");
            }

            // The WebView is revealed after a successful load; the post defers the visibility
            // change to the next UI frame.
            if (!isUrlFailed(url) && wvContent.getVisibility() != View.VISIBLE) {
                wvContent.post(new Runnable() {
                    @Override
                    public void run() {
                        wvContent.setVisibility(View.VISIBLE);
                    }
                });
            }

            // fetch the menu urls and the filter categories from the page
            // as long as they are not present yet
            if (mainMenuUrls == null) {
                wvContent
                        .loadUrl("javascript:ds_android_js_interface.setMainMenuUrls(NativeClientHelper.receiveMenuUrls())");
            }
            // Only the header row means categories have not arrived yet, so they are requested
            // after each page until they do.
            if (filterMenuItems.size() <= 1) {
                wvContent
                        .loadUrl("javascript:ds_android_js_interface.getFilterCategories(NativeClientHelper.receiveGetFilterCategories())");
            }

            if (url.contains("mobil.jobnews") || url.contains("jobnews.example")
                    || url.contains("jobnews-two.example")
                    || url.contains("jobnews-three.example") 
                    || url.contains("jobnews-test.example")) {
                // Progress is hidden only for the pages that showed it in onPageStarted (delivery
                // hosts without an extension).
                if (!DocumentHelper.hasExtension(url)) {
                    hideProgress();
                }
            }
            // The office place id is requested again on every page finish, so officePlaceId
            // follows the current page.
            wvContent
                    .loadUrl("javascript:ds_android_js_interface.setOfficePlace(NativeClientHelper.receiveGetIdOfficePlace())");
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Uri uri = Uri.parse(url);

            // Any resource load with the app scheme is treated as a page message, the same as a
            // link click caught in shouldOverrideUrlLoading.
            if (uri.getScheme().equalsIgnoreCase(ConfigSettings.CYSARO_CAREER_SCHEME)) {
                handleCysaRoCareerScheme(uri);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Pages with certificate errors are not loaded.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, final String failingUrl) {
            Log.d(LOG_TAG, "onReceivedError with url: " + failingUrl
                    + errorCode + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failed URL is recorded before blanking the view, so the onPageFinished call for
            // the empty page skips analytics and does not reveal the WebView.
            setFailedUrl(failingUrl);
            wvContent.loadData("", "", "");
            hideProgress();
            // Whatever the failure, the dialog offers: the first listener and cancel close the
            // activity if the home page failed and load home otherwise; retry reloads the failed
            // URL with headers.
            DialogHelper.showOkRetryAlertDialog(
                    getString(R.string.error_message_connection),
                    MainActivity.this, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (isHome(failingUrl)) {
                                finish();
                            } else {
                                loadHome();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            wvContent
                                    .loadUrl(failingUrl,
                                            ConfigSettings
                                                    .getHttpHeaders(MainActivity.this));
                        }
                    }, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (isHome(failingUrl)) {
                                finish();
                            } else {
                                loadHome();
                            }
                        }
                    });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(LOG_TAG, "shouldOverrideUrlLoading with url: " + url);

            // Each new navigation clears the failed and aborted markers, so earlier failures do
            // not suppress analytics or progress on the new page.
            setFailedUrl(null);
            setAbortedUrl(null);
            Uri uri = Uri.parse(url);
            // App-scheme links are handled in native code and never loaded.
            if (uri.getScheme().equalsIgnoreCase(ConfigSettings.CYSARO_CAREER_SCHEME)) {
                handleCysaRoCareerScheme(uri);
            } else {
                if (url.contains(ConfigSettings.CONFIG_URL)) {
                    String categoryId = uri.getQueryParameter("categoryId");
                    // A link to the place-of-employment category opens the option picker instead
                    // of loading; its title is the categoryName query parameter.
                    if (categoryId != null
                            && categoryId.equals(officePlaceId)) {
                        String categoryName = uri
                                .getQueryParameter("categoryName");
                        startFilterOptionActivity(url, categoryName);
                        return true;
                    } else if (url.contains(ConfigSettings.CONFIG_URL)) {
                        // Clear the old view before loading the job search
                        // page again.
                        if (wvContent.getUrl() != null) {
                            // Other app URLs are reloaded by hand so the custom headers are sent;
                            // the old view is cleared first when a page was already loaded.
                            clearWebview();
                        }
                        view.loadUrl(url, ConfigSettings.getHttpHeaders(MainActivity.this));
                        return true;
                    }
                }
                // Only load URL if they are in the delivery server
                else if ((url.contains("mobil.jobnews")
                    || url.contains("jobnews.example")
                    || url.contains("jobnews-two.example")
                    || url.contains("jobnews-three.example")
                    || url.contains("jobnews-test.example")
                    || url.contains("mobil.jobnews.example"))
                        &&  !url.contains("http://jobnews.example/permanent/Stellenmarkt")) {

                    // Delivery-host pages, apart from the excluded permanent path, load in place
                    // with headers and count as EXTERNAL; currentPage is set directly, so
                    // previousPage is not updated.
                    if (wvContent.getUrl() != null) {
                        clearWebview();
                    }
                    view.loadUrl(url, ConfigSettings.getHttpHeaders(MainActivity.this));
                    currentPage = PageEnum.EXTERNAL;
                    return true;
                }

                // Everything else goes to an external app, with a MIME type when the extension
                // gives one.
                hideProgress();
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                String extension = DocumentHelper.getExtensionFromURL(url);
                if (extension != null) {
                    String mimeType = DocumentHelper
                            .getMimeTypeFromExtension(extension);
                    if (mimeType != null) {
                        i.setDataAndType(uri, mimeType);
                    }
                }
                startActivity(i);
            }

            // Returning true means the WebView never loads a URL by itself; every load above is
            // started explicitly.
            return true;
        }

        private void restartTimer() {
            if (cdt != null) {
                cdt.cancel();
            }
            // One tick equals the whole duration, so the timer only fires onFinish, after 115000
            // ms (115 seconds) without a finished page.
            cdt = new CountDownTimer(115000, 115000) {

                public void onTick(long millisUntilFinished) {

                }

                // On timeout the page is blanked and a load error is reported with the home URL as
                // failing URL. isHome is then true, so the first dialog button closes the activity
                // and retry reloads home.
                public void onFinish() {
                    wvContent.loadData("", "", "");
                    hideProgress();
                    onReceivedError(wvContent,
                            1,
                            "No Connection",
                            ConfigSettings.CONFIG_URL);
                }
            };

            cdt.start();
        }

        private void stopTimer() {
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }

    /**
     * Builds one delete key per option group in the form parentId-option,option. A sub row under
     * category 4 with options 10 and 12 gives "4-10,12". Deleting a category sends one key for
     * each of its sub rows.
     */
    @Override
    public void deleteFilterMenuItem(FilterMenuItemView itemView) {
        List<String> uniqueIds = new ArrayList<String>();
        if (itemView instanceof FilterMenuItemView.SubFilterMenuItemView) {
            FilterMenuItemView.SubFilterMenuItemView sub = (FilterMenuItemView.SubFilterMenuItemView) itemView;
            StringBuilder builder = new StringBuilder();
            builder.append(sub.getParent().getId()).append("-");
            int count = 0;
            List<Integer> optionIds = sub.getOptionIds();
            for (Integer i : optionIds) {
                builder.append(i);
                count++;
                // The comma goes after every option except the last, so a single option 7 under
                // category 4 gives "4-7".
                if (count < optionIds.size()) {
                    builder.append(",");
                }
            }
            uniqueIds.add(builder.toString());
        } else {
            for (FilterMenuItemView.SubFilterMenuItemView sub : itemView
                    .getSubItems()) {
                StringBuilder builder = new StringBuilder();
                builder.append(sub.getParent().getId()).append("-");
                int count = 0;
                List<Integer> optionIds = sub.getOptionIds();
                for (Integer i : optionIds) {
                    builder.append(i);
                    count++;
                    if (count < optionIds.size()) {
                        builder.append(",");
                    }
                }
                uniqueIds.add(builder.toString());
            }
        }

        // Each key is sent to the page separately, in list order.
        for (String uniqueId : uniqueIds) {
            String jsFunction = String
                    .format("javascript:NativeClientHelper.receiveDeleteFilterOptionWithUniqueId('%s')",
                            uniqueId);
            wvContent.loadUrl(jsFunction);
        }
        // The job-list reload waits until the menu closes, while the category request rebuilds the
        // filter rows now.
        filterAltered = true;
        wvContent
                .loadUrl("javascript:ds_android_js_interface.getFilterCategories(NativeClientHelper.receiveGetFilterCategories())");
    }
}
