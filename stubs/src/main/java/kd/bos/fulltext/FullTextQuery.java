// Stand-in for the business platform's full-text query interface (kd.bos.fulltext).
package kd.bos.fulltext;

import java.util.List;

public interface FullTextQuery {

    List<FTRowData> searchMuiltExp(String[] entityNumbers, String returnFields, String exp, int pageNo, int pageSize);
}
