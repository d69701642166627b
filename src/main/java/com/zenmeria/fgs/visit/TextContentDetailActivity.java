/*
 * Shows a title and body of text from the intent in one of two layouts. When the "type" extra is
 * "notification", the toolbar shows the "title" extra and the body shows "content", with the
 * in-page title and divider hidden. Otherwise the TITLE and CONTENT extras fill the in-page title
 * and body, and the toolbar shows a fixed scenic-spots string. ToolBarTitle is set only in
 * findView, so setupToolBar relies on findView having run first.
 */
package com.zenmeria.fgs.visit;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.config.CommonActivity;

public class TextContentDetailActivity extends CommonActivity {
    public static final String CONTENT = "more_content";
    public static final String TITLE = "more_title";
    private TextView car_title, car_content;
    private String ToolBarTitle;

    private View view_line;


    @Override
    public void setOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.scenic_spots_textcontent_detail);
    }

    @Override
    public void setOnDestroy() {

    }

    @Override
    public void findView() {
        car_title = findViewById(R.id.car_title);
        car_content = findViewById(R.id.car_content);
        view_line = findViewById(R.id.view_line);

        // The null check comes first, so an intent without "type" takes the default layout instead
        // of failing on equals.
        if (getIntent().getStringExtra("type") != null &&getIntent().getStringExtra("type").equals("notification")) {
            ToolBarTitle = getIntent().getStringExtra("title");
            car_title.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            car_content.setText(getIntent().getStringExtra("content"));
        } else {
            String title = getIntent().getStringExtra(TextContentDetailActivity.TITLE);
            String content = getIntent().getStringExtra(TextContentDetailActivity.CONTENT);
            car_title.setText(title);
            // Eight leading spaces indent the first line of the body.
            car_content.setText("        " + content);
            ToolBarTitle = getString(R.string.scenic_spots_title);
        }
    }

    @Override
    public void setupToolBar(Toolbar toolbar, TextView toolbar_text) {
        toolbar.setNavigationIcon(R.drawable.btn_back_gold);
        toolbar_text.setText(ToolBarTitle);
    }

    @Override
    public void setOnLeftActionBtnListener(View v) {
        onBackPressed();
    }

    @Override
    public void setRightActionBtn(MenuItem item) {
        item.setIcon(R.drawable.btn_blank);
        item.setEnabled(false);
    }

    @Override
    public boolean onOptionsMenuItemSelected(MenuItem item) {
        return false;
    }
}
