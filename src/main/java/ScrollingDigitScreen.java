/*
 * Scrolls a row of shuffled digits across the play area and asks for a count of its even digits,
 * its odd digits or all of them, with the prompt chosen by mode. prepareNextRound builds the
 * digits and the answer and resets the scroll. update moves the scroll only in state 11.
 * paintBoard shows the moving digits until input starts, then shows the typed input centered.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingDigitScreen extends GameScreen {
    private byte[] digitBytes;
    private int totalWidth;
    private int digitWidth;
    private int mode;
    private int scrollOffset;
    private int scrollPeriod = 4000;
    private int scrollX;
    public static final int[] imageIds = {65554};
    private String[] labels;

    public ScrollingDigitScreen(DCHead owner) {
        super(owner);
    }

    public final void setupState() {
        DCHead.imageCount = imageIds.length;
        resourceIds = imageIds;
        showsPrompt = true;
        transitionTime = 800;
        labels = new String[3];
        labels[0] = GameScreen2.readString(171);
        labels[1] = GameScreen2.readString(170);
        labels[2] = GameScreen2.readString(172);
    }

    public final void update(int elapsedTime, int ticks) {
        // A long frame advances the scroll by at most 60 ms.
        int delta = Math.min(elapsedTime, 60);

        if (state == 11) {
            scrollOffset -= delta;
            // scrollOffset starts at scrollPeriod, which puts the row at the right edge, and it
            // reaches the left edge after scrollPeriod ms. Once the whole row has passed, it
            // restarts from the right.
            scrollX = scrollOffset * areaWidth / scrollPeriod;
            if (scrollX < -totalWidth) scrollOffset = scrollPeriod;
        }
    }

    private void shuffle(byte[] digits) {
        int n = digits.length;
        for (int i = 0; i < n; i++) {
            // a may equal b, which makes that swap a no-op.
            int a = head.nextRandom(n);
            int b = head.nextRandom(n);
            byte temp = digits[a];
            digits[a] = digits[b];
            digits[b] = temp;
        }
    }

    private void generateDigits(int size, int evenCount) {
        digitBytes = new byte[size];
        for (int i = 0; i < size; i++) {
            int digit = head.nextRandom(10);
            // Clearing bit 0 makes the first evenCount digits even and setting it makes the rest
            // odd; for example, 7 becomes 6 or stays 7. The shuffle then hides the split.
            if (i < evenCount) digit = digit & 0xfe;
            else digit = digit | 1;
            digitBytes[i] = (byte) digit;
        }
        shuffle(digitBytes);
    }

    public final void prepareNextRound() {
        // Adds 1 or 2 modulo 3, so the mode differs from the previous one unless the early-round
        // override applies.
        mode = (mode + 1 + head.nextRandom(2)) % 3;

        int size = Math.min(7 + round / 3, 13);
        size += head.nextRandom(5);
        int evenCount = 1;
        if (round < 3) {
            size--;
            mode = 2;
        }

        // evenCount lies between 1 and size - 2, so there is at least one even digit and at least
        // two odd ones. Round 0 gives a size of 6 to 10.
        evenCount += head.nextRandom(size - 2);
        generateDigits(size, evenCount);
        if (mode == 1) {
            expectedAnswer = "" + evenCount;
        } else if (mode == 0) {
            expectedAnswer = "" + (size - evenCount);
        } else if (mode == 2) {
            expectedAnswer = "" + size;
        }
        showMessage(labels[mode], -1);

        // The scroll speeds up linearly until round 19 and then stays at about a third of the
        // starting time.
        scrollPeriod = 4000 - 4000 * round / 28;
        if (scrollPeriod < 1333) scrollPeriod = 1333;
        // Example: round 14 gives 4000 - 2000 = 2000 ms.
        roundScore = size;

        scrollOffset = scrollPeriod;
        // Numerals step by a fifth of the sheet width plus one pixel.
        digitWidth = images[0].getWidth() / 5 + 1;
        totalWidth = size * digitWidth;
        scrollX = areaWidth;
    }

    public final void onAnswerChanged(boolean right) {
    }

    public final void paintIntro(Graphics g) {
        drawMessage(g);
    }

    public final void paintOverlay(Graphics g) {
    }

    public final void paintBoard(Graphics g) {
        if (input.length() == 0) {
            drawDigitBytes(g, digitBytes, areaX + scrollX, areaY + (areaHeight >> 1));
        } else {
            int centerX = areaX + (areaWidth >> 1);
            int centerY = areaY + (areaHeight >> 1);
            // Each character becomes a numeral by subtracting '0'.
            byte[] digits = input.getBytes();
            int startX = centerX - digits.length * digitWidth / 2;
            for (int i = 0; i < digits.length; i++) {
                drawNumeral(g, digits[i] - '0', images[0], startX, centerY);
                startX += digitWidth;
            }
        }
    }

    private void drawDigitBytes(Graphics g, byte[] digits, int startX, int startY) {
        for (int i = 0; i < digits.length; i++) {
            drawNumeral(g, digits[i], images[0], startX, startY);
            startX += digitWidth;
        }
    }
}
