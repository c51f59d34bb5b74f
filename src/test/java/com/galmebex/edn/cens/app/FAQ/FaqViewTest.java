/*
 * Builds the FAQ activity and checks the list size and the answer toggle on the first row.
 */
package com.galmebex.edn.cens.app.FAQ;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmebex.edn.cens.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The FAQ lists seven rows; a title tap expands its answer and a second tap collapses it. */
@RunWith(RobolectricTestRunner.class)
public class FaqViewTest {

    @Test
    public void titleTapExpandsAndCollapsesAnswer() {
        FAQ_view faq = Robolectric.buildActivity(FAQ_view.class).setup().get();
        // Idling runs pending layout, so the list has laid-out children to read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = faq.findViewById(R.id.recycler_view);
        assertEquals(7, list.getAdapter().getItemCount());
        // Child 0 is the top row, adapter position 0, since the list has not been scrolled.
        View row = list.getChildAt(0);
        // The answer view is fetched once and rechecked after each click, so the toggle must
        // change that same view in place.
        View answer = row.findViewById(R.id.content_text);
        assertEquals(View.GONE, answer.getVisibility());
        row.findViewById(R.id.title_text).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        row.findViewById(R.id.title_text).performClick();
        assertEquals(View.GONE, answer.getVisibility());
    }
}
