/*
 * Declares saving a list of change-detail maps, and deleting or updating the stored ones of one
 * init batch, each returning a result map.
 */
package kd.odc.homs.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 行政组织变动明细
 */
public interface IHOMSAdminChgDetailService {

    Map<String, Object> saveAdminChgDetail(List<Map<String, Object>> detailList);

    Map<String, Object> deleteAdminChgByInitBatch(long initBatch);

    Map<String, Object> updateAdminChgByInitBatch(long initBatch);
}
