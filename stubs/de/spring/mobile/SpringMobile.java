/*
 * Stand-in for the measurement service's SDK, which no package registry serves. It sends nothing:
 * each commit is written to the Android log under the tag SpringMobile, with the site and the app
 * it is made for.
 */
package de.spring.mobile;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class SpringMobile {

    private static final String TAG = "SpringMobile";

    private final String site;
    private final String app;

    public SpringMobile(String site, String app, Context context) {
        this.site = site;
        this.app = app;
    }

    public void commit(Map<String, Object> map) {
        Log.i(TAG, "site=" + site + " app=" + app + " " + map);
    }
}
