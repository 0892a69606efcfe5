package com.dordetro.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of an ad step; the server sends the number.
 */
enum MagnetStepType implements Mappable {
    @SerializedName("1")
    MobileBanner(1),
    @SerializedName("2")
    MRect(2),
    @SerializedName("3")
    Interstitial(3),
    @SerializedName("4")
    Url(4),
    @SerializedName("5")
    AppStorePageLink(5),
    @SerializedName("6")
    Native(6);

    private final int _value;

    private MagnetStepType(int value) {
        _value = value;
    }
}
