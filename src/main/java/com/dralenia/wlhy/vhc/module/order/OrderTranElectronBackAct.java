/*
 * Shows an order's signed-receipt photos and uploads new ones. getReceipts asks getOrderRunPic for
 * the order's pictures, and ConnectServer(false) passes them to showReceipts, which draws the
 * existing receipts and then, in upload mode, one empty add slot. onActivityResult puts the chosen
 * photo into the current slot and appends a fresh empty slot. The send button runs upload: it
 * sends each new photo through FileUploadManager, counts finishes in uploading, and once all have
 * finished calls submit, which posts the collected ids through ConnectServer(true) and then
 * reloads the list.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ActivitysUtil;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.engine.FileUploadManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.PicObject;
import com.dralenia.wlhy.vhc.entity.SysFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回单上传（单价为 0 的运单，单价不为 0 的走 BulkTranElectronBackAct）：签收单照片是
 * getOrderRunPic 中类型 TD_ATTA_RECEIPT 的图片；新选的照片逐张上传后，以 upLoadOrderRunPic
 * 的 receiptPicIds 提交（其余类型留空，同 OrderTranPhotoActivity 只提交本次新传的 id）。
 */
public class OrderTranElectronBackAct extends BaseActivity {
    /**
     * Type code that marks a picture from getOrderRunPic as a signed receipt; pictures of other
     * types are skipped.
     */
    private static final String TD_ATTA_RECEIPT = "TD_ATTA_RECEIPT";
    private LinearLayout ll_receipt;
    private TextView tv_empty;
    private Button btn_send;
    /**
     * One shared picker dialog for all slots; its photo path and image target are read back in
     * onActivityResult.
     */
    private GalleryDialog dialog;
    private String order_id = "";
    /** 本页新加的格子，最后一个总是空的添加格 */
    private List<PictureButton> newButtons = new ArrayList<>();
    /** 还在上传的张数 */
    private int uploading;

