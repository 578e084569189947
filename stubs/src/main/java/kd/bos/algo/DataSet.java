// Stand-in for the business platform's query result set (kd.bos): flat rows of a query.
package kd.bos.algo;

public interface DataSet extends Iterable<Row>, AutoCloseable {

    @Override
    void close();
}
