/*
 * Assembles goods information for the mall's self-operated goods. Goods rows come from product
 * pool records for the requested goods, or from the goods records themselves when no pool record
 * matches. They are turned into MalGoodsInfo objects and then filled in with pool protocol data,
 * prices from a remote pool price service, stock from a remote inventory service and, on request,
 * an HTML specification. getMalGoodsInfos drives that path and also writes goods id, protocol id,
 * sku and unit back into the passed parameter objects, which later steps read, so the steps inside
 * it must keep their order. Similar-goods lists are built separately from SPU sale attribute
 * records and stored on the goods info they are asked for.
 */
package kd.scm.mal.business.product.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.entity.SaleAttrInfo;
import kd.scm.common.ecapi.entity.StockInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalPrice;
import kd.scm.mal.domain.model.goods.MalSaleAttr;
import kd.scm.mal.domain.model.goods.MalSimilarGoods;
import kd.scm.mal.domain.model.goods.MalStock;
import kd.scm.malcore.domain.GoodsInventory;
import kd.scm.malcore.domain.GoodsInventoryHandleSku;
import kd.scm.malcore.domain.MalProdPool;
import kd.scm.malcore.enums.MallStatusEnum;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 自营商品 查询
 *
 */
public class MalSelfProductServiceImpl implements MalProductService {

    /**
     * Used only for the combined stack traces gathered while detail attributes are built in
     * getMalGoodsInfos.
     */
    private static final Log log = LogFactory.getLog(MalSelfProductServiceImpl.class.getName());


