/*
 * Tests the admin-org message query service, and OrgMsgService in one case, against a store seeded
 * before each test. The seed holds two versions (11, then 12) of org boid 10, cooperation
 * relations that differ in enable, data and init status, two batch entries of bills 30 and 33,
 * per-entry cooperation rows, and three structure rows. Each test picks a change operation id and
 * checks the detail map built from those rows. The last test checks that missing or mismatched ids
 * give an empty map.
 */
package kd.odc.homs.mservice;

import static kd.odc.homs.mservice.Rows.map;
import static kd.odc.homs.mservice.Rows.row;
import static kd.odc.homs.mservice.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.odc.homs.mservice.api.IHAOSAdminOrgMsgQueryService;
import kd.odc.homs.mservice.api.IOrgMsgService;

public class HAOSAdminOrgMsgQueryServiceImplTest {

    private final IHAOSAdminOrgMsgQueryService service = new HAOSAdminOrgMsgQueryServiceImpl();

    @Before
    public void setUp() {
        HRBaseServiceHelper.resetStore();
        // Two versions of boid 10. Version 11 ends the day before version 12 begins, and version
        // 12 is open-ended. They differ in name, parent (1, then 2) and belongcompany (5, then 8),
        // and only version 11 sets enable.
        save("haos_adminorgdetail",
                row("id", 11L, "boid", 10L, "number", "ORG10", "name", "Sales", "parentorg", 1L, "belongcompany", 5L, "enable", "1",
                        "org", 100L, "bsed", date("2020-01-01"), "bsled", date("2024-12-31")),
                row("id", 12L, "boid", 10L, "number", "ORG10", "name", "Sales Dept", "parentorg", 2L, "belongcompany", 8L,
                        "org", 100L, "bsed", date("2025-01-01"), "bsled", OrgDateTimeUtil.BSLED));
        // Four relations: team 20 fully active, team 21 with enable 0, team 22 with datastatus 2
        // and initstatus 1, and team 23 belonging to another org (99).
        save("haos_orgteamcooprel", coopRel(10L, 1020L, 20L, "1", "1", "2"), coopRel(10L, 1030L, 21L, "0", "1", "2"),
                coopRel(10L, 1040L, 22L, "1", "2", "1"), coopRel(99L, 1020L, 23L, "1", "1", "2"));
        // Entry-level cooperation rows for entry 31. The team is a nested row, and the
        // entry-relations test expects its boid 26, not its id 27.
        DynamicObjectCollection cooprelentryentity = new DynamicObjectCollection(new DynamicObjectType("cooprelentryentity"));
        cooprelentryentity.add(row("coopreltyp", 1030L, "cooporgteam", row("id", 27L, "boid", 26L)));
        // Entry 31 of bill 30 refers to version 11 with parent boid 2 (id 3) and names version 12
        // and structure 41 as its after-state. Entry 32 belongs to a different bill, 33.
        save("homs_batchorgentity",
                row("id", 31L, "billid", 30L, "adminorg", row("id", 11L, "boid", 10L), "name", "Sales East",
                        "parentorg", row("id", 3L, "boid", 2L), "adminorglayer", 7L, "afterbaseinfoid", 12L, "afterstructid", 41L,
                        "positioning", "P-new", "cooprelentryentity", cooprelentryentity),
                row("id", 32L, "billid", 33L, "adminorg", row("id", 12L, "boid", 10L), "name", "Other bill"));
        // Rows are told apart by entryid. The test expects team 24 for entry 31, so entry 32's
        // team 25 must not appear.
        save("homs_batchentrycoop", row("entryid", 31L, "coopreltyp", 1030L, "cooporgteam", row("boid", 24L)),
                row("entryid", 32L, "coopreltyp", 1030L, "cooporgteam", row("boid", 25L)));
        // Structures 42 (earlier) and 41 (later) are under project 1010, and 43 is under project
        // 2000. The parent-change test expects 42 before and 41 after, never 43.
        save("haos_adminorgstruct", struct(41L, "1!10", "2025-01-01", 1010L), struct(42L, "1!5!10", "2020-01-01", 1010L),
                struct(43L, "9!10", "2020-01-01", 2000L));
    }

    private static Date date(String date) {
        return HRDateTimeUtils.parseDate(date);
    }

    /**
     * Every relation starts before both versions and stays open-ended. Date coverage therefore
     * matters only in the test that adds a later relation.
     */
    private static DynamicObject coopRel(long org, long type, long team, String enable, String datastatus, String initstatus) {
        return row("org", org, "coopreltype", type, "cooporgteam", team, "iscurrentversion", "0", "enable", enable,
                "datastatus", datastatus, "initstatus", initstatus, "bsed", date("2019-01-01"), "bsled", OrgDateTimeUtil.BSLED);
    }

