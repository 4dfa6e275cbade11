/*
 * Turns one condition unit (property, comparator, value) into a query filter in three styles: a
 * JPA Criteria predicate, an HQL/JPQL text fragment with a named parameter, or a Hibernate
 * criterion added to a junction. It also evaluates a comparator directly on two in-memory values.
 * All four entry points switch over the same comparator set. The two query-text and predicate
 * builders throw IllegalArgumentException when the value does not fit the comparator, while the
 * junction builder checks only IN values. The ordering and equality helpers return false on nulls
 * or mismatched types rather than throwing. No state is shared apart from the logger.
 */
package com.common.draft;

import com.common.draft.model.Comparator;
import com.common.draft.model.FeadConditionUnitDo;

import java.lang.reflect.Array;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Restrictions;

public class FeadComparator {

    /**
     * Used only by parseCondition, to record an IN value it cannot read.
     */
    private final static Logger logger = LogManager.getLogger(FeadComparator.class);

    /**
     * Builds a predicate on the root attribute named by the unit's property. A null unit gives
     * null, but any other unit that yields no predicate throws, so callers get either a usable
     * predicate or an exception.
     */
    public static Predicate parseCondition(FeadConditionUnitDo draftConditionDo, CriteriaBuilder builder, Root<?> root) {
        if (draftConditionDo == null) {
            return null;
        }

        Predicate predicate = null;
        // Switching on a null comparator throws NullPointerException before any check below.
        switch (draftConditionDo.getComparator()) {
            case EQ:
                predicate = builder.equal(root.get(draftConditionDo.getProperty()), draftConditionDo.getValue());
                break;
            case NE:
                predicate = builder.notEqual(root.get(draftConditionDo.getProperty()), draftConditionDo.getValue());
                break;
            case GT:
                // Ordering comparators need a Number value; GT with the String "5", for example,
                // leaves predicate null and is refused below.
                if (draftConditionDo.getValue() instanceof Number) {
                    predicate = builder.gt(root.get(draftConditionDo.getProperty()), (Number) (draftConditionDo.getValue()));
                }
                break;
            case GE:
                if (draftConditionDo.getValue() instanceof Number) {
                    predicate = builder.ge(root.get(draftConditionDo.getProperty()), (Number) (draftConditionDo.getValue()));
                }
                break;
            case LT:
                if (draftConditionDo.getValue() instanceof Number) {
                    predicate = builder.lt(root.get(draftConditionDo.getProperty()), (Number) (draftConditionDo.getValue()));
                }
                break;
            case LE:
                if (draftConditionDo.getValue() instanceof Number) {
                    predicate = builder.le(root.get(draftConditionDo.getProperty()), (Number) (draftConditionDo.getValue()));
                }
                break;
            case IN:
                // The IN expression is created before the value is checked and is dropped when the
                // value cannot be read.
                CriteriaBuilder.In in = builder.in(root.get(draftConditionDo.getProperty()));
                Object value = draftConditionDo.getValue();
                if (value != null) {
                    if (value instanceof List) {
                        List<Object> values = (List) value;
                        // An empty list adds no candidates, yet the IN expression is still
                        // returned as a predicate and is not refused.
                        if (values.size() > 0) {
                            for (Object v : values) {
                                in.value(v);
                            }
                        }
                    } else if (value.getClass().isArray()) {
                        // Read through reflection, so primitive arrays such as int[] work too.
                        for (int i = 0; i < Array.getLength(value); i++) {
                            in.value(Array.get(value, i));
                        }
                    } else {
                        // An unsupported value gives no predicate, so the unit is refused below.
                        logger.error("[DraftData:parseCondition] Condition Error:" + value);
                        in = null;
                    }
                } else {
                    in = null;
                }
                predicate = in;
                break;
            case LIKE:
                if (draftConditionDo.getValue() instanceof String) {
                    // Both sides are lowercased, so matching ignores case, and wildcards come from
                    // the value itself: "Ab%" becomes "ab%" and matches both "abc" and "ABX".
                    predicate = builder.like(builder.lower(root.get(draftConditionDo.getProperty())), ((String) (draftConditionDo.getValue())).toLowerCase());
                }
                break;
            case IS_NULL:
                predicate = builder.isNull(root.get(draftConditionDo.getProperty()));
                break;
            case IS_NOT_NULL:
                predicate = builder.isNotNull(root.get(draftConditionDo.getProperty()));
                break;
            case IS_EMPTY:
                predicate = builder.isEmpty(root.get(draftConditionDo.getProperty()));
                break;
            case IS_NOT_EMPTY:
                predicate = builder.isNotEmpty(root.get(draftConditionDo.getProperty()));
                break;
            default:
                break;
        }
        // Also reached for a comparator the switch does not list, and for values of the wrong
        // type.
        if (predicate == null) {
            throw new IllegalArgumentException("filed type error! Property:" + draftConditionDo.getProperty());
        }
        return predicate;
    }

