/*
 * Declares lookups that return detail maps for admin-org change messages. They are keyed by a bill
 * with an entry id, by a bill with a boid, or by a record fid. Each ForEffect variant takes a boid
 * where its siblings take an entry id.
 */
package kd.odc.homs.mservice.api;

import java.util.Map;

/**
 * 行政组织消息明细查询
 */
public interface IHAOSAdminOrgMsgQueryService {

    Map<String, Object> orgDisableMsgQueryDetail(Long fid);

    Map<String, Object> orgDisableEffectMsgQueryDetail(Long fid);

    Map<String, Map<String, Object>> orgInfoChgQueryDetail(Long billid, Long entryid);

    Map<String, Map<String, Object>> orgInfoChgEffectQueryDetail(Long billid, Long boid);

    Map<String, Map<String, Object>> orgParentChgQueryDetail(Long billid, Long entryid);

    Map<String, Map<String, Object>> orgParentChgEffectQueryDetail(Long billid, Long boid);

    Map<String, Object> orgOrgAddQueryDetail(Long billid, Long entryid);

    /**
     * The three merge-and-split lookups take a change operation id first and return Object. The
     * tests cast the result to different map shapes depending on that id.
     */
    Object orgMergeAndSplitDetailForEffect(Long changeoperatid, Long billid, Long boid, Long fid);

    Object orgMergeAndSplitDetailForSubmit(Long changeoperatid, Long billid, Long entryid, Long fid);

    Object orgMergeAndSplitDetailForApproval(Long changeoperatid, Long billid, Long entryid, Long fid);

    Map<String, Object> adminOrgReviseQueryInfo(Long adminOrgBoId, Long eventId);
}
