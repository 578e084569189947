// Stand-in for the business platform's transaction handle (kd.bos): the in-memory store has no transactions.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    @Override
    public void close() {
    }
}
