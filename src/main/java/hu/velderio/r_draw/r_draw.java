/*
 * Runs the drawing screen: it sizes and wires the toolbar buttons, creates the shared paints and
 * mask filters, and turns button taps and seek-bar moves into work on the static canvas, bitmaps
 * and snapshot history held by MyCustomView. Undo and redo move MyCustomView.historyIndex through
 * the history list and paint the chosen snapshot back onto MyCustomView.mCanvas, with lastWasRedo
 * recording which way the index last moved. The reflect button builds a transformed copy of the
 * drawing's upper part in sBitmap, and each seek-bar move then recomposes the drawing, the gap,
 * the reflection and a light gradient. Most state here is static, so onCreate resets it for each
 * new instance.
 */
package hu.velderio.r_draw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import unnamed.CancelClickListener;
import unnamed.ResetClickListener;

public class r_draw extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * The drawing view from the layout; every redraw request in this class goes through its
	 * invalidate().
	 */
	public MyCustomView canvasView;

	/**
	 * Light seek bar, made visible by the reflect button and hidden again by the new and draw
	 * buttons.
	 */
	static SeekBar lSeek;
	// true while the reflection is shown
	public static boolean reflecting;
	/**
	 * Colour at the top of the light gradient: white whose alpha follows the seek bar progress,
	 * starting at alpha 112 from onCreate.
	 */
	static int lcolor;

	static int screenHeight;
	static int screenWidth, screenHeightLight, myheight;
	private Dialog dialog;

	/**
	 * Side length in pixels of every square toolbar button, chosen in onCreate from the screen
	 * density and the tablet flags.
	 */
	private int buttonSize;
	private float densityScale;
	private Button backButton;

	/**
	 * Paints and mask filters shared through static fields and created again on each onCreate.
	 */
	static Paint strokePaint;
	static Paint backgroundPaint;
	static Paint clearPaint;
	static Paint lightPaint;
	static MaskFilter embossFilter;
	static MaskFilter blurFilter;

	/**
	 * True when the last history move was a redo. Redo leaves historyIndex one past the snapshot
	 * it drew, while undo leaves it on the snapshot shown, so the next undo or draw must adjust by
	 * one.
	 */
	static boolean lastWasRedo;

	/**
	 * Keeps the reflection hint toast to once per activity instance.
	 */
	private boolean toastShown;

	private Button loadDrawingButton;
	private Button reflectButton;

	Button backgroundColorButton;
	Button brushColorsButton;

	static Button redoButton;
	private Button newButton;
	private Button saveButton;
	private Button shareButton;
	private Button menuButton;
	static Button undoButton;
	private Button lightButton;
	static boolean isLight = false;
	static float strokeWidth;

	final Context context = this;

	/**
	 * Dispatches every button tap by view id. Most branches change MyCustomView's static state and
	 * then request a redraw, with drawNoImage set around invalidate().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.background_color:
			

			// The dialog opens only while the requested orientation is portrait, as onCreate sets
			// it, and no reflection is shown. It spans the screen width and 90% of the height, so
			// a 1920 px tall screen gives 1728.
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && reflecting == false) {

				dialog = new Dialog(this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialogback);
				backButton = (Button) dialog.findViewById(R.id.bback);
				backButton.setOnClickListener(this);

				dialog.setCancelable(true);
				dialog.getWindow().setLayout(screenWidth,
				(int) (screenHeight * 0.9));
				dialog.show();

			}
			break;

		case R.id.bback:
			// Picking a background discards the drawing and the whole undo history: index -1 marks
			// an empty history, and lastSnapshot is dropped too.
			MyCustomView.historyIndex = -1;
			MyCustomView.lastSnapshot = null;
			MyCustomView.history.clear();
			// The new colour is read from the picker dialog's centre paint.
			backgroundPaint.setColor(ColorPickerDialogBACK.centerPaint.getColor());
			// Clearing the canvas to transparent lets the new background colour held in
			// backgroundPaint show through.
			MyCustomView.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			MyCustomView.drawNoImage = true;
			canvasView.invalidate();
			MyCustomView.drawNoImage = false;
			dialog.dismiss();
			break;

		case R.id.brush_colors:
			

			// Same guard as the background dialog, so the effects screen never opens during a
			// reflection.
			if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && reflecting == false) {

				startActivity(new Intent(this, effectsclass.class));
			}
			break;

		case R.id.reflect:
			// Without a drawing nothing switches mode, but the view is still redrawn below.
			if (MyCustomView.hasDrawing) {
				loadDrawingButton.setVisibility(View.VISIBLE);
				// In reflect mode the draw button takes the place of reflect, the light seek bar
				// appears and redo is hidden.
				reflectButton.setVisibility(View.INVISIBLE);

				lSeek.setVisibility(View.VISIBLE);
				redoButton.setVisibility(View.INVISIBLE);

				MyCustomView.reflectMode = true;

				canvasView.createReflection();
				reflecting = true;

				
				// The strip between the drawing and its reflection takes the current background
				// colour.
				MyCustomView.gapPaint.setColor(backgroundPaint.getColor());
				// sBitmap is the reflection image: the top CanvasWidth by bodyHeight region of
				// mBitmap, transformed by the scaleFactor matrix without filtering.
				// onProgressChanged draws it below the gap.
				MyCustomView.sBitmap = Bitmap.createBitmap(
						MyCustomView.mBitmap,
						0, 0,
						MyCustomView.CanvasWidth, MyCustomView.bodyHeight,
						MyCustomView.scaleFactor, false);

				if (!toastShown) {

					Toast tst2 = Toast.makeText(
							getBaseContext(),
							"Slide your finger up/down over the screen",
							Toast.LENGTH_SHORT);
					tst2.setGravity(Gravity.BOTTOM,
							0, (int) (screenHeight * 0.1f));
					tst2.show();
					toastShown = true;

				}
			}

			MyCustomView.drawNoImage = true;
			canvasView.invalidate();
			MyCustomView.drawNoImage = false;

			break;

		case R.id.newg:

			// New hides every tool but reflect, then empties the canvas, the history and both mode
			// flags, so undo, redo and reflect start from nothing.
			loadDrawingButton.setVisibility(View.INVISIBLE);
			newButton.setVisibility(View.INVISIBLE);
			saveButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
			redoButton.setVisibility(View.INVISIBLE);
			reflectButton.setVisibility(View.VISIBLE);
			lightButton.setVisibility(View.INVISIBLE);
			lSeek.setVisibility(View.INVISIBLE);

			reflecting = false;
			MyCustomView.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			MyCustomView.hasDrawing = false;

			lastWasRedo = false;
			MyCustomView.reflectMode = false;

			MyCustomView.historyIndex = -1;
			MyCustomView.history.clear();

			MyCustomView.drawNoImage = true;
			canvasView.invalidate();
			MyCustomView.drawNoImage = false;

			break;
		case R.id.save:
			canvasView.saveImage();

			// Where saveImage() could write no file, storageFile is null: nothing is scanned and
			// no success is shown.
			if (MyCustomView.storageFile != null) {
				Intent intent = new Intent(
						android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The media-scan broadcast makes the new file visible to gallery apps.
				intent.setData(Uri.fromFile(MyCustomView.storageFile));
				sendBroadcast(intent);

				Toast myToast = Toast.makeText(getBaseContext(),
				"Picture Saved", Toast.LENGTH_LONG);
				myToast.setGravity(Gravity.BOTTOM, 0, (int) (screenHeight * 0.1f));
				myToast.show();
			}
			// The save menu closes whether or not a file was written.
			saveButton.setVisibility(View.INVISIBLE);
			newButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);

			break;
		case R.id.share_draw:
			// The menu buttons hide before saving, so they are gone even when nothing gets
			// written.
			saveButton.setVisibility(View.INVISIBLE);
			newButton.setVisibility(View.INVISIBLE);
			shareButton.setVisibility(View.INVISIBLE);
			canvasView.saveImage();
			// Scanning, the saved toast and sharing happen only when saveImage() left a
			// storageFile.
			if (MyCustomView.storageFile != null) {
				Intent intent2 = new Intent(
						android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent2.setData(Uri.fromFile(MyCustomView.storageFile));
				sendBroadcast(intent2);
				Toast myToast2 = Toast.makeText(getBaseContext(),
				"Picture Saved", Toast.LENGTH_LONG);
				myToast2.setGravity(Gravity.BOTTOM, 0,
						(int) (screenHeight * 0.1f));
				myToast2.show();
				// The share chooser gets the saved file's Uri as an image stream.
				Intent intent3 = new Intent(Intent.ACTION_SEND);
				intent3.setType("image/*");
				intent3.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(MyCustomView.storageFile));

				intent3.putExtra(Intent.EXTRA_SUBJECT,
						"WaterReflection Studio image sharing");

				startActivity(Intent.createChooser(intent3, "Share via"));
			}
			break;
		case R.id.draw:
			// Draw leaves reflect mode and returns to editing; without a drawing it only redraws.
			if (MyCustomView.hasDrawing) {

				loadDrawingButton.setVisibility(View.INVISIBLE);
				reflectButton.setVisibility(View.VISIBLE);
				lightButton.setVisibility(View.INVISIBLE);
				lSeek.setVisibility(View.INVISIBLE);

				MyCustomView.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				// Leaving the reflection repaints the history snapshot shown; after a redo the index
				// stands one past it. The snapshot is decoded from its stored bytes on each use.
				int shown = lastWasRedo ? MyCustomView.historyIndex - 1 : MyCustomView.historyIndex;
				// Nothing is repainted when the history is empty (shown below 0) or drawCount is
				// 0, and the canvas then stays cleared. For example, historyIndex 3 after a redo
				// gives shown 2.
				if (MyCustomView.history != null
						&& shown >= 0
						&& MyCustomView.drawCount != 0) {
					MyCustomView.mCanvas.drawBitmap(BitmapFactory.decodeByteArray(MyCustomView.history
							.get(shown)
							.toByteArray(), 0, MyCustomView.history
							.get(shown)
							.toByteArray().length), 0, 0, null);
				}
				reflecting = false;
				MyCustomView.reflectMode = false;
			}

			MyCustomView.drawNoImage = true;
			canvasView.invalidate();
			MyCustomView.drawNoImage = false;

			break;

		case R.id.mic:

			// The menu button toggles save, new and share together, and the visibility of save
			// stands for the state of all three.
			if (saveButton.getVisibility() == View.INVISIBLE) {

				saveButton.setVisibility(View.VISIBLE);
				newButton.setVisibility(View.VISIBLE);
				shareButton.setVisibility(View.VISIBLE);
			} else {
				saveButton.setVisibility(View.INVISIBLE);
				newButton.setVisibility(View.INVISIBLE);
				shareButton.setVisibility(View.INVISIBLE);
			}
			break;

		case R.id.undo:

			// During a reflection undo leaves the history alone; the view is still redrawn.
			if (!reflecting) {
				if (MyCustomView.hasDrawing) {
					redoButton.setVisibility(View.VISIBLE);
				}
				// After a redo the index stands one past the snapshot shown: step back to it.
				if (lastWasRedo) {
					MyCustomView.historyIndex--;
				}
				lastWasRedo = false;

				// Undoing the first snapshot leaves an empty canvas and index -1, so the next undo
				// paints nothing.
				if (MyCustomView.historyIndex == 0 && MyCustomView.hasDrawing) {
					MyCustomView.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					MyCustomView.historyIndex = -1;
				}

				// Otherwise the previous snapshot is painted and the index moves onto it. Example
				// with historyIndex 2 and no redo before: undo paints history[1] and leaves 1, the
				// next undo paints history[0] and leaves 0, and a third clears the canvas and
				// leaves -1.
				if (MyCustomView.hasDrawing
						&& MyCustomView.historyIndex > 0
						&& MyCustomView.history.get(MyCustomView.historyIndex - 1) != null) {
					MyCustomView.mCanvas.drawBitmap(BitmapFactory.decodeByteArray(MyCustomView.history
							.get(MyCustomView.historyIndex - 1)
							.toByteArray(), 0, MyCustomView.history
							.get(MyCustomView.historyIndex - 1)
							.toByteArray().length), 0, 0, null);
					MyCustomView.historyIndex--;

				}
			}

			MyCustomView.drawNoImage = true;
			canvasView.invalidate();
			MyCustomView.drawNoImage = false;

			break;

		case R.id.redo:
			if (!reflecting) {
				// Otherwise the index is the snapshot shown: step on to the next one.
				if (!lastWasRedo && MyCustomView.historyIndex >= 0) {
					MyCustomView.historyIndex++;
				}
				lastWasRedo = true;
				// From the empty state (-1), redo starts at the first snapshot.
				if (MyCustomView.historyIndex == -1 && MyCustomView.hasDrawing) {

					MyCustomView.historyIndex = 0;
				}

				// Redo stops at the end of the list. Example with three snapshots and index 1
				// after an undo: the index steps to 2, history[2] is painted and the index ends at
				// 3, equal to size(), so a further redo paints nothing.
				if (MyCustomView.hasDrawing
						&& MyCustomView.historyIndex < MyCustomView.history
								.size()
						&& MyCustomView.history.get(MyCustomView.historyIndex) != null) {
					MyCustomView.mCanvas.drawBitmap(BitmapFactory.decodeByteArray(MyCustomView.history
							.get(MyCustomView.historyIndex)
							.toByteArray(), 0, MyCustomView.history
							.get(MyCustomView.historyIndex)
							.toByteArray().length), 0, 0, null);
					// After redo draws snapshot i, the index becomes i+1. A following undo
					// therefore first steps it back to i.
					MyCustomView.historyIndex++;
				}
			}

			MyCustomView.drawNoImage = true;
			canvasView.invalidate();
			MyCustomView.drawNoImage = false;

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is requested here, and the two colour buttons check for it before they open.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	
		
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		
		// myheight is half the width, by integer division, plus width/2.5: a width of 1080 gives
		// 540 + 432 = 972. screenHeightLight adds height/3 instead, so 1920x1080 gives 640 + 432 =
		// 1072.
		myheight = (int) (screenWidth / 2 + screenWidth / 2.5);
		screenHeightLight = (int) (screenHeight / 3 + screenWidth / 2.5);
		this.setContentView(R.layout.main);

		canvasView = (MyCustomView) findViewById(R.id.mvf1);
		// A software layer, since the blur and emboss mask filters are not drawn under hardware
		// acceleration.
		canvasView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// button size by screen density
		buttonSize = 96;
		// The ranges pick a size for any dpi. For example, 420 dpi falls in (320, 480] and gets
		// 144.
		if (displayMetrics.densityDpi<=DisplayMetrics.DENSITY_LOW)buttonSize = 36;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_LOW && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_MEDIUM)buttonSize = 48;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_MEDIUM && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_HIGH)buttonSize = 72;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_HIGH && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_XHIGH)buttonSize = 96;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_XHIGH && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_XXHIGH)buttonSize = 144;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_XXHIGH && displayMetrics.densityDpi<=DisplayMetrics.DENSITY_XXXHIGH)buttonSize = 192;
		if (displayMetrics.densityDpi>DisplayMetrics.DENSITY_XXXHIGH)buttonSize = 192;
		
		// The switch then sets exact bucket values again; only DENSITY_TV (213) changes the
		// result, from 72 by the ranges to 96.
		switch (displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			buttonSize = 36;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			buttonSize = 48;
			break;
		case DisplayMetrics.DENSITY_TV:
			buttonSize = 96;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			buttonSize = 72;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			buttonSize = 96;
			break;

		case DisplayMetrics.DENSITY_XXHIGH:
			buttonSize = 144;
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			buttonSize = 192;
			break;
		}
		// The tablet resource flags override both: 70 or 72 dp scaled by dpi/160, so 320 dpi gives
		// 140 or 144. The w720 check runs last and wins when both flags are true.
		if (getResources().getBoolean(R.bool.isTablet_w600)) {
			densityScale = (float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
			buttonSize = (int) (70f * densityScale);
		}
		if (getResources().getBoolean(R.bool.isTablet_w720)) {
			densityScale = (float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
			buttonSize = (int) (72f * densityScale);
		}


		// Each toolbar button becomes a buttonSize square through its existing layout params, set
		// in onCreate before the first layout pass.
		backgroundColorButton = (Button) findViewById(R.id.background_color);
		backgroundColorButton.setOnClickListener(this);
		backgroundColorButton.getLayoutParams().height = buttonSize;
		backgroundColorButton.getLayoutParams().width = buttonSize;

		brushColorsButton = (Button) findViewById(R.id.brush_colors);
		brushColorsButton.setOnClickListener(this);
		brushColorsButton.getLayoutParams().height = buttonSize;
		brushColorsButton.getLayoutParams().width = buttonSize;

	
		reflectButton = (Button) findViewById(R.id.reflect);
		reflectButton.setOnClickListener(this);
		reflectButton.getLayoutParams().height = buttonSize;
		reflectButton.getLayoutParams().width = buttonSize;
		
		loadDrawingButton = (Button) findViewById(R.id.draw);
		loadDrawingButton.setOnClickListener(this);
		loadDrawingButton.getLayoutParams().height = buttonSize;
		loadDrawingButton.getLayoutParams().width = buttonSize;
		
		menuButton = (Button) findViewById(R.id.mic);
		menuButton.setOnClickListener(this);
		menuButton.getLayoutParams().height = buttonSize;
		menuButton.getLayoutParams().width = buttonSize;
		
		newButton = (Button) findViewById(R.id.newg);
		newButton.setOnClickListener(this);
		newButton.setVisibility(View.INVISIBLE);
		newButton.getLayoutParams().height = buttonSize;
		newButton.getLayoutParams().width = buttonSize;
		
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		saveButton.setVisibility(View.INVISIBLE);
		saveButton.getLayoutParams().height = buttonSize;
		saveButton.getLayoutParams().width = buttonSize;
		
		shareButton = (Button) findViewById(R.id.share_draw);
		shareButton.setOnClickListener(this);
		shareButton.setVisibility(View.INVISIBLE);
		shareButton.getLayoutParams().height = buttonSize;
		shareButton.getLayoutParams().width = buttonSize;
		
		undoButton = (Button) findViewById(R.id.undo);
		undoButton.setOnClickListener(this);
		undoButton.getLayoutParams().height = buttonSize;
		undoButton.getLayoutParams().width = buttonSize;
		redoButton = (Button) findViewById(R.id.redo);
		redoButton.setOnClickListener(this);
		redoButton.getLayoutParams().height = buttonSize;
		redoButton.getLayoutParams().width = buttonSize;
		lightButton = (Button) findViewById(R.id.lightButton);
		lightButton.setOnClickListener(this);
		lightButton.getLayoutParams().height = buttonSize;
		lightButton.getLayoutParams().width = buttonSize;
		lSeek = (SeekBar) findViewById(R.id.seekLight);
		lSeek.setOnSeekBarChangeListener(this);

		// The eraser buttons are only sized here; this class sets no listener on them.
		Button eraserButton1 = (Button) findViewById(R.id.eraser1offkam);
		eraserButton1.getLayoutParams().height = buttonSize;
		eraserButton1.getLayoutParams().width = buttonSize;
		Button eraserButton2 = (Button) findViewById(R.id.eraser2offkam);
		eraserButton2.getLayoutParams().height = buttonSize;
		eraserButton2.getLayoutParams().width = buttonSize;
		Button eraserButton3 = (Button) findViewById(R.id.eraser3offkam);
		eraserButton3.getLayoutParams().height = buttonSize;
		eraserButton3.getLayoutParams().width = buttonSize;
		Button eraserButton4 = (Button) findViewById(R.id.eraser4offkam);
		eraserButton4.getLayoutParams().height = buttonSize;
		eraserButton4.getLayoutParams().width = buttonSize;
		Button eraserButton5 = (Button) findViewById(R.id.eraser5offkam);
		eraserButton5.getLayoutParams().height = buttonSize;
		eraserButton5.getLayoutParams().width = buttonSize;
		Button eraserButton6 = (Button) findViewById(R.id.eraser6offkam);
		eraserButton6.getLayoutParams().height = buttonSize;
		eraserButton6.getLayoutParams().width = buttonSize;

		
		// Default brush: red, 12 px wide, with round joins and caps. The static strokeWidth below
		// starts at the same 12.
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(Color.RED);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(12);

		clearPaint = new Paint();
		clearPaint.setAlpha(0);

		

		// Emboss lit from direction (1,1,1) with ambient 0.4, specular 6 and blur radius 3.5; the
		// blur uses radius 8 with normal style.
		embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);

		blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

		lightPaint = new Paint();
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);

		// Statics outlive the activity within the process, so each new drawing screen resets the
		// reflect flag, the light colour, the stroke width, the redo flag and the view's
		// initialized flag.
		reflecting = false;
		lcolor = Color.argb(112, 255, 255, 255);
		strokeWidth = 12;
		lastWasRedo = false;
		MyCustomView.initialized = false;

	}
	
	/**
	 * Returning true for Back consumes the key, so the activity does not close on Back by itself.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens an exit confirmation instead of closing; other keys, such as volume, go on
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle("Exit");
			builder.setIcon(R.drawable.icon);

			builder.setMessage("Exit Drawing?")
					.setCancelable(true)
					.setPositiveButton("Exit", new ResetClickListener(this))
					.setNegativeButton("Cancel",
							new CancelClickListener(this));

			AlertDialog alert = builder.create();
			alert.show();

		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	static BlurMaskFilter softBlurFilter;

	/**
	 * Rebuilds the reflected picture on mCanvas at every seek-bar move, whether the user made it
	 * or not; progress becomes the alpha of lcolor.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {

		// redraws the reflection with the light level taken from the seek bar
		case R.id.seekLight:
			// With a gap the layers go: drawing, gap strip of padding height, reflection below the
			// gap, opaque background fill below screenHeightLight, then the gradient from
			// bodyHeight to screenHeightLight over the reflection. Later layers cover earlier
			// ones, so this order must stay.
			if (!MyCustomView.noGap) {


				// Nothing is composed until a bitmap exists and something has been drawn.
				if (MyCustomView.mBitmap != null && MyCustomView.drawCount != 0) {
					MyCustomView.fillPaint.setColor(backgroundPaint.getColor());
					MyCustomView.fillPaint.setAlpha(255);
					lcolor = Color.argb(progress, 255, 255, 255);
					MyCustomView.mCanvas.drawBitmap(MyCustomView.mBitmap, MyCustomView.CanvasLeft, 0, null);
					
					MyCustomView.mCanvas.drawRect(0, MyCustomView.bodyHeight, MyCustomView.CanvasWidth, MyCustomView.bodyHeight + MyCustomView.padding,
							MyCustomView.gapPaint);
					
					MyCustomView.mCanvas.drawBitmap(MyCustomView.sBitmap, MyCustomView.CanvasLeft, MyCustomView.bodyHeight + MyCustomView.padding, null);

					// A LinearGradient's colours are fixed when it is built, so each progress
					// value needs a new one.
					MyCustomView.lightGradient = new LinearGradient(0, MyCustomView.bodyHeight,
							0, MyCustomView.screenHeightLight, lcolor, 16777215, Shader.TileMode.CLAMP);
					MyCustomView.gradientPaint.setShader(MyCustomView.lightGradient);

					MyCustomView.mCanvas.drawRect(MyCustomView.CanvasLeft, MyCustomView.screenHeightLight, MyCustomView.CanvasWidth + MyCustomView.CanvasLeft, screenHeight,
							MyCustomView.fillPaint);
					MyCustomView.mCanvas.drawRect(MyCustomView.CanvasLeft, MyCustomView.bodyHeight, MyCustomView.CanvasWidth + MyCustomView.CanvasLeft, MyCustomView.screenHeightLight,
							MyCustomView.gradientPaint);

				}
			}

			// Without a gap the strip has zero height and the reflection starts right at
			// bodyHeight; the same fill and gradient follow.
			if (MyCustomView.noGap && MyCustomView.mBitmap != null && MyCustomView.drawCount != 0) {

				MyCustomView.mCanvas.drawBitmap(MyCustomView.mBitmap, MyCustomView.CanvasLeft, 0, null);
				MyCustomView.mCanvas.drawRect(0, MyCustomView.bodyHeight, MyCustomView.CanvasWidth, MyCustomView.bodyHeight,
						MyCustomView.gapPaint);
				MyCustomView.mCanvas.drawBitmap(MyCustomView.sBitmap, MyCustomView.CanvasLeft, MyCustomView.bodyHeight, null);

				lcolor = Color.argb(progress, 255, 255, 255);
				MyCustomView.lightGradient = new LinearGradient(0, MyCustomView.bodyHeight,
						0, MyCustomView.screenHeightLight, lcolor, 16777215, Shader.TileMode.CLAMP);
				MyCustomView.gradientPaint.setShader(MyCustomView.lightGradient);
				MyCustomView.mCanvas.drawRect(MyCustomView.CanvasLeft, MyCustomView.screenHeightLight, MyCustomView.CanvasWidth + MyCustomView.CanvasLeft, screenHeight,
						MyCustomView.fillPaint);
				MyCustomView.mCanvas.drawRect(MyCustomView.CanvasLeft, MyCustomView.bodyHeight, MyCustomView.CanvasWidth + MyCustomView.CanvasLeft, MyCustomView.screenHeightLight,
						MyCustomView.gradientPaint);

			}

			MyCustomView.drawNoImage = true;
			canvasView.invalidate();
			MyCustomView.drawNoImage = false;

			break;
		default:
			break;
		}
	}

	/**
	 * Only progress changes matter, so the start and end of a touch need no work.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
