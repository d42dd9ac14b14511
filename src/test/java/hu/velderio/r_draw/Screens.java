/*
 * Shared helpers for the screen tests. Each builds activities with setup(), which takes them
 * through create, start and resume. follow consumes the next intent the source activity started,
 * asserts its target class and builds that activity from the same intent, so its extras arrive.
 * click, touch and stroke produce input. shot renders the whole window and cuts out one view's
 * area.
 */
package hu.velderio.r_draw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

/** Test helpers: follow the screen an activity started, touch a view, see what a view shows. */
class Screens {

	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails the test if the click started a different activity than the one expected.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static r_draw_main menu() {
		return Robolectric.buildActivity(r_draw_main.class).setup().get();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work posted to the main looper, so that started activities and toasts exist
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all zero. The event is recycled after dispatch
		// because obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void stroke(View view, float x1, float y1, float x2, float y2) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		// The middle move goes through the midpoint; for example, a stroke from (0,0) to (100,40)
		// passes (50,20).
		touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(view, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
	}

	/** What the window shows where the view stands, drawn as the screen draws it (cached layers too). */
	static Bitmap shot(View view) {
		View root = view.getRootView();
		// The root is drawn rather than the view alone, so the layers of the parent views show up
		// too.
		Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(window));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The crop starts at the view's window position; for example, a 1080x300 view at (0,210)
		// yields window rows 210 to 509.
		return Bitmap.createBitmap(window, at[0], at[1], view.getWidth(), view.getHeight());
	}
}
