/*
 * A View that draws a demonstration board. On the first draw, initBoard takes puzzle 135 of
 * difficulty 0, places it and wraps it in a 14 by 12 PieceBoard. It borrows App's shared renderer,
 * which is refreshed from the current preferences on every draw. drawBoard paints each piece
 * twice: once in its solved position, shifted right, and once at a scattered spot taken from a
 * fixed table.
 */
package com.raltelio.free.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.raltelio.free.game.model.Piece;
import com.raltelio.free.game.model.PieceBoard;
import com.raltelio.free.game.model.Puzzle;

public class HTP extends View {

    private Paint paint = new Paint();
    public String theme = "light";
    public GameRenderer renderer;
    public PieceBoard board;

    public HTP(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public HTP(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTP(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (board == null) {
            initBoard();
        }
        renderer.update(Pref.getPuzzleType(App.instance), App.instance.animated, Pref.getTheme(App.instance));
        if (App.instance == null || App.instance.game == null) {
            return;
        }

        drawBoard(canvas);
    }

    private void initBoard() {
        Puzzle puzzle = Board.forDifficulty(App.instance, 0).getPuzzle(135);
        Board.forDifficulty(App.instance, 0).place(puzzle, 0, 0);
        board = new PieceBoard(puzzle, 14, 12);
        renderer = App.instance.game;
    }

    boolean isLight;
    private Rect clipRect = new Rect();
    private Rect dirtyRect = new Rect();

    protected void drawBoard(Canvas canvas) {

        isLight = theme.startsWith("light");
        paint.setColor(0xffcccccc);
        paint.setAntiAlias(true);

        if (isLight) {
            paint.setColor(0xffffffff);
            paint.setAlpha(128);
        } else {
            paint.setColor(0xffffffff);
            paint.setAlpha(40);
        }
        paint.setDither(true);
        paint.setStrokeWidth(3 * App.instance.density);
        // One scattered cell origin per piece, indexed by piece position, so the board may hold at
        // most five pieces or the loop goes out of bounds.
        int[][] xys = {{0, 7}, {1, 0}, {4, 0}, {1, 3}, {3, 6}};
        for (int pi = 0; pi < board.pieces.size(); pi++) {
            Piece piece = board.pieces.get(pi);
            paint.setAlpha(255);
            Bitmap bmp = renderer.renderPiece(piece);
            // The solved copy shifts 9 cells and a half-cell right and 3 cells down, then moves
            // back 6dp. For example, with cellSize 40, density 2 and x+dx = 1, it gives (1+9)*40 +
            // 20 - 12 = 408.
            canvas.drawBitmap(bmp, (piece.x + piece.dx + 9)
                    * renderer.cellSize + renderer.cellSize / 2
                    - (int) (6 * App.instance.density),
                    (piece.y + piece.dy + 3) * renderer.cellSize
                            - (int) (6 * App.instance.density),
                    paint);
            // The scattered copy: with cellSize 40, density 2, table entry {0, 7} and dx = 0, it
            // gives x = 40 - 20 - 12 = 8.
            canvas.drawBitmap(bmp, (xys[pi][0] + piece.dx + 1)
                    * renderer.cellSize - renderer.cellSize / 2
                    - (int) (6 * App.instance.density),
                    (xys[pi][1] + piece.dy + 1) * renderer.cellSize
                            - (int) (6 * App.instance.density),
                    paint);
        }
        paint.setAntiAlias(true);

        paint.setColor(0xff444444);
        paint.setTextSize(renderer.cellSize);
        paint.setTextAlign(Paint.Align.RIGHT);
    }
}
