// Stand-in for the business platform's logger interface (kd.bos.logging).
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void info(String format, Object... args);

    void warn(String msg);

    void error(String msg);
}
