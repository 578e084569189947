// Stand-in only: the e-commerce platforms' servers, answering from catalogue, freight rule and order rows in the store.
package kd.scm.common.helper.apiconnector.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.ImageInfo;

/**
 * Catalogue rows (stub_ecgoods) hold each platform's goods; freight rules (stub_ecfreight) the threshold and
 * fee of each platform; submitted orders are stored as stub_ecorder rows.
 */
public class EcPlatformServer {

    public static final String CATALOGUE = "stub_ecgoods";
    private static final String FREIGHT_RULE = "stub_ecfreight";
    private static final String ORDER = "stub_ecorder";
    private static final String CATALOGUE_FIELDS = "id,platform,sku,name,model,description,detail,price,taxprice,"
            + "ecprice,taxrate,stock,state,images,supplier,supplierid,unit,category,categorynumber,categoryname,brand";
    private static final BigDecimal FIRST_ORDER_ID = new BigDecimal(1000001);

    /** Whether the platform has a catalogue at all (an unknown platform gives no answer). */
    public static boolean hasCatalogue(String platform) {
        return !QueryServiceHelper.query(CATALOGUE, "id", new QFilter[]{new QFilter("platform", "=", platform)})
                .isEmpty();
    }

    /** The platform's catalogue rows of the given SKUs, by SKU; unknown SKUs are absent. */
    public static Map<String, DynamicObject> catalogue(String platform, Collection<String> skus) {
        Map<String, DynamicObject> res = new LinkedHashMap<>();
        QFilter filter = new QFilter("platform", "=", platform).and("sku", "in", new ArrayList<>(skus));
        for (DynamicObject row : QueryServiceHelper.query(CATALOGUE, CATALOGUE_FIELDS, new QFilter[]{filter})) {
            res.put(row.getString("sku"), row);
        }
        return res;
    }

    /** The catalogue's images of a SKU, in display order: the first is the main image (orderSort 1). */
    public static List<ImageInfo> images(DynamicObject row) {
        List<ImageInfo> res = new ArrayList<>();
        String images = row.getString("images");
        if (images != null) {
            for (String path : images.split(",")) {
                if (!path.trim().isEmpty()) {
                    res.add(new ImageInfo(path.trim(), res.size() + 1));
                }
            }
        }
        return res;
    }

    /** The freight of an order amount under the platform's rule, or null when the platform has no rule. */
    public static BigDecimal freight(String platform, BigDecimal amount) {
        DynamicObjectCollection rules = QueryServiceHelper.query(FREIGHT_RULE, "threshold,fee",
                new QFilter[]{new QFilter("platform", "=", platform)});
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        return amount.compareTo(rule.getBigDecimal("threshold")) >= 0 ? BigDecimal.ZERO : rule.getBigDecimal("fee");
    }

