/*
 * Drives the start menu and the settings screen through Robolectric, and every test begins by
 * building the menu, directly or through openSettings. A test clicks a view with Screens.click and
 * then uses Screens.follow to check which activity the click started and to build that activity
 * from the same intent. Settings rows are clicked with clickRow, which returns the intent that row
 * started. The link tests first check the intent, then switch the shadow application to
 * checkActivities(true) so that the same click finds no activity and must show the error toast.
 */
package hu.velderio.r_draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start menu and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Shared back-key event, passed to onKeyDown together with its matching key code.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void menuShowsItsButtonsAndABanner() {
		r_draw_main menu = Screens.menu();
		ViewGroup layout = (ViewGroup) menu.findViewById(R.id.rlmain);
		// The banner has to be the last child of the menu's root layout.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
		// Each of these views must end up with a background drawable.
		for (int id : new int[] { R.id.imgView_main_menu, R.id.rajzol, R.id.betolt, R.id.cam, R.id.exit_tryother, R.id.settings })
			assertNotNull(menu.findViewById(id).getBackground());
	}

	@Test
	public void drawOpensTheDrawingScreen() {
		r_draw_main menu = Screens.menu();
		Screens.click(menu, R.id.rajzol);
		// A non-null canvasView shows that the drawing screen got through create, start and
		// resume.
		assertNotNull(Screens.follow(menu, r_draw.class).canvasView);
	}

	@Test
	public void loadOpensTheGalleryAndLoadsTheInterstitial() {
		r_draw_main menu = Screens.menu();
		Screens.click(menu, R.id.betolt);
		// The interstitial must already report loaded when the click returns, before the next
		// screen is built.
		assertTrue(r_draw_main.getInterstitialAd(menu).isLoaded());
		loader screen = Screens.follow(menu, loader.class);
		// The loader screen starts the gallery for a result while it sets up, so that request is
		// its next started activity.
		assertEquals(Intent.ACTION_PICK, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void cameraOpensTheCamera() {
		// Registers the test media provider under the media store authority before the camera flow
		// runs.
		MediaHost.register();
		r_draw_main menu = Screens.menu();
		Screens.click(menu, R.id.cam);
		loader screen = Screens.follow(menu, loader.class);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void otherAppsOpensTheStoreSearch() {
		r_draw_main menu = Screens.menu();
		Screens.click(menu, R.id.exit_tryother);
		assertEquals(Uri.parse("market://search?q=pub:Sample Studio"), shadowOf(menu).getNextStartedActivity().getData());
		// From here on, starting an intent that no registered activity resolves throws
		// ActivityNotFoundException. The second click therefore has to take the error path and
		// show the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Screens.click(menu, R.id.exit_tryother);
		assertEquals("No app can open this link.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheMenu() {
		r_draw_main menu = Screens.menu();
		// Calls onKeyDown directly, without dispatching the key through the window.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(menu.isFinishing());
	}

	private static settings openSettings() {
		r_draw_main menu = Screens.menu();
		Screens.click(menu, R.id.settings);
		return Screens.follow(menu, settings.class);
	}

	/**
	 * Uses row as both position and id, and returns the next started intent, or null if nothing
	 * was started.
	 */
	private static Intent clickRow(settings screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.settings_list);
		list.performItemClick(list.getChildAt(row), row, row);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void settingsRowsOpenTheirPages() {
		settings screen = openSettings();
		ListView list = (ListView) screen.findViewById(R.id.settings_list);
		// Row 1 is tested on its own, because clicking it finishes the screen.
		assertEquals(4, list.getCount());
		assertEquals("Privacy Policy", ((TextView) list.getChildAt(2).findViewById(R.id.item_name)).getText().toString());
		assertEquals(Uri.parse("market://details?id=hu.velderio.r_draw"), clickRow(screen, 0).getData());
		assertEquals(Uri.parse("https://privacy.example/drawing-app"), clickRow(screen, 2).getData());
		assertEquals(Uri.parse("market://search?q=pub:Sample Studio"), clickRow(screen, 3).getData());
		// Link rows leave the settings screen open.
		assertFalse(screen.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// The failed start records no intent, so null comes back.
		assertNull(clickRow(screen, 3));
		assertEquals("No app can open this link.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportAProblemOffersAnEmailAndCloses() {
		settings screen = openSettings();
		Intent chooser = clickRow(screen, 1);
		// The row starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertArrayEquals(new String[] { "support@mail.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void settingsBackButtonAndBackKeyClose() {
		settings screen = openSettings();
		Screens.click(screen, R.id.settings_back);
		assertTrue(screen.isFinishing());
		// A fresh settings screen is needed, because the first one is already finishing.
		settings again = openSettings();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertTrue(again.isFinishing());
	}
}
