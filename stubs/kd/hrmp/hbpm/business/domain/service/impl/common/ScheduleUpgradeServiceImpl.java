// Stand-in for the HR platform's schedule upgrade; schedules are rows of hbpm_schedule by number, marked upgraded.
package kd.hrmp.hbpm.business.domain.service.impl.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.domain.service.common.IScheduleUpgradeService;

public class ScheduleUpgradeServiceImpl implements IScheduleUpgradeService {

    @Override
    public void upgrade(String number) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_schedule");
        DynamicObject schedule = helper.loadDynamicObject(new QFilter("number", QCP.equals, number).toArray());
        if (schedule == null) {
            throw new KDBizException(new ErrorCode("hbpm.schedule.notfound", "no schedule " + number));
        }
        schedule.set("upgraded", true);
        helper.saveOne(schedule);
    }
}
