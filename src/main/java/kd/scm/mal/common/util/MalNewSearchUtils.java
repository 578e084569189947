/*
 * Turns full-text search rows into GoodsInfo objects by reading field names that carry a type
 * suffix, one GoodsInfo per row in input order.
 */
package kd.scm.mal.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.fulltext.FTRowData;
import kd.scm.common.ecapi.entity.GoodsInfo;

/**
 * 商城搜索工具
 */
public class MalNewSearchUtils {

    private MalNewSearchUtils() {
    }

    /**
     * 全文检索结果转商品信息
     *
     * @param rows 全文检索行，字段名带类型后缀（如 id_string、price_float）
     * @return 商品信息
     */
    public static List<GoodsInfo> convertResult(List<FTRowData> rows) {
        // A null row list yields an empty list, never null.
        List<GoodsInfo> res = new ArrayList<>(rows == null ? 0 : rows.size());
        if (rows == null) {
            return res;
        }
        for (FTRowData row : rows) {
            GoodsInfo goodsInfo = new GoodsInfo();
            // A missing field gives null; any other value is converted with String.valueOf, so
            // non-string values arrive as text.
            goodsInfo.setProductId(getString(row, "id_string"));
            goodsInfo.setProductNumber(getString(row, "number_string"));
            goodsInfo.setProductName(getString(row, "name_zh_cn_string"));
            goodsInfo.setProductSource(getString(row, "source_string"));
            goodsInfo.setCategoryId(getString(row, "classid_string"));
            goodsInfo.setCategoryName(getString(row, "classname_string"));
            goodsInfo.setCategoryNumber(getString(row, "classnumber_string"));
            goodsInfo.setBrandId(getString(row, "brandid_string"));
            // The main picture path is completed to a full URL unless it is empty or already
            // contains http.
            goodsInfo.setProductImgPath(MalProductUtil.getPictureUrl(getString(row, "mainpic_string")));
            goodsInfo.setProductModel(getString(row, "model_string"));
            goodsInfo.setMallStatus(getString(row, "mallstatus_string"));
            goodsInfo.setCentralpurtype(getString(row, "centralpurtype_string"));
            goodsInfo.setSupplier(getString(row, "suppliername_string"));
            // The price goes through its string form: a stored 12.5 becomes "12.5" and then
            // BigDecimal 12.5, and a missing price stays null.
            String price = getString(row, "price_float");
            goodsInfo.setPrice(price == null ? null : new BigDecimal(price));
            res.add(goodsInfo);
        }
        return res;
    }

    /**
     * Returns null for a missing field, so callers can tell it apart from empty text.
     */
    private static String getString(FTRowData row, String field) {
        Object value = row.get(field);
        return value == null ? null : String.valueOf(value);
    }
}
