// Stand-in for the mall-core library's same-goods rule bean (kd.scm.malcore): flags and index filters of the rule.
package kd.scm.malcore.domain;

import java.io.Serializable;
import java.util.List;

import kd.scm.common.es.storage.EsFilterField;

public class GoodsSameRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EsFilterField> esFilterFields;
    private boolean samekind;
    private boolean similar;
    private boolean autoCompare;
    private String sort;

    public GoodsSameRule() {
    }

    public GoodsSameRule(List<EsFilterField> esFilterFields, boolean samekind, boolean similar, boolean autoCompare,
            String sort) {
        this.esFilterFields = esFilterFields;
        this.samekind = samekind;
        this.similar = similar;
        this.autoCompare = autoCompare;
        this.sort = sort;
    }

    public List<EsFilterField> getEsFilterFields() {
        return esFilterFields;
    }

    public boolean isSamekind() {
        return samekind;
    }

    public boolean isSimilar() {
        return similar;
    }

    public boolean isAutoCompare() {
        return autoCompare;
    }

    public String getSort() {
        return sort;
    }
}
