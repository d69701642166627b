/*
 * Static Android helpers: a cached preferences handle, URL image loading through Picasso, a
 * connectivity check, a fade-out then fade-in image swap, keyboard hiding, and formatting epoch
 * milliseconds as date text. Apart from the cached preferences, the methods share no state.
 */
package com.zenmeria.starbeacon.corefoundation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PMPUtil {

    /**
     * Filled on the first call, and then returned for every later call whatever context is passed.
     */
    private static SharedPreferences mPrefs;

    /**
     * return SharedPreferences with name "PMP"
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences("PMP", Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public static void setImageWithURL(ImageView iv, String url) {
        setImageWithURL(iv, url, false);
    }

    public static void setImageWithURL(ImageView iv, String url, boolean withAnimation) {
        // Returns without loading for a null view, a null or empty string, or a URL that has no
        // host after parsing, such as the bare path "images/a.png".
        if (iv == null || TextUtils.isEmpty(url) || Uri.parse(url).getHost() == null) {
            return;
        }
        Picasso.get().load(url).into(iv);
    }

    /**
     * Applies the same guard and the same load as setImageWithURL.
     */
    public static void setImageWithURLForListView(ImageView iv, String url) {
        if (iv == null || TextUtils.isEmpty(url) || Uri.parse(url).getHost() == null) {
            return;
        }

        Picasso.get().load(url).into(iv);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network means offline, and a network that is still connecting already
        // counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * The new bitmap is set only when the fade-out ends, so the old image fades away before the
     * new one fades in. A null view, bitmap or context leaves the view untouched.
     */
    public static void addFadeAnimation(final ImageView view, final Bitmap bitmap) {
        if (view == null || bitmap == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        final Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setImageBitmap(bitmap);

                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                view.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeOut);

    }

    /**
     * hide keyboard if focus is on any text field
     *
     * @param context activity
     */
    public static void hideKeyboard(final Activity context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focussedView = context.getCurrentFocus();
        // Without a focused view, a new View stands in, so the hide call still has a view to take
        // a window token from.
        if (focussedView == null) {
            focussedView = new View(context);
        }
        imm.hideSoftInputFromWindow(focussedView.getWindowToken(), 0); // hide
    }

    /**
     * get the Date string with input pattern
     *
     * @param inputPattern Date format
     * @param timeInMilis  time in Milis
     */
    public static String getDate(long timeInMilis, String inputPattern) {
        // The pattern follows SimpleDateFormat syntax, for example "yyyy-MM-dd HH:mm". A new
        // formatter each call means that callers share none of its mutable state.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(inputPattern);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
        cal.setTimeInMillis(timeInMilis);
        // The formatter is given the calendar's zone, so the text is Hong Kong time on any
        // device.
        dateFormatter.setTimeZone(cal.getTimeZone());
        return dateFormatter.format(cal.getTime());
    }
}
