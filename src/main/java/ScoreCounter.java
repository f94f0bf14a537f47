/*
 * Runs a digit-recall round on top of GameScreen. prepareNextRound picks a random digit string
 * whose length and time limit scale with difficulty, paintIntro shows it centred, and paintBoard
 * draws the typed input with a blinking cursor. After an answer counted as not right, paintBoard
 * later swaps the input for the digits drawn from a second image. elapsed, advanced by update,
 * drives both the blink and that delayed swap, and onAnswerChanged and prepareNextRound reset it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreCounter extends GameScreen
{
    public static final int[] frameIds = {65554, 65555, 65553};

    private int totalWidth;

    private int offsetX;

    private int elapsed;

    private String digits;

    private int digitWidth;

    private int digitHeight;

    private boolean showingHighlight;

    public ScoreCounter(DCHead head)
    {super(head);}

    public final void setupState()
    {DCHead.imageCount = frameIds.length;
     resourceIds = frameIds;
    }

    public final void update(int delta, int ticks)
    {elapsed += delta;}

    private void buildDigits(int count){
        digits = "";
        for (int i = 0; i < count; i++){
            // Each digit is drawn separately from 0 to 9, so leading zeros are possible.
            int digit = head.nextRandom(10);
            digits += digit;
        }
    }

    public final void prepareNextRound(){
        int minDigits = 5;
        int levelsPerDigit = 3;
        // One digit is added every three levels from five, with one fewer on difficulty 0, capped at
        // nine.
        int baseCount = minDigits + difficulty / levelsPerDigit;
        // The cap branch only runs from difficulty 15, where the count first reaches 10, so
        // difficulty minus 15 is never negative there.
        int total = LevelData.times[DCHead.slotOrder[DCHead.selectedSlot]];
        if (difficulty == 0)
            baseCount--;
        if (baseCount > 9){
            baseCount = 9;
            // Past the cap, the time shrinks by a sixteenth per difficulty beyond 15.
            int speedReduction = total >> 4;
            // Example: base time 16000 at difficulty 21 loses 1000 six times, giving 10000; the
            // floor is 4000.
            int reduced = total - speedReduction * (difficulty - 15);
            // The time never drops below a quarter of the game kind's base time.
            if (reduced < total >> 2)
                reduced = total >> 2;
            total = reduced;
        }
        timeLimit = total;
        buildDigits(baseCount);
        expectedAnswer = digits;
        roundScore = baseCount * 2;
        Image resource = images[0];
        // A numeral cell is a fifth of the sheet wide and half of it tall.
        digitWidth = resource.getWidth() / 5;
        digitHeight = resource.getHeight() / 2;
        totalWidth = baseCount * digitWidth;
        offsetX = 0;
        showingHighlight = false;
        elapsed = 0;
    }

    public final void onAnswerChanged(boolean right){
        showingHighlight = !right;
        elapsed = 0;
        // onAnswerChanged sets a hold of 800 when the answer is right and 1500 otherwise.
        holdTime = right ? 800 : 1500;
    }

    public final void paintIntro(Graphics g){
        // Example: areaWidth 176 and six 12-pixel digits leave 104 spare, so the string starts 52
        // pixels in.
        int x = areaX + (areaWidth - totalWidth >> 1) + offsetX;
        int yPos = areaY + (areaHeight >> 1) - (digitHeight >> 1);
        drawDigits(digits, g, x, yPos, images[0]);
    }

    private void drawDigits(String text, Graphics g, int x, int y, Image img){
        byte[] bytes = text.getBytes();
        for (int i = 0; i < bytes.length; i++){
            // Subtracting 48 turns the ASCII digit into its value, so '7' draws numeral 7.
            drawNumeral(g, bytes[i] - 48, img, x, y);
            x += digitWidth;
        }
    }

    public final void paintOverlay(Graphics g){
    }

    public final void paintBoard(Graphics g){
        int x = areaX + (areaWidth >> 1) + offsetX - (totalWidth >> 1);
        int y_pos = areaY + (areaHeight >> 1) - (digitHeight >> 1);
        g.setColor(14737663);
        g.fillRect(areaX, y_pos - 2, areaWidth, digitHeight + 4);
        if (showingHighlight){
            // In the result phase the entered digits show first, and the correct expectedAnswer replaces
            // them after 750 ms.
            if (elapsed > 750){
                drawDigits(digits, g, x, y_pos, images[1]);
            } else
                drawDigits(input, g, x, y_pos, images[0]);
        } else{
            drawDigits(input, g, x, y_pos, images[0]);
            // Blinking cursor after the entered digits.
            if (state == 11 && (elapsed & 0x3FF) > 511){
                int cursorX = x + input.length() * digitWidth;
                Image image = images[2];
                int clipWidth = image.getWidth() / 3;
                int clipHeight = image.getHeight() / 2;
                // The clip is one cell of images[2], and the shifted draw puts its bottom-right
                // cell inside it.
                g.setClip(cursorX, y_pos, clipWidth, clipHeight);
                g.drawImage(image, cursorX - 2 * image.getWidth() / 3, y_pos - image.getHeight() / 2, 20);
            }
        }
    }
}
