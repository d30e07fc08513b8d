// Stand-in for the HR platform's per-org staff parameters; one homs_staffparam row per org, with effectoccupation, occupationactivity, effectrelease and releaseactivity.
package kd.hr.homs.business.service.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SystemParamHelper {

    public static Map<Long, Boolean> getStaffEffectOccupationParameter(Set<Long> orgIds) {
        return byOrg(orgIds, row -> row != null && row.getBoolean("effectoccupation"));
    }

    public static Map<Long, Map<String, Object>> getStaffOccupationActivityParameter(Set<Long> orgIds) {
        return byOrg(orgIds, row -> activity(row, "occupationactivity"));
    }

    public static Map<Long, Boolean> getStaffEffectReleaseParameter(Set<Long> orgIds) {
        return byOrg(orgIds, row -> row != null && row.getBoolean("effectrelease"));
    }

    public static Map<Long, Map<String, Object>> getStaffReleaseActivityParameter(Set<Long> orgIds) {
        return byOrg(orgIds, row -> activity(row, "releaseactivity"));
    }

    /**
     * The configured activity number as {"number": ...}; an empty map where none is configured.
     */
    private static Map<String, Object> activity(DynamicObject row, String field) {
        if (row == null || row.getString(field) == null) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("number", row.getString(field));
    }

    /**
     * One value per org, from that org's parameter row or from null where it has none.
     */
    private static <T> Map<Long, T> byOrg(Set<Long> orgIds, Function<DynamicObject, T> read) {
        Map<Long, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("homs_staffparam").loadDynamicObjectArray(new QFilter("org", QCP.in, orgIds).toArray())) {
            rows.put(row.getLong("org"), row);
        }
        Map<Long, T> result = new HashMap<>();
        orgIds.forEach(orgId -> result.put(orgId, read.apply(rows.get(orgId))));
        return result;
    }
}
