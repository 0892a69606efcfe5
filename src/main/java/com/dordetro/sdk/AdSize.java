/*
 * Width and height pair, held as ints, used by AdFile's Size.
 */
package com.dordetro.sdk;

class AdSize implements Mappable {
    int Width;

    int Height;
}
