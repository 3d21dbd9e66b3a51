package com.vivo.unionsdk.net;

/**
 * What a JsonDataParser makes of a server answer; data holds the parsed payload (for example a
 * list of shortcuts).
 */
public class ParsedEntity {
    private Object mData;

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        this.mData = data;
    }
}
