// Stand-in for the HR platform's dark position application.
package kd.hrmp.hbpm.business.application.position;

import java.util.Date;
import java.util.List;

public interface IDarkPositionApplication {

    void disableDarkPosition(List<Long> positionIds);

    void enableDarkPosition(List<Long> positionIds);

    void handleLeaderDardPositionUpReport(Long orgId, Date bsed);
}
