package at.cysaro.career.helper;

import android.app.Activity;

public final class DeviceHelper {

    private DeviceHelper() {
    }

    /**
     * The screen density, 1.0 on a 160 dpi screen, which the pages get as their pixel ratio.
     */
    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }
}
