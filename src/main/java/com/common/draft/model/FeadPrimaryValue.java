/*
 * Mutable holder that pairs an int key value with an int curd type code. Both are set by the
 * constructor and can be replaced through setters. The code is a plain int, not a CurdType.
 */
package com.common.draft.model;

public class FeadPrimaryValue {
    private int keyValue;
    private int curdType;

    public FeadPrimaryValue(int keyValue, int curdType) {
        this.keyValue = keyValue;
        this.curdType = curdType;
    }

    public void setKeyValue(int keyValue) {
        this.keyValue = keyValue;
    }

    public void setCurdType(int curdType) {
        this.curdType = curdType;
    }

    public int getKeyValue() {
        return this.keyValue;
    }

    public int getCurdType() {
        return this.curdType;
    }
}
