/*
 * Shows a full-screen panel that switches drawing effects and modes by writing straight into
 * static paints on r_draw and static flags on MyCustomView, state it shares with the drawing
 * screen. onCreate sizes the icon buttons from the screen density, routes every button and the
 * brush seek bar back to this activity, and seeds the seek bar from the current stroke width.
 * Effect clicks set mask filters and close the panel. Mode clicks reset the stroke paint, set one
 * mode flag and leave the panel open so the brush size can still change. Seek bar moves write the
 * width into both the paint and r_draw.strokeWidth, which the mode clicks later restore.
 */
package hu.velderio.r_draw;

import android.app.Activity;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Acts as both click and seek-bar listener for its own views, so every button and the seek bar
 * route back into this one object.
 */
public class effectsclass extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{
    private Button clearButton, embossButton,noEffectButton,colorButton,villogButton,mlineButton, pottyButton,domboruButton,  trkButton;
    private int buttonSize;
    private float densityScale;
    /**
     * Static, so showControls and onClick reach the views found by the latest onCreate; they are
     * assigned there before any click can arrive.
     */
    static SeekBar brushSizeSeekBar;
    static TextView brushSizeLabel;


    /**
     * Undoes the hiding done for fill mode; every mode case except the filled one calls it.
     */
    private void showControls()
    {
        brushSizeSeekBar.setVisibility(View.VISIBLE);
        brushSizeLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {

        // Cases that call finish() change only mask filters and the clear paint. The other cases
        // rebuild the stroke paint and keep the panel open for the seek bar.
        switch (v.getId())
        {
            case R.id.b1:
                //reset paints
                r_draw.strokePaint.setMaskFilter(null);
                r_draw.lightPaint.setMaskFilter(null);
                // Alpha 0 makes the clear paint fully transparent; only the soft blur case raises
                // it to 0xFF.
                r_draw.clearPaint.setAlpha(0x0);
                finish();

                break;

            case R.id.b2://MASK FILTER BLUR
                r_draw.clearPaint.setAlpha(0x0);
                r_draw.lightPaint.setMaskFilter(r_draw.blurFilter);
                r_draw.strokePaint.setMaskFilter(r_draw.blurFilter);
                finish();
                break;
            case R.id.b3://MASK FILTER EMBOSS
                r_draw.clearPaint.setAlpha(0x0);
                r_draw.lightPaint.setMaskFilter(r_draw.embossFilter);
                r_draw.strokePaint.setMaskFilter(r_draw.embossFilter);
                finish();
                break;

            case R.id.b4://SOFT BLUR
                r_draw.clearPaint.setAlpha(0xFF);
                r_draw.clearPaint.setColor(Color.WHITE);
                r_draw.clearPaint.setAntiAlias(true);
                r_draw.clearPaint.setDither(true);
                r_draw.clearPaint.setStyle(Paint.Style.STROKE);
                r_draw.clearPaint.setStrokeCap(Paint.Cap.ROUND);
                // Derived from the current brush: at stroke width 30 the clear stroke is 10 wide.
                r_draw.clearPaint.setStrokeWidth(r_draw.strokePaint.getStrokeWidth() / 3);

                // Radius is the width divided by 1.5, so 30 gives 20. A new filter is built on
                // each click, so a later brush size change leaves it as it is until this case runs
                // again.
                r_draw.softBlurFilter = new BlurMaskFilter((float) (r_draw.strokePaint.getStrokeWidth() / 1.5), BlurMaskFilter.Blur.NORMAL);
                r_draw.strokePaint.setMaskFilter(r_draw.softBlurFilter);
                r_draw.lightPaint.setMaskFilter(r_draw.softBlurFilter);
                finish();

                break;

            case R.id.no_eff://NO EFFECT
                // Each mode case writes all four mode flags, so at most one of villog, mline,
                // color and trk stays true afterwards.
                MyCustomView.villogMode = false;
                MyCustomView.mlineMode = false;
                MyCustomView.colorMode = false;
                MyCustomView.trkMode = false;
               MyCustomView.drawEnabled = true;
                showControls();
                r_draw.strokePaint.setStyle(Paint.Style.STROKE);
                r_draw.strokePaint.setShader(null);
                r_draw.strokePaint.setXfermode(null);
                // Restores the width saved by onProgressChanged, undoing the fixed width of 12
                // that the filled mode sets.
                r_draw.strokePaint.setStrokeWidth(r_draw.strokeWidth);
                r_draw.strokePaint.setAlpha(0xFF);
                MyCustomView.fillMode = false;
                // Copies the light paint's filter back, so a blur, emboss or soft blur chosen
                // earlier stays on the stroke after the mode reset.
                r_draw.strokePaint.setMaskFilter(r_draw.lightPaint.getMaskFilter());
                break;

            case R.id.color:
                //COLOR
                MyCustomView.mlineMode = false;
                MyCustomView.villogMode = false;
                MyCustomView.colorMode = true;
                MyCustomView.trkMode = false;
                MyCustomView.drawEnabled = true;
                showControls();
                r_draw.strokePaint.setStyle(Paint.Style.STROKE);
                r_draw.strokePaint.setShader(null);
                r_draw.strokePaint.setXfermode(null);
                r_draw.strokePaint.setStrokeWidth(r_draw.strokeWidth);
                r_draw.strokePaint.setAlpha(0xFF);
                MyCustomView.fillMode = false;
                break;




            case R.id.villog:
                //VILLOG
                MyCustomView.villogMode = true;
                MyCustomView.mlineMode = false;
                MyCustomView.colorMode = false;
                MyCustomView.trkMode = false;
                MyCustomView.drawEnabled = true;
                showControls();
                r_draw.strokePaint.setStyle(Paint.Style.STROKE);

                r_draw.strokePaint.setShader(null);
                r_draw.strokePaint.setXfermode(null);
                r_draw.strokePaint.setStrokeWidth(r_draw.strokeWidth);
                r_draw.strokePaint.setAlpha(0xFF);
                MyCustomView.fillMode = false;
                // Each click picks two new opaque colours; every channel is (int)(Math.random() *
                // 255), so it ranges from 0 to 254.
                MyCustomView.randomPaint1.setColor(Color.argb(0xFF, (int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255)));
                MyCustomView.randomPaint2.setColor(Color.argb(0xFF, (int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255)));
                break;

            case R.id.mline://MLINE
                MyCustomView.mlineMode = true;
                MyCustomView.villogMode = false;
                MyCustomView.colorMode = false;
                MyCustomView.trkMode = false;
                MyCustomView.drawEnabled = true;
                showControls();
                r_draw.strokePaint.setShader(null);
                r_draw.strokePaint.setStyle(Paint.Style.STROKE);

                r_draw.strokePaint.setXfermode(null);
                r_draw.strokePaint.setStrokeWidth(r_draw.strokeWidth);
                r_draw.strokePaint.setAlpha(0xFF);
                MyCustomView.fillMode = false;
                MyCustomView.randomPaint1.setColor(Color.argb(0xFF, (int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255)));
                MyCustomView.randomPaint2.setColor(Color.argb(0xFF, (int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255)));
                break;

            case R.id.trk:
                MyCustomView.trkMode = true;
                MyCustomView.mlineMode = false;
                MyCustomView.villogMode = false;
                MyCustomView.colorMode = false;

                showControls();
                r_draw.strokePaint.setStyle(Paint.Style.STROKE);
                r_draw.strokePaint.setShader(null);
                r_draw.strokePaint.setXfermode(null);
                r_draw.strokePaint.setStrokeWidth(r_draw.strokeWidth);
                r_draw.strokePaint.setAlpha(0xFF);
                MyCustomView.fillMode = false;

                break;




            case R.id.potty:
                MyCustomView.villogMode = false;
                MyCustomView.mlineMode = false;
                MyCustomView.colorMode = false;
                MyCustomView.trkMode = true;

                showControls();
                r_draw.strokePaint.setStyle(Paint.Style.STROKE);
                 r_draw.strokePaint.setShader(null);
                r_draw.strokePaint.setStrokeWidth(r_draw.strokeWidth);
                r_draw.strokePaint.setAlpha(0xFF);
                MyCustomView.fillMode = false;

                // Set after the reset steps so the stroke draws with XOR compositing; every other
                // mode case sets the xfermode to null.
                r_draw.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                break;

            case  R.id.domboru:
                //filled shapes, brush size is fixed
                MyCustomView.villogMode = false;
                MyCustomView.mlineMode = false;
                MyCustomView.colorMode = false;
                MyCustomView.trkMode = false;
                MyCustomView.drawEnabled = true;

                r_draw.strokePaint.setShader(null);
                r_draw.strokePaint.setXfermode(null);
                MyCustomView.fillMode = true;
                // Hidden because this mode pins the width to 12. onCreate hides them again if the
                // panel reopens while fillMode is still on.
                brushSizeSeekBar.setVisibility(View.INVISIBLE);
                brushSizeLabel.setVisibility(View.INVISIBLE);
                r_draw.strokePaint.setStyle(Paint.Style.FILL);
                r_draw.strokePaint.setStrokeWidth(12);
                // 0x80 makes the fill about half transparent, while the RGB part of the current
                // colour stays as it was.
                r_draw.strokePaint.setAlpha(0x80);

                break;





        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog1);

        //icon button size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);



        // Density ranges map to icon sizes in pixels. For example, 320 dpi lies above high (240)
        // and at most xhigh (320), so it gets 96.
        buttonSize = 96;
        if (metrics.densityDpi <= DisplayMetrics.DENSITY_LOW) buttonSize = 36;
        if (metrics.densityDpi > DisplayMetrics.DENSITY_LOW && metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) buttonSize = 48;
        if (metrics.densityDpi> DisplayMetrics.DENSITY_MEDIUM && metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) buttonSize = 72;
        if (metrics.densityDpi> DisplayMetrics.DENSITY_HIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) buttonSize = 96;
        if (metrics.densityDpi> DisplayMetrics.DENSITY_XHIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XXHIGH) buttonSize = 144;
        if (metrics.densityDpi> DisplayMetrics.DENSITY_XXHIGH && metrics.densityDpi <= DisplayMetrics.DENSITY_XXXHIGH) buttonSize = 192;
        if (metrics.densityDpi> DisplayMetrics.DENSITY_XXXHIGH) buttonSize = 192;


        // Exact bucket values override the ranges above. This changes the result only for
        // DENSITY_TV (213): the ranges put it at 72, between medium 160 and high 240, and this
        // switch sets 96.
        switch (metrics.densityDpi)
        {
            case  DisplayMetrics.DENSITY_LOW:
                buttonSize = 36;
                break;

            case  DisplayMetrics.DENSITY_MEDIUM:
                buttonSize = 48;
                break;
            case  DisplayMetrics.DENSITY_TV:
                buttonSize = 96;
                break;

            case  DisplayMetrics.DENSITY_HIGH:
                buttonSize = 72;
                break;
            case  DisplayMetrics.DENSITY_XHIGH:
                buttonSize = 96;
                break;
            case  DisplayMetrics.DENSITY_XXHIGH:
                buttonSize = 144;
                break;
            case  DisplayMetrics.DENSITY_XXXHIGH:
                buttonSize = 192;
                break;

        }
        //for tablet
        if (this.getResources().getBoolean(R.bool.isTablet_w600)) {
            // On tablets the size follows density instead. densityDpi / 160 at 320 dpi gives a
            // densityScale of 2, so the buttons are 140 px.
            densityScale = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            buttonSize = (int)(70.0f * densityScale);
        }

        //for tablet
        if (this.getResources().getBoolean(R.bool.isTablet_w720)) {
            // When both resources are true, this block runs last and wins, giving 144 px at 320
            // dpi.
            densityScale = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            buttonSize = (int)(72.0f * densityScale);
        }


        //face1
        clearButton = (Button) findViewById(R.id.b1);
        clearButton.setOnClickListener(this);

        //blur
        Button btn_blur = (Button) findViewById(R.id.b2);
        btn_blur.setOnClickListener(this);

        //emboss
        embossButton = (Button) findViewById(R.id.b3);
        embossButton.setOnClickListener(this);

        //soft blur
        Button btn_softblur = (Button) findViewById(R.id.b4);
        btn_softblur.setOnClickListener(this);

        //seek bar label
        brushSizeLabel = (TextView) findViewById(R.id.text1);

        //seek bar
        brushSizeSeekBar = (SeekBar) findViewById(R.id.seek1);
        // The listener is attached before setProgress, so a change in progress reaches
        // onProgressChanged. That call truncates a fractional width (2.5 becomes 2) and saves it
        // to r_draw.strokeWidth. If the bar's maximum is lower, the progress is clamped and the
        // width is cut to it.
        brushSizeSeekBar.setOnSeekBarChangeListener(this);
        brushSizeSeekBar.setProgress((int) r_draw.strokePaint.getStrokeWidth());

        brushSizeLabel.setText("brush size " + (int) r_draw.strokePaint.getStrokeWidth());

        //noeffect
        noEffectButton = (Button) findViewById(R.id.no_eff);
        noEffectButton.setOnClickListener(this);
        noEffectButton.getLayoutParams().height = buttonSize;
        // The no-effect button is six icons wide; the other mode buttons are square.
        noEffectButton.getLayoutParams().width =  buttonSize * 6;

        colorButton = (Button) findViewById(R.id.color);
        colorButton.setOnClickListener(this);
        colorButton.getLayoutParams().height = buttonSize;
        colorButton.getLayoutParams().width =  buttonSize;

        villogButton = (Button) findViewById(R.id.villog);
        villogButton.setOnClickListener(this);
        villogButton.getLayoutParams().height = buttonSize;
        villogButton.getLayoutParams().width =  buttonSize;

        mlineButton = (Button) findViewById(R.id.mline);
        mlineButton.setOnClickListener(this);
        mlineButton.getLayoutParams().height = buttonSize;
        mlineButton.getLayoutParams().width =  buttonSize;

        trkButton = (Button) findViewById(R.id.trk);
        trkButton.setOnClickListener(this);
        trkButton.getLayoutParams().height = buttonSize;
        trkButton.getLayoutParams().width =  buttonSize;

        pottyButton = (Button) findViewById(R.id.potty);
        pottyButton.setOnClickListener(this);
        pottyButton.getLayoutParams().height = buttonSize;
        pottyButton.getLayoutParams().width =  buttonSize;

        domboruButton = (Button) findViewById(R.id.domboru);
        domboruButton.setOnClickListener(this);
        domboruButton.getLayoutParams().height = buttonSize;
        domboruButton.getLayoutParams().width =  buttonSize;

        // Keeps the brush controls hidden when the panel reopens in filled mode.
        if (MyCustomView.fillMode)
        {
            brushSizeSeekBar.setVisibility(View.INVISIBLE);
            brushSizeLabel.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // Resets the shared flag before the activity closes; the cases in onClick that call
            // finish() leave it unchanged.
            MyCustomView.dialogOpen = false;
            finish();
        }
        // Only Back is consumed; other keys, such as volume, go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only seek1 is handled; changes from any other bar are ignored.
        switch (seekBar.getId())
        {
            case R.id.seek1:
                brushSizeLabel.setText("brush size "+progress);
                r_draw.strokePaint.setStrokeWidth(progress);
                // Progress 0 gives width 0, which is below 1, so the width is raised to 2, while
                // the label still shows 0. Progress 1 passes unchanged.
                if (r_draw.strokePaint.getStrokeWidth() <1.0f) {r_draw.strokePaint.setStrokeWidth(2.0f);}
                // Saved so the mode buttons can restore this width after the filled mode
                // overwrites the paint.
                r_draw.strokeWidth = r_draw.strokePaint.getStrokeWidth();
                break;

        }
    }

    /**
     * Nothing is refreshed on resume; the seek bar and label keep what onCreate and later moves
     * set.
     */
    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Left empty because the width is applied on every progress change, so nothing waits for a
     * drag to start or end.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
