// Stand-in for the business platform's query compare operators (kd.bos).
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";
    public static final String in = "in";
}
