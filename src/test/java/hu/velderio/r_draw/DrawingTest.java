/*
 * Drives the drawing screen end to end and checks results in two ways: pixel() reads
 * MyCustomView.mBitmap, the drawing layer alone, and Screens.shot reads what the view shows over
 * the background. The layer starts transparent (0) where nothing is drawn, while a shot or a
 * restored snapshot shows white there. Undo, redo and new strokes are checked against
 * MyCustomView.history and historyIndex. The snapshot trimming in saveSnapshot depends on
 * r_draw.lastWasRedo, which several of these tests exercise. Every test opens a fresh screen from
 * the menu, but static state outlives a screen, so setup resets the stroke modes first.
 */
package hu.velderio.r_draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawing screen, opened from the menu's Draw button, on Robolectric's 320 x 470 screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {
	/**
	 * Opaque ARGB values, so they compare exactly with Bitmap.getPixel; RED is the default brush
	 * colour and WHITE the default background.
	 */
	private static final int RED = 0xFFFF0000, WHITE = 0xFFFFFFFF;
	private r_draw screen;
	private MyCustomView canvas;

	/**
	 * Without the reset, a mode switched on by one test, such as fillMode, would change the
	 * strokes of every later test in the same process.
	 */
	@Before
	public void openDrawing() {
		// The stroke modes are static and outlive a screen, as in the app; each test starts plain.
		MyCustomView.colorMode = MyCustomView.villogMode = MyCustomView.mlineMode = false;
		MyCustomView.trkMode = MyCustomView.fillMode = false;
		r_draw_main menu = Screens.menu();
		Screens.click(menu, R.id.rajzol);
		screen = Screens.follow(menu, r_draw.class);
		canvas = (MyCustomView) screen.findViewById(R.id.mvf1);
	}

	/**
	 * Reads the static drawing layer, not the screen, so backgrounds and reflections composed at
	 * draw time do not show here.
	 */
	private int pixel(int x, int y) {
		return MyCustomView.mBitmap.getPixel(x, y);
	}

	private void twoStrokes() {
		Screens.stroke(canvas, 50, 100, 250, 100);
		Screens.stroke(canvas, 50, 200, 250, 200);
	}

	/**
	 * Each effects button finishes the effects screen, so a test that presses a second button
	 * first reopens it with this helper.
	 */
	private effectsclass effects() {
		Screens.click(screen, R.id.brush_colors);
		return Screens.follow(screen, effectsclass.class);
	}

	@Test
	public void strokeIsDrawnShownAndRecorded() {
		Screens.stroke(canvas, 50, 100, 250, 100);
		// A stroke along row 100 colours that row; row 200 stays 0 because mBitmap holds no
		// background.
		assertEquals(RED, pixel(150, 100));
		assertEquals(0, pixel(150, 200));
		assertEquals(1, MyCustomView.history.size());
		assertEquals(0, MyCustomView.historyIndex);
		assertTrue(MyCustomView.hasDrawing);
		// The shot composes the background colour under mBitmap, so the empty row 200 reads WHITE
		// here, not 0.
		Bitmap shown = Screens.shot(canvas);
		assertEquals(RED, shown.getPixel(150, 100));
		assertEquals(WHITE, shown.getPixel(150, 200));
	}

	@Test
	public void undoStepsBackAndClearsAtTheFirstSnapshot() {
		twoStrokes();
		Screens.click(screen, R.id.undo);
		// The restored snapshot is an opaque picture with the background baked in, so the undone
		// stroke's row reads WHITE, not 0.
		assertEquals(WHITE, pixel(150, 200));
		assertEquals(RED, pixel(150, 100));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.redo).getVisibility());
		Screens.click(screen, R.id.undo);
		// Undoing past the first snapshot leaves no snapshot to show, so the layer is cleared back
		// to transparent 0.
		assertEquals(-1, MyCustomView.historyIndex);
		assertEquals(0, pixel(150, 100));
	}

	@Test
	public void redoAfterUndoBringsStrokesBack() {
		twoStrokes();
		Screens.click(screen, R.id.undo);
		Screens.click(screen, R.id.undo);
		// After two undos the index is -1; the first redo shows snapshot 0, with only the first
		// stroke, and the second redo leaves the index at 2, one past the snapshot shown.
		Screens.click(screen, R.id.redo);
		assertEquals(RED, pixel(150, 100));
		assertEquals(WHITE, pixel(150, 200));
		Screens.click(screen, R.id.redo);
		assertEquals(RED, pixel(150, 200));
		assertEquals(2, MyCustomView.historyIndex);
	}

	@Test
	public void undoAndRedoInTurnEachTakeOneStep() {
		// Alternating clicks must step one snapshot each way; a redo leaves the index one past the
		// shown snapshot, and the undo that follows has to account for that.
		twoStrokes();
		Screens.click(screen, R.id.undo);
		Screens.click(screen, R.id.redo);
		assertEquals(RED, pixel(150, 100));
		assertEquals(RED, pixel(150, 200));
		Screens.click(screen, R.id.undo);
		assertEquals(RED, pixel(150, 100));
		assertEquals(WHITE, pixel(150, 200));
	}

	@Test
	public void newStrokeDropsTheSnapshotsAfterTheShownOne() {
		twoStrokes();
		Screens.click(screen, R.id.undo);
		// With two snapshots and one undo, snapshot 0 is shown, so saveSnapshot trims the list to
		// one entry before adding the new one: size 2, index 1.
		Screens.stroke(canvas, 50, 300, 250, 300);
		assertEquals(2, MyCustomView.history.size());
		assertEquals(1, MyCustomView.historyIndex);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.redo).getVisibility());
		Screens.click(screen, R.id.undo);
		assertEquals(WHITE, pixel(150, 300));
		assertEquals(WHITE, pixel(150, 200));
		assertEquals(RED, pixel(150, 100));
	}

	@Test
	public void newStrokeAfterRedoKeepsTheShownSnapshot() {
		twoStrokes();
		Screens.click(screen, R.id.undo);
		Screens.click(screen, R.id.undo);
		// Here the redo left the index at 1 for snapshot 0, so saveSnapshot computes shown = 1 - 1
		// = 0 and again keeps one snapshot before adding. Without the lastWasRedo adjustment,
		// snapshot 1 would survive and the undo below would go to the wrong picture.
		Screens.click(screen, R.id.redo);
		Screens.stroke(canvas, 50, 300, 250, 300);
		assertEquals(2, MyCustomView.history.size());
		assertEquals(1, MyCustomView.historyIndex);
		assertFalse(r_draw.lastWasRedo);
		Screens.click(screen, R.id.undo);
		assertEquals(RED, pixel(150, 100));
		assertEquals(WHITE, pixel(150, 300));
	}

	@Test
	public void backgroundColourIsChosenByTouch() {
		Screens.stroke(canvas, 50, 100, 250, 100);
		Screens.click(screen, R.id.background_color);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker is taken as the second child of the bback button's parent, so reordering that
		// layout breaks this lookup.
		ViewGroup layout = (ViewGroup) dialog.findViewById(R.id.bback).getParent();
		ColorPickerDialogBACK picker = (ColorPickerDialogBACK) layout.getChildAt(1);
		// A touch a third of the way down falls inside the palette, which fills the top four
		// fifths of the picker; the middle column lies well inside the hue band, away from white.
		Screens.touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, picker.getHeight() / 3f);
		int chosen = ColorPickerDialogBACK.centerPaint.getColor();
		assertNotEquals(WHITE, chosen);
		// The bottom row lies in the strip under the palette, which onDraw paints with
		// centerPaint, so it shows the colour just chosen.
		assertEquals(chosen, Screens.shot(picker).getPixel(picker.getWidth() / 2, picker.getHeight() - 1));
		dialog.findViewById(R.id.bback).performClick();
		assertEquals(chosen, r_draw.backgroundPaint.getColor());
		assertTrue(MyCustomView.history.isEmpty());
		// Row 100 held the red stroke; after bback it shows the new background, so confirming the
		// colour also cleared the drawing and its history.
		assertEquals(chosen, Screens.shot(canvas).getPixel(150, 100));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void maskFilterButtonsSetTheBrushAndClose() {
		effectsclass effects = effects();
		Screens.click(effects, R.id.b2);
		assertSame(r_draw.blurFilter, r_draw.strokePaint.getMaskFilter());
		assertTrue(effects.isFinishing());
		// Each button sets a shared filter object on the brush, which is why identity is checked;
		// b1 removes the filter and also makes clearPaint fully transparent, so no white core is
		// drawn.
		Screens.click(effects(), R.id.b3);
		assertSame(r_draw.embossFilter, r_draw.strokePaint.getMaskFilter());
		Screens.click(effects(), R.id.b1);
		assertNull(r_draw.strokePaint.getMaskFilter());
		assertEquals(0, r_draw.clearPaint.getAlpha());
	}

	@Test
	public void softBlurDrawsAWhiteCore() {
		Screens.click(effects(), R.id.b4);
		assertSame(r_draw.softBlurFilter, r_draw.strokePaint.getMaskFilter());
		Screens.stroke(canvas, 50, 100, 250, 100);
		// The centre of the default 12-wide stroke is covered by clearPaint's white core. Row 104,
		// four rows off centre, lies outside the core but inside the blurred red edge, so red
		// stays 255 while green stays below 200.
		assertEquals(WHITE, pixel(150, 100));
		assertEquals(255, Color.red(pixel(150, 104)));
		assertTrue(Color.green(pixel(150, 104)) < 200);
	}

	@Test
	public void brushSizeFollowsTheSeekBar() {
		effectsclass effects = effects();
		SeekBar size = (SeekBar) effects.findViewById(R.id.seek1);
		// The brush width follows the progress: at 30 the stroke reaches 15 rows either side of
		// row 100, so row 113 is red. At 0 the width is 2, not 0.
		assertEquals(12, size.getProgress());
		size.setProgress(30);
		assertEquals("brush size 30", ((TextView) effects.findViewById(R.id.text1)).getText().toString());
		assertEquals(30f, r_draw.strokePaint.getStrokeWidth(), 0);
		Screens.stroke(canvas, 50, 100, 250, 100);
		assertEquals(RED, pixel(150, 113));
		size.setProgress(0);
		assertEquals(2f, r_draw.strokePaint.getStrokeWidth(), 0);
	}

	@Test
	public void colourModeGivesEachStrokeANewColour() {
		Screens.click(effects(), R.id.color);
		Screens.stroke(canvas, 50, 100, 250, 100);
		int first = pixel(150, 100);
		// In colour mode each ACTION_DOWN picks a random opaque colour; every channel is
		// (int)(Math.random() * 255), at most 254, so a pure RED is impossible and this check
		// cannot fail by chance.
		assertNotEquals(RED, first);
		assertEquals(r_draw.strokePaint.getColor(), first);
		Screens.stroke(canvas, 50, 200, 250, 200);
		assertEquals(r_draw.strokePaint.getColor(), pixel(150, 200));
		assertEquals(first, pixel(150, 100));
	}

	@Test
	public void flashingAlternatesTheTwoRandomColours() {
		Screens.click(effects(), R.id.villog);
		// Flashing draws randomPaint2 dashed, 24 on and 24 off for the 12-wide brush, over
		// randomPaint1, so a 280-pixel stroke shows both colours somewhere along its row.
		Screens.stroke(canvas, 20, 100, 300, 100);
		boolean first = false, second = false;
		for (int x = 20; x < 300; x++) {
			first |= pixel(x, 100) == MyCustomView.randomPaint1.getColor();
			second |= pixel(x, 100) == MyCustomView.randomPaint2.getColor();
		}
		assertTrue(first && second);
	}

	@Test
	public void multiLineDrawsTwoParallelCopies() {
		Screens.click(effects(), R.id.mline);
		Screens.stroke(canvas, 50, 100, 250, 100);
		// The red stroke stays at row 100 while drawStroke offsets the copies by 1.5 × 12 = 18
		// rows: randomPaint1 lands on row 118 and randomPaint2 on row 82.
		assertEquals(RED, pixel(150, 100));
		assertEquals(MyCustomView.randomPaint1.getColor(), pixel(150, 118));
		assertEquals(MyCustomView.randomPaint2.getColor(), pixel(150, 82));
	}

	@Test
	public void mirrorDrawsAcrossTheCentreAndPottyXors() {
		Screens.click(effects(), R.id.trk);
		// Mirror mode redraws the path flipped about x = 160 on the 320-wide screen, mapping x to
		// 320 - x; the pixel column 60..61 lands on 259..260, which is pixel 259.
		Screens.stroke(canvas, 20, 100, 100, 100);
		assertEquals(RED, pixel(60, 100));
		assertEquals(RED, pixel(259, 100));
		Screens.click(effects(), R.id.potty);
		// With potty on, drawing the same stroke again over itself leaves both the stroke and its
		// mirror at 0.
		Screens.stroke(canvas, 20, 100, 100, 100);
		assertEquals(0, pixel(60, 100));
		assertEquals(0, pixel(259, 100));
	}

	@Test
	public void fillModeClosesAndFillsTheStrokeAtHalfAlpha() {
		effectsclass effects = effects();
		Screens.click(effects, R.id.domboru);
		assertEquals(View.INVISIBLE, effects.findViewById(R.id.seek1).getVisibility());
		// The path runs from (50,50) to (250,50) to (150,250) and is then closed, so (150,100),
		// inside the triangle, is filled at half alpha 0x80 in red.
		Screens.touch(canvas, MotionEvent.ACTION_DOWN, 50, 50);
		Screens.touch(canvas, MotionEvent.ACTION_MOVE, 250, 50);
		Screens.touch(canvas, MotionEvent.ACTION_MOVE, 150, 250);
		Screens.touch(canvas, MotionEvent.ACTION_UP, 150, 250);
		assertEquals(0x80, Color.alpha(pixel(150, 100)));
		assertEquals(255, Color.red(pixel(150, 100)));
		// no_eff turns the brush back to full alpha and ends fill mode.
		Screens.click(effects(), R.id.no_eff);
		assertEquals(255, r_draw.strokePaint.getAlpha());
		assertFalse(MyCustomView.fillMode);
	}

	@Test
	public void menuButtonTogglesSaveNewAndShare() {
		// The mic button toggles the visibility of all three menu buttons together.
		Screens.click(screen, R.id.mic);
		for (int id : new int[] { R.id.save, R.id.newg, R.id.share_draw })
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		Screens.click(screen, R.id.mic);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.save).getVisibility());
	}

	@Test
	public void newClearsTheDrawingAndItsHistory() {
		// New clears the layer to 0, drops every snapshot, resets hasDrawing, and hides the menu
		// buttons again.
		Screens.stroke(canvas, 50, 100, 250, 100);
		Screens.click(screen, R.id.mic);
		Screens.click(screen, R.id.newg);
		assertEquals(0, pixel(150, 100));
		assertTrue(MyCustomView.history.isEmpty());
		assertFalse(MyCustomView.hasDrawing);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.newg).getVisibility());
	}

	@Test
	public void saveWritesThePictureAndAsksForAScan() {
		Screens.stroke(canvas, 50, 100, 250, 100);
		Screens.click(screen, R.id.save);
		Bitmap saved = BitmapFactory.decodeFile(MyCustomView.storageFile.getPath());
		// MyCustomView.save writes to a new temporary-named PNG inside the WRStudio folder on
		// external storage.
		assertEquals("WRStudio", MyCustomView.storageFile.getParentFile().getName());
		assertEquals(RED, saved.getPixel(150, 100));
		// The saved file is picture(), with the background under the drawing, so the empty row
		// reads WHITE.
		assertEquals(WHITE, saved.getPixel(150, 200));
		// The last broadcast must be a media scan for the saved file's URI.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(MyCustomView.storageFile), scan.getData());
	}

	@Test
	public void shareOffersTheSavedPicture() {
		Screens.stroke(canvas, 50, 100, 250, 100);
		// Sharing saves first and offers the file through a chooser that wraps an ACTION_SEND with
		// the file as its stream.
		Screens.click(screen, R.id.share_draw);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(MyCustomView.storageFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(MyCustomView.storageFile.exists());
	}

	@Test
	public void saveAndShareWithNoFolderToWriteToClaimNothing() throws Exception {
		Environment.getExternalStorageDirectory().mkdirs();
		// A plain file named WRStudio makes mkdirs fail, so File.createTempFile throws IOException
		// there and save returns null. No scan, no toast and no share may follow a failed save.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "WRStudio").createNewFile());
		Screens.stroke(canvas, 50, 100, 250, 100);
		Screens.click(screen, R.id.save);
		assertNull(MyCustomView.storageFile);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertNull(ShadowToast.getLatestToast());
		Screens.click(screen, R.id.share_draw);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void reflectionShowsAtOnceWithItsLightAndSlide() {
		Screens.stroke(canvas, 50, 50, 250, 50);
		Screens.click(screen, R.id.reflect);
		int body = MyCustomView.bodyHeight;
		// bodyHeight is one past the lowest drawn row: the 12-wide stroke on row 50 reaches row
		// 56, so 57, with one row of tolerance for anti-aliasing.
		assertEquals(57, body, 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.seekLight).getVisibility());
		// Flipped below the body, row y lands on row 2 × body - 1 - y; with body 57, row 50 lands
		// on 63.
		int mirrored = 2 * body - 1 - 50;
		Bitmap shown = Screens.shot(canvas);
		// At the seek bar's starting light, the mirrored stroke is red lightened towards white:
		// red 255 with green partly raised. Row 400, far below, is background.
		assertEquals(255, Color.red(shown.getPixel(150, mirrored)));
		assertTrue(Color.green(shown.getPixel(150, mirrored)) > 60);
		assertTrue(Color.green(shown.getPixel(150, mirrored)) < 200);
		assertEquals(WHITE, shown.getPixel(150, 400));
		((SeekBar) screen.findViewById(R.id.seekLight)).setProgress(0);
		// With the light at 0, the composition writes the plain mirrored red into mBitmap.
		assertEquals(RED, pixel(150, mirrored));
		// While the reflection shows, a 40-row drag down sets the gap to 0 + 40. onTouchEvent
		// repaints everything below the body with the background before composing, so the old
		// mirrored row turns WHITE and the stroke reappears 40 rows lower.
		Screens.touch(canvas, MotionEvent.ACTION_DOWN, 160, 300);
		Screens.touch(canvas, MotionEvent.ACTION_MOVE, 160, 340);
		assertEquals(40, MyCustomView.padding);
		assertFalse(MyCustomView.noGap);
		assertEquals(WHITE, pixel(150, mirrored));
		assertEquals(RED, pixel(150, mirrored + 40));
	}

	@Test
	public void drawLeavesTheReflectionForTheShownSnapshot() {
		Screens.stroke(canvas, 50, 50, 250, 50);
		Screens.stroke(canvas, 50, 100, 250, 100);
		Screens.click(screen, R.id.undo);
		Screens.click(screen, R.id.undo);
		// The shown snapshot holds only the first stroke, with the index one past it after the
		// redo; the reflection must be built from that snapshot.
		Screens.click(screen, R.id.redo);
		Screens.click(screen, R.id.reflect);
		assertTrue(r_draw.reflecting);
		// Leaving the reflection restores the shown snapshot: row 50 red, row 100 empty, and row
		// 62, inside the mirrored band, cleared. Drawing works again afterwards.
		Screens.click(screen, R.id.draw);
		assertFalse(r_draw.reflecting);
		assertEquals(RED, pixel(150, 50));
		assertEquals(WHITE, pixel(150, 100));
		assertEquals(WHITE, pixel(150, 62));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.reflect).getVisibility());
		Screens.stroke(canvas, 50, 200, 250, 200);
		assertEquals(RED, pixel(150, 200));
	}

	@Test
	public void backAsksAndExitCloses() {
		// Back opens a confirmation; the negative button only closes it.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's click and dismissal pass through the main looper's queue, so the queue is
		// run before the results are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(screen.isFinishing());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button finishes the screen and clears its static reference to the canvas
		// view.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertNull(screen.canvasView);
	}
}
