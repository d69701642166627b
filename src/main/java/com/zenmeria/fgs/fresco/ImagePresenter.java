/*
 * Contract for showing a Uri's image in a SimpleDraweeView, with or without a target width, plus
 * prefixes for local-file and resource Uris.
 */
package com.zenmeria.fgs.fresco;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 显示图片行为接口类
 */
public interface ImagePresenter {
    public static final String FILE_SCHEME = "file://";
    public static final String RES_SCHEME = "res:///";

    void onPresentImage(SimpleDraweeView data_view, Uri uri_source, int width);
    void onPresentImage(SimpleDraweeView data_view, Uri uri_source);
}
