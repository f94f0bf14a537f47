/*
 * Builds and draws an arithmetic pyramid: three bottom numbers joined by two operators give two
 * hidden middle results, and a third operator combines those into the top value the player types.
 * prepareNextRound draws random candidates from randomEquation until isValidEquation accepts one,
 * and stores the top value as expectedAnswer. paintBoard then lays out the numbers, the operator
 * symbols, two empty boxes and the typed digits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquationScreen extends GameScreen {
    public static final int[] imageIds = new int[]{65554, 65555, 65553, 65557};
    /**
     * Indices 0, 2 and 4 are the bottom numbers, 1 and 3 the operator codes between them, 6 and 7
     * the middle results, 5 the operator joining those, and 8 the answer.
     */
    public int[] equationValues = new int[9];

    public EquationScreen(DCHead host) {
        super(host);
    }

    public final void setupState() {
        DCHead.imageCount = imageIds.length;
        resourceIds = imageIds;
        hasBackdrop = true;
        transitionTime = 750;
    }

    /**
     * There is no per-frame state; the blinking in drawEquation reads the inherited time field
     * instead.
     */
    public final void update(int delta, int ticks) {
    }

    /**
     * The whole equation is rerolled until every value fits the bounds, and the answer is kept as
     * a decimal string for comparing with input.
     */
    public final void prepareNextRound() {
        this.equationValues = this.randomEquation(difficulty);

        while (!isValidEquation(difficulty, this.equationValues)) {
            this.equationValues = this.randomEquation(difficulty);
        }

        this.expectedAnswer = "" + this.equationValues[8];
        this.roundScore = 3;
        // The score grows with the size of each number, with at least 4 per number, and each op
        // adds 4.
        this.roundScore += Math.max(4, this.equationValues[0] / 20);
        this.roundScore += Math.max(4, this.equationValues[2] / 20);
        this.roundScore += Math.max(4, this.equationValues[4] / 20);
        this.roundScore += Math.max(4, this.equationValues[6] / 20);
        this.roundScore += Math.max(4, this.equationValues[7] / 20);
        this.roundScore += Math.max(4, this.equationValues[8] / 20);
        this.roundScore += Math.max(4, this.equationValues[1]);
        this.roundScore += Math.max(4, this.equationValues[3]);
        this.roundScore += Math.max(4, this.equationValues[5]);
    }

    private static boolean isValidEquation(int difficulty, int[] values) {
        boolean valid = true;
        // Example: difficulty 3 gives limit 18, so bottom numbers must lie in 1..55, middle values
        // in 1..18 and the answer in 1..36. From difficulty 25 the limit stays 40 and the answer
        // can reach 80, at most two digits, as drawEquation expects.
        int limit = Math.min(40, 15 + difficulty);
        if (values[0] > 19 + 2 * limit || values[2] > 19 + 2 * limit || values[4] > 19 + 2 * limit || values[0] < 1 || values[2] < 1 || values[4] < 1 || values[6] > limit || values[7] > limit || values[8] > 2 * limit || values[6] < 1 || values[7] < 1 || values[8] < 1) {
            valid = false;
        }

        return valid;
    }

    public final void onAnswerChanged(boolean right) {
    }

    private int[] randomEquation(int difficulty) {
        int[] equations = new int[9];
        // Operator [3] yields [7] = [2] op [4], where codes 0 to 3 add, subtract, multiply and
        // divide. For division, [2] is built as [4] * [7], so it divides exactly. Below difficulty
        // 5 the code is redrawn with bound 2.
        equations[3] = 0 + head.nextRandom(4);
        if (difficulty < 5) {
            equations[3] = 0 + head.nextRandom(2);
        }

        if (equations[3] == 0) {
            equations[2] = 5 + head.nextRandom(10);
            equations[4] = 5 + head.nextRandom(15);
            equations[7] = equations[2] + equations[4];
        } else if (equations[3] == 1) {
            equations[2] = 5 + head.nextRandom(15);
            // Keeps [4] smaller than [2], so the difference is at least 1. When [2] is 6 the bound
            // is 0 and [4] is 5. When [2] is 5 the bound is -1 and nextRandom gives 65535 (the
            // state after a draw of 5 never has its low 16 bits zero), so isValidEquation rejects
            // the negative difference.
            equations[4] = 5 + head.nextRandom(equations[2] - 6);
            equations[7] = equations[2] - equations[4];
        } else if (equations[3] == 2) {
            equations[2] = 2 + head.nextRandom(7);
            equations[4] = 1 + head.nextRandom(4);
            equations[7] = equations[2] * equations[4];
        } else if (equations[3] == 3) {
            equations[7] = 5 + head.nextRandom(5);
            equations[4] = 1 + head.nextRandom(50 / equations[7]);
            equations[2] = equations[4] * equations[7];
        }

        // Operator [1] yields [6] = [0] op [2] with the same codes. For subtraction [0] starts at
        // [2], so [6] is never negative, and for division [0] is built as [2] * [6]. Below
        // difficulty 3 the code is redrawn with bound 2.
        equations[1] = 0 + head.nextRandom(4);
        if (difficulty < 3) {
            equations[1] = 0 + head.nextRandom(2);
        }

        if (equations[1] == 0) {
            equations[0] = 1 + head.nextRandom(55 - equations[2]);
            equations[6] = equations[2] + equations[0];
        } else if (equations[1] == 1) {
            equations[0] = equations[2] + head.nextRandom(55 - equations[2]);
            equations[6] = equations[0] - equations[2];
        } else if (equations[1] == 2) {
            equations[0] = 1 + head.nextRandom(50 / equations[2]);
            equations[6] = equations[2] * equations[0];
        } else if (equations[1] == 3) {
            equations[6] = 1 + head.nextRandom(50 / equations[7]);
            equations[0] = equations[2] * equations[6];
        }

        // The top operator only adds or subtracts: [8] = [6] + [7] or [6] - [7]. Example: [2]=7
        // and [4]=9 with code 0 give [7]=16, [0]=12 with code 0 gives [6]=19, and code 1 gives
        // [8]=3. Difficulty 3 rejects this because 19 exceeds 18, while difficulty 10 accepts it.
        equations[5] = 0 + head.nextRandom(2);
        if (equations[5] == 0) {
            equations[8] = equations[7] + equations[6];
        } else if (equations[5] == 1) {
            equations[8] = equations[6] - equations[7];
        }

        return equations;
    }

    public final void paintBoard(Graphics g) {
        this.drawEquation(g);
    }

    public final void paintIntro(Graphics g) {
    }

    public final void paintOverlay(Graphics g) {
    }

    private void drawEquation(Graphics g) {
        // Cells are a fifth of the numeral image's width and half its height, plus 2 pixels. Five
        // rows are centred vertically: answer, top operator, middle boxes, lower operators and
        // bottom numbers. Example: screen height 320 and digitH 20 give top 105.
        int digitH = this.images[0].getHeight() / 2 + 2;
        int digitW = this.images[0].getWidth() / 5 + 2;
        int top = (DCHead.screenHeight - 5 * (digitH + 2)) / 2;
        int leftX;
        int rightX;
        // A two-digit middle number straddles the centre. [0] is drawn right-aligned so its units
        // digit sits at leftX, and [4] left-aligned starting at rightX.
        if (this.equationValues[2] > 9) {
            int x = DCHead.screenWidth / 2 - digitW;
            this.drawNumeral(g, this.equationValues[2] / 10, this.images[0], x, top + 4 * digitH);
            this.drawNumeral(g, this.equationValues[2] % 10, this.images[0], DCHead.screenWidth / 2, top + 4 * digitH);
            leftX = x - 2 * digitW;
            rightX = DCHead.screenWidth / 2 + 2 * digitW;
        } else {
            int x = DCHead.screenWidth / 2 - digitW / 2;
            this.drawNumeral(g, this.equationValues[2], this.images[0], x, top + 4 * digitH);
            leftX = x - 5 * digitW / 2;
            rightX = DCHead.screenWidth / 2 + 2 * digitW;
        }

        this.drawNumeral(g, this.equationValues[0] % 10, this.images[0], leftX, top + 4 * digitH);
        if (this.equationValues[0] > 9) {
            this.drawNumeral(g, this.equationValues[0] / 10, this.images[0], leftX - digitW, top + 4 * digitH);
        }

        if (this.equationValues[4] > 9) {
            this.drawNumeral(g, this.equationValues[4] / 10, this.images[0], rightX, top + 4 * digitH);
            rightX += digitW;
        }

        this.drawNumeral(g, this.equationValues[4] % 10, this.images[0], rightX, top + 4 * digitH);
        int lowerY = top + 3 * digitH + (digitH - this.images[2].getHeight() / 2) / 2;
        this.drawSymbol(g, this.equationValues[1], DCHead.screenWidth / 2 - 3 * digitW / 2 - this.images[2].getWidth() / 6, lowerY, this.images[2]);
        this.drawSymbol(g, this.equationValues[3], DCHead.screenWidth / 2 + 3 * digitW / 2 - this.images[2].getWidth() / 6, lowerY, this.images[2]);
        g.setColor(0);
        g.drawRect(DCHead.screenWidth / 2 - 2 * digitW, top + 2 * digitH, digitW, digitH);
        g.drawRect(DCHead.screenWidth / 2 + 1 * digitW, top + 2 * digitH, digitW, digitH);
        int midY = top + 1 * digitH + (digitH - this.images[2].getHeight() / 2) / 2;
        this.drawSymbol(g, this.equationValues[5], DCHead.screenWidth / 2 - this.images[2].getWidth() / 6, midY, this.images[2]);
        // While nothing is typed, frame 5 blinks in the answer slot, shown for the first 250 ms of
        // every 500. A one-digit answer is centred; a two-digit one fills two columns, with frame
        // 5 blinking in the second until it is typed.
        if (this.input.length() == 0 && this.time % 500 < 250) {
            this.drawSymbol(g, 5, DCHead.screenWidth / 2 - this.images[2].getWidth() / 6, top, this.images[2]);
        } else {
            if (this.input.length() == 1 && this.expectedAnswer.length() == 1) {
                this.drawNumeral(g, this.parseNumber(this.input), this.images[0], DCHead.screenWidth / 2 - digitW / 2, top + 0 * digitH);
                return;
            }

            if (this.input.length() == 2 && this.expectedAnswer.length() == 2) {
                this.drawNumeral(g, this.parseNumber(this.input) / 10, this.images[0], DCHead.screenWidth / 2 - digitW, top + 0 * digitH);
                this.drawNumeral(g, this.parseNumber(this.input) % 10, this.images[0], DCHead.screenWidth / 2, top + 0 * digitH);
            } else if (this.input.length() == 1 && this.expectedAnswer.length() == 2) {
                this.drawNumeral(g, this.parseNumber(this.input), this.images[0], DCHead.screenWidth / 2 - digitW, top + 0 * digitH);
                if (this.time % 500 < 250) {
                    this.drawSymbol(g, 5, DCHead.screenWidth / 2 + digitW / 2 - this.images[2].getWidth() / 6, top, this.images[2]);
                }
            }

        }
    }

    // Draws one frame of a sheet laid out as three columns by two rows
    private void drawSymbol(Graphics g, int frame, int x, int y, Image image) {
        // The clip exposes one frame, and the image is shifted so frame % 3 picks the column and
        // frame / 3 the row; for example, frame 4 shows column 1, row 1. The clip is reset to the
        // full screen afterwards.
        g.setClip(x, y, image.getWidth() / 3, image.getHeight() / 2);
        g.drawImage(image, x - frame % 3 * image.getWidth() / 3, y - frame / 3 * image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, DCHead.screenWidth, DCHead.screenHeight);
    }
}
