// Stand-in for the HR platform's DynamicObject utilities.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    /**
     * Copies every property of the source onto the target.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.getValues().forEach(target::set);
    }
}
