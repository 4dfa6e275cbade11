package com.common.draft.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.Data;

/**
 * Query condition on one entity class: every AND unit holds, and at least one OR unit when there are
 * any; then order by and group by.
 */
@Data
public class FeadConditionDo {
    /**
     * Kept raw, as the DAO builds typed criteria queries from it.
     */
    private Class classType;
    /**
     * The lists start empty, never null, so a condition without units needs no null checks.
     */
    private List<FeadConditionUnitDo> andCondition = new ArrayList<>();
    private List<FeadConditionUnitDo> orCondition = new ArrayList<>();
    /**
     * A HashMap keeps no key order. With two or more sort properties, their precedence is not
     * fixed.
     */
    private HashMap<String, FeadSort> orderBy = new HashMap<>();
    private List<String> groupBy = new ArrayList<>();

    public FeadConditionDo(Class classType) {
        this.classType = classType;
    }

    /**
     * Returns this, so units can be chained.
     */
    public FeadConditionDo addAnd(Comparator comparator, String property, Object value) {
        andCondition.add(new FeadConditionUnitDo(comparator, property, value));
        return this;
    }

    public FeadConditionDo addOr(Comparator comparator, String property, Object value) {
        orCondition.add(new FeadConditionUnitDo(comparator, property, value));
        return this;
    }
}
