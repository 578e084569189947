package kd.scm.mal.business.shopcenter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 *  <li> 商城个人中心单据接口
 *
 *
 */
public interface INewShopCenterService {

    /**
     * <li> 获取tab页
     *
     * @return tab列表
     */
    List<Map<String, Object>> getTabData();

    /**
     * <li> 获取单据列表参数
     *
     * @param tabKey tab编码
     * @return 列表参数
     */
    Map<String, Object> getBillParams(String tabKey);

    /**
     * <li> 校验查看权限
     *
     * @return 是否有权限
     */
    boolean checkPermission();

    /**
     * <li> 获取单据formid
     *
     * @return formid
     */
    String getFormId();

    /**
     * <li> 查询单据id
     *
     * @param tabInfo tab信息
     * @param defaultFilters 默认过滤条件
     * @param tabnumber tab编码
     * @return 单据id集合
     */
    Set<Long> getInfoIds(DynamicObject tabInfo, QFilter defaultFilters, String tabnumber);

    /**
     * <li> 获取菜单默认过滤条件
     *
     * @return 过滤条件
     */
    QFilter getDefaultFilters();

    /**
     * <li> 获取单据表单类型
     *
     * @return 表单类型
     */
    String getFormType();
}
