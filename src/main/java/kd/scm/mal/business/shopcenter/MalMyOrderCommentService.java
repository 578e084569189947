/*
 * Shop-center service for order comments; it overrides only getFormId of MalDefaultService.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 订单评价，getFormId 固定为 mal_order_comment
 */
public class MalMyOrderCommentService extends MalDefaultService {

    @Override
    public String getFormId() {
        return "mal_order_comment";
    }
}
