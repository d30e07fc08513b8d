/*
 * Shared base for staff-use message consumers: it turns a message record into StaffUseInParam
 * objects, guards processing with per-bill distributed locks and a check for pending scheduled
 * change events, and filters out entries already consumed. getStaffUseInParams reads the
 * msgcontent field, Base64-deserializes it into a list of maps and maps each map to a
 * StaffUseInParam. handleLock and checkTCCStatus both work on the distinct bizBillId values of
 * that list. handleReConsumer then drops already-processed entries and flags those hit by a
 * special staffing rule. Locks returned by handleLock stay held until the caller unlocks them.
 */
package kd.odc.homs.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.repository.staff.OrgUseStaffDetailRepository;
import kd.hr.haos.business.domain.repository.staff.PersonChangeEventRepository;
import kd.hr.haos.business.service.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParamMap;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.util.HRStringUtils;

public abstract class AbstractStaffUseCommonService {

    private static final Log logger = LogFactory.getLog(AbstractStaffUseCommonService.class);

    /**
     * Lock keys are this prefix followed by the bill id, so every message for the same bizBillId
     * contends for the same lock.
     */
    String DLOCK_STAFFUSE_MSG_PREFIX = "dlock_staffuse_msg_";

    /**
     * 处理分布式锁
     * 
     * @param staffUseInParams
     * @return
     * @throws KDBizException
     */
    public List<DLock> handleLock(List<StaffUseInParam> staffUseInParams) throws KDBizException {
        List<DLock> locks = new ArrayList<>(10);
        // Duplicate bill ids collapse into one lock, and because the set is a hash set the locks
        // are taken in no fixed order.
        Set<Long> bizBillIds = staffUseInParams.stream().map(staffUseInParam -> staffUseInParam.getBizBillId()).collect(Collectors.toSet());
        for (Long bizBillId : bizBillIds) {
            DLock lock = DLock.create(DLOCK_STAFFUSE_MSG_PREFIX + bizBillId);
            // Waits up to 2000 for each lock, and a single failure ends the whole attempt.
            if (lock.tryLock(2000)) {
                locks.add(lock);
            } else {
                // Every lock already taken in this call is released before throwing, so a partial
                // acquisition leaves nothing held; on success the caller owns all returned locks
                // and must unlock them.
                for (DLock dLock : locks) {
                    dLock.unlock();
                }
                throw new KDBizException(new ErrorCode("hrmp.haos.lock.error", "lock error in the staffuse msg consumption"), new Object[0]);
            }
        }
        return locks;
    }

    /**
     * 检查tcc事务是否执行完毕
     * 
     * @param staffUseInParams
     * @throws KDBizException
     */
    public void checkTCCStatus(List<StaffUseInParam> staffUseInParams) throws KDBizException {
        Set<Long> bizBillIds = staffUseInParams.stream().map(staffUseInParam -> staffUseInParam.getBizBillId()).collect(Collectors.toSet());
        DynamicObject[] result =
            PersonChangeEventRepository.getInstance().queryScheduleEffectData(new ArrayList<>(bizBillIds));
        // Any scheduled-effect row still found for one of the bills means its transaction has not
        // finished, so consumption is refused with an exception; a null or empty result lets the
        // call return normally.
        if (result != null && result.length > 0) {
            throw new KDBizException(new ErrorCode("hrmp.haos.checkTCCStatus.error", "TCC is not completed,cannot consume the msg"),
                new Object[0]);
        }
    }

