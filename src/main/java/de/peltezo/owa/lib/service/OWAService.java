/*
 * Contract for the invitation service: checkUserInvitation starts the check, sendMeasurePoint
 * reports one event, and clear wipes stored data. The nested enum names the four measure points
 * and formats each as a brace-wrapped line of text.
 */
package de.peltezo.owa.lib.service;

public interface OWAService {

    void checkUserInvitation();

    void sendMeasurePoint(MeasurePointType measurePointType, String timestamp, String role, String sampleId);

    void clear();

    enum MeasurePointType {
        INVITATION, SHOW, DOES_NOT_PARTICIPATE, PARTICIPATE;

        /**
         * INVITATION falls through to the default "Deliver" and "1". For example, SHOW with
         * timestamp "t" yields "{Show : 3, ts : t, id : ...}" with the remaining values joined in
         * the same way.
         */
        public String toString(String timestamp, String deviceId, String libVersion, String site, String role, String sampleId) {
            String cp = "Deliver";
            String num = "1";

            switch (this) {
                case SHOW:
                    cp = "Show";
                    num = "3";
                    break;
                case DOES_NOT_PARTICIPATE:
                    cp = "Close";
                    num = "4";
                    break;
                case PARTICIPATE:
                    cp = "Participate";
                    num = "5";
            }

            return "{"
                + cp + " : " +
                num + ", ts : " +
                timestamp + ", id : " +
                deviceId + ", lib : " +
                libVersion + ", site : " +
                site + ", role : " +
                role + ", sample_id : " +
                sampleId + "}";
        }
    }
}
