/*
 * Tracks whether the screen is stopped, runs a permission request flow that reports back through a
 * PermissionCallBack, and shows a two-button dialog for the first card of a beacon card list.
 * baseRequestPermission leaves out permissions already held, keeps the callback and asks for the
 * rest under one request code. onRequestPermissionsResult matches that code, clears the stored
 * callback and reports a grant or a denial. The beacon dialog is held in one field, so a new
 * dialog replaces the old one and onDestroy can close it. Subclasses react through the two empty
 * click hooks, and the Later path also posts a TryBeaconCardLater event on the default EventBus.
 */
package com.zenmeria.fgs.config;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.main.MessageEvent;
import com.zenmeria.fgs.main.MessageEventType;
import com.zenmeria.fgs.server.model.BeaconCardDetail;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: knows whether it is stopped, asks for runtime permissions and shows the
 * beacon card dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Links onRequestPermissionsResult to baseRequestPermission; results that carry any other code
     * are ignored here.
     */
    private static final int REQUEST_CODE_BASE_PERMISSION = 4001;

    /**
     * Set to false in onStart and to true in onStop and onDestroy, so it reads false before the
     * first onStart.
     */
    private boolean isStop;
    /**
     * Only one beacon dialog is held at a time; dismissBeaconDialog closes it and clears this
     * reference.
     */
    private AlertDialog beaconDialog;
    /**
     * Holds the callback of the pending request. Only one is kept, so a second request made before
     * the first answer replaces it, and the first callback is never called.
     */
    private PermissionCallBack permissionCallBack;

    /**
     * Answer of baseRequestPermission.
     */
    public interface PermissionCallBack {
        /**
         * Receives the caller's full array when nothing was missing, or otherwise the array the
         * system answered for.
         */
        void permGrant(String[] perms);

        /**
         * Receives only the permissions that were refused, and an empty array when the system
         * returned no results.
         */
        void permDeny(String[] perms);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        // Set before super so that any code running during teardown already sees the screen as
        // stopped.
        isStop = true;
        // Closes the dialog before the window goes away, so it does not outlive the activity.
        dismissBeaconDialog();
        super.onDestroy();
    }

    /**
     * True once the screen has stopped; network callbacks use it to skip UI work.
     */
    public boolean isStop() {
        return isStop;
    }

    /**
     * Grants at once when every permission is held; otherwise asks for the missing ones. When the
     * system wants a rationale, tips is shown first.
     */
    public void baseRequestPermission(String[] perms, PermissionCallBack callBack, String tips) {
        // Collects only the permissions not yet granted. For example, asking for CAMERA and
        // RECORD_AUDIO while CAMERA is already held requests RECORD_AUDIO alone.
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            // Answers synchronously, before this method returns, and passes the caller's own
            // array. An empty perms array also ends up here.
            callBack.permGrant(perms);
            return;
        }
        // Stored only when a system request follows, so that the result handler can find it.
        permissionCallBack = callBack;
        final String[] request = missing.toArray(new String[0]);
        // A rationale is shown when any one of the missing permissions needs it.
        boolean showRationale = false;
        for (String perm : request) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                showRationale = true;
            }
        }
        // When tips is null, the system prompt appears straight away even if a rationale is due.
        if (showRationale && tips != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.take_care)
                    .setMessage(tips)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog cannot be cancelled, so this button is the only way
                            // forward, and it sends the request.
                            ActivityCompat.requestPermissions(BaseActivity.this, request, REQUEST_CODE_BASE_PERMISSION);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, request, REQUEST_CODE_BASE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with another request code, or with no pending callback, are passed over.
        if (requestCode != REQUEST_CODE_BASE_PERMISSION || permissionCallBack == null) {
            return;
        }
        PermissionCallBack callBack = permissionCallBack;
        // Cleared before the callback is called, so a callback that starts a new request can store
        // its own.
        permissionCallBack = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result entry counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // An empty result, which the system returns when the request is cancelled, is reported as
        // a denial with an empty array.
        if (denied.isEmpty() && permissions.length > 0) {
            callBack.permGrant(permissions);
        } else {
            callBack.permDeny(denied.toArray(new String[0]));
        }
    }

    /**
     * Message telling the user which permissions the feature needs.
     */
    public String getPermissionTips(String[] perms) {
        // Removes duplicate names, so asking for both read and write storage shows the storage
        // name once.
        List<String> names = new ArrayList<>();
        for (String perm : perms) {
            String name = getPermissionName(perm);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        // Joins the names with the ideographic comma and puts them into the permission_need_tips
        // format. For example, CAMERA followed by RECORD_AUDIO gives the camera name, then the
        // microphone name.
        return String.format(getString(R.string.permission_need_tips), TextUtils.join("、", names));
    }

    private String getPermissionName(String perm) {
        if (Manifest.permission.CAMERA.equals(perm)) {
            return getString(R.string.permission_name_camera);
        } else if (Manifest.permission.RECORD_AUDIO.equals(perm)) {
            return getString(R.string.permission_name_microphone);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(perm)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm)) {
            return getString(R.string.permission_name_storage);
        } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(perm)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(perm)) {
            return getString(R.string.location);
        }
        // A permission without a name resource is shown as its raw permission string.
        return perm;
    }

    /**
     * Shows the first beacon card of the list; Start and Later hand the whole list to the
     * matching hook.
     */
    public void showBeaconsDialog(final List<BeaconCardDetail> beaconCardDetails) {
        // Shows nothing for a null or empty list, or while the screen is finishing.
        if (beaconCardDetails == null || beaconCardDetails.isEmpty() || isFinishing()) {
            return;
        }
        // Closes any earlier dialog first, so only one is on screen.
        dismissBeaconDialog();
        BeaconCardDetail detail = beaconCardDetails.get(0);
        beaconDialog = new AlertDialog.Builder(this)
                .setTitle(detail.getPopTitle())
                .setMessage(detail.getPopTextContent())
                .setPositiveButton(R.string.beacon_dialog_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Start hook receives every card in the list, not only the one shown.
                        onBeaconDialogStartClick(beaconCardDetails);
                    }
                })
                .setNegativeButton(R.string.beacon_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tryBeaconCardsLater(beaconCardDetails);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog, for example with Back, takes the same path as
                        // Later.
                        tryBeaconCardsLater(beaconCardDetails);
                    }
                })
                .create();
        beaconDialog.show();
    }

    /**
     * Later (or dismissing the dialog) keeps the cards and tells every screen to offer them again.
     */
    private void tryBeaconCardsLater(List<BeaconCardDetail> beaconCardDetails) {
        // The subclass hook runs before the event is posted.
        onBeaconDialogLaterClick(beaconCardDetails);
        MessageEvent event = new MessageEvent();
        event.setMessageEventType(MessageEventType.TryBeaconCardLater);
        event.setBeaconCardsDetail(beaconCardDetails);
        // Every subscriber to the default bus receives the same list instance that was shown here.
        EventBus.getDefault().post(event);
    }

    public void hideBeaconDialog() {
        dismissBeaconDialog();
    }

    private void dismissBeaconDialog() {
        // The dialog is dismissed only while it is showing, but the reference is always cleared.
        if (beaconDialog != null && beaconDialog.isShowing()) {
            beaconDialog.dismiss();
        }
        beaconDialog = null;
    }

    /**
     * Empty hook; a subclass overrides it to act on Start.
     */
    public void onBeaconDialogStartClick(List<BeaconCardDetail> beaconCardDetailList) {
    }

    /**
     * Empty hook that runs on Later and on cancel, before the event goes out.
     */
    public void onBeaconDialogLaterClick(List<BeaconCardDetail> beaconCardDetailList) {
    }
}
