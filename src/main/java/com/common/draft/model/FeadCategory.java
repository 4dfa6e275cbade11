package com.common.draft.model;

import lombok.Data;

/**
 * Category of draft changes: its type and value, as a FeadBase reports them.
 */
@Data
public class FeadCategory {
    /**
     * type and value are what FeadDao filters as categoryType and categoryValue.
     */
    private int type;
    private long value;

    public FeadCategory(int type, long value) {
        this.type = type;
        this.value = value;
    }
}
