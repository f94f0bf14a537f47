/*
 * Shows a two-view ad prompt as a state machine held in static fields and advanced by repeated
 * pollAd calls, with paintAd and handleKey passing drawing and keys to whichever view is active.
 * The views are built on the first poll, then activated on one call and updated on later ones. In
 * the first view, a result whose second entry is 5 closes the prompt; any other result opens a URL
 * built from GameScreen2 strings and asks the midlet to exit, and the second view is shown if that
 * throws. A nonzero return clears every static field so the next prompt starts fresh.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AdManager {

    private static TextWrapper currentView;
    private static TextWrapper[] views;
    private static String adUrl;
    private static String adText;
    private static int viewIndex = 0;

    public static int pollAd(int step) {
        int status = 0;
        if (views == null) {
            adUrl = GameScreen2.getString(5) + "&aid=" + "YOUR_APP_ID"
                    + "&clk=0&car=" + GameScreen2.getString(2)
                    + "&lng=" + GameScreen2.getCurrentName();
            if (adText == null) {
                adText = GameScreen2.readString(176);
            }

            views = new TextWrapper[2];
            views[0] = GameMidlet.createView();
            views[0].setup(1, 1, GameScreen2.screenWidth(), GameScreen2.screenHeight(), 0, 0);
            views[0].setTitle(GameScreen2.readString(15), (Image) null, 0);
            views[0].addItem(0, 1, adText, -1, 0);
            views[0].setFocus(1, 0);
            views[0].setFocus(5, 1);
            views[1] = GameMidlet.createView();
            views[1].setup(1, 1, GameScreen2.screenWidth(), GameScreen2.screenHeight(), 0, 0);
            views[1].setTitle(GameScreen2.readString(15), (Image) null, 0);
            views[1].addItem(0, 1, GameScreen2.readString(177), -1, 0);
            views[1].setFocus(1, 0);
        }

        // A view is never activated and updated in the same call: after the views are built or
        // viewIndex changes, this call only activates views[viewIndex], and updates start on the
        // next call.
        if (currentView != null && currentView == views[viewIndex]) {
            int[] result;
            if ((result = currentView.update(step)) != null) {
                if (viewIndex == 0) {
                    if (result[1] == 5) {
                        status = 2;
                    } else {
                        try {
                            GameMidlet.getInstance().platformRequest(adUrl);
                            GameMidlet.getInstance().destroyApp(false);
                            status = 1;
                        } catch (Exception ignored) {
                            // Status stays 0, so the next poll finds currentView differs from
                            // views[1] and activates it.
                            viewIndex = 1;
                        }
                    }
                } else {
                    status = 2;
                }
            }
        } else {
            currentView = views[viewIndex];
            currentView.activate();
        }

        // 1 means the URL was requested and 2 that the prompt was closed; 0 keeps it running.
        if (status != 0) {
            viewIndex = 0;
            GameScreen2.clearSoftKeys();
            currentView = null;
            views = null;
            adUrl = null;
            adText = null;
        }

        return status;
    }

    public static void paintAd(Graphics g) {
        if (currentView != null) {
            currentView.paint(g, 0, 0);
        }

    }

    public static void handleKey(int action, int actionType) {
        if (currentView != null) {
            currentView.onKey(action, actionType);
        }

    }

}
