// Stand-in for the HR platform's schedule upgrade service.
package kd.hrmp.hbpm.business.domain.service.common;

public interface IScheduleUpgradeService {

    void upgrade(String number);
}
