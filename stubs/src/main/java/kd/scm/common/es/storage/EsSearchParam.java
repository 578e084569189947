// Stand-in for the common library's search index query (kd.scm.common): filters, sort and page.
package kd.scm.common.es.storage;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class EsSearchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EsFilterField> esFilterFields;
    int pageNum;
    int pageSize;
    EsSortField[] esSortFields;
    private transient DynamicObject targetDyn;

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public void setEsFilterFields(List<EsFilterField> esFilterFields) {
        this.esFilterFields = esFilterFields;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTargetDyn(DynamicObject targetDyn) {
        this.targetDyn = targetDyn;
    }

    public void setEsSortFields(EsSortField[] esSortFields) {
        this.esSortFields = esSortFields;
    }
}
