package com.zenmeria.fgs.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.scorepage.ScorePageActivity;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.server.AddUserPointsCallBack;
import com.zenmeria.fgs.server.ServiceFactory;
import com.zenmeria.fgs.server.model.Result;
import com.zenmeria.fgs.server.model.ScenicSpotCardViewBean;
import com.zenmeria.fgs.server.model.UserPoints;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static helpers shared by the screens: toasts, sizes, input checks, dates, permissions, files,
 * sharing, language and user points.
 */
public class Utils {

    /**
     * Format in which days are shown and stored (PreferenceManager keeps the verses day this way).
     */
    private static final String DAY_FORMAT = "yyyy年MM月dd日";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * 6 to 16 characters, letters and digits only, with at least one of each.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$");

    /**
     * Needs a thread with a Looper, normally the main thread.
     */
    public static void Toast(String msg, Context context) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static int dp2px(Context context, float dp) {
        // The result is truncated: 1.5 dp at density 1.5 is 2.25 px, returned as 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not say.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // The platform's dimension is looked up by name; the id is 0 when the resource is absent.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean haveNetworkConnection(Context context) {
        return NetUtil.getNetWorkState(context) != NetUtil.NETWORK_NONE;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // ---- input fields

    /**
     * True when the field holds nothing but blanks.
     */
    public static boolean isNull(EditText editText) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return editText.getText().toString().trim().length() == 0;
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isRightPwd(String pwd) {
        // Not trimmed, so a space makes the password invalid. "abc123" passes; "abcdef" (no digit)
        // and "abc12" (5 characters) fail.
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    public static boolean isTheSame(String first, String second) {
        // Two nulls are not the same, and case counts.
        return first != null && first.equals(second);
    }

    /**
     * Floating label: while the field has focus or text, the label above it shows the field's
     * name and the field's own hint is empty; an empty field without focus shows the hint again.
     */
    public static void updateLabel(boolean hasFocus, TextView label, EditText editText, String name) {
        if (hasFocus || editText.getText().length() > 0) {
            label.setText(name);
            editText.setHint("");
        } else {
            label.setText("");
            editText.setHint(name);
        }
    }

    /**
     * Removes tabs and line breaks (the server's text carries layout breaks the screen does not
     * want).
     */
    public static String replaceBlank(String text) {
        if (text == null) {
            return "";
        }
        // Spaces stay; only tab, CR and LF are removed.
        return text.replaceAll("[\t\r\n]", "");
    }

    /**
     * Points with thousands separators, e.g. 12345 gives "12,345".
     */
    public static String formatCount(int count) {
        // Locale.US keeps the separator a comma whatever the device language is.
        return NumberFormat.getIntegerInstance(Locale.US).format(count);
    }

    // ---- dates

    public static String dateToString(Date date, String format) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Parses a "yyyy-MM-dd" date (any time after it is ignored); null when it cannot be read.
     */
    public static Date String2Date(String text) {
        if (text == null) {
            return null;
        }
        try {
            // The parser is lenient, so an out-of-range month or day rolls over into the next one
            // instead of failing.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Milliseconds since the epoch as text in the given format. Declares ParseException because
     * its callers handle an unreadable date.
     */
    public static String longToString(long time, String format) throws ParseException {
        return dateToString(new Date(time), format);
    }

    /**
     * "yyyy-MM-dd" as "yyyy.MM.dd"; text that is not such a date comes back unchanged.
     */
    public static String formatDate(String date) {
        Date d = String2Date(date);
        // Unreadable input, null included, is returned as it came.
        return d == null ? date : dateToString(d, "yyyy.MM.dd");
    }

    /**
     * True when the day of the date is the day written in savedDay (yyyy年MM月dd日, as stored by
     * PreferenceManager); an empty savedDay is no day.
     */
    public static boolean inSameDay(Date date, String savedDay) {
        // Both sides are day text in the device's time zone, so only the calendar day is compared,
        // not the instant.
        return !TextUtils.isEmpty(savedDay) && dateToString(date, DAY_FORMAT).equals(savedDay);
    }

    // ---- permissions

    public static boolean checkLocationPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkBluetoothPermission(Context context) {
        return isGranted(context, Manifest.permission.BLUETOOTH);
    }

    public static boolean checkReadPhoneStatusPermission(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkReadWriteStoragePermission(Context context) {
        // Both read and write must be granted.
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True when every permission is held; otherwise asks the activity for the missing ones (the
     * answer arrives in its onRequestPermissionsResult with requestCode) and returns false.
     */
    public static boolean checkSystemPermission(Context context, Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        // Only the missing permissions are requested, so onRequestPermissionsResult lists those,
        // not all that were passed.
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The request is asynchronous. False means the user was asked, not that the permission was
        // refused.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- screen

    public static void keepScreenLongLightOn(Context context) {
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * As with keepScreenLongLightOn, the context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static void keepScreenLongLightOff(Context context) {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Sets the message and button text size (sp) of a dialog that is showing.
     */
    public static void setDialogFontSize(AlertDialog dialog, int size) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Missing views are skipped, e.g. a dialog with no message or no neutral button.
        if (message != null) {
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    /**
     * Applies the language chosen in the settings (zh_CN simplified, otherwise traditional) to the
     * context's resources and the application's.
     */
    public static void refreshLanguage(Context context) {
        String lang = PreferenceManager.getInstance(context.getApplicationContext()).getLang();
        // Any other value, none included, gives Traditional Chinese (zh_HK).
        Locale locale = "zh_CN".equals(lang) ? Locale.SIMPLIFIED_CHINESE : new Locale("zh", "HK");
        applyLocale(context.getResources(), locale);
        // The application's resources are updated too, so text read through the application
        // context follows the same language. This is skipped when the context already is the
        // application.
        if (context.getApplicationContext() != context) {
            applyLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void applyLocale(Resources res, Locale locale) {
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Changes this Resources object in place; it does not recreate screens that are already
        // shown.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    // ---- files

    /**
     * Folder for share cards, ending with "/": FGS/share on external storage.
     */
    public static String getImagePath() {
        // The trailing separator lets callers append a file name directly.
        return new File(Environment.getExternalStorageDirectory(), "FGS/share").getPath() + File.separator;
    }

    /**
     * Writes the bitmap as PNG to path + fileName, creating the folder.
     */
    public static void saveFile(Bitmap bitmap, String path, String fileName) throws IOException {
        File dir = new File(path);
        // mkdirs returning false after the existence check means the folder could not be made.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            // Closed even when compress throws.
            out.close();
        }
    }

    /**
     * Adds the bitmap to the phone's picture gallery.
     */
    public static void savePicture(Bitmap bitmap, Context context) {
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "FGS_" + System.currentTimeMillis(), null);
    }

    // ---- sharing

    /**
     * Opens the system share sheet with the text and/or the image file. With an action code and a
     * callback, the share also earns the user points for that action (the callback gets them).
     * The system sheet always lets the user edit, so hasEditPage changes nothing here.
     */
    public static void shareNative(Context context, String title, String text, String imagePath,
                                   boolean hasEditPage, String action, AddUserPointsCallBack callBack) {
        // The title serves as both the share-sheet title and the subject.
        share(context, title, title, text, imagePath, action, callBack);
    }

    /**
     * Like shareNative, with a separate title for the share sheet (chooserTitle) and for the
     * message (msgTitle).
     */
    public static void shareMsg(Context context, String chooserTitle, String msgTitle, String msgText, String imgPath,
                                boolean hasEditPage, String action, AddUserPointsCallBack callBack) {
        share(context, chooserTitle, msgTitle, msgText, imgPath, action, callBack);
    }

    private static void share(Context context, String chooserTitle, String subject, String text, String imagePath,
                              String action, AddUserPointsCallBack callBack) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(imagePath)) {
            // The file is handed over as a file:// URI, so StrictMode must let it leave the app.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // Points are requested as soon as the sheet opens, whether or not the user finishes
        // sharing: count 1, points 0.
        if (!TextUtils.isEmpty(action) && callBack != null) {
            addUserPoints(context, action, 1, 0, callBack);
        }
    }

    // ---- points

    /**
     * Asks the server to award points for an action (codes in AddScoreType). The callback gets
     * the awarded points (0 when the action earns nothing more) or a failure; awarded points are
     * added to the stored total and posted as a UserPoints event for the account page.
     */
    public static void addUserPoints(Context context, String action, int counts, int points,
                                     final AddUserPointsCallBack callBack) {
        // User id, session and language are read from the stored preferences at call time.
        final PreferenceManager pm = PreferenceManager.getInstance(context.getApplicationContext());
        ServiceFactory.getInstance().addUserPointsAPI()
                .addUserPoints(pm.getLoginUserId(), pm.getLoginSession(), pm.getLang(), action, counts, points)
                .enqueue(new Callback<Result<UserPoints>>() {
                    @Override
                    public void onResponse(Call<Result<UserPoints>> call, Response<Result<UserPoints>> response) {
                        Result<UserPoints> result = response.body();
                        // A missing body (such as an HTTP error), a non-zero error code or a
                        // missing result all count as failure.
                        if (result == null || result.getErrorCode() != 0 || result.getResult() == null) {
                            callBack.doFailed();
                            return;
                        }
                        UserPoints userPoints = result.getResult();
                        // Zero points change neither the stored total nor post an event, but the
                        // callback still gets success.
                        if (userPoints.getPoint() > 0) {
                            pm.setUserCounts(pm.getUserCounts() + userPoints.getPoint());
                            EventBus.getDefault().post(userPoints);
                        }
                        callBack.doSuccess(userPoints);
                    }

                    @Override
                    public void onFailure(Call<Result<UserPoints>> call, Throwable t) {
                        callBack.doFailed();
                    }
                });
    }

    /**
     * Asks the server for the points of the year's completed stamp collection; the callback gets
     * them as UserPoints.point (0 when there is nothing to award).
     */
    public static void getAnnualStampScore(Context context, final AddUserPointsCallBack callBack) {
        final PreferenceManager pm = PreferenceManager.getInstance(context.getApplicationContext());
        ServiceFactory.getInstance().addUserPointsAPI()
                .getAnnualStampScore(pm.getLoginUserId(), pm.getLoginSession(), pm.getLang())
                .enqueue(new Callback<Result<Integer>>() {
                    @Override
                    public void onResponse(Call<Result<Integer>> call, Response<Result<Integer>> response) {
                        Result<Integer> result = response.body();
                        if (result == null || result.getErrorCode() != 0 || result.getResult() == null) {
                            callBack.doFailed();
                            return;
                        }
                        // The server sends only a number. It is wrapped in UserPoints so both
                        // calls use one callback type.
                        UserPoints userPoints = new UserPoints();
                        userPoints.setPoint(result.getResult());
                        if (userPoints.getPoint() > 0) {
                            pm.setUserCounts(pm.getUserCounts() + userPoints.getPoint());
                            EventBus.getDefault().post(userPoints);
                        }
                        callBack.doSuccess(userPoints);
                    }

                    @Override
                    public void onFailure(Call<Result<Integer>> call, Throwable t) {
                        callBack.doFailed();
                    }
                });
    }

    /**
     * Tells the user that no points were added, and clears the flag that asked for this message.
     */
    public static void showAddScoreFailedDialog(Context context) {
        // Cleared before showing; the dialog is shown whether or not the flag was set.
        MyApplication.isShowAddScoreFailedDialog = false;
        new AlertDialog.Builder(context)
                .setMessage(R.string.add_score_failed)
                .setCancelable(false)
                .setPositiveButton(R.string.confim, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void startActivityToScorePage(Context context, String score, String showContext, int fromType) {
        context.startActivity(scorePageIntent(context, score, showContext, fromType));
    }

    public static void startActivityToScorePage(Context context, String score, String showContext, int fromType, int scenicId) {
        Intent intent = scorePageIntent(context, score, showContext, fromType);
        // Only this overload adds the scenic_spot_id extra.
        intent.putExtra("scenic_spot_id", scenicId);
        context.startActivity(intent);
    }

    private static Intent scorePageIntent(Context context, String score, String showContext, int fromType) {
        Intent intent = new Intent(context, ScorePageActivity.class);
        intent.putExtra("score", score);
        intent.putExtra("showContext", showContext);
        intent.putExtra("fromType", fromType);
        // A context that is not an activity needs a new task to start the score page.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    // ---- scenic spot cards

    /**
     * The server's cards that the card list can show: types 1 to 9 with at least one sub-item,
     * each given its button text (map for nearby cards, punch card for stamp games, start game
     * for the other games, the sub-item's title for web and panorama cards).
     */
    public static List<ScenicSpotCardViewBean> filterData(List<ScenicSpotCardViewBean> cards, Context context) {
        List<ScenicSpotCardViewBean> shown = new ArrayList<>();
        // Cards are changed in place, and the returned list holds the same objects.
        for (ScenicSpotCardViewBean card : cards) {
            int type = card.getType();
            // Types outside 1 to 9 and cards without sub-items are dropped, so get(0) below always
            // has an element.
            if (type < 1 || type > 9 || card.getSubList() == null || card.getSubList().isEmpty()) {
                continue;
            }
            if (type == 2) {
                card.setCardViewBtnStr(context.getString(R.string.see_map));
            } else if (type == 6 && card.getSubList().get(0).getType() == 3) {
                card.setCardViewBtnStr(context.getString(R.string.punch_card));
            } else if (type == 6 || type == 7 || type == 9) {
                card.setCardViewBtnStr(context.getString(R.string.game_start));
            } else if (type == 3 || type == 4) {
                // Types 3 and 4 take the first sub-item's title. Types 1, 5 and 8 keep the button
                // text they came with.
                card.setCardViewBtnStr(card.getSubList().get(0).getTitle());
            }
            shown.add(card);
        }
        return shown;
    }
}
