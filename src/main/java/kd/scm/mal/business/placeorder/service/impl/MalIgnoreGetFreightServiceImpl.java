/*
 * Returns one new MalFreightInfo for each distinct supplier in the lines and sets no freight on
 * it, so every supplier still appears in the freight map.
 */
package kd.scm.mal.business.placeorder.service.impl;

import java.util.HashMap;
import java.util.Map;

import kd.scm.mal.business.placeorder.entity.MalFeeGoods;
import kd.scm.mal.business.placeorder.entity.MalFreightInfo;
import kd.scm.mal.business.placeorder.entity.MalFreightParam;
import kd.scm.mal.business.placeorder.service.MalGetFreightService;

public class MalIgnoreGetFreightServiceImpl implements MalGetFreightService {

    @Override
    public Map<Long, MalFreightInfo> getFreight(MalFreightParam malFreightParam) {
        Map<Long, MalFreightInfo> res = new HashMap<>(malFreightParam.getMalFeeGoodsList().size());
        for (MalFeeGoods malFeeGoods : malFreightParam.getMalFeeGoodsList()) {
            // Repeated supplier ids collapse to one key, with the last line's new object kept.
            res.put(malFeeGoods.getSupplierId(), new MalFreightInfo());
        }
        return res;
    }
}
