/*
 * Handles a staff initialization message whose content is a Base64-serialized list of person ids,
 * and resynchronizes staff data for those persons through
 * SyncPersonStaffApplicationImpl.doSyncByPersonId. An empty message body or an empty id list
 * returns before any work is done. Otherwise the sync runs in its own new transaction, and start
 * time, end time and elapsed milliseconds are logged.
 */
package kd.odc.homs.mservice;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.application.impl.staff.SyncPersonStaffApplicationImpl;
import kd.hr.haos.business.application.staff.ISyncPersonStaffApplication;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.odc.homs.mservice.api.IStaffUseSyncAddService;

/**
 * 编制占用/释放初始化服务
 *
 */
public class StaffUseSyncAddServiceImpl extends AbstractStaffUseCommonService implements IStaffUseSyncAddService {
    private static final Log logger = LogFactory.getLog(StaffUseSyncAddServiceImpl.class);


    @Override
    public void staffUseSyncAdd(DynamicObject messageContext) throws Exception {

        LocalDateTime startTime = LocalDateTime.now();

        logger.info("staffUseInitAdd start, the start of time is {}", startTime);
        // 1. 获取消息内容并解析为对象
        String params = super.getMsgContent(messageContext);

        // 2. 检验入参
        if (StringUtils.isEmpty(params)) {
            return;
        }

        // The cast is unchecked, so the message content must be a Base64-serialized List<Long>, or
        // later use of the elements fails.
        List<Long> personIdList = (List<Long>) SerializationUtils.deSerializeFromBase64(params);

        logger.info("after:the.total.number.of.init.add.personsize is {},the personId is {}", personIdList.size(), personIdList);

        if (CollectionUtils.isEmpty(personIdList)) {
            return;
        }

        // 3. 处理数据
        ISyncPersonStaffApplication syncPersonStaffApplication = new SyncPersonStaffApplicationImpl();
        // requiresNew opens a transaction separate from any already active one, so this sync
        // commits or rolls back on its own.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                // 4. 按人员同步编制数据
                syncPersonStaffApplication.doSyncByPersonId(personIdList, HRDateTimeUtils.parseDate("1900-01-01"), false);
            } catch (Exception ex) {
                // Rollback is marked before rethrowing, so a sync that fails partway leaves none
                // of its writes committed.
                txHandle.markRollback();
                logger.info("staffUseInitAdd_doSyncOnePerson consume.exception is {}", ex.getMessage());
                throw (ex);
            }
        }
        // 统计总耗时
        LocalDateTime endTime = LocalDateTime.now();
        logger.info("staffUseInitAdd end, the end of time is{}", endTime);
        // Timing is reached only when the sync succeeds, because the exception path rethrows
        // first; if the end is 2.5 seconds after the start, toMillis gives 2500.
        Duration duration = Duration.between(startTime, endTime);
        logger.info("staffUseInitAdd takes a total of time is {} millis", duration.toMillis());

    }
}
