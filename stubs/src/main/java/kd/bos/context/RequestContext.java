// Stand-in for the business platform's request context (kd.bos): one settable JVM-wide user, org, tenant, account and trace id.
package kd.bos.context;

import java.util.UUID;

public class RequestContext {

    private static final RequestContext INSTANCE = new RequestContext();

    private long currUserId;
    private long orgId;
    private String tenantId;
    private String accountId;
    private String traceId = UUID.randomUUID().toString().replace("-", "");

    public static RequestContext get() {
        return INSTANCE;
    }

    public static RequestContext getOrCreate() {
        return INSTANCE;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }
}
