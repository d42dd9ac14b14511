/*
 * Shows a picture from a chosen file, the camera's temporary file or a cropped temporary file, and
 * turns it into one of five effects: a flipped scratch copy, three kinds of water reflection and a
 * ripple. An effect button click drops every cached buffer and calls a start method. That method
 * sets one mode flag, clears the other four, shows that mode's sliders and runs an apply method,
 * which writes pixels into static fields such as outPixels, pixelBuffer or scratchBitmap; the
 * handler then invalidates canvasView. Slider moves rerun the apply method, and touches set the
 * drag and strip values used in scratch and full-water modes. updateImage reloads and rotates
 * loader.loadedBitmap and loader.previewBitmap, which every apply method reads, then reruns the
 * start method matching the set flag.
 */
package hu.velderio.r_draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

/**
 * Handles its own clicks and seek bar changes: onCreate sends every effect button, save, share and
 * rotate to onClick, and all four seek bars to onProgressChanged.
 */
public class loadedimage extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	//GLOBAL OBJECTS
	static int offsetY;
	/**
	 * Output of applyWaterFull and applyWaterColor, row-major, with alpha forced to 255.
	 */
	static int[] pixelBuffer;
	/**
	 * Size of the bitmap the latest apply method sampled from; the blur loops use workWidth as the
	 * row stride, so it has to match the buffer being blurred.
	 */
	static int workWidth;
	static int workHeight;
	/**
	 * Largest number of rows a displaced sample in applyWaterColor fell above the top edge; start
	 * methods and both water sliders reset it to 0 before a new pass.
	 */
	static int maxOverflow;
	/**
	 * Mode flags: each start method sets its own flag and clears the other four, and updateImage
	 * uses them to pick which effect to rebuild.
	 */
	static boolean waterFullMode;
	static boolean rippleMode;
	/**
	 * Pixels of loadedBitmap for applyWaterColor; toInvertedHsv brightens them in place and
	 * blendWithOriginal overwrites each one with its colour-dodged result.
	 */
	static int[] originalPixels;
	static boolean waterRefMode;
	static boolean waterColorMode;
	/**
	 * Strip ratio passed to the latest applyWaterFull call.
	 */
	static double lastRatio;
	/**
	 * onClick sets the Applied flag of the effect whose button was pressed and clears the rest;
	 * onKeyDown clears all five on back.
	 */
	static boolean waterColorApplied;
	static boolean waterFullApplied;
	static boolean waterRefApplied;
	/**
	 * Brightness slider value; the scratch button resets it to 112.
	 */
	static int brightness;
	static boolean scratchApplied;
	static boolean rippleApplied;
	/**
	 * Left margin that centres the image, (loader.screenWidth - width) / 2, e.g. (1080 - 720) / 2
	 * = 180; the ripple and full-water passes base it on previewBitmap, the others on imageWidth.
	 */
	static int offsetX;
	static LinearGradient mShader;
	/**
	 * Opaque black paint, set up in onCreate.
	 */
	static Paint fillPaint;
	/**
	 * DST_IN keeps the destination only where this paint's source is opaque, scaling it by the
	 * source alpha.
	 */
	static Paint maskPaint;
	/**
	 * Upside-down copy of loadedBitmap, built by startScratch.
	 */
	static Bitmap scratchBitmap;
	/**
	 * Size of loadedBitmap after updateImage fits it to the screen; the scratch, water-reference
	 * and water-colour passes size their work from it.
	 */
	static int imageWidth;
	static int imageHeight;
	/**
	 * Last y of a right-half drag below the image in scratch mode; starts at 1.5 times
	 * imageHeight.
	 */
	static float scratchY;
	/**
	 * Vertical drag distance on the left half in scratch mode; an upward release sets it to 0.
	 */
	static float scrollOffset;
	/**
	 * White with alpha 112 of 255.
	 */
	static int overlayColor;
	/**
	 * Cleared on each touch down and set when a left-half scratch drag ends above its start.
	 */
	static boolean swipedUp;
	/**
	 * Shared size: updateImage leaves the fitted display size here, and each apply method
	 * overwrites it with the size of its displacement image, which then bounds the pixel loops and
	 * sets the row stride of the output index.
	 */
	static int scaledWidth;
	static int scaledHeight;
	/**
	 * Output of applyWaterRef and applyRipple, row-major with scaledWidth entries per row.
	 */
	static int[] outPixels;
	static boolean scratchMode;
	/**
	 * setRotate replaces this matrix on each updateImage call, so it always holds the whole
	 * accumulated angle.
	 */
	static Matrix rotateMatrix;
	static Button rippleButton;

	//LOCAL OBJECTS
	private MCV_loaded canvasView;
	/**
	 * Set while a right-half drag below the image moves scratchY; blocks left-half drags until
	 * release.
	 */
	private boolean dragRight;
	/**
	 * Set while a left-half scratch drag changes scrollOffset; blocks right-half drags until
	 * release.
	 */
	private boolean wiping;
	/**
	 * Touch-down y, the base from which dragDelta is measured.
	 */
	private float startY;
	/**
	 * Latest y - startY of a left-half drag, negative when upward; it is not reset on touch down,
	 * so a release without a move reuses the previous drag.
	 */
	private float dragDelta;
	/**
	 * Bitmap the current apply method samples from; each method replaces it several times.
	 */
	private Bitmap workBitmap;
	/**
	 * Field used as the column index of the pixel loops and as the pixel index in toInvertedHsv,
	 * so those loops share one counter.
	 */
	private int startCol;
	private int avgRed;
	private int avgGreen;
	private int avgBlue;
	private int tmpR, tmpG, tmpB;
	private int srcPixel;
	private int srcRed;
	private int samplePixel;
	private int sampleR;
	private int sampleG;
	private int sampleB;
	/**
	 * Displacement in pixels, (red - 128) * mult: positive for map values above 128, negative
	 * below.
	 */
	private double shift;
	/**
	 * Channel sum of the darkest candidate so far in blendWithOriginal.
	 */
	private int minSum;
	private Button scratchButton;
	private Button waterRefButton;
	private Button saveButton;
	private SeekBar waterSeek;
	private SeekBar brightnessSeek;
	private Button rotateButton;
	/**
	 * Height over width of the rotated image; above 1 means portrait.
	 */
	private float aspect;
	private SeekBar rippleSeek;
	/**
	 * Row index shared by the water loops.
	 */
	private int origRow;
	/**
	 * Per-channel neighbour values: the blur loops use n1 to n7 as three pixels above, the centre
	 * n4 and three below, while blendWithOriginal reuses them for a 3x3 window.
	 */
	private int n1r,n1g,n1b,n2r,n2g,n2b,n3r,n3g,n3b,n4r,n4g,n4b,n5r,n5g,n5b,n6r,n6g,n6b,n7r,n7g,n7b;
	private int n8r,n8g,n8b,n9r,n9g,n9b,n10r,n10g,n10b,n11r,n11g,n11b;
	private Bitmap rippleRefPic;
	private Button shareButton;
	/**
	 * Side in pixels of every square control button, chosen in onCreate from screen density.
	 */
	private int buttonSize;
	private Button kam1Button;
	private Button kam2Button;
	private Button kam3Button;
	private Button kam4Button;
	private Button kam5Button;
	private float densityScale;
	private int neighborPixel;
	/**
	 * Fraction from 0 to just under 1 that scales the displacement so it grows with distance from
	 * the top row.
	 */
	private double fadeRatio;
	private Button waterFullButton;
	/**
	 * topRatio is the last displacement factor and bottomRatio the last strip ratio given to
	 * applyWaterFull; each is reused when only the other one changes.
	 */
	private double topRatio, bottomRatio; //waterfull
	/**
	 * Desaturated, inverted pixels built by toInvertedHsv and read by blendWithOriginal.
	 */
	private int[] newPixels;
	private int blendR, blendG, blendB;
	private int idx1;
	private Button waterColorButton;
	private RelativeLayout imageLayout;
	/**
	 * Makes the scratch hint toast appear only once per activity instance.
	 */
	private boolean toastShown;
	/**
	 * Top rows of the flipped work bitmap, copied back unblurred by applyWaterRef; headLength
	 * counts their pixels.
	 */
	private int[] headPixels;
	private int headLength;
	private SeekBar waterFullSeek;
	private boolean flagCleared;
	/**
	 * Rows in that head strip, 5% of the image height.
	 */
	private int waterRows;
	/**
	 * Accumulated rotation in degrees, grown by 90 on each updateImage call in load or camera
	 * mode.
	 */
	private int rotation;
	private int fitHeight;
	private int fitWidth;
	private Bitmap waterRefPic;
	private Bitmap waterColorRefPic;
	private Bitmap waterFullRefPic;
	/**
	 * preScale(1, -1) mirrors vertically; createBitmap with this matrix gives an upside-down copy
	 * of the same size.
	 */
	Matrix flipMatrix;
	/**
	 * Reused buffer for one pixel's hue, saturation and value.
	 */
	float[] hsv;
	double origR,origG,origB;
	/**
	 * Latest slider progress, divided by 300 for the water sliders and by 100 for the ripple
	 * slider.
	 */
	double sliderValue;
	int screenHeight;
	int screenWidth;
	final Context context = this;
	
	
	/**
	 * Decodes the current source again at preview scale, adds a 90-degree turn to the accumulated
	 * rotation, and fits the result twice: a display copy in loadedBitmap and a preview copy in
	 * previewBitmap. It then reruns the start method of whichever mode flag is set. The rotate
	 * button calls it, so each press turns the image another quarter.
	 */
	private void updateImage()
 {
		// Hide every slider and sub-mode button; the start method rerun at the end shows what its
		// mode needs, and with no mode set they stay hidden.
		brightnessSeek.setVisibility(SeekBar.INVISIBLE);
		waterSeek.setVisibility(SeekBar.INVISIBLE);
		waterFullSeek.setVisibility(SeekBar.INVISIBLE);
		rippleSeek.setVisibility(SeekBar.INVISIBLE);
		waterFullButton.setVisibility(View.INVISIBLE);	
		waterColorButton.setVisibility(View.INVISIBLE);

		// The local screen size drives the fit below; offsetX later uses loader.screenWidth
		// instead.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// This first decode reads only the header, so outWidth is known before any pixels are
		// allocated; the source is loader.imagePath in load mode, the first temp file in camera
		// mode, and the second temp file after a crop, which overrides both.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		if (r_draw_main.loadMode && !r_draw_main.fromCrop) BitmapFactory.decodeFile(loader.imagePath, options);
		if (r_draw_main.cameraMode && !r_draw_main.fromCrop) BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio1.tmp", options);
		if (r_draw_main.fromCrop) BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio2.tmp", options);
		int outWidth = options.outWidth;

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// Sample size is file width over previewWidth, truncated, e.g. 4000 / 1000 gives 4; a file
		// narrower than previewWidth gives 0, which BitmapFactory treats like 1.
		options.inSampleSize = (int)((float)outWidth / loader.previewWidth);
		if (r_draw_main.loadMode && !r_draw_main.fromCrop) loader.loadedBitmap = BitmapFactory.decodeFile(loader.imagePath, options);
		if (r_draw_main.cameraMode && !r_draw_main.fromCrop) loader.loadedBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio1.tmp", options);
		if (r_draw_main.fromCrop) loader.loadedBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/WRStudio/.tmp/WRStudio2.tmp", options);
		
		//rotate, if needed
		if (r_draw_main.cameraMode) {
			// loader.rotation is added once and reset, so later calls add only the 90-degree step.
			rotation = rotation + 90 + loader.rotation;
			loader.rotation = 0;
		}
		if (r_draw_main.loadMode) {
			rotation = rotation + 90 + loader.rotation;
			loader.rotation = 0;
		}
			
		// The bitmap was just decoded unrotated, so the whole accumulated angle must be applied;
		// e.g. the third call turns it by 270 degrees when loader.rotation was 0.
		rotateMatrix.setRotate(rotation);
		
		// A 90 or 270 degree turn swaps width and height, which is why the fit below measures the
		// rotated bitmap.
		loader.loadedBitmap = Bitmap.createBitmap(loader.loadedBitmap,0,0,loader.loadedBitmap.getWidth(),loader.loadedBitmap.getHeight(),rotateMatrix,false);
		
		//					-	-	-	-	-	 SIZE FIT		-	-	-	-	-
		//using ratio information
		aspect = (float)loader.loadedBitmap.getHeight() / (float)loader.loadedBitmap.getWidth();
		// Portrait: the display copy takes marginRatio of the screen height and the preview takes
		// sizeRatio, with widths divided by aspect; e.g. screenHeight 1920, marginRatio 0.5 and
		// aspect 1.5 give 640 x 960.
		if ( loader.loadedBitmap.getHeight() > loader.loadedBitmap.getWidth()){	
			scaledWidth = (int)(((float)screenHeight * loader.marginRatio) / aspect);
			scaledHeight = (int)((float)screenHeight * loader.marginRatio);
			fitWidth = (int)(((float)screenHeight * loader.sizeRatio) / aspect);
			fitHeight = (int)((float)screenHeight * loader.sizeRatio);
			if (scaledHeight > (float)screenHeight * loader.marginRatio) {
				scaledHeight = (int)(((float)screenHeight * loader.marginRatio) / aspect);
				scaledWidth = (int)((float)screenHeight * loader.marginRatio);
			}
			if (fitHeight > (float)screenHeight * loader.sizeRatio) {
				fitHeight = (int)(((float)screenHeight * loader.sizeRatio) / aspect);
				fitWidth = (int)((float)screenHeight * loader.sizeRatio);
			}
			// previewBitmap is scaled from the rotated bitmap before loadedBitmap is replaced, so
			// both copies come from the same full-size source.
			loader.previewBitmap = Bitmap.createScaledBitmap(loader.loadedBitmap, fitWidth, fitHeight, true);
			loader.loadedBitmap = Bitmap.createScaledBitmap(loader.loadedBitmap, scaledWidth, scaledHeight, true);
		}
		
			// Landscape or square: fill the screen width and take the height from aspect, e.g.
			// width 1080 with aspect 0.75 gives 810; a height over the ratio's share of screen
			// height is capped there and the width derived from aspect.
			if (loader.loadedBitmap.getHeight() <= loader.loadedBitmap.getWidth()){	
				scaledWidth = screenWidth;
				scaledHeight = (int)(((float)screenWidth) * aspect);
				fitWidth = screenWidth;
				fitHeight = (int)(((float)screenWidth) * aspect);
				if (scaledHeight > (float)screenHeight * loader.marginRatio) {
					scaledWidth = (int)(((float)screenHeight * loader.marginRatio) / aspect);
					scaledHeight = (int)((float)screenHeight * loader.marginRatio);
				}
				if (fitHeight > (float)screenHeight * loader.sizeRatio) {
					fitWidth = (int)(((float)screenHeight * loader.sizeRatio) / aspect);
					fitHeight = (int)((float)screenHeight * loader.sizeRatio);
				}
				loader.previewBitmap = Bitmap.createScaledBitmap(loader.loadedBitmap, fitWidth, fitHeight, true);
				loader.loadedBitmap = Bitmap.createScaledBitmap(loader.loadedBitmap, scaledWidth, scaledHeight, true);
			}
		// Every buffer sized from imageWidth and imageHeight afterwards follows these fitted
		// values.
		imageWidth = loader.loadedBitmap.getWidth();
		imageHeight = loader.loadedBitmap.getHeight();
		offsetX = (loader.screenWidth - imageWidth) / 2;
		//reapply the active effect
		if (scratchMode) startScratch();
		if (waterRefMode) startWaterRef();
		if (waterFullMode) startWaterFull();
		if (waterColorMode) startWaterColor();
		if (rippleMode) startRipple();
	} 
	
	/**
	 * Builds a displaced, blurred mirror of loadedBitmap into outPixels. Each output pixel reads
	 * the red channel of the waterrefpic resource scaled to the image, turns it into shift = (red
	 * - 128) * mult and samples the flipped image at (col + shift, row + 3 shift), faded toward
	 * the top. Afterwards the top 5% of rows are restored from the unshifted flip and the rest get
	 * a vertical seven-tap box blur. mult comes from a slider as progress / 300, e.g. 0.1 at the
	 * default 30.
	 */
	private void applyWaterRef(double mult) {
		//examine pixels
		offsetX = (loader.screenWidth - imageWidth ) / 2;
		//load image
		workBitmap = Bitmap.createScaledBitmap(loader.loadedBitmap,imageWidth,imageHeight,false);
		// Mirror vertically, so row 0 holds the source's bottom row.
		workBitmap = Bitmap.createBitmap(workBitmap,0,0,workBitmap.getWidth(),workBitmap.getHeight(),flipMatrix,false);
		workWidth = workBitmap.getWidth();
		workHeight = workBitmap.getHeight();
		
		// The map is decoded and rescaled on every call; scaledWidth and scaledHeight taken from
		// it equal workWidth and workHeight, since both bitmaps are sized imageWidth by
		// imageHeight.
		waterRefPic = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.waterrefpic);
		waterRefPic = Bitmap.createScaledBitmap(waterRefPic, imageWidth, imageHeight, true);
		scaledWidth = waterRefPic.getWidth();
		scaledHeight = waterRefPic.getHeight();
		
		//intialize zero line pixels
		waterRows = (int)((double)workHeight * 0.05);
		headLength = waterRows * workWidth;
		headPixels = new int[headLength + (workWidth + 5)];
		outPixels = new int[scaledWidth * scaledHeight];
		workBitmap.getPixels(headPixels, 0, workWidth, 0, 0, workWidth, waterRows);
		
		int idx = 0;
		// After each row idx is reset to the next row start, ++origRow times scaledWidth; it lines
		// up with outPixels because the map and the work bitmap share a width.
		for (origRow = 0; origRow < scaledHeight; idx = ++origRow * scaledWidth) { 
			for (startCol = 0; startCol < scaledWidth;) {
				srcPixel = waterRefPic.getPixel(startCol,origRow);
				srcRed = Color.red(srcPixel);
				// E.g. red 200 with mult 0.1 gives 7.2; red 128 gives no shift.
				shift = (srcRed-128) * mult;
				// The in-bounds case; the else-if chain after it clamps samples that fall outside,
				// tested in order so the first match wins, and a pixel matching none keeps its
				// undisplaced colour.
				if (startCol + shift >= 0 && startCol + shift < workWidth && origRow + 3.0d * shift >= 0 && origRow + 3.0d * shift < workHeight){
					samplePixel = workBitmap.getPixel((int)(startCol + shift),(int)(origRow + 3.0d * shift));
					// Every row but the last 1% fades the shift by origRow / (0.99 height). That
					// factor is below 1, so the faded point lies between the pixel and the
					// full-shift point already checked and stays inside the bitmap; e.g. shift 7.2
					// at row 100 of 800 gives about 0.126 and samples (col + 0.9, row + 2.7),
					// truncated.
					if (origRow < workHeight * 0.99d) {
						fadeRatio = origRow / (workHeight * 0.99d);
						samplePixel = workBitmap.getPixel((int)(startCol + shift * fadeRatio),(int)(origRow + 3.0d * shift * fadeRatio));
						}
						
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				}
				else if (startCol + shift < 0 && origRow + 2.0d*shift >= 0 && origRow + 2.0d*shift < workHeight) {
					samplePixel = workBitmap.getPixel(0,(int)(origRow + 2.0d*shift));
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				}
				else if (origRow + shift < 0 && startCol + shift >= 0 && startCol + shift < workWidth) {
					samplePixel = workBitmap.getPixel(startCol,origRow);
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				}

				else if (startCol + shift >= workWidth && origRow + 2.0d*shift >= 0 && origRow + 2.0d*shift < workHeight) {
					samplePixel = workBitmap.getPixel(workWidth - 1,(int)(origRow + 2.0d*shift));
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				}
				
				else if (origRow + shift >= workHeight && startCol + shift >= 0 && startCol + shift < workWidth) {
					samplePixel = workBitmap.getPixel(startCol,workHeight - 1);
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				}

				else if (startCol + shift < 0 && origRow + shift < 0) {
					samplePixel = workBitmap.getPixel(0,0);
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);

				}
				else if (startCol + shift < 0 && origRow + shift >= workHeight) {
					samplePixel = workBitmap.getPixel(0,workHeight-1);
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				}
				else if (startCol + shift >= workWidth && origRow + shift < 0) {
					samplePixel = workBitmap.getPixel(workWidth - 1,0);
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				}
				
				else if (startCol + shift >= workWidth && origRow + shift >= workHeight) {
					samplePixel = workBitmap.getPixel(workWidth - 1,workHeight - 1);
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);

				}
				else {
					samplePixel = workBitmap.getPixel(startCol, origRow);
					
					sampleR = Color.red(samplePixel);
					sampleG = Color.green(samplePixel);
					sampleB = Color.blue(samplePixel);
					outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				}
				idx++;
				startCol++;
			} 
		} 
		//copy the top rows unchanged
		for (int xx = 0; xx < headLength; xx++) {
			n4r = Color.red(headPixels[xx]);
			n4g = Color.green(headPixels[xx]);
			n4b = Color.blue(headPixels[xx]);
			outPixels[xx] = Color.argb(255,n4r,n4g,n4b);
		}
		
		int xlen = outPixels.length;

		//vertical 7-tap blur
		for (int xj = headLength; xj < xlen; xj++) {
			n4r = Color.red(outPixels[xj]);
			n4g = Color.green(outPixels[xj]);
			n4b = Color.blue(outPixels[xj]);
			//if not exists... make replacements!
			if (xj - (3*workWidth) >= 0) {
				neighborPixel = outPixels[xj-(3*workWidth)];
				n1r = Color.red(neighborPixel);
				n1g = Color.green(neighborPixel);
				n1b = Color.blue(neighborPixel);
			} else {n1r = n4r; n1g = n4g; n1b = n4b;}
			
			if (xj - (2*workWidth) >= 0) {
				neighborPixel = outPixels[xj-(2*workWidth)];
				n2r = Color.red(neighborPixel);
				n2g = Color.green(neighborPixel);
				n2b = Color.blue(neighborPixel);
			}else {n2r = n4r; n2g = n4g; n2b = n4b;}
			
			if (xj - (1*workWidth) >= 0) {
				neighborPixel = outPixels[xj-workWidth];
				n3r = Color.red(neighborPixel);
				n3g = Color.green(neighborPixel);
				n3b = Color.blue(neighborPixel);
			}else{n3r = n4r; n3g = n4g; n3b = n4b;}
			
			if (xj + (1*workWidth) < xlen) {
				neighborPixel = outPixels[xj+workWidth];
				n5r = Color.red(neighborPixel);
				n5g = Color.green(neighborPixel);
				n5b = Color.blue(neighborPixel);
			}else{n5r = n4r; n5g = n4g; n5b = n4b;}
			
			if (xj + (2*workWidth) < xlen) {
				neighborPixel = outPixels[xj+(2*workWidth)];
				n6r = Color.red(neighborPixel);
				n6g = Color.green(neighborPixel);
				n6b = Color.blue(neighborPixel);
			}else{n6r = n4r; n6g = n4g; n6b = n4b;}
			
			if (xj + (3*workWidth) < xlen) {
				neighborPixel = outPixels[xj+(3*workWidth)];
				n7r = Color.red(neighborPixel);
				n7g = Color.green(neighborPixel);
				n7b = Color.blue(neighborPixel);
			}else{n7r = n4r; n7g = n4g; n7b = n4b;}
			
			// Integer mean of the seven taps, e.g. a red sum of 700 gives 100.
			avgRed= (n1r+n2r+n3r+n4r+n5r+n6r+n7r)/7;
			avgGreen = (n1g+n2g+n3g+n4g+n5g+n6g+n7g)/7;
			avgBlue = (n1b+n2b+n3b+n4b+n5b+n6b+n7b)/7;
			outPixels[xj] = Color.argb(255, avgRed,avgGreen,avgBlue);
		}	
	}
	
	/**
	 * Builds a full-water reflection from previewBitmap into pixelBuffer. It cuts a horizontal
	 * strip whose height is the imgSeek fraction of the preview, mirrors it, blurs it vertically
	 * in place and wraps the blurred pixels as workBitmap. Then it fills pixelBuffer by sampling
	 * that bitmap at (col + shift, row + 2 shift), with shift = (red - 128) * mult from the
	 * waterrefpic resource; the displacement reads only workBitmap, so overwriting pixelBuffer
	 * never feeds back into later samples.
	 */
	private void applyWaterFull(double mult, double imgSeek) {
		lastRatio = imgSeek;
		// Centre the preview, e.g. screen height 1920 and preview height 600 give offsetY 660.
		offsetX = (loader.screenWidth - loader.previewBitmap.getWidth() ) / 2;
		offsetY = (loader.screenHeight - loader.previewBitmap.getHeight() ) / 2;
		workBitmap = Bitmap.createScaledBitmap(loader.previewBitmap,loader.previewBitmap.getWidth(),loader.previewBitmap.getHeight(),false);
		// Strip top is height * (1 - imgSeek) - height * imgSeek and its height is height -
		// (int)(height * (1 - imgSeek)); e.g. 600 rows and imgSeek 0.3 give top 240 and 180 rows,
		// rows 240 to 419. Above 0.5 the top would be negative and at 0 the height would be 0,
		// both rejected by createBitmap, which is why the touch handler keeps the ratio in (0,
		// 0.5].
		workBitmap = Bitmap.createBitmap(workBitmap,0,(int)((double)workBitmap.getHeight() * (1.0-imgSeek) - (double)workBitmap.getHeight()*imgSeek),workBitmap.getWidth(),workBitmap.getHeight() - (int)((double)workBitmap.getHeight() * (1.0-imgSeek)),flipMatrix,false);
		workWidth = workBitmap.getWidth();
		workHeight = workBitmap.getHeight();
		waterFullRefPic = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.waterrefpic);
		// A strip that fits inside the map takes the map's top-left corner at native size; a
		// larger one stretches the map to fit.
		if (workWidth <= waterFullRefPic.getWidth() && workHeight <= waterFullRefPic.getHeight()) {
			waterFullRefPic = Bitmap.createBitmap(waterFullRefPic, 0,0, workWidth, workHeight);
		} else {
			waterFullRefPic = Bitmap.createScaledBitmap(waterFullRefPic, workWidth, workHeight,true);
		}
		scaledWidth = waterFullRefPic.getWidth();
		scaledHeight = waterFullRefPic.getHeight();
		pixelBuffer = new int[workWidth * workHeight];
		workBitmap.getPixels(pixelBuffer, 0, workWidth, 0, 0, workWidth, workHeight);
		int xl = pixelBuffer.length;
		//vertical 7-tap blur
		for (int xju = 0; xju < xl; xju++) {
			n4r = Color.red(pixelBuffer[xju]);
			n4g = Color.green(pixelBuffer[xju]);
			n4b = Color.blue(pixelBuffer[xju]);
			//if not exists... make replacements!
			if (xju - (3*workWidth) >= 0) {
				neighborPixel = pixelBuffer[xju-(3*workWidth)];
				n1r = Color.red(neighborPixel);
				n1g = Color.green(neighborPixel);
				n1b = Color.blue(neighborPixel);
			} else {n1r = n4r; n1g = n4g; n1b = n4b;}
			
			if (xju - (2*workWidth) >= 0) {
				neighborPixel = pixelBuffer[xju-(2*workWidth)];
				n2r = Color.red(neighborPixel);
				n2g = Color.green(neighborPixel);
				n2b = Color.blue(neighborPixel);
			}else {n2r = n4r; n2g = n4g; n2b = n4b;}
			
			if (xju - (1*workWidth) >= 0) {
				neighborPixel = pixelBuffer[xju-workWidth];
				n3r = Color.red(neighborPixel);
				n3g = Color.green(neighborPixel);
				n3b = Color.blue(neighborPixel);
			}else{n3r = n4r; n3g = n4g; n3b = n4b;}

			if (xju + (1*workWidth) < xl) {
				neighborPixel = pixelBuffer[xju+workWidth];
				n5r = Color.red(neighborPixel);
				n5g = Color.green(neighborPixel);
				n5b = Color.blue(neighborPixel);
			}else{n5r = n4r; n5g = n4g; n5b = n4b;}
			
			if (xju + (2*workWidth) < xl) {
				neighborPixel = pixelBuffer[xju+(2*workWidth)];
				n6r = Color.red(neighborPixel);
				n6g = Color.green(neighborPixel);
				n6b = Color.blue(neighborPixel);
			}else{n6r = n4r; n6g = n4g; n6b = n4b;}
			
			if (xju + (3*workWidth) < xl) {
				neighborPixel = pixelBuffer[xju+(3*workWidth)];
				n7r = Color.red(neighborPixel);
				n7g = Color.green(neighborPixel);
				n7b = Color.blue(neighborPixel);
			}else{n7r = n4r; n7g = n4g; n7b = n4b;}
			
			avgRed= (n1r+n2r+n3r+n4r+n5r+n6r+n7r)/7;
			avgGreen = (n1g+n2g+n3g+n4g+n5g+n6g+n7g)/7;
			avgBlue = (n1b+n2b+n3b+n4b+n5b+n6b+n7b)/7;
			pixelBuffer[xju] = Color.argb(255, avgRed,avgGreen,avgBlue);
		}	
		// The blurred pixels become the sampling source, which frees pixelBuffer to be overwritten
		// by the displacement loop.
		workBitmap = Bitmap.createBitmap(pixelBuffer,workWidth,workHeight,Bitmap.Config.ARGB_8888);
		int idx = 0;
		for (origRow = 0; origRow < scaledHeight; idx = ++origRow * scaledWidth)
		{
			for (startCol = 0; startCol < scaledWidth;)
			{
				srcPixel = waterFullRefPic.getPixel(startCol,origRow);
				srcRed = Color.red(srcPixel);
				shift = (srcRed-128) * mult;
				// The vertical offset is twice the shift here; within the top 20% of rows only the
				// horizontal part fades, by origRow / (0.2 height).
				if (startCol + shift >= 0 && startCol + shift < workWidth && origRow + 2.0d * shift >= 0 && origRow + 2.0d * shift < workHeight){
					samplePixel = workBitmap.getPixel((int)(startCol + shift),(int)(origRow + 2.0d * shift));
					if (origRow < workHeight * 0.2d) {
						fadeRatio = origRow / (workHeight * 0.2d);
						samplePixel = workBitmap.getPixel((int)(startCol + shift * fadeRatio),(int)(origRow + 2.0d * shift));
					}
				}
				else if (startCol + shift < 0 && origRow + 2.0d*shift >= 0 && origRow + 2.0d*shift < workHeight) {
					samplePixel = workBitmap.getPixel(0,(int)(origRow + 2.0d*shift));
				}
				else if (origRow + shift < 0 && startCol + shift >= 0 && startCol + shift < workWidth) {
					samplePixel = workBitmap.getPixel((int)(startCol + shift),0);
					Math.abs(origRow + shift);
				}
				else if (origRow + shift < 0) {
					Math.abs(origRow + shift);
				}

				else if (startCol + shift >= workWidth && origRow + 2.0d*shift >= 0 && origRow + 2.0d*shift < workHeight) {
					samplePixel = workBitmap.getPixel(workWidth - 1,(int)(origRow + 2.0d*shift));
				}
				else if (origRow + shift >= workHeight && startCol + shift >= 0 && startCol + shift < workWidth) {
					samplePixel = workBitmap.getPixel(startCol,workHeight - 1);
				}

				else if (startCol + shift < 0 && origRow + shift < 0) {
					samplePixel = workBitmap.getPixel(0,0);
				}
				else if (startCol + shift < 0 && origRow + shift >= workHeight) {
					samplePixel = workBitmap.getPixel(0,workHeight-1);
				}
				else if (startCol + shift >= workWidth && origRow + shift < 0) {
					samplePixel = workBitmap.getPixel(workWidth - 1,0);
				}
				else if (startCol + shift >= workWidth && origRow + shift >= workHeight) {
					samplePixel = workBitmap.getPixel(workWidth - 1,workHeight - 1);
				}
				else {
					samplePixel = workBitmap.getPixel(startCol, origRow);
				}
				
				sampleR = Color.red(samplePixel);
				sampleG = Color.green(samplePixel);
				sampleB = Color.blue(samplePixel);
				pixelBuffer[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				idx++;
				startCol++;
			} 
		} 
	}
	
	/**
	 * Switches to ripple mode: sets only rippleMode, shows only the ripple slider and runs
	 * applyRipple at 0.1, which matches progress 10 because onProgressChanged divides the ripple
	 * slider by 100.
	 */
	private void startRipple() {
		//RIPPLE EFFEKT PROPERTIES
		imageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.loaded_back));
		scratchMode = false;
		waterRefMode = false;
		waterColorMode = false;
		waterFullMode = false;
		flagCleared = false;
		rippleMode = true;
		brightnessSeek.setVisibility(SeekBar.INVISIBLE);
		waterSeek.setVisibility(SeekBar.INVISIBLE);
		waterFullSeek.setVisibility(SeekBar.INVISIBLE);
		waterFullButton.setVisibility(View.INVISIBLE);	
		waterColorButton.setVisibility(View.INVISIBLE);	
		rippleSeek.setVisibility(SeekBar.VISIBLE);
		rippleSeek.setProgress(10);
		applyRipple(0.1);
		return;
	}
	
	/**
	 * Fills outPixels with previewBitmap displaced by the ripplerefpic resource. shift = (red -
	 * 128) * mult is added to both x and y, so the picture moves along the diagonal. Samples come
	 * from a copy of the preview grown by imgBorder on every side, which keeps every index inside
	 * it without bounds checks.
	 */
	private void applyRipple(double mult) {
		offsetX = (loader.screenWidth - loader.previewBitmap.getWidth() ) / 2;
		offsetY = (loader.screenHeight - loader.previewBitmap.getHeight() ) / 2;
		//border keeps the displaced samples inside the enlarged bitmap
		int imgBorder = (int)(mult * 127.0d) + 1;
		// The copy is stretched, not padded, so the picture itself grows by twice the border in
		// each direction before sampling.
		workBitmap = Bitmap.createScaledBitmap(loader.previewBitmap,loader.previewBitmap.getWidth() + 2 * imgBorder,loader.previewBitmap.getHeight() + 2 * imgBorder,false);
		rippleRefPic = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.ripplerefpic);
		rippleRefPic = Bitmap.createScaledBitmap(rippleRefPic, loader.previewBitmap.getWidth(),loader.previewBitmap.getHeight() , true);	
		scaledWidth = rippleRefPic.getWidth();
		scaledHeight = rippleRefPic.getHeight();

		outPixels = new int[scaledWidth * scaledHeight];
		
		int idx = 0;
		// Loop bounds and the row start come from the map, which is scaled to the preview's size.
		for (int row = 0; row < rippleRefPic.getHeight(); idx = ++row * rippleRefPic.getWidth()) { 
			for (startCol = 0; startCol < rippleRefPic.getWidth();) {
				srcPixel = rippleRefPic.getPixel(startCol,row);
				srcRed = Color.red(srcPixel);
				shift = (srcRed-128) * mult;
				samplePixel = workBitmap.getPixel((int)(startCol+shift+imgBorder),(int)(row+shift+imgBorder));		

				sampleR = Color.red(samplePixel);
				sampleG = Color.green(samplePixel);
				sampleB = Color.blue(samplePixel);
				
				outPixels[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				idx++;
				startCol++;
			} 
		}

		return;
	}
	

	/**
	 * Builds a sketch-like reflection of loadedBitmap into pixelBuffer. toInvertedHsv and
	 * blendWithOriginal turn originalPixels into a colour dodge of each pixel against a
	 * desaturated, inverted, neighbourhood-darkened copy. The result is mirrored and blurred
	 * vertically in place. It is then displaced with the waterrefpic red channel at (col + shift,
	 * row + 2 shift), the horizontal shift fading over the top 20% of rows.
	 */
	private void applyWaterColor(double mult) {
		//examine pixels
		offsetX = (loader.screenWidth - imageWidth ) / 2;
		//load image
		workWidth = loader.loadedBitmap.getWidth();
		workHeight = loader.loadedBitmap.getHeight();

		originalPixels = new int[scaledWidth * scaledHeight];
		// getPixels fills workWidth times workHeight entries row by row.
		loader.loadedBitmap.getPixels(originalPixels,0,workWidth,0,0,workWidth,workHeight);
		//Invert sketch
		toInvertedHsv(originalPixels);
		
				pixelBuffer = new int[workWidth * workHeight];
				// Wrap the dodged pixels, then mirror them; imageWidth and imageHeight have to
				// equal loadedBitmap's size, as updateImage leaves them.
				workBitmap = Bitmap.createBitmap(originalPixels, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
				workBitmap = Bitmap.createBitmap(workBitmap,0,0,imageWidth,imageHeight,flipMatrix,false);
				workBitmap.getPixels(pixelBuffer, 0, imageWidth, 0, 0, workWidth, imageHeight);
				
		int xlen = pixelBuffer.length;

		//vertical 7-tap blur
		for (int xj = 0; xj < xlen; xj++) {
			n4r = Color.red(pixelBuffer[xj]);
			n4g = Color.green(pixelBuffer[xj]);
			n4b = Color.blue(pixelBuffer[xj]);
			//if not exists... make replacements!
			if (xj - (3*workWidth) >= 0) {
				neighborPixel = pixelBuffer[xj-(3*workWidth)];
				n1r = Color.red(neighborPixel);
				n1g = Color.green(neighborPixel);
				n1b = Color.blue(neighborPixel);
			} else {n1r = n4r; n1g = n4g; n1b = n4b;}
			
			if (xj - (2*workWidth) >= 0) {
				neighborPixel = pixelBuffer[xj-(2*workWidth)];
				n2r = Color.red(neighborPixel);
				n2g = Color.green(neighborPixel);
				n2b = Color.blue(neighborPixel);
			}else {n2r = n4r; n2g = n4g; n2b = n4b;}
			
			if (xj - (1*workWidth) >= 0) {
				neighborPixel = pixelBuffer[xj-workWidth];
				n3r = Color.red(neighborPixel);
				n3g = Color.green(neighborPixel);
				n3b = Color.blue(neighborPixel);
			}else{n3r = n4r; n3g = n4g; n3b = n4b;}

			if (xj + (1*workWidth) < xlen) {
				neighborPixel = pixelBuffer[xj+workWidth];
				n5r = Color.red(neighborPixel);
				n5g = Color.green(neighborPixel);
				n5b = Color.blue(neighborPixel);
			}else{n5r = n4r; n5g = n4g; n5b = n4b;}
			
			if (xj + (2*workWidth) < xlen) {
				neighborPixel = pixelBuffer[xj+(2*workWidth)];
				n6r = Color.red(neighborPixel);
				n6g = Color.green(neighborPixel);
				n6b = Color.blue(neighborPixel);
			}else{n6r = n4r; n6g = n4g; n6b = n4b;}
			
			if (xj + (3*workWidth) < xlen) {
				neighborPixel = pixelBuffer[xj+(3*workWidth)];
				n7r = Color.red(neighborPixel);
				n7g = Color.green(neighborPixel);
				n7b = Color.blue(neighborPixel);
			}else{n7r = n4r; n7g = n4g; n7b = n4b;}
			
			avgRed= (n1r+n2r+n3r+n4r+n5r+n6r+n7r)/7;
			avgGreen = (n1g+n2g+n3g+n4g+n5g+n6g+n7g)/7;
			avgBlue = (n1b+n2b+n3b+n4b+n5b+n6b+n7b)/7;
			pixelBuffer[xj] = Color.argb(255, avgRed,avgGreen,avgBlue);
		}	
		workBitmap = Bitmap.createBitmap(pixelBuffer,workWidth,workHeight,Bitmap.Config.ARGB_8888);

		//fetch water reflection masking image (luminance data)
		waterColorRefPic = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.waterrefpic);
		waterColorRefPic = Bitmap.createScaledBitmap(waterColorRefPic, imageWidth, imageHeight, true);
		scaledWidth = waterColorRefPic.getWidth();
		scaledHeight = waterColorRefPic.getHeight();
		
		int idx = 0;
		for (origRow = 0; origRow < scaledHeight; idx = ++origRow * scaledWidth) {
			for (startCol = 0; startCol < scaledWidth;) {
				srcPixel = waterColorRefPic.getPixel(startCol,origRow);
				srcRed = Color.red(srcPixel);
				shift = (srcRed-128) * mult;
				if (startCol + shift >= 0 && startCol + shift < workWidth && origRow + 2.0d * shift >= 0 && origRow + 2.0d * shift < workHeight){
					samplePixel = workBitmap.getPixel((int)(startCol + shift),(int)(origRow + 2.0d * shift));
					if (origRow < workHeight * 0.2d) {
						fadeRatio = origRow / (workHeight * 0.2d);
						samplePixel = workBitmap.getPixel((int)(startCol + shift * fadeRatio),(int)(origRow + 2.0d * shift));
					}
				}
				else if (startCol + shift < 0 && origRow + 2.0d*shift >= 0 && origRow + 2.0d*shift < workHeight) {
					samplePixel = workBitmap.getPixel(startCol,origRow);
				}
				else if (origRow + shift < 0 && startCol + shift >= 0 && startCol + shift < workWidth) {
					samplePixel = workBitmap.getPixel((int)(startCol + shift),0);
					
					//IMGOVERFLOW
					if (Math.abs(origRow + shift) > maxOverflow) {
						maxOverflow = (int)Math.abs(origRow + shift);
					}
				}
				else if (origRow + shift < 0) {
						if (Math.abs(origRow + shift) > maxOverflow) {
							maxOverflow = (int)Math.abs(origRow + shift);
						}
				}

				else if (startCol + shift >= workWidth && origRow + 2.0d*shift >= 0 && origRow + 2.0d*shift < workHeight) {
					samplePixel = workBitmap.getPixel(startCol,origRow);

				}
				else if (origRow + shift >= workHeight && startCol + shift >= 0 && startCol + shift < workWidth) {
					samplePixel = workBitmap.getPixel(startCol,workHeight - 1);

				}

				else if (startCol + shift < 0 && origRow + shift < 0) {
					samplePixel = workBitmap.getPixel(0,0);

				}
				else if (startCol + shift < 0 && origRow + shift >= workHeight) {
					samplePixel = workBitmap.getPixel(0,workHeight-1);
				}
				else if (startCol + shift >= workWidth && origRow + shift < 0) {
					samplePixel = workBitmap.getPixel(workWidth - 1,0);
				}
				else if (startCol + shift >= workWidth && origRow + shift >= workHeight) {
					samplePixel = workBitmap.getPixel(workWidth - 1,workHeight - 1);
				}
				else {
					samplePixel = workBitmap.getPixel(startCol, origRow);
				}
				
				sampleR = Color.red(samplePixel);
				sampleG = Color.green(samplePixel);
				sampleB = Color.blue(samplePixel);
				pixelBuffer[idx] = Color.argb(255, sampleR, sampleG, sampleB);
				idx++;
				startCol++;
			} 
		}
		// Release the mirrored bitmap; the result stays in pixelBuffer.
		workBitmap = null;
		
	}
	
	/**
	 * Switches to full-water mode: shows only the horizontal water slider, resets topRatio and
	 * bottomRatio to 0.1 and 0.3 and runs applyWaterFull with them; slider progress 30 over 300 is
	 * the same 0.1.
	 */
	private void startWaterFull()
	{
		imageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.loaded_back));
		
		brightnessSeek.setVisibility(SeekBar.INVISIBLE);
		rippleSeek.setVisibility(SeekBar.INVISIBLE);
		waterColorButton.setVisibility(View.INVISIBLE);	
		waterSeek.setVisibility(SeekBar.INVISIBLE);
		waterFullSeek.setVisibility(SeekBar.VISIBLE);
		waterFullButton.setVisibility(View.INVISIBLE);	
		scratchMode = false;
		waterRefMode = false;
		waterColorMode = false;
		waterFullMode = true;
		flagCleared = false;
		rippleMode = false;
		waterFullSeek.setProgress(30);
		maxOverflow = 0;
		topRatio = 0.10d;
		bottomRatio = 0.30d;
		applyWaterFull(0.10d,0.30d);
		return;
	}

    
    /**
     * Switches to water-colour mode, showing the water slider and the full-water button but hiding
     * the colour button; onProgressChanged reads that visibility pair to send slider moves to
     * applyWaterColor. Runs it once at 0.1, progress 30 over 300.
     */
    private void startWaterColor()
	{
		imageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.loaded_back));
		
		brightnessSeek.setVisibility(SeekBar.INVISIBLE);
		rippleSeek.setVisibility(SeekBar.INVISIBLE);
		waterColorButton.setVisibility(View.INVISIBLE);
		waterFullSeek.setVisibility(SeekBar.INVISIBLE);
		scratchMode = false;
		waterRefMode = false;
		waterFullMode = false;
		waterColorMode = true;
		flagCleared = false;
		rippleMode = false;
		waterSeek.setVisibility(SeekBar.VISIBLE);
		waterFullButton.setVisibility(View.VISIBLE);	
		waterSeek.setProgress(30);
		maxOverflow = 0;
		applyWaterColor(0.10d);
		return;
	}
   
    
    /**
     * Switches to water-reference mode with both sub-mode buttons visible, the pair
     * onProgressChanged reads to route slider moves to applyWaterRef, and runs it once at 0.1.
     */
    private void startWaterRef()
    {
    	imageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.loaded_back));
    	
		scratchMode = false;

		brightnessSeek.setVisibility(SeekBar.INVISIBLE);
		rippleSeek.setVisibility(SeekBar.INVISIBLE);
		waterFullSeek.setVisibility(SeekBar.INVISIBLE);
		scratchMode = false;
		waterRefMode = true;
		waterColorMode = false;
		waterFullMode = false;
		flagCleared = false;
		rippleMode = false;
		waterFullButton.setVisibility(View.VISIBLE);		//water FULL mode
		waterSeek.setVisibility(SeekBar.VISIBLE);
		waterColorButton.setVisibility(View.VISIBLE);	
		waterSeek.setProgress(30);
		maxOverflow = 0;
		applyWaterRef(0.10d);
	return;
	}
    
    /**
     * Switches to scratch mode on a black background, shows only the brightness slider, shows the
     * drag hint on first entry only and builds scratchBitmap as an upside-down copy of
     * loadedBitmap. No pixel pass runs; in this mode the touch handler updates scratchY and
     * scrollOffset instead.
     */
    private void startScratch() {
    	imageLayout.setBackgroundColor(Color.BLACK);

    	//SET context - SCRATCH
		waterSeek.setVisibility(SeekBar.INVISIBLE);
		waterFullSeek.setVisibility(SeekBar.INVISIBLE);
		rippleSeek.setVisibility(SeekBar.INVISIBLE);
		waterColorButton.setVisibility(View.INVISIBLE);
		waterFullButton.setVisibility(View.INVISIBLE);
		scratchMode = true;
		waterRefMode = false;
		waterColorMode = false;
		waterFullMode = false;
		flagCleared = false;
		rippleMode = false;
		offsetX = (loader.screenWidth - imageWidth ) / 2;
		scratchMode = true;
		brightnessSeek.setVisibility(SeekBar.VISIBLE);
    	if (!toastShown) {
    		Toast t = Toast.makeText(getBaseContext(), "Slide your finger up/down over the screen", Toast.LENGTH_SHORT);
    		// The toast sits 10% of the screen height above the bottom.
    		t.setGravity(Gravity.BOTTOM, 0, (int)(loader.screenHeight * 0.1f));
    		t.show();
    		toastShown = true;
    	}
    	// imageWidth and imageHeight must fit inside loadedBitmap for this call, which updateImage
    	// ensures by taking them from it.
    	scratchBitmap = Bitmap.createBitmap(loader.loadedBitmap,0,0,imageWidth,imageHeight,flipMatrix,false);

    }
   
	/**
	 * Prepares the colour-dodge blend layer. It first brightens data1 in place by 15 per channel,
	 * capped at 255. Then it drops each pixel's saturation to 0, stores the inverse of that grey
	 * in newPixels and hands over to blendWithOriginal. E.g. (100, 150, 200) becomes (115, 165,
	 * 215), grey 215, inverse 40; applyWaterColor passes originalPixels, the array
	 * blendWithOriginal dodges, so the brightened values are the ones blended.
	 */
	public void toInvertedHsv(int[] data1) {
		hsv = new float[3];
		newPixels = new int[scaledWidth * scaledHeight];
		//Pre-brightness
		for (startCol = 0;startCol < data1.length;startCol++) {
			tmpR = Color.red(data1[startCol]) + 15;
			tmpG = Color.green(data1[startCol]) + 15;
			tmpB = Color.blue(data1[startCol]) + 15;
			if (tmpR > 255) tmpR = 255;
			if (tmpG > 255) tmpG = 255;
			if (tmpB > 255) tmpB = 255;
			//write pixel
			data1[startCol] = Color.argb(255,tmpR,tmpG,tmpB);
		}
		
		for (startCol = 0;startCol < data1.length;startCol++) {
			tmpR = Color.red(data1[startCol]);
			tmpG = Color.green(data1[startCol]);
			tmpB = Color.blue(data1[startCol]);
			
			Color.RGBToHSV(tmpR, tmpG, tmpB, hsv);
			// With saturation 0 every channel equals the value component, so the colour becomes a
			// grey at the pixel's brightest channel.
			hsv[1] = 0.0f;
			tmpR = Color.HSVToColor(hsv);
			tmpR = Color.red(tmpR);
			tmpG = Color.green(Color.HSVToColor(hsv));
			tmpB = Color.blue(Color.HSVToColor(hsv));
			blendR = 255-tmpR; blendG = 255-tmpG; blendB = 255-tmpB;
			newPixels[startCol] = Color.argb(255,blendR,blendG,blendB);
		}
		blendWithOriginal(newPixels);
	}
	
	/**
	 * For each pixel, picks a dark neighbour from the blend layer and colour-dodges the matching
	 * originalPixels entry against it. Neighbours are read at offsets of 1 and workWidth into the
	 * flat array, so at the first or last column the side taps come from the adjacent row; indices
	 * outside the array reuse the centre.
	 */
	void blendWithOriginal(int[] value) 
	{
		int blendCounter = value.length;
		for (idx1 = 0; idx1 < blendCounter; idx1++) {
			n1r = Color.red(value[idx1]);
			n1g = Color.green(value[idx1]);
			n1b = Color.blue(value[idx1]);
			
			if (idx1 - workWidth - 1 >= 0) {
				neighborPixel = value[idx1-workWidth-1];
				n8r = Color.red(neighborPixel);
				n8g = Color.green(neighborPixel);
				n8b = Color.blue(neighborPixel);
			}else { n8r = n1r; n8g=n1g; n8b = n1b; }
			
			if (idx1 - workWidth >= 0) {
				neighborPixel = value[idx1-workWidth];
				n9r = Color.red(neighborPixel);
				n9g = Color.green(neighborPixel);
				n9b = Color.blue(neighborPixel);
			}else {n9r = n1r; n9g=n1g; n9b = n1b;}
			
			if (idx1 - workWidth + 1 >= 0) {
				neighborPixel = value[idx1-workWidth +1];
				n10r = Color.red(neighborPixel);
				n10g = Color.green(neighborPixel);
				n10b = Color.blue(neighborPixel);
			}else {n10r = n1r; n10g=n1g; n10b = n1b;}
			
			if (idx1 - 1 >= 0) {
				neighborPixel = value[idx1-1];
				n11r = Color.red(neighborPixel);
				n11g = Color.green(neighborPixel);
				n11b = Color.blue(neighborPixel);
			}else{n11r = n1r; n11g=n1g; n11b = n1b;}

			if (idx1 + 1 < blendCounter) {
				neighborPixel = value[idx1+1];
				n2r = Color.red(neighborPixel);
				n2g = Color.green(neighborPixel);
				n2b = Color.blue(neighborPixel);
			}else{n2r = n1r; n2g=n1g; n2b = n1b;}
			
			if (idx1 + workWidth - 1 < blendCounter) {
				neighborPixel = value[idx1+workWidth -1];
				n3r = Color.red(neighborPixel);
				n3g = Color.green(neighborPixel);
				n3b = Color.blue(neighborPixel);
			}else{n3r = n1r; n3g=n1g; n3b = n1b;}
			
			if (idx1 + workWidth < blendCounter) {
				neighborPixel = value[idx1+workWidth];
				n4r = Color.red(neighborPixel);
				n4g = Color.green(neighborPixel);
				n4b = Color.blue(neighborPixel);
			}else{n4r = n1r; n4g=n1g; n4b = n1b;}
			
			if (idx1 + workWidth + 1 < blendCounter) {
				neighborPixel = value[idx1+workWidth +1];
				n5r = Color.red(neighborPixel);
				n5g = Color.green(neighborPixel);
				n5b = Color.blue(neighborPixel);
			}else{n5r = n1r; n5g=n1g; n5b = n1b;}
			
			// Among upper-left, upper, upper-right, left and centre the lowest channel sum wins,
			// later ones winning ties; the right and three lower pixels are then tested against
			// that sum without updating it, so the last of them at or below it takes the choice.
			minSum = n1r + n1g + n1b;
			if ( (n8r + n8g + n8b) <= minSum) { tmpR = n8r; tmpG = n8g; tmpB = n8b; minSum = tmpR+tmpG+tmpB;}
			if ( (n9r + n9g + n9b) <= minSum) { tmpR = n9r; tmpG = n9g; tmpB = n9b; minSum = tmpR+tmpG+tmpB;}
			if ( (n10r + n10g + n10b) <= minSum) { tmpR = n10r; tmpG = n10g; tmpB = n10b; minSum = tmpR+tmpG+tmpB;}
			if ( (n11r + n11g + n11b) <= minSum) { tmpR = n11r; tmpG = n11g; tmpB = n11b; minSum = tmpR+tmpG+tmpB; }
			if ( (n1r + n1g + n1b) <= minSum) { tmpR = n1r; tmpG = n1g; tmpB = n1b; minSum = tmpR+tmpG+tmpB; }
			if ( (n2r + n2g + n2b) <= minSum) { tmpR = n2r; tmpG = n2g; tmpB = n2b;   }
			if ( (n3r + n3g + n3b) <= minSum) { tmpR = n3r; tmpG = n3g; tmpB = n3b;   }
			if ( (n4r + n4g + n4b) <= minSum) { tmpR = n4r; tmpG = n4g; tmpB = n4b;   }
			if ( (n5r + n5g + n5b) <= minSum) { tmpR = n5r; tmpG = n5g; tmpB = n5b;   }
			blendR = tmpR;
			blendG = tmpG;
			blendB = tmpB;
			// E.g. original red 100 against blend red 40 gives 100 / 215 * 255, about 118.6,
			// truncated to 118; an original channel of 255 stays 255.
			int newVal = originalPixels[idx1];
				origR = Color.red(newVal);
				origG = Color.green(newVal);
				origB = Color.blue(newVal);
				//color dodge of the original with the blurred inverse
				if (origR == 255) {tmpR = 255;} else { tmpR = (int)((origR / ((double)(255-blendR))) * 255) ;}
				if (origG == 255) {tmpG = 255;} else { tmpG = (int)((origG / ((double)(255-blendG))) * 255) ;}
				if (origB == 255) {tmpB = 255;} else { tmpB = (int)((origB / ((double)(255-blendB))) * 255) ;}
				originalPixels[idx1] = Color.argb(255, tmpR, tmpG, tmpB);
		}
		newPixels = null; //for garbage collector
		return;
	}


    /**
     * Routes button clicks. Each effect button drops every cached bitmap and buffer, runs its
     * start method, marks its own Applied flag and invalidates canvasView. Rotate reloads through
     * updateImage, while save and share write a screenshot first.
     */
    @Override
    public void onClick(View v) {
    	
    	switch (v.getId()) {
			
			case R.id.SAVE_loaded: {
				// The screenshot must be written before savedFile is read for the media scan
				// intent below; where none could be written, savedFile is null and nothing is scanned.
				canvasView.saveScreenshot();
				if(MCV_loaded.savedFile != null){
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(MCV_loaded.savedFile);
				mediaScanIntent.setData(contentUri);
				this.sendBroadcast(mediaScanIntent);
				}
				break;
			}
			
			// Same save and media scan as above; only when a file exists is it also offered
			// through a chooser as an image stream.
			case R.id.share: {
				canvasView.saveScreenshot();
				Intent shareIntent = null;
				if(MCV_loaded.savedFile != null){
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(MCV_loaded.savedFile);
				mediaScanIntent.setData(contentUri);
				this.sendBroadcast(mediaScanIntent);
				shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
		        shareIntent.setType("image/*");  
		        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(MCV_loaded.savedFile));   
		        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WaterReflection Studio image sharing");
		        	startActivity(Intent.createChooser(shareIntent, "Share via"));
				}
				break;
			}
			
			// updateImage adds another 90 degrees and rebuilds the active effect before the view
			// redraws.
			case R.id.rotate: {
				imageLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.loaded_back));
				updateImage();
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
			}
			
			case R.id.scratch: {
				// Scratch always starts at brightness 112.
				brightness = 112;
				 waterRefApplied = false;
				 waterColorApplied = false;
				 waterFullApplied = false;
				 rippleApplied = false;
				 // Drop every cached result so the new mode's start method allocates fresh
				 // buffers; the other effect cases repeat this list.
				 scratchBitmap = null;
				 waterRefPic = null;
				 workBitmap = null;
				 outPixels = null;
				 headPixels = null;
				 originalPixels = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 newPixels = null;
				 waterColorRefPic = null;
				 workBitmap = null;
				 waterFullRefPic = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 rippleRefPic = null;
				 outPixels = null;
				startScratch();
				scratchApplied = true;
				canvasView.invalidate();
				break;
			}
			
			case R.id.waterref: {
				 scratchApplied = false;
				 waterColorApplied = false;
				 waterFullApplied = false;
				 rippleApplied = false;
				 scratchBitmap = null;
				 waterRefPic = null;
				 workBitmap = null;
				 outPixels = null;
				 headPixels = null;
				 originalPixels = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 newPixels = null;
				 waterColorRefPic = null;
				 workBitmap = null;
				 waterFullRefPic = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 rippleRefPic = null;
				 outPixels = null;
				// The Applied flag is set after startWaterRef returns, once outPixels holds the
				// new result.
				startWaterRef();
				waterRefApplied = true;
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
			}
			
			case R.id.waterFull: {
				 scratchApplied = false;
				 waterRefApplied = false;
				 waterColorApplied = false;
				 rippleApplied = false;
				 scratchBitmap = null;
				 waterRefPic = null;
				 workBitmap = null;
				 outPixels = null;
				 headPixels = null;
				 originalPixels = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 newPixels = null;
				 waterColorRefPic = null;
				 workBitmap = null;
				 waterFullRefPic = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 rippleRefPic = null;
				 outPixels = null;
				
				startWaterFull();
				waterFullApplied = true;
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
			}
			
			case R.id.waterColor: {
				 scratchApplied = false;
				 waterRefApplied = false;
				 waterFullApplied = false;
				 rippleApplied = false;
				 scratchBitmap = null;
				 waterRefPic = null;
				 workBitmap = null;
				 outPixels = null;
				 headPixels = null;
				 originalPixels = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 newPixels = null;
				 waterColorRefPic = null;
				 workBitmap = null;
				 waterFullRefPic = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 rippleRefPic = null;
				 outPixels = null;
				
				startWaterColor();
				waterColorApplied = true;
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
			}
			
			case R.id.rippleFULL: {
				 scratchApplied = false;
				 waterRefApplied = false;
				 waterColorApplied = false;
				 waterFullApplied = false;
				 rippleApplied = true;
				 scratchBitmap = null;
				 waterRefPic = null;
				 workBitmap = null;
				 outPixels = null;
				 headPixels = null;
				 originalPixels = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 newPixels = null;
				 waterColorRefPic = null;
				 workBitmap = null;
				 waterFullRefPic = null;
				 pixelBuffer = null;
				 workBitmap = null;
				 rippleRefPic = null;
				 outPixels = null;
				
				startRipple();
				rippleApplied = true;
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
			}
		}
		
	}

    
    /**
     * Sets up the full-screen layout, sizes and wires the controls, then initialises the shared
     * paints, matrices and defaults. No effect runs here; a mode starts only from a button or from
     * updateImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loadedimage);
        
        
        
        canvasView = (MCV_loaded) this.findViewById(R.id.mcv);
        // A software layer makes the view render without hardware acceleration.
        canvasView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        imageLayout = (RelativeLayout) this.findViewById(R.id.loadedimg);
        
        //obtain metrics
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

      //Small button sizes width/height
        buttonSize = 96;    //default 
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW)
                buttonSize = 36;
                
        if (metrics.densityDpi > DisplayMetrics.DENSITY_LOW && metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
                buttonSize = 48;
                
        if (metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM && metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH)
                buttonSize = 72;
                
        if (metrics.densityDpi > DisplayMetrics.DENSITY_HIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH)
                buttonSize = 96;
        
        if (metrics.densityDpi > DisplayMetrics.DENSITY_XHIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH)
                buttonSize = 144;
        
        if (metrics.densityDpi > DisplayMetrics.DENSITY_XXHIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XXXHIGH)
                buttonSize = 192;
        
        if (metrics.densityDpi > DisplayMetrics.DENSITY_XXXHIGH)
                buttonSize = 192;
        
        switch (metrics.densityDpi) {    
                case (DisplayMetrics.DENSITY_LOW): {
                    buttonSize = 36;
                    break;
                }
                case (DisplayMetrics.DENSITY_MEDIUM): {
                    buttonSize = 48;
                    break;
                }
                case (DisplayMetrics.DENSITY_HIGH): {
                    buttonSize = 72;
                    break;
                }
                case (DisplayMetrics.DENSITY_TV): {
                        buttonSize = 96;
                        break;
                }
                case (DisplayMetrics.DENSITY_XHIGH): {
                    buttonSize = 96;
                    break;
                }
                case (DisplayMetrics.DENSITY_XXHIGH): {
                    buttonSize = 144;
                    break;
                }
                case (DisplayMetrics.DENSITY_XXXHIGH): {
                    buttonSize = 192;
                    break;
                }
        }
        //catch-up for 7" tablet computers
        if(getResources().getBoolean(R.bool.isTablet_w600))
        {
                // Tablet layouts scale a fixed size by dpi / 160, e.g. 320 dpi gives 2.0 and 140
                // pixels; when both tablet flags are true the w720 value, 144, wins.
                densityScale = (float)(metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
                buttonSize = (int)(densityScale*70);
        }
        if(getResources().getBoolean(R.bool.isTablet_w720))
        {
                densityScale = (float)(metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT;
                buttonSize = (int)(densityScale*72);
        }
        
        //set all button sizes
        scratchButton = (Button)findViewById(R.id.scratch);
        scratchButton.setOnClickListener(this);
        scratchButton.getLayoutParams().height = buttonSize;
        scratchButton.getLayoutParams().width = buttonSize;

        waterRefButton = (Button)findViewById(R.id.waterref);
        waterRefButton.setOnClickListener(this);
        waterRefButton.getLayoutParams().height = buttonSize;
        waterRefButton.getLayoutParams().width = buttonSize;

        saveButton = (Button)findViewById(R.id.SAVE_loaded);
        saveButton.setOnClickListener(this);
        saveButton.getLayoutParams().height = buttonSize;
        saveButton.getLayoutParams().width = buttonSize;

        shareButton = (Button)findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        shareButton.getLayoutParams().height = buttonSize;
        shareButton.getLayoutParams().width = buttonSize;
        
        rotateButton = (Button)findViewById(R.id.rotate);
        rotateButton.setOnClickListener(this);
        rotateButton.getLayoutParams().height = buttonSize;
        rotateButton.getLayoutParams().width = buttonSize;

        //set custom seekbars
        waterSeek = (SeekBar)findViewById(R.id.waterX);
        waterSeek.setOnSeekBarChangeListener(this);
        waterFullSeek = (SeekBar)findViewById(R.id.waterX_Full_hoz);
        waterFullSeek.setOnSeekBarChangeListener(this);
        waterFullButton = (Button)findViewById(R.id.waterFull);
        waterFullButton.setOnClickListener(this);
        waterFullButton.getLayoutParams().height = buttonSize;
        waterFullButton.getLayoutParams().width = buttonSize;
        
        waterColorButton = (Button)findViewById(R.id.waterColor);
        waterColorButton.setOnClickListener(this);
        waterColorButton.getLayoutParams().height = buttonSize;
        waterColorButton.getLayoutParams().width = buttonSize;
        
        //SET BRIGHTNESS SLIDER
        brightnessSeek = (SeekBar) findViewById(R.id.fenyero);
        brightnessSeek.setOnSeekBarChangeListener(this);
        
        //RIPPLE
        rippleSeek = (SeekBar) findViewById(R.id.rippleX);
        rippleSeek.setOnSeekBarChangeListener(this);
        rippleButton = (Button) findViewById(R.id.rippleFULL);
        rippleButton.setOnClickListener(this);
        rippleButton.getLayoutParams().height = buttonSize;
        rippleButton.getLayoutParams().width = buttonSize;
        
        // These five buttons get the common size but no click listener.
        kam1Button = (Button)findViewById(R.id.kam1);
        kam1Button.getLayoutParams().height = buttonSize;
        kam1Button.getLayoutParams().width = buttonSize;
        kam2Button = (Button)findViewById(R.id.kam2);
        kam2Button.getLayoutParams().height = buttonSize;
        kam2Button.getLayoutParams().width = buttonSize;
        kam3Button = (Button)findViewById(R.id.kam3);
        kam3Button.getLayoutParams().height = buttonSize;
        kam3Button.getLayoutParams().width = buttonSize;
        kam4Button = (Button)findViewById(R.id.kam4);
        kam4Button.getLayoutParams().height = buttonSize;
        kam4Button.getLayoutParams().width = buttonSize;
        kam5Button = (Button)findViewById(R.id.kam5);
        kam5Button.getLayoutParams().height = buttonSize;
        kam5Button.getLayoutParams().width = buttonSize;
        
    	// No mode is active until a button or updateImage starts one.
    	scratchMode = false;
    	waterRefMode = false;
    	waterColorMode = false;
    	waterFullMode = false;
    	flagCleared = false;
    	rippleMode = false;
		fillPaint = new Paint();
		maskPaint = new Paint();
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		flipMatrix = new Matrix();
		flipMatrix.preScale(1,-1);
		imageWidth = loader.loadedWidth;
		imageHeight = loader.loadedHeight;
		offsetX = (loader.screenWidth - imageWidth) / 2;
		// The scratch drag line starts half an image height below the image's bottom.
		scratchY = (float) (imageHeight*1.50);
		scrollOffset = 1;
		overlayColor = Color.argb(112, 255, 255, 255);
		offsetX = (loader.screenWidth - imageWidth) / 2;

		
		
		fillPaint.setColor(Color.BLACK);
		
		rotation = 0;	//for rotate function
		// Only a starting value; every slider handler overwrites it with progress.
		sliderValue = 10;
		rotateMatrix = new Matrix();
		maxOverflow = 0;
		//INIT WATERFULL
		topRatio = 0.10d;
		bottomRatio = 0.30d;
    }
    
    /**
     * Back clears every Applied flag and cached buffer before finishing, so the static fields
     * start cleared when this activity opens again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {      
        	waterRefApplied = false;
        	waterColorApplied = false;
        	waterFullApplied = false;
        	rippleApplied = false;
        	scratchApplied = false;
        	 scratchBitmap = null;
        	 waterRefPic = null;
        	 workBitmap = null;
        	 outPixels = null;
        	 headPixels = null;
        	 originalPixels = null;
        	 pixelBuffer = null;
        	 workBitmap = null;
        	 newPixels = null;
        	 waterColorRefPic = null;
        	 workBitmap = null;
        	 waterFullRefPic = null;
        	 pixelBuffer = null;
        	 workBitmap = null;
        	 rippleRefPic = null;
        	 outPixels = null;
        	 finish();
        }
        // Only back is consumed; other keys, such as volume, reach the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

	/**
	 * Reruns the effect for the slider that moved. The two water sliders pick the pass from the
	 * sub-mode buttons' visibility: both visible means applyWaterRef, both hidden applyWaterFull,
	 * only the full-water button visible applyWaterColor. progress / 300 gives mult, e.g. 30 gives
	 * 0.1; setProgress in the start methods also reaches here when the value changes.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
			
			//WATERREF
			case R.id.waterX: {
				maxOverflow = 0;
				sliderValue = progress;
				if (waterFullButton.getVisibility() == View.VISIBLE && waterColorButton.getVisibility() == View.VISIBLE)
					applyWaterRef(sliderValue / 300.0d);
				// From this slider the full-water pass runs only up to progress 30, keeping mult
				// at 0.1 or less; topRatio keeps it for later touches.
				if (waterFullButton.getVisibility() == View.INVISIBLE && waterColorButton.getVisibility() == View.INVISIBLE) 
					if (sliderValue <= 30) {
						applyWaterFull(sliderValue / 300.0d, bottomRatio);
						topRatio = sliderValue / 300.0d;
					}
				if (waterColorButton.getVisibility() == View.INVISIBLE && waterFullButton.getVisibility() == View.VISIBLE)
					applyWaterColor(sliderValue / 300.0d);
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
			}
			
			case R.id.waterX_Full_hoz: {
				maxOverflow = 0;
				sliderValue = progress;
				if (waterFullButton.getVisibility() == View.VISIBLE && waterColorButton.getVisibility() == View.VISIBLE)
					applyWaterRef(sliderValue / 300.0d);
				// This slider has no such limit on the full-water pass.
				if (waterFullButton.getVisibility() == View.INVISIBLE && waterColorButton.getVisibility() == View.INVISIBLE) {
						applyWaterFull(sliderValue / 300.0d, bottomRatio);
						topRatio = sliderValue / 300.0d;
				}
				if (waterColorButton.getVisibility() == View.INVISIBLE && waterFullButton.getVisibility() == View.VISIBLE)
					applyWaterColor(sliderValue / 300.0d);
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
				
			}
			
			// Brightness needs no pixel pass; a redraw is enough.
			case R.id.fenyero: {
				brightness = progress;
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
				
			}
			
			case R.id.rippleX: {
				sliderValue = progress;
				// Ripple divides by 100, e.g. 25 gives mult 0.25 and a border of 32.
				applyRipple(sliderValue / 100.0d);
				
				canvasView.invalidate();
				MCV_loaded.capturing = false;
				break;
				
			}
				

		}
	}

	/**
	 * Nothing happens when tracking starts; each change is handled in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
				
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	
	/**
	 * Handles touches on the activity. Touch down records startY and, in full-water mode, turns
	 * the touch height into a new strip ratio. In scratch mode moves split by screen half: the
	 * right half, below the image's height, sets scratchY, and the left half sets scrollOffset
	 * from the vertical drag. Release finishes whichever drag ran.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Set on every touch down and cleared on release.
				MCV_loaded.capturing = true;
				canvasView.invalidate();
				startY = y;
				swipedUp = false;
				//triggers:
				if (waterFullMode) {
					
					// The touch height is measured upward from the preview's bottom as a fraction
					// of its height. Touches above the bottom and up to half way set the
					// reflection length; anything higher is clamped to 0.5. Touches at or below the
					// bottom give a zero or negative fraction, which leaves no strip, and are ignored.
					if ((offsetY + loader.previewBitmap.getHeight() - y) / loader.previewBitmap.getHeight() <= 0.5d && (offsetY + loader.previewBitmap.getHeight() - y) / loader.previewBitmap.getHeight() > 0.0f) {
						// E.g. offsetY 660, preview height 600 and y 1080 give (660 + 600 - 1080)
						// / 600 = 0.3.
						applyWaterFull(topRatio, (offsetY + loader.previewBitmap.getHeight() - y) / loader.previewBitmap.getHeight());
						bottomRatio = (offsetY + loader.previewBitmap.getHeight() - y) / loader.previewBitmap.getHeight();
					}
					if ((offsetY + loader.previewBitmap.getHeight() - y) / loader.previewBitmap.getHeight() > 0.5d) {
						applyWaterFull(topRatio, 0.50d);
						bottomRatio = 0.50d;
					}
				}
				
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Right half moves scratchY only when no left-half drag is active and the touch is
				// below loadedBitmap's height.
				if (x >= loader.screenWidth/2 && !wiping) {
					if (y > loader.loadedBitmap.getHeight() && scratchMode) {
						dragRight = true;
						scratchY = y;
					}
				}
				
				// Left half measures dragDelta from the touch-down y, e.g. down at 500 and now at
				// 380 gives -120, an upward drag.
				if (x < loader.screenWidth/2 && !dragRight && scratchMode) {
					dragDelta = y-startY;
					wiping = true;
					scrollOffset = dragDelta;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Ends a right-half gesture: an upward dragDelta resets scrollOffset to 0, a
				// release below the image sets scratchY, and both drag flags clear.
				if (x >= loader.screenWidth/2 || dragRight) {
					if (dragDelta < 0 && scratchMode) {
						wiping = true;
						scrollOffset = 0;	
					}
					if (y > loader.loadedBitmap.getHeight() && scratchMode) {
						scratchY = y;
					}
					dragRight = false;
					wiping = false;
				}
				// Ends a left-half gesture: an upward drag resets scrollOffset to 0 and sets
				// swipedUp, while a downward one keeps the distance.
				if (x < loader.screenWidth/2 && scratchMode || (wiping && scratchMode)) {
					if (dragDelta < 0) {
						wiping = true;
						scrollOffset = 0;
						swipedUp = true;
					}
					else
						scrollOffset = dragDelta;
						
					dragRight = false;
					wiping = false;
				}


				MCV_loaded.capturing = false;
				break;
			}
		}
		// Every touch is consumed.
		return true;
	}
	
	/**
	 * The capture flag is cleared whenever the activity returns to the foreground.
	 */
	@Override
	protected void onResume() {
	      super.onResume();
	      MCV_loaded.capturing = false;
	}

}
