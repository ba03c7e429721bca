/*
 * Shows a splash sequence while a background thread counts stage down from 7 to 0, one step every
 * 500 ms. It loads log0 at stage 6 and log1 at stage 3. A key press shortens the countdown, and
 * hideNotify/showNotify freeze and resume it. When the countdown ends it loads log2, repaints
 * once, and hands control to GameMID.showScreen.
 */
package Love;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas
    extends FullCanvas
    implements Runnable {

    private Thread loader = null;
    private Image splash;
    /**
     * Counts down from 7; paint shows the key prompt while it is above 0 and the loading text once
     * it is 0.
     */
    private int stage;
    private boolean paused;

    public LoadingCanvas() {
        this.splash = null;
        this.stage = 7;
        this.paused = false;
        byte[] tone = {2, 74, 58, 64, 4, 0, 25, 24, -125, 69, 56, -124,
            -111, 42, 14, 48, -45, 12, -108, -30, 13, 0, 0};
        new Sound(tone, 1);
        this.loader = new Thread(this);
        this.loader.start();
    }

    protected final void hideNotify() {
        this.paused = true;
	}

    protected final void keyPressed(int keyCode) {
        // Setting stage to 1 makes the next loop pass drop it to 0 and exit, so the countdown ends
        // after one more 500 ms step; pressed at stage 5 this also skips loading log1.
        if (this.stage > 1) {
            this.stage = 1;
        }
    }

    protected final void paint(Graphics g) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Nothing is painted until the first image loads, which happens on the pass that lowers
        // stage to 6.
        if (this.splash != null) {
            g.setColor(16777215);
            g.fillRect(0, 0, width, height);
            if (this.splash != null) {
                g.drawImage(this.splash, width / 2, height / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
            }
            g.setFont(Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(0);
            if (this.stage > 0) {
                g.drawString("按任意键进入", 8, height - 2,
                    Graphics.LEFT | Graphics.BOTTOM);
            }
            if (this.stage == 0) {
                g.setColor(0);
                g.drawString("正在装载游戏...", 8, height - 18,
                    Graphics.LEFT | Graphics.BOTTOM);
            }
        }
	}

    public final void run() {
        while (this.stage > 0) {
            // While the canvas is hidden the thread polls every 10 ms without lowering stage, so
            // the countdown resumes where it stopped.
            if (this.paused) {
               try {
                  Thread.sleep(10);
                  continue;
               }
               catch (Exception e) {
               }
            }//end if

            try {
								// Decrementing before the checks means the first pass, 7 to 6,
								// loads log0, and the fourth pass, 4 to 3, loads log1.
								this.stage--;
								if (this.stage == 6) {
                    try {
                        this.splash = Image.createImage("/log0.png");
                    }
                    catch (Exception e) {
                        // empty;
                    }
								}

                if (this.stage == 3) {
                    try {
                        this.splash = Image.createImage("/log1.png");
                    }
                    catch (Exception e) {
                        // empty;
                    }
                }

								this.repaint();
								this.serviceRepaints();
								Thread.sleep(500);
            }
            catch (Exception e) {
            }
        }

    	// The loop has left stage at 0, so this repaint draws log2 under the loading message
    	// before the game screen takes over.
    	try {
            this.splash = Image.createImage("/log2.png");
    	}
    	catch (Exception e) {
            //empty;
    	}

    	this.repaint();
    	this.serviceRepaints();
			GameMID.showScreen( -1);
    	this.loader = null;
    	this.splash = null;
    }

    protected final void showNotify() {
        this.paused = false;
    }
}//end class LoadingCanvas
