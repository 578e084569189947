/*
 * Places a purchase order on the JD platform, building on the generic e-commerce order service it
 * extends. After the parent builds the submit parameters, a JD access token is added. The
 * parameters are then flattened into the request map for the JD submit-order API, sent through the
 * beforeSubmitEcOrder hook and the API accessor, and the response is mapped back onto result lines
 * by skuId. Those lines find their internal goods IDs in the sku objects built by prepareEcSkus,
 * and saveEcOrder writes the result as a pbd_jdorder record with one entry per returned sku.
 */
package kd.scm.mal.business.placeorder.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.jd.JDAccessTokenUtil;
import kd.scm.common.helper.apiconnector.api.ApiAccessor;
import kd.scm.common.helper.apiconnector.api.parser.JdApiParser;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderParam;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResult;
import kd.scm.mal.business.placeorder.entity.MalEcSubmitOrderResultSku;
import kd.scm.mal.business.placeorder.entity.MalJdSubmitOrderSku;
import kd.scm.mal.domain.model.goods.MalCacheGoodsInfo;
import kd.scm.malcore.cache.CacheKeyHelper;
import kd.scm.malcore.cache.MalObjectCache;

import net.sf.json.JSONArray;

public class MalJdSubmitOrderServiceImpl extends MalGenericEcSubmitOrderServiceImpl {

    private static final Log log = LogFactory.getLog(MalJdSubmitOrderServiceImpl.class);

    /**
     * The token is fetched after the parent call because its lookup needs the invoicing org ID
     * from the parent-built parameters, along with the order's own platform field.
     */
    @Override
    public MalEcSubmitOrderParam prepareSubmitOrderParam(DynamicObject malOrderDyn) {
        MalEcSubmitOrderParam malEcSubmitOrderParam = super.prepareSubmitOrderParam(malOrderDyn);
        // 获取京东accessToken
        String  token = JDAccessTokenUtil.getValidToken(String.valueOf(malEcSubmitOrderParam.getMalInvoicingInfo().getInvoiceOrgId()),malOrderDyn.getString("platform"));
        malEcSubmitOrderParam.setToken(token);
        return malEcSubmitOrderParam;
    }

