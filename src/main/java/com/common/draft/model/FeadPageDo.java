package com.common.draft.model;

import java.util.List;

import lombok.Data;

/**
 * One page of a query: its rows, its 1-based index and size, and the count of all matching rows.
 */
@Data
public class FeadPageDo<T> {
    private List<T> data;
    private int pageIndex;
    private int pageSize;
    private long totalCount;

    /**
     * Accepts List<?> so raw query results can be passed in. The element type is only checked when
     * elements are read.
     */
    @SuppressWarnings("unchecked")
    public FeadPageDo(List<?> data, int pageIndex, int pageSize, long totalCount) {
        this.data = (List<T>) data;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
    }
}
