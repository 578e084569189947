/*
 * Helpers for mall goods that span the goods-management entity and the e-commerce goods entity,
 * where the same id names a record in both. Most methods only read: the platform lookup, the
 * tax-rate map, goods attributes and the mapping to management records. One method writes
 * management records copied from e-commerce goods, and one deletes the current user's cart lines.
 * Formatting helpers complete picture URLs and render sales counts, and no state is kept between
 * calls.
 */
package kd.scm.mal.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;

/**
 * 商城商品工具
 */
public class MalProductUtil {

    private static final String ENTITY_PRODMANAGE = "pmm_prodmanage";
    private static final String ENTITY_MALLGOODS = "pbd_mallgoods";
    /**
     * Serves as both the threshold and the divisor for the 万+ sales display.
     */
    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

    /**
     * 商品管理字段，与自营商品读取的字段同名
     */
    private static final String PRODMANAGE_FIELDS = "id,number,thumbnail,name,description,model,remark,source,"
        + "supplier.id,supplier.name,supplier.mallstatus,unit,curr,taxrate,brand,picture1,picture2,picture3,picture4,"
        + "category.number,category.name,category.id,centralpurtype,content_tag,content,guarantee,packinglist,barcode";

    private MalProductUtil() {
    }

    /**
     * 商品id对应的电商平台：先取商品管理的来源，电商商品以电商商品的来源为准
     *
     * @param goodsIds 商品id
     * @return 商品id -> 平台，找不到的商品不在结果中
     */
    public static Map<Long, String> getGoodsId2PlatformMap(List<Long> goodsIds) {
        // goodsIds must not be null, because size() is read before the empty check.
        Map<Long, String> res = new HashMap<>(goodsIds.size() << 1);
        if (goodsIds.isEmpty()) {
            return res;
        }
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", goodsIds)};
        // Both entities are queried with the same id filter; management records supply the first
        // source for each id.
        for (DynamicObject goodsDyn : QueryServiceHelper.query(ENTITY_PRODMANAGE, "id,source", filters)) {
            res.put(goodsDyn.getLong("id"), goodsDyn.getString("source"));
        }
        // Running this query second is what lets the e-commerce source win, because put overwrites
        // the earlier value for an id found in both.
        for (DynamicObject goodsDyn : QueryServiceHelper.query(ENTITY_MALLGOODS, "id,source", filters)) {
            res.put(goodsDyn.getLong("id"), goodsDyn.getString("source"));
        }
        return res;
    }

    /**
     * 税率到税率id的映射，税率按数值比较（13 与 13.00 视为相同），同一税率取id最小的记录
     *
     * @return 税率 -> 税率id
     */
    public static Map<BigDecimal, Long> getTaxrate2TaxrateIdMap() {
        // A TreeMap orders keys with compareTo, which makes 13 and 13.00 one key where a HashMap
        // on BigDecimal equals would not; nullsFirst lets a null rate be stored instead of
        // throwing.
        Map<BigDecimal, Long> res = new TreeMap<>(Comparator.nullsFirst(Comparator.<BigDecimal>naturalOrder()));
        // Rows come ordered by id, so putIfAbsent keeps the smallest id for each rate.
        for (DynamicObject taxrateDyn : QueryServiceHelper.query("bd_taxrate", "id,taxrate", null, "id")) {
            res.putIfAbsent(taxrateDyn.getBigDecimal("taxrate"), taxrateDyn.getLong("id"));
        }
        return res;
    }

    /**
     * 相对路径的图片地址补全为完整地址，已是完整地址的原样返回
     */
    public static String getPictureUrl(String pictureUrl) {
        // A relative path is completed by UrlService, while null, empty text and any value
        // containing http come back unchanged; the check matches anywhere in the string, not only
        // at the start.
        if (StringUtils.isEmpty(pictureUrl) || pictureUrl.contains("http") || pictureUrl.contains("https")) {
            return pictureUrl;
        }
        return UrlService.getImageFullUrl(pictureUrl);
    }

