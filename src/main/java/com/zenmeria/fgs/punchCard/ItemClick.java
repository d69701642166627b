/*
 * Callback for a tapped footprint row, giving its view, position and bean.
 */
package com.zenmeria.fgs.punchCard;

import android.view.View;

public interface ItemClick {
    void onItemClick(View view, int position, FootStampBean footStampBean);
}
