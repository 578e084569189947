/*
 * Works out a freight charge per supplier for the goods being ordered. Goods are grouped by
 * supplier ID, and each supplier's order total is summed as quantity times fee price. Freight
 * schemes are then loaded for those suppliers, and each scheme's entries are matched against the
 * receipt address long number at city or province level. When no entry matches, an enabled
 * national base freight is used instead. Suppliers whose scheme yields freight of zero or less are
 * removed from the result.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.service.MalGetFreightService;

/**
 * 物流运费服务
 */
public class MalSelfGetFreightServiceImpl implements MalGetFreightService {

	/**
	 * Delegates directly to the scheme-based calculation.
	 */
	@Override
	public Map<Long, MalFreightInfo> getFreight(MalFreightParam malFreightParam) {
		return getSelfFreight(malFreightParam);
	}

	/**
	 * 查询供应商的自营运费方案
	 * 
	 * @param malSelfFreightParam 运费参数
	 * @return 运费信息列表
	 */
	private Map<Long, MalFreightInfo> getSelfFreight(MalFreightParam malSelfFreightParam) {

		// 供应商运费信息
		Map<Long, MalFreightInfo> res = initSupplierIdFreightInfoMap(malSelfFreightParam);
		// 获取供应商的订单商品总额总额列表<供应商ID,总额>
		Map<Long, BigDecimal> supplierIdToTotalAmountMap = getSupplierIdToTotalAmountMap(malSelfFreightParam);
		// The key set is copied into a new HashSet before it is used in the query filter.
		Map<Object, DynamicObject> freightSchemeDynMap = this.getFreightSchemeDynMap(new HashSet<>(supplierIdToTotalAmountMap.keySet()));

		// 遍历运费方案，根据当前用户的地址找到匹配的运费方案
		for (Map.Entry<Object, DynamicObject> freightSchemeDynEntry : freightSchemeDynMap.entrySet()) {
			DynamicObject freightDyn = freightSchemeDynEntry.getValue();
			// 运费方案所属的供应商ID
			Long supplierId = freightDyn.getLong("supplier.id");
			// 运费信息
			MalFreightInfo malFreightInfo = res.get(supplierId);
			// A scheme whose supplier is not in the goods list is skipped.
			if (malFreightInfo == null) {
				//非申购单明细的物料的供应商,直接跳过
				continue;
			}
			DynamicObjectCollection entryCol = freightDyn.getDynamicObjectCollection("entryentity");
			// 是否找到了市级运费方案
			boolean foundCityFreight = false;
			// 是否找到了省级运费方案
			boolean foundProvinceFreight = false;
			//供应商订单总额
			BigDecimal totalAmount = supplierIdToTotalAmountMap.getOrDefault(supplierId, BigDecimal.ZERO);
			// Entries arrive sorted by longnumber in descending order. A city match breaks the
			// inner loop and stops the entry loop on its next pass. A province match does not stop
			// the loop, so a later city match still overrides it. For a receipt code "11.01.05",
			// the entry "11.01" is a city match and "11" is a province match.
			for (DynamicObject entry : entryCol) {
				if (foundCityFreight) {
					break;
				}
				// 地址长码
				String longNums = entry.getString("longnumber");
				// 梯度价格
				BigDecimal thresholdPrice = entry.getBigDecimal("price");
				BigDecimal freight = entry.getBigDecimal("freight");
				if (StringUtils.isNotBlank(longNums)) {
					String[] longNumAttr = longNums.split(",");
					for (String longNum : longNumAttr) {
						if (this.matchCity(malSelfFreightParam.getMalReceipt().getLongNumber(), longNum)) {
							malFreightInfo.setThresholdPrice(thresholdPrice);
							// 判断平台价格是否属于梯度区间
							if (totalAmount.compareTo(thresholdPrice) < 0) {
								malFreightInfo.setFreight(freight);
							}
							// 找到市级运费方案，就不应再向上级查找方案
							foundCityFreight = true;
							break;
						} else if (this.matchProvince(malSelfFreightParam.getMalReceipt().getLongNumber(), longNum)) {
							malFreightInfo.setThresholdPrice(thresholdPrice);
							// 判断平台价格是否属于梯度区间
							if (totalAmount.compareTo(thresholdPrice) < 0) {
								malFreightInfo.setFreight(freight);
							}
							foundProvinceFreight = true;
						}
					}
				}
			}

			// 如果没有找到市级或省级运费方案，查找是否有开通全国运费方案
			if (!foundCityFreight && !foundProvinceFreight) {
				// The national base freight is consulted only when neither a city nor a province
				// entry matched.
				boolean national = freightDyn.getBoolean("national");
				if (national) {
					malFreightInfo.setFreight(freightDyn.getBigDecimal("basefreight"));
				}
			}

			//差价(要达到梯度价格,还差多少钱)
			malFreightInfo.setDifferenceAmount(malFreightInfo.getThresholdPrice().subtract(totalAmount));

			//运费<=0,则说明没有该供应商的运费、不需要显示
			if (malFreightInfo.getFreight().compareTo(BigDecimal.ZERO) <= 0) {
				// Removing the entry here hides this supplier's freight. Suppliers without any
				// loaded scheme never reach this check and stay in the result.
				res.remove(supplierId);
			}else {
				res.put(supplierId, malFreightInfo);
			}
		}

		return res;
	}

