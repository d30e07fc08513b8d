// Stand-in for the HR platform's project team helper; project teams are rows of haos_projectteam with adminorg (a boid) and org.
package kd.hr.haos.business.servicehelper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ProjectTeamChangeBuHelper {

    /**
     * Gives the project teams under the admin org that org's org as of the effect date.
     */
    public void update(long adminOrgBo, Date effectDate) {
        QFilter versionFilter = new QFilter("boid", QCP.equals, adminOrgBo).and("bsed", QCP.less_equals, effectDate)
                .and("bsled", QCP.large_equals, effectDate);
        DynamicObject version = new HRBaseServiceHelper("haos_adminorgdetail").queryOriginalOne("org.id", versionFilter);
        if (version == null) {
            return;
        }
        HRBaseServiceHelper teamHelper = new HRBaseServiceHelper("haos_projectteam");
        DynamicObject[] teams = teamHelper.loadDynamicObjectArray(new QFilter("adminorg", QCP.equals, adminOrgBo).toArray());
        for (DynamicObject team : teams) {
            team.set("org", version.getLong("org.id"));
        }
        teamHelper.update(teams);
    }
}
