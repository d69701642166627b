/*
 * Shows the picture from the file path in the arguments in a zoomable PhotoView under a crop
 * frame. onCreateView loads the file downscaled through decode. getCropBitmap renders the view
 * offscreen, cuts the square at the frame's position and scales it. iconPath names a cache file
 * for the result. Both need the fragment attached and its view built.
 */
package com.demo.crop.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the picture named by the "key_pic_path" argument under a square frame; the user zooms
 * and moves it, and getCropBitmap returns what the frame holds.
 */
public class AvatarCropFragment extends Fragment {

    /**
     * Argument key for the picture's file path; without it the view opens with no picture.
     */
    public static final String KEY_PIC_PATH = "key_pic_path";
    private static final int MAX_DECODE_SIZE = 1600;

    private PhotoView photoView;
    private View cropFrame;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crop_avatar_fragment, container, false);
        photoView = view.findViewById(R.id.cropPhotoView);
        cropFrame = view.findViewById(R.id.cropFrame);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = getArguments() == null ? null : getArguments().getString(KEY_PIC_PATH);
        if (path != null) {
            photoView.setImageBitmap(decode(path));
        }
        return view;
    }

    /**
     * Decodes the picture at no more than about MAX_DECODE_SIZE pixels a side.
     */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only reads the size into outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits: 4000x3000 goes 1, 2, 4, because 4000/2 is
        // 2000, still over 1600, while 4000/4 is 1000, giving about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * What the frame shows now, scaled to size x size pixels.
     */
    public Bitmap getCropBitmap(int size) {
        // At least 1, because Bitmap.createBitmap rejects a zero size, as happens before layout.
        int width = Math.max(photoView.getWidth(), 1);
        int height = Math.max(photoView.getHeight(), 1);
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photoView.draw(new Canvas(screen));
        // The frame's left and top serve as coordinates in the PhotoView's bitmap, and the side is
        // clipped to what remains: a 1080x1500 view with the frame at 90,300 and 900 wide keeps
        // min(900, 990, 1200) = 900.
        int left = Math.max(cropFrame.getLeft(), 0);
        int top = Math.max(cropFrame.getTop(), 0);
        int side = Math.max(Math.min(cropFrame.getWidth(), Math.min(width - left, height - top)), 1);
        Bitmap crop = Bitmap.createBitmap(screen, left, top, side, side);
        return Bitmap.createScaledBitmap(crop, size, size, true);
    }

    /**
     * File the caller writes the cropped icon to.
     */
    public String iconPath() {
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache is used then.
        File dir = requireContext().getExternalCacheDir();
        if (dir == null) {
            dir = requireContext().getCacheDir();
        }
        return new File(dir, "crop_icon.jpg").getAbsolutePath();
    }
}
