// Stand-in for the common library's platform API catalogue (kd.scm.common): API numbers of a platform.
package kd.scm.common.helper.apiconnector.api.parser;

public class JdApiParser {

    /** The number of a platform API, as ApiAccessor.invoke routes it ("platform:apiKey"). */
    public static String getJdApiNumber(String platform, String apiKey) {
        return platform + ":" + apiKey;
    }
}
