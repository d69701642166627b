/*
 * Robolectric test of the check-code widget that types into its first child EditText and counts
 * calls to the completion listener. Three characters must not report completion. Setting five
 * characters must report it exactly once and leave the widget's text cut to the first four, AB12.
 */
package com.zenmeria.fgs.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckCodeEditTextTest {

    @Test
    public void reportsCompleteCodeAtFourthCharacterOnly() {
        CheckCodeEditText view = new CheckCodeEditText(RuntimeEnvironment.getApplication());
        // A one-element array holds the count so the anonymous listener can change it.
        final int[] finished = new int[1];
        view.addCompleteListener(new CheckCodeCompleteListener() {
            @Override
            public void checkCodeFinish() {
                finished[0]++;
            }
        });
        EditText field = (EditText) view.getChildAt(0);

        field.setText("AB1");
        assertEquals(0, finished[0]);
        field.setText("AB12X");

        assertEquals(1, finished[0]);
        assertEquals("AB12", view.getText());
    }
}
