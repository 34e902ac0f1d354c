/*
 * Read-only view split into a nested Wallet and a nested Ebank. Either can be null when absent, so
 * each needs a check before its getters are used.
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 司机电子钱包
 */
public class ECardInfo {
    private Wallet wallet;
    private Ebank ebank;

    public Wallet getWallet() {
        return wallet;
    }

    public Ebank getEbank() {
        return ebank;
    }

    /**
     * The balance and the frozen amount are separate doubles, and this class never combines them.
     */
    public static class Wallet {
        private double balance;
        private String ecardNo;
        private String ecardUser;
        private double frozeAmt;
        private String idCardNo;

        public double getBalance() {
            return balance;
        }

        public String getEcardNo() {
            return ecardNo;
        }

        public String getEcardUser() {
            return ecardUser;
        }

        public double getFrozeAmt() {
            return frozeAmt;
        }

        public String getIdCardNo() {
            return idCardNo;
        }
    }

    /**
     * The linked card's holder, number and id are all strings, with no setters.
     */
    public static class Ebank {
        private String cardNo;
        private String cardUser;
        private String id;

        public String getCardNo() {
            return cardNo;
        }

        public String getCardUser() {
            return cardUser;
        }

        public String getId() {
            return id;
        }
    }
}
