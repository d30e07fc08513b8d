/*
 * Seeds rows into named entities through HRBaseServiceHelper, calls the request-style services and
 * prints each result, delivers one message built by message() to each consumer, and finally prints
 * every row of seven entities. The seeded ids line up with the later calls: org version 11 of boid
 * 10, bill 30 with entry 31, team 61, and persons 71 and 72. Seeding runs first so these rows
 * exist before any service is called.
 */
package kd.odc.homs.mservice.example;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.odc.homs.mservice.AdminOrgOperateService;
import kd.odc.homs.mservice.HAOSAdminOrgMsgQueryServiceImpl;
import kd.odc.homs.mservice.HOMSAdminChgDetailServiceImpl;
import kd.odc.homs.mservice.OrgMsgService;
import kd.odc.homs.mservice.PositionChangeDetailUpgradeService;
import kd.odc.homs.mservice.PositionConsumerServiceImpl;
import kd.odc.homs.mservice.StaffUseAbortServiceImpl;
import kd.odc.homs.mservice.StaffUseActivityServiceImpl;
import kd.odc.homs.mservice.StaffUseBillEffectServiceImpl;
import kd.odc.homs.mservice.StaffUseSyncAddServiceImpl;
import kd.odc.homs.mservice.api.IAdminOrgOperateService;
import kd.odc.homs.mservice.api.IHAOSAdminOrgMsgQueryService;
import kd.odc.homs.mservice.api.IHOMSAdminChgDetailService;
import kd.odc.homs.mservice.api.IOrgMsgService;
import kd.odc.homs.mservice.api.IPositionConsumerService;
import kd.odc.homs.mservice.msg.IProjectTeamMsgConsumerService;
import kd.odc.homs.mservice.msg.impl.ProjectTeamMsgConsumerService;

/**
 * Plays the host's part: fills the store, delivers one message to each consumer, calls each remote
 * service once and prints what comes back and what the store then holds.
 */
public class ExampleHost {

