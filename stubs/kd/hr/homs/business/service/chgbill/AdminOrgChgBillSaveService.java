// Stand-in for the HR platform's change bill save service: before-change versions are the haos_adminorgdetail rows whose bsed..bsled covers today.
package kd.hr.homs.business.service.chgbill;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AdminOrgChgBillSaveService {

    private static final AdminOrgChgBillSaveService INSTANCE = new AdminOrgChgBillSaveService();

    public static AdminOrgChgBillSaveService getInstance() {
        return INSTANCE;
    }

    /**
     * The current version of each boid, by boid.
     */
    public Map<Long, DynamicObject> getOrgBeforeChangeVersionBasicInfo(List<Long> boIds) {
        Date today = new Date();
        QFilter filter = new QFilter("boid", QCP.in, boIds).and("bsed", QCP.less_equals, today).and("bsled", QCP.large_equals, today);
        Map<Long, DynamicObject> versions = new HashMap<>();
        for (DynamicObject version : new HRBaseServiceHelper("haos_adminorgdetail").loadDynamicObjectArray(filter.toArray())) {
            versions.put(version.getLong("boid"), version);
        }
        return versions;
    }

    /**
     * The current version id of each boid, by boid, under the name "adminorg".
     */
    public Map<Long, Map<String, Long>> getOrgRelateVersion(List<Long> boIds) {
        Map<Long, Map<String, Long>> versionIds = new HashMap<>();
        getOrgBeforeChangeVersionBasicInfo(boIds).forEach((boId, version) ->
                versionIds.put(boId, Collections.singletonMap("adminorg", version.getLong("id"))));
        return versionIds;
    }

    /**
     * Writes the before-change version id of each entry's org onto the entry as beforeversionid.
     */
    public void setBeforeBillEntryVersionId(DynamicObject[] entries, Map<Long, Map<String, Long>> oldVersionMap, Map<Long, DynamicObject> oldOrgBasicInfo) {
        for (DynamicObject entry : entries) {
            entry.set("beforeversionid", oldVersionMap.get(entry.getLong("adminorg.boid")).get("adminorg"));
        }
    }
}
