// Stand-in for the HR platform's staff occupancy query; an org team's staff are the rows of haos_staff whose orgteam names it.
package kd.hr.haos.business.service.staff.occupy.impl;

import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;

public class StaffOccupyServiceImpl {

    private final List<StaffQueryInParam> staffQueryInParams;

    public StaffOccupyServiceImpl(List<StaffQueryInParam> staffQueryInParams) {
        this.staffQueryInParams = staffQueryInParams;
    }

    /**
     * One answer per param, keyed by depEmpId; the special rule applies where the param's org team
     * has no staff.
     */
    public StaffQueryOutParamMap queryStaffOccupyInfo() {
        HRBaseServiceHelper staffHelper = new HRBaseServiceHelper("haos_staff");
        StaffQueryOutParamMap staffQueryOutParamMap = new StaffQueryOutParamMap();
        for (StaffQueryInParam staffQueryInParam : staffQueryInParams) {
            int staffCount = staffHelper.count("haos_staff", new QFilter("orgteam", QCP.equals, staffQueryInParam.getOrgTeamId()).toArray());
            staffQueryOutParamMap.put(String.valueOf(staffQueryInParam.getDepEmpId()),
                    new StaffQueryOutParam(staffQueryInParam.getDepEmpId(), staffCount == 0));
        }
        return staffQueryOutParamMap;
    }
}
