// Stand-in for the HR platform's person staff service.
package kd.hr.haos.business.service.staff.service;

import java.util.List;

import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

public interface IPersonStaffService {

    void msgEffect(List<StaffUseInParam> staffUseInParams);

    void msgAbortProcess(List<StaffUseInParam> staffUseInParams);
}
