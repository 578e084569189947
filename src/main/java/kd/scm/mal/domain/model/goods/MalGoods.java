/*
 * Wraps one mall goods record (MalGoodsInfo) and provides the static factories that load such
 * records in bulk from per-platform product services. batchInstance is the central path: init
 * params are grouped by platform, and each platform's MalProductService fills MalGoodsInfo
 * objects. Optional detail enrichment then adds same-kind goods, search-index sales data and
 * mapped material, and quantity and org are copied back from the params. Instance methods mostly
 * read the wrapped info with defaults for missing values, full image URLs and HTML escaping, while
 * a tenant-keyed local memory cache lets callers keep built instances. Other static helpers read
 * ladder prices, build attribute dimensions for similar goods and trigger goods sync through
 * integration service flows.
 */
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.entity.SaleAttrInfo;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.domain.service.MalSearchService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.common.util.MalAddressUtil;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.MalEntity;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.search.MalSearchParam;
import kd.scm.mal.domain.model.search.MalSearchResult;
import kd.scm.malcore.domain.GoodsSameRule;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.enums.MallStatusEnum;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 电商商品实体
 */
public class MalGoods extends MalEntity {


    /**
     * One instance wrapping an empty MalGoodsInfo, shared by all callers; setters such as setOrg
     * write into that info, so a change made through this constant is seen by every other user of
     * it.
     */
    @Deprecated
    public static final MalGoods EMPTY_GOODS = new MalGoods(new MalGoodsInfo());

    private static final Log log = LogFactory.getLog(MalGoods.class.getName());

    /**
     * Joins tenant id, caller cache key and goods id into one cache key; for example tenant t1,
     * key detail and goods 42 give t1_detail_42.
     */
    private static final String SPLIT = "_";
    /**
     * Matches an on-prefixed event attribute inside a tag: a '<', then any characters except '>',
     * then whitespace, a slash or a quote, then 'on' plus letters and '='. So <img src=x
     * onload=run()> matches, while <b>online = 1</b> does not, because '>' closes the tag before
     * 'online'.
     */
    private static final Pattern XSS_EVENT_ATTRIBUTE = Pattern.compile("<[^>]*[\\s/\"']on[a-z]+\\s*=");

    /**
     * Backing record for every getter. It is null only for instances made by the deprecated no-arg
     * or id constructors, and getGoodsInfo creates an empty one on first access in that case.
     */
    private MalGoodsInfo goodsInfo;
    private static final String TYPE_MALGOODS = "malgoods";
    private static final String MAL_REGION = "mal_region";

    /**
     * 本地缓存(商品信息)
     * 最多缓存1000个商品,超时时间600
     * @return LocalMemoryCache
     */
    private static LocalMemoryCache getMalGoodsCache() {
        // Asks the common cache factory for the local memory cache with region mal_region and type
        // malgoods, capped at 1000 entries with a timeout of 600. Each static cache method calls
        // this again instead of keeping the cache in a field.
        final CacheConfigInfo localConfig = new CacheConfigInfo();
        localConfig.setMaxItemSize(1000);
        localConfig.setTimeout(600);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(MAL_REGION, TYPE_MALGOODS,
                localConfig);
    }

    /**
     * Leaves goodsInfo null, so getters work on a lazily created empty info.
     */
    @Deprecated
    public MalGoods() {
    }

