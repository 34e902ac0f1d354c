/*
 * Turns the raw response map from HttpServices.execute into a BaseResponse and routes it by its
 * success flag. onStart and onCompleted bracket the request with the screen's popDialog.
 * HttpServices also calls onCompleted after a network error, so the dialog closes even when
 * neither onSuccess nor onRefused runs.
 */
package com.dralenia.wlhy.vhc.base;

import com.dralenia.wlhy.vhc.common.http.CommCallBack;
import com.dralenia.wlhy.vhc.entity.BaseResponse;

import java.util.Map;

/**
 * 页面自己的请求：请求期间显示加载框，服务器拒绝时提示它的消息，成功时交给 onSuccess
 */
public abstract class ScreenCallBack implements CommCallBack<Map<String, Object>> {
    private final BaseActivity screen;

    protected ScreenCallBack(BaseActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onStart() {
        screen.popDialog.show(screen);
    }

    @Override
    public void onCompleted() {
        screen.popDialog.hide();
    }

    @Override
    public void onNext(Map<String, Object> result) {
        BaseResponse response = new BaseResponse(result);
        if (response.success) {
            onSuccess(response);
        } else {
            onRefused(response);
        }
    }

    protected abstract void onSuccess(BaseResponse response);

    /**
     * Subclasses can override this to handle a refusal themselves instead of only showing msg.
     */
    protected void onRefused(BaseResponse response) {
        screen.showToastShort(response.msg);
    }
}
