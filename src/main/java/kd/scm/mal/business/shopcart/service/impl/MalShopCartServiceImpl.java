/*
 * Maintains the current user's shopping cart as rows of the mal_shopcartbill entity: adding goods,
 * reading the cart grouped by supplier, changing one item's quantity and deleting items. Both
 * batch adds follow the same path: check quantities, build MalGoods through batchInstance, run the
 * place-order goods validation, sync non-self-platform goods, then load the user's existing rows
 * for those goods. Rows in org 0 or the current org get their quantity increased, other goods get
 * new rows, both sets are saved with non-strict, right-skipping options, and rows left in other
 * orgs are deleted when the goods are visible. batchAddToCart throws on the first problem, while
 * batchAddToCartHasResult collects one result entry per failing goods id and fires a price-monitor
 * event. A row's org is 0 for visible goods and the current org otherwise, and getCart reads both.
 */
package kd.scm.mal.business.shopcart.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.mal.business.factory.MalBusinessFactory;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateOption;
import kd.scm.mal.business.placeorder.entity.MalPlaceOrderValidateResult;
import kd.scm.mal.business.placeorder.service.impl.MalPlaceOrderServiceImpl;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;
import kd.scm.mal.business.shopcart.service.MalShopCartService;
import kd.scm.mal.business.shopcart.vo.MalAddCartParam;
import kd.scm.mal.business.shopcart.vo.MalCarResultVO;
import kd.scm.mal.business.shopcart.vo.MalCartItemVo;
import kd.scm.mal.business.shopcart.vo.MalCartVo;
import kd.scm.mal.business.shopcart.vo.MalSupplierToCartItemsVo;
import kd.scm.mal.common.addcart.MalAddToCartService;
import kd.scm.mal.common.addcart.impl.MalSelfAddToCart;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;

/**
 * The class keeps no instance state; the user and org come from RequestContext on each call, so
 * results depend on the calling session.
 */
public class MalShopCartServiceImpl implements MalShopCartService {

    /**
     * Used only by deleteCartItems to log who removed which goods.
     */
    private static final Log log = LogFactory.getLog(MalShopCartServiceImpl.class.getName());

    /**
     * Wraps one goods id into a one-element request with an empty goods number and delegates to
     * batchAddToCart, so it throws the same exceptions and saves nothing on failure.
     */
    @Override
    public void addToCart(Long goodsId, String platform, BigDecimal qty) {
        List<MalAddCartParam> malAddCartParams = new ArrayList<>(2);
        MalAddCartParam malAddCartParam = new MalAddCartParam();
        malAddCartParam.setPlatform(platform);
        malAddCartParam.setGoodsNumber("");
        malAddCartParam.setGoodsId(goodsId);
        malAddCartParam.setQty(qty);
        malAddCartParams.add(malAddCartParam);
        batchAddToCart(malAddCartParams);
    }

