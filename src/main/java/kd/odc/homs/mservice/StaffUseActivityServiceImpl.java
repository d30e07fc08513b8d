/*
 * Consumes staff occupy/release effect messages by parsing them into StaffUseInParam items,
 * locking them and checking transaction compensation status. It keeps only items whose change
 * event number matches an org's configured entry or dismission activity, and rewrites those to
 * 1020_S or 1040_S. It then filters out repeat consumption and items already followed by later
 * effective staff data, and passes the rest to PersonStaffServiceImpl.msgEffect inside one
 * transaction. The steps run in this order because each filter narrows the list the next reads,
 * and validateLastEffected edits that list in place; the locks taken first are released in the
 * finally block on every exit.
 */
package kd.odc.homs.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.repository.orgteam.OTQueryRepository;
import kd.hr.haos.business.domain.repository.staff.OrgPersonStaffInfoRepository;
import kd.hr.haos.business.service.staff.service.IPersonStaffService;
import kd.hr.haos.business.service.staff.service.impl.PersonStaffServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.homs.business.service.helper.SystemParamHelper;
import kd.odc.homs.mservice.api.IStaffUseActivityService;

/**
 * 编制占用/释放生效消费服务实现
 *
 */
public class StaffUseActivityServiceImpl extends AbstractStaffUseCommonService implements IStaffUseActivityService {
    private static final Log logger = LogFactory.getLog(StaffUseActivityServiceImpl.class);

    /**
     * Entry point for one message; any exception from parsing, checking or msgEffect propagates to
     * the caller after the transaction is rolled back and the locks are released.
     */
    @Override
    public void staffUseActivity(DynamicObject messageContext) throws Exception {
        // 1.在HRBASE中定义了一个标准格式的入参模型StaffUseInParam，作为本次占用/释放入参

        // 1.解析消息参数和消息体，组装成StaffUseInParam格式
        List<StaffUseInParam> staffUseInParams = getStaffUseInParams(messageContext);
        // 2.对消息用到的复核标识进行加锁
        List<DLock> locks = handleLock(staffUseInParams);
        // Everything after locking sits in this try, so the finally block unlocks every lock even
        // on the early return below or on a thrown exception.
        try {
            // 3.检查事务补偿的状态
            checkTCCStatus(staffUseInParams);
            // 4.对消息中的变动事件编号进行处理，转成对应的编制操作
            List<StaffUseInParam> transStaffInParamList = handleChangeEventNumber(staffUseInParams);
            // 5.检查消费幂等性
            List<StaffUseInParam> validStaffUseInParams = handleReConsumer(transStaffInParamList, "haos_staffactivity");

            // 6.已存在后续生效数据的消息不再处理
            validateLastEffected(validStaffUseInParams);

            // 7.对消息进行占用或释放
            try (TXHandle txHandle = TX.required()) {
                try {
                    IPersonStaffService personStaffService = new PersonStaffServiceImpl();
                    // The empty check is inside the transaction block, so returning here closes
                    // the TXHandle and still runs the outer finally that releases the locks.
                    if (CollectionUtils.isEmpty(validStaffUseInParams)) {
                        return;
                    }
                    personStaffService.msgEffect(validStaffUseInParams);

                } catch (Exception ex) {
                    // Marking rollback before rethrowing makes the closing handle roll back rather
                    // than commit whatever msgEffect wrote before failing.
                    txHandle.markRollback();
                    throw ex;
                }
            } catch (Exception ex) {
                // Only the exception message is logged; the same exception is rethrown unchanged
                // to the message caller.
                logger.info("staffActivityMsg consume.exception is {}", ex.getMessage());
                throw (ex);
            }

        } finally {
            for (DLock lock : locks) {
                lock.unlock();
            }
        }
    }


