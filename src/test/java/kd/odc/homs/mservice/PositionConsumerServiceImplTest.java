/*
 * Tests the four position consumers against three stored positions. Messages are built by
 * Rows.message with a msgcontent map, and orgChange() builds the org-change content for boid 10
 * with a list of sub-scene ids. Each test then reads single fields back from the store: enable,
 * tobedisable, upreportdate and org.
 */
package kd.odc.homs.mservice;

import static kd.odc.homs.mservice.Rows.byId;
import static kd.odc.homs.mservice.Rows.map;
import static kd.odc.homs.mservice.Rows.message;
import static kd.odc.homs.mservice.Rows.row;
import static kd.odc.homs.mservice.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.odc.homs.mservice.api.IPositionConsumerService;

public class PositionConsumerServiceImplTest {

    /**
     * A single date is reused in the messages and in the upreportdate check, so the equality
     * assertion can hold.
     */
    private static final Date BSED = HRDateTimeUtils.parseDate("2026-12-01");

    private final IPositionConsumerService service = new PositionConsumerServiceImpl();

    @Before
    public void setUp() {
        HRBaseServiceHelper.resetStore();
        // Positions 41 and 42 are enabled in org 10, and 41 is also isdark and isleader. Position
        // 43 is disabled, isdark, and in org 20.
        save("hbpm_position", row("id", 41L, "adminorg", 10L, "enable", "1", "isdark", "1", "isleader", "1"),
                row("id", 42L, "adminorg", 10L, "enable", "1"), row("id", 43L, "adminorg", 20L, "enable", "0", "isdark", "1"));
    }

    private static String position(long id, String field) {
        return byId("hbpm_position", id).getString(field);
    }

    /**
     * Carries tobedisableflag true, afterOrgId 300 and BSED. The sub-scene ids are copied into an
     * ArrayList, and callers add or remove keys on the returned HashMap.
     */
    private static HashMap<String, Object> orgChange(Long... scenesub) {
        return map("scenesub", new ArrayList<>(Arrays.asList(scenesub)), "boid", 10L, "tobedisableflag", true,
                "afterOrgId", 300L, "bsed", BSED);
    }

    @Test
    public void darkPositionsAreDisabledAndEnabled() {
        // Disables 41 and enables 43 in separate messages. Position 42 is in neither and keeps
        // enable 1.
        service.disableDarkPosition(message("msgcontent", map("position", new ArrayList<>(Arrays.asList(41L)))));
        service.enableDarkPosition(message("msgcontent", map("position", new ArrayList<>(Arrays.asList(43L)))));

        assertEquals("0", position(41L, "enable"));
        assertEquals("1", position(42L, "enable"));
        assertEquals("1", position(43L, "enable"));
    }

    @Test
    public void disabledOrgDisablesItsPositions() {
        // The boid arrives as a string. Both positions of org 10 end up disabled.
        service.orgDisablePosition(message("msgcontent", map("boid", "10")));

        assertEquals("0", position(41L, "enable"));
        assertEquals("0", position(42L, "enable"));
    }

    @Test
    public void orgChangeRunsEverySubScene() {
        // All three sub-scenes of one message take effect. Position 42 is flagged tobedisable,
        // only 41 (the one with isleader 1) gets upreportdate BSED, and both org 10 positions move
        // to org 300, while 43 in org 20 keeps no org.
        service.orgChangePosition(message("msgcontent", orgChange(1110L, 1020L, 1120L)));

        assertEquals("1", position(42L, "tobedisable"));
        assertEquals(BSED, byId("hbpm_position", 41L).getDate("upreportdate"));
        assertNull(position(42L, "upreportdate"));
        assertEquals("300", position(41L, "org"));
        assertEquals("300", position(42L, "org"));
        assertNull(position(43L, "org"));
    }

    @Test
    public void orgChangeStopsWhereTheMessageSaysNothingToDo() {
        // Sends three messages that should do nothing: null content, datastatus 0, and no
        // tobedisableflag. None of them may touch position 41.
        service.orgChangePosition(message("msgcontent", null));
        HashMap<String, Object> otherStatus = orgChange(1110L, 1120L);
        otherStatus.put("datastatus", "0");
        service.orgChangePosition(message("msgcontent", otherStatus));
        HashMap<String, Object> noFlag = orgChange(1110L, 1120L);
        noFlag.remove("tobedisableflag");
        service.orgChangePosition(message("msgcontent", noFlag));
        assertNull(position(41L, "tobedisable"));
        assertNull(position(41L, "org"));

        // With the flag false and no afterOrgId, tobedisable is written as 0 but the org is left
        // alone.
        HashMap<String, Object> noAfterOrg = orgChange(1110L, 1120L);
        noAfterOrg.remove("afterOrgId");
        noAfterOrg.put("tobedisableflag", false);
        service.orgChangePosition(message("msgcontent", noAfterOrg));
        assertEquals("0", position(41L, "tobedisable"));
        assertNull(position(41L, "org"));
    }
}
