/*
 * Fixes the form to pur_receipt by overriding getFormId, so every inherited query, filter and
 * permission check targets that form. Only the "all" tab differs from the default service.
 */
package kd.scm.mal.business.shopcenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class MalReceiptService extends MalDefaultService{
    @Override
    public List<Map<String, Object>> getTabData() {
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        Map<String, Object> data = new HashMap<String, Object>();
        // The "all" tab gets the fixed id "allreceipt" rather than "all-" plus the form number.
        data.put("id", "allreceipt");
        data.put("name", ResManager.loadKDString("全部收货", "MalReceiptService_0", "scm-mal-business"));
        data.put("type", "1");
        datas.add(data);
        // 获取 自定义tab页
        datas.addAll(getExtTabData());
        return datas;
    }

    @Override
    public Map<String, Object> getBillParams(String tab) {

        Map<String, Object> billParams = super.getBillParams(tab);
        billParams.put("status", tab);
        return billParams;
    }

    @Override
    public String getFormId() {

        return "pur_receipt";
    }
}