    /**
     * A structure starting before version 12 ends the day before it, mirroring the version split.
     * Later structures stay open-ended.
     */
    private static DynamicObject struct(long id, String longNumber, String bsed, long project) {
        return row("id", id, "adminorg", 10L, "structlongnumber", longNumber, "bsed", date(bsed), "bsled",
                date(bsed).before(date("2025-01-01")) ? date("2024-12-31") : OrgDateTimeUtil.BSLED,
                "datastatus", "1", "enable", "1", "structproject", project);
    }

    /**
     * One element of a teamCoopRelModelList, in the shape the service is expected to build.
     */
    private static Map<String, Object> coop(long type, long team) {
        return map("coopTypeId", type, "coopTeamId", team);
    }

    @Test
    public void orgDisableDetailTakesTheBoidsEnabledRelations() {
        // With fid 11, orgid is the boid 10, parentorgid is version 11's parent 1, and org is the
        // string "100". Relations keep teams 20 and 22, dropping 21 (enable 0) and 23 (another
        // org) even though 22's other statuses differ.
        Map<String, Object> detail = (Map<String, Object>) service.orgMergeAndSplitDetailForApproval(1040L, null, null, 11L);
        assertEquals(10L, detail.get("orgid"));
        assertEquals(1L, detail.get("parentorgid"));
        assertEquals("100", detail.get("org"));
        assertEquals(Arrays.asList(coop(1020L, 20L), coop(1040L, 22L)), detail.get("teamCoopRelModelList"));

        // The effect variant with the same arguments carries version 11's enable flag.
        assertEquals("1", ((Map<String, Object>) service.orgMergeAndSplitDetailForEffect(1040L, null, null, 11L)).get("enable"));
    }

    @Test
    public void infoChangeGivesBeforeVersionAndEntry() {
        // The before-side comes from version 11, the entry's adminorg. The after-side takes name,
        // positioning and the parent's boid 2 from entry 31, not the parent's id 3.
        Map<String, Map<String, Object>> detail = (Map<String, Map<String, Object>>) service.orgMergeAndSplitDetailForSubmit(1030L, 30L, 31L, null);
        assertEquals(11L, detail.get("beforeChgInfo").get("fid"));
        assertEquals(1L, detail.get("beforeChgInfo").get("parentorgid"));
        assertEquals("Sales East", detail.get("afterChgInfo").get("name"));
        assertEquals(2L, detail.get("afterChgInfo").get("parentorgid"));
        assertEquals("P-new", detail.get("afterChgInfo").get("positioning"));
        // Relations list the entry's batchentrycoop team 24, followed by the new parent boid 2
        // under type 1010.
        assertEquals(Arrays.asList(coop(1030L, 24L), coop(1010L, 2L)), detail.get("afterChgInfo").get("teamCoopRelModelList"));

        // Given boid 10 instead of the entry id, the effect detail finds entry 31 in bill 30 and
        // reports its afterbaseinfoid 12 and adminorglayer 7.
        Map<String, Map<String, Object>> atEffect = (Map<String, Map<String, Object>>) service.orgMergeAndSplitDetailForEffect(1030L, 30L, 10L, null);
        assertEquals(12L, atEffect.get("afterChgInfo").get("fid"));
        assertEquals(7L, atEffect.get("afterChgInfo").get("adminorglayerid"));
    }

    @Test
    public void parentChangeAtEffectGivesBothStructures() {
        // The before-side name comes from version 11 even though the entry renames the org.
        Map<String, Map<String, Object>> detail = service.orgParentChgQueryDetail(30L, 31L);
        assertEquals("Sales", detail.get("beforeChgInfo").get("name"));
        assertEquals(7L, detail.get("afterChgInfo").get("adminorglayerid"));

        Map<String, Map<String, Object>> atEffect = (Map<String, Map<String, Object>>) service.orgMergeAndSplitDetailForEffect(1020L, 30L, 10L, null);
        // Structure 42 and belongcompany 5 come from version 11. Structure 41 is entry 31's
        // afterstructid, and belongcompany 8 is version 12's.
        assertEquals("1!5!10", atEffect.get("beforeChgInfo").get("structlongnumber"));
        assertEquals(5L, atEffect.get("beforeChgInfo").get("belongcompanyid"));
        assertEquals("1!10", atEffect.get("afterChgInfo").get("structlongnumber"));
        assertEquals(8L, atEffect.get("afterChgInfo").get("belongcompanyid"));
    }

    @Test
    public void newOrgListsItsEntryRelationsAndParent() {
        Map<String, Object> detail = (Map<String, Object>) service.orgMergeAndSplitDetailForApproval(1010L, 30L, 31L, null);
        // This detail takes its name from the referenced version 11, not from the entry's own
        // name.
        assertEquals("Sales", detail.get("name"));
        // The entry-level relation with team boid 26 comes first, then version 11's parent 1 under
        // type 1010. The submit test above appends the entry's parent 2 instead.
        assertEquals(Arrays.asList(coop(1030L, 26L), coop(1010L, 1L)), detail.get("teamCoopRelModelList"));

        Map<String, Object> atEffect = (Map<String, Object>) service.orgMergeAndSplitDetailForEffect(1010L, null, null, 11L);
        // The effect detail places a row object, version 11, under data.org.
        assertEquals(11L, ((DynamicObject) ((Map<String, Object>) atEffect.get("data")).get("org")).getLong("id"));
    }

