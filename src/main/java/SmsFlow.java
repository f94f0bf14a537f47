/*
 * Runs a modal flow for sending a text message, driven by step calls with the current key. state
 * is both the flow stage and the index of the TextWrapper screen shown: 0 intro, 1 number form, 2
 * sending, 3 sent, 4 failed, 5 empty number, and -1 cancelled. Stage 1 leaves the game view for a
 * native Form whose commands, via commandAction, move state to 2 or -1. All data is static, and
 * reset clears it once the flow ends so the next use starts fresh.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsFlow
		implements CommandListener {

	private static TextWrapper[] screens;
	/**
	 * null while the Form is showing as well as before the first screen.
	 */
	private static TextWrapper currentScreen;
	private static String phoneNumber,
			message, defaultText;
	private static int state = 0;



	public static void setMessage(
			final String msg) {
		message = msg;
	}

	private static Form form;
	private static TextField numberField;
	private static Command sendCommand,
			cancelCommand;
	private static SmsFlow instance;

	// Returns 0 while the flow is running, 1 when it has finished
	// and 2 when it was cancelled.
	public static int step(final int key) {

		int ret = 0;
		if (state == -1) {
			reset();
			return 2;
		}
		if (screens == null) {
			initScreens();
		}

		// A new state is first shown on one call and acted on by later calls.
		if ((currentScreen == null) ||
				(currentScreen != screens[state])) {

			if (state == 1) {

				// The Form is built only when arriving from a shown screen; clearing currentScreen
				// makes later calls idle until commandAction changes state.
				if (currentScreen != null) {
					currentScreen = null;
					GameScreen2.clearSoftKeys();
					GameScreen2.setActive(false);
					numberField = new TextField(
							GameScreen2.readString(179), "", 15, TextField.PHONENUMBER);
					form = new Form(
							GameScreen2.readString(14));
					form.append(numberField);
					form.append(message);
					sendCommand = new Command(
							GameScreen2.readString(175), Command.SCREEN, 0);
					form.addCommand(sendCommand);
					cancelCommand = new Command(
							GameScreen2.readString(174), Command.BACK, 0);
					form.addCommand(cancelCommand);
					if (instance == null) {
						instance = new SmsFlow();
					}
					form.setCommandListener(instance);
					Display.getDisplay(
							GameMidlet.getInstance()).setCurrent(form);
				}
			} else {
				// Showing screen 2 first puts the sending screen up one call before the blocking
				// send, which waits until currentScreen matches.
				currentScreen = screens[state];
				currentScreen.activate();

			}
		} else {
			if (state == 2) {
				MessageConnection conn = null;
				try {

					phoneNumber = numberField.getString();
					if ((phoneNumber == null) ||
							phoneNumber.equals("")) {
						// An empty number moves to screen 5, whose button returns to state 1 and
						// rebuilds the Form.
						state = 5;
					} else {

						GameScreen2.repaintNow();
						TextMessage txtMsg;
						conn = (MessageConnection) Connector.open(
								"sms://" + phoneNumber);
						txtMsg = ((TextMessage) conn.newMessage(
								MessageConnection.TEXT_MESSAGE));
						txtMsg.setAddress(
								"sms://" + phoneNumber);
						txtMsg.setPayloadText(
								message);
						conn.send(txtMsg);
						conn.close();
						state = 3;
					}
				} catch (final Exception e) {
					// The connection is closed on failure too before state 4 reports it.
					if (conn != null) {
						try {
							conn.close();
						} catch (final Exception closing) {
						}
					}
					state = 4;
				}
			} else {
				int[] buttons;
				if ((buttons = currentScreen.update(key)) != null) {
					if (state == 0) {
						// 5 is the right-hand focus set for screen 0 in initScreens, so it cancels
						// the flow.
						if (buttons[1] == 5) {
							ret = 2;
						} else {
							state = 1;

						}
					}
					if (state == 3 || state == 4) {
						ret = 1;
					}
					if (state == 5) {
						state = 1;
					}
				}
			}
			if (ret != 0) {
				// Finished or cancelled flows drop all state so the next run rebuilds screens.
				reset();
			}
			return ret;
		}
		return 0;

	}

	private static void initScreens() {
		if (defaultText == null) {
			defaultText =
					GameScreen2.readString(178);
		}
		screens = new TextWrapper[6];
		String msg;
		int leftButton, rightButton;

		// Screen 1 gets no text because the Form replaces it, and screen 2 has no buttons, so
		// nothing can be pressed while sending.
		for (int i = 0; i < 6; ++i) {
			msg = null;
			leftButton = -1;
			rightButton = -1;
			if (i == 0) {
				msg = defaultText;
				leftButton = 1;
				rightButton = 5;
			}

			if (i == 2) {
				msg =
						GameScreen2.readString(
						180);
			}

			if (i == 3) {
				msg =
						GameScreen2.readString(
						181);
				leftButton = 1;
			}

			if (i == 4) {
				msg =
						GameScreen2.readString(
						183);
				leftButton = 1;
			}
			if (i == 5) {
				msg =
						GameScreen2.readString(182);
				leftButton = 1;
			}

			screens[i] = GameMidlet.createView();
			screens[i].setup(1, 1, GameScreen2.screenWidth(), GameScreen2.screenHeight(), 0, 0);
			screens[i].setTitle(
					GameScreen2.readString(
					14), (Image) null, 0);
			screens[i].addItem(
					0, 1, msg, -1, 0);

			if (leftButton != -1) {
				screens[i].setFocus(
						leftButton, 0);
			}

			if (rightButton != -1) {
				screens[i].setFocus(
						rightButton, 1);
			}
		}
	}

	public static void paint(final Graphics g) {
		if (currentScreen != null) {
			currentScreen.paint(g, 0, 0);
		}
	}

	public static void handleKey(final int action, final int actionType) {
		if (currentScreen != null) {
			currentScreen.onKey(action, actionType);
		}
	}

	private static void reset() {
		GameScreen2.clearSoftKeys();
		state = 0;

		screens = null;
		currentScreen = null;
		message = null;
		defaultText = null;

		sendCommand = cancelCommand = null;
		form = null;
		numberField = null;
		instance = null;
	}

	public final void commandAction(
			final Command c, final Displayable d) {
		// Only commands in state 1 count; anything but Send cancels, and setActive(true) gives
		// control back to the game view.
		if (state == 1) {
			if (c == sendCommand) {
				state = 2;
			} else {
				state = -1;
			}
			GameScreen2.setActive(true);
		}
	}
}
