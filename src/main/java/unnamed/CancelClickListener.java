/*
 * Dialog button handler that dismisses its dialog by cancelling it and leaves the stored activity
 * untouched.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import hu.velderio.r_draw.r_draw;

public class CancelClickListener implements OnClickListener {
	
	final r_draw activity;

	public CancelClickListener(r_draw activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
