/*
 * Reuses the receipt-upload screen with canUpload returning false, so it has no add slot, no send
 * button, and shows the empty label when no receipts exist.
 */
package com.dralenia.wlhy.vhc.module.order;

/**
 * 查看回单（已完成运单）：同回单上传的签收单照片，只看不传
 */
public class OrderTranConfirmElectronBackActivity extends OrderTranElectronBackAct {

    @Override
    protected boolean canUpload() {
        return false;
    }
}
