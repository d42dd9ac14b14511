package hu.velderio.r_draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawing canvas of the main layout. Its state is static, as r_draw, effectsclass and
 * ResetClickListener read and write it directly; r_draw.onCreate clears initialized so that the
 * view sets it up again for each new drawing screen.
 */
public class MyCustomView extends View {

	/**
	 * mBitmap holds the strokes only and stays clear where nothing is drawn, until
	 * createReflection makes it opaque.
	 */
	static Bitmap mBitmap, sBitmap;
	static Canvas mCanvas;
	public static Bitmap cachedBitmap, overlayBitmap;
	public static Canvas cachedCanvas;
	// Compressed snapshots of the picture as shown; historyIndex points at the one on screen.
	static List<ByteArrayOutputStream> history = new ArrayList<>();
	static ByteArrayOutputStream lastSnapshot;
	/**
	 * historyIndex -1 means no snapshot is shown and the drawing is empty.
	 */
	static int historyIndex = -1, drawCount, bodyHeight, padding, CanvasWidth, CanvasLeft,
			screenHeightLight;
	public static int selectedIndex = -1;
	static Matrix scaleFactor = new Matrix();
	static LinearGradient lightGradient;
	static Paint gapPaint = new Paint(), fillPaint = new Paint(), gradientPaint = new Paint(),
			randomPaint1 = strokeStyle(), randomPaint2 = strokeStyle();
	static File storageFile;
	static boolean hasDrawing, drawNoImage, initialized, reflectMode, noGap, colorMode, villogMode,
			mlineMode, trkMode, fillMode, drawEnabled = true, dialogOpen;
	public static boolean firstDraw = true;
	// The stroke under the finger, and the points it started from and last reached.
	public static Path activeShape;
	public static List<Path> shapeList = new ArrayList<>();
	public static PointF firstPoint, lastPoint;

	private Bitmap composed;
	private float slideStart;
	private int slidePadding;

	public MyCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static Paint strokeStyle() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only while initialized is false: a later size change on the same screen keeps the
		// bitmap, the history and the modes.
		if (!initialized) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			history.clear();
			historyIndex = -1;
			drawCount = 0;
			hasDrawing = false;
			reflectMode = false;
			sBitmap = null;
			initialized = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A new reflection is composed at once, at the light the seek bar holds.
		if (reflectMode && sBitmap != null && composed != sBitmap) {
			// composed remembers which sBitmap was composed, so each one is composed once rather
			// than on every draw.
			composed = sBitmap;
			compose();
		}
		// The background is drawn under the strokes on every draw, so changing it needs no redraw
		// of mBitmap.
		canvas.drawColor(r_draw.backgroundPaint.getColor());
		canvas.drawBitmap(mBitmap, 0, 0, null);
		if (activeShape != null) drawStroke(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (reflectMode) {
			// Sliding up or down while the reflection shows changes the gap above it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				slideStart = y;
				// The gap follows the finger's whole travel: padding 10, finger moved from 300 to
				// 340, gives 50.
				slidePadding = padding;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE && sBitmap != null) {
				setGap(slidePadding + (int) (y - slideStart));
				// Below the body is cleared to the background first, so the reflection at the old
				// gap doesn't stay behind.
				mCanvas.drawRect(0, bodyHeight, CanvasWidth, mBitmap.getHeight(), r_draw.backgroundPaint);
				compose();
			}
			return true;
		}
		// Returning false on ACTION_DOWN means the rest of that gesture isn't delivered here.
		if (!drawEnabled) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each channel is 0 to 254, as the cast truncates; alpha is always full.
			if (colorMode) r_draw.strokePaint.setColor(Color.argb(0xFF, (int) (Math.random() * 255),
					(int) (Math.random() * 255), (int) (Math.random() * 255)));
			activeShape = new Path();
			activeShape.moveTo(x, y);
			firstPoint = new PointF(x, y);
			lastPoint = new PointF(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// The curve ends halfway to the new point, with the last point as control: last (100,
			// 100) and now (110, 120) end it at (105, 110).
			activeShape.quadTo(lastPoint.x, lastPoint.y, (x + lastPoint.x) / 2, (y + lastPoint.y) / 2);
			lastPoint.set(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// The midpoint curves stop short of the finger; this line reaches where it lifted.
			activeShape.lineTo(x, y);
			// Closing joins the end back to firstPoint's start.
			if (fillMode) activeShape.close();
			// The stroke goes into mBitmap before activeShape is cleared, as drawStroke reads it.
			drawStroke(mCanvas);
			activeShape = null;
			drawCount++;
			hasDrawing = true;
			saveSnapshot();
			break;
		}
		invalidate();
		return true;
	}

