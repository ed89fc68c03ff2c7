/*
 * Checks the saved-records screen reached from MainActivity's record menu item. openRecords starts
 * a fresh MainActivity, takes the intent its menu fires and launches ActivityRecord with it. One
 * test expects the no-record message on an empty store. The other saves two matches through
 * playAndSave, each in its own MainActivity, then steps through them with the previous and next
 * buttons, expecting a toast at either end.
 */
package bupt.tobbi.scoreit.activity;

import static bupt.tobbi.scoreit.activity.MainActivityTest.playAndSave;
import static bupt.tobbi.scoreit.activity.MainActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import bupt.tobbi.scoreit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecordTest {

	private static ActivityRecord openRecords() {
		MainActivity activity = start();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_record));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityRecord.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivityRecord.class, intent).setup().get();
	}

	private static String detail(ActivityRecord records) {
		return ((TextView) records.findViewById(R.id.rec_textView_detail_info)).getText().toString();
	}

	@Test
	public void withNoRecordItSaysSo() {
		ActivityRecord records = openRecords();
		assertEquals(records.getString(R.string.record_view_no_record), detail(records));
	}

	@Test
	public void savedMatchesOutliveARestartAndAreSteppedThrough() throws Exception {
		playAndSave("火箭", "湖人");
		playAndSave("公牛", "凯尔特人");
		ActivityRecord records = openRecords(); // the app started again
		View previous = records.findViewById(R.id.rec_btn_previous);
		View next = records.findViewById(R.id.rec_btn_next);

		assertTrue(((TextView) records.findViewById(R.id.rec_textView_info_top)).getText().toString()
				.matches("\\d{4}年\\d\\d月\\d\\d日   \\d\\d:\\d\\d:\\d\\d"));
		// playAndSave gives the first team 1, 2 and 3 points and the second team 2, so the totals
		// are 6:2 with one shot of each kind for A and a single two-pointer for B; the earliest
		// saved match is shown first.
		assertEquals("火箭 [VS] 湖人\n\n总    分：6:2\n\n两分球：1:1\n三分球：1:0\n一分球：1:0", detail(records));
		previous.performClick();
		assertEquals("前面没有记录了，亲", ShadowToast.getTextOfLatestToast());

		next.performClick();
		assertTrue(detail(records).startsWith("公牛 [VS] 凯尔特人"));
		// Past the last record, the next button only shows a toast and leaves the second match on
		// screen, as the following asserts check.
		next.performClick();
		assertEquals("后面没有记录了，亲", ShadowToast.getTextOfLatestToast());
		assertTrue(detail(records).startsWith("公牛 [VS] 凯尔特人"));

		previous.performClick();
		assertTrue(detail(records).startsWith("火箭 [VS] 湖人"));
	}
}
