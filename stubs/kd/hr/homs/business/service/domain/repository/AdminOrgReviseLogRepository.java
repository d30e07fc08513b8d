// Stand-in for the HR platform's admin org revise log repository; the log is homs_adminorgreviselog, rows with event, adminorgbo and an orgentryentity of beforeorg/afterorg.
package kd.hr.homs.business.service.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgReviseLogRepository {

    private static final AdminOrgReviseLogRepository INSTANCE = new AdminOrgReviseLogRepository();

    public static AdminOrgReviseLogRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return new HRBaseServiceHelper("homs_adminorgreviselog").query(selectProperties, filters);
    }
}
