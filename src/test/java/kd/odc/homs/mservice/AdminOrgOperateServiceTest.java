/*
 * Tests merge against a store that is reset before each test and holds one org version, id 11 with
 * boid 10. Each run merges a bill object without an id, two entries (a new org numbered NEW1 and a
 * rename of version 11) and a merge row keyed by NEW1 that lists orgs 21 and 22. One test traces
 * what lands in the bill, entry and org entities. Another injects a validation message into each
 * operation and expects everything saved to be removed. The last checks that empty input is
 * refused.
 */
package kd.odc.homs.mservice;

import static kd.odc.homs.mservice.Rows.all;
import static kd.odc.homs.mservice.Rows.byId;
import static kd.odc.homs.mservice.Rows.row;
import static kd.odc.homs.mservice.Rows.save;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.odc.homs.mservice.api.IAdminOrgOperateService;

public class AdminOrgOperateServiceTest {

    private final IAdminOrgOperateService service = new AdminOrgOperateService();

    /**
     * setUp rebuilds these inputs. The failing-operation test also calls setUp itself, so each
     * loop pass starts with fresh inputs and a fresh store.
     */
    private DynamicObject billDy;

    private List<DynamicObject> dyList;

    private Map<String, DynamicObject> mergeMap;

    @Before
    public void setUp() {
        HRBaseServiceHelper.resetStore();
        save("haos_adminorgdetail", row("id", 11L, "boid", 10L, "number", "ORG10", "bsed", HRDateTimeUtils.parseDate("2020-01-01"),
                "bsled", OrgDateTimeUtil.BSLED));
        billDy = new DynamicObject(new DynamicObjectType("homs_orgbatchchgbill"));
        // An entry with no adminorg. The test expects merge to create this org and finds it again
        // through entries[0].adminorg.id.
        DynamicObject newOrg = row("changetype", 1010L, "number", "NEW1", "name", "New org", "establishmentdate", HRDateTimeUtils.parseDate("2026-12-01"));
        // Refers to version 11 through a nested row that holds both its id and its boid.
        DynamicObject existingOrg = row("changetype", 1030L, "adminorg", row("id", 11L, "boid", 10L, "number", "ORG10"), "name", "Renamed");
        dyList = new ArrayList<>(Arrays.asList(newOrg, existingOrg));
        // The key NEW1 matches the new entry's number, which ties this merge row to that entry.
        // The tobemergeorg collection is filled in place after the row is built.
        DynamicObject mergeDy = row("changescene", 5L);
        mergeDy.getDynamicObjectCollection("tobemergeorg").add(row("fbasedataid", 21L));
        mergeDy.getDynamicObjectCollection("tobemergeorg").add(row("fbasedataid", 22L));
        mergeMap = new HashMap<>(Collections.singletonMap("NEW1", mergeDy));
    }

    @Test
    public void mergeStoresBillEntriesAndTemporaryOrg() {
        Map<String, Object> result = service.merge(billDy, dyList, mergeMap);

        assertEquals("success", result.get("status"));
        assertEquals("", result.get("errMsg"));
        DynamicObject bill = byId("homs_orgbatchchgbill", billDy.getLong("id"));
        assertEquals("C", bill.getString("billstatus"));
        assertEquals("1", bill.getString("billtype"));
        DynamicObject[] entries = all("homs_batchorgentity");
        // Five entries, in this order: the two passed in, one for each to-be-merged org (21 and
        // 22), and one more for the new org as the merge target.
        assertEquals(5, entries.length);
        Arrays.stream(entries).forEach(entry -> assertEquals(billDy.getLong("id"), entry.getLong("billid")));
        // The temporary org's id also serves as its boid, and the org carries the entry's name.
        long newOrgId = entries[0].getLong("adminorg.id");
        DynamicObject tempOrg = byId("haos_adminorgdetail", newOrgId);
        assertEquals(newOrgId, tempOrg.getLong("boid"));
        assertEquals("New org", tempOrg.getString("name"));
        // The rename entry records the id of the version it changes, 11, as beforeversionid.
        assertEquals(11L, entries[1].getLong("beforeversionid"));
        assertEquals(Arrays.asList(21L, 22L, newOrgId), Arrays.asList(entries[2].getLong("adminorg"), entries[3].getLong("adminorg"),
                entries[4].getLong("adminorg")));
        // The first to-be-merged entry points at the new org as the result of the merge.
        assertEquals(newOrgId, entries[2].getLong("aftermergeorgid"));
    }

    @Test
    public void failingOperationRemovesEverythingSaved() {
        for (String operation : new String[]{"save", "effectivedata"}) {
            // @Before runs only once per test method, so each pass resets the store and inputs
            // itself.
            setUp();
            // The injected message makes that operation fail. It is cleared right after, so the
            // next pass and later tests run without it.
            OperationServiceHelper.setValidateMessage("homs_orgbatchchgbill", operation, "org number taken");
            Map<String, Object> result = service.merge(billDy, dyList, mergeMap);
            OperationServiceHelper.setValidateMessage("homs_orgbatchchgbill", operation, null);

            assertEquals("error", result.get("status"));
            assertEquals("org number taken", result.get("errMsg"));
            assertEquals(0, all("homs_orgbatchchgbill").length);
            assertEquals(0, all("homs_batchorgentity").length);
            // Only the org that was there before stays: the temporary new org is gone, nothing else.
            DynamicObject[] orgs = all("haos_adminorgdetail");
            assertEquals(1, orgs.length);
            assertEquals(11L, orgs[0].getLong("id"));
        }
    }

    @Test
    public void emptyCallStoresNothing() {
        // With both inputs empty, merge is refused before anything is written and returns this
        // exact message.
        Map<String, Object> result = service.merge(billDy, new ArrayList<>(), new HashMap<>());

        assertEquals("error", result.get("status"));
        assertEquals("dyList and mergeMap is Empty", result.get("errMsg"));
        assertEquals(0, all("homs_orgbatchchgbill").length);
    }
}
