/*
 * Mutable holder for one sample's invitation settings: survey URL, invitation title and text, the
 * two button labels, role, sample id, timestamp and a numeric nc value. The private constructor
 * means instances come only from createInstance, after which the setters fill in the fields. Text
 * fields start as empty strings, nc starts at 0, while sampleId and timestamp start as null.
 */
package de.peltezo.owa.lib.model;

/**
 * A Sample.
 *
 *
 */
public class SampleConfiguration {

    /**
     * Unlike the text fields below, these two have no default, so reading them before their setter
     * runs gives null.
     */
    private String sampleId;
    private String timestamp;
    /**
     * In the service this first holds the base URL from the payload and is later overwritten with
     * the full survey URL built from it.
     */
    private String surveyUrl = "";
    private String invitationTitle = "";
    private String invitationText = "";
    private String participateButtonText = "";
    private String doNotParticipateButtonText = "";
    private String role = "";
    private long nc = 0;

    private SampleConfiguration() {

    }

    /**
     * The only way to obtain an instance; each call returns a new object holding the defaults
     * above.
     */
    public static SampleConfiguration createInstance() {
        return new SampleConfiguration();
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getInvitationTitle() {
        return invitationTitle;
    }

    public void setInvitationTitle(String invitationTitle) {
        this.invitationTitle = invitationTitle;
    }

    public String getInvitationText() {
        return invitationText;
    }

    public void setInvitationText(String invitationText) {
        this.invitationText = invitationText;
    }

    public String getParticipateButtonText() {
        return participateButtonText;
    }

    public void setParticipateButtonText(String participateButtonText) {
        this.participateButtonText = participateButtonText;
    }

    public String getDoNotParticipateButtonText() {
        return doNotParticipateButtonText;
    }

    public void setDoNotParticipateButtonText(String doNotParticipateButtonText) {
        this.doNotParticipateButtonText = doNotParticipateButtonText;
    }

    public long getNc() {
        return nc;
    }

    public void setNc(long nc) {
        this.nc = nc;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSampleId(String sampleId) {
        this.sampleId = sampleId;
    }

    public String getSampleId() {
        return sampleId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
