/*
 * Shows a fullscreen settings screen. onCreate fills a list with four fixed text rows through
 * ItemAdapter, gives it a gray divider and density-scaled side padding, and passes row taps to
 * SettingsItemClickListener. The on-screen back button and the hardware Back key both close the
 * screen with finish(). sendFeedbackEmail opens a chooser for a send intent with a fixed recipient
 * and subject. It closes the screen if the chooser starts, or shows a toast when no handler is
 * found.
 */
package hu.velderio.r_draw;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemAdapter;
import unnamed.SettingsItemClickListener;
import unnamed.TextItem;

public class settings extends Activity implements View.OnClickListener {
	private Button backButton;
	private ListView listView;
	private Context context;
	
	public void sendFeedbackEmail()
	{
		Log.i("Send email", "");
		 
		String[] to = {"support@mail.example"};
		String[] cc = {""};
		 
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report a feedback");
		// This second setType call replaces the earlier text/plain type, so the chooser lists apps
		// that handle message/rfc822.
		emailIntent.setType("message/rfc822");
		 
		try {
		    startActivity(Intent.createChooser(emailIntent, "Sending message..."));
		    // This runs only if the chooser started without throwing, so the settings screen
		    // closes behind it.
		    finish();
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClick(View v) {
		switch(v.getId())
        {
        case R.id.settings_back:
        	finish();
        	break;
        }
	}

    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);

        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.listview);
        context = this;
        
        backButton = (Button) findViewById(R.id.settings_back);
        backButton.setOnClickListener(this);
        
        // Rows are shown in this order, so position 0 is the rating row and position 3 is the
        // other-apps row.
        List<TextItem> items = new ArrayList<>();
        
        items.add(new TextItem("Rate us on Play Store"));
        items.add(new TextItem("Report a problem"));
        items.add(new TextItem("Privacy Policy"));
        items.add(new TextItem("Other apps"));

        listView = (ListView) findViewById(R.id.settings_list);
        listView.setAdapter(new ItemAdapter(context, R.layout.listview_row_item, items));
        
        ColorDrawable divider = new ColorDrawable(Color.argb(255, 209, 209, 209));
        listView.setDivider(divider);
        listView.setDividerHeight(2);
        
        // 6dp horizontal padding, converted to pixels
        DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts 6 dp to pixels by scaling with densityDpi / 160. For example, a 480 dpi screen
        // gives 3.0 * 6 = 18 px on each side.
        int left = (int)(((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT) * 6);
        
        listView.setPadding(left, 0, left, 0);
        
        listView.setOnItemClickListener( new SettingsItemClickListener(this) );
    }
    
    /**
     * Back closes this screen; other keys, such as volume, go on to the default handling.
     */
    public boolean onKeyDown ( int key, KeyEvent event ) {
		 if ( key == KeyEvent.KEYCODE_BACK ) {
			 finish();
		 }
		 
    	// Back returns true, so the event is consumed after finish(). Any other key goes to super.
    	return key == KeyEvent.KEYCODE_BACK || super.onKeyDown(key, event);
    }
}