    /**
     * The request map mixes receipt data, platform address-mapping IDs and invoicing details, and
     * sets some constants. Invoice province, city, county and address reuse the delivery mapping
     * IDs, and the invoice recipient reuses the receiver's name and phone. isUseBalance is "1"
     * only when paymentType equals "4", ignoring case, and "0" otherwise.
     */
    @Override
    public MalEcSubmitOrderResult submitEcOrder(MalEcSubmitOrderParam malEcSubmitOrderParam) {

        // Sized for the roughly thirty keys added below.
        Map<String, Object> params = new HashMap<>(32);
        // A blank token is left out of the map entirely, not sent as an empty value.
        if (StringUtils.isNotBlank(malEcSubmitOrderParam.getToken())){
            params.put("token", malEcSubmitOrderParam.getToken());
        }
        // 第三方订单号
        params.put("thirdOrder", malEcSubmitOrderParam.getThirdOrder());
        // 商品是一个json数组格式
        JSONArray skus = JSONArray.fromObject(malEcSubmitOrderParam.getEcSkus());

        // 裁剪 skus
        for (int i = 0; i < skus.size(); i++) {
            // goodsId and price are stripped only from this converted JSON copy, so they are not
            // sent in the sku payload. The ecSkus list on the parameter object keeps goodsId, and
            // parseResult needs it to map response lines back to goods.
            skus.getJSONObject(i).remove("goodsId");
            skus.getJSONObject(i).remove("price");
        }
        // The sku array goes to the API as a serialized JSON string, not as a nested structure.
        params.put("sku", JSON.toJSONString(skus));
        // 收货人姓名
        params.put("receiverName", malEcSubmitOrderParam.getMalReceipt().getReceiptName());
        // 收货地址
        params.put("address",  malEcSubmitOrderParam.getMalReceipt().toString());
        // 联系手机
        params.put("mobile",  malEcSubmitOrderParam.getMalReceipt().getPhone());
        // 联系邮箱
        params.put("email",  malEcSubmitOrderParam.getMalReceipt().getEmail());
        // 邮编
        params.put("zip",  malEcSubmitOrderParam.getMalReceipt().getPostalCode());
        // 发票收件人
        params.put("invoiceName", malEcSubmitOrderParam.getMalReceipt().getReceiptName());
        // 发票收件人电话
        params.put("invoicePhone",  malEcSubmitOrderParam.getMalReceipt().getPhone());
        // 省级地址id
        params.put("provinceId",  malEcSubmitOrderParam.getMalEcAddressMapping().getMappingProvinceId());
        // 市级地址id
        params.put("cityId",  malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCityId());
        // 区县级地址id
        params.put("countyId",  malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCountyId());
        // 街道级地址id
        params.put("townId",  malEcSubmitOrderParam.getMalEcAddressMapping().getMappingTownId());
        // 发票省
        params.put("invoiceProvice",  malEcSubmitOrderParam.getMalEcAddressMapping().getMappingProvinceId());
        // 发票市
        params.put("invoiceCity", malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCityId());
        // 发票区/县
        params.put("invoiceCounty",  malEcSubmitOrderParam.getMalEcAddressMapping().getMappingCountyId());
        // 发票地址 发票区/县下面的四级地址
        params.put("invoiceAddress",  malEcSubmitOrderParam.getMalEcAddressMapping().getMappingTownId());
        // 订单备注
        params.put("remark", malEcSubmitOrderParam.getRemark());
        // 是否需要开票  2:否
        params.put("invoiceState",  "2");
        // 发票类型
        params.put("invoiceType", malEcSubmitOrderParam.getMalInvoicingInfo().getInvoiceType());
        // 发票抬头
        params.put("invoiceTitle",  malEcSubmitOrderParam.getMalInvoicingInfo().getTitle());
        // 发票明细  1:明细
        params.put("invoiceContent",  "1");
        // 结算方式ID
        params.put("paymentType",  malEcSubmitOrderParam.getPaymentType());
        // 增值税专用发票的纳税人识别码
        params.put("regCode",  malEcSubmitOrderParam.getMalInvoicingInfo().getTaxRegNum().trim());
        // 开票公司名称
        params.put("regCompanyName",  malEcSubmitOrderParam.getMalInvoicingInfo().getTitle().trim());
        // 开票人电话
        params.put("regPhone",  malEcSubmitOrderParam.getMalInvoicingInfo().getPhone().trim());
        // 开票地址
        params.put("regAddr",  malEcSubmitOrderParam.getMalInvoicingInfo().getAddress().trim());
        // 开户行
        params.put("regBank",  malEcSubmitOrderParam.getMalInvoicingInfo().getDepositBank().trim());
        // 账号
        params.put("regBankAccount",  malEcSubmitOrderParam.getMalInvoicingInfo().getBankAccount().trim());
        // 是否使用余额 1:使用  0:不使用（paymentType为4时才为1）
        params.put("isUseBalance",  malEcSubmitOrderParam.getPaymentType().equalsIgnoreCase("4")?"1":"0");
        // The hook may return a different map, so the log line below shows the parameters actually
        // sent.
        params = beforeSubmitEcOrder(params,malEcSubmitOrderParam);
        log.info("生成京东预占库存单接口参数"+params);
        // The API number is resolved from this service's platform value and a fixed key, and the
        // parsed response is treated as a map of top-level fields.
        Map<String,Object> submitResult = (Map<String,Object>) EcApiUtil.parseResful(ApiAccessor.invoke(JdApiParser.getJdApiNumber(getPlatform(),"SRM_JD_ORDER_submitOrder"),params));
        // The result is parsed before the after-hook runs, so the hook receives both the typed
        // result and the raw response map.
        MalEcSubmitOrderResult malEcSubmitOrderResult = parseResult(submitResult,malEcSubmitOrderParam);
        malEcSubmitOrderResult = afterSubmitEcOrder(malEcSubmitOrderResult,submitResult);
        log.info("调用生成京东预占库存单接口返回信息："+submitResult);
        return malEcSubmitOrderResult;
    }

