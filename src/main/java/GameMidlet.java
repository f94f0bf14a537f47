/*
 * Runs the game loop on the display's event thread: each run is queued with Display.callSerially,
 * does one frame, sleeps 20 ms and queues itself again. The first run also loads resources; every
 * run that is not paused or exiting ticks the subclass with a smoothed frame time, repaints and
 * turns on the lights. startApp, pauseApp and destroyApp mostly set flags that the next run reads
 * to resume, stop requeuing or exit. setState receives 0 on pause, 1 on resume, 2 after loading
 * and 3 on exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class GameMidlet extends MIDlet implements Runnable {

    private long lastTime;
    private int frameIndex;
    private int[] frameTimes;
    private int frameTimeSum;
    private boolean initialized;
    public boolean exiting;
    private boolean forcedExit;
    private boolean paused;
    private boolean resumePending;
    /**
     * A run is waiting in the display's queue, so a resume needs no new one.
     */
    private boolean queued;
    /**
     * Set by the constructor; AdManager reaches the midlet through getInstance to request the
     * platform URL and to exit.
     */
    private static GameMidlet instance;
    private static Thread gameThread;

    public GameMidlet() {
        instance = this;
        GameScreen2.init(this);
        GameScreen2.setActive(true);
    }

    public static GameMidlet getInstance() {
        return instance;
    }

    public final void run() {
        // The queue entry that ran is now used up; the finally block sets queued again when it
        // requeues.
        this.queued = false;
        try {
            if (!this.initialized) {
                this.frameTimes = new int[8];
                this.resetFrameTimer();
                GameScreen2.loadResources();
                this.setState(2);
                this.initialized = true;
            } else if (this.resumePending) {
                this.setState(1);
                this.paused = false;
                this.resumePending = false;
                GameScreen2.repaintNow();
            }

            if (!this.paused && !this.exiting) {
                this.tick(this.measureFrameDelta());
                GameScreen2.repaintNow();
                GameScreen2.turnOnLights();
            }

            // Waits between frames so input and paint events can run, and so a frame never
            // lasts less than the 1 ms that tick counts it as.
            Thread.sleep(20);
        } catch (Exception ignored) {
        } finally {
            // Skipping the requeue is how pause and exit end the loop; startApp queues a fresh run
            // after a pause.
            if (!this.exiting && !this.paused) {
                this.queued = true;
                Display.getDisplay(this).callSerially(this);
            }

        }

        // A non-forced destroyApp only sets flags, so the run that sees exiting stops the audio,
        // sets state 3 and notifies the platform.
        if (this.exiting && !this.forcedExit) {
            GameScreen2.stopSound();
            GameScreen2.clearMusic();
            this.setState(3);
            this.notifyDestroyed();
        }

    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        GameScreen2.stopSound();
        GameScreen2.clearMusic();
        if (unconditional) {
            this.setState(3);
        }

        this.forcedExit = unconditional;
        this.exiting = true;

        try {
            if (gameThread != null) {
                gameThread.join();
                gameThread = null;
            }
        } catch (Exception ignored) {
        }

    }

    public final void pauseApp() {
        if (!this.paused) {
            GameScreen2.stopMusic();
            GameScreen2.stopSound();
            this.setState(0);
            this.paused = true;
        }

    }

    public final void startApp() throws MIDletStateChangeException {
        if (this.initialized) {
            // Resetting lastTime keeps the paused interval out of the next frame time.
            this.lastTime = System.currentTimeMillis();
            this.resumePending = true;
            // Only a paused loop with no run left in the queue needs a new callSerially, since a
            // running loop reschedules itself and a queued run resumes it.
            if (this.paused && !this.queued) {
                Display.getDisplay(this).callSerially(this);
            }
        } else {
            Display.getDisplay(this).callSerially(this);
        }

    }

    public abstract void paintFrame(Graphics g);

    public abstract void tick(int delta);

    public abstract void update(int action, int actionType);

    public abstract void setState(int state);

    public abstract String[][] getMenuItems();

    public abstract String getText(int value);

    public static TextWrapper createView() {
        return new TextWrapper();
    }

    public final void resetFrameTimer() {
        this.lastTime = System.currentTimeMillis();
        this.frameIndex = 0;

        for (int i = 0; i < 8; ++i) {
            this.frameTimes[i] = 40;
        }

        // Eight slots of 40 ms, with their sum kept in frameTimeSum.
        this.frameTimeSum = 320;
    }

    // Returns the average of the last eight frame times
    public final int measureFrameDelta() {
        // Eight slots form a ring updated in place. Example: just after a reset the sum is 320; a
        // 100 ms frame replaces one 40 and gives a sum of 380, so the result is 47. A stall counts
        // as at most 500 ms.
        long now = System.currentTimeMillis();
        int delta = (int) (now - this.lastTime);
        this.lastTime = now;
        if (delta > 500) {
            delta = 500;
        }

        this.frameTimeSum -= this.frameTimes[this.frameIndex];
        this.frameTimeSum += delta;
        this.frameTimes[this.frameIndex] = delta;
        // This parses as (frameIndex + 1) & 7, which wraps slot 7 back to 0.
        this.frameIndex = this.frameIndex + 1 & 7;
        return this.frameTimeSum >> 3;
    }
}
