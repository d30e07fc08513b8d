package kd.odc.homs.mservice;

import static kd.odc.homs.mservice.Rows.all;
import static kd.odc.homs.mservice.Rows.map;
import static kd.odc.homs.mservice.Rows.message;
import static kd.odc.homs.mservice.Rows.row;
import static kd.odc.homs.mservice.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.odc.homs.mservice.msg.IProjectTeamMsgConsumerService;
import kd.odc.homs.mservice.msg.impl.ProjectTeamMsgConsumerService;

public class ProjectTeamAndUpgradeTest {

    /**
     * The assertions count and index rows by position, so each test relies on the store being
     * reset first.
     */
    @Before
    public void setUp() {
        HRBaseServiceHelper.resetStore();
    }

    @Test
    public void orgChangeMovesTheAdminOrgsProjectTeams() {
        // Admin org 10 maps to org 100 until 2024-12-31 and to org 200 from 2025-01-01 with the
        // open end BSLED. The message date 2025-06-01 falls in the second range, so 200 is the
        // expected target.
        save("haos_adminorgdetail", row("boid", 10L, "org", 100L, "bsed", HRDateTimeUtils.parseDate("2020-01-01"),
                "bsled", HRDateTimeUtils.parseDate("2024-12-31")),
                row("boid", 10L, "org", 200L, "bsed", HRDateTimeUtils.parseDate("2025-01-01"), "bsled", OrgDateTimeUtil.BSLED));
        // Team 51 belongs to admin org 10 and team 52 to admin org 20, which has no detail rows;
        // both start on org 100.
        save("haos_projectteam", row("id", 51L, "adminorg", 10L, "org", 100L), row("id", 52L, "adminorg", 20L, "org", 100L));
        IProjectTeamMsgConsumerService service = new ProjectTeamMsgConsumerService();

        // With 1110 alone in scenesub the team is expected to stay on org 100; the second call
        // adds 1120 and is the one that moves it.
        service.changeBuByAdminOrg(message("msgcontent", map("scenesub", new ArrayList<>(Arrays.asList(1110L)), "boid", 10L,
                "bsed", HRDateTimeUtils.parseDate("2025-06-01"))));
        assertEquals(100L, all("haos_projectteam")[0].getLong("org"));

        // Here the scenes are Integers and boid is the string "10", so the consumer is expected to
        // accept these forms as well as the Long ones above.
        assertTrue(service.changeBuByAdminOrg(message("msgcontent", map("scenesub", new ArrayList<>(Arrays.asList(1110, 1120)),
                "boid", "10", "bsed", HRDateTimeUtils.parseDate("2025-06-01")))).isSuccess());
        assertEquals(200L, all("haos_projectteam")[0].getLong("org"));
        // Team 52 keeps org 100, since only admin org 10's teams are moved.
        assertEquals(100L, all("haos_projectteam")[1].getLong("org"));
    }

    @Test
    public void upgradeSucceedsAtWarningWhetherTheScheduleUpgradesOrNot() {
        IUpgradeService service = new PositionChangeDetailUpgradeService();
        // No hbpm_schedule row exists yet, and the hook still reports success, at level warning,
        // with the error log.
        UpgradeResult failed = service.afterExecuteSqlWithResult("1.0", "1", "hr", "x.sql");
        assertTrue(failed.isSuccess());
        assertEquals("warning", failed.getEl());
        assertEquals("PositionChangeDetailUpgradeService update error", failed.getLog());

        // With the schedule row present, the same call logs completion and marks that row
        // upgraded.
        save("hbpm_schedule", row("number", "homs_positionChangeDetailTask_SKDJ_S_SKDP_S"));
        UpgradeResult upgraded = service.afterExecuteSqlWithResult("1.0", "1", "hr", "x.sql");
        assertTrue(upgraded.isSuccess());
        assertEquals("warning", upgraded.getEl());
        assertEquals("PositionChangeDetailUpgradeService update completed", upgraded.getLog());
        assertTrue(all("hbpm_schedule")[0].getBoolean("upgraded"));
    }
}
