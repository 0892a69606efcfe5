package com.dordetro.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The screen orientation an interstitial step asks for; None leaves it to the device.
 */
enum MagnetOrientation implements Mappable {
    @SerializedName("0")
    None(0),
    @SerializedName("1")
    Portrait(1),
    @SerializedName("2")
    Landscape(2);

    private final int _value;

    private MagnetOrientation(int value) {
        _value = value;
    }
}
