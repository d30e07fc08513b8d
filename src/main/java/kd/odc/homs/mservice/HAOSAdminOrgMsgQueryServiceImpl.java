/*
 * Answers detail queries about administrative-organization changes and returns plain maps of field
 * values. Public methods load either a version row from haos_adminorgdetail, by its id called fid,
 * or a batch-change entry from homs_batchorgentity. They flatten these through shared builders:
 * getBeforeChgInfo for the stored version, getAfterChgInfo for the entry, and setReturnMap to pair
 * the two under beforeChgInfo and afterChgInfo. Each side carries a teamCoopRelModelList built
 * from haos_orgteamcooprel or homs_batchentrycoop. Two dispatchers send a change code in
 * operateSet to the matching builder, and adminOrgReviseQueryInfo separately turns revise-log
 * entries into before/after snapshots.
 */
package kd.odc.homs.mservice;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.adminorg.bean.TeamCoopRelBO;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.homs.business.service.domain.repository.AdminOrgReviseLogRepository;
import kd.hr.homs.business.service.helper.AdminOrgBatchChgHelper;
import kd.hr.homs.common.constants.batchchg.OrgBatchChgBillConstants;
import kd.odc.homs.mservice.api.IHAOSAdminOrgMsgQueryService;
import kd.odc.homs.mservice.api.IOrgMsgService;

public class HAOSAdminOrgMsgQueryServiceImpl implements IHAOSAdminOrgMsgQueryService {

    /**
     * Change codes that both dispatch methods accept. Any other code gets an empty map before any
     * query runs. The double-brace initializer builds an anonymous HashSet subclass once, when the
     * class loads.
     */
    private static Set<Long> operateSet = new HashSet<Long>(){{
        add(OrgBatchChgBillConstants.CHANGE_TYPE_ADD);
        add(1020L);
        add(1030L);
        add(1040L);
    }};