    /**
     * There is no error handling, so an exception from any service leaves main and ends the run
     * before the final dump.
     */
    public static void main(String[] args) throws Exception {
        // The version id 11 differs from the boid 10. Calls below that take a version id pass 11,
        // and messages that name an org pass boid 10.
        save("haos_adminorgdetail", row("id", 11L, "boid", 10L, "number", "ORG-10", "name", "Sales", "parentorg", 1L,
                "org", 100L, "bsed", HRDateTimeUtils.parseDate("2020-01-01"), "bsled", OrgDateTimeUtil.BSLED));
        // A cooperation relation of org boid 10 with team 20, with its flags given as strings. Its
        // bsed is earlier than the org version's, so the relation already applies when that
        // version starts.
        save("haos_orgteamcooprel", row("org", 10L, "coopreltype", 1020L, "cooporgteam", 20L, "iscurrentversion", "0",
                "enable", "1", "datastatus", "1", "initstatus", "2", "bsed", HRDateTimeUtils.parseDate("2019-01-01"), "bsled", OrgDateTimeUtil.BSLED));
        // Entry 31 of bill 30 points at version 11, and the query below passes bill 30 and entry
        // 31. Here parentorg is a nested row, not a plain id.
        save("homs_batchorgentity", row("id", 31L, "billid", 30L, "adminorg", 11L, "number", "ORG-10", "name", "Sales East",
                "parentorg", row("id", 2L, "boid", 2L)));
        // Position 41 and project team 51 both belong to org 10, the boid carried by the two org
        // messages below.
        save("hbpm_position", row("id", 41L, "adminorg", 10L, "enable", "1"));
        save("haos_projectteam", row("id", 51L, "adminorg", 10L));
        // The OrgInitPageSIze row. The batch-update test expects updateAdminChgByInitBatch to
        // return code 500 when this row is missing.
        save("haos_odcconfigparam", row("number", "OrgInitPageSIze", "value", "2"));
        // Team 61 links org 10 to the staff and usage rows. Their person 71, orgperson 72 and team
        // 61 match the staff-use entry sent below.
        save("haos_orgteam", row("id", 61L, "org", 10L));
        save("haos_staff", row("orgteam", 61L));
        save("haos_orgusestaffdetail", row("person", 71L, "orgperson", 72L, "orgteam", 61L));
        // This schedule row exists before the upgrade call runs, and hbpm_schedule is in the final
        // dump so its state afterwards is printed.
        save("hbpm_schedule", row("number", "homs_positionChangeDetailTask_SKDJ_S_SKDP_S"));

        IOrgMsgService orgMsgService = new OrgMsgService();
        // Passes the version id 11, not the boid.
        System.out.println("getOrgInfoByOrgVid: " + orgMsgService.getOrgInfoByOrgVid(11L));
        IHAOSAdminOrgMsgQueryService queryService = new HAOSAdminOrgMsgQueryServiceImpl();
        // Passes change operation 1030, bill 30 and entry 31 from the seeded rows, with fid 0.
        System.out.println("orgInfoChgQueryDetail: " + queryService.orgMergeAndSplitDetailForApproval(1030L, 30L, 31L, 0L));
        IHOMSAdminChgDetailService chgDetailService = new HOMSAdminChgDetailServiceImpl();
        List<Map<String, Object>> details = new ArrayList<>();
        // Builds three identical details of admin org 10 in init batch 7, each with a nested
        // orgchgentry map. The update below targets the same batch 7.
        for (int index = 0; index < 3; index++) {
            details.add(map("adminorg", 10L, "initbatch", 7L, "initstatus", "1", "orgchgentry", map("changetype", 1030L)));
        }
        System.out.println("saveAdminChgDetail: " + chgDetailService.saveAdminChgDetail(details));
        System.out.println("updateAdminChgByInitBatch: " + chgDetailService.updateAdminChgByInitBatch(7L));
        IAdminOrgOperateService operateService = new AdminOrgOperateService();
        // An entry with no adminorg, only a number, a name and a date. It is the sole element of
        // the list passed to merge below, with mergeMap null.
        DynamicObject newOrgEntry = row("changetype", 1010L, "number", "ORG-NEW", "name", "Service",
                "establishmentdate", HRDateTimeUtils.parseDate("2026-12-01"));
        // The bill starts without an id. The merge test reads an id back from this same object
        // after merge returns.
        DynamicObject billDy = new DynamicObject(new DynamicObjectType("homs_orgbatchchgbill"));
        System.out.println("merge: " + operateService.merge(billDy, new ArrayList<>(Collections.singletonList(newOrgEntry)), null));
        // Only the log text of the upgrade result is used.
        System.out.println("upgrade: " + new PositionChangeDetailUpgradeService().afterExecuteSqlWithResult("1", "1", "db", "x.sql").getLog());

        IPositionConsumerService positionConsumer = new PositionConsumerServiceImpl();
        // Here boid is a Long, while the position consumer test sends it as the string "10".
        positionConsumer.orgDisablePosition(message(map("boid", 10L)));
        IProjectTeamMsgConsumerService projectTeamConsumer = new ProjectTeamMsgConsumerService();
        // Carries one sub-scene id together with boid 10 and a bsed date.
        projectTeamConsumer.changeBuByAdminOrg(message(map("scenesub", new ArrayList<>(Arrays.asList(1120L)), "boid", 10L,
                "bsed", HRDateTimeUtils.parseDate("2026-12-01"))));
        // Three consumers share this map. message() serializes it again each time, so each message
        // holds its own encoded copy.
        Map<String, Object> entry = map("bizBillId", 81L, "changeEventNumber", "1020_S", "depEmpId", 72L, "personId", 71L, "orgTeamId", 61L);
        new StaffUseBillEffectServiceImpl().staffUseBillEffect(message(new ArrayList<>(Collections.singletonList(entry))));
        new StaffUseActivityServiceImpl().staffUseActivity(message(new ArrayList<>(Collections.singletonList(entry))));
        new StaffUseAbortServiceImpl().staffUseAbort(message(new ArrayList<>(Collections.singletonList(entry))));
        // The sync-add content is a list of person ids, not entry maps.
        new StaffUseSyncAddServiceImpl().staffUseSyncAdd(message(new ArrayList<>(Collections.singletonList(71L))));

        // The dump runs after all the calls, so it shows their combined effect. An empty filter
        // array is also how the tests clear a whole entity.
        for (String entity : new String[]{"homs_orgchgrecord", "homs_orgbatchchgbill", "haos_adminorgdetail", "hbpm_position",
                "haos_projectteam", "haos_personstaffinfo", "hbpm_schedule"}) {
            System.out.println(entity + ": " + Arrays.toString(new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[0])));
        }
    }

    /**
     * Arguments alternate key and value. A non-String key throws ClassCastException, and an odd
     * count throws ArrayIndexOutOfBoundsException on the missing last value. Every row gets the
     * type name "row" whatever entity it is saved into, and nested rows are set as plain values.
     */
    private static DynamicObject row(Object... pairs) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("row"));
        for (int index = 0; index < pairs.length; index += 2) {
            row.set((String) pairs[index], pairs[index + 1]);
        }
        return row;
    }

    /**
     * Uses the same pairing rules as row(). A repeated key keeps the later value, as HashMap.put
     * does. The returned HashMap is Serializable, so it can serve as message content.
     */
    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int index = 0; index < pairs.length; index += 2) {
            map.put((String) pairs[index], pairs[index + 1]);
        }
        return map;
    }

    /**
     * Creates a new helper on each call, addressed only by the entity name.
     */
    private static void save(String entity, DynamicObject row) {
        new HRBaseServiceHelper(entity).saveOne(row);
    }

    /**
     * A message as the host delivers it: number, msgsubno and the Base64-serialized content.
     */
    private static DynamicObject message(Serializable content) {
        DynamicObject message = new DynamicObject(new DynamicObjectType("message"));
        message.set("number", "MSG-" + System.nanoTime());
        message.set("msgsubno", "1");
        // Content is Java-serialized and then Base64-encoded, so it must be Serializable. The
        // callers here pass a HashMap or an ArrayList.
        message.set("msgcontent", SerializationUtils.serializeToBase64(content));
        return message;
    }
}
