/*
 * Base for mall bill entities that holds the data package and its id, built either from a package
 * or by loading one by id.
 */
package kd.scm.mal.domain.model;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 商城单据实体基类，持有单据数据包及其主键
 */
public abstract class MalBillEntity extends MalEntity {

    protected DynamicObject dyn;

    protected Long id;

    /**
     * @param dyn 单据数据包（完整单据或查询行）
     */
    protected MalBillEntity(DynamicObject dyn) {
        this.dyn = dyn;
        // A null package gives a null id instead of failing.
        this.id = dyn == null ? null : dyn.getLong("id");
    }

    /**
     * 按主键加载单据，单据标识由实体类名推导，如 MalPlan 对应 mal_plan
     *
     * @param id 单据主键
     */
    protected MalBillEntity(Long id) {
        this.id = id;
        // getEntityNumber runs inside the constructor and uses the runtime class, so the
        // subclass's simple name decides which entity is loaded.
        this.dyn = BusinessDataServiceHelper.loadSingle(id, getEntityNumber());
    }

    private String getEntityNumber() {
        // The regex puts an underscore before each capital that follows a lowercase letter or
        // digit, then lowercases everything, so MalOrderComment becomes mal_order_comment.
        return getClass().getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }
}
