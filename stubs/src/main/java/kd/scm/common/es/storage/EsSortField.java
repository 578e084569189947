// Stand-in for the common library's search index sort field (kd.scm.common).
package kd.scm.common.es.storage;

import java.io.Serializable;

public class EsSortField implements Serializable {

    private static final long serialVersionUID = 1L;

    String field;
    boolean asc;

    public EsSortField() {
    }

    public EsSortField(String field, boolean asc) {
        this.field = field;
        this.asc = asc;
    }
}
