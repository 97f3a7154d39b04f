package com.zenbenia.ui.common.bean;

/**
 * One option strategy (策略) of the strategy list: its id, name, day/night icon, guide text and
 * the operate types of its legs (3 buy call, 4 sell call, 5 buy put, 6 sell put), first leg first.
 */
public class EsOpTactic {

    private final int tacticID;
    private final String tacticName;
    private final int tacticIcon;
    private final int tacticNightIcon;
    private final String introduction;
    private final int[] operates;

    public EsOpTactic(int tacticID, String tacticName, int tacticIcon, int tacticNightIcon,
                      String introduction, int[] operates) {
        this.tacticID = tacticID;
        this.tacticName = tacticName;
        this.tacticIcon = tacticIcon;
        this.tacticNightIcon = tacticNightIcon;
        this.introduction = introduction;
        this.operates = operates;
    }

    public int getTacticID() {
        return tacticID;
    }

    public String getTacticName() {
        return tacticName;
    }

    public int getTacticIcon() {
        return tacticIcon;
    }

    public int getTacticNightIcon() {
        return tacticNightIcon;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int[] getOperates() {
        return operates;
    }
}
