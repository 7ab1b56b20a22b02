/*
 * Shows the app name as the whole screen in one TextView.
 */
package jaldelia.downloaderpro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.app_name);
		setContentView(text);
	}
}
