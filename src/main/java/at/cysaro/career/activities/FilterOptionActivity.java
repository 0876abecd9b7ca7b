/*
 * Shows one filter option page in a WebView and returns RESULT_FILTER_OPTION to the caller when
 * the user confirms, through either the accept button or the action bar home icon. The URL and
 * title arrive as intent extras on first start and come from the saved bundle after recreation;
 * onSaveInstanceState writes them back under the same keys. initViews wires the button, the
 * progress overlay and the WebView before onCreate loads the page with the shared headers. The
 * inner WebViewClient shows and hides the overlay, pads the page bottom, and on a load error
 * offers retry or close, while onTouch swallows taps as long as the overlay is visible.
 */
package at.cysaro.career.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import at.cysaro.career.ConfigSettings;
import at.cysaro.career.R;
import at.cysaro.career.activities.base.BaseActivity;
import at.cysaro.career.helper.DialogHelper;
import at.cysaro.career.helper.Log;
import at.cysaro.career.view.TypefaceSpan;
import at.cysaro.career.web.ContentWebChromeClient;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class FilterOptionActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Serves as both the intent extra key and the saved-state key, so both start paths read the
     * URL the same way.
     */
    public static final String FILTER_OPTION_ADDRESS_EXTRA = "filterOptionAddress";

    public static final String FILTER_OPTION_TITLE_EXTRA = "filterOptionTitle";

    /**
     * Set by both confirm paths with no data intent, so the caller only learns that the user
     * confirmed.
     */
    public static final int RESULT_FILTER_OPTION = 101;

    private static final String LOG_TAG = FilterOptionActivity.class.getSimpleName();

    /**
     * The last requested URL; the retry button reloads it and it is saved across recreation.
     */
    private String currentUrl;

    private String currentTitle;

    private WebView wvFilterOption;

    private Button btnAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.activity_filter_option);

        // Must run before any load, because wvFilterOption and rlProgress are null until initViews
        // assigns them.
        initViews();

        // Saved state is used only if it holds a URL; a bundle without one falls through to the
        // intent extras.
        if (savedInstanceState != null && savedInstanceState.getString(FILTER_OPTION_ADDRESS_EXTRA) != null) {
            currentUrl = savedInstanceState.getString(FILTER_OPTION_ADDRESS_EXTRA);
            currentTitle = savedInstanceState.getString(FILTER_OPTION_TITLE_EXTRA);

            wvFilterOption.loadUrl(currentUrl, ConfigSettings.getHttpHeaders(this));
            setTitle(currentTitle);
        } else {
            currentUrl = getIntent().getStringExtra(FILTER_OPTION_ADDRESS_EXTRA);
            currentTitle = getIntent().getStringExtra(FILTER_OPTION_TITLE_EXTRA);

            wvFilterOption.loadUrl(currentUrl, ConfigSettings.getHttpHeaders(this));
            // The title extra is expected to be present, since setTitle calls title.length().
            setTitle(currentTitle);
        }
    }

    /**
     * Runs each time the menu is prepared and swaps the home icon for the accept icon without the
     * up arrow, so pressing home means confirm.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        /*
         * this code raises the app icon as home button to an button
         */
        getSupportActionBar().setIcon(R.drawable.navigation_accept);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only home is handled, but true is returned for every item, so no item is passed on to
        // the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            setResult(RESULT_FILTER_OPTION);
            finish();
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Confirming here has the same effect as the home icon in onOptionsItemSelected.
        case R.id.btnOptionsAccept:
            setResult(RESULT_FILTER_OPTION);
            finish();
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
        case R.id.wvFilterOptions:
            // Consuming the event while the overlay shows keeps the page from reacting during a
            // load; returning false otherwise lets the WebView handle the touch normally.
            if (rlProgress.getVisibility() == View.VISIBLE) {
                // disable web view press when progress is visible
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FILTER_OPTION_ADDRESS_EXTRA, currentUrl);
        outState.putString(FILTER_OPTION_TITLE_EXTRA, currentTitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The TypefaceSpan covers the whole title, from index 0 to its length, using the cached
        // regular font.
        SpannableString spannableTitle = new SpannableString(title);
        spannableTitle.setSpan(new TypefaceSpan(ConfigSettings.getHelveticaNeue(this)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableTitle);
    }

    private void initViews() {
        btnAccept = (Button) findViewById(R.id.btnOptionsAccept);
        btnAccept.setOnClickListener(this);
        btnAccept.setTypeface(ConfigSettings.getHelveticaNeueBlackCondensed(this));

        // rlProgress is the inherited field that onTouch checks, so it must be assigned here
        // before the first page starts.
        rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);

        initWebView();
    }

    private void initWebView() {
        wvFilterOption = (WebView) findViewById(R.id.wvFilterOptions);
        // The app suffix is added once, at setup, to the agent this WebView starts with.
        wvFilterOption.getSettings().setUserAgentString(ConfigSettings.getUserAgent(wvFilterOption));

        wvFilterOption.getSettings().setJavaScriptEnabled(true);
        wvFilterOption.getSettings().setDomStorageEnabled(true);
        wvFilterOption.getSettings().setSupportZoom(false);
        wvFilterOption.getSettings().setDatabaseEnabled(true);

        wvFilterOption.setVerticalScrollbarOverlay(true);
        wvFilterOption.setHorizontalScrollBarEnabled(false);

        wvFilterOption.setWebViewClient(new FilterOptionWebViewClient());

        wvFilterOption.setWebChromeClient(new ContentWebChromeClient());

        // Web databases go to a private app directory named by DATABASE_DIR, the same path
        // TextActivity sets, so both WebViews use one location.
        String dbPath = getApplicationContext().getDir(
                ConfigSettings.DATABASE_DIR, Context.MODE_PRIVATE).getPath();
        wvFilterOption.getSettings().setDatabasePath(dbPath);

        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        wvFilterOption.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        wvFilterOption.setOnTouchListener(this);
    }

    private class FilterOptionWebViewClient extends WebViewClient {

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(LOG_TAG, "onPageStarted with url: " + url);

            // Show spinner
            showProgress(false);

            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            Log.d(LOG_TAG, "onPageFinished with url: " + url);

            // Hide spinner
            hideProgress();

            // A javascript: URL runs its script in the page just loaded, here adding 70px of
            // bottom padding to the body after every finished load.
            wvFilterOption
                    .loadUrl("javascript:document.body.style.padding='0px 0px 70px 0px'");

            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            super.onReceivedSslError(view, handler, error);

            // Reject pages with invalid certificates
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(LOG_TAG, "onReceivedError with url: " + failingUrl + errorCode + description);
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Flush the view so it does not reload last position
            wvFilterOption.loadData("", "", "");

            // Hide spinner
            hideProgress();

            // Show error dialog
            DialogHelper.showOkRetryAlertDialog(
                    getString(R.string.error_message_connection), FilterOptionActivity.this,
                    new DialogInterface.OnClickListener() {
                        // Closing this way sets no result, so the caller sees the default
                        // cancelled result rather than RESULT_FILTER_OPTION.
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads currentUrl, not failingUrl, with the same shared
                            // headers.
                            wvFilterOption.loadUrl(currentUrl, ConfigSettings.getHttpHeaders(FilterOptionActivity.this));
                        }
                    }, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog also closes the screen without a result.
                            finish();
                        }
                    });
        }
    }
}
