/*
 * Declares merge over a bill, its entry rows and a map of merge rows, returning a result map.
 */
package kd.odc.homs.mservice.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量组织变动（含合并）
 */
public interface IAdminOrgOperateService {

    Map<String, Object> merge(DynamicObject billDy, List<DynamicObject> dyList, Map<String, DynamicObject> mergeMap);
}
