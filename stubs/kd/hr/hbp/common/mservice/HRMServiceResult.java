// Stand-in for the HR platform's remote service result.
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {

    private final boolean success;

    private HRMServiceResult(boolean success) {
        this.success = success;
    }

    public static HRMServiceResult success() {
        return new HRMServiceResult(true);
    }

    public boolean isSuccess() {
        return success;
    }
}
