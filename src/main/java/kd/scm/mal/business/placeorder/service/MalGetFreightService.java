/*
 * Contract for a per-platform freight source: it takes goods lines and a receipt and returns
 * freight information keyed by supplier id.
 */
package kd.scm.mal.business.placeorder.service;

import java.util.Map;

import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;

public interface MalGetFreightService {

    /**
     * 计算运费
     *
     * @param malFreightParam 运费参数对象
     * @return 供应商ID到运费信息的映射
     */
    Map<Long, MalFreightInfo> getFreight(MalFreightParam malFreightParam);
}
