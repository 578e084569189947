// Stand-in for the common library's grouped platform API calls (kd.scm.common): answered by the stand-in platform servers.
package kd.scm.common.helper.apiconnector.api.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.common.ecapi.entity.ImageInfo;
import kd.scm.common.ecapi.entity.PriceInfo;
import kd.scm.common.ecapi.entity.StockInfo;
import kd.scm.common.helper.apiconnector.api.EcPlatformServer;

/**
 * Every map is keyed by platform code; "common_params" holds the parameters shared by all platforms. A platform
 * without a catalogue gives no answer (it is absent from the result).
 */
public class EcGroupApiUtil {

    private static final String COMMON_PARAMS = "common_params";
    private static final String IN_STOCK = "有货";
    private static final String OUT_OF_STOCK = "无货";

    /** Freight per platform: the fee of the platform's rule unless the goods amount reaches its threshold. */
    public static Map<String, BigDecimal> getEcFreight(Map<String, Object> params) {
        Map<String, BigDecimal> res = new HashMap<>();
        for (Map.Entry<String, Object> platformEntry : params.entrySet()) {
            if (COMMON_PARAMS.equals(platformEntry.getKey())) {
                continue;
            }
            String platform = platformEntry.getKey();
            Map<?, ?> skuNums = (Map<?, ?>) ((Map<?, ?>) platformEntry.getValue()).get("skuNums");
            Map<String, BigDecimal> qtyBySku = new HashMap<>();
            for (Map.Entry<?, ?> skuNum : skuNums.entrySet()) {
                Object qty = skuNum.getValue() instanceof Map ? ((Map<?, ?>) skuNum.getValue()).get("buyNum")
                        : skuNum.getValue();
                qtyBySku.put(String.valueOf(skuNum.getKey()), new BigDecimal(String.valueOf(qty)));
            }
            Map<String, DynamicObject> goodsBySku = EcPlatformServer.catalogue(platform, qtyBySku.keySet());
            BigDecimal amount = BigDecimal.ZERO;
            for (Map.Entry<String, BigDecimal> entry : qtyBySku.entrySet()) {
                DynamicObject goods = goodsBySku.get(entry.getKey());
                if (goods == null) {
                    throw new KDBizException("商品" + entry.getKey() + "不存在。");
                }
                amount = amount.add(goods.getBigDecimal("taxprice").multiply(entry.getValue()));
            }
            BigDecimal freight = EcPlatformServer.freight(platform, amount);
            if (freight != null) {
                res.put(platform, freight);
            }
        }
        return res;
    }

    public static Map<String, Map<String, PriceInfo>> getEcPrice(Map<String, Object> params) {
        Map<String, Map<String, PriceInfo>> res = new HashMap<>();
        for (Map.Entry<String, Object> platformEntry : params.entrySet()) {
            String platform = platformEntry.getKey();
            if (COMMON_PARAMS.equals(platform) || !EcPlatformServer.hasCatalogue(platform)) {
                continue;
            }
            List<?> skuIds = (List<?>) ((Map<?, ?>) platformEntry.getValue()).get("skuIds");
            Map<String, PriceInfo> prices = new HashMap<>();
            for (DynamicObject goods : EcPlatformServer.catalogue(platform, strings(skuIds)).values()) {
                prices.put(goods.getString("sku"), new PriceInfo(goods.getString("sku"), goods.getBigDecimal("taxprice"),
                        goods.getBigDecimal("price"), goods.getBigDecimal("ecprice"), goods.getBigDecimal("taxrate")));
            }
            res.put(platform, prices);
        }
        return res;
    }