    /**
     * 处理重复消费的问题
     *
     * @param staffUseInParams
     * @param type
     * @return
     */
    public List<StaffUseInParam> handleReConsumer(List<StaffUseInParam> staffUseInParams, String type) {

        logger.info("the staffmsg.params is {}", staffUseInParams);
        // Every entry contributes its depEmpId, but only entries with change event 1020_S or
        // 1060_S produce a staff occupation query.
        List<Long> depEmpIds = new ArrayList<>(staffUseInParams.size());
        List<StaffQueryInParam> newQueryDataList = new ArrayList<>(staffUseInParams.size());
        for (StaffUseInParam staffUseInParam : staffUseInParams) {
            // 仅 1020_S、1060_S 变动事件需要查询编制占用信息
            StaffQueryInParam staffQueryInParam = useInParamTransQueryParam(staffUseInParam);
            if (staffQueryInParam != null) {
                newQueryDataList.add(staffQueryInParam);
            }
            depEmpIds.add(staffUseInParam.getDepEmpId());
        }

        Set<String> comsumeDoneStrSet = new HashSet<>(16);

        // 组织人员信息
        if ("haos_orgusestaffdetail".equals(type)) {
            // For the org-use-staff-detail type, the orgperson.id values of the effective records
            // found for these depEmpIds mark entries as already consumed; for any other type the
            // set stays empty and nothing is skipped.
            DynamicObject[] comsumeDoneOrgUseStaffs = OrgUseStaffDetailRepository.getInstance().queryEffStaffInfoByDepId(depEmpIds);
            comsumeDoneStrSet = Arrays.asList(comsumeDoneOrgUseStaffs).stream()
                .map(comsumeDoneOrgUseStaff -> comsumeDoneOrgUseStaff.getString("orgperson.id")).collect(Collectors.toSet());
        }

        Map<Long, StaffQueryOutParam> noStaffInDepEmpIdMap = new HashMap<>(16);
        // Runs one occupation query for all collected params and keeps the results flagged by
        // isSpecialRule, keyed by depEmpId; a later result with the same depEmpId replaces an
        // earlier one.
        StaffQueryOutParamMap staffQueryOutParamMap = new StaffOccupyServiceImpl(newQueryDataList).queryStaffOccupyInfo();
        for (Map.Entry<String, StaffQueryOutParam> staffQueryOutParamEntry : staffQueryOutParamMap.entrySet()) {
            if (staffQueryOutParamEntry.getValue().isSpecialRule()) {
                noStaffInDepEmpIdMap.put(staffQueryOutParamEntry.getValue().getDepEmpId(), staffQueryOutParamEntry.getValue());
            }
        }

        List<StaffUseInParam> validStaffUseInParams = new ArrayList<>(staffUseInParams.size());

        for (StaffUseInParam staffUseInParam : staffUseInParams) {

            // For other types the key stays the empty string, which the empty set never contains,
            // so every entry passes this check. Example: type haos_orgusestaffdetail, depEmpId 42
            // and a found record with orgperson.id "42" means this entry is dropped.
            String comsumeDoneStr = "";
            if ("haos_orgusestaffdetail".equals(type)) {
                comsumeDoneStr = String.valueOf(staffUseInParam.getDepEmpId());
            }

            if (comsumeDoneStrSet.contains(comsumeDoneStr)) {
                continue;
            }
            if (noStaffInDepEmpIdMap.containsKey(staffUseInParam.getDepEmpId())) { // 命中特殊规则的标记为不写编制数据
                // Flagged entries are still kept but carry haos_noWriteStaffData=true in their
                // other map; this writes into the objects passed in, so the caller's input list
                // sees the flag too.
                staffUseInParam.getOther().put("haos_noWriteStaffData", true);
            }
            validStaffUseInParams.add(staffUseInParam);
        }

        logger.info("the validStaffMsg.params is {}", validStaffUseInParams);

        return validStaffUseInParams;
    }

