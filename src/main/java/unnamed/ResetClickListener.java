/*
 * Dialog button handler that resets the drawing. It clears the static shape list, selection,
 * cached bitmaps and touch points held by MyCustomView, then closes the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import hu.velderio.r_draw.MyCustomView;
import hu.velderio.r_draw.r_draw;

public class ResetClickListener implements OnClickListener {
	
	final r_draw activity;

	public ResetClickListener(r_draw activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
		MyCustomView.activeShape = null;
		MyCustomView.selectedIndex = -1;
		MyCustomView.shapeList.clear();
		MyCustomView.cachedBitmap = null;
		MyCustomView.cachedCanvas = null;
		MyCustomView.overlayBitmap = null;
		MyCustomView.firstDraw = true;
		MyCustomView.firstPoint = null;
		MyCustomView.lastPoint = null;
		// Dropping the view and the reflecting flag as well as the shared statics means nothing
		// from the old drawing carries over.
		activity.canvasView = null;
		r_draw.reflecting = false;
		activity.finish();
	}
}
