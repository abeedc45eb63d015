/*
 * Supplies the map menu rows, each showing a display title and an icon looked up from the row's
 * .bsp file name. getView reuses a recycled row when given one and reaches its child views through
 * the MapItemViewHolder kept as the row's tag. This means inflation and findViewById happen only
 * for new rows.
 */
package render6d.quake3.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Hashtable;

public final class MapListAdapter extends ArrayAdapter {
		Context context;
		    /**
		     * Keyed by full file name such as "q3dm1.bsp"; a map missing here gets a null title.
		     */
		    Hashtable titles = new Hashtable();
		    /**
		     * Keyed the same way as titles, and holds drawable resource ids.
		     */
		    Hashtable icons = new Hashtable();
		    String[] mapFiles;

		    public MapListAdapter(Context context, String mapFiles[]) {
		        // Passing mapFiles to super makes the row count equal its length.
		        super(context, R.layout.listrow_menu, mapFiles);

		        this.mapFiles = mapFiles;
		        this.context = context;

		        titles.put("q3dm1.bsp", "Arena Gate");
		        titles.put("q3dm2.bsp", "House of Pain");

		        titles.put("q3dm3.bsp", "Arena of Death");
		        titles.put("q3dm4.bsp", "Place of Many Deaths");
		        titles.put("q3dm5.bsp", "The Forgotten Place");

		        titles.put("q3dm6.bsp", "The Camping Grounds");
		        titles.put("q3dm8.bsp", "Brimstone Abbey - (large map)");
		        titles.put("q3dm14.bsp", "Grim Dungeons - (large map)");
		        titles.put("q3tourney1.bsp", "Power Station");
		        titles.put("q3tourney3.bsp", "Hell's Gate");
		        titles.put("q3tourney5.bsp", "Fatal Instinct");
		        titles.put("q3tourney2.bsp", "The Proving Grounds");

		        icons.put("q3dm1.bsp", new Integer(R.drawable.q3dm1));
		        icons.put("q3dm2.bsp", new Integer(R.drawable.q3dm2));

		        icons.put("q3dm3.bsp", new Integer(R.drawable.q3dm3));
		        icons.put("q3dm4.bsp", new Integer(R.drawable.q3dm4));
		        icons.put("q3dm5.bsp", new Integer(R.drawable.q3dm5));

		        icons.put("q3dm6.bsp", new Integer(R.drawable.q3dm6));
		        icons.put("q3dm8.bsp", new Integer(R.drawable.q3dm8));
		        icons.put("q3dm14.bsp", new Integer(R.drawable.q3dm14));

		        icons.put("q3tourney1.bsp", new Integer(R.drawable.q3tourney1));
		        icons.put("q3tourney3.bsp", new Integer(R.drawable.q3tourney3));
		        icons.put("q3tourney5.bsp", new Integer(R.drawable.q3tourney5));

		        icons.put("q3tourney2.bsp", new Integer(R.drawable.q3tourney2));

		    }

		    @Override
		    public final View getView(int position, View convertView, ViewGroup parent) {

		        View v = convertView;

		        MapItemViewHolder holder = null;

		        // With no recycled row, it inflates one and caches the row's two child views in a
		        // holder on the tag.
		        if (v == null) {
		            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
		                    Context.LAYOUT_INFLATER_SERVICE);

		            v = vi.inflate(R.layout.listrow_menu, null);

		            holder = new MapItemViewHolder();

		            holder.titleView = (TextView) v.findViewById(R.id.title);
		            holder.iconView = (ImageView) v.findViewById(R.id.mapicon);

		            v.setTag(holder);
		        } else {
		            // A recycled row already carries the holder that was set when it was inflated.
		            holder = (MapItemViewHolder) v.getTag();
		        }

		        String recordName = null;


		            recordName = mapFiles[position];

		        // Strips the extension, and .bsp is added back below: q3dm1.bsp gives q3dm1 and
		        // then q3dm1.bsp again. A name without a dot makes indexOf return -1, and
		        // substring throws.
		        int pos = recordName.indexOf('.');
		        recordName = recordName.substring(0, pos);

		        holder.titleView.setText((CharSequence) titles.get(mapFiles[position]));

		        // The bitmap is decoded again on each call. A map with no icons entry makes get
		        // return null, and intValue throws NullPointerException.
		        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
		                ((Integer) icons.get(recordName + ".bsp")).intValue());
		        holder.iconView.setImageBitmap(icon);

		        return v;
		    }
		}