	private void drawStroke(Canvas canvas) {
		Paint paint = r_draw.strokePaint;
		float width = paint.getStrokeWidth();
		// The random paints keep their own colours but take the brush's width and mask filter.
		for (Paint random : new Paint[] { randomPaint1, randomPaint2 }) {
			random.setStrokeWidth(width);
			random.setMaskFilter(paint.getMaskFilter());
		}
		if (villogMode) {
			// The second colour is dashed over the first, so the two alternate along the stroke.
			randomPaint2.setPathEffect(new DashPathEffect(new float[] { width * 2, width * 2 }, 0));
			canvas.drawPath(activeShape, randomPaint1);
			canvas.drawPath(activeShape, randomPaint2);
			// Reset so later strokes drawn with randomPaint2 come out solid.
			randomPaint2.setPathEffect(null);
			return;
		}
		drawWithCore(canvas, activeShape);
		if (mlineMode) {
			Path copy = new Path();
			// Copies are shifted 1.5 widths diagonally each way: 18 pixels for the 12-wide brush.
			activeShape.offset(width * 1.5f, width * 1.5f, copy);
			canvas.drawPath(copy, randomPaint1);
			activeShape.offset(-width * 1.5f, -width * 1.5f, copy);
			canvas.drawPath(copy, randomPaint2);
		}
		if (trkMode) {
			Matrix mirror = new Matrix();
			// Mirrored across the view's vertical centre: on a 320-wide view x 60 lands at 260.
			mirror.setScale(-1, 1, getWidth() / 2f, 0);
			Path copy = new Path();
			activeShape.transform(mirror, copy);
			drawWithCore(canvas, copy);
		}
	}

	// Soft blur leaves clearPaint opaque: its white core is drawn over the stroke.
	private static void drawWithCore(Canvas canvas, Path path) {
		canvas.drawPath(path, r_draw.strokePaint);
		if (r_draw.clearPaint.getAlpha() != 0) canvas.drawPath(path, r_draw.clearPaint);
	}

	private void saveSnapshot() {
		// Snapshots after the one shown are dropped; after a redo the index stands one past it.
		int shown = r_draw.lastWasRedo ? historyIndex - 1 : historyIndex;
		while (history.size() > shown + 1) history.remove(history.size() - 1);
		// Each snapshot gets its own stream; lastSnapshot also keeps the newest.
		lastSnapshot = new ByteArrayOutputStream();
		// PNG is lossless, so undo brings back exact pixels.
		picture().compress(Bitmap.CompressFormat.PNG, 100, lastSnapshot);
		history.add(lastSnapshot);
		historyIndex = history.size() - 1;
		r_draw.lastWasRedo = false;
		// A new stroke ends the redo chain.
		r_draw.redoButton.setVisibility(View.INVISIBLE);
	}

	// The picture as shown: the background colour under the drawing.
	private static Bitmap picture() {
		Bitmap picture = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(r_draw.backgroundPaint.getColor());
		canvas.drawBitmap(mBitmap, 0, 0, null);
		return picture;
	}

	/**
	 * Prepares the reflection that r_draw builds and composes: mBitmap becomes the opaque picture,
	 * so each composition paints over the last; bodyHeight reaches down to its lowest drawn row.
	 */
	public void createReflection() {
		int background = r_draw.backgroundPaint.getColor();
		int width = mBitmap.getWidth();
		int[] row = new int[width];
		bodyHeight = 0;
		// Rows are scanned from the bottom up, stopping at the first that holds a pixel that is
		// neither clear nor the background; a 12-wide stroke at y 50 gives about 57.
		for (int y = mBitmap.getHeight() - 1; y >= 0 && bodyHeight == 0; y--) {
			mBitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int pixel : row) {
				if (pixel != 0 && pixel != background) bodyHeight = y + 1;
			}
		}
		// An empty picture still gets a body of one row.
		bodyHeight = Math.max(1, bodyHeight);
		// DST_OVER puts the background only under existing pixels, making mBitmap opaque without
		// covering strokes.
		mCanvas.drawColor(background, PorterDuff.Mode.DST_OVER);
		// r_draw's no-gap composition fills below the light with fillPaint as it stands.
		fillPaint.setColor(background);
		scaleFactor = new Matrix();
		// A vertical flip.
		scaleFactor.setScale(1, -1);
		CanvasLeft = 0;
		CanvasWidth = width;
		setGap(0);
	}

	private static void setGap(int gap) {
		// Negative gaps from sliding up are clamped to zero.
		padding = Math.max(0, gap);
		noGap = padding == 0;
		// The light area always reaches at least below the body and its gap.
		screenHeightLight = Math.max(r_draw.screenHeightLight, bodyHeight + padding);
	}

	/**
	 * Runs r_draw's seek bar handler at the current progress, so each composition uses the light
	 * that is shown.
	 */
	private void compose() {
		((r_draw) getContext()).onProgressChanged(r_draw.lSeek, r_draw.lSeek.getProgress(), false);
	}

	public void saveImage() {
		storageFile = save(picture());
	}

	/** Writes a picture to a new PNG file in WRStudio on external storage; null where it can't. */
	static File save(Bitmap picture) {
		// mkdirs fails quietly where a file has that name; createTempFile then throws and null is
		// returned.
		File folder = new File(Environment.getExternalStorageDirectory(), "WRStudio");
		folder.mkdirs();
		try {
			// createTempFile picks an unused name, so a save never overwrites an earlier one.
			File file = File.createTempFile("WRStudio", ".png", folder);
			// The stream is closed even when compress throws.
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
