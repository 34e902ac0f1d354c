/*
 * Holds two groups of ratings, S2V and V2P. Each group is a list of OrderComment scores plus a
 * free-text string, and V2P also carries V2P_REP. The outer fields have getters only.
 */
package com.dralenia.wlhy.vhc.entity;

import java.util.List;

/**
 * 运单评价
 */
public class OrderComments {
    private List<OrderComment> S2V;
    private String S2V_COMMENT;
    private List<OrderComment> V2P;
    private String V2P_COMMENT;
    private String V2P_REP;

    public List<OrderComment> getS2V() {
        return S2V;
    }

    public String getS2V_COMMENT() {
        return S2V_COMMENT;
    }

    public List<OrderComment> getV2P() {
        return V2P;
    }

    public String getV2P_COMMENT() {
        return V2P_COMMENT;
    }

    public String getV2P_REP() {
        return V2P_REP;
    }

    /**
     * One rated item with a name and an int score. Unlike the outer class it has setters, so
     * instances can be built and changed in code, not only read.
     */
    public static class OrderComment {
        private int id;
        private String name;
        private int score;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