    /**
     * Each fragment binds the named parameter paramName, which the caller must set; give each unit
     * its own name, so that two units on one property keep their own values.
     */
    public static String parseConditionStr(FeadConditionUnitDo draftConditionDo, String paramName) {
        // A null unit gives null, just as parseCondition does.
        if (draftConditionDo == null) {
            return null;
        }

        String conditionStr = null;
        switch (draftConditionDo.getComparator()) {
            case EQ:
                // With property status and paramName p0 this yields " status= :p0"; the fragment
                // has no connective, so the caller joins fragments itself.
                conditionStr = String.format(" %s= :%s", draftConditionDo.getProperty(), paramName);
                break;
            case NE:
                conditionStr = String.format("%s!= :%s", draftConditionDo.getProperty(), paramName);
                break;
            case GT:
                // The value is only bound later by the caller, but it must already be a Number
                // here or the unit is refused.
                if (draftConditionDo.getValue() instanceof Number) {
                    conditionStr = String.format("%s > :%s", draftConditionDo.getProperty(), paramName);
                }
                break;
            case GE:
                if (draftConditionDo.getValue() instanceof Number) {
                    conditionStr = String.format("%s >= :%s", draftConditionDo.getProperty(), paramName);
                }
                break;
            case LT:
                if (draftConditionDo.getValue() instanceof Number) {
                    conditionStr = String.format("%s < :%s", draftConditionDo.getProperty(), paramName);
                }
                break;
            case LE:
                if (draftConditionDo.getValue() instanceof Number) {
                    conditionStr = String.format("%s <= :%s", draftConditionDo.getProperty(), paramName);
                }
                break;
            case IN:
                Object value = draftConditionDo.getValue();
                // Only a List passes; unlike parseCondition, an array value is refused here.
                if (value instanceof List) {
                    conditionStr = String.format("%s in :%s", draftConditionDo.getProperty(), paramName);
                }
                break;
            case LIKE:
                // There is no String check and no lowercasing, unlike parseCondition, so the bound
                // value is matched as the caller gives it.
                conditionStr = String.format("%s like :%s", draftConditionDo.getProperty(), paramName);
                break;
            case IS_NULL:
                // The null and empty checks emit no placeholder, so the caller has nothing to bind
                // for them.
                conditionStr = String.format("%s is null", draftConditionDo.getProperty());
                break;
            case IS_NOT_NULL:
                conditionStr = String.format("%s is not null", draftConditionDo.getProperty());
                break;
            case IS_EMPTY:
                conditionStr = String.format("%s is empty", draftConditionDo.getProperty());
                break;
            case IS_NOT_EMPTY:
                conditionStr = String.format("%s is not empty", draftConditionDo.getProperty());
                break;
            default:
                break;
        }
        if (conditionStr == null) {
            throw new IllegalArgumentException("filed type error! Property:" + draftConditionDo.getProperty());
        }
        return conditionStr;
    }

