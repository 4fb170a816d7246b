package com.talrotia.library.components;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The masked market value of the portfolio header (hide, update while hidden, show). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransTextViewTest {

    @Test
    public void aValueSetWhileHiddenShowsWhenUnmasked() {
        TransTextView view = new TransTextView(RuntimeEnvironment.getApplication());
        view.setText("1,000.00");
        view.hideValue();
        assertEquals("****", view.getText().toString());
        view.setText("2,000.00");
        assertEquals("****", view.getText().toString());
        view.showValue();
        assertEquals("2,000.00", view.getText().toString());
    }

    @Test
    public void locationNamesBecomeGravity() {
        TransTextView view = new TransTextView(RuntimeEnvironment.getApplication());
        view.setLocation("right|center_vertical");
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, view.getGravity() & (Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }
}
