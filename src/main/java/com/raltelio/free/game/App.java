/*
 * Holds process-wide game state behind the static instance field that other classes read. onCreate
 * loads cached ad settings and may start a refresh. It also records the screen's short and long
 * sides and its density. initGame must run afterwards: it loads the piece table into Puzzle,
 * builds localized difficulty names, creates the shared GameRenderer and builds the background
 * bitmap. AdConfig is a map-backed settings store with fixed defaults, persisted by Java
 * serialization in a private file. backupData checks once per process whether BackupHelper can be
 * used, then backs up through it.
 */
package com.raltelio.free.game;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import com.raltelio.free.game.model.Puzzle;

public class App extends Application {

    public GameRenderer game;
    public AdConfig ads;
    public Bitmap background;
    public int shortSide;
    public int longSide;
    public float density;
    /**
     * Set in onCreate and read by AdConfig.load/save and by the views and activities, so it must
     * be assigned before any of them run.
     */
    public static App instance;
    public String[] difficultyNames;
    public int defaultCellCount = 8;
    public int maxCellCount = 10;
    public boolean useDither = false;
    public boolean loaded = false;
    public boolean animated = true;
    public boolean extraPackPurchased = false;
    public boolean hardestPurchased = false;
    Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();

       FlurryAgent.init(this,"YOUR_FLURRY_API_KEY");

        handler = new Handler();
        // Must come before ads.load(), because AdConfig.load opens its file through this static
        // field.
        instance = this;
        ads = new AdConfig();
        ads.load();
        checkAdUpdate();

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display screen = wm.getDefaultDisplay();
        // Width and height are sorted by size, so the values do not depend on orientation; they
        // size the background and the renderer.
        shortSide = Math.min(screen.getWidth(), screen.getHeight());
        longSide = Math.max(screen.getWidth(), screen.getHeight());

