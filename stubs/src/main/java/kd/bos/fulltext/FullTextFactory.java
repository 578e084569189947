// Stand-in for the business platform's full-text search (kd.bos.fulltext): evaluates an FTFilter expression on entity rows of the in-memory store.
package kd.bos.fulltext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.QueryServiceHelper;

public class FullTextFactory {

    private FullTextFactory() {
    }

    /** Every region searches the same store. */
    public static FullTextQuery getFullTextQuery(String region) {
        return new StoreFullTextQuery();
    }

    /** An index field is named property[_language]_type, e.g. name_zh_cn_string or price_float. */
    private static String propertyOf(String field) {
        String name = field.substring(0, field.lastIndexOf('_'));
        for (Lang lang : Lang.values()) {
            String suffix = "_" + lang.name().toLowerCase();
            if (name.endsWith(suffix)) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }

    private static class StoreFullTextQuery implements FullTextQuery {

        @Override
        public List<FTRowData> searchMuiltExp(String[] entityNumbers, String returnFields, String exp, int pageNo,
                int pageSize) {
            Set<String> props = new LinkedHashSet<>();
            List<String> fields = new ArrayList<>();
            for (String field : returnFields.split(",")) {
                fields.add(field.trim());
                props.add(propertyOf(field.trim()));
            }
            Parser parser = new Parser(exp, props);
            Predicate<DynamicObject> condition = parser.parseExp();
            int from = (pageNo - 1) * pageSize;
            int index = 0;
            List<FTRowData> result = new ArrayList<>();
            for (String entityNumber : entityNumbers) {
                for (DynamicObject row : QueryServiceHelper.query(entityNumber, String.join(",", props), null, "id")) {
                    if (!condition.test(row)) {
                        continue;
                    }
                    if (index++ < from) {
                        continue;
                    }
                    if (result.size() == pageSize) {
                        return result;
                    }
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String field : fields) {
                        values.put(field, convert(field, row.get(propertyOf(field))));
                    }
                    result.add(new FTRowData(values));
                }
            }
            return result;
        }

        private static Object convert(String field, Object value) {
            if (value == null) {
                return null;
            }
            if (field.endsWith("_float")) {
                return new BigDecimal(String.valueOf(value)).doubleValue();
            }
            if (field.endsWith("_string")) {
                return String.valueOf(value);
            }
            return value;
        }
    }

    /** Reads the expression FTFilter.toExp() writes; the properties it names are added to props. */
    private static class Parser {

        private final String exp;
        private final Set<String> props;
        private int pos;

        Parser(String exp, Set<String> props) {
            this.exp = exp;
            this.props = props;
        }

        Predicate<DynamicObject> parseExp() {
            Predicate<DynamicObject> result = parseTerm();
            while (accept("OR")) {
                result = result.or(parseTerm());
            }
            return result;
        }

        private Predicate<DynamicObject> parseTerm() {
            Predicate<DynamicObject> result = parseAtom();
            while (accept("AND")) {
                result = result.and(parseAtom());
            }
            return result;
        }

        private Predicate<DynamicObject> parseAtom() {
            if (accept("(")) {
                Predicate<DynamicObject> inner = parseExp();
                expect(")");
                return inner;
            }
            String prop = propertyOf(word());
            props.add(prop);
            String cp = word();
            String literal = literal();
            if (FTCompare.EQ.name().equals(cp)) {
                return row -> Objects.equals(text(row.get(prop)), literal);
            }
            if (FTCompare.MATCH.name().equals(cp)) {
                return row -> literal == null ? row.get(prop) == null
                        : text(row.get(prop)) != null && text(row.get(prop)).contains(literal);
            }
            throw new IllegalArgumentException("Unknown compare " + cp + " in " + exp);
        }

        private static String text(Object value) {
            return value == null ? null : String.valueOf(value);
        }

        private void skipSpaces() {
            while (pos < exp.length() && Character.isWhitespace(exp.charAt(pos))) {
                pos++;
            }
        }

        private boolean accept(String token) {
            skipSpaces();
            if (exp.startsWith(token, pos)) {
                pos += token.length();
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!accept(token)) {
                throw new IllegalArgumentException("Expected " + token + " at " + pos + " in " + exp);
            }
        }

        private String word() {
            skipSpaces();
            int start = pos;
            while (pos < exp.length() && (Character.isLetterOrDigit(exp.charAt(pos)) || exp.charAt(pos) == '_')) {
                pos++;
            }
            if (start == pos) {
                throw new IllegalArgumentException("Expected a name at " + pos + " in " + exp);
            }
            return exp.substring(start, pos);
        }

        private String literal() {
            if (accept("null")) {
                return null;
            }
            expect("\"");
            StringBuilder sb = new StringBuilder();
            while (exp.charAt(pos) != '"') {
                if (exp.charAt(pos) == '\\') {
                    pos++;
                }
                sb.append(exp.charAt(pos++));
            }
            pos++;
            return sb.toString();
        }
    }
}
