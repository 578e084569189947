// Stand-in for the business platform's serialized filter condition (kd.bos): rows of field, compare type, value and logic.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterCondition {

    /** Rows such as {"fieldName": "billstatus", "compareType": "=", "value": "C", "logic": "and"}. */
    private List<Map<String, Object>> filterRow = new ArrayList<>();

    public List<Map<String, Object>> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<Map<String, Object>> filterRow) {
        this.filterRow = filterRow;
    }
}
