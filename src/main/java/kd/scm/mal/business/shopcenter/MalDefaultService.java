/*
 * Default INewShopCenterService for a form number held in formId, with an optional mal_menu id
 * held in menuId. The stored JSON filter conditions (filter_tag) on mal_tab and mal_menu rows are
 * turned into QFilters against the form's metadata. The tab filter and the menu's default filter
 * are combined by AND, and the matching form ids are queried. The same class also lists the tabs,
 * checks view permission and maps the form's model type to a type code. Every query goes through
 * getFormId(), so a subclass that overrides it redirects all inherited behaviour to another form.
 */
package kd.scm.mal.business.shopcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 *  <li> 单据接口默认实现
 *
 *
 */
public class MalDefaultService implements INewShopCenterService {

    /**
     * Stays empty when the no-argument constructor is used, so that case relies on a subclass
     * overriding getFormId.
     */
    private String formId = "";
    /**
     * When blank, getDefaultFilters finds the menu by the form's entity number instead of by id.
     */
    private String menuId = "";

    /**
     * <li> 构造函数
     * 
     * @param formId
     */
    public MalDefaultService(String formId) {
        this.formId = formId;
    }

    /**
     * <li> 构造函数
     * 
     * @param formId
     * @param menuId
     */
    public MalDefaultService(String formId, String menuId) {
        this.formId = formId;
        this.menuId = menuId;
    }

    /**
     * <li> 默认
     * 
     */
    public MalDefaultService() {

    }

    @Override
    public List<Map<String, Object>> getTabData() {
        // The built-in "all" tab comes first and is marked with type "1". Example: formId
        // mal_order gives id "all-mal_order". The configured tabs follow with type "0".
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("id", "all-" + getFormId());
        data.put("name",
            ResManager.loadKDString("全部", "MalDefaultService_0", "scm-mal-business"));
        data.put("type", "1");
        datas.add(data);
        // 获取 自定义tab页
        datas.addAll(getExtTabData());
        return datas;
    }

    @Override
    public Map<String, Object> getBillParams(String tabKey) {
        QFilter tabQfilter = new QFilter("group.entity.number", "=", getFormId());
        tabQfilter.and(new QFilter("status", "=", "C"));
        tabQfilter.and(new QFilter("tabnumber", "=", tabKey));
        tabQfilter.and(new QFilter("enable", "=", "1"));
        DynamicObject tabInfo =
            QueryServiceHelper.queryOne("mal_tab", "number,name,filter,filter_tag,id",
                tabQfilter.toArray());
        // getInfoIds and getQfilter each call getDefaultFilters, so the menu lookup and filter
        // build run twice per call.
        Set<Long> ids = getInfoIds(tabInfo, getDefaultFilters(), tabKey);
        QFilter qfilter = getQfilter(tabInfo, getDefaultFilters());
        Map<String, Object> paramMap = new HashMap<>(1024);
        // Ids are sent as a JSON array string, and an empty match gives an empty array.
        paramMap.put("ids", SerializationUtils.toJsonString(ids.toArray()));
        // "qf" is set only when a tab filter or a menu filter exists. With no filter, the caller
        // gets only the ids.
        if (null != qfilter) {
            paramMap.put("qf", qfilter);
        }
        paramMap.put("status", tabKey);
        return paramMap;
    }

