package com.dordetro.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * The event that triggers a step's conversion or its next step; None means never.
 */
enum StepEvents implements Mappable {
    @SerializedName("0")
    None(0),
    @SerializedName("1")
    Click(1);

    private final int _value;

    private StepEvents(int value) {
        _value = value;
    }
}
