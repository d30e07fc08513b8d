/*
 * Builds and applies a batch administrative-organization change bill that merges organizations.
 * merge takes the bill, its entries and a map from target org number to merge input. It creates
 * temporary org records for entries of the add change type, fills version and id fields on the
 * entries, adds generated merge entries, and persists the bill, entries and temporary orgs in one
 * transaction. It then runs the bill's save and effectivedata operations, and if either fails it
 * deletes everything it just stored. The result is a map with status and errMsg.
 */
package kd.odc.homs.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.haos.business.domain.repository.adorg.AdOrgRepository;
import kd.hr.haos.business.service.adminorg.AdminOrgOpService;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.homs.business.service.chgbill.AdminOrgChgBillSaveService;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.odc.homs.mservice.api.IAdminOrgOperateService;

public class AdminOrgOperateService implements IAdminOrgOperateService {
    private static final Log logger = LogFactory.getLog(AdminOrgOperateService.class);
    private static final String ADMIN_ORG_NUMBER = "adminorg.number";

    /**
     * These helpers store the bill and its entry entity; save and delete use both inside one
     * transaction.
     */
    private final HRBaseServiceHelper billHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
    private final HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("homs_batchorgentity");

    @Override
    public Map<String, Object> merge(DynamicObject billDy, List<DynamicObject> dyList, Map<String, DynamicObject> mergeMap) {
        // Returns an error result only when both inputs are empty; either one alone is enough to
        // proceed.
        if (CollectionUtils.isEmpty(dyList) && CollectionUtils.isEmpty(mergeMap)) {
            logger.error("dyList and mergeMap is Empty");
            return getResultMap("dyList and mergeMap is Empty");
        }
        // This must run first because it may assign the bill id that entries and merge rows use as
        // billid.
        setBillDefaultValue(billDy);

        DynamicObject[] newOrgArray = null;
        // 参与合并的组织
        // key是number,value是组织id
        Map<String, Long> numberIdMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(dyList)) {
            // Only entries whose change type is add get a temporary org, and each such entry's
            // adminorg is replaced by its new org, so the numberIdMap step below reads the
            // generated id for new orgs.
            newOrgArray = buildTempNewOrg(dyList.stream().filter(dy -> dy.getLong("changetype.id") == OrgBatchChgBillConstants.CHANGE_TYPE_ADD)
                    .collect(Collectors.toList()));
            // Records the org id of each entry whose org number is a merge target, so
            // buildMergeEntity only has to query numbers not covered here. Example: entry A001
            // created as a new org with generated id 900 and mergeMap keys {A001, B002} gives
            // {A001=900}, and B002 is then looked up by number.
            dyList.stream().filter(dy -> mergeMap != null && mergeMap.containsKey(dy.getString(ADMIN_ORG_NUMBER))).forEach(dy ->
                    numberIdMap.put(dy.getString(ADMIN_ORG_NUMBER), dy.getLong("adminorg.id")));
            setEntityVersionValue(dyList);
            setEntityDefaultValue(dyList, billDy.getLong("id"));
        } else {
            // With no entries, a fresh list receives the merge rows so save and delete still have
            // a list to work on.
            dyList = new ArrayList<>(10);
        }
        // 构建合并实体
        List<DynamicObject> mergeEntityList = buildMergeEntity(billDy.getLong("id"), numberIdMap, mergeMap);
        if (!CollectionUtils.isEmpty(mergeEntityList)) {
            dyList.addAll(mergeEntityList);
        }

        // 保存，操作失败时删除已保存的数据和临时组织
        save(newOrgArray, billDy, dyList);
        OperationResult operationResult = OperationServiceHelper.executeOperate("save",
                "homs_orgbatchchgbill", new DynamicObject[]{billDy}, createOperateOption());
        if (!operationResult.isSuccess()) {
            delete(newOrgArray, billDy, dyList);
            return getResultMap(getErrorInfo(operationResult));
        }

        operationResult = OperationServiceHelper.executeOperate("effectivedata", "homs_orgbatchchgbill",
                new DynamicObject[]{billDy}, createOperateOption());
        if (!operationResult.isSuccess()) {
            delete(newOrgArray, billDy, dyList);
            return getResultMap(getErrorInfo(operationResult));
        }

