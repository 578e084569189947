// Stand-in for the common library's platform sign-in (kd.scm.common): a token derived from the sign-in input.
package kd.scm.common.ecapi.jd;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kd.bos.context.RequestContext;

public class JDAccessTokenUtil {

    public static String getValidToken(String invoiceOrgId, String platform) {
        String signIn = RequestContext.get().getAccountId() + "/" + platform + "/" + invoiceOrgId;
        return UUID.nameUUIDFromBytes(signIn.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
