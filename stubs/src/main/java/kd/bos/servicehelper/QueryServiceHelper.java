// Stand-in for the business platform's ORM query service (kd.bos): queries the in-memory store.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters) {
        return query(entityNumber, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entityNumber, String selectFields, QFilter[] filters,
            String orderBy) {
        List<DynamicObject> rows = Store.query(entityNumber, selectFields, filters, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection(
            rows.isEmpty() ? null : rows.get(0).getDynamicObjectType());
        result.addAll(rows);
        return result;
    }

    public static DynamicObject queryOne(String entityNumber, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityNumber, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DataSet queryDataSet(String algoKey, String entityNumber, String selectFields, QFilter[] filters,
            String orderBy) {
        final List<DynamicObject> rows = Store.query(entityNumber, selectFields, filters, orderBy);
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                final Iterator<DynamicObject> it = rows.iterator();
                return new Iterator<Row>() {
                    @Override
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    @Override
                    public Row next() {
                        return row(it.next());
                    }
                };
            }

            @Override
            public void close() {
                rows.clear();
            }
        };
    }

    private static Row row(final DynamicObject obj) {
        return new Row() {
            @Override
            public Long getLong(String field) {
                return obj.get(field) == null ? null : obj.getLong(field);
            }

            @Override
            public String getString(String field) {
                return obj.getString(field);
            }

            @Override
            public BigDecimal getBigDecimal(String field) {
                return obj.get(field) == null ? null : obj.getBigDecimal(field);
            }

            @Override
            public Date getDate(String field) {
                return obj.getDate(field);
            }
        };
    }
}
