/*
 * Serves the shop centre's data by reading its configuration tables: mal_tab rows define tabs and
 * business cards, and mal_menuclass and mal_menu rows define a two-level menu. For each form
 * number, the work is handed to an INewShopCenterService implementation. Four form numbers get
 * their own service class, and any other form falls back to MalDefaultService. The resulting id
 * sets drive both tab queries and card counts. The menu is built in two passes: menu classes are
 * loaded first, and menus are then hung under them by class id.
 */
package kd.scm.mal.business.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.mal.business.model.menu.BussinessCard;
import kd.scm.mal.business.model.menu.MenuItem;
import kd.scm.mal.business.shopcenter.INewShopCenterService;
import kd.scm.mal.business.shopcenter.MalDefaultService;
import kd.scm.mal.business.shopcenter.MalMyInvoiceService;
import kd.scm.mal.business.shopcenter.MalMyOrderCommentService;
import kd.scm.mal.business.shopcenter.MalMyOrderService;
import kd.scm.mal.business.shopcenter.MalReturnReqService;

public class MalNewShopCenterService {

    /**
     *
     * <li> 查询出单据id
     * 
     *
     * @param qFilters
     *            过滤条件
     * @param tab
     *            tab参数
     * @param formId
     *            带查询的单据formid
     * @return 单据id集合
     */
    public Set<Long> queryTarEntityID(QFilter[] qFilters, String tab, String formId) {
        // The default service is created first and replaced only for the four dedicated form
        // numbers. formId must be non-null, because a switch on a null String throws
        // NullPointerException.
        INewShopCenterService service = new MalDefaultService(formId);
        switch (formId) {
            case "mal_order":
                service = new MalMyOrderService();
                break;
            case "mal_returnreq":
                service = new MalReturnReqService();
                break;
            case "pur_invoice":
                service = new MalMyInvoiceService();
                break;
            case "mal_order_comment":
                service = new MalMyOrderCommentService();
                break;
            default:
                break;
        }
        // Folds the caller's filters onto the first one so that a single QFilter reaches
        // getInfoIds. With an empty array, qFilter stays null, and the default implementation then
        // uses only the tab filter, or none.
        QFilter qFilter = null;
        if (qFilters.length > 0) {
            qFilter = qFilters[0];
            for (int i = 1; i < qFilters.length; i++) {
                qFilter.and(qFilters[i]);
            }
        }
        // Selects the audited ("C") and enabled tab of this form whose tabnumber equals tab. When
        // no row matches, tabInfo is null, and MalDefaultService then applies no tab filter.
        QFilter tabQfilter = new QFilter("group.entity.number", "=", formId);
        tabQfilter.and(new QFilter("status", "=", "C"));
        tabQfilter.and(new QFilter("tabnumber", "=", tab));
        tabQfilter.and(new QFilter("enable", "=", "1"));
        DynamicObject tabInfo =
            QueryServiceHelper.queryOne("mal_tab", "number,name,filter,filter_tag,id",
                tabQfilter.toArray());
        return service.getInfoIds(tabInfo, qFilter, tab);
    }

