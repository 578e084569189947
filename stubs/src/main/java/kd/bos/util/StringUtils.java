// Stand-in for the business platform's string utility (kd.bos.util): hands on to commons-lang.
package kd.bos.util;

public class StringUtils {

    private StringUtils() {
    }

    public static boolean isNotEmpty(String str) {
        return org.apache.commons.lang.StringUtils.isNotEmpty(str);
    }
}
