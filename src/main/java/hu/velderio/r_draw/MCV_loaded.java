package hu.velderio.r_draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

/**
 * The editor's view. loadedimage computes each effect into its static fields and only
 * invalidates; this view draws what the active mode left there.
 */
public class MCV_loaded extends View {

	// true while a finger is down: the view then draws again after each draw, so drags show.
	static boolean capturing;
	/**
	 * Null where the last save couldn't write its file.
	 */
	static File savedFile;

	private final Paint lightPaint = new Paint();

	public MCV_loaded(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap image = loader.loadedBitmap;
		// Ripple, then full water, take the whole view in that order; the other modes draw under
		// the image, starting at its bottom row.
		if (loadedimage.rippleMode) {
			drawPixels(canvas, loadedimage.outPixels, loadedimage.scaledWidth, loadedimage.scaledHeight,
					loadedimage.offsetX, loadedimage.offsetY);
		} else if (loadedimage.waterFullMode) {
			canvas.drawBitmap(loader.previewBitmap, loadedimage.offsetX, loadedimage.offsetY, null);
			// The strip sits on the bottom of the preview: a preview 400 high with workHeight 80
			// puts it at offsetY + 320.
			drawPixels(canvas, loadedimage.pixelBuffer, loadedimage.workWidth, loadedimage.workHeight, loadedimage.offsetX,
					loadedimage.offsetY + loader.previewBitmap.getHeight() - loadedimage.workHeight);
		} else {
			canvas.drawBitmap(image, loadedimage.offsetX, 0, null);
			if (loadedimage.waterRefMode) drawPixels(canvas, loadedimage.outPixels, loadedimage.imageWidth,
					loadedimage.imageHeight, loadedimage.offsetX, image.getHeight());
			if (loadedimage.waterColorMode) drawPixels(canvas, loadedimage.pixelBuffer, loadedimage.workWidth,
					loadedimage.workHeight, loadedimage.offsetX, image.getHeight());
			if (loadedimage.scratchMode) drawScratch(canvas, image.getHeight());
		}
		// Invalidating from onDraw keeps the view redrawing for as long as capturing holds.
		if (capturing) invalidate();
	}

	private static void drawPixels(Canvas canvas, int[] pixels, int width, int height, int x, int y) {
		// pixels is read row by row and must hold at least width * height colours.
		canvas.drawBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), x, y, null);
	}

	/**
	 * The flipped image, scrollOffset below the image, fades out towards scratchY under a white
	 * light of alpha brightness; black fills the rest below.
	 */
	private void drawScratch(Canvas canvas, int imageBottom) {
		float top = imageBottom + loadedimage.scrollOffset;
		float bottom = top + loadedimage.imageHeight;
		// The fade is kept at least one pixel long when scratchY lies above the reflection's top.
		loadedimage.mShader = new LinearGradient(0, top, 0, Math.max(loadedimage.scratchY, top + 1),
				Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
		loadedimage.maskPaint.setShader(loadedimage.mShader);
		// Drawing in its own layer lets maskPaint's rectangle act on the flipped image only, not
		// on the image above it.
		int layer = canvas.saveLayer(0, top, getWidth(), bottom, null);
		canvas.drawBitmap(loadedimage.scratchBitmap, loadedimage.offsetX, top, null);
		canvas.drawRect(0, top, getWidth(), bottom, loadedimage.maskPaint);
		canvas.restoreToCount(layer);
		lightPaint.setColor(loadedimage.overlayColor);
		lightPaint.setAlpha(loadedimage.brightness);
		// The light covers the image's width down to scratchY, but never past the reflection's
		// bottom.
		canvas.drawRect(loadedimage.offsetX, top, loadedimage.offsetX + loadedimage.imageWidth,
				Math.min(bottom, loadedimage.scratchY), lightPaint);
		// Black starts at whichever is lower, the reflection's top or scratchY.
		canvas.drawRect(0, Math.max(top, loadedimage.scratchY), getWidth(), getHeight(), loadedimage.fillPaint);
	}

	/** Writes what the view shows to a new image file in WRStudio on external storage. */
	public void saveScreenshot() {
		Bitmap shot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		// draw() runs onDraw, so the file gets exactly the active mode's output.
		draw(new Canvas(shot));
		savedFile = MyCustomView.save(shot);
	}
}
