/*
 * Builds mall goods details, prices and stock for a batch of init params whose goods come from
 * external e-commerce platforms. getMalGoodsInfos is the main path: it first fills missing skus
 * from pbd_mallgoods, then loads each goods either from local tables or from the EcGroupApiUtil
 * detail, status and image calls. It then copies the resolved sku and unit back onto the params,
 * prices them through MalPrice.batchInstance and, if asked, fetches stock. The params list is
 * shared, mutable state: several steps write sku, goods id, unit and the API flag into it, and
 * later steps read those values, so the call order matters. Params whose platform is
 * ECPLATFORM_SELF are skipped when loading details and prices.
 */
package kd.scm.mal.business.product.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.entity.ImageInfo;
import kd.scm.common.ecapi.entity.PriceInfo;
import kd.scm.common.ecapi.entity.StockInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.common.util.MalPlaceOrderUtils;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.goods.MalGoodsInfo;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.mal.domain.model.goods.MalPrice;
import kd.scm.mal.domain.model.goods.MalStock;

/**
 * 电商查询service
 */
public class MalEcGroupProductServiceImpl implements MalProductService {
    /**
     * Used for price request and response tracing, stock timing, and errors that are logged and
     * then swallowed.
     */
    private static final Log log = LogFactory.getLog(MalEcGroupProductServiceImpl.class.getName());

