/*
 * Shows one TravelsNoteBean passed as a Serializable extra: its photo through Fresco, then its
 * title, date and text. The flag read in setOnCreate decides what back does: when it is set, back
 * first opens MainActivity asking it to show the travel notes, then finishes this screen. The
 * toolbar's back arrow takes the same path through onBackPressed.
 */
package com.zenmeria.fgs.travelsNote;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.zenmeria.fgs.main.MainActivity;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One travel note ("travel_note_detail"). Opened right after posting ("is_need_jump_to_travels"),
 * leaving it goes to the travel notes page of My Account.
 */
public class TravelsNoteDetailActivity extends CommonActivity {

    public static final String TRAVEL_NOTE_DETAIL = "travel_note_detail";

    private TravelsNoteBean note;
    private boolean isNeedJumpToTravels;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.travels_note_detail_activity);
        // Null when the extra is missing; findView then leaves every view as laid out.
        note = (TravelsNoteBean) getIntent().getSerializableExtra(TRAVEL_NOTE_DETAIL);
        isNeedJumpToTravels = getIntent().getBooleanExtra(MainActivity.IS_NEED_JUMP_TO_TRAVELS, false);
    }

    @Override
    public void findView() {
        if (note == null) {
            return;
        }
        SimpleDraweeView image = findViewById(R.id.travelsNoteDetailImg);
        // Uri.parse fails on null, so a note without a photo address leaves the image unset.
        if (note.getPhotoUrl() != null) {
            new FrescoImagePresenter().onPresentImage(image, Uri.parse(note.getPhotoUrl()));
        }
        ((TextView) findViewById(R.id.travelsNoteDetailTitle)).setText(note.getTitle());
        ((TextView) findViewById(R.id.travelsNoteDetailDate)).setText(note.getPhotoDate());
        ((TextView) findViewById(R.id.travelsNoteDetailContent)).setText(note.getTextContent());
    }

    @Override
    public void onBackPressed() {
        if (isNeedJumpToTravels) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and closes what
            // lies above it instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(MainActivity.IS_NEED_JUMP_TO_TRAVELS, true);
            startActivity(intent);
        }
        // Runs in both cases, so this screen always closes after any jump.
        super.onBackPressed();
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(getString(R.string.accountTab_travels));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        // Blank and disabled, so the right slot shows nothing and cannot be selected.
        menuItem.setIcon(R.drawable.btn_blank);
        menuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void setOnDestroy() {
    }
}
