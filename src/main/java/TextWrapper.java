/*
 * One menu view: a list of entries with icons (kind 0), a page of text (kind 1) or a dialog box
 * (kind 2), under an optional title and above the soft keys. Keys come in through onKey, and the
 * choice they make is handed out once by the next update. The static helpers draw the menu
 * background and break text into lines.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextWrapper {
	/**
	 * Slot of the highlighted list entry. It is kept by reset and set by activate(item).
	 */
	public int selectedIndex;
	/**
	 * Back target given to setup; DCHead goes there on soft key 5.
	 */
	public int nextScreen;
	private int kind;
	private int width;
	private int height;
	/**
	 * Bit 0 centres the text of entries and pages.
	 */
	private int style;
	/**
	 * Per slot: whether addItem filled it, its wrapped text, image, code and not-available flag.
	 */
	private boolean[] itemUsed;
	private String[][] itemLines;
	private Image[] itemImages;
	private int[] itemCodes;
	private boolean[] itemFlagged;
	private String[] titleLines;
	private Image titleImage;
	private Font titleFont;
	/**
	 * Soft key ids shown on the left and right, -1 for none.
	 */
	private int leftKey;
	private int rightKey;
	/**
	 * Pixels of content above the top of the view area.
	 */
	private int scroll;
	/**
	 * The choice made by onKey, returned and cleared by update.
	 */
	private int[] event;
	private static final Font font = Font.getFont(0, 0, 0);
	// Dark green of the title band, the highlight and the dialog frame.
	private static final int darkColor = 3955200;

	/**
	 * Starts an empty view with count item slots. Lists get soft keys 0 (select) and 5 (back),
	 * text pages 5 (back), dialogs 1 (continue); setFocus changes them.
	 */
	public void setup(int kind, int count, int width, int height, int style, int back) {
		this.kind = kind;
		this.width = width;
		this.height = height;
		this.style = style;
		this.nextScreen = back;
		this.itemUsed = new boolean[count];
		this.itemLines = new String[count][];
		this.itemImages = new Image[count];
		this.itemCodes = new int[count];
		this.itemFlagged = new boolean[count];
		this.titleLines = null;
		this.titleImage = null;
		this.selectedIndex = 0;
		this.scroll = 0;
		this.event = null;
		if (kind == 0) {
			this.leftKey = 0;
			this.rightKey = 5;
		} else if (kind == 1) {
			this.leftKey = -1;
			this.rightKey = 5;
		} else {
			this.leftKey = 1;
			this.rightKey = -1;
		}
	}

	/**
	 * The title is the image when one is given, otherwise the text; style 1 uses the large font.
	 */
	public void setTitle(String title, Image image, int style) {
		this.titleImage = image;
		this.titleFont = Font.getFont(0, 1, style == 1 ? 16 : 0);
		this.titleLines = wrap(title, this.titleFont, this.width - 8);
	}

	/**
	 * Fills slot index, replacing what it held; text may be null and imageId -1 for none.
	 */
	public void addItem(int index, int type, String text, int imageId, int code) {
		final Image image = GameScreen2.loadImage(imageId);
		int textWidth = this.width - 8;
		if (this.kind == 0 && image != null) {
			textWidth -= image.getWidth() + 4;
		} else if (this.kind == 2) {
			textWidth -= 8;
		}
		this.itemUsed[index] = true;
		this.itemLines[index] = wrap(text, TextWrapper.font, textWidth);
		this.itemImages[index] = image;
		this.itemCodes[index] = code;
		this.itemFlagged[index] = false;
	}

	/**
	 * Sets the soft key of side 0 (left) or 1 (right); it shows on the next reset or activate.
	 */
	public void setFocus(int softKey, int side) {
		if (side == 0) {
			this.leftKey = softKey;
		} else {
			this.rightKey = softKey;
		}
	}

	/**
	 * Flag 1 shows the entry as not available; it can be highlighted but not chosen.
	 */
	public void setItemFlag(int index, int flag) {
		this.itemFlagged[index] = flag != 0;
	}

	public void activate() {
		this.event = null;
		GameScreen2.clearSoftKeys();
		if (this.leftKey != -1) {
			GameScreen2.setSoftKey(this.leftKey, 1);
		}
		if (this.rightKey != -1) {
			GameScreen2.setSoftKey(this.rightKey, 2);
		}
	}

	public void activate(int item) {
		this.selectedIndex = item;
		this.activate();
	}

	/**
	 * Scrolls back to the top and drops a pending choice, keeping the highlighted entry (or moving
	 * it to the first filled slot), and shows the soft keys.
	 */
	public void reset() {
		this.scroll = 0;
		if (this.kind == 0 && (this.selectedIndex < 0 || this.selectedIndex >= this.itemUsed.length || !this.itemUsed[this.selectedIndex])) {
			this.selectedIndex = -1;
			this.move(1);
		}
		this.activate();
	}

	/**
	 * Returns {1, code} for a chosen entry, {0, id} for a soft key, or null; each choice once.
	 */
	public int[] update(int ms) {
		final int[] result = this.event;
		this.event = null;
		return result;
	}

	/**
	 * Type 0 is a key code and 2 its repeat, type 3 a soft key id. Up and down move the highlight
	 * or scroll; fire and soft key 0 choose the highlighted entry of a list.
	 */
	public void onKey(int action, int type) {
		if (type == 3) {
			if (this.kind == 0 && action == 0) {
				this.choose();
			} else {
				this.event = new int[]{
					0, action
				};
			}
			return;
		}
		if (type != 0 && type != 2) {
			return;
		}
		final int key = GameScreen2.mapKey(action);
		if (this.kind == 0) {
			if (key == 50) {
				this.move(-1);
			} else if (key == 56) {
				this.move(1);
			} else if (key == 53 && type == 0) {
				this.choose();
			}
		} else if (key == 50 || key == 56) {
			final int most = Math.max(0, this.contentHeight() - this.viewHeight());
			this.scroll += key == 50 ? -TextWrapper.font.getHeight() : TextWrapper.font.getHeight();
			this.scroll = Math.max(0, Math.min(most, this.scroll));
		}
	}

	public void paint(Graphics g, int x, int y) {
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight = g.getClipHeight();
		final int top = y + this.titleHeight();
		final int bottom = y + this.height - GameScreen2.getSoftKeyHeight();
		if (this.titleImage != null) {
			g.drawImage(this.titleImage, x + this.width / 2, y + 2, 17);
		} else if (this.titleLines != null && this.titleLines.length > 0) {
			final int lineHeight = this.titleFont.getHeight();
			g.setColor(TextWrapper.darkColor);
			g.fillRect(x, y, this.width, this.titleLines.length * lineHeight + 2);
			g.setColor(16777215);
			g.setFont(this.titleFont);
			for (int i = 0; i < this.titleLines.length; ++i) {
				g.drawString(this.titleLines[i], x + this.width / 2, y + 1 + i * lineHeight, 17);
			}
		}
		g.setFont(TextWrapper.font);
		final int lineHeight = TextWrapper.font.getHeight();
		int viewTop = top;
		int viewHeight = bottom - top;
		final int content;
		if (this.kind == 0) {
			// Moves the scroll so the highlighted row is inside the view.
			int rowTop = 0;
			int rowHeight = 0;
			int total = 0;
			for (int i = 0; i < this.itemUsed.length; ++i) {
				if (this.itemUsed[i]) {
					if (i == this.selectedIndex) {
						rowTop = total;
						rowHeight = this.rowHeight(i);
					}
					total += this.rowHeight(i);
				}
			}
			content = total;
			if (rowTop < this.scroll) {
				this.scroll = rowTop;
			}
			if (rowTop + rowHeight > this.scroll + viewHeight) {
				this.scroll = rowTop + rowHeight - viewHeight;
			}
			g.clipRect(x, viewTop, this.width, viewHeight);
			int rowY = viewTop - this.scroll;
			for (int i = 0; i < this.itemUsed.length; ++i) {
				if (!this.itemUsed[i]) {
					continue;
				}
				final int h = this.rowHeight(i);
				if (rowY + h > viewTop && rowY < bottom) {
					final boolean selected = i == this.selectedIndex;
					if (selected) {
						g.setColor(TextWrapper.darkColor);
						g.fillRect(x + 2, rowY + 1, this.width - 4, h - 2);
					}
					int textX = x + 4;
					final Image image = this.itemImages[i];
					if (image != null) {
						g.drawImage(image, textX, rowY + (h - image.getHeight()) / 2, 20);
						textX += image.getWidth() + 4;
					}
					// Entries that cannot be chosen are grey.
					if (this.itemFlagged[i]) {
						g.setColor(selected ? 10526880 : 6316128);
					} else {
						g.setColor(selected ? 16777215 : 0);
					}
					final String[] lines = this.itemLines[i];
					final int textY = rowY + (h - lines.length * lineHeight) / 2;
					for (int j = 0; j < lines.length; ++j) {
						if ((this.style & 1) != 0) {
							g.drawString(lines[j], (textX + x + this.width - 4) / 2, textY + j * lineHeight, 17);
						} else {
							g.drawString(lines[j], textX, textY + j * lineHeight, 20);
						}
					}
				}
				rowY += h;
			}
		} else {
			content = this.contentHeight();
			int left = x + 4;
			int textWidth = this.width - 8;
			if (this.kind == 2) {
				// The box fits the text, centred in the view, and scrolls inside when too long.
				final int boxHeight = Math.min(content + 8, viewHeight);
				viewTop = top + (viewHeight - boxHeight) / 2;
				g.setColor(16777215);
				g.fillRect(x + 4, viewTop, this.width - 8, boxHeight);
				g.setColor(TextWrapper.darkColor);
				g.drawRect(x + 4, viewTop, this.width - 9, boxHeight - 1);
				g.drawRect(x + 5, viewTop + 1, this.width - 11, boxHeight - 3);
				viewTop += 4;
				viewHeight = boxHeight - 8;
				left += 4;
				textWidth -= 8;
			}
			g.clipRect(x, viewTop, this.width, viewHeight);
			int lineY = viewTop - this.scroll;
			for (int i = 0; i < this.itemUsed.length; ++i) {
				if (!this.itemUsed[i]) {
					continue;
				}
				final Image image = this.itemImages[i];
				if (image != null) {
					g.drawImage(image, left + textWidth / 2, lineY, 17);
					lineY += image.getHeight() + 2;
				}
				g.setColor(0);
				final String[] lines = this.itemLines[i];
				for (int j = 0; j < lines.length; ++j) {
					if ((this.style & 1) != 0) {
						g.drawString(lines[j], left + textWidth / 2, lineY, 17);
					} else {
						g.drawString(lines[j], left, lineY, 20);
					}
					lineY += lineHeight;
				}
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		// Arrows between the soft keys tell that more lies above or below.
		final int arrowX = x + this.width / 2;
		final int arrowY = bottom + GameScreen2.getSoftKeyHeight() / 2;
		g.setColor(0);
		if (this.scroll > 0) {
			g.fillTriangle(arrowX - 6, arrowY - 3, arrowX - 10, arrowY + 2, arrowX - 2, arrowY + 2);
		}
		if (content - this.scroll > viewHeight) {
			g.fillTriangle(arrowX + 6, arrowY + 3, arrowX + 2, arrowY - 2, arrowX + 10, arrowY - 2);
		}
	}

	/**
	 * Fills n horizontal bands shading from c1 at the top to c2 at the bottom, framed by a darker
	 * c1.
	 */
	public static void drawPanel(Graphics g, int x, int y, int w, int h, int c1, int c2, int n) {
		n = Math.max(1, n);
		for (int i = 0; i < n; ++i) {
			int color = 0;
			for (int shift = 0; shift <= 16; shift += 8) {
				final int from = c1 >> shift & 255;
				final int to = c2 >> shift & 255;
				color |= from + (to - from) * i / Math.max(1, n - 1) << shift;
			}
			final int bandTop = y + h * i / n;
			g.setColor(color);
			g.fillRect(x, bandTop, w, y + h * (i + 1) / n - bandTop);
		}
		g.setColor(c1 >> 1 & 8355711);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Breaks text into lines no wider than width, at spaces and at the two characters \n; a word
	 * wider than width keeps a line of its own. Null text gives no lines, any other at least one.
	 */
	public static String[] wrap(String text, Font font, int width) {
		if (text == null) {
			return new String[0];
		}
		final Vector lines = new Vector();
		int paragraphStart = 0;
		while (true) {
			int paragraphEnd = text.indexOf("\\n", paragraphStart);
			if (paragraphEnd < 0) {
				paragraphEnd = text.length();
			}
			int start = paragraphStart;
			if (start == paragraphEnd) {
				lines.addElement("");
			}
			while (start < paragraphEnd) {
				// Takes words while the line still fits; the first word is always taken.
				int end = -1;
				int pos = start;
				while (pos < paragraphEnd) {
					int space = text.indexOf(' ', pos);
					if (space < 0 || space > paragraphEnd) {
						space = paragraphEnd;
					}
					if (end != -1 && font.substringWidth(text, start, space - start) > width) {
						break;
					}
					end = space;
					pos = space + 1;
				}
				lines.addElement(text.substring(start, end));
				start = end + 1;
				while (start < paragraphEnd && text.charAt(start) == ' ') {
					++start;
				}
			}
			if (paragraphEnd == text.length()) {
				break;
			}
			paragraphStart = paragraphEnd + 2;
		}
		final String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private void move(int step) {
		final int count = this.itemUsed.length;
		int i = this.selectedIndex;
		for (int n = 0; n < count; ++n) {
			i = (i + step + count) % count;
			if (this.itemUsed[i]) {
				this.selectedIndex = i;
				return;
			}
		}
	}

	private void choose() {
		final int i = this.selectedIndex;
		if (i >= 0 && i < this.itemUsed.length && this.itemUsed[i] && !this.itemFlagged[i]) {
			this.event = new int[]{
				1, this.itemCodes[i]
			};
		}
	}

	private int titleHeight() {
		if (this.titleImage != null) {
			return this.titleImage.getHeight() + 4;
		}
		if (this.titleLines != null && this.titleLines.length > 0) {
			return this.titleLines.length * this.titleFont.getHeight() + 4;
		}
		return 2;
	}

	private int rowHeight(int i) {
		int h = this.itemLines[i].length * TextWrapper.font.getHeight();
		if (this.itemImages[i] != null) {
			h = Math.max(h, this.itemImages[i].getHeight());
		}
		return h + 4;
	}

	/**
	 * Height of the text and images of a page or dialog.
	 */
	private int contentHeight() {
		int h = 0;
		for (int i = 0; i < this.itemUsed.length; ++i) {
			if (this.itemUsed[i]) {
				if (this.itemImages[i] != null) {
					h += this.itemImages[i].getHeight() + 2;
				}
				h += this.itemLines[i].length * TextWrapper.font.getHeight();
			}
		}
		return h;
	}

	/**
	 * Height the text can use before it scrolls; a dialog loses its frame.
	 */
	private int viewHeight() {
		final int h = this.height - this.titleHeight() - GameScreen2.getSoftKeyHeight();
		return this.kind == 2 ? h - 8 : h;
	}
}