    /** Stock per SKU: "有货" when the catalogue stock covers the asked quantity, otherwise "无货". */
    public static Map<String, Map<String, StockInfo>> getEcStock(Map<String, Map<String, Object>> stockParam,
            String addressId) {
        Map<String, Map<String, StockInfo>> res = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> platformEntry : stockParam.entrySet()) {
            String platform = platformEntry.getKey();
            if (!EcPlatformServer.hasCatalogue(platform)) {
                continue;
            }
            Map<String, StockInfo> stocks = new HashMap<>();
            Map<String, DynamicObject> goodsBySku = EcPlatformServer.catalogue(platform, platformEntry.getValue().keySet());
            for (Map.Entry<String, DynamicObject> goods : goodsBySku.entrySet()) {
                Object asked = platformEntry.getValue().get(goods.getKey());
                BigDecimal qty = asked == null ? BigDecimal.ONE : new BigDecimal(String.valueOf(asked));
                StockInfo stockInfo = new StockInfo();
                stockInfo.setGoodsId(goods.getKey());
                stockInfo.setStockStateDesc(goods.getValue().getBigDecimal("stock").compareTo(qty) >= 0
                        && goods.getValue().getBigDecimal("stock").signum() > 0 ? IN_STOCK : OUT_OF_STOCK);
                stocks.put(goods.getKey(), stockInfo);
            }
            res.put(platform, stocks);
        }
        return res;
    }

    /** Goods details, one SKU per platform ("skuId"); an unknown SKU is absent from its platform's map. */
    public static Map<String, Map<String, GoodsInfo>> getEcProdDetail(Map<String, Object> params) {
        Map<String, Map<String, GoodsInfo>> res = new HashMap<>();
        for (Map.Entry<String, Object> platformEntry : params.entrySet()) {
            String platform = platformEntry.getKey();
            if (COMMON_PARAMS.equals(platform) || !EcPlatformServer.hasCatalogue(platform)) {
                continue;
            }
            String sku = String.valueOf(((Map<?, ?>) platformEntry.getValue()).get("skuId"));
            Map<String, GoodsInfo> details = new HashMap<>();
            for (DynamicObject goods : EcPlatformServer.catalogue(platform, Collections.singletonList(sku)).values()) {
                details.put(goods.getString("sku"), toGoodsInfo(platform, goods));
            }
            res.put(platform, details);
        }
        return res;
    }

    public static Map<String, Map<String, List<ImageInfo>>> getEcSkuImgMap(Map<String, List<String>> imgParams) {
        Map<String, Map<String, List<ImageInfo>>> res = new HashMap<>();
        for (Map.Entry<String, List<String>> platformEntry : imgParams.entrySet()) {
            Map<String, List<ImageInfo>> images = new HashMap<>();
            for (DynamicObject goods : EcPlatformServer.catalogue(platformEntry.getKey(), platformEntry.getValue()).values()) {
                images.put(goods.getString("sku"), EcPlatformServer.images(goods));
            }
            res.put(platformEntry.getKey(), images);
        }
        return res;
    }

    public static Map<String, Map<String, String>> getEcSkuStateMap(Map<String, List<String>> skuIdsByPlatform) {
        Map<String, Map<String, String>> res = new HashMap<>();
        for (Map.Entry<String, List<String>> platformEntry : skuIdsByPlatform.entrySet()) {
            Map<String, String> states = new HashMap<>();
            for (DynamicObject goods : EcPlatformServer.catalogue(platformEntry.getKey(), platformEntry.getValue()).values()) {
                states.put(goods.getString("sku"), goods.getString("state"));
            }
            res.put(platformEntry.getKey(), states);
        }
        return res;
    }

    private static GoodsInfo toGoodsInfo(String platform, DynamicObject goods) {
        GoodsInfo info = new GoodsInfo();
        info.setProductNumber(goods.getString("sku"));
        info.setProductSource(platform);
        info.setProductName(goods.getString("name"));
        info.setProductModel(goods.getString("model"));
        info.setProductDesc(goods.getString("description"));
        info.setProductDetail(goods.getString("detail"));
        List<ImageInfo> images = EcPlatformServer.images(goods);
        if (!images.isEmpty()) {
            info.setProductImgPath(images.get(0).getImgPath());
        }
        info.setSupplier(goods.getString("supplier"));
        info.setSupplierId(goods.getLong("supplierid"));
        info.setProductUnitID(goods.getString("unit"));
        info.setCategoryId(goods.getString("category"));
        info.setCategoryNumber(goods.getString("categorynumber"));
        info.setCategoryName(goods.getString("categoryname"));
        info.setBrandId(goods.getString("brand"));
        info.setTaxRate(goods.getBigDecimal("taxrate"));
        info.setPrice(goods.getBigDecimal("price"));
        info.setTaxPrice(goods.getBigDecimal("taxprice"));
        info.setShopPrice(goods.getBigDecimal("ecprice"));
        info.setMallStatus(goods.getString("state"));
        return info;
    }

    private static List<String> strings(List<?> values) {
        List<String> res = new ArrayList<>();
        for (Object value : values) {
            res.add(String.valueOf(value));
        }
        return res;
    }
}
