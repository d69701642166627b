/*
 * Shows a ViewPager of five tutorial pages, each built from the same index in two parallel string
 * arrays and an icon array, with one button that steps forward and shows the done label on the
 * last page. isTutorial is set in setOnCreate and is read by finishTutorial and the menu hook, so
 * first-run mode and Settings mode differ only there. Leaving by the last button, the back arrow
 * or the register item always finishes this screen.
 */
package com.zenmeria.fgs.setting;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;
import com.zenmeria.fgs.config.PreferenceManager;
import com.zenmeria.fgs.login.RegisterActivity;
import com.zenmeria.fgs.main.MainActivity;

/**
 * App tutorial: one page per bottom tab. From Settings ("is_tutorial" false) the last button just
 * closes it; as the first-run tutorial ("is_tutorial" true) it marks the tutorial as seen and goes
 * to MainActivity, and offers registration in the tutorial flow.
 */
public class SettingAppTutorialActivity extends CommonActivity {

    /**
     * PAGE_TITLES and PAGE_TEXTS are parallel: index i gives page i's title and text, and
     * PAGE_TITLES.length sets the page count, so both arrays and main_tab_res must keep the same
     * order and length.
     */
    private static final int[] PAGE_TITLES = {R.string.tab_visit, R.string.tab_interaction,
            R.string.tab_practice, R.string.calendar, R.string.tab_myAccount};
    private static final int[] PAGE_TEXTS = {R.string.tutorial_visit, R.string.tutorial_interaction,
            R.string.tutorial_practice, R.string.tutorial_calendar, R.string.tutorial_mine};

    private boolean isTutorial;
    private ViewPager pager;
    private Button nextBtn;

    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_app_tutorial_activity);
        // Defaults to false when the extra is absent, so a plain launch behaves as the Settings
        // version.
        isTutorial = getIntent().getBooleanExtra("is_tutorial", false);
    }

    @Override
    public void findView() {
        pager = findViewById(R.id.tutorialPager);
        nextBtn = findViewById(R.id.tutorialBtn);
        pager.setAdapter(new TutorialAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the button label right when the page changes by a swipe as well as by the
                // button.
                updateButton();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five titles, a tap on pages 0 to 3 moves one page forward and a tap on page
                // 4 ends the tutorial.
                if (pager.getCurrentItem() < PAGE_TITLES.length - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                } else {
                    finishTutorial();
                }
            }
        });
        // Sets the label for the starting page directly, since the listener above only runs when
        // the page changes.
        updateButton();
    }

    private void updateButton() {
        // True only at index PAGE_TITLES.length - 1, which is 4 with five pages.
        boolean last = pager.getCurrentItem() == PAGE_TITLES.length - 1;
        nextBtn.setText(last ? R.string.tutorial_done : R.string.tutorial_next);
    }

    private void finishTutorial() {
        if (isTutorial) {
            // Cleared before leaving so the first-run tutorial is not shown again; from Settings
            // the stored flag is left alone.
            PreferenceManager.getInstance(getApplicationContext()).setIsShowTutorial(false);
            startActivity(new Intent(this, MainActivity.class));
        }
        // Runs in both modes, so from Settings the tutorial simply closes.
        finish();
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView titleTextView) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        titleTextView.setText(getString(R.string.tutorial_title));
    }

    @Override
    public void setOnLeftActionBtnListener(View view) {
        // The back arrow ends the tutorial the same way as the last button, including marking it
        // as seen in first-run mode.
        finishTutorial();
    }

    @Override
    public void setRightActionBtn(MenuItem menuItem) {
        // Only the first-run tutorial offers registration; from Settings the item is hidden.
        if (isTutorial) {
            menuItem.setTitle(getString(R.string.register));
        } else {
            menuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.right_menu_btn) {
            // Registering also counts as having seen the tutorial, so the flag is cleared here as
            // well, and is_tutorial true is passed on to RegisterActivity.
            PreferenceManager.getInstance(getApplicationContext()).setIsShowTutorial(false);
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("is_tutorial", true);
            startActivity(intent);
            finish();
            return true;
        }
        // Any other item is left unhandled.
        return false;
    }

    @Override
    public void setOnDestroy() {
    }

    /**
     * Builds each page on demand from its position; pages are plain Views, so the View itself is
     * the key that isViewFromObject compares by identity.
     */
    private class TutorialAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.setting_app_tutorial_page, container, false);
            // main_tab_res is read at the same index; an entry it lacks gives 0, the default
            // passed below.
            TypedArray icons = getResources().obtainTypedArray(R.array.main_tab_res);
            ((ImageView) page.findViewById(R.id.tutorialIcon)).setImageResource(icons.getResourceId(position, 0));
            // Recycled right after the one id is read, so no TypedArray is held per page.
            icons.recycle();
            ((TextView) page.findViewById(R.id.tutorialTitle)).setText(PAGE_TITLES[position]);
            ((TextView) page.findViewById(R.id.tutorialText)).setText(PAGE_TEXTS[position]);
            // PagerAdapter leaves adding the page to instantiateItem; the returned View is what
            // destroyItem later receives.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // object is the View returned by instantiateItem for this position.
            container.removeView((View) object);
        }
    }
}
