// Stand-in for the business platform's query filter (kd.bos): a condition tree tested against the in-memory store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.stub.Store;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Nest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "" : cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /** ANDs the other filter (as one group) into this one and returns this. */
    public QFilter and(QFilter other) {
        nests.add(new Nest(true, other));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** ORs the other filter (as one group) into this one and returns this. */
    public QFilter or(QFilter other) {
        nests.add(new Nest(false, other));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /**
     * Stand-in internal (kd.bos.stub.Store): evaluates the filter, left to right, given the candidate values of
     * each property path (several when the path runs through entry rows: a condition holds when any does).
     */
    public boolean test(Function<String, List<Object>> candidates) {
        boolean result = testSelf(candidates.apply(property));
        for (Nest nest : nests) {
            if (nest.and) {
                result = result && nest.filter.test(candidates);
            } else {
                result = result || nest.filter.test(candidates);
            }
        }
        return result;
    }

    private boolean testSelf(List<Object> values) {
        for (Object v : values) {
            if (matches(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return value instanceof Collection || (value != null && value.getClass().isArray())
                    ? in(v) : Store.looseEquals(v, value);
            case "!=":
            case "<>":
                return !Store.looseEquals(v, value);
            case ">":
                return v != null && value != null && Store.compare(v, value) > 0;
            case ">=":
                return v != null && value != null && Store.compare(v, value) >= 0;
            case "<":
                return v != null && value != null && Store.compare(v, value) < 0;
            case "<=":
                return v != null && value != null && Store.compare(v, value) <= 0;
            case "in":
                return in(v);
            case "not in":
                return !in(v);
            case "like":
                return v != null && like(v);
            case "not like":
                return v == null || !like(v);
            case "is null":
                return isNull(v);
            case "is not null":
                return !isNull(v);
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> options;
        if (value instanceof Collection) {
            options = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            options = java.util.Arrays.asList((Object[]) value);
        } else {
            return Store.looseEquals(v, value);
        }
        for (Object option : options) {
            if (Store.looseEquals(v, option)) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object v) {
        StringBuilder regex = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
            .matcher(String.valueOf(v)).matches();
    }

    private static boolean isNull(Object v) {
        return v == null || (v instanceof String && ((String) v).trim().isEmpty());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp).append(' ').append(value);
        for (Nest nest : nests) {
            sb.append(nest.and ? " AND (" : " OR (").append(nest.filter).append(')');
        }
        return sb.toString();
    }

    private static final class Nest {
        private final boolean and;
        private final QFilter filter;

        private Nest(boolean and, QFilter filter) {
            this.and = and;
            this.filter = filter;
        }
    }
}