    @Test
    public void orgVersionTakesRelationsCoveringItsDate() {
        // This relation starts after the seeded ones but before version 12 begins, and it is
        // open-ended.
        DynamicObject laterRel = coopRel(10L, 1050L, 28L, "1", "1", "3");
        laterRel.set("bsed", date("2021-06-01"));
        save("haos_orgteamcooprel", laterRel);
        IOrgMsgService orgMsgService = new OrgMsgService();
        Map<String, Object> data = (Map<String, Object>) orgMsgService.getOrgInfoByOrgVid(12L).get("data");
        DynamicObjectCollection relation = (DynamicObjectCollection) data.get("relation");
        // For version 12 only team 20 and the new type 1050 remain. Teams 21 and 22 are dropped,
        // and 23 belongs to another org.
        assertEquals(2, relation.size());
        assertEquals(20L, relation.get(0).getLong("cooporgteam.id"));
        assertEquals(1050L, relation.get(1).getLong("coopreltype.id"));

        // Version 11 begins before the added relation starts, and the test expects a single
        // relation for it.
        Map<String, Object> forAdd = (Map<String, Object>) orgMsgService.getOrgInfoByOrgVidForAdd(11L).get("data");
        assertEquals(1, ((List<?>) forAdd.get("relation")).size());
        // An unknown version gives an empty map, not a map with empty data.
        assertTrue(orgMsgService.getOrgInfoByOrgVid(999L).isEmpty());
    }

    @Test
    public void reviseInfoGivesBothSidesOfEachEntry() {
        DynamicObjectCollection entries = new DynamicObjectCollection(new DynamicObjectType("orgentryentity"));
        // The first entry pairs versions 11 and 12. The second has no before-version (0).
        entries.add(row("beforeorg", 11L, "afterorg", 12L));
        entries.add(row("beforeorg", 0L, "afterorg", 12L));
        // Event 62 has an empty entry collection of the same type.
        save("homs_adminorgreviselog", row("event", 61L, "adminorgbo", 10L, "orgentryentity", entries),
                row("event", 62L, "adminorgbo", 10L, "orgentryentity", new DynamicObjectCollection(entries.getDynamicObjectType())));

        Map<String, Object> info = service.adminOrgReviseQueryInfo(10L, 61L);
        // Ids come back as strings.
        assertEquals("10", info.get("adminOrgBoId"));
        List<Map<String, Object>> reviseInfo = (List<Map<String, Object>>) info.get("reviseInfo");
        assertEquals(2, reviseInfo.size());
        assertEquals("11", ((Map<String, Object>) reviseInfo.get(0).get("beforeRevise")).get("id"));
        // The after-side of the first entry shows version 12's parent 2.
        assertEquals("2", ((Map<String, Object>) reviseInfo.get(0).get("afterRevise")).get("parentOrgId"));
        // A missing before-version gives an empty string instead of a map.
        assertEquals("", reviseInfo.get(1).get("beforeRevise"));
        // An event without entries gives an empty map, not an empty reviseInfo.
        assertTrue(service.adminOrgReviseQueryInfo(10L, 62L).isEmpty());
    }

    @Test
    public void missingOrInvalidIdsGiveEmptyMaps() {
        // Each call here is expected to return an empty map. The cases are: operation 1050 even
        // with every id given, entry id 0, 1030 at effect without a bill, 1010 at effect with fid
        // 0, 1040 at submit without a fid, entry 32 (which belongs to bill 33, not 30), boid 99
        // absent from bill 33, record 999, and boid 0.
        assertEquals(Collections.emptyMap(), service.orgMergeAndSplitDetailForEffect(1050L, 30L, 10L, 11L));
        assertEquals(Collections.emptyMap(), service.orgMergeAndSplitDetailForApproval(1020L, 30L, 0L, null));
        assertEquals(Collections.emptyMap(), service.orgMergeAndSplitDetailForEffect(1030L, null, 10L, null));
        assertEquals(Collections.emptyMap(), service.orgMergeAndSplitDetailForEffect(1010L, null, null, 0L));
        assertEquals(Collections.emptyMap(), service.orgMergeAndSplitDetailForSubmit(1040L, 30L, 31L, null));
        assertEquals(Collections.emptyMap(), service.orgInfoChgQueryDetail(30L, 32L));
        assertEquals(Collections.emptyMap(), service.orgParentChgEffectQueryDetail(33L, 99L));
        assertEquals(Collections.emptyMap(), service.orgDisableMsgQueryDetail(999L));
        assertEquals(Collections.emptyMap(), service.adminOrgReviseQueryInfo(0L, 61L));
    }
}