    /**
     * 有后续生效单据数据不作处理
     *
     * @param transStaffInParamList
     */
    private void validateLastEffected(List<StaffUseInParam> transStaffInParamList) {
        // Keyed by candidate id and by depEmp id; if two items share a key, only the last one put
        // stays in the map, so only that one can be removed later.
        Map<Long, StaffUseInParam> candidateIdMap = new HashMap(16);
        Map<Long, StaffUseInParam> depEmpIdMap = new HashMap(16);

        for (StaffUseInParam staffUseInParam : transStaffInParamList) {
            // 入职id为数据id
            if ("1020_S".equals(staffUseInParam.getChangeEventNumber())) {
                candidateIdMap.put(staffUseInParam.getCandidateId(), staffUseInParam);
            } else if ("1040_S".equals(staffUseInParam.getChangeEventNumber())) {
                depEmpIdMap.put(staffUseInParam.getDepEmpId(),staffUseInParam);
            }
        }

        // Both passes remove items from the same list in place, and staffUseActivity sends that
        // same list to msgEffect, so removal here is what stops an item being processed.
        eliminateDataByCandidate(transStaffInParamList, candidateIdMap);

        eliminateDataByDepEmp(transStaffInParamList, depEmpIdMap);



    }

    /**
     * 生效离职 人员编制信息状态为2的数据不再处理
     * @param transStaffInParamList
     * @param depEmpIdMap
     */
    private void eliminateDataByDepEmp(List<StaffUseInParam> transStaffInParamList, Map<Long, StaffUseInParam> depEmpIdMap) {
        DynamicObject[] orgPersonStaffInfos = OrgPersonStaffInfoRepository.getInstance().queryPersonStaffInfoByDepEmpIds(new ArrayList<>(depEmpIdMap.keySet()));
        for (DynamicObject orgPersonStaffInfo : orgPersonStaffInfos) {
            // A dismission item is dropped only when the staff info found for its depEmp id has
            // status "2".
            if (orgPersonStaffInfo.getString("status").equals("2")){
                // The staff info's orgperson value is looked up as the depEmp key; remove(Object)
                // drops the first equal element, and a missing key yields null, which removes
                // nothing from a list without nulls.
                transStaffInParamList.remove((depEmpIdMap.get(orgPersonStaffInfo.getLong("orgperson"))));
            }
        }
    }

    /**
     * 录用生效ID为候选人ID 后续生效过的数据不在处理
     *
     * @param transStaffInParamList
     * @param candidateIdMap
     */
    private void eliminateDataByCandidate(List<StaffUseInParam> transStaffInParamList, Map<Long, StaffUseInParam> candidateIdMap) {
        DynamicObject[] orgPersonStaffInfos = OrgPersonStaffInfoRepository.getInstance().queryPersonStaffInfoCandidateIds(new ArrayList<>(candidateIdMap.keySet()));
        for (DynamicObject orgPersonStaffInfo : orgPersonStaffInfos) {
            // Unlike the dismission pass, any staff info returned for the candidate id removes the
            // item, whatever its status.
            transStaffInParamList.remove((candidateIdMap.get(orgPersonStaffInfo.getLong("candidate"))));
        }
    }

