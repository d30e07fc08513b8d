/*
 * Declares one consumer of a delivered message, which may throw checked exceptions.
 */
package kd.odc.homs.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 编制单据生效消费服务
 */
public interface IStaffUseBillEffectService {

    void staffUseBillEffect(DynamicObject messageContext) throws Exception;
}
