// Stand-in for the business platform's filter builder (kd.bos): turns a filter condition's rows into one QFilter.
package kd.bos.entity.filter;

import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {

    private final FilterCondition condition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition condition) {
        this.condition = condition;
    }

    /** Rows are combined left to right, each by its "logic" ("or", otherwise "and"); no rows give no filter. */
    public void buildFilter() {
        qFilter = null;
        if (condition == null || condition.getFilterRow() == null) {
            return;
        }
        for (Map<String, Object> row : condition.getFilterRow()) {
            Object cp = row.get("compareType");
            QFilter filter = new QFilter(String.valueOf(row.get("fieldName")), cp == null ? "=" : cp.toString(),
                row.get("value"));
            if (qFilter == null) {
                qFilter = filter;
            } else if ("or".equalsIgnoreCase(String.valueOf(row.get("logic")))) {
                qFilter.or(filter);
            } else {
                qFilter.and(filter);
            }
        }
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
