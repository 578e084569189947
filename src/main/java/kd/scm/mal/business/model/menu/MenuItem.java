/*
 * Mutable node of the mall menu tree. An item can hold child items of the same type, which nests
 * menus to any depth, and it has no behavior beyond its accessors.
 */
package kd.scm.mal.business.model.menu;

import java.util.List;

/**
 * 商城菜单项
 */
public class MenuItem {

    private Long key;

    private String name;

    private String url;

    /**
     * 是否下拉子菜单
     */
    private boolean dropdown;

    /**
     * 子菜单，没有子菜单时为空
     */
    private List<MenuItem> subMenuItems;

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDropdown() {
        return dropdown;
    }

    public void setDropdown(boolean dropdown) {
        this.dropdown = dropdown;
    }

    public List<MenuItem> getSubMenuItems() {
        return subMenuItems;
    }

    /**
     * Keeps the given list by reference, so later changes the caller makes to that list appear in
     * this item.
     */
    public void setSubMenuItems(List<MenuItem> subMenuItems) {
        this.subMenuItems = subMenuItems;
    }
}
