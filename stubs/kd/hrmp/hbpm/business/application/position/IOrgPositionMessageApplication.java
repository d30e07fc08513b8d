// Stand-in for the HR platform's org position message application.
package kd.hrmp.hbpm.business.application.position;

import java.util.Date;
import java.util.List;

public interface IOrgPositionMessageApplication {

    void orgDisablePosition(List<Long> orgIds);

    void orgChangePosition(List<Long> orgIds, String toBeDisable);

    void positionChangeOrg(Long adminOrgId, Long orgId, Date bsed);
}
