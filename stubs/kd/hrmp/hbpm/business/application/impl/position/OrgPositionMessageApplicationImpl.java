// Stand-in for the HR platform's org position message application over the hbpm_position rows.
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hbpm.business.application.position.IOrgPositionMessageApplication;

public class OrgPositionMessageApplicationImpl implements IOrgPositionMessageApplication {

    @Override
    public void orgDisablePosition(List<Long> orgIds) {
        updatePositions(new QFilter("adminorg", QCP.in, orgIds), "enable", "0");
    }

    @Override
    public void orgChangePosition(List<Long> orgIds, String toBeDisable) {
        updatePositions(new QFilter("adminorg", QCP.in, orgIds), "tobedisable", toBeDisable);
    }

    /**
     * The admin org's positions move to the org from bsed on.
     */
    @Override
    public void positionChangeOrg(Long adminOrgId, Long orgId, Date bsed) {
        updatePositions(new QFilter("adminorg", QCP.equals, adminOrgId), "org", orgId, "bsed", bsed);
    }

    /**
     * Writes the given field and value pairs onto every position the filter selects.
     */
    static void updatePositions(QFilter filter, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbpm_position");
        DynamicObject[] positions = helper.loadDynamicObjectArray(filter.toArray());
        for (DynamicObject position : positions) {
            for (int index = 0; index < fieldValues.length; index += 2) {
                position.set((String) fieldValues[index], fieldValues[index + 1]);
            }
        }
        helper.update(positions);
    }
}