	/**
	 * Creates one info object per distinct supplier ID. When several goods share a supplier, the
	 * name from the last one is kept.
	 */
	private Map<Long, MalFreightInfo> initSupplierIdFreightInfoMap(MalFreightParam malFreightParam) {
		Map<Long, MalFreightInfo> supplierIdFreightInfoMap = new HashMap<>(16);
		for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
			MalFreightInfo malFreightInfo = supplierIdFreightInfoMap.getOrDefault(malFeeGoods.getSupplierId(), new MalFreightInfo());
			malFreightInfo.setSupplierName(malFeeGoods.getSupplierName());
			malFreightInfo.setSupplierId(malFeeGoods.getSupplierId());
			supplierIdFreightInfoMap.put(malFeeGoods.getSupplierId(), malFreightInfo);
		}
		return supplierIdFreightInfoMap;
	}

	private Map<Long, BigDecimal> getSupplierIdToTotalAmountMap(MalFreightParam malFreightParam) {
		Map<Long, BigDecimal> supplierIdToTotalAmountMap = new HashMap<>(16);
		for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
			BigDecimal supTotalAmount = supplierIdToTotalAmountMap.getOrDefault(malFeeGoods.getSupplierId(), BigDecimal.ZERO);
			// Example: goods with 2 × 30 and 1 × 15 from the same supplier give a total of 75.
			supplierIdToTotalAmountMap.put(malFeeGoods.getSupplierId(), supTotalAmount.add(malFeeGoods.getQty().multiply(malFeeGoods.getFeePrice())));
		}
		return supplierIdToTotalAmountMap;
	}

	/**
	 * 地址长码精确到省级匹配
	 * @param placeOrderLongNumber
	 *            下单地址长码
	 * @param longNum
	 *            运费方案地址长码
	 * @return true:一致,false:不一致
	 */
	private boolean matchProvince(String placeOrderLongNumber, String longNum) {
		// Only a single-segment scheme code counts here, and it is compared with the first segment
		// of the receipt code.
		if (StringUtils.isBlank(placeOrderLongNumber) || StringUtils.isBlank(longNum)) {
			return false;
		}
		String[] split = placeOrderLongNumber.split("\\.");
		if (longNum.split("\\.").length == 1 && split.length >= 1) {
			return split[0].equals(longNum);
		}

		return false;
	}

	/**
	 * 地址长码精确到市级匹配
	 * @param placeOrderLongNumber
	 *            下单地址长码
	 * @param longNum
	 *            运费方案地址长码
	 * @return true:一致,false:不一致
	 */
	private boolean matchCity(String placeOrderLongNumber, String longNum) {
		if (StringUtils.isBlank(placeOrderLongNumber) || StringUtils.isBlank(longNum)) {
			return false;
		}
		String[] split = placeOrderLongNumber.split("\\.");
		// Only a two-segment scheme code counts here, and both of its segments must equal the
		// first two segments of the receipt code.
		if (longNum.split("\\.").length == 2 && split.length >= 2) {
			return split[0].equals(longNum.split("\\.")[0]) && split[1].equals(longNum.split("\\.")[1]);
		}
		return false;
	}

	/**
	 * 获取运费
	 * 
	 * @param supplierIdSet 供应商ID列表
	 * @return Map<Object, DynamicObject>
	 */
	private Map<Object, DynamicObject> getFreightSchemeDynMap(Set<Long> supplierIdSet) {
		// 运费方案
		QFilter freightFilter = new QFilter("supplier", "in", supplierIdSet);
		// 查询字段
		String freightFields = "supplier.id,national,basefreight,entryentity.longnumber,entryentity.price,entryentity.freight";
		// The descending sort on longnumber sets the order in which getSelfFreight visits entries,
		// which decides which province match is applied last.
		return BusinessDataServiceHelper.loadFromCache("ent_freightscheme", freightFields, new QFilter[] { freightFilter }, "entryentity.longnumber desc");
	}
}
