// Stand-in for the HR platform's org-use staff detail repository over haos_orgusestaffdetail.
package kd.hr.haos.business.domain.repository.staff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgUseStaffDetailRepository {

    private static final OrgUseStaffDetailRepository INSTANCE = new OrgUseStaffDetailRepository();

    public static OrgUseStaffDetailRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryEffStaffInfoByDepId(List<Long> depEmpIds) {
        return new HRBaseServiceHelper("haos_orgusestaffdetail").loadDynamicObjectArray(new QFilter("orgperson", QCP.in, depEmpIds).toArray());
    }
}
