/*
 * Reads delivery addresses from mall_address for the current user, for an org, or by ID, and turns
 * each record into a MalReceipt. A second lookup in bd_admindivision fills the division long
 * number and full name. List lookups sort default addresses first and take the top row.
 */
package kd.scm.mal.business.receipt.service.impl;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.business.receipt.entity.MalReceipt;
import kd.scm.mal.business.receipt.service.MalReceiptService;

/**
 * 商城收货地址服务默认实现，数据来自商城收货地址（mal_address）。
 * <pre>
 * 地址属于用户（user）和组织（org），默认地址标记为 isdefault；
 * 行政区划（bd_admindivision）提供长编码和全称。
 * </pre>
 */
public class MalReceiptServiceImpl implements MalReceiptService {

    /**
     * Only these fields are read; the user, org and isdefault fields are used only for filtering
     * and sorting.
     */
    private static final String ADDRESS_FIELDS = "id,name,phone,email,postalcode,address,admindivision";

    /**
     * 默认地址在前，同为默认或非默认时先建的在前
     */
    private static final String DEFAULT_FIRST = "isdefault desc,id asc";

    @Override
    public MalReceipt getDetaultReceipt() {
        // Filters on the user only, so addresses of any org qualify.
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        return getFirstReceipt(new QFilter[]{userFilter});
    }

    @Override
    public MalReceipt getReceiptById(Long receiptId) {
        // Null and 0 both mean no address and return null without querying.
        if (receiptId == null || receiptId == 0L) {
            return null;
        }
        DynamicObject addressDyn = QueryServiceHelper.queryOne("mal_address", ADDRESS_FIELDS,
                new QFilter[]{new QFilter("id", "=", receiptId)});
        return addressDyn == null ? null : toMalReceipt(addressDyn);
    }

    @Override
    public MalReceipt getDefaultReceiptByOrg(Long orgId) {
        // 未指定组织时取当前组织；组织下没有地址时取当前用户的默认地址，都没有时返回空地址
        QFilter orgFilter = new QFilter("org", "=", orgId == null ? RequestContext.get().getOrgId() : orgId);
        // Example: an org with no addresses falls back to the user's default address. If that is
        // also missing, an empty MalReceipt with a null ID is returned.
        MalReceipt malReceipt = getFirstReceipt(new QFilter[]{orgFilter});
        if (malReceipt == null) {
            malReceipt = getDetaultReceipt();
        }
        return malReceipt == null ? new MalReceipt() : malReceipt;
    }

    private MalReceipt getFirstReceipt(QFilter[] filters) {
        DynamicObjectCollection addressDyns = QueryServiceHelper.query("mal_address", ADDRESS_FIELDS, filters,
                DEFAULT_FIRST);
        // With DEFAULT_FIRST, a default address wins, and among several defaults the lowest ID
        // wins.
        return addressDyns.isEmpty() ? null : toMalReceipt(addressDyns.get(0));
    }

    private MalReceipt toMalReceipt(DynamicObject addressDyn) {
        MalReceipt malReceipt = new MalReceipt();
        malReceipt.setReceiptId(addressDyn.getLong("id"));
        malReceipt.setReceiptName(addressDyn.getString("name"));
        malReceipt.setPhone(addressDyn.getString("phone"));
        malReceipt.setEmail(addressDyn.getString("email"));
        malReceipt.setPostalCode(addressDyn.getString("postalcode"));
        malReceipt.setAddress(addressDyn.getString("address"));
        long admindivisionId = addressDyn.getLong("admindivision");
        // Makes one extra query per address. When the division record is missing, the division ID
        // stays "" and the long number and full name stay null.
        DynamicObject admindivisionDyn = QueryServiceHelper.queryOne("bd_admindivision", "longnumber,fullname",
                new QFilter[]{new QFilter("id", "=", admindivisionId)});
        if (admindivisionDyn != null) {
            malReceipt.setAdmindivisionId(String.valueOf(admindivisionId));
            malReceipt.setLongNumber(admindivisionDyn.getString("longnumber"));
            malReceipt.setAdmindivisionName(admindivisionDyn.getString("fullname"));
        }
        return malReceipt;
    }
}
