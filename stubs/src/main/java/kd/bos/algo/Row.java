// Stand-in for the business platform's query result row (kd.bos): columns read by path or alias.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {

    Long getLong(String field);

    String getString(String field);

    BigDecimal getBigDecimal(String field);

    Date getDate(String field);
}
