/*
 * Displays an image in a SimpleDraweeView by building an ImageRequest, wrapping it in a
 * DraweeController and installing that on the view; the overload taking a width also sets resize
 * options.
 */
package com.zenmeria.fgs.fresco;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 利用Fresco显示图片
 */
public class FrescoImagePresenter implements ImagePresenter{

    /**
     * 利用Fresco显示图片
     * @param data_view 显示图片的控件
     * @param uri_source 所显示图片的uri
     * @param width 显示的宽度
     */
    @Override
    public void onPresentImage(SimpleDraweeView data_view, Uri uri_source, int width){
        // Divides before multiplying, so width 1000 gives 750, width 10 gives 6 and any width
        // under 4 gives 0.
        int height = width / 4 * 3;



        // Both resize sides are that height, e.g. 750 by 750 for width 1000.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri_source)
                .setResizeOptions(new ResizeOptions(height, height))
                .build();
        // Passing the view's current controller lets Fresco reuse it; the listener's callbacks are
        // empty.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(data_view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .build();
        data_view.setController(controller);
    }
    @Override
    public void onPresentImage(SimpleDraweeView data_view, Uri uri_source){

        // Unlike the other overload, no resize options are set on this request.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri_source)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(data_view.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>())
                .build();
        data_view.setController(controller);
    }
}
