/*
 * Consumes an admin-org change message: the record's msgcontent field is Base64-decoded into a
 * map, which is checked for the org-change sub-scene. When that sub-scene is present, one model
 * holding the business-object id and effective date is built and passed to
 * ProjectTeamChangeBuHelper.update; otherwise nothing is updated. Any exception during parsing or
 * updating is logged and rethrown, so success is returned only after every update finishes.
 */
package kd.odc.homs.mservice.msg.impl;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.servicehelper.ProjectTeamChangeBuHelper;
import kd.hr.haos.common.constants.changetransaction.ChangeTransactionConstants;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.odc.homs.mservice.msg.IProjectTeamMsgConsumerService;

public class ProjectTeamMsgConsumerService implements IProjectTeamMsgConsumerService {
    private static final Log LOGGER = LogFactory.getLog(ProjectTeamMsgConsumerService.class);

    @Override
    public HRMServiceResult changeBuByAdminOrg(DynamicObject tplDy) {
        LOGGER.info("ProjectTeamMsgConsumerService_start");
        String content = tplDy.getString("msgcontent");
        Map<String, Object> contentMap = (Map) SerializationUtils.deSerializeFromBase64(content);
        LOGGER.info("ProjectRoleChangeMsgService consumerSaveMsg contentMap:{}", JSON.toJSONString(contentMap));
        try {
            // 消息解析
            List<AdminOrgTempModel> adminOrgTempModelList = findNeedChangeAdminOrgAndConvertModel(contentMap);
            ProjectTeamChangeBuHelper projectTeamChangeBuHelper = new ProjectTeamChangeBuHelper();
            adminOrgTempModelList.forEach(adminOrgTempModel ->
                    // 业务处理
                    projectTeamChangeBuHelper.update(adminOrgTempModel.adminOrgBo, adminOrgTempModel.effectDate));
            LOGGER.info("ProjectTeamMsgConsumerService_biz_end");
        } catch (Exception e) {
            LOGGER.error(e);
            // Rethrowing lets the caller see the failure instead of a success result.
            throw e;
        }

        LOGGER.info("ProjectTeamMsgConsumerService_all_end");
        return HRMServiceResult.success();
    }

    /**
     * 判断是否需要管控组织变动
     *
     * @param paramMap msg param
     * @return 需要变动的组织信息，无需变动时为空列表
     */
    private List<AdminOrgTempModel> findNeedChangeAdminOrgAndConvertModel(Map<String, Object> paramMap) {
        List<Long> scenesub = (List<Long>) paramMap.getOrDefault("scenesub", Collections.emptyList());
        for (int i = 0; i < scenesub.size(); i++) {
            // Entries are normalised to Long through their string form, so that equals against the
            // Long constant matches; for example, an Integer 5 becomes 5L. An empty default list
            // skips the loop.
            scenesub.set(i, Long.parseLong(scenesub.get(i) + ""));
        }
        boolean hasOrgChangeScene = scenesub.stream().anyMatch(ChangeTransactionConstants.SCENE_SUB_ORG::equals);
        if (hasOrgChangeScene) {
            AdminOrgTempModel adminOrgTempModel = new AdminOrgTempModel();
            // A missing bsed leaves the date null.
            adminOrgTempModel.effectDate = (Date) paramMap.getOrDefault("bsed", null);
            // A missing boid becomes 0, and a non-numeric one throws NumberFormatException.
            adminOrgTempModel.adminOrgBo = Long.parseLong(paramMap.getOrDefault("boid", "0").toString());
            return Collections.singletonList(adminOrgTempModel);
        }
        // No org sub-scene means an empty list, so no update runs.
        return Collections.emptyList();
    }

    /**
     * 临时信息
     */
    static class AdminOrgTempModel {
        long adminOrgBo;
        Date effectDate;
    }
}
