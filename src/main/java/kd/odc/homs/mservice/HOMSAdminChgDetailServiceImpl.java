/*
 * Writes, removes and re-flags records of the homs_orgchgrecord entity for callers, and reports
 * the outcome in a small result map instead of throwing. Saving turns each incoming map into one
 * header record holding exactly one orgchgentry row. Deleting and status updates both select
 * records by their initbatch value. Status updates read a page size from the haos_odcconfigparam
 * entity and walk the matching records page by page. Each public method catches any exception,
 * logs it and returns code 500, status "error" and the exception message; on success it returns
 * code 200, status "success" and an empty errMsg.
 */
package kd.odc.homs.mservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.odc.homs.mservice.api.IHOMSAdminChgDetailService;

public class HOMSAdminChgDetailServiceImpl implements IHOMSAdminChgDetailService {

    private static final Log LOG = LogFactory.getLog(HOMSAdminChgDetailServiceImpl.class);

    /**
     * 调用方法创建行政组织变动明细
     */
    @Override
    public Map<String, Object> saveAdminChgDetail(List<Map<String, Object>> detailList) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(3);
        try {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_orgchgrecord");
            // All built records go to a single save call. A null list, or an entry whose
            // orgchgentry value is missing or not a map, throws inside buildDynamicObjects before
            // save is reached, so nothing is saved and the result carries code 500.
            helper.save(buildDynamicObjects(detailList));
            resultMap.put("code", 200);
            resultMap.put("status", "success");
            resultMap.put("errMsg", "");
        } catch (Exception ex) {
            LOG.error("HOMSAdminChgDetailServiceImpl method[HOMSAdminChgDetailServiceImpl] failed", ex);
            resultMap.put("code", 500);
            resultMap.put("status", "error");
            resultMap.put("errMsg", ex.getMessage());
        }
        return resultMap;
    }

    /**
     * Copies adminorg, initbatch, initdatasource and initstatus from each input map onto a fresh
     * empty record, then adds one child row built from the nested map under the key "orgchgentry".
     * The output order follows the input order, and an empty list gives an empty array.
     */
    private DynamicObject[] buildDynamicObjects(List<Map<String, Object>> detailList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_orgchgrecord");
        List<DynamicObject> adminChgDetailLists = Lists.newArrayListWithCapacity(detailList.size());
        for (Map<String, Object> map : detailList) {
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("adminorg", map.get("adminorg"));
            dynamicObject.set("initbatch", map.get("initbatch"));
            dynamicObject.set("initdatasource", map.get("initdatasource"));
            dynamicObject.set("initstatus", map.get("initstatus"));
            //行政组织变动明细
            DynamicObjectCollection orgchgentryCollection = dynamicObject.getDynamicObjectCollection("orgchgentry");
            DynamicObjectType dynamicObjectType = orgchgentryCollection.getDynamicObjectType();
            // The child row is created from the collection's own type so that it carries the
            // entry's field set.
            DynamicObject orgchgentry = new DynamicObject(dynamicObjectType);
            Map<String, Object> orgchgentryMap = (Map<String, Object>) map.get("orgchgentry");
            orgchgentry.set("chgeffecttime", orgchgentryMap.get("chgeffecttime"));
            orgchgentry.set("changescene", orgchgentryMap.get("changescene"));
            orgchgentry.set("changetype", orgchgentryMap.get("changetype"));
            orgchgentry.set("operator", orgchgentryMap.get("operator"));
            orgchgentry.set("operationtime", orgchgentryMap.get("operationtime"));
            orgchgentry.set("afterchgorg", orgchgentryMap.get("afterchgorg"));
            orgchgentryCollection.add(orgchgentry);
            dynamicObject.set("orgchgentry", orgchgentryCollection);
            adminChgDetailLists.add(dynamicObject);
        }
        return adminChgDetailLists.toArray(new DynamicObject[0]);
    }

    /**
     * 调用方法删除行政组织变动明细
     */
    @Override
    public Map<String, Object> deleteAdminChgByInitBatch(long initBatch) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(3);
        try {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_orgchgrecord");
            // The filter matches on initbatch alone, so every record of that batch is removed
            // whatever its initstatus.
            helper.deleteByFilter(new QFilter[]{
                    new QFilter("initbatch", "=", initBatch)});
            resultMap.put("code", 200);
            resultMap.put("status", "success");
            resultMap.put("errMsg", "");
        } catch (Exception ex) {
            LOG.error("HOMSAdminChgDetailServiceImpl method[deleteAdminChgByInitBatch] failed", ex);
            resultMap.put("code", 500);
            resultMap.put("status", "error");
            resultMap.put("errMsg", ex.getMessage());
        }
        return resultMap;
    }

    /**
     * 调用方法更新行政组织变动明细初始化状态
     */
    @Override
    public Map<String, Object> updateAdminChgByInitBatch(long initBatch) {
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(3);
        try {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("homs_orgchgrecord");
            QFilter[] filters = new QFilter[]{new QFilter("initbatch", "=", initBatch)};
            // Counting first fixes the number of pages. Example: 250 matching records with a page
            // size of 100 gives ceil(2.5) = 3 pages, loaded as indexes 0, 1 and 2.
            int count = helper.count("homs_orgchgrecord", filters);
            int pageSize = getPageSize();
            int pageCount = (int) Math.ceil((double) count / pageSize);
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                // Only initstatus is loaded, ordered by id. The filter is on initbatch and only
                // initstatus changes, so updated records stay in the result set and the page
                // boundaries do not shift between iterations.
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("homs_orgchgrecord", "initstatus", filters, "id", pageIndex, pageSize);
                for (DynamicObject dynamicObject : dynamicObjects) {
                    dynamicObject.set("initstatus", "2");
                }
                // Each page is written back before the next page is loaded.
                helper.update(dynamicObjects);
            }
            resultMap.put("code", 200);
            resultMap.put("status", "success");
            resultMap.put("errMsg", "");
        } catch (Exception ex) {
            LOG.error("HOMSAdminChgDetailServiceImpl method[updateAdminChgByInitBatch] failed", ex);
            resultMap.put("code", 500);
            resultMap.put("status", "error");
            resultMap.put("errMsg", ex.getMessage());
        }
        return resultMap;
    }

    /**
     * Reads the value field of the config record whose number is OrgInitPageSIze and parses it as
     * an int. A non-numeric value throws NumberFormatException, which the caller turns into code
     * 500.
     */
    private int getPageSize() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_odcconfigparam");
        DynamicObject dynamicObject = serviceHelper.queryOne("value", new QFilter[]{new QFilter("number", "=", "OrgInitPageSIze")});
        return Integer.parseInt(dynamicObject.getString("value"));
    }
}
