/*
 * Template for pushing a saved mall order to an e-commerce platform. submitMalOrder loads the
 * order and builds the request through prepareSubmitOrderParam. It then calls the subclass's
 * submitEcOrder and saveEcOrder, in that order, and only after both writes the platform order ID
 * and a submitted state back onto the mall order. Building the request resolves the delivery
 * address, splits its division long number into province-to-town codes, reads invoicing data from
 * the invoicing org, picks a payment type, and builds one platform line per order entry. The goods
 * snapshots for those lines come from a shared object cache, which is filled on a miss.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.util.EmalParamsUtil;
import kd.scm.common.ecapi.util.PayTypeUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalEcAddressMapping;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderParam;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResult;
import kd.scm.mal.business.placeorder.entity.MalInvoicingInfo;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.domain.model.goods.MalCacheGoodsInfo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;
import kd.scm.malcore.cache.CacheKeyHelper;
import kd.scm.malcore.cache.MalObjectCache;

/**
 * 电商订单提交通用流程，各电商平台继承实现提交、保存等步骤。
 * <pre>
 * 1.根据商城订单准备提交参数：收货地址、地址映射、开票信息、第三方订单号、备注、付款方式和商品行；
 * 2.提交电商订单；
 * 3.保存电商订单；
 * 4.在商城订单上记录电商订单号和电商订单状态。
 * </pre>
 */
public abstract class MalGenericEcSubmitOrderServiceImpl {

    private static final Log log = LogFactory.getLog(MalGenericEcSubmitOrderServiceImpl.class);

    /**
     * 商城订单上记录电商订单号的字段
     */
    private static final String EC_ORDER_ID_FIELD = "ecorderid";

    /**
     * 电商订单状态：已提交（已预占库存）
     */
    private static final String EC_ORDER_STATE_SUBMITTED = "1";

    /**
     * 将已保存的商城订单提交到电商平台，保存电商订单，并在商城订单上记录电商订单号和状态。
     *
     * @param malOrderId 商城订单ID
     * @return 保存后的电商订单
     */
    public DynamicObject submitMalOrder(Long malOrderId) {
        // Loads the full mall_order with its entries. A missing ID is reported as a business
        // exception before any request is built.
        DynamicObject malOrderDyn = BusinessDataServiceHelper.loadSingle(malOrderId, "mal_order");
        if (malOrderDyn == null) {
            throw new KDBizException(ResManager.loadKDString("商城订单不存在。",
                    "MalGenericEcSubmitOrderServiceImpl_0", "scm-mal-business"));
        }
        // The platform order is submitted and saved before the mall order is touched, so if either
        // step throws, the mall order keeps its earlier stored state.
        MalEcSubmitOrderParam malEcSubmitOrderParam = prepareSubmitOrderParam(malOrderDyn);
        MalEcSubmitOrderResult malEcSubmitOrderResult = submitEcOrder(malEcSubmitOrderParam);
        DynamicObject ecOrderDyn = saveEcOrder(malEcSubmitOrderResult);

        // The state field key comes from the subclass, so each platform records its state in its
        // own field, while the order ID always goes to ecorderid.
        malOrderDyn.set(EC_ORDER_ID_FIELD, malEcSubmitOrderResult.getEcOrderId());
        malOrderDyn.set(getOrderStatusFieldKey(), EC_ORDER_STATE_SUBMITTED);
        SaveServiceHelper.save(new DynamicObject[]{malOrderDyn});
        log.info("商城订单" + malOrderId + "已提交电商订单：" + malEcSubmitOrderResult.getEcOrderId());
        return ecOrderDyn;
    }

