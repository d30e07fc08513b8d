// Stand-in for the HR platform's structure project constants; the admin-org structure project is the haos_adminorgstruct rows whose structproject is 1010.
package kd.hr.haos.common.constants.structproject;

import java.util.function.Supplier;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class StructProjectConstants {

    public static final Supplier<QFilter> ORG_STRUCT_FILTER = () -> new QFilter("structproject", QCP.equals, 1010L);
}
