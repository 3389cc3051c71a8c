/*
 * Drives the intro activity through its slides by pressing the bar's next button until it hides,
 * then checks the last slide and that done or skip finishes the activity. The helpers reach views
 * by position under the content root: child 0 holds the slide text and child 1 the button bar.
 */
package com.eldarex.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldarex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help intro as the main screen's help item starts it. */
@RunWith(RobolectricTestRunner.class)
public class MyIntroTest {

    /**
     * Builds the activity through setup and visible, so the bar buttons report real visibility.
     * The intent carries no extras.
     */
    private MyIntro start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyIntro.class);
        return Robolectric.buildActivity(MyIntro.class, intent).setup().visible().get();
    }

    /** The intro's bar: skip, page counter, next, done. */
    private View button(MyIntro intro, int index) {
        // Takes the layout root's second child as the bar. The tests use index 0 for skip, 2 for
        // next and 3 for done.
        ViewGroup root = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) root.getChildAt(1)).getChildAt(index);
    }

    private String slideText(MyIntro intro) {
        ViewGroup root = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        // Takes the slide container's first child as the title TextView.
        return ((TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void walksThroughSlidesAndFinishesOnDone() {
        MyIntro intro = start();
        assertEquals(intro.getString(R.string.help1_title), slideText(intro));
        // Starts at 1 to count the first slide, so each next press adds one and twelve presses
        // reach 13.
        int pages = 1;
        // Next hides on the last slide, which ends the loop. If it never hid, the loop would not
        // end.
        while (button(intro, 2).getVisibility() == View.VISIBLE) {
            button(intro, 2).performClick();
            pages++;
        }
        assertEquals(13, pages);
        // The thirteenth page carries the help11 title, so page numbers and string numbers do not
        // match one to one.
        assertEquals(intro.getString(R.string.help11_title), slideText(intro));
        // Checked before done is pressed, so the finish is shown to come from done and not from
        // paging.
        assertFalse(intro.isFinishing());
        button(intro, 3).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void skipFinishes() {
        MyIntro intro = start();
        // Skip is already shown on the first slide.
        assertEquals(View.VISIBLE, button(intro, 0).getVisibility());
        button(intro, 0).performClick();
        assertTrue(intro.isFinishing());
    }
}
