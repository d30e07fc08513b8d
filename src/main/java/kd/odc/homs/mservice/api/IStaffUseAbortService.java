/*
 * Declares one message consumer. Unlike its three sibling staff-use consumers, it declares no
 * checked exception.
 */
package kd.odc.homs.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 编制占用中止消费服务
 */
public interface IStaffUseAbortService {

    void staffUseAbort(DynamicObject messageContext);
}
