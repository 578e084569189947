/*
 * Mutable holder of the source, category number and name keyword for full-text goods search; all
 * three start null.
 */
package kd.scm.mal.domain.model.recommend;

/**
 * 商品全文检索参数
 */
public class SearchParam {

    /**
     * 电商来源
     */
    private String source;

    /**
     * 分类编码
     */
    private String categoryNumber;

    /**
     * 商品名称关键字
     */
    private String productName;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategoryNumber() {
        return categoryNumber;
    }

    public void setCategoryNumber(String categoryNumber) {
        this.categoryNumber = categoryNumber;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String toString() {
        // Prints the fields unquoted, for example SearchParam{source=jd, categoryNumber=null,
        // productName=pen}, so a null value and the text "null" print alike.
        return "SearchParam{source=" + source + ", categoryNumber=" + categoryNumber + ", productName=" + productName
            + '}';
    }
}