    /**
     * 商品属性：属性组id -> (属性id -> 属性值名称列表)
     *
     * @param goodsId 商品管理id
     * @return 商品属性，无属性时为空
     */
    public static Map<Object, Map<Object, Object>> getGoodsInfoAttr(String goodsId) {
        Map<Object, Map<Object, Object>> res = new LinkedHashMap<>(8);
        // A blank or non-numeric id returns the empty map without a query.
        if (StringUtils.isBlank(goodsId) || !goodsId.trim().matches("\\d+")) {
            return res;
        }
        // Each query row is one attribute entry, aliased to groupid, attrid and valuename.
        String selectFields = "prodattributeentry.prodattribute.prodattributegroup groupid,"
            + "prodattributeentry.prodattribute attrid,prodattributeentry.prodattributevalue.name valuename";
        DynamicObjectCollection attrDyns = QueryServiceHelper.query(ENTITY_PRODMANAGE, selectFields,
            new QFilter[] {new QFilter("id", "=", Long.valueOf(goodsId.trim()))});
        for (DynamicObject attrDyn : attrDyns) {
            long attrId = attrDyn.getLong("attrid");
            // An attribute id of 0 means the entry has no attribute, so a goods item without
            // attributes yields an empty map.
            if (attrId == 0L) {
                continue;
            }
            // Linked maps keep the query's row order for groups and attributes, and several values
            // of one attribute collect into a single list.
            Map<Object, Object> attrMap = res.computeIfAbsent(attrDyn.getLong("groupid"), k -> new LinkedHashMap<>());
            // The inner map is typed Object to Object, so the list is cast back; only this method
            // fills it, and it stores nothing but lists.
            @SuppressWarnings("unchecked")
            List<String> values = (List<String>) attrMap.computeIfAbsent(attrId, k -> new ArrayList<String>());
            values.add(attrDyn.getString("valuename"));
        }
        return res;
    }

