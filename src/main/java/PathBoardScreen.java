/*
 * Runs a 6 by 6 route puzzle: prepareNextRound carves a random route starting on the top row,
 * records its moves as keypad digits in expectedAnswer and resets the round. paintIntro draws the
 * route while update shrinks fadeAlpha in state 12. During play, update replays newly typed
 * characters through moveCursor, which moves a clamped cursor, marks cells visited and starts the
 * arrow timers read by paintControls. paintBoard shows visited cells, and shows the route only
 * while onAnswerChanged was last passed false.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PathBoardScreen extends GameScreen {

    public static final int[] imageIds = { 65558 };

    // Bit flags stored per cell
    private int pathMask = 1;
    private int visitedMask = 2;
    private int blockedMask = 4;
    /**
     * Indexed [row][column]. pathMask marks the route, blockedMask marks route cells and their
     * neighbours during generation, and visitedMask marks cells the cursor has entered.
     */
    private int[][] cells = new int[6][6];
    private int cellWidth;
    private int cellHeight;
    private int cursorX;
    private int cursorY;
    private int boardX;
    private int boardY;
    /**
     * Only three slots are ever filled, since pickNextDirection tests just 4, 6 and 8.
     */
    public int[] openDirs = new int[4];
    /**
     * The prefix of input already replayed through moveCursor.
     */
    private String typedText;
    private int footerHeight;
    private int iconSize;
    /**
     * Milliseconds left on each arrow's pressed look, in the order up, left, right, down.
     */
    private int[] keyTimers = new int[4];
    private boolean[] neighborBlocked = new boolean[9];
    private int roundCount;
    private boolean showPath;
    private int fadeAlpha;

    public PathBoardScreen(DCHead head) {
        super(head);
    }

    public final void setupState() {
        DCHead.imageCount = PathBoardScreen.imageIds.length;
        resourceIds = PathBoardScreen.imageIds;
        this.hasBackdrop = true;
        this.timed = true;
        this.transitionTime = 800;
        this.fadeStart = 1112;
        this.roundCount = 0;
    }

    private void computeLayout() {
        // Example: a 240 by 320 area and a 64-pixel image give iconSize 16 and footer 32. Cells
        // start at 40 by 48, height is capped to the width to give 40 by 40, and the board sits at
        // areaX and at 24 + areaY + 4.
        this.iconSize = this.images[0].getHeight() >> 2;
        this.footerHeight = 2 * this.iconSize;
        this.cellWidth = areaWidth / 6;
        this.cellHeight = (areaHeight - footerHeight) / 6;

        if (3 * this.cellWidth > 4 * this.cellHeight) {
            this.cellWidth = (this.cellHeight * 4) / 3;
        }

        if (this.cellHeight > this.cellWidth) {
            this.cellHeight = this.cellWidth;
        }

        this.cellWidth &= ~1;
        this.cellHeight &= ~1;
        this.boardX = ((this.areaWidth + 1) - (6 * this.cellWidth)) >> 1;
        this.boardX += this.areaX;
        this.boardY = (this.areaHeight - this.footerHeight) - (6 * this.cellHeight);
        this.boardY >>= 1;
        this.boardY += this.areaY + 4;
    }

    public final void update(int delta, int alphaStep) {
        // In state 12, once holdTime has fallen to 200 it is pinned there while fadeAlpha is still
        // non-negative, and fadeAlpha drops by alphaStep on each call.
        if (this.state == 12 && this.holdTime <= 200 && this.fadeAlpha >= 0) {
            this.holdTime = 200;
            this.fadeAlpha = this.fadeAlpha - alphaStep;
        }

        int i;
        if (this.state == 11 || this.state == 9) {
            for (i = 0; i < this.keyTimers.length; i++) {
                if (this.keyTimers[i] > 0) {
                    this.keyTimers[i] = this.keyTimers[i] - delta;
                }
            }

            String input = this.input;
            // Only characters added since the last call are replayed, so each keypress moves the
            // cursor once; a shorter input replays nothing.
            if (input.length() > this.typedText.length()) {
                int oldLength = this.typedText.length();
                int newLength = input.length();
                this.typedText = input;
                char[] candidates = input.toCharArray();

                for (int j = oldLength; j < newLength; j++) {
                    this.moveCursor(candidates[j]);
                }
            }
        }
    }

    private void moveCursor(char direction) {
        switch (direction) {
            case '2':
                this.keyTimers[0] = 250;
                this.cursorY = this.cursorY - 1;
                break;
            case '4':
                this.keyTimers[1] = 250;
                this.cursorX = this.cursorX - 1;
                break;
            case '6':
                this.keyTimers[2] = 250;
                this.cursorX = this.cursorX + 1;
                break;
            case '8':
                this.keyTimers[3] = 250;
                this.cursorY = this.cursorY + 1;
        }

        // Other characters leave the cursor in place and moves off the board are clamped to 0..5,
        // yet the cell below the cursor is still marked visited.
        if (this.cursorX < 0) {
            this.cursorX = 0;
        }

        if (this.cursorX > 5) {
            this.cursorX = 5;
        }

        if (this.cursorY < 0) {
            this.cursorY = 0;
        }

        if (this.cursorY > 5) {
            this.cursorY = 5;
        }

        this.cells[this.cursorY][this.cursorX] |= this.visitedMask;
    }

    public final void prepareNextRound() {
        this.expectedAnswer = "";
        this.clearCells();
        // Routes get harder from the fourth round on, since roundCount counts the rounds already
        // prepared.
        this.generatePath(this.roundCount >= 3);
        int mirror = head.nextRandom(100);
        if (mirror > 50) {
            this.mirrorBoard();
        }

        // The start cell counts as visited before any key is typed. It is marked after mirroring
        // so it matches the swapped cursor.
        this.cells[this.cursorY][this.cursorX] |= this.visitedMask;
        this.typedText = "";
        this.showPath = false;
        this.fadeAlpha = 1112;
        this.computeLayout();

        for (int i = 0; i < this.keyTimers.length; ++i) {
            this.keyTimers[i] = 0;
        }

        // Each round takes 100 ms off the slot's time, never going below 1000; for example, a base
        // of 3000 gives 2700 in the fourth round.
        this.timeLimit = LevelData.times[DCHead.slotOrder[DCHead.selectedSlot]] - 100 * this.roundCount;
        if (this.timeLimit < 1000) {
            this.timeLimit = 1000;
        }

        ++this.roundCount;
    }

    public final void onAnswerChanged(boolean right) {
        this.showPath = !right;
    }

    public final void paintIntro(Graphics g) {
        this.paintCells(g, this.fadeAlpha);
    }

    public final void paintNormal(Graphics g) {
        this.paintCells(g, this.normalAlpha);
    }

    private void paintCells(Graphics g, int alpha) {
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 6; ++col) {
                // Cells further from the top-left corner appear later
                int alpha0 = (alpha - (60 * (row + col))) >> 1;
                if (alpha0 > 256) {
                    alpha0 = 256;
                }

                if (alpha0 < 0) {
                    alpha0 = 0;
                }

                int fill = 6863584;
                int border = 10476277;
                if ((this.cells[row][col] & this.pathMask) != 0) {
                    fill = 1856621;
                    border = 4162982;
                }

                if (col == this.cursorX && row == this.cursorY) {
                    fill = 16529667;
                    border = 16741196;
                }

                this.drawCell(g, col * this.cellWidth + this.boardX, row * this.cellHeight + this.boardY, alpha0, fill, border);
            }
        }
    }

    public final void paintOverlay(Graphics g) {
    }

    public final void paintBoard(Graphics g) {
        // State 10 draws nothing. Otherwise the cursor colour wins over visited, and visited wins
        // over the revealed route.
        if (this.state == 10) {
            return;
        }

        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 6; ++col) {
                int fill = 6863584;
                int border = 10476277;
                if (col == this.cursorX && row == this.cursorY) {
                    fill = 16529667;
                    border = 16741196;
                } else if ((this.cells[row][col] & this.visitedMask) != 0) {
                    fill = 1856621;
                    border = 4162982;
                } else if (this.showPath && (this.cells[row][col] & this.pathMask) != 0) {
                    fill = 1884188;
                    border = 4190271;
                }

                this.drawCell(g, col * this.cellWidth + this.boardX, row * this.cellHeight + this.boardY, 256, fill, border);
            }
        }

        this.paintControls(g);
    }

    private void mirrorBoard() {
        // Transposing turns the top-to-bottom route into a left-to-right one, with the cursor
        // coordinates swapped to match. 'T' holds one digit during each swap, since answers
        // contain only digits; for example, 886 becomes 664.
        int temp = this.cursorX;
        this.cursorX = this.cursorY;
        this.cursorY = temp;

        for (int row = 0; row < 6; ++row) {
            for (int col = row; col < 6; ++col) {
                temp = this.cells[row][col];
                this.cells[row][col] = this.cells[col][row];
                this.cells[col][row] = temp;
            }
        }

        // Transposing the board swaps up with left and right with down
        this.expectedAnswer = this.expectedAnswer.replace('2', 'T');
        this.expectedAnswer = this.expectedAnswer.replace('4', '2');
        this.expectedAnswer = this.expectedAnswer.replace('T', '4');
        this.expectedAnswer = this.expectedAnswer.replace('6', 'T');
        this.expectedAnswer = this.expectedAnswer.replace('8', '6');
        this.expectedAnswer = this.expectedAnswer.replace('T', '8');
    }

    private void clearCells() {
        for (int row = 0; row < 6; ++row) {
            for (int col = 0; col < 6; ++col) {
                this.cells[row][col] = 0;
            }
        }
    }

    private int pickNextDirection(int x, int y, int currentDir, boolean preferCurrent, boolean avoidCurrent) {
        // Only down, left and right are tested, so the route never moves up. preferCurrent keeps
        // the current direction whenever it is open.
        this.neighborBlocked[8] = this.isBlocked(x, y + 1);
        this.neighborBlocked[4] = this.isBlocked(x - 1, y);
        this.neighborBlocked[6] = this.isBlocked(x + 1, y);
        if (preferCurrent && !this.neighborBlocked[currentDir]) {
            return currentDir;
        }
        int openCount = 0;

        for (int dir = 4; dir < 9; dir += 2) {
            if (!this.neighborBlocked[dir]) {
                this.openDirs[openCount++] = dir;
            }
        }

        // -1 ends generatePath's loop before the bottom row is reached.
        if (openCount == 0) {
            return -1;
        }
        // With avoidCurrent set, a pick that repeats the current direction moves to the next open
        // entry. Example: open {4, 8}, current 8 and rand 5 give index 1, which is 8, so rand 6
        // picks 4. With only one open direction, the pick stays.
        int rand = head.nextRandom(1000) >> 2;
        int pick = this.openDirs[rand % openCount];
        if (avoidCurrent) {
            if (pick == currentDir) {
                ++rand;
            }

            pick = this.openDirs[rand % openCount];
        }

        return pick;
    }

    private boolean isBlocked(int x, int y) {
        if (x > 5) {
            return true;
        } else if (y > 5) {
            return true;
        } else if (x < 0) {
            return true;
        } else if (y < 0) {
            return true;
        } else {
            return (this.cells[y][x] & this.blockedMask) != 0;
        }
    }

    private void markBlocked(int x, int y) {
        if (x > 5) {
            return;
        }

        if (y > 5) {
            return;
        }

        if (x < 0) {
            return;
        }

        if (y < 0) {
            return;
        }

        this.cells[y][x] |= this.blockedMask;
    }

    private void markNeighbors(int x, int y) {
        this.markBlocked(x + 1, y);
        this.markBlocked(x - 1, y);
        this.markBlocked(x, y + 1);
        this.markBlocked(x, y - 1);
    }

    private void generatePath(boolean hard) {
        // Each step marks the cell as route and blocked, picks a direction, then blocks the four
        // neighbours, so later cells can never run alongside earlier parts of the route.
        int x = head.nextRandom(6);
        int y = 0;
        this.cursorX = x;
        this.cursorY = 0;
        int dir = 8;
        int step = 0;
        int turns = 0;

        while (dir > 0) {
            this.cells[y][x] |= this.pathMask | this.blockedMask;
            if (y == 5) {
                break;
            }

            int prevDir = dir;
            boolean preferCurrent = false;
            boolean avoidCurrent = false;
            // step counts straight moves since the last turn. Easy routes keep straight for two
            // moves and then with chance 80 percent; hard routes keep straight with chance 50,
            // then 30, and afterwards avoid the current direction.
            if (hard) {
                if (step == 0) {
                    preferCurrent = head.nextRandom(100) < 50;
                } else if (step == 1) {
                    preferCurrent = head.nextRandom(100) < 30;
                } else {
                    avoidCurrent = true;
                }
            } else if (step < 2) {
                preferCurrent = true;
            } else if (step == 2) {
                preferCurrent = head.nextRandom(100) < 80;
            }

            dir = this.pickNextDirection(x, y, prevDir, preferCurrent, avoidCurrent);
            // A turn resets step to -1, which the increment below brings to 0.
            if (prevDir != dir) {
                step = -1;
                ++turns;
            }

            this.markNeighbors(x, y);
            switch (dir) {
                case 2:
                    --y;
                    this.expectedAnswer = this.expectedAnswer + "2";
                    break;
                case 4:
                    --x;
                    this.expectedAnswer = this.expectedAnswer + "4";
                    break;
                case 6:
                    ++x;
                    this.expectedAnswer = this.expectedAnswer + "6";
                    break;
                case 8:
                    ++y;
                    this.expectedAnswer = this.expectedAnswer + "8";
            }

            ++step;
        }

        // The score grows with the number of turns. Example: 4 turns gives 14.
        this.roundScore = turns * 3 + 2;
    }

    private void drawCell(Graphics g, int x, int y, int alpha, int fill, int border) {
        // Alpha 256 is full width. The cell shrinks horizontally about its centre and is skipped
        // once it is 5 pixels wide or narrower; for example, width 40 and alpha 128 give 20 pixels
        // offset by 10.
        int alphaWidth = this.cellWidth * alpha >> 8;
        x += this.cellWidth - alphaWidth >> 1;
        if (alphaWidth > 5) {
            g.setColor(fill);
            g.fillRect(x, y, alphaWidth - 1, this.cellHeight - 1);
            g.setColor(border);
            g.drawRect(x + 1, y + 1, alphaWidth - 4, this.cellHeight - 4);
        }
    }

    public final boolean handleKey(String in) {
        // This is true only when the key is 2, 4, 6 or 8 and that step stays on the board.
        int key = this.parseNumber(in);
        if (key == 2) {
            return this.cursorY > 0;
        } else if (key == 4) {
            return this.cursorX > 0;
        } else if (key == 6) {
            return this.cursorX < 5;
        } else if (key == 8) {
            return this.cursorY < 5;
        } else {
            return false;
        }
    }

    private void paintControls(Graphics g) {
        // The arrows form a cross centred below the board. Each is clipped to one icon square of a
        // sheet four icons tall, with rows up, left, down and right from the top. A running
        // keyTimer shifts the sheet left by one icon to show its second column, and anchor 20 is
        // TOP | LEFT.
        int y = this.areaHeight - this.footerHeight + this.areaY + 2;
        int half = this.iconSize >> 1;
        int centerX = DCHead.screenWidth - this.iconSize >> 1;
        Image ui = this.images[0];
        int shift0 = this.keyTimers[0] > 0 ? this.iconSize : 0;
        g.setClip(centerX, y, this.iconSize, this.iconSize);
        g.drawImage(ui, centerX - shift0, y, 20);
        int shift1 = this.keyTimers[1] > 0 ? this.iconSize : 0;
        g.setClip(centerX - this.iconSize, y + half, this.iconSize, this.iconSize);
        g.drawImage(ui, centerX - this.iconSize - shift1, y + half - this.iconSize, 20);
        int shift2 = this.keyTimers[2] > 0 ? this.iconSize : 0;
        g.setClip(centerX + this.iconSize, y + half, this.iconSize, this.iconSize);
        g.drawImage(ui, centerX + this.iconSize - shift2, y + half - (3 * this.iconSize), 20);
        int shift3 = this.keyTimers[3] > 0 ? this.iconSize : 0;
        g.setClip(centerX, y + this.iconSize, this.iconSize, this.iconSize);
        g.drawImage(ui, centerX - shift3, y - this.iconSize, 20);
        g.setClip(0, 0, DCHead.screenWidth, DCHead.screenHeight);
    }
}
