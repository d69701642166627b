/*
 * Saves the image at a URL to the fixed file down.jpg in a folder on external storage and returns
 * that file. savePicture builds Fresco's encoded-cache key for the URL and asks
 * getCachedImageOnDisk whether the main or small-image disk cache holds it. On a hit, copyTo
 * copies those bytes; on a miss, downLoadImage decodes the image through the pipeline, re-encodes
 * it as JPEG and blocks until the fetch ends. Every call writes the same path, so a returned File
 * is replaced by the next call. Fresco must be initialized before any method here runs.
 */
package com.zenmeria.fgs.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DownImageUtil {
    private static final String TAG = "DownImageUtil";

    /**
     * 下載圖片存放的地點
     */
    public final static String IMAGE_PIC_CACHE_DIR = Environment
            .getExternalStorageDirectory().getPath()+"/FGS/";



    public static File savePicture(String url, Context context){
        File file = new File(IMAGE_PIC_CACHE_DIR);
        if(!file.exists()){
            // mkdir makes only the last folder level and its result is ignored; if it fails, the
            // writes below fail.
            file.mkdir();
        }
        // A null or empty URL returns null without touching any cache.
        if (url!=null&&!url.equals("")) {
            //1.根据url获取缓存
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(
                    ImageRequest.fromUri(Uri.parse(url)),context);
            //2.判断是不是在磁盘上
            File cacheFile = DownImageUtil.getCachedImageOnDisk(cacheKey);
            // On a cache miss the earlier call's file is removed and the download is waited for,
            // so the check below sees this image or nothing.
            if(cacheFile==null){
                new File(file, "down.jpg").delete();
                // downLoadImage appends .jpg to the name, so "down" targets the same down.jpg
                // checked below.
                DownImageUtil.downLoadImage(Uri.parse(url), "down",context);
            }else{
                // On a hit the cached bytes are copied as Fresco stored them, in whatever format
                // was fetched, under a .jpg name.
                DownImageUtil.copyTo(cacheFile,file,"down");
            }
            File checkFile = new File(IMAGE_PIC_CACHE_DIR,("down.jpg"));
            // A missing or empty file counts as failure, e.g. when the fetch failed after down.jpg
            // was deleted above.
            if (checkFile.exists()&&checkFile.length()>0) {
                return checkFile;
            }else{
                return null;
            }
        }

        return null;
    }


    /**
     * @return the file that's cached on disk from Fresco
     */
    public static File getCachedImageOnDisk(CacheKey cacheKey) {
        File localFile = null;
        // A null key, or a key found in neither cache, yields null.
        if (cacheKey!=null){
            // The main cache is checked before the small-image cache; the cast throws
            // ClassCastException if a cache returns a resource that is not a FileBinaryResource.
            if(ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)){
                localFile = ((FileBinaryResource)ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            }else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                localFile = ((FileBinaryResource)ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
            }
        }
        return localFile;
    }

    /**
     * 把存储在ImageCache的文件copy到指定的路径
     */
    @SuppressWarnings("resource")
    public static boolean copyTo(File src,File desfileDir, String fileName){
        FileChannel inChannel=null;
        FileChannel outChannel=null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try{
            fis = new FileInputStream(src);
            inChannel=fis.getChannel();

            // The target is fileName plus .jpg inside desfileDir; opening it below truncates any
            // earlier file of that name.
            File dstFile= new File(desfileDir,(fileName+".jpg"));

            fos=new FileOutputStream(dstFile);
            outChannel=fos.getChannel();
            inChannel.transferTo(0,inChannel.size(),outChannel);
            return true;
        }catch(IOException ioe){
            // A failure opening the source or target, or during the transfer, yields false.
            return false;
        }finally{
            try{
                if(fis!=null) fis.close();
                if(inChannel!=null) inChannel.close();
                if(fos!=null) fos.close();
                if(outChannel!=null) outChannel.close();
            }catch(IOException ioe){
                ioe.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 下载图片，使用Fresco的DataSource Subscriber来下载图片
     */
    public static void downLoadImage(Uri imageUri, final String fileName, Context context) {

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(imageUri)
                .setProgressiveRenderingEnabled(true)
                .build();

        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);

        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {


            @Override
            public void onNewResultImpl(Bitmap bitmap) {


                // A null bitmap means no bitmap was produced, so nothing is written and the caller
                // finds no file.
                if (bitmap == null) {
                    Log.e(TAG, "保存图片失败啦,无法下载图片");
                    return;
                }
                //检查文件夹是否已经存在
                File file = new File(IMAGE_PIC_CACHE_DIR);
                // The folder is checked again because this callback writes the file on its own,
                // apart from savePicture's check.
                if(!file.exists()){
                    file.mkdir();
                }
                String photoName = fileName + ".jpg";
                File cacheFile = new File(file,photoName);
                //保存到文件
                try {
                    FileOutputStream out = new FileOutputStream(cacheFile);

                    // The decoded bitmap is re-encoded as JPEG at quality 100, so unlike the
                    // cache-hit copy the file never holds the fetched bytes as they were.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A failed fetch writes nothing; on the cache-miss path down.jpg was already deleted,
            // so savePicture returns null.
            @Override
            public void onFailureImpl(DataSource dataSource) {
                //TODO 错误处理
            }
        }, CallerThreadExecutor.getInstance());
        // Returns once the image is written (or has failed), so savePicture can read the file.
        try {
            DataSources.waitForFinalResult(dataSource);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
