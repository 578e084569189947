/*
 * Checks the purchase-history summary for a goods filter: goods 701 was bought twice, the latest
 * time at 11.3, and goods 999 never.
 */
package kd.scm.mal.domain.model.compare;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.scm.mal.MalTestData;

class MalHistoryPurchasedTest {

    @Test
    void summarisesCountAndLatestPurchaseOfTheGoods() {
        MalTestData.load("plan-data.json");
        assertEquals("购买2次，最近购买2024.03.01，价格11.3。",
            new MalHistoryPurchased(new QFilter("entryentity.goods", "=", 701L)).toString());
        // With no matching purchases, toString gives the not-purchased text.
        assertEquals("未购买", new MalHistoryPurchased(new QFilter("entryentity.goods", "=", 999L)).toString());
    }
}
