/*
 * Shows saved match records one at a time, stepping back and forth with two buttons. The screen
 * reads the record at position 0 from MainActivity.siDB when it opens, and each button moves
 * recPostion by one and reads again. A record counts as present only when its element 0 is
 * non-null; element 1 holds the two names, element 2 the total and element 3 the detail counts.
 * Off either end, the screen gives a toast and a 100 ms vibration, then moves the position back,
 * so it always points at the record on screen.
 */
package bupt.tobbi.scoreit.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bupt.tobbi.scoreit.R;

public class ActivityRecord extends Activity {

	private int recPostion = 0;
	private String[] dataFromDB;
	private Button btn_previous, btn_next;
	private TextView tv_infopad, tv_detailInfo;
	private Vibrator vibrator;

	/**
	 * Joins the first two '|' parts with " [VS] ", e.g. "Ann|Bo" becomes "Ann [VS] Bo". Input
	 * shorter than four characters gives "".
	 */
	private String formatName(String input) {
		String result = "";
		if (!input.equalsIgnoreCase("") && input.length() >= 4) {
			result = result + input.split("\\|")[0] + " [VS] "
					+ input.split("\\|")[1];
		}
		return result;
	}

	private void showData(String[] dataFromDB) {
		tv_infopad.setText(dataFromDB[0]);
		// Six comma-separated counts: indices 0-2 for the first side, 3-5 for the second. Each is
		// shown against its partner three places on, e.g. "3,1,2,4,0,5" gives two-pointers 3:4.
		String[] scoreDetailTmp = dataFromDB[3].split("\\,");
		tv_detailInfo.setText(formatName(dataFromDB[1]) + "\n\n总    分："
				+ dataFromDB[2] + "\n\n两分球：" + scoreDetailTmp[0] + ":"
				+ scoreDetailTmp[3] + "\n三分球：" + scoreDetailTmp[1] + ":"
				+ scoreDetailTmp[4] + "\n一分球：" + scoreDetailTmp[2] + ":"
				+ scoreDetailTmp[5]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		tv_infopad = (TextView) findViewById(R.id.rec_textView_info_top);
		tv_detailInfo = (TextView) findViewById(R.id.rec_textView_detail_info);
		btn_previous = (Button) findViewById(R.id.rec_btn_previous);
		btn_next = (Button) findViewById(R.id.rec_btn_next);

		btn_previous.setOnClickListener(btnPreviousListner);
		btn_next.setOnClickListener(btnNextListner);

		dataFromDB = MainActivity.siDB.getData(recPostion);
		if (dataFromDB[0] != null) {
			showData(dataFromDB);
		} else {
			// if the data is empty, show a hint msg
			tv_detailInfo.setText(R.string.record_view_no_record);
		}
	}

	private View.OnClickListener btnPreviousListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// read the data from DB
			recPostion = recPostion - 1;
			dataFromDB = MainActivity.siDB.getData(recPostion);

			if (dataFromDB[0] != null) {
				showData(dataFromDB);
			} else {
				Toast.makeText(getBaseContext(), "前面没有记录了，亲", Toast.LENGTH_SHORT)
						.show();
				vibrator.vibrate(100);
				// Undoes the step so the position stays on the record still shown.
				recPostion = recPostion + 1;
			}
		}
	};

	private View.OnClickListener btnNextListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// read the data from DB
			recPostion = recPostion + 1;
			dataFromDB = MainActivity.siDB.getData(recPostion);

			if (dataFromDB[0] != null) {
				showData(dataFromDB);
			} else {
				Toast.makeText(getBaseContext(), "后面没有记录了，亲", Toast.LENGTH_SHORT)
						.show();
				vibrator.vibrate(100);
				// Same rollback as the previous button.
				recPostion = recPostion - 1;
			}
		}
	};

}