    /**
     * Each order-level amount is copied only when its key is present, going through String.valueOf
     * into BigDecimal. The field names do not line up one to one: orderNakedPrice becomes amount,
     * orderPrice becomes taxAmount and orderTaxPrice becomes tax. For example, an orderPrice of
     * 113.00 ends up as taxAmount 113.00.
     */
    private MalEcSubmitOrderResult parseResult(Map<String, Object> submitResult, MalEcSubmitOrderParam malEcSubmitOrderParam) {
        MalEcSubmitOrderResult malEcSubmitOrderResult = new MalEcSubmitOrderResult();
        // ecOrderId
        malEcSubmitOrderResult.setEcOrderId(String.valueOf(submitResult.get("jdOrderId")));
        Object orderNakedPrice = submitResult.get("orderNakedPrice");
        if(orderNakedPrice != null){
            malEcSubmitOrderResult.setAmount(new BigDecimal(String.valueOf(orderNakedPrice)));
        }
        Object orderPrice = submitResult.get("orderPrice");
        if(orderPrice != null){
            malEcSubmitOrderResult.setTaxAmount(new BigDecimal(String.valueOf(orderPrice)));
        }
        Object freight = submitResult.get("freight");
        if(freight != null){
            malEcSubmitOrderResult.setFreight(new BigDecimal(String.valueOf(freight)));
        }
        Object orderTaxPrice = submitResult.get("orderTaxPrice");
        if(orderTaxPrice != null){
            malEcSubmitOrderResult.setTax(new BigDecimal(String.valueOf(orderTaxPrice)));
        }
        //配送sku List
        List<Map<String, Object>> bizSkus = (List<Map<String, Object>>) submitResult.get("sku");
        // The goods cache is fetched once and then queried per sku to supply the e-commerce price.
        MalObjectCache<MalCacheGoodsInfo> malObjectCache = MalObjectCache.get(MalCacheGoodsInfo.class);
        // Each sku line in the response produces exactly one result line, in response order.
        for (Map<String, Object> bizSku : bizSkus) {
            MalEcSubmitOrderResultSku malEcSubmitOrderResultSku = new MalEcSubmitOrderResultSku();
            // 按skuId找回对应的商品ID
            List<MalJdSubmitOrderSku> ecSkus = (List<MalJdSubmitOrderSku>) malEcSubmitOrderParam.getEcSkus();
            // Matching compares skuIds as strings. If several submitted skus share a skuId, the
            // goodsId of the last match wins, and if none match, goodsId stays unset.
            for (MalJdSubmitOrderSku malJdSubmitOrderSku : ecSkus) {
                if(StringUtils.equals(String.valueOf(malJdSubmitOrderSku.getSkuId()),String.valueOf(bizSku.get("skuId")))){
                    malEcSubmitOrderResultSku.setGoodsId(malJdSubmitOrderSku.getGoodsId());
                }
            }
            // The per-line fields also shift names: response price is stored as taxPrice, response
            // taxPrice as tax, and response tax as taxRate. Each is set only when present.
            Object num = bizSku.get("num");
            if(null != num){
                malEcSubmitOrderResultSku.setQty(new BigDecimal(String.valueOf(num)));
            }
            Object price = bizSku.get("price");
            if(null != price){
                malEcSubmitOrderResultSku.setTaxPrice(new BigDecimal(String.valueOf(price)));
            }
            Object taxPrice = bizSku.get("taxPrice");
            if(null != taxPrice){
                malEcSubmitOrderResultSku.setTax(new BigDecimal(String.valueOf(taxPrice)));
            }
            Object taxRate = bizSku.get("tax");
            if(null != taxRate){
                malEcSubmitOrderResultSku.setTaxRate(new BigDecimal(String.valueOf(taxRate)));
            }
            // The cache key is derived from the goodsId found above, so a line without a matching
            // goods entry gets no ecPrice. A cache miss also leaves ecPrice unset.
            MalCacheGoodsInfo cacheGoodsInfo = malObjectCache.get(CacheKeyHelper.keyForTrace(String.valueOf(malEcSubmitOrderResultSku.getGoodsId())));
            if(cacheGoodsInfo != null){
                malEcSubmitOrderResultSku.setEcPrice(cacheGoodsInfo.getEcPrice());
            }
            malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList().add(malEcSubmitOrderResultSku);
        }
        return malEcSubmitOrderResult;
    }

