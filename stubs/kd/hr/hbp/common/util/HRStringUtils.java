// Stand-in for the HR platform's string utilities.
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRStringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean equals(String left, String right) {
        return Objects.equals(left, right);
    }
}
