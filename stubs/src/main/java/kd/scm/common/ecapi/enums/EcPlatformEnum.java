// Stand-in for the common library's e-commerce platform enum (kd.scm.common): platform codes and names.
package kd.scm.common.ecapi.enums;

public enum EcPlatformEnum {

    ECPLATFORM_SELF("self", "自营"),
    ECPLATFORM_JD("jd", "京东"),
    ECPLATFORM_SUNING("suning", "苏宁"),
    ECPLATFORM_XFS("xfs", "鑫方盛"),
    ECPLATFORM_DL("dl", "得力");

    private final String val;
    private final String name;

    EcPlatformEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    public static EcPlatformEnum fromVal(String val) {
        for (EcPlatformEnum platform : values()) {
            if (platform.val.equals(val)) {
                return platform;
            }
        }
        return null;
    }
}
