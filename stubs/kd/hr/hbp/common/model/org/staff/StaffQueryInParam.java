// Stand-in for the HR platform's staff occupancy query parameter.
package kd.hr.hbp.common.model.org.staff;

import java.util.Date;
import java.util.Map;

public class StaffQueryInParam {

    private Long candidateId;

    private Long depEmpId;

    private Long personId;

    private Long orgTeamId;

    private Long dutyWorkRoleId;

    private Long jobId;

    private Long jobLevelId;

    private Date effDate;

    private Long laborRelTypeId;

    private boolean update;

    private Map<String, Object> other;

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public Long getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
        this.depEmpId = depEmpId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public void setDutyWorkRoleId(Long dutyWorkRoleId) {
        this.dutyWorkRoleId = dutyWorkRoleId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setJobLevelId(Long jobLevelId) {
        this.jobLevelId = jobLevelId;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public void setLaborRelTypeId(Long laborRelTypeId) {
        this.laborRelTypeId = laborRelTypeId;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    @Override
    public String toString() {
        return "StaffQueryInParam{depEmpId=" + depEmpId + ", candidateId=" + candidateId + ", orgTeamId=" + orgTeamId + "}";
    }
}
