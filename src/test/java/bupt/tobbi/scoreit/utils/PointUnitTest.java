/*
 * Tests PointUnit on its own, built on the application context: undo with an empty history leaves
 * the total at 0, and resetWidget clears the counts and the undo history so that a later undo has
 * nothing to pop.
 */
package bupt.tobbi.scoreit.utils;

import static org.junit.Assert.assertEquals;

import bupt.tobbi.scoreit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PointUnitTest {

	@Test
	public void undoNeedsHistoryAndResetClearsIt() {
		PointUnit unit = new PointUnit(RuntimeEnvironment.getApplication());
		unit.findViewById(R.id.btn_undo_last).performClick();
		assertEquals(0, unit.getTotalPts());

		// Enabled directly, because no MainActivity is here to start a match.
		unit.isEnabled = true;
		unit.findViewById(R.id.btn_three_points).performClick();
		unit.findViewById(R.id.btn_two_points).performClick();
		unit.resetWidget(0);
		assertEquals(0, unit.get3PtCount());
		assertEquals(0, unit.get2PtCount());
		unit.findViewById(R.id.btn_undo_last).performClick();
		assertEquals(0, unit.getTotalPts());
	}
}
