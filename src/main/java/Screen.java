/*
 * The online high-score view (DCHead's onlineScoresView, screen id 5). Scores handed to addEntry wait in a
 * queue; each time the view opens, a background thread sends them to the server named by setting
 * 3 and then fetches every board, so the game loop never waits on the network. Each entry of
 * GameMidlet.getMenuItems() is a board {title, caption}; board i is table -i (board 0 the best
 * days, table 0). The games' compressed scores (table -1) are only sent. Values are shown with
 * GameMidlet.getText.
 *
 * Protocol, plain text over HTTP GET on the setting's URL:
 *   url?table=T&value=V  stores V in table T;   url?table=T  only asks for table T.
 * The answer is one number per line: the place of the stored value (1 = best, 0 when none), then
 * the table's best values, highest first.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Screen implements Runnable {
	/**
	 * Entries not yet taken by the server, oldest first, each {table, value}. One is dropped only
	 * after the server answered it, so a failed attempt sends it again on the next opening.
	 */
	private final Vector queue = new Vector();
	/**
	 * Held by a background thread for its whole exchange, so two openings in a row never send
	 * the same entry twice.
	 */
	private final Object sendLock = new Object();
	/**
	 * 0 when opened from the main menu, 1 after a new best day: then the place of that day is
	 * shown above the best-day board.
	 */
	private int mode;
	/**
	 * 0 connecting, 1 boards shown, 2 the server could not be reached.
	 */
	private int state;
	/**
	 * Counts the openings; a background thread publishes its result only while its count is
	 * still the current one.
	 */
	private int opening;
	/**
	 * Values of each board, best first, as the server answered them.
	 */
	private int[][] boards;
	/**
	 * Place of the best day the server took last, 0 while none was taken.
	 */
	private int lastPlace;
	private int board;
	private int scroll;
	/**
	 * Set by the back soft key; advance reports it once.
	 */
	private boolean leaving;

	/**
	 * Opens the view: starts sending the queue and fetching the boards in the background.
	 */
	public void setMode(final int mode) {
		synchronized (this) {
			this.mode = mode;
			this.state = 0;
			this.boards = null;
			this.board = 0;
			this.scroll = 0;
			this.leaving = false;
			++this.opening;
		}
		new Thread(this).start();
	}

	/**
	 * Shows the back soft key (DCHead's loading bar clears the soft keys after setMode); returns 1
	 * once after the player chose to leave, otherwise 0.
	 */
	public int advance(final int ms) {
		GameScreen2.clearSoftKeys();
		GameScreen2.setSoftKey(5, 2);
		if (this.leaving) {
			this.leaving = false;
			return 1;
		}
		return 0;
	}

	/**
	 * Queues each value for table (0 best day, -1 a game's compressed score); the server gets
	 * them the next time the view opens. Callers pass no name.
	 */
	public void addEntry(final int table, final int[] values, final String name) {
		for (int i = 0; i < values.length; ++i) {
			this.queue.addElement(new int[]{
				table, values[i]
			});
		}
	}

	/**
	 * Soft key 5 leaves; once the boards are shown, 4 and 6 switch board and 2 and 8 scroll.
	 */
	public void handleKey(final int action, final int type) {
		if (type == 3) {
			if (action == 5) {
				this.leaving = true;
			}
			return;
		}
		if (type != 0) {
			return;
		}
		final int key = GameScreen2.mapKey(action);
		synchronized (this) {
			if (this.state != 1) {
				return;
			}
			if (key == 52 || key == 54) {
				this.board = (this.board + (key == 54 ? 1 : this.boards.length - 1)) % this.boards.length;
				this.scroll = 0;
			} else if (key == 50 && this.scroll > 0) {
				--this.scroll;
			} else if (key == 56) {
				// paint stops the scroll at the last row.
				++this.scroll;
			}
		}
	}

	public void paint(final Graphics g) {
		final int width = GameScreen2.screenWidth();
		final int bottom = GameScreen2.screenHeight() - GameScreen2.getSoftKeyHeight();
		final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		final String[][] names = GameMidlet.getInstance().getMenuItems();
		synchronized (this) {
			g.setColor(0);
			g.setFont(titleFont);
			g.drawString(names[this.board][0], width / 2, 4, 17);
			if (this.state == 1 && this.boards.length > 1) {
				g.drawString("<", 4, 4, 20);
				g.drawString(">", width - 4, 4, 24);
			}
			int y = 4 + titleFont.getHeight() + 4;
			g.setFont(font);
			y = drawLines(g, TextWrapper.wrap(names[this.board][1], font, width - 8), width / 2, y) + 4;
			if (this.state != 1) {
				// Connecting, or the server could not be reached.
				drawLines(g, TextWrapper.wrap(GameScreen2.readString(this.state == 0 ? 237 : 238), font, width - 8), width / 2, y);
				return;
			}
			final int[] values = this.boards[this.board];
			int mark = -1;
			if (this.mode == 1 && this.board == 0 && this.lastPlace > 0) {
				y = drawLines(g, TextWrapper.wrap(GameScreen2.formatString(GameScreen2.readString(239), new String[]{
					Integer.toString(this.lastPlace)
				}), font, width - 8), width / 2, y) + 4;
				mark = this.lastPlace - 1;
			}
			if (values.length == 0) {
				drawLines(g, TextWrapper.wrap(GameScreen2.readString(240), font, width - 8), width / 2, y);
				return;
			}
			final int lineHeight = font.getHeight() + 2;
			final int rows = Math.max(1, (bottom - y) / lineHeight);
			this.scroll = Math.max(0, Math.min(this.scroll, values.length - rows));
			for (int i = this.scroll; i < values.length && i < this.scroll + rows; ++i) {
				// The new best day's row is drawn in white.
				g.setColor(i == mark ? 16777215 : 0);
				g.drawString((i + 1) + ".", 4, y, 20);
				g.drawString(GameMidlet.getInstance().getText(values[i]), width - 4, y, 24);
				y += lineHeight;
			}
		}
	}

	/**
	 * Draws lines centred on x from y down and returns the y under the last one.
	 */
	private static int drawLines(final Graphics g, final String[] lines, final int x, int y) {
		final int lineHeight = g.getFont().getHeight() + 2;
		for (int i = 0; i < lines.length; ++i) {
			g.drawString(lines[i], x, y, 17);
			y += lineHeight;
		}
		return y;
	}

	/**
	 * The background exchange of one opening: sends the queue, oldest first, then fetches every
	 * board. Any failure shows the unreachable message; entries not yet taken stay queued.
	 */
	public void run() {
		final int id;
		synchronized (this) {
			id = this.opening;
		}
		int[][] fetched = null;
		synchronized (this.sendLock) {
			try {
				final String url = GameScreen2.getString(3);
				while (!this.queue.isEmpty()) {
					final int[] entry = (int[]) this.queue.firstElement();
					final int[] answer = request(url + (url.indexOf('?') < 0 ? "?" : "&") + "table=" + entry[0] + "&value=" + entry[1]);
					if (entry[0] == 0) {
						synchronized (this) {
							this.lastPlace = answer[0];
						}
					}
					this.queue.removeElement(entry);
				}
				fetched = new int[GameMidlet.getInstance().getMenuItems().length][];
				for (int i = 0; i < fetched.length; ++i) {
					final int[] answer = request(url + (url.indexOf('?') < 0 ? "?" : "&") + "table=" + -i);
					// The first line is the place, 0 here as nothing was stored.
					fetched[i] = new int[answer.length - 1];
					System.arraycopy(answer, 1, fetched[i], 0, fetched[i].length);
				}
			} catch (final Exception e) {
				fetched = null;
			}
		}
		synchronized (this) {
			if (id == this.opening) {
				this.boards = fetched;
				this.state = (fetched == null) ? 2 : 1;
			}
		}
	}

	/**
	 * One GET: returns the numbers of the answer, one per line; throws when the server did not
	 * answer 200 or sent no number.
	 */
	private static int[] request(final String address) throws IOException {
		HttpConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpConnection) Connector.open(address);
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			in = conn.openInputStream();
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			final String text = new String(bytes.toByteArray());
			final Vector numbers = new Vector();
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				final String line = text.substring(start, end).trim();
				if (line.length() > 0) {
					numbers.addElement(Integer.valueOf(line));
				}
				start = end + 1;
			}
			if (numbers.isEmpty()) {
				throw new IOException("empty answer");
			}
			final int[] result = new int[numbers.size()];
			for (int i = 0; i < result.length; ++i) {
				result[i] = ((Integer) numbers.elementAt(i)).intValue();
			}
			return result;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (final IOException e) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (final IOException e) {
				}
			}
		}
	}
}
