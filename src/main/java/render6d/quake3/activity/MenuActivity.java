/*
 * Lists the maps shipped as split asset parts and prepares them for play. onCreate groups the
 * names in the assets "maps" folder into map names with part counts, sorts the names, fills the
 * list and starts a ModelLoaderThread behind a loading dialog. That thread calls joinMapFiles,
 * which concatenates each map's parts into one .bsp in private storage, and the dialog is
 * dismissed afterwards. Picking a row starts EngineActivity with that map's .bsp name.
 */
package render6d.quake3.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import surreal.quake3.engine.GameEngine;

public class MenuActivity extends SherlockActivity {

      /**
       * Static so that MapItemClickListener can index it by row; entries follow mapNames order,
       * one "<map>.bsp" per map.
       */
      static String mapFileNames[] = null;

      ProgressDialog loadingDialog;
      MapListAdapter mapAdapter = null;
      Context context;

      /**
       * Names in the assets "maps" folder, sorted in onCreate before the loader starts, because
       * joinMapFiles binary-searches them.
       */
      String[] assetNames;
      /**
       * Maps each map name to the number of part assets found for it; filled in onCreate and read
       * by joinMapFiles.
       */
      HashMap mapPartCounts = new HashMap();

      /**
       * Distinct map names, in the order they are first seen in the listing.
       */
      Vector mapNames = new Vector();

      /**
       * Concatenates <map>_00<i>.dat, with i from 1, into <map>.bsp in the private "Data" dir. A
       * .bsp that already exists is reused as it is, whatever its length, so one that could not be
       * joined whole is not kept.
       */
      public final void joinMapFiles() {
            try {

                  File mapdir = getDir("Data", Context.MODE_PRIVATE);

                  Enumeration maps = mapNames.elements();

                  // Shared copy buffer, so each read moves at most 1024 bytes.
                  byte[] buffer = new byte[1024];
                  int length = 0;
                  while (maps.hasMoreElements()) {

                        String mapName = (String) maps.nextElement();
                        // Every name in mapNames has a count here, because onCreate adds each name
                        // to both collections.
                        int numparts = ((Integer) mapPartCounts.get(mapName))
                                    .intValue();

                        File mapFile = new File(mapdir, mapName + ".bsp");
                        if (!mapFile.exists()) {

                              GameEngine.debugLog("creating map file: "
                                          + mapFile.getAbsolutePath());

                              mapFile.createNewFile();

                              OutputStream mapOut = new FileOutputStream(mapFile);
                              // Set once the last part is copied. A map left short, by a missing
                              // part or a failed read or write, is deleted so that a later run
                              // joins it again instead of reusing it.
                              boolean joined = false;
                              try {
                                    partLoop: for (int i = 1; i <= numparts; i++) {

                                          // Part names are built from the index, so part 3 of
                                          // q3dm1 is looked up as q3dm1_003.dat.
                                          String chunk = mapName + "_00" + (i) + ".dat";

                                          // binarySearch is only meaningful on a sorted array,
                                          // which is why onCreate sorts assetNames before starting
                                          // the loader.
                                          int index = Arrays.binarySearch(assetNames,
                                                      chunk);
                                          if (index < 0) {
                                                GameEngine.debugLog("binary search break:"
                                                            + i);
                                                // Stops at the first missing part, so later parts
                                                // are never copied even if they are present.
                                                break partLoop;
                                          }

                                          InputStream in = this.getAssets().open(
                                                      "maps/" + chunk);

                                          GameEngine.debugLog("copying file:maps/"
                                                      + chunk);

                                          try {
                                                // read returns -1 at end of stream, and each pass
                                                // writes only the length bytes actually read.
                                                while ((length = in.read(buffer)) != -1) {
                                                      mapOut.write(buffer, 0, length);
                                                }
                                          } finally {
                                                in.close();
                                          }
                                          joined = i == numparts;
                                    }
                              } catch (IOException e) {
                                    // Caught per map, so the maps after it are still joined.
                                    GameEngine.debugLog("Unable to join map files...");
                                    GameEngine.debugLog("error:" + e.getMessage());
                              } finally {
                                    mapOut.close();
                                    if (!joined) {
                                          mapFile.delete();
                                    }
                              }
                        } else {
                              GameEngine.debugLog("map alread exists: "
                                          + mapFile.getAbsolutePath());
                        }
                  }

            } catch (IOException e) {
                  GameEngine.debugLog("Unable to join map files...");
                  GameEngine.debugLog("error:" + e.getMessage());
            }

      }

      /** Called when the activity is first created. */
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.main);

            context = this;

            getAssets();

            try {
                  // list gives the entry names inside maps, not full paths.
                  assetNames = getAssets().list("maps");

            } catch (IOException e1) {
                  e1.printStackTrace();
            }
            String lastMapName = "";
            int partCount = 0;
            // Groups parts by the text before the first underscore. For example, q3dm1_001.dat,
            // q3dm1_002.dat and q3dm2_001.dat give q3dm1 two parts and q3dm2 one, and names
            // without an underscore are skipped. A map's count is stored only when the next map
            // starts or after the loop, so a map's parts must be adjacent in the listing.
            for (int i = 0; i < assetNames.length; i++) {
                  int pindex = assetNames[i].indexOf('_');
                  if (pindex != -1) {
                        String mapName = assetNames[i].substring(0, pindex);

                        if (!mapPartCounts.containsKey(mapName)) {
                              mapNames.add(mapName);

                              // The first entry has no earlier map to close, so only its own count
                              // of 1 is stored.
                              if (i == 0) {
                                    mapPartCounts.put(mapName, new Integer(1));
                                    partCount = 1;
                              } else {
                                    // Closes the previous map with its final count, then starts
                                    // the new map at 1.
                                    mapPartCounts.put(lastMapName, partCount);
                                    partCount = 1;
                                    mapPartCounts.put(mapName, partCount);
                              }
                        } else {
                              partCount++;
                        }
                        lastMapName = new String(mapName);
                  }

            }

            // Stores the count of the last map, which no later map closed.
            mapPartCounts.put(lastMapName, partCount);

            mapFileNames = new String[mapNames.size()];

            int i = 0;
            Enumeration names = mapNames.elements();
            while (names.hasMoreElements()) {
                  // Rows follow mapNames order, so a row index also indexes mapFileNames.
                  mapFileNames[i++] = (String) names.nextElement() + ".bsp";
            }


            // Sorting after counting keeps the counting in listing order while giving joinMapFiles
            // the order binarySearch needs.
            Arrays.sort(assetNames);

            mapAdapter = new MapListAdapter(getApplicationContext(),
                        mapFileNames);

            ListView listView = (ListView) findViewById(R.id.list);

            listView.setAdapter(mapAdapter);

            listView.setOnItemClickListener(new MapItemClickListener(this));

            // An indeterminate dialog that DismissDialogRunnable closes once the loader has
            // finished.
            loadingDialog = ProgressDialog.show(MenuActivity.this,
                        "Loading Models...",
                        "This will take less than a minute...", true);

            // Started last, after assetNames is sorted and the counts are complete, because the
            // thread reads both.
            ModelLoaderThread loader = new ModelLoaderThread(this);
            loader.start();

            ActionBar ac = getSupportActionBar();
            ac.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
      }

      @Override
      public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getSupportMenuInflater().inflate(R.menu.activity_main, menu);
            return true;
      }

      @Override
      protected void onPause() {
            super.onPause();
      }

      @Override
      protected void onResume() {
            super.onResume();
      }

}
