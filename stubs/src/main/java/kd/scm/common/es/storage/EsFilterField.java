// Stand-in for the common library's search index filter (kd.scm.common): one condition, chained with and/or.
package kd.scm.common.es.storage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.exception.KDBizException;

public class EsFilterField implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Pattern NUMBER = Pattern.compile("\\s*-?\\d+(\\.\\d+)?\\s*");

    private String path;
    private String field;
    private String compare;
    private Object[] values;
    /** Conditions joined to this one, evaluated left to right; true in chainAnd means "and". */
    private final List<EsFilterField> chain = new ArrayList<>();
    private final List<Boolean> chainAnd = new ArrayList<>();

    public EsFilterField() {
    }

    public EsFilterField(String field, String compare, Object[] values) {
        this(null, field, compare, values);
    }

    public EsFilterField(String path, String field, String compare, Object[] values) {
        this.path = path;
        this.field = field;
        this.compare = compare;
        this.values = values == null ? new Object[0] : values;
    }

    public EsFilterField or(EsFilterField other) {
        chain.add(other);
        chainAnd.add(Boolean.FALSE);
        return this;
    }

    public EsFilterField and(EsFilterField other) {
        chain.add(other);
        chainAnd.add(Boolean.TRUE);
        return this;
    }

    /** Fields of the document this filter reads (for the column list of the index query). */
    void collectFields(Collection<String> fields) {
        fields.add(path == null || path.isEmpty() ? field : path);
        for (EsFilterField other : chain) {
            other.collectFields(fields);
        }
    }

    boolean matches(Map<String, Object> doc) {
        boolean res = matchesSelf(doc);
        for (int i = 0; i < chain.size(); i++) {
            res = chainAnd.get(i) ? res && chain.get(i).matches(doc) : res || chain.get(i).matches(doc);
        }
        return res;
    }

    private boolean matchesSelf(Map<String, Object> doc) {
        if (path == null || path.isEmpty()) {
            return test(doc.get(field));
        }
        // nested path: the document holds a list of maps under the path, one of them must match
        String sub = field.startsWith(path + ".") ? field.substring(path.length() + 1) : field;
        for (Object nested : asList(doc.get(path))) {
            if (nested instanceof Map && test(((Map<?, ?>) nested).get(sub))) {
                return true;
            }
        }
        return false;
    }

    private boolean test(Object docValue) {
        String cp = compare == null ? "=" : compare.trim().toLowerCase();
        switch (cp) {
            case "=":
            case "in":
                return anyMatch(docValue, "=");
            case "!=":
            case "<>":
            case "not in":
                return !anyMatch(docValue, "=");
            case ">":
            case ">=":
            case "<":
            case "<=":
            case "match":
            case "like":
                return anyMatch(docValue, cp);
            default:
                throw new KDBizException("不支持的索引比较符：" + compare);
        }
    }

    /** True when one element of the document value satisfies the operator with one of the filter values. */
    private boolean anyMatch(Object docValue, String cp) {
        for (Object element : asList(docValue)) {
            if (element == null) {
                continue;
            }
            for (Object value : values) {
                if (value != null && compareOne(element, value, cp)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean compareOne(Object element, Object value, String cp) {
        String text = String.valueOf(element);
        String expected = String.valueOf(value);
        switch (cp) {
            case "=":
                BigDecimal a = toNumber(element);
                BigDecimal b = toNumber(value);
                if (a != null && b != null) {
                    return a.compareTo(b) == 0;
                }
                return text.equalsIgnoreCase(expected) || booleanText(text).equals(booleanText(expected));
            case "match":
                return text.toLowerCase().contains(expected.trim().toLowerCase());
            case "like":
                String regex = ("\\Q" + expected.toLowerCase() + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return Pattern.compile(regex, Pattern.DOTALL).matcher(text.toLowerCase()).matches();
            default:
                BigDecimal x = toNumber(element);
                BigDecimal y = toNumber(value);
                int c = x != null && y != null ? x.compareTo(y) : text.compareTo(expected);
                return ">".equals(cp) ? c > 0 : ">=".equals(cp) ? c >= 0 : "<".equals(cp) ? c < 0 : c <= 0;
        }
    }

    private static String booleanText(String text) {
        if ("1".equals(text) || "true".equalsIgnoreCase(text)) {
            return "true";
        }
        if ("0".equals(text) || "false".equalsIgnoreCase(text)) {
            return "false";
        }
        return text;
    }

    static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String && NUMBER.matcher((String) value).matches()) {
            return new BigDecimal(value.toString().trim());
        }
        return null;
    }

    private static List<?> asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            Collections.addAll(list, (Object[]) value);
            return list;
        }
        return Collections.singletonList(value);
    }
}
