package at.cysaro.career.activities.base;

import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import at.cysaro.career.R;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Parent of the app's screens: an ActionBarSherlock activity with the progress overlay they share.
 * Each screen assigns rlProgress from its layout before its first page load.
 */
public class BaseActivity extends SherlockActivity {

    protected RelativeLayout rlProgress;

    /**
     * Shows the overlay, which blocks the page while it loads.
     *
     * @param transparent true to block the page without dimming it, as while a sliding menu is open
     */
    @SuppressWarnings("deprecation")
    protected void showProgress(boolean transparent) {
        rlProgress.setBackgroundColor(transparent ? Color.TRANSPARENT
                : getResources().getColor(R.color.progress_background));
        rlProgress.setVisibility(View.VISIBLE);
        onProgressShown();
    }

    protected void hideProgress() {
        rlProgress.setVisibility(View.GONE);
        onProgressHidden();
    }

    protected void onProgressShown() {
    }

    protected void onProgressHidden() {
    }
}
