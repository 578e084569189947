/*
 * Builds a mall order in two phases. toPlaceOrder turns the requested goods into a MalPlaceOrderVo
 * preview with one group per supplier, carrying prices, surcharges, freight, invoice and pay
 * types, the org relation and material mappings. createMalOrder turns that preview into mal_order
 * records: it saves them, submits them, audits them for one biz-flow setting and can clear the
 * ordered goods from the cart. getEntityKeyToBasedataMap gathers ids from every group and loads
 * each base-data entity in one cache call, and both phases read names and references from that
 * map. validateGoods collects status, org, price, stock, minimum-quantity and supplier-count
 * failures into messages that toPlaceOrder turns into an exception.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.ecapi.util.EmalParamsUtil;
import kd.scm.common.ecapi.util.PayTypeUtil;
import kd.scm.common.enums.BillEntryStatusEnum;
import kd.scm.common.util.BizTypeHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.MalOrderParamUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.cal.Cal4DynamicObj;
import kd.scm.common.util.mal.MalNewOrderUtils;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.org.entity.MalOrgRelation;
import kd.scm.mal.business.org.service.MalOrgRelationService;
import kd.scm.mal.business.placeorder.entity.MalCreateOrderResult;
import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.entity.MalFreightResult;
import kd.scm.mal.business.placeorder.entity.MalInvoicingInfo;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderEntity;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateOption;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.placeorder.entity.MalSurchargeInfo;
import kd.scm.mal.business.placeorder.entity.MalSurchargeParam;
import kd.scm.mal.business.placeorder.entity.MalSurchargeResult;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderItem;
import kd.scm.mal.business.placeorder.entity.MalToPlaceOrderParam;
import kd.scm.mal.business.placeorder.service.MalFreightService;
import kd.scm.mal.business.placeorder.service.MalPlaceOrderService;
import kd.scm.mal.business.placeorder.service.MalSurchargeService;
import kd.scm.mal.business.placeorder.vo.MalPlaceOrderVo;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.stock.service.MalStockService;
import kd.scm.mal.common.enums.MalBizflowParamEnum;
import kd.scm.mal.common.util.MalProductUtil;
import kd.scm.mal.domain.model.compare.ComparePriceInfo;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;

/**
 * 商城下单默认实现。
 */
public class MalPlaceOrderServiceImpl implements MalPlaceOrderService {

  /**
   * Shared logger that records request and result snapshots and warnings when orders are rolled
   * back or deleted.
   */
  private final static Log log = LogFactory.getLog(MalPlaceOrderServiceImpl.class);

  /**
   * 采购下单前置操作。
   * <pre> 
   * 1.校验商品的库存、价格、供应商的状态。
   * 2.查询商品对应的物料。
   * 3.计算各个商品的运费。
   * 4.查询收货地址。
   * 5.组织数据，返回下单对象。
   * </pre>
   *
   * @param malToPlaceOrderParam 下单对象
   * @return 下单对象封装对象
   */
  @Override
  public MalPlaceOrderVo toPlaceOrder(MalToPlaceOrderParam malToPlaceOrderParam) {
    // Logged before any validation, so requests that are rejected later still leave a record of
    // their input.
    log.info("toPlaceOrder.malToPlaceOrderParam:" + malToPlaceOrderParam);

    //下单数量校验
    validateParam(malToPlaceOrderParam);

    //要返回的结果集
    MalPlaceOrderVo res = new MalPlaceOrderVo();

    //获取收货地址，未指定时取默认地址。
    MalReceiptService malReceiptService = MalBusinessFactory.serviceOf(MalReceiptService.class);
    // With no receipt service registered, the method returns an empty preview with no supplier
    // groups instead of failing.
    if (malReceiptService == null) {
      return res;
    }

    // The requested receipt is tried first and the default address second. The call fails only
    // when both are missing, because the address's admin division feeds goods pricing and the
    // receipt drives freight below.
    MalReceipt malReceipt = malReceiptService.getReceiptById(malToPlaceOrderParam.getReceiptId());
    if (malReceipt == null) {
      malReceipt = malReceiptService.getDetaultReceipt();
      if (malReceipt == null) {
        throw new KDBizException(
            ResManager.loadKDString("请维护下单地址。", "MalPlaceOrderServiceImpl_0", "scm-mal-business"));
      }

    }
    //用于计算附加费的对象。
    MalSurchargeParam malSurchargeParam = new MalSurchargeParam();
    //用于计算运费的对象。
    MalFreightParam malFreightParam = new MalFreightParam();
    // Freight depends on the delivery address, so the receipt is attached before any fee goods are
    // added in the loop.
    malFreightParam.setMalReceipt(malReceipt);
    //平台与发票数据映射关系
    Map<String, String> sourceToInvoiceTypeMap = new HashMap<>(16);
    // Keyed by platform value. For external platforms it is filled in step with
    // sourceToInvoiceTypeMap, but the self-run branch writes only the number map, so a self-run
    // lookup here yields null.
    Map<String, String> sourceToInvoiceTypeIdMap = new HashMap<>(16);

    //平台与商城付款方式映射关系
    Map<String, String> sourceToPayTypeMap = new HashMap<>(16);
    // Holds the resolved pay type id per platform, while sourceToPayTypeMap holds the matching
    // pay-type number for the same platform.
    Map<String, Long> sourceToMalPayTypeIdMap = new HashMap<>(16);
    //用于商品校验的商品数量映射。
    Map<Long, BigDecimal> goodsIdToQtyMap = new HashMap<>(16);

    // The capacity is the item count shifted left by two, that is four times the count. It is only
    // a sizing hint for the list.
    List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(
        malToPlaceOrderParam.getMalToPlaceOrderItemList().size() << 2);
    // First pass over the request. For each item it builds a goods init param, registers the
    // surcharge quantity and adds a freight fee-goods entry, and it settles the invoice and pay
    // types of the item's platform. Goods details are not loaded yet, so supplier and price are
    // filled into the fee goods in a later loop.
    for (MalToPlaceOrderItem malToPlaceOrderItem : malToPlaceOrderParam.getMalToPlaceOrderItemList()) {
      //构建mat对象初始化参数对象。
      MalMatGoodsInitParam malMatGoodsInitParam = MalMatGoodsInitParam.buildGeneralParamWithSku(
          malToPlaceOrderItem.getGoodsId(), malToPlaceOrderItem.getGoodsNumber(),
          malToPlaceOrderItem.getPlatform(), malToPlaceOrderItem.getQty(),
          malReceipt.getAdmindivisionId(), malToPlaceOrderParam.getDptOrgId());
      // The compare id, the API-price flag and the department org travel with each param into
      // MalGoods.batchInstance below, which loads every goods in one batch.
      malMatGoodsInitParam.setCompareId(malToPlaceOrderItem.getCompareId());
      malMatGoodsInitParam.setQueryPriceFromApi(true);
      malMatGoodsInitParam.setOrgId(malToPlaceOrderParam.getDptOrgId());
      malMatGoodsInitParams.add(malMatGoodsInitParam);

      // Surcharge quantities are keyed by goods id, and the surcharge service later returns
      // per-goods and per-supplier amounts from them.
      malSurchargeParam.addGoodsIdToQty(malToPlaceOrderItem.getGoodsId(),
          malToPlaceOrderItem.getQty());

      //标准电商需要携带商城发票类型 取商机下单传入参数或者从商城参数设置中取值
      String invoiceType = malToPlaceOrderItem.getInvoiceType();

      // A null or zero id means the item chose no pay type. The external-platform branch then
      // fills it from the cache or from the platform parameters.
      Long malPayTypeId = malToPlaceOrderItem.getMalPayTypeId();
      // Left empty here. For self-run items it stays blank until the self-run branch below assigns
      // its default.
      String payType = "";

      // For external platforms, blank invoice and pay types are filled from the platform's
      // parameter settings, and an item's own types are kept for its platform. The per-platform
      // maps cache the looked-up values so each platform is queried once per call.
      if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malToPlaceOrderItem.getPlatform())) {
        //标准电商需要取参数配置中的默认值
        if (StringUtils.isBlank(invoiceType)) {
          //平台发票类型缓存中取
          invoiceType = sourceToInvoiceTypeMap.get(malToPlaceOrderItem.getPlatform());
          // Both invoice maps are filled together for the same platform.
          if (StringUtils.isBlank(invoiceType)) {
            //没缓存根据参数设置取
            invoiceType = EmalParamsUtil.getEmalInvoiceNumber(malToPlaceOrderItem.getPlatform());
            // The looked-up default is cached under the platform, so later items of the same
            // platform with blank invoice types reuse it instead of reading the parameters again.
            sourceToInvoiceTypeMap.put(malToPlaceOrderItem.getPlatform(), invoiceType);
            sourceToInvoiceTypeIdMap.put(malToPlaceOrderItem.getPlatform(),
                String.valueOf(EmalParamsUtil.getInvoiceTypeId(malToPlaceOrderItem.getPlatform())));
          }
        } else {
          // An item that carries its own invoice type overwrites the platform's cached pair. The
          // last such item of a platform therefore decides the invoice type that the header
          // receives.
          sourceToInvoiceTypeMap.put(malToPlaceOrderItem.getPlatform(), invoiceType);
          sourceToInvoiceTypeIdMap.put(malToPlaceOrderItem.getPlatform(), malToPlaceOrderItem.getInvoiceTypeId());
        }
        // Example: an item on an external platform with pay type id 0 takes the id already cached
        // for its platform. If none is cached, it takes the platform's configured default, and the
        // result is then cached.
        if (malPayTypeId == null || malPayTypeId == 0) {
          // Java evaluates the getOrDefault argument before the lookup, so the parameter read runs
          // for every such item. When a value is already cached for the platform, the cached one
          // is the value kept.
          malPayTypeId = sourceToMalPayTypeIdMap.getOrDefault(malToPlaceOrderItem.getPlatform(),
              EmalParamsUtil.getPayTypeId(malToPlaceOrderItem.getPlatform()));
          sourceToMalPayTypeIdMap.put(malToPlaceOrderItem.getPlatform(), malPayTypeId);
          // The pay-type number is taken from the cache or derived from the resolved id for the
          // platform, so the id and number stored per platform stay consistent.
          payType = sourceToPayTypeMap.getOrDefault(malToPlaceOrderItem.getPlatform(),
              PayTypeUtil.getNumberByPayTypeId(malPayTypeId, malToPlaceOrderItem.getPlatform()));
          sourceToPayTypeMap.put(malToPlaceOrderItem.getPlatform(), payType);
        } else {
          // An explicit pay type id is converted to the platform's number, and both replace the
          // platform's cached pair. The last item with an explicit choice wins for the header.
          payType = PayTypeUtil.getNumberByPayTypeId(malPayTypeId, malToPlaceOrderItem.getPlatform());
          sourceToMalPayTypeIdMap.put(malToPlaceOrderItem.getPlatform(), malPayTypeId);
          sourceToPayTypeMap.put(malToPlaceOrderItem.getPlatform(), payType);
        }
      }

