// Stand-in for the business platform's full-text filter (kd.bos.fulltext): a condition tree written out as an expression by toExp().
package kd.bos.fulltext;

public class FTFilter {

    private final String exp;

    public FTFilter(String field, FTCompare cp, FTValue value) {
        StringBuilder sb = new StringBuilder();
        Object[] values = value.getValues();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append(field).append(value.getSuffix()).append(' ').append(cp.name()).append(' ').append(quote(values[i]));
        }
        this.exp = values.length == 1 ? sb.toString() : "(" + sb + ")";
    }

    private FTFilter(String exp) {
        this.exp = exp;
    }

    public FTFilter and(FTFilter other) {
        return new FTFilter("(" + exp + " AND " + other.exp + ")");
    }

    public FTFilter or(FTFilter other) {
        return new FTFilter("(" + exp + " OR " + other.exp + ")");
    }

    /** Grammar: exp = term {OR term}; term = atom {AND atom}; atom = "(" exp ")" | field (EQ|MATCH) ("text" | null). */
    public String toExp() {
        return exp;
    }

    private static String quote(Object value) {
        if (value == null) {
            return "null";
        }
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
