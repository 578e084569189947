/*
 * Computes freight for an order's goods lines and spreads each supplier's freight over those
 * lines. getMalFreight groups the lines by platform and asks the MalGetFreightService registered
 * for each platform for supplier freight. splitFreight then shares each supplier's freight across
 * its lines in proportion to price times quantity, rounded to the default currency's price
 * precision, and gives the last line what is left. handleTailDiff then tries to move the rounding
 * left by per-unit figures onto one line per supplier. All of this is written into the
 * MalFreightResult built in getMalFreight.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.entity.MalFreightResult;
import kd.scm.mal.business.placeorder.service.MalFreightService;
import kd.scm.mal.business.placeorder.service.MalGetFreightService;

public class MalFreightServiceImpl implements MalFreightService {

    private static final Log log = LogFactory.getLog(MalFreightServiceImpl.class.getName());

    @Override
    public MalFreightResult getMalFreight(MalFreightParam malFreightParam) {
        log.info("获取运费参数：" + malFreightParam);
        MalFreightResult res = new MalFreightResult();
        // Set before splitFreight runs, because splitting reads the supplier freight back from the
        // result rather than taking it as an argument.
        res.setSupplierIdToFreightInfoMap(getFreight(malFreightParam));
        splitFreight(malFreightParam, res);
        log.info("获取运费结果：" + res);
        return res;
    }

    /**
     * Makes one MalFreightParam per platform, each with the same receipt, and merges the supplier
     * maps that each platform's service returns. A platform with no registered service adds
     * nothing, so its suppliers get no freight entry. If two platforms return the same supplier
     * id, the entry merged last wins, in HashMap iteration order.
     */
    private Map<Long, MalFreightInfo> getFreight(MalFreightParam malFreightParam) {
        Map<Long, MalFreightInfo> res = new HashMap<>(16);

        Map<String, MalFreightParam> platform2FreightParamMap = new HashMap<>(malFreightParam.getMalFeeGoodsList().size());
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            // A new param is made only for a platform not yet in the map; later lines of that
            // platform are appended to the stored one in input order.
            MalFreightParam platformFreightParam = platform2FreightParamMap.getOrDefault(malFeeGoods.getPlatform(), new MalFreightParam());
            platformFreightParam.setMalReceipt(malFreightParam.getMalReceipt());
            platformFreightParam.getMalFeeGoodsList().add(malFeeGoods);
            platform2FreightParamMap.put(malFeeGoods.getPlatform(), platformFreightParam);
        }

        platform2FreightParamMap.forEach((platform, freightParam) -> {
            MalGetFreightService malGetFreightService = MalBusinessFactory.serviceOf(MalGetFreightService.class, platform);
            if (malGetFreightService != null) {
                res.putAll(malGetFreightService.getFreight(freightParam));
            }
        });

        return res;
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

    /**
     * 分配运费
     */
    private void splitFreight(MalFreightParam malFreightParam, MalFreightResult malFreightResult) {
        // If no supplier got freight, nothing is split and no goods entries are written.
        if (malFreightResult.getSupplierIdToFreightInfoMap().isEmpty()) {
            return;
        }
        Map<Long, MalFreightInfo> supplierIdToFreightMap = malFreightResult.getSupplierIdToFreightInfoMap();
        // The precision falls back to 6 decimals when the currency record cannot be loaded.
        DynamicObject defaultCurrency = getDefaultCurrency();
        // 默认本位币精度
        int defaultPricePrecision = getDefaultPricePrecision(defaultCurrency);

        // 供应商到合计总金额映射
        Map<Long, BigDecimal> supplierIdToTotalAmountMap = getSupplierIdToTotalAmountMap(malFreightParam);

        // 当前供应商剩余运费
        Map<Long, BigDecimal> supplierIdToLeftFreight = new HashMap<>(supplierIdToTotalAmountMap.size() << 2);

        // 为了确定是否是最后一行
        Map<Long, Integer> supplierIdToRowCount = new HashMap<>(32);
        // Counts lines per supplier so the next loop can tell when it reaches a supplier's last
        // line.
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            Integer rowCount = supplierIdToRowCount.getOrDefault(malFeeGoods.getSupplierId(), 0);
            supplierIdToRowCount.put(malFeeGoods.getSupplierId(), ++rowCount);
        }

        // 供应商到当前索引 为了确定是否是最后一行
        Map<Long, Integer> supplierAndIndexMap = new HashMap<>(8);
        // supplierIndex is the 1-based position of this line among its supplier's lines, taken in
        // input order.
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            // 获取当前供应商对应的索引
            Integer supplierIndex = supplierAndIndexMap.getOrDefault(malFeeGoods.getSupplierId(), 0);
            supplierAndIndexMap.put(malFeeGoods.getSupplierId(), ++supplierIndex);

            // 当前分录行合计金额
            BigDecimal rowTaxAmount = malFeeGoods.getFeePrice().multiply(malFeeGoods.getQty());
            // 用于公摊运费对应合计金额
            BigDecimal totalSupAmount = supplierIdToTotalAmountMap.get(malFeeGoods.getSupplierId());
            // 供应商对应运费
            BigDecimal totalSupFreight = BigDecimal.ZERO;
            // A supplier missing from the freight map is treated as zero freight, so its lines get
            // 0.
            MalFreightInfo malFreightInfo = supplierIdToFreightMap.get(malFeeGoods.getSupplierId());
            if (malFreightInfo != null) {
                totalSupFreight = malFreightInfo.getFreight();
            }
            Integer rowCount = supplierIdToRowCount.get(malFeeGoods.getSupplierId());
            BigDecimal avgFreight;
            // The running remainder starts at the supplier's full freight on its first line.
            BigDecimal leftFreight = supplierIdToLeftFreight.getOrDefault(malFeeGoods.getSupplierId(), totalSupFreight);
            // Lines other than the last get freight × line amount ÷ supplier amount, rounded
            // HALF_UP, and the last line takes the remainder, so the lines sum exactly to the
            // freight. Example at precision 2, freight 10, line amounts 30, 30, 40: 3.00, 3.00,
            // then 10 − 6 = 4.00. A supplier with several lines whose amounts sum to zero makes
            // the division throw ArithmeticException.
            if (supplierIndex < rowCount) {
                // 当前分录行非当前供应商最后一行
                avgFreight = totalSupFreight.multiply(rowTaxAmount).divide(totalSupAmount, defaultPricePrecision, RoundingMode.HALF_UP).
                        setScale(defaultPricePrecision, RoundingMode.HALF_UP);
                leftFreight = leftFreight.subtract(avgFreight);
                supplierIdToLeftFreight.put(malFeeGoods.getSupplierId(), leftFreight);
            } else {
                // 当前分录行为当前供应商最后一行
                avgFreight = leftFreight;
            }
            malFreightResult.getGoodsIdToAvgFreightMap().put(malFeeGoods.getGoodsId(), avgFreight);
            // Per-unit freight is kept only for positive shares. Its rounding creates the tail
            // difference: for example, 4.00 over qty 3 gives 1.33, which multiplies back to 3.99.
            if (avgFreight.compareTo(BigDecimal.ZERO) > 0) {
                malFreightResult.getGoodsIdToSingleAvgFreightMap().put(malFeeGoods.getGoodsId(),
                        avgFreight.divide(malFeeGoods.getQty(), defaultPricePrecision, RoundingMode.HALF_UP));
            }
        }
        // Must run after every per-unit figure exists, since it compares their re-multiplied
        // totals with each supplier's freight.
        handleTailDiff(malFreightParam, malFreightResult, supplierIdToFreightMap, defaultPricePrecision);
    }

    /**
     * 处理尾数差
     */
    private void handleTailDiff(MalFreightParam malFreightParam,
                                MalFreightResult malFreightResult,
                                Map<Long, MalFreightInfo> supplierIdToFreightMap,
                                int defaultPricePrecision) {
        // 按本位币精度放大的倍数，即10的精度次幂
        BigDecimal base = BigDecimal.TEN.pow(defaultPricePrecision);

        // 供应商到分摊后总运费映射
        Map<Long, BigDecimal> supplierId2TotalSubFreightAfterSplit = getSupplierId2TotalSubFreightAfterSplit(malFreightParam, malFreightResult);

        // 尾数差处理成功的供应商ID
        Set<Long> successHandleDiffSupplierIdSet = new HashSet<>(malFreightParam.getMalFeeGoodsList().size());
        // 处理被分摊了尾数差的分录(此处按照行的顺序给第一个符合条件的增加尾数差)
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            // Once one line of a supplier has absorbed the difference, the rest of that supplier's
            // lines are skipped.
            if (successHandleDiffSupplierIdSet.contains(malFeeGoods.getSupplierId())) {
                continue;
            }
            BigDecimal totalSubFreightAfterSplit = supplierId2TotalSubFreightAfterSplit.get(malFeeGoods.getSupplierId());
            // No entry means none of this supplier's lines had a positive per-unit freight, so
            // there is nothing to adjust.
            if (totalSubFreightAfterSplit == null) {
                continue;
            }
            MalFreightInfo malFreightInfo = supplierIdToFreightMap.get(malFeeGoods.getSupplierId());
            if (malFreightInfo == null) {
                continue;
            }
            BigDecimal totalSupFreight = malFreightInfo.getFreight() == null ? BigDecimal.ZERO : malFreightInfo.getFreight();
            // For example, freight 10 against re-multiplied lines of 9.99 gives a difference of
            // 0.01.
            BigDecimal diffAmount = totalSupFreight.subtract(totalSubFreightAfterSplit);
            if (diffAmount.compareTo(BigDecimal.ZERO) == 0) {
                // 供应商总数减去分摊后的为0，表示分摊正确
                continue;
            }
            // The flag is raised before each attempt and cleared only when a line takes the
            // difference, so a supplier whose lines all fail keeps it true.
            malFreightInfo.setHasTailDiff(true);
            // The difference in smallest units (×10^precision) must divide evenly by qty, so that
            // adding diff ÷ qty per unit restores the total exactly. Example at precision 2: 0.01
            // is 1 unit, so a qty-1 line qualifies, while a qty-3 line leaves remainder 1 and the
            // next line is tried.
            BigDecimal remainder = diffAmount.multiply(base).remainder(malFeeGoods.getQty());
            if (remainder.compareTo(BigDecimal.ZERO) == 0) {
                // 可正好分摊除尽，消除尾数差
                BigDecimal singleAvgFreight = malFreightResult.getGoodsIdToSingleAvgFreightMap().getOrDefault(malFeeGoods.getGoodsId(), BigDecimal.ZERO);
                // 消除尾数差后的费用
                BigDecimal singleAvgFreightWithDiff = singleAvgFreight.add(diffAmount.divide(malFeeGoods.getQty(), defaultPricePrecision, RoundingMode.HALF_UP));
                // 如果不为正数，则不处理
                if (singleAvgFreightWithDiff.compareTo(BigDecimal.ZERO) > 0) {
                    // Only the per-unit map changes; the line's total in the goods-to-avg-freight
                    // map keeps its split value.
                    malFreightResult.getGoodsIdToSingleAvgFreightMap().put(malFeeGoods.getGoodsId(), singleAvgFreightWithDiff);
                    successHandleDiffSupplierIdSet.add(malFeeGoods.getSupplierId());
                    malFreightInfo.setHasTailDiff(false);
                }
            }
        }
    }

    /**
     * 获取供应商分摊运费后合计金额
     */
    private Map<Long, BigDecimal> getSupplierId2TotalSubFreightAfterSplit(MalFreightParam malFreightParam, MalFreightResult malFreightResult) {
        Map<Long, BigDecimal> res = new HashMap<>(malFreightParam.getMalFeeGoodsList().size());
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            BigDecimal totalSubFreightAfterSplit = res.getOrDefault(malFeeGoods.getSupplierId(), BigDecimal.ZERO);
            BigDecimal singleAvgFreight = malFreightResult.getGoodsIdToSingleAvgFreightMap().get(malFeeGoods.getGoodsId());
            if (singleAvgFreight != null) {
                // Lines without a per-unit entry add nothing, so a supplier with none of them gets
                // no key here.
                totalSubFreightAfterSplit = totalSubFreightAfterSplit.add(singleAvgFreight.multiply(malFeeGoods.getQty()));
                res.put(malFeeGoods.getSupplierId(), totalSubFreightAfterSplit);
            }
        }
        return res;
    }

    /**
     * 默认精度
     *
     * @param currencyDyn 货币动态对象
     * @return 价格精度
     */
    private int getDefaultPricePrecision(DynamicObject currencyDyn) {
        if (currencyDyn != null) {
            // The currency's priceprecision field sets the scale for every split and per-unit
            // figure.
            return currencyDyn.getInt("priceprecision");
        }
        return 6;
    }

    /**
     * 获取默认货币
     */
    private DynamicObject getDefaultCurrency() {
        // 未配置默认币别时使用ID为1的币别
        String defaultCurrency = MalOrderUtil.getDefaultCurrency();
        if (StringUtils.isBlank(defaultCurrency)) {
            defaultCurrency = "1";
        }
        // Loads the bd_currency record by id through the cache; a setting that is not numeric
        // makes Long.valueOf throw NumberFormatException.
        return BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(defaultCurrency), "bd_currency");
    }
}
