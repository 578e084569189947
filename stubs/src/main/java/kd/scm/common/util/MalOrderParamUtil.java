// Stand-in for the common library's mall order switches (kd.scm.common): read from the settings row in the store.
package kd.scm.common.util;

public class MalOrderParamUtil {

    public static boolean isSelfInventoryUnlimited() {
        return MalOrderUtil.mallParam().getBoolean("selfinvunlimited");
    }
}
