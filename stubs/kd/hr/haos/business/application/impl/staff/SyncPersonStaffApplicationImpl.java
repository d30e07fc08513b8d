// Stand-in for the HR platform's person staff sync: rebuilds haos_personstaffinfo from haos_orgusestaffdetail.
package kd.hr.haos.business.application.impl.staff;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.application.staff.ISyncPersonStaffApplication;
import kd.hr.haos.business.domain.repository.staff.OrgPersonStaffInfoRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SyncPersonStaffApplicationImpl implements ISyncPersonStaffApplication {

    /**
     * Rewrites each person's person staff info: one occupied row per org-use staff detail of the
     * person.
     */
    @Override
    public void doSyncByPersonId(List<Long> personIds, Date startDate, boolean onlyCheck) {
        HRBaseServiceHelper staffInfoHelper = new HRBaseServiceHelper(OrgPersonStaffInfoRepository.ENTITY);
        QFilter personFilter = new QFilter("person", QCP.in, personIds);
        staffInfoHelper.deleteByFilter(personFilter.toArray());
        DynamicObject[] details = new HRBaseServiceHelper("haos_orgusestaffdetail")
                .loadDynamicObjectArray(personFilter.toArray());
        for (DynamicObject detail : details) {
            DynamicObject staffInfo = staffInfoHelper.generateEmptyDynamicObject();
            staffInfo.set("person", detail.get("person"));
            staffInfo.set("orgperson", detail.get("orgperson"));
            staffInfo.set("orgteam", detail.get("orgteam"));
            staffInfo.set("status", "1");
            staffInfoHelper.saveOne(staffInfo);
        }
    }
}
