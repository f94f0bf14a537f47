/*
 * Runs a counting and memory puzzle on a board of moving cells. Each cell is an int[8] holding
 * fixed-point position, velocity, shape, colour index, label and hidden flag. setupState loads
 * images and labels and builds a first board; prepareNextRound then rebuilds the board for the
 * current mode with assign or generate, sets the expected answer and advances level. update drives
 * move in 50 ms steps, and every paint method draws through drawCells with showLabels chosen per
 * mode and phase. One static seed, advanced by the same multiply step everywhere, feeds layout,
 * shuffling and bounce speeds, so the order of calls changes every later value.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleBoard
		extends GameScreen {

    /**
     * Shared by every generator; assign reseeds it from the clock, while generate, scatter,
     * shuffle and move continue from whatever value it holds.
     */
    private static int seed;

    /**
     * Number of cells generate leaves visible; their labels, in array order, form sequence.
     */
    public int fixedCount = 3;
    /**
     * Per cell: [0],[1] position where 1 << 18 spans the area, [2],[3] velocity, [4] shape 0..2,
     * [5] index into colors, [6] label, [7] non-zero when hidden.
     */
    public int[][] cells;
    /**
     * Mode 0 sums the labels of the dominant category, mode 1 counts that category, and modes 2
     * and 3 expect sequence and hide cells as digits are typed.
     */
    public static int mode;
    /**
     * Capped at 8 by prepareNextRound; it sets cell counts, the colour spread in generate and the
     * round score.
     */
    public int level = 0;
    public String sequence;
    public int dominantIndex;
    public int[] colors;
    public String[] labels;
    /**
     * targetTime sums elapsed ticks and also enters colour generation; steppedTime is how far move
     * has been run, in 50 ms steps.
     */
    private int targetTime,  steppedTime;
    /**
     * Set as a side effect of countMatching and read by prepareNextRound for roundScore.
     */
    public int matchCount;
    /**
     * Dominant index of the previous round, so the next round in modes 0 and 1 must ask about a
     * different category.
     */
    private int lastIndex;
    public boolean showLabels,  started;

    private void drawIcon(
            final int index,
            final int cx,
            final int cy,
            final Graphics g) {

        // images[12] is a sheet of 5 columns and 2 rows; shifting it under a clip centred on (cx,
        // cy) shows one tile, e.g. index 7 shows column 2, row 1.
        final Image img = images[12];
        final int iWidth = img.getWidth();
        final int width = iWidth / 5;
        final int height = img.getHeight() >> 1;
        final int ix = cx - (width >> 1);
        final int iy = cy - (height >> 1);
        g.setClip(ix, iy, width, height);
        g.drawImage(img,
                ix - (index % 5) * width,
                iy - (index / 5) * height,
                Graphics.LEFT | Graphics.TOP);

        // Restores the board clip so later drawing is not cut to the tile.
        g.setClip(areaX, areaY, areaWidth, areaHeight);
    }

    private void drawCells(
            final Graphics g) {

        // The size of images[8] centres the label for every shape.
        final int w = images[8].getWidth();
        final int h = images[8].getHeight();

        final int fontHeight = g.getFont().getHeight();

        int px, py;
        for (int i = 0; i < cells.length; ++i) {
            final int[] temp = cells[i];
            // Fixed point with 1 << 18 as the full span: x 110592 in a 240 px area gives 110592 *
            // 240 >> 18 = 101 px.
            px = areaX + ((temp[0] * areaWidth) >> 18);
            py = areaY + ((temp[1] * areaHeight) >> 18);
            g.setColor(colors[temp[5]]);

            // Hidden cells are skipped, image and label alike.
            if (temp[7] == 0) {
                // Shape picks the image bank and colour the image within it: shape 0 uses images
                // 4..7, shape 1 uses 8..11 and shape 2 uses 0..3.
                switch (temp[4]) {
                    case 0:
                        g.drawImage(images[4 + temp[5]],
                                px, py, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 1:
                        g.drawImage(images[8 + temp[5]],
                                px, py, Graphics.LEFT | Graphics.TOP);
                        break;
                    case 2:
                        g.drawImage(images[0 + temp[5]],
                                px, py, Graphics.LEFT | Graphics.TOP);
                        // Shape 2 moves its label down by a fifth of the font height.
                        py += fontHeight / 5;
                        break;
                    case 3:
                        // continue skips the rest of the loop body, so shape 3 draws neither image
                        // nor label.
                        continue;
                }
                if (showLabels) {
                    drawIcon(temp[6], px + (w >> 1), py + (h >> 1), g);
                }
            }
        }
    }

    private boolean isUnique(
            final int index) {
        // True when no other cell shares both shape and colour with cells[index]; generate redraws
        // until this holds, so a board has distinct shape and colour pairs out of 3 times 4.
        for (int i = 0; i < cells.length; ++i) {
            if ((index != i) &&
                    (cells[i][4] == cells[index][4]) &&
                    (cells[i][5] == cells[index][5])) {
                return false;
            }
        }
        return true;
    }

    private void generate(
            final int cnt) {
        // Advancing seed before building makes repeated calls differ even when nothing else
        // changed.
        seed = (seed + 1) * (-1644122275);
        cells = new int[cnt][8];
        int[] temp;
        for (int i = 0; i < cells.length; ++i) {
            temp = cells[i];
            do {
                seed = (seed + 1) * (-1644122275);
                // These velocities only advance seed, since they are zeroed once the cell is
                // accepted.
                temp[2] = (seed >>> 10) & 1023;
                seed = (seed + 1) * (-1644122275);
                temp[3] = (seed >>> 10) & 1023;
                seed = (seed + 1) * (-1644122275);
                temp[4] = (seed >>> 15) % 3;
                // Mixing in targetTime lets elapsed play time vary the colours.
                seed = (seed + 1) * (-1644122275) + targetTime;
                if (i < fixedCount) {
                    // Fixed cells take colours from 1 up to 1 + level / 2, wrapped by the colour
                    // count; at level 0 the modulo is 1, so colour 1, while level 4 gives 1..3.
                    temp[5] = ((seed >>> 24) %
                            (1 + (level / 2)) + 1) % colors.length;
                } else {
                    temp[5] = (seed >>> 24) % colors.length;
                }
                seed = (seed + 1) * (-1644122275);
            } while (!isUnique(i));
            // Visible cells stand in one column at x 110592 with y steps of 65536, a quarter of
            // the area height.
            temp[0] = 110592;
            temp[1] = i * 256 * 1024 / 4;
            temp[2] = 0;
            temp[3] = 0;
            // Labels start as 1..cnt and are shuffled among cells below.
            temp[6] = i + 1;
            if (i > fixedCount - 1) {
                // Cells past fixedCount start hidden until scatter unhides them.
                temp[7] = 1;
            }
        }

        // Makes paintIntro scatter and shuffle this new board once.
        started = false;

        sequence = "";
        // Each cell swaps its label with a random partner, so a hidden cell's label can end up on
        // a fixed cell.
        for (int i = 0; i < cells.length; ++i) {
            final int other = (seed >>> 10) % cells.length;
            seed = (seed + 1) * (-1644122275);
            final int tempi = cells[i][6];
            cells[i][6] = cells[other][6];
            cells[other][6] = tempi;
        }

        for (int i = 0; i < fixedCount; ++i) {
            // The labels of the fixed cells are joined in order, e.g. labels 2, 3 and 1 give
            // "231".
            sequence += cells[i][6];
        }

    }

    // Lays the cells out on a grid four columns wide
    private void scatter() {

        int[] temp;
        for (int i = 0; i < cells.length; ++i) {
            temp = cells[i];
            // Cell 5 lands at column 1, row 1: 1023 + 51200 = 52223 on both axes.
            temp[0] = 0x3ff + ((i % 4) * 50 * 1024);
            temp[1] = 0x3ff + ((i / 4) * 50 * 1024);
            seed = (seed + 1) * (-1644122275);
            temp[2] = (seed >>> 10) & 1023;
            seed = (seed + 1) * (-1644122275);
            temp[3] = (seed >>> 10) & 1023;
            seed = (seed + 1) * (-1644122275);
            // Unhides every cell, including those generate hid.
            temp[7] = 0;
        }

    }

    private void assign(
            final int cnt) {
        int redCount = 0;
        int greenCount = 0;
        int blueCount = 0;
        int blackCount = 0;
        int xBase = 0;
        int round = 0;
        int triangle = 0;

        cells = new int[cnt][8];
        int[] temp;

        // Seeding from the clock makes boards differ between runs.
        seed = (int) System.currentTimeMillis();

        for (int i = 0; i < cells.length; ++i) {
            temp = cells[i];
            temp[0] = 0x3ff + ((i % 4) * 50 * 1024);
            temp[1] = 0x3ff + ((i / 4) * 50 * 1024);
            seed = (seed + 1) * (-1644122275);
            temp[2] = (seed >>> 10) & 1023;
            seed = (seed + 1) * (-1644122275);
            temp[3] = (seed >>> 10) & 1023;
            seed = (seed + 1) * (-1644122275);
            temp[4] = (seed >>> 15) % 3;
            seed = (seed + 1) * (-1644122275) + targetTime;
            temp[5] = (seed >>> 24) % colors.length;
            seed = (seed + 1) * (-1644122275);
            // Labels are 0..9 and may repeat across cells.
            temp[6] = (seed >>> 20) % 10;
            seed = (seed + 1) * (-1644122275);

            switch (temp[5]) {
                case 0:
                    redCount++;
                    break;
                case 1:
                    greenCount++;
                    break;
                case 2:
                    blueCount++;
                    break;
                case 3:
                    blackCount++;
                    break;
            }

            switch (temp[4]) {
                case 0:
                    triangle++;
                    break;
                case 1:
                    round++;
                    break;
                case 2:
                    xBase++;
                    break;
            }
        }

        if (mode == 2) {
            sequence = "";
            for (int i2 = 0; i2 < 10; ++i2) {
                for (int i = 0; i < cells.length; ++i) {
                    // Lists each label present once, in ascending order, e.g. labels 7, 2, 7, 4
                    // give "247".
                    if (cells[i][6] == i2) {
                        sequence += i2;
                        break;
                    }
                }
            }
        }

        // shuffle moves only positions, so the tallies above still hold.
        shuffle();
        // Strict comparisons mean ties keep the earlier category. The indexes follow labels order
        // and the cases in prepareNextRound, where index 1 is colour 2 and index 2 is colour 1.
        int dominantValue = 0;
        dominantIndex = 0;
        if (dominantValue < redCount) {
            dominantValue = redCount;
            dominantIndex = 0;
        }
        if (dominantValue < blueCount) {
            dominantValue = blueCount;
            dominantIndex = 1;
        }
        if (dominantValue < greenCount) {
            dominantValue = greenCount;
            dominantIndex = 2;
        }
        if (dominantValue < blackCount) {
            dominantValue = blackCount;
            dominantIndex = 3;
        }
        if (dominantValue < round) {
            dominantValue = round;
            dominantIndex = 4;
        }
        if (dominantValue < triangle) {
            dominantValue = triangle;
            dominantIndex = 5;
        }
        if (dominantValue < xBase) {
            dominantIndex = 6;
        }
    }

    private void shuffle() {

        for (int i = 0; i < cells.length; ++i) {
            // The shift keeps other non-negative; only positions are swapped, so shape, colour and
            // label stay with their cell.
            final int other = (seed >>> 10) % cells.length;
            seed = (seed + 1) * (-1644122275);

            int tempx = cells[i][0];
            int tempy = cells[i][1];
            cells[i][0] = cells[other][0];
            cells[i][1] = cells[other][1];
            cells[other][0] = tempx;
            cells[other][1] = tempy;
        }

        // Fifty move steps spread the cells off the grid using their random velocities.
        for (int i2 = 0; i2 < 50; ++i2) {
            move();
        }
    }

    private void move() {
        // move cells
        for (int i = 0; i < cells.length; ++i) {
            int[] temp = cells[i];
            // Axes are tried separately: x with the old y, then y with the possibly updated x, so
            // a cell can slide along whatever blocks the other axis.
            int tempx = temp[0] + temp[2];
            int tempy = temp[1] + temp[3];
            if (isBlocked(i, tempx, temp[1])) {
                // On a block the cell stays put and reverses with a new speed of 511..1534; a zero
                // velocity becomes positive.
                final int speed =
                        511 + ((seed >>> 10) & 1023);
                seed = (seed + 1) * (-1644122275);
                if (temp[2] > 0) {
                    temp[2] = -speed;
                } else {
                    temp[2] = speed;
                }
            } else {
                temp[0] = tempx;
            }
            if (isBlocked(i, temp[0], tempy)) {
                final int speed =
                        511 + ((seed >>> 10) & 1023);
                if (temp[3] > 0) {
                    temp[3] = -speed;
                } else {
                    temp[3] = speed;
                }
            } else {
                temp[1] = tempy;
            }
        }
    }
    private boolean isBlocked(final int index, final int x, final int y) {
        // 221184, or 216 * 1024, bounds a cell's corner within the 262144 span.
        if ((x > 221184) ||
                (y > 221184) ||
                (x < 0) ||
                (y < 0)) {
            return true;
        }
        for (int i = 0; i < cells.length; ++i) {
            // Cells clash when within 40 * 1024 on both axes, strictly, e.g. x 100000 against
            // 140000 differs by 40000 < 40960 and blocks.
            if (((x + 40 * 1024) > cells[i][0]) &&
                    ((x - 40 * 1024) < cells[i][0]) &&
                    ((y + 40 * 1024) > cells[i][1]) &&
                    ((y - 40 * 1024) < cells[i][1]) &&
                    (i != index)) {
                return true;
            }
        }
        return false;
    }

    public PuzzleBoard(final DCHead c) {
        super(c);
    }

    public final void setupState() {
        level = 0;
        resourceIds = new int[]{65573,
                    65574,
                    65575,
                    65576,
                    65569,
                    65570,
                    65571,
                    65572,
                    65565,
                    65566,
                    65567,
                    65568,
                    65577};
        // DCHead.imageCount has to match resourceIds, since drawing indexes images 0..12 directly.
        DCHead.imageCount = resourceIds.length;
        // Order fixes colour index 0..3 as red, green, blue, black, which assign's tallies and
        // prepareNextRound's cases rely on.
        colors = new int[]{0xff0000, 0x00ff00,
                    0x0000ff, 0x000000
                };

        timed = true;
        transitionTime = 700;
        int i0 = 0, cc = 0;
        // Modes 0 and 1 read seven labels from strings starting at 80 and 73; mode 2 has no prompt
        // and no timer.
        switch (mode) {
            case 0:
                i0 = 80;
                cc = 7;
                showsPrompt = true;
                break;
            case 1:
                i0 = 73;
                cc = 7;
                showsPrompt = true;
                break;
            case 2:
                showsPrompt = false;
                timed = false;
                break;
        }

        if (cc > 0) {
            labels = new String[cc];
            for (int i = 0; i < labels.length; ++i) {
                labels[i] = GameScreen2.readString(i0 + i);
            }
        }
        // Builds a first ten-cell board so painting has cells before the first round.
        assign(10);
    }

    public final boolean handleKey(
            final String text) {
        // Other modes ignore typed text but still return true.
        switch (mode) {
            case 2:
            case 3:
                // Hides every cell whose label equals the typed digit, so a repeated label hides
                // all its copies.
                final int value = parseNumber(text);
                // parseNumber turns the typed text into the label to hide.
                for (int i = 0; i < cells.length; ++i) {
                    if (cells[i][6] == value) {
                        cells[i][7] = 1;
                    }
                }
        }
        return true;
    }

    public final void update(
            final int delta, final int ticks) {

        targetTime += ticks;
        // Moves in fixed 50 ms steps, so a long frame runs several moves and the motion stays
        // frame-rate independent.
        while (steppedTime < targetTime) {
            move();
            steppedTime += 50;
        }
    }

    private String countMatching(
            final int shape, final int colourIndex, final int label) {
        // -1 is a wildcard. Mode 0 sums matching labels (labels 3 and 5 give "8", matchCount 2);
        // mode 1 counts them, and other modes return "0".
        matchCount = 0;
        int score = 0;
        for (int i = 0; i < cells.length; ++i) {
            if (((shape == -1) || (shape == cells[i][4])) &&
                    ((colourIndex == -1) ||
                    (colourIndex == cells[i][5])) &&
                    ((label == -1) || (label == cells[i][6]))) {
                ++matchCount;
                if (mode == 0) {
                    score += cells[i][6];
                }
                if (mode == 1) {
                    ++score;
                }
            }
        }
        return "" + score;
    }

    public final void prepareNextRound() {
        String msg = "";
        String cntStr = null;
        int cnt;
        switch (mode) {
            case 1:
                // Rebuilds with 8 + level cells until the dominant category differs from last
                // round's.
                do {
                    assign(8 + level);
                    cnt = dominantIndex;
                } while (lastIndex == cnt);
                lastIndex = cnt;
                msg = labels[cnt];
                switch (cnt) {
                    case 0:
                        cntStr = countMatching(-1, 0, -1);
                        break;
                    case 1:
                        cntStr = countMatching(-1, 2, -1);
                        break;
                    case 2:
                        cntStr = countMatching(-1, 1, -1);
                        break;
                    case 3:
                        cntStr = countMatching(-1, 3, -1);
                        break;
                    case 4:
                        cntStr = countMatching(1, -1, -1);
                        break;
                    case 5:
                        cntStr = countMatching(0, -1, -1);
                        break;
                    default:
                        cntStr = countMatching(2, -1, -1);
                        break;

                }
                break;
            case 2:
                // Mode 2 uses 3 + level cells, less 0..3 above level 5, e.g. level 8 gives 8..11.
                cnt = 3 + level;
                if (level > 5) {
                    cnt -= (seed >>> 11) & 3;
                    seed = (seed + 1) * (-1644122275);
                }
                assign(cnt);
                cntStr = sequence;

                timeLimit = LevelData.times[DCHead.slotOrder[DCHead.selectedSlot]];
                // Difficulty shortens the limit, e.g. 10000 at difficulty 10 becomes 40 * 10000 /
                // 50 = 8000, with a floor of 1500.
                timeLimit = (50 - difficulty) * timeLimit / 50;

                if (timeLimit < 1500) {
                    timeLimit = 1500;
                }

                break;
            case 3:
                cnt = 3 + level;
                // The cap of 8 keeps generate's search for distinct shape and colour pairs within
                // the 12 there are.
                if (cnt > 8) {
                    cnt = 8;
                }
                generate(cnt);
                cntStr = sequence;
                break;
            default:
                do {
                    // Mode 0 uses 5 + level * 2 / 3 cells (7 at level 3) and below level 4 accepts
                    // only categories 0..2.
                    assign(5 + level * 2 / 3);
                    cnt = dominantIndex;
                } while ((lastIndex == cnt) || (level < 4 && cnt > 2));
                lastIndex = cnt;
                msg = labels[cnt];
                switch (cnt) {
                    case 0:
                        cntStr = countMatching(-1, 0, -1);
                        break;
                    case 1:
                        cntStr = countMatching(-1, 2, -1);
                        break;
                    case 2:
                        cntStr = countMatching(-1, 1, -1);
                        break;
                    case 3:
                        cntStr = countMatching(-1, 3, -1);
                        break;
                    case 4:
                        cntStr = countMatching(1, -1, -1);
                        break;
                    case 5:
                        cntStr = countMatching(0, -1, -1);
                        break;
                    default:
                        cntStr = countMatching(2, -1, -1);
                        break;

                }
        }

        if (level < 8) {
            ++level;
        }

        expectedAnswer = cntStr;


        // level is already raised here; matchCount 4 at new level 3 scores 4 + 11 / 2 = 9. Modes 2
        // and 3 do not call countMatching, so matchCount keeps its last value.
        roundScore = matchCount + (8 + level) / 2;

        // msg stays empty in modes 2 and 3.
        showMessage(msg, -1);
    }

    public final void onAnswerChanged(
            final boolean right) {
    }

    public final void paintBoard(
            final Graphics g) {
        // Mode 2 shows labels while playing; mode 3 hides them so they must be recalled.
        switch (mode) {
            case 2:
                showLabels = true;
                drawCells(g);
                return;
            case 3:
                showLabels = false;
                drawCells(g);
                return;
        }

        paintDefault(g);
    }

    public final void paintOverlay(
            final Graphics g) {
        // The overlay always shows labels.
        showLabels = true;
        drawCells(g);
    }

    public final void paintIntro(
            final Graphics g) {
        switch (mode) {
            case 1:
                showLabels = false;
                break;
            case 3:
                showLabels = true;
                // started stops scatter and shuffle from rerunning each frame; generate clears it
                // for the next board.
                if (!started) {
                    scatter();
                    shuffle();
                    started = true;
                }
                break;
            default:
                showLabels = true;
        }

        drawCells(g);

        // Modes 0 and 1 draw the caption in a framed box half the area wide, ending just above
        // mid-height.
        if ((mode != 2) &&
                (mode != 3) &&
                (caption.length() > 0)) {
            final Font f = head.mediumFont;
            g.setFont(f);
            g.setColor(0xf0f0f0);
            g.fillRect((areaX + areaWidth / 4), (areaHeight / 2 - f.getHeight() - 8),
                    (areaWidth / 2), (f.getHeight() + 8));
            g.setColor(0);
            g.drawRect((areaX + areaWidth / 4), (areaHeight / 2 - f.getHeight() - 8),
                    (areaWidth / 2), (f.getHeight() + 8));
            g.drawString(caption, areaX + areaWidth / 2, (areaHeight / 2 - 4),
                    Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
