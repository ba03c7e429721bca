package Love;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CampusLoveCanvas
    extends FullCanvas
    implements Runnable {

    static int screenWidth;
    static int screenHeight;

    // The opening dialogue, in the tags that TextDialog reads.
    private static final String[] OPENING = {
        "[C]终于到了！这就是我要读四年的大学校园。",
        "[D]新同学你好！宿舍在东边，食堂在图书馆后面，报到处在大门左边那栋楼，领了钥匙和课表以后，记得先去教室看看，晚上七点还有班会。",
        "[E]我叫[B]林小雨[A]，是你的同班同学，以后请多关照！",
        "开学第一天，就这样开始了……"};

    int state;
    int frame;
    private int keyCode;
    private Image faces;
    private TextDialog dialog;
    private Thread player = null;

    public CampusLoveCanvas(GameMID midlet) {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        try {
            // One strip of 23 square portraits, [C] to [Y].
            this.faces = Image.createImage("/face.png");
        }
        catch (Exception e) {
            // empty;
        }
        this.dialog = new TextDialog(Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL), this);
        this.player = new Thread(this);
        this.player.start();
    }

    protected final void keyPressed(int keyCode) {
        this.keyCode = keyCode;
    }

    final int consumeKeyPress() {
        int key = this.keyCode;
        this.keyCode = 0;
        return key;
    }

    final void clearInputFlags() {
        this.keyCode = 0;
    }

    final void drawSpriteFromTable(Graphics g, int index, int table, int x,
                                   int y, int frame) {
        int size = this.faces.getHeight();
        g.drawRegion(this.faces, index * size, 0, size, size,
            Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    // The marker that tells there is more: a small white triangle pointing down at (x, y).
    final void drawFrame(Graphics g, int index, int x, int y, int size) {
        g.setColor(16777215);
        g.fillTriangle(x - size, y - size, x + size, y - size, x, y);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.dialog.render(g);
    }

    public final void run() {
        // State 3 while the opening dialogue plays; play returns once its last page is dismissed.
        this.state = 3;
        this.dialog.play(OPENING, 0);
        this.player = null;
        GameMID.quit();
    }
}//end class CampusLoveCanvas
