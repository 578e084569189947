// Stand-in for the product-management product-obtain service (scm/pmm, dispatched): index filters of a scheme in the store.
package kd.scm.pmm.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsSearchParam;

/**
 * The id is one of a product-obtain scheme, a scenario scheme or a package selection; the scheme's comma-separated
 * goodsnumbers, classlongnumbers and sources restrict the index documents. An unknown scheme selects no goods.
 */
public class PmmProdObtainMService {

    private static final String[] SCHEMES = {"pmm_product_obtain", "pmm_scenarioscheme", "pmm_packageselection"};
    private static final String SCHEME_FIELDS = "goodsnumbers,classlongnumbers,sources";

    public EsSearchParam getEsSearchParamByProdObtain(Long schemeId) {
        List<EsFilterField> filters = new ArrayList<>();
        DynamicObject scheme = null;
        for (String entity : SCHEMES) {
            DynamicObjectCollection rows = QueryServiceHelper.query(entity, SCHEME_FIELDS,
                    new QFilter[]{new QFilter("id", "=", schemeId)});
            if (!rows.isEmpty()) {
                scheme = rows.get(0);
                break;
            }
        }
        if (scheme == null) {
            filters.add(new EsFilterField("goodsid", "in", new Object[0]));
        } else {
            addFilter(filters, "number", scheme.getString("goodsnumbers"));
            addFilter(filters, "classlongnumber", scheme.getString("classlongnumbers"));
            addFilter(filters, "source", scheme.getString("sources"));
        }
        EsSearchParam param = new EsSearchParam();
        param.setEsFilterFields(filters);
        return param;
    }

    private static void addFilter(List<EsFilterField> filters, String field, String values) {
        if (values == null || values.trim().isEmpty()) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (String value : values.split(",")) {
            if (!value.trim().isEmpty()) {
                list.add(value.trim());
            }
        }
        filters.add(new EsFilterField(field, "in", list.toArray()));
    }
}
