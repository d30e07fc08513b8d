// Stand-in for the HR platform's change transaction constants.
package kd.hr.haos.common.constants.changetransaction;

public class ChangeTransactionConstants {

    /**
     * The org-change sub-scene.
     */
    public static final Long SCENE_SUB_ORG = 1120L;
}