    /**
     * 销量描述：不足一万显示数量，一万及以上以“万+”显示
     *
     * @param sales 销量
     * @return 销量描述
     */
    public static String getSalesDesc(BigDecimal sales) {
        // Null, zero and negative sales all show "0".
        if (sales == null || sales.signum() <= 0) {
            return "0";
        }
        if (sales.compareTo(TEN_THOUSAND) < 0) {
            // Example: 500.00 shows as 500.
            return sales.stripTrailingZeros().toPlainString();
        }
        // Sales are cut, not rounded, to one decimal in units of ten thousand. So 12345 gives 1.2,
        // 19999 gives 1.9, and 20000 gives 2.0, shown as 2. Stripping 10.0 leaves 1E+1, which
        // toPlainString prints as 10.
        String tenThousands = sales.divide(TEN_THOUSAND, 1, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
        // The pattern comes from a localized resource, so the suffix can differ by language while
        // {0} receives the figure.
        return ResManager.loadKDString("{0}万+", "MalProductUtil_0", "scm-mal-business", new Object[] {tenThousands});
    }

    /**
     * 电商商品同步为商品管理记录，商品管理记录与电商商品共用主键
     *
     * @param goodsIdSet 电商商品id
     * @return 保存的商品管理记录
     */
    public static DynamicObject[] syncEcGoodsToGoodsManage(Set<Long> goodsIdSet) {
        // Null or empty input returns an empty array without querying or saving.
        if (goodsIdSet == null || goodsIdSet.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", goodsIdSet)};
        // E-commerce goods are read as plain query rows, while management records are loaded as
        // full objects because they are modified and saved below.
        DynamicObjectCollection ecGoodsDyns = QueryServiceHelper.query(ENTITY_MALLGOODS,
            "id,number,name,mainpic,source,model,group,unitid,brandid,supplier,createtime,barcode", filters);
        Map<Long, DynamicObject> id2ProdManageMap = new HashMap<>(goodsIdSet.size() << 1);
        for (DynamicObject prodManageDyn : BusinessDataServiceHelper.load(ENTITY_PRODMANAGE,
            "id,number,name,thumbnail,source,model,category,unit,brand,supplier,createtime,barcode", filters)) {
            id2ProdManageMap.put(prodManageDyn.getLong("id"), prodManageDyn);
        }
        List<DynamicObject> res = new ArrayList<>(ecGoodsDyns.size());
        for (DynamicObject ecGoodsDyn : ecGoodsDyns) {
            DynamicObject prodManageDyn = id2ProdManageMap.get(ecGoodsDyn.getLong("id"));
            // A goods id with no management record gets a new one whose id is set to the
            // e-commerce id, so the two stay keyed alike.
            if (prodManageDyn == null) {
                prodManageDyn = BusinessDataServiceHelper.newDynamicObject(ENTITY_PRODMANAGE);
                prodManageDyn.set("id", ecGoodsDyn.getLong("id"));
            }
            prodManageDyn.set("number", ecGoodsDyn.getString("number"));
            prodManageDyn.set("name", ecGoodsDyn.getString("name"));
            prodManageDyn.set("thumbnail", ecGoodsDyn.getString("mainpic"));
            prodManageDyn.set("source", ecGoodsDyn.getString("source"));
            prodManageDyn.set("model", ecGoodsDyn.getString("model"));
            // Reference fields are copied as raw values: group into category, unitid into unit,
            // brandid into brand, and supplier as it is.
            prodManageDyn.set("category", ecGoodsDyn.get("group"));
            prodManageDyn.set("unit", ecGoodsDyn.get("unitid"));
            prodManageDyn.set("brand", ecGoodsDyn.get("brandid"));
            prodManageDyn.set("supplier", ecGoodsDyn.get("supplier"));
            prodManageDyn.set("createtime", ecGoodsDyn.getDate("createtime"));
            prodManageDyn.set("barcode", ecGoodsDyn.getString("barcode"));
            res.add(prodManageDyn);
        }
        // Only ids found among the e-commerce goods produce records; other ids are left out of the
        // result and are not saved.
        DynamicObject[] prodManageDyns = res.toArray(new DynamicObject[0]);
        // Save runs only when there is something to write, and the returned array holds both
        // updated and newly created records.
        if (prodManageDyns.length > 0) {
            SaveServiceHelper.save(prodManageDyns);
        }
        return prodManageDyns;
    }

    /**
     * 电商商品对应的商品管理记录，只返回已有商品管理记录的商品
     *
     * @param ecGoodsIds 电商商品id
     * @return 电商商品id -> 商品管理记录
     */
    public static Map<Long, DynamicObject> covertEcGoodsToProdManage(Set<Long> ecGoodsIds) {
        // ecGoodsIds must not be null; empty input returns an empty map before any query.
        Map<Long, DynamicObject> res = new HashMap<>(ecGoodsIds.size() << 1);
        if (ecGoodsIds.isEmpty()) {
            return res;
        }
        // This method only reads: ids without a management record are absent from the map, and the
        // rows carry the fields listed in PRODMANAGE_FIELDS.
        DynamicObjectCollection prodManageDyns = QueryServiceHelper.query(ENTITY_PRODMANAGE, PRODMANAGE_FIELDS,
            new QFilter[] {new QFilter("id", "in", ecGoodsIds)});
        for (DynamicObject prodManageDyn : prodManageDyns) {
            res.put(prodManageDyn.getLong("id"), prodManageDyn);
        }
        return res;
    }

    /**
     * 从当前用户的购物车中删除已下单商品
     *
     * @param goodsIds 商品id
     */
    public static void deleteCartProds(List<Long> goodsIds) {
        // The person filter limits the delete to the current user's cart, so other users' lines
        // for the same goods stay.
        QFilter qFilter = new QFilter("goods.id", "in", goodsIds)
            .and("person.id", "=", RequestContext.get().getCurrUserId());
        DeleteServiceHelper.delete("mal_shopcartbill", new QFilter[] {qFilter});
    }
}
