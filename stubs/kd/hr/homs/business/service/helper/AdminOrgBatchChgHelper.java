// Stand-in for the HR platform's batch org change helper over haos_adminorgdetail.
package kd.hr.homs.business.service.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgBatchChgHelper {

    public static DynamicObject[] getOrgDyById(List<Long> ids) {
        return new HRBaseServiceHelper("haos_adminorgdetail").loadDynamicObjectArray(new QFilter("id", QCP.in, ids).toArray());
    }

    /**
     * Deletes the temporary new orgs of those ids.
     */
    public static void delAddMaster(List<Long> ids) {
        new HRBaseServiceHelper("haos_adminorgdetail").delete(ids.toArray());
    }
}
