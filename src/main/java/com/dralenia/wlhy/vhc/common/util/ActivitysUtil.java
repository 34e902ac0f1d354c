/*
 * Helpers for two form inputs: the setPicture overloads fill in defaults and hand a picture button
 * to GalleryDialog, and FormatPhoneEditText regroups a phone field's text each time it is called.
 */
package com.dralenia.wlhy.vhc.common.util;

import android.widget.EditText;

import com.dralenia.wlhy.vhc.common.widget.GalleryDialog;
import com.dralenia.wlhy.vhc.common.widget.PictureButton;

public class ActivitysUtil {

    /**
     * 为已有图片的按钮打开选图对话框（可查看、重拍、重选）
     */
    public static void setPicture(GalleryDialog dialog, PictureButton button) {
        // With no sample and no tip resource, the dialog falls back to the button's own tip, and
        // the view option is offered.
        setPicture(dialog, button, 0, 0, true);
    }

    /**
     * hasPicture 为 false 时按钮还没有图片
     */
    public static void setPicture(GalleryDialog dialog, PictureButton button, boolean hasPicture) {
        setPicture(dialog, button, 0, 0, hasPicture);
    }

    public static void setPicture(GalleryDialog dialog, PictureButton button, int sampleRes, int tipRes) {
        setPicture(dialog, button, sampleRes, tipRes, true);
    }

    /**
     * 绑定对话框与按钮（之后 dialog.setImageView 写入该按钮）并显示：示例图 sampleRes、提示 tipRes（0 为无）
     */
    public static void setPicture(GalleryDialog dialog, PictureButton button, int sampleRes, int tipRes,
                                  boolean hasPicture) {
        // Every overload ends here, so this is the one place to change how the dialog is opened.
        dialog.show(button, sampleRes, tipRes, hasPicture);
    }

    /**
     * 手机号输入框按 3-4-4 分组显示
     */
    public static class FormatPhoneEditText {

        /**
         * 去掉分组空格后的号码
         */
        public static String getText(EditText et) {
            return et.getText().toString().replace(" ", "");
        }

        /**
         * 把当前内容重新分组，内容不变时不改动（避免文本监听递归）
         */
        public static void setPhoneEditText(EditText et) {
            String current = et.getText().toString();
            String digits = current.replace(" ", "");
            StringBuilder sb = new StringBuilder();
            // A space goes before the fourth and the eighth character, e.g. 13812345678 becomes
            // "138 1234 5678". Characters are not checked to be digits, and nothing past the
            // eleventh is cut.
            for (int i = 0; i < digits.length(); i++) {
                if (i == 3 || i == 7) {
                    sb.append(' ');
                }
                sb.append(digits.charAt(i));
            }
            String formatted = sb.toString();
            if (!formatted.equals(current)) {
                et.setText(formatted);
                // The cursor moves to the end even when the edit was in the middle. setText fires
                // any text watcher again, but that pass finds the text already grouped and stops.
                et.setSelection(formatted.length());
            }
        }
    }
}
