/*
 * Holds the invoicing details sent with an order: the issuing organization's id and name, title,
 * tax registration number, deposit bank, bank account, address, phone and invoice type. It is
 * plain serializable data, and every field starts null.
 */
package kd.scm.mal.business.placeorder.entity;

import java.io.Serializable;

/**
 * 开票信息，取自开票组织；发票类型取自商城订单。
 */
public class MalInvoicingInfo implements Serializable {

    /**
     * 开票组织ID
     */
    private Long invoiceOrgId;

    /**
     * 开票组织名称
     */
    private String invoiceOrgName;

    /**
     * 发票抬头
     */
    private String title;

    /**
     * 纳税人识别号
     */
    private String taxRegNum;

    /**
     * 开户行
     */
    private String depositBank;

    /**
     * 银行账号
     */
    private String bankAccount;

    /**
     * 开票地址
     */
    private String address;

    /**
     * 开票电话
     */
    private String phone;

    /**
     * 发票类型
     */
    private String invoiceType;

    public Long getInvoiceOrgId() {
        return invoiceOrgId;
    }

    public void setInvoiceOrgId(Long invoiceOrgId) {
        this.invoiceOrgId = invoiceOrgId;
    }

    /**
     * invoiceOrgName has a setter but no getter, so it can be read only through toString.
     */
    public void setInvoiceOrgName(String invoiceOrgName) {
        this.invoiceOrgName = invoiceOrgName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * None of the text fields here is checked for format or emptiness; whatever the caller sets is
     * passed on as-is.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaxRegNum() {
        return taxRegNum;
    }

    public void setTaxRegNum(String taxRegNum) {
        this.taxRegNum = taxRegNum;
    }

    public String getDepositBank() {
        return depositBank;
    }

    public void setDepositBank(String depositBank) {
        this.depositBank = depositBank;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    @Override
    public String toString() {
        return "MalInvoicingInfo{" +
                "invoiceOrgId=" + invoiceOrgId +
                ", invoiceOrgName='" + invoiceOrgName + '\'' +
                ", title='" + title + '\'' +
                ", taxRegNum='" + taxRegNum + '\'' +
                ", depositBank='" + depositBank + '\'' +
                ", bankAccount='" + bankAccount + '\'' +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                '}';
    }
}
