// Stand-in for the host platform's operation service: "save" stores the objects; an operation fails only where a test registered a validation message.
package kd.bos.servicehelper.operation;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OperationServiceHelper {

    private static final Map<String, String> VALIDATE_MESSAGES = new ConcurrentHashMap<>();

    /**
     * Makes that operation on that entity fail with the message; a null message lifts it again.
     */
    public static void setValidateMessage(String entityName, String operationKey, String message) {
        if (message == null) {
            VALIDATE_MESSAGES.remove(entityName + "/" + operationKey);
        } else {
            VALIDATE_MESSAGES.put(entityName + "/" + operationKey, message);
        }
    }

    public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] objects, OperateOption option) {
        ValidateResultCollection validateResult = new ValidateResultCollection();
        String message = VALIDATE_MESSAGES.get(entityName + "/" + operationKey);
        if (message != null) {
            validateResult.getValidateErrors().add(new ValidateResult(Collections.singletonList(new OperateErrorInfo(message))));
        } else if ("save".equals(operationKey)) {
            new HRBaseServiceHelper(entityName).save(objects);
        }
        return new OperationResult(validateResult);
    }
}
