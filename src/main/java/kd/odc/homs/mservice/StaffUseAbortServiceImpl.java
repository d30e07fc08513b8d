/*
 * Aborts staff occupations described by a message. It extracts occupation parameters through the
 * shared base class, takes distributed locks on them, checks the TCC process state and then calls
 * the person staff service inside a transaction. The locks are released in the finally block
 * whether the abort succeeds or throws. Exceptions are logged and rethrown to the message
 * consumer.
 */
package kd.odc.homs.mservice;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.service.staff.service.IPersonStaffService;
import kd.hr.haos.business.service.staff.service.impl.PersonStaffServiceImpl;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.odc.homs.mservice.api.IStaffUseAbortService;

public class StaffUseAbortServiceImpl extends AbstractStaffUseCommonService implements IStaffUseAbortService {

    private static final Log logger = LogFactory.getLog(StaffUseAbortServiceImpl.class);

    @Override
    public void staffUseAbort(DynamicObject messageContext) {
        List<StaffUseInParam> staffUseInParamList = super.getStaffUseInParams(messageContext);
        if (CollectionUtils.isEmpty(staffUseInParamList)) {
            return;
        }

        List<Long> billIds = staffUseInParamList.stream().map(StaffUseInParam::getBizBillId).collect(Collectors.toList());
        logger.info("staffAbortMsg billid is {}",billIds);

        // Every lock returned here is unlocked in the finally block below, including when
        // checkTCCStatus throws.
        List<DLock> locks = handleLock(staffUseInParamList);
        try {
            // 检查人员占用 TCC 流程状态
            checkTCCStatus(staffUseInParamList);

            // 中止人员的占用
            try (TXHandle txHandle = TX.required()) {
                try {
                    IPersonStaffService personStaffService = new PersonStaffServiceImpl();
                    personStaffService.msgAbortProcess(staffUseInParamList);
                } catch (Exception ex) {
                    // Marking rollback before the handle closes keeps the partial abort from being
                    // committed. The exception is then rethrown.
                    txHandle.markRollback();
                    throw ex;
                }
            }catch (Exception ex){
                // Only the exception message is logged, and the same exception then propagates.
                logger.info("staffAbortMsg consume.exception is {}", ex.getMessage());
                throw ex;
            }
        } finally {
            for (DLock lock : locks) {
                lock.unlock();
            }
        }
    }
}
