/*
 * Launches MainActivity through Robolectric and prints its main screen as text: each team's name
 * beside its point total, the quarter label and quarter clock, the elapsed time, and the clock
 * button's label in brackets. Nothing is asserted, so the run fails only if launching or a view
 * lookup throws.
 */
package bupt.tobbi.scoreit;

import android.widget.LinearLayout;
import android.widget.TextView;

import bupt.tobbi.scoreit.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: Robolectric launches MainActivity, and its main screen is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartScoreIt {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout score = activity.findViewById(R.id.LinearLayout_score);
        System.out.println("ScoreIt main screen:");
        System.out.println(text(activity, R.id.textViewTeamA) + " " + points(score, 0)
                + "  :  " + points(score, 1) + " " + text(activity, R.id.textViewTeamB));
        System.out.println(text(activity, R.id.textView_hint_cur_quarter) + text(activity, R.id.textView_dis_cur_quater)
                + "  " + text(activity, R.id.textView_dis_cost_time));
        System.out.println("[" + text(activity, R.id.btn_pause_resume) + "]");
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The score layout holds one point widget per team, index 0 for team A and 1 for team B, so
     * each total is read from that child's own points view.
     */
    private static String points(LinearLayout score, int team) {
        return ((TextView) score.getChildAt(team).findViewById(R.id.txtview_points)).getText().toString();
    }
}
