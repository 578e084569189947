// Stand-in for the business platform's server time service (kd.bos.servicehelper): the local clock.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    private TimeServiceHelper() {
    }

    public static Date now() {
        return new Date();
    }

    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