        // billtype was set to 2 by setBillDefaultValue; it changes to 1, and the bill is stored
        // again, only after both operations succeed.
        billDy.set("billtype", "1");
        billHelper.saveOne(billDy);
        return getResultMap("");
    }

    /**
     * Reports only the first message of the first validation error; with no validation result or
     * no message it falls back to "unknown check error".
     */
    private String getErrorInfo(OperationResult operationResult) {
        String errorInfo = "";
        ValidateResultCollection validateResult = operationResult.getValidateResult();
        if (validateResult != null) {
            List<ValidateResult> list = validateResult.getValidateErrors();
            if (!CollectionUtils.isEmpty(list)) {
                List<OperateErrorInfo> errorList = list.get(0).getAllErrorInfo();
                if (!CollectionUtils.isEmpty(errorList)) {
                    errorInfo = errorList.get(0).getMessage();
                }
            }
        }
        if ("".equals(errorInfo)) {
            errorInfo = "unknown check error";
        }
        return errorInfo;
    }

    /**
     * status is success only for a null or empty message; errMsg is put in both cases, so a
     * success result carries an empty string.
     */
    private Map<String, Object> getResultMap(String errorMsg) {
        Map<String, Object> map = new HashMap<>(3);
        if (HRStringUtils.isEmpty(errorMsg)) {
            map.put("status", "success");
        } else {
            map.put("status", "error");
        }
        map.put("errMsg", errorMsg);
        return map;
    }

    /**
     * Runs the action inside TX.required; on any exception it logs it, marks the transaction for
     * rollback and rethrows. The consumer's argument is unused and always null.
     */
    private void txHandle(Consumer<String> consumer) {
        try (TXHandle required = TX.required()) {
            try {
                consumer.accept(null);
            } catch (Exception ex) {
                logger.error(ex);
                required.markRollback();
                throw ex;
            }
        }
    }

    private void delete(DynamicObject[] orgArr, DynamicObject billDy, List<DynamicObject> entityDyList) {
        txHandle((arg)-> {
            // Temporary orgs are removed only when some were created, while the bill and entries
            // are deleted by their ids.
            if (orgArr != null) {
                List<Long> orgIdList = Arrays.stream(orgArr).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                AdminOrgBatchChgHelper.delAddMaster(orgIdList);
            }
            billHelper.deleteOne(billDy.getLong("id"));
            entityHelper.delete(entityDyList.stream().map(dy -> dy.getLong("id")).toArray());
        });
    }

    private void save(DynamicObject[] orgArr, DynamicObject billDy, List<DynamicObject> entityDyList) {
        txHandle((arg)-> {
            if (orgArr != null) {
                // Temporary orgs are stored before the bill and the entries that reference them.
                AdminOrgOpService.getInstance().saveTemporary(orgArr, 0L, false);
            }
            billHelper.saveOne(billDy);
            entityHelper.save(entityDyList.toArray(new DynamicObject[0]));
        });
    }

    private void setBillDefaultValue(DynamicObject billDy) {
        // An id set by the caller is kept and a new one is generated only for 0; status C and
        // billtype 2 are applied every time.
        if(billDy.getLong("id") == 0){
            billDy.set("id", ORM.create().genLongId("homs_orgbatchchgbill"));
        }
        billDy.set("billstatus", "C");
        billDy.set("billtype", "2");
    }

    /**
     * 设置分录变更前的版本信息
     *
     * @param dyList
     */
    private void setEntityVersionValue(List<DynamicObject> dyList) {
        // Version data is looked up by the boid of every entry, but only entries whose boid has
        // pre-change basic info get before-change version ids.
        List<Long> boIdList =  dyList.stream().map(dy -> dy.getLong("adminorg.boid")).collect(Collectors.toList());
        AdminOrgChgBillSaveService service = AdminOrgChgBillSaveService.getInstance();
        // 获取变更前版本的属性
        Map<Long, Map<String, Long>> oldVersionMap = service.getOrgRelateVersion(boIdList);
        // 获取变更前的原组织信息，boId为key
        Map<Long, DynamicObject> oldOrgBasicInfo = service.getOrgBeforeChangeVersionBasicInfo(boIdList);
        service.setBeforeBillEntryVersionId(dyList.stream().filter(dy -> oldOrgBasicInfo.containsKey(dy.getLong("adminorg.boid")))
                .toArray(DynamicObject[]::new), oldVersionMap, oldOrgBasicInfo);
    }

    private void setEntityDefaultValue(List<DynamicObject> dyList, Long billId) {
        // Generates one id per entry in a single call and assigns them in list order, with the
        // bill id as billid; any existing ids are overwritten.
        long[] ids = ORM.create().genLongIds("homs_batchorgentity", dyList.size());
        for (int index = 0; index < dyList.size(); index++) {
            DynamicObject entityDy = dyList.get(index);
            entityDy.set("id", ids[index]);
            entityDy.set("billid", billId);
        }
    }

    private DynamicObject[] buildTempNewOrg(List<DynamicObject> newEntityList) {
        // Returns null when there are no add entries, which save and delete treat as having no
        // temporary orgs.
        if (CollectionUtils.isEmpty(newEntityList)) {
            return null;
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("haos_adminorgdetail");
        DynamicObject[] orgArr = new DynamicObject[newEntityList.size()];
        // Each new org record copies the entry's fields, uses one generated id as both id and
        // boid, takes its start date from establishmentdate and its end date from
        // OrgDateTimeUtil.BSLED.
        long[] ids = ORM.create().genLongIds("haos_adminorgdetail", newEntityList.size());
        for (int index = 0; index < newEntityList.size(); index++) {
            DynamicObject entityDy = newEntityList.get(index);
            DynamicObject orgDy = new DynamicObject(dataEntityType);
            HRDynamicObjectUtils.copy(entityDy, orgDy);
            orgDy.set("id", ids[index]);
            orgDy.set("boid", ids[index]);
            orgDy.set("bsed", entityDy.getDate("establishmentdate"));
            orgDy.set("bsled", OrgDateTimeUtil.BSLED);
            entityDy.set("adminorg", orgDy);

            orgArr[index] = orgDy;
        }
        return orgArr;
    }

    /**
     * 构造合并实体
     *
     * @param billId    流水id
     * @param numberIdMap   编码和存入流水的组织id的map
     * @param mergeMap  合并时录入的数据
     * @return 合并实体
     */
    private List<DynamicObject> buildMergeEntity(Long billId, Map<String, Long> numberIdMap, Map<String, DynamicObject> mergeMap) {
        // No merge input gives null, which merge treats as nothing to add.
        if (CollectionUtils.isEmpty(mergeMap)) {
            return null;
        }
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("homs_batchorgentity");
        // 新组织数据中未包含的合并组织，按编码查询组织id
        Set<String> numberSet = mergeMap.keySet().stream().filter(number -> !numberIdMap.containsKey(number)).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(numberSet)) {
            DynamicObjectCollection orgCol = AdOrgRepository.getInstance()
                    .queryColByNumber("id,number", numberSet);
            orgCol.forEach(dy -> numberIdMap.put(dy.getString("number"), dy.getLong("id")));
        }
        List<DynamicObject> mergeList = new ArrayList<>(10);
        // Each merge target yields one row per org in tobemergeorg plus one row for the target
        // itself. Example: target B002 with two orgs to merge gives three rows, two with
        // beforemergeorgid set to the merged org's id and one with beforemergeorgid 0 and adminorg
        // set to B002's id.
        for (Map.Entry<String, DynamicObject> entry : mergeMap.entrySet()) {
            DynamicObject mergeDy = entry.getValue();
            Long afterMergeOrgId = numberIdMap.get(entry.getKey());
            // 需要合并的entry构造
            for (DynamicObject toMergeOrg : mergeDy.getDynamicObjectCollection("tobemergeorg")) {
                Long toMergeOrgId = toMergeOrg.getLong("fbasedataid");
                DynamicObject entityDy = new DynamicObject(dataEntityType);
                setMergeDefaultValue(mergeDy, entityDy);
                entityDy.set("adminorg", toMergeOrgId);
                entityDy.set("beforemergeorgid", toMergeOrgId);
                entityDy.set("aftermergeorgid", afterMergeOrgId);

                mergeList.add(entityDy);
            }
            // 合并到新组织的entry构造
            DynamicObject entityDy = new DynamicObject(dataEntityType);
            setMergeDefaultValue(mergeDy, entityDy);
            entityDy.set("beforemergeorgid", 0L);
            entityDy.set("aftermergeorgid", afterMergeOrgId);
            entityDy.set("adminorg", afterMergeOrgId);
            mergeList.add(entityDy);
        }
        // Merge rows get ids and billid here because merge calls setEntityDefaultValue only on the
        // original entries.
        setEntityDefaultValue(mergeList, billId);
        return mergeList;
    }

    /**
     * Scene, reason and description come from the merge input, while change type merge,
     * mergesplitstatus 2 and index 0 are fixed for every merge row.
     */
    private void setMergeDefaultValue(DynamicObject mergeDy, DynamicObject entityDy) {
        entityDy.set("changescene", mergeDy.get("changescene"));
        entityDy.set("changereason", mergeDy.get("changereason"));
        entityDy.set("changedescription", mergeDy.get("changedescription"));
        entityDy.set("changetype", OrgBatchChgBillConstants.CHANGE_TYPE_MERGE);
        entityDy.set("mergesplitstatus", "2");
        entityDy.set("index", 0);
    }

    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        // Both the save and effectivedata operations receive this option with ishasright set to
        // true.
        operateOption.setVariableValue("ishasright", "true");
        return operateOption;
    }
}
