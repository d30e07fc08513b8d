// Stand-in for the HR platform's team cooperation relation.
package kd.hr.haos.business.service.adminorg.bean;

import kd.bos.dataentity.entity.DynamicObject;

public class TeamCoopRelBO {

    private final long orgTeamId;

    private final long coopTypeId;

    private final long coopTeamId;

    private final int index;

    private long boId;

    private DynamicObject oldTeamCoopRelDyn;

    public TeamCoopRelBO(long orgTeamId, long coopTypeId, long coopTeamId, int index) {
        this.orgTeamId = orgTeamId;
        this.coopTypeId = coopTypeId;
        this.coopTeamId = coopTeamId;
        this.index = index;
    }

    public long getCoopTypeId() {
        return coopTypeId;
    }

    public long getCoopTeamId() {
        return coopTeamId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public void setOldTeamCoopRelDyn(DynamicObject oldTeamCoopRelDyn) {
        this.oldTeamCoopRelDyn = oldTeamCoopRelDyn;
    }
}