    /**
     * Returns goods info keyed by goods id, holding only goods whose source is the self-operated
     * platform. The parameters are changed in place: a sku-only parameter may gain its goods id,
     * and matched ones gain protocol id, sku and unit id. Stock is read only when initStock is
     * set, and attributes plus specification HTML only when isDetail is set.
     */
    @Override
    public Map<Long, MalGoodsInfo> getMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams,
        boolean initStock, boolean isDetail) {
        // Reads one row per goods from pool records, or from goods records when no pool record
        // passes the filter. This call may also fill in goods ids on parameters that carried only
        // a sku, so it must run before any lookup by goods id.
        DynamicObjectCollection prodPoolDyns = getProdPoolsDyns(malMatGoodsInitParams);
        // Both row shapes alias the goods id as "id", so the map is keyed by goods id; when
        // several rows share one goods id the last one wins.
        Map<Long, DynamicObject> goodsId2ProdPoolDynMap = getGoodsId2ProdPoolDyn(prodPoolDyns);

        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            DynamicObject prodPoolDyn = goodsId2ProdPoolDynMap.get(malMatGoodsInitParam.getGoodsId());
            if (prodPoolDyn != null) {
                // Records the protocol of the matched row on the parameter before the parameters
                // are handed to MalPrice.batchInstance below.
                malMatGoodsInitParam.setProtocolId(prodPoolDyn.getLong("protocol.id"));
            }
        }

        // 自营商品
        Map<Long, MalGoodsInfo> res = initSelfGoodsInfo(prodPoolDyns);
        // Copies goods number into sku and unit into goods unit id on each parameter that has a
        // self goods info; Long.valueOf throws NumberFormatException if the unit string is null or
        // not numeric.
        preHandleMalMatGoodsInitParamsByMalGoodsInfos(malMatGoodsInitParams, res);

        // Adds visibility and applicable orgs and, for the current org or for goods visible to
        // all, lead time, minimum order quantity and protocol data from sold pool records.
        fillProdPoolInfo(malMatGoodsInitParams, res);

        // Runs after the parameters were updated above, so it is given the goods ids, protocol
        // ids, skus and unit ids filled in there.
        Map<Long, MalPrice> malPriceMap = MalPrice.batchInstance(malMatGoodsInitParams);
        // Initial capacity is four times the parameter count, e.g. 3 parameters give 12; the map
        // stays empty when initStock is false, so no stock state is set below.
        Map<Long, MalStock> malStockMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        if (initStock) {
            malStockMap = getMalStocks(malMatGoodsInitParams);
        }
        // 如果需要获取详情
        if (isDetail) {
            // Failures are collected per goods instead of thrown, so one goods with bad attribute
            // data does not stop the others; its attribute map may already be set while its
            // specification keeps the earlier value.
            StringBuilder errorInfos = new StringBuilder();
            for (MalGoodsInfo malGoodsInfo : res.values()) {
                try {
                    malGoodsInfo.setAttributeMap(MalProductUtil.getGoodsInfoAttr(malGoodsInfo.getProductId()));
                    // Must run after setAttributeMap, since getSpecification builds its HTML from
                    // that map and appends the specification already on the goods info.
                    malGoodsInfo.setSpecification(getSpecification(malGoodsInfo));
                } catch (Exception e) {
                    errorInfos.append(ExceptionUtil.getStackTrace(e)).append(System.lineSeparator());
                }
            }
            if (errorInfos.length() > 0) {
                log.error(errorInfos.toString());
            }
        }
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            MalGoodsInfo goodsInfo = res.getOrDefault(malMatGoodsInitParam.getGoodsId(), new MalGoodsInfo());

            MalPrice malPrice = malPriceMap.get(malMatGoodsInitParam.getGoodsId());
            MalStock malStock = malStockMap.get(malMatGoodsInitParam.getGoodsId());
            if (malPrice != null) {
                goodsInfo.setTaxPrice(malPrice.getTaxprice());
                goodsInfo.setTaxRate(malPrice.getTaxrate());
                goodsInfo.setTaxRateId(malPrice.getTaxrateId());
                goodsInfo.setPrice(malPrice.getPrice());
                goodsInfo.setShopPrice(malPrice.getShopprice());
                goodsInfo.setPriceModifyTime(malPrice.getModifytime());
                goodsInfo.setLadderPriceInfos(malPrice.getLadderPriceInfos());
                goodsInfo.setLadderPriceRange(malPrice.getLadderPriceRange());
                goodsInfo.setComparePrices(malPrice.getComparePrices());
            }
            if (malStock != null) {
                goodsInfo.setStockState(malStock.stockStateDesc());
            }
        }
        return res;
    }

    /**
     * 通过MalGoodsInfo修改MalMatGoodsInitParam的值
     * 
     * @param malMatGoodsInitParams
     * @param goodsInfoMap
     */
    private static void preHandleMalMatGoodsInitParamsByMalGoodsInfos(
        List<MalMatGoodsInitParam> malMatGoodsInitParams, Map<Long, MalGoodsInfo> goodsInfoMap) {
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            MalGoodsInfo malGoodsInfo = goodsInfoMap.get(malMatGoodsInitParam.getGoodsId());
            // Parameters whose goods is not self-operated or was not found are left unchanged.
            if (malGoodsInfo != null) {
                malMatGoodsInitParam.setSku(malGoodsInfo.getProductNumber());
                malMatGoodsInitParam.setGoodsUnitId(Long.valueOf(malGoodsInfo.getProductUnitID()));
            }
        }
    }

    /**
     * Fills self goods infos from pool records whose mall status is sold. Several pool rows can
     * exist per goods, one per org entry, and they are applied in query order. The org set
     * therefore collects every org, the visibility flag comes from the last row, and the pool
     * fields come from the last row that was not skipped.
     */
    private static void fillProdPoolInfo(List<MalMatGoodsInitParam> malMatGoodsInitParams,
        Map<Long, MalGoodsInfo> res) {
        // Defaults to the org of the current request.
        long orgId = RequestContext.get().getOrgId();
        // A non-zero org id on the first parameter replaces the org of the current request.
        if (!malMatGoodsInitParams.isEmpty() && malMatGoodsInitParams.get(0).getOrgId() != null
            && malMatGoodsInitParams.get(0).getOrgId() != 0) {
            orgId = malMatGoodsInitParams.get(0).getOrgId();
        }
        // Only infos whose product source is the self platform are looked up; with none, nothing
        // is queried and res is left as it was.
        Set<Long> selfGoodsIds = new HashSet<>();
        res.forEach((goodsId, selfGoodsInfo) -> {
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(selfGoodsInfo.getProductSource())) {
                selfGoodsIds.add(goodsId);
            }
        });
        if (selfGoodsIds.isEmpty()) {
            return;
        }
        // Only pool records in sold status count here, unlike the pool query in getProdPoolsDyns,
        // which also keeps other statuses.
        QFilter qFilter = new QFilter("goods.id", "in", selfGoodsIds).and("mallstatus", "=",
            MallStatusEnum.SOLD.getVal());
        String selectFields =
            "isgoodvisible,id,minorderqty,leadtime,goods.number,goods.id,protocol.purmode," +
                "protocol.billno,protocol.id,protocol.effectdate,protocol.invaliddate,entryentity.orgname,protocolentry.id";

        DynamicObjectCollection prodPools = QueryServiceHelper.query(
            "pmm_prodpool",
            selectFields,
            qFilter.toArray());

        for (DynamicObject prodPool : prodPools) {
            MalGoodsInfo malGoodsInfo = res.get(prodPool.getLong("goods.id"));
            if (malGoodsInfo != null) {
                // Every row's org is added, even for rows skipped below, so the applicable org set
                // lists all orgs of sold pool records for the goods.
                malGoodsInfo.getApplicableOrgSet().add(prodPool.getLong("entryentity.orgname"));
                // The same org id, chosen once above, is set on every matched goods.
                malGoodsInfo.setOrgId(orgId);
                malGoodsInfo.setGoodsVisible(prodPool.getBoolean("isgoodvisible"));
                // 所有组织共享 || 当前组织 的数据
                if ((prodPool.getLong("entryentity.orgname") != orgId) && !malGoodsInfo.isGoodsVisible()) {
                    // Reached for rows of another org that are not visible to all orgs. For
                    // example, with org 100, a row for org 200 with isgoodvisible false only
                    // contributes its org and visibility flag and leaves the pool fields as they
                    // were.
                    continue;
                }

                malGoodsInfo.setLeadtime(prodPool.getInt("leadtime"));
                malGoodsInfo.setMinOrderQty(prodPool.getBigDecimal("minorderqty"));
                malGoodsInfo.setProtocolBillno(prodPool.getString("protocol.billno"));
                malGoodsInfo.setProtocolId(prodPool.getLong("protocol.id"));
                malGoodsInfo.setProtocolEntryId(prodPool.getLong("protocolentry.id"));
            }
        }
    }

    /**
     * Turns rows into goods infos keyed by goods id and drops rows whose source is not the self
     * platform. Capacity is four times the row count. Rows with the same id overwrite each other,
     * so the last one is kept.
     */
    private static Map<Long, MalGoodsInfo> initSelfGoodsInfo(DynamicObjectCollection goodsDyns) {
        Map<Long, MalGoodsInfo> res = new HashMap<>(goodsDyns.size() << 2);
        for (DynamicObject goodsDyn : goodsDyns) {
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(goodsDyn.get("source"))) {
                MalGoodsInfo goodsInfo = convertProdManageToGoodsInfo(goodsDyn);
                res.put(goodsDyn.getLong("id"), goodsInfo);
            }
        }
        return res;
    }

    /**
     * Reads the aliased column names shared by the pool query and the goods query, so either row
     * shape can be converted. Product detail prefers content_tag and falls back to content when
     * content_tag is empty. Supplier name fills both the supplier and supplierName fields. The
     * specification starts as specification_tag and may later be extended by getSpecification.
     */
    private static MalGoodsInfo convertProdManageToGoodsInfo(DynamicObject goodsDyn) {
        MalGoodsInfo goodsInfo = new MalGoodsInfo();
        goodsInfo.setProductId(goodsDyn.getString("id"));
        goodsInfo.setProductNumber(goodsDyn.getString("number"));
        goodsInfo.setProductImgPath(MalProductUtil.getPictureUrl(goodsDyn.getString("thumbnail")));
        goodsInfo.setProductName(goodsDyn.getString("name"));
        goodsInfo.setProductDesc(goodsDyn.getString("description"));
        goodsInfo.setProductModel(goodsDyn.getString("model"));
        goodsInfo.setRemark(goodsDyn.getString("remark"));
        goodsInfo.setProductSource(goodsDyn.getString("source"));
        goodsInfo.setSupplierId(goodsDyn.getLong("supplier.id"));
        goodsInfo.setSupplier(goodsDyn.getString("supplier.name"));
        goodsInfo.setSupplierName(goodsDyn.getString("supplier.name"));
        goodsInfo.setProductUnitID(goodsDyn.getString("unit"));
        goodsInfo.setProductCurrID(goodsDyn.getString("curr"));
        goodsInfo.setSupplierMallStatus(goodsDyn.getString("supplier.mallstatus"));
        goodsInfo.setTaxRate(goodsDyn.getBigDecimal("taxrate"));
        goodsInfo.setBrandId(goodsDyn.getString("brand"));
        // 获取图片url
        goodsInfo.setPicture1(MalProductUtil.getPictureUrl(goodsDyn.getString("picture1")));
        goodsInfo.setPicture2(MalProductUtil.getPictureUrl(goodsDyn.getString("picture2")));
        goodsInfo.setPicture3(MalProductUtil.getPictureUrl(goodsDyn.getString("picture3")));
        goodsInfo.setPicture4(MalProductUtil.getPictureUrl(goodsDyn.getString("picture4")));
        goodsInfo.setCategoryNumber(goodsDyn.getString("category.number"));
        goodsInfo.setCategoryName(goodsDyn.getString("category.name"));
        goodsInfo.setCategoryId(goodsDyn.getString("category.id"));
        goodsInfo.setCentralpurtype(goodsDyn.getString("centralpurtype"));
        String contentTag = goodsDyn.getString("content_tag");
        goodsInfo.setProdPoolId(goodsDyn.getLong("poolid"));
        if (!StringUtils.isEmpty(contentTag)) {
            goodsInfo.setProductDetail(contentTag);
        } else {
            goodsInfo.setProductDetail(goodsDyn.getString("content"));
        }
        goodsInfo.setGuarantee(goodsDyn.getString("guarantee"));
        goodsInfo.setPackinglist(goodsDyn.getString("packinglist"));
        goodsInfo.setBarCode(goodsDyn.getString("barcode"));
        goodsInfo.setMallStatus(goodsDyn.getString("mallstatus"));
        goodsInfo.setSpecification(goodsDyn.getString("specification_tag"));
        goodsInfo.setMaterialId(goodsDyn.getLong("materialid"));
        goodsInfo.setMaterialName(goodsDyn.getString("materialname"));
        goodsInfo.setSupplierPhone(goodsDyn.getString("supplierphone"));
        goodsInfo.setSpuNumber(goodsDyn.getString("spunumber"));
        goodsInfo.setCreateTime(goodsDyn.getDate("createtime"));
        goodsInfo.setSaleStatus(goodsDyn.getString("salestatus"));
        goodsInfo.setVideoLocation(goodsDyn.getBoolean("videolocation"));
        return goodsInfo;
    }

    /**
     * The alias "id" holds goods.id in pool rows and the goods record's own id in goods rows, so
     * keys are goods ids; repeated ids keep the last row.
     */
    private static Map<Long, DynamicObject> getGoodsId2ProdPoolDyn(DynamicObjectCollection prodPoolDyns) {
        Map<Long, DynamicObject> res = new HashMap<>(prodPoolDyns.size());
        for (DynamicObject prodPoolDyn : prodPoolDyns) {
            res.put(prodPoolDyn.getLong("id"), prodPoolDyn);
        }
        return res;
    }

    /**
     * Builds the goods rows for the parameters. The org filters pool records to that org or to
     * records visible to all orgs. Pool rows are preferred, and goods with no pool row passing the
     * filter are read from the goods records instead. Pool rows are marked with salestatus "A" and
     * goods rows with "B".
     */
    private static DynamicObjectCollection getProdPoolsDyns(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        long orgId = 0;
        if (malMatGoodsInitParams.size() > 0) {
            // Only the first parameter's org is used for the whole batch.
            orgId = malMatGoodsInitParams.get(0).getOrgId();
        }
        List<Long> goodsIds = new ArrayList<>(malMatGoodsInitParams.size());
        List<String> goodsNumbers = new ArrayList<>(malMatGoodsInitParams.size());
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // Goods ids of null or zero are ignored.
            if (malMatGoodsInitParam.getGoodsId() != null && malMatGoodsInitParam.getGoodsId() != 0) {
                goodsIds.add(malMatGoodsInitParam.getGoodsId());
            }
            if (StringUtils.isNotEmpty(malMatGoodsInitParam.getSku())) {
                goodsNumbers.add(malMatGoodsInitParam.getSku());
            }
        }
        // With neither ids nor skus, no query is run and an empty collection is returned.
        if (goodsIds.isEmpty() && goodsNumbers.isEmpty()) {
            return new DynamicObjectCollection();
        }

        // 如果没有goodsId,只有goodsNumber,补齐goodsId
        if (goodsIds.isEmpty()) {
            QFilter goodsFilter = new QFilter("number", "in", goodsNumbers).and("source",
                "=", EcPlatformEnum.ECPLATFORM_SELF.getVal());
            Map<Object, DynamicObject> id2GoodsDynMap = BusinessDataServiceHelper.loadFromCache(
                "pbd_goods", new QFilter[] {goodsFilter});
            // Only self-source goods whose number matches a sku are loaded, through the cache.
            // Each match sets its id on every parameter with that sku and adds the id to the query
            // list. Skus are resolved only when no parameter has a goods id, so in a mixed batch,
            // parameters with only a sku are not looked up.
            for (DynamicObject goodsDyn : id2GoodsDynMap.values()) {
                for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
                    if (StringUtils.equals(malMatGoodsInitParam.getSku(), goodsDyn.getString("number"))) {
                        malMatGoodsInitParam.setGoodsId(goodsDyn.getLong("id"));
                    }
                }
                goodsIds.add(goodsDyn.getLong("id"));
            }
        }

        // unQueryGoodsIds starts with all requested ids and loses each id that gets a kept pool
        // row, leaving the rest to be read from the goods records.
        QFilter filter = new QFilter("goods.id", "in", goodsIds);
        Set<Long> unQueryGoodsIds = new HashSet<>(goodsIds.size());
        unQueryGoodsIds.addAll(goodsIds);
        // Aliases give pool rows the same column names as goods rows from getGoodsDyns. The pool's
        // own price, tax price and mall status come as poolprice, pooltaxprice and poolmallstatus,
        // and the pool record id comes as poolid.
        String selectFields =
            "goods.id id,goods.number number,goods.thumbnail thumbnail,goods.name name,goods.description"
                + " description,goods.model model,goods.remark remark,goods.source source,goods.supplier supplier,"
                +
                "goods.supplier.id supplier.id,goods.supplier.name supplier.name,goods.supplier.mallstatus supplier"
                + ".mallstatus,"
                +
                "goods.unit unit,goods.taxrate taxrate,goods.curr curr,goods.price price,goods.taxprice taxprice,price poolprice,mallstatus poolmallstatus,"
                +
                "taxprice pooltaxprice,goods.shopprice shopprice,goods.mallstatus mallstatus,"
                +
                "goods.brand brand,goods.createtime createtime,goods.picture1 picture1,goods.picture2 picture2,"
                +
                "goods.picture3 picture3,goods.picture4 picture4,goods.category.number category.number,goods"
                + ".category.name  category.name,"
                +
                "goods.category.id category.id,centralpurtype,goods.content_tag content_tag,"
                +
                "goods.content content,goods.guarantee guarantee,goods.packinglist packinglist,salestatus,minorderqty,leadtime,protocol.id,"
                +
                "goods.spunumber spunumber,goods.specification_tag specification_tag,"
                +
                "goods.prodmatmapping.materielfield.id materialid,goods.prodmatmapping.materielfield.name materialname, "
                +
                "goods.supplier.bizpartner_phone supplierphone,goods.videolocation videolocation,"
                + "goods.barcode barcode,id poolid";

        QFilter orgFilter = new QFilter("isgoodvisible", "=", true);
        // 所有组织共享 || 当前组织 的数据
        orgFilter.or(new QFilter("entryentity.orgname", "=", orgId));
        // Combined with the goods id filter, so only pool records of the requested goods that pass
        // the org condition are read.
        filter.and(orgFilter);

        DynamicObjectCollection prodPools = QueryServiceHelper.query(
            "pmm_prodpool",
            selectFields,
            filter.toArray());

        DynamicObjectCollection infoCols = new DynamicObjectCollection();
        Set<Long> prodIds = new HashSet<>(1024);

        // First pass: collects goods ids that have at least one sold pool record, so the second
        // pass can drop that goods' other records.
        for (DynamicObject info : prodPools) {
            if (MallStatusEnum.SOLD.getVal().equals(info.getString("poolmallstatus"))) {
                prodIds.add(info.getLong("id"));
            }
        }

        // Worked case: goods 1 has a sold row and an unsold row, goods 2 has only an unsold row,
        // and goods 3 has no row. Goods 1 keeps only its sold row, with pool prices. Goods 2 keeps
        // its unsold row with the goods prices and the pool's status. Goods 3 stays in
        // unQueryGoodsIds and is read from the goods records.
        for (DynamicObject info : prodPools) {
            // 商品池销货的商品使用商品池的售价
            if (MallStatusEnum.SOLD.getVal().equals(info.getString("poolmallstatus"))) {
                info.set("taxprice", info.getBigDecimal("pooltaxprice"));
                info.set("price", info.getBigDecimal("poolprice"));
                // The shop price is set from the pool tax price, not from a separate pool shop
                // price.
                info.set("shopprice", info.getBigDecimal("pooltaxprice"));
            } else if (prodIds.contains(info.getLong("id"))) {
                continue;
            }
            // Each kept row reports the pool's mall status in place of the goods status.
            info.set("mallstatus", info.getString("poolmallstatus"));
            info.set("salestatus", "A");
            infoCols.add(info);

            // A goods with several kept rows appears several times in infoCols, and the maps built
            // later keep the last of them.
            unQueryGoodsIds.remove(info.getLong("id"));
        }

        // 对于不在商品池的商品，获取商品的价格，状态属性
        if (!unQueryGoodsIds.isEmpty()) {
            // Goods left here had no pool record passing the org filter; salestatus "B" replaces
            // the value read through the goods record's pool link.
            DynamicObjectCollection goodsDyns = getGoodsDyns(new ArrayList<>(unQueryGoodsIds));
            for (DynamicObject goodsDyn : goodsDyns) {
                goodsDyn.set("salestatus", "B");
            }
            infoCols.addAll(goodsDyns);
        }

        return infoCols;
    }

    /**
     * Reads goods records directly and aliases the linked pool's minimum order quantity, lead
     * time, protocol and id to the names the pool query uses, so convertProdManageToGoodsInfo and
     * the protocol lookup in getMalGoodsInfos work on both row shapes.
     */
    private static DynamicObjectCollection getGoodsDyns(List<Long> goodsIds) {
        String selectFields =
            "id,number,thumbnail,name,description,model,remark,source,supplier,supplier.id,supplier.name,supplier.mallstatus,unit,"
                +
                "taxrate,curr,price,taxprice,shopprice,mallstatus,brand,createtime,picture1,picture2,picture3,picture4,"
                +
                "category.number,category.name,category.id,centralpurtype,specification_tag,content_tag,content,guarantee,"
                +
                "packinglist,protocolentry.prodpool.minorderqty minorderqty,protocolentry.prodpool.leadtime leadtime,"
                +
                "protocolentry.protocol.id protocol.id,spunumber,prodmatmapping.materielfield.id materialid,"
                +
                "prodmatmapping.materielfield.name materialname,supplier.bizpartner_phone supplierphone,"
                + "barcode,protocolentry.prodpool.id poolid,protocolentry.prodpool.salestatus salestatus,videolocation";
        QFilter filter = new QFilter("id", "in", goodsIds);
        return QueryServiceHelper.query("pmm_prodmanage", selectFields, new QFilter[] {filter});
    }

    /**
     * Only parameters on the self platform are priced; with none, an empty map is returned without
     * calling the remote service.
     */
    @Override
    public Map<Long, MalPrice> getMalPrices(List<MalMatGoodsInitParam> malMatGoodsInitParams) {

        List<MalProdPool> malProdPools = new ArrayList<>(malMatGoodsInitParams.size());
        malMatGoodsInitParams.forEach(malMatGoodsInitParam -> {
            if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malMatGoodsInitParam.getPlatform())) {
                MalProdPool malProdPool = new MalProdPool();
                malProdPool.setGoodsId(malMatGoodsInitParam.getGoodsId());
                malProdPool.setOrgId(malMatGoodsInitParam.getOrgId());
                malProdPool.setQty(malMatGoodsInitParam.getQty());
                malProdPool.setProtocolId(malMatGoodsInitParam.getProtocolId());
                malProdPools.add(malProdPool);
            }
        });
        // 从商品池获取价格
        if (!malProdPools.isEmpty()) {
            return selfPriceFromProdPool(malProdPools);
        }
        return new HashMap<>();
    }

    private static Map<Long, MalPrice> selfPriceFromProdPool(List<MalProdPool> malProdPools) {
        return selfLadderPrice(malProdPools);
    }

    /**
     * 阶梯价
     * @param malProdPools
     * @return
     */
    private static Map<Long, MalPrice> selfLadderPrice(List<MalProdPool> malProdPools) {
        // Calls the pool price service of the pmm app. The result maps goods id to a price info
        // map read below through keys such as taxprice, price, shopprice, taxrate, taxrateid,
        // ladderPriceRange and ladderPriceCol.
        Map<Long, Map<String, Object>> prodPools = (Map<Long,Map<String,Object>>)DispatchServiceHelper.invokeBizService(
            "scm",
            "pmm",
            "PmmProdPoolPriceQueryService",
            "getProdPoolPriceMap",
            new Object[] {malProdPools});
        Map<Long, MalPrice> res = new HashMap<>(prodPools.size());
        // Lookup table from tax rate to tax rate id, used to resolve the id for each goods below.
        Map<BigDecimal, Long> taxrate2TaxrateIdMap = MalProductUtil.getTaxrate2TaxrateIdMap();

        prodPools.forEach((goodsId, priceInfo) -> {
            BigDecimal taxrate = (BigDecimal) priceInfo.get("taxrateid.taxrate");
            // The rate of the linked tax rate record is used unless taxrateid is 0, in which case
            // the rate stored directly in the price info is taken.
            if ((Long) priceInfo.get("taxrateid") == 0) {
                taxrate = (BigDecimal) priceInfo.get("taxrate");
            }
            // 处理税率为null的情况,设置为0
            if (taxrate == null) {
                taxrate = BigDecimal.ZERO;
            }
            // The rate is looked up with trailing zeros stripped, e.g. 13.00 becomes 13, and a
            // rate not in the table gives tax rate id 0.
            MalPrice malPrice = new MalPrice(
                    String.valueOf(goodsId),
                    (BigDecimal) priceInfo.get("taxprice"),
                    (BigDecimal) priceInfo.get("price"),
                    (BigDecimal) priceInfo.get("shopprice"),
                    taxrate,
                    taxrate2TaxrateIdMap.getOrDefault(taxrate.stripTrailingZeros(), 0L),
                    null
            );
            // Every price gets the org of the first pool entry, not the org of its own parameter.
            malPrice.setOrgId(malProdPools.get(0).getOrgId());
            malPrice.setLadderPriceRange((String) priceInfo.get("ladderPriceRange"));
            // A missing ladder price list becomes an empty list, so this field is never null here.
            if (null != priceInfo.get("ladderPriceCol")) {
                malPrice.setLadderPriceInfos((List) priceInfo.get("ladderPriceCol"));
            } else {
                malPrice.setLadderPriceInfos(new ArrayList<>());
            }
            res.put(goodsId, malPrice);
        });
        return res;
    }

    /**
     * Collects goods ids of parameters on the self platform, including null ids; getSelfStockInfo
     * drops null and zero ids.
     */
    @Override
    public Map<Long, MalStock> getMalStocks(List<MalMatGoodsInitParam> malMatGoodsInitParams) {

        List<Long> selfGoodsIds = new ArrayList<>(malMatGoodsInitParams.size());
        for (MalMatGoodsInitParam goodsIdInitParam : malMatGoodsInitParams) {
            if (kd.bos.util.StringUtils.isNotEmpty(goodsIdInitParam.getPlatform()) && EcPlatformEnum.ECPLATFORM_SELF.getVal()
                .equals(goodsIdInitParam.getPlatform())) {
                selfGoodsIds.add(goodsIdInitParam.getGoodsId());
            }
        }
        return getSelfStockInfo(selfGoodsIds);
    }

    /**
     * Builds the similar goods list only when the goods info has none or an empty one, then stores
     * it on the goods info so later calls reuse it.
     */
    @Override
    public List<MalSimilarGoods> getMalSimilarGoodsList(MalGoodsInfo malGoodsInfo) {
        if (ObjectUtils.isEmpty(malGoodsInfo.getMalSimilarGoodsList())) {
            malGoodsInfo.setMalSimilarGoodsList(getSelfSimilarGoodsList(malGoodsInfo));
        }
        return malGoodsInfo.getMalSimilarGoodsList();
    }

    /**
     * 查询自营商品库存
     * 
     * @param selfGoodsIds selfGoodsIds
     * @return
     */
    private static Map<Long, MalStock> getSelfStockInfo(List<Long> selfGoodsIds) {
        // Only goods ids that are non-null and non-zero are sent; with none, the remote service is
        // not called and an empty map is returned.
        Map<Long, MalStock> res = new HashMap<>(selfGoodsIds.size());
        List<GoodsInventoryHandleSku> skuList = new ArrayList<>(selfGoodsIds.size());
        for (Long goodsId : selfGoodsIds) {
            if (goodsId != null && goodsId != 0) {
                GoodsInventoryHandleSku sku = new GoodsInventoryHandleSku();
                sku.setGoodsId(goodsId);
                skuList.add(sku);
            }
        }
        if (!skuList.isEmpty()) {
            @SuppressWarnings("unchecked")
            List<GoodsInventory> goodsInventories = (List<GoodsInventory>)DispatchServiceHelper.invokeBizService(
                "scm",
                "pmm", "IPmmGoodsInventoryService", "queryGoodsInventory",
                new Object[] {skuList});
            // Each inventory record becomes a stock keyed by goods id, and goods with no record
            // get no entry.
            for (GoodsInventory goodsInventory : goodsInventories) {
                StockInfo selfStock = new StockInfo();
                selfStock.setGoodsId(String.valueOf(goodsInventory.getGoodsId()));
                if (!goodsInventory.isUnlimited()) {
                    // Limited stock is described by its available quantity as a plain number
                    // without trailing zeros, e.g. 12.500 gives "12.5" and 1E+2 gives "100";
                    // unlimited stock gets an empty description.
                    selfStock.setStockStateDesc(goodsInventory.getAvailableQty().stripTrailingZeros().toPlainString());
                } else {
                    selfStock.setStockStateDesc("");
                }
                res.put(goodsInventory.getGoodsId(), new MalStock(selfStock));
            }
        }
        return res;
    }

    /**
     * 获取相似商品数据
     *
     * @param malGoodsInfo mallGoodsInfo
     * @return
     */
    private List<MalSimilarGoods> getSelfSimilarGoodsList(MalGoodsInfo malGoodsInfo) {
        // Matches the SPU whose number equals the goods SPU number, with enable "1", status "B"
        // and map entries with confirmstatus "B".
        QFilter filter = new QFilter("number", "=", malGoodsInfo.getSpuNumber()).and("enable", "=", "1")
            .and(new QFilter("status", "=", "B")).and("spuskumapentry.confirmstatus", "=", "B");
        return getMalSimilarGoodsListByFilter(malGoodsInfo, filter);
    }

    /**
     * 获取相似商品数据
     *
     * @param malGoodsInfo MalGoodsInfo.
     * @param filter 过滤条件
     * @return
     */
    private List<MalSimilarGoods> getMalSimilarGoodsListByFilter(MalGoodsInfo malGoodsInfo, QFilter filter) {
        // Each result row combines one SPU-to-goods map entry, one of its attribute details and
        // one sale attribute entry with a value entry, so the same attribute, value and goods
        // repeat across rows.
        String selectFields =
            "spuskumapentry.spuatrdetailentry.saleprodattributeid.id,"
                + "spuskumapentry.spuatrdetailentry.saleprodattributeid.prodattributegroup.name,"
                + "spuskumapentry.spuatrdetailentry.saleprodattributeid.name,"
                + "spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id,"
                + "spuskumapentry.spuatrdetailentry.saleprodattributevalueid.name,"
                + "spuskumapentry.goods.id,spuskumapentry.goods.number,saleattributeentry.saleprodattribute.id,"
                + "saleattributeentry.seq,saleattributeentry.saleatrvalueentry.saleprodattributevalue.id,"
                + "saleattributeentry.saleatrvalueentry.seq";

        // Rows are sorted by attribute name and then by value name, which sets the order in which
        // attributes get their dim numbers.
        DynamicObjectCollection spuInfoDynCol = QueryServiceHelper.query("pmm_spu", selectFields, new QFilter[] {filter},
                "spuskumapentry.spuatrdetailentry.saleprodattributeid.name,"
                        + "spuskumapentry.spuatrdetailentry.saleprodattributevalueid.name");
        // Insertion order keeps attributes in first-seen order, which the returned list follows
        // before it is sorted by seq.
        Map<Long, MalSimilarGoods> attrId2MalSimilarGoodsMap = new LinkedHashMap<>(spuInfoDynCol.size());
        // Keyed by attribute value id across all attributes; each entry holds the sale attribute
        // and the set of goods ids having that value.
        Map<Long, MalSaleAttr> attrValueId2MalSaleAttrMap = new HashMap<>(spuInfoDynCol.size());
        // Counter starting at 1 and increased once per new attribute; e.g. rows for attributes
        // Color, Color, Size give Color dim 1 and Size dim 2.
        int dim = 1;

        Map<Long, Integer> attrSeqMap = new HashMap<>(spuInfoDynCol.size());
        Map<Long, Integer> attrValueSeqMap = new HashMap<>(spuInfoDynCol.size());

        for (DynamicObject spuInfoDyn : spuInfoDynCol) {

            // Sequence numbers come from the sale attribute entry columns and are recorded before
            // the lookups below, so the current row's own entry is already included.
            attrSeqMap.put(spuInfoDyn.getLong("saleattributeentry.saleprodattribute.id"), spuInfoDyn.getInt(
                    "saleattributeentry.seq"));

            attrValueSeqMap.put(spuInfoDyn.getLong("saleattributeentry.saleatrvalueentry.saleprodattributevalue.id"),
                    spuInfoDyn.getInt("saleattributeentry.saleatrvalueentry.seq"));

            MalSimilarGoods malSimilarGoods =
                attrId2MalSimilarGoodsMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributeid.id"));
            // First row for an attribute: creates the attribute group with its first value,
            // holding this row's goods id.
            if (malSimilarGoods == null) {
                malSimilarGoods = new MalSimilarGoods();
                List<MalSaleAttr> malSaleAttrs = new ArrayList<>();
                SaleAttrInfo saleAttrInfo = new SaleAttrInfo();
                saleAttrInfo.setSaleValue(spuInfoDyn.getString("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.name"));
                Set<Object> skuIds = new HashSet<>(spuInfoDynCol.size());
                skuIds.add(spuInfoDyn.getLong("spuskumapentry.goods.id"));
                saleAttrInfo.setSkuIds(skuIds);
                MalSaleAttr malSaleAttr = new MalSaleAttr(saleAttrInfo);
                // The value whose row has the shown product's goods id is marked selected, and the
                // attribute records that product's number as the selected sku.
                if (malGoodsInfo.getProductId().equals(spuInfoDyn.getString("spuskumapentry.goods.id"))) {
                    malSimilarGoods.setSelectedSku(malGoodsInfo.getProductNumber());
                    malSaleAttr.setSelected(true);
                }
                malSaleAttrs.add(malSaleAttr);
                malSimilarGoods.setDim(dim ++);
                malSimilarGoods.setSaleName(spuInfoDyn.getString("spuskumapentry.spuatrdetailentry.saleprodattributeid.name"));
                malSimilarGoods.setSaleGroupName(spuInfoDyn.getString("spuskumapentry.spuatrdetailentry.saleprodattributeid.prodattributegroup.name"));
                malSimilarGoods.setMalSaleAttrs(malSaleAttrs);
                attrId2MalSimilarGoodsMap.put(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributeid.id"), malSimilarGoods);
                attrValueId2MalSaleAttrMap.put(spuInfoDyn.getLong(
                    "spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"), malSaleAttr);
            } else {
                // Known attribute: an unseen value id adds a new value, and a seen one adds this
                // row's goods id to its goods set.
                MalSaleAttr malSaleAttr = attrValueId2MalSaleAttrMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"));
                if (malSaleAttr == null) {
                    SaleAttrInfo saleAttrInfo = new SaleAttrInfo();
                    saleAttrInfo.setSaleValue(spuInfoDyn.getString("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.name"));
                    Set<Object> skuIds = new HashSet<>(spuInfoDynCol.size());
                    skuIds.add(spuInfoDyn.getLong("spuskumapentry.goods.id"));
                    saleAttrInfo.setSkuIds(skuIds);
                    malSaleAttr = new MalSaleAttr(saleAttrInfo);
                    malSimilarGoods.getMalSaleAttrs().add(malSaleAttr);
                    attrValueId2MalSaleAttrMap.put(spuInfoDyn.getLong(
                        "spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"), malSaleAttr);
                } else {
                    malSaleAttr.getSkuIds().add(spuInfoDyn.getLong("spuskumapentry.goods.id"));
                }
                if (malGoodsInfo.getProductId().equals(spuInfoDyn.getString("spuskumapentry.goods.id"))) {
                    malSimilarGoods.setSelectedSku(malGoodsInfo.getProductNumber());
                    malSaleAttr.setSelected(true);
                }
            }

            // The seq is applied only if some row so far had a sale attribute entry with this
            // attribute id; otherwise the group keeps its default seq.
            Integer attrSeq = attrSeqMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributeid.id"));
            if (attrSeq != null) {
                malSimilarGoods.setSeq(attrSeq);
            }

            // Same rule for values: a value gets a seq only once a sale attribute value entry with
            // its id has been seen.
            Integer attrValueSeq = attrValueSeqMap.get( spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"));
            if (attrValueSeq != null) {
                MalSaleAttr malSaleAttr = attrValueId2MalSaleAttrMap.get(spuInfoDyn.getLong("spuskumapentry.spuatrdetailentry.saleprodattributevalueid.id"));
                malSaleAttr.setSeq(attrValueSeq);
            }
        }
        List<MalSimilarGoods> malSimilarGoods = new ArrayList<>(attrId2MalSimilarGoodsMap.values());

        // Sorts attributes by seq, then the values within each attribute by seq.
        sortMalSimilarGoodsByAttrSeq(malSimilarGoods);

        return malSimilarGoods;
    }

    /**
     * List.sort is stable, so entries with equal seq keep their earlier order.
     */
    private void sortMalSimilarGoodsByAttrSeq(List<MalSimilarGoods> malSimilarGoods) {
        // 排序sale 排序
        malSimilarGoods.sort(Comparator.comparingInt(MalSimilarGoods::getSeq));

        // 排序saleValue
        for (MalSimilarGoods malSimilarGood : malSimilarGoods) {
            List<MalSaleAttr> malSaleAttrs = malSimilarGood.getMalSaleAttrs();
            malSaleAttrs.sort(Comparator.comparingInt(MalSaleAttr::getSeq));
        }
    }

    /**
     *
     * 根据GoodInfo获取商品的规格品号、规格值信息
     * @param malGoodsInfo
     * @return Specification.
     */
    private String getSpecification(MalGoodsInfo malGoodsInfo) {
        // Builds one HTML block per attribute group of the attribute map. Each block has a heading
        // with the group name and a row per attribute holding its display name and first value.
        // The existing specification text is appended last. Each group and each attribute costs
        // one database query.
        StringBuilder sb = new StringBuilder();
        Map<Object, Map<Object, Object>> attributeMap = malGoodsInfo.getAttributeMap();
        String groupNamePrefix =
                "<div style = 'padding: 12px 0;line-height: 220%;color: #999;font-size: 12px;border-bottom: 1px solid #eee;display: block;clear: both;'><h3 style = 'font-weight: 400;width: 110px;text-align: right;float: left;font-size: 12px;width: 110px;'>";
        String groupNameSuffix = "</h3>";
        for (Map.Entry<Object, Map<Object, Object>> entry : attributeMap.entrySet()) {
            String groupKey = String.valueOf(entry.getKey());
            Map<Object, Object> valueMap = entry.getValue();
            // Group keys must parse as long, otherwise NumberFormatException is thrown and
            // getMalGoodsInfos logs it for this goods.
            QFilter filter = new QFilter("id", "=", Long.valueOf(groupKey));
            DynamicObject groupDyo =
                    QueryServiceHelper.queryOne("pmm_prodattributegroup", "name", new QFilter[] {filter});
            if (Objects.nonNull(groupDyo)) {
                sb.append(groupNamePrefix).append(groupDyo.getString("name")).append(groupNameSuffix);
            } else {
                // A group with no record still gets an empty heading and its attributes.
                sb.append(groupNamePrefix).append(groupNameSuffix);
            }
            String attrNamePrefix =
                    "<dl style='margin-left: 110px;'><dl style='margin:0;'><dt style = 'width: 160px;float: left;text-align: right;padding-right: 30px;'>";
            String attrValuePrefix =
                    "</dt><dd style = 'margin-left: 210px;display: block;margin-inline-start: 40px;'>";
            String attrValueSuffix = "</dd></dl></dl>";

            for (Map.Entry<Object, Object> entryObj : valueMap.entrySet()) {
                String key = String.valueOf(entryObj.getKey());
                QFilter idfilter = new QFilter("id", "=", Long.valueOf(key));
                // newname is the display name from the linked attribute name record; attributes
                // with no record are left out.
                DynamicObject prodAttributeDyo = QueryServiceHelper.queryOne("pmm_prodattribute",
                        "name,prodattributename.name newname", new QFilter[] {idfilter});
                if (Objects.nonNull(prodAttributeDyo)) {
                    List<String> valueList = (List<String>)entryObj.getValue();
                    // Only the first value is shown, and it is HTML-escaped before insertion.
                    String atrVal = StringEscapeUtils.escapeHtml(valueList.get(0));
                    sb.append(attrNamePrefix).append(prodAttributeDyo.getString("newname")).append(attrValuePrefix).append(atrVal)
                            .append(attrValueSuffix);
                }
            }
            sb.append("</div>");
        }

        // The specification taken from specification_tag, when present, follows the generated
        // blocks.
        if (Objects.nonNull(malGoodsInfo.getSpecification())) {
            sb.append(malGoodsInfo.getSpecification());
        }
        return sb.toString();
    }

    /**
     * Returns a fixed value without any lookup.
     */
    @Override
    public String getEcSyncServiceFlowNumber() {
        return "";
    }

}