    /**
     * Builds one submit sku per order goods entry. skuId is parsed as a Long from the cached
     * product number, so that number must be numeric, and skuId is left unset when no cache info
     * is given. Gifts are always declined, and goodsId is stored so parseResult can link response
     * lines back to goods.
     */
    @Override
    Object prepareEcSkus(MalCacheGoodsInfo malCacheGoodsInfo, DynamicObject goodsEntryDyn) {
        MalJdSubmitOrderSku malJdSubmitOrderSku = new MalJdSubmitOrderSku();
        if(malCacheGoodsInfo != null){
            malJdSubmitOrderSku.setSkuId(Long.valueOf(malCacheGoodsInfo.getProductNumber()));
        }
        malJdSubmitOrderSku.setNum(goodsEntryDyn.getInt("qty"));
        malJdSubmitOrderSku.setbNeedGift(false);
        malJdSubmitOrderSku.setGoodsId(goodsEntryDyn.getLong("goods_id"));
        return malJdSubmitOrderSku;
    }

    /**
     * Both the record number and jdorderid take the platform order ID. Status is set to "C", and
     * creator, modifier and auditor are all the current user, sharing a single timestamp.
     */
    @Override
    public DynamicObject saveEcOrder(MalEcSubmitOrderResult malEcSubmitOrderResult) {
        // 构建京东订单DO
        DynamicObject jdOrderDyn = CommonUtil.createDefaultDyn("pbd_jdorder");

        Long personId = RequestContext.get().getCurrUserId();

        // 构建主对象
        // 编码
        jdOrderDyn.set("number", malEcSubmitOrderResult.getEcOrderId());
        // 京东订单编码
        jdOrderDyn.set("jdorderid", malEcSubmitOrderResult.getEcOrderId());
        // 金额
        jdOrderDyn.set("amount", malEcSubmitOrderResult.getAmount());
        // 税额
        jdOrderDyn.set("tax", malEcSubmitOrderResult.getTax());
        // 运费
        jdOrderDyn.set("freight", malEcSubmitOrderResult.getFreight());
        // 含税金额
        jdOrderDyn.set("taxamount", malEcSubmitOrderResult.getTaxAmount());
        // 币别
        String currency = MalOrderUtil.getDefaultCurrency();
        // A blank default currency falls back to the fixed value "1".
        if (StringUtils.isNotBlank(currency)){
            jdOrderDyn.set("currency", currency);
        }else{
            jdOrderDyn.set("currency", "1");
        }

        // 状态
        jdOrderDyn.set("status", "C");
        // 创建人
        Date currentDate = new Date();
        jdOrderDyn.set("creator", personId);
        // 创建时间
        jdOrderDyn.set("createtime", currentDate);
        // 修改人
        jdOrderDyn.set("modifier", personId);
        // 修改时间
        jdOrderDyn.set("modifytime", currentDate);
        // 审核人
        jdOrderDyn.set("auditor", personId);
        // 审核日期
        jdOrderDyn.set("auditdate", currentDate);

        // 构建明细
        DynamicObjectCollection entryDyoCol = jdOrderDyn.getDynamicObjectCollection("entryentity");
        // Each result sku becomes one entry row, and jdprice takes the cached ecPrice, which may
        // be null.
        for (MalEcSubmitOrderResultSku sku : malEcSubmitOrderResult.getMalEcSubmitOrderResultSkuList()) {
            DynamicObject entryDyo = entryDyoCol.addNew();

            entryDyo.set("goods", sku.getGoodsId());
            entryDyo.set("qty", sku.getQty());
            entryDyo.set("taxprice", sku.getTaxPrice());
            entryDyo.set("jdprice", sku.getEcPrice());
        }
        // saveStoreData
        DynamicObject[] savedJdOrderDyns = (DynamicObject[]) SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[]{jdOrderDyn});
        return savedJdOrderDyns[0];
    }

    @Override
    public String getOrderStatusFieldKey() {
        // Names the order field that holds the JD order state for this platform.
        return "jdorderstate";
    }

    @Override
    public String getPlatform() {
        // This value also selects the API number used in submitEcOrder.
        return EcPlatformEnum.ECPLATFORM_JD.getVal();
    }
}
