/*
 * getMap carries only the methodIdentifier. CommentCfgs and CommentCfg have no setters, so they
 * can be filled only by reflection-based parsing whose JSON keys match p2V, v2P, id, score and
 * name.
 */
package com.dralenia.wlhy.vhc.common.http.request;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 评价配置：getMap 为取配置的请求（ClientAPI），结果为 CommentCfgs
 */
public class CommentCfgRequest {

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("methodIdentifier", "commentService.getCommentCfg");
        return map;
    }

    /** p2V：平台评司机的星级；v2P：司机评平台，按评价项分组，每组按星级排列 */
    public static class CommentCfgs {
        private List<CommentCfg> p2V;
        /**
         * JSON object keys are strings, so group keys stay strings even when they look numeric.
         */
        private Map<String, List<CommentCfg>> v2P;

        public List<CommentCfg> getP2V() {
            return p2V;
        }

        public Map<String, List<CommentCfg>> getV2P() {
            return v2P;
        }
    }

    public static class CommentCfg {
        /**
         * id and score stay 0 when the parsed data has no such key.
         */
        private int id;
        private int score;
        private String name;

        public int getId() {
            return id;
        }

        public int getScore() {
            return score;
        }

        public String getName() {
            return name;
        }
    }
}
