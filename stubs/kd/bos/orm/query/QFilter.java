// Stand-in for the host platform's query filter, tested on the in-memory rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> andFilters = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        andFilters.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Numbers compare as longs, dates by time, references by their id; "in" and "not in" take
     * arrays or collections.
     */
    public boolean test(DynamicObject row) {
        Object rowValue = plain(row.get(property));
        boolean matched;
        switch (cp.trim().toLowerCase()) {
            case QCP.equals:
                matched = same(rowValue, value);
                break;
            case QCP.in:
                matched = values().stream().anyMatch(one -> same(rowValue, one));
                break;
            case "not in":
                matched = values().stream().noneMatch(one -> same(rowValue, one));
                break;
            case QCP.less_equals:
                matched = rowValue != null && value != null && compare(rowValue, value) <= 0;
                break;
            case QCP.large_equals:
                matched = rowValue != null && value != null && compare(rowValue, value) >= 0;
                break;
            default:
                throw new UnsupportedOperationException(cp);
        }
        return matched && andFilters.stream().allMatch(filter -> filter.test(row));
    }

    private Collection<?> values() {
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    private static boolean same(Object left, Object right) {
        right = plain(right);
        if (left == null || right == null) {
            return false;
        }
        return compare(left, right) == 0;
    }

    private static int compare(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return Long.compare(((Number) left).longValue(), ((Number) right).longValue());
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        return left.toString().compareTo(right.toString());
    }
}
