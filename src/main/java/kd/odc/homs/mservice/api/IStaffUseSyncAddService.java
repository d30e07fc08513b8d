/*
 * Declares one consumer whose message, in the example host, carries a list of person ids.
 */
package kd.odc.homs.mservice.api;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 编制占用/释放初始化服务
 */
public interface IStaffUseSyncAddService {

    void staffUseSyncAdd(DynamicObject messageContext) throws Exception;
}
