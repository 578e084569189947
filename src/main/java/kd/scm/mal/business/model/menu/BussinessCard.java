/*
 * Mutable holder for one card on the mall login page: a document's id, name, count and link, with
 * getters and setters and no logic.
 */
package kd.scm.mal.business.model.menu;

/**
 * 商城登录页单据卡片
 */
public class BussinessCard {

    private Long id;

    private String name;

    /**
     * 单据数量
     */
    private int count;

    private String url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