    /**
     * The only constructor that attaches a filled MalGoodsInfo. batchInstance uses it, so the
     * wrapper and the info are one object, and the later setQty and setOrgId calls on the info
     * show through this instance.
     */
    private MalGoods(MalGoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    /**
     * @param goodsId 商品id;
     */
    @Deprecated
    public MalGoods(Long goodsId) {
    }

    /**
     * 用于获取 MalGoods 实例
     *
     * @param goodsId 商品id;
     * @return MalGoods 电商商品实体;
     * @Deprecated 请使用of(malMatGoodsInitParam)
     */
    @Deprecated
    public static MalGoods of(Long goodsId) {
        // Builds a one-element list only to reuse the bulk platform lookup, then takes the org
        // from the request context and the platform mapped to this id. Stock is not queried and
        // detail enrichment is skipped.
        List<Long> goodsIds = Stream.of(goodsId).collect(Collectors.toList());

        MalMatGoodsInitParam malMatGoodsInitParam = new MalMatGoodsInitParam();
        malMatGoodsInitParam.setGoodsId(goodsId);
        malMatGoodsInitParam.setOrgId(RequestContext.get().getOrgId());
        Map<Long, String> goodsId2PlatformMap = MalProductUtil.getGoodsId2PlatformMap(goodsIds);
        malMatGoodsInitParam.setPlatform(goodsId2PlatformMap.get(goodsId));

        return of(malMatGoodsInitParam, false, false);
    }

    /**
     * 用于获取 MalGoods 实例
     *
     * @param malMatGoodsInitParam 初始化参数
     * @param initStock 是否初始化库存
     * @param isDetail 是否查询详细信息
     * @return MalGoods 电商商品实体
     */
    public static MalGoods of(MalMatGoodsInitParam malMatGoodsInitParam, boolean initStock, boolean isDetail) {

        // Wraps the single param in a list for batchInstance and picks the result by goods id. The
        // return is null when the platform's service yields nothing for that id or no service
        // exists for its platform.
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(1);
        malMatGoodsInitParams.add(malMatGoodsInitParam);
        return batchInstance(malMatGoodsInitParams, initStock, isDetail).get(malMatGoodsInitParam.getGoodsId());
    }


     /**
     * 从缓存中获取商品
     * @param cacheKey 缓存键
     * @param goodsId  商品id
     * @return malGoods
     */
    public static MalGoods getFromCache(String cacheKey, Long goodsId) {
        // Uses the same tenant_cacheKey_goodsId key that cache and cacheMalGoods write, so two
        // tenants using the same cacheKey read separate entries; the cast expects only MalGoods
        // values under these keys.
        return (MalGoods) getMalGoodsCache().get(RequestContext.get().getTenantId() + SPLIT + cacheKey + SPLIT + goodsId);
    }

    /**
     * 缓存MalGoods
     * @param cacheKey 缓存键
     * @param malGoods 商品
     */
    public static void cacheMalGoods(String cacheKey, MalGoods malGoods) {
        // Takes the goods id from malGoods.getId(), which parses the product id of its info, so
        // the instance must carry a numeric product id; cache() is the variant that takes the id
        // as an argument.
        getMalGoodsCache().put(RequestContext.get().getTenantId() + SPLIT + cacheKey + SPLIT + malGoods.getId(), malGoods);
    }

    /**
     * 缓存MalGoods
     * @param cacheKey 缓存键
     * @param goodsId 商品id
     * @param malGoods 商品
     */
    public static void cache(String cacheKey, Long goodsId, MalGoods malGoods) {
        getMalGoodsCache().put(RequestContext.get().getTenantId() + SPLIT + cacheKey + SPLIT + goodsId, malGoods);
    }

    /**
     * 移除MalGoods缓存
     * @param cacheKey 缓存键
     * @param goodsId 商品id
     */
    public static void removeCache(String cacheKey, Long goodsId){
        // remove takes an array of keys; a single key built as in cache drops just that entry.
        getMalGoodsCache().remove(new String[]{RequestContext.get().getTenantId() + SPLIT + cacheKey + SPLIT + goodsId});
    }


    /**
     * 用于获取 MalGoods 实例
     *
     * @param goodsIds 商品id
     * @param initStock 是否实时查询库存
     * @param isDetail 是否获取详情
     * @return MalGoods 电商商品实体
     */
    @Deprecated
    public static Map<Long, MalGoods> batchInstance(Set<Long> goodsIds, boolean initStock, boolean isDetail) {
        // The org comes from the request context; everything else follows the overload that takes
        // an org.
        long orgId = RequestContext.get().getOrgId();
        return batchInstance(goodsIds, initStock, isDetail, orgId);
    }

    /**
     * 用于获取 MalGoods 实例
     *
     * @param goodsIds 商品id
     * @param initStock 是否实时查询库存
     * @param isDetail 是否获取详情
     * @return MalGoods 电商商品实体
     */
    @Deprecated
    public static Map<Long, MalGoods> batchInstance(Set<Long> goodsIds, boolean initStock, boolean isDetail, Long orgId) {
        // Uses the default administrative division id as the delivery address and an empty
        // quantity map, so every built param carries a null quantity.
        return batchInstance(goodsIds, initStock, MalAddressUtil.getDefaultAdmindivisionId().toString(), isDetail, orgId,  new HashMap<>());
    }

    /**
     * 用于获取 MalGoods 实例
     *
     * @param goodsIds 商品id
     * @param isDetail 是否获取详情
     * @return MalGoods 电商商品实体
     */
    private static Map<Long, MalGoods> batchInstance(Set<Long> goodsIds, boolean initStock, String admindivisionId, boolean isDetail, Long orgId, Map<Long,BigDecimal> qtyMap) {
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(goodsIds.size());

        // Looks up the platforms of all ids in one call, then builds one general init param per id
        // with its platform, quantity from qtyMap, address and org; an id missing from the
        // platform map gets a null platform.
        Map<Long, String> goodsId2PlatformMap = MalProductUtil.getGoodsId2PlatformMap(new ArrayList<>(goodsIds));
        for (Long goodsId: goodsIds) {
            malMatGoodsInitParams.add(MalMatGoodsInitParam.buildGeneralParam(goodsId,goodsId2PlatformMap.get(goodsId),qtyMap.get(goodsId), admindivisionId, orgId));
        }
        return batchInstance(malMatGoodsInitParams, initStock, isDetail);
    }

    /**
     * 批量获取商品阶梯价
     * @param goodsIds 商品id
     */
    public static Map<Long, List<LadderPriceInfo>> batchGetLadderPrice(List<Long> goodsIds, Long orgId){
        // 未传组织时使用当前组织
        if(orgId == 0){
            orgId = RequestContext.get().getOrgId();
        }
        // 初始化mapping的过滤条件
        QFilter qFilter = new QFilter("goods", QCP.in, goodsIds);
        // 初始化其默认的可见性和可销售性过滤条件
        QFilter orgQFilter = new QFilter("isgoodvisible", QCP.equals, Boolean.TRUE).or(
                // 适用组织为当前组织
                new QFilter("isgoodvisible", QCP.equals, Boolean.FALSE).and(new QFilter("entryentity.orgname", QCP.equals, orgId))
        );
        // 将其可见性和可销售性过滤条件加入过滤条件中
        qFilter.and(orgQFilter);
        // 电商上架状态为在售
        qFilter.and(new QFilter("mallstatus",QCP.equals,MallStatusEnum.SOLD.getVal()));
        // Returns one row per price entry of each matching pool record, sorted by qtyfrom
        // ascending. Each row carries the goods id, its currency and the tier's from quantity, to
        // quantity and price.
        DynamicObjectCollection prodPools = QueryServiceHelper.query("pmm_prodpool",
                "goods.curr,goods,priceentry.qtyfrom,priceentry.qtyto,priceentry.ladprice", qFilter.toArray(),
                "priceentry.qtyfrom asc");
        // 整理好数据
        Map<Long,List<DynamicObject>> goodsIdToPoolsMap = new HashMap<>(1024);
        // Groups the rows by goods id. The new list is swapped for the existing one when the id
        // was already seen, so all tiers of a goods end up in a single list.
        for (DynamicObject prod : prodPools) {
            long id = prod.getLong("goods");
            List<DynamicObject> pools = new ArrayList<>(1024);
            if(null != goodsIdToPoolsMap.get(id)){
                pools = goodsIdToPoolsMap.get(id);
            }
            // 将其加入其中
            pools.add(prod);
            goodsIdToPoolsMap.put(id, pools);
        }
        // 定义商品GoodsId——List<LadderPriceInfo>的Map集合
        Map<Long,List<LadderPriceInfo>> goodsIdToLadderPricesMap = new HashMap<>(1024);
        // Each goods is handled on its own and its tiers are sorted again by qtyfrom to build the
        // result list.
        for (Map.Entry<Long, List<DynamicObject>> map : goodsIdToPoolsMap.entrySet()) {
            List<LadderPriceInfo> ladderPriceInfos = new ArrayList<>(1024);
            Long goodsId = map.getKey();
            List<DynamicObject> pools = map.getValue();
            // 如果值为1则不显示
            if(pools.size() < 2){
                // A goods with only one tier has no ladder to show and is left out of the result.
                // For example, rows 1-10 and 11-100 for goods 7 give a two-tier entry, while goods
                // 8 with a single row is absent from the map.
                continue;
            }
            // 否则统一处理
            pools.forEach(pool -> ladderPriceInfos.add(new LadderPriceInfo(pool.getBigDecimal("priceentry.qtyfrom"), pool.getBigDecimal("priceentry.qtyto"), pool.getBigDecimal("priceentry.ladprice"), pool.getLong("goods.curr"))));
            // 排序一下
            List<LadderPriceInfo> newLadderPriceInfos = ladderPriceInfos.stream().sorted(Comparator.comparing(LadderPriceInfo::getQtyfrom)).collect(Collectors.toList());
            // 放入结果Map中
            goodsIdToLadderPricesMap.put(goodsId, newLadderPriceInfos);
        }
        // 返回结果
        return goodsIdToLadderPricesMap;
    }

    /**
     * 批量初始化获取商品详情
     * @param malMatGoodsInitParams 获取具体初始化参数
     * @param initStock 是否实时查询库存
     * @param isDetail 是否获取详情
     * @return 商品详情
     */
    public static Map<Long, MalGoods> batchInstance(List<MalMatGoodsInitParam> malMatGoodsInitParams, boolean initStock, boolean isDetail) {
        // Start time for the elapsed-time log at the end of the method.
        long start = TimeServiceHelper.getTimeStamp();
        log.info("malMatGoodsInitParams:" + malMatGoodsInitParams + ", initStock:" + initStock + ", isDetail:" + isDetail);
        // Result keyed by goods id, with a capacity of four times the param count.
        Map<Long, MalGoods> res = new LinkedHashMap<>(malMatGoodsInitParams.size() << 2);
        // An empty list returns the empty map before any lookup.
        if(ObjectUtils.isEmpty(malMatGoodsInitParams)) {
            return res;
        }

        Map<String, List<MalMatGoodsInitParam>> platform2InitParamMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        //如果细分地区地址为空，则使用默认地址
        String addressId = "";
        // Only the first param decides whether a default address is needed. When its address is
        // blank, the default receipt of its org supplies the administrative division id, and that
        // id is used for every param whose address is blank.
        if(StringUtils.isBlank(malMatGoodsInitParams.get(0).getAddressId())) {
            MalReceipt defaultReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDefaultReceiptByOrg(malMatGoodsInitParams.get(0).getOrgId());
            addressId = String.valueOf(defaultReceipt.getAdmindivisionId());
        }
        // Index of params by goods id, used after loading to copy quantity and org onto each info;
        // when goods ids repeat, the later param wins.
        Map<Long, MalMatGoodsInitParam> malMatGoodsInitParamMap = new HashMap<>(malMatGoodsInitParams.size() << 2);

        for(MalMatGoodsInitParam malMatGoodsInitParam: malMatGoodsInitParams) {
            malMatGoodsInitParamMap.put(malMatGoodsInitParam.getGoodsId(), malMatGoodsInitParam);

            if(StringUtils.isBlank(malMatGoodsInitParam.getAddressId())) {
                malMatGoodsInitParam.setAddressId(addressId);
            }
            // Groups params by platform so that each platform's product service is called once
            // with its whole batch.
            List<MalMatGoodsInitParam> malMatGoodsInitParamsList = platform2InitParamMap.getOrDefault(malMatGoodsInitParam.getPlatform(), new ArrayList<>());
            malMatGoodsInitParamsList.add(malMatGoodsInitParam);
            platform2InitParamMap.put(malMatGoodsInitParam.getPlatform(), malMatGoodsInitParamsList);
        }

        Map<Long, MalGoodsInfo> malGoodsInfoMap = new HashMap<>(malMatGoodsInitParams.size() << 2);
        for(Map.Entry<String, List<MalMatGoodsInitParam>> entry:platform2InitParamMap.entrySet()) {
            // Platforms without a registered product service are skipped, so their goods are
            // missing from the result.
            MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class, entry.getKey());
            if(malProductService != null) {
                malGoodsInfoMap.putAll(malProductService.getMalGoodsInfos(entry.getValue(), initStock, isDetail));
            }
        }
        // Detail enrichment runs only when requested, once over the infos of all platforms
        // together.
        if(isDetail) {
            initDetailInfo(malGoodsInfoMap);
        }

        for(MalGoodsInfo malGoodsInfo: malGoodsInfoMap.values()) {
            // Infos without a product id are dropped. The result key is the product id parsed as a
            // Long, not the key the service returned.
            if(StringUtils.isNotEmpty(malGoodsInfo.getProductId())) {
                Long goodsId = Long.valueOf(malGoodsInfo.getProductId());
                res.put(goodsId, new MalGoods(malGoodsInfo));
                MalMatGoodsInitParam malMatGoodsInitParam = malMatGoodsInitParamMap.get(goodsId);
                if(malMatGoodsInitParam != null) {
                    // Quantity comes from the init param, not from the service, and is written
                    // into the info that the new MalGoods already wraps.
                    malGoodsInfo.setQty(malMatGoodsInitParam.getQty());

                    // 未指定组织时使用当前组织
                    long orgId = RequestContext.get().getOrgId();
                    // A null or zero org on the param falls back to the request's current org; for
                    // example, param org 0 with current org 1001 stores 1001.
                    if(malMatGoodsInitParam.getOrgId() != null && malMatGoodsInitParam.getOrgId() != 0L) {
                        orgId = malMatGoodsInitParam.getOrgId();
                    }
                    malGoodsInfo.setOrgId(orgId);
                }

            }
        }

       log.info("batchInstance.res:" + res);
        log.info("kd.scm.mal.domain.model.goods.MalGoods.batchInstance耗时：" + (TimeServiceHelper.getTimeStamp() - start));
        return res;
    }

