/*
 * Opens the picked map. The row index selects the file name from MenuActivity.mapFileNames, which
 * feeds the adapter in the same order, and EngineActivity reads the name back from the "map"
 * extra.
 */
package render6d.quake3.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class MapItemClickListener implements AdapterView.OnItemClickListener {
final MenuActivity context;
MapItemClickListener(MenuActivity context){
	this.context = context;
}
      @Override
      public final void onItemClick(AdapterView parent, View view,
                  int itemIndex, long id) {

            Intent intent = new Intent().setClass(context.getApplicationContext(),
                        EngineActivity.class);
            intent.putExtra("map", MenuActivity.mapFileNames[itemIndex]);

            context.startActivity(intent);

      }

}
