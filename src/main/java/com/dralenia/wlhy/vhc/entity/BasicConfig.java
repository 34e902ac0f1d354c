/*
 * Groups configuration into three nested objects: certification item flags, an electronic signing
 * flag and a company mode value. Every field is private and has only a getter, so nothing in these
 * classes sets a value. A key that never reaches an object leaves a boolean false, an int 0 and an
 * object null. Callers walking down a chain such as getCompanyConfig().getMode() must check each
 * object for null before going a level deeper.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 基础配置
 */
public class BasicConfig {
    private CertConfig certConfig;
    private ESignConfig eSignConfig;
    private CompanyConfig companyConfig;

    public CertConfig getCertConfig() {
        return certConfig;
    }

    /**
     * The getter name keeps the lower-case e from the field name eSignConfig.
     */
    public ESignConfig geteSignConfig() {
        return eSignConfig;
    }

    public CompanyConfig getCompanyConfig() {
        return companyConfig;
    }

    /**
     * Each item has a plain flag and a matching flag ending in Req. A few items, namely
     * driverLicence, drivercard and vhcLicenceSide, also have a flag ending in Re with its own
     * ReReq partner. The fields are ordered by name rather than grouped by item, so
     * driverLicenceReq comes after driverLicenceReReq. A new item should follow the same naming so
     * its getter pair fits the existing pattern.
     */
    public static class CertConfig {
        private boolean cert;
        private boolean certReq;
        private boolean driverHeader;
        private boolean driverHeaderReq;
        private boolean driverLicence;
        /**
         * Re flags read independently of their base flag, so driverLicenceRe can be true while
         * driverLicence is false.
         */
        private boolean driverLicenceRe;
        private boolean driverLicenceReReq;
        private boolean driverLicenceReq;
        private boolean drivercard;
        private boolean drivercardRe;
        private boolean drivercardReReq;
        private boolean drivercardReq;
        private boolean insurance;
        private boolean insuranceReq;
        private boolean mancar;
        private boolean mancarReq;
        private boolean roadlicence;
        private boolean roadlicenceReq;
        private boolean sweep;
        private boolean sweepReq;
        private boolean vhcLicence;
        private boolean vhcLicenceReq;
        private boolean vhcLicenceSide;
        private boolean vhcLicenceSideRe;
        private boolean vhcLicenceSideReReq;
        private boolean vhcLicenceSideReq;
        private boolean vhcPurchaseTax;
        private boolean vhcPurchaseTaxReq;

        /**
         * Every getter below returns its field unchanged, and false covers both an explicit false
         * and an absent key.
         */
        public boolean isCert() {
            return cert;
        }

        public boolean isCertReq() {
            return certReq;
        }

        public boolean isDriverHeader() {
            return driverHeader;
        }

        public boolean isDriverHeaderReq() {
            return driverHeaderReq;
        }

        public boolean isDriverLicence() {
            return driverLicence;
        }

        public boolean isDriverLicenceRe() {
            return driverLicenceRe;
        }

        public boolean isDriverLicenceReReq() {
            return driverLicenceReReq;
        }

        public boolean isDriverLicenceReq() {
            return driverLicenceReq;
        }

        public boolean isDrivercard() {
            return drivercard;
        }

        public boolean isDrivercardRe() {
            return drivercardRe;
        }

        public boolean isDrivercardReReq() {
            return drivercardReReq;
        }

        public boolean isDrivercardReq() {
            return drivercardReq;
        }

        public boolean isInsurance() {
            return insurance;
        }

        public boolean isInsuranceReq() {
            return insuranceReq;
        }

        public boolean isMancar() {
            return mancar;
        }

        public boolean isMancarReq() {
            return mancarReq;
        }

        public boolean isRoadlicence() {
            return roadlicence;
        }

        public boolean isRoadlicenceReq() {
            return roadlicenceReq;
        }

        public boolean isSweep() {
            return sweep;
        }

        public boolean isSweepReq() {
            return sweepReq;
        }

        public boolean isVhcLicence() {
            return vhcLicence;
        }

        public boolean isVhcLicenceReq() {
            return vhcLicenceReq;
        }

        public boolean isVhcLicenceSide() {
            return vhcLicenceSide;
        }

        public boolean isVhcLicenceSideRe() {
            return vhcLicenceSideRe;
        }

        public boolean isVhcLicenceSideReReq() {
            return vhcLicenceSideReReq;
        }

        public boolean isVhcLicenceSideReq() {
            return vhcLicenceSideReq;
        }

        public boolean isVhcPurchaseTax() {
            return vhcPurchaseTax;
        }

        public boolean isVhcPurchaseTaxReq() {
            return vhcPurchaseTaxReq;
        }
    }

    /**
     * Holds a single flag. A missing object leaves geteSignConfig() null, which has to be checked
     * before isEnableEsign() is called.
     */
    public static class ESignConfig {
        private boolean enableEsign;

        public boolean isEnableEsign() {
            return enableEsign;
        }
    }

    /**
     * The mode is an object rather than a plain int, so reading it needs two null checks before
     * getValue().
     */
    public static class CompanyConfig {
        private Mode mode;

        public Mode getMode() {
            return mode;
        }
    }

    /**
     * Wraps one int, which reads 0 when absent and so cannot be told apart from a real 0.
     */
    public static class Mode {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
