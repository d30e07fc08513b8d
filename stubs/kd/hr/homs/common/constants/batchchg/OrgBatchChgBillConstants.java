// Stand-in for the HR platform's batch org change constants.
package kd.hr.homs.common.constants.batchchg;

public class OrgBatchChgBillConstants {

    /**
     * A new org, as operation code 1010.
     */
    public static final Long CHANGE_TYPE_ADD = 1010L;

    public static final Long CHANGE_TYPE_MERGE = 1050L;
}
