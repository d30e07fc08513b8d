// Stand-in for the HR platform's person staff info repository; the rows are haos_personstaffinfo with person, orgperson, candidate, orgteam, bizbill and status.
package kd.hr.haos.business.domain.repository.staff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgPersonStaffInfoRepository {

    public static final String ENTITY = "haos_personstaffinfo";

    private static final OrgPersonStaffInfoRepository INSTANCE = new OrgPersonStaffInfoRepository();

    public static OrgPersonStaffInfoRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryPersonStaffInfoByDepEmpIds(List<Long> depEmpIds) {
        return new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(new QFilter("orgperson", QCP.in, depEmpIds).toArray());
    }

    public DynamicObject[] queryPersonStaffInfoCandidateIds(List<Long> candidateIds) {
        return new HRBaseServiceHelper(ENTITY).loadDynamicObjectArray(new QFilter("candidate", QCP.in, candidateIds).toArray());
    }
}
