import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The round engine every game runs on. DCHead drives it with advance, draws it with draw and hands
 * it keys with onKeyPress. A game plays for PLAY_TIME ms of rounds: intro (state 10) for
 * transitionTime, the show phase (12) for timeLimit when one is set, input (11) until the typed
 * answer is as long as expectedAnswer, then the answer shown (9) for holdTime. It ends in state 4
 * with score set, or in state 7 when a soft key quits. State 0 is not started yet and 1 shows the
 * game's description first.
 */
public abstract class GameScreen {
    public static final int PLAY_TIME = 60000;

    public DCHead head;
    public int[] resourceIds;
    public Image[] images;
    public int state;
    public int stateTime;
    public int time;
    public String input = "";
    public String expectedAnswer = "";
    public int roundScore;
    public int transitionTime;
    public int timeLimit;
    /**
     * Time left in the current state; games may hold or shorten it.
     */
    public int holdTime;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    /**
     * Rounds answered so far; difficulty counts the right ones.
     */
    public int round;
    public int difficulty;
    /**
     * The show-phase painter also paints the intro, so a prompt shows before the show phase.
     */
    public boolean showsPrompt;
    /**
     * The next round's board shows the answer, so no answer phase is held.
     */
    public boolean showsPreviousAnswer;
    /**
     * A white backdrop is drawn under the play area.
     */
    public boolean hasBackdrop;
    /**
     * Each round gets the kind's LevelData time as its show phase.
     */
    public boolean timed;
    /**
     * During the intro normalAlpha grows from 0 to fadeStart, for games that grow their board in.
     */
    public int fadeStart;
    public int normalAlpha;
    public String caption = "";
    private int captionTime;
    public int rawScore;
    public int score;
    public boolean busy;

    public GameScreen(DCHead head) {
        this.head = head;
        GameScreen2.setSoftKey(8, 2);
    }

    public abstract void setupState();

    public abstract void update(int delta, int ticks);

    public abstract void prepareNextRound();

    public abstract void onAnswerChanged(boolean right);

    public abstract void paintIntro(Graphics g);

    public abstract void paintOverlay(Graphics g);

    public abstract void paintBoard(Graphics g);

    /**
     * Returns whether the typed key goes into input.
     */
    public boolean handleKey(String key) {
        return true;
    }

    public void paintNormal(Graphics g) {
        paintBoard(g);
    }

    public final void advance(int delta, int ticks) {
        if (busy || state == 4 || state == 7 || state == 1) {
            return;
        }
        if (state == 0) {
            start();
            return;
        }
        time += delta;
        stateTime += delta;
        holdTime -= delta;
        if (captionTime > 0 && (captionTime -= delta) <= 0) {
            caption = "";
        }
        if (state == 10 && transitionTime > 0) {
            normalAlpha = Math.min(fadeStart, fadeStart * stateTime / transitionTime);
        }
        update(delta, ticks);
        if (time >= PLAY_TIME) {
            score = Math.min(12000, DCHead.scaleScore(rawScore * 20));
            state = 4;
        } else if (holdTime <= 0 && state != 11) {
            if (state == 10 && timeLimit > 0) {
                setState(12, timeLimit);
            } else if (state == 10 || state == 12) {
                setState(11, 0);
            } else if (state == 9) {
                nextRound();
            }
        }
    }

    private void start() {
        setupState();
        images = new Image[DCHead.imageCount];
        for (int i = 0; i < images.length; ++i) {
            images[i] = GameScreen2.loadImage(resourceIds[i]);
        }
        areaX = 0;
        areaY = head.smallFont.getHeight() + 4;
        areaWidth = DCHead.screenWidth;
        areaHeight = DCHead.screenHeight - areaY - GameScreen2.getSoftKeyHeight();
        if (head.hintsOn) {
            state = 1;
        } else {
            nextRound();
        }
    }

    private void nextRound() {
        input = "";
        if (timed) {
            timeLimit = LevelData.times[DCHead.slotOrder[DCHead.selectedSlot]];
        }
        prepareNextRound();
        setState(10, transitionTime);
    }

    private void setState(int newState, int hold) {
        state = newState;
        stateTime = 0;
        holdTime = hold;
    }

