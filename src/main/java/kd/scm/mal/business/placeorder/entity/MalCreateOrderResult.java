/*
 * Outcome of creating mall orders. Errors are appended to the list returned by getErrorMsgs, which
 * has no setter, so callers share and modify it in place.
 */
package kd.scm.mal.business.placeorder.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 创建商城订单结果。失败不抛异常，错误信息记在 errorMsgs 中。
 */
public class MalCreateOrderResult {

    /**
     * 错误信息，初始为空的可变列表
     */
    private List<String> errorMsgs = new ArrayList<>(4);

    /**
     * 已提交的商城订单，保存或提交失败时为空
     */
    private List<DynamicObject> malOrderDynList;

    /**
     * Returns the live list. It is never null, because the field is initialized and never
     * replaced.
     */
    public List<String> getErrorMsgs() {
        return errorMsgs;
    }

    public List<DynamicObject> getMalOrderDynList() {
        return malOrderDynList;
    }

    public void setMalOrderDynList(List<DynamicObject> malOrderDynList) {
        this.malOrderDynList = malOrderDynList;
    }

    @Override
    public String toString() {
        return "MalCreateOrderResult{" +
                "errorMsgs=" + errorMsgs +
                ", malOrderDynList=" + malOrderDynList +
                '}';
    }
}