    @Override
    public boolean checkPermission() {

        // Looks up the entity by id equal to the form number, to find the business app that owns
        // the form.
        QFilter qFilter = new QFilter("id", "=", getFormId());
        DynamicObject entityObjectDyn =
            QueryServiceHelper.queryOne("bos_entityobject", "bizappid.id", qFilter.toArray());
        if (null != entityObjectDyn) {
            String bizappid = entityObjectDyn.getString("bizappid.id");
            // View permission is checked within the owning app. A form with no bos_entityobject
            // row is denied.
            return PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(),
                bizappid, getFormId());
        }
        return false;

    }

    @Override
    public String getFormId() {
        return formId;
    }

    /**
     * <li> 获取动态tab
     * 
     * @return tab列表
     */
    protected List<Map<String, Object>> getExtTabData() {
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

        QFilter tabQfilter = new QFilter("group.entity.number", "=", getFormId());
        tabQfilter.and(new QFilter("status", "=", "C"));
        tabQfilter.and(new QFilter("enable", "=", "1"));
        // Lists only audited and enabled tabs of this form, in tabseq order. Each tab's tabnumber
        // becomes its id.
        DynamicObjectCollection tabCol = QueryServiceHelper.query("mal_tab",
            "number,name,filter,id,tabnumber", tabQfilter.toArray(), "tabseq");
        for (DynamicObject tab : tabCol) {
            // 获取tab信息
            String name = tab.getString("name");
            String tabnumber = tab.getString("tabnumber");
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("id", tabnumber);
            data.put("name", name);
            data.put("type", "0");
            datas.add(data);
        }
        return datas;
    }

    /**
     * 获取过滤条件
     * 
     * @param tabInfo
     * @param defaultFilters
     * @return 过滤条件
     */
    public QFilter getQfilter(DynamicObject tabInfo, QFilter defaultFilters) {
        // There are four cases. When both filters exist, the result is their AND. When only one
        // exists, that one is returned. When neither exists, the result is null. A blank or
        // missing filter_tag counts as no tab filter.
        QFilter tabFilter = null;
        if (null != tabInfo && (null != tabInfo.getString("filter_tag")
            && !tabInfo.getString("filter_tag").isEmpty())) {
            String filterStr = tabInfo.getString("filter_tag");
            tabFilter = getCommonFilters(filterStr);
        }
        if (tabFilter != null) {
            // 与默认过滤条件合并，取这两部分的交集。
            if (defaultFilters != null) {
                return tabFilter.and(defaultFilters);
            } else {
                return tabFilter;
            }
        } else {
            if (defaultFilters != null) {
                return defaultFilters;
            } else {
                return null;
            }
        }

    }

    @Override
    public Set<Long> getInfoIds(DynamicObject tabInfo, QFilter defaultFilters,
        String tabnumber) {
        // Uses the same tab and default filter combination as getQfilter, but returns the matching
        // ids instead of the filter.
        Set<Long> ids = new HashSet<>(1024);
        QFilter tabFilter = null;
        if (null != tabInfo && (null != tabInfo.getString("filter_tag")
            && !tabInfo.getString("filter_tag").isEmpty())) {
            String filterStr = tabInfo.getString("filter_tag");
            tabFilter = getCommonFilters(filterStr);
        }
        if (tabFilter != null) {
            // 与默认过滤条件合并，取这两部分的交集。
            if (defaultFilters != null) {
                ids = getIdCount(tabFilter.and(defaultFilters));
            } else {
                ids = getIdCount(tabFilter);
            }
        } else {
            if (defaultFilters != null) {
                ids = getIdCount(defaultFilters);
            }
        }
        // When there is neither a tab filter nor a default filter, every row of the form is
        // returned. Example: a tab with an empty filter_tag and a menu with no filter_tag gives
        // all ids.
        if (tabFilter == null && defaultFilters == null) {
            ids = getIdCount(null);
        }
        return ids;
    }

    /**
     * <li> 按过滤条件查询单据id
     * 
     * @param qFilter
     * @return Set<Long>
     */
    protected Set<Long> getIdCount(QFilter qFilter) {

        // Despite its name, the method returns the id set and not a count. Callers take size() for
        // counts, and duplicate ids collapse in the set.
        DynamicObjectCollection infoCol = null;
        if (null == qFilter) {
            infoCol = QueryServiceHelper.query(getFormId(), "id", null);
        } else {
            infoCol = QueryServiceHelper.query(getFormId(), "id", qFilter.toArray());
        }
        Set<Long> ids = new HashSet<>(1024);
        for (DynamicObject row : infoCol) {
            Long id = row.getLong("id");
            ids.add(id);
        }
        return ids;
    }

    /**
     * <li> 公共过滤条件
     * 
     * @param filterStr filter
     * @return QFilter
     */
    protected QFilter getCommonFilters(String filterStr) {
        // filterStr must be a serialized FilterCondition. It is resolved against the metadata of
        // getFormId(), and buildFilter must run before getQFilter.
        FilterCondition filterCondition =
            SerializationUtils.fromJsonString(filterStr, FilterCondition.class);
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(getFormId());
        FilterBuilder filterBuilder = new FilterBuilder(entityType, filterCondition);
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();
    }

    /**
     * <li> 处理默认方法
     * 
     * @return QFilter
     */
    @Override
    public QFilter getDefaultFilters() {
        QFilter qFilter = null;
        // menuId must be numeric when it is not blank, since Long.parseLong throws
        // NumberFormatException otherwise.
        if (!StringUtils.isBlank(menuId)) {
            qFilter = new QFilter("id", "=", Long.parseLong(menuId));
        } else {
            // Without a menu id, the single mal_menu row bound to this form number is used.
            qFilter = new QFilter("entity.number", "=", getFormId());
        }
        String selector = "filter_tag";
        DynamicObject menu =
            QueryServiceHelper.queryOne("mal_menu", selector, qFilter.toArray());
        // Null means no default filter: either no menu matched or its filter_tag is empty.
        if (null != menu) {
            String filterTag = menu.getString("filter_tag");
            if (!StringUtils.isEmpty(filterTag)) {
                return getCommonFilters(filterTag);
            }
        }
        return null;
    }

    @Override
    public String getFormType() {
        QFilter qFilter = new QFilter("number", "=", getFormId());
        DynamicObject bosEntity =
            QueryServiceHelper.queryOne("bos_entityobject", "modeltype", qFilter.toArray());
        // Bill and base models map to "1", dynamic models to "2" and report models to "3". A
        // missing entity row or an unknown model type keeps "1". A null modeltype would make the
        // switch throw.
        String formType = "1";
        if (null != bosEntity) {
            String type = bosEntity.getString("modeltype");
            switch (type) {
                case "BillFormModel":
                case "BaseFormModel":
                    formType = "1";
                    break;
                case "ReportFormModel":
                    formType = "3";
                    break;
                case "DynamicFormModel":
                    formType = "2";
                    break;
                default:
                    break;

            }

        }
        return formType;

    }

}
