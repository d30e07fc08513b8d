/*
 * Runs after an upgrade SQL file and passes a fixed scheduled-task number to the schedule upgrade
 * service. The result reports success at level "warning" whether or not the call fails. A failure
 * only swaps the log text, so the upgrade carries on and the exception itself is not recorded.
 */
package kd.odc.homs.mservice;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hrmp.hbpm.business.domain.service.common.IScheduleUpgradeService;
import kd.hrmp.hbpm.business.domain.service.impl.common.ScheduleUpgradeServiceImpl;

public class PositionChangeDetailUpgradeService implements IUpgradeService {

    private static final String POSITIONCHANGEDETAILTASK = "homs_positionChangeDetailTask_SKDJ_S_SKDP_S";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setEl("warning");
        result.setLog("PositionChangeDetailUpgradeService update completed");
        try {
            IScheduleUpgradeService service = new ScheduleUpgradeServiceImpl();
            service.upgrade(POSITIONCHANGEDETAILTASK);
        } catch (Exception ex) {
            result.setLog("PositionChangeDetailUpgradeService update error");
        }
        return result;
    }
}