    /**
     * Builds the snapshot used before approval of code 1040. It returns the shared getResultMap
     * fields plus positioning, duty, safety, layer and function ids, and the current cooperation
     * relations. An unknown fid gives an empty map.
     */
    @Override
    public Map<String, Object> orgDisableMsgQueryDetail(Long fid) {

        DynamicObject dynamicObject = getAdminorgByFid(fid);
        if (dynamicObject == null) {
            return new HashMap<>(0);
        }

        // fid is the id of one version row, while boid identifies the organization across
        // versions. Cooperation relations are keyed by boid, so the lookup below uses this value
        // and not fid.
        Long orgId = dynamicObject.getLong("boid");

        Map<String, Object> resultMap = getResultMap(dynamicObject, orgId);

        resultMap.put("positioning", dynamicObject.getString("positioning"));
        resultMap.put("mainduty", dynamicObject.getString("mainduty"));
        resultMap.put("safelevelid", dynamicObject.getLong("safelevel.id"));
        resultMap.put("safetypeid", dynamicObject.getLong("safetype.id"));
        resultMap.put("adminorglayerid", dynamicObject.getLong("adminorglayer.id"));
        resultMap.put("adminorgfunctionid", dynamicObject.getLong("adminorgfunction.id"));


        Set<Long> orgids = new HashSet<>();
        orgids.add(orgId);
        Map<Long, List<TeamCoopRelBO>> longListMap = getBeforeOrgCoopRel(orgids);
        // An organization with no matching cooperation rows has no key in the map, so getOrDefault
        // yields an empty list and the output still holds an empty teamCoopRelModelList.
        List<TeamCoopRelBO> teamCoopRelBOS = longListMap.getOrDefault(orgId, new ArrayList<>());


        List<Map<String, Object>> teamCoopRellist = new ArrayList<>();
        teamCoopRelBOS.forEach((teamcooprelbo) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("coopTypeId", teamcooprelbo.getCoopTypeId());
            map.put("coopTeamId", teamcooprelbo.getCoopTeamId());
            teamCoopRellist.add(map);
        });
        resultMap.put("teamCoopRelModelList", teamCoopRellist);
        return resultMap;
    }

    /**
     * Fields shared by both disable queries, read from a haos_adminorgdetail row. Reference fields
     * are stored as Long ids, except org, which is read as a String.
     */
    private Map<String, Object> getResultMap(DynamicObject dynamicObject, Long orgId) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("orgid", orgId);
        resultMap.put("number", dynamicObject.getString("number"));
        resultMap.put("name", dynamicObject.getString("name"));
        resultMap.put("parentorgid", dynamicObject.getLong("parentorg.id"));
        resultMap.put("adminorgtypeid", dynamicObject.getLong("adminorgtype.id"));
        resultMap.put("belongcompanyid", dynamicObject.getLong("belongcompany.id"));
        resultMap.put("corporateorgid", dynamicObject.getLong("corporateorg.id"));
        resultMap.put("companyareaid", dynamicObject.getLong("companyarea.id"));
        resultMap.put("cityid", dynamicObject.getLong("city.id"));
        resultMap.put("workplaceid", dynamicObject.getLong("workplace.id"));
        resultMap.put("tobedisableflag", dynamicObject.getString("tobedisableflag"));
        resultMap.put("org", dynamicObject.getString("org.id"));
        return resultMap;
    }

    /**
     * Snapshot for the effect stage of code 1040. It holds only the shared fields plus enable,
     * with no cooperation relations and no positioning or duty.
     */
    @Override
    public Map<String, Object> orgDisableEffectMsgQueryDetail(Long fid) {

        DynamicObject dynamicObject = getAdminorgByFid(fid);
        if (dynamicObject == null) {
            return new HashMap<>(0);
        }

        Long orgId = dynamicObject.getLong("boid");
        Map<String, Object> resultMap = getResultMap(dynamicObject, orgId);
        resultMap.put("enable", dynamicObject.getString("enable"));
        return resultMap;
    }


    /**
     * Compares an entry being approved with the version it changes. The entry's adminorg.id is a
     * version fid, so the before side is that stored version and the after side is the entry's own
     * fields. Both sides add positioning and mainduty on top of the shared builders.
     */
    @Override
    public Map<String, Map<String, Object>> orgInfoChgQueryDetail(Long billid, Long entryid) {

        DynamicObject entryBo = getEntryBoByEntryId(billid, entryid);
        if (entryBo == null) {
            return new HashMap<>(0);
        }

        // The entry names the version it changes, and that fid is reloaded from
        // haos_adminorgdetail for the before side.
        long fid = entryBo.getLong("adminorg.id");
        DynamicObject dynamicObject = getAdminorgByFid(fid);
        Map<String, Object> beforeChgInfo = getBeforeChgInfo(dynamicObject);
        beforeChgInfo.put("positioning", dynamicObject.getString("positioning"));
        beforeChgInfo.put("mainduty", dynamicObject.getString("mainduty"));

        Map<String, Object> afterChgInfo = getAfterChgInfo(entryBo);
        afterChgInfo.put("positioning", entryBo.getString("positioning"));
        afterChgInfo.put("mainduty", entryBo.getString("mainduty"));

        return setReturnMap(beforeChgInfo, afterChgInfo);
    }

    /**
     * Effect-stage variant of the info change. The entry is found by bill and organization boid,
     * not by entry id. The after side also reports afterbaseinfoid as its fid.
     */
    @Override
    public Map<String, Map<String, Object>> orgInfoChgEffectQueryDetail(Long billid, Long boid) {

        DynamicObject entryBo = getEntryBo(billid, boid);
        if (entryBo == null) {
            return new HashMap<>(0);
        }

        long fid = entryBo.getLong("adminorg.id");
        DynamicObject dynamicObject = getAdminorgByFid(fid);
        Map<String, Object> beforeChgInfo = getBeforeChgInfo(dynamicObject);
        beforeChgInfo.put("belongcompanyid", dynamicObject.getLong("belongcompany.id"));
        beforeChgInfo.put("adminorglayerid", dynamicObject.getLong("adminorglayer.id"));
        beforeChgInfo.put("adminorgfunctionid", dynamicObject.getLong("adminorgfunction.id"));

        Map<String, Object> afterChgInfo = getAfterChgInfo(entryBo);
        afterChgInfo.put("fid", entryBo.getLong("afterbaseinfoid"));
        // Both sides read belongcompanyid from the stored before version, so the two values are
        // always equal here.
        afterChgInfo.put("belongcompanyid", dynamicObject.getLong("belongcompany.id"));
        afterChgInfo.put("adminorglayerid", entryBo.getLong("adminorglayer.id"));
        afterChgInfo.put("adminorgfunctionid", entryBo.getLong("adminorgfunction.id"));

        return setReturnMap(beforeChgInfo, afterChgInfo);
    }

    /**
     * Pairs the two snapshots under the fixed keys that callers read: beforeChgInfo and
     * afterChgInfo.
     */
    private Map<String, Map<String, Object>> setReturnMap(Map<String, Object> beforeChgInfo, Map<String, Object> afterChgInfo) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        result.put("beforeChgInfo", beforeChgInfo);
        result.put("afterChgInfo", afterChgInfo);
        return result;
    }

    /**
     * Approval-stage parent change. Beyond the shared fields, both sides carry layer, function,
     * positioning and duty. On the before side parentorgid comes from the stored version's
     * parentorg.id; on the after side it comes from the entry's parentorg.boid.
     */
    @Override
    public Map<String, Map<String, Object>> orgParentChgQueryDetail(Long billid, Long entryid) {

        DynamicObject entryBo = getEntryBoByEntryId(billid, entryid);
        if (entryBo == null) {
            return new HashMap<>(0);
        }

        long fid = entryBo.getLong("adminorg.id");
        DynamicObject dynamicObject = getAdminorgByFid(fid);
        Map<String, Object> beforeChgInfo = getBeforeChgInfo(dynamicObject);
        beforeChgInfo.put("adminorglayerid", dynamicObject.getLong("adminorglayer.id"));
        beforeChgInfo.put("adminorgfunctionid", dynamicObject.getLong("adminorgfunction.id"));
        beforeChgInfo.put("positioning", dynamicObject.getString("positioning"));
        beforeChgInfo.put("mainduty", dynamicObject.getString("mainduty"));


        Map<String, Object> afterChgInfo = getAfterChgInfo(entryBo);
        afterChgInfo.put("positioning", entryBo.getString("positioning"));
        afterChgInfo.put("mainduty", entryBo.getString("mainduty"));
        afterChgInfo.put("adminorglayerid", entryBo.getLong("adminorglayer.id"));
        afterChgInfo.put("adminorgfunctionid", entryBo.getLong("adminorgfunction.id"));

        return setReturnMap(beforeChgInfo, afterChgInfo);
    }

    /**
     * Effect-stage parent change. The old version (adminorg.id) and the new one (afterbaseinfoid)
     * are fetched together in one query. Each side also gets a structlongnumber from
     * haos_adminorgstruct: the old one by date, the new one by the entry's afterstructid.
     */
    @Override
    public Map<String, Map<String, Object>> orgParentChgEffectQueryDetail(Long billid, Long boid) {

        DynamicObject entryBo = getEntryBo(billid, boid);
        if (entryBo == null) {
            return new HashMap<>(0);
        }

        long fid = entryBo.getLong("adminorg.id");
        long afterbaseinfoid = entryBo.getLong("afterbaseinfoid");
        // One batch query loads both versions, and the result is keyed by id. If the two ids were
        // equal, both lookups below would return the same row.
        Map<Long, DynamicObject> map = getAdminorgChgByFids(new Long[]{fid, afterbaseinfoid});

        DynamicObject dynamicObjectBefore = map.get(fid);
        Map<String, Object> beforeChgInfo = getBeforeChgInfo(dynamicObjectBefore);
        beforeChgInfo.put("belongcompanyid", dynamicObjectBefore.getLong("belongcompany.id"));
        // Takes the structure row that was valid on the before version's bsed. getStructlongnumber
        // requires such a row to exist.
        beforeChgInfo.put("structlongnumber", getStructlongnumber(dynamicObjectBefore.getLong("boid"), dynamicObjectBefore.getDate("bsed")));

        beforeChgInfo.put("adminorglayerid", dynamicObjectBefore.getLong("adminorglayer.id"));
        beforeChgInfo.put("adminorgfunctionid", dynamicObjectBefore.getLong("adminorgfunction.id"));

        beforeChgInfo.put("positioning", dynamicObjectBefore.getString("positioning"));
        beforeChgInfo.put("mainduty", dynamicObjectBefore.getString("mainduty"));


        Map<String, Object> afterChgInfo = getAfterChgInfo(entryBo);
        // Unlike the info-change effect, the after belongcompanyid here comes from the new version
        // row, not from the old one.
        afterChgInfo.put("belongcompanyid", map.get(afterbaseinfoid).getLong("belongcompany.id"));

        afterChgInfo.put("fid", entryBo.getLong("afterbaseinfoid"));
        afterChgInfo.put("positioning", entryBo.getString("positioning"));
        afterChgInfo.put("mainduty", entryBo.getString("mainduty"));
        afterChgInfo.put("adminorglayerid", entryBo.getLong("adminorglayer.id"));
        afterChgInfo.put("adminorgfunctionid", entryBo.getLong("adminorgfunction.id"));
        // The new structure is found by the struct row id stored on the entry, not by a date
        // window as on the before side.
        afterChgInfo.put("structlongnumber", getAfterStructLongNumber(entryBo));

        return setReturnMap(beforeChgInfo, afterChgInfo);
    }

    /**
     * Snapshot of a new organization taken from its version row, with no before/after pair. The
     * cooperation list is built from the entry's cooprelentryentity rows, and one extra item is
     * appended that pairs type 1010 with the version's parentorg.id.
     */
    @Override
    public Map<String, Object> orgOrgAddQueryDetail(Long billid, Long entryid) {

        DynamicObject entryBo = getEntryBoByEntryId(billid, entryid);
        if (entryBo == null) {
            return new HashMap<>(0);
        }

        long fid = entryBo.getLong("adminorg.id");

        // These rows are read from the already loaded entry object, so no separate query is made
        // for the new organization's cooperation relations.
        DynamicObjectCollection cooprelentryentity = entryBo.getDynamicObjectCollection("cooprelentryentity");

        DynamicObject dynamicObject = getAdminorgByFid(fid);

        // The expected size of 16 sizes the map for about that many keys without a rehash. About
        // eighteen keys are added, so it may still grow once.
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);

        resultMap.put("number", dynamicObject.getString("number"));
        resultMap.put("name", dynamicObject.getString("name"));
        resultMap.put("simplename", dynamicObject.getString("simplename"));
        resultMap.put("parentorgid", dynamicObject.getLong("parentorg.id"));
        resultMap.put("adminorgtypeid", dynamicObject.getLong("adminorgtype.id"));
        resultMap.put("corporateorgid", dynamicObject.getLong("corporateorg.id"));

        resultMap.put("adminorgfunctionid", dynamicObject.getLong("adminorgfunction.id"));
        resultMap.put("adminorglayerid", dynamicObject.getLong("adminorglayer.id"));
        resultMap.put("companyareaid", dynamicObject.getLong("companyarea.id"));
        resultMap.put("cityid", dynamicObject.getLong("city.id"));
        resultMap.put("workplaceid", dynamicObject.getLong("workplace.id"));
        resultMap.put("establishmentdate", dynamicObject.getDate("establishmentdate"));

        resultMap.put("positioning", dynamicObject.getString("positioning"));
        resultMap.put("mainduty", dynamicObject.getString("mainduty"));
        resultMap.put("safelevelid", dynamicObject.getLong("safelevel.id"));
        resultMap.put("safetypeid", dynamicObject.getLong("safetype.id"));
        resultMap.put("org", dynamicObject.getString("org.id"));

        List<Map<String, Object>> teamCoopRelBOList = new ArrayList<>();
        for (DynamicObject dy : cooprelentryentity) {
            long coopreltyp = dy.getLong("coopreltyp.id");
            // The team is taken by boid, matching how getAfterOrgCoopRel reads
            // homs_batchentrycoop.
            long cooporgteam = dy.getLong("cooporgteam.boid");

            Map<String, Object> map = new HashMap<>();

            map.put("coopTypeId", coopreltyp);
            map.put("coopTeamId", cooporgteam);

            teamCoopRelBOList.add(map);
        }

        // The parent item is appended after the entry rows even if an entry row already has type
        // 1010, so the list can then hold two items of that type.
        Map<String, Object> map = new HashMap<>();
        map.put("coopTypeId", 1010L);
        map.put("coopTeamId", dynamicObject.getLong("parentorg.id"));
        teamCoopRelBOList.add(map);

        resultMap.put("teamCoopRelModelList", teamCoopRelBOList);


        return resultMap;
    }

    /**
     * Routes effect-stage queries by change code. The return type is Object because branches
     * return either Map<String, Object> or Map<String, Map<String, Object>>. The add and 1040
     * codes need fid; 1020 and 1030 need billid and boid. Example: code 1030 with billid 5 and
     * boid 0 fails the zero check and returns an empty map with no query.
     */
    @Override
    public Object orgMergeAndSplitDetailForEffect(Long changeoperatid, Long billid, Long boid, Long fid) {

        // Boxed zero, so equals compares values. Comparing with == against a Long would compare
        // references.
        Long zero = 0L;
        if (!operateSet.contains(changeoperatid)) {
            return new HashMap<>();
        }

        if (changeoperatid.equals(OrgBatchChgBillConstants.CHANGE_TYPE_ADD)) {
            if (Objects.isNull(fid) || zero.equals(fid)) {
                return new HashMap<>();
            }
            // The add branch hands fid to a fresh OrgMsgService on each call and returns what it
            // gives.
            IOrgMsgService iOrgMsgService = new OrgMsgService();
            return iOrgMsgService.getOrgInfoByOrgVidForAdd(fid);
        } else if (changeoperatid.equals(1020L)) {
            if (Objects.isNull(billid) || zero.equals(billid) || Objects.isNull(boid) || zero.equals(boid)) {
                return new HashMap<>();
            }
            return orgParentChgEffectQueryDetail(billid, boid);
        } else if (changeoperatid.equals(1030L)) {
            if (Objects.isNull(billid) || zero.equals(billid) || Objects.isNull(boid) || zero.equals(boid)) {
                return new HashMap<>();
            }
            return orgInfoChgEffectQueryDetail(billid, boid);
        } else if (changeoperatid.equals(1040L)) {
            if (Objects.isNull(fid) || zero.equals(fid)) {
                return new HashMap<>();
            }
            return orgDisableEffectMsgQueryDetail(fid);

        } else {
            return new HashMap<>();
        }

    }

    /**
     * Submit and approval share one path, so any change to the approval routing also changes
     * submit.
     */
    @Override
    public Object orgMergeAndSplitDetailForSubmit(Long changeoperatid, Long billid, Long entryid, Long fid) {
        return orgMergeAndSplitDetailForApproval(changeoperatid, billid, entryid, fid);
    }

    /**
     * Routes submit- and approval-stage queries. Add, 1020 and 1030 use billid and entryid; 1040
     * uses only fid, so a 1040 call with null billid still runs.
     */
    @Override
    public Object orgMergeAndSplitDetailForApproval(Long changeoperatid, Long billid, Long entryid, Long fid) {

        Long zero = 0L;
        if (!operateSet.contains(changeoperatid)) {
            return new HashMap<>();
        }


        // Computed once for the three entry-based branches. It is true when either id is null or
        // 0.
        boolean invalid = Objects.isNull(billid) || zero.equals(billid) || Objects.isNull(entryid) || zero.equals(entryid);
        if (changeoperatid.equals(OrgBatchChgBillConstants.CHANGE_TYPE_ADD)) {
            if (invalid) {
                return new HashMap<>();
            }
            return orgOrgAddQueryDetail(billid, entryid);
        } else if (changeoperatid.equals(1020L)) {
            if (invalid) {
                return new HashMap<>();
            }
            return orgParentChgQueryDetail(billid, entryid);
        } else if (changeoperatid.equals(1030L)) {
            if (invalid) {
                return new HashMap<>();
            }
            return orgInfoChgQueryDetail(billid, entryid);
        } else if (changeoperatid.equals(1040L)) {
            if (Objects.isNull(fid) || zero.equals(fid)) {
                return new HashMap<>();
            }
            return orgDisableMsgQueryDetail(fid);

        } else {
            return new HashMap<>();
        }
    }


    /**
     * Returns before/after snapshots for one organization within one event from the revise log. A
     * null or zero argument, no log rows, or no nonzero org ids each yield an empty map. Otherwise
     * every referenced org version is loaded in one batch and buildResult keeps the log's entry
     * order.
     */
    @Override
    public Map<String, Object> adminOrgReviseQueryInfo(Long adminOrgBoId, Long eventId) {

        if (adminOrgBoId == null || adminOrgBoId.longValue() == 0 || eventId == null || eventId.longValue() == 0) {
            return new HashMap<>();
        }

        QFilter qFilter = new QFilter("event", "=", eventId);
        QFilter boFilter = new QFilter("adminorgbo", "=", adminOrgBoId);
        // Both filters must match. The selected fields are the ones the two loops below read.
        DynamicObject[] query = AdminOrgReviseLogRepository.getInstance().query("id,orgentryentity,orgentryentity.beforeorg,orgentryentity.afterorg", new QFilter[]{qFilter, boFilter});
        if (query == null || query.length == 0) {
            return new HashMap<>();
        }

        Set<Long> allIds = new HashSet<>(10);

        // Collects distinct nonzero ids, so each org loads once. Example: entries (11→12) and
        // (12→13) give {11, 12, 13}, and three ids reach the batch load.
        Arrays.stream(query).forEach(dyn -> {
            if (dyn.getDynamicObjectCollection("orgentryentity") != null) {
                dyn.getDynamicObjectCollection("orgentryentity").forEach(dy -> {
                    if (dy.getLong("beforeorg.id") != 0) {
                        allIds.add(dy.getLong("beforeorg.id"));
                    }
                    if (dy.getLong("afterorg.id") != 0) {
                        allIds.add(dy.getLong("afterorg.id"));
                    }
                });
            }
        });
        if (allIds.size() == 0) {
            return new HashMap<>();
        }

        // groupingBy keeps a list per id. buildResult uses only the first element of each list.
        Map<Long, List<DynamicObject>> idToDynMap = Arrays.stream(AdminOrgBatchChgHelper.getOrgDyById(new ArrayList<>(allIds))).collect(Collectors.groupingBy(dyn -> dyn.getLong("id")));


        return buildResult(adminOrgBoId, query, idToDynMap);
    }

    /**
     * Result shape: adminOrgBoId as a String plus reviseInfo, a list with one item per log entry
     * in query order. Each item has beforeRevise and afterRevise, and either is an empty string
     * instead of a map when its org was not loaded.
     */
    private Map<String, Object> buildResult(Long adminOrgBoId, DynamicObject[] query, Map<Long, List<DynamicObject>> idToDynMap) {
        Map<String, Object> map = new HashMap<>();
        map.put("adminOrgBoId", String.valueOf(adminOrgBoId));

        // The map is new, so computeIfAbsent always inserts and returns this fresh list; items
        // added to reviseInfo below therefore appear in the result.
        List<Object> reviseInfo = (List) map.computeIfAbsent("reviseInfo", k -> new ArrayList<>());
        Arrays.stream(query).forEach(dyn -> {
            if (dyn.getDynamicObjectCollection("orgentryentity") != null) {
                dyn.getDynamicObjectCollection("orgentryentity").forEach(dy -> {
                    // An id of 0 was never loaded, so it finds no list and falls into the
                    // empty-string case.
                    List<DynamicObject> beforeOrgs = idToDynMap.get(dy.getLong("beforeorg.id"));
                    Map<String, Object> innerMap = new HashMap<>(16);
                    if (beforeOrgs == null || beforeOrgs.size() == 0) {
                        innerMap.put("beforeRevise", "");
                    } else {
                        innerMap.put("beforeRevise", buildOrgInfo(beforeOrgs.get(0)));
                    }
                    List<DynamicObject> afterOrgs = idToDynMap.get(dy.getLong("afterorg.id"));
                    if (afterOrgs == null || afterOrgs.size() == 0) {
                        innerMap.put("afterRevise", "");
                    } else {
                        innerMap.put("afterRevise", buildOrgInfo(afterOrgs.get(0)));
                    }
                    reviseInfo.add(innerMap);
                });
            }
        });
        return map;
    }

    /**
     * Unlike the other builders, this one uses camelCase keys, returns ids as Strings, gives
     * tobeDisableFlag as a boolean, and adds version dates and datastatus. Callers of the revise
     * query depend on this different shape.
     */
    private Map<String, Object> buildOrgInfo(DynamicObject orgInfo) {
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put("id", orgInfo.getString("id"));
        resultMap.put("number", orgInfo.getString("number"));
        resultMap.put("name", orgInfo.getString("name"));
        resultMap.put("parentOrgId", orgInfo.getString("parentorg.id"));
        resultMap.put("adminOrgTypeId", orgInfo.getString("adminorgtype.id"));
        resultMap.put("belongCompanyId", orgInfo.getString("belongcompany.id"));
        resultMap.put("corporateOrgId", orgInfo.getString("corporateorg.id"));

        resultMap.put("adminOrgFunctionId", orgInfo.getString("adminorgfunction.id"));
        resultMap.put("adminOrgLayer", orgInfo.getString("adminorglayer.id"));

        resultMap.put("companyAreaId", orgInfo.getString("companyarea.id"));
        resultMap.put("cityId", orgInfo.getString("city.id"));
        resultMap.put("workplace", orgInfo.getString("workplace.id"));
        resultMap.put("tobeDisableFlag", orgInfo.getBoolean("tobedisableflag"));

        resultMap.put("positioning", orgInfo.getString("positioning"));
        resultMap.put("mainDuty", orgInfo.getString("mainduty"));
        resultMap.put("safeLevel", orgInfo.getLong("safelevel.id"));
        resultMap.put("safeType", orgInfo.getLong("safetype.id"));
        resultMap.put("bsed", orgInfo.getDate("bsed"));
        resultMap.put("bsled", orgInfo.getDate("bsled"));
        resultMap.put("datastatus", orgInfo.getString("datastatus"));
        return resultMap;
    }

    /**
     * 按版本id批量查询行政组织
     *
     * @param fids
     * @return <版本id, 行政组织>
     */
    private Map<Long, DynamicObject> getAdminorgChgByFids(Long[] fids) {
        // Reads only the fields that orgParentChgEffectQueryDetail uses. An id with no row simply
        // has no key in the returned map.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter filter = new QFilter("id", QCP.in, fids);
        DynamicObject[] dynamicObjects = helper.queryOriginalArray("id, boid,number,name,parentorg.id, adminorgtype.id,belongcompany.id,corporateorg.id,companyarea.id, city.id,workplace.id, tobedisableflag, positioning,mainduty,safelevel.id,safetype.id, adminorglayer.id, adminorgfunction.id, enable, bsed, bsled, org.id", filter.toArray());

        // toMap throws on duplicate keys, but each id matches at most one row here.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }


    /**
     * 变更生效归属的架构
     *
     * @param entrybo
     * @return
     */
    private String getAfterStructLongNumber(DynamicObject entrybo) {
        // afterstructid is the id of a haos_adminorgstruct row. ORG_STRUCT_FILTER further limits
        // which rows can match.
        long afterStructId = entrybo.getLong("afterstructid");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgstruct");
        DynamicObject structDy = helper.queryOriginalOne("structlongnumber", new QFilter("id", QCP.equals, afterStructId).and(StructProjectConstants.ORG_STRUCT_FILTER.get()));
        return structDy.getString("structlongnumber");
    }


    /**
     * Finds the structure row whose validity window holds the given date: bsed <= date <= bsled.
     * It must also be enabled, with datastatus 1 or 2, and pass ORG_STRUCT_FILTER.
     */
    private String getStructlongnumber(long boid, Date bsed) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter filter = new QFilter("adminorg", QCP.equals, boid);
        filter.and(new QFilter("bsed", QCP.less_equals, bsed));
        filter.and(new QFilter("bsled", QCP.large_equals, bsed));
        filter.and(new QFilter("datastatus", QCP.in, new String[]{"1", "2"}));
        filter.and(new QFilter("enable", QCP.equals, "1"));
        filter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        DynamicObject dynamicObject = helper.queryOriginalOne("structlongnumber", filter.toArray());
        return dynamicObject.getString("structlongnumber");
    }

    private DynamicObject getEntryBo(long billId, long boid) {
        // Parameters are primitive long, so a null Long from a public caller fails on unboxing
        // before this check runs. orgMergeAndSplitDetailForEffect screens nulls first.
        if (billId == 0 || boid == 0) {
            return null;
        }
        // Bill id plus organization boid picks one entry, as the comment below says. Callers treat
        // a null result as no entry.
        QFilter billIdFilter = new QFilter("billid", QCP.equals, billId);
        QFilter entryIdFilter = new QFilter("adminorg.boid", QCP.equals, boid);
        HRBaseServiceHelper entryHelp = new HRBaseServiceHelper("homs_batchorgentity");
        //合并拆分以adminorg过滤一条
        return entryHelp.loadDynamicObject(new QFilter[]{billIdFilter, entryIdFilter});
    }

    /**
     * Filtering on billid as well as id means an entry id from another bill finds nothing, and the
     * public callers then return an empty map.
     */
    private DynamicObject getEntryBoByEntryId(Long billid, Long entryid) {
        QFilter billIdFilter = new QFilter("billid", QCP.equals, billid);
        QFilter entryIdFilter = new QFilter("id", QCP.equals, entryid);
        HRBaseServiceHelper entryHelp = new HRBaseServiceHelper("homs_batchorgentity");
        return entryHelp.loadDynamicObject(new QFilter[]{billIdFilter, entryIdFilter});
    }

    /**
     * Flattens a batch entry into the after-change snapshot. Unlike the before side, parentorgid
     * comes from parentorg.boid and org is a Long, not a String. belongcompanyid is left to
     * callers.
     */
    private Map<String, Object> getAfterChgInfo(DynamicObject entrybo) {
        Map<String, Object> afterChgMap = new HashMap<>();

        afterChgMap.put("number", entrybo.getString("number"));
        afterChgMap.put("name", entrybo.getString("name"));
        afterChgMap.put("parentorgid", entrybo.getLong("parentorg.boid"));
        afterChgMap.put("adminorgtypeid", entrybo.getLong("adminorgtype.id"));
        afterChgMap.put("corporateorgid", entrybo.getLong("corporateorg.id"));
        afterChgMap.put("companyareaid", entrybo.getLong("companyarea.id"));
        afterChgMap.put("cityid", entrybo.getLong("city.id"));
        afterChgMap.put("workplaceid", entrybo.getLong("workplace.id"));
        afterChgMap.put("tobedisableflag", entrybo.getString("tobedisableflag"));
        afterChgMap.put("safelevelid", entrybo.getLong("safelevel.id"));
        afterChgMap.put("safetypeid", entrybo.getLong("safetype.id"));
        afterChgMap.put("org", entrybo.getLong("org.id"));

        // The entry's own id selects its homs_batchentrycoop rows, and the parent boid is added as
        // type 1010 inside getAfterOrgCoopRel.
        Map<Long, Long> afterOrgCoopRel = getAfterOrgCoopRel(entrybo.getLong("id"), entrybo.getLong("parentorg.boid"));

        List<Map<String, Object>> teamCoopRelBOList = new ArrayList<>();
        // The map holds one team per type, so the list has one item per distinct type in HashMap
        // order.
        afterOrgCoopRel.forEach((coopTypeId, coopTeamId) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("coopTypeId", coopTypeId);
            map.put("coopTeamId", coopTeamId);
            teamCoopRelBOList.add(map);
        });

        afterChgMap.put("teamCoopRelModelList", teamCoopRelBOList);

        return afterChgMap;
    }

    /**
     * Flattens a stored version into the before-change snapshot. fid is the version id, and the
     * cooperation list comes from haos_orgteamcooprel for the version's boid.
     */
    private Map<String, Object> getBeforeChgInfo(DynamicObject dynamicObject) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("fid", dynamicObject.getLong("id"));
        resultMap.put("number", dynamicObject.getString("number"));
        resultMap.put("name", dynamicObject.getString("name"));
        resultMap.put("parentorgid", dynamicObject.getLong("parentorg.id"));
        resultMap.put("adminorgtypeid", dynamicObject.getLong("adminorgtype.id"));
        resultMap.put("corporateorgid", dynamicObject.getLong("corporateorg.id"));
        resultMap.put("companyareaid", dynamicObject.getLong("companyarea.id"));
        resultMap.put("cityid", dynamicObject.getLong("city.id"));
        resultMap.put("workplaceid", dynamicObject.getLong("workplace.id"));
        resultMap.put("tobedisableflag", dynamicObject.getString("tobedisableflag"));
        resultMap.put("safelevelid", dynamicObject.getLong("safelevel.id"));
        resultMap.put("safetypeid", dynamicObject.getLong("safetype.id"));
        resultMap.put("org", dynamicObject.getString("org.id"));

        Set<Long> orgids = new HashSet<>();
        Long boid = dynamicObject.getLong("boid");
        orgids.add(boid);
        Map<Long, List<TeamCoopRelBO>> longListMap = getBeforeOrgCoopRel(orgids);
        List<TeamCoopRelBO> teamCoopRelBOS = longListMap.getOrDefault(boid, new ArrayList<>());

        List<Map<String, Object>> teamCoopRellist = new ArrayList<>();
        teamCoopRelBOS.forEach((teamcooprelbo) -> {
            Map<String, Object> map = new HashMap<>();
            map.put("coopTypeId", teamcooprelbo.getCoopTypeId());
            map.put("coopTeamId", teamcooprelbo.getCoopTeamId());
            teamCoopRellist.add(map);
        });
        resultMap.put("teamCoopRelModelList", teamCoopRellist);
        return resultMap;
    }

    /**
     * Loads one version row by id with a fixed field list. Callers only read fields named here,
     * such as establishmentdate and simplename for the add query, so any new field must be added
     * to this list too.
     */
    public DynamicObject getAdminorgByFid(Long fid) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter filter = new QFilter("id", QCP.equals, fid);
        //连带查询部分字段
        return helper.queryOriginalOne("id, boid,number,name,parentorg.id, adminorgtype.id,belongcompany.id,corporateorg.id,establishmentdate," +
                "companyarea.id, city.id,workplace.id, simplename, tobedisableflag, positioning,mainduty,safelevel.id,safetype.id, adminorglayer.id, adminorgfunction.id, enable, bsed, bsled, org.id", filter);
    }


    /**
     * 查询以前的组织的合作情况
     *
     * @param orgIdSet
     * @return <组织id, 合作关系列表>
     */
    public static Map<Long, List<TeamCoopRelBO>> getBeforeOrgCoopRel(Set<Long> orgIdSet) {
        // Result is keyed by org.id, and callers look it up by boid. An org with no rows has no
        // key.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter filter = new QFilter("org", QCP.in, orgIdSet);

        // Keeps rows with datastatus 1 or 2, enable 1 and iscurrentversion "0"; rows that fail any
        // of these conditions are skipped.
        filter.and("datastatus", "in", new String[]{"1", "2"});
        filter.and("enable", QCP.equals, "1");
        filter.and("iscurrentversion", QCP.equals, "0");
        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        // Capacity is the input set size, with one key expected per organization that has rows.
        Map<Long, List<TeamCoopRelBO>> oldOrgTeamCoopRelMap = new HashMap<>(orgIdSet.size());
        for (DynamicObject dynamicObject : dynamicObjects) {
            long orgTeamId = dynamicObject.getLong("org.id");
            long coopTypeId = dynamicObject.getLong("coopreltype.id");
            long coopTeamId = dynamicObject.getLong("cooporgteam.id");
            int index = dynamicObject.getInt("index");
            long boId = dynamicObject.getLong("boid");
            TeamCoopRelBO teamCoopRelBO = new TeamCoopRelBO(orgTeamId, coopTypeId, coopTeamId, index);
            teamCoopRelBO.setBoId(boId);
            teamCoopRelBO.setOldTeamCoopRelDyn(dynamicObject);

            // Groups rows by org: the first row for an org starts a list of capacity 4, and later
            // rows append to it. Re-putting the same list is harmless.
            List<TeamCoopRelBO> teamCoopRelBOS = oldOrgTeamCoopRelMap.get(orgTeamId);
            if (Objects.isNull(teamCoopRelBOS)) {
                teamCoopRelBOS = new ArrayList<>(4);
            }
            teamCoopRelBOS.add(teamCoopRelBO);
            oldOrgTeamCoopRelMap.put(orgTeamId, teamCoopRelBOS);
        }
        return oldOrgTeamCoopRelMap;
    }

    /**
     *  查询合作团队的变更后的
     *
     * @param entryid
     * @param parentboid
     * @return <合作类型，合作团队>
     */
    public static Map<Long, Long> getAfterOrgCoopRel(Long entryid, Long parentboid) {
        // Builds type-to-team pairs for one batch entry from homs_batchentrycoop, keyed by
        // entryid.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("homs_batchentrycoop");

        QFilter filter = new QFilter("entryid", QCP.equals, entryid);

        DynamicObject[] dynamicObjects = serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
        // length + 1 leaves room for the parent entry added after the loop.
        Map<Long, Long> map = new HashMap<>(dynamicObjects.length + 1);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long coopTypeId = dynamicObject.getLong("coopreltyp.id");
            long coopTeamId = dynamicObject.getLong("cooporgteam.boid");
            // Keyed by type, so when two rows share a type, the later row's team replaces the
            // earlier one.
            map.put(coopTypeId, coopTeamId);
        }
        // 上级组织作为1010类型的合作团队
        map.put(1010L, parentboid);

        return map;
    }
}
