// Stand-in for the HR platform's admin org operations: temporary orgs are saved into haos_adminorgdetail.
package kd.hr.haos.business.service.adminorg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgOpService {

    private static final AdminOrgOpService INSTANCE = new AdminOrgOpService();

    public static AdminOrgOpService getInstance() {
        return INSTANCE;
    }

    public void saveTemporary(DynamicObject[] orgs, long operatorId, boolean validate) {
        new HRBaseServiceHelper("haos_adminorgdetail").save(orgs);
    }
}
