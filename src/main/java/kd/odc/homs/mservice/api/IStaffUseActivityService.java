/*
 * Declares one message consumer that may throw any checked exception to its caller.
 */
package kd.odc.homs.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 编制占用/释放生效消费服务
 */
public interface IStaffUseActivityService {

    void staffUseActivity(DynamicObject messageContext) throws Exception;
}
