/*
 * Gets freight from the group e-commerce API and maps each platform's answer onto a supplier.
 * getEcFreight first makes an empty freight entry per supplier. It then builds one parameter block
 * per platform with quantities by goods number, an address detail and the payment type, plus
 * common params carrying the receipt's administrative division id. EcGroupApiUtil.getEcFreight
 * returns freight by platform, and each platform's freight is written to the supplier recorded for
 * it. A platform with no freight in the reply aborts the whole call with a KDBizException.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.util.EcGroupApiUtil;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.service.MalGetFreightService;

public class MalGroupGetFreightServiceImpl implements MalGetFreightService {

    private final Log log = LogFactory.getLog(MalGroupGetFreightServiceImpl.class);

    @Override
    public Map<Long, MalFreightInfo> getFreight(MalFreightParam malFreightParam) {
        return getEcFreight(malFreightParam);
    }

    /**
     * 新版商城获取商品运费入口方法
     *
     * @param malEcFreightParam 电商参数列表
     * @return 供应商到运费的映射
     */
    private Map<Long, MalFreightInfo> getEcFreight(MalFreightParam malEcFreightParam) {
        log.info("新版商城获取电商订单运费参数：" + malEcFreightParam);
        // Every supplier in the lines gets an entry first, so suppliers whose platform yields no
        // usable freight still appear, with freight unset.
        Map<Long, MalFreightInfo> res = initSupplierIdFreightInfoMap(malEcFreightParam);

        // 供应商到合计总金额映射
        Map<Long, BigDecimal> supplierIdToTotalAmountMap = getSupplierIdToTotalAmountMap(malEcFreightParam);

        // 运费计算参数
        Map<String, Object> params = new HashMap<>(16);
        // 运费计算公共参数
        Map<String, String> commonParam = new HashMap<>(16);
        // 各平台商品参数列表
        Map<String, Map<String, Object>> platformToMalParams = new HashMap<>(16);
        // 平台到供应商ID映射
        Map<String, Long> platformToSupplierIdMap = new HashMap<>(16);
        // 拼接参数
        for (MalFeeGoods malFeeGoods : malEcFreightParam.getMalFeeGoodsList()) {

            // 平台到供应商ID映射
            platformToSupplierIdMap.put(malFeeGoods.getPlatform(), malFeeGoods.getSupplierId());

            // 获取当前平台对应的map信息 用于增量合并数量
            Map<String, Object> malParam = platformToMalParams.getOrDefault(malFeeGoods.getPlatform(), new HashMap<>());
            // Lines with the same goods number on one platform add up their quantities.
            Map<String, Object> skuNums = (Map<String, Object>) malParam.getOrDefault("skuNums", new HashMap<>());
            // XFS gets a detail object per goods number: summed buyNum, the number as skuNo, and
            // the fee price rounded HALF_UP to 2 decimals, with the last line's price winning.
            // Other platforms get only the summed quantity; for example, qty 2 and 3 for the same
            // number send 5.
            if (StringUtils.equals(EcPlatformEnum.ECPLATFORM_XFS.getVal(), malFeeGoods.getPlatform())) {
                // XFS平台需传商品明细
                Map<String, Object> skuInfo = (Map<String, Object>) skuNums.getOrDefault(malFeeGoods.getGoodsNumber(), new HashMap<>());
                skuInfo.put("skuNo", malFeeGoods.getGoodsNumber());
                skuInfo.put("buyNum", ((BigDecimal) skuInfo.getOrDefault("buyNum", BigDecimal.ZERO)).add(malFeeGoods.getQty()));
                skuInfo.put("settlePrice", malFeeGoods.getFeePrice().setScale(2, RoundingMode.HALF_UP));
                skuNums.put(malFeeGoods.getGoodsNumber(), skuInfo);
            } else {
                skuNums.put(malFeeGoods.getGoodsNumber(), ((BigDecimal) skuNums.getOrDefault(malFeeGoods.getGoodsNumber(), BigDecimal.ZERO)).add(malFeeGoods.getQty()));
            }
            // The puts here and below are needed because getOrDefault hands back new maps that are
            // not stored until they are put.
            malParam.put("skuNums", skuNums);
            // 苏宁 地址要传对string
            if (EcPlatformEnum.ECPLATFORM_SUNING.getVal().equals(malFeeGoods.getPlatform())) {
                // Suning receives the receipt's toString() as its address text.
                malParam.put("addrDetail", malEcFreightParam.getMalReceipt().toString());
            } else if (EcPlatformEnum.ECPLATFORM_DL.getVal().equals(malFeeGoods.getPlatform())) {
                malParam.put("addrDetail", supplierIdToTotalAmountMap.get(malFeeGoods.getSupplierId()));
            } else {
                malParam.put("addrDetail", "");
            }
            // Each line overwrites paymentType, so the platform sends the pay type of its last
            // line.
            malParam.put("paymentType", malFeeGoods.getPayType());
            platformToMalParams.put(malFeeGoods.getPlatform(), malParam);
        }
        commonParam.put("townId", malEcFreightParam.getMalReceipt().getAdmindivisionId());
        params.put("common_params", commonParam);
        // Platform blocks sit at the top level of params, keyed by platform value, beside
        // common_params.
        params.putAll(platformToMalParams);

        // 获取电商订单运费
        Map<String, BigDecimal> ecFreightMap = EcGroupApiUtil.getEcFreight(params);
        // Only platforms present in the lines are checked; any other keys in the reply are
        // ignored.
        for (String platform : platformToMalParams.keySet()) {
            BigDecimal freight = ecFreightMap.get(platform);
            if (freight != null) {
                // platformToSupplierIdMap holds the supplier of the last line read for each
                // platform, so a platform's freight goes to that one supplier only.
                MalFreightInfo malFreightInfo = res.get(platformToSupplierIdMap.get(platform));
                if (malFreightInfo == null) {
                    // 未找到该平台对应的供应商运费信息
                    continue;
                }
                malFreightInfo.setFreight(freight);
                res.put(platformToSupplierIdMap.get(platform), malFreightInfo);
            } else {

                String msg = ResManager.loadKDString("获取电商订单运费为空。",
                        "MalFreightServiceImpl_0",
                        "scm-mal-business");
                // The message joins the platform's display name with the localized empty-freight
                // text; no partial result is returned.
                throw new KDBizException(new ErrorCode("getMalGoodsPrice error", EcPlatformEnum.fromVal(platform).getName() + msg));
            }
        }
        return res;
    }

    /**
     * 初始化供应商到运费信息映射
     */
    private Map<Long, MalFreightInfo> initSupplierIdFreightInfoMap(MalFreightParam malFreightParam) {
        Map<Long, MalFreightInfo> supplierIdFreightInfoMap = new HashMap<>(16);
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            // Supplier name and id come from the last line of each supplier; freight stays unset
            // until the API reply is applied.
            MalFreightInfo malFreightInfo = supplierIdFreightInfoMap.getOrDefault(malFeeGoods.getSupplierId(), new MalFreightInfo());
            malFreightInfo.setSupplierName(malFeeGoods.getSupplierName());
            malFreightInfo.setSupplierId(malFeeGoods.getSupplierId());
            supplierIdFreightInfoMap.put(malFeeGoods.getSupplierId(), malFreightInfo);
        }
        return supplierIdFreightInfoMap;
    }

    /**
     * 获取供应商到分录总额的映射关系
     */
    private Map<Long, BigDecimal> getSupplierIdToTotalAmountMap(MalFreightParam malFreightParam) {
        // 供应商到合计总金额映射
        Map<Long, BigDecimal> supplierIdToTotalAmountMap = new HashMap<>(16);
        // 计算供应商对应合计金额
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            BigDecimal supTotalAmount = supplierIdToTotalAmountMap.getOrDefault(malFeeGoods.getSupplierId(), BigDecimal.ZERO);
            supplierIdToTotalAmountMap.put(malFeeGoods.getSupplierId(), supTotalAmount.add(malFeeGoods.getQty().multiply(malFeeGoods.getFeePrice())));
        }
        return supplierIdToTotalAmountMap;
    }
}
