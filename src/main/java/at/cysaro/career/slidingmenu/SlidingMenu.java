package at.cysaro.career.slidingmenu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left and a right menu behind the activity's window content. Opening a menu slides the content
 * aside by the behind width and shows that menu beside it; a tap on the slid content closes it.
 * The mode says which menus a swipe may open, the touch mode above whether a swipe on the content
 * may open one at all. showMenu, showSecondaryMenu and toggle work whatever the mode.
 */
public class SlidingMenu extends FrameLayout {

    /** Modes: which menus a swipe may open. */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    /** Touch modes above: a swipe anywhere on the content, or none, opens a menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /** attachToActivity slides the whole window content, action bar included. */
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_FULLSCREEN;
    private int behindWidth;
    private float fadeDegree;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private Drawable secondaryShadowDrawable;

    private View content;
    private View menu;
    private View secondaryMenu;
    /** The open menu, or null while the content covers both. */
    private View showing;

    private OnOpenListener onOpenListener;
    private OnClosedListener onClosedListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private float dragStart;
    private boolean dragging;

    public SlidingMenu(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Moves the window's content, action bar included, into this view and this view into the
     * window. The content gets the window's background, so the menus don't show through it.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View windowContent = decor.getChildAt(0);
        TypedArray a = activity.getTheme().obtainStyledAttributes(
                new int[] { android.R.attr.windowBackground });
        windowContent.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        decor.removeView(windowContent);
        content = windowContent;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
    }

    /**
     * How much a menu is dimmed while it is still closed; it brightens as the content slides off.
     */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getResources().getDrawable(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadowDrawable = getResources().getDrawable(resId);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setMenu(View view) {
        menu = addBehind(menu, view, Gravity.LEFT);
    }

    public View getMenu() {
        return menu;
    }

    public void setSecondaryMenu(View view) {
        secondaryMenu = addBehind(secondaryMenu, view, Gravity.RIGHT);
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void showMenu() {
        settle(menu);
    }

    public void showSecondaryMenu() {
        settle(secondaryMenu);
    }

    /**
     * Closes the open menu, or opens the left one when none is open.
     */
    public void toggle() {
        settle(showing != null ? null : menu);
    }

    /** Whether either menu is open. */
    public boolean isMenuShowing() {
        return showing != null;
    }

    public boolean isSecondaryMenuShowing() {
        return showing != null && showing == secondaryMenu;
    }

    private View addBehind(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(INVISIBLE);
        // Index 0 keeps the menus behind the content.
        addView(view, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    /**
     * Opens the given menu, or closes both for null, and tells the listeners of the change.
     */
    private void settle(View target) {
        View was = showing;
        showing = target;
        slideTo(target == null ? 0 : target == menu ? behindWidth : -behindWidth);
        if (target != null && target != was && onOpenListener != null) {
            onOpenListener.onOpen();
        } else if (target == null && was != null && onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    private void slideTo(float offset) {
        content.setTranslationX(offset);
        float alpha = 1 - fadeDegree * (1 - Math.abs(offset) / behindWidth);
        showBehind(menu, offset > 0, alpha);
        showBehind(secondaryMenu, offset < 0, alpha);
        invalidate();
    }

    private static void showBehind(View view, boolean visible, float alpha) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : INVISIBLE);
            view.setAlpha(alpha);
        }
    }

    /** The offsets a swipe may reach: 0 and each side that the mode, or the open menu, allows. */
    private float clamp(float offset) {
        boolean left = showing == null ? mode != RIGHT && menu != null : showing == menu;
        boolean right = showing == null ? mode != LEFT && secondaryMenu != null : showing == secondaryMenu;
        return Math.max(right ? -behindWidth : 0, Math.min(left ? behindWidth : 0, offset));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            dragging = false;
            // While a menu is open, a touch on the slid content belongs to this view.
            return showing != null && isOnContent(downX);
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - downX;
            if (!dragging && (showing != null || touchModeAbove == TOUCHMODE_FULLSCREEN)
                    && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
                    && clamp(content.getTranslationX() + dx) != content.getTranslationX()) {
                dragging = true;
                dragStart = content.getTranslationX();
            }
            return dragging;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
                slideTo(clamp(dragStart + event.getX() - downX));
            } else {
                onInterceptTouchEvent(event);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            float offset = content.getTranslationX();
            if (dragging && offset > behindWidth / 2f) {
                settle(menu);
            } else if (dragging && offset < -behindWidth / 2f) {
                settle(secondaryMenu);
            } else {
                settle(null);
            }
            dragging = false;
            break;
        default:
            break;
        }
        return true;
    }

    private boolean isOnContent(float x) {
        float offset = content.getTranslationX();
        return offset > 0 ? x >= offset : x < getWidth() + offset;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow lies on the menu, along the edge of the slid content.
        int offset = (int) content.getTranslationX();
        if (offset > 0 && shadowDrawable != null) {
            shadowDrawable.setBounds(offset - shadowWidth, 0, offset, getHeight());
            shadowDrawable.draw(canvas);
        } else if (offset < 0 && secondaryShadowDrawable != null) {
            int edge = getWidth() + offset;
            secondaryShadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
            secondaryShadowDrawable.draw(canvas);
        }
    }
}
