/*
 * Shows the about screen: on creation the activity only inflates the activity_about layout and
 * holds no state of its own.
 */
package bupt.tobbi.scoreit.activity;

import android.app.Activity;
import android.os.Bundle;

import bupt.tobbi.scoreit.R;

public class ActivityAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
