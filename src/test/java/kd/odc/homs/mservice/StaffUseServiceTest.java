/*
 * Drives the staff-use message consumers for activity, bill effect, abort and sync add over a
 * seeded store, and checks the haos_personstaffinfo rows that each one leaves, looked up by
 * orgperson. Every message carries a serialized list of param maps built by param. The last three
 * tests check that a held lock, a pending scheduled effect or a failing param makes the consumer
 * throw, writes no staff info for the message and leaves the bill's lock free.
 */
package kd.odc.homs.mservice;

import static kd.odc.homs.mservice.Rows.all;
import static kd.odc.homs.mservice.Rows.map;
import static kd.odc.homs.mservice.Rows.message;
import static kd.odc.homs.mservice.Rows.row;
import static kd.odc.homs.mservice.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.odc.homs.mservice.api.IStaffUseAbortService;
import kd.odc.homs.mservice.api.IStaffUseActivityService;
import kd.odc.homs.mservice.api.IStaffUseBillEffectService;
import kd.odc.homs.mservice.api.IStaffUseSyncAddService;

public class StaffUseServiceTest {

    private static final String STAFF_INFO = "haos_personstaffinfo";

    @Before
    public void setUp() {
        HRBaseServiceHelper.resetStore();
        // These two activity numbers are the changeEventNumber values the activity params use.
        save("hrcs_activity", row("app", "1WXB5G9/BL46", "number", "ENTRY_ACT"), row("app", "1WTT6K3V3TD/", "number", "LEAVE_ACT"));
        // Team 61 is on org 10 and team 62 on org 20.
        save("haos_orgteam", row("id", 61L, "org", 10L), row("id", 62L, "org", 20L));
        for (long org : new long[]{10L, 20L}) {
            // Each org gets a staff param that names ENTRY_ACT for occupation and LEAVE_ACT for
            // release, with both effect flags false.
            save("homs_staffparam", row("org", org, "effectoccupation", false, "occupationactivity", "ENTRY_ACT",
                    "effectrelease", false, "releaseactivity", "LEAVE_ACT"));
        }
        // Only team 61 has a staff row; the params on team 62 are the ones the tests expect to be
        // dropped.
        save("haos_staff", row("orgteam", 61L));
        // Three rows already occupied under bill 1: orgperson 72 with status 1, candidate 74 with
        // status 1, and orgperson 75 with status 2.
        save(STAFF_INFO, row("orgperson", 72L, "status", "1", "bizbill", 1L), row("candidate", 74L, "status", "1", "bizbill", 1L),
                row("orgperson", 75L, "status", "2", "bizbill", 1L));
    }

    /**
     * depEmpId doubles as candidateId, and personId is always 71, so one number per param names
     * the staff member.
     */
    private static HashMap<String, Object> param(long bill, String event, long depEmpId, long orgTeamId) {
        return map("bizBillId", bill, "changeEventNumber", event, "depEmpId", depEmpId, "candidateId", depEmpId,
                "personId", 71L, "orgTeamId", orgTeamId);
    }

    @SafeVarargs
    private static DynamicObject staffMessage(HashMap<String, Object>... params) {
        // A new ArrayList is used because message needs a Serializable content.
        return message("msgcontent", new ArrayList<Map<String, Object>>(Arrays.asList(params)));
    }

    private static DynamicObject staffInfo(long depEmpId) {
        // Matches on orgperson only, so the candidate-74 row from setUp is never returned. Gives
        // null when no row matches.
        return Arrays.stream(all(STAFF_INFO)).filter(row -> row.getLong("orgperson") == depEmpId).findFirst().orElse(null);
    }

    @Test
    public void activityRewritesEntryAndDismissionAndDropsOtherEvents() throws Exception {
        IStaffUseActivityService service = new StaffUseActivityServiceImpl();
        // Three params: an entry for 73, a leave for 72 (occupied in setUp), and an OTHER event
        // for 76 that names neither activity.
        service.staffUseActivity(staffMessage(param(81L, "ENTRY_ACT", 73L, 61L), param(81L, "LEAVE_ACT", 72L, 61L),
                param(82L, "OTHER", 76L, 61L)));

        // The entry writes 73 with status 1 under bill 81, the leave turns 72 to status 2, and the
        // OTHER event writes nothing.
        assertEquals("1", staffInfo(73L).getString("status"));
        assertEquals(81L, staffInfo(73L).getLong("bizbill"));
        assertEquals("2", staffInfo(72L).getString("status"));
        assertNull(staffInfo(76L));
    }

    @Test
    public void activityDropsSupersededAndSpecialRuleParams() throws Exception {
        IStaffUseActivityService service = new StaffUseActivityServiceImpl();
        // The params are an entry for candidate 74 (already occupied), a leave for 75 (already
        // status 2), an entry for 78 on team 62, and an entry for 79 on team 61.
        service.staffUseActivity(staffMessage(param(81L, "ENTRY_ACT", 74L, 61L), param(81L, "LEAVE_ACT", 75L, 61L),
                param(81L, "ENTRY_ACT", 78L, 62L), param(81L, "ENTRY_ACT", 79L, 61L)));

        // Expected: no row gains orgperson 74, 75's row keeps bill 1, 78 on team 62 is dropped,
        // and only 79 is written, with status 1.
        assertNull(staffInfo(74L));
        assertEquals(1L, staffInfo(75L).getLong("bizbill"));
        assertNull(staffInfo(78L));
        assertEquals("1", staffInfo(79L).getString("status"));
    }

