/*
 * Wraps one EditText that fills the frame and is configured once in the constructor. A TextWatcher
 * on it calls the registered CheckCodeCompleteListener whenever the text reaches CODE_LENGTH.
 * getText reads the field's current contents as a String.
 */
package com.zenmeria.fgs.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Entry of a four-character code in one centred, widely spaced field. When the fourth character is
 * typed the listener is told that the code is complete.
 */
public class CheckCodeEditText extends FrameLayout {

    /**
     * Also feeds the LengthFilter, so the field never holds more than this many characters.
     */
    public static final int CODE_LENGTH = 4;

    private final EditText editText;
    /**
     * Only one listener is kept, and it stays null until addCompleteListener is called.
     */
    private CheckCodeCompleteListener completeListener;

    public CheckCodeEditText(Context context) {
        // Delegates with no attributes, so both constructors build the same field.
        this(context, null);
    }

    public CheckCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setGravity(Gravity.CENTER);
        editText.setSingleLine(true);
        editText.setTextSize(24);
        editText.setLetterSpacing(1f);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Input past four characters is truncated: pasting "ABCDEF" keeps "ABCD", so the length
        // check below sees exactly 4.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each edit that leaves exactly four characters. Deleting one and typing
                // it again fires a second time, and text set from code counts too. Without a
                // listener nothing happens.
                if (s.length() == CODE_LENGTH && completeListener != null) {
                    completeListener.checkCodeFinish();
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The characters typed so far.
     */
    public String getText() {
        return editText.getText().toString();
    }

    public void addCompleteListener(CheckCodeCompleteListener listener) {
        // Replaces any earlier listener, and passing null stops notifications.
        this.completeListener = listener;
    }
}