    /**
     * Adds to the given junction, or to a new conjunction (bAnd true) or disjunction when none is
     * given. Unsupported comparators add nothing and throw nothing; an IN value that is neither an
     * array nor a list is refused. A null unit throws NullPointerException.
     */
    public static Junction parseDraftParams(FeadConditionUnitDo draftConditionDo, boolean bAnd, Junction junction) {
        Junction target = junction;
        // bAnd matters only here. When a junction is passed in, the unit joins it whatever its
        // kind, and that same object is returned, so a caller can pass null first and then keep
        // passing back the result.
        if (target == null) {
            target = bAnd ? Restrictions.conjunction() : Restrictions.disjunction();
        }
        switch (draftConditionDo.getComparator()) {
            case EQ:
                target.add(Restrictions.eq(draftConditionDo.getProperty(), draftConditionDo.getValue()));
                break;
            case NE:
                target.add(Restrictions.ne(draftConditionDo.getProperty(), draftConditionDo.getValue()));
                break;
            case GT:
                // Unlike parseCondition, there is no Number check here; the value goes to the
                // criterion as given.
                target.add(Restrictions.gt(draftConditionDo.getProperty(), draftConditionDo.getValue()));
                break;
            case GE:
                target.add(Restrictions.ge(draftConditionDo.getProperty(), draftConditionDo.getValue()));
                break;
            case LT:
                target.add(Restrictions.lt(draftConditionDo.getProperty(), draftConditionDo.getValue()));
                break;
            case LE:
                target.add(Restrictions.le(draftConditionDo.getProperty(), draftConditionDo.getValue()));
                break;
            case IN:
                Object value = draftConditionDo.getValue();
                // Copying element by element through reflection boxes primitive arrays, so
                // int[]{1, 2} becomes Object[]{1, 2}.
                if (value != null && value.getClass().isArray()) {
                    Object[] values = new Object[Array.getLength(value)];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = Array.get(value, i);
                    }
                    target.add(Restrictions.in(draftConditionDo.getProperty(), values));
                } else if (value instanceof List) {
                    target.add(Restrictions.in(draftConditionDo.getProperty(), ((List) draftConditionDo.getValue()).toArray()));
                } else {
                    System.out.println("Condition Error:" + value);
                    throw new IllegalArgumentException("filed type error! Property:" + draftConditionDo.getProperty());
                }
                break;
            case LIKE:
                // The value is passed without lowercasing, unlike parseCondition.
                target.add(Restrictions.like(draftConditionDo.getProperty(), draftConditionDo.getValue()));
                break;
            case IS_NULL:
                target.add(Restrictions.isNull(draftConditionDo.getProperty()));
                break;
            case IS_NOT_NULL:
                target.add(Restrictions.isNotNull(draftConditionDo.getProperty()));
                break;
            case IS_EMPTY:
                target.add(Restrictions.isEmpty(draftConditionDo.getProperty()));
                break;
            case IS_NOT_EMPTY:
                target.add(Restrictions.isNotEmpty(draftConditionDo.getProperty()));
                break;
            default:
                break;
        }
        return target;
    }

    /**
     * Evaluates the comparator in memory, with a as the actual value and b as the operand. LIKE
     * falls to default and yields false, and a null comparator throws NullPointerException.
     */
    public static boolean compareValue(Object a, Object b, Comparator comparator) {
        boolean result = false;

        switch (comparator) {
            case EQ:
                result = compareEq(a, b);
                break;
            case NE:
                result = compareNe(a, b);
                break;
            case GT:
                result = compareGt(a, b);
                break;
            case GE:
                result = compareGe(a, b);
                break;
            case LT:
                result = compareLt(a, b);
                break;
            case LE:
                result = compareLe(a, b);
                break;
            case IN:
                // b must be a List: any other type throws ClassCastException, and null throws
                // NullPointerException inside compareIn.
                result = compareIn(a, (List) b);
                break;
            case IS_NULL:
                result = compareIsNull(a);
                break;
            case IS_NOT_NULL:
                result = compareIsNotNull(a);
                break;
            case IS_EMPTY:
                result = compareIsEmpty(a);
                break;
            case IS_NOT_EMPTY:
                result = compareIsNotEmpty(a);
                break;
            default:
                break;
        }
        return result;
    }

    public static <T> boolean compareEq(T a, T b) {
        // If either side is null the result is false, so EQ(null, null) is false; use IS_NULL to
        // test for null.
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    public static <T> boolean compareNe(T a, T b) {
        // The null rule makes NE(null, 5) false rather than true.
        if (a == null || b == null) {
            return false;
        }
        return !a.equals(b);
    }

    public static <T> boolean compareGt(T a, T b) {
        // Both values must have the same runtime class: Integer 5 against Long 3 gives false even
        // though 5 > 3. Types other than the five below, such as BigDecimal, also give false.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        if (a instanceof Integer) {
            return Integer.compare((Integer) a, (Integer) b) > 0;
        } else if (a instanceof Long) {
            return Long.compare((Long) a, (Long) b) > 0;
        } else if (a instanceof Float) {
            return Float.compare((Float) a, (Float) b) > 0;
        } else if (a instanceof Double) {
            // Double.compare puts NaN above every value and -0.0 below 0.0, unlike the > operator.
            return Double.compare((Double) a, (Double) b) > 0;
        } else if (a instanceof String) {
            // Strings compare by UTF-16 code unit, so "10" > "9" is false.
            return ((String) a).compareTo((String) b) > 0;
        }
        return false;
    }

    public static <T> boolean compareGe(T a, T b) {
        // Same type rules as compareGt, but equal values also pass: GE(3, 3) is true.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        if (a instanceof Integer) {
            return Integer.compare((Integer) a, (Integer) b) >= 0;
        } else if (a instanceof Long) {
            return Long.compare((Long) a, (Long) b) >= 0;
        } else if (a instanceof Float) {
            return Float.compare((Float) a, (Float) b) >= 0;
        } else if (a instanceof Double) {
            return Double.compare((Double) a, (Double) b) >= 0;
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b) >= 0;
        }
        return false;
    }

    public static <T> boolean compareLt(T a, T b) {
        // Same type rules as compareGt, with the order reversed.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        if (a instanceof Integer) {
            return Integer.compare((Integer) a, (Integer) b) < 0;
        } else if (a instanceof Long) {
            return Long.compare((Long) a, (Long) b) < 0;
        } else if (a instanceof Float) {
            return Float.compare((Float) a, (Float) b) < 0;
        } else if (a instanceof Double) {
            return Double.compare((Double) a, (Double) b) < 0;
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b) < 0;
        }
        return false;
    }

    public static <T> boolean compareLe(T a, T b) {
        // Same type rules as compareGt; equal values pass, so LE(3, 3) is true.
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        if (a instanceof Integer) {
            return Integer.compare((Integer) a, (Integer) b) <= 0;
        } else if (a instanceof Long) {
            return Long.compare((Long) a, (Long) b) <= 0;
        } else if (a instanceof Float) {
            return Float.compare((Float) a, (Float) b) <= 0;
        } else if (a instanceof Double) {
            return Double.compare((Double) a, (Double) b) <= 0;
        } else if (a instanceof String) {
            return ((String) a).compareTo((String) b) <= 0;
        }
        return false;
    }

    public static <T> boolean compareIsNull(T a) {
        return a == null;
    }

    public static <T> boolean compareIsNotNull(T a) {
        return a != null;
    }

    /**
     * Empty means null only here: "" or an empty list gives false.
     */
    public static <T> boolean compareIsEmpty(T a) {
        return a == null;
    }

    /**
     * True for any non-null value, including "" and empty collections.
     */
    public static <T> boolean compareIsNotEmpty(T a) {
        return a != null;
    }

    /**
     * An empty b gives false. a must not be null when b has elements, since a.equals is called.
     * The equals check is type-strict, so Integer 1 is not found in a list holding Long 1.
     */
    public static <T> boolean compareIn(T a, List<T> b) {
        boolean bIn = false;
        for (T x : b) {
            if (a.equals(x)) {
                bIn = true;
                break;
            }
        }
        return bIn;
    }
}
