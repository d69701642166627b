/*
 * Row callbacks for switch toggles and taps, implemented by PracticeAlarmActivity.
 */
package com.zenmeria.fgs.practice;

import android.view.View;

interface PracticeAItemListener {
    //点击开关
    void OnSwitchClickListener(View view, int position, boolean isChecked);
    void OnItemClickListener(View view, int position);
}
