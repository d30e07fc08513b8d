// Stand-in for the HR platform's dark position application; positions are rows of hbpm_position with enable, adminorg, isdark, isleader and upreportdate.
package kd.hrmp.hbpm.business.application.impl.position;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbpm.business.application.position.IDarkPositionApplication;

public class DarkPositionApplicationImpl implements IDarkPositionApplication {

    @Override
    public void disableDarkPosition(List<Long> positionIds) {
        OrgPositionMessageApplicationImpl.updatePositions(new QFilter("id", QCP.in, positionIds), "enable", "0");
    }

    @Override
    public void enableDarkPosition(List<Long> positionIds) {
        OrgPositionMessageApplicationImpl.updatePositions(new QFilter("id", QCP.in, positionIds), "enable", "1");
    }

    /**
     * The org's leader dark positions report upward from that date.
     */
    @Override
    public void handleLeaderDardPositionUpReport(Long orgId, Date bsed) {
        QFilter filter = new QFilter("adminorg", QCP.equals, orgId).and("isdark", QCP.equals, "1").and("isleader", QCP.equals, "1");
        OrgPositionMessageApplicationImpl.updatePositions(filter, "upreportdate", bsed);
    }
}
