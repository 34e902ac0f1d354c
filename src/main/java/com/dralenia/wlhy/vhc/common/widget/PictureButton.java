package com.dralenia.wlhy.vhc.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.base.GlideImageLoader;

import java.io.File;

/**
 * Picture slot: the picture (local path or server URL), a label (android:text in the layout),
 * a state strip (passed / uploaded / upload failed) and an optional delete button. It keeps the
 * value (path), server file id ("" until uploaded), review status, level and upload state.
 */
public class PictureButton extends LinearLayout {

    private final ImageView iv_picture;
    private final TextView tv_state;
    private final TextView tv_delete;
    private final TextView tv_label;
    private String text = "";
    String tishi = "";
    private String value = "";
    private String picId = "";
    private int status;
    private int level;
    private int intState;
    private int defaultPic = R.drawable.widget_picture_empty;
    private boolean need;

    public PictureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_picture_button, this);
        iv_picture = (ImageView) findViewById(R.id.widget_iv_picture);
        tv_state = (TextView) findViewById(R.id.widget_tv_state);
        tv_delete = (TextView) findViewById(R.id.widget_tv_delete);
        tv_label = (TextView) findViewById(R.id.widget_tv_label);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        setText(a.getString(0));
        a.recycle();
        iv_picture.setImageResource(defaultPic);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        tv_label.setText(need ? "*" + this.text : this.text);
    }

    public String getText() {
        return text;
    }

    /** Tip shown by the gallery dialog for this slot. */
    public void setTishi(String tishi) {
        this.tishi = tishi;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    public String getValue() {
        return value;
    }

    /** Shows the picture at a local path or URL and keeps it as the value; empty shows the default. */
    public void setPicture(String path) {
        setValue(path);
        showPicture(iv_picture, value, defaultPic);
    }

    /** Loads a local file (absolute path) or a server URL into the view; empty shows defaultRes. */
    static void showPicture(ImageView iv, String path, int defaultRes) {
        if (TextUtils.isEmpty(path)) {
            Glide.clear(iv);
            iv.setImageResource(defaultRes);
        } else if (path.startsWith("/")) {
            Glide.with(iv.getContext()).load(new File(path)).into(iv);
        } else {
            new GlideImageLoader().displayImage(iv.getContext(), path, iv);
        }
    }

    /** A newly chosen picture: not uploaded yet, so id and upload state start over. */
    void setNewPicture(String path) {
        setPicture(path);
        picId = "";
        intState = 0;
        tv_state.setVisibility(GONE);
    }

    public void setPicId(String picId) {
        this.picId = picId == null ? "" : picId;
    }

    public String getPicId() {
        return picId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setIntState(int intState) {
        this.intState = intState;
    }

    public int getIntState() {
        return intState;
    }

    public void setPass() {
        showState("已通过", R.color.state_green);
    }

    public void setSucessPicture() {
        showState("已上传", R.color.blue_normal);
    }

    public void setMissPicture() {
        showState("上传失败", R.color.state_red);
    }

    public void setBtnNeed() {
        need = true;
        setText(text);
    }

    public void setDefaultPic(int drawableRes) {
        defaultPic = drawableRes;
        if (TextUtils.isEmpty(value)) {
            iv_picture.setImageResource(drawableRes);
        }
    }

    public void setOndelect(OnClickListener listener) {
        tv_delete.setVisibility(VISIBLE);
        tv_delete.setOnClickListener(listener);
    }

    public void setDelBtnHide() {
        tv_delete.setVisibility(GONE);
    }

    private void showState(String state, int colorRes) {
        tv_state.setText(state);
        tv_state.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
        tv_state.setVisibility(VISIBLE);
    }
}
