/*
 * Exercises plan-entry quantity bookkeeping, purchase limits and turning a plan entry into goods.
 * All three tests work on fixture rows loaded before each test. Quantities are read back through
 * assertEntry, which looks an entry up by its source entry id.
 */
package kd.scm.mal.domain.model.plan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.scm.mal.MalTestData;
import kd.scm.mal.domain.model.goods.MalGoods;
import kd.scm.mal.domain.model.goods.MalMatGoodsInitParam;

class MalPlanTest {

    @BeforeEach
    void load() {
        // Runs before every test so each one starts from the file's data; the later tests expect
        // S1 to have 8 open, and the first test changes that.
        MalTestData.load("plan-data.json");
    }

    private static void assertEntry(String srcEntryId, String joinQty, String joinBaseQty, String qty, String baseQty) {
        DynamicObject row = MalPlan.queryMalPlanBySrcEntryId(srcEntryId);
        // Uses compareTo rather than equals, because BigDecimal.equals also compares scale and
        // would reject 5 against 5.00.
        assertEquals(0, new BigDecimal(joinQty).compareTo(row.getBigDecimal("entryentity.joinqty")));
        assertEquals(0, new BigDecimal(joinBaseQty).compareTo(row.getBigDecimal("entryentity.joinbaseqty")));
        assertEquals(0, new BigDecimal(qty).compareTo(row.getBigDecimal("entryentity.qty")));
        assertEquals(0, new BigDecimal(baseQty).compareTo(row.getBigDecimal("entryentity.baseqty")));
    }

    @Test
    void joinedQuantitiesAddUpAndResetInBaseUnits() {
        // The expected values imply that S1 starts with 2 joined out of 10 in total, at 12 base
        // units per unit. Adding 3 gives 5 joined (60 base) and 10 - 5 = 5 open (60 base).
        MalPlan.batchUpdateJoinQtyAndQty(Collections.singletonMap("S1", new BigDecimal("3")));
        assertEntry("S1", "5", "60", "5", "60");
        // A second call adds again: 5 + 2 = 7 joined (84 base) leaves 3 open (36 base).
        MalPlan.batchUpdateJoinQtyAndQty(Collections.singletonMap("S1", new BigDecimal("2")));
        assertEntry("S1", "7", "84", "3", "36");
        // S2 is untouched by the S1 updates and has a 1:1 base ratio: 4.5 joined of 5 leaves 0.5
        // open.
        assertEntry("S2", "4.5", "4.5", "0.5", "0.5");
        // Reset overwrites rather than adds: 1 joined (12 base) leaves 9 open (108 base).
        MalPlan.batchResetJoinQty(Collections.singletonMap("S1", BigDecimal.ONE));
        assertEntry("S1", "1", "12", "9", "108");
    }

    @Test
    void purchaseLimitsOfPlanEntries() {
        Map<String, BigDecimal> orderQty = new HashMap<>();
        orderQty.put("S1", new BigDecimal("11"));
        orderQty.put("S2", new BigDecimal("0.5"));
        // Only entries whose ordered quantity exceeds the open quantity come back, each mapped to
        // its open quantity. S1's 11 exceeds 8, while S2's 0.5 equals its open 0.5.
        assertEquals(Collections.singletonMap("S1", new BigDecimal("8")), MalPlan.validateMaxPurchaseQty(orderQty));

        MalPlan plan = MalPlan.instanceOfId(1L);
        plan.validateMaxPurchaseQtyForPurchase(Collections.singleton("S1"));
        // S2 is refused because its open 0.5 is below one unit, and the message must name material
        // M2.
        KDBizException e = assertThrows(KDBizException.class,
            () -> plan.validateMaxPurchaseQtyForPurchase(Collections.singleton("S2")));
        assertTrue(e.getMessage().contains("物料M2最大可采购量小于1"), e.getMessage());
        assertEquals(Collections.singleton(101L), plan.getEntryReqOrgSetFilterBySrcEntryIds(Collections.singleton("S1")));
        assertEquals("apply", MalPlan.getSrcBillTypeBySrcEntryId("S2"));
    }

    @Test
    void planEntryBecomesGoodsWithOpenQtyAndRequestOrg() {
        MalMatGoodsInitParam param = MalMatGoodsInitParam.getParamForInitPurchase(
            MalPlan.queryMalPlanBySrcEntryId("S1"), "1");
        assertEquals(Long.valueOf(501L), param.getMaterialId());
        assertEquals(Long.valueOf(1L), param.getPlanId());
        assertEquals("S1", param.getSrcEntryId());
        param.setGoodsId(701L);
        param.setPlatform("self");
        MalGoods goods = MalGoods.batchInstanceOfInitParamMap(Collections.singletonMap(11L, param)).get(11L);
        assertEquals("P1", goods.getSku());
        // The goods quantity is S1's open quantity, 10 - 2 = 8. Its org is the entry's request org
        // 101, the same value the previous test reads.
        assertEquals(0, new BigDecimal("8").compareTo(goods.getQty()));
        assertEquals(Long.valueOf(101L), goods.getOrgId());
    }
}
