package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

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
		switch (position) {
		case 0:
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

	private void open(String address) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}
}
