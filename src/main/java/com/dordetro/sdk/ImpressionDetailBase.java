/*
 * Base of impression responses holding campaign id, price and currency as strings and a refresh
 * interval, read through final getters subclasses cannot override.
 */
package com.dordetro.sdk;

class ImpressionDetailBase implements Mappable {
    protected String Cid;

    protected String Price;

    protected String Currency;

    protected long RefreshInterval;

    protected final String getCid() {
        return Cid;
    }

    protected final String getPrice() {
        return Price;
    }

    protected final String getCurrency() {
        return Currency;
    }


    protected final long getRefreshInterval() {
        return RefreshInterval;
    }

}
