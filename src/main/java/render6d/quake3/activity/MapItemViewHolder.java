/*
 * Caches a row's title and icon views, and MapListAdapter stores it as the row tag.
 */
package render6d.quake3.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class MapItemViewHolder {

	        ImageView iconView;

	        TextView titleView;
	     
	    }
