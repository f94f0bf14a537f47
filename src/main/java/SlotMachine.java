/*
 * Runs a counting round in which shuffled symbols slide into a central bar and later slide out of
 * it, and the player must enter how many of one symbol remain, or the sum for two symbols. reset
 * sets per-page add and remove counts through assignReel, fixes the totals and the expected
 * answer, and calls layout. update then drives a phase machine on one shared countdown timer: 0
 * adds, 2 moves between pages, 1 removes, back to 0, and 3 ends. paintIntro draws the bar and
 * moving reels from barY, progress and the current symbol lists, while paintBoard draws the
 * question and the typed input.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotMachine extends GameScreen {
  /**
   * images[0] is a strip of three symbol cells placed side by side, and images[1] is the numeral
   * sheet passed to drawNumeral.
   */
  public static final int[] imageIds = new int[] {65578, 65555};

  private int[][][] reelData = null; // [page][0 = added | 1 = removed][symbol]
  /**
   * These pools are shared by all symbols on a page: reset gives each page 4 additions and 3
   * removals, and assignReel takes each symbol's share from them in turn.
   */
  private int[][] remainingCounts = null; // [page][0 = additions left | 1 = removals left]
  /**
   * A value of -1 marks a symbol not used this round; assignReel writes the others, each between 0
   * and 9.
   */
  private int[] totals = new int[3]; // final count for each symbol
  /**
   * selected[1] is -1 in single mode, and paintBoard uses that to choose between the one-symbol
   * layout and the sum layout.
   */
  private int[] selected = new int[2]; // currently selected symbols
  private String[] lines;
  /**
   * This is the bar's bottom edge, and it differs from baseY only during the phase 2 slide.
   */
  private int barY;
  private int timer;
  private int pageIndex;
  /**
   * Bar fill in the range 0..256, clamped at the end of update; paintBar fills the full inner
   * width at 256.
   */
  private int progress;
  private int ticks;
  private int baseY;
  private int barHeight;
  private int barWidth;
  private int spread;
  private int bottomHeight;
  private int cellWidth;
  private int symbolHeight;
  private int phase;
  private int firstDelay;
  private int secondDelay;
  private int[] leftSymbols;
  private int[] rightSymbols;
  private String singleLabel;
  private String sumLabel;

  public SlotMachine(DCHead head) {
    super(head);
  }

  // Smooth step in 15-bit fixed point: maps 0..32768 to 0..32768 with eased ends.
  private static int easeInOut(int t) {
    t = (t << 1) - 32768;
    // The cubic peaks at 2/3 of the input range, so *3>>2 rescales it to a half-range of 16384.
    // Example: t=0 gives -32768 inside, then 16384 + (-32768 + 10922)*3>>2 = -1, and t=16384 gives
    // 16384.
    return 16384 + ((t - ((t * t >> 15) * t >> 15) / 3) * 3 >> 2);
  }

  /**
   * Registers the two images and reads the single and sum prompt texts by index; reset later wraps
   * one of them into lines.
   */
  public final void setupState() {
    DCHead.imageCount = imageIds.length;
    resourceIds = imageIds;

    hasBackdrop = true;
    transitionTime = 1000;
    this.singleLabel = GameScreen2.readString(139);
    this.sumLabel = GameScreen2.readString(140);
  }

  /**
   * Performs length swaps between two indices drawn independently, so a step may pick the same
   * slot twice and change nothing.
   */
  private void shuffle(int[] values) {
    int length = values.length;

    for(int i = 0; i < length; ++i) {
      int tRandomIndex1 = head.nextRandom(length);
      int tRandomIndex2 = head.nextRandom(length);
      int tOldValue = values[tRandomIndex1];
      values[tRandomIndex1] = values[tRandomIndex2];
      values[tRandomIndex2] = tOldValue;
    }
  }

  /**
   * Expands the first three counts into a list of symbol ids and shuffles it; for example, counts
   * {2,0,1} give some order of [0,0,2].
   */
  private int[] buildReel(int[] counts) {
    int count = 0;

    for(int i = 0; i < 3; ++i) {
      count += counts[i];
    }

    int[] list = new int[count];
    int index = 0;

    for(int i = 0; i < 3; ++i) {
      for(int j = 0; j < counts[i]; ++j) {
        list[index++] = i;
      }
    }

    shuffle(list);
    return list;
  }

  /**
   * Each phase tests timer after delta is subtracted, so a phase ends on the first frame that
   * takes timer below zero, and the overshoot is dropped when timer is set again.
   */
  public final void update(int frameDelta, int delta) {
    if(super.state == 11) {
      ticks += delta;
    }

    if(super.state == 12) {
      timer -= delta;
      switch(phase) {
        case 0:
          this.barY = this.baseY;
          // delta >> 1 refills the bar at half a unit per unit of delta, so an empty bar needs a
          // delta total of 512 to reach the 256 cap.
          this.progress += delta >> 1;

          if(timer < 0) {
            // Advancing the page here, before the transition, lets phase 2 build that page's reels
            // when it ends.
            ++this.pageIndex;

            if(this.pageIndex < this.reelData.length) {
              phase = 2;
              timer = 1300;
              break;
            }

            // The last page is done; phase 3 only drains the bar and never reads timer again.
            phase = 3;
            timer = 10000;
            this.holdTime = 800;
          }
          break;

        // Phase 1 shows the current page's removals, and after it phase 0 shows that page's
        // additions.
        case 1:
          barY = baseY;
          progress += delta >> 1;

          if(timer < 0) {
            phase = 0;
            timer = this.firstDelay;
          }

          break;
        case 2:
          // The bar drains while the bar slides out and refills while it slides back in.
          if(timer > 650) {
            progress -= delta >> 1;
          }
          else {
            progress += delta >> 1;
          }

          int easeValue = easeInOut(timer * 32768 / 1300);
          // The bar eases down by half of spread in the first half of the 1300 transition. At 650 it
          // jumps back up by spread, so it slides in from above and settles at baseY when timer
          // reaches 0.
          this.barY = this.baseY + (this.spread - (easeValue * this.spread >> 15)) - (timer > 650 ? 0 : this.spread);

          if(timer < 0) {
            // pageIndex was already advanced in phase 0, and phase 2 is only entered while it is
            // in range. The empty arrays act as a fallback.
            if(this.pageIndex < this.reelData.length) {
              this.leftSymbols = buildReel(this.reelData[this.pageIndex][0]);
              this.rightSymbols = buildReel(this.reelData[this.pageIndex][1]);
            }
            else {
              this.leftSymbols = new int[0];
              this.rightSymbols = new int[0];
            }

            phase = 1;
            timer = this.secondDelay;
          }
          break;

        case 3:
          progress -= delta >> 1;
      }

      if(progress > 256) {
        progress = 256;
      }

      if(progress < 0) {
        progress = 0;
      }
    }
  }

  /**
   * baseY puts the bar's bottom half a bar below the area centre, so the bar is centred
   * vertically. spread is twice the distance from the resting bar top to the area bottom, using
   * the bar height from before the symbol adjustment. With that height, baseY + spread/2 puts the
   * bar just below the area, and baseY - spread/2 puts its bottom at areaY.
   */
  private void layout() {
    this.barHeight = areaHeight * 6 / 15;
    this.barWidth = areaWidth >> 2;
    this.baseY = (areaHeight >> 1) + areaY + (this.barHeight >> 1);
    this.spread = 2 * (areaHeight - baseY + areaY + barHeight);
    this.bottomHeight = areaHeight >> 4;
    Image symbolStrip = images[0];
    // The strip holds three equal cells, so each cell is a third of its width.
    this.cellWidth = symbolStrip.getWidth() / 3;
    this.symbolHeight = symbolStrip.getHeight();
    if(this.symbolHeight > this.barHeight) {
      this.barHeight = this.symbolHeight;
    }
  }

  /**
   * The parameter indexes the symbol dimension; the loop walks the pages and carries that symbol's
   * running count. Each page removes at most the current count and adds at most enough to stay at
   * 9. Example: if nextRandom gives 2 added on page 0, then 1 removed and 3 added on page 1, the
   * count runs 2, 1, 4 and totals gets 4.
   */
  private void assignReel(int page) {
    int carry = 0;

    for(int index = 0; index < this.reelData.length; ++index) {
      int taken = Math.min(carry, head.nextRandom(this.remainingCounts[index][1]));
      this.remainingCounts[index][1] -= taken;
      int remaining = carry - taken;
      int placed = Math.min(9 - remaining, head.nextRandom(this.remainingCounts[index][0]));
      this.remainingCounts[index][0] -= placed;
      carry = remaining + placed;
      this.reelData[index][0][page] = placed;
      this.reelData[index][1][page] = taken;
    }

    this.totals[page] = carry;
  }

  public final void prepareNextRound() {
    for(int pass = 0; pass < 1; ++pass) {
      reset();
    }
  }

  /**
   * Sums one symbol's additions over all pages; a result of 0 means that symbol never appears on
   * screen.
   */
  private int countSymbols(int page) {
    int sum = 0;
    int length = reelData.length;

    for(int index = 0; index < length; ++index) {
      sum += reelData[index][0][page];
    }

    return sum;
  }

  /**
   * A difficulty below 3 gives two pages and two symbols with a single-count question; otherwise
   * there are three of each and the question is the sum of two counts.
   */
  private void reset() {
    this.roundScore = 10;
    int pageCount = 3;
    int reelCount = 3;
    int sumMode = 1;
    if(difficulty < 3) {
      pageCount = 2;
      reelCount = 2;
      sumMode = 0;
    }

    this.totals[0] = -1;
    this.totals[1] = -1;
    this.totals[2] = -1;
    this.reelData = new int[pageCount][2][3];
    this.remainingCounts = new int[pageCount][2];
    for(int i = 0; i < pageCount; ++i) {
      this.remainingCounts[i][0] = 4;
      this.remainingCounts[i][1] = 3;
    }
    // A random starting symbol means a different symbol draws first from each page's shared pools.
    int start = head.nextRandom(reelCount);
    for(int i = 0; i < reelCount; ++i) {
      assignReel((start + i) % reelCount);
    }
    layout();
    pageIndex = 0;
    leftSymbols = buildReel(reelData[pageIndex][0]);
    rightSymbols = buildReel(reelData[pageIndex][1]);
    ticks = 0;
    // Only the last symbol that has no additions is kept. The question then starts at the next
    // symbol, so neither the single symbol nor the three-symbol pair includes it.
    int emptyReel = -1;
    for(int reel = 0; reel < reelCount; ++reel) {
      if(this.countSymbols(reel) == 0) {
        emptyReel = reel;
      }
    }

    int pick = head.nextRandom(reelCount);
    if(emptyReel != -1) {
      pick = (emptyReel + 1) % reelCount;
    }

    selected[0] = pick;
    String sLabel;
    // Example: totals {3,5,2} with pick 1 give selected {1,2} and the answer "7".
    if(sumMode != 0) {
      sLabel = this.sumLabel;
      selected[1] = (pick + 1) % reelCount;
      expectedAnswer = new StringBuffer().append("").append(totals[selected[0]] + totals[selected[1]]).toString();
    }
    else {
      sLabel = this.singleLabel;
      selected[1] = -1;
      expectedAnswer = new StringBuffer().append("").append(totals[selected[0]]).toString();
    }

    lines = TextWrapper.wrap(sLabel, head.mediumFont, areaWidth);
    int capped = Math.min(this.difficulty, 16);
    this.firstDelay = 2600 - capped * 81;
    this.secondDelay = 1700 - capped * 53;
    // Example for 3 pages at difficulty 16: 3*1304 + 2*(852+1300) + 800 = 9016. This matches phase
    // 0 per page, a 1300 transition plus phase 1 between pages, and the final holdTime of 800.
    this.timeLimit = pageCount * this.firstDelay + (pageCount - 1) * (this.secondDelay + 1300) + 800;
    // The round opens on page 0's additions with a full bar.
    this.phase = 0;
    this.timer = this.firstDelay;
    this.progress = 256;
  }

  public final void onAnswerChanged(boolean right) {
  }

  /**
   * In phase 0, startX runs from -cellWidth*count when timer equals firstDelay to halfWidth at 0.
   * The added symbols therefore move right through the left half and vanish at the centre clip.
   * Phase 1 does the same in the right half, so removed symbols come out of the centre and leave
   * at the right edge.
   */
  public final void paintIntro(Graphics g) {
    paintBar(g, barY, progress);
    int halfWidth = areaWidth >> 1;
    if(this.phase == 0) {
        int clipLeft = areaX;
        int clipRight = areaX + (areaWidth >> 1);
        int startX = halfWidth - this.timer * (halfWidth + cellWidth * this.leftSymbols.length) / this.firstDelay;
        for(int index = 0; index < this.leftSymbols.length; ++index) {
            paintSymbol(g, areaX + startX + cellWidth * index, barY, this.leftSymbols[index], clipLeft, clipRight);
        }
    }

    if(this.phase == 1) {
        int clipLeft = areaX + (areaWidth >> 1);
        int clipRight = areaX + areaWidth;
        int startX = halfWidth - this.timer * (halfWidth + cellWidth * this.rightSymbols.length) / this.secondDelay;
        for(int index = 0; index < this.rightSymbols.length; ++index) {
            paintSymbol(g, areaX + (areaWidth >> 1) + startX + cellWidth * index, barY, this.rightSymbols[index], clipLeft, clipRight);
        }
    }

    // A strip bottomHeight tall is drawn from the bar's bottom edge, clipped to the area, and then
    // the clip is reset to the full screen.
    g.setClip(areaX, areaY, areaWidth, areaHeight);
    g.setColor(1010581);
    g.fillRect(areaX, barY, areaWidth, bottomHeight);
    g.setClip(0, 0, GameScreen2.screenWidth(), GameScreen2.screenHeight());
  }

  public final void paintOverlay(Graphics g) {
  }

  /**
   * In sum mode the symbols sit one cell left and one cell right of centre, with "+" between them
   * and "=" two cells right; otherwise one symbol is centred. Anchor 17 is TOP|HCENTER.
   */
  public final void paintBoard(Graphics g) {
    int centerX = areaX + (areaWidth >> 1);
    int centerY = areaY + (areaHeight >> 1);
    Font font = head.mediumFont;
    g.setColor(0);
    g.setFont(font);
    if(this.selected[1] != -1) {
      g.drawString("+", centerX, centerY, 17);
      g.drawString("=", centerX + 2 * cellWidth, centerY, 17);
      paintSymbol(g, centerX - (cellWidth >> 1) - cellWidth, centerY + (this.symbolHeight >> 1), this.selected[0], areaX, areaX + areaWidth);
      paintSymbol(g, centerX - (cellWidth >> 1) + cellWidth, centerY + (this.symbolHeight >> 1), this.selected[1], areaX, areaX + areaWidth);
    }
    else {
      paintSymbol(g, centerX - (cellWidth >> 1), centerY + (this.symbolHeight >> 1), this.selected[0], areaX, areaX + areaWidth);
    }

    g.setClip(areaX, areaY, areaWidth, areaHeight);
    int labelY = centerY + (this.symbolHeight >> 1) + 2;
    if(input.length() > 0) {
      // The number sheet is five glyphs wide, so a tenth of it is half a glyph.
      int halfGlyphWidth = images[1].getWidth() / 10;
      drawNumeral(g, parseNumber(input), images[1], centerX - halfGlyphWidth, labelY);
    }

    int textY = areaY + 2 + 0;
    // Wrapped label lines cycle roughly once per 1024 ticks, which accumulate only in state 11.
    int lineIndex = (ticks >> 10) % lines.length;
    g.drawString(this.lines[lineIndex], centerX, textY, 17);
    g.setClip(0, 0, GameScreen2.screenWidth(), GameScreen2.screenHeight());
  }

  /**
   * Draws a framed bar whose bottom edge is at bottom, then a dark fill centred on it; an amount
   * of 128 covers half the inner width.
   */
  private void paintBar(Graphics g, int bottom, int amount) {
    int halfWidth = barWidth >> 1;
    int h = barHeight;
    int centerX = areaX + (areaWidth >> 1);
    g.setColor(6863584);
    g.fillRect(centerX - halfWidth - 2, bottom - 2 - h, halfWidth * 2 + 4, h + 2);
    g.setColor(10084351);
    g.fillRect(centerX - halfWidth, bottom - h, halfWidth * 2, h);
    g.setColor(1010581);
    g.drawRect(centerX - halfWidth, bottom - h, halfWidth * 2, h);
    g.drawRect(centerX - halfWidth - 2, bottom - 2 - h, halfWidth * 2 + 4, h + 2);
    int fill = halfWidth * amount >> 8;
    g.setColor(606297);
    g.fillRect(centerX - fill, bottom - h, fill * 2, h);
  }

  /**
   * Bottom-aligns one cell at rowY and narrows the clip to the part between clipLeft and
   * clipRight. It then shifts the strip left so only cell symbol%3 shows, and a cell clipped to
   * zero width draws nothing. Anchor 20 is TOP|LEFT, and the clip is left set for the caller to
   * reset.
   */
  private void paintSymbol(Graphics g, int x, int rowY, int symbol, int clipLeft, int clipRight) {
    int drawY = rowY - symbolHeight;
    int left = x;
    int right = x + cellWidth;

    if(left < clipLeft) {
        left = clipLeft;
    }

    if(left > clipRight) {
        left = clipRight;
    }

    if(right < clipLeft) {
        right = clipLeft;
    }

    if(right > clipRight) {
        right = clipRight;
    }

    if(right != left) {
        g.setClip(left, drawY, right - left, symbolHeight);
        int imgX = x - symbol % 3 * cellWidth;
        g.drawImage(images[0], imgX, drawY, 20);
    }
  }
}
