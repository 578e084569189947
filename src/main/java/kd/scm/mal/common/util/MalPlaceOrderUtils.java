/*
 * Maps an administrative division to its city-level division using the dot-separated long number
 * stored on bd_admindivision.
 */
package kd.scm.mal.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 商城下单工具
 */
public class MalPlaceOrderUtils {

    private static final String ENTITY_ADMINDIVISION = "bd_admindivision";

    private MalPlaceOrderUtils() {
    }

    /**
     * 获取行政区划所在的市级行政区划：长编码以“.”分隔，第一段为省、第二段为市
     *
     * @param addressId 行政区划id
     * @return 市级行政区划id，地址为空、非数字、不存在或不到市级时为空串
     */
    public static String getCityId(String addressId) {
        // Only all-digit ids reach the query, so blank or non-numeric input returns "" without a
        // database call.
        if (StringUtils.isBlank(addressId) || !addressId.trim().matches("\\d+")) {
            return "";
        }
        DynamicObject division = QueryServiceHelper.queryOne(ENTITY_ADMINDIVISION, "id,longnumber",
            new QFilter[] {new QFilter("id", "=", Long.valueOf(addressId.trim()))});
        if (division == null || StringUtils.isBlank(division.getString("longnumber"))) {
            return "";
        }
        String[] segments = division.getString("longnumber").split("\\.");
        if (segments.length < 2) {
            return "";
        }
        // Two segments means the division is itself the city, so its own id is returned without a
        // second query.
        if (segments.length == 2) {
            return division.getString("id");
        }
        // Deeper divisions look up the record whose long number is the first two segments; for
        // example, 01.02.03 queries 01.02.
        DynamicObject city = QueryServiceHelper.queryOne(ENTITY_ADMINDIVISION, "id",
            new QFilter[] {new QFilter("longnumber", "=", segments[0] + "." + segments[1])});
        return city == null ? "" : city.getString("id");
    }
}
