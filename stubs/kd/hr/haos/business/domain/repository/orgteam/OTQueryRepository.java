// Stand-in for the HR platform's org team repository; org teams are rows of haos_orgteam with id and org.
package kd.hr.haos.business.domain.repository.orgteam;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OTQueryRepository {

    private static final OTQueryRepository INSTANCE = new OTQueryRepository();

    public static OTQueryRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryOrgById(Set<Long> orgTeamIds) {
        return new HRBaseServiceHelper("haos_orgteam").queryOriginalArray("id,org.id", new QFilter("id", QCP.in, orgTeamIds).toArray());
    }
}
