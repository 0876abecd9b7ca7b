/*
 * Starts FilterOptionActivity with an options URL for the category "Region" and checks it through
 * its WebView's shadow. The checks cover the first load and its headers, the title, the result on
 * accept or home, the progress overlay around a page load, and the two ways out of the error
 * dialog. Each test gets a fresh activity from start.
 */
package at.cysaro.career.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import at.cysaro.career.ConfigSettings;
import at.cysaro.career.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FilterOptionActivityTest {

    /**
     * The options URL template is filled with a category name and a number, and the first load
     * must match this exact string.
     */
    private static final String URL = String.format(ConfigSettings.CONFIG_CATEGORY_OPTIONS_URL, "Region", 3);

    private FilterOptionActivity activity;
    private ShadowWebView webView;

    @Before
    public void start() {
        Intent intent = new Intent().putExtra(FilterOptionActivity.FILTER_OPTION_ADDRESS_EXTRA, URL)
                .putExtra(FilterOptionActivity.FILTER_OPTION_TITLE_EXTRA, "Region");
        activity = Robolectric.buildActivity(FilterOptionActivity.class, intent).setup().get();
        webView = shadowOf((WebView) activity.findViewById(R.id.wvFilterOptions));
    }

    @Test
    public void loadsOptionsUnderCategoryTitleAndAcceptReturns101() {
        assertEquals(URL, webView.getLastLoadedUrl());
        assertEquals(ConfigSettings.getHttpHeaders(activity), webView.getLastAdditionalHttpHeaders());
        assertEquals("Region", activity.getSupportActionBar().getTitle().toString());

        activity.findViewById(R.id.btnOptionsAccept).performClick();
        // Idling the main looper runs any work the click queued, before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Accept and the home icon end with the same result code, so a caller cannot tell them
        // apart by code alone.
        assertEquals(FilterOptionActivity.RESULT_FILTER_OPTION, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeIconReturns101() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(FilterOptionActivity.RESULT_FILTER_OPTION, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBlocksPageWhileLoading() {
        WebView view = (WebView) activity.findViewById(R.id.wvFilterOptions);
        webView.getWebViewClient().onPageStarted(view, URL, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlProgress).getVisibility());
        webView.getWebViewClient().onPageFinished(view, URL);
        assertEquals(View.GONE, activity.findViewById(R.id.rlProgress).getVisibility());
        // After the page finishes, a javascript: URL adds 70px of bottom padding to the page. The
        // last loaded URL is therefore that script, not the options page.
        assertEquals("javascript:document.body.style.padding='0px 0px 70px 0px'", webView.getLastLoadedUrl());
    }

    @Test
    public void loadErrorRetriesOptionsOrClosesWithoutResult() {
        WebView view = (WebView) activity.findViewById(R.id.wvFilterOptions);
        webView.getWebViewClient().onPageFinished(view, URL);
        webView.getWebViewClient().onReceivedError(view, -2, "failed", URL + "&page=2");
        // The negative button retries by loading the base options URL again, not the failed page-2
        // URL, and the activity stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, webView.getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        webView.getWebViewClient().onReceivedError(view, -2, "failed", URL);
        // The positive button closes the activity with RESULT_CANCELED, so no filter result
        // reaches the caller.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
