/*
 * Shows one difficulty's levels as a grid, 100 levels to a page, starting from the page and scroll
 * position passed in the extras. Each cell is coloured by whether its level is locked, open or
 * completed, and shows the level's 1-based number. Cell size grows with the screen's short side.
 * Picking a level returns its index together with the difficulty, scroll position and page, so the
 * caller can reopen the grid where the player left it.
 */
package com.raltelio.free.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.manager.controller.SdkInitializer;

import com.raltelio.free.game.model.Puzzle;

public class Levels extends Activity {

    Board progress;
    int pageStart;
    private int pageEnd;
    private int difficulty;
    int currentPage;
    private TextView rangeLabel;
    private GridView grid;
    private int progressPageSize = 100;
    /**
     * Static and recomputed in each onCreate: 5dp by default, 7.5dp when the short side is at
     * least 468dp, and 10dp when it is at least 728dp. For example, density 2 and a short side of
     * 1080 pixels give 15 pixels, so each column is 180 pixels wide.
     */
    private static int cellSize = 8;
    private Paint paint = new Paint();
    private static int itemSize = 8;
    private int startPos;
    private boolean lightTheme;
    private Rect clipRect = new Rect();
    private Rect dirtyRect = new Rect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Starting at -1 makes the first showPage always differ from it, so the page range and
        // label are filled in.
        currentPage = -1;
        // The extras must be present; a missing "pos" or "page" reads as 0, which is what happens
        // when DiffActivity sends only "diff".
        difficulty = getIntent().getExtras().getInt("diff");
        startPos = getIntent().getExtras().getInt("pos");
        cellSize = (int) (5 * App.instance.density);

        if (App.instance.shortSide >= 468 * App.instance.density) {
            cellSize = (int) (7.5f * App.instance.density);
        }
        if (App.instance.shortSide >= 728 * App.instance.density) {
            cellSize = (int) (10 * App.instance.density);
        }

        itemSize = cellSize;
        // App.instance.game must already exist, so App.initGame has to have run first.
        App.instance.game.update(Pref
                        .getPuzzleType(App.instance),
                App.instance.animated,
                Pref.getTheme(App.instance));
        progress = Board.forDifficulty(getApplicationContext(),
                difficulty);

        setContentView(R.layout.levels4);

        SdkInitializer.reloadBannerAds(this, "BOTTOM");
        rangeLabel = (TextView) findViewById(R.id.TextView01);

        Button prev = (Button) findViewById(R.id.prev);
        Button next = (Button) findViewById(R.id.next);

        PageButtonListener bl = new PageButtonListener(this, next, prev);

        prev.setOnClickListener(bl);
        next.setOnClickListener(bl);

        grid = (GridView) findViewById(R.id.gridview);
        grid.setColumnWidth(cellSize * 12);

        grid.setAdapter(new LevelAdapter(this));
        grid.setOnItemClickListener(new LevelClickListener(this));

        // The page is set before setSelection, so the adapter's count already covers the chosen
        // page.
        showPage(getIntent().getExtras().getInt("page"));

        grid.setSelection(startPos);
        if (!progress.isUnlocked(4)) {
            Toast.makeText(this, getString(R.string.choose_level),
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Clamps the page to the range 0 to (count-1)/100 and does nothing when it is already shown.
     * For example, with 250 levels, page 7 becomes 2, so pageStart is 200, pageEnd is min(299,
     * 249) = 249, and the label reads "201 - 250".
     */
    final void showPage(int pageIndex) {

        Board levelList = Board.forDifficulty(
                getApplicationContext(), difficulty);
        int pageNo = Math.min(Math.max(0, pageIndex),
                (levelList.getLevelCount() - 1) / progressPageSize);

        if (pageNo != currentPage) {
            currentPage = pageNo;
            pageStart = currentPage * progressPageSize;
            pageEnd = pageStart + progressPageSize - 1;
            pageEnd = Math.min(pageEnd, levelList.getLevelCount() - 1);

            grid.invalidateViews();

            rangeLabel
                    .setText((pageStart + 1) + " - " + (pageEnd + 1));
        }

    }

    private class LevelCell extends View {
        public Puzzle level;

        public LevelCell(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Locked cells are red, open cells light grey and completed cells blue. The activity's
            // Paint is shared by every cell, so each draw sets its own colour and anti-aliasing.
            if (!progress.isUnlocked(level.index)) {

                paint.setColor(0xDD883333);
                paint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                        10, 10, paint);

            } else if (!progress.isCompleted(level.index)) {
                paint.setColor(0xDDEEEEEE);
                paint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                        10, 10, paint);

            } else {
                paint.setColor(0xDD333388);
                paint.setAntiAlias(true);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                        10, 10, paint);

            }
            if (!progress.isCompleted(level.index)
                    && !lightTheme) {
            }

            if (lightTheme) {
                paint.setColor(Color.BLACK);
            } else {
                paint.setColor(Color.BLACK);
            }
            paint.setTextSize(12 * App.instance.density);
            // The number is stretched to twice its width and drawn at 6dp and 16dp from the cell's
            // corner.
            paint.setTextScaleX(2);
            paint.setAntiAlias(true);
            canvas.drawText(Integer.toString(level.index + 1), 6 * App.instance.density,
                    16 * App.instance.density, paint);
            paint.setAntiAlias(false);
        }
    }

    final private class LevelAdapter extends BaseAdapter {

        public LevelAdapter(Context context) {
            this.context = context;
        }

        private Context context;

        public int getCount() {
            return pageEnd - pageStart + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View view, ViewGroup parent) {
            LevelCell lc;
            // Cells are reused across pages, so the level is reassigned on every call; position
            // counts from the start of the current page.
            if (view == null) {
                lc = new LevelCell(context);
                lc.setLayoutParams(new AbsListView.LayoutParams(
                        cellSize * 12, itemSize * 12));
            } else {
                lc = (LevelCell) view;
            }
            lc.level = progress.getPuzzle(pageStart + position);
            return lc;
        }
    }

    /**
     * The result carries the level index, the difficulty, the first visible grid position and the
     * page; DiffActivity passes it on as its own result.
     */
    final void finishWithLevel(int levelIndex) {
        Log.d("jdoe_level_play", String.valueOf(levelIndex));
        Intent res = new Intent();
        res.putExtra("levelIndex", levelIndex);
        res.putExtra("diff", difficulty);
        res.putExtra("pos", grid.getFirstVisiblePosition());
        res.putExtra("page", currentPage);
        setResult(RESULT_OK, res);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        grid.invalidateViews();
        // Progress is reloaded on resume so that cell states reflect play that happened elsewhere;
        // lightTheme is true only for exactly "light", not "light2".
        progress = Board.forDifficulty(getApplicationContext(),
                difficulty);
        lightTheme = Pref.getTheme(this).equals("light");
    }
}
