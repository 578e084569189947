// Stand-in for the common library's bill entry status enum (kd.scm.common).
package kd.scm.common.enums;

public enum BillEntryStatusEnum {

    COMMON("A");

    private final String val;

    BillEntryStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
