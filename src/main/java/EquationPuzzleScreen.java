/*
 * Runs an operator-guessing puzzle: each round shows an equation with its two operators hidden,
 * and the player enters them as keypad keys 2, 8, 4 and 6, which stand for add, subtract, multiply
 * and divide. prepareNextRound scrolls a four-row grid and generates a new row two rounds ahead
 * with generateRow. generateRow retries until isValidRow finds exactly one operator pair that
 * fits. prepareNextRound then sets the expected key pair and the round score. onAnswerChanged
 * copies the typed keys into the active row and marks it, while handleKey starts a short highlight
 * that update counts down. paintBoard draws the rows from sprite sheets with a sliding animation,
 * then a key guide as images or as lines.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquationPuzzleScreen extends GameScreen {

	/**
	 * Index 5 is tested against -1 to choose image or line arrows, and paintArrowImages reads
	 * images[5] as a sheet of two columns and four rows.
	 */
	public static final int imageIds[] = { 65554, 65555, 65553, 65557, 65556, 65559 };
	/**
	 * Each row holds first operand, first operator, second operand, second operator, third
	 * operand, result and a mark cell; operator codes are 0 add, 1 subtract, 2 multiply, 3 divide.
	 */
	public int[][] grid = new int[4][7];
	public String displayText;

	/**
	 * Milliseconds left on the key highlight; handleKey sets it and update lowers it, and only
	 * values above zero count as highlighted.
	 */
	public int flashTimer = 0;

	public EquationPuzzleScreen(DCHead head) {
		super(head);
	}

	public final void setupState() {
		DCHead.imageCount = imageIds.length;
		resourceIds = imageIds;
		displayText = "??";
		showsPreviousAnswer = true;
		timed = false;
		// Length in milliseconds of the row slide in paintGrid.
		transitionTime = 1000;
	}

	public final void update(int delta, int ticks) {
		if (flashTimer > 0) {
			// May drop below zero; readers only test for a value above zero.
			flashTimer -= delta;
		}
	}

	/**
	 * Scrolls the rows up so grid[1] is always the row being solved and grid[3] is prepared two
	 * rounds ahead. On round 0 grid[0] holds -1s, and paintGrid draws rows 1 to 3 only.
	 */
	public final void prepareNextRound() {
		if (round == 0) {
			grid[0][0] = -1;
			grid[0][2] = -1;
			grid[1] = generateRow(round);
			grid[2] = generateRow(round + 1);
			grid[3] = generateRow(round + 2);
		} else {
			// Rows move by reference, so the row that leaves position 1 keeps the operators and
			// mark that onAnswerChanged wrote into it.
			grid[0] = grid[1];
			grid[1] = grid[2];
			grid[2] = grid[3];
			grid[3] = generateRow(round + 2);
		}
		int temp;

		String answer = toKeyString(grid[1][1]);

		answer += toKeyString(grid[1][3]);
		// The answer is the key pair of the two operators, for example "42" for multiply then add.
		expectedAnswer = answer;
		roundScore = 2;
		// Only the result is divided by 10 here. Example: 6*3+4=22 gives 6+3+4+2=15, then 15/7=2;
		// operators 2+0 add 2 more, so roundScore is 2+2+2=6.
		temp = grid[1][0] + grid[1][2] + grid[1][4] + grid[1][5] / 10;
		temp /= 7;
		roundScore += Math.min(15, temp);
		temp = grid[1][1] + grid[1][3];
		roundScore += Math.min(5, temp);
		flashTimer = 0;

	}

	/**
	 * Maps an operator code to its keypad key: add 2, subtract 8, multiply 4, divide 6; any other
	 * code gives an empty string.
	 */
	private static final String toKeyString(int operator) {
		String key = "";
		if (operator == 0)
			key += "2";
		else if (operator == 1)
			key += "8";
		else if (operator == 2)
			key += "4";
		else if (operator == 3)
			key += "6";
		return key;
	}

	/**
	 * Inverse of toKeyString, plus "?" to cell 6 and "_" to cell 5 of the sign sheet; any other
	 * key gives 9.
	 */
	private static final int keyToIndex(String key) {

		if (key.equals("2"))
			return 0;
		else if (key.equals("8"))
			return 1;
		else if (key.equals("4"))
			return 2;
		else if (key.equals("6"))
			return 3;
		else if (key.equals("?"))
			return 6;
		else if (key.equals("_"))
			return 5;
		return 9;
	}

	/**
	 * A wrong answer marks the row with 8, but empty input leaves the mark as it was.
	 */
	public final void onAnswerChanged(boolean right) {
		if (right) {
			grid[1][6] = 7;
		} else if (input.equals("")) {

		} else {
			grid[1][6] = 8;
		}

		// compute input
		displayText = input;
		// Pads to two characters with "?", so input "4" shows as "4?".
		if (displayText.length() < 1)
			displayText = "?";
		if (displayText.length() < 2)
			displayText += "?";
		// Unfilled operator slots get 6, the same cell keyToIndex gives for "?".
		if (input.length() > 0)
			grid[1][1] = keyToIndex("" + input.charAt(0));
		else
			grid[1][1] = 6;
		if (input.length() > 1)
			grid[1][3] = keyToIndex("" + input.charAt(1));
		else
			grid[1][3] = 6;
	}

	private int[] generateRow(int round) {
		int[] row = new int[7];
		// Grows by one each round from 6 up to 25, and bounds sums and the second operator's
		// operand.
		int operandRange = Math.min(25, 6 + round);

		// select operator
		int result = 0;
		row[1] = 0;
		row[1] += head.nextRandom(4);
		// Before round 4 the operator is redrawn with bound 2 instead of 4, so early rounds draw
		// only from the add and subtract codes.
		if (round < 4) {
			row[1] = 0;
			row[1] += head.nextRandom(2);
		}
		if (row[1] == 2)
		{
			row[0] = 2 + head.nextRandom(8);

			row[2] = 2 + head.nextRandom(10);
			result = row[0] * row[2];
		} else if (row[1] == 3)
		{
			// Picks quotient and divisor first, then makes the dividend their product so the
			// division is exact: 5 and 3 give 15 / 3 = 5.
			row[0] = 2 + head.nextRandom(10);

			row[2] = 2 + head.nextRandom(8);
			result = row[0];
			row[0] = row[0] * row[2];
		}

		else if (row[1] == 0)
		{
			row[0] = 2 + head.nextRandom(operandRange);

			row[2] = 2 + head.nextRandom(operandRange);
			result = row[0] + row[2];
		} else if (row[1] == 1)
		{
			row[0] = 5 + head.nextRandom(operandRange);
			// The subtrahend is taken from row[0] minus one minus a random amount, so it depends
			// on the first operand.
			row[2] = row[0] - 1 - head.nextRandom(row[0] - 1);
			result = row[0] - row[2];
		}
		// select operator
		row[3] = 0;
		row[3] += head.nextRandom(2);
		// In rounds 0 and 1 the second operator copies the first.
		if (round < 2) {
			row[3] = row[1];
		}
		if (row[3] == 0) {
			row[4] = 2 + head.nextRandom(operandRange);
			// Capped at 9 so the third operand stays one digit.
			row[4] = Math.min(9, row[4]);
			row[5] = result + row[4];
		} else if (row[3] == 1) {
			row[4] = result - 1 - head.nextRandom(result - 1);
			row[4] = Math.min(9, row[4]);
			row[5] = result - row[4];

		}

		// 6 is the untouched state. onAnswerChanged sets 7 for a right answer and 8 for a wrong one.
		row[6] = 6;

		// Ensure only valid equation making
		while (!isValidRow(row))
			row = generateRow(round);

		return row;
	}

	/**
	 * Evaluates all eight operator pairs strictly left to right, with integer division and no
	 * precedence. The row passes only if exactly one pair gives row[5], so the expected answer is
	 * unique. Example: 2 ? 2 ? 3 = 7 fits both 2*2+3 and 2+2+3, so it is rejected.
	 */
	private boolean isValidRow(int[] row) {

		int equations = 0;

		if (row[0] * row[2] + row[4] == row[5])
			equations++;

		if (row[0] * row[2] - row[4] == row[5])
			equations++;

		// Integer division counts truncated quotients too, so 7/2+1 matches a result of 4.
		if (row[0] / row[2] + row[4] == row[5])
			equations++;

		if (row[0] / row[2] - row[4] == row[5])
			equations++;

		if (row[0] + row[2] + row[4] == row[5])
			equations++;

		if (row[0] + row[2] - row[4] == row[5])
			equations++;

		if (row[0] - row[2] + row[4] == row[5])
			equations++;

		if (row[0] - row[2] - row[4] == row[5])
			equations++;

		// Before round 8 an operand above 8+round zeroes the count; in round 3 an operand of 12
		// fails.
		if (round < 8) {
			if (row[0] > 8 + round || row[2] > 8 + round || row[4] > 8 + round)
				equations = 0;
		}
		// A second operator code other than 0 or 1 leaves row[4] at 0, and this test rejects that
		// row.
		if (row[0] < 2 || row[2] < 2 || row[4] < 2)
			equations = 0;
		if (equations == 1)
			return true;
		else
			return false;

	}

	public final void paintBoard(Graphics g) {
		paintGrid(g);
		// When imageIds[5] is not -1 the image-based arrows are drawn. Otherwise the arrows are
		// drawn as lines.
		if (imageIds[5] != -1)
			paintArrowImages(g);
		else
			paintArrowLines(g);
	}

	private void paintArrowImages(Graphics g) {
		// Column 0 of images[5] holds plain arrows and column 1 highlighted ones. Rows 0 to 3
		// belong to keys 2, 4, 8 and 6. Key 2 sits top centre, key 8 below it, and keys 4 and 6
		// sit left and right, halfway between them.
		int valH = images[5].getHeight() / 4;
		int valW = images[5].getWidth() / 2;
		g.setClip(DCHead.screenWidth / 2 - valW / 2, this.areaY + areaHeight + 2 - valH * 2, valW, valH);
		if (flashTimer > 0 && input.substring(input.length() - 1).equals("2")) {
			// Drawing one cell width further left shows the highlighted column through the same
			// clip.
			g.drawImage(images[5], DCHead.screenWidth / 2 - valW / 2 - valW, this.areaY + areaHeight + 2 - valH * 2, 20);
		} else {
			g.drawImage(images[5], DCHead.screenWidth / 2 - valW / 2, this.areaY + areaHeight + 2 - valH * 2, 20);
		}
		g.setClip(DCHead.screenWidth / 2 - valW / 2, this.areaY + areaHeight + 2 - valH * 1, valW, valH);
		if (flashTimer > 0 && input.substring(input.length() - 1).equals("8")) {
			g.drawImage(images[5], DCHead.screenWidth / 2 - valW / 2 - valW, this.areaY + areaHeight + 2 - valH * 1 - valH
					* 2, 20);
		} else {
			g.drawImage(images[5], DCHead.screenWidth / 2 - valW / 2, this.areaY + areaHeight + 2 - valH * 1 - valH * 2, 20);
		}
		g.setClip(DCHead.screenWidth / 2 - valW * 3 / 2, this.areaY + areaHeight + 2 - valH * 3 / 2, valW, valH);
		if (flashTimer > 0 && input.substring(input.length() - 1).equals("4")) {
			g.drawImage(images[5], DCHead.screenWidth / 2 - valW * 5 / 2, this.areaY + areaHeight + 2 - valH * 3 / 2 - valH
					* 1, 20);

		} else {
			g.drawImage(images[5], DCHead.screenWidth / 2 - valW * 3 / 2, this.areaY + areaHeight + 2 - valH * 3 / 2 - valH
					* 1, 20);
		}
		g.setClip(DCHead.screenWidth / 2 + valW / 2, this.areaY + areaHeight + 2 - valH * 3 / 2, valW, valH);
		if (flashTimer > 0 && input.substring(input.length() - 1).equals("6")) {
			g.drawImage(images[5], DCHead.screenWidth / 2 - valW / 2, this.areaY + areaHeight + 2 - valH * 3 / 2 - valH * 3,
					20);
		} else {
			g.drawImage(images[5], DCHead.screenWidth / 2 + valW / 2, this.areaY + areaHeight + 2 - valH * 3 / 2 - valH * 3,
					20);
		}
	}

	private void paintArrowLines(Graphics g) {
		// Each key is a grey chevron plus a symbol, drawn black while highlighted: 2 is up with a
		// plus, 8 down with a minus, 4 left with a cross, 6 right with a slash, matching the
		// operator each key enters.
		if (flashTimer > 0 && input.substring(input.length() - 1).equals("2")) {
			g.setColor(0x000000);
		} else {
			g.setColor(0x666666);
		}
		g.drawLine(DCHead.screenWidth / 2 - 8, areaY + areaHeight - 40, DCHead.screenWidth / 2 - 0, areaY + areaHeight
				- 48);
		g.drawLine(DCHead.screenWidth / 2 + 8, areaY + areaHeight - 40, DCHead.screenWidth / 2 - 0, areaY + areaHeight
				- 48);
		g.drawLine(DCHead.screenWidth / 2 - 4, areaY + areaHeight - 36, DCHead.screenWidth / 2 + 4, areaY + areaHeight
				- 36);
		g.drawLine(DCHead.screenWidth / 2 - 0, areaY + areaHeight - 40, DCHead.screenWidth / 2 + 0, areaY + areaHeight
				- 32);
		if (flashTimer > 0 && input.substring(input.length() - 1).equals("8")) {
			g.setColor(0x000000);
		} else {
			g.setColor(0x666666);
		}
		g.drawLine(DCHead.screenWidth / 2 - 8, areaY + areaHeight - 8, DCHead.screenWidth / 2 - 0, areaY + areaHeight
				- 0);
		g.drawLine(DCHead.screenWidth / 2 + 8, areaY + areaHeight - 8, DCHead.screenWidth / 2 - 0, areaY + areaHeight
				- 0);
		g.drawLine(DCHead.screenWidth / 2 - 4, areaY + areaHeight - 12, DCHead.screenWidth / 2 + 4, areaY + areaHeight
				- 12);

		if (flashTimer > 0 && input.substring(input.length() - 1).equals("4")) {
			g.setColor(0x000000);
		} else {
			g.setColor(0x666666);
		}
		g.drawLine(DCHead.screenWidth / 2 - 16, areaY + areaHeight - 16, DCHead.screenWidth / 2 - 24, areaY + areaHeight
				- 24);
		g.drawLine(DCHead.screenWidth / 2 - 16, areaY + areaHeight - 32, DCHead.screenWidth / 2 - 24, areaY + areaHeight
				- 24);
		g.drawLine(DCHead.screenWidth / 2 - 14, areaY + areaHeight - 26, DCHead.screenWidth / 2 - 9, areaY + areaHeight
				- 21);
		g.drawLine(DCHead.screenWidth / 2 - 14, areaY + areaHeight - 21, DCHead.screenWidth / 2 - 9, areaY + areaHeight
				- 26);
		if (flashTimer > 0 && input.substring(input.length() - 1).equals("6")) {
			g.setColor(0x000000);
		} else {
			g.setColor(0x666666);
		}
		g.drawLine(DCHead.screenWidth / 2 + 16, areaY + areaHeight - 16, DCHead.screenWidth / 2 + 24, areaY + areaHeight
				- 24);
		g.drawLine(DCHead.screenWidth / 2 + 16, areaY + areaHeight - 32, DCHead.screenWidth / 2 + 24, areaY + areaHeight
				- 24);
		g.drawLine(DCHead.screenWidth / 2 + 16, areaY + areaHeight - 26, DCHead.screenWidth / 2 + 12, areaY + areaHeight
				- 21);
	}

	public final void paintIntro(Graphics g) {

	}

	public final void paintOverlay(Graphics g) {

	}

	private void paintGrid(Graphics g) {
		// Row height; rows are spaced valH+2 apart.
		int valH = Math.max(images[0].getHeight(), images[4].getHeight()) + 2;
		// height of the arrow guide below the rows
		int guideHeight = 3 * DCHead.barImage.getHeight();
		if (imageIds[5] != -1)
			guideHeight = 3 * images[5].getHeight() / 4;
		guideHeight += 26;
		// The two rows are centred in the space above the arrow guide, but never start above
		// the top of the play area.
		int startY = areaY + (areaHeight - guideHeight - 2 * (valH + 2)) / 2;
		startY = Math.max(areaY, startY);
		// The expression is six digit cells (a fifth of images[0] each), three sign cells (a third
		// of images[2]) and gaps; the answer is two digit cells. startX is where the answer
		// begins.
		int expressionWidth = 6 * images[0].getWidth() / 5 + 6 + 4 + 3 * images[2].getWidth() / 3;
		int answerWidth = 2 * images[0].getWidth() / 5 + 6;
		int startX = (DCHead.screenWidth - expressionWidth - answerWidth) / 4 + expressionWidth;
		int x = 0;
		int y = 0;
		for (int i = 1; i < 4; i++) {
			if (grid[i][2] == -1) {
				i++;
			}
			x = startX;
			// Row 1 sits lowest, with row 2 one step above it and row 3 above that.
			y = startY + (2 - i) * (valH + 2);
			// Outside state 11 the rows slide up by one row height over transitionTime.
			if (state != 11) {
				// Example: with a step of 20 and stateTime 500 of 1000, a row sits 10 pixels below
				// its resting place.
				y += valH + 2 - stateTime * (valH + 2) / transitionTime;
			}
			Image valImage = images[1];
			Image signImage = images[3];
			// The row being solved uses images[0] and images[2]; in state 11 that is row 1,
			// otherwise row 2.
			if (i == 1 && state == 11 || i == 2 && state != 11) {
				valImage = images[0];
				signImage = images[2];
			}

			// Cells are drawn right to left from startX: equals, third operand, second operator,
			// second operand, first operator, first operand.
			x = x - (images[2].getWidth() / 3 + 2);
			int signY = y + (valH - images[2].getHeight() / 2) / 2;
			drawDigit(g, 4, x, signY, signImage); // =
													// sign
			x = x - (valImage.getWidth() / 5 + 1);
			int digitY = y + (valH - valImage.getHeight() / 2) / 2;
			drawNumeral(g, grid[i][4] % 10, valImage, x, digitY);
			if (grid[i][4] / 10 > 0) {
				x = x - (valImage.getWidth() / 5 + 1);
				drawNumeral(g, grid[i][4] / 10, valImage, x, digitY);
			}

			x -= images[2].getWidth() / 3 + 2;

			g.setClip(x, signY, images[2].getWidth() / 3, images[2].getHeight() / 2);

			// Row 1 shows live input, and later rows hide theirs behind cell 6.
			if (i == 1) {

				// The second operator shows the typed key once both keys are in. With one key
				// typed in state 11, cursor cell 5 blinks for the first 250 ms of every 500. With
				// no input it shows cell 6.
				if (input.length() == 2) {
					drawDigit(
							g,
							keyToIndex("" + input.charAt(1)),
							x, signY, signImage);
				} else if ((time % 500) < 250 && input.length() == 1 && state == 11) {
					drawDigit(g, 5, x, signY, signImage);
				} else if (input.length() == 0) {
					drawDigit(g, 6, x, signY, signImage);
				}
			} else if (i == 0) {
				drawDigit(g, grid[0][3], x, signY, signImage);
			} else
				drawDigit(g, 6, x, signY, signImage);
			x = x - (valImage.getWidth() / 5 + 1);
			drawNumeral(g, grid[i][2] % 10, valImage, x, digitY);
			if (grid[i][2] / 10 > 0) {
				x = x - (valImage.getWidth() / 5 + 1);
				drawNumeral(g, grid[i][2] / 10, valImage, x, digitY);
			}
			x -= images[2].getWidth() / 3 + 2;

			g.setClip(x, signY, images[2].getWidth() / 3, images[2].getHeight() / 2);
			if (i == 1) {
				if (input.length() > 0) {
					drawDigit(g, keyToIndex("" + input.charAt(0)), x, signY,
							signImage);
				} else
				{
					// The first operator blinks the cursor while nothing is typed.
					if ((time % 500) < 250 && state == 11) {
						drawDigit(g, 5, x, signY, signImage);
					}
				}
			} else if (i == 0) {
				drawDigit(g, grid[0][1], x, signY, signImage);
			} else
				drawDigit(g, 6, x, signY, signImage);

			x = x - (valImage.getWidth() / 5 + 1);
			drawNumeral(g, grid[i][0] % 10, valImage, x, digitY);
			if (grid[i][0] / 10 > 0) {
				x = x - (valImage.getWidth() / 5 + 1);

				drawNumeral(g, grid[i][0] / 10, valImage, x, digitY);
			}
			// The answer is drawn left to right from startX, tens first.
			x = startX;
			if (i != 1) {
				int ans = grid[i][5];
				if (ans / 10 > 0) // need 2 cols
				{
					drawNumeral(g, ans / 10, valImage, x, digitY);
					x = x + (valImage.getWidth() / 5 + 1);
					drawNumeral(g, ans % 10, valImage, x, digitY);
				} else {
					drawNumeral(g, ans % 10, valImage, x, digitY);
				}
			} else if (i == 1) {
				int ans = grid[1][5];
				if (ans / 10 > 0) // need 2 cols
				{
					drawNumeral(g, ans / 10, valImage, x, digitY);
					x = x + (valImage.getWidth() / 5 + 1);
					drawNumeral(g, ans % 10, valImage, x, digitY);
				} else {
					drawNumeral(g, ans % 10, valImage, x, digitY);
				}
				if (input.length() == 0) {
				} else {
					valImage.getWidth();
				}
			}
			// In state 11 only rows 1 and 2 are drawn.
			if (state == 11
					&& i == 2)
				i++;

		}
		// Strips above and below the two-row window are filled with the background colour, hiding
		// rows that slide outside it.
		g.setColor(0xffffb2);
		g.fillRect(0, 0, DCHead.screenWidth, startY);
		g.fillRect(0, startY + 2 * (valH + 2), DCHead.screenWidth, 3 * valH);
	}

	private void drawDigit(Graphics g, int digit, int x, int y, Image valImage) {
		// Shows cell digit of a sheet with three columns and two rows, at column digit%3 and row
		// digit/3. Digit 4 shifts the image left one cell and up half its height. Anchor 20 is
		// TOP|LEFT. The clip is reset to the full screen afterwards.
		g.setClip(x, y, valImage.getWidth() / 3, valImage.getHeight() / 2);
		g.drawImage(valImage, x - digit % 3 * valImage.getWidth() / 3, y - digit / 3 * valImage.getHeight() / 2, 20);
		g.setClip(0, 0, DCHead.screenWidth, DCHead.screenHeight);
	}

	/**
	 * Only keys 2, 4, 6 and 8 are consumed. Each one starts a 350 ms highlight that update counts
	 * down.
	 */
	public final boolean handleKey(String keyName) {
		int key = parseNumber(keyName);
		if (key != 2 && key != 4 && key != 6 && key != 8)
			return false;
		flashTimer = 350;
		return true;
	}
}
