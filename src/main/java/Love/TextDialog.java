/*
 * Shows paged dialogue in a box at the bottom of CampusLoveCanvas. play blocks its caller: it lays
 * out the first page, then loops, feeding each pending key to handleKey and repainting every 50 ms
 * until finished is set. layoutLines wraps the current page, starting at charIndex, into at most
 * maxLines StringBuffers. It consumes speaker tags "[C]" to "[Y]" and copies other three-character
 * tags through, and render treats those copied tags as colour switches. handleKey either continues
 * the page, moves to the next one, or clears everything, and all three share charIndex, pageIndex
 * and lines.
 */
package Love;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextDialog {
  private byte speakerIndex;
  private String[] pages;
  private boolean finished;
  /**
   * Horizontal shift applied to every drawn character; it starts one screen width to the left and
   * play sets it to 0.
   */
  private int scrollX;
  /**
   * Position in the current page where the next layout resumes; it equals pageLength once the
   * whole page has been shown.
   */
  private int charIndex;
  private int pageIndex;
  private int pageCount;
  private int pageLength;
  private int originX;
  private int originY;
  private int width;
  private int boxHeight;
  private int lineHeight;
  private int baselineOffset;
  private int portraitOffset;
  private int padding;
  private int maxLines;
  private StringBuffer[] lines;
  private Font font;
  private CampusLoveCanvas canvas;
  /**
   * Text colours as RGB triples, chosen by the tag letter: "[A]" gives index 0, "[B]" gives index
   * 1.
   */
  private short[][] colors = {
      {255, 255, 255}, {255, 255, 0}};

  public TextDialog(Font font, CampusLoveCanvas canvas) {
    this.speakerIndex = -1;
    this.pages = null;
    this.finished = true;
    this.baselineOffset = 6;
    this.padding = 4;
    this.width = CampusLoveCanvas.screenWidth - this.padding;
    this.boxHeight = CampusLoveCanvas.screenHeight / 3;
    this.portraitOffset = 48;
    this.lineHeight = 0;
    this.originX = 0;
    this.originY = 0;
    this.charIndex = 0;
    this.pageLength = 0;
    this.maxLines = 0;
    this.lines = null;
    this.pageIndex = 0;
    this.pageCount = 0;

      this.scrollX = -CampusLoveCanvas.screenWidth;
      this.canvas = canvas;
      this.font = font;
      // Worked example with a 12-pixel font: lineHeight 14, boxHeight 42, maxLines (42 - 8) / 14 =
      // 2, and originX 4 + 4 / 2 = 6.
      this.lineHeight = (this.font.getHeight() + 2);
      this.boxHeight = (this.lineHeight * 3);
      this.originX = (this.padding + (CampusLoveCanvas.screenWidth -
                                      this.width) / 2);
      this.originY = (CampusLoveCanvas.screenHeight - this.boxHeight -
                      this.padding / 2 + 2);
      this.maxLines = ( (this.boxHeight - this.padding * 2) /
                       this.lineHeight);
    }

    final void drawShadowedChar(Graphics g, char c, int x, int y,
                                int shadowColor,
                                int textColor, int anchor) {
    g.setColor(shadowColor);
    g.drawChar(c, x + 1, y + 1, anchor);
    g.setColor(textColor);
    g.drawChar(c, x, y, anchor);
  }

  final void render(Graphics g) {
    if (this.lines != null &&
        this.pages != null) {

        g.setFont(this.font);
        g.setColor(5928618);
        int y = CampusLoveCanvas.screenHeight - 74;
        // The tall backing band is filled only while the canvas state is between 3 and 6.
        if ((this.canvas.state >= 3) &&
            (this.canvas.state <= 6)) {
          g.fillRect(0, y,
                     CampusLoveCanvas.screenWidth,
                     CampusLoveCanvas.screenHeight);
        }

        y = CampusLoveCanvas.screenHeight - 39;
        g.setColor(0);
        // The box is lineHeight * 2 + 4 high, room for two lines.
        g.fillRect(3, y,
                   CampusLoveCanvas.screenWidth - 6,
                   this.lineHeight * 2 + 4);
        g.setColor(5824972);
        g.drawRect(3, y,
                   CampusLoveCanvas.screenWidth - 6,
                   this.lineHeight * 2 + 4);
        g.setColor(11272179);
        g.drawRect(2, y - 1,
                   CampusLoveCanvas.screenWidth -
                   this.padding,
                   this.lineHeight * 2 + 4 +
                   2);
        // originY is recomputed from the box on every render, so the value set in the constructor
        // is only an initial one.
        this.originY = (y - 2 - 1);
        if (this.speakerIndex != -1) {
          this.canvas.drawSpriteFromTable(g, this.speakerIndex, 1, 22,
                                          CampusLoveCanvas.screenHeight - 27,
                                          canvas.frame);
        }

        // The colour resets to index 0 at the start of each render but carries over from one line
        // to the next within it.
        int currentColor = 0;
        g.setColor(this.colors[currentColor][0],
                   this.colors[currentColor][1],
                   this.colors[currentColor][2]);
        for (int i = 0; i < this.lines.length; i++) {
          int x = this.originX + this.padding +
                  this.portraitOffset;
          String text = this.lines[i].toString();
          char ch;
          for (int n = 0; n < text.length(); n++) {
            // "[A]", "[B]", ... switches the text colour
            if ( (text.charAt(n) == '[') &&
                (text.charAt(n + 2) == ']')) {

                currentColor = text.charAt(n + 1) -
                    'A';
                // A tag letter past the table, such as "[Z]", falls back to colour 0.
                if (currentColor > this.colors.length - 1) {
                  currentColor = 0;
              }
              g.setColor(this.colors[currentColor][0],
                         this.colors[currentColor][1],
                         this.colors[currentColor][2]);
              // Together with the loop's own increment this skips the whole three-character tag,
              // so tags take no width.
              n += 2;
            }
            else {
              ch = text.charAt(n);

            	// The shadow is black, one pixel right and down; the text takes the current colour.
            	drawShadowedChar(g, ch, x + this.scrollX,
                               (this.originY + this.lineHeight * i) +
                               this.baselineOffset,
                               0,
                               (this.colors[currentColor][0] << 16) +
                               (this.colors[currentColor][1] << 8) +
                               this.colors[currentColor][2],
                               Graphics.TOP | Graphics.LEFT);
              // The pen advances by the font's width for each character, so proportional fonts
              // line up.
              x += this.font.charWidth(ch);
            }
          }

        }

        // The y value alternates by one pixel as canvas.frame goes from even to odd.
        this.canvas.drawFrame(g, 2, this.width - this.padding - 2,
                              CampusLoveCanvas.screenHeight -
                              this.baselineOffset -
                              2 - canvas.frame % 2,
                              4);
    }
  }

  final boolean isFinished() {
    return this.finished;
  }

  final void handleKey(int keyCode) {
    // Only '5', '8' and the key codes -7 and -2 advance the dialogue; any other code is ignored.
    if ((keyCode == '5') ||
        (keyCode == -7) ||
        (keyCode == '8') ||
        (keyCode == -2)) {

      // Text is still left on this page, so layout continues from charIndex and the speaker is
      // kept.
      if (this.charIndex < this.pageLength) {
        layoutLines(false);
      }
      else if (this.pageIndex < this.pageCount - 1) {
          this.pageIndex++;
        this.pageLength = this.pages[this.pageIndex].length();
        this.charIndex = 0;
        layoutLines(true);

      }
      else {
        if (this.lines != null) {
          for (int i = 0; i < this.lines.length; i++) {
            this.lines[i] = null;
          }
          this.lines = null;
        }
        System.out.println("over");
        this.pages = null;
        this.finished = true;
      }

      this.canvas.repaint();
      this.canvas.serviceRepaints();
    }
  }

  final void layoutLines(boolean reload) {
    if (this.lines != null) {
      for (int i = 0; i < this.lines.length; i++) {
        this.lines[i] = null;
      }
      this.lines = null;
    }

      this.lines = new StringBuffer[this.maxLines];
      for (int i = 0; i < this.maxLines; i++) {
        this.lines[i] = new StringBuffer();
      }

      // A page that opens with a speaker tag, such as "[D]...", gets speakerIndex 1 and reserves
      // 48 pixels for the portrait; any other page draws text from the left edge.
      if ( (this.pages[this.pageIndex].charAt(1) > 'B') &&
          (this.pages[this.pageIndex].charAt(1) < 'Z')) {

          this.speakerIndex = (byte) (this.pages[this.pageIndex].charAt(1) -
                                      'C');
          this.portraitOffset = 48;
      }
      else {
         this.portraitOffset = 0;
      }

      int pageLen = this.pages[this.pageIndex].length();
      int x = 0;
      int line = 0;
      int xOffset = 8;
      // On a new page the speaker is cleared here and then set again when the loop scans the tag
      // at charIndex 0. When continuing a page, the tag has already been passed, so the value from
      // charAt(1) stays.
      if (reload) {
        this.speakerIndex = -1;
      }

      while (this.charIndex < pageLen) {
      // "[C]".."[Y]" selects the speaker portrait, other "[X]" tags are kept as colour codes
      if ( (this.pages[this.pageIndex].charAt(this.charIndex) == '[') &&
          (this.pages[this.pageIndex].charAt(this.charIndex + 2) == ']')) {

          if ( (this.pages[this.pageIndex].charAt(this.charIndex + 1) > 'B') &&
              (this.pages[this.pageIndex].charAt(this.charIndex + 1) < 'Z')) {

              this.speakerIndex = (byte) (this.pages[this.pageIndex].charAt(this.charIndex +
                  1) - 'C');
            this.charIndex += 3;
          }
          else {
           // Non-speaker tags are copied whole, so render can read them as colour switches.
           for (x = 0; x < 3; x++) {
              char ch = this.pages[this.pageIndex].charAt(this.charIndex);
              this.lines[line].append(ch);
              this.charIndex++;
            }
          }
        }
        else {
          // Wrapping moves to the next line without consuming a character. Returning when the
          // lines are full leaves charIndex at the first unshown character for the next key press.
          if (xOffset > this.width - this.padding * 2 -
              this.portraitOffset - 4) {
            xOffset = 8;
            line++;
            if (line >= this.maxLines) {
              return;
            }
          }
          else {
            char ch = this.pages[this.pageIndex].charAt(this.charIndex);
            this.lines[line].append(ch);
            xOffset += this.font.charWidth(ch);
            this.charIndex++;
          }
        }
      }
  }

  final void play(String[] pages, int npc) {
      this.canvas.frame = 0;
      // Bringing scrollX from off-screen to 0 makes the text visible.
      this.scrollX = 0;
      this.finished = false;
      this.pages = pages;
      this.charIndex = 0;
      this.pageIndex = 0;
      this.pageCount = this.pages.length;
      this.pageLength = this.pages[this.pageIndex].length();
      layoutLines(true);
      while (true) {
          this.canvas.frame++;
          try {
              handleKey(this.canvas.consumeKeyPress());
              canvas.clearInputFlags();
              // Exceptions thrown during a pass are swallowed and the loop carries on, so play
              // returns only once handleKey sets finished.
              if (!this.finished) {
                  Thread.sleep(50);
                  this.canvas.repaint();
                  continue;
              }
              return;
          }
          catch (Exception e) {
          }
      }
  }
}
