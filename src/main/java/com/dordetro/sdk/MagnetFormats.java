/*
 * Ad content formats; Gson reads and writes each constant as its digit string, "0" for None
 * through "3" for Video.
 */
package com.dordetro.sdk;

import com.google.gson.annotations.SerializedName;

enum MagnetFormats implements Mappable {
    @SerializedName("0")
    None(0),
    @SerializedName("1")
    Image(1),
    @SerializedName("2")
    Html(2),
    @SerializedName("3")
    Video(3);

    private final int _value;

    private MagnetFormats(int value) {
        _value = value;
    }
}
