/*
 * Holds one goods' price data. The tax-inclusive, tax-exclusive and mall prices, the tax rate, its
 * id and the modify time come in through the constructor. SKU, org, ladder prices and comparison
 * results are set afterwards. batchInstance groups init params by platform, makes one call per
 * platform to that platform's MalProductService and merges the returned maps into a single map
 * keyed by goods id. setLadderPriceRange turns JSON text into a quantity-to-price map and leaves
 * the range null when the text is blank or cannot be parsed.
 */
package kd.scm.mal.domain.model.goods;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.product.service.MalProductService;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.malcore.domain.LadderPriceInfo;

/**
 * 商品价格
 */
public class MalPrice {

    private static final Log log = LogFactory.getLog(MalPrice.class.getName());

    /**
     * Goods id is kept as text, while the map returned by batchInstance keys prices by Long id.
     */
    private String goodsId;

    /**
     * 含税单价
     */
    private BigDecimal taxprice;

    /**
     * 不含税单价
     */
    private BigDecimal price;

    /**
     * 商城价（电商价）
     */
    private BigDecimal shopprice;

    private BigDecimal taxrate;

    private Long taxrateId;

    private Date modifytime;

    private String sku;

    private Long orgId;

    /**
     * 阶梯价区间：起订数量 -> 单价
     */
    private Map<BigDecimal, BigDecimal> ladderPriceRange;

    private List<LadderPriceInfo> ladderPriceInfos;

    private List<ComparePriceInfo> comparePrices;

    /**
     * Only this constructor sets these seven fields and none of them has a setter, so they stay as
     * built.
     */
    public MalPrice(String goodsId, BigDecimal taxprice, BigDecimal price, BigDecimal shopprice, BigDecimal taxrate,
        Long taxrateId, Date modifytime) {
        this.goodsId = goodsId;
        this.taxprice = taxprice;
        this.price = price;
        this.shopprice = shopprice;
        this.taxrate = taxrate;
        this.taxrateId = taxrateId;
        this.modifytime = modifytime;
    }

    /**
     * 批量获取商品价格：按平台分组，由各平台的商品服务取价
     *
     * @param malMatGoodsInitParams 初始化参数，原样交给各平台服务
     * @return 商品id -> 价格
     */
    public static Map<Long, MalPrice> batchInstance(List<MalMatGoodsInitParam> malMatGoodsInitParams) {
        // Capacity is four times the param count (5 params give 20), which leaves headroom over
        // one price per goods.
        Map<Long, MalPrice> res = new HashMap<>(malMatGoodsInitParams.size() << 2);
        // LinkedHashMap keeps platforms in first-seen order, so services are called in that order.
        // If two services return the same goods id, putAll keeps the later platform's price.
        Map<String, List<MalMatGoodsInitParam>> platform2InitParamMap = new LinkedHashMap<>(8);
        for (MalMatGoodsInitParam malMatGoodsInitParam : malMatGoodsInitParams) {
            // Each param joins its platform's list, which is created on first sight, so one
            // service call covers all goods of that platform.
            platform2InitParamMap.computeIfAbsent(malMatGoodsInitParam.getPlatform(), k -> new ArrayList<>())
                .add(malMatGoodsInitParam);
        }
        for (Map.Entry<String, List<MalMatGoodsInitParam>> entry : platform2InitParamMap.entrySet()) {
            // The service is looked up by interface and platform key. A null result means the
            // platform has no implementation, and its goods are then simply absent from the result
            // instead of raising an error.
            MalProductService malProductService = MalBusinessFactory.serviceOf(MalProductService.class, entry.getKey());
            if (malProductService != null) {
                res.putAll(malProductService.getMalPrices(entry.getValue()));
            }
        }
        return res;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public BigDecimal getTaxprice() {
        return taxprice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getShopprice() {
        return shopprice;
    }

    public BigDecimal getTaxrate() {
        return taxrate;
    }

    public Long getTaxrateId() {
        return taxrateId;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Map<BigDecimal, BigDecimal> getLadderPriceRange() {
        return ladderPriceRange;
    }

    /**
     * 设置阶梯价区间
     *
     * @param ladderPriceRange JSON 对象文本，如 {"1":"10.5","10":"9.8"}；为空或无法解析时不设置区间
     */
    public void setLadderPriceRange(String ladderPriceRange) {
        // Clearing first means a blank or unparsable input never leaves behind a range from an
        // earlier call.
        this.ladderPriceRange = null;
        if (StringUtils.isBlank(ladderPriceRange)) {
            return;
        }
        try {
            // Keys and values are turned into text and then into BigDecimal, so quoted strings and
            // JSON numbers both work; {"1":"10.5","10":"9.8"} gives 1→10.5 and 10→9.8.
            Map<?, ?> rangeMap = SerializationUtils.fromJsonString(ladderPriceRange, Map.class);
            Map<BigDecimal, BigDecimal> res = new LinkedHashMap<>(rangeMap.size() << 1);
            for (Map.Entry<?, ?> entry : rangeMap.entrySet()) {
                res.put(new BigDecimal(String.valueOf(entry.getKey())), new BigDecimal(String.valueOf(entry.getValue())));
            }
            this.ladderPriceRange = res;
        } catch (RuntimeException e) {
            log.warn("阶梯价区间无法解析：" + ladderPriceRange);
        }
    }

    public List<LadderPriceInfo> getLadderPriceInfos() {
        return ladderPriceInfos;
    }

    public void setLadderPriceInfos(List<LadderPriceInfo> ladderPriceInfos) {
        this.ladderPriceInfos = ladderPriceInfos;
    }

    public List<ComparePriceInfo> getComparePrices() {
        return comparePrices;
    }

    public void setComparePrices(List<ComparePriceInfo> comparePrices) {
        this.comparePrices = comparePrices;
    }
}