      // Self-run items skip the parameter lookups above and get fixed defaults instead.
      if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malToPlaceOrderItem.getPlatform())) {
        //自营取默认值
        //付款方式:1：在线支付 3：月结 4：收货后付款
        if (StringUtils.isBlank(payType)) {
          // payType is still blank here for every self-run item, because the external branch did
          // not run, so each self-run item lands on this default. No pay type id is cached for the
          // self-run platform.
          payType = "1";
          sourceToPayTypeMap.put(malToPlaceOrderItem.getPlatform(), payType);
        }
        //开票方式：2：收货后开票
        if (StringUtils.isBlank(invoiceType)) {
          // A blank invoice type gets the fixed default, while an invoice type supplied on the
          // item is kept unchanged.
          invoiceType = "2";
        }
        // This is written on every self-run item, so the last self-run item's invoice type is what
        // the header receives. No invoice type id is stored for this platform.
        sourceToInvoiceTypeMap.put(malToPlaceOrderItem.getPlatform(), invoiceType);
      }

      //数量都取1
      goodsIdToQtyMap.put(malToPlaceOrderItem.getGoodsId(), BigDecimal.ONE);

      // One fee-goods record per item carries goods id, quantity, platform and pay type to the
      // freight service. Supplier, price and goods number are added after the goods are loaded.
      MalFeeGoods malFeeGoods = new MalFeeGoods();
      malFeeGoods.setGoodsId(malToPlaceOrderItem.getGoodsId());
      malFeeGoods.setQty(malToPlaceOrderItem.getQty());
      malFeeGoods.setPlatform(malToPlaceOrderItem.getPlatform());
      malFeeGoods.setPayType(payType);
      malFreightParam.addMalFeeGoods(malFeeGoods);
    }

    //查询商品信息
    Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, true, false);
    // Validation runs only when the caller requests it. It uses quantity 1 for every goods from
    // goodsIdToQtyMap and passes false for the minimum-order check, so stock is tested for a
    // single unit.
    if (malToPlaceOrderParam.isValidateGoodsForPlaceOrder()) {
      //通用校验
      MalPlaceOrderValidateResult malPlaceOrderValidateResult = validateGoodsForPlaceOrder(
          goodsIdToQtyMap, malGoodsMap, false, malToPlaceOrderParam.getDptOrgId());
      //线上下单合理性
      if (!malPlaceOrderValidateResult.getErrorInfos().isEmpty()) {
        // Every collected message is joined with ";" and a line separator into one exception, so
        // the user sees all failed checks at once.
        throw new KDBizException(
            String.join(";" + System.lineSeparator(), malPlaceOrderValidateResult.getErrorInfos()));
      }
    }

    //创建预下单对象。
    DynamicObject placeOrderDyn = CommonUtil.createDefaultDyn("mal_placeorder");

    // When no default currency is configured, the fallback id string is used. It is later parsed
    // with Long.valueOf, so it must stay a numeric id string.
    String defaultCurrency = MalOrderUtil.getDefaultCurrency();
    if (StringUtils.isBlank(defaultCurrency)) {
      defaultCurrency = "1";
    }

    //计算附加费
    MalSurchargeResult malSurchargeResult = MalBusinessFactory.serviceOf(MalSurchargeService.class)
        .getMalSurcharge(malSurchargeParam);
    //补充运费计算所需的商品信息
    for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
      // Goods missing from the loaded map are skipped here. getGoodsIdToMaterialIdMap later
      // rejects them with a message naming the goods number.
      MalGoods malGoods = malGoodsMap.get(malFeeGoods.getGoodsId());
      if (malGoods != null) {
        String supplierId = malGoods.getSupplierId();
        // A blank supplier id stops the order with a message about the e-commerce authorization
        // state, before Long.valueOf could fail on it.
        if (StringUtils.isBlank(supplierId)) {
          throw new KDBizException(ResManager.loadKDString("请检查电商授权开通状态是否为运行中。",
              "MalPlaceOrderServiceImpl_7", "scm-mal-business"));
        }
        malFeeGoods.setSupplierId(Long.valueOf(supplierId));
        malFeeGoods.setSupplierName(malGoods.getSupplierName());
        // The fee price is the goods' tax-inclusive price, the same price used for the line
        // amounts in initMalOrderItem.
        malFeeGoods.setFeePrice(malGoods.getTaxPrice());
        malFeeGoods.setGoodsNumber(malGoods.getProductNumber());
      }
    }

    // Freight is computed only after the fee goods carry supplier, price and goods number, because
    // its per-supplier results are keyed by supplier id.
    MalFreightResult malFreightResult = MalBusinessFactory.serviceOf(MalFreightService.class)
        .getMalFreight(malFreightParam);

    // One org relation is looked up for the requesting department and shared by every supplier
    // group in the preview.
    MalOrgRelation malOrgRelation = MalBusinessFactory.serviceOf(MalOrgRelationService.class)
        .getOrgRelationByDptOrgId(malToPlaceOrderParam.getDptOrgId());

    //获取下单商品对应的业务类型
    Long businessType = getBusinessType(malToPlaceOrderParam, placeOrderDyn);
    //获取商品的业务类型对应的默认行类型
    Long defaultLineType = getDefaultLineType(businessType, placeOrderDyn);
    //标准电商类供应商需取默认采购类别
    Long defaultPurType = getDefaultPurType(defaultLineType);
    //查询商品对应的物料
    Map<Long, Long> goodsIdToMaterialIdMap = getGoodsIdToMaterialIdMap(malToPlaceOrderParam,
        malGoodsMap, defaultPurType);

    //记录已经构建过的商品，防止重复构建
    Set<Long> duplicateGoodsIdSet = new HashSet<>(
        malToPlaceOrderParam.getMalToPlaceOrderItemList().size());

    // Second pass over the request. It builds one line per distinct goods id and groups the lines
    // by supplier. A goods id repeated in the request is dropped after its first occurrence, so
    // its quantities are not added together.
    for (MalToPlaceOrderItem malToPlaceOrderItem : malToPlaceOrderParam.getMalToPlaceOrderItemList()) {
      //不重复添加
      if (duplicateGoodsIdSet.add(malToPlaceOrderItem.getGoodsId())) {
        // The goods are present here, because getGoodsIdToMaterialIdMap has already thrown for any
        // requested goods id that was not loaded.
        MalGoods malGoods = malGoodsMap.get(malToPlaceOrderItem.getGoodsId());
        Long supplierId = Long.valueOf(malGoods.getSupplierId());
        // The preview map is keyed by supplier id string. The first goods of a supplier gets a
        // fresh entity, and later goods of that supplier reuse it and add to its totals.
        MalPlaceOrderEntity malPlaceOrderEntity = res.getSupplierIdToPlaceOrderEntityMap()
            .getOrDefault(malGoods.getSupplierId(), new MalPlaceOrderEntity());
        if (malPlaceOrderEntity == null) {
          throw new KDBizException(ResManager.loadKDString("下单异常，初始化下单对象失败。",
              "MalPlaceOrderServiceImpl_1", "scm-mal-business"));
        }
        //添加单头。
        malPlaceOrderEntity.setReqPersonId(RequestContext.get().getCurrUserId());
        // Header fields are rewritten for each goods of the supplier. Platform-dependent invoice
        // and pay values follow the current item's platform, so the last goods processed decides
        // them.
        malPlaceOrderEntity.setPlatform(malGoods.getPlatform());
        // The platform name is resolved from the enum only once per entity, when it is still
        // blank.
        if (StringUtils.isBlank(malPlaceOrderEntity.getPlatformName())) {
          malPlaceOrderEntity.setPlatformName(
              EcPlatformEnum.fromVal(malPlaceOrderEntity.getPlatform()).getName());
        }
        malPlaceOrderEntity.setMalReceipt(malReceipt);
        // The freight info can be null when the freight result has no entry for this supplier. The
        // freight amount below falls back to an empty MalFreightInfo for that case.
        malPlaceOrderEntity.setMalFreightInfo(
            malFreightResult.getSupplierIdToFreightInfoMap().get(supplierId));
        malPlaceOrderEntity.setCurr(Long.valueOf(defaultCurrency));
        malPlaceOrderEntity.setBusinessTypeId(businessType);
        malPlaceOrderEntity.setMalOrgRelation(malOrgRelation);
        // The delivery date defaults to the day after the current date.
        malPlaceOrderEntity.setDeliDate(DateUtil.getNextDay(new Date()));
        // The surcharge total is per supplier and may be null. The subtotal below treats null as
        // zero.
        malPlaceOrderEntity.setTotalExtAmount(
            malSurchargeResult.getSupplierIdToExtAmountMap().get(supplierId));
        malPlaceOrderEntity.setFreight(
            malFreightResult.getSupplierIdToFreightInfoMap().getOrDefault(supplierId, new MalFreightInfo())
                .getFreight());
        malPlaceOrderEntity.setInvoiceType(sourceToInvoiceTypeMap.get(malToPlaceOrderItem.getPlatform()));
        malPlaceOrderEntity.setInvoiceTypeId(sourceToInvoiceTypeIdMap.get(malToPlaceOrderItem.getPlatform()));

        //payType是bill,需要单头赋值对应的提交得数据
        malPlaceOrderEntity.setMalPayTypeId(sourceToMalPayTypeIdMap.get(malToPlaceOrderItem.getPlatform()));
        malPlaceOrderEntity.setPayType(sourceToPayTypeMap.get(malToPlaceOrderItem.getPlatform()));

        // Builds the line with its material mapping, compare result, prices, surcharge share and
        // freight share. Its goods amount feeds the supplier total next.
        MalPlaceOrderItem malPlaceOrderItem = initMalOrderItem(malToPlaceOrderItem, malGoodsMap,
            goodsIdToMaterialIdMap, defaultLineType, defaultPurType, malSurchargeResult,
            malFreightResult);
        // The supplier's goods total grows by this line's goods amount, that is tax price times
        // quantity.
        malPlaceOrderEntity.setTotalGoodsAmt(
            malPlaceOrderEntity.getTotalGoodsAmt().add(malPlaceOrderItem.getGoodsAmount()));
        initExtFiled(malPlaceOrderItem, malToPlaceOrderItem);
        // After each line the subtotal is recomputed from the running totals. Example: goods 100 +
        // 30 = 130, surcharge 5, freight 8 gives 143. A null surcharge or freight counts as zero.
        malPlaceOrderEntity.getPlaceOrderItemList().add(malPlaceOrderItem);
        //汇总金额
        malPlaceOrderEntity.setSubTotalAmount(malPlaceOrderEntity.getTotalGoodsAmt()
            .add(
                malPlaceOrderEntity.getTotalExtAmount() == null ? BigDecimal.ZERO : malPlaceOrderEntity.getTotalExtAmount())
            .add(
                malPlaceOrderEntity.getFreight() == null ? BigDecimal.ZERO : malPlaceOrderEntity.getFreight()));
        // Stored back under the supplier id, so an entity created on this pass becomes the one
        // reused by the supplier's next goods.
        res.getSupplierIdToPlaceOrderEntityMap().put(malGoods.getSupplierId(), malPlaceOrderEntity);
      }
    }
    // The grand total adds every supplier subtotal. Example: two suppliers at 143 and 57 give a
    // sum of 200.
    res.getSupplierIdToPlaceOrderEntityMap()
        .forEach((supplierId, malPlaceOrderEntity) -> res.setSumAmount(
            res.getSumAmount().add(malPlaceOrderEntity.getSubTotalAmount())));

    // Names are filled only after all groups exist, so each base-data entity is loaded once for
    // the whole preview.
    fillBaseDataInfo(res);
    log.info("toPlaceOrder.res:" + res);
    return res;
  }

  /**
   * 添加采购扩展字段
   */
  private void initExtFiled(MalPlaceOrderItem malPlaceOrderItem, MalToPlaceOrderItem malToPlaceOrderItem) {
    malPlaceOrderItem.setExtFiledMap(malToPlaceOrderItem.getExtFiledMap());
  }

  /**
   * 下单数量校验
   */
  private void validateParam(MalToPlaceOrderParam malToPlaceOrderParam) {
    // Every item is checked before any lookup, so one zero or negative quantity fails the whole
    // request.
    for (MalToPlaceOrderItem malToPlaceOrderItem : malToPlaceOrderParam.getMalToPlaceOrderItemList()) {
      if (malToPlaceOrderItem.getQty().compareTo(BigDecimal.ZERO) <= 0) {
        throw new KDBizException(ResManager.loadKDString("商品下单数量应大于0。",
            "MalPlaceOrderServiceImpl_8", "scm-mal-business"));
      }
    }
  }

  /**
   * 获取单头单体sourceid对应的数据项
   *
   * @param malPlaceOrderVo
   * @return
   */
  private Map<String, Map<Object, DynamicObject>> getEntityKeyToBasedataMap(
      MalPlaceOrderVo malPlaceOrderVo) {
    // Result keys are entity names, and each value maps primary key to the loaded object. A key is
    // present only when at least one id was collected for it, so readers use getOrDefault with an
    // empty map.
    Map<String, Map<Object, DynamicObject>> res = new HashMap<>(16);
    //人员id请求上下文人员id与id取值字段
    Set<Long> userIdSet = new HashSet<>(16);
    // The current user is always included, so handleHeadInfo can find the creator even when no
    // group carries a request person.
    userIdSet.add(RequestContext.get().getCurrUserId());
    Set<Long> purBizPersonIdSet = new HashSet<>(16);

    //业务类型
    Set<Long> businessTypeIdSet = new HashSet<>(16);

    //采购类别
    Set<Long> purTypeIdSet = new HashSet<>(16);

    //物料
    Set<Long> materialIdSet = new HashSet<>(16);

    //用途
    Set<Long> goodsUseIdSet = new HashSet<>(16);

    //费用/成本项目
    Set<Long> costProjectIdSet = new HashSet<>(16);

    //商城地址
    Set<Long> receiptIdSet = new HashSet<>(16);

    //税率
    Set<Long> taxRateIdSet = new HashSet<>(16);

    //商品
    Set<Long> goodsIdSet = new HashSet<>(32);

    // Line type ids feed the linetype reference that handleEntryInfo sets on each order row.
    Set<Long> lineTypeIdSet = new HashSet<>(16);

    //组织
    Set<Long> orgIdSet = new HashSet<>(16);

    //供应商
    Set<Long> supplierIdSet = new HashSet<>(16);

    // Ids are collected across all supplier groups, so each entity below is loaded with a single
    // cache call.
    for (MalPlaceOrderEntity malPlaceOrderEntity : malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap()
        .values()) {
      MalOrgRelation malOrgRelation = malPlaceOrderEntity.getMalOrgRelation();
      // Org ids are added without null checks. Nulls are stripped once after the loop.
      orgIdSet.add(malOrgRelation.getCostOrgId());
      orgIdSet.add(malOrgRelation.getDepOrgId());
      orgIdSet.add(malOrgRelation.getExpenseOrgId());
      orgIdSet.add(malOrgRelation.getInvoiceOrgId());
      orgIdSet.add(malOrgRelation.getPurOrgId());
      orgIdSet.add(malOrgRelation.getRcvOrgId());
      orgIdSet.add(malOrgRelation.getSettleOrgId());

      Long reqPersonId = malPlaceOrderEntity.getReqPersonId();
      // Null and zero ids both mean "not set" and are skipped, so no empty key reaches the loader.
      if (reqPersonId != null && reqPersonId != 0) {
        userIdSet.add(reqPersonId);
      }
      if (malPlaceOrderEntity.getPersonId() != null && malPlaceOrderEntity.getPersonId() != 0) {
        purBizPersonIdSet.add(malPlaceOrderEntity.getPersonId());
      }
      if (malPlaceOrderEntity.getBusinessTypeId() != null
          && malPlaceOrderEntity.getBusinessTypeId() != 0) {
        businessTypeIdSet.add(malPlaceOrderEntity.getBusinessTypeId());
      }
      if (malPlaceOrderEntity.getMalReceipt().getReceiptId() != null
          && malPlaceOrderEntity.getMalReceipt().getReceiptId() != 0) {
        receiptIdSet.add(malPlaceOrderEntity.getMalReceipt().getReceiptId());
      }
      for (MalPlaceOrderItem malPlaceOrderItem : malPlaceOrderEntity.getPlaceOrderItemList()) {
        Long purTypeId = malPlaceOrderItem.getPurTypeId();
        if (purTypeId != null && purTypeId != 0) {
          purTypeIdSet.add(purTypeId);
        }
        Long materialId = malPlaceOrderItem.getMaterialId();
        if (materialId != null && materialId != 0) {
          materialIdSet.add(materialId);
        }
        // Both the chosen and the auto-mapped material are collected, because handleEntryInfo and
        // fillBaseDataInfo may read either one.
        Long autoMappingMaterialId = malPlaceOrderItem.getAutoMappingMaterialId();
        if (autoMappingMaterialId != null && autoMappingMaterialId != 0) {
          materialIdSet.add(autoMappingMaterialId);
        }
        Long goodsUseId = malPlaceOrderItem.getGoodsUseId();
        if (goodsUseId != null && goodsUseId != 0) {
          goodsUseIdSet.add(goodsUseId);
        }
        Long costProjectId = malPlaceOrderItem.getCostProjectId();
        if (costProjectId != null && costProjectId != 0) {
          costProjectIdSet.add(costProjectId);
        }
        Long taxRateId = malPlaceOrderItem.getTaxRateId();
        if (taxRateId != null && taxRateId != 0) {
          taxRateIdSet.add(taxRateId);
        }
        Long goodsId = malPlaceOrderItem.getGoodsId();
        if (goodsId != null && goodsId != 0) {
          goodsIdSet.add(goodsId);
        }
        Long lineTypeId = malPlaceOrderItem.getLineTypeId();
        if (lineTypeId != null && lineTypeId != 0) {
          lineTypeIdSet.add(lineTypeId);
        }
        Long supplierId = malPlaceOrderItem.getSupplierId();
        if (supplierId != null && supplierId != 0) {
          supplierIdSet.add(supplierId);
        }
      }

    }

    // This removes the null org ids that the unchecked org relation getters may have added above.
    orgIdSet.removeIf(Objects::isNull);

    if (!userIdSet.isEmpty()) {
      // Each call loads records from the cache by primary key and stores the returned map under
      // the entity name.
      res.put("bos_user", BusinessDataServiceHelper.loadFromCache(userIdSet.toArray(), "bos_user"));
    }
    if (!purBizPersonIdSet.isEmpty()) {
      res.put("pur_bizperson",
          BusinessDataServiceHelper.loadFromCache(purBizPersonIdSet.toArray(), "pur_bizperson"));
    }
    if (!businessTypeIdSet.isEmpty()) {
      res.put("bd_biztype",
          BusinessDataServiceHelper.loadFromCache(businessTypeIdSet.toArray(), "bd_biztype"));
    }
    // Purchase types are loaded from pbd_mallextdata, the same entity that getDefaultPurType
    // queries.
    if (!purTypeIdSet.isEmpty()) {
      res.put("pbd_mallextdata",
          BusinessDataServiceHelper.loadFromCache(purTypeIdSet.toArray(), "pbd_mallextdata"));
    }
    if (!materialIdSet.isEmpty()) {
      res.put("bd_material",
          BusinessDataServiceHelper.loadFromCache(materialIdSet.toArray(), "bd_material"));
    }
    if (!goodsUseIdSet.isEmpty()) {
      res.put("pmm_goods_use",
          BusinessDataServiceHelper.loadFromCache(goodsUseIdSet.toArray(), "pmm_goods_use"));
    }
    if (!costProjectIdSet.isEmpty()) {
      res.put("er_expenseitemedit",
          BusinessDataServiceHelper.loadFromCache(costProjectIdSet.toArray(), "er_expenseitemedit"));
    }
    if (!receiptIdSet.isEmpty()) {
      res.put("mal_address",
          BusinessDataServiceHelper.loadFromCache(receiptIdSet.toArray(), "mal_address"));
    }
    if (!taxRateIdSet.isEmpty()) {
      res.put("bd_taxrate",
          BusinessDataServiceHelper.loadFromCache(taxRateIdSet.toArray(), "bd_taxrate"));
    }
    if (!goodsIdSet.isEmpty()) {
      res.put("pmm_prodmanage",
          BusinessDataServiceHelper.loadFromCache(goodsIdSet.toArray(), "pmm_prodmanage"));
    }
    if (!lineTypeIdSet.isEmpty()) {
      res.put("bd_linetype",
          BusinessDataServiceHelper.loadFromCache(lineTypeIdSet.toArray(), "bd_linetype"));
    }
    if (!orgIdSet.isEmpty()) {
      res.put("bos_org", BusinessDataServiceHelper.loadFromCache(orgIdSet.toArray(), "bos_org"));
    }
    if (!supplierIdSet.isEmpty()) {
      res.put("bd_supplier",
          BusinessDataServiceHelper.loadFromCache(supplierIdSet.toArray(), "bd_supplier"));
    }
    return res;
  }

  /**
   * 填充名称。
   *
   * @param malPlaceOrderVo
   */
  private void fillBaseDataInfo(MalPlaceOrderVo malPlaceOrderVo) {
    //获取单头单体sourceid对应的数据项
    Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap = getEntityKeyToBasedataMap(
        malPlaceOrderVo);

    //查询开票组织
    Set<Long> invoiceOrgIdSet = new HashSet<>();
    // Invoice org ids are gathered separately and loaded again, because fillInvoicingInfo needs
    // the org's invoicing fields.
    for (MalPlaceOrderEntity malPlaceOrderEntity : malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap()
        .values()) {
      MalOrgRelation malOrgRelation = malPlaceOrderEntity.getMalOrgRelation();
      if (malOrgRelation.getInvoiceOrgId() != null) {
        invoiceOrgIdSet.add(malOrgRelation.getInvoiceOrgId());
      }
    }
    Map<Object, DynamicObject> bosOrgMap = BusinessDataServiceHelper.loadFromCache(
        invoiceOrgIdSet.toArray(), "bos_org");

    for (MalPlaceOrderEntity malPlaceOrderEntity : malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap()
        .values()) {

      // getOrDefault with an empty map covers entity keys that are absent because no id of that
      // kind was collected.
      DynamicObject personDyn = entityKeyToBasedataMap.getOrDefault("pur_bizperson", new HashMap<>())
          .get(malPlaceOrderEntity.getPersonId());
      if (personDyn != null) {
        malPlaceOrderEntity.setPersonName(personDyn.getString("name"));
      }

      DynamicObject reqPersonDyn = entityKeyToBasedataMap.getOrDefault("bos_user", new HashMap<>())
          .get(malPlaceOrderEntity.getReqPersonId());
      if (reqPersonDyn != null) {
        malPlaceOrderEntity.setReqPersonName(reqPersonDyn.getString("name"));
      }

      DynamicObject businessTypeDyn = entityKeyToBasedataMap.getOrDefault("bd_biztype", new HashMap<>())
          .get(malPlaceOrderEntity.getBusinessTypeId());
      if (businessTypeDyn != null) {
        malPlaceOrderEntity.setBusinessTypeName(businessTypeDyn.getString("name"));
      }

      MalOrgRelation malOrgRelation = malPlaceOrderEntity.getMalOrgRelation();
      // Invoicing info is set only when the relation names an invoice org. It is null when that
      // org could not be loaded.
      if (malOrgRelation.getInvoiceOrgId() != null) {
        malPlaceOrderEntity.setMalInvoicingInfo(
            fillInvoicingInfo(bosOrgMap.get(malOrgRelation.getInvoiceOrgId())));
      }

      for (MalPlaceOrderItem malPlaceOrderItem : malPlaceOrderEntity.getPlaceOrderItemList()) {

        DynamicObject purTypeDyn = entityKeyToBasedataMap.getOrDefault("pbd_mallextdata", new HashMap<>())
            .get(malPlaceOrderItem.getPurTypeId());
        if (purTypeDyn != null) {
          malPlaceOrderItem.setPurTypeName(purTypeDyn.getString("name"));
        }
        DynamicObject materialDyn = entityKeyToBasedataMap.getOrDefault("bd_material", new HashMap<>())
            .get(malPlaceOrderItem.getMaterialId());
        if (materialDyn != null) {
          malPlaceOrderItem.setMaterialName(materialDyn.getString("name"));
        }
        // The same bd_material map serves both the chosen material and the auto-mapped one.
        DynamicObject autoMappingMaterialDyn = entityKeyToBasedataMap.getOrDefault("bd_material",
            new HashMap<>()).get(malPlaceOrderItem.getAutoMappingMaterialId());
        if (autoMappingMaterialDyn != null) {
          malPlaceOrderItem.setAutoMappingMaterialName(autoMappingMaterialDyn.getString("name"));
        }
        DynamicObject goodsUseDyn = entityKeyToBasedataMap.getOrDefault("pmm_goods_use", new HashMap<>())
            .get(malPlaceOrderItem.getGoodsUseId());
        if (goodsUseDyn != null) {
          malPlaceOrderItem.setGoodsUseName(goodsUseDyn.getString("name"));
        }
        DynamicObject costProjectDyn = entityKeyToBasedataMap.getOrDefault("er_expenseitemedit",
            new HashMap<>()).get(malPlaceOrderItem.getCostProjectId());
        if (costProjectDyn != null) {
          malPlaceOrderItem.setCostProjectName(costProjectDyn.getString("name"));
        }
      }
    }

  }

  /**
   * Builds invoicing details from an org record: title, tax registration number, bank, account,
   * address and phone.
   */
  private MalInvoicingInfo fillInvoicingInfo(DynamicObject invoiceOrgDyn) {
    // A missing org record yields null, so the group simply has no invoicing info.
    if (invoiceOrgDyn == null) {
      return null;
    }
    MalInvoicingInfo malInvoicingInfo = new MalInvoicingInfo();
    malInvoicingInfo.setInvoiceOrgId(invoiceOrgDyn.getLong("id"));
    malInvoicingInfo.setInvoiceOrgName(invoiceOrgDyn.getString("name"));
    malInvoicingInfo.setTitle(invoiceOrgDyn.getString("ffirmname"));
    malInvoicingInfo.setTaxRegNum(invoiceOrgDyn.getString("ftaxregnum"));
    malInvoicingInfo.setDepositBank(invoiceOrgDyn.getString("depositbank"));
    malInvoicingInfo.setBankAccount(invoiceOrgDyn.getString("bankaccount"));
    malInvoicingInfo.setAddress(invoiceOrgDyn.getString("faddress"));
    malInvoicingInfo.setPhone(invoiceOrgDyn.getString("phone"));
    return malInvoicingInfo;
  }

  /**
   * 根据下单信息组织商城订单数据，保存并提交，若失败则删除已保存的订单。
   *
   * @param malPlaceOrderVo          下单数据
   * @param platformToMalOrderDynMap 来源于当前平台的来源于mal_order已存在的且未下单的数据。
   */
  @Override
  public MalCreateOrderResult createMalOrder(MalPlaceOrderVo malPlaceOrderVo,
      Map<String, DynamicObject> platformToMalOrderDynMap) {
    log.info("开始创建商城订单：" + malPlaceOrderVo);
    // Save and submit failures are collected in this result instead of being thrown. The audit
    // check below sits outside the try block, so an audit failure is not collected here.
    MalCreateOrderResult malCreateOrderResult = new MalCreateOrderResult();
    //构建采购订单
    List<MalPlaceOrderEntity> malPlaceOrderEntities = new ArrayList<>(
        malPlaceOrderVo.getSupplierIdToPlaceOrderEntityMap().values());

    // Goods ids of every line are recorded so that they can be cleared from the cart after a
    // successful order.
    List<Long> orderedGoodsIds = new ArrayList<>(32);
    Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap = getEntityKeyToBasedataMap(
        malPlaceOrderVo);

    // The caller's map is copied, so the per-platform puts below never change it.
    Map<String, DynamicObject> innerPlatformToMalOrderDynMap;

    if (platformToMalOrderDynMap == null) {
      innerPlatformToMalOrderDynMap = new HashMap<>(16);
    } else {
      innerPlatformToMalOrderDynMap = new HashMap<>(platformToMalOrderDynMap);
    }
    // The bill type is loaded once from cache by a fixed id and set on every order header.
    DynamicObject billtypeDyn = BusinessDataServiceHelper.loadSingleFromCache(1317361223599179776L,
        "bos_billtype");
    // Orders are kept one per platform: an existing unsubmitted order for the platform is reused,
    // otherwise a new default order is created. Suppliers on the same platform write into the same
    // order, so their header fields overwrite each other and their lines accumulate.
    for (MalPlaceOrderEntity malPlaceOrderEntity : malPlaceOrderEntities) {
      DynamicObject malOrderDyn = innerPlatformToMalOrderDynMap.getOrDefault(
          malPlaceOrderEntity.getPlatform(), CommonUtil.createDefaultDyn("mal_order"));
      handleHeadInfo(malOrderDyn, malPlaceOrderEntity, entityKeyToBasedataMap, billtypeDyn);

      for (MalPlaceOrderItem malPlaceOrderItem : malPlaceOrderEntity.getPlaceOrderItemList()) {
        // A line whose goods id already exists on the order updates that row instead of adding a
        // new one, as handled in handleEntryInfo.
        handleEntryInfo(malOrderDyn, malPlaceOrderItem, entityKeyToBasedataMap);
        orderedGoodsIds.add(malPlaceOrderItem.getGoodsId());
      }
      MalFreightInfo malFreightInfo = malPlaceOrderEntity.getMalFreightInfo();
      // When the freight info reports a tail difference, the order is recalculated with
      // calByTaxAmount over its entryentity rows. Otherwise reCalBill recalculates the same rows.
      if (malFreightInfo != null && malFreightInfo.isHasTailDiff()) {
        Cal4DynamicObj.calByTaxAmount(malOrderDyn, "entryentity");
      } else {
        Cal4DynamicObj.reCalBill(malOrderDyn, "entryentity");

      }
      // Stored under the platform, so the next group for the same platform picks up this order.
      innerPlatformToMalOrderDynMap.put(malPlaceOrderEntity.getPlatform(), malOrderDyn);
    }

    //提交的操作结果
    OperationResult submitResult = null;
    // The option with isStrict set to false is passed to every save, submit, unsubmit, delete and
    // audit call here.
    OperateOption option = OperateOption.create();
    option.setVariableValue("isStrict", "false");
    // Save and submit run inside one required transaction. Any exception raised inside ends in the
    // outer catch, which records the message.
    try (TXHandle h = TX.required()) {

      // All platform orders are saved in one call, and successPkIds lists the ones that were
      // saved.
      OperationResult saveResult = SaveServiceHelper.saveOperate("save",
          "mal_order", innerPlatformToMalOrderDynMap.values().toArray(new DynamicObject[0]),
          option);

      // If the save check fails, the orders that did save are deleted through the delete
      // operation. If that delete fails too, their rows are removed directly by id with
      // DeleteServiceHelper.
      try {
        //商城订单校验
        CommonUtil.check(saveResult);
      } catch (Exception e) {
        //保存失败，删除已保存的订单
        if (!saveResult.getSuccessPkIds().isEmpty()) {
          OperationResult deleteResult = OperationServiceHelper.executeOperate("delete",
              "mal_order", saveResult.getSuccessPkIds().toArray(), option);
          try {
            CommonUtil.check(deleteResult);
          } catch (Exception delException) {
            log.warn("下单失败，强制删除订单：" + saveResult.getSuccessPkIds() + System.lineSeparator()
                + ExceptionUtil.getStackTrace(delException));
            DeleteServiceHelper.delete("mal_order",
                new QFilter[]{new QFilter("id", "in", saveResult.getSuccessPkIds())});
          }
        }
        // The original message is rethrown as a business exception. The outer catch logs it and
        // adds it to errorMsgs.
        throw new KDBizException(e.getMessage());
      }

      // Only the ids that saved are submitted.
      submitResult = OperationServiceHelper.executeOperate("submit",
          "mal_order", saveResult.getSuccessPkIds().toArray(new Object[0]), option);
      try {
        //商城订单校验
        CommonUtil.check(submitResult);
      } catch (Exception e) {
        //提交失败，删除本地保存的数据，如果已经提交成功取消提交
        if (!submitResult.getSuccessPkIds().isEmpty()) {
          // Orders that did submit are unsubmitted first so that they can be deleted. An unsubmit
          // failure is only logged.
          OperationResult unSubmitResult = OperationServiceHelper.executeOperate("unsubmit",
              "mal_order", submitResult.getSuccessPkIds().toArray(), option);
          try {
            CommonUtil.check(unSubmitResult);
          } catch (Exception e1) {
            log.warn(ExceptionUtil.getStackTrace(e1));
          }
        }
        // Every saved order is deleted whether or not it submitted, and a delete failure is only
        // logged.
        OperationResult deleteResult = OperationServiceHelper.executeOperate("delete",
            "mal_order", saveResult.getSuccessPkIds().toArray(), option);
        try {
          CommonUtil.check(deleteResult);
        } catch (Exception e1) {
          log.warn(ExceptionUtil.getStackTrace(e1));
        }
        throw new KDBizException(e.getMessage());
      }
    } catch (Exception e) {
      // Failures are logged together with the whole preview and returned as messages. The method
      // does not rethrow them to the caller.
      log.warn("保存商城订单失败：" + e.getMessage() + System.lineSeparator() + "malPlaceOrderVo:"
          + malPlaceOrderVo);
      log.warn("保存商城订单失败堆栈信息：" + ExceptionUtil.getStackTrace(e));
      malCreateOrderResult.getErrorMsgs().add(e.getMessage());
    }

    // submitResult is non-null even when submit failed and was rolled back, because it is assigned
    // before its check; a recorded error means those orders are gone, so audit and reload are skipped.
    if (submitResult != null && malCreateOrderResult.getErrorMsgs().isEmpty()) {
      //业务流程为ERP采购订单时自动审核
      String bizflow = MalOrderUtil.getBizFlowParam();
      // Auto-audit happens only when the biz-flow parameter equals the ERP purchase-order value,
      // compared case-insensitively.
      if (StringUtils.equalsIgnoreCase(bizflow, MalBizflowParamEnum.ERP_PURORDER.getVal())) {
        OperationResult auditResult = OperationServiceHelper.executeOperate("audit",
            "mal_order", submitResult.getSuccessPkIds().toArray(new Object[0]), option);
        // This check is outside the try block, so an audit failure propagates to the caller
        // instead of being added to errorMsgs.
        CommonUtil.check(auditResult);
      }

      // The submitted orders are reloaded by their ids, using the dynamic type of the first order.
      // Every order here is a mal_order, so one type fits all of them.
      DynamicObject[] malOrderDyns = BusinessDataServiceHelper.load(
          submitResult.getSuccessPkIds().toArray(),
          new ArrayList<>(innerPlatformToMalOrderDynMap.values()).get(0).getDynamicObjectType());
      malCreateOrderResult.setMalOrderDynList(Arrays.asList(malOrderDyns));

      // The cart is cleared only on request. Both the product utility and the shop-cart service
      // receive the same ordered goods ids.
      if (malPlaceOrderVo.isClearOrderedGoodsInShopCart()
          && malCreateOrderResult.getErrorMsgs().isEmpty()) {
        MalProductUtil.deleteCartProds(orderedGoodsIds);
        MalBusinessFactory.serviceOf(MalShopCartService.class).deleteCartItems(orderedGoodsIds);
        log.info("从购物车中删除已下单商品");
      }

    }

    return malCreateOrderResult;
  }

  /**
   * 处理单体信息。
   *
   * @param malOrderDyn                采购订单
   * @param malPlaceOrderItem          采购订单行
   * @param entityKeyToBasedataMap     基础资料对象
   */
  private void handleEntryInfo(DynamicObject malOrderDyn, MalPlaceOrderItem malPlaceOrderItem,
      Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap) {
    // Existing rows are matched by goods id compared as strings. When several rows match, the last
    // matching row is the one updated.
    DynamicObjectCollection entryentityCol = malOrderDyn.getDynamicObjectCollection(
        "entryentity");

    DynamicObject entry = null;
    boolean isNewRow = false;
    for (DynamicObject initEntry : entryentityCol) {
      if (StringUtils.equals(String.valueOf(initEntry.getLong("goods_id")),
          String.valueOf(malPlaceOrderItem.getGoodsId()))) {
        entry = initEntry;
      }
    }
    // With no match, a new row is built with the collection's type. It is added only after all
    // fields are set.
    if (entry == null) {
      entry = new DynamicObject(entryentityCol.getDynamicObjectType());
      isNewRow = true;
    }
    entry.set("qty", malPlaceOrderItem.getQty());

    // The explicit material wins over the auto-mapped one, which is used when getMaterialId
    // returns null.
    Long materialId =
        malPlaceOrderItem.getMaterialId() == null ? malPlaceOrderItem.getAutoMappingMaterialId()
            : malPlaceOrderItem.getMaterialId();
    entry.set("material_id", materialId);
    // The loaded material record is set beside its id and is null when it was not loaded. The
    // reference fields below follow the same pattern.
    entry.set("material",
        entityKeyToBasedataMap.getOrDefault("bd_material", new HashMap<>()).get(materialId));
    entry.set("goodsimg", malPlaceOrderItem.getThumbnail());
    entry.set("goodsdesc", malPlaceOrderItem.getProductDesc());

    //erpsource的字段
    entry.set("erpsourceid", malPlaceOrderItem.getErpSourceId());
    entry.set("erpsourceentryid", malPlaceOrderItem.getErpSourceEntryId());
    entry.set("erpsourcebilltype", malPlaceOrderItem.getErpSourceBillType());
    entry.set("protocolno", malPlaceOrderItem.getProtocolNo());

    //税率
    entry.set("taxrateid_id", malPlaceOrderItem.getTaxRateId());
    entry.set("taxrateid",
        entityKeyToBasedataMap.getOrDefault("bd_taxrate", new HashMap<>())
            .get(malPlaceOrderItem.getTaxRateId()));
    entry.set("taxrate", malPlaceOrderItem.getTaxRate());
    //比价标识
    entry.set("compareid", malPlaceOrderItem.getCompareId());
    //用途
    entry.set("goodsuse_id", malPlaceOrderItem.getGoodsUseId());
    entry.set("goodsuse",
        entityKeyToBasedataMap.getOrDefault("pmm_goods_use", new HashMap<>())
            .get(malPlaceOrderItem.getGoodsUseId()));
    entry.set("taxamount", malPlaceOrderItem.getTaxAmount());
    entry.set("taxprice", malPlaceOrderItem.getTaxPrice());
    entry.set("supplier_id", malPlaceOrderItem.getSupplierId());
    entry.set("supplier",
        entityKeyToBasedataMap.getOrDefault("bd_supplier", new HashMap<>())
            .get(malPlaceOrderItem.getSupplierId()));
    entry.set("unit_id", malPlaceOrderItem.getProductUnitId());
    entry.set("unit", malPlaceOrderItem.getProductUnitId());
    entry.set("goods_id", malPlaceOrderItem.getGoodsId());
    entry.set("goods",
        entityKeyToBasedataMap.getOrDefault("pmm_prodmanage", new HashMap<>())
            .get(malPlaceOrderItem.getGoodsId()));

    entry.set("purtype_id", malPlaceOrderItem.getPurTypeId());
    entry.set("purtype",
        entityKeyToBasedataMap.getOrDefault("pbd_mallextdata", new HashMap<>())
            .get(malPlaceOrderItem.getPurTypeId()));
    entry.set("linetype_id", malPlaceOrderItem.getLineTypeId());
    entry.set("linetype",
        entityKeyToBasedataMap.getOrDefault("bd_linetype", new HashMap<>())
            .get(malPlaceOrderItem.getLineTypeId()));

    //费用\成本项目
    entry.set("entrycostproject_id", malPlaceOrderItem.getCostProjectId());
    entry.set("entrycostproject",
        entityKeyToBasedataMap.getOrDefault("er_expenseitemedit", new HashMap<>())
            .get(malPlaceOrderItem.getCostProjectId()));
    entry.set("compareresult", malPlaceOrderItem.getCompareResult());
    entry.set("compareremark", malPlaceOrderItem.getCompareRemark());

    entry.set("protocolsourceid", malPlaceOrderItem.getProtocolId());
    entry.set("protocolsourceentryid", malPlaceOrderItem.getProtocolEntryId());
    entry.set("entrystatus", BillEntryStatusEnum.COMMON.getVal());
    entry.set("addvalue", "2");

    //备注
    entry.set("note", malPlaceOrderItem.getNote());

    // Existing rows are already in the collection, so only new rows are appended.
    if (isNewRow) {
      entryentityCol.add(entry);
    }
  }

  /**
   * 处理单头信息。
   *
   * @param malOrderDyn                采购订单
   * @param malPlaceOrderEntity        预下单数据
   * @param entityKeyToBasedataMap     基础资料对象
   * @param billtypeDyn                单据类型
   */
  private void handleHeadInfo(DynamicObject malOrderDyn, MalPlaceOrderEntity malPlaceOrderEntity,
      Map<String, Map<Object, DynamicObject>> entityKeyToBasedataMap, DynamicObject billtypeDyn) {
    // With several suppliers on one platform sharing an order, each group rewrites these header
    // fields and the last group's values remain.
    malOrderDyn.set("curr_id", malPlaceOrderEntity.getCurr());
    malOrderDyn.set("creator_id", RequestContext.get().getCurrUserId());
    malOrderDyn.set("creator",
        entityKeyToBasedataMap.getOrDefault("bos_user", new HashMap<>())
            .get(RequestContext.get().getCurrUserId()));
    // The local currency comes from the platform's configured currency, not from the preview's
    // currency.
    malOrderDyn.set("loccurr", MalOrderUtil.getEcCurrencyId(malPlaceOrderEntity.getPlatform()));
    malOrderDyn.set("org_id", malPlaceOrderEntity.getMalOrgRelation().getPurOrgId());
    malOrderDyn.set("org",
        entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
            .get(malPlaceOrderEntity.getMalOrgRelation().getPurOrgId()));

    //备注
    malOrderDyn.set("remark", malPlaceOrderEntity.getRemark());
    malOrderDyn.set("businesstype_id", malPlaceOrderEntity.getBusinessTypeId());
    malOrderDyn.set("businesstype",
        entityKeyToBasedataMap.getOrDefault("bd_biztype", new HashMap<>())
            .get(malPlaceOrderEntity.getBusinessTypeId()));
    malOrderDyn.set("delidate", malPlaceOrderEntity.getDeliDate());
    malOrderDyn.set("receipt_id", malPlaceOrderEntity.getMalReceipt().getReceiptId());
    malOrderDyn.set("receipt",
        entityKeyToBasedataMap.getOrDefault("mal_address", new HashMap<>())
            .get(malPlaceOrderEntity.getMalReceipt().getReceiptId()));

    malOrderDyn.set("billtype", billtypeDyn);

    //付款方式
    if (malPlaceOrderEntity.getMalPayTypeId() != null) {
      DynamicObject payTypeDyn = BusinessDataServiceHelper.loadSingleFromCache(
          malPlaceOrderEntity.getMalPayTypeId(), "pbd_paytype");
      if (payTypeDyn != null) {
        malOrderDyn.set("settletype_id", payTypeDyn.getLong("settletypeid.id"));
        malOrderDyn.set("settletype", payTypeDyn.get("settletypeid"));
        malOrderDyn.set("paycond_id", payTypeDyn.getLong("purcondition.id"));
        malOrderDyn.set("paycond", payTypeDyn.get("purcondition"));
        malOrderDyn.set("malpaytype_id", payTypeDyn.getPkValue());
        malOrderDyn.set("malpaytype", payTypeDyn);
      }
    }
    //发票类型
    malOrderDyn.set("invtype", malPlaceOrderEntity.getInvoiceType());
    //运费
    malOrderDyn.set("freight", malPlaceOrderEntity.getFreight());
    malOrderDyn.set("platform", malPlaceOrderEntity.getPlatform());

    //组织关系
    malOrderDyn.set("settleorg_id", malPlaceOrderEntity.getMalOrgRelation().getSettleOrgId());
    malOrderDyn.set("settleorg",
        entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
            .get(malPlaceOrderEntity.getMalOrgRelation().getSettleOrgId()));
    malOrderDyn.set("rcvorg_id", malPlaceOrderEntity.getMalOrgRelation().getRcvOrgId());
    malOrderDyn.set("rcvorg",
        entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
            .get(malPlaceOrderEntity.getMalOrgRelation().getRcvOrgId()));
    malOrderDyn.set("deporg_id", malPlaceOrderEntity.getMalOrgRelation().getDepOrgId());
    malOrderDyn.set("deporg",
        entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
            .get(malPlaceOrderEntity.getMalOrgRelation().getDepOrgId()));
    malOrderDyn.set("costorg_id", malPlaceOrderEntity.getMalOrgRelation().getCostOrgId());
    malOrderDyn.set("costorg",
        entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
            .get(malPlaceOrderEntity.getMalOrgRelation().getCostOrgId()));
    malOrderDyn.set("invoiceorg_id", malPlaceOrderEntity.getMalOrgRelation().getInvoiceOrgId());
    malOrderDyn.set("invoiceorg",
        entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
            .get(malPlaceOrderEntity.getMalOrgRelation().getInvoiceOrgId()));
    malOrderDyn.set("expenseorg_id", malPlaceOrderEntity.getMalOrgRelation().getExpenseOrgId());
    malOrderDyn.set("expenseorg", malPlaceOrderEntity.getMalOrgRelation().getExpenseOrgId());

    //取登录人
    malOrderDyn.set("reqperson_id",
        entityKeyToBasedataMap.getOrDefault("bos_org", new HashMap<>())
            .get(malPlaceOrderEntity.getMalOrgRelation().getInvoiceOrgId()));
    // This replaces the value set by the previous statement, so reqperson_id ends up as the
    // request person id.
    malOrderDyn.set("reqperson_id", malPlaceOrderEntity.getReqPersonId());
    malOrderDyn.set("reqperson",
        entityKeyToBasedataMap.getOrDefault("bos_user", new HashMap<>())
            .get(malPlaceOrderEntity.getReqPersonId()));
    malOrderDyn.set("person_id", malPlaceOrderEntity.getPersonId());
    malOrderDyn.set("person",
        entityKeyToBasedataMap.getOrDefault("pur_bizperson", new HashMap<>())
            .get(malPlaceOrderEntity.getPersonId()));

    malOrderDyn.set("ecsource", MalNewOrderUtils.getPlatformId(malPlaceOrderEntity.getPlatform()));

    // Resolution order: a non-empty, non-"0" invoice type id is looked up first. If that record is
    // found, its base invoice type and number are set and no fallback runs. If the id is missing
    // or not found, the platform's configured id is tried next.
    String invoiceTypeId = malPlaceOrderEntity.getInvoiceTypeId();
    String bdInvoiceTypeId = "0";
    if (!StringUtils.isEmpty(invoiceTypeId) && !StringUtils.equals(invoiceTypeId, "0")) {
      DynamicObject bdInvoiceTypeDyn = getBdInvoiceTypeId(invoiceTypeId);
      if (null != bdInvoiceTypeDyn) {
        malOrderDyn.set("malinvtype_id", bdInvoiceTypeDyn.getString("bdinvoicetype.id"));
        malOrderDyn.set("invtype", bdInvoiceTypeDyn.getString("emalinvoicenumber"));
      } else {
        bdInvoiceTypeId = EmalParamsUtil.getBdInvoiceTypeId(malPlaceOrderEntity.getPlatform());
      }
    } else {
      bdInvoiceTypeId = EmalParamsUtil.getBdInvoiceTypeId(malPlaceOrderEntity.getPlatform());
    }

    // The fallback lookup runs only when the platform configuration returned an id other than "0".
    if (!StringUtils.equals(bdInvoiceTypeId, "0")) {
      DynamicObject bdInvoiceTypeDyn = getBdInvoiceTypeId(bdInvoiceTypeId);
      if (null != bdInvoiceTypeDyn) {
        malOrderDyn.set("malinvtype_id", bdInvoiceTypeDyn.getString("bdinvoicetype.id"));
        malOrderDyn.set("invtype", bdInvoiceTypeDyn.getString("emalinvoicenumber"));
      }
    }
  }

  private DynamicObject getBdInvoiceTypeId(String emalType) {
    // Long.parseLong throws NumberFormatException for a non-numeric id, so callers pass only
    // numeric id strings.
    QFilter filter = new QFilter("id", "=", Long.parseLong(emalType));
    return BusinessDataServiceHelper.loadSingleFromCache("pbd_invoicetype",
        "bdinvoicetype.id,emalinvoicenumber", filter.toArray());
  }

  /**
   * 获取默认采购类别
   *
   * @param defaultLineType 默认行类型
   */
  private Long getDefaultPurType(Long defaultLineType) {
    // Picks the first purchase type linked to the line type, ordered by number descending. It
    // returns 0 when none exists.
    DynamicObjectCollection purTypeCol = QueryServiceHelper.query("pbd_mallextdata", "id",
        new QFilter[]{new QFilter("linetype", "=", defaultLineType)}, "number desc");
    if (!Objects.isNull(purTypeCol) && purTypeCol.size() > 0) {
      return purTypeCol.get(0).getLong("id");
    }
    return 0L;
  }

  /**
   * 获取商品对应的默认行类型
   *
   * @param businessType 商品对应的业务类型
   */
  private Long getDefaultLineType(Long businessType, DynamicObject placeOrderDyn) {
    // A null or zero business type falls back to the businesstype field of the default preview
    // object.
    if (businessType == null || businessType == 0) {
      businessType = placeOrderDyn.getLong("businesstype");
    }
    // Zero means no business type could be found, and then there is no default line type either.
    if (businessType != 0L) {
      return BizTypeHelper.getDefaultLineType(businessType);
    }
    return 0L;
  }

  /**
   * 构建单体对象。
   *
   * @param malToPlaceOrderItem 下单行对象
   * @param malGoodsMap         商品信息
   * @return 采购订单对象
   */
  private MalPlaceOrderItem initMalOrderItem(MalToPlaceOrderItem malToPlaceOrderItem,
      Map<Long, MalGoods> malGoodsMap, Map<Long, Long> goodsIdToMaterialIdMap, Long defaultLineType,
      Long defaultPurType, MalSurchargeResult malSurchargeResult, MalFreightResult malFreightResult) {
    MalPlaceOrderItem malPlaceOrderItem = new MalPlaceOrderItem();
    malPlaceOrderItem.setQty(malToPlaceOrderItem.getQty());
    //比价标识
    malPlaceOrderItem.setCompareId(malToPlaceOrderItem.getCompareId());

    //比价结果
    malPlaceOrderItem.setCompareResult(getCompareResult(malToPlaceOrderItem, malGoodsMap));
    malPlaceOrderItem.setCostProjectId(malToPlaceOrderItem.getCostProjectId());
    malPlaceOrderItem.setGoodsUseId(malToPlaceOrderItem.getGoodsUseId());
    malPlaceOrderItem.setErpSourceBillType(malToPlaceOrderItem.getErpSourceBillType());
    malPlaceOrderItem.setErpSourceEntryId(malToPlaceOrderItem.getErpSourceEntryId());
    malPlaceOrderItem.setErpSourceId(malToPlaceOrderItem.getErpSourceId());

    // The request's line type wins, and the default line type fills in when it is null or zero.
    Long lineTypeId = malToPlaceOrderItem.getLineTypeId();
    if (lineTypeId == null || lineTypeId == 0) {
      lineTypeId = defaultLineType;
    }
    malPlaceOrderItem.setLineTypeId(lineTypeId);
    // The request's purchase type wins, and the default purchase type from getDefaultPurType fills
    // in when it is null or zero.
    Long purTypeId = malToPlaceOrderItem.getPurTypeId();
    if (purTypeId == null || purTypeId == 0) {
      purTypeId = defaultPurType;
    }
    malPlaceOrderItem.setPurTypeId(purTypeId);

    // Without a requested material, the mapping service's material for the goods, or 0 when
    // unmapped, is stored as the auto-mapped material.
    Long materialId = malToPlaceOrderItem.getMaterialId();
    if (materialId == null || materialId == 0) {
      materialId = goodsIdToMaterialIdMap.getOrDefault(malToPlaceOrderItem.getGoodsId(), 0L);
      malPlaceOrderItem.setAutoMappingMaterialId(materialId);
    }

    // Goods fields and prices are filled only when the goods were loaded. Otherwise the line
    // carries just the request values set above.
    MalGoods malGoods = malGoodsMap.get(malToPlaceOrderItem.getGoodsId());
    if (malGoods != null) {

      malPlaceOrderItem.setGoodsId(malGoods.getId());
      malPlaceOrderItem.setPlatform(malGoods.getPlatform());
      malPlaceOrderItem.setGoodsName(malGoods.getName());
      malPlaceOrderItem.setGoodsNumber(malGoods.getNumber());
      malPlaceOrderItem.setThumbnail(malGoods.getThumbnail());
      //规格、型号
      malPlaceOrderItem.setProductModel(malGoods.getProductModel());
      //商品描述
      malPlaceOrderItem.setProductDesc(malGoods.getGoodsInfo().getProductDesc());
      malPlaceOrderItem.setProductUnitId(Long.valueOf(malGoods.getProductUnitID()));

      //税率标识
      malPlaceOrderItem.setTaxRateId(malGoods.getTaxrateId());
      malPlaceOrderItem.setTaxRate(malGoods.getTaxRate());
      //供应商
      malPlaceOrderItem.setSupplierId(Long.valueOf(malGoods.getSupplierId()));
      malPlaceOrderItem.setMinOrderQty(malGoods.getMinOrderQty());

      malPlaceOrderItem.setProtocolId(malGoods.getGoodsInfo().getProtocolId());
      malPlaceOrderItem.setProtocolEntryId(malGoods.getGoodsInfo().getProtocolEntryId());
      malPlaceOrderItem.setProtocolNo(malGoods.getProtocolBillno());

      //库存描述
      malPlaceOrderItem.setStockDesc(malGoods.getStockDesc());

      // Example: tax price 12.50 times quantity 4 gives a goods amount of 50.00.
      malPlaceOrderItem.setGoodsAmount(malGoods.getTaxPrice().multiply(malToPlaceOrderItem.getQty()));
      malPlaceOrderItem.setSupplierId(Long.valueOf(malGoods.getSupplierId()));
      malPlaceOrderItem.setSupplierName(malGoods.getSupplierName());
      //计算附加费
      MalSurchargeInfo malSurchargeInfo = malSurchargeResult.getGoodsIdToSurchargeInfo()
          .get(malToPlaceOrderItem.getGoodsId());
      // The per-unit surcharge stays zero when the goods have no surcharge info.
      BigDecimal perAmount = BigDecimal.ZERO;
      if (malSurchargeInfo != null) {
        // The row surcharge total falls back to zero when the surcharge info holds none.
        malPlaceOrderItem.setExtAmount(
            malSurchargeInfo.getRowTotalExtAmount() == null ? BigDecimal.ZERO
                : malSurchargeInfo.getRowTotalExtAmount());

        perAmount = malSurchargeInfo.getPerAmount();
      }

      // The line's share of the supplier freight falls back to zero when the freight service
      // returned none for the goods.
      BigDecimal avgFreight = malFreightResult.getGoodsIdToAvgFreightMap()
          .get(malToPlaceOrderItem.getGoodsId());

      malPlaceOrderItem.setAvgFreight(avgFreight == null ? BigDecimal.ZERO : avgFreight);

      BigDecimal singleAvgFreight = malFreightResult.getGoodsIdToSingleAvgFreightMap()
          .get(malToPlaceOrderItem.getGoodsId());

      malPlaceOrderItem.setGoodsPrice(malGoods.getTaxPrice());
      // The unit tax price includes the per-unit freight and surcharge. Example: 12.50 + 0.30 +
      // 0.20 = 13.00.
      malPlaceOrderItem.setTaxPrice(malGoods.getTaxPrice()
          .add(singleAvgFreight == null ? BigDecimal.ZERO : singleAvgFreight)
          .add(perAmount)
      );
      // The row tax amount is goods amount plus row surcharge plus row freight. Example: 50.00 +
      // 0.80 + 1.20 = 52.00.
      malPlaceOrderItem.setTaxAmount(
          malPlaceOrderItem.getGoodsAmount().add(malPlaceOrderItem.getExtAmount())
              .add(malPlaceOrderItem.getAvgFreight()));
    }

    return malPlaceOrderItem;
  }

  /**
   * 比价校验
   */
  private String getCompareResult(MalToPlaceOrderItem malToPlaceOrderItem,
      Map<Long, MalGoods> malGoodsMap) {
    // Returns "A" when the goods are missing, there is no compare id or there are no compare
    // prices. It returns "B" when a compare entry for this goods has result "1", and "C"
    // otherwise.
    String res = "A";
    MalGoods malGoods = malGoodsMap.get(malToPlaceOrderItem.getGoodsId());
    if (malGoods != null && malToPlaceOrderItem.getCompareId() != null
        && !ObjectUtils.isEmpty(malGoods.getComparePrices())) {
      for (ComparePriceInfo info : malGoods.getComparePrices()) {
        if (info.getGoodsId().equals(malGoods.getId()) && info.getCompareResult().equals("1")) {
          return "B";
        }
      }
      return "C";
    }
    return res;
  }

  /*
   * 获取商品与物料映射关系
   */
  private Map<Long, Long> getGoodsIdToMaterialIdMap(
      MalToPlaceOrderParam malToPlaceOrderParam, Map<Long, MalGoods> malGoodsMap, Long defaultPurType) {
    //需要添加品类、采购类别
    List<Map<String, Object>> params = new ArrayList<>(
        malToPlaceOrderParam.getMalToPlaceOrderItemList().size());
    // Builds one mapping request per item and rejects the whole order when any requested goods
    // failed to load.
    for (MalToPlaceOrderItem malToPlaceOrderItem : malToPlaceOrderParam.getMalToPlaceOrderItemList()) {
      MalGoods malGoods = malGoodsMap.get(malToPlaceOrderItem.getGoodsId());
      if (malGoods == null) {
        throw new KDBizException(ResManager.loadKDString("商品“{0}”不存在。",
            "MalPlaceOrderServiceImpl_6", "scm-mal-business", malToPlaceOrderItem.getGoodsNumber()));
      }
      Map<String, Object> param = new HashMap<>();
      //取平台原商品字段
      param.put("goodsId", malToPlaceOrderItem.getGoodsId());
      // An empty category id is sent as 0. Any other value must parse as a long.
      param.put("categoryId",
          StringUtils.isEmpty(malGoods.getCategoryId()) ? 0L : Long.parseLong(malGoods.getCategoryId()));
      //标准电商取默认采购类别，取商品业务类型对应的默认采购类别
      param.put("purchaseTypeId", defaultPurType);
      param.put("protocolNo", malGoods.getProtocolBillno());
      params.add(param);
    }
    // The mapping is resolved by the pmm queryProdMaterialMapping service. Its result is cast to a
    // map from goods id to material id, and unmapped goods are absent from it.
    return (Map<Long, Long>) DispatchServiceHelper.invokeBizService("scm", "pmm",
        "IPmmMatMappingService", "queryProdMaterialMapping", new Object[]{params});
  }

  /**
   * 获取业务类型。
   *
   * @param malToPlaceOrderParam 下单参数
   * @param placeOrderDyn        预下单对象
   */
  private Long getBusinessType(MalToPlaceOrderParam malToPlaceOrderParam,
      DynamicObject placeOrderDyn) {

    // Priority order: the request's business type, then the preview object's business type, then
    // the default for mal_order and the preview's bill type, and finally 0.
    if (malToPlaceOrderParam.getBusinessType() != null && malToPlaceOrderParam.getBusinessType() != 0L) {
      return malToPlaceOrderParam.getBusinessType();
    }
    DynamicObject businessTypeDyn = placeOrderDyn.getDynamicObject("businesstype");
    if (businessTypeDyn != null) {
      return businessTypeDyn.getLong("id");
    }
    DynamicObject billType = placeOrderDyn.getDynamicObject("billtype");
    if (billType != null) {
      return BizTypeHelper.getDefaultBizType("mal_order", billType.getLong("id"));
    }

    return 0L;
  }

  /**
   * 检验商品
   */
  @Override
  public MalPlaceOrderValidateResult validateGoodsForPlaceOrder(Map<Long, BigDecimal> goodsIdToQtyMap,
      Map<Long, MalGoods> malGoodsMap, boolean validateMinOrderQty, long orgId) {

    //校验商品
    MalPlaceOrderValidateOption malPlaceOrderValidateOption = new MalPlaceOrderValidateOption();
    // Stock is always checked, the minimum-order check follows the flag, and at most 10 suppliers
    // are allowed.
    malPlaceOrderValidateOption.setValidateMinOrderQty(validateMinOrderQty);
    malPlaceOrderValidateOption.setValidateStock(true);
    malPlaceOrderValidateOption.setMaxSupplierCount(10);

    return validateGoods(goodsIdToQtyMap, malGoodsMap, orgId, malPlaceOrderValidateOption);
  }

  @Override
  public MalPlaceOrderValidateResult validateGoods(Map<Long, BigDecimal> goodsIdToQtyMap,
      Map<Long, MalGoods> malGoodsMap, Long orgId, MalPlaceOrderValidateOption malPlaceOrderValidateOption) {
    // The org is loaded only to put its name into the unsaleable-goods message.
    DynamicObject orgDyn = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
    //校验商品
    MalPlaceOrderValidateResult malPlaceOrderValidateResult = new MalPlaceOrderValidateResult();
    // Suppliers are counted for every loaded goods, including goods that fail the checks below.
    Set<String> supplierIdSet = new HashSet<>(malGoodsMap.size());

    // The unlimited self-run inventory setting is read once for the whole loop.
    boolean selfInventoryUnlimited = MalOrderParamUtil.isSelfInventoryUnlimited();

    // Status and org failures skip the remaining checks for that goods. Price, stock and
    // minimum-quantity failures accumulate, so one goods can appear in invalidProd lists more than
    // once.
    for (MalGoods malGoods : malGoodsMap.values()) {

      supplierIdSet.add(malGoods.getSupplierId());
      //校验供应商、商品状态
      if (!malGoods.validateMallStatus()) {
        malPlaceOrderValidateResult.getInvalidMallStatusProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidMallStatusProdIDList().add(malGoods.getId());
        malPlaceOrderValidateResult.getInvalidProdIDList().add(malGoods.getId());
        continue;
      }

      //校验商品对象对应的申请组织是否可售
      if (!malGoods.validateOrgSaleable(orgId)) {
        malPlaceOrderValidateResult.getInvalidOrgProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidOrgProdIDList().add(malGoods.getId());
        malPlaceOrderValidateResult.getInvalidProdIDList().add(malGoods.getId());
        continue;
      }

      //价格不能小于等于0
      if (malGoods.getTaxPrice().compareTo(BigDecimal.ZERO) <= 0) {
        malPlaceOrderValidateResult.getInvalidPriceProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidPriceProdIDList().add(malGoods.getId());
        malPlaceOrderValidateResult.getInvalidProdIDList().add(malGoods.getId());
      }

      //校验库存
      if (malPlaceOrderValidateOption.isValidateStock()
          && !malGoods.validateStock(goodsIdToQtyMap.get(malGoods.getId()))) {
        malPlaceOrderValidateResult.getInvalidStockProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidStockProdIDList().add(malGoods.getId());
        malPlaceOrderValidateResult.getInvalidProdIDList().add(malGoods.getId());
      }

      //校验自营商品库存
      if (malPlaceOrderValidateOption.isValidateStock() && !selfInventoryUnlimited
          && EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malGoods.getPlatform())
          && !MalBusinessFactory.serviceOf(MalStockService.class)
          .validGoodsStock(malGoods, goodsIdToQtyMap.get(malGoods.getId()))) {
        malPlaceOrderValidateResult.getInvalidStockProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidStockProdIDList().add(malGoods.getId());
        malPlaceOrderValidateResult.getInvalidProdIDList().add(malGoods.getId());
      }

      //校验起订量
      if (malPlaceOrderValidateOption.isValidateMinOrderQty() && malGoods.getMinOrderQty() != null
          && malGoods.getMinOrderQty().compareTo(goodsIdToQtyMap.get(malGoods.getId())) > 0) {
        malPlaceOrderValidateResult.getInvalidMinOrderQtyList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidProdNumberList().add(malGoods.getNumber());
        malPlaceOrderValidateResult.getInvalidMinOrderQtyIDList().add(malGoods.getId());
        malPlaceOrderValidateResult.getInvalidProdIDList().add(malGoods.getId());
      }
    }

    //供应商最大数校验
    if (malPlaceOrderValidateOption.getMaxSupplierCount() > 0
        && supplierIdSet.size() > malPlaceOrderValidateOption.getMaxSupplierCount()) {
      malPlaceOrderValidateResult.getErrorInfos().add(ResManager.loadKDString(
          "最多可对{0}个商家同时下单，请重新选择商品，分批下单", "MalPlaceOrderServiceImpl_20",
          "scm-mal-business",
          malPlaceOrderValidateOption.getMaxSupplierCount()));

    }

    //供应商或商品被下架
    if (!malPlaceOrderValidateResult.getInvalidMallStatusProdNumberList().isEmpty()) {
      // Messages are added in a fixed order: supplier count, status, price, stock, minimum
      // quantity, then org saleability. Each one lists the goods numbers of its failure kind.
      String errorInfo = ResManager.loadKDString(
          "您所选择的商品“{0}”已下架或供应商已被冻结，请联系商家或管理员。", "MalPlaceOrderServiceImpl_15",
          "scm-mal-business",
          String.join(",", malPlaceOrderValidateResult.getInvalidMallStatusProdNumberList()));
      malPlaceOrderValidateResult.getErrorInfos().add(errorInfo);
    }

    //价格异常
    if (!malPlaceOrderValidateResult.getInvalidPriceProdNumberList().isEmpty()) {
      String errorInfo = ResManager.loadKDString("您所选择的商品“{0}”价格异常，请联系商家或管理员。",
          "MalPlaceOrderServiceImpl_16", "scm-mal-business",
          String.join(",", malPlaceOrderValidateResult.getInvalidPriceProdNumberList()));
      malPlaceOrderValidateResult.getErrorInfos().add(errorInfo);
    }

    //库存不足
    if (!malPlaceOrderValidateResult.getInvalidStockProdNumberList().isEmpty()) {
      String errorInfo = ResManager.loadKDString("您所选择的商品“{0}”缺货，请联系商家或管理员。",
          "MalPlaceOrderServiceImpl_17", "scm-mal-business",
          String.join(",", malPlaceOrderValidateResult.getInvalidStockProdNumberList()));
      malPlaceOrderValidateResult.getErrorInfos().add(errorInfo);

    }

    //起订量
    if (!malPlaceOrderValidateResult.getInvalidMinOrderQtyList().isEmpty()) {

      String errorInfo = ResManager.loadKDString("您所选择的商品“{0}”的采购数量未达起订量。",
          "MalPlaceOrderServiceImpl_18", "scm-mal-business",
          String.join(",", malPlaceOrderValidateResult.getInvalidMinOrderQtyList()));
      malPlaceOrderValidateResult.getErrorInfos().add(errorInfo);

    }

    if (!malPlaceOrderValidateResult.getInvalidOrgProdNumberList().isEmpty()) {

      // This message names the org and lists the goods that the org cannot buy.
      String errorInfo = ResManager.loadKDString(
          "您所选择的商品在申请组织【{0}】下不可售，请联系企业采购运营专员处理。商品编码：{1}",
          "MalPlaceOrderServiceImpl_19", "scm-mal-business",
          orgDyn.getString("name"),
          String.join(",", malPlaceOrderValidateResult.getInvalidOrgProdNumberList()));
      malPlaceOrderValidateResult.getErrorInfos().add(errorInfo);

    }

    // The result is returned without throwing, and the caller decides what to do. toPlaceOrder
    // throws whenever errorInfos is non-empty.
    return malPlaceOrderValidateResult;
  }
}
