// Stand-in for the HR platform's person change event repository; events are rows of haos_personchgevent with bizbill, and scheduleeffect "1" while they wait for their scheduled effect.
package kd.hr.haos.business.domain.repository.staff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PersonChangeEventRepository {

    private static final PersonChangeEventRepository INSTANCE = new PersonChangeEventRepository();

    public static PersonChangeEventRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryScheduleEffectData(List<Long> bizBillIds) {
        QFilter filter = new QFilter("bizbill", QCP.in, bizBillIds).and("scheduleeffect", QCP.equals, "1");
        return new HRBaseServiceHelper("haos_personchgevent").loadDynamicObjectArray(filter.toArray());
    }
}
