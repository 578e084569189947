/*
 * Queries mal_order rows matching the given filter, newest audit date first, and reduces them to a
 * row count plus the tax-inclusive price and audit date of the first row read. The constructor
 * does all the querying, so an instance is complete once it is built, and toString only formats
 * the stored result.
 */
package kd.scm.mal.domain.model.compare;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DateUtil;

public class MalHistoryPurchased {
    //采购次数
    private int size=0;
    //最近:采购日期
    private Date latestPurchaseDate;
    //最近:采购价格(含税)
    private BigDecimal latestPurchasePrice;

    private static final Log log = LogFactory.getLog(MalHistoryPurchased.class.getName());

    public MalHistoryPurchased(QFilter filter) {
        log.info("HistoryPurchased.filter:" + filter);
        String selectFields = "id,entryentity.goods.id,entryentity.goods.number,entryentity.taxprice,auditdate";
        String billEntity = "mal_order";
        // Sorting by auditdate descending is what makes the first row read the latest purchase;
        // try-with-resources closes the DataSet afterwards.
        try(DataSet ds = QueryServiceHelper.queryDataSet(MalHistoryPurchaseDimHandler.class.getName(), billEntity, selectFields,
                new QFilter[]{filter}, "auditdate desc")){
            ds.forEach(row -> {
                // Only the first row fills the latest fields, e.g. rows audited on the 5th and the
                // 2nd give size 2 with the 5th's price; a null tax price leaves this check open
                // for the next row.
                if (latestPurchasePrice == null){
                    latestPurchasePrice = row.getBigDecimal("entryentity.taxprice");
                    latestPurchaseDate = row.getDate("auditdate");
                }
                size++;
            });
        }
    }

    @Override
    public String toString() {
        // With no matching rows size stays 0, and the text has no date or price.
        if (size > 0) {
            return ResManager.loadKDString("购买{0}次，最近购买{1}，价格{2}。", "MalHistoryPurchased_0", "scm-mal-mservice",
                    size, DateUtil.date2str(latestPurchaseDate, "yyyy.MM.dd"), latestPurchasePrice);
        } else {
            return ResManager.loadKDString("未购买", "MalHistoryPurchased_1", "scm-mal-mservice");
        }
    }
}
