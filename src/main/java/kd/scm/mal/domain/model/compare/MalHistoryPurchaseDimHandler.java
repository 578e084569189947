package kd.scm.mal.domain.model.compare;

/**
 * 历史采购比价维度处理，其类名用作历史采购查询的算法标识
 */
public class MalHistoryPurchaseDimHandler {
}
