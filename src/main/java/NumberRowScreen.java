/*
 * Shows a column of arithmetic rows in which the player types the result of the current one. Each
 * row is seven ints: an optional first operand (-1 when absent) and first operator, a second
 * operand, the main operator, the last operand, the result and an answer-field index.
 * prepareNextRound shifts the four-row window and generates a new row, then sets expectedAnswer
 * and a difficulty-based roundScore from rows[1]. onAnswerChanged stores the mark and the typed
 * text before the next shift. drawRows lays each row out leftward from column x with the answer to
 * its right, and slides the rows by one slot outside state 11.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberRowScreen extends GameScreen {
    public int rows[][] = new int[4][7];
    public String previousInput;
    public static final int[] imageIds = {65554, 65555, 65553, 65557, 65556};

    public NumberRowScreen(DCHead owner) {
        super(owner);
    }

    public final void setupState() {
        DCHead.imageCount = imageIds.length;
        resourceIds = imageIds;
        previousInput = "";
        showsPreviousAnswer = true;
        transitionTime = 500;
    }

    public final void update(int delta, int ticks) {
    }

    public final void prepareNextRound() {
        if (round == 0) { // 初回
            // rows[0][2] = -1 makes drawRows skip this empty answered row.
            rows[0][0] = -1;
            rows[0][2] = -1;
            // Rows are generated for round, round + 1 and round + 2, and later calls keep that
            // same lookahead.
            rows[1] = generateRow(round);
            rows[2] = generateRow(round + 1);
            rows[3] = generateRow(round + 2);
        } else {
            rows[0] = rows[1]; // 回答済みの行
            rows[1] = rows[2]; // 現在の問題
            rows[2] = rows[3]; // 次の問題
            rows[3] = generateRow(round + 2);
        }
        // Every generated result is at most 99, so the answer has at most two digits.
        expectedAnswer = "" + rows[1][5];

        // Example: 7 + 12 = 19 scores 2 + 7/6 + 12/6 + 19/10 = 6. A two-operation row adds 6
        // instead of the bonus for x (3) or / (4).
        roundScore = 2;
        if (rows[1][0] != -1) roundScore += 6;
        else if (rows[1][3] == 2) roundScore += 3;
        else if (rows[1][3] == 3) roundScore += 4;
        roundScore += rows[1][2] / 6;
        roundScore += rows[1][4] / 6;
        roundScore += rows[1][5] / 10;
    }

    public final void onAnswerChanged(boolean right) {
        // rows[1][6]は答え欄の表示状態
        if (right) rows[1][6] = 7;
        else if (!input.equals("")) rows[1][6] = 8;
        // drawRows shows previousInput on row 0, which is where the next shift moves this row.
        previousInput = input;
    }

    /**
     * The parameter shadows the field round. Every sixth row (round 5, 11, 17, ...) has two
     * operations.
     */
    private int[] generateRow(int round) {
        int row[] = new int[7];

        if (round % 6 == 5) { // a . b . c (演算2回)
            row[1] = 2 + head.nextRandom(2); // 1つ目の演算子 (x か /)
            int a = 1 + head.nextRandom(10);
            int b = 1 + head.nextRandom(9);
            // Multiplication leaves the product in a. Division displays a*b / b, so a stays as the
            // quotient.
            if (row[1] == 2) { // a x b
                row[0] = a;
                row[2] = b;
                a = a * b;
            } else if (row[1] == 3) { // (a x b) / b
                row[0] = a * b;
                row[2] = b;
            }
            row[3] = 0 + head.nextRandom(2); // 2つ目の演算子 (+ か -)
            if (row[3] == 0) {  // (a . b) + c
                // Keeps the result at 99 or less. Since a is at most 90, num2 is at most 9 in that
                // case.
                int num2 = Math.min(99 - a, 5 + head.nextRandom(25));
                row[4] = num2;
                row[5] = a + num2;
            } else if (row[3] == 1) { // (a . b) - c
                // nextRandom(a) gives 0..a-1, so the result is never below 1. a is at least 1 here.
                int num2 = head.nextRandom(a);
                row[4] = num2;
                row[5] = a - num2;
            }
        } else { // a . b = c
            row[0] = -1; // 第1項なし
            row[3] = 0 + head.nextRandom(4);
            // Before round 5 only + and - occur; the first draw is still consumed.
            if (round < 5) row[3] = 0 + head.nextRandom(2);

            // Ranges: + gives at most 24 + 19 = 43, - stays at 1 or more, x gives at most 90, and
            // / builds the dividend from the quotient, so the division is exact and at most 99.
            if (row[3] == 0) {  // a + b = c
                row[2] = head.nextRandom(25);
                row[4] = head.nextRandom(19) + 1;
                row[5] = row[2] + row[4];
            } else if (row[3] == 1) { // a - b = c
                row[2] = head.nextRandom(25) + 5;
                row[4] = head.nextRandom(row[2]);
                row[5] = row[2] - row[4];
            } else if (row[3] == 2) { // a x b = c
                row[2] = 1 + head.nextRandom(10);
                row[4] = head.nextRandom(10);
                row[5] = row[2] * row[4];
            } else if (row[3] == 3) { // a / b = c
                row[4] = 1 + head.nextRandom(11);
                row[2] = (1 + head.nextRandom(9)) * row[4];
                row[5] = row[2] / row[4];
            }
        }

        row[6] = 6; // 答え欄は「?」
        return row;
    }

    public final void paintBoard(Graphics g) {
        drawRows(g);
    }

    public final void paintIntro(Graphics g) {
    }

    public final void paintOverlay(Graphics g) {
    }

    private void drawRows(Graphics g) {
        int rowHeight = Math.max(images[0].getHeight(), images[4].getHeight()) + 2;
        // Centers two row slots, their 2-pixel gaps and 26 extra pixels vertically.
        int sTop = (DCHead.screenHeight - rowHeight * 2 - (2 * 2) - 26) / 2;

        int rightWidth = 6 * images[0].getWidth() / 5 + 10 + 3 * images[2].getWidth() / 3;
        int leftWidth = 2 * images[0].getWidth() / 5 + 6 + 1 * images[4].getWidth() / 2;
        // x is the left edge of the answer column; the equation is drawn leftward from it.
        int x = (DCHead.screenWidth - (rightWidth + leftWidth)) / 4 + rightWidth;

        for (int i = 0; i < 4; ++i) {
            // Skips a row marked empty on round 0.
            if (rows[i][2] == -1) i++;
            int r = i;
            // Row 0 sits lowest and row 2 at sTop.
            int y = sTop + rowHeight * (2 - r) + 2 * (2 - r);
            // Outside state 11, rows shift down by (rowHeight + 2) * (transitionTime - stateTime)
            // / transitionTime. With rowHeight 20 and stateTime 250 of 500, that is 11 pixels,
            // shrinking to zero as stateTime reaches transitionTime.
            if (state != 11) {
                y += rowHeight + 2 - stateTime * (rowHeight + 2) / transitionTime;
            }

            Image digit = images[1];
            Image symbol = images[3];
            // Highlights row 1 in state 11 and row 2 during the slide.
            if ((r == 1 && state == 11) || (r == 2 && state != 11)) {
                digit = images[0];
                symbol = images[2];
            }

            // Symbol 4 goes just left of x. After it come the last operand, the operator, the
            // second operand and, for two-operation rows, the first operator and operand, each
            // placed further left.
            int symX = x - (2 + images[2].getWidth() / 3);
            int symY = y + (rowHeight - images[2].getHeight() / 2) / 2;
            drawDigit(g, 4, symX, symY, symbol);

            int digX = symX - (1 + digit.getWidth() / 5);
            int digY = y + (rowHeight - digit.getHeight() / 2) / 2;
            drawNumeral(g, rows[r][4] % 10, digit, digX, digY);
            // A tens numeral is drawn only for values of 10 or more.
            if (rows[r][4] / 10 > 0) {
                digX -= digit.getWidth() / 5 + 1;
                drawNumeral(g, rows[r][4] / 10, digit, digX, digY);
            }

            symX = digX - (2 + images[2].getWidth() / 3);
            drawDigit(g, rows[r][3], symX, symY, symbol);

            digX = symX - (1 + digit.getWidth() / 5);
            drawNumeral(g, rows[r][2] % 10, digit, digX, digY);
            if (rows[r][2] / 10 > 0) {
                digX -= digit.getWidth() / 5 + 1;
                drawNumeral(g, rows[r][2] / 10, digit, digX, digY);
            }

            if (rows[r][0] != -1) {
                symX = digX - (2 + images[2].getWidth() / 3);
                drawDigit(g, rows[r][1], symX, symY, symbol);

                digX = symX - (1 + digit.getWidth() / 5);
                drawNumeral(g, rows[r][0] % 10, digit, digX, digY);
                if (rows[r][0] / 10 > 0) {
                    digX -= 1 + digit.getWidth() / 5;
                    drawNumeral(g, rows[r][0] / 10, digit, digX, digY);
                }
            }

            digX = x;
            if (r == 0) {
                int rlt = parseNumber(previousInput);
                if (previousInput.length() != 0) {
                    if (rlt / 10 > 0) {
                        drawNumeral(g, rlt / 10, digit, digX, digY);
                        digX += digit.getWidth() / 5 + 1;
                        drawNumeral(g, rlt % 10, digit, digX, digY);
                    } else {
                        drawNumeral(g, rlt % 10, digit, digX, digY);
                    }
                }
            } else if (r == 1) {
                int rlt = parseNumber(input);
                if (input.length() != 0) {
                    if (rlt / 10 > 0) {
                        drawNumeral(g, rlt / 10, digit, digX, digY);
                        digX += digit.getWidth() / 5 + 1;
                        drawNumeral(g, rlt % 10, digit, digX, digY);
                    } else {
                        drawNumeral(g, rlt % 10, digit, digX, digY);
                    }
                }
                if (input.length() != 0) digX += digit.getWidth() / 5 + 1;
                if (expectedAnswer.length() > input.length()) {
                    // The cursor blinks, showing for 250 ms of every 500, while fewer characters
                    // than the answer are typed.
                    if (time % 500 < 250) {
                        drawDigit(g, 5, digX, digY + (digit.getHeight() - symbol.getHeight()) / 2, symbol);
                    }
                }
            } else if (r == 2) {
                drawDigit(g, 6, digX, symY, symbol);
            }

            // In state 11, row 3 is skipped; during the slide it is drawn above row 2.
            if (state == 11 && r == 2) i++;
        }

        // Repaints the band above sTop and a band below the two row slots, hiding anything drawn
        // outside them.
        g.setColor(0xffffb2);
        g.fillRect(0, 0, DCHead.screenWidth, sTop);
        g.fillRect(0, sTop + rowHeight * 2 + 2 * 2, DCHead.screenWidth, rowHeight * 2);
    }

    private void drawDigit(Graphics g, int digit, int x, int y, Image img) {
        // Clips to one cell of a 3-by-2 sheet and shifts the image so cell (digit % 3, digit / 3)
        // lands at x, y. For example, digit 4 selects column 1, row 1. The full-screen clip is
        // restored afterwards.
        g.setClip(x, y, img.getWidth() / 3, img.getHeight() / 2);
        g.drawImage(img, x - digit % 3 * img.getWidth() / 3, y - digit / 3 * img.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, DCHead.screenWidth, DCHead.screenHeight);
    }
}
