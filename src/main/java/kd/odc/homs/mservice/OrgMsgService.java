/*
 * Looks up one version of an administrative organisation in haos_adminorgdetail by its id and
 * pairs it with the team cooperation relations from haos_orgteamcooprel that apply at that
 * version's bsed date. Both public methods share the same flow and filter; the ForAdd variant also
 * reads the enable field. A found organisation yields a map with code 200, an empty ErrMsg, and
 * data holding "org" and "relation". An unknown id yields an empty map with no code key.
 */
package kd.odc.homs.mservice;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.odc.homs.mservice.api.IOrgMsgService;

public class OrgMsgService implements IOrgMsgService {


    /**
     * 根据org的Vid获取组织信息（haos_adminorgdetail）
     *
     * @param orgVid 组织版本id
     */
    @Override
    public Map<String, Object> getOrgInfoByOrgVid(long orgVid) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("id", "=", orgVid);
        // Reads raw field values for the single row whose id is the version id. The boid and bsed
        // from that row drive the relation query.
        DynamicObject dyn = serviceHelper.queryOriginalOne("id,boid,number,name,parentorg,adminorgtype,belongcompany,bsed,corporateorg,adminorgfunction,adminorglayer,companyarea,city,workplace,tobedisableflag,safetype,safelevel,org", idFilter);
        //如果数据为空，返回空结果
        if (dyn == null) {
            // Callers must treat a map without a code key as not found; no error is signalled.
            return result;
        }
        Date date = dyn.getDate("bsed");
        HRBaseServiceHelper coopRelHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        // Relations are matched on the organisation's boid rather than on the version id. They are
        // kept only when the day-truncated bsed falls inside the relation's bsed..bsled range,
        // inclusive at both ends, with the listed iscurrentversion, enable and datastatus values
        // and an initstatus other than "0" or "1". Example: a version whose bsed is 14:30 on some
        // day matches a relation whose bsed is midnight of that same day.
        QFilter filter = new QFilter("org", "=", dyn.getLong("boid"))
                .and(new QFilter("iscurrentversion", "=", "0"))
                .and(new QFilter("enable", "=", "1"))
                .and(new QFilter("datastatus", "=", "1"))
                .and(new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(date)))
                .and(new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(date)))
                .and(new QFilter("initstatus", "not in", new String[]{"0", "1"}));
        // Only the ids of the relation type and of the cooperating team are fetched.
        DynamicObjectCollection cooperRelDys = coopRelHelper.queryOriginalCollection("coopreltype.id,cooporgteam.id", new QFilter[]{filter});
        result.put("org", dyn);
        result.put("relation", cooperRelDys);
        return buildSuccessResult(200, "", result);
    }

    /**
     * 根据org的Vid获取组织信息（haos_adminorgdetail）
     *
     * @param orgVid 组织版本id
     */
    @Override
    public Map<String, Object> getOrgInfoByOrgVidForAdd(long orgVid) {
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("id", "=", orgVid);
        DynamicObject dyn = serviceHelper.queryOriginalOne("id,boid,number,name,parentorg,adminorgtype,belongcompany,corporateorg,adminorgfunction,adminorglayer,companyarea,city,bsed,workplace,tobedisableflag,safetype,safelevel,enable,org", idFilter);
        //如果数据为空，返回空结果
        if (dyn == null) {
            return result;
        }
        Date date = dyn.getDate("bsed");
        HRBaseServiceHelper coopRelHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter filter = new QFilter("org", "=", dyn.getLong("boid"))
                .and(new QFilter("iscurrentversion", "=", "0"))
                .and(new QFilter("enable", "=", "1"))
                .and(new QFilter("datastatus", "=", "1"))
                .and(new QFilter("bsled", ">=", HRDateTimeUtils.truncateDate(date)))
                .and(new QFilter("bsed", "<=", HRDateTimeUtils.truncateDate(date)))
                .and(new QFilter("initstatus", "not in", new String[]{"0", "1"}));
        DynamicObjectCollection cooperRelDys = coopRelHelper.queryOriginalCollection("coopreltype.id,cooporgteam.id", new QFilter[]{filter});
        result.put("org", dyn);
        result.put("relation", cooperRelDys);
        return buildSuccessResult(200, "", result);
    }


    /**
     * 成功结果
     *
     * @param code    成功编码（200）
     * @param ErrMsg  成功信息（""）
     * @param Content 结果内容
     */
    private static Map<String, Object> buildSuccessResult(int code, String ErrMsg, Object Content) {
        // The keys are "code", "ErrMsg" and "data". Callers must read ErrMsg with this exact
        // capitalisation, which differs from the errMsg key used by the change-detail service.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(3);
        result.put("code", code);
        result.put("ErrMsg", ErrMsg);
        result.put("data", Content);
        return result;
    }
}
