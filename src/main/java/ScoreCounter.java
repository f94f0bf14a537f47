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

    public ScoreCounter(DCHead dCHead)
    {super(dCHead);}

    public final void initFrames()
    {DCHead.frameCount = frameIds.length;
     frames = frameIds;
     hasFrames = true;
     hasImages = true;
    }

    public final void advance(int i, int j)
    {elapsed += i;}

    private void buildDigits(int count){
        digits = "";
        for (int i = 0; i < count; i++){
            int digit = RandomSource.nextInt(10);
            digits = (new StringBuffer()).append(digits).append(digit).toString();
        }
    }

    public final void reset(){
        int minDigits = 5;
        int digitsPerLevel = 3;
        // One digit is added every three levels from five, with one fewer on level 0, capped at
        // nine.
        int baseCount = minDigits + level / digitsPerLevel;
        int total = LevelData.timeLimits[DCHead.gameIds[DCHead.gameIndex]];
        if (level == 0)
            baseCount--;
        if (baseCount > 9){
            baseCount = 9;
            // Past the cap, the time shrinks by a sixteenth per level beyond 15.
            int speedReduction = total >> 4;
            int reduced = total - speedReduction * (level - 15);
            // The time never drops below a quarter of the level's base time.
            if (reduced < total >> 2)
                reduced = total >> 2;
            total = reduced;
        }
        timeLimit = total;
        buildDigits(baseCount);
        answer = (new StringBuffer()).append("").append(digits).toString();
        points = baseCount * 2;
        Image resource = null;
        char[] chars = digits.toCharArray();
        resource = images[0];
        // The digit strip is five wide and two high; the cursor image is three wide and two high.
        digitWidth = resource.getWidth() / 5;
        digitHeight = resource.getHeight() / 2;
        totalWidth = baseCount * digitWidth;
        offsetX = 0;
        showingHighlight = false;
        elapsed = 0;
    }

    public final void setActive(boolean active){
        showingHighlight = !active;
        elapsed = 0;
        delay = active ? 800 : 1500;
    }

    public final void paintDigits(Graphics g){
        int x = boxX + (boxWidth - totalWidth >> 1) + offsetX;
        int yPos = boxY + (boxHeight >> 1) - (digitHeight >> 1);
        drawDigits(digits, g, x, yPos, images[0]);
    }

    private void drawDigits(String text, Graphics g, int x, int y, Image img){
        byte[] bytes = text.getBytes();
        for (int i = 0; i < bytes.length; i++){
            // Subtracting 48 turns the ASCII digit into its frame index.
            drawFrame(g, bytes[i] - 48, img, x, y);
            x += digitWidth;
        }
    }

    public final void paintBackground(Graphics g){
    }

    public final void paintCounter(Graphics g){
        int x = boxX + (boxWidth >> 1) + offsetX - (totalWidth >> 1);
        int y_pos = boxY + (boxHeight >> 1) - (digitHeight >> 1);
        g.setColor(14737663);
        g.fillRect(boxX, y_pos - 2, boxX + boxWidth, digitHeight + 4);
        if (showingHighlight){
            // In the result phase the entered digits show first, and the correct answer replaces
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
                g.setClip(cursorX, y_pos, clipWidth, clipHeight);
                // The image is shifted so that only its third column and second row appear inside
                // the clip.
                g.drawImage(image, cursorX - 2 * image.getWidth() / 3, y_pos - image.getHeight() / 2, 20);
            }
        }
    }
}
