/*
 * Holds an overall credit score as a double and a list of VhcTdKpiDtl lines, each with a name, a
 * double score, a compareStand text and cp. Nothing here sums the line scores, so the total and
 * the lines are independent values.
 */
package com.dralenia.wlhy.vhc.entity;

import java.util.List;

/**
 * 信用分
 */
public class VhcCredit {
    private double vhcCredit;
    private List<VhcTdKpiDtl> vhcTdKpiDtl;

    public double getVhcCredit() {
        return vhcCredit;
    }

    public List<VhcTdKpiDtl> getVhcTdKpiDtl() {
        return vhcTdKpiDtl;
    }

    public static class VhcTdKpiDtl {
        private String compareStand;
        private double cp;
        private String name;
        private double score;

        public String getCompareStand() {
            return compareStand;
        }

        public double getCp() {
            return cp;
        }

        public String getName() {
            return name;
        }

        public double getScore() {
            return score;
        }
    }
}