    /** 查看回单（OrderTranConfirmElectronBackActivity）只显示 */
    protected boolean canUpload() {
        return true;
    }

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_tran_elec_back);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(canUpload() ? "回单上传" : "查看回单");
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        ll_receipt = findViewById(R.id.ll_receipt);
        tv_empty = findViewById(R.id.tv_empty);
        btn_send = findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        // Hidden in view-only mode, so upload can only be started when canUpload is true.
        btn_send.setVisibility(canUpload() ? View.VISIBLE : View.GONE);
        dialog = new GalleryDialog(this);
    }

    @Override
    public void initData() {
        // The "orderid" extra; if it is missing, a null orderId is sent.
        order_id = getIntent().getStringExtra("orderid");
        getReceipts();
    }

    private void getReceipts() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", order_id);
        HttpServices.execute(this, new ConnectServer(false), HttpClient.getService(ApiService.class).getOrderRunPic(params));
    }

    private void showReceipts(List<PicObject> pics) {
        ll_receipt.removeAllViews();
        // Receipts that already exist are drawn but never added to newButtons, so submit sends
        // only ids uploaded on this page.
        newButtons.clear();
        int index = 0;
        if (pics != null) {
            for (PicObject pic : pics) {
                if (TD_ATTA_RECEIPT.equals(pic.getType())) {
                    // The counter numbers only receipt pictures, so labels run 签收单1, 签收单2 and so
                    // on, whatever other types sit between them.
                    index++;
                    PictureButton button = addButton("签收单" + index);
                    button.setPicture(pic.getFilePath());
                    button.setPicId(pic.getUuid());
                    // Receipts loaded from the server already carry a uuid as their pic id, and
                    // upload skips any slot that has one.
                    button.setSucessPicture();
                }
            }
        }
        // The empty label appears only in view-only mode with zero receipts; in upload mode the
        // add slot fills the list.
        tv_empty.setVisibility(index == 0 && !canUpload() ? View.VISIBLE : View.GONE);
        if (canUpload()) {
            addEmptyButton();
        }
    }

    private PictureButton addButton(String text) {
        View item = View.inflate(this, R.layout.item_elec_back, null);
        PictureButton button = item.findViewById(R.id.pbut_elec_back);
        button.setText(text);
        ll_receipt.addView(item);
        return button;
    }

    private void addEmptyButton() {
        // New slots go to the end of ll_receipt, after the existing receipts.
        final PictureButton button = addButton("添加签收单");
        button.setTishi("签收单照片");
        newButtons.add(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // The last argument tells the picker whether this slot already holds a photo.
                ActivitysUtil.setPicture(dialog, button, !TextUtils.isEmpty(button.getValue()));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera result reads its file path from the dialog, because only the gallery path
        // comes back in the intent.
        if (requestCode == 201 && resultCode == RESULT_OK) {// 拍摄照片
            dialog.setImageView(dialog.getCurrentPhotoPath());
        } else if (requestCode == 202 && resultCode == 2021 && data != null) {// 选择照片
            dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
        } else if (requestCode == 202 && resultCode == 2023) {// 删除
            // Deleting clears the photo and returns before the check below, so the trailing empty
            // slot stays and no extra slot is added.
            dialog.setImageView("");
            dialog.resetText();
            return;
        } else {
            return;
        }
        // 添加格有了图片，就在末尾再补一个
        PictureButton last = newButtons.get(newButtons.size() - 1);
        if (!TextUtils.isEmpty(last.getValue())) {
            last.setText("签收单照片");
            addEmptyButton();
        }
    }

    private void upload() {
        // First pass: count the slots that have a local photo but no server id yet; the second
        // pass starts the same set of uploads, so every upload finishes with exactly one uploaded
        // call.
        uploading = 0;
        for (PictureButton button : newButtons) {
            if (!TextUtils.isEmpty(button.getValue()) && TextUtils.isEmpty(button.getPicId())) {
                uploading++;
            }
        }
        // With nothing new to send, submit runs at once and reports an empty selection if no slot
        // has an id.
        if (uploading == 0) {
            submit();
            return;
        }
        // Disabled until the last upload finishes, so a second tap cannot start a parallel batch.
        btn_send.setEnabled(false);
        popDialog.show(this, 1);
        Map<String, Object> param = new HashMap<>();
        param.put("address", kvUser.getCurrentAddress());
        for (int i = 0; i < newButtons.size(); i++) {
            final PictureButton button = newButtons.get(i);
            if (TextUtils.isEmpty(button.getValue()) || !TextUtils.isEmpty(button.getPicId())) {
                continue;
            }
            // The slot index i is passed as the upload tag; the callbacks do not use it and work
            // on the captured button instead.
            FileUploadManager.uploadTransportPicture(this, i, button.getValue(), param, new FileUploadManager.FileUploadProgressCB() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int percent) {
                }

                @Override
                public void onSuccess(Object tag, SysFile file) {
                    // The returned guid becomes the slot's pic id, which is what submit collects.
                    button.setPicId(file.getGuid());
                    button.setSucessPicture();
                    uploaded();
                }

                @Override
                public void onFailure(Object tag, String msg) {
                    // A failed slot keeps an empty pic id, so submit leaves it out, and a later
                    // send tries it again.
                    button.setMissPicture();
                    showToastShort(msg);
                    // Failures count toward completion as well, so submit still runs with whatever
                    // succeeded.
                    uploaded();
                }
            });
        }
    }

    private void uploaded() {
        uploading--;
        // Submit runs once, on the final finish. For example, three pending uploads count 3→2→1→0,
        // and only at 0 is the dialog hidden and submit called.
        if (uploading == 0) {
            popDialog.hide();
            btn_send.setEnabled(true);
            submit();
        }
    }

    /** 提交本页已传好的签收单 id（逗号结尾，同 OrderTranPhotoActivity） */
    private void submit() {
        String receiptIds = "";
        for (PictureButton button : newButtons) {
            if (!TextUtils.isEmpty(button.getPicId())) {
                // Ids are joined with a trailing comma; for two ids a and b the value is "a,b,".
                receiptIds += button.getPicId() + ",";
            }
        }
        // Also reached when every upload failed, since no slot then has an id.
        if (TextUtils.isEmpty(receiptIds)) {
            showToastShort("请选择签收单照片");
            return;
        }
        Map<String, Object> param = new HashMap<>();
        param.put("orderId", order_id);
        param.put("userId", myuser.getUserInfo().getUserId());
        // The other picture kinds are sent empty so that only receipts are attached by this call.
        param.put("deliPicIds", "");
        param.put("delBillPicIds", "");
        param.put("arriPicIds", "");
        param.put("receiptPicIds", receiptIds);
        HttpServices.execute(this, new ConnectServer(true), HttpClient.getService(ApiService.class).upLoadOrderRunPic(param));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        } else if (v.getId() == R.id.btn_send) {
            upload();
        }
    }

    /** submit 为 false 时是取图，true 时是提交 */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {
        /**
         * Chooses what onNext does with a successful response; both modes show the progress dialog
         * while the request runs.
         */
        private final boolean submit;

        ConnectServer(boolean submit) {
            this.submit = submit;
        }

        @Override
        public void onStart() {
            popDialog.show(OrderTranElectronBackAct.this, 1);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> data) {
            BaseResponse response = new BaseResponse(data);
            // A failed response only shows its message, in both modes.
            if (!response.success) {
                showToastShort(response.msg);
            } else if (submit) {
                showToastShort("上传成功");
                // Reloading after a submit redraws the uploaded photos as existing receipts and
                // clears newButtons.
                getReceipts();
            } else {
                showReceipts(response.getObjList(PicObject.class));
            }
        }
    }
}