    /**
     * 将消息体转换为实体
     *
     * @param params
     * @return
     */
    public List<StaffUseInParam> transStaffUseInParam(List<Map<String, Object>> params) {

        List<StaffUseInParam> staffUseInParams = new ArrayList<>(params.size());

        // Each map value is cast straight to its field type, so a value of another type, such as
        // an Integer where a Long is expected, fails with ClassCastException; an absent key passes
        // null to the setter. The job level is read from the key joblevelId.
        for (Map<String, Object> param : params) {

            StaffUseInParam staffUseInParam = new StaffUseInParam();
            staffUseInParam.setCandidateId((Long)param.get("candidateId"));
            staffUseInParam.setDepEmpId((Long)param.get("depEmpId"));
            staffUseInParam.setPersonId((Long)param.get("personId"));
            staffUseInParam.setOrgTeamId((Long)param.get("orgTeamId"));
            staffUseInParam.setJobId((Long)param.get("jobId"));
            staffUseInParam.setJobLevelId((Long)param.get("joblevelId"));
            staffUseInParam.setDutyWorkRoleId((Long)param.get("dutyWorkRoleId"));
            staffUseInParam.setLaborRelTypeId((Long)param.get("laborRelTypeId"));
            staffUseInParam.setEffDate((Date)param.get("effDate"));
            staffUseInParam.setBizBillId((Long)param.get("bizBillId"));
            staffUseInParam.setChangeEventNumber((String)param.get("changeEventNumber"));
            // The message's own other map is reused when present, otherwise a new one is made, and
            // oldDepEmpId is copied into it only when the message has a non-null value.
            Map<String, Object> other = Optional.ofNullable((Map<String, Object>)param.get("other")).orElseGet(() -> new HashMap<>());
            if (param.get("oldDepEmpId") != null) {
                other.put("oldDepEmpId", param.get("oldDepEmpId"));
            }
            staffUseInParam.setOther(other);
            staffUseInParams.add(staffUseInParam);

        }
        return staffUseInParams;
    }

    /**
     * 将消息转换为 StaffQueryInParam
     *
     * @param staffUseInParam
     * @return
     */
    private StaffQueryInParam useInParamTransQueryParam(StaffUseInParam staffUseInParam) {

        // Only change events 1020_S and 1060_S need an occupation query; every other event returns
        // null, and handleReConsumer leaves it out of the query list.
        if ("1020_S".equals(staffUseInParam.getChangeEventNumber()) || "1060_S".equals(staffUseInParam.getChangeEventNumber())) {

            StaffQueryInParam staffQueryInParam = new StaffQueryInParam();
            staffQueryInParam.setCandidateId(staffUseInParam.getCandidateId());
            staffQueryInParam.setDepEmpId(staffUseInParam.getDepEmpId());
            staffQueryInParam.setPersonId(staffUseInParam.getPersonId());
            staffQueryInParam.setOrgTeamId(staffUseInParam.getOrgTeamId());
            staffQueryInParam.setDutyWorkRoleId(staffUseInParam.getDutyWorkRoleId());
            staffQueryInParam.setJobId(staffUseInParam.getJobId());
            staffQueryInParam.setJobLevelId(staffUseInParam.getJobLevelId());
            staffQueryInParam.setEffDate(staffUseInParam.getEffDate());
            staffQueryInParam.setLaborRelTypeId(staffUseInParam.getLaborRelTypeId());
            staffQueryInParam.setUpdate(staffUseInParam.isUpdate());

            // A null other map is replaced by an empty one so the query param never gets null
            // here; a non-null map is shared, not copied.
            Map<String, Object> other = Optional.ofNullable(staffUseInParam.getOther()).orElseGet(() -> new HashMap<>());
            staffQueryInParam.setOther(other);

            return staffQueryInParam;
        }
        return null;
    }

    /**
     * Returns the raw msgcontent string, or null when the record is null or the content is empty;
     * number and msgsubno are only logged.
     */
    protected String getMsgContent(DynamicObject messageContext) {

        if (messageContext == null) {
            logger.info("the messageContext is null");
            return null;
        }
        logger.info("the msg number is {},the msgsubno is {}", messageContext.getString("number"), messageContext.getString("msgsubno"));
        String params = messageContext.getString("msgcontent");
        if (HRStringUtils.isEmpty(params)) {
            logger.info("the msgContent is null or '' ");
            return null;
        }
        return params;
    }

    protected List<StaffUseInParam> getStaffUseInParams(DynamicObject messageContext) {
        String params = getMsgContent(messageContext);
        if (StringUtils.isEmpty(params)) {
            return null;
        }
        // The content must be a Base64-serialized List<Map<String,Object>>; null or empty content
        // yields null rather than an empty list, so callers must check for null.
        return transStaffUseInParam((List<Map<String, Object>>)SerializationUtils.deSerializeFromBase64(params));
    }
}
