/*
 * Declares four position message consumers. Each takes the delivered message object and returns
 * nothing, so their tests check stored rows instead.
 */
package kd.odc.homs.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 组织与岗位变动消息消费
 */
public interface IPositionConsumerService {

    void disableDarkPosition(DynamicObject messageContext);

    void enableDarkPosition(DynamicObject messageContext);

    void orgDisablePosition(DynamicObject messageContext);

    void orgChangePosition(DynamicObject messageContext);
}
