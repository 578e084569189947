/*
 * Shop-center service for return requests; it overrides only getFormId of MalDefaultService.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 退货申请，getFormId 固定为 mal_returnreq
 */
public class MalReturnReqService extends MalDefaultService {

    @Override
    public String getFormId() {
        return "mal_returnreq";
    }
}
