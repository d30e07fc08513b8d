// Stand-in for the HR platform's org date constants.
package kd.hr.haos.common.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

public class OrgDateTimeUtil {

    /**
     * The end date of a version that has no end.
     */
    public static final Date BSLED = HRDateTimeUtils.parseDate("2999-12-31");
}