    /**
     * All-or-nothing: a bad quantity or any validation error throws a KDBizException before
     * anything is synced, saved or deleted.
     */
    @Override
    public void batchAddToCart(List<MalAddCartParam> malAddCartParams) {
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(malAddCartParams.size());
        // Initial capacity only, four times the request count (for example 3 params gives 16
        // buckets after rounding); a goods id that appears twice keeps its last param here while
        // both entries still go into the init list.
        Map<Long, MalAddCartParam> goodsId2AddCartParamMap = new HashMap<>(malAddCartParams.size() << 2);
        // 当前组织
        long currentOrgId = RequestContext.get().getOrgId();
        List<Long> ecGoodsIds = new ArrayList<>(malAddCartParams.size());
        for (MalAddCartParam malAddCartParam : malAddCartParams) {
            // Checked per entry before any goods are loaded, so a single quantity of 0 or -1
            // rejects the whole batch; compareTo is used because BigDecimal equals would also
            // compare scale.
            if (malAddCartParam.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                throw new KDBizException(ResManager.loadKDString("加入购物车的商品数量应大于0。", "MalShopCartServiceImpl_0", "scm-mal-business"));
            }
            // Only goods from platforms other than self are collected; they are synced in
            // afterBatchAddToCart, which runs only after validation has passed.
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malAddCartParam.getPlatform())) {
                // 同步信息
                ecGoodsIds.add(malAddCartParam.getGoodsId());
            }
            goodsId2AddCartParamMap.put(malAddCartParam.getGoodsId(), malAddCartParam);
            malMatGoodsInitParams.add(MalMatGoodsInitParam.buildGeneralParamWithSku(malAddCartParam.getGoodsId(), malAddCartParam.getGoodsNumber(), malAddCartParam.getPlatform(), malAddCartParam.getQty(),
                    "", currentOrgId));
        }

        // The result is keyed by goods id; afterBatchAddToCart relies on that for its lookups and
        // for the goods filter built from keySet.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, false, false);

        // 校验
        MalPlaceOrderValidateResult validateResult = new MalPlaceOrderServiceImpl().validateGoods(new HashMap<>(), malGoodsMap, RequestContext.get().getOrgId(),
                new MalPlaceOrderValidateOption());

        // Messages are joined with a semicolon and a line break, so errors "A" and "B" become "A;"
        // then "B" on the next line.
        if (!validateResult.getErrorInfos().isEmpty()) {
            throw new KDBizException(String.join(";" + System.lineSeparator(), validateResult.getErrorInfos()));
        }

        afterBatchAddToCart(ecGoodsIds, malGoodsMap, goodsId2AddCartParamMap);
    }

    /**
     * Merges the validated goods into the current user's cart; the map's keys decide which
     * existing rows are loaded, and each goods id ends up with either an updated row or a new one.
     */
    private void afterBatchAddToCart(List<Long> ecGoodsIds, Map<Long, MalGoods> malGoodsMap, Map<Long, MalAddCartParam> goodsId2AddCartParamMap) {
        long currentOrgId = RequestContext.get().getOrgId();

        // 同步信息
        MalGoods.syncEcGoodsToGoodsManage(new HashSet<>(ecGoodsIds));

        // Rows are filtered by user and goods only, not by org, so rows stored under other orgs
        // are loaded too and sorted out in the loop below.
        QFilter personFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());
        QFilter goodsFilter = new QFilter("goods", "in", malGoodsMap.keySet());
        DynamicObject[] shopCarts = BusinessDataServiceHelper.load("mal_shopcartbill", "id,goods.id,org.id,qty,taxamount,goodsimg,goodsname,goodsdesc,goodsource,taxprice,unit.id,curr.id,supplier,price,taxrate,org"
                , new QFilter[]{personFilter, goodsFilter});
        Set<Long> needDeleteShopCartIdSet = new HashSet<>(shopCarts.length);
        List<DynamicObject> needUpdateShopCartDyns = new ArrayList<>(shopCarts.length);
        Set<Long> existShopCartGoodsIdSet = new HashSet<>(shopCarts.length);
        for (DynamicObject shopCartDyn : shopCarts) {
            MalGoods malGoods = malGoodsMap.get(shopCartDyn.getLong("goods.id"));
            if (malGoods == null) {
                continue;
            }
            Long orgId = shopCartDyn.getLong("org.id");
            MalAddCartParam malAddCartParam = goodsId2AddCartParamMap.get(malGoods.getId());
            // A row in an org other than 0 and the current one is never updated, and its goods id
            // is not recorded as existing, so a new row is created for it. Example: current org
            // 100, row in org 200, visible goods: the old row is deleted and a new row with org 0
            // is added; for invisible goods the old row is kept and a new one is added in org 100.
            if (orgId != 0 && !orgId.equals(currentOrgId)) {
                if (malGoods.isGoodsVisible()) {
                    // 商品可见时删除其他组织下的购物车记录
                    needDeleteShopCartIdSet.add(shopCartDyn.getLong("id"));
                }
                continue;
            }
            // Rows in org 0 or the current org are updated in place, and recording their goods id
            // here stops a second row being created below.
            needUpdateShopCartDyns.add(updateShopCartDyn(shopCartDyn, malGoods, malAddCartParam));
            existShopCartGoodsIdSet.add(shopCartDyn.getLong("goods.id"));
        }
        // Iterates malGoodsMap rather than the request list, so only goods that batchInstance
        // returned can get a row.
        List<DynamicObject> newShopCartDyns = new ArrayList<>(malGoodsMap.size());
        for (MalGoods malGoods : malGoodsMap.values()) {
            if (!existShopCartGoodsIdSet.contains(malGoods.getId())) {
                newShopCartDyns.add(createNewShopCartDyn(malGoods, goodsId2AddCartParamMap.get(malGoods.getId())));
            }
        }

        // 加入购物车
        OperateOption option = OperateOption.create();
        // 非严格控制模式
        option.setVariableValue("isStrict", "false");
        // 跳过权限校验
        option.setVariableValue("ishasright", String.valueOf(true));
        // Updates are saved first, then new rows, and each save is skipped when its list is empty;
        // every OperationResult is passed to CommonUtil.check.
        if (!needUpdateShopCartDyns.isEmpty()) {
            CommonUtil.check(OperationServiceHelper.executeOperate("save", "mal_shopcartbill", needUpdateShopCartDyns.toArray(new DynamicObject[0]), option));
        }
        if (!newShopCartDyns.isEmpty()) {
            CommonUtil.check(OperationServiceHelper.executeOperate("save", "mal_shopcartbill", newShopCartDyns.toArray(new DynamicObject[0]), option));
        }
        // Deletion runs last, after both saves have been issued, and only for rows in other orgs
        // whose goods are visible.
        if (!needDeleteShopCartIdSet.isEmpty()) {
            DeleteServiceHelper.delete("mal_shopcartbill", new QFilter[]{new QFilter("id", "in", needDeleteShopCartIdSet)});
        }
    }

    /**
     * Builds an unsaved row for the current user dated now; taxamount is the tax price times the
     * requested quantity, for example 12.50 × 4 = 50.00.
     */
    private DynamicObject createNewShopCartDyn(MalGoods malGoods, MalAddCartParam malAddCartParam) {
        DynamicObject shopCartDyn = BusinessDataServiceHelper.newDynamicObject("mal_shopcartbill");
        shopCartDyn.set("qty", malAddCartParam.getQty());
        shopCartDyn.set("goods", malGoods.getProductId());
        shopCartDyn.set("goodsimg", malGoods.getThumbnail());
        shopCartDyn.set("goodsname", malGoods.getProductName());
        shopCartDyn.set("goodsdesc", malGoods.getProductModel());
        shopCartDyn.set("goodsource", malGoods.getProductSource());
        shopCartDyn.set("taxprice", malGoods.getTaxPrice());
        shopCartDyn.set("unit_id", malGoods.getProductUnitID());
        // Reads qty back from the object just set, so the amount uses the same value that is
        // stored.
        shopCartDyn.set("taxamount", malGoods.getTaxPrice().multiply(shopCartDyn.getBigDecimal("qty")));
        shopCartDyn.set("curr_id", malGoods.getCurrency());
        shopCartDyn.set("supplier", malGoods.getSupplierId());
        shopCartDyn.set("price", malGoods.getPrice());
        shopCartDyn.set("taxrate", malGoods.getTaxRate());
        shopCartDyn.set("person", RequestContext.get().getCurrUserId());
        shopCartDyn.set("billdate", new Date());
        // Org is chosen by the same visibility rule as in updateShopCartDyn, which keeps the org-0
        // or current-org filter in getMalCartVo consistent.
        if (malGoods.isGoodsVisible()) {
            // 可见商品不区分组织
            shopCartDyn.set("org", 0L);
        } else {
            shopCartDyn.set("org", RequestContext.get().getOrgId());
        }
        return shopCartDyn;
    }

    /**
     * Adds the requested quantity to the stored one and recomputes the amount at today's tax
     * price: stored 3 plus 2 at 10.00 gives qty 5 and taxamount 50.00. Descriptive fields and
     * prices are refreshed from MalGoods, while goodsource and currency keep their stored values.
     */
    private DynamicObject updateShopCartDyn(DynamicObject shopCartDyn, MalGoods malGoods, MalAddCartParam malAddCartParam) {
        BigDecimal newQty = shopCartDyn.getBigDecimal("qty").add(malAddCartParam.getQty());
        // 已存在则更新
        shopCartDyn.set("qty", newQty);
        shopCartDyn.set("taxamount", newQty.multiply(malGoods.getTaxPrice()));
        shopCartDyn.set("goodsimg", malGoods.getThumbnail());
        shopCartDyn.set("goodsname", malGoods.getProductName());
        shopCartDyn.set("goodsdesc", malGoods.getProductModel());
        shopCartDyn.set("taxprice", malGoods.getTaxPrice());
        shopCartDyn.set("unit_id", malGoods.getProductUnitID());
        shopCartDyn.set("supplier", malGoods.getSupplierId());
        shopCartDyn.set("price", malGoods.getPrice());
        shopCartDyn.set("taxrate", malGoods.getTaxRate());
        // Rewrites the org on every update, so a row kept under the current org moves to org 0
        // once its goods are visible, and moves back when they are not.
        if (malGoods.isGoodsVisible()) {
            // 可见商品不区分组织
            shopCartDyn.set("org", 0L);
        } else {
            shopCartDyn.set("org", RequestContext.get().getOrgId());
        }

        return shopCartDyn;
    }

    /**
     * 获取购物车数据
     *
     * @param receiptId 收货地址ID
     * @return {@link MalCartVo}
     */
    @Override
    public MalCartVo getCart(Long receiptId) {
        // Both null and 0 mean no address was chosen; the default receipt's id is used and
        // getMalCartVo then loads that receipt again by id.
        if (receiptId == null || receiptId == 0L) {
            // 获取默认收货地址
            receiptId = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt().getReceiptId();
        }
        return getMalCartVo(receiptId);
    }

    /**
     * Resolves the receipt, reads the user's cart rows grouped by supplier, rebuilds each goods
     * item through MalGoods with the receipt's admin division, and attaches every item to its
     * supplier group.
     */
    private MalCartVo getMalCartVo(Long receiptId) {
        MalCartVo malCartVo = new MalCartVo();
        // 校验收货地址参数是否有效
        MalReceipt malReceipt;
        // Repeats the empty check, and an id that resolves to no receipt also falls back to the
        // default, so malReceipt is taken from one of the two service calls either way.
        if (receiptId == null || receiptId == 0L) {
            // 获取默认收货地址
            malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt();
        } else {
            malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getReceiptById(receiptId);
            if (malReceipt == null) {
                malReceipt = MalBusinessFactory.serviceOf(MalReceiptService.class).getDetaultReceipt();
            }
        }
        malCartVo.setMalReceipt(malReceipt);

        // 查询购物车列表
        Map<Long, MalSupplierToCartItemsVo> supplierIdToSupplierToCartItemsVoMap = new LinkedHashMap<>();
        // Only goods.id, goods.unit.id, qty, supplier and goodsource are used below; the other
        // selected fields are not read in this method.
        String selectFields = "id,goods.id,goods.thumbnail,goods.number,remark,goods.name,goods.model,goodsdesc,stockqty,taxprice,qty," +
                "goods.unit.id,taxamount,goodsource,supplier.id,supplier.number,supplier.name,org";
        // Rows without a goods number are skipped, and only org 0 and the current org are read,
        // which matches how the add methods assign org.
        QFilter qFilter = new QFilter("person.id", "=", RequestContext.get().getCurrUserId())
                .and("goods.number", "is not null", null)
                .and("org.id", "in", Arrays.asList(0L, RequestContext.get().getOrgId()));
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>();
        Map<Long, BigDecimal> goodsIdToQtyMap = new HashMap<>();
        // try-with-resources closes the DataSet; rows come sorted by supplier and then goods
        // number, and the LinkedHashMap keeps suppliers in that order.
        try (DataSet shopCartDataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),
                "mal_shopcartbill", selectFields, new QFilter[]{qFilter}, "supplier,goods.number asc")) {
            for (Row shopCartRow : shopCartDataSet) {
                Long supplierId = shopCartRow.getLong("supplier.id");
                MalSupplierToCartItemsVo malSupplierToCartItemsVo = supplierIdToSupplierToCartItemsVoMap.get(supplierId);
                // Platform and its display name come from the first row seen for each supplier, so
                // a supplier whose rows span several platforms shows only the first one.
                if (malSupplierToCartItemsVo == null) {
                    malSupplierToCartItemsVo = new MalSupplierToCartItemsVo();
                    malSupplierToCartItemsVo.setSupplierId(supplierId);
                    malSupplierToCartItemsVo.setSupplierName(shopCartRow.getString("supplier.name"));
                    String platform = shopCartRow.getString("goodsource");
                    malSupplierToCartItemsVo.setPlatform(platform);
                    malSupplierToCartItemsVo.setPlatformName(EcPlatformEnum.fromVal(platform).getName());
                }
                // Runs for every row, even when the group already exists; the repeated put keeps
                // the same object and does not change the LinkedHashMap order.
                supplierIdToSupplierToCartItemsVoMap.put(supplierId, malSupplierToCartItemsVo);
                MalMatGoodsInitParam malMatGoodsInitParam = MalMatGoodsInitParam.buildGeneralParam(shopCartRow.getLong("goods.id"), shopCartRow.getString("goodsource"),
                        shopCartRow.getBigDecimal("qty"), malReceipt.getAdmindivisionId(), RequestContext.get().getOrgId());
                malMatGoodsInitParams.add(malMatGoodsInitParam);
                // The cart quantity is kept per goods id; if two rows share a goods id, the later
                // row's quantity wins.
                goodsIdToQtyMap.put(shopCartRow.getLong("goods.id"), shopCartRow.getBigDecimal("qty"));
            }
        }
        // Built with the first flag true, unlike the add methods; items are later matched by the
        // goods' own supplier id, not by the row's supplier.
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, true, false);

        // Goods with a blank supplier id, or one that no row's supplier matches, are left out of
        // the cart, and item order follows malGoodsMap iteration rather than the query sort.
        for (MalGoods malGoods : malGoodsMap.values()) {
            String supplierId = malGoods.getSupplierId();
            if (StringUtils.isBlank(supplierId)) {
                continue;
            }
            MalSupplierToCartItemsVo malSupplierToCartItemsVo = supplierIdToSupplierToCartItemsVoMap.get(Long.valueOf(supplierId));
            if (malSupplierToCartItemsVo != null) {
                MalCartItemVo cartItemVo = createCartItemVo(malGoods, goodsIdToQtyMap);
                malSupplierToCartItemsVo.getMalCartItemVoList().add(cartItemVo);
            }
        }

        // Suppliers whose goods all fell out above still appear, each with an empty item list.
        malCartVo.setMalSupplierToCartItemsVoList(new ArrayList<>(supplierIdToSupplierToCartItemsVoMap.values()));
        return malCartVo;
    }

    /**
     * Status flags are computed fresh from MalGoods on every read, not taken from the stored row.
     */
    private MalCartItemVo createCartItemVo(MalGoods malGoods, Map<Long, BigDecimal> goodsIdToQtyMap) {
        MalCartItemVo malCartItemVo = new MalCartItemVo();
        malCartItemVo.setPlatform(malGoods.getPlatform());
        malCartItemVo.setGoodsId(malGoods.getId());
        malCartItemVo.setGoodsName(malGoods.getName());
        malCartItemVo.setGoodsNumber(malGoods.getNumber());
        malCartItemVo.setThumbnail(malGoods.getThumbnail());
        malCartItemVo.setStockDesc(malGoods.getStockDesc());
        malCartItemVo.setMallStatusValid(malGoods.validateMallStatus());
        malCartItemVo.setOrgSaleable(malGoods.validateOrgSaleable(RequestContext.get().getOrgId()));
        // Stock is checked for one unit, not for the cart quantity, so an item with 5 in the cart
        // and 2 in stock still reports inStock as true.
        malCartItemVo.setInStock(malGoods.validateStock(BigDecimal.ONE));
        malCartItemVo.setMinOrderQty(malGoods.getMinOrderQty());
        malCartItemVo.setTaxPrice(malGoods.getTaxPrice());
        // Null when the goods id had no cart row in this read.
        malCartItemVo.setQty(goodsIdToQtyMap.get(malGoods.getId()));
        return malCartItemVo;
    }

    /**
     * 修改购物车商品数量
     *
     * @param goodsId  商品ID
     * @param platform 平台
     * @param qty      数量
     */
    @Override
    public void modifyCartItemQty(Long goodsId, String platform, BigDecimal qty) {
        // Null arguments and a goods id with no cart row for the user both return silently without
        // saving anything.
        if (qty == null || goodsId == null) {
            return;
        }
        QFilter filter = new QFilter("goods.id", "=", goodsId).and("person.id", "=", RequestContext.get().getCurrUserId());
        // The filter has no org condition, so loadSingle reads the user's single row for this
        // goods id across orgs.
        DynamicObject cartDyn = BusinessDataServiceHelper.loadSingle("mal_shopcartbill", "qty,taxamount", new QFilter[]{filter});
        if (cartDyn == null) {
            return;
        }
        BigDecimal oldQty = cartDyn.getBigDecimal("qty");

        MalAddToCartService selfService = new MalSelfAddToCart();
        // For the self platform only the difference is passed to MalSelfAddToCart: from 5 to 3
        // calls addCart with -2, and cartDyn is saved below as it was loaded.
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(platform)) {
            selfService.addCart(goodsId, qty.subtract(oldQty));
        } else {
            cartDyn.set("qty", qty);
            // The tax price comes from MalGoods built with null admin division and org; taxamount
            // is the new qty times that price, for example 7 × 3.00 = 21.00.
            MalGoods malGoods = MalGoods.of(MalMatGoodsInitParam.buildGeneralParam(goodsId, platform, qty, null, null), false, false);
            cartDyn.set("taxamount", qty.multiply(malGoods.getTaxPrice()));
        }
        // Both branches end here, so the loaded row is always saved.
        SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[]{cartDyn});
    }

    /**
     * Deletes the current user's rows for the given goods in every org; an empty id list simply
     * matches nothing.
     */
    @Override
    public void deleteCartItems(List<Long> goodsIds) {
        QFilter qFilter = new QFilter("goods.id", "in", goodsIds)
                .and("person.id", "=", RequestContext.get().getCurrUserId());
        log.info("{}删除购物车商品：{}", RequestContext.get().getCurrUserId(), goodsIds);
        DeleteServiceHelper.delete("mal_shopcartbill", new QFilter[]{qFilter});
    }


    /**
     * Same merge as batchAddToCart, but failures become MalCarResultVO entries instead of
     * exceptions; the returned list holds only failures, so an empty list means no rejection was
     * recorded.
     */
    @Override
    public List<MalCarResultVO> batchAddToCartHasResult(List<MalAddCartParam> malAddCartParams) {
        List<MalMatGoodsInitParam> malMatGoodsInitParams = new ArrayList<>(malAddCartParams.size());
        Map<Long, MalAddCartParam> goodsId2AddCartParamMap = new HashMap<>(malAddCartParams.size() << 2);
        // Collects one entry per rejection; one goods id can gather several entries when it fails
        // more than one check.
        List<MalCarResultVO> resultList = new ArrayList<>(16);
        // 当前组织
        long currentOrgId = RequestContext.get().getOrgId();
        List<Long> ecGoodsIds = new ArrayList<>(malAddCartParams.size());
        List<Long> goodsIds = new ArrayList<>(malAddCartParams.size());
        for (MalAddCartParam malAddCartParam : malAddCartParams) {
            // A bad quantity is reported with the caller's goods number and the entry is skipped,
            // so that goods is neither built, validated nor saved.
            if (malAddCartParam.getQty().compareTo(BigDecimal.ZERO) <= 0) {
                String message = ResManager.loadKDString("加入购物车的商品数量应大于0。", "MalShopCartServiceImpl_0", "scm-mal-business");
                resultList.add(createMalCarResultVO(malAddCartParam.getGoodsId(), null, malAddCartParam.getGoodsNumber(), message));
                continue;
            }
            if (!EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(malAddCartParam.getPlatform())) {
                // 同步信息
                ecGoodsIds.add(malAddCartParam.getGoodsId());
            }
            goodsId2AddCartParamMap.put(malAddCartParam.getGoodsId(), malAddCartParam);
            malMatGoodsInitParams.add(MalMatGoodsInitParam.buildGeneralParamWithSku(malAddCartParam.getGoodsId(), malAddCartParam.getGoodsNumber(), malAddCartParam.getPlatform(), malAddCartParam.getQty(),
                    "", currentOrgId));
            // goodsIds holds the ids still accepted; each addError call below removes rejected ids
            // from it, and it later drives the row query and the creation loop.
            goodsIds.add(malAddCartParam.getGoodsId());
        }
        // 待加入购物车的商品
        Map<Long, MalGoods> malGoodsMap = MalGoods.batchInstance(malMatGoodsInitParams, false, false);
        // 校验
        MalPlaceOrderValidateResult malPlaceOrderValidateResult = new MalPlaceOrderServiceImpl().validateGoods(new HashMap<>(), malGoodsMap, RequestContext.get().getOrgId(),
                new MalPlaceOrderValidateOption());
        // Loaded only to put the org name into the org-saleability message.
        DynamicObject orgDyn = BusinessDataServiceHelper.loadSingle(RequestContext.get().getOrgId(), "bos_org");
        // Each category adds one result entry per listed goods id and removes that id from
        // goodsIds; a failing goods id does not stop the others.
        if (!malPlaceOrderValidateResult.getErrorInfos().isEmpty()) {
            // 【失效】您所选择的商品已下架或供应商已被冻结，请联系商家或管理员。
            if (!malPlaceOrderValidateResult.getInvalidMallStatusProdIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品已下架或供应商已被冻结，请联系商家或管理员。", "MalShopCartServiceImpl_1", "scm-mal-business");
                // addError returns the list it was given, so this reassignment keeps the same list
                // object.
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidMallStatusProdIDList(), message, goodsIds);
            }
            // 【无效】您所选择的商品价格异常，请联系商家或管理员
            if (!malPlaceOrderValidateResult.getInvalidPriceProdIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品价格异常，请联系商家或管理员。", "MalShopCartServiceImpl_2", "scm-mal-business");
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidPriceProdIDList(), message, goodsIds);
            }
            // 【无效】您所选择的商品缺货，请联系商家或管理员
            if (!malPlaceOrderValidateResult.getInvalidStockProdIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品缺货，请联系商家或管理员。", "MalShopCartServiceImpl_3", "scm-mal-business");
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidStockProdIDList(), message, goodsIds);
            }
            // 【无效】您所选择的商品的采购数量未达起订量
            if (!malPlaceOrderValidateResult.getInvalidMinOrderQtyIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品的采购数量未达起订量。", "MalShopCartServiceImpl_4", "scm-mal-business");
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidMinOrderQtyIDList(), message, goodsIds);
            }
            if (!malPlaceOrderValidateResult.getInvalidOrgProdIDList().isEmpty()) {
                String message = ResManager.loadKDString("您所选择的商品在申请组织【{0}】下不可售，请联系企业采购运营专员处理。", "MalShopCartServiceImpl_5", "scm-mal-business",
                        orgDyn.getString("name"));
                goodsIds = addError(resultList, malPlaceOrderValidateResult.getInvalidOrgProdIDList(), message, goodsIds);
            }
        }
        // When every goods id was rejected, the method returns before syncing, saving or firing
        // the price event.
        if (goodsIds.size() == 0) {
            return resultList;
        }
        // 同步信息
        MalGoods.syncEcGoodsToGoodsManage(new HashSet<>(ecGoodsIds));

        QFilter personFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());
        // Filtering on goodsIds rather than malGoodsMap keys means rows of rejected goods are
        // never loaded, updated or deleted.
        QFilter goodsFilter = new QFilter("goods", "in", goodsIds);
        DynamicObject[] shopCarts = BusinessDataServiceHelper.load("mal_shopcartbill", "id,goods.id,org.id,qty,taxamount,goodsimg,goodsname,goodsdesc,goodsource,taxprice,unit.id,curr.id,supplier,price,taxrate,org"
                , new QFilter[]{personFilter, goodsFilter});
        Set<Long> needDeleteShopCartIdSet = new HashSet<>(shopCarts.length);
        List<DynamicObject> needUpdateShopCartDyns = new ArrayList<>(shopCarts.length);
        Set<Long> existShopCartGoodsIdSet = new HashSet<>(shopCarts.length);
        for (DynamicObject shopCartDyn : shopCarts) {
            MalGoods malGoods = malGoodsMap.get(shopCartDyn.getLong("goods.id"));
            if (malGoods == null) {
                continue;
            }
            Long orgId = shopCartDyn.getLong("org.id");
            MalAddCartParam malAddCartParam = goodsId2AddCartParamMap.get(malGoods.getId());
            // Same org rule as afterBatchAddToCart: rows from another org are deleted for visible
            // goods and kept otherwise, and either way a new row is created.
            if (orgId != 0 && !orgId.equals(currentOrgId)) {
                if (malGoods.isGoodsVisible()) {
                    // 商品可见时删除其他组织下的购物车记录
                    needDeleteShopCartIdSet.add(shopCartDyn.getLong("id"));
                }
                continue;
            }
            needUpdateShopCartDyns.add(updateShopCartDyn(shopCartDyn, malGoods, malAddCartParam));
            existShopCartGoodsIdSet.add(shopCartDyn.getLong("goods.id"));
        }
        List<DynamicObject> newShopCartDyns = new ArrayList<>(malGoodsMap.size());
        // Only ids that are still in goodsIds get new rows, one per goods. Every remaining id passed into
        // batchInstance, so a missing entry from malGoodsMap is not expected here.
        for (Long goodsid : goodsIds) {
            MalGoods malGoods = malGoodsMap.get(goodsid);
            if (existShopCartGoodsIdSet.add(malGoods.getId())) {
                newShopCartDyns.add(createNewShopCartDyn(malGoods, goodsId2AddCartParamMap.get(malGoods.getId())));
            }
        }

        // 加入购物车
        OperateOption option = OperateOption.create();
        // 非严格控制模式
        option.setVariableValue("isStrict", "false");
        // 跳过权限校验
        option.setVariableValue("ishasright", String.valueOf(true));
        OperationResult result;
        // A failed save is recorded in resultList without throwing, and the later saves and the
        // delete still run.
        if (!needUpdateShopCartDyns.isEmpty()) {
            result = OperationServiceHelper.executeOperate("save", "mal_shopcartbill",
                    needUpdateShopCartDyns.toArray(new DynamicObject[0]), option);
            // 追加错误集合和重新赋集合
            addError(resultList, ecGoodsIds, result);
        }
        if (!newShopCartDyns.isEmpty()) {
            result = OperationServiceHelper.executeOperate("save", "mal_shopcartbill",
                    newShopCartDyns.toArray(new DynamicObject[0]), option);
            // 追加错误集合和重新赋集合
            addError(resultList, ecGoodsIds, result);
        }
        // Runs regardless of any save errors above.
        if (!needDeleteShopCartIdSet.isEmpty()) {
            DeleteServiceHelper.delete("mal_shopcartbill", new QFilter[]{new QFilter("id", "in", needDeleteShopCartIdSet)});
        }
        // 触发价格监控事件
        Map<String, Object> dataMap = new HashMap<>(16);
        // ecGoodsIds has had failed save ids removed, and the event fires even when the list is
        // empty, for example when every goods came from the self platform.
        dataMap.put("goodsIds", ecGoodsIds);
        // The payload is the map serialized as JSON, with a single goodsIds key holding the list.
        EventServiceHelper.triggerEventSubscribe("pmm_ecgoods.pricemonitor", SerializationUtils.toJsonString(dataMap));
        return resultList;
    }

    /**
     * 追加错误集合和重新赋集合
     *
     * @param resultList  结果列表
     * @param ecGoodsIds  电商商品id
     * @param result      结果
     */
    private void addError(List<MalCarResultVO> resultList, List<Long> ecGoodsIds, OperationResult result) {
        // Only when getAllErrorInfo has entries does it walk getAllErrorOrValidateInfo, and it
        // records every info from that wider list.
        if (result.getAllErrorInfo() != null && result.getAllErrorInfo().size() != 0){
            // Each entry's pk value is parsed as a Long and used as the goods id; Long.valueOf
            // makes remove resolve to List.remove(Object), deleting the first equal element rather
            // than an element at that index.
            for (IOperateInfo op : result.getAllErrorOrValidateInfo()) {
                // 设置失败对象
                resultList.add(createMalCarResultVO(Long.parseLong(op.getPkValue().toString()), null, null, op.getMessage()));
                // 非错误商品重新赋值集合
                ecGoodsIds.remove(Long.valueOf(op.getPkValue().toString()));
            }
        }
    }

    /**
     * Goods name is null at every call site in this class, and goods number is set only for
     * bad-quantity entries.
     */
    private MalCarResultVO createMalCarResultVO(Long goodsId, String goodsName, String goodsNumber, String errorMessage) {
        MalCarResultVO resultVo = new MalCarResultVO();
        resultVo.setGoodsId(goodsId);
        resultVo.setGoodsName(goodsName);
        resultVo.setGoodsNumber(goodsNumber);
        resultVo.setErrorMessage(errorMessage);
        return resultVo;
    }

    /**
     * 添加错误
     *
     * @param resultList  结果列表
     * @param dataList    出错商品id
     * @param message     消息
     * @param ecGoodsIds  商品id
     */
    private List<Long> addError(List<MalCarResultVO> resultList, List<Long> dataList, String message, List<Long> ecGoodsIds) {
        // goodsId is a Long, so remove(Object) applies and deletes one occurrence: [1, 2, 2] with
        // dataList [2] becomes [1, 2], giving goods 2 one result entry while it stays in the list.
        for (Long goodsId : dataList) {
            resultList.add(createMalCarResultVO(goodsId, null, null, message));
            ecGoodsIds.remove(goodsId);
        }
        // Returns the same list it modified, not a copy.
        return ecGoodsIds;
    }

}