    /**
     * 变动事件二次转换
     *
     * @param validStaffUseInParams
     * @return
     */
    private List<StaffUseInParam> handleChangeEventNumber(List<StaffUseInParam> validStaffUseInParams) {

        // Only items matched by a rule below are added, so a message matching neither the entry
        // nor the dismission rule is dropped here and never reaches msgEffect.
        List<StaffUseInParam> transStaffInParamList = new ArrayList<>(16);
        // 查询录用和离职活动编号
        List<String> entryNumberList = getActivityNumerList("1WXB5G9/BL46");
        List<String> dismissionNumberList = getActivityNumerList("1WTT6K3V3TD/");

        // 获取组织团队
        Set<Long> orgTeamIds = validStaffUseInParams.stream().map(staffUseInParam -> staffUseInParam.getOrgTeamId()).collect(Collectors.toSet());
        // Org team ids are mapped to org ids so that the four system parameter lookups below run
        // once for the set of distinct orgs instead of once per message.
        DynamicObject[] orgTeamDyns = OTQueryRepository.getInstance().queryOrgById(orgTeamIds);
        Map<Long, Long> orgTeamToOrgIdMap = Arrays.stream(orgTeamDyns).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("org.id")));
        //产生生效入职的组织团队
        Map<Long, Boolean> staffEffectOccupationParameter = SystemParamHelper.getStaffEffectOccupationParameter(new HashSet<>(orgTeamToOrgIdMap.values()));
        // 录用参数
        Map<Long, Map<String, Object>> staffOccupationActivityParameterMap = SystemParamHelper.getStaffOccupationActivityParameter(new HashSet<>(orgTeamToOrgIdMap.values()));
        //产生生效离职的组织团队
        Map<Long, Boolean> staffEffectReleaseParameter = SystemParamHelper.getStaffEffectReleaseParameter(new HashSet<>(orgTeamToOrgIdMap.values()));
        // 离职参数
        Map<Long, Map<String, Object>> staffReleaseActivityParameterMap = SystemParamHelper.getStaffReleaseActivityParameter(new HashSet<>(orgTeamToOrgIdMap.values()));

        for (StaffUseInParam staffUseInParam : validStaffUseInParams) {

            // 拿到原始变动事件编号
            String changeEventNumber = staffUseInParam.getChangeEventNumber();
            // 获取组织id
            Long orgId = orgTeamToOrgIdMap.get(staffUseInParam.getOrgTeamId());
            // 录用
            Map<String, Object> staffOccupationActivityParameter = staffOccupationActivityParameterMap.get(orgId);
            // 离职
            Map<String, Object> staffReleaseActivityParameter = staffReleaseActivityParameterMap.get(orgId);
            // An item becomes 1020_S only if the org's effect-occupation flag is false, its
            // original number is in the entry list, and it equals the org's configured number; for
            // example, with the flag false and a configured number equal to an entry activity
            // number, a message carrying that number is rewritten and marked haos_nodeEffect true.
            if (staffOccupationActivityParameter != null && !staffOccupationActivityParameter.isEmpty()) {
                // 录用变动编号
                String occupationActivityNumber = staffOccupationActivityParameter.get("number") == null ? null : (String) staffOccupationActivityParameter.get("number");
                // 需要处理声场生效入的组织团队生效录用的消息
                Boolean isNeedRecordForEntry = ((!staffEffectOccupationParameter.get(orgId))
                        && (entryNumberList.contains(changeEventNumber)))
                        // 变动事件编号与配置一致
                        && changeEventNumber.equals(occupationActivityNumber);
                if (isNeedRecordForEntry) {
                    // 将入职生效当成普通入植处理
                    staffUseInParam.setChangeEventNumber("1020_S");
                    // 设置入参是生效
                    staffUseInParam.getOther().put("haos_nodeEffect", true);
                    transStaffInParamList.add(staffUseInParam);
                }
            }
            // The dismission rule compares the original number kept in changeEventNumber, not the
            // value the entry rule may have just set on the item.
            if (staffReleaseActivityParameter != null && !staffReleaseActivityParameter.isEmpty()) {
                String releaseActivityNumber = staffReleaseActivityParameter.get("number") == null ? null : (String) staffReleaseActivityParameter.get("number");
                // Same test as the entry rule, using the effect-release flag, the dismission list
                // and the org's configured release number; a match is rewritten to 1040_S.
                Boolean isNeedRecordForDismission = ((!staffEffectReleaseParameter.get(orgId)) && (dismissionNumberList.contains(changeEventNumber))
                        // 变动事件编号与配置一致
                        && changeEventNumber.equals(releaseActivityNumber));
                //产生生效离职的组织团队
                if (isNeedRecordForDismission) {
                    // 将离职生效当成普通离职处理
                    staffUseInParam.setChangeEventNumber("1040_S");
                    // 设置入参是生效
                    staffUseInParam.getOther().put("haos_nodeEffect", true);
                    transStaffInParamList.add(staffUseInParam);
                }
            }
        }
        return transStaffInParamList;
    }

    /**
     * 按应用查询活动编号
     *
     * @param appid
     * @return
     */
    private List<String> getActivityNumerList(String appid) {
        // Queries hrcs_activity rows whose app equals appid and returns their numbers; no matching
        // rows give an empty list, so no message can match that rule.
        HRBaseServiceHelper activityHelper = new HRBaseServiceHelper("hrcs_activity");
        QFilter entryFilter = new QFilter("app", "=", appid);
        DynamicObject[] entryDyns = activityHelper.query("id, number, name, app", new QFilter[]{entryFilter});
        return Arrays.stream(entryDyns).map(dyn -> dyn.getString("number")).collect(Collectors.toList());
    }
}
