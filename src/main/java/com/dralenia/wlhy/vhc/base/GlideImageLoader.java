/*
 * Loads banner images with Glide. A non-empty path is fetched with the current share token sent in
 * a SHARETOKEN header and a placeholder shown while loading; a null or empty path shows the
 * default banner drawable.
 */
package com.dralenia.wlhy.vhc.base;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dralenia.wlhy.vhc.R;
import com.dralenia.wlhy.vhc.Wl01AppContext;
import com.dralenia.wlhy.vhc.common.http.ClientAPI;
import com.dralenia.wlhy.vhc.view.BannerLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

public class GlideImageLoader implements BannerLayout.ImageLoader {

    @Override
    public void displayImage(Context context, String path, ImageView image) {
        if(!TextUtils.isEmpty(path)) {
            // The token is read on every call, so each image is requested with the current value.
            GlideUrl url = new GlideUrl(path, new LazyHeaders.Builder()
                    .addHeader("SHARETOKEN", ClientAPI.getCurrentToken(Wl01AppContext.getContext()))
                    .build());
            Glide.with(context).load(url).placeholder(R.drawable.bg_img).into(image);
        }else {
            Glide.with(context).load(R.drawable.default_banner).into(image);
        }
    }
}
