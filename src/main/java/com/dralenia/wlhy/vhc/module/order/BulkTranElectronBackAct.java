/*
 * Lets the user attach pound-slip photos and weights to an order for loading and unloading, then
 * send them. At start it fetches the order's existing weights and photos and fills two grids. Each
 * list ends in a placeholder cell that is tapped to add a photo. Sending walks the loading list
 * and then the unloading list one cell at a time through two handlers. Cells with a local path but
 * no file id are uploaded, cells that already have an id only pass it on, and once both walks
 * reach zero the weights and the collected ids are posted. Shared counters and id strings link the
 * handlers to the upload callbacks, and a third handler applies progress and network-speed updates
 * to the progress dialog.
 */
package com.dralenia.wlhy.vhc.module.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.BaseActivity;
import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.common.http.HttpClient;
import com.dralenia.wlhy.vhc.common.http.HttpServices;
import com.dralenia.wlhy.vhc.common.http.service.ApiService;
import com.dralenia.wlhy.vhc.common.util.ActivitysUtil;
import com.dralenia.wlhy.vhc.common.util.ClickUtils;
import com.dralenia.wlhy.vhc.common.util.L;
import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;
import com.dralenia.wlhy.vhc.common.widget.dialog.ProgressBarDialog;
import com.dralenia.wlhy.vhc.engine.FileUploadManager;
import com.dralenia.wlhy.vhc.engine.MyUserManager;
import com.dralenia.wlhy.vhc.entity.BaseResponse;
import com.dralenia.wlhy.vhc.entity.MyUser;
import com.dralenia.wlhy.vhc.entity.PictureButtonItem;
import com.dralenia.wlhy.vhc.entity.PoundPic;
import com.dralenia.wlhy.vhc.entity.SysFile;
import com.dralenia.wlhy.vhc.module.photo.PickPhotoUtil;
import com.dralenia.wlhy.vhc.utils.NetWorkSpeedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulkTranElectronBackAct extends BaseActivity {
    private GridView load_pic, unload_pic;

    private TextView tv_title_bar_title, load_weight, unload_weight;
    private Button btn_send;
    private ImageView tv_title_bar_cancel;
    private GalleryDialog dialog;
    /**
     * Index of the grid cell hidden in both adapters; once five photos are shown, the placeholder
     * sits at this index and can no longer be tapped.
     */
    private final int maxIndex = 5;
    /**
     * Position of the cell last tapped or deleted; onActivityResult, setItemData and addMore all
     * act on this cell, so a click handler must set it before a picker result arrives.
     */
    private int sposition = 0;
    private String order_id = "";
    /**
     * Labels of failed uploads joined by '、'; finishFileUpload drops the trailing separator, shows
     * the text in a toast and resets it to empty.
     */
    private String up_tishi = "";
    /**
     * Which list (DELI_TYPE or ARRI_TYPE) the last tapped cell belongs to; set in each adapter's
     * SelfClick and read in onActivityResult.
     */
    private int CURRENT_TYPE;
    private MyUser myUser;
    private SharedPreferences sp;

    /**
     * The two type values double as list indexes in the CALLBACK_GET_PIC loop, where index 0 fills
     * the loading list and 1 the unloading list.
     */
    private final int DELI_TYPE = 0;//提货磅单
    private final int ARRI_TYPE = 1;//卸货磅单

    /**
     * Keys given to ConnectServer and MyFileUpload so the callbacks can tell which request
     * answered.
     */
    private final int CALLBACK_DEL_FILE = 1;
    public final int CALLBACK_GET_PIC = 0;
    public final int CALLBACK_UPLOADPIC = 2;
    public final int CALL_BACK_UPLOAD_NEW = 3;

    /**
     * Each list ends with one placeholder cell (status -2, empty path and id, labelled
     * order_elec_back_more), so a size of 1 means no photo yet, which uploadPic checks.
     */
    private ArrayList<PictureButtonItem> deliPoundsList = new ArrayList<PictureButtonItem>();
    private ArrayList<PictureButtonItem> arriPoundsList = new ArrayList<PictureButtonItem>();
    private DeliGalleryAdapter deliAdapter = new DeliGalleryAdapter();
    private ArriGalleryAdapter arriAdapter = new ArriGalleryAdapter();
    /**
     * Cleared at the start of each send; uploadPic puts the cells that still need uploading into
     * it.
     */
    private HashMap<Integer, PictureButtonItem> uploadList;

    private ProgressBarDialog progressBarDialog;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bulk_elec_back);
    }

    @Override
    public void initUI() {
        load_weight = (TextView) findViewById(R.id.load_weight);
        unload_weight = (TextView) findViewById(R.id.unload_weight);
        progressBarDialog = new ProgressBarDialog(this);
        load_pic = (GridView) findViewById(R.id.load_pic);
        unload_pic = (GridView) findViewById(R.id.unload_pic);
        btn_send = (Button) findViewById(R.id.btn_send);
        tv_title_bar_cancel = (ImageView) findViewById(R.id.iv_title_bar_cancel);
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText(getString(R.string.bulk_elec_back_title));
        tv_title_bar_cancel.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        // Activity-private preferences; onFailure stores each failed cell's local path here under
        // its uuid.
        sp = this.getPreferences(Activity.MODE_PRIVATE);
        uploadList = new HashMap<Integer, PictureButtonItem>();

        // mHandler shows msg.obj of what 100 as the current network speed in the progress dialog.
        new NetWorkSpeedUtils(this, mHandler).startShowNetSpeed();
    }

    @Override
    public void initData() {
        // The user supplies the userId sent with the final submit.
        myUser = MyUserManager.getInstance(this).getUser();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without an extras bundle, order_id keeps its empty default and is sent as is in both
            // requests.
            order_id = bundle.getString("orderid");
        }
        iniGallery();//初始化添加加图片
    }

    /**
     * Adapters are attached before the request, so both grids show the lists as soon as
     * successCallBack fills them and notifies.
     */
    private void iniGallery() {
        dialog = new GalleryDialog(this);
        load_pic.setAdapter(deliAdapter);
        unload_pic.setAdapter(arriAdapter);
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("orderId", order_id);
        HttpServices.execute(this, new ConnectServer(CALLBACK_GET_PIC), HttpClient.getService(ApiService.class).getPoundPic(requestParams));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_title_bar_cancel) {//取消
            iActManage.finishActivity(this);
        } else if (id == R.id.btn_send) {
            uploadPic();
        }
    }

    /**
     * 验证数据合法性
     */
    private boolean checkData(ArrayList<PictureButtonItem> pounds) {
        // Collects the 1-based numbers of every cell except the last (the placeholder) whose local
        // path is empty. Example: [empty, photo, placeholder] builds "磅单1,", shows "磅单1:" plus
        // wrong_not_select_pic and returns false; when every cell has a path the builder stays
        // empty and it returns true.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (PictureButtonItem poundItem : pounds) {
            i += 1;
            if (i != pounds.size()) {
                if (TextUtils.isEmpty(poundItem.getStr_value())) {
                    sb.append("磅单" + i + ",");
                }
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            // substring drops the comma appended after the last number.
            showToastLong(sb.toString().substring(0, sb.length() - 1) + ":" + getString(R.string.wrong_not_select_pic));
            return false;
        }
        return true;
    }


    /**
     * Validates the form, counts the cells that need uploading, primes the progress dialog and
     * counters, then starts the cell-by-cell walk that ends in upLoadPoundPic.
     */
    private void uploadPic() {
        uploadList.clear();
        // The id strings are reset because the walk only appends to them; without this, ids from
        // an earlier send would be posted again.
        deliFileIds = "";
        arriFileIds = "";
        if (load_weight.getText().toString().length() == 0) {
            showToastShort("请输入提货吨位");
            return;
        }
        // A size of 1 means only the placeholder is present, so at least one loading photo is
        // required.
        if (deliPoundsList.size() <= 1) {
            showToastShort("请上传提货磅单图片");
            return;
        }

        // The unloading weight is optional, but once it is entered an unloading photo is required
        // too.
        if (unload_weight.getText().toString().length() != 0) {
            if (arriPoundsList.size() <= 1) {
                showToastShort("请上传卸货磅单图片");
                return;
            }
        }

        uploadCount = 0;
        isSuccess = true;
        // A cell needs uploading when it has a local path but no file id; cells loaded from the
        // server keep their fileId as id and are skipped.
        for (PictureButtonItem item : deliPoundsList) {
            if (!TextUtils.isEmpty(item.getStr_value())) {
                if (TextUtils.isEmpty(item.getStr_id())) {
                    uploadCount += 1;
                    uploadList.put(0, item);
                }
            }
        }

        for (PictureButtonItem item : arriPoundsList) {
            if (!TextUtils.isEmpty(item.getStr_value())) {
                if (TextUtils.isEmpty(item.getStr_id())) {
                    uploadCount += 1;
                    uploadList.put(0, item);
                }
            }
        }

        // totalSize fixes the denominator for progress; when nothing needs uploading the dialog is
        // not shown and the walk only collects existing ids.
        totalSize = uploadCount;
        if (uploadCount > 0) {
            progressBarDialog.show();
            progressBarDialog.setProgress(0);
            progressBarDialog.setCurrentNum("0", "" + totalSize);
        }
        // Both walks count down from the full list size, placeholder included; the handlers turn
        // the remaining count into the next index (size minus remaining), so cells are visited
        // from index 0 upward.
        uploadDeliCount = deliPoundsList.size();
        uploadArriCount = arriPoundsList.size();
        uploadfiles();
    }

    /**
     * Remaining-cell counters for each walk, plus in totalSize the number of uploads this send
     * started with.
     */
    private int totalSize = 0, uploadDeliCount = 0, uploadArriCount = 0;
    /**
     * Comma-terminated file ids gathered during the walk, e.g. "12,34,"; posted unchanged as
     * deliPicIds and arriPicIds.
     */
    private String deliFileIds = "", arriFileIds = "";

    /**
     * Drives the loading walk. msg.what holds uploadDeliCount at send time: zero hands over to the
     * unloading walk, and any other value processes the next loading cell.
     */
    private Handler deliUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                arriUploadHandler.sendEmptyMessage(uploadArriCount);
            } else {
                // The index comes from the field when the message is handled, not from msg.what.
                // Example: size 3 with 3 remaining gives index 0; with 1 remaining it gives index
                // 2, the placeholder.
                uploadNewDeliPic(deliPoundsList.size() - uploadDeliCount);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Same pattern for the unloading list; reaching zero here means every cell of both lists has
     * been visited, so the final submit runs.
     */
    private Handler arriUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                upLoadPoundPic();
            } else {
                uploadNewArriPic(arriPoundsList.size() - uploadArriCount);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Either starts an upload for cell i and leaves MyFileUpload to advance the walk, or handles
     * the cell at once and advances it here.
     */
    private void uploadNewDeliPic(int i) {
        HashMap<String, Object> compressFileMap = new HashMap<String, Object>();
        // Only cells with a path and no id are uploaded; i is passed as the upload key and to
        // MyFileUpload so the callback can find the cell again.
        if (TextUtils.isEmpty(deliPoundsList.get(i).getStr_id()) && !TextUtils.isEmpty(deliPoundsList.get(i).getStr_value())) {
            FileUploadManager.uploadPoundPicture(this, i, deliPoundsList.get(i).getStr_value(), compressFileMap,
                    new MyFileUpload(i, DELI_TYPE, CALL_BACK_UPLOAD_NEW));
        } else {
            // A cell with both id and path contributes its existing id; the placeholder has an
            // empty path and adds nothing, but is still counted down.
            if (!TextUtils.isEmpty(deliPoundsList.get(i).getStr_id()) && !TextUtils.isEmpty(deliPoundsList.get(i).getStr_value())) {
                deliFileIds += deliPoundsList.get(i).getStr_id() + ",";
            }
            // The decrement comes before uploadfiles so the handler computes the next index;
            // reaching 0 switches to the unloading walk.
            uploadDeliCount -= 1;
            uploadfiles();
        }
    }

    /**
     * Unloading counterpart of uploadNewDeliPic, feeding arriFileIds and uploadArriCount.
     */
    private void uploadNewArriPic(int i) {
        HashMap<String, Object> compressFileMap = new HashMap<String, Object>();
        if (TextUtils.isEmpty(arriPoundsList.get(i).getStr_id()) && !TextUtils.isEmpty(arriPoundsList.get(i).getStr_value())) {
            FileUploadManager.uploadPoundPicture(this, i, arriPoundsList.get(i).getStr_value(), compressFileMap,
                    new MyFileUpload(i, ARRI_TYPE, CALL_BACK_UPLOAD_NEW));
        } else {
            if (!TextUtils.isEmpty(arriPoundsList.get(i).getStr_id()) && !TextUtils.isEmpty(arriPoundsList.get(i).getStr_value())) {
                arriFileIds += arriPoundsList.get(i).getStr_id() + ",";
            }
            uploadArriCount -= 1;
            uploadfiles();
        }
    }

    /**
     * @param pos  删除position
     * @param type 删除图片类型 0:提货磅单,1:卸货磅单
     */
    private void delItem(int pos, int type) {
        // type selects the list and adapter; any other value leaves both null and nothing is
        // removed.
        ArrayList<PictureButtonItem> poundList = null;
        BaseAdapter adapter = null;

        if (type == DELI_TYPE) {
            poundList = deliPoundsList;
            adapter = deliAdapter;
        } else if (type == ARRI_TYPE) {
            poundList = arriPoundsList;
            adapter = arriAdapter;
        }

        // Positions past the end are ignored.
        if (poundList != null && pos <= poundList.size() - 1) {
            poundList.remove(pos);
            ArrayList<PictureButtonItem> items = new ArrayList<PictureButtonItem>();
            int count = 0;
            for (PictureButtonItem poundItem : poundList) {
                count += 1;
                // Every cell except the last is renumbered from 1 so labels match positions.
                // Example: removing index 1 from [1, 2, 3, placeholder] relabels the old third
                // cell as 2, and the placeholder's label is left alone.
                if (count != poundList.size()) {
                    poundItem.setStr_tv_text(getResources().getString(R.string.order_pound_photo) + count);
                }
                items.add(poundItem);
            }

            // The list is refilled in place because each adapter reads this same list object.
            poundList.clear();
            poundList.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    //http 回调
    private void successCallBack(int arg_key, BaseResponse response) {
        switch (arg_key) {
            case CALLBACK_UPLOADPIC://上传磅单提货 卸货 完成
                showToastShort("磅单上传成功");
                break;
            case CALLBACK_GET_PIC:
                List<PoundPic.Pounds> deliPounds = new ArrayList<>();
                List<PoundPic.Pounds> arriPounds = new ArrayList<>();
                PoundPic pic = response.getObj(PoundPic.class);
                // A zero weight from the server leaves the field empty instead of showing 0.
                if (pic.getDeliWeight() != 0) {
                    load_weight.setText(pic.getDeliWeight() + "");
                }
                if (pic.getArriWeight() != 0) {
                    unload_weight.setText(pic.getArriWeight() + "");
                }
                // The server lists sit at indexes that match DELI_TYPE and ARRI_TYPE, so the loop
                // below and addMore(false, i) address the same list.
                List<List<PoundPic.Pounds>> mylists = new ArrayList<>();
                mylists.add(pic.getDeli_pounds());
                mylists.add(pic.getArri_pounds());
                // Existing cells are dropped so that a response replaces the grids rather than
                // extending them.
                if (deliPoundsList != null) {
                    deliPoundsList.clear();
                }
                if (arriPoundsList != null) {
                    arriPoundsList.clear();
                }
                for (int i = 0; i < mylists.size(); i++) {
                    ArrayList<PictureButtonItem> list = null;
                    if (i == 0) {
                        list = deliPoundsList;
                    } else if (i == 1) {
                        list = arriPoundsList;
                    }
                    int j = 0;
                    for (PoundPic.Pounds pounds : mylists.get(i)) {
                        j += 1;
                        // Each server file becomes a cell labelled order_pound_photo plus its
                        // 1-based number; setting str_id to the fileId marks it as uploaded, so a
                        // later send only collects that id.
                        PictureButtonItem item = new PictureButtonItem(pounds.getStatus(), pounds.getUuid(), pounds.getFilePath(), getResources().getString(R.string.order_pound_photo) + j);
                        item.setLast_id(pounds.getFileId());
                        item.setStr_id(pounds.getFileId());
                        list.add(item);
                    }
                    // A placeholder is appended after the server cells, so an order with no photos
                    // still shows one add cell.
                    addMore(false, i);
                }

                break;
            case CALLBACK_DEL_FILE://删除回调
                break;
            case CALL_BACK_UPLOAD_NEW://逐个上传
                break;
        }
    }

    /**
     * Always posts to the loading handler; when uploadDeliCount is already 0 it passes straight to
     * the unloading handler, so the same call also continues the unloading walk.
     */
    private void uploadfiles() {
        deliUploadHandler.sendEmptyMessage(uploadDeliCount);
    }

    //http 回调
    private void failCallBack(int arg_key, BaseResponse response, int totalSize) {
        switch (arg_key) {
            case CALLBACK_DEL_FILE://删除回调失败
                // Code 1001 shows the server's own message; any other failure falls back to the
                // generic retry text.
                if (response.getCode() == 1001) {
                    showToastShort(response.msg);
                    break;
                }
                showToastShort(getString(R.string.order_elec_back_del_again));
                break;
            case CALLBACK_UPLOADPIC://上传磅单提货 卸货完成
                showToastShort(response.msg);
                // A failed submit also closes the progress dialog.
                progressBarDialog.dismiss();
                break;
            case CALL_BACK_UPLOAD_NEW:
                break;
            case CALLBACK_GET_PIC:
                showToastLong(getString(R.string.net_timeout_error));
                break;
        }
    }

    /**
     * @param flag 是否修改最后一个条目数据
     * @param type 添加条目的page,0：提货，1：卸货
     */
    private void addMore(boolean flag, int type) {
        // Appends a fresh placeholder. With flag true, the current last cell (the former
        // placeholder, which now holds a picked photo) is first relabeled with its 1-based number.
        // Example: [photo 1, placeholder] becomes [photo 1, photo 2, placeholder]. A photo picked
        // for any other cell (sposition) replaces that cell's picture and adds no cell.
        ArrayList<PictureButtonItem> poundList = null;
        BaseAdapter adapter = null;
        if (type == DELI_TYPE) {
            poundList = deliPoundsList;
            adapter = deliAdapter;
        } else if (type == ARRI_TYPE) {
            poundList = arriPoundsList;
            adapter = arriAdapter;
        }

        if (flag) {
            if (sposition != poundList.size() - 1) {
                return;
            }
            PictureButtonItem item = poundList.get(poundList.size() - 1);
            item.setStr_tv_text(getResources().getString(R.string.order_pound_photo) + poundList.size());
            poundList.add(new PictureButtonItem(-2, "", "", getString(R.string.order_elec_back_more)));
        } else {
            poundList.add(new PictureButtonItem(-2, "", "", getString(R.string.order_elec_back_more)));
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Uploads still outstanding in the current send; both MyFileUpload outcomes count it down, and
     * finishFileUpload runs when it reaches 0.
     */
    private int uploadCount = 0;
    /**
     * Cleared by any failed upload in the send; finishFileUpload uses it to choose between a plain
     * refresh and a failure toast.
     */
    private boolean isSuccess = true;

    /**
     * 设置上传进度条
     */
    private void setProgressBar(int progress, int totalNum, int uploadNum) {
        // A non-negative progress is shown as given; a negative one asks for the completed share
        // of files instead.
        int step = progress;
        if (progress < 0) {
            // Example: totalNum 4 with uploadNum 1 remaining gives (4 - 1) / 4 * 100 = 75. Callers
            // pass -1 only while the dialog is showing, and uploadPic shows it only when totalSize
            // > 0.
            float p = (float) (totalNum - uploadNum) / (float) totalNum * 100f;
            step = (int) p;
        }
        // Posted to mHandler so the dialog is updated on that handler's thread.
        Message msg = Message.obtain();
        msg.what = 101;
        msg.arg1 = step;
        mHandler.sendMessage(msg);
    }

    /**
     * 设置文件进度指示文本
     */
    private void setProgressText(int totalNum, int uploadNum) {
        // mHandler turns this into "done of total". Example: total 4 with 1 remaining shows "3" of
        // "4".
        Message msg = Message.obtain();
        msg.what = 102;
        msg.arg1 = totalNum;
        msg.arg2 = uploadNum;
        mHandler.sendMessage(msg);
    }

    /**
     * 保存数据至SharedPreferences
     */
    private void saveData(SharedPreferences sp, String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded.
        editor.commit();
    }

    /**
     * 图片上传进度回调
     */
    private class MyFileUpload implements FileUploadManager.FileUploadProgressCB {
        /**
         * Each upload gets its own instance, so type tells the callbacks which list's cell, ids
         * and counter to update.
         */
        int key;
        int type;
        int status;

        public MyFileUpload(int Key, int Type, int Status) {
            key = Key;
            type = Type;
            status = Status;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object obj, SysFile sysfile) {
            // obj is read as the cell index; a null obj leaves every counter unchanged.
            if (obj != null) {
                int key = (Integer) obj;
                // A negative index is ignored before any counter moves.
                if (key < 0) {
                    return;
                }
                uploadCount -= 1;//上传结束后上传数减一
                // uploadfiles queues its message before uploadDeliCount or uploadArriCount is
                // lowered below; the handler reads the count only when it runs, so on the main
                // thread it sees the lowered value and moves to the next cell.
                uploadfiles();
                if (type == DELI_TYPE) {
                    // Storing the new id marks the cell as uploaded, so a repeated send collects
                    // this id instead of uploading again.
                    deliPoundsList.get(key).setStr_id(sysfile.getId());
                    deliPoundsList.get(key).setIntState(PictureButtonItem.STATE_SUCEED);
                    deliFileIds += sysfile.getId() + ",";
                    uploadDeliCount -= 1;
                }
                if (type == ARRI_TYPE) {
                    arriPoundsList.get(key).setStr_id(sysfile.getId());
                    arriPoundsList.get(key).setIntState(PictureButtonItem.STATE_SUCEED);
                    arriFileIds += sysfile.getId() + ",";
                    uploadArriCount -= 1;
                }
                // The file counter and bar are only updated while the dialog is visible.
                if (progressBarDialog.isShowing()) {
                    setProgressText(totalSize, uploadCount);
                    setProgressBar(-1, totalSize, uploadCount);
                }
                // Zero means every upload of this send has reported back; the walk and the final
                // submit continue separately through the handlers.
                if (uploadCount == 0) {
                    finishFileUpload(type);
                }
            }
        }

        @Override
        public void onFailure(Object obj, String error) {
            if (obj != null) {
                int contentKey = (Integer) obj;
                uploadCount -= 1;//上传结束后上传数减一
                uploadfiles();
                // One failure marks the whole send as unsuccessful; the cell keeps an empty id, so
                // no id is added for it and the next send uploads it again.
                isSuccess = false;
                if (type == DELI_TYPE) {
                    deliPoundsList.get(contentKey).setIntState(PictureButtonItem.STATE_FAIL);//将字段STATE_FAIL更新为图片状态
                    // The label becomes, for index 1, "提货磅单2上传失败" and is appended to up_tishi as
                    // well.
                    deliPoundsList.get(contentKey).setStr_tv_text("提货磅单" + (contentKey + 1) + "上传失败");
                    // The cell's local path is stored under its uuid in the activity preferences.
                    saveData(sp, deliPoundsList.get(contentKey).getStr_uuid(), deliPoundsList.get(contentKey).getStr_value());
                    up_tishi += deliPoundsList.get(contentKey).getStr_tv_text() + "、";
                    uploadDeliCount -= 1;
                }
                if (type == ARRI_TYPE) {
                    arriPoundsList.get(contentKey).setIntState(PictureButtonItem.STATE_FAIL);//将字段STATE_FAIL更新为图片状态
                    arriPoundsList.get(contentKey).setStr_tv_text("卸货磅单" + (contentKey + 1) + "上传失败");
                    saveData(sp, arriPoundsList.get(contentKey).getStr_uuid(), arriPoundsList.get(contentKey).getStr_value());
                    up_tishi += arriPoundsList.get(contentKey).getStr_tv_text() + "、";
                    uploadArriCount -= 1;
                }
                showToastShort("磅单" + (contentKey + 1) + "上传失败");
                if (progressBarDialog.isShowing()) {
                    setProgressText(totalSize, uploadCount);
                    setProgressBar(-1, totalSize, uploadCount);
                }
                if (uploadCount == 0) {
                    finishFileUpload(type);
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            // 只有一个文件时按单个文件的上传进度显示
            if (totalSize == 1) {
                // With a single file, that file's own progress drives the bar, capped at 99 so
                // that only finishFileUpload shows 100; with more files the bar moves once per
                // finished file.
                if (progress >= 99) {
                    setProgressBar(99, 0, 0);
                } else {
                    setProgressBar(progress, 0, 0);
                }
            }
        }
    }

    /**
     * Called when uploadCount reaches 0; it refreshes only the grid of the list whose upload
     * reported last.
     */
    private void finishFileUpload(int type) {
        BaseAdapter adapter = null;
        if (type == DELI_TYPE) {
            adapter = deliAdapter;
        } else if (type == ARRI_TYPE) {
            adapter = arriAdapter;
        }
        // The bar is set to 100 before the dialog closes.
        if (progressBarDialog.isShowing()) {
            setProgressBar(100, 0, 0);
            progressBarDialog.dismiss();
        }

        popDialog.hide();
        if (isSuccess) {
            adapter.notifyDataSetChanged();
        } else {
            // Drops the trailing '、', so the toast reads e.g. "提货磅单1上传失败、卸货磅单1上传失败" followed by
            // the retry text.
            if (up_tishi.length() > 0) {
                up_tishi = up_tishi.substring(0, up_tishi.length() - 1);
            }
            showToastLong(up_tishi + getString(R.string.register_upaccount_up_again));
            up_tishi = "";
            adapter.notifyDataSetChanged();
            // Sending is enabled again after a failure so the failed cells can be retried.
            btn_send.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both results act on the cell at sposition in the list chosen by CURRENT_TYPE, which the
        // SelfClick that opened the picker set.
        switch (requestCode) {
            case 201:
                // Path of the photo the dialog prepared; on a result other than RESULT_OK the temp
                // file at that path is deleted.
                String photoPath = dialog.getCurrentPhotoPath();
                if (resultCode == Activity.RESULT_OK) {
                    // The photo is added to the gallery, shown in the dialog and stored in the
                    // cell; if the cell was the placeholder, addMore appends a new placeholder.
                    PickPhotoUtil.galleryAddPic(this, photoPath);
                    dialog.setImageView(photoPath);
                    setItemData(false, photoPath, CURRENT_TYPE);
                    addMore(true, CURRENT_TYPE);
                } else {
                    PickPhotoUtil.deleteTempFile(photoPath);
                }
                break;

            // Result 2023 clears the cell and removes it unless its status is PSTATE_NOT_PASS;
            // 2021 stores the path from the pickphoto_local_tag extra like a new photo.
            case 202:
                //删除
                if (resultCode == 2023) {
                    setItemData(true, "", CURRENT_TYPE);
                    dialog.setImageView("");
                } else if (resultCode == 2021) {
                    if (data != null) {
                        setItemData(false, data.getStringExtra("pickphoto_local_tag"), CURRENT_TYPE);
                        dialog.setImageView(data.getStringExtra("pickphoto_local_tag"));
                        addMore(true, CURRENT_TYPE);
                    }
                }
                break;
        }
    }

    /**
     * flag true clears the cell at sposition and flag false puts value into it; both reset the id,
     * so the cell counts as not uploaded.
     */
    private void setItemData(boolean flag, String value, int type) {
        ArrayList<PictureButtonItem> list = null;
        BaseAdapter adapter = null;
        if (type == DELI_TYPE) {
            list = deliPoundsList;
            adapter = deliAdapter;
        } else if (type == ARRI_TYPE) {
            list = arriPoundsList;
            adapter = arriAdapter;
        }

        // Positions past the end are ignored.
        if (sposition >= list.size()) {
            return;
        }
        if (flag) {
            // Cleared cells go back to STATE_NEW, which the adapters render as the label only.
            list.get(sposition).setIntState(PictureButtonItem.STATE_NEW);
            list.get(sposition).setStr_value("");
            list.get(sposition).setStr_id("");
            //删除列表条目
            if (list.get(sposition).getStatus() != PictureButtonItem.PSTATE_NOT_PASS) {
                delItem(sposition, type);
            }
        } else {
            // STATE_NONE with a path and no id is what uploadPic counts as needing an upload.
            list.get(sposition).setIntState(PictureButtonItem.STATE_NONE);
            list.get(sposition).setStr_value(value);
            list.get(sposition).setStr_id("");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 提交上传图片网络请求
     */
    private void upLoadPoundPic() {
        // Final submit: both weights as typed and the comma-terminated id strings from the walk;
        // with no unloading data, empty arriWeight and arriPicIds are sent.
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("orderId", order_id);
        requestParams.put("userId", myUser.getUserInfo().getUserId());
        requestParams.put("deliWeight", load_weight.getText().toString());
        requestParams.put("deliPicIds", deliFileIds);
        requestParams.put("arriWeight", unload_weight.getText().toString());
        requestParams.put("arriPicIds", arriFileIds);
        HttpServices.execute(this, new ConnectServer(CALLBACK_UPLOADPIC), HttpClient.getService(ApiService.class).upLoadPoundPic(requestParams));
    }

    /**
     * Wraps each HTTP call: disables the send button and shows the popup while it runs, then
     * routes the parsed response to successCallBack or failCallBack with the key given at
     * construction.
     */
    private class ConnectServer implements CommCallBack<Map<String, Object>> {

        int key = -1;
        int type;

        public ConnectServer(int type) {
            super();
            this.type = type;
        }

        @Override
        public void onStart() {
            btn_send.setEnabled(false);
            popDialog.show(BulkTranElectronBackAct.this, 1);
        }

        @Override
        public void onNext(Map<String, Object> response) {
            BaseResponse rs = new BaseResponse(response);
            if (rs.success) {
                successCallBack(type, rs);
            } else {
                failCallBack(type, rs, key);
            }
        }

        @Override
        public void onCompleted() {
            // Hides the popup and enables sending again once the call completes.
            popDialog.hide();
            btn_send.setEnabled(true);

        }
    }


    /**
     * Renders deliPoundsList directly, so list changes appear after notifyDataSetChanged.
     */
    public class DeliGalleryAdapter extends BaseAdapter {

        public int getCount() {
            return deliPoundsList.size();
        }

        public Object getItem(int position) {
            return deliPoundsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SelfClick selfClick;
            PictureButtonItem mItem = deliPoundsList.get(position);
            L.d(position + "");
            ViewHolder holder = new ViewHolder();
            // A fresh view and holder are inflated for every position.
            View view = View
                    .inflate(BulkTranElectronBackAct.this, R.layout.item_bulk_elec_back, null);
            holder.imageView = (PictureButton) view
                    .findViewById(R.id.pbut_elec_back);

            view.setTag(holder);

            holder = (ViewHolder) view.getTag();
            if (!TextUtils.isEmpty(mItem.getStr_tv_text())) {
                holder.imageView.setText(mItem.getStr_tv_text());
                holder.imageView.setTishi(mItem.getStr_tv_text());
            }
            holder.imageView.setPicture(mItem.getStr_value());
            // Index 5 (maxIndex) is hidden, so a placeholder in that position cannot be tapped and
            // no sixth photo can be added from the grid.
            if (position == maxIndex) {
                holder.imageView.setVisibility(View.GONE);
            }
            // The last cell is the placeholder and gets no delete button; every other cell deletes
            // itself through delItem.
            if (position == deliPoundsList.size() - 1) {
                holder.imageView.setDelBtnHide();
            } else {
                holder.imageView
                        .setOndelect(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                sposition = position;
                                delItem(position, DELI_TYPE);
                            }
                        });
            }

            selfClick = new SelfClick(mItem, holder, position);
            view.setOnClickListener(selfClick);
            // STATE_NEW shows the label, STATE_NONE and STATE_SUCEED the picture state, and
            // anything else, such as STATE_FAIL, the failed state.
            if (mItem.getIntState() == PictureButtonItem.STATE_NEW) {
                setIniPicture(holder, mItem);
            } else if (mItem.getIntState() == PictureButtonItem.STATE_NONE || mItem.getIntState() == PictureButtonItem.STATE_SUCEED) {
                setSucessPicture(holder, mItem);
            } else {
                setMissPicture(holder, mItem);
            }
            return view;
        }


        public void setIniPicture(ViewHolder holder, PictureButtonItem mItem) {
            holder.imageView.setText(mItem.getStr_tv_text());
            holder.imageView.setTishi(mItem.getStr_tv_text());
        }

        public void setSucessPicture(ViewHolder holder, PictureButtonItem mItem) {
            holder.imageView.setSucessPicture();
        }

        public void setMissPicture(ViewHolder holder, PictureButtonItem mItem) {
            holder.imageView.setMissPicture();
        }

        private class ViewHolder {
            private PictureButton imageView;
        }

        public class SelfClick implements View.OnClickListener {

            private ViewHolder holder;
            private int position;
            private PictureButtonItem item;

            public SelfClick(PictureButtonItem item, ViewHolder holder,
                             int position) {
                this.holder = holder;
                this.position = position;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Records the list and cell so onActivityResult writes the picked photo back here.
                CURRENT_TYPE = DELI_TYPE;
                sposition = position;
                // The placeholder is recognised by its label alone, so a photo cell must not carry
                // the order_elec_back_more text.
                if (getString(R.string.order_elec_back_more).equals(
                        item.getStr_tv_text())) {
                    ActivitysUtil
                            .setPicture(dialog, holder.imageView, R.drawable.elec_back,
                                    R.string.bulk_elec_back_upload, false);
                } else
                {
                    // For a cell with status PSTATE_UPLOAD_FAIL whose path equals the fixed server
                    // storage path plus its uuid, the button's value is cleared before the picker
                    // opens.
                    if (item.getStatus() == PictureButtonItem.PSTATE_UPLOAD_FAIL) {

                        if (item.getStr_value().equals("https://www.cargo-app.example/wlhyapi/:7788/filestorage/" + item.getStr_uuid()))
                            holder.imageView.setValue("");
                        ActivitysUtil.setPicture(dialog, holder.imageView,
                                R.drawable.pound_pic, R.string.bulk_elec_back_upload);

                    } else {
                        // Empty cells open the picker with the extra false argument, filled cells
                        // without it.
                        if (TextUtils.isEmpty(item.getStr_value())) {
                            ActivitysUtil.setPicture(dialog, holder.imageView,
                                    R.drawable.pound_pic, R.string.bulk_elec_back_upload,
                                    false);
                        } else {
                            ActivitysUtil
                                    .setPicture(dialog, holder.imageView,
                                            R.drawable.pound_pic, R.string.bulk_elec_back_upload);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors DeliGalleryAdapter over arriPoundsList, using ARRI_TYPE and the
     * order_elec_back_beizhu prompt.
     */
    public class ArriGalleryAdapter extends BaseAdapter {

        public int getCount() {
            return arriPoundsList.size();
        }

        public Object getItem(int position) {
            return arriPoundsList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SelfClick selfClick;
            PictureButtonItem mItem = arriPoundsList.get(position);
            L.d(position + "");
            ViewHolder holder = new ViewHolder();
            View view = View
                    .inflate(BulkTranElectronBackAct.this, R.layout.item_bulk_elec_back, null);
            holder.imageView = (PictureButton) view
                    .findViewById(R.id.pbut_elec_back);

            view.setTag(holder);

            holder = (ViewHolder) view.getTag();
            if (!TextUtils.isEmpty(mItem.getStr_tv_text())) {
                holder.imageView.setText(mItem.getStr_tv_text());
                holder.imageView.setTishi(mItem.getStr_tv_text());
            }
            holder.imageView.setPicture(mItem.getStr_value());
            if (position == maxIndex) {
                holder.imageView.setVisibility(View.GONE);
            }
            if (position == arriPoundsList.size() - 1) {
                holder.imageView.setDelBtnHide();
            } else {
                holder.imageView
                        .setOndelect(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ClickUtils.isFastClick()) {
                                    return;
                                }
                                sposition = position;
                                delItem(position, ARRI_TYPE);
                            }
                        });
            }

            selfClick = new SelfClick(mItem, holder, position);
            view.setOnClickListener(selfClick);
            if (mItem.getIntState() == PictureButtonItem.STATE_NEW) {
                setIniPicture(holder, mItem);
            } else if (mItem.getIntState() == PictureButtonItem.STATE_NONE || mItem.getIntState() == PictureButtonItem.STATE_SUCEED) {
                setSucessPicture(holder, mItem);
            } else {
                setMissPicture(holder, mItem);
            }
            return view;
        }


        public void setIniPicture(ViewHolder holder, PictureButtonItem mItem) {
            holder.imageView.setText(mItem.getStr_tv_text());
            holder.imageView.setTishi(mItem.getStr_tv_text());
        }

        public void setSucessPicture(ViewHolder holder, PictureButtonItem mItem) {
            holder.imageView.setSucessPicture();
        }

        public void setMissPicture(ViewHolder holder, PictureButtonItem mItem) {
            holder.imageView.setMissPicture();
        }

        private class ViewHolder {
            private PictureButton imageView;
        }

        public class SelfClick implements View.OnClickListener {

            private ViewHolder holder;
            private int position;
            private PictureButtonItem item;

            public SelfClick(PictureButtonItem item, ViewHolder holder,
                             int position) {
                this.holder = holder;
                this.position = position;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Marks the unloading list as the target of the next picker result.
                CURRENT_TYPE = ARRI_TYPE;
                sposition = position;
                if (getString(R.string.order_elec_back_more).equals(
                        item.getStr_tv_text())) {
                    ActivitysUtil
                            .setPicture(dialog, holder.imageView, R.drawable.pound_pic,
                                    R.string.order_elec_back_beizhu, false);
                } else
                {
                    if (item.getStatus() == PictureButtonItem.PSTATE_UPLOAD_FAIL) {

                        if (item.getStr_value().equals("https://www.cargo-app.example/wlhyapi/:7788/filestorage/" + item.getStr_uuid()))
                            holder.imageView.setValue("");
                        ActivitysUtil.setPicture(dialog, holder.imageView,
                                R.drawable.pound_pic, R.string.order_elec_back_beizhu);

                    } else {
                        if (TextUtils.isEmpty(item.getStr_value())) {
                            ActivitysUtil.setPicture(dialog, holder.imageView,
                                    R.drawable.pound_pic, R.string.order_elec_back_beizhu,
                                    false);
                        } else {
                            ActivitysUtil
                                    .setPicture(dialog, holder.imageView,
                                            R.drawable.pound_pic, R.string.order_elec_back_beizhu);
                        }
                    }
                }
            }
        }
    }

    /**
     * 网络速度
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with the activity, so it runs on the main thread. 100 carries the speed text
            // in obj, 101 the percent in arg1, and 102 the total and remaining counts in arg1 and
            // arg2.
            switch (msg.what) {
                case 100: //刷新网速
                    progressBarDialog.showNetSpeed("当前网速： " + msg.obj.toString());
                    break;
                case 101: //设置进度条
                    progressBarDialog.setProgress(msg.arg1);
                    break;
                case 102: //设置进度文本
                    progressBarDialog.setCurrentNum(msg.arg1 - msg.arg2 + "", msg.arg1 + "");
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
