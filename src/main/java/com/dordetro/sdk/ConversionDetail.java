/*
 * Public pair of a tracking id and verification token, with plain getters.
 */
package com.dordetro.sdk;

public class ConversionDetail {
    public String TrackingId;
    public String VerificationToken;

    public String getTrackingId() {
        return TrackingId;
    }

    public String getVerificationToken() {
        return VerificationToken;
    }
}
