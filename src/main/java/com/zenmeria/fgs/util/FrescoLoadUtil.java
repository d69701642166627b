package com.zenmeria.fgs.util;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Loads an image through Fresco's pipeline (and its caches) as a Bitmap for views that are not
 * Fresco views.
 */
public class FrescoLoadUtil {

    private static FrescoLoadUtil instance;

    public static synchronized FrescoLoadUtil getInstance() {
        if (instance == null) {
            instance = new FrescoLoadUtil();
        }
        return instance;
    }

    /**
     * Fetches and decodes the image at url; the callback runs on the main thread with a copy of
     * the bitmap that the caller owns.
     */
    public void loadImageBitmap(String url, final FrescoBitmapCallback<Bitmap> callback) {
        // A null url is parsed as an empty string, so no exception is thrown here.
        final Uri uri = Uri.parse(url == null ? "" : url);
        ImagePipeline pipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                pipeline.fetchDecodedImage(ImageRequest.fromUri(uri), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // A decoded image that is not a plain bitmap arrives here as null.
                if (bitmap == null) {
                    callback.onFailure(uri, new NullPointerException("no bitmap for " + uri));
                    return;
                }
                // The pipeline recycles its bitmap once this method returns.
                callback.onSuccess(uri, bitmap.copy(bitmap.getConfig(), false));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onFailure(uri, dataSource.getFailureCause());
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // A cancelled load reaches only onCancel, never onFailure.
                callback.onCancel(uri);
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * T is the result type; loadImageBitmap uses Bitmap.
     */
    public interface FrescoBitmapCallback<T> {
        void onSuccess(Uri uri, T result);

        void onFailure(Uri uri, Throwable throwable);

        void onCancel(Uri uri);
    }
}
