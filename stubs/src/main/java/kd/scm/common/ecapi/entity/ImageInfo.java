// Stand-in for the common library's e-commerce image bean (kd.scm.common): one goods picture.
package kd.scm.common.ecapi.entity;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imgPath;
    private int orderSort;

    public ImageInfo() {
    }

    public ImageInfo(String imgPath, int orderSort) {
        this.imgPath = imgPath;
        this.orderSort = orderSort;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getOrderSort() {
        return orderSort;
    }
}
