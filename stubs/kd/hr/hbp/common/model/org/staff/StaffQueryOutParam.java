// Stand-in for the HR platform's staff occupancy answer for one dep-emp.
package kd.hr.hbp.common.model.org.staff;

public class StaffQueryOutParam {

    private final Long depEmpId;

    private final boolean specialRule;

    public StaffQueryOutParam(Long depEmpId, boolean specialRule) {
        this.depEmpId = depEmpId;
        this.specialRule = specialRule;
    }

    public Long getDepEmpId() {
        return depEmpId;
    }

    public boolean isSpecialRule() {
        return specialRule;
    }
}
