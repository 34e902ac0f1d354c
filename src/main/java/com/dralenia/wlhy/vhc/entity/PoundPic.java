/*
 * Holds weighing slips for both ends of a bulk waybill: a weight and a list of slip images for the
 * deli_ side and the arri_ side. Nothing links a weight to its list, and either list may be null.
 */
package com.dralenia.wlhy.vhc.entity;

import java.util.List;

/**
 * 大宗运单磅单
 */
public class PoundPic {
    private double arriWeight;
    private List<Pounds> arri_pounds;
    private double deliWeight;
    private List<Pounds> deli_pounds;

    public double getArriWeight() {
        return arriWeight;
    }

    public List<Pounds> getArri_pounds() {
        return arri_pounds;
    }

    public double getDeliWeight() {
        return deliWeight;
    }

    public List<Pounds> getDeli_pounds() {
        return deli_pounds;
    }

    public static class Pounds {
        /**
         * The file id is a String here, whereas PictureItem keeps its file id as an int.
         */
        private String fileId;
        private String filePath;
        private int status;
        private String uuid;

        public String getFileId() {
            return fileId;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getStatus() {
            return status;
        }

        public String getUuid() {
            return uuid;
        }
    }
}
