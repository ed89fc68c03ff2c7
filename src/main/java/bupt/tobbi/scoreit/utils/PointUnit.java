package bupt.tobbi.scoreit.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bupt.tobbi.scoreit.R;

import java.util.Stack;

/**
 * One team's score widget: buttons for 1, 2 and 3 points, the team's total and an undo of the
 * last score. Scores are refused until MainActivity sets isEnabled when the match is started.
 */
public class PointUnit extends LinearLayout {

	public boolean isEnabled = false;

	private int totalPts = 0;
	private int[] ptCount = new int[4];       // ptCount[n]: number of n-point shots
	private Stack<Integer> history = new Stack<Integer>();
	private TextView tvPoints;

	public PointUnit(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_point_unit, this);
		// Two units stand side by side, each half the screen wide.
		setLayoutParams(new LinearLayout.LayoutParams(ScoreItShare.displayWidth / 2,
				LayoutParams.WRAP_CONTENT));

		tvPoints = (TextView) findViewById(R.id.txtview_points);
		findViewById(R.id.btn_one_point).setOnClickListener(new ScoreListener(1));
		findViewById(R.id.btn_two_points).setOnClickListener(new ScoreListener(2));
		findViewById(R.id.btn_three_points).setOnClickListener(new ScoreListener(3));
		findViewById(R.id.btn_undo_last).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!history.isEmpty()) {
					int pts = history.pop();
					totalPts -= pts;
					ptCount[pts]--;
					tvPoints.setText("" + totalPts);
				}
			}
		});
	}

	private class ScoreListener implements View.OnClickListener {
		private final int pts;

		ScoreListener(int pts) {
			this.pts = pts;
		}

		public void onClick(View v) {
			if (!isEnabled) {
				Toast.makeText(getContext(), R.string.txt_scoring_illegal, Toast.LENGTH_SHORT).show();
				return;
			}
			totalPts += pts;
			ptCount[pts]++;
			history.push(pts);
			tvPoints.setText("" + totalPts);
		}
	}

	/** Sets the total to pts, clears the counts and the undo history, and refuses scores again. */
	public void resetWidget(int pts) {
		totalPts = pts;
		ptCount = new int[4];
		history.clear();
		isEnabled = false;
		tvPoints.setText("" + totalPts);
	}

	public int getTotalPts() {
		return totalPts;
	}

	public int get1PtCount() {
		return ptCount[1];
	}

	public int get2PtCount() {
		return ptCount[2];
	}

	public int get3PtCount() {
		return ptCount[3];
	}
}
