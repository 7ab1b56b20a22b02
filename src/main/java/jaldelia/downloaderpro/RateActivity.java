/*
 * Asks in a dialog whether to rate the app; Rate opens the store page for this package, and either
 * button closes the activity.
 */
package jaldelia.downloaderpro;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Bundle;

public class RateActivity extends Activity implements DialogInterface.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this).setMessage("Rate this app?")
				.setPositiveButton("Rate", this).setNegativeButton("Later", this).show();
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.URL_GOOGLE_PLAY_WEB_APP_PREFIX + getPackageName())));
		}
		// Runs for both buttons, so no empty activity remains once the dialog closes.
		finish();
	}
}
