// Stand-in for the HR platform's admin org repository over haos_adminorgdetail.
package kd.hr.haos.business.domain.repository.adorg;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdOrgRepository {

    private static final AdOrgRepository INSTANCE = new AdOrgRepository();

    public static AdOrgRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObjectCollection queryColByNumber(String selectProperties, Set<String> numbers) {
        return new HRBaseServiceHelper("haos_adminorgdetail").queryOriginalCollection(selectProperties,
                new QFilter("number", QCP.in, numbers).toArray());
    }
}