    /**
     * 初始化商品详情
     */
    private static void initDetailInfo(Map<Long, MalGoodsInfo> goodsInfoMap) {
        // Each of the three steps has its own try/catch. If the same-kind lookup fails, the error
        // is logged and the search-index and material steps still run; the infos keep whatever a
        // failed step had already set.
        try {
            initSameKindGoodsInfo(goodsInfoMap);
        } catch (Exception e) {
            log.error(ExceptionUtil.getStackTrace(e));
        }
        try {
            initByEsGoods(goodsInfoMap);
        } catch (Exception e) {
            log.error(ExceptionUtil.getStackTrace(e));
        }
        try {
            initMaterialInfo(goodsInfoMap);
        } catch (Exception e) {
            log.error(ExceptionUtil.getStackTrace(e));
        }
    }

    /**
     * 从es中补充商品的销量和集采分类名称
     */
    private static void initByEsGoods(Map<Long, MalGoodsInfo> goodsInfoMap) {
        // Sends one search with a goodsid in-filter over all keys, using page 0 and a page size
        // equal to the number of goods, so every hit fits in a single page.
        EsFilterField goodsIdFilter = new EsFilterField("goodsid", "in", goodsInfoMap.keySet().toArray());
        MalSearchParam malSearchParam = new MalSearchParam();
        malSearchParam.setCustomEsFilterFields(Collections.singletonList(goodsIdFilter));
        malSearchParam.setPageNum(0);
        malSearchParam.setPageSize(goodsInfoMap.size());

        MalSearchResult malSearchResult = MalBusinessFactory.serviceOf(MalSearchService.class).search(malSearchParam, null);
        List<Map<String, Object>> resultData = malSearchResult.getResultData();
        // A null result list leaves the infos untouched.
        if (resultData == null) {
            return;
        }

        for (Map<String, Object> goodsObj : resultData) {
            Object goodsId = goodsObj.get("goodsid");
            // Hits without a goods id, or whose id matches no loaded info, are ignored.
            if(ObjectUtils.isEmpty(goodsId)) {
                continue;
            }

            MalGoodsInfo malGoodsInfo = goodsInfoMap.get(Long.valueOf(String.valueOf(goodsId)));
            if(ObjectUtils.isEmpty(malGoodsInfo)) {
                continue;
            }

            // Sales and the central purchase type name are written only when the hit has a
            // non-empty value, so a missing field never blanks out what the product service
            // filled.
            Object sales = goodsObj.get("sales");
            if (!ObjectUtils.isEmpty(sales)) {
                malGoodsInfo.setSales(new BigDecimal(String.valueOf(sales)));
            }
            Object centralPurtypeName = goodsObj.get("centralpurtype_name");
            if (!ObjectUtils.isEmpty(centralPurtypeName)) {
                malGoodsInfo.setCentralpurtypeName(String.valueOf(centralPurtypeName));
            }
        }
    }

