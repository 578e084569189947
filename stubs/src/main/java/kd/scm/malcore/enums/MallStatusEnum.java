// Stand-in for the mall-core library's goods mall status enum (kd.scm.malcore).
package kd.scm.malcore.enums;

public enum MallStatusEnum {

    SOLD("B");

    private final String val;

    MallStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
