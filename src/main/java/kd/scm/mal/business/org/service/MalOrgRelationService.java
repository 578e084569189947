package kd.scm.mal.business.org.service;

import kd.scm.mal.business.org.entity.MalOrgRelation;

/**
 * 组织关系服务
 */
public interface MalOrgRelationService {

    /**
     * 根据申请部门获取下单组织关系
     *
     * @param dptOrgId 申请部门ID
     * @return 组织关系，不为空
     */
    MalOrgRelation getOrgRelationByDptOrgId(Long dptOrgId);
}
