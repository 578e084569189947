// Stand-in for the common library's search index result (kd.scm.common): one page of documents and the total.
package kd.scm.common.es.storage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EsSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Map<String, Object>> rows;
    private final long total;

    EsSearchResult(List<Map<String, Object>> rows, long total) {
        this.rows = rows;
        this.total = total;
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }

    public long getTotal() {
        return total;
    }
}
