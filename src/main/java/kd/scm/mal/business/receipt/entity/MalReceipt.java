/*
 * Delivery address value object built from a mall_address record and its administrative division.
 * The submit flow reads its division ID and long number to look up goods and to map region codes.
 */
package kd.scm.mal.business.receipt.entity;

import java.io.Serializable;

/**
 * 商城收货地址（mal_address）。toString() 返回完整的地址文本，会作为地址传给电商平台。
 */
public class MalReceipt implements Serializable {

    /**
     * 收货地址ID
     */
    private Long receiptId;

    /**
     * 收货人
     */
    private String receiptName;

    /**
     * 联系电话
     */
    private String phone;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 邮编
     */
    private String postalCode;

    /**
     * 行政区划ID，没有地址时为空串
     */
    private String admindivisionId = "";

    /**
     * 行政区划长编码，如 A.B.C
     */
    private String longNumber;

    /**
     * 行政区划全称
     */
    private String admindivisionName;

    /**
     * 详细地址
     */
    private String address;

    public Long getReceiptId() {
        return receiptId;
    }

    public void setReceiptId(Long receiptId) {
        this.receiptId = receiptId;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public void setReceiptName(String receiptName) {
        this.receiptName = receiptName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Holds "" rather than null until the setter is called.
     */
    public String getAdmindivisionId() {
        return admindivisionId;
    }

    public void setAdmindivisionId(String admindivisionId) {
        this.admindivisionId = admindivisionId;
    }

    /**
     * May be null when no division was set. A blank or null value yields empty region codes in the
     * submit flow.
     */
    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    /**
     * The name and detailed address have no getters, so toString is the only way to read them.
     */
    public void setAdmindivisionName(String admindivisionName) {
        this.admindivisionName = admindivisionName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * 完整地址：行政区划全称加详细地址。
     */
    @Override
    public String toString() {
        // The division full name is followed directly by the detailed address, with no separator.
        // Either null part contributes "", so an empty receipt prints "".
        return (admindivisionName == null ? "" : admindivisionName) + (address == null ? "" : address);
    }
}
