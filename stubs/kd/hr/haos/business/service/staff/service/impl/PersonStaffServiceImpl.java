// Stand-in for the HR platform's person staff service: occupies and releases staff in haos_personstaffinfo.
package kd.hr.haos.business.service.staff.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.staff.OrgPersonStaffInfoRepository;
import kd.hr.haos.business.service.staff.service.IPersonStaffService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

public class PersonStaffServiceImpl implements IPersonStaffService {

    /**
     * Writes each param not flagged haos_noWriteStaffData: a dismission (1040_S) releases the
     * dep-emp's staff with status "2", any other event occupies it with status "1". A release
     * without an occupation to release throws.
     */
    @Override
    public void msgEffect(List<StaffUseInParam> staffUseInParams) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(OrgPersonStaffInfoRepository.ENTITY);
        for (StaffUseInParam staffUseInParam : staffUseInParams) {
            if (Boolean.TRUE.equals(staffUseInParam.getOther().get("haos_noWriteStaffData"))) {
                continue;
            }
            boolean release = "1040_S".equals(staffUseInParam.getChangeEventNumber());
            DynamicObject staffInfo = helper.loadDynamicObject(new QFilter("orgperson", QCP.equals, staffUseInParam.getDepEmpId()).toArray());
            if (staffInfo == null && release) {
                throw new KDBizException(new ErrorCode("hrmp.haos.staff.release.error", "no staff occupied by depEmpId " + staffUseInParam.getDepEmpId()));
            }
            if (staffInfo == null) {
                staffInfo = helper.generateEmptyDynamicObject();
            }
            staffInfo.set("person", staffUseInParam.getPersonId());
            staffInfo.set("orgperson", staffUseInParam.getDepEmpId());
            staffInfo.set("candidate", staffUseInParam.getCandidateId());
            staffInfo.set("orgteam", staffUseInParam.getOrgTeamId());
            staffInfo.set("bizbill", staffUseInParam.getBizBillId());
            staffInfo.set("status", release ? "2" : "1");
            helper.saveOne(staffInfo);
        }
    }

    /**
     * Removes what the params' bills occupied.
     */
    @Override
    public void msgAbortProcess(List<StaffUseInParam> staffUseInParams) {
        List<Long> billIds = staffUseInParams.stream().map(StaffUseInParam::getBizBillId).collect(Collectors.toList());
        new HRBaseServiceHelper(OrgPersonStaffInfoRepository.ENTITY).deleteByFilter(new QFilter("bizbill", QCP.in, billIds).toArray());
    }
}