    @Override
    public Map<Long, MalGoodsInfo> getMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock, boolean isDetail) {
        // This must run before initEcGoodsInfo, because the detail API path throws when a param
        // still has an empty sku.
        handleParamSku(malMatGoodsInitParams, isDetail);
        // 1.获取电商商品详情
        Map<Long, MalGoodsInfo> malGoodsInfoMap = initEcGoodsInfo(malMatGoodsInitParams, isDetail);
        // 根据商品信息回填sku和计量单位
        preHandleMalMatGoodsInitParamsByMalGoodsInfos(malMatGoodsInitParams, malGoodsInfoMap);
        // 2.获取电商商品价格
        Map<Long, MalPrice> malPriceMap = MalPrice.batchInstance(malMatGoodsInitParams);

        // 3.获取电商商品库存
        Map<Long, MalStock> malStockMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        // When stock is not wanted the map stays empty, so no goods gets a stock state in the loop
        // below.
        if (initStock) {
            malStockMap = getMalStocks(malMatGoodsInitParams);
        }

        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // getOrDefault does not put the new MalGoodsInfo into the map, so a param with no
            // loaded goods changes only that detached object and adds nothing to the returned map.
            MalGoodsInfo goodsInfo = malGoodsInfoMap.getOrDefault(malMatGoodsInitParam.getGoodsId(), new MalGoodsInfo());
            goodsInfo.setProductSource(malMatGoodsInitParam.getPlatform());
            // 没有获取价格则不赋值
            MalPrice malPrice = malPriceMap.get(malMatGoodsInitParam.getGoodsId());
            // Price fields are copied only when a price was found, so goods with no price record
            // keep whatever the detail step set.
            if (malPrice != null) {
                goodsInfo.setTaxPrice(malPrice.getTaxprice());
                goodsInfo.setTaxRate(malPrice.getTaxrate());
                goodsInfo.setTaxRateId(malPrice.getTaxrateId());
                goodsInfo.setPrice(malPrice.getPrice());
                goodsInfo.setShopPrice(malPrice.getShopprice());
                goodsInfo.setPriceModifyTime(malPrice.getModifytime());
                goodsInfo.setComparePrices(malPrice.getComparePrices());
            }

            // 没有获取库存则不赋值
            MalStock malStock = malStockMap.get(malMatGoodsInitParam.getGoodsId());
            if (malStock != null) {
                goodsInfo.setStockState(malStock.stockStateDesc());
            }
        }
        return malGoodsInfoMap;
    }

    /**
     * 补齐商品sku
     *
     * @param malMatGoodsInitParams 初始化参数
     */
    private void handleParamSku(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean isDetail) {
        // Keyed by goods id, so when two params share a goods id only the later one gets its sku
        // filled here.
        Map<Long, MalMatGoodsInitParam> needHandleSkuGoodsId2ParamMap = new HashMap<>(malMatGoodsInitParams.size());
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // Only params that still lack a sku and will take the API or detail path need one,
            // since the local path looks goods up by id.
            if (StringUtils.isBlank(malMatGoodsInitParam.getSku()) && (malMatGoodsInitParam.isQueryFromEcApi() || isDetail)) {
                needHandleSkuGoodsId2ParamMap.put(malMatGoodsInitParam.getGoodsId(), malMatGoodsInitParam);
            }
        }
        if (!needHandleSkuGoodsId2ParamMap.isEmpty()) {
            // try-with-resources closes the DataSet once the rows are read. Rows whose id matches
            // no waiting param are ignored.
            try (DataSet mallGoodsDs = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pbd_mallgoods", "id,number", new QFilter[]{new QFilter("id", "in", needHandleSkuGoodsId2ParamMap.keySet())}, null)) {
                for (Row row : mallGoodsDs) {
                    MalMatGoodsInitParam malMatGoodsInitParam = needHandleSkuGoodsId2ParamMap.get(row.getLong("id"));
                    if (malMatGoodsInitParam != null) {
                        malMatGoodsInitParam.setSku(row.getString("number"));
                    }
                }
            }
        }
    }

    /**
     * 根据商品信息回填sku和计量单位
     *
     * @param malMatGoodsInitParams 入参
     * @param goodsInfoMap          id=>商品信息
     */
    private static void preHandleMalMatGoodsInitParamsByMalGoodsInfos(List<MalMatGoodsInitParam> malMatGoodsInitParams, Map<Long, MalGoodsInfo> goodsInfoMap) {
        // Runs after the details are loaded, so price lookups see the sku and unit of the loaded
        // goods.
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            MalGoodsInfo malGoodsInfo = goodsInfoMap.get(malMatGoodsInitParam.getGoodsId());
            if (malGoodsInfo != null) {
                // Overwrites any sku the caller passed with the loaded product number.
                malMatGoodsInitParam.setSku(malGoodsInfo.getProductNumber());
                String productUnitID = malGoodsInfo.getProductUnitID();
                if (StringUtils.isNotEmpty(productUnitID)) {
                    // The unit id is held as a string, and Long.valueOf throws
                    // NumberFormatException if it is not numeric.
                    malMatGoodsInitParam.setGoodsUnitId(Long.valueOf(productUnitID));
                }
            }
        }
    }

    /**
     * 获取商品主图和轮播图
     *
     * @param goodsInfoMap 商品信息集合：key=>goodsId
     */
    private static void initImageInfoFromApi(Map<Long, MalGoodsInfo> goodsInfoMap) {
        // Groups the product numbers by source platform, so the image API gets one sku list per
        // platform in a single call.
        Map<String, List<String>> imgParams = new HashMap<>(goodsInfoMap.size() << 2);
        // 获取source=>相应的sku集合
        for (Map.Entry<Long, MalGoodsInfo> entry : goodsInfoMap.entrySet()) {
            // The list is fetched and then put back, so the first goods of a platform creates the
            // list and later goods of that platform add to it.
            List<String> skuList = imgParams.getOrDefault(entry.getValue().getProductSource(), new ArrayList<>(goodsInfoMap.size()));
            skuList.add(entry.getValue().getProductNumber());
            imgParams.put(entry.getValue().getProductSource(), skuList);
        }
        // 调用接口获取source=>（sku=>图片集合）
        // key为platform不同平台，值为各个平台的详情集合，key为商品sku
        Map<String, Map<String, List<ImageInfo>>> ecSkuImgMap = EcGroupApiUtil.getEcSkuImgMap(imgParams);
        // 遍历商品信息，按来源和sku填充图片
        if (!ObjectUtils.isEmpty(ecSkuImgMap)) {
            for (Map.Entry<Long, MalGoodsInfo> entry : goodsInfoMap.entrySet()) {
                // A platform or sku missing from the response yields an empty list, which leaves
                // that goods' pictures unchanged.
                Map<String, List<ImageInfo>> skuImgMap = ecSkuImgMap.getOrDefault(entry.getValue().getProductSource(), new HashMap<>());
                List<ImageInfo> imageInfos = skuImgMap.getOrDefault(entry.getValue().getProductNumber(), new ArrayList<>());
                fillImageInGoodsInfo(entry.getValue(), imageInfos);
            }
        }
    }

    /**
     * 填充图片信息到商品信息
     *
     * @param goodsInfo  商品信息
     * @param imageInfos 从电商获取的图片信息
     */
    private static void fillImageInGoodsInfo(GoodsInfo goodsInfo, List<ImageInfo> imageInfos) {
        // index counts only the gallery pictures filled so far, at most four. An image with
        // orderSort 1 becomes the main image and does not advance it.
        int index = 0;
        for (ImageInfo pic : imageInfos) {
            // Once four gallery pictures are set, all later images are ignored, including a later
            // orderSort 1. For example, orderSorts [2, 1, 3] give picture1, then the main image,
            // then picture2.
            if (index < 4) {
                if (pic.getOrderSort() == 1) {
                    goodsInfo.setProductImgPath(pic.getImgPath());
                } else if (index == 0) {
                    goodsInfo.setPicture1(pic.getImgPath());
                    index++;
                } else if (index == 1) {
                    goodsInfo.setPicture2(pic.getImgPath());
                    index++;
                } else if (index == 2) {
                    goodsInfo.setPicture3(pic.getImgPath());
                    index++;
                } else if (index == 3) {
                    goodsInfo.setPicture4(pic.getImgPath());
                    index++;
                }
            }
        }
    }

    /**
     * 调用详情的接口，批量获取商品详情信息
     *
     * @param malMatGoodsInitParamForApi 参数
     * @return key 商品id,value 商品的详细信息
     */
    private static Map<Long, MalGoodsInfo> initDetailInfoFromDetailApi(List<MalMatGoodsInitParam> malMatGoodsInitParamForApi) {
        // Statuses come from one batched call, but details are fetched with one API call per
        // param.
        Map<Long, MalGoodsInfo> res = new HashMap<>(malMatGoodsInitParamForApi.size() << 2);
        // 调用状态接口，批量获取sku=>状态集合的Map
        Map<String, String> sku2StatusMap = getStatusFromApi(malMatGoodsInitParamForApi);
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParamForApi) {
            if (StringUtils.isEmpty(malMatGoodsInitParam.getSku())) {
                // Thrown for the whole batch, so one param without a sku fails every goods in the
                // call.
                throw new KDBizException(ResManager.loadKDString("sku不能为空。", "MalEcGroupProductServiceImpl_0", "scm-mal-business"));
            }
            GoodsInfo goodsInfoFromApi = queryEcGoodsFromApi(malMatGoodsInitParam.getSku(), malMatGoodsInitParam.getPlatform());
            if (goodsInfoFromApi == null) {
                throw new KDBizException(ResManager.loadKDString("从接口获取商品信息为空。", "MalEcGroupProductServiceImpl_1", "scm-mal-business"));
            }
            // The JSON round trip copies the matching fields of the API GoodsInfo into the
            // MalGoodsInfo.
            MalGoodsInfo malGoodsInfo = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(goodsInfoFromApi), MalGoodsInfo.class);
            malGoodsInfo.setProtocolId(malMatGoodsInitParam.getProtocolId());
            // The product id is the local goods id, which the status override in initEcGoodsInfo
            // parses back to a long.
            malGoodsInfo.setProductId(String.valueOf(malMatGoodsInitParam.getGoodsId()));
            malGoodsInfo.setSupplierName(malGoodsInfo.getSupplier());
            malGoodsInfo.setGoodsVisible(true);
            // Status is looked up by the product number the API returned. A matching
            // pbd_mallgoods_status record later replaces it.
            malGoodsInfo.setMallStatus(sku2StatusMap.get(malGoodsInfo.getProductNumber()));
            res.put(malMatGoodsInitParam.getGoodsId(), malGoodsInfo);
        }
        return res;
    }

    private static Map<String, String> getStatusFromApi(List<MalMatGoodsInitParam> malMatGoodsInitParamForApis) {
        // Collects the skus of each platform into one list, which is the request shape
        // getEcSkuStateMap takes.
        Map<String, List<String>> platformToSkuIdsMap = new HashMap<>(1);
        for (MalMatGoodsInitParam malMatGoodsInitParamForApi : malMatGoodsInitParamForApis) {
            List<String> skuIds = platformToSkuIdsMap.getOrDefault(malMatGoodsInitParamForApi.getPlatform(), new ArrayList<>());
            skuIds.add(malMatGoodsInitParamForApi.getSku());
            platformToSkuIdsMap.put(malMatGoodsInitParamForApi.getPlatform(), skuIds);
        }
        // The maps of all platforms are merged into one sku to status map.
        Map<String, String> res = new HashMap<>(16);
        // If a sku shows up under more than one platform, the status merged last wins.
        for (Map<String, String> skuStateMap : EcGroupApiUtil.getEcSkuStateMap(platformToSkuIdsMap).values()) {
            res.putAll(skuStateMap);
        }
        return res;
    }

    /**
     * 从电商集团获取商品详情
     *
     * @param sku    电商集团商品sku
     * @param source 电商平台
     */
    private static GoodsInfo queryEcGoodsFromApi(String sku, String source) {
        // Request shape: platform mapped to {skuId: sku}, so each call asks for exactly one sku on
        // one platform.
        Map<String, Object> params = new HashMap<>(1);
        // 构造查询参数
        Map<String, Object> paramMap = new HashMap<>(1);
        paramMap.put("skuId", sku);
        params.put(source, paramMap);

        Map<String, Map<String, GoodsInfo>> ecProdDetail = EcGroupApiUtil.getEcProdDetail(params);
        GoodsInfo goodsInfo = new GoodsInfo();
        // When the response lacks the platform, an empty GoodsInfo is returned. When the platform
        // is present but lacks the sku, null is returned, and the caller treats null as an error.
        Map<String, GoodsInfo> detailMap = ecProdDetail.get(source);
        if (null != detailMap) {
            goodsInfo = detailMap.get(sku);
        }
        return goodsInfo;
    }

    /**
     * 初始化电商商品
     *
     * @param malMatGoodsInitParams 参数
     * @return key 电商集团商品主键
     */
    private Map<Long, MalGoodsInfo> initEcGoodsInfo(List<MalMatGoodsInitParam> malMatGoodsInitParams, Boolean isDetail) {
        // An empty batch returns at once, which also keeps get(0) below from failing.
        if (malMatGoodsInitParams.isEmpty()) {
            return new HashMap<>();
        }
        Map<Long, MalGoodsInfo> res = new HashMap<>(malMatGoodsInitParams.size() << 2);

        List<MalMatGoodsInitParam> malMatGoodsInitParamForApi = new ArrayList<>(malMatGoodsInitParams.size());
        Set<Long> ecGoodsIdSet = new HashSet<>(malMatGoodsInitParams.size());
        Set<Long> localEcGoodsIdSet = new HashSet<>(malMatGoodsInitParams.size());
        List<String> ecGoodsNumbers = new ArrayList<>(malMatGoodsInitParams.size());
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // A goods id of null or 0 counts as missing.
            if (malMatGoodsInitParam.getGoodsId() != null && malMatGoodsInitParam.getGoodsId() != 0) {
                ecGoodsIdSet.add(malMatGoodsInitParam.getGoodsId());
            }
            if (StringUtils.isNotEmpty(malMatGoodsInitParam.getSku())) {
                ecGoodsNumbers.add(malMatGoodsInitParam.getSku());
            }
        }
        // 商品id集合为空时按sku回查商品id
        if (ecGoodsIdSet.isEmpty()) {
            // The sku lookup runs only when no param has a goods id. It filters by the first
            // param's platform, so the whole batch is assumed to come from one source.
            QFilter goodsFilter = new QFilter("number", "in", ecGoodsNumbers).and("source", "=", malMatGoodsInitParams.get(0).getPlatform());
            Map<Object, DynamicObject> id2GoodsDynMap = BusinessDataServiceHelper.loadFromCache("pbd_mallgoods", new QFilter[]{goodsFilter});
            for (DynamicObject goodsDyn : id2GoodsDynMap.values()) {
                for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
                    // Every param whose sku equals a loaded number gets that goods id, including
                    // duplicates that share a sku.
                    if (StringUtils.equals(malMatGoodsInitParam.getSku(), goodsDyn.getString("number"))) {
                        malMatGoodsInitParam.setGoodsId(goodsDyn.getLong("id"));
                    }
                }
            }
        }
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // Self-platform params are skipped here, so they never get an entry in the result.
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malMatGoodsInitParam.getPlatform())) {
                // Params not flagged for the API and not in detail mode are read from local
                // tables. All others go to the API, and the flag is set so later price lookups
                // also use the API.
                if (!malMatGoodsInitParam.isQueryFromEcApi() && !isDetail) {
                    localEcGoodsIdSet.add(malMatGoodsInitParam.getGoodsId());
                } else {
                    malMatGoodsInitParamForApi.add(malMatGoodsInitParam);
                    malMatGoodsInitParam.setQueryFromEcApi(true);
                }
            }
        }
        if (!localEcGoodsIdSet.isEmpty()) {
            res.putAll(getEcGoodsInfoLocal(localEcGoodsIdSet));
        }
        if (!malMatGoodsInitParamForApi.isEmpty()) {
            // API results are added after local ones, but the two groups never share a param.
            res.putAll(initDetailInfoFromDetailApi(malMatGoodsInitParamForApi));
            // 需要调用图片信息的接口，获取主图和轮播图相关信息
            if (isDetail) {
                // An image failure is logged and swallowed, so details and prices still come back
                // without pictures.
                try {
                    initImageInfoFromApi(res);
                } catch (Exception e) {
                    log.error(ExceptionUtil.getStackTrace(e));
                }
            }
        }

        // Status records override the status set so far, for each goods whose product id is a
        // non-zero number.
        Map<Long, DynamicObject> goodsIdMallStatusMap = queryEcMallStatus(res.keySet());
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            MalGoodsInfo malGoodsInfo = res.get(malMatGoodsInitParam.getGoodsId());
            if (malGoodsInfo != null) {
                // The shipping address is copied from the param onto each loaded goods.
                malGoodsInfo.setShippingAddress(malMatGoodsInitParam.getAddressId());
                if (!"0".equals(malGoodsInfo.getProductId()) && !StringUtils.isEmpty(malGoodsInfo.getProductId())) {
                    DynamicObject ecStatusDyn = goodsIdMallStatusMap.get(Long.parseLong(malGoodsInfo.getProductId()));
                    if (ecStatusDyn != null) {
                        malGoodsInfo.setMallStatus(ecStatusDyn.getString("mallstatus"));
                    }
                }
            }
        }
        return res;
    }

    /**
     * 获取本地电商商品信息
     *
     * @param localEcGoodsIdSet 商品id集合
     * @return 商品id->商品信息
     */
    private Map<Long, MalGoodsInfo> getEcGoodsInfoLocal(Set<Long> localEcGoodsIdSet) {
        // Only ids that pass queryMallGoods and also have a product-management record get an
        // entry. Others are silently left out.
        Map<Long, MalGoodsInfo> res = new HashMap<>(localEcGoodsIdSet.size() << 2);

        // This product-management record, not the pbd_mallgoods row, supplies every field of the
        // returned info.
        Map<Long, DynamicObject> ecGoodsToProdManageMap = MalProductUtil.covertEcGoodsToProdManage(localEcGoodsIdSet);
        // Passed as a copy, so the caller's set is not handed to the query.
        DynamicObjectCollection ecGoodsDyns = queryMallGoods(new HashSet<>(localEcGoodsIdSet));
        for (DynamicObject ecGoodsDyn : ecGoodsDyns) {

            DynamicObject goodsDyn = ecGoodsToProdManageMap.get(ecGoodsDyn.getLong("id"));
            if (goodsDyn != null) {
                res.put(ecGoodsDyn.getLong("id"), convertProdManageToGoodsInfo(goodsDyn));
            }
        }
        return res;
    }

    /**
     * 商品管理转商品信息
     *
     * @param goodsDyn 商品管理单据
     */
    private static MalGoodsInfo convertProdManageToGoodsInfo(DynamicObject goodsDyn) {
        MalGoodsInfo goodsInfo = new MalGoodsInfo();
        // The product id comes from the product-management record's own id.
        goodsInfo.setProductId(goodsDyn.getString("id"));
        goodsInfo.setProductNumber(goodsDyn.getString("number"));
        // Image fields go through getPictureUrl to turn stored paths into usable URLs.
        goodsInfo.setProductImgPath(MalProductUtil.getPictureUrl(goodsDyn.getString("thumbnail")));
        goodsInfo.setProductName(goodsDyn.getString("name"));
        goodsInfo.setProductDesc(goodsDyn.getString("description"));
        goodsInfo.setProductModel(goodsDyn.getString("model"));
        goodsInfo.setRemark(goodsDyn.getString("remark"));
        goodsInfo.setProductSource(goodsDyn.getString("source"));
        goodsInfo.setSupplier(goodsDyn.getString("supplier.name"));
        goodsInfo.setSupplierName(goodsDyn.getString("supplier.name"));
        goodsInfo.setSupplierId(goodsDyn.getLong("supplier.id"));
        goodsInfo.setProductUnitID(goodsDyn.getString("unit"));
        goodsInfo.setProductCurrID(goodsDyn.getString("curr"));
        // This second setRemark replaces the remark set above with the number.
        goodsInfo.setRemark(goodsDyn.getString("number"));
        goodsInfo.setSupplierMallStatus(goodsDyn.getString("supplier.mallstatus"));
        goodsInfo.setTaxRate(goodsDyn.getBigDecimal("taxrate"));
        goodsInfo.setBrandId(goodsDyn.getString("brand"));
        goodsInfo.setPicture1(MalProductUtil.getPictureUrl(goodsDyn.getString("picture1")));
        goodsInfo.setPicture2(MalProductUtil.getPictureUrl(goodsDyn.getString("picture2")));
        goodsInfo.setPicture3(MalProductUtil.getPictureUrl(goodsDyn.getString("picture3")));
        goodsInfo.setPicture4(MalProductUtil.getPictureUrl(goodsDyn.getString("picture4")));
        goodsInfo.setCategoryNumber(goodsDyn.getString("category.number"));
        goodsInfo.setCategoryName(goodsDyn.getString("category.name"));
        goodsInfo.setCategoryId(goodsDyn.getString("category.id"));
        goodsInfo.setCentralpurtype(goodsDyn.getString("centralpurtype"));
        String contentTag = goodsDyn.getString("content_tag");
        // The tagged content is preferred for the product detail. Plain content is used only when
        // the tag is empty.
        if (!StringUtils.isEmpty(contentTag)) {
            goodsInfo.setProductDetail(contentTag);
        } else {
            goodsInfo.setProductDetail(goodsDyn.getString("content"));
        }
        goodsInfo.setGuarantee(goodsDyn.getString("guarantee"));
        goodsInfo.setPackinglist(goodsDyn.getString("packinglist"));
        goodsInfo.setBarCode(goodsDyn.getString("barcode"));
        goodsInfo.setGoodsVisible(true);
        return goodsInfo;
    }

    /**
     * 商品状态
     */
    private static Map<Long, DynamicObject> queryEcMallStatus(Set<Long> goodsIdSet) {
        // 去除等于0的
        Set<Long> tempGoodsIdSet = new HashSet<>(goodsIdSet);
        tempGoodsIdSet.removeIf(goodsId -> 0 == goodsId);
        Map<Long, DynamicObject> res = new HashMap<>(tempGoodsIdSet.size());
        if (tempGoodsIdSet.isEmpty()) {
            return res;
        }

        DynamicObjectCollection statusDynCol = QueryServiceHelper.query("pbd_mallgoods_status", "mallgoods,mallstatus,saleable",
                new QFilter[]{new QFilter("mallgoods", "in", tempGoodsIdSet)});
        // If several status rows share a goods id, the last row wins.
        for (DynamicObject ecStatusDyn : statusDynCol) {
            res.put(ecStatusDyn.getLong("mallgoods"), ecStatusDyn);
        }

        return res;
    }

    /**
     * 查询已审核且启用的电商商品
     */
    private static DynamicObjectCollection queryMallGoods(Set<Long> nonSyncGoodsIdSet) {
        // Only goods with audited status and enable = "1" are returned, which limits what the
        // local detail path can load.
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("status", "=", BillStatusEnum.AUDIT.getVal()));
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("id", "in", nonSyncGoodsIdSet));
        String selectFields = "id,number,name,mainpic,source,model,group,group.number,group.name,unitid,brandid,createtime,barcode";
        return QueryServiceHelper.query("pbd_mallgoods", selectFields, filters.toArray(new QFilter[0]));
    }

    @Override
    public Map<Long, MalPrice> getMalPrices(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        // getMalPrices reuses the same split between local and API prices as the detail path.
        return ecPrice(malMatGoodsInitParams);
    }

    /**
     * 查询电商商品价格
     */
    private static Map<Long, MalPrice> ecPrice(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        Map<Long, MalPrice> res = new HashMap<>();

        if (malMatGoodsInitParams.isEmpty()) {
            return res;
        }

        List<Long> goodsIds = new ArrayList<>();
        List<MalMatGoodsInitParam> malMatGoodsInitParamsQueryFromEcApis = new ArrayList<>(malMatGoodsInitParams.size());

        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // Self-platform goods get no price here.
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malMatGoodsInitParam.getPlatform())) {
                // Either flag sends a goods to the API. Only unflagged goods read the stored price
                // table.
                if (malMatGoodsInitParam.isQueryPriceFromApi() || malMatGoodsInitParam.isQueryFromEcApi()) {
                    malMatGoodsInitParamsQueryFromEcApis.add(malMatGoodsInitParam);
                } else {
                    goodsIds.add(malMatGoodsInitParam.getGoodsId());
                }
            }
        }
        if (!goodsIds.isEmpty()) {
            res.putAll(getEcPriceLocal(goodsIds));
        }
        if (!malMatGoodsInitParamsQueryFromEcApis.isEmpty()) {
            // API prices are added last, but each param falls in only one of the two groups.
            res.putAll(getEcPriceFromApi(malMatGoodsInitParamsQueryFromEcApis));
        }
        return res;
    }

    /**
     * @param malMatGoodsInitParamsQueryFromEcApis 请求参数
     */
    private static Map<Long, MalPrice> getEcPriceFromApi(List<MalMatGoodsInitParam> malMatGoodsInitParamsQueryFromEcApis) {
        Map<BigDecimal, Long> taxrate2TaxrateIdMap = MalProductUtil.getTaxrate2TaxrateIdMap();

        Map<Long, MalPrice> res = new HashMap<>(malMatGoodsInitParamsQueryFromEcApis.size() << 2);

        // 设置参数
        Map<String, Object> params = new HashMap<>(malMatGoodsInitParamsQueryFromEcApis.size() << 2);
        Map<String, String> commonParam = new HashMap<>(8);
        // One city id, taken from the first param's address, is used for the whole request, so all
        // params should share a delivery area.
        String cityId = MalPlaceOrderUtils.getCityId(malMatGoodsInitParamsQueryFromEcApis.get(0).getAddressId());
        commonParam.put("cityId", cityId);
        // The request mixes the "common_params" entry with one entry per platform key, which is
        // why the platform entries below are read back with unchecked casts.
        params.put("common_params", commonParam);
        Set<String> platformSet = new HashSet<>(4);
        Map<String, Long> sku2GoodsIdMap = new HashMap<>(malMatGoodsInitParamsQueryFromEcApis.size() << 2);
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParamsQueryFromEcApis) {
            // Gets or creates the platform entry and its skuIds list, then puts both back, so each
            // platform ends with one list of all its skus.
            Map<String, Object> platformParams = (Map<String, Object>) params.getOrDefault(malMatGoodsInitParam.getPlatform(), new HashMap<>(8));
            List<String> skuIds = (List<String>) platformParams.getOrDefault("skuIds", new ArrayList<>(malMatGoodsInitParamsQueryFromEcApis.size()));
            skuIds.add(malMatGoodsInitParam.getSku());
            platformParams.put("skuIds", skuIds);
            params.put(malMatGoodsInitParam.getPlatform(), platformParams);
            platformSet.add(malMatGoodsInitParam.getPlatform());
            // If two params share a sku, the later goods id receives that price.
            sku2GoodsIdMap.put(malMatGoodsInitParam.getSku(), malMatGoodsInitParam.getGoodsId());
        }
        log.info("查询电商价格的参数为：" + params);
        // 调接口获取商品最新价格信息
        Map<String, Map<String, PriceInfo>> platform2PriceInfoMap = EcGroupApiUtil.getEcPrice(params);
        log.info("查询电商价格的结果为：" + platform2PriceInfoMap);

        for (String platform : platformSet) {
            Map<String, PriceInfo> priceInfoMap = platform2PriceInfoMap.get(platform);
            // 没有获取到平台价格则报错
            if (priceInfoMap == null) {
                String msg = ResManager.loadKDString("获取电商商品价格为空。", "MalEcGroupProductServiceImpl_2", "scm-mal-business");
                throw new KDBizException(new ErrorCode("getMalGoodsPrice error", EcPlatformEnum.fromVal(platform).getName() + msg));
            }
            for (Map.Entry<String, PriceInfo> priceInfoEntry : priceInfoMap.entrySet()) {
                PriceInfo priceInfo = priceInfoEntry.getValue();
                Long goodsId = sku2GoodsIdMap.get(priceInfo.getSkuId());
                // The tax-rate id is looked up with trailing zeros stripped because
                // BigDecimal.equals compares scale, so 13.00 and 13 count as different keys. A
                // rate with no match gets id 0.
                MalPrice malPrice = new MalPrice(String.valueOf(goodsId), priceInfo.getTaxPrice(), priceInfo.getPrice(),
                        priceInfo.getEcPrice(), priceInfo.getTaxRate(), taxrate2TaxrateIdMap.getOrDefault(priceInfo.getTaxRate().stripTrailingZeros(), 0L),
                        TimeServiceHelper.now());
                malPrice.setSku(priceInfo.getSkuId());
                res.put(goodsId, malPrice);
            }
        }
        return res;
    }


    /**
     * Reads stored prices from pbd_mallgoods_price, keyed by mall goods id. If a goods has several
     * rows, the last one wins.
     */
    private static Map<Long, MalPrice> getEcPriceLocal(List<Long> goodsIds) {
        Map<Long, MalPrice> res = new HashMap<>(goodsIds.size() << 2);
        DynamicObjectCollection ecPriceDynCol = QueryServiceHelper.query("pbd_mallgoods_price",
                "mallgoods,mallgoods.number,price,nakedprice,taxrate,modifytime,mallprice",
                new QFilter[]{new QFilter("mallgoods", "in", goodsIds)});

        // Unlike the API path, the stored tax rate is used as a key without stripping trailing
        // zeros, and an unmatched rate gives id 0.
        Map<BigDecimal, Long> taxrate2TaxrateIdMap = MalProductUtil.getTaxrate2TaxrateIdMap();
        for (DynamicObject ecPriceDyn : ecPriceDynCol) {
            MalPrice malPrice = new MalPrice(ecPriceDyn.getString("mallgoods"), ecPriceDyn.getBigDecimal("price"),
                    ecPriceDyn.getBigDecimal("nakedprice"), ecPriceDyn.getBigDecimal("mallprice"),
                    ecPriceDyn.getBigDecimal("taxrate"), taxrate2TaxrateIdMap.getOrDefault(ecPriceDyn.getBigDecimal("taxrate"), 0L),
                    ecPriceDyn.getDate("modifytime"));
            malPrice.setSku(ecPriceDyn.getString("mallgoods.number"));
            res.put(ecPriceDyn.getLong("mallgoods"), malPrice);
        }
        return res;
    }

    @Override
    public Map<Long, MalStock> getMalStocks(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        long start = System.currentTimeMillis();
        Map<Long, MalStock> res = new HashMap<>(malMatGoodsInitParams.size() << 2);

        // 区分不同的platform来存储好
        Map<String, Map<String, Object>> stockParam = new HashMap<>(16);
        // 收货地址，以及sku=>商品id，根据sku关联到商品id
        String addressId = null;
        Map<String, Long> skuGoodsIdMap = new HashMap<>(malMatGoodsInitParams.size());
        for (MalMatGoodsInitParam goodsIdInitParam : malMatGoodsInitParams) {
            // source为空，则不需要走电商查询
            if (StringUtils.isNotEmpty(goodsIdInitParam.getPlatform())) {
                // Builds platform → {sku: quantity}. Params with an empty platform are left out of
                // the stock query.
                Map<String, Object> param = stockParam.computeIfAbsent(goodsIdInitParam.getPlatform(), (s) -> new HashMap<>());
                // Only one address is sent: that of the last param that has a platform.
                addressId = goodsIdInitParam.getAddressId();
                // putIfAbsent keeps the first quantity for a repeated sku, while the sku-to-goods
                // map below keeps the last goods id.
                param.putIfAbsent(goodsIdInitParam.getSku(), goodsIdInitParam.getQtyForQueryStock());
                skuGoodsIdMap.put(goodsIdInitParam.getSku(), goodsIdInitParam.getGoodsId());
            }
        }

        Map<String, Map<String, StockInfo>> stockResMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        // A failed stock call is logged and leaves the result empty, so goods simply get no stock
        // state rather than an error.
        try {
            stockResMap = EcGroupApiUtil.getEcStock(stockParam, addressId);
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        for (Map.Entry<String, Map<String, StockInfo>> stockResEntry : stockResMap.entrySet()) {
            for (Map.Entry<String, StockInfo> stockEntry : stockResEntry.getValue().entrySet()) {
                // Results are keyed back to goods ids through the sku, so stock is matched by sku
                // regardless of platform.
                res.put(skuGoodsIdMap.get(stockEntry.getKey()), new MalStock(stockEntry.getValue()));
            }
        }
        log.info("获取电商库存耗时：" + (System.currentTimeMillis() - start));
        return res;
    }

    @Override
    public String getEcSyncServiceFlowNumber() {
        return "";
    }
}
