/*
 * Consumes staff bill-effect messages by parsing them into StaffUseInParam items, locking them,
 * checking compensation status and filtering repeat consumption against haos_staffactivity. The
 * remaining items go to msgEffect in one transaction, without the event-number conversion or
 * later-data filtering done in StaffUseActivityServiceImpl, and the locks are released in the
 * finally block.
 */
package kd.odc.homs.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.service.staff.service.IPersonStaffService;
import kd.hr.haos.business.service.staff.service.impl.PersonStaffServiceImpl;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.odc.homs.mservice.api.IStaffUseBillEffectService;

/**
 * 编制单据生效消费服务
 *
 */
public class StaffUseBillEffectServiceImpl extends AbstractStaffUseCommonService implements IStaffUseBillEffectService {
    private static final Log logger = LogFactory.getLog(PositionConsumerServiceImpl.class);


    @Override
    public void staffUseBillEffect(DynamicObject messageContext) throws Exception {
        //1. 进入标准格式的入参
        List<StaffUseInParam> staffUseInParams = getStaffUseInParams(messageContext);
        // 2. 加锁
        List<DLock> locks = handleLock(staffUseInParams);
        try {
            checkTCCStatus(staffUseInParams);
            // 3. 幂等性校验
            List<StaffUseInParam> validStaffUseInParams = handleReConsumer(staffUseInParams, "haos_staffactivity");
            IPersonStaffService personStaffService = new PersonStaffServiceImpl();
            // There is no empty-list check, so msgEffect is called even when every item was
            // filtered as already consumed.
            try(TXHandle txHandle = TX.required()){
                try {
                    // 4. 处理生效消息
                    personStaffService.msgEffect(validStaffUseInParams);
                } catch (Exception ex) {
                    // Rollback is marked before logging and rethrowing, so a failed msgEffect
                    // leaves no partial writes when the handle closes.
                    txHandle.markRollback();
                    logger.info("staffEffectMsg consume.exception is {}", ex.getMessage());
                    throw (ex);
                }
            }
        } finally {
            for (DLock lock : locks) {
                lock.unlock();
            }
        }
    }

}
