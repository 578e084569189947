// Stand-in for the business platform's multilingual text resources (kd.bos): returns the default text, {0}.. filled from the args.
package kd.bos.dataentity.resource;

public class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resId, String appId, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
