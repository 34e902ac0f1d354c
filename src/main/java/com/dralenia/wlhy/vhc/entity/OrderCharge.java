/*
 * Carries a freight breakdown in two maps. The map all gives one total Step per key, and step
 * gives the itemized StepDtl lines for that same key. A reader takes the heading from all and its
 * lines from step.
 */
package com.dralenia.wlhy.vhc.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 运费明细，all 与 step 的 key 相同
 */
public class OrderCharge implements Serializable {
    private Map<String,Step> all;
    private Map<String,List<StepDtl>> step;

    public Map<String,Step> getAll() {
        return all;
    }

    public Map<String,List<StepDtl>> getStep() {
        return step;
    }

    public static class Step implements Serializable {
        private String stepName;
        /**
         * The amount is kept as text exactly as received; nothing here parses, sums or formats it.
         */
        private String amount;

        public String getStepName() {
            return stepName;
        }

        public String getAmount() {
            return amount;
        }
    }

    public static class StepDtl implements Serializable {
        private String typeName;
        private String amount;

        public String getTypeName() {
            return typeName;
        }

        public String getAmount() {
            return amount;
        }
    }
}
