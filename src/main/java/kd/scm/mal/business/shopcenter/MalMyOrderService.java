/*
 * Shop-center service for orders; it overrides only getFormId of MalDefaultService.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 我的订单，getFormId 固定为 mal_order
 */
public class MalMyOrderService extends MalDefaultService {

    @Override
    public String getFormId() {
        return "mal_order";
    }
}
