package com.dordetro.sdk;

/**
 * Each constant's number matches its declaration order, starting at 0 for None.
 */
enum MagnetFormats implements Mappable {
    @com.dordetro.b.a.b(a = "0")
    None(0),
    @com.dordetro.b.a.b(a = "1")
    Image(1),
    @com.dordetro.b.a.b(a = "2")
    Html(2),
    @com.dordetro.b.a.b(a = "3")
    Video(3);

    private final int _value;

    private MagnetFormats(int value) {
        _value = value;
    }
}
