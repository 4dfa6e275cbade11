/*
 * Pins down how compareValue treats literal operands under each comparator, including null
 * handling, mixed numeric types, string ordering, IN with and without a collection, and the null
 * checks. The assertions state the expected result of each call directly, with no database or
 * session involved.
 */
package com.common.draft;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import static com.common.draft.FeadComparator.compareValue;
import static com.common.draft.model.Comparator.EQ;
import static com.common.draft.model.Comparator.GE;
import static com.common.draft.model.Comparator.GT;
import static com.common.draft.model.Comparator.IN;
import static com.common.draft.model.Comparator.IS_EMPTY;
import static com.common.draft.model.Comparator.IS_NOT_NULL;
import static com.common.draft.model.Comparator.IS_NULL;
import static com.common.draft.model.Comparator.LE;
import static com.common.draft.model.Comparator.LIKE;
import static com.common.draft.model.Comparator.LT;
import static com.common.draft.model.Comparator.NE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: in-memory compare.
 */
public class FeadComparatorTest {

    @Test
    public void compareValueFollowsItsTypeRules() {
        assertTrue(compareValue(1, 1, EQ));
        // Two nulls are not EQ, and by the next line a null left side is not NE either, so null
        // compares false both ways.
        assertFalse(compareValue(null, null, EQ));
        assertFalse(compareValue(null, 1, NE));
        assertTrue(compareValue("a", "b", NE));
        assertTrue(compareValue(5, 3, GT));
        // An Integer against a Long gives false instead of being widened, unlike the same-type
        // pairs around it.
        assertFalse(compareValue(5, 3L, GT));
        assertTrue(compareValue(3L, 3L, GE));
        assertTrue(compareValue(1.5f, 2.5f, LT));
        assertTrue(compareValue(2.0, 2.0, LE));
        // String order is case-sensitive: "Z" sorts before "a" because uppercase letters come
        // first in Unicode.
        assertTrue(compareValue("Z", "a", LT));
        assertFalse(compareValue(BigDecimal.ONE, BigDecimal.ZERO, GT));
        assertTrue(compareValue(2, Arrays.asList(1, 2), IN));
        assertFalse(compareValue(3, Arrays.asList(1, 2), IN));
        // IN expects its second operand to be a collection; a plain value fails with
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> compareValue(1, 1, IN));
        assertTrue(compareValue(null, 1, IS_NULL));
        // IS_NULL and IS_NOT_NULL test only the first operand, and an empty string counts as not
        // null.
        assertTrue(compareValue("", null, IS_NOT_NULL));
        assertFalse(compareValue("", null, IS_EMPTY));
        assertFalse(compareValue("a", "a", LIKE));
    }
}