    /**
     * 根据商城订单准备提交参数。商品行所需的商品快照从本次请求的缓存中取，缺少时由商品信息补充并放入缓存。
     *
     * @param malOrderDyn 商城订单
     * @return 提交参数
     */
    public MalEcSubmitOrderParam prepareSubmitOrderParam(DynamicObject malOrderDyn) {
        MalEcSubmitOrderParam malEcSubmitOrderParam = new MalEcSubmitOrderParam();
        // The receipt is looked up by the order's receipt ID through the factory-provided service.
        // Both the address mapping and the goods lookups below read from it.
        MalReceipt malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class)
                .getReceiptById(malOrderDyn.getLong("receipt"));
        malEcSubmitOrderParam.setMalReceipt(malReceipt);
        malEcSubmitOrderParam.setMalEcAddressMapping(getMalEcAddressMapping(malReceipt));
        malEcSubmitOrderParam.setMalInvoicingInfo(getMalInvoicingInfo(malOrderDyn));
        // 第三方订单号取商城订单编号，没有编号时取订单ID
        String billno = malOrderDyn.getString("billno");
        // For example, a blank billno with primary key 1001 sends "1001"; otherwise the bill
        // number itself is sent.
        malEcSubmitOrderParam.setThirdOrder(
                StringUtils.isBlank(billno) ? String.valueOf(malOrderDyn.getPkValue()) : billno);
        malEcSubmitOrderParam.setRemark(malOrderDyn.getString("remark"));
        malEcSubmitOrderParam.setPaymentType(getPaymentType(malOrderDyn));
        // Goods lines are built last, after the receipt is known, because goods lookups on a cache
        // miss use its division ID.
        malEcSubmitOrderParam.setEcSkus(buildEcSkus(malOrderDyn, malReceipt));
        return malEcSubmitOrderParam;
    }

    /**
     * 提交电商订单
     *
     * @param malEcSubmitOrderParam 提交参数
     * @return 提交结果
     */
    public abstract MalEcSubmitOrderResult submitEcOrder(MalEcSubmitOrderParam malEcSubmitOrderParam);

    /**
     * 提交前扩展：可替换整个请求参数
     */
    protected Map<String, Object> beforeSubmitEcOrder(Map<String, Object> params,
            MalEcSubmitOrderParam malEcSubmitOrderParam) {
        // The default passes the request map through unchanged; an override may return a different
        // map.
        return params;
    }

    /**
     * 提交后扩展：可根据接口原始返回调整结果
     */
    protected MalEcSubmitOrderResult afterSubmitEcOrder(MalEcSubmitOrderResult malEcSubmitOrderResult,
            Map<String, Object> submitResult) {
        // The default keeps the result as built and ignores the raw platform response.
        return malEcSubmitOrderResult;
    }

    /**
     * 根据商品快照和商城订单分录构建一个电商商品行
     *
     * @param malCacheGoodsInfo 商品快照，可能为空
     * @param goodsEntryDyn     商城订单分录
     * @return 电商商品行
     */
    abstract Object prepareEcSkus(MalCacheGoodsInfo malCacheGoodsInfo, DynamicObject goodsEntryDyn);

    /**
     * 保存电商订单
     *
     * @param malEcSubmitOrderResult 提交结果
     * @return 保存后的电商订单
     */
    public abstract DynamicObject saveEcOrder(MalEcSubmitOrderResult malEcSubmitOrderResult);

    /**
     * @return 商城订单上记录电商订单状态的字段
     */
    public abstract String getOrderStatusFieldKey();

    /**
     * @return 电商平台
     */
    public abstract String getPlatform();

    /**
     * 地址映射：按行政区划长编码逐级取省、市、区县、街道编码
     */
    private MalEcAddressMapping getMalEcAddressMapping(MalReceipt malReceipt) {
        // Long number "A.B.C" splits into province A, city B, county C and town "". A blank or
        // null long number gives four empty strings. The dot is escaped because split takes a
        // regex.
        String longNumber = malReceipt.getLongNumber();
        String[] levels = StringUtils.isBlank(longNumber) ? new String[0] : longNumber.split("\\.");
        MalEcAddressMapping malEcAddressMapping = new MalEcAddressMapping();
        malEcAddressMapping.setMappingProvinceId(levels.length > 0 ? levels[0] : "");
        malEcAddressMapping.setMappingCityId(levels.length > 1 ? levels[1] : "");
        malEcAddressMapping.setMappingCountyId(levels.length > 2 ? levels[2] : "");
        malEcAddressMapping.setMappingTownId(levels.length > 3 ? levels[3] : "");
        return malEcAddressMapping;
    }

    /**
     * 开票信息取自订单的开票组织，发票类型取自订单
     */
    private MalInvoicingInfo getMalInvoicingInfo(DynamicObject malOrderDyn) {
        MalInvoicingInfo malInvoicingInfo = new MalInvoicingInfo();
        // The org ID is set even when the org cannot be loaded. In that case only the org ID and
        // the invoice type are filled, and the other invoice fields stay unset.
        malInvoicingInfo.setInvoiceOrgId(malOrderDyn.getLong("invoiceorg"));
        DynamicObject invoiceOrgDyn = BusinessDataServiceHelper.loadSingleFromCache(malOrderDyn.getLong("invoiceorg"),
                "bos_org");
        if (invoiceOrgDyn != null) {
            malInvoicingInfo.setInvoiceOrgName(invoiceOrgDyn.getString("name"));
            malInvoicingInfo.setTitle(invoiceOrgDyn.getString("ffirmname"));
            malInvoicingInfo.setTaxRegNum(invoiceOrgDyn.getString("ftaxregnum"));
            malInvoicingInfo.setDepositBank(invoiceOrgDyn.getString("depositbank"));
            malInvoicingInfo.setBankAccount(invoiceOrgDyn.getString("bankaccount"));
            malInvoicingInfo.setAddress(invoiceOrgDyn.getString("faddress"));
            malInvoicingInfo.setPhone(invoiceOrgDyn.getString("phone"));
        }
        malInvoicingInfo.setInvoiceType(malOrderDyn.getString("invtype"));
        return malInvoicingInfo;
    }

    /**
     * 付款方式编码：取订单的商城付款方式，未指定时取平台默认付款方式
     */
    private String getPaymentType(DynamicObject malOrderDyn) {
        String platform = malOrderDyn.getString("platform");
        Long payTypeId = malOrderDyn.getLong("malpaytype");
        // An order without a mall pay type reads as 0, so the platform's configured default pay
        // type ID is used instead before it is turned into the platform's payment code.
        if (payTypeId == 0L) {
            payTypeId = EmalParamsUtil.getPayTypeId(platform);
        }
        return PayTypeUtil.getNumberByPayTypeId(payTypeId, platform);
    }

    /**
     * 每个商城订单分录构建一个电商商品行
     */
    private List<Object> buildEcSkus(DynamicObject malOrderDyn, MalReceipt malReceipt) {
        DynamicObjectCollection goodsEntryDyns = malOrderDyn.getDynamicObjectCollection("entryentity");
        List<Object> ecSkus = new ArrayList<>(goodsEntryDyns.size());
        // One cache instance serves every entry, keyed by goods ID, so a goods ID that appears on
        // several entries is looked up only once.
        MalObjectCache<MalCacheGoodsInfo> malObjectCache = MalObjectCache.get(MalCacheGoodsInfo.class);
        for (DynamicObject goodsEntryDyn : goodsEntryDyns) {
            long goodsId = goodsEntryDyn.getLong("goods");
            String cacheKey = CacheKeyHelper.keyForTrace(String.valueOf(goodsId));
            MalCacheGoodsInfo malCacheGoodsInfo = malObjectCache.get(cacheKey);
            if (malCacheGoodsInfo == null) {
                // On a miss, the goods are resolved with this entry's quantity, the receipt's
                // division and the order's org. The snapshot cached afterwards is reused for later
                // entries with the same goods, even if their quantity differs.
                MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(goodsId,
                        malOrderDyn.getString("platform"), goodsEntryDyn.getBigDecimal("qty"),
                        malReceipt.getAdmindivisionId(), malOrderDyn.getLong("org")), false, false);
                // 取不到商品时不缓存，商品行不带电商SKU
                if (malGoods != null) {
                    // The snapshot keeps only the product number and the platform price.
                    malCacheGoodsInfo = new MalCacheGoodsInfo();
                    malCacheGoodsInfo.setProductNumber(malGoods.getProductNumber());
                    malCacheGoodsInfo.setEcPrice(malGoods.getEcPrice());
                    malObjectCache.put(cacheKey, malCacheGoodsInfo);
                }
            }
            // Called for every entry, with a null snapshot when no goods were found, so ecSkus
            // matches the entry list one to one and in the same order.
            ecSkus.add(prepareEcSkus(malCacheGoodsInfo, goodsEntryDyn));
        }
        return ecSkus;
    }
}
