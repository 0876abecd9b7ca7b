/*
 * Drives MainActivity under Robolectric and plays the hosted web page's side: custom-scheme links
 * handed to the WebViewClient, calls on the JavaScript bridge, page-finished callbacks, taps,
 * swipes and activity results. Each test starts from a freshly set-up activity. Most first call
 * ready(), so the splash is gone and the progress overlay hidden. They then check the action bar,
 * bottom bar, sub-header, both sliding menus and the ordered list of URLs the WebView was told to
 * load. Helpers that trigger UI or bridge work idle the main looper afterwards, because the
 * assertions expect the effects of queued main-thread work.
 */
package at.cysaro.career.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import at.cysaro.career.ConfigSettings;
import at.cysaro.career.R;
import at.cysaro.career.RecordingWebView;
import at.cysaro.career.slidingmenu.SlidingMenu;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * RecordingWebView replaces the WebView shadow so the tests can read and clear its loaded list of
 * URLs and control canGoBack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    /**
     * The object the page sees under ConfigSettings.JS_OBJECT; tests call its methods directly to
     * stand in for the page's replies, each followed by idle().
     */
    private MainActivity.SKJavascriptInterface bridge;

    @Before
    public void start() {
        // setup() takes the activity through creation, start and resume, so the first page load
        // has already been requested when a test begins; one test calls start() again to get a
        // second fresh instance.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        bind();
    }

    /**
     * Must be rerun after controller.recreate(), because recreation yields a new activity,
     * WebView, client and bridge; the old references would point at the destroyed instance.
     */
    private void bind() {
        activity = controller.get();
        webView = (WebView) activity.findViewById(R.id.wvContent);
        client = shadow().getWebViewClient();
        // The cast fails if the activity registers another object type under this name.
        bridge = (MainActivity.SKJavascriptInterface) shadow().getJavascriptInterface(ConfigSettings.JS_OBJECT);
    }

    private RecordingWebView shadow() {
        return (RecordingWebView) Shadow.extract(webView);
    }

    private List<String> loaded() {
        return shadow().loaded;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scheme(String hostAndQuery) {
        client.shouldOverrideUrlLoading(webView, "derstandardcareer://" + hostAndQuery);
        idle();
    }

    private void finishPage(String url) {
        client.onPageFinished(webView, url);
        idle();
    }

    /** The first page has finished, and the page has hidden the progress overlay. */
    private void ready() {
        // Finishing the config URL removes the splash and queues the menu, filter and office-place
        // requests, as the first test shows; hiding progress afterwards leaves buttons and menu
        // items enabled.
        finishPage(ConfigSettings.CONFIG_URL);
        scheme("showProgress?show=false");
    }

    private SlidingMenu slidingMenu() {
        // Relies on the activity having placed the SlidingMenu as the decor view's first child;
        // both the main and the filter list are reached through it.
        return (SlidingMenu) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
    }

    /** The action bar's menu as the activity creates and prepares it. */
    private Menu menu() {
        RoboMenu menu = new RoboMenu(activity);
        // Creating and preparing a new RoboMenu each time mirrors the framework's calls, so item
        // visibility and enabled flags reflect the activity's state at that moment rather than a
        // cached menu.
        activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void clickMenuItem(int id) {
        // The menu is built first so the activity has its items in place before the shadow selects
        // one by id.
        menu();
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private View row(ListView list, int position) {
        // Inflates a fresh row from the adapter instead of reading a laid-out child, so it works
        // without a layout pass; clicks on its child views reach whatever listeners the adapter
        // attaches to new rows.
        return list.getAdapter().getView(position, null, list);
    }

    private void clickRow(ListView list, int position) {
        // The position doubles as the row id, which is enough for the activity's item listener
        // here.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    private String lastLoaded() {
        // Throws if nothing has been loaded yet, so callers use it only after at least one load.
        return loaded().get(loaded().size() - 1);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private static int resId(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The request the activity issues whenever filter categories must be refetched; several tests
     * expect it right after a filter change.
     */
    private static final String FILTER_CATEGORIES = "javascript:ds_android_js_interface.getFilterCategories(NativeClientHelper.receiveGetFilterCategories())";

    /**
     * A job with id 42 and title Koch; the detail tests check that this id and title reach the
     * favourite, share and text-version actions, and a copy with id 0 disables sharing.
     */
    private static final String JOB = "{\"JobAdID\":\"42\",\"Index\":2,\"JobAdNumber\":\"N42\","
            + "\"JobAdContentText\":\"Kochen\",\"Title\":\"Koch\"}";

    private void showDetail() {
        ready();
        // The page switches to detail before the bridge delivers the job; a detail page is where
        // the activity asks for job details.
        scheme("currentpage?page=detail&title=Stelle");
        bridge.setJobId(JOB);
        idle();
    }

    /** Categories Region (3) with the options Wien (7, 8) and Graz (9), and Branche (4) with none. */
    private ListView showFilters() {
        // Categories come first, then options; each option names its category by FilterKategoryID
        // "3", so Wien and Graz are listed under Region.
        bridge.getFilterCategories("{\"Categories\":[{\"DisplayName\":\"Region\",\"ID\":3},"
                + "{\"DisplayName\":\"Branche\",\"ID\":4}]}");
        idle();
        bridge.getFilterOptions("{\"FilterOptions\":["
                + "{\"FilterKategoryID\":\"3\",\"CategoryName\":\"Wien\",\"FilterKategoryOptionIDs\":[\"7\",\"8\"]},"
                + "{\"FilterKategoryID\":\"3\",\"CategoryName\":\"Graz\",\"FilterKategoryOptionIDs\":[\"9\"]}]}");
        idle();
        // The SlidingMenu's secondary menu is the filter list.
        return (ListView) slidingMenu().getSecondaryMenu();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startShowsSplashAndLoadsSiteThenAsksPageForMenus() {
        // Before the first page finishes, the splash covers the screen and the action bar is
        // hidden; the user agent gets the app suffix and the config URL is loaded with the app's
        // headers.
        assertNotNull(activity.findViewById(R.id.rlSplash));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" derstandardcareer/Android"));
        assertNotNull(bridge);
        assertEquals(ConfigSettings.CONFIG_URL, shadow().getLastLoadedUrl());
        assertEquals(ConfigSettings.getHttpHeaders(activity), shadow().getLastAdditionalHttpHeaders());

        finishPage(ConfigSettings.CONFIG_URL);

        // Finishing removes the splash view entirely, so findViewById returns null, and the three
        // bridge requests go out with the office-place request last.
        assertNull(activity.findViewById(R.id.rlSplash));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(loaded().contains("javascript:ds_android_js_interface.setMainMenuUrls(NativeClientHelper.receiveMenuUrls())"));
        assertTrue(loaded().contains(FILTER_CATEGORIES));
        assertEquals("javascript:ds_android_js_interface.setOfficePlace(NativeClientHelper.receiveGetIdOfficePlace())", lastLoaded());
    }

    @Test
    public void currentPageSetsBarsTitleAndButtons() {
        // Each page type sets its own chrome: detail shows the bottom bar, the inactive star and
        // the next/previous items, enables zoom and asks for the sub-header text; search results
        // hide the bar and star but offer the filter item; the favourite list hides the sub-header
        // and clears its text.
        ready();
        scheme("currentpage?page=detail&title=Stelle");

        assertTrue(shown(R.id.llBottomBar));
        assertTrue(shown(R.id.subHeader));
        assertTrue(shown(R.id.ivFavorite));
        assertEquals(R.drawable.favorite_inactive, activity.findViewById(R.id.ivFavorite).getTag());
        assertEquals("Stelle", title());
        assertTrue(webView.getSettings().supportZoom());
        assertEquals("javascript:ds_android_js_interface.setSubHeaderTitle(NativeClientHelper.receiveGetFilterOptionString())", lastLoaded());
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_next_item).isVisible());
        assertTrue(menu.findItem(R.id.menu_prev_item).isVisible());
        assertFalse(menu.findItem(R.id.menu_filter).isVisible());

        scheme("currentpage?page=searchresults&title=Treffer");

        assertFalse(shown(R.id.llBottomBar));
        assertTrue(shown(R.id.subHeader));
        assertFalse(shown(R.id.ivFavorite));
        menu = menu();
        assertFalse(menu.findItem(R.id.menu_next_item).isVisible());
        assertTrue(menu.findItem(R.id.menu_filter).isVisible());

        scheme("currentpage?page=favoritelist&title=Favoriten");
        assertFalse(shown(R.id.subHeader));
        assertEquals("", ((TextView) activity.findViewById(R.id.tvSearchResult)).getText().toString());
    }

    @Test
    public void schemeUrlsChangeTitleButtonsBarsAndProgress() {
        ready();
        scheme("currentpage?page=detail&title=Stelle");
        // This link arrives through onLoadResource rather than shouldOverrideUrlLoading, and on a
        // detail page it also makes the activity ask the bridge for the current job details.
        client.onLoadResource(webView, "derstandardcareer://changetitle?title=Neu");
        assertEquals("Neu", title());
        assertEquals("javascript:ds_android_js_interface.setJobId(NativeClientHelper.receiveGetCurrentJobDetails())", lastLoaded());

        // Host and values match regardless of case: nextEnabled=false hides the light next item
        // while the dark next item is visible, and TRUE counts as true.
        scheme("CHANGENAVIGATIONBUTTONS?nextEnabled=false&prevEnabled=TRUE");
        Menu menu = menu();
        assertFalse(menu.findItem(R.id.menu_next_item).isVisible());
        assertTrue(menu.findItem(R.id.menu_prev_item).isVisible());
        assertTrue(menu.findItem(R.id.menu_dark_next_item).isVisible());

        // While progress shows, the email button and the previous item are disabled.
        scheme("showProgress?show=true");
        assertTrue(shown(R.id.rlProgress));
        assertFalse(activity.findViewById(R.id.ibEmail).isEnabled());
        assertFalse(menu().findItem(R.id.menu_prev_item).isEnabled());
        scheme("showProgress?show=false");
        assertFalse(shown(R.id.rlProgress));

        // Only on the result and favourite lists.
        scheme("showNavigationBar?show=false");
        assertTrue(activity.getSupportActionBar().isShowing());
        scheme("currentpage?page=searchresults&title=Treffer");
        scheme("showNavigationBar?show=false");
        assertFalse(activity.getSupportActionBar().isShowing());
        assertFalse(shown(R.id.subHeader));
        scheme("showNavigationBar?show=true");
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(shown(R.id.subHeader));

        scheme("changeFilterOptionString?filter=Wien");
        assertEquals("Wien", ((TextView) activity.findViewById(R.id.tvSearchResult)).getText().toString());
        // The literal text null is shown as an empty sub-header.
        scheme("changeFilterOptionString?filter=null");
        assertEquals("", ((TextView) activity.findViewById(R.id.tvSearchResult)).getText().toString());
    }

    @Test
    public void schemeUrlsReloadFiltersOpenFilterMenuAndExternalUrls() {
        ready();
        // The list is cleared so the exact sequence each link triggers can be compared.
        loaded().clear();
        scheme("lastSearchChanged");
        assertEquals(List.of(FILTER_CATEGORIES), loaded());

        loaded().clear();
        scheme("placeOfEmploymentDeleted");
        // Deleting the place of employment first tells the page to reload its filter indicator,
        // then refetches categories.
        assertEquals(List.of("javascript:NativeClientHelper.receiveReloadFilterIndicator()", FILTER_CATEGORIES), loaded());

        // show=false closes both menus; show=true opens the secondary filter menu.
        scheme("showFilterMenu?show=false");
        assertFalse(slidingMenu().isMenuShowing());
        scheme("showFilterMenu?show=true");
        assertTrue(slidingMenu().isSecondaryMenuShowing());

        // The target is URI-encoded inside the query; the activity decodes it and hands it to an
        // ACTION_VIEW intent instead of loading it in the WebView.
        scheme("loadExternalUrl?url=" + Uri.encode("http://other.example/page"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://other.example/page", intent.getDataString());
    }

    @Test
    public void mainMenuTakesPageUrlsAndLoadsTappedItem() {
        ready();
        // Menu URLs arrive as JSON entries with an Index; here Index 1 ends up behind row 4 and
        // Index 3 behind row 6.
        bridge.setMainMenuUrls("[{\"Index\":1,\"Url\":\"http://mobil.jobnews.example/news\"},"
                + "{\"Index\":3,\"Url\":\"http://mobil.jobnews.example/info\"}]");
        idle();

        // The home item opens only the main menu, which lists eight rows.
        clickMenuItem(android.R.id.home);
        assertTrue(slidingMenu().isMenuShowing());
        assertFalse(slidingMenu().isSecondaryMenuShowing());
        ListView list = (ListView) slidingMenu().getMenu();
        assertEquals(8, list.getAdapter().getCount());

        // Tapping a row with a page URL loads it with the app headers, sets the row's title, marks
        // the activity external, closes the menu and leaves the row checked.
        clickRow(list, 4);
        assertEquals("http://mobil.jobnews.example/news", shadow().getLastLoadedUrl());
        assertEquals(ConfigSettings.getHttpHeaders(activity), shadow().getLastAdditionalHttpHeaders());
        assertEquals("News", title());
        assertTrue(activity.isExternal());
        assertFalse(slidingMenu().isMenuShowing());
        assertTrue(list.isItemChecked(4));

        clickRow(list, 6);
        assertEquals("http://mobil.jobnews.example/info", shadow().getLastLoadedUrl());
        assertEquals("Informationen", title());

        // Job search, favourites and licences are the app's own pages, not external ones.
        scheme("currentpage?page=home&title=Jobsuche");
        // Row 2 loads the favourites URL and clears the external flag.
        clickRow(list, 2);
        assertEquals(ConfigSettings.CONFIG_FAVORITE_URL, shadow().getLastLoadedUrl());
        assertFalse(activity.isExternal());
    }

    private void swipe(float fromX, float toX) {
        // Sends a down, two moves and an up at y=100, 10 ms apart, straight to the SlidingMenu so
        // its own gesture handling decides; a swipe from 10 to 300 passes through 155 before
        // reaching 300.
        long time = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        float[] xs = { fromX, (fromX + toX) / 2, toX, toX };
        for (int i = 0; i < actions.length; i++) {
            slidingMenu().dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, actions[i], xs[i], 100, 0));
        }
        idle();
    }

    @Test
    public void swipeOpensOnlyTheMenusThePageAllows() {
        // On the home page a right swipe opens the main menu and a left one closes it, a second
        // left swipe opens the filter menu, and a tap with no travel closes it. menu() runs before
        // swiping after each page change so the activity has updated its state. On search results
        // a right swipe leaves nothing open while a left one opens the filter menu.
        ready();
        menu();
        swipe(10, 300);
        assertTrue(slidingMenu().isMenuShowing());
        assertFalse(slidingMenu().isSecondaryMenuShowing());
        swipe(300, 10);
        assertFalse(slidingMenu().isMenuShowing());
        swipe(300, 10);
        assertTrue(slidingMenu().isSecondaryMenuShowing());
        swipe(30, 30);
        assertFalse(slidingMenu().isMenuShowing());

        scheme("currentpage?page=detail&title=Stelle");
        menu();
        swipe(10, 300);
        swipe(300, 10);
        assertFalse(slidingMenu().isMenuShowing());

        scheme("currentpage?page=searchresults&title=Treffer");
        menu();
        swipe(10, 300);
        assertFalse(slidingMenu().isMenuShowing());
        swipe(300, 10);
        assertTrue(slidingMenu().isSecondaryMenuShowing());
    }

    @Test
    public void filterMenuShowsCategoriesAndChosenOptions() {
        ready();
        // The filter item shows the plain icon until options are chosen.
        assertEquals(R.drawable.icon_filter, resId(menu().findItem(R.id.menu_filter).getIcon()));
        // Category 3 is named as the office-place category, so once its options arrive the
        // activity sends their names, joined as 'Wien, Graz', to the page.
        bridge.setOfficePlace("3");
        idle();
        ListView list = showFilters();

        ListAdapter adapter = list.getAdapter();
        // Five rows: a Filter header, then each category followed by its chosen options; Region,
        // which has options, gets a delete icon, and Branche, with none, gets none.
        assertEquals(5, adapter.getCount());
        String[] texts = { "Filter", "Region", "Wien", "Graz", "Branche" };
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], ((TextView) row(list, i).findViewById(R.id.tvFilter)).getText().toString());
        }
        assertNotNull(row(list, 1).findViewById(R.id.ivFilterDelete));
        assertNull(row(list, 4).findViewById(R.id.ivFilterDelete));
        assertEquals("javascript:updatePlaceOfEmploymentAndDeleteIcon('Wien, Graz')", lastLoaded());
        assertEquals(R.drawable.icon_filter_has_items, resId(menu().findItem(R.id.menu_filter).getIcon()));

        // Tapping a category opens FilterOptionActivity for a result, with the options URL
        // formatted from the category name and id.
        clickRow(list, 4);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilterOptionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.format(ConfigSettings.CONFIG_CATEGORY_OPTIONS_URL, "Branche", 4),
                intent.getStringExtra(FilterOptionActivity.FILTER_OPTION_ADDRESS_EXTRA));
        assertEquals("Branche", intent.getStringExtra(FilterOptionActivity.FILTER_OPTION_TITLE_EXTRA));
    }

    @Test
    public void filterOptionResultReloadsJobCountNowOrWhenMenuCloses() {
        ready();
        clickRow(showFilters(), 4);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        loaded().clear();
        // With no menu open on the home page, a filter-option result refetches categories and at
        // once reloads the job count.
        shadowOf(activity).receiveResult(request, FilterOptionActivity.RESULT_FILTER_OPTION, null);
        assertEquals(List.of(FILTER_CATEGORIES, "javascript:NativeClientHelper.receiveReloadJobCount()"), loaded());

        // Any other result changes nothing.
        loaded().clear();
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(loaded().isEmpty());

        scheme("currentpage?page=searchresults&title=Treffer");
        // On search results with the filter menu open, only categories are refetched; the job
        // count and list reload waits until the menu is toggled closed.
        slidingMenu().showSecondaryMenu();
        loaded().clear();
        shadowOf(activity).receiveResult(request, FilterOptionActivity.RESULT_FILTER_OPTION, null);
        assertEquals(List.of(FILTER_CATEGORIES), loaded());
        slidingMenu().toggle();
        assertEquals("javascript:NativeClientHelper.receiveReloadJobCountWithJobList()", lastLoaded());
    }

    @Test
    public void deleteIconRemovesOptionOrWholeCategory() {
        ready();
        ListView list = showFilters();

        loaded().clear();
        // Row 2 is the Wien option: its delete joins the category id and the option's ids as
        // '3-7,8', then categories are refetched.
        row(list, 2).findViewById(R.id.ivFilterDelete).performClick();
        assertEquals(List.of("javascript:NativeClientHelper.receiveDeleteFilterOptionWithUniqueId('3-7,8')",
                FILTER_CATEGORIES), loaded());

        loaded().clear();
        // A category's delete removes each of its options with one page call apiece in list order,
        // then refetches once.
        row(list, 1).findViewById(R.id.ivFilterDelete).performClick();
        assertEquals(List.of("javascript:NativeClientHelper.receiveDeleteFilterOptionWithUniqueId('3-7,8')",
                "javascript:NativeClientHelper.receiveDeleteFilterOptionWithUniqueId('3-9')",
                FILTER_CATEGORIES), loaded());
    }

    @Test
    public void jobDetailFillsSubHeaderAndTogglesFavorite() {
        showDetail();
        // The job title fills the sub-header and both share buttons are enabled; the activity then
        // asks whether job 42 is a favourite.
        assertEquals("Koch", ((TextView) activity.findViewById(R.id.tvSearchResult)).getText().toString());
        assertTrue(activity.findViewById(R.id.ibEmail).isEnabled());
        assertTrue(activity.findViewById(R.id.ibText).isEnabled());
        assertEquals("javascript:ds_android_js_interface.isFavorite(NativeClientHelper.receiveIsFavorite('42'))", lastLoaded());

        // TRUE in any case counts as a favourite; the star's tag records the drawable shown, and a
        // tap flips it and tells the page to change the favourite for job 42.
        bridge.isFavorite("TRUE");
        idle();
        assertEquals(R.drawable.favorite_active, activity.findViewById(R.id.ivFavorite).getTag());
        click(R.id.ivFavorite);
        assertEquals(R.drawable.favorite_inactive, activity.findViewById(R.id.ivFavorite).getTag());
        assertEquals("javascript:NativeClientHelper.receiveChangeFavorite('42')", lastLoaded());
        click(R.id.ivFavorite);
        assertEquals(R.drawable.favorite_active, activity.findViewById(R.id.ivFavorite).getTag());

        clickMenuItem(R.id.menu_next_item);
        assertTrue(loaded().contains("javascript:NativeClientHelper.receiveClickCareerDetailNextButton()"));
        clickMenuItem(R.id.menu_prev_item);
        assertTrue(loaded().contains("javascript:NativeClientHelper.receiveClickCareerDetailPreviousButton()"));

        // A job id of "0" disables the email and text buttons.
        bridge.setJobId(JOB.replace("\"42\"", "\"0\""));
        idle();
        assertFalse(activity.findViewById(R.id.ibEmail).isEnabled());
        assertFalse(activity.findViewById(R.id.ibText).isEnabled());
    }

    @Test
    public void emailButtonSharesJob() {
        showDetail();
        // The share wraps ACTION_SEND in a chooser; the subject appends the title after a space,
        // and the HTML body joins the body text and the URL prefix with <br> before appending the
        // job id.
        click(R.id.ibEmail);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertEquals(activity.getString(R.string.send_email_subject) + " Koch", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.send_email_body) + "<br>" + activity.getString(R.string.send_email_url) + "42",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textButtonOpensTextVersion() {
        showDetail();
        // The text button starts TextActivity with the job id and title as extras.
        click(R.id.ibText);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("42", intent.getStringExtra(TextActivity.EXTRA_JOB_ID));
        assertEquals("Koch", intent.getStringExtra(TextActivity.EXTRA_HEADER_TEXT));
    }

    @Test
    public void fullscreenHidesAndRestoresBars() {
        showDetail();
        ImageView ibFullscreen = (ImageView) activity.findViewById(R.id.ibFullscreen);

        // The first tap hides the action bar, sub-header and bottom bar and shows the zoom-out
        // icon; the second restores all three and the resize icon.
        click(R.id.ibFullscreen);
        assertFalse(activity.getSupportActionBar().isShowing());
        assertFalse(shown(R.id.subHeader));
        assertFalse(shown(R.id.llBottomBar));
        assertEquals(R.drawable.icon_zoom_out, resId(ibFullscreen.getDrawable()));
        assertTrue(activity.isZoomedIn());

        click(R.id.ibFullscreen);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(shown(R.id.subHeader));
        assertTrue(shown(R.id.llBottomBar));
        assertEquals(R.drawable.icon_resize, resId(ibFullscreen.getDrawable()));
        assertFalse(activity.isZoomedIn());
    }

    @Test
    public void backLeavesDuringSplashOrAtRootAndClosesMenu() {
        // During the splash, back finishes the activity at once.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // start() builds and binds a fresh activity, so the rest of the test works on that
        // instance.
        start();
        ready();
        slidingMenu().showMenu();
        // Back closes an open menu without leaving; with no menu open and the favourites URL
        // loaded, back finishes.
        activity.onBackPressed();
        assertFalse(slidingMenu().isMenuShowing());
        assertFalse(activity.isFinishing());
        webView.loadUrl(ConfigSettings.CONFIG_FAVORITE_URL);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backStopsLoadingPage() {
        ready();
        scheme("showProgress?show=true");
        webView.loadUrl(ConfigSettings.CONFIG_RESULT_URL);

        // Back while progress is showing hides the overlay and marks the loading URL aborted
        // instead of navigating or finishing.
        activity.onBackPressed();
        assertFalse(shown(R.id.rlProgress));
        assertTrue(activity.isUrlAborted(ConfigSettings.CONFIG_RESULT_URL));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesFromResultHomeAndFromDetailToItsList() {
        ready();
        scheme("currentpage?page=searchresults&title=Treffer");
        webView.loadUrl(ConfigSettings.CONFIG_RESULT_URL);
        // From search results, back loads the config URL.
        activity.onBackPressed();
        assertEquals(ConfigSettings.CONFIG_URL, lastLoaded());

        scheme("currentpage?page=detail&title=Stelle");
        // From a detail reached via results, back first asks the page to note the job index, then
        // loads the result URL; after the favourite list it loads the favourites URL instead.
        activity.onBackPressed();
        assertEquals(List.of("javascript:NativeClientHelper.receiveSetCurrentJobIndexForBackNavigation()",
                ConfigSettings.CONFIG_RESULT_URL), loaded().subList(loaded().size() - 2, loaded().size()));

        scheme("currentpage?page=favoritelist&title=Favoriten");
        scheme("currentpage?page=detail&title=Stelle");
        activity.onBackPressed();
        assertEquals(ConfigSettings.CONFIG_FAVORITE_URL, lastLoaded());

        scheme("currentpage?page=extern&title=News");
        webView.loadUrl("http://mobil.jobnews.example/news");
        // On an external page, back uses the WebView's own history once the shadow reports that it
        // can go back.
        shadow().setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadow().getGoBackInvocations());
    }

    @Test
    public void linksLoadInAppOpenOptionsOrLeaveApp() {
        ready();
        String search = ConfigSettings.CONFIG_URL + "/Search?q=koch";
        // Links under the config URL stay in the WebView, are loaded with the app headers and are
        // reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, search));
        assertEquals(search, shadow().getLastLoadedUrl());
        assertEquals(ConfigSettings.getHttpHeaders(activity), shadow().getLastAdditionalHttpHeaders());

        bridge.setOfficePlace("5");
        idle();
        // After the office place is set, a category-options link opens FilterOptionActivity for a
        // result instead of loading, titled from the categoryName value.
        assertTrue(client.shouldOverrideUrlLoading(webView, ConfigSettings.CONFIG_URL
                + "/Filter/CategoryOptions?categoryName=Dienstort&categoryId=5"));
        Intent options = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Dienstort", options.getStringExtra(FilterOptionActivity.FILTER_OPTION_TITLE_EXTRA));

        // A link to the external news host stays in the WebView and marks the activity external.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://mobil.jobnews.example/artikel"));
        assertEquals("http://mobil.jobnews.example/artikel", shadow().getLastLoadedUrl());
        assertTrue(activity.isExternal());

        // A PDF link on another host leaves the app through ACTION_VIEW, with the type
        // application/pdf set beside the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://other.example/files/cv.pdf"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://other.example/files/cv.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void loadErrorOffersOkAndRetry() {
        ready();
        // A load error for the result URL shows the connection-error dialog and marks that URL as
        // failed.
        client.onReceivedError(webView, -2, "failed", ConfigSettings.CONFIG_RESULT_URL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_message_connection), shadowOf(dialog).getMessage().toString());
        assertTrue(activity.isUrlFailed(ConfigSettings.CONFIG_RESULT_URL));

        // The negative button retries the failed URL; the positive button loads the config URL
        // without finishing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(ConfigSettings.CONFIG_RESULT_URL, lastLoaded());

        client.onReceivedError(webView, -2, "failed", ConfigSettings.CONFIG_RESULT_URL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ConfigSettings.CONFIG_URL, lastLoaded());
        assertFalse(activity.isFinishing());

        // No page loads within 115 seconds: the error for the home page, whose OK leaves the app.
        client.onPageStarted(webView, ConfigSettings.CONFIG_URL, null);
        // Advancing the paused main looper by 115 seconds lets the activity's delayed check run,
        // so its dialog becomes the latest one.
        ShadowLooper.idleMainLooper(115, java.util.concurrent.TimeUnit.SECONDS);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contentPathAndNavigationCommitMeasurement() {
        // Async tasks run inline, so the measurement commits are logged before the assertions read
        // the log.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        showDetail();
        ShadowLog.clear();

        bridge.sendSpringContentPath("Jobs/Detail");
        idle();
        bridge.sendSpringContentPath("undefined");
        idle();
        clickMenuItem(R.id.menu_next_item);

        // Three steps produce two commits under the SpringMobile tag: the first carries the sent
        // path with the site and app prefix, the second ends in a service path for the news host.
        List<ShadowLog.LogItem> commits = ShadowLog.getLogsForTag("SpringMobile");
        assertEquals(2, commits.size());
        assertEquals("site=a1-stand app=JobStandardApp_Android {cp=Jobs/Detail}", commits.get(0).msg);
        assertTrue(commits.get(1).msg.endsWith("{cp=Service/Rubrikenmaerkte/Jobmarkt/mobil.jobnews.example}"));
    }

    @Test
    public void rotationKeepsPageState() {
        showDetail();
        bridge.isFavorite("true");
        idle();
        click(R.id.ibFullscreen);

        // recreate() destroys and rebuilds the activity as a configuration change does, so bind()
        // must run again; title, sub-header, favourite, fullscreen and page-specific menu items
        // all survive it.
        controller.recreate();
        bind();
        idle();
        assertEquals("Stelle", title());
        assertEquals("Koch", ((TextView) activity.findViewById(R.id.tvSearchResult)).getText().toString());
        assertTrue(shown(R.id.ivFavorite));
        assertEquals(R.drawable.favorite_active, activity.findViewById(R.id.ivFavorite).getTag());
        assertTrue(activity.isZoomedIn());
        assertFalse(shown(R.id.llBottomBar));
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(menu().findItem(R.id.menu_next_item).isVisible());
    }

    @Test
    public void rotationWithFilterAlteredInOpenMenuReloadsJobList() {
        ready();
        scheme("currentpage?page=searchresults&title=Treffer");
        showFilters();
        slidingMenu().showSecondaryMenu();
        // Deleting an option while the filter menu is open on search results defers the job-list
        // reload; after recreation that reload is still issued and the filter menu is open again.
        row((ListView) slidingMenu().getSecondaryMenu(), 2).findViewById(R.id.ivFilterDelete).performClick();

        controller.recreate();
        bind();
        idle();

        assertTrue(loaded().contains("javascript:NativeClientHelper.receiveReloadJobCountWithJobList()"));
        assertTrue(slidingMenu().isSecondaryMenuShowing());
    }
}
