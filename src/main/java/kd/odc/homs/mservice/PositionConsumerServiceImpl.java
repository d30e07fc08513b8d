/*
 * Handles organisation-change messages for positions. Each handler decodes the message record's
 * Base64 msgContent into a map and passes ids from it to the dark-position or
 * organisation-position application services. Handlers return quietly when the context is missing
 * or its content is empty. orgChangePosition dispatches on the codes listed under "scenesub", so
 * one message can trigger several branches in turn. An early return in a branch with missing
 * parameters skips all later branches.
 */
package kd.odc.homs.mservice;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.constants.changetransaction.ChangeTransactionConstants;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbpm.business.application.impl.position.DarkPositionApplicationImpl;
import kd.hrmp.hbpm.business.application.impl.position.OrgPositionMessageApplicationImpl;
import kd.hrmp.hbpm.business.application.position.IDarkPositionApplication;
import kd.hrmp.hbpm.business.application.position.IOrgPositionMessageApplication;
import kd.odc.homs.mservice.api.IPositionConsumerService;

public class PositionConsumerServiceImpl implements IPositionConsumerService {

    private static final Log LOG = LogFactory.getLog(PositionConsumerServiceImpl.class);

    /**
     * Created along with the service instance. Being public and non-final, either application can
     * be replaced after construction.
     */
    public IDarkPositionApplication darkPositionApplication = new DarkPositionApplicationImpl();

    public IOrgPositionMessageApplication orgPositionMessageApplication = new OrgPositionMessageApplicationImpl();

    /**
     * 关联组织调整后，将下属的暗岗关闭
     *
     * @param messageContext 消息内容
     */
    @Override
    public void disableDarkPosition(DynamicObject messageContext) {
        Map<String, Object> msgContent = getMsgContent(messageContext);
        if (msgContent == null || msgContent.isEmpty()) {
            return;
        }
        // The "position" entry must be a list of position ids. It is handed over as is, including
        // null when the key is absent.
        List<Long> darkPositionIds = (List<Long>) msgContent.get("position");
        darkPositionApplication.disableDarkPosition(darkPositionIds);
    }

    /**
     * 关联组织调整后，以前解除关联的组织下的暗岗启用
     *
     * @param messageContext 消息内容
     */
    @Override
    public void enableDarkPosition(DynamicObject messageContext) {
        Map<String, Object> msgContent = getMsgContent(messageContext);
        if (msgContent == null || msgContent.isEmpty()) {
            return;
        }
        List<Long> darkPositionIds = (List<Long>) msgContent.get("position");
        darkPositionApplication.enableDarkPosition(darkPositionIds);

    }

    /**
     * 行政组织失效后改变组织下的岗位状态
     *
     * @param messageContext 消息内容
     */
    @Override
    public void orgDisablePosition(DynamicObject messageContext) {
        Map<String, Object> msgContent = getMsgContent(messageContext);
        if (msgContent == null || msgContent.isEmpty()) {
            return;
        }
        // boid may arrive as a String, Long or Integer. Any other type becomes null, which is
        // passed on inside the singleton list.
        Long orgId = parseLong(msgContent.get("boid"));
        orgPositionMessageApplication.orgDisablePosition(Collections.singletonList(orgId));

    }

    /**
     * 行政组织变化的场景相关
     *
     * @param messageContext 消息内容
     */
    @Override
    public void orgChangePosition(DynamicObject messageContext) {
        LOG.info("msghandle_orgChangePosition start");
        Map<String, Object> msgContent = getMsgContent(messageContext);
        LOG.info("msghandle_orgChangePosition msgcontent {}", msgContent);
        if (msgContent == null || msgContent.isEmpty()) {
            LOG.info("msghandle_orgChangePosition end");
            return;
        }

        // A missing datastatus counts as "1"; any other value ends handling without touching
        // positions.
        String datastatus = msgContent.getOrDefault("datastatus", "1").toString();
        if (!HRStringUtils.equals("1", datastatus)){
            return;
        }

        List<Long> scenesub = (List<Long>) msgContent.get("scenesub");

        // contains compares by Long equality, so scene codes in the list must be Long values for a
        // branch to fire.
        if (!CollectionUtils.isEmpty(scenesub) && scenesub.contains(1110L)) {

            Object toBeDisableFlag = msgContent.get("tobedisableflag");
            Object orgId = msgContent.get("boid");
            if (Objects.isNull(toBeDisableFlag) || Objects.isNull(orgId)) {
                LOG.info(String.format(Locale.ROOT, "the params hasNull orgId: %s , toBeDisableFlag : %s", orgId, toBeDisableFlag));
                return;
            }
            String toBeDisable = "0";
            // The flag must be a Boolean: true maps to "1" and false to "0".
            if ((boolean) toBeDisableFlag) {
                toBeDisable = "1";
            }

            orgPositionMessageApplication.orgChangePosition(Collections.singletonList(parseLong(orgId)), toBeDisable);
        }

        if (!CollectionUtils.isEmpty(scenesub) && scenesub.contains(1020L)) {

            Long orgId = parseLong(msgContent.get("boid"));
            // bsed must already be a Date in the message.
            Date bsed = (Date) msgContent.get("bsed");
            darkPositionApplication.handleLeaderDardPositionUpReport(orgId, bsed);
        }

        if (!CollectionUtils.isEmpty(scenesub) && scenesub.contains(ChangeTransactionConstants.SCENE_SUB_ORG)) {

            Object adminOrgId = msgContent.get("boid");
            Object orgId = msgContent.get("afterOrgId");
            Object bsed = msgContent.get("bsed");

            // All three values are required. If any is null, the rest of the handler is skipped,
            // including the closing end log line.
            if (Objects.isNull(adminOrgId) || Objects.isNull(orgId) || Objects.isNull(bsed)) {
                LOG.info(String.format(Locale.ROOT, "change org message the params hasNull " +
                        "adminOrgId is %1$s, orgId: %2$s, bsed : %3$s", adminOrgId, orgId, bsed));
                return;
            }
            orgPositionMessageApplication.positionChangeOrg(parseLong(adminOrgId), parseLong(orgId), (Date) bsed);
        }
        LOG.info("msghandle_orgChangePosition end");
    }

    /**
     * Example: an Integer 42 becomes the string "42" and then 42L. A String such as "42" parses
     * directly, while a non-numeric String throws NumberFormatException.
     */
    private Long parseLong(Object orgId) {
        if (orgId instanceof String) {
            return Long.parseLong((String) orgId);
        } else if (orgId instanceof Long) {
            return (Long) orgId;
        } else if (orgId instanceof Integer) {
            return Long.parseLong(orgId+"");
        } else {
            return null;
        }

    }

    private Map<String, Object> getMsgContent(DynamicObject messageContext) {
        if (messageContext == null) {
            LOG.info("the messageContext is null");
            return null;
        }
        String msgContent = messageContext.getString("msgContent");
        if (HRStringUtils.isEmpty(msgContent)) {
            LOG.info("the msgContent is null or '' ");
            return null;
        }
        // If the content deserializes to something other than a Map, this cast throws
        // ClassCastException.
        return (Map<String, Object>) SerializationUtils.deSerializeFromBase64(msgContent);
    }

}
