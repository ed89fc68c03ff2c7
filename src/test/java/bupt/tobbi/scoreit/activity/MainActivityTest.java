/*
 * Drives MainActivity under Robolectric through a whole match: starting and pausing the clock,
 * quarter and match ends, scoring and undo on the two PointUnit children, the team-name dialog,
 * the reset and about menu items, and saving on the second back press. The static helpers are
 * shared with ActivityRecordTest, which builds its records through playAndSave. Private fields are
 * written by reflection to bring the clock close to a quarter end, and waitFor pumps the main
 * looper so timer updates reach the views before anything is asserted.
 */
package bupt.tobbi.scoreit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import bupt.tobbi.scoreit.R;
import bupt.tobbi.scoreit.utils.PointUnit;
import bupt.tobbi.scoreit.utils.ScoreItShare;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup runs the activity through create, start and resume, so the score widgets exist and
	 * ScoreItShare holds the screen metrics before any helper touches them.
	 */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Index 0 is team A's widget and 1 is team B's; the cast relies on the score layout's children
	 * being PointUnits.
	 */
	static PointUnit unit(MainActivity activity, int team) {
		return (PointUnit) ((LinearLayout) activity.findViewById(R.id.LinearLayout_score)).getChildAt(team);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(MainActivity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	static void clickClock(MainActivity activity) {
		activity.findViewById(R.id.btn_pause_resume).performClick();
	}

	/**
	 * The dialog is taken as the latest one shown, so it must be the one the edit-teams click just
	 * opened; pressing its okay button applies or refuses the names.
	 */
	static void setNames(MainActivity activity, String a, String b) {
		click(activity.getWindow().getDecorView(), R.id.btn_edit_teams);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText_team1)).setText(a);
		((EditText) dialog.findViewById(R.id.editText_team2)).setText(b);
		dialog.findViewById(R.id.btn_dlg_edit_okay).performClick();
	}

	/** Presses back twice; the second press saves and ends in System.exit, which is stopped here. */
	static void pressBackTwice(MainActivity activity) throws Exception {
		// Forcing isExit to false makes this press the first of the pair, so it only shows the
		// exit warning toast.
		setField(activity, "isExit", false);
		activity.onBackPressed();
		assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
		// System.exit would end the test JVM, so this manager turns the exit into a
		// SecurityException; checkPermission is left empty so every other permission check still
		// passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onBackPressed();
			fail("the second back press exits");
		} catch (SecurityException expected) {
			// When the exit is attempted, the activity is already finishing.
			assertTrue(activity.isFinishing());
		} finally {
			// Removed in finally so that a failed assertion does not leave exits blocked for later
			// tests.
			System.setSecurityManager(null);
		}
	}

	/** Saves a match of A and B, A scoring 1, 2 and 3 points and B scoring 2. */
	static void playAndSave(String a, String b) throws Exception {
		MainActivity activity = start();
		setNames(activity, a, b);
		// The clock must be started first, or the widgets refuse the points and only show a toast.
		clickClock(activity);
		click(unit(activity, 0), R.id.btn_one_point);
		click(unit(activity, 0), R.id.btn_two_points);
		click(unit(activity, 0), R.id.btn_three_points);
		click(unit(activity, 1), R.id.btn_two_points);
		// Both teams are named and both have scored, so the second back press stores the match
		// with totals 6:2.
		pressBackTwice(activity);
	}

	/**
	 * The field is always looked up on MainActivity, so target must be a MainActivity;
	 * getDeclaredField finds private fields and setAccessible lets them be written.
	 */
	static void setField(Object target, String name, Object value) throws Exception {
		Field field = MainActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Runs what the match timer posts to the main thread until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds in all; each round first runs what the
		// timer has posted to the main looper, because those updates reach the views only when the
		// looper idles.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	@Test
	public void startShowsBothTeamsAtZero() throws Exception {
		MainActivity activity = start();
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.LinearLayout_score)).getChildCount());
		assertEquals("0", text(unit(activity, 0), R.id.txtview_points));
		assertEquals("0", text(unit(activity, 1), R.id.txtview_points));
		assertTrue(ScoreItShare.displayWidth > 0);
		// Reading a byte from the raw ding resource shows that the sound file is packaged and
		// readable.
		assertTrue(activity.getResources().openRawResource(R.raw.ding).read() >= 0);
		// A null time at position 0 means no match has been saved yet.
		assertNull(MainActivity.siDB.getData(0)[0]);
	}

	@Test
	public void clockCountsPausesAndResumes() throws Exception {
		MainActivity activity = start();
		clickClock(activity);
		assertEquals("比赛开始！", ShadowToast.getTextOfLatestToast());
		assertEquals("暂停", text(activity, R.id.btn_pause_resume));
		// The quarter clock counts down from 12:00, so two seconds of play leave it at 11:58.
		waitFor(() -> text(activity, R.id.textView_dis_cost_time).equals("00:02"));
		assertEquals("11:58", text(activity, R.id.textView_dis_cur_quater));

		clickClock(activity);
		assertEquals("继续", text(activity, R.id.btn_pause_resume));
		View pauseHint = activity.findViewById(R.id.textView_pause_time_hint);
		assertEquals(View.VISIBLE, pauseHint.getVisibility());
		// While paused, a separate pause counter counts up and the quarter clock stays at 11:58.
		waitFor(() -> text(activity, R.id.textView_pause_time_hint).equals("已暂停：00:01"));
		assertEquals("11:58", text(activity, R.id.textView_dis_cur_quater));

		clickClock(activity);
		assertEquals("暂停", text(activity, R.id.btn_pause_resume));
		assertEquals(View.INVISIBLE, pauseHint.getVisibility());
		waitFor(() -> text(activity, R.id.textView_dis_cur_quater).equals("11:57"));
	}

	@Test
	public void quartersEndTheMatchAndTheLastMinuteCannotPause() throws Exception {
		MainActivity activity = start();
		clickClock(activity);
		waitFor(() -> text(activity, R.id.textView_dis_cost_time).equals("00:02"));
		// 719 is one second short of a 12:00 quarter, so the next tick ends quarter 1; waiting for
		// 00:02 first places this write just after a tick.
		setField(activity, "solidTimeCost", 719); // just after a tick, before the next
		waitFor(() -> "第1节比赛结束！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("继续", text(activity, R.id.btn_pause_resume));
		assertEquals("第02节：", text(activity, R.id.textView_hint_cur_quarter));
		assertEquals("12:00", text(activity, R.id.textView_dis_cur_quater));

		// Resuming quarter 2 and waiting until the elapsed time changes again places the next
		// write just after a tick.
		clickClock(activity);
		String cost = text(activity, R.id.textView_dis_cost_time);
		waitFor(() -> !text(activity, R.id.textView_dis_cost_time).equals(cost));
		// 2879 is one second short of four 12:00 quarters, so the next tick ends the whole match.
		setField(activity, "solidTimeCost", 2879);
		waitFor(() -> "整场比赛结束！".equals(ShadowToast.getTextOfLatestToast()));

		// The clock is now in the last minute, so the pause is refused with a toast, the button
		// keeps its pause label and the quarter time turns red.
		clickClock(activity);
		assertEquals("比赛最后一分钟不能暂停！", ShadowToast.getTextOfLatestToast());
		assertEquals("暂停", text(activity, R.id.btn_pause_resume));
		assertEquals(activity.getResources().getColor(R.color.red),
				((TextView) activity.findViewById(R.id.textView_dis_cur_quater)).getCurrentTextColor());
	}

	@Test
	public void teamsScoreAndUndoOnlyAfterTheStart() {
		MainActivity activity = start();
		PointUnit teamA = unit(activity, 0);
		// Before the clock starts, the widget's isEnabled is false, so the press only shows a
		// toast and the total stays 0.
		click(teamA, R.id.btn_three_points);
		assertEquals(activity.getString(R.string.txt_scoring_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals("0", text(teamA, R.id.txtview_points));

		clickClock(activity);
		click(teamA, R.id.btn_one_point);
		click(teamA, R.id.btn_two_points);
		click(teamA, R.id.btn_two_points);
		click(teamA, R.id.btn_three_points);
		// The points add up as 1 + 2 + 2 + 3 = 8. Undo pops the last push, the 3, which leaves 5
		// and a three-point count of 0 while the other counts stay unchanged.
		assertEquals("8", text(teamA, R.id.txtview_points));
		click(teamA, R.id.btn_undo_last);
		assertEquals("5", text(teamA, R.id.txtview_points));
		assertEquals(5, teamA.getTotalPts());
		assertEquals(1, teamA.get1PtCount());
		assertEquals(2, teamA.get2PtCount());
		assertEquals(0, teamA.get3PtCount());
		assertEquals("0", text(unit(activity, 1), R.id.txtview_points));
	}

	@Test
	public void namesDialogRefusesAnEmptyNameAndIsPrefilled() {
		MainActivity activity = start();
		// An empty second name is refused: the dialog stays open and team A keeps its default
		// name.
		setNames(activity, "火箭", "");
		assertEquals("亲，队名不能为空！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("A队", text(activity, R.id.textViewTeamA));

		// With names that differ only in case, the repeat toast appears, the dialog closes and
		// both names are applied.
		setNames(activity, "Lakers", "lakers");
		assertEquals("亲，队名不能重复！", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Lakers", text(activity, R.id.textViewTeamA));
		assertEquals("lakers", text(activity, R.id.textViewTeamB));

		// Reopening the dialog shows the current names already filled into its fields.
		click(activity.getWindow().getDecorView(), R.id.btn_edit_teams);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Lakers", ((EditText) dialog.findViewById(R.id.editText_team1)).getText().toString());
	}

	@Test
	public void menuResetPutsTheMatchBack() throws Exception {
		MainActivity activity = start();
		setNames(activity, "火箭", "湖人");
		clickClock(activity);
		click(unit(activity, 1), R.id.btn_two_points);
		// Waiting until the elapsed time moves shows the clock is running before the reset.
		waitFor(() -> !text(activity, R.id.textView_dis_cost_time).equals("00:00"));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_reset));
		assertEquals("0", text(unit(activity, 1), R.id.txtview_points));
		assertEquals("开始比赛", text(activity, R.id.btn_pause_resume));
		assertEquals("00:00", text(activity, R.id.textView_dis_cost_time));
		assertEquals("00:00", text(activity, R.id.textView_dis_cur_quater));
		assertEquals("第01节：", text(activity, R.id.textView_hint_cur_quarter));
		assertEquals("A队", text(activity, R.id.textViewTeamA));
		assertEquals("B队", text(activity, R.id.textViewTeamB));
		// After the reset the widgets refuse points again until the clock is restarted.
		click(unit(activity, 1), R.id.btn_one_point);
		assertEquals("0", text(unit(activity, 1), R.id.txtview_points));
	}

	@Test
	public void secondBackPressSavesOnlyANamedMatchWhereBothScored() throws Exception {
		MainActivity unnamed = start();
		clickClock(unnamed);
		click(unit(unnamed, 0), R.id.btn_one_point);
		click(unit(unnamed, 1), R.id.btn_one_point);
		pressBackTwice(unnamed);
		// A match left with the default team names is not stored, even though both teams scored.
		assertNull(MainActivity.siDB.getData(0)[0]);

		MainActivity oneSided = start();
		setNames(oneSided, "火箭", "湖人");
		clickClock(oneSided);
		click(unit(oneSided, 0), R.id.btn_one_point);
		pressBackTwice(oneSided);
		// A named match where only one team scored is not stored either, so position 0 is still
		// empty.
		assertNull(MainActivity.siDB.getData(0)[0]);

		playAndSave("火箭", "湖人");
		String[] saved = MainActivity.siDB.getData(0);
		assertEquals("火箭|湖人", saved[1]);
		assertEquals("6:2", saved[2]);
		assertEquals("1,1,1,1,0,0", saved[3]);
		// Exactly one record exists, because position 1 reads as four nulls.
		assertNull(MainActivity.siDB.getData(1)[0]);
	}

	@Test
	public void menuAboutOpensTheAboutScreen() {
		MainActivity activity = start();
		// The about menu item must start ActivityAbout; launching that screen from the same intent
		// shows the about text.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityAbout.class.getName(), intent.getComponent().getClassName());
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, intent).setup().get();
		assertEquals(about.getString(R.string.txt_app_about),
				text(about.getWindow().getDecorView(), R.id.about_textView));
	}
}
