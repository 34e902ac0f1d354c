/*
 * Three parallel arrays hold, for each photo slot, a title string id, a tip string id and a sample
 * drawable id from R; the same index in all three describes one slot.
 */
package com.dralenia.wlhy.vhc.constant;

import com.dralenia.wlhy.vhc.R;

/**
 * APP用于存储司机的照片配置,图片的顺序根据标题的ID和
 * 图片的ID和图片的提示ID顺序保存到数组里
 */

public class DriverPicConfig {

    /**
     * Each array has six entries, so valid slot indexes are 0 to 5; adding or moving a slot needs
     * a matching change at the same position in all three arrays.
     */
    public static final int[] picType = {R.string.driverlicence_title,
            R.string.maincarnet_title, R.string.viceCarnet_title,
            R.string.ownercardnet_title_front, R.string.ownercardnet_title_reverse,
            R.string.car_picture_cart_title};
    public static final int[] drawableTips = {R.string.driverlicence_content,
            R.string.maincarnet_content, R.string.viceCarnet_content,
            R.string.ownercardnet_content_front, R.string.ownercardnet_content_reverse,
            R.string.car_picture_carface_des};
    public static final int[] drawables = {R.drawable.drivercredential_orgin,
            R.drawable.drivinglicense_orgin, R.drawable.business_orgin,
            R.drawable.owneridcard01_orgin, R.drawable.owneridcard02_orgin,
            R.drawable.car_picture_carface};
}
