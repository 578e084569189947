/*
 * Shop-center service for invoices; it overrides only getFormId of MalDefaultService.
 */
package kd.scm.mal.business.shopcenter;

/**
 * 我的发票，getFormId 固定为 pur_invoice
 */
public class MalMyInvoiceService extends MalDefaultService {

    @Override
    public String getFormId() {
        return "pur_invoice";
    }
}
