package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import hu.velderio.r_draw.settings;

public class SettingsItemClickListener implements OnItemClickListener {

	final settings activity;

	public SettingsItemClickListener(settings activity) {
		this.activity = activity;
	}

	/**
	 * Rows in the order settings adds them: rate us, report a problem, privacy policy, other apps.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions with no case do nothing.
		switch (position) {
		case 0:
			// A market link needs a store app; without one the toast in open shows instead.
			open("market://details?id=" + activity.getPackageName());
			break;
		case 1:
			activity.sendFeedbackEmail();
			break;
		case 2:
			open("https://privacy.example/drawing-app");
			break;
		case 3:
			open("market://search?q=pub:Sample Studio");
			break;
		}
	}

	/**
	 * Opens the address with ACTION_VIEW; where no app takes it, a toast shows rather than the
	 * activity failing.
	 */
	private void open(String address) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
		} catch (ActivityNotFoundException e) { // No app store or browser on the device.
			Toast.makeText(activity, "No app can open this link.", Toast.LENGTH_SHORT).show();
		}
	}
}
