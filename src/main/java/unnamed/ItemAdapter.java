/*
 * Turns a list of TextItem into list rows. Each row is inflated from the given layout id, and its
 * item_name TextView is filled with that item's text. The context and layout id given to the
 * constructor are also passed to ArrayAdapter, which holds the list and supplies getItem.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.velderio.r_draw.R;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<TextItem>
{

    private int layoutId;
    private LayoutInflater inflater;
    private Context context;

    public ItemAdapter (Context context, int layoutResourceId, List<TextItem> data)
    {
        super(context, layoutResourceId, data);
        this.layoutId = layoutResourceId;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    
        public View getView (int position, View convertView, ViewGroup group)
        {
            // A new row is inflated on every call and convertView is ignored. The layout's root
            // must be a RelativeLayout, or this cast throws.
            RelativeLayout rowView = (RelativeLayout)inflater.inflate(layoutId, null);
            TextItem item = getItem(position);
            
            TextView txt = (TextView)rowView.findViewById(R.id.item_name);
            // The row layout must contain an item_name TextView, or findViewById returns null and
            // this line throws.
            txt.setText(item.getText());

            return rowView;
        }
}
