// Stand-in for the host platform's data loader, over the in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {

    /**
     * One page of the matching rows, ordered by the given field, with the id and the listed fields.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int pageIndex, int pageSize) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        return Arrays.stream(helper.loadDynamicObjectArray(filters))
                .sorted(Comparator.comparingLong(row -> row.getLong(orderBy)))
                .skip((long) pageIndex * pageSize).limit(pageSize)
                .map(row -> HRBaseServiceHelper.select(row, "id," + selectProperties))
                .toArray(DynamicObject[]::new);
    }
}
