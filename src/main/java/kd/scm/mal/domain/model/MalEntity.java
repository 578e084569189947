/*
 * Empty abstract base that mall domain entities extend; it holds no state.
 */
package kd.scm.mal.domain.model;

/**
 * 商城领域实体基类
 */
public abstract class MalEntity {

    protected MalEntity() {
    }
}