    /**
     * 初始化商品物料信息
     */
    private static void initMaterialInfo(Map<Long, MalGoodsInfo> goodsInfoMap) {
        Set<Long> goodsIdSet = new HashSet<>(goodsInfoMap.keySet());
        // Zero ids are removed; when none remain, no query is sent.
        goodsIdSet.removeIf(goodsId -> goodsId == 0L);
        if(goodsIdSet.isEmpty()) {
            return;
        }
        // try-with-resources closes the DataSet once the rows are read.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "pmm_prodmatmapping", "material.id,material.name,material.number,goods.id",
                new QFilter[]{new QFilter("goods.id", QCP.in, goodsIdSet)}, null)) {
            Map<Long, Long> goodsIdAndMaterialIdMap = new HashMap<>(goodsIdSet.size() << 2);
            Map<Long, String> goodsIdAndMaterialNameMap = new HashMap<>(goodsIdSet.size() << 2);
            Map<Long, String> goodsIdAndMaterialNumberMap = new HashMap<>(goodsIdSet.size() << 2);
            for(Row row: dataSet) {
                // Three parallel maps keyed by goods id; if one goods has several mapping rows,
                // the last row read sets all three values.
                goodsIdAndMaterialIdMap.put(row.getLong("goods.id"), row.getLong("material.id"));
                goodsIdAndMaterialNameMap.put(row.getLong("goods.id"), row.getString("material.name"));
                goodsIdAndMaterialNumberMap.put(row.getLong("goods.id"), row.getString("material.number"));
            }
            for(MalGoodsInfo malGoodsInfo: goodsInfoMap.values()) {
                // Each info's product id is parsed back to a Long to find its mapping.
                Long goodsId = Long.valueOf(malGoodsInfo.getProductId());
                Long materialId = goodsIdAndMaterialIdMap.get(goodsId);
                // Material id, name and number are set only when a non-zero material id is mapped;
                // other infos stay as they were.
                if(materialId != null && materialId != 0L) {
                    malGoodsInfo.setMaterialId(goodsIdAndMaterialIdMap.get(goodsId));
                    malGoodsInfo.setMaterialName(goodsIdAndMaterialNameMap.get(goodsId));
                    malGoodsInfo.setMaterialNumber(goodsIdAndMaterialNumberMap.get(goodsId));
                }
            }
        }
    }


    /**
     * 批量获取同款商品,现固定返回空集合
     */
    @Deprecated
    public static Map<Long, MalGoodsInfo> getSameKindGoods(Map<Long, MalGoods> goodsInfoMap) {
        // Ignores its argument and returns a new empty map on every call.
        return new HashMap<>();
    }

    private static void initSameKindGoodsInfo(Map<Long, MalGoodsInfo> goodsInfoMap) {
        // The loop leaves goodsId and source at the last entry iterated. The rule is fetched once
        // for that goods and applied to every info in the map; an empty map keeps goodsId at 0, so
        // nothing happens.
        long goodsId = 0L;
        String source = "";
        for (Map.Entry<Long, MalGoodsInfo> map : goodsInfoMap.entrySet()) {
            goodsId = map.getKey();
            source = map.getValue().getProductSource();
        }
        if(0L != goodsId){
            // 获取商品mapping中过滤规则的结果集
            GoodsSameRule goodsSameRule = (GoodsSameRule) DispatchServiceHelper.invokeBizService("scm", "pmm", "IPmmGoodsSameRuleService", "getSameGoodsRuleEsFilterByGoodsId", new Object[]{goodsId, source});
            // 如果过滤字段为空，则不再请求es获取结果集，直接给出初始结果
            if (goodsSameRule.getEsFilterFields()==null || goodsSameRule.getEsFilterFields().size()==0){
                // With no filter fields, only the rule's samekind, similar and autoCompare flags
                // are copied, and no same-kind list is set.
                for (Map.Entry<Long, MalGoodsInfo> malMap : goodsInfoMap.entrySet()) {
                    MalGoodsInfo goodsInfo = goodsInfoMap.get(malMap.getKey());
                    goodsInfo.setSamekind(goodsSameRule.isSamekind());
                    goodsInfo.setSimilar(goodsSameRule.isSimilar());
                    goodsInfo.setAutoCompare(goodsSameRule.isAutoCompare());
                }
                return;
            }
            MalSearchParam malSearchParam = new MalSearchParam();
            // 使用规则中的es过滤字段
            malSearchParam.setCustomEsFilterFields(goodsSameRule.getEsFilterFields());
            // 排序字段
            malSearchParam.setSort(goodsSameRule.getSort());
            // 取前10条
            malSearchParam.setPageNum(0);
            // The rule's filter fields and sort drive one search, and only its first ten hits are
            // used.
            malSearchParam.setPageSize(10);
            MalSearchResult malSearchResult = MalBusinessFactory.serviceOf(MalSearchService.class).search(malSearchParam, null);
            List<Map<String, Object>> resultData = malSearchResult.getResultData();
            for (Map.Entry<Long, MalGoodsInfo> malMap : goodsInfoMap.entrySet()) {
                MalGoodsInfo goodsInfo = goodsInfoMap.get(malMap.getKey());

                // 设置各字段值
                goodsInfo.setSamekind(goodsSameRule.isSamekind());
                goodsInfo.setSimilar(goodsSameRule.isSimilar());
                goodsInfo.setAutoCompare(goodsSameRule.isAutoCompare());
                // Each info gets its own list built from the same hits, minus the hit for its own
                // goods id.
                List<MalSameKindGoods> malSameKindGoods = new ArrayList<>(1024);
                for (Map<String, Object> map : resultData) {
                    // goodsId is reused for each hit's id. A hit's goodsid and supplierid must
                    // parse as longs, otherwise the whole step throws and initDetailInfo logs it.
                    goodsId = Long.parseLong(String.valueOf(map.get("goodsid")));
                    if(goodsId == malMap.getKey()){
                        continue;
                    }
                    // 给同款商品赋值
                    MalSameKindGoods sameKindGoods = new MalSameKindGoods();
                    // 供应商id
                    sameKindGoods.setSupplierId(Long.parseLong(String.valueOf(map.get("supplierid"))));
                    // 供应商名称
                    sameKindGoods.setSupplierName(String.valueOf(map.get("suppliername")));
                    // 价格
                    if(null == map.get("price")){
                        // A missing price becomes zero instead of null.
                        sameKindGoods.setPrice(BigDecimal.ZERO);
                    } else {
                        BigDecimal price = new BigDecimal(String.valueOf(map.get("price")));
                        sameKindGoods.setPrice(price);
                    }
                    // 商品id
                    sameKindGoods.setGoodsId(Long.parseLong(String.valueOf(map.get("goodsid"))));
                    // 单位
                    if(map.get("unitid")!=null) {
                        // Unit id and name are set only when the hit has a unit id.
                        sameKindGoods.setUnitId(Long.parseLong(String.valueOf(map.get("unitid"))));
                        sameKindGoods.setUnitName(String.valueOf(map.get("unitname")));
                    }
                    // 来源
                    sameKindGoods.setSource(String.valueOf(map.get("source")));
                    // sku
                    sameKindGoods.setSku(String.valueOf(map.get("number")));
                    // 放入集合
                    malSameKindGoods.add(sameKindGoods);
                }
                goodsInfo.setMalSameKindGoods(malSameKindGoods);
            }
        }
    }


    /**
     * 用于批量获取 MalGoods 实例
     *
     * @param planEntryIdInitParamMap key MalMatGoodsInitParam的planEntryId属性;value MalMatGoodsInitParam 参考batchInstance
     * @return Map<MalMatGoodsInitParam的planEntryId属性, MalGoods> 电商商品实体
     */
    public static Map<Long, MalGoods> batchInstanceOfInitParamMap(Map<Long, MalMatGoodsInitParam> planEntryIdInitParamMap) {
        Map<Long, MalGoods> res = new HashMap<>(planEntryIdInitParamMap.size() << 2);
        if(planEntryIdInitParamMap.isEmpty()) {
            return res;
        }
        // 分录有需求组织时以其为准
        for (MalMatGoodsInitParam malMatGoodsInitParam : planEntryIdInitParamMap.values()) {
            // When the entry's requesting org is set and non-zero, it overwrites the param's org
            // in place, so the caller's param objects are changed.
            if (malMatGoodsInitParam.getEntryReqOrgId() != null &&
                malMatGoodsInitParam.getEntryReqOrgId() != 0L) {
                malMatGoodsInitParam.setOrgId(malMatGoodsInitParam.getEntryReqOrgId());
            }
        }
        List<MalMatGoodsInitParam> initParams = new ArrayList<>(planEntryIdInitParamMap.values());
        // Always queries live stock and skips detail enrichment.
        Map<Long, MalGoods> malGoodsMap = batchInstance(initParams, true, false);
        for(Map.Entry<Long, MalMatGoodsInitParam> malMatGoodsInitParamEntry: planEntryIdInitParamMap.entrySet()) {
            MalMatGoodsInitParam initParam = malMatGoodsInitParamEntry.getValue();
            // Results are rekeyed from goods id to plan entry id. Two entries for the same goods
            // receive the same MalGoods, and an entry whose goods did not load maps to null.
            res.put(initParam.getPlanEntryId(), malGoodsMap.get(initParam.getGoodsId()));
        }

        return res;
    }


    public MalGoodsInfo getGoodsInfo() {
        if (goodsInfo == null) {
            goodsInfo = new MalGoodsInfo();
        }
        return goodsInfo;
    }

    /**
     * 返回sku
     *
     * @return
     */
    public String getSku() {
        return getGoodsInfo().getProductNumber();
    }

    public Long getUnitId() {
        // An empty unit id reads as 0; otherwise the string is parsed, so "3001" gives 3001L.
        if (StringUtils.isEmpty(getGoodsInfo().getProductUnitID())) {
            return 0L;
        } else {
            return Long.valueOf(getGoodsInfo().getProductUnitID());
        }
    }

    public String getSupplierId() {
        // Returns "0" when the supplier string is empty; otherwise returns the supplier id as
        // text.
        return StringUtils.isEmpty(getGoodsInfo().getSupplier()) ? "0" : String.valueOf(getGoodsInfo().getSupplierId());
    }

    public String getSupplierName() {
        return getGoodsInfo().getSupplierName();
    }

    public String getSupplierPhone() {
        return getGoodsInfo().getSupplierPhone();
    }

    /**
     * 业务规则: 校验商品是否可售状态 1.电商商品状态为在售；2.1P商品状态为上架。
     *
     * @return boolean
     */
    public boolean validateMallStatus() {
        // Goods of the self platform need both the goods mall status and the supplier mall status
        // to equal "B"; goods of any other platform need only mall status "1".
        if(EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(getPlatform())) {
            return "B".equals(getGoodsInfo().getMallStatus()) && "B".equals(getGoodsInfo().getSupplierMallStatus());
        } else {
            return "1".equals(getGoodsInfo().getMallStatus());
        }
    }

    /**
     * 校验库存是否足够
     *
     * @return boolean
     */
    public boolean validateStock(BigDecimal orderQty) {
        // Passes this instance and the order quantity to the stock service, which decides the
        // result.
        return MalBusinessFactory.serviceOf(MalStockService.class).validEcGoodsStock(this, orderQty);
    }

    /**
     * 校验是否可销售至该组织
     *
     * @param orgId 企业是否可售
     * @return boolean 布尔值:可售or不可售;
     */
    public boolean validateOrgSaleable(Long orgId) {
        // Visible goods pass for any org; otherwise the org must be in the applicable org set.
        return getGoodsInfo().isGoodsVisible() || getGoodsInfo().getApplicableOrgSet().contains(orgId);
    }

    /**
     * 商品库存描述
     *
     * @return StockState 库存信息描述;
     */
    public String getStockDesc() {
        return getGoodsInfo().getStockState();
    }

    /**
     * 商品型号
     *
     * @return
     */
    public String getModel() {
        return getGoodsInfo().getProductModel();
    }

    /**
     * 商品缩略图
     *
     * @return getProductImgPath 图片路径
     */
    public String getThumbnail() {
        return getPictureUrl(getGoodsInfo().getProductImgPath());
    }

    /**
     * 相对路径的图片地址补全为完整地址
     */
    private static String getPictureUrl(String pictureUrl) {
        // Empty values and anything containing "http" are returned unchanged; any other value is
        // treated as relative and expanded into a full image URL by UrlService.
        if (StringUtils.isEmpty(pictureUrl) || pictureUrl.contains("http") || pictureUrl.contains("https")) {
            return pictureUrl;
        }
        return UrlService.getImageFullUrl(pictureUrl);
    }

    /**
     * 商品名称
     *
     * @return productName 商品名称;
     */
    public String getName() {
        return getGoodsInfo().getProductName();
    }

    /**
     * 商品币种
     *
     * @return 币种id;
     */
    public Long getCurrency() {
        // An empty currency id reads as 0; otherwise the string is parsed.
        return StringUtils.isEmpty(getGoodsInfo().getProductCurrID())?0L:Long.parseLong(getGoodsInfo().getProductCurrID());
    }

    public BigDecimal getPrice() {
        // A missing price reads as zero; otherwise trailing zeros are stripped, so 12.500 becomes
        // 12.5 and 100.00 becomes 1E+2 in scientific form.
        if (null == getGoodsInfo().getPrice()) {
            return BigDecimal.ZERO;
        }
        return getGoodsInfo().getPrice().stripTrailingZeros();
    }

    public Date getPriceModifyTime() {
        return getGoodsInfo().getPriceModifyTime();
    }


    /**
     * 商品税率
     *
     * @return TaxRate 增值税率;
     */
    public BigDecimal getTaxRate() {
        return getGoodsInfo().getTaxRate();
    }

    public Long getTaxrateId() {
        return getGoodsInfo().getTaxRateId();
    }

    /**
     * 商品id
     * 需要确保此处的id,为电商商品id,其他地方需要goodsIds的,可以直接使用这个
     */
    public Long getId() {
        // Parses the product id on each call. batchInstance keys its results by this value, and
        // cacheMalGoods keys its entries by it.
        return Long.valueOf(goodsInfo.getProductId());
    }

    /**
     * 返回电商来源
     *
     * @return ProductSource 平台来源
     */
    public String getPlatform(){
        return getGoodsInfo().getProductSource();
    }

    /**
     * 商品sku码
     *
     * @String number 商品sku码;
     */
    public String getNumber() {
        return getGoodsInfo().getProductNumber();
    }

    /**
     * 上架状态
     * @return mallStatus 电商中的状态
     */
    public String getMallStatus(){
        return getGoodsInfo().getMallStatus();
    }

    public String getSupplierMallStatus() {
        return getGoodsInfo().getSupplierMallStatus();
    }

    /**
     * 获取销售状态
     * @return saleStatus 销售状态
     */
    public String getSaleStatus() {
        return getGoodsInfo().getSaleStatus();
    }

    /**
     * 商品图片地址1
     *
     * @return Picture1 商品图片地址1;
     */
    public String getPicture1() {
        return getPictureUrl(getGoodsInfo().getPicture1());
    }

    /**
     * 商品图片地址2
     *
     * @return Picture2 商品图片地址2;
     */
    public String getPicture2() {
        return getPictureUrl(getGoodsInfo().getPicture2());
    }

    /**
     * 商品图片地址3
     *
     * @return Picture3 商品图片地址3;
     */
    public String getPicture3() {
        return getPictureUrl(getGoodsInfo().getPicture3());
    }

    /**
     * 商品图片地址4
     *
     * @return Picture4 商品图片地址4;
     */
    public String getPicture4() {
        return getPictureUrl(getGoodsInfo().getPicture4());
    }

    /**
     * 品牌id
     *
     * @return BrandId 品牌id
     */
    public Long getBrandId() {
        return StringUtils.isEmpty(getGoodsInfo().getBrandId()) ? 0L : Long.parseLong(getGoodsInfo().getBrandId());
    }

    /**
     * 入库时间
     *
     * @return createTime 入库时间
     */
    public Date getCreateTime(){
        return getGoodsInfo().getCreateTime();
    }

    /**
     * 集采分类id
     *
     * @return centralpurtype 集采分类id
     */
    public String getCentralpurtype(){
        return getGoodsInfo().getCentralpurtype();
    }

    public String getBarcode(){
        return getGoodsInfo().getBarCode();
    }

    /**
     * 获取同款商品
     *
     * @return malSameKindGoods 同款商品集合
     */
    public List<MalSameKindGoods> getMalSameKindGoods(){
        return getGoodsInfo().getMalSameKindGoods();
    }

    /**
     * 设置电商物流
     *
     * @param desc
     */
    public void setIsEcLogistics(String desc) {
        getGoodsInfo().setIsJDLogistics(desc);
    }

    /**
     * 设置不支持七天无理由退货描述
     *
     * @param desc
     */
    public void setNoReasonToReturnText(String desc) {
        getGoodsInfo().setNoReasonToReturnText(desc);
    }

    /**
     * 设置售后保障
     *
     * @param desc
     */
    public void setGuarantee(String desc) {
        getGoodsInfo().setGuarantee(desc);
    }

    /**
     * 设置正品承诺描述(30天无忧退货)
     *
     * @param desc
     */
    public void setPromiseTips(String desc) {
        getGoodsInfo().setPromiseTips(desc);
    }

    /**
     * tipsContent
     * 自营-由xx发货，并提供售后服务
     * 苏宁-由苏宁/苏宁采销 发货，并提供售后服务
     * (苏宁电商返回的字段也为01)
     * @return tipsContent  推荐内容
     */
    public String getTipsContent() {
        // The localized manufacturer label is the fallback sender name in the tip.
        String manufacturer = ResManager.loadKDString("厂商", "MalGoods_0", "scm-mal-business");
        String tipsContent;
        // One platform reports its logistics flag as "01" and all others as "1". When the flag
        // matches, the supplier fills the template; otherwise the manufacturer label does.
        if (EcPlatformEnum.ECPLATFORM_SUNING.getVal().equals(getProductSource())) {
            tipsContent = String.format(ResManager.loadKDString("由“%s”发货，并提供售后服务。", "MalGoods_1",
                "scm-mal-business"), "01".equals(getIsEcLogistics()) ? getSupplier() : manufacturer);

        } else {
            tipsContent = String.format(ResManager.loadKDString("由“%s”发货，并提供售后服务。", "MalGoods_1",
                "scm-mal-business"), "1".equals(getIsEcLogistics()) ? getSupplier() : manufacturer);
        }
        return tipsContent;
    }

    /**
     * @param admindivisionId 设置配送地址Id
     */
    public void setShippingAddress(String admindivisionId){
        getGoodsInfo().setShippingAddress(admindivisionId);
    }

    public void setOrg(Long orgId) {
        getGoodsInfo().setOrgId(orgId);
    }

    /**
     * Does nothing; quantity is taken from the init param during batchInstance.
     */
    @Deprecated
    public void setQty(BigDecimal qty) {
    }

    /**
     * 协议编号
     *
     * @return protocolBillno 协议编号
     */
    public String getProtocolBillno() {
        return getGoodsInfo().getProtocolBillno();
    }

    public String getProductNumber() {
        return getGoodsInfo().getProductNumber();
    }
    public String getProductId() {
        return getGoodsInfo().getProductId();
    }

    public String getProductModel() {
        // A blank model reads as an empty string instead of null.
        return StringUtils.isBlank(getGoodsInfo().getProductModel()) ? "" : getGoodsInfo().getProductModel();
    }

    public BigDecimal getShopPrice() {
        if (null == getGoodsInfo().getShopPrice()) {
            return BigDecimal.ZERO;
        }
        return getGoodsInfo().getShopPrice().stripTrailingZeros();
    }

    public String getSupplier() {
        return getGoodsInfo().getSupplier();
    }

    public BigDecimal getTaxPrice() {
        // Same null-to-zero and trailing-zero stripping as getPrice, applied to the tax-inclusive
        // price.
        if (null == getGoodsInfo().getTaxPrice()) {
            return BigDecimal.ZERO;
        }
        return getGoodsInfo().getTaxPrice().stripTrailingZeros();
    }

    /**
     * 获取企业商城价
     *
     * @return shopPrice 企业商城价
     */
    public BigDecimal getEcPrice() {
        // Returns the same value as getShopPrice.
        if (null == getGoodsInfo().getShopPrice()) {
            return BigDecimal.ZERO;
        }
        return getGoodsInfo().getShopPrice().stripTrailingZeros();
    }

    /**
     * 获取阶梯价区间
     *
     * @return ladderPriceRange
     */
    public Map<BigDecimal, BigDecimal> getLadderPriceRange() {
        return getGoodsInfo().getLadderPriceRange();
    }

    /**
     * 价格变动
     *
     * @param cartPrice 变化价格
     * @return 返回结果
     */
    public BigDecimal priceChange(BigDecimal cartPrice) {
        // Current tax price minus the cart price, with a missing tax price counted as zero. For
        // example, 12.5 now against 12.0 in the cart gives 0.5, and a price drop gives a negative
        // result.
        return getTaxPrice().subtract(cartPrice);
    }

    /**
     * 获取价格变动
     *
     * @return 返回结果，目前是0
     * @Deprecated 价格变化需要通过priceChange(cartPrice)获取
     */
    @Deprecated
    public BigDecimal getPriceChange() {
        // Always zero.
        return BigDecimal.ZERO;
    }

    /**
     * 商品名称
     */
    public String getProductName() {
        return getGoodsInfo().getProductName();
    }

    public String getProductUnitID() {
        return getGoodsInfo().getProductUnitID();
    }

    public String getShippingAddress() {
        return getGoodsInfo().getShippingAddress();
    }

    public String getPromiseTips() {
        // An empty promise tip reads as an empty string.
        return StringUtils.isEmpty(getGoodsInfo().getPromiseTips()) ? "" : getGoodsInfo().getPromiseTips();
    }

    public String getNoReasonToReturnText() {
        return getGoodsInfo().getNoReasonToReturnText();
    }

    public Long getMaterialId() {
        return getGoodsInfo().getMaterialId();
    }

    public String getProductDetail() {
        // Detail and specification text go through xssEscape before they leave the entity.
        return xssEscape(getGoodsInfo().getProductDetail());
    }

    public String getSpecification() {
        return xssEscape(getGoodsInfo().getSpecification());
    }

    /**
     * 包含不安全的脚本内容时进行HTML转义
     *
     * @param text
     * @return
     */
    private String xssEscape(String text) {
        // Keywords are checked against a lower-cased copy, so variants such as <SCRIPT still
        // match, but the original text is what gets escaped.
        List<String> words = Arrays.asList("onerror", "<script", "<iframe", "<embed", "<object", "javascript", "@import", "<input", "<textarea", "onclick", "onmouseover");
        if (StringUtils.isNotBlank(text)) {
            String tempText = text.toLowerCase();
            for (String word : words) {
                if (tempText.contains(word)) {
                    // One hit escapes the whole text with escapeHtml, so markup meant to render is
                    // shown as literal text instead.
                    return StringEscapeUtils.escapeHtml(text);
                }
            }
            // 标签中的事件属性，如 onload=
            if (XSS_EVENT_ATTRIBUTE.matcher(tempText).find()) {
                // The pattern catches event attributes that no keyword covers, such as onload or
                // onfocus inside a tag.
                return StringEscapeUtils.escapeHtml(text);
            }
        }
        // Blank text and text with no hit are returned as given.
        return text;
    }


    /**
     * 商品属性
     */
    public Map<Object, Map<Object, Object>> getAttributeMap() {
        return getGoodsInfo().getAttributeMap();
    }


    public String getPackinglist() {
        return getGoodsInfo().getPackinglist();
    }

    public String getGuarantee() {
        return getGoodsInfo().getGuarantee();
    }

    /**
     * 同类比较
     *
     * @return
     */
    public List<ComparePriceInfo> getComparePrices() {
        return getGoodsInfo().getComparePrices();
    }

    public String getIsEcLogistics() {
        return getGoodsInfo().getIsJDLogistics();
    }

    public String getProductSource() {
        return getGoodsInfo().getProductSource();
    }

    public Long getOrgId() {
        return getGoodsInfo().getOrgId();
    }

    public BigDecimal getMinOrderQty() {
        return getGoodsInfo().getMinOrderQty();
    }

    /**
     * Turns the raw sales number into display text through MalProductUtil.
     */
    public String getSalesDesc() {
        return MalProductUtil.getSalesDesc(getGoodsInfo().getSales());
    }

    public int getLeadtime() {
        return getGoodsInfo().getLeadtime();
    }

    /**
     * 是否商品可见
     *
     * @return
     */
    public boolean isGoodsVisible() {
        return getGoodsInfo().isGoodsVisible();
    }

    public Set<Long> getApplicableOrgSet() {
        return getGoodsInfo().getApplicableOrgSet();
    }

    public List<LadderPriceInfo> getLadderPriceInfos() {
        return getGoodsInfo().getLadderPriceInfos();
    }

    /**
     * 商品分类ID
     *
     * @return
     */
    public String getCategoryId() {
        return getGoodsInfo().getCategoryId();
    }

    /**
     * 商品分类编码
     *
     * @return
     */
    public String getCategoryNumber() {
        return getGoodsInfo().getCategoryNumber();
    }

    /**
     * 商品分类名称
     *
     * @return
     */
    public String getCategoryName() {
        return getGoodsInfo().getCategoryName();
    }

    @Override
    public String toString() {
        return "MalGoods{" +
                ", goodsInfo=" + goodsInfo +
                '}';
    }

    public static DynamicObject[] syncEcGoodsToGoodsManage(Set<Long> goodsIdSet) {
        return MalProductUtil.syncEcGoodsToGoodsManage(goodsIdSet);
    }


    /**
     * 获取同类商品
     * @return 获取同类商品信息
     */
    public List<MalSimilarGoods> getMalSimilarGoodsList() {
        // The platform's product service builds the list from the wrapped info; with no service
        // for the platform, an empty list comes back.
        MalProductService malProductService =  MalBusinessFactory.serviceOf(MalProductService.class, getPlatform());
        if(malProductService != null) {
            return malProductService.getMalSimilarGoodsList(getGoodsInfo());
        }
        return new ArrayList<>();
    }

    /**
     * 获取自营商品的同类商品
     * @return 自营同类商品信息
     */
    public List<MalSimilarGoods> getAllSelfSimilarGoodsList() {
        Map<Object, Map<Object, Object>> attributeMap = getGoodsInfo().getAttributeMap();
        Map<Long, MalSimilarGoods> attrId2MalSimilarGoodsMap = new LinkedHashMap<>(1024);
        // No attributes means no dimensions, so the empty map's values become an empty list.
        if(null == attributeMap || !(attributeMap.size() > 0)) {
            return new ArrayList<>(attrId2MalSimilarGoodsMap.values());
        } else {
            Set<Long> attributeIds = new HashSet<>(1024);
            for(Map.Entry<Object, Map<Object, Object>> map : attributeMap.entrySet()) {
                for(Map.Entry<Object, Object> attrMap : map.getValue().entrySet()) {
                    // Inner map keys are attribute ids; zero ids are skipped.
                    long attrId = Long.parseLong(String.valueOf(attrMap.getKey()));
                    if(0 != attrId){
                        attributeIds.add(attrId);
                    }
                }
            }
            Set<Long> baseAttrIds = new HashSet<>(1024);
            QFilter qFilter = new QFilter("prodattributeentry.prodattribute", QCP.in, attributeIds);
            // 获取到属性id和型号id及属性的类型
            DynamicObjectCollection prodManageDyoCol = QueryServiceHelper.query("pmm_prodmanage", "id,prodattributeentry.prodattribute prodattributeid,prodattributeentry.prodattribute.attributetype attributetype", new QFilter[]{qFilter});
            // 接下来，经过三次过滤
            // 第一次过滤，找出拥有全部属性的商品id集合
            Map<Long, Integer> goodsCountMap = new HashMap<>(1024);
            // Counts rows per goods and records attributes of type "1" as base attributes; every
            // row belongs to one of the current goods' attributes.
            for(DynamicObject row : prodManageDyoCol) {
                Long id = row.getLong("id");
                int index = 0;
                if(null != goodsCountMap.get(id)){
                    index = goodsCountMap.get(id);
                }
                index++;
                goodsCountMap.put(id, index);

                // 如果为基础属性
                if(!StringUtils.isEmpty(row.getString("attributetype")) && "1".equals(row.getString("attributetype"))){
                    baseAttrIds.add(row.getLong("prodattributeid"));
                }
            }
            // 拥有所有属性的字段集合
            Set<Long> goodsIds = new HashSet<>(1024);
            for (Map.Entry<Long, Integer> map : goodsCountMap.entrySet()) {
                // A goods is kept when it has at least as many matching rows as the current goods
                // has attributes. With attributes A, B and C, a goods holding all three counts 3
                // and stays, while one holding only A and B counts 2 and is dropped.
                if(map.getValue() >= attributeIds.size()){
                   goodsIds.add(map.getKey());
                }
            }
            // 如果有
            if(goodsIds.size() > 0)  {
                // 第二过滤，根据商品在售、可见的条件过滤
                qFilter = new QFilter("goods.id", QCP.in, goodsIds);
                // The second pass keeps goods that have a pool record on sale and are either
                // visible or list the current goods' org.
                qFilter.and(new QFilter("mallstatus",QCP.equals,MallStatusEnum.SOLD.getVal()));
                // 初始化其默认的可见性和可销售性过滤条件
                QFilter orgQfilter = new QFilter("isgoodvisible", QCP.equals, Boolean.TRUE).or(
                        // 适用组织为当前组织
                        new QFilter("entryentity.orgname", QCP.equals, goodsInfo.getOrgId())
                );
                // 将其可见性和可销售性过滤条件加入过滤条件中
                qFilter.and(orgQfilter);
                // 符合过滤条件，并且在 prodpool 中拥有报价的商品字段集合
                DynamicObjectCollection pmmProdpools = QueryServiceHelper.query("pmm_prodpool", "goods.id", new QFilter[]{qFilter});
                // goodsIds is reused and refilled from the pool rows.
                goodsIds.clear();
                for(DynamicObject row : pmmProdpools) {
                    goodsIds.add(row.getLong("goods.id"));
                }
                // When no priced goods remain, an empty list is returned.
                if(goodsIds.size() == 0) {
                    return new ArrayList<>(attrId2MalSimilarGoodsMap.values());
                }
                // 第三次过滤，查询这些符合过滤条件的所有型号数据
                qFilter = new QFilter("id", QCP.in, goodsIds);
                String selectors = "prodattributeentry.prodattribute.attributetype attributetype,id,prodattributeentry,prodattributeentry.prodattribute prodattributeid,prodattributeentry.prodattribute.name attributename,prodattributeentry.prodattributevalue attributevalueid,prodattributeentry.prodattributevalue.name attributevaluename,prodattributeentry.prodattribute.prodattributegroup prodattributegroupid,prodattributeentry.prodattribute.prodattributegroup.name attributegroupname";
                // Loads every attribute row of the remaining goods, including attributes the
                // current goods lacks.
                prodManageDyoCol = QueryServiceHelper.query("pmm_prodmanage", selectors, new QFilter[]{qFilter});

                // 找出拥有其他基础属性的商品,这些商品不参与同类展示
                Set<Long> removeGoodsId = new HashSet<>(1024);
                for(DynamicObject row : prodManageDyoCol) {
                    // 不包含基础属性的就干掉
                    if("1".equals(row.getString("attributetype")) && !baseAttrIds.contains(row.getLong("prodattributeid"))) {
                            // Checks attribute ids only, not values: a goods with any base
                            // attribute id outside baseAttrIds is dropped from the display.
                            removeGoodsId.add(row.getLong("id"));
                    }
                }

                // 开始处理，基础属性直接跳过，按非基础属性分维度整理属性值
                // 维度
                Map<Long, MalSaleAttr> attrValueId2MalSaleAttrMap = new HashMap<>(1024);
                // Dimension numbers start at 1 and rise in the order attributes are first met in
                // the rows.
                int dim = 1;
                for(DynamicObject row : prodManageDyoCol) {
                    if(removeGoodsId.contains(row.getLong("id"))
                            // 排除基本属性
                            || baseAttrIds.contains(row.getLong("prodattributeid"))
                            // 排除没有附加属性的字段
                            || !attributeIds.contains(row.getLong("prodattributeid")))  {
                        // Only non-base attributes that the current goods also has become
                        // dimensions.
                        continue;
                    }
                    MalSimilarGoods malSimilarGoods = attrId2MalSimilarGoodsMap.get(row.getLong("prodattributeid"));
                    // 首先判断其是否存在，不存在即新建
                    if(malSimilarGoods == null) {
                        // 新建集合类对象
                        malSimilarGoods = new MalSimilarGoods();
                        // The first row for an attribute creates its dimension together with its
                        // first value.
                        malSimilarGoods.setDim(dim++);
                        List<MalSaleAttr> malSaleAttrs = new ArrayList<>();
                        SaleAttrInfo saleAttrInfo = new SaleAttrInfo();
                        // 设置属性值
                        saleAttrInfo.setSaleValue(row.getString("attributevaluename"));
                        // 对应的SKU放入其中
                        Set<Object> skuIds = new HashSet<>(1024);
                        // Sku ids here are goods ids, while selectedSku holds the current goods'
                        // product number.
                        skuIds.add(row.getLong("id"));
                        saleAttrInfo.setSkuIds(skuIds);
                        MalSaleAttr malSaleAttr = new MalSaleAttr(saleAttrInfo);
                        // 选择结果
                        if(getId() == row.getLong("id")) {
                            malSimilarGoods.setSelectedSku(getSku());
                            malSaleAttr.setSelected(true);
                        }
                        // 与该字段属性值集合放入其中
                        malSaleAttrs.add(malSaleAttr);
                        // 属性组名称
                        malSimilarGoods.setSaleGroupName(row.getString("attributegroupname"));
                        // 属性名称
                        malSimilarGoods.setSaleName(row.getString("attributename"));
                        // 属性值集合
                        malSimilarGoods.setMalSaleAttrs(malSaleAttrs);
                        // 新的对象放入这个类中
                        attrId2MalSimilarGoodsMap.put(row.getLong("prodattributeid"), malSimilarGoods);
                        // Values are indexed by attribute value id across all dimensions, so a
                        // later row with the same value id adds its goods to that value's sku set.
                        attrValueId2MalSaleAttrMap.put(row.getLong("attributevalueid"), malSaleAttr);
                    } else {
                        // 该属性已经存在，将属性值添加到其中
                        MalSaleAttr malSaleAttr = attrValueId2MalSaleAttrMap.get(row.getLong("attributevalueid"));
                        // 如果不存在，填充进去
                        if(malSaleAttr == null) {
                            // An unseen value id appends a new value to the existing dimension.
                            SaleAttrInfo saleAttrInfo = new SaleAttrInfo();
                            saleAttrInfo.setSaleValue(row.getString("attributevaluename"));
                            // 对应的SKU放入其中
                            Set<Object> skuIds = new HashSet<>(1024);
                            skuIds.add(row.getLong("id"));
                            saleAttrInfo.setSkuIds(skuIds);
                            malSaleAttr = new MalSaleAttr(saleAttrInfo);
                            // 加入属性值集合
                            malSimilarGoods.getMalSaleAttrs().add(malSaleAttr);
                            attrValueId2MalSaleAttrMap.put(row.getLong("attributevalueid"), malSaleAttr);
                        } else {
                            // 存在的话，直接放入sku，在sku放入时已经进行了去重处理
                            malSaleAttr.getSkuIds().add(row.getLong("id"));
                        }
                        // 选择结果
                        if(getId() == row.getLong("id")) {
                            malSimilarGoods.setSelectedSku(getSku());
                            malSaleAttr.setSelected(true);
                        }
                    }
                }

                // 转list
                return new ArrayList<>(attrId2MalSimilarGoodsMap.values());
            } else {
                return new ArrayList<>(attrId2MalSimilarGoodsMap.values());
            }
        }
    }

    /**
     * 获取具体的相似商品Sku
     * @param dim 属性维度，从1开始
     * @param saleAttrName 具体属性值
     * @return info
     */
    public String getSimilarSku(int dim, String saleAttrName){
        String res = "";
        // Dimensions come from the platform service through getMalSimilarGoodsList, not from
        // getAllSelfSimilarGoodsList.
        List<MalSimilarGoods> malSimilarGoodsList = getMalSimilarGoodsList();
        MalSaleAttr similarMalSaleAttr = null;
        // Finds the value named saleAttrName in dimension dim; when several match, the last one
        // wins.
        for(MalSimilarGoods malSimilarGoods: malSimilarGoodsList){
            if(dim == malSimilarGoods.getDim()){
                for(MalSaleAttr malSaleAttr: malSimilarGoods.getMalSaleAttrs()){
                    if(StringUtils.equals(malSaleAttr.getSaleValue(), saleAttrName)){
                        similarMalSaleAttr = malSaleAttr;
                    }
                }
            }
        }
        if(similarMalSaleAttr == null){
            // If no such value exists, a KDBizException naming the dim and the value is thrown.
            throw new KDBizException("dim:" + dim + ",saleAttrName:" + saleAttrName + "similar sku not exist.");
        }
        // With a single dimension, the answer is the first non-empty sku id of the chosen value,
        // or "" when all are empty.
        if(malSimilarGoodsList.size() == 1){
            for(Object skuId: similarMalSaleAttr.getSkuIds()){
                if(StringUtils.isBlank(res) && !ObjectUtils.isEmpty(skuId)){
                    return String.valueOf(skuId);
                }
            }
            return res;
        }
        else{
            // With several dimensions, the chosen value's skus are intersected with the skus of
            // the selected value in every other dimension. For example, red {101, 103} against the
            // selected size M {101, 102} leaves {101}, so "101" is returned.
            Set<Object> skuSet = new HashSet<>(similarMalSaleAttr.getSkuIds());
            for(MalSimilarGoods malSimilarGoods: malSimilarGoodsList){
                if(malSimilarGoods.getDim() != dim){
                    for(MalSaleAttr malSaleAttr: malSimilarGoods.getMalSaleAttrs()){
                        if(malSaleAttr.isSelected()){
                            skuSet.retainAll(malSaleAttr.getSkuIds());
                        }
                    }
                }
            }
            // An empty intersection gives ""; when more than one sku survives, the result is
            // whichever one the HashSet iterator yields first.
            return skuSet.isEmpty()? "":skuSet.iterator().next().toString();
        }
    }

    public static Map<String, Long> ecSync(List<String> goodsNumbers, String platform) {
        Map<String, Long> res = new HashMap<>();
        try {
            // Runs the platform's sync flow synchronously through the integration flow service,
            // passing the goods number list wrapped in a one-element list as the flow's argument.
            Map<String, Object> executeRes = (Map<String, Object>) DispatchServiceHelper.invokeBizService("isc", "iscb", "IscFlowService", "execute", new Object[] {getServiceFlowNumber(platform), Collections.singletonList(goodsNumbers)});
            Map<String, Object> output = (Map<String, Object>) executeRes.get("output");
            if(!ObjectUtils.isEmpty(output)) {
                // Synced goods are read from output CQ_EC_GOODS as a JSON array of objects with
                // number and id, giving a number-to-id map; no output or no array gives an empty
                // map.
                Object ecGoodsObjs = output.get("CQ_EC_GOODS");
                if(!ObjectUtils.isEmpty(ecGoodsObjs)) {
                    JSONArray goodsJa = JSONArray.fromObject(ecGoodsObjs);
                    for(int i = 0; i < goodsJa.size(); i++) {
                        JSONObject goodsJo = goodsJa.getJSONObject(i);
                        res.put(goodsJo.getString("number"), goodsJo.getLong("id"));
                    }
                }
            }
            return res;
        } catch (Exception e) {
            // Any failure, including an unknown platform, is logged and rethrown as a
            // KDBizException that carries only the message.
            log.warn(ExceptionUtil.getStackTrace(e));
            throw new KDBizException(e.getMessage());
        }
    }

    public static void asyncEcSync(List<String> goodsNumbers, String platform) {
        try {
            // An empty list fails before the flow starts; that exception goes through the catch
            // below and is rethrown with the same message.
            if(goodsNumbers.isEmpty()) {
                throw new KDBizException(ResManager.loadKDString("请选择至少一行数据进行操作。", "MalGoods_3",
                    "scm-mal-business"));
            }
            // Starts the flow through ApiAccessor without reading any result.
            ApiAccessor.invokeServiceFlow(getServiceFlowNumber(platform), Collections.singletonList(goodsNumbers));
        } catch (Exception e) {
            log.warn(ExceptionUtil.getStackTrace(e));
            throw new KDBizException(e.getMessage());
        }
    }

    private static String getServiceFlowNumber(String platform) {
        // The flow number comes from the platform's product service; a platform without one raises
        // a KDBizException.
        MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class, platform);
        if(malProductService != null) {
            return malProductService.getEcSyncServiceFlowNumber();
        }
        throw new KDBizException(ResManager.loadKDString("找不到对应电商的商品初始化流程。", "MalGoods_4",
            "scm-mal-business"));
    }

    public boolean isSimilar() {
        // Flag set by initSameKindGoodsInfo during detail loading, read directly from the info.
        return goodsInfo.isSimilar();
    }

    public boolean isSamekind() {
        return goodsInfo.isSamekind();
    }
    /**
     * Quantity copied from the init param in batchInstance; null when the param carried none.
     */
    public BigDecimal getQty(){return goodsInfo.getQty();}
}