        density = getResources().getDisplayMetrics().density;

    }

    /**
     * Call only after onCreate, since it uses shortSide and longSide; any failure to load the
     * piece table is rethrown unchecked, and loaded becomes true only when every step has
     * finished.
     */
    public void initGame() {
        try {
            loadPuzzleData();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        difficultyNames = new String[] {getString(R.string.novice),
                getString(R.string.normal), getString(R.string.expert),
                getString(R.string.master),  getString(R.string.insane),
                getString(R.string.impossible) };
        instance = this;
        game = GameRenderer.create(this, shortSide, longSide);
        onSizeChanged(shortSide, longSide);
        loaded = true;
    }


    /**
     * Reads one serialized int[][] from the raw resource and publishes it statically as
     * Puzzle.pieceTable for all puzzles to share.
     */
    private void loadPuzzleData() throws Exception {
        InputStream raw = getResources().openRawResource(R.raw.pd);
        ObjectInputStream in = new ObjectInputStream(raw);
        int[][] piecetab = (int[][]) in.readObject();
        in.close();
        raw.close();
        Puzzle.pieceTable = piecetab;
    }

    private String lastTheme;
    public void rebuildBackground() {
        String theme = Pref.getTheme(this);
        // The first call always builds, because lastTheme starts null; later calls rebuild only
        // when the theme preference has changed.
        if (lastTheme == null || !theme.equals(lastTheme)) {
            lastTheme = theme;
            int bgResource = theme.equals("light") ? R.drawable.bg5
                    : R.drawable.black;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inScaled = false;
            Bitmap tile = BitmapFactory.decodeResource(getResources(),
                    bgResource, opts);
            background = tile;
            int width = shortSide;
            int height = longSide;
            Bitmap output = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // Tile counts are rounded up by adding one. For example, width 720 and a 256-pixel
            // tile give 720/256+1 = 3 columns covering 768 pixels, and the canvas clips the
            // overhang.
            int hStep = width / tile.getWidth() + 1;
            int vStep = height / tile.getHeight() + 1;
            Canvas canvas = new Canvas(output);

            // Matching the canvas density makes drawBitmap place the tile at its pixel size
            // without rescaling.
            tile.setDensity(canvas.getDensity());
            for (int i = 0; i < vStep; i++) {
                for (int j = 0; j < hStep; j++) {
                    final int left = j * tile.getWidth();
                    final int top = i * tile.getHeight();
                    canvas.drawBitmap(tile, left, top, null);
                }
            }
            // These themes paint an opaque fill over the whole bitmap, hiding the tiles
            // completely.
            if (theme.equals("dark")) {
                canvas.drawARGB(255, 0, 0, 0);
            } else if (theme.equals("light2")) {
                canvas.drawARGB(255, 238, 204, 153);
            }
            background = output;

            // Only the composed output is kept, so the decoded tile's pixel memory is released.
            tile.recycle();
        }
    }

    private void onSizeChanged(int w, int h) {

        rebuildBackground();
    }

    /**
     * Map-backed ad settings, stored in the private file "adv". Each getter returns a built-in
     * default when values lacks its key. applyProfile swaps in profileData, which is filled
     * outside this class, and saves it.
     */
    public static class AdConfig {

        public AdConfig() {
            this.values = new HashMap();
        }

        public Map values;
        public Map profileData;

        /** The settings fetched from the server replace the stored ones. */
        public void applyProfile() {
            values = profileData;
            save();
        }

        /**
         * Returns 1 unless the stored "ad" value reads exactly "2" or "3"; for example, "5" or a
         * missing key gives 1.
         */
        public int getAdType() {
            int adType = 1;
            if (!values.isEmpty() && values.containsKey("ad")) {
                String tmp = values.get("ad").toString();
                if (!tmp.equals("1")) {
                    if (tmp.equals("2")) {
                        adType = 2;
                    } else if (tmp.equals("3")) {
                        adType = 3;
                    }
                }
            }
            return adType;
        }

        public String getAdUrl() {
            return !values.isEmpty() && values.containsKey("adUrl") ? values
                    .get("adUrl").toString()
                    : "market://details?id=com.raltelio.free.game";
        }

        public String getBannerId() {
            return !values.isEmpty() && values.containsKey("bid") ? values.get(
                    "bid").toString()
                    : "YOUR_BANNER_AD_UNIT_ID";
        }

        public String getInterstitialId() {
            return !values.isEmpty() && values.containsKey("iid") ? values.get(
                    "iid").toString()
                    : "YOUR_INTERSTITIAL_AD_UNIT_ID";
        }




        public String getSmartFlag() {
            return !values.isEmpty() && values.containsKey("smart") ? values.get("smart").toString(): "0";

        }
        public String getFhFlag() {
            return !values.isEmpty() && values.containsKey("FH") ? values.get("FH").toString(): "false";

        }


        public boolean isTimeDiffExceeded() {
            boolean tdiffExceeded = false;
            if (!values.isEmpty() && values.containsKey("tdiff")) {
                // The stored value must be a Long for this unboxing cast to succeed; the limit
                // 6*60*60*1000 is 21,600,000, which is six hours if tdiff is in milliseconds.
                long tdiff = (long) values.get("tdiff");
                Log.e("tdiff","tdiff="+tdiff);

                if (tdiff > 6 * 60 * 60 * 1000) {
                    tdiffExceeded = true;
                }
            }
            return tdiffExceeded;
        }

        /**
         * Any failure, such as a missing file on first run or unreadable data, is swallowed and
         * leaves values as it was: the empty map from the constructor on first launch.
         */
        public void load() {
            FileInputStream fip = null;
            ObjectInputStream oip = null;
            try {
                fip = instance.openFileInput("adv");
                oip = new ObjectInputStream(fip);
                values = (Map) oip.readObject();
            } catch (Exception e) {
            } finally {
                if (fip != null) {
                    try {
                        fip.close();
                    } catch (Exception e) {

                    }
                }
                if (oip != null) {
                    try {
                        oip.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

        /**
         * Overwrites the whole file with the current map; errors are swallowed, so a failed write
         * is silent.
         */
        public void save() {
            FileOutputStream fo = null;
            ObjectOutputStream oos = null;
            try {
                fo = instance.openFileOutput("adv", Context.MODE_PRIVATE);
                oos = new ObjectOutputStream(fo);
                oos.writeObject(values);
                oos.flush();
            } catch (Exception e) {
            } finally {
                if (fo != null) {
                    try {
                        fo.close();
                    } catch (Exception e) {

                    }
                }
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception e) {

                    }
                }
            }
        }

    }

    /**
     * Throttles ad refreshes to at most one per 180,000 ms (three minutes), across launches, using
     * a timestamp in the "app_adv" preferences. A first run reads 0 and always fetches.
     */
    public void checkAdUpdate() {
        SharedPreferences prefs = getSharedPreferences("app_adv",
                Context.MODE_PRIVATE);
        long lastUpdateTime = prefs.getLong("lastUpdateTime", 0);

        if (lastUpdateTime + 180 * 1000 < System.currentTimeMillis()) {
            SharedPreferences.Editor edit = prefs.edit();
            long now = System.currentTimeMillis();
            // The timestamp is committed before the fetch starts, so a fetch that fails still
            // waits out the full interval.
            edit.putLong("lastUpdateTime", now);
            edit.commit();
            // time to update
            Log.e("", "UPDATE ADV");
            startAdFetch();
        }
    }

    private void startAdFetch() {
        AdFetcher fetcher = new AdFetcher(this);
        fetcher.start();
    }

    /**
     * Three states: null means not yet probed, and true or false caches the result of the probe
     * for the rest of the process.
     */
    private static Boolean backupAvailable = null;

    public static void backupData() {
        if (backupAvailable == null) {
            // Any Throwable, errors included, counts as unavailable, so a platform that cannot
            // load BackupHelper simply skips backups.
            try {
                BackupHelper.isAvailable();
                backupAvailable = true;
            } catch (Throwable t) {
                backupAvailable = false;
            }
        }
        if (backupAvailable) {
            Log.d("", "Backup Manager available");
            BackupHelper backupHelper = new BackupHelper(instance);
            backupHelper.backup();
        } else {
            Log.d("", "Backup Manager not available");
        }
    }

}
