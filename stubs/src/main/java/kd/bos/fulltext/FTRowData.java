// Stand-in for the business platform's full-text result row (kd.bos.fulltext): index field name -> value.
package kd.bos.fulltext;

import java.util.Map;

public class FTRowData {

    private final Map<String, Object> values;

    FTRowData(Map<String, Object> values) {
        this.values = values;
    }

    /** The value of a returned index field: text for _string fields, a Double for _float fields, null when absent. */
    public Object get(String field) {
        return values.get(field);
    }
}
