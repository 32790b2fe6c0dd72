package com.peldevo.locator.ui.base;

import android.content.Context;

/**
 * Presenter that issues network requests and can cancel them.
 */
public interface NetworkPresenter extends IPresenter {

    /**
     * cancel network requests
     *
     * @param context 要取消请求的上下文
     * @param cancelSelf 是否取消由当前presenter发起的请求
     */
    void cancelRequests(Context context, boolean cancelSelf);
}
