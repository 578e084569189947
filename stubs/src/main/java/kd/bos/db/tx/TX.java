// Stand-in for the business platform's transaction utility (kd.bos): a handle that does nothing.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
