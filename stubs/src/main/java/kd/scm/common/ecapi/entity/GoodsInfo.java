// Stand-in for the common library's e-commerce goods bean (kd.scm.common): a plain JSON bean.
package kd.scm.common.ecapi.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class GoodsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String productId;
    private String productNumber;
    private String productSource;
    private String productUnitID;
    private String productName;
    private String productDesc;
    private String productModel;
    private String productImgPath;
    private String productCurrID;
    private String productDetail;
    private String specification;
    private String picture1;
    private String picture2;
    private String picture3;
    private String picture4;
    private String brandId;
    private String categoryId;
    private String categoryNumber;
    private String categoryName;
    private String centralpurtype;
    private String guarantee;
    private String packinglist;
    private String isJDLogistics;
    private String noReasonToReturnText;
    private String promiseTips;
    private String shippingAddress;
    private String protocolBillno;
    private String supplier;
    private Long supplierId;
    private String supplierMallStatus;
    private String mallStatus;
    private String stockState;
    private BigDecimal price;
    private BigDecimal shopPrice;
    private BigDecimal taxPrice;
    private BigDecimal taxRate;
    private BigDecimal minOrderQty;
    private BigDecimal qty;
    private BigDecimal sales;
    private Long orgId;
    private Map<Object, Map<Object, Object>> attributeMap;
    private String remark;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getProductSource() {
        return productSource;
    }

    public void setProductSource(String productSource) {
        this.productSource = productSource;
    }

    public String getProductUnitID() {
        return productUnitID;
    }

    public void setProductUnitID(String productUnitID) {
        this.productUnitID = productUnitID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getProductImgPath() {
        return productImgPath;
    }

    public void setProductImgPath(String productImgPath) {
        this.productImgPath = productImgPath;
    }

    public String getProductCurrID() {
        return productCurrID;
    }

    public void setProductCurrID(String productCurrID) {
        this.productCurrID = productCurrID;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public String getPicture1() {
        return picture1;
    }

    public void setPicture1(String picture1) {
        this.picture1 = picture1;
    }

    public String getPicture2() {
        return picture2;
    }

    public void setPicture2(String picture2) {
        this.picture2 = picture2;
    }

    public String getPicture3() {
        return picture3;
    }

    public void setPicture3(String picture3) {
        this.picture3 = picture3;
    }

    public String getPicture4() {
        return picture4;
    }

    public void setPicture4(String picture4) {
        this.picture4 = picture4;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(String categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCentralpurtype() {
        return centralpurtype;
    }

    public void setCentralpurtype(String centralpurtype) {
        this.centralpurtype = centralpurtype;
    }

    public String getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(String guarantee) {
        this.guarantee = guarantee;
    }

    public String getPackinglist() {
        return packinglist;
    }

    public void setPackinglist(String packinglist) {
        this.packinglist = packinglist;
    }

    public String getIsJDLogistics() {
        return isJDLogistics;
    }

    public void setIsJDLogistics(String isJDLogistics) {
        this.isJDLogistics = isJDLogistics;
    }

    public String getNoReasonToReturnText() {
        return noReasonToReturnText;
    }

    public void setNoReasonToReturnText(String noReasonToReturnText) {
        this.noReasonToReturnText = noReasonToReturnText;
    }

    public String getPromiseTips() {
        return promiseTips;
    }

    public void setPromiseTips(String promiseTips) {
        this.promiseTips = promiseTips;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getProtocolBillno() {
        return protocolBillno;
    }

    public void setProtocolBillno(String protocolBillno) {
        this.protocolBillno = protocolBillno;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierMallStatus() {
        return supplierMallStatus;
    }

    public void setSupplierMallStatus(String supplierMallStatus) {
        this.supplierMallStatus = supplierMallStatus;
    }

    public String getMallStatus() {
        return mallStatus;
    }

    public void setMallStatus(String mallStatus) {
        this.mallStatus = mallStatus;
    }

    public String getStockState() {
        return stockState;
    }

    public void setStockState(String stockState) {
        this.stockState = stockState;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getSales() {
        return sales;
    }

    public void setSales(BigDecimal sales) {
        this.sales = sales;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Map<Object, Map<Object, Object>> getAttributeMap() {
        return attributeMap;
    }

    public void setAttributeMap(Map<Object, Map<Object, Object>> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