    @Test
    public void billEffectAppliesEveryParamButSpecialRule() throws Exception {
        IStaffUseBillEffectService service = new StaffUseBillEffectServiceImpl();
        // The 1020_S params are expected to write status 1 and the 1040_S param status 2; 92 sits
        // on team 62, which has no staff row.
        service.staffUseBillEffect(staffMessage(param(81L, "1020_S", 91L, 61L), param(81L, "1040_S", 72L, 61L),
                param(81L, "1020_S", 92L, 62L)));

        assertEquals("1", staffInfo(91L).getString("status"));
        assertEquals("2", staffInfo(72L).getString("status"));
        assertNull(staffInfo(92L));
    }

    @Test
    public void abortRemovesWhatTheBillsOccupied() {
        // Two extra rows are occupied by bills 81 and 82; aborting bill 81 removes only 83's row.
        save(STAFF_INFO, row("orgperson", 83L, "bizbill", 81L), row("orgperson", 84L, "bizbill", 82L));
        IStaffUseAbortService service = new StaffUseAbortServiceImpl();
        service.staffUseAbort(staffMessage(param(81L, "1020_S", 83L, 61L)));

        assertNull(staffInfo(83L));
        assertEquals(82L, staffInfo(84L).getLong("bizbill"));
    }

    @Test
    public void syncAddRewritesThePersonsStaffInfo() throws Exception {
        // Person 71 has details for 85 and 86, and person 80 for 87; the staff-info row for person
        // 71 on 99 is the one the sync is expected to replace.
        save("haos_orgusestaffdetail", row("person", 71L, "orgperson", 85L), row("person", 71L, "orgperson", 86L),
                row("person", 80L, "orgperson", 87L));
        save(STAFF_INFO, row("person", 71L, "orgperson", 99L));
        IStaffUseSyncAddService service = new StaffUseSyncAddServiceImpl();
        service.staffUseSyncAdd(message("msgcontent", new ArrayList<>(Arrays.asList(71L))));

        // After syncing person 71, the 99 row is gone, 85 and 86 are written for person 71 (85
        // with status 1), and person 80's 87 is untouched.
        assertNull(staffInfo(99L));
        assertEquals("1", staffInfo(85L).getString("status"));
        assertEquals(71L, staffInfo(86L).getLong("person"));
        assertNull(staffInfo(87L));
    }

    @Test
    public void heldLockRefusesTheMessageAndKeepsNoLock() throws Exception {
        // Holds bill 82's lock under the same key format that assertUnlocked uses, so the message,
        // which also names bill 81, is refused.
        DLock held = DLock.create("dlock_staffuse_msg_82");
        assertTrue(held.tryLock(0));
        try {
            new StaffUseActivityServiceImpl().staffUseActivity(staffMessage(param(81L, "ENTRY_ACT", 73L, 61L), param(82L, "ENTRY_ACT", 79L, 61L)));
            fail();
        } catch (KDBizException ex) {
            assertEquals("lock error in the staffuse msg consumption", ex.getMessage());
        } finally {
            held.unlock();
        }
        // Bill 81's lock is expected to be free afterwards, whether or not it was taken before
        // bill 82 was refused.
        assertUnlocked(81L);
        assertNull(staffInfo(73L));
    }

    @Test
    public void pendingScheduledEffectRefusesTheMessage() throws Exception {
        // A change event for bill 81 with scheduleeffect "1" is what makes the consumer refuse the
        // message.
        save("haos_personchgevent", row("bizbill", 81L, "scheduleeffect", "1"));
        try {
            new StaffUseBillEffectServiceImpl().staffUseBillEffect(staffMessage(param(81L, "1020_S", 91L, 61L)));
            fail();
        } catch (KDBizException ex) {
            assertEquals("TCC is not completed,cannot consume the msg", ex.getMessage());
        }
        assertUnlocked(81L);
        assertNull(staffInfo(91L));
    }

    @Test
    public void failingEffectRollsBackAndReleasesLocks() {
        try {
            // The second param names 93, who has no staff row, so the effect fails after 91's
            // param.
            new StaffUseBillEffectServiceImpl().staffUseBillEffect(staffMessage(param(81L, "1020_S", 91L, 61L), param(81L, "1040_S", 93L, 61L)));
            fail();
        } catch (Exception ex) {
            assertEquals("no staff occupied by depEmpId 93", ex.getMessage());
        }
        assertUnlocked(81L);
        assertNull(staffInfo(91L));
        // Three is the count of staff-info rows from setUp, so 91's write from the first param has
        // been rolled back.
        assertEquals(3, all(STAFF_INFO).length);
    }

    private static void assertUnlocked(long billId) {
        DLock lock = DLock.create("dlock_staffuse_msg_" + billId);
        // Succeeds only if no other DLock holds the key; the lock is released at once so that
        // later checks find it free.
        assertTrue(lock.tryLock(0));
        lock.unlock();
    }
}