    /**
     *
     * <li> 获取商城菜单
     *
     *
     * @return 菜单列表
     */
    public List<MenuItem> getMenus() {
        // The same enabled filter is reused for both the class query and the menu query.
        QFilter filter = new QFilter("enable", "=", '1');
        // LinkedHashMap keeps menu classes in mseq order. The map also lets each menu row find its
        // parent by class id in the second pass.
        Map<Long, MenuItem> menuItemMap = new LinkedHashMap<>();
        // try-with-resources closes each DataSet even if building an item throws.
        try (DataSet ds = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
            "mal_menuclass", "id,name,mseq", new QFilter[] {filter}, "mseq")) {
            ds.forEach(row -> {
                MenuItem parentMenuItem = new MenuItem();
                parentMenuItem.setKey(row.getLong("id"));
                parentMenuItem.setName(row.getString("name"));
                menuItemMap.put(row.getLong("id"), parentMenuItem);
            });

        }
        // Submenus come in menuseq order.
        try (DataSet ds = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
            "mal_menu", "id,name,menuseq,class.name,entity.number,class.id",
            new QFilter[] {filter}, "menuseq")) {
            // A menu whose class.id is not among the loaded enabled classes is silently left out
            // of the result.
            ds.forEach(row -> {
                MenuItem menuItem = new MenuItem();
                menuItem.setKey(row.getLong("id"));
                menuItem.setName(row.getString("name"));
                menuItem.setUrl(getUrl(row.getString("entity.number"), row.getString("name")));
                MenuItem parentMenuItem = menuItemMap.get(row.getLong("class.id"));
                if (parentMenuItem != null) {
                    List<MenuItem> menuItems = parentMenuItem.getSubMenuItems();
                    // The child list is created lazily, on the first child of a class, and is
                    // stored back on the parent each time.
                    if (menuItems == null) {
                        menuItems = new ArrayList<>();
                    }
                    menuItem.setDropdown(true);
                    menuItems.add(menuItem);
                    parentMenuItem.setSubMenuItems(menuItems);
                }

            });

        }
        // Only top-level class items are returned. A class with no enabled menus still appears,
        // without sub-items.
        return new ArrayList<>(menuItemMap.values());

    }

    /**
     * 获取表单url
     * 
     * @param formId
     * @param caption
     * @return 表单url
     */
    private String getUrl(String formId, String caption) {
        // Example with formId mal_order: domain +
        // "/index.html?formId=mal_newshopcenter&showFormId=mal_order&formCaption=" + caption +
        // "&accountId=" + the current account id.
        return UrlService.getDomainContextUrl()
            + "/index.html?formId=mal_newshopcenter&showFormId=" + formId + "&formCaption="
            + caption + "&accountId=" + RequestContext.get().getAccountId();
    }

    /**
     * 获取单据卡片信息
     * 
     * @return 卡片列表
     */
    public List<BussinessCard> getBussinessCards() {
        List<BussinessCard> cards = new ArrayList<>(1024);
        // A tab yields a card only if it is flagged show_in_login and it, its group and the
        // group's class are all audited ("C") and enabled.
        QFilter qFilter = new QFilter("show_in_login", "=", true);
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("enable", "=", "1"));

        qFilter.and(new QFilter("group.status", "=", "C"));
        qFilter.and(new QFilter("group.enable", "=", "1"));

        qFilter.and(new QFilter("group.class.status", "=", "C"));
        qFilter.and(new QFilter("group.class.enable", "=", "1"));

        String selectors = "number,name,id,tabnumber,tabseq,filter,filter_tag"
            + ",group.entity.number,show_in_login";
        // Sorting by form number and then tabseq keeps each form's cards together and in tab
        // order.
        DynamicObjectCollection malTabs = QueryServiceHelper.query("mal_tab", selectors,
            qFilter.toArray(), "group.entity.number,tabseq");
        for (DynamicObject tabInfo : malTabs) {
            String formId = tabInfo.getString("group.entity.number");
            // Uses the same dispatch as queryTarEntityID, so card counts and tab queries use the
            // same service per form.
            INewShopCenterService service = new MalDefaultService(formId);
            switch (formId) {
                case "mal_order":
                    service = new MalMyOrderService();
                    break;
                case "mal_returnreq":
                    service = new MalReturnReqService();
                    break;
                case "pur_invoice":
                    service = new MalMyInvoiceService();
                    break;
                case "mal_order_comment":
                    service = new MalMyOrderCommentService();
                    break;
                default:
                    break;
            }

            // 获取总数：
            Set<Long> ids =
                service.getInfoIds(tabInfo, service.getDefaultFilters(), tabInfo.getString("tabnumber"));

            BussinessCard bussinessCard = new BussinessCard();
            bussinessCard.setId(tabInfo.getLong("id"));
            bussinessCard.setName(tabInfo.getString("name"));
            bussinessCard.setCount(ids.size());

            // Unlike getUrl, this link passes showTab instead of formCaption, so that it opens the
            // form on this card's tab.
            String urlStr = UrlService.getDomainContextUrl()
                + "/index.html?formId=mal_newshopcenter&showFormId=" + formId + "&showTab="
                + tabInfo.getString("tabnumber") + "&accountId=" + RequestContext.get().getAccountId();
            bussinessCard.setUrl(urlStr);
            cards.add(bussinessCard);
        }
        return cards;
    }
}
