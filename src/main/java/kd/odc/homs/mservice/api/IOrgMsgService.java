/*
 * Declares two lookups of org information by org version id, each returning a map.
 */
package kd.odc.homs.mservice.api;

import java.util.Map;

/**
 * 按组织版本查询组织信息
 */
public interface IOrgMsgService {

    Map<String, Object> getOrgInfoByOrgVid(long orgVid);

    Map<String, Object> getOrgInfoByOrgVidForAdd(long orgVid);
}
