/*
 * Tests the change-detail service against a store holding only the OrgInitPageSIze row with value
 * 2. details() builds count maps for one init batch. The tests check the stored homs_orgchgrecord
 * rows and the code, status and errMsg result map for five cases: saving, deleting a batch,
 * marking a batch, a detail missing its entry, and an update without the config row.
 */
package kd.odc.homs.mservice;

import static kd.odc.homs.mservice.Rows.all;
import static kd.odc.homs.mservice.Rows.map;
import static kd.odc.homs.mservice.Rows.row;
import static kd.odc.homs.mservice.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.odc.homs.mservice.api.IHOMSAdminChgDetailService;

public class HOMSAdminChgDetailServiceImplTest {

    private final IHOMSAdminChgDetailService service = new HOMSAdminChgDetailServiceImpl();

    @Before
    public void setUp() {
        HRBaseServiceHelper.resetStore();
        // This is the only seeded row, and updates by batch depend on it, as the last test shows.
        save("haos_odcconfigparam", row("number", "OrgInitPageSIze", "value", "2"));
    }

    /**
     * Index i gives adminorg 100+i and one entry with afterchgorg 200+i, so each stored record can
     * be matched back to its detail.
     */
    private static List<Map<String, Object>> details(long initBatch, int count) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (int index = 0; index < count; index++) {
            details.add(map("adminorg", 100L + index, "initbatch", initBatch, "initstatus", "1",
                    "orgchgentry", map("changetype", 1030L, "afterchgorg", 200L + index)));
        }
        return details;
    }

    private static void assertResult(int code, String status, String errMsg, Map<String, Object> result) {
        assertEquals(code, result.get("code"));
        assertEquals(status, result.get("status"));
        assertEquals(errMsg, result.get("errMsg"));
    }

    @Test
    public void saveStoresEachRecordWithItsEntry() {
        // The result code is the number 200, alongside the status text. On success errMsg is an
        // empty string, not null.
        assertResult(200, "success", "", service.saveAdminChgDetail(details(7L, 2)));

        DynamicObject[] records = all("homs_orgchgrecord");
        assertEquals(2, records.length);
        // The second record comes from index 1: adminorg 101 and one entry with afterchgorg 201.
        // This check relies on records coming back in save order.
        assertEquals(101L, records[1].getLong("adminorg"));
        assertEquals(1, records[1].getDynamicObjectCollection("orgchgentry").size());
        assertEquals(201L, records[1].getDynamicObjectCollection("orgchgentry").get(0).getLong("afterchgorg"));
    }

    @Test
    public void deleteRemovesOnlyThatBatch() {
        service.saveAdminChgDetail(details(7L, 3));
        service.saveAdminChgDetail(details(8L, 1));

        // The three records of batch 7 are removed, and the one of batch 8 stays.
        assertResult(200, "success", "", service.deleteAdminChgByInitBatch(7L));
        DynamicObject[] records = all("homs_orgchgrecord");
        assertEquals(1, records.length);
        assertEquals(8L, records[0].getLong("initbatch"));
    }

    @Test
    public void updateMarksEveryPageOfThatBatchInitialized() {
        // Five records of batch 7 exceed the configured value 2, so the update must go past its
        // first page. Batch 8's record must keep initstatus 1.
        service.saveAdminChgDetail(details(7L, 5));
        service.saveAdminChgDetail(details(8L, 1));

        assertResult(200, "success", "", service.updateAdminChgByInitBatch(7L));
        for (DynamicObject record : all("homs_orgchgrecord")) {
            // Besides the status, the update must keep each record's entry and adminorg.
            assertEquals(record.getLong("initbatch") == 7L ? "2" : "1", record.getString("initstatus"));
            assertEquals(1, record.getDynamicObjectCollection("orgchgentry").size());
            assertTrue(record.getLong("adminorg") >= 100L);
        }
    }

    @Test
    public void detailWithoutEntrySavesNothing() {
        List<Map<String, Object>> details = details(7L, 2);
        // Only the second detail lacks its entry, yet nothing is saved, not even the first. Saving
        // is all or nothing.
        details.get(1).remove("orgchgentry");

        Map<String, Object> result = service.saveAdminChgDetail(details);
        assertEquals(500, result.get("code"));
        assertEquals("error", result.get("status"));
        assertEquals(0, all("homs_orgchgrecord").length);
    }

    @Test
    public void updateWithoutPageSizeFails() {
        service.saveAdminChgDetail(details(7L, 1));
        // Removes every config row. The update then fails with 500, and the record keeps
        // initstatus 1.
        new HRBaseServiceHelper("haos_odcconfigparam").deleteByFilter(new QFilter[0]);

        assertEquals(500, service.updateAdminChgByInitBatch(7L).get("code"));
        assertEquals("1", all("homs_orgchgrecord")[0].getString("initstatus"));
    }
}
