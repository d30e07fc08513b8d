// Stand-in for the HR platform's person staff sync application.
package kd.hr.haos.business.application.staff;

import java.util.Date;
import java.util.List;

public interface ISyncPersonStaffApplication {

    void doSyncByPersonId(List<Long> personIds, Date startDate, boolean onlyCheck);
}
