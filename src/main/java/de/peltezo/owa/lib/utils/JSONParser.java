package de.peltezo.owa.lib.utils;

import android.content.Context;

import de.peltezo.owa.lib.Constants;
import de.peltezo.owa.lib.model.SampleConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONParser {

    private JSONParser() {
    }

    /**
     * Reads the next-check payload, a JSON object under the key names in Constants. A key the
     * payload omits leaves the sample's default. The payload has no time stamp: the sample's is
     * the time of parsing, in seconds since the epoch.
     *
     * @throws JSONException when the payload is not a JSON object, or nc is not a number
     */
    public static SampleConfiguration parseSamplePayload(Context context, String payload) throws JSONException {
        JSONObject json = new JSONObject(payload);
        SampleConfiguration sample = SampleConfiguration.createInstance();
        sample.setSampleId(json.optString(Constants.SAMPLE_ID, null));
        sample.setSurveyUrl(json.optString(Constants.SURVEY_URL));
        sample.setRole(json.optString(Constants.ROLE));
        sample.setInvitationTitle(json.optString(Constants.INVITATION_TITLE));
        sample.setInvitationText(json.optString(Constants.INVITATION_TEXT));
        sample.setParticipateButtonText(json.optString(Constants.PARTICIPATE_BUTTON_TEXT));
        sample.setDoNotParticipateButtonText(json.optString(Constants.DO_NOT_PARTICIPATE_BUTTON_TEXT));
        if (json.has(Constants.NEXTCHECK_VALUE)) {
            sample.setNc(json.getLong(Constants.NEXTCHECK_VALUE));
        }
        sample.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
        return sample;
    }
}
