// Stand-in for the HR platform's staff occupancy answers, keyed by dep-emp id.
package kd.hr.hbp.common.model.org.staff;

import java.util.HashMap;

public class StaffQueryOutParamMap extends HashMap<String, StaffQueryOutParam> {
}
