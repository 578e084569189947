// Stand-in for the common library's bill status enum (kd.scm.common).
package kd.scm.common.enums;

public enum BillStatusEnum {

    AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
