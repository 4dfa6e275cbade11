package com.common.draft.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One term of a query condition: property, comparator and operand value.
 */
@Data
@AllArgsConstructor
public class FeadConditionUnitDo {
    private Comparator comparator;
    private String property;
    /**
     * May be null for comparators that take no operand, such as IS_NULL or IS_EMPTY.
     */
    private Object value;
}