    /**
     * Key types: 0 pressed, 2 repeated, 3 soft key. A key ends a pause or the description; a soft
     * key quits.
     */
    public final void onKeyPress(int action, int type) {
        if (type == 2) {
            return;
        }
        if (busy) {
            busy = false;
            return;
        }
        if (type == 3) {
            state = 7;
            return;
        }
        if (state == 1) {
            nextRound();
            return;
        }
        int key = GameScreen2.mapKey(action);
        if (state != 11 || key < 48 || key > 57) {
            return;
        }
        String typed = String.valueOf((char) key);
        if (!handleKey(typed)) {
            return;
        }
        input += typed;
        if (input.length() >= expectedAnswer.length()) {
            boolean right = input.equals(expectedAnswer);
            if (right) {
                rawScore += roundScore;
                ++difficulty;
            } else {
                GameScreen2.vibrate(300);
            }
            ++round;
            setState(9, showsPreviousAnswer ? 0 : 600);
            onAnswerChanged(right);
        }
    }

    public final void draw(Graphics g) {
        if (images == null) {
            return;
        }
        if (hasBackdrop) {
            g.setColor(16777215);
            g.fillRect(areaX, areaY, areaWidth, areaHeight);
        }
        if (state == 1) {
            paintText(g, GameScreen2.readString(DCHead.descKeys[DCHead.slotOrder[DCHead.selectedSlot]]) + "\\n\\n" + GameScreen2.readString(234));
        } else if (state == 10) {
            paintNormal(g);
            if (showsPrompt) {
                paintIntro(g);
            }
        } else if (state == 12) {
            paintIntro(g);
        } else {
            paintBoard(g);
            if (state == 9) {
                paintOverlay(g);
            }
        }
        g.setClip(0, 0, DCHead.screenWidth, DCHead.screenHeight);
        g.setColor(16777215);
        g.fillRect(0, 0, DCHead.screenWidth, areaY);
        g.setColor(0);
        g.setFont(head.smallFont);
        g.drawString(GameScreen2.formatString(GameScreen2.readString(235), new String[]{
            (Math.max(0, PLAY_TIME - time) + 999) / 1000 + ""
        }), 2, 2, 20);
        g.drawString(GameScreen2.formatString(GameScreen2.readString(236), new String[]{
            rawScore + ""
        }), DCHead.screenWidth - 2, 2, 24);
        if (busy) {
            head.drawMessage(g, GameScreen2.readString(233), time);
        }
    }

    private void paintText(Graphics g, String text) {
        Font font = head.mediumFont;
        g.setFont(font);
        g.setColor(0);
        String[] lines = TextWrapper.wrap(text, font, areaWidth - 8);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], areaX + (areaWidth >> 1), areaY + 4 + i * (font.getHeight() + 2), 17);
        }
    }

    /**
     * The plain board: the message as a question, and the typed answer under it.
     */
    public final void paintDefault(Graphics g) {
        paintText(g, caption);
        g.setFont(head.largeFont);
        g.setColor(0);
        g.drawString(input.length() > 0 ? input : "_", areaX + (areaWidth >> 1), areaY + (areaHeight >> 1), 17);
    }

    public final int parseNumber(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Draws value's digits left to right from a sheet of five glyphs by two rows.
     */
    public final void drawNumeral(Graphics g, int value, Image sheet, int x, int y) {
        int width = sheet.getWidth() / 5;
        int height = sheet.getHeight() / 2;
        String digits = "" + value;
        for (int i = 0; i < digits.length(); ++i) {
            int digit = digits.charAt(i) - '0';
            g.setClip(x, y, width, height);
            g.drawImage(sheet, x - digit % 5 * width, y - digit / 5 * height, 20);
            x += width;
        }
        g.setClip(0, 0, DCHead.screenWidth, DCHead.screenHeight);
    }

    /**
     * Shows text as the round's message for duration ms, or until replaced when duration is -1.
     */
    public final void showMessage(String text, int duration) {
        caption = text == null ? "" : text;
        captionTime = duration;
    }

    public final void drawMessage(Graphics g) {
        if (caption.length() > 0) {
            head.drawMessage(g, caption, time);
        }
    }
}
