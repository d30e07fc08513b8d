package kd.odc.homs.mservice.msg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.mservice.HRMServiceResult;

/**
 * Implementations consume admin org change messages and push the change onto project teams.
 */
public interface IProjectTeamMsgConsumerService {
    /**
     * 消费管控组织变动消息
     *
     * @param tplDy msg dynamic
     * @return 消费结果
     */
    HRMServiceResult changeBuByAdminOrg(DynamicObject tplDy);
}
