/*
 * Runs a color round: setupState fills three four-entry tables (colors, labels, answer keys) and
 * seeds a ten-slot ring buffer of bars through pickNextChoice. Each pickNextChoice call writes a
 * new bar at cursor, moves cursor onto the oldest slot and takes expectedAnswer from that slot;
 * prepareNextRound calls it once per round. drawHistory reads the buffer starting at cursor, so
 * the oldest bar is drawn lowest, and every paint hook draws the same picture. Bar values come
 * from randomState, which all instances share.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Color round: a stack of labeled color bars is shown, and the answer is the one color the oldest
 * (bottom) bar does not use.
 */
public final class ChoiceHistoryScreen extends GameScreen {
    /**
     * Each slot holds {bar color index, text color index, label index}; all three index the
     * four-entry tables.
     */
    public int[][] history;
    public int cursor = 0;
    /**
     * Static, so the sequence carries on across instances and rounds instead of restarting.
     */
    private static int randomState = 0;
    public int[] colors;
    public String[] labels;
    public String[] choices;

    public ChoiceHistoryScreen(DCHead owner) {
        super(owner);
    }

    private void initHistory() {
        history = new int[10][3];
        for (int i = 0; i < 10; ++i) {
            pickNextChoice();
        }
    }

    private void drawHistory(Graphics g) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(font);
        int fontHeight = g.getFont().getHeight();
        int barHeight = fontHeight + 4 + 2;
        int bottomPanelHeight = images[0].getHeight() * 2 + 2;
        int maxVisibleRows = (areaHeight - bottomPanelHeight) / barHeight;

        int okIndex = 0;
        int offIndex = 4;
        int centerIndex = 2;
        int centerTextIndex = 6;
        // In state 9, the image for the key equal to input moves to the next index. The layout
        // mirrors a keypad: "2" above center, "8" below, "4" left, "6" right.
        if (state == 9) {
            if (input.equals(choices[0])) okIndex = 1;
            if (input.equals(choices[2])) offIndex = 5;
            if (input.equals(choices[1])) centerIndex = 3;
            if (input.equals(choices[3])) centerTextIndex = 7;
        }
        g.drawImage(images[centerIndex], areaX + (areaWidth >> 1), areaY + areaHeight - (bottomPanelHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        g.drawImage(images[centerTextIndex], areaX + (areaWidth >> 1), areaY + areaHeight - (bottomPanelHeight >> 1), Graphics.TOP | Graphics.HCENTER);
        int centerWidth = images[2].getWidth();
        g.drawImage(images[okIndex], areaX + (areaWidth >> 1) - centerWidth / 2, areaY + areaHeight - (bottomPanelHeight >> 1), Graphics.VCENTER | Graphics.RIGHT);
        g.drawImage(images[offIndex], areaX + (areaWidth >> 1) + centerWidth / 2, areaY + areaHeight - (bottomPanelHeight >> 1), Graphics.VCENTER | Graphics.LEFT);

        int arrowMargin = images[8].getWidth() + 2;
        int arrowCenterY = areaY + areaHeight - bottomPanelHeight - (barHeight >> 1);
        g.drawImage(images[8], areaX + arrowMargin / 2, arrowCenterY, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(images[9], areaX + areaWidth - arrowMargin / 2, arrowCenterY, Graphics.VCENTER | Graphics.HCENTER);

        for (int i = 0; i < maxVisibleRows; i++) {
            int idx = (cursor + i) % history.length;
            int barY;
            int barColor = colors[history[idx][0]];
            int textColor = colors[history[idx][1]];

            g.setColor(barColor);
            barY = areaY + areaHeight - bottomPanelHeight - (i + 1) * barHeight;
            g.fillRect(areaX + arrowMargin, barY, areaWidth - arrowMargin * 2, barHeight - 1);
            g.setColor(textColor);
            // Precedence makes this (fontHeight + barHeight) >> 1. With fontHeight 16 and
            // barHeight 22, the text bottom lands at barY + 19, leaving 3 pixels above and 2 below
            // inside the 21-pixel bar.
            g.drawString(labels[history[idx][2]], areaX + (areaWidth >> 1), barY + (fontHeight + barHeight >> 1), Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private void pickNextChoice() {
        int barColor, word, textColor;
        // Redraws until the label differs from the newest bar's label and the three indexes are
        // pairwise distinct, so with four colors exactly one index is left unused.
        do {
            // Each step multiplies state + 1 by a fixed constant with int wraparound. The unsigned
            // shift keeps the value non-negative, so the remainder is a valid index.
            randomState = (randomState + 1) * -1644122275;
            barColor = (randomState >>> 10) % colors.length;
            randomState = (randomState + 1) * -1644122275;
            word = (randomState >>> 11) % colors.length;
            randomState = (randomState + 1) * -1644122275;
            textColor = (randomState >>> 11) % colors.length;
        } while (word == history[(cursor + history.length - 1) % history.length][2]
                || word == barColor
                || word == textColor
                || barColor == textColor);
        history[cursor][2] = word;
        history[cursor][1] = textColor;
        history[cursor][0] = barColor;
        cursor = (cursor + 1) % history.length;

        // Example: a bar with color 0, text 2 and label 1 leaves only index 3, so expectedAnswer
        // is choices[3], "8".
        for (int i = 0; i < 4; i++) {
            if (history[cursor][2] != i
                    && history[cursor][1] != i
                    && history[cursor][0] != i) {
                expectedAnswer = choices[i];
                break;
            }
        }
    }

    public final boolean handleKey(String key) {
        int keyDigit = parseNumber(key);
        if (keyDigit == 2 || keyDigit == 4 || keyDigit == 6 || keyDigit == 8) return true;
        else return false;
    }

    public final void setupState() {
        // Color indexes also index labels and choices, so all three tables must line up entry for
        // entry.
        colors = new int[]{0xFD0000, 0x29CC39, 0x0055CC, 0x322127};
        labels = new String[]{GameScreen2.readString(166), GameScreen2.readString(167), GameScreen2.readString(168), GameScreen2.readString(169)};
        choices = new String[]{"4", "2", "6", "8"};

        // Must come after the tables, since pickNextChoice reads colors and choices.
        initHistory();

        resourceIds = new int[]{65590, 65589, 65588, 65587, 65586, 65585, 65592, 65591, 65593, 65594};
        DCHead.imageCount = resourceIds.length;

        transitionTime = 500;
    }

    public final void update(int delta, int ticks) {
    }

    public final void prepareNextRound() {
        pickNextChoice();
        roundScore = 10;
    }

    public final void onAnswerChanged(boolean right) {
    }

    public final void paintIntro(Graphics g) {
        drawHistory(g);
    }

    public final void paintOverlay(Graphics g) {
        drawHistory(g);
    }
    public final void paintBoard(Graphics g) {
        drawHistory(g);
    }
}
