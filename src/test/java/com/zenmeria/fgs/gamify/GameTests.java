package com.zenmeria.fgs.gamify;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cp.unitylib.UnityInterfaceActivity;
import com.zenmeria.fgs.R;
import com.zenmeria.fgs.TestBackend;
import com.zenmeria.fgs.config.MyApplication;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.homepage.AppPageData;
import com.zenmeria.fgs.interaction.InteractiveGameActivity;
import com.zenmeria.fgs.server.ServiceFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared steps of the game tests: a signed-in guest, and Unity's side of the conversation. */
public final class GameTests {

    private GameTests() {
    }

    /** A new guest signed in on the stand-in server, with every permission the games ask for. */
    public static PreferenceManager guest() {
        TestBackend.signInGuest();
        MyApplication.isShowAddScoreFailedDialog = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        PreferenceManager pm = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        // With the register dialog off, a guest reaches the games without a prompt.
        pm.putIsShowGameRegisterDialog(false);
        return pm;
    }

    /** The interaction tab's card with this app page id, as the tab receives it. */
    public static AppPageData interactionPage(PreferenceManager pm, int appPageId) throws IOException {
        // Fails loudly when the page list lacks the id, rather than returning null.
        for (AppPageData page : ServiceFactory.getInstance().getLandingIntroduceAPI()
                .getListAppPage(pm.getLoginUserId(), pm.getLoginSession(), "2", pm.getLang()).execute().body().getResult()) {
            if (page.getAppPageId() == appPageId) {
                return page;
            }
        }
        throw new AssertionError("no page " + appPageId);
    }

    /** The interaction tab's games list, then the game with this title as the user taps it: the intent the list starts. */
    public static Intent startGameFromList(PreferenceManager pm, String title) throws IOException {
        // App page 13 is the games list InteractiveGameActivity reads from "page_data".
        Intent intent = new Intent().putExtra("page_data", interactionPage(pm, 13));
        InteractiveGameActivity list = Robolectric.buildActivity(InteractiveGameActivity.class, intent).setup().get();
        final RecyclerView games = list.findViewById(R.id.rv_game);
        TestBackend.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return games.getAdapter().getItemCount() > 0;
            }
        });
        for (int i = 0; i < games.getAdapter().getItemCount(); i++) {
            // Scrolling and idling bind row i. A row never bound has no view holder and would
            // throw.
            games.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = games.findViewHolderForAdapterPosition(i).itemView;
            if (title.equals(((TextView) row.findViewById(R.id.tv_game_name)).getText().toString())) {
                row.performClick();
                // Only the first matching title is tapped. With no match nothing is clicked.
                break;
            }
        }
        return TestBackend.nextStarted(list);
    }


    /** A message from Unity, delivered as Unity delivers it to the activity it was given. */
    public static void unity(String key, String msg) {
        ((UnityInterfaceActivity) UnityInterfaceActivity.ctx).UnitySendMessage_AOS(key + "\\?/" + msg);
        // Runs whatever the message posted to the main thread before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the app has sent Unity a message starting with this text ("key\?/msg"). */
    public static boolean sentToUnity(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            // Matches anywhere in a UnityPlayer log line, so a prefix of key and message is
            // enough.
            if (item.msg.contains("UnityRecieveMessage(" + message)) {
                return true;
            }
        }
        return false;
    }

    /** A screenshot file as Unity writes one. */
    public static String screenshot() throws IOException {
        // Same file name each call, so a later screenshot overwrites the earlier one.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap. PNG is lossless, so the quality of 100 has no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
