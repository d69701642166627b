package com.zenmeria.fgs.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts a font from the assets on the app's text: as the default font of the process, or on the
 * text views under one view.
 */
public class FontUtils {

    private static final String TAG = "FontUtils";

    /**
     * One per process. Only getInstance is synchronized; the font cache is a plain HashMap.
     */
    private static FontUtils instance;

    private final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * The application context, so the singleton holds no activity. It is set by the first call of
     * either public method, and getTypeface needs it before loading.
     */
    private Context appContext;

    public static synchronized FontUtils getInstance() {
        if (instance == null) {
            instance = new FontUtils();
        }
        return instance;
    }

    /**
     * Makes the asset font the default font (Typeface.DEFAULT and SANS_SERIF), which every text
     * without a font of its own uses. Without the asset the system font stays.
     */
    public void replaceSystemDefaultFontFromAsset(Context context, String fontPath) {
        // Must be set before getTypeface, which reads the assets through it.
        appContext = context.getApplicationContext();
        Typeface typeface = getTypeface(fontPath);
        if (typeface == null) {
            return;
        }
        // The static fields are replaced by reflection. If that fails, it is logged and that field
        // keeps the system font.
        replaceStaticTypeface("DEFAULT", typeface);
        replaceStaticTypeface("SANS_SERIF", typeface);
    }

    /**
     * Sets the asset font on the view if it shows text, and on every text view inside it.
     */
    public void replaceFontFromAsset(View root, String fontPath) {
        if (appContext == null) {
            appContext = root.getContext().getApplicationContext();
        }
        Typeface typeface = getTypeface(fontPath);
        if (typeface != null) {
            applyTypeface(root, typeface);
        }
    }

    private void applyTypeface(View view, Typeface typeface) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface old = textView.getTypeface();
            // Keeps the view's own style (bold, italic). A view with no typeface gets NORMAL.
            textView.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        }
    }

    /**
     * Fonts are cached per path. A failed load is not cached, so it returns null and is tried
     * again on the next call.
     */
    private Typeface getTypeface(String fontPath) {
        Typeface typeface = typefaces.get(fontPath);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(appContext.getAssets(), fontPath);
                typefaces.put(fontPath, typeface);
            } catch (RuntimeException e) {
                Log.w(TAG, "font asset not loaded: " + fontPath, e);
            }
        }
        return typeface;
    }

    private static void replaceStaticTypeface(String fieldName, Typeface typeface) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            Log.w(TAG, "cannot replace Typeface." + fieldName, e);
        }
    }
}