    /**
     * Submits an order: checks every SKU and its stock, takes the quantities from the stock, stores the order and
     * answers its id, totals, freight and SKU lines.
     */
    static Map<String, Object> submitOrder(String platform, Map<String, Object> params) {
        JSONArray skus = JSON.parseArray(String.valueOf(params.get("sku")));
        Map<String, BigDecimal> qtyBySku = new LinkedHashMap<>();
        Map<String, Object> skuIdBySku = new HashMap<>();
        for (int i = 0; i < skus.size(); i++) {
            JSONObject sku = skus.getJSONObject(i);
            String skuId = String.valueOf(sku.get("skuId"));
            qtyBySku.put(skuId, qtyBySku.getOrDefault(skuId, BigDecimal.ZERO).add(sku.getBigDecimal("num")));
            skuIdBySku.put(skuId, sku.get("skuId"));
        }
        QFilter filter = new QFilter("platform", "=", platform).and("sku", "in", new ArrayList<>(qtyBySku.keySet()));
        Map<String, DynamicObject> goodsBySku = new HashMap<>();
        for (DynamicObject goods : BusinessDataServiceHelper.load(CATALOGUE, CATALOGUE_FIELDS, new QFilter[]{filter})) {
            goodsBySku.put(goods.getString("sku"), goods);
        }
        BigDecimal nakedTotal = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> entry : qtyBySku.entrySet()) {
            DynamicObject goods = goodsBySku.get(entry.getKey());
            if (goods == null) {
                return error("3001", "商品" + entry.getKey() + "不存在。");
            }
            if (goods.getBigDecimal("stock").compareTo(entry.getValue()) < 0) {
                return error("3002", "商品" + entry.getKey() + "库存不足。");
            }
            BigDecimal taxPrice = goods.getBigDecimal("taxprice");
            BigDecimal price = goods.getBigDecimal("price");
            nakedTotal = nakedTotal.add(price.multiply(entry.getValue()));
            total = total.add(taxPrice.multiply(entry.getValue()));
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("skuId", skuIdBySku.get(entry.getKey()));
            line.put("num", entry.getValue());
            line.put("price", taxPrice);
            line.put("taxPrice", taxPrice.subtract(price));
            line.put("tax", goods.getBigDecimal("taxrate"));
            lines.add(line);
        }
        for (Map.Entry<String, BigDecimal> entry : qtyBySku.entrySet()) {
            DynamicObject goods = goodsBySku.get(entry.getKey());
            goods.set("stock", goods.getBigDecimal("stock").subtract(entry.getValue()));
        }
        SaveServiceHelper.save(goodsBySku.values().toArray(new DynamicObject[0]));
        BigDecimal freight = freight(platform, total);
        freight = freight == null ? BigDecimal.ZERO : freight;
        String orderId = nextOrderId();
        saveOrder(platform, orderId, params, nakedTotal, total, freight, lines);

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("jdOrderId", orderId);
        result.put("orderNakedPrice", nakedTotal.setScale(2, RoundingMode.HALF_UP));
        result.put("orderPrice", total.setScale(2, RoundingMode.HALF_UP));
        result.put("orderTaxPrice", total.subtract(nakedTotal).setScale(2, RoundingMode.HALF_UP));
        result.put("freight", freight);
        result.put("sku", lines);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", Boolean.TRUE);
        reply.put("result", result);
        return reply;
    }

    static Map<String, Object> error(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", Boolean.FALSE);
        reply.put("resultCode", code);
        reply.put("resultMessage", message);
        return reply;
    }

    private static String nextOrderId() {
        BigDecimal max = FIRST_ORDER_ID.subtract(BigDecimal.ONE);
        for (DynamicObject row : QueryServiceHelper.query(ORDER, "orderid", new QFilter[0])) {
            BigDecimal orderId = new BigDecimal(row.getString("orderid"));
            max = orderId.compareTo(max) > 0 ? orderId : max;
        }
        return max.add(BigDecimal.ONE).toPlainString();
    }

    private static void saveOrder(String platform, String orderId, Map<String, Object> params, BigDecimal amount,
            BigDecimal taxAmount, BigDecimal freight, List<Map<String, Object>> lines) {
        DynamicObject order = BusinessDataServiceHelper.newDynamicObject(ORDER);
        order.set("platform", platform);
        order.set("orderid", orderId);
        order.set("thirdorder", params.get("thirdOrder"));
        order.set("receivername", params.get("receiverName"));
        order.set("address", params.get("address"));
        order.set("mobile", params.get("mobile"));
        order.set("paymenttype", params.get("paymentType"));
        order.set("remark", params.get("remark"));
        order.set("amount", amount);
        order.set("tax", taxAmount.subtract(amount));
        order.set("taxamount", taxAmount);
        order.set("freight", freight);
        order.set("createtime", new Date());
        DynamicObjectCollection entries = order.getDynamicObjectCollection("entryentity");
        for (Map<String, Object> line : lines) {
            DynamicObject entry = entries.addNew();
            entry.set("sku", String.valueOf(line.get("skuId")));
            entry.set("qty", line.get("num"));
            entry.set("taxprice", line.get("price"));
        }
        SaveServiceHelper.save(new DynamicObject[]{order});
    }
}
