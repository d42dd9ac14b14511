package hu.velderio.r_draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Background colour picker of the dialogback layout: a range of colours (hue from left to right,
 * white at the top and black at the bottom) above a strip that shows the chosen colour. A touch
 * chooses the colour under the finger into centerPaint, which r_draw reads when bback is pressed.
 */
public class ColorPickerDialogBACK extends View {

	/**
	 * Static, so the last chosen colour stays for the next dialog. It is white until a touch lands
	 * on the palette.
	 */
	static Paint centerPaint = new Paint();
	static {
		centerPaint.setColor(Color.WHITE);
	}

	private Bitmap palette;

	public ColorPickerDialogBACK(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The palette takes the top four fifths of the view and the strip below shows the chosen
	 * colour, e.g. 376 of 470 rows. At least one row is kept, so a view under five pixels high
	 * still gets a bitmap.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The palette is drawn once into a bitmap, so a touch reads back exactly the colour shown.
		palette = Bitmap.createBitmap(w, Math.max(1, h * 4 / 5), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(palette);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, w, 0, new int[] { Color.RED, Color.YELLOW,
				Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null, Shader.TileMode.CLAMP));
		canvas.drawPaint(paint);
		// The white, clear, black gradient is laid over the hues, so pure hues sit at mid height.
		paint.setShader(new LinearGradient(0, 0, 0, palette.getHeight(), new int[] { Color.WHITE,
				Color.TRANSPARENT, Color.BLACK }, null, Shader.TileMode.CLAMP));
		canvas.drawPaint(paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(palette, 0, 0, null);
		canvas.drawRect(0, palette.getHeight(), getWidth(), getHeight(), centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		// Touches on the strip or off the view leave the colour as it was; getPixel throws for a
		// point outside the bitmap.
		if (x >= 0 && x < palette.getWidth() && y >= 0 && y < palette.getHeight()) {
			centerPaint.setColor(palette.getPixel(x, y));
			invalidate();
		}
		// Returning true keeps the moves of the gesture coming, so dragging keeps choosing.
		return true;
	}
}
