// Stand-in for the common library's search index field data types (kd.scm.common).
package kd.scm.common.es.storage;

public enum EsDataType {

    ARRAY("array"),
    TEXT("text");

    private final String val;

    EsDataType(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
