/*
 * Collects named query parameters through chained setters and keeps them in a LinkedHashMap, then
 * build parses the base URL and appends each value that is not null. Parameters are appended in
 * the order their names were first set. Calling a setter again replaces the value but keeps its
 * first position.
 */
package de.peltezo.owa.lib.utils;

import android.net.Uri;

import de.peltezo.owa.lib.Constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the survey URL: the base URL with each value that was set as an encoded query parameter.
 */
public class URLBuilder {

    private String baseUrl;
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public URLBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public URLBuilder setLibVersion(String libVersion) {
        return put(Constants.LIB_VERSION, libVersion);
    }

    public URLBuilder setAppName(String appName) {
        return put(Constants.APP_IDENTIFIER, appName);
    }

    public URLBuilder setDeviceId(String deviceId) {
        return put(Constants.DEVICE_ID, deviceId);
    }

    public URLBuilder setSite(String site) {
        return put(Constants.SITE, site);
    }

    public URLBuilder setSampleID(String sampleId) {
        return put(Constants.SAMPLE_ID, sampleId);
    }

    public URLBuilder setTimeStamp(String timestamp) {
        return put("ts", timestamp);
    }

    public URLBuilder setBackLink(String backLink) {
        return put("backLink", backLink);
    }

    private URLBuilder put(String name, String value) {
        parameters.put(name, value);
        return this;
    }

    /**
     * @return the URL; a value that is null is left out
     */
    public String build() {
        // Query parameters already in the base URL stay, and the new ones follow them.
        // appendQueryParameter encodes each name and value, so setTimeStamp("1 2") adds ts=1%202.
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // A setter called with null drops that parameter instead of writing an empty one.
            if (parameter.getValue() != null) {
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return builder.build().toString();
    }
}
