/*
 * Covers the path from picking or capturing a picture, through the loader's preview and crop, to
 * the editor's effects, saving and sharing. The test plays the gallery, the camera and the
 * cropper: MediaHost maps test files to the URIs handed to the loader, and results are fed back
 * with receiveResult against the request the loader started. Each effect is checked by comparing
 * the static pixel arrays that loadedimage computes with what MCV_loaded draws, at the offsets its
 * onDraw uses. JPEG loss and scaling blur the colours, so pixels are judged with the reddish and
 * bluish thresholds, never by exact values.
 */
package hu.velderio.r_draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The loader and the editor, reached from the menu's Load and Camera buttons, with the gallery,
 * the camera and the cropper played by the test. The picture is 200 x 100, red on the left and
 * blue on the right, and its EXIF data says it is turned 90 degrees: it shows red above blue.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	/**
	 * This field has the same name as its class, so loader.previewBitmap and loader.loadedBitmap
	 * read the class's static fields through it; they resolve even while the field is null.
	 */
	private loader loader;
	/**
	 * The activity the loader started for a result, kept so that results can be delivered against
	 * its intent.
	 */
	private IntentForResult request;

	@Before
	public void registerMedia() {
		// Run before each test so that the pick and camera tests can turn files into URIs and back
		// through MediaHost.
		MediaHost.register();
	}

	private static File picture(File file, int left, int right, int orientation) throws Exception {
		return picture(file, 200, left, right, orientation);
	}

	/**
	 * The left half is painted left and the right half right; the JPEG is then tagged with an EXIF
	 * orientation, so the loader must turn it on loading. The JPEG at quality 95 is lossy, which
	 * is why colours are only compared by threshold.
	 */
	private static File picture(File file, int width, int left, int right, int orientation) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(left);
		canvas.drawRect(0, 0, width / 2, 100, paint);
		paint.setColor(right);
		canvas.drawRect(width / 2, 0, width, 100, paint);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return file;
	}

	private static File inGallery(String name, int left, int right, int orientation) throws Exception {
		return picture(new File(Environment.getExternalStorageDirectory(), name), left, right, orientation);
	}

	/**
	 * Each call starts from a fresh menu, follows it to the loader, and takes the pick or capture
	 * request the loader starts at once.
	 */
	private void open(int menuButton) {
		r_draw_main menu = Screens.menu();
		Screens.click(menu, menuButton);
		loader = Screens.follow(menu, loader.class);
		request = shadowOf(loader).getNextStartedActivityForResult();
	}

	private void pick(File file) {
		// RESULT_OK with the file's URI as data, as the gallery would return it.
		shadowOf(loader).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(MediaHost.add(file)));
	}

	private void openPicked() throws Exception {
		open(R.id.betolt);
		pick(inGallery("gallery.jpg", Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90));
	}

	private Bitmap preview() {
		return ((BitmapDrawable) ((ImageView) loader.findViewById(R.id.imgView)).getDrawable()).getBitmap();
	}

	/**
	 * Wide margins absorb JPEG artefacts and the blending from scaling.
	 */
	private static boolean reddish(int pixel) {
		return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
	}

	private static boolean bluish(int pixel) {
		return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
	}

	private loadedimage editor() throws Exception {
		openPicked();
		Screens.click(loader, R.id.loadimage);
		return Screens.follow(loader, loadedimage.class);
	}

	private static MCV_loaded view(loadedimage editor) {
		return (MCV_loaded) editor.findViewById(R.id.mcv);
	}

	/** The middle column of what the view shows under the image, down to the seek bars. */
	private static int[] columnBelow(loadedimage editor) {
		// Runs from the image's bottom row down to the top of the waterX seek bar, in the middle
		// column, which is enough to see whether an effect's drawing changed.
		int top = loadedimage.imageHeight, height = editor.findViewById(R.id.waterX).getTop() - top;
		int[] column = new int[height];
		Screens.shot(view(editor)).getPixels(column, 0, 1, loadedimage.offsetX + loadedimage.imageWidth / 2, top, 1, height);
		return column;
	}

	@Test
	public void pickedImageIsPreviewedTurnedByItsExif() throws Exception {
		// The gallery is reached with ACTION_PICK; the 200 x 100 red-left picture tagged ROTATE_90
		// is turned clockwise into a 100 x 200 preview, with red in the top half and blue in the
		// bottom.
		open(R.id.betolt);
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		pick(inGallery("gallery.jpg", Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90));
		Bitmap shown = preview();
		assertSame(loader.previewBitmap, shown);
		assertTrue(shown.getHeight() > shown.getWidth());
		assertTrue(reddish(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4)));
		assertTrue(bluish(shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4)));
	}

	@Test
	public void pickWithNoRowOrNoPathLoadsNothing() {
		// One cursor has a DATA column but no row; the other has a row but no DATA column. Neither
		// may yield an image path, and both must be closed.
		RoboCursor noRow = new RoboCursor(), noPath = new RoboCursor();
		noRow.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		noRow.setResults(new Object[0][]);
		noPath.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
		noPath.setResults(new Object[][] { { 1L } });
		Uri picked = Uri.parse("content://gallery/1");
		for (RoboCursor cursor : new RoboCursor[] { noRow, noPath }) {
			open(R.id.betolt);
			shadowOf(loader.getContentResolver()).setCursor(picked, cursor);
			shadowOf(loader).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
			assertNull(loader.imagePath);
			assertTrue(cursor.getCloseWasCalled());
		}
	}

	@Test
	public void cancelledPickClosesTheLoader() {
		open(R.id.betolt);
		// A cancelled pick finishes the loader instead of leaving it empty.
		shadowOf(loader).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(loader.isFinishing());
	}

	@Test
	public void changePicksAnotherImage() throws Exception {
		openPicked();
		Screens.click(loader, R.id.change_load);
		request = shadowOf(loader).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// The new pick is untagged, so it stays 200 wide by 100 high, with blue on its left
		// quarter.
		pick(inGallery("other.jpg", Color.BLUE, Color.RED, ExifInterface.ORIENTATION_NORMAL));
		Bitmap shown = preview();
		assertTrue(shown.getWidth() > shown.getHeight());
		assertTrue(bluish(shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2)));
	}

	@Test
	public void cameraCaptureIsPreviewed() throws Exception {
		open(R.id.cam);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The test writes the capture into the file behind EXTRA_OUTPUT, then returns no data, as
		// a camera does. ROTATE_270 turns the picture a quarter counter-clockwise, bringing its
		// red right half to the top.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(MediaHost.file(output), Color.BLUE, Color.RED, ExifInterface.ORIENTATION_ROTATE_270);
		shadowOf(loader).receiveResult(request.intent, Activity.RESULT_OK, null);
		Bitmap shown = preview();
		assertTrue(shown.getHeight() > shown.getWidth());
		assertTrue(reddish(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4)));
	}

	@Test
	public void cropHandsTheImageToTheCropperAndLoadsItsOutput() throws Exception {
		openPicked();
		Screens.click(loader, R.id.crop);
		IntentForResult crop = shadowOf(loader).getNextStartedActivityForResult();
		// The cropper gets the picked image as a content URI and writes to the EXTRA_OUTPUT path;
		// the all-green file written there must become the preview and then the editor's image.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("content", crop.intent.getData().getScheme());
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), Color.GREEN, Color.GREEN, ExifInterface.ORIENTATION_NORMAL);
		shadowOf(loader).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		Bitmap shown = preview();
		int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.green(middle) > 200 && Color.red(middle) < 60);
		assertTrue(r_draw_main.fromCrop);
		Screens.click(loader, R.id.loadimage);
		loadedimage editor = Screens.follow(loader, loadedimage.class);
		Bitmap edited = Screens.shot(view(editor));
		assertTrue(Color.green(edited.getPixel(loadedimage.offsetX + 10, 10)) > 200);
	}

	@Test
	public void cropWithoutACropperSaysSo() throws Exception {
		openPicked();
		// With activity checking on, Robolectric throws ActivityNotFoundException for intents no
		// activity handles, so the crop intent fails and the toast appears.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Screens.click(loader, R.id.crop);
		assertEquals("Your device doesn't support the crop action!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editorShowsTheLoadedImage() throws Exception {
		loadedimage editor = editor();
		Bitmap shown = Screens.shot(view(editor));
		// The editor draws the image at (offsetX, 0); 20 rows below the image, no part of it
		// shows.
		int x = loadedimage.offsetX + loadedimage.imageWidth / 2;
		assertTrue(reddish(shown.getPixel(x, loadedimage.imageHeight / 4)));
		assertTrue(bluish(shown.getPixel(x, loadedimage.imageHeight * 3 / 4)));
		int below = shown.getPixel(x, loadedimage.imageHeight + 20);
		assertFalse(reddish(below) || bluish(below));
	}

	@Test
	public void scratchReflectsUnderALightAndFollowsSwipes() throws Exception {
		loadedimage editor = editor();
		MCV_loaded view = view(editor);
		// Six rows below the image, the flipped copy's top row is the image's bottom, which is
		// blue.
		int x = loadedimage.offsetX + loadedimage.imageWidth / 2, below = loadedimage.imageHeight + 6;
		assertFalse(bluish(Screens.shot(view).getPixel(x, below)));
		Screens.click(editor, R.id.scratch);
		int lit = Screens.shot(view).getPixel(x, below);
		// Under the white light, blue stays high while red rises above 60; at brightness 0 the
		// pure blue shows, and the bottom row is the black fill.
		assertTrue(Color.blue(lit) > 200 && Color.red(lit) > 60);
		((SeekBar) editor.findViewById(R.id.fenyero)).setProgress(0);
		assertTrue(bluish(Screens.shot(view).getPixel(x, below)));
		assertEquals(Color.BLACK, Screens.shot(view).getPixel(x, view.getHeight() - 1));
		// Touches go to the decor view. While a finger is down, capturing keeps the view
		// redrawing.
		Screens.touch(editor.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 20, 300);
		assertTrue(MCV_loaded.capturing);
		Screens.touch(editor.getWindow().getDecorView(), MotionEvent.ACTION_MOVE, 20, 340);
		// A 40-row drag from y 300 to y 340 moves the reflection down by 40, so the row six below
		// the image now shows black.
		assertEquals(40f, loadedimage.scrollOffset, 0);
		assertEquals(Color.BLACK, Screens.shot(view).getPixel(x, below));
		Screens.touch(editor.getWindow().getDecorView(), MotionEvent.ACTION_UP, 20, 340);
		assertFalse(MCV_loaded.capturing);
		// A drag starting at x 300 sets scratchY to the finger's y of 420.
		Screens.touch(editor.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, 300, 300);
		Screens.touch(editor.getWindow().getDecorView(), MotionEvent.ACTION_MOVE, 300, 420);
		assertEquals(420f, loadedimage.scratchY, 0);
	}

	@Test
	public void waterReflectionShowsTheFlippedImageBelow() throws Exception {
		loadedimage editor = editor();
		Screens.click(editor, R.id.waterref);
		int x = loadedimage.offsetX + loadedimage.imageWidth / 2;
		Bitmap shown = Screens.shot(view(editor));
		// The flipped copy is drawn from the image's bottom, so 20 rows down shows the blue bottom
		// and 20 rows above twice the height shows the red top.
		assertTrue(bluish(shown.getPixel(x, loadedimage.imageHeight + 20)));
		assertTrue(reddish(shown.getPixel(x, loadedimage.imageHeight * 2 - 20)));
		int[] before = columnBelow(editor);
		((SeekBar) editor.findViewById(R.id.waterX)).setProgress(60);
		assertFalse(Arrays.equals(before, columnBelow(editor)));
		// outPixels is one imageWidth-wide row after another drawn at (offsetX, imageHeight), so
		// its entry 20 × imageWidth + 10 is the view's pixel at column 10, row 20 below the image.
		assertEquals(loadedimage.outPixels[20 * loadedimage.imageWidth + 10],
				Screens.shot(view(editor)).getPixel(loadedimage.offsetX + 10, loadedimage.imageHeight + 20));
	}

	@Test
	public void waterFullMirrorsTheBottomOfThePreviewAndFollowsTouch() throws Exception {
		loadedimage editor = editor();
		Screens.click(editor, R.id.waterref);
		Screens.click(editor, R.id.waterFull);
		Bitmap preview = loader.previewBitmap;
		int x = loadedimage.offsetX + preview.getWidth() / 2, bottom = loadedimage.offsetY + preview.getHeight() - 1;
		assertTrue(bluish(preview.getPixel(preview.getWidth() / 2, preview.getHeight() - 10)));
		// In waterFull mode, a strip of workHeight rows is drawn over the bottom of the preview.
		// Five rows above its bottom, it shows red, although the preview's own bottom is blue.
		assertTrue(reddish(Screens.shot(view(editor)).getPixel(x, bottom - 5)));
		// A touch one fifth of the preview's height above its bottom sets the strip to about that
		// height: h - (int)(h × 0.8), within one row. A touch just below the preview leaves the
		// strip unchanged.
		Screens.touch(editor.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, bottom + 1 - preview.getHeight() / 5);
		assertEquals(preview.getHeight() - (int) (preview.getHeight() * 0.8), loadedimage.workHeight, 1);
		int strip = loadedimage.workHeight;
		Screens.touch(editor.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, bottom + 1);
		assertEquals(strip, loadedimage.workHeight);
		int[] before = loadedimage.pixelBuffer;
		((SeekBar) editor.findViewById(R.id.waterX_Full_hoz)).setProgress(20);
		// Moving the horizontal seek bar must produce a new pixel buffer rather than alter the old
		// one in place.
		assertNotSame(before, loadedimage.pixelBuffer);
	}

	@Test
	public void waterColourShowsItsSketchBelow() throws Exception {
		loadedimage editor = editor();
		Screens.click(editor, R.id.waterref);
		Screens.click(editor, R.id.waterColor);
		assertTrue(loadedimage.waterColorMode);
		int[] sketch = loadedimage.pixelBuffer;
		// The sketch is workWidth × workHeight, drawn at (offsetX, imageHeight), so its entry at
		// row 30, column 40 is the view's pixel there.
		assertEquals(loadedimage.workWidth * loadedimage.workHeight, sketch.length);
		assertEquals(sketch[30 * loadedimage.workWidth + 40],
				Screens.shot(view(editor)).getPixel(loadedimage.offsetX + 40, loadedimage.imageHeight + 30));
		int[] before = columnBelow(editor);
		((SeekBar) editor.findViewById(R.id.waterX)).setProgress(10);
		assertFalse(Arrays.equals(before, columnBelow(editor)));
	}

	@Test
	public void rippleSeekBarChangesTheRipple() throws Exception {
		loadedimage editor = editor();
		Screens.click(editor, R.id.rippleFULL);
		int[] first = loadedimage.outPixels;
		// The ripple array is scaledWidth wide and drawn at (offsetX, offsetY); after the seek bar
		// moves, both the array and the drawn pixel must follow.
		assertEquals(first[50 * loadedimage.scaledWidth + 50],
				Screens.shot(view(editor)).getPixel(loadedimage.offsetX + 50, loadedimage.offsetY + 50));
		((SeekBar) editor.findViewById(R.id.rippleX)).setProgress(90);
		assertFalse(Arrays.equals(first, loadedimage.outPixels));
		assertEquals(loadedimage.outPixels[50 * loadedimage.scaledWidth + 50],
				Screens.shot(view(editor)).getPixel(loadedimage.offsetX + 50, loadedimage.offsetY + 50));
	}

	@Test
	public void rotateTurnsTheImage() throws Exception {
		loadedimage editor = editor();
		Screens.click(editor, R.id.rotate);
		Bitmap turned = loader.loadedBitmap;
		assertTrue(turned.getWidth() > turned.getHeight());
		// Rotate turns the portrait red-over-blue image a quarter clockwise: wider than high, with
		// the red top now on the right.
		assertTrue(bluish(turned.getPixel(turned.getWidth() / 4, turned.getHeight() / 2)));
		assertTrue(reddish(turned.getPixel(turned.getWidth() * 3 / 4, turned.getHeight() / 2)));
	}

	@Test
	public void rotatedToPortraitIsScaledOnceFromTheFile() throws Exception {
		// A new Load from the menu leaves the last pick's EXIF turn behind.
		openPicked();
		// The 400 x 100 picture, red on its left half, turns clockwise to portrait, with red at
		// row 0; every row down the middle column is then checked in both bitmaps.
		open(R.id.betolt);
		pick(picture(new File(Environment.getExternalStorageDirectory(), "wide.jpg"), 400, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_NORMAL));
		Screens.click(loader, R.id.loadimage);
		Screens.click(Screens.follow(loader, loadedimage.class), R.id.rotate);
		// Scaled once, the red and blue meet over a row or so in the editing copy and its preview;
		// through a copy squashed to a quarter of its rows they blend over several more.
		int mixed = 0;
		for (Bitmap turned : new Bitmap[] { loader.loadedBitmap, loader.previewBitmap }) {
			assertTrue(turned.getHeight() > turned.getWidth());
			assertTrue(reddish(turned.getPixel(turned.getWidth() / 2, 0)));
			for (int y = 0; y < turned.getHeight(); y++) {
				int pixel = turned.getPixel(turned.getWidth() / 2, y);
				if (!reddish(pixel) && !bluish(pixel)) mixed++;
			}
		}
		// Four pixels in total, across both bitmaps, is the allowance for one scaling step.
		assertTrue(mixed <= 4);
	}

	@Test
	public void saveWritesWhatTheViewShowsAndShareOffersIt() throws Exception {
		loadedimage editor = editor();
		// The saved file is a screenshot of the view: the red top of the image and, 20 rows below
		// it, the blue of the reflection.
		Screens.click(editor, R.id.waterref);
		Screens.click(editor, R.id.SAVE_loaded);
		Bitmap saved = BitmapFactory.decodeFile(MCV_loaded.savedFile.getPath());
		int x = loadedimage.offsetX + loadedimage.imageWidth / 2;
		assertTrue(reddish(saved.getPixel(x, 10)));
		assertTrue(bluish(saved.getPixel(x, loadedimage.imageHeight + 20)));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Uri.fromFile(MCV_loaded.savedFile), broadcasts.get(broadcasts.size() - 1).getData());
		// Share offers the same file: the started activity carries an ACTION_SEND with that file's
		// URI as its stream.
		Screens.click(editor, R.id.share);
		Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(MCV_loaded.savedFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void saveAndShareWithNoFolderToWriteDoNothing() throws Exception {
		loadedimage editor = editor();
		// A plain file named WRStudio keeps the folder from being made, so saving yields no file
		// and no scan.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "WRStudio").createNewFile());
		Screens.click(editor, R.id.SAVE_loaded);
		assertNull(MCV_loaded.savedFile);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		// Activities started before this point are cleared, so only one started by share would be
		// seen.
		shadowOf(editor).clearNextStartedActivities();
		Screens.click(editor, R.id.share);
		assertNull(shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void backClosesTheEditor() throws Exception {
		loadedimage editor = editor();
		// Unlike the drawing screen, the editor closes on back without asking.
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(editor.isFinishing());
	}
}
