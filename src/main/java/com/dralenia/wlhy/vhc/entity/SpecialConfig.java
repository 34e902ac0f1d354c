/*
 * Carries theme and function settings in three layers. SpecialConfig holds Theme and Func, and
 * both point at Icon, which holds only a file path. Theme keeps a normal and a selected Icon for
 * each of home, order and me. Func adds a logo Icon and a service phone string. Getters return raw
 * references, so a caller must check each level for null, as in
 * getTheme().getHomeSelectedIcon().getFilePath().
 */
package com.dralenia.wlhy.vhc.entity;

/**
 * 界面/功能配置
 */
public class SpecialConfig {
    private Theme theme;
    private Func func;

    public Theme getTheme() {
        return theme;
    }

    public Func getFunc() {
        return func;
    }

    public static class Theme {
        private Icon homeNormalIcon;
        private Icon homeSelectedIcon;
        private Icon orderNormalIcon;
        private Icon orderSelectedIcon;
        private Icon meNormalIcon;
        private Icon meSelectedIcon;

        public Icon getHomeNormalIcon() {
            return homeNormalIcon;
        }

        public Icon getHomeSelectedIcon() {
            return homeSelectedIcon;
        }

        public Icon getOrderNormalIcon() {
            return orderNormalIcon;
        }

        public Icon getOrderSelectedIcon() {
            return orderSelectedIcon;
        }

        public Icon getMeNormalIcon() {
            return meNormalIcon;
        }

        public Icon getMeSelectedIcon() {
            return meSelectedIcon;
        }
    }

    public static class Func {
        private Icon mobilelogo;
        private String servicePhone;

        public Icon getMobilelogo() {
            return mobilelogo;
        }

        public String getServicePhone() {
            return servicePhone;
        }
    }

    public static class Icon {
        private String filePath;

        public String getFilePath() {
            return filePath;
        }
    }
}
