// Stand-in for the integration cloud's service flow engine (isc/iscb, dispatched): runs the goods sync flows held in the store.
package kd.isc.iscb.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.ImageInfo;
import kd.scm.common.helper.apiconnector.api.EcPlatformServer;

/**
 * A flow (stub_iscflow: number, platform) copies the named SKUs of its platform's catalogue into pbd_mallgoods and
 * answers {"output": {"CQ_EC_GOODS": [{"number", "id"}...]}}; SKUs not in the catalogue are left out.
 */
public class IscFlowService {

    public Map<String, Object> execute(String serviceFlowNumber, List<?> params) {
        String platform = checkFlow(serviceFlowNumber);
        List<String> skus = new ArrayList<>();
        collect(params, skus);
        Map<String, DynamicObject> catalogue = EcPlatformServer.catalogue(platform, skus);

        QFilter filter = new QFilter("number", "in", new ArrayList<>(catalogue.keySet())).and("source", "=", platform);
        Map<String, DynamicObject> existing = new HashMap<>();
        for (DynamicObject goods : BusinessDataServiceHelper.load("pbd_mallgoods", "id,number", new QFilter[]{filter})) {
            existing.put(goods.getString("number"), goods);
        }
        List<DynamicObject> synced = new ArrayList<>();
        for (DynamicObject item : catalogue.values()) {
            DynamicObject goods = existing.get(item.getString("sku"));
            if (goods == null) {
                goods = BusinessDataServiceHelper.newDynamicObject("pbd_mallgoods");
                goods.set("createtime", new Date());
            }
            goods.set("number", item.getString("sku"));
            goods.set("source", platform);
            goods.set("name", item.getString("name"));
            goods.set("model", item.getString("model"));
            List<ImageInfo> images = EcPlatformServer.images(item);
            goods.set("mainpic", images.isEmpty() ? "" : images.get(0).getImgPath());
            goods.set("unitid", item.getLong("unit"));
            goods.set("brandid", item.getLong("brand"));
            goods.set("group", item.getLong("category"));
            goods.set("status", "C");
            goods.set("enable", "1");
            synced.add(goods);
        }
        SaveServiceHelper.save(synced.toArray(new DynamicObject[0]));

        List<Map<String, Object>> ecGoods = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("pbd_mallgoods", "id,number", new QFilter[]{filter})) {
            Map<String, Object> one = new LinkedHashMap<>();
            one.put("number", row.getString("number"));
            one.put("id", row.getLong("id"));
            ecGoods.add(one);
        }
        Map<String, Object> output = new HashMap<>();
        output.put("CQ_EC_GOODS", ecGoods);
        Map<String, Object> res = new HashMap<>();
        res.put("output", output);
        return res;
    }

    /** The platform of a flow; a blank or unknown flow number is an error. */
    public String checkFlow(String serviceFlowNumber) {
        if (serviceFlowNumber == null || serviceFlowNumber.trim().isEmpty()) {
            throw new KDBizException("服务流程编码为空。");
        }
        DynamicObjectCollection flows = QueryServiceHelper.query("stub_iscflow", "platform",
                new QFilter[]{new QFilter("number", "=", serviceFlowNumber)});
        if (flows.isEmpty()) {
            throw new KDBizException("服务流程" + serviceFlowNumber + "不存在。");
        }
        return flows.get(0).getString("platform");
    }

    private static void collect(Object value, List<String> skus) {
        if (value instanceof Collection) {
            for (Object one : (Collection<?>) value) {
                collect(one, skus);
            }
        } else if (value != null) {
            skus.add(String.valueOf(value));
        }
    }
}
