package com.zenmeria.fgs.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class ResizeImg {

    public static  final  String  HEIGHT="height";
    public static  final  String  WIDTH="width";
    
	public ResizeImg() {
	}
    /**  
     * 获得图片大小  
     * @param path 文件路径  
     */ 
    public static Map<String,Integer>  getImageSize(String path){
    	Map<String,Integer>  reMap=null;
        try {  
            // The first decode only reads the dimensions into options; it returns no pixels.
            BitmapFactory.Options options=new BitmapFactory.Options();  
            options.inJustDecodeBounds = true;  
            // 获取这个图片的宽和高，注意此处的bitmap为null  
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);   
            // The real size, before the subsampled decode below overwrites it.
            int height = options.outHeight, width = options.outWidth;
  
            options.inJustDecodeBounds = false;//设为 false  
            // 计算缩放比  
            options.inSampleSize = computeSampleSize(options, 16384, 1024*1024);
            
            // 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false  
            bitmap = BitmapFactory.decodeFile(path, options);  
            // The width and height returned are the original's, e.g. 4000x3000, not the
            // subsampled bitmap's (1000x750 with sample 4).
            if(bitmap==null){
            	return  null;
            }
            reMap=new HashMap<>();
            reMap.put(HEIGHT, height);
            reMap.put(WIDTH, width);
            // Only the size is needed, so the pixels are freed at once.
            bitmap.recycle();
    	        
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        // Returns null if decoding fails or an error is caught.
        return  reMap;
    }  
    /**
     * 根据特定的规则计算压缩率
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return 压缩率
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Up to 8 the value is rounded up to a power of two, e.g. 3 becomes 4; above 8 it is
        // rounded up to a multiple of 8, e.g. 13 becomes 16.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }
    /**
     * 根据原始图 长宽值计算压缩率
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // This is the smallest scale that keeps pixels within the cap, e.g. 4000x3000 with 1048576
        // gives ceil(3.38) = 4.
        int lowerBound = (maxNumOfPixels < 0) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // This is the largest scale that keeps both sides at least minSideLength; a negative value
        // means no limit and gives 128.
        int upperBound = (minSideLength < 0) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
            return 1;
        } else if (minSideLength < 0) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
