/*
 * Runs the whole MIDlet inside one headless MicroEmulator and checks it through the display and
 * through reflection on private fields. The ordered tests share the static game canvas that the
 * first test captures, so each later test depends on the ones before it. The tests cover the
 * loading screen giving way to the game, the loading countdown holding while hidden, and dialogue
 * layout on a separate TextDialog. The last test pages through the opening dialogue until the game
 * quits.
 */
package Love;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game as the host runs it: one MicroEmulator in this JVM, the tests in order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
    /**
     * Set by the first test and used by every later one, so if that test fails, the rest fail with
     * it.
     */
    static CampusLoveCanvas game;

    @BeforeAll
    static void launch() {
        System.setProperty("java.awt.headless", "true");
        // Loading the MIDlet with the system class loader lets the test share the game's classes,
        // so static fields like screenWidth and casts to CampusLoveCanvas refer to the same
        // classes the game uses.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Love.GameMID"});
    }

    /**
     * getDeclaredField searches only the owner's own class, not its superclasses; reflective
     * failures become unchecked so lambdas can call this.
     */
    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String line(TextDialog dialog, int index) {
        return ((StringBuffer[]) field(dialog, "lines"))[index].toString();
    }

    static void turnTo(TextDialog dialog, int page) {
        // Presses key -2 until pageIndex reaches page or the dialog finishes, capped at 10 presses
        // so a dialog that ignores the key cannot hang the test.
        for (int i = 0; i < 10 && (Integer) field(dialog, "pageIndex") < page && !dialog.isFinished(); i++) {
            dialog.handleKey(-2);
        }
    }

    static void press(int keyCode) {
        // The key goes through the host display, so it reaches whatever displayable is current, as
        // a real key press would.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    }

    static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and returns true as soon as the condition holds, and false only once
        // the deadline has passed with it still false.
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    static boolean shown(Class<?> type, long millis) throws InterruptedException {
        return within(millis, () -> type.isInstance(GameMID.getDisplay().getCurrent()));
    }

    @Test
    @Order(1)
    void launchShowsTheLoadingScreenAndAnyKeyOpensTheGame() throws Exception {
        assertTrue(shown(LoadingCanvas.class, 1000));
        press('1');
        // The countdown alone lasts 3.5 s.
        assertTrue(shown(CampusLoveCanvas.class, 1500));
        game = (CampusLoveCanvas) GameMID.getDisplay().getCurrent();
        assertEquals(176, CampusLoveCanvas.screenWidth);
        assertEquals(220, CampusLoveCanvas.screenHeight);

        MIDletAccess host = MIDletBridge.getMIDletAccess();
        // A pause and restart must leave the game canvas current rather than bringing back the
        // loading screen.
        host.pauseApp();
        host.startApp();
        assertSame(game, GameMID.getDisplay().getCurrent());
    }

    @Test
    @Order(2)
    void hiddenLoadingScreenHoldsItsCountdown() throws Exception {
        LoadingCanvas loading = new LoadingCanvas();
        Display display = GameMID.getDisplay();
        display.setCurrent(loading);
        assertTrue(shown(LoadingCanvas.class, 1000));
        display.setCurrent(game);
        assertTrue(shown(CampusLoveCanvas.class, 1000));
        Thread.sleep(600);
        int held = (Integer) field(loading, "stage");
        // The stage sampled after 600 ms must not change over the next 1200 ms, showing the
        // countdown is held while the screen is hidden.
        Thread.sleep(1200);
        assertEquals(held, field(loading, "stage"));
        assertTrue(held > 0);

        display.setCurrent(loading);
        // Once shown again the stage falls below the held value, and the loader thread then
        // finishes and returns the display to the game.
        assertTrue(within(1000, () -> (Integer) field(loading, "stage") < held));
        assertTrue(within(4000, () -> field(loading, "loader") == null && game == display.getCurrent()));
    }

    @Test
    @Order(3)
    void dialogueBoxSetsTheSpeakerKeepsTagsAndWrapsTheRestToTheNextKey() throws Exception {
        TextDialog dialog = new TextDialog(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), game);
        String text = "一二三四五六七八九十".repeat(10);
        // play blocks until the last page is dismissed, so it runs on its own thread while the
        // test turns pages.
        Thread player = new Thread(() -> dialog.play(new String[] {text, "[F][B]" + text, text}, 0));
        player.start();
        assertTrue(within(1000, () -> field(dialog, "lines") != null));
        Thread.sleep(100);
        // Without a portrait margin, this many characters fit on one line.
        int wide = line(dialog, 0).length();
        turnTo(dialog, 1);

        // [F] is portrait 3 with the 48 px margin; [B] stays in the line and takes no width.
        assertEquals((byte) 3, field(dialog, "speakerIndex"));
        assertEquals(48, field(dialog, "portraitOffset"));
        int wrap = line(dialog, 1).length();
        assertTrue(wrap < wide);
        // The 48 px margin leaves room for only wrap characters, and the kept [B] tag adds none of
        // its own width.
        assertEquals("[B]" + text.substring(0, wrap), line(dialog, 0));
        assertEquals(text.substring(wrap, 2 * wrap), line(dialog, 1));
        // The rest of the page is laid out on the next key, keeping the speaker.
        dialog.handleKey('5');
        assertEquals(text.substring(2 * wrap, 3 * wrap), line(dialog, 0));
        assertEquals((byte) 3, field(dialog, "speakerIndex"));

        // A page with no speaker tag has no portrait and no margin.
        turnTo(dialog, 2);
        assertEquals((byte) -1, field(dialog, "speakerIndex"));
        assertEquals(0, field(dialog, "portraitOffset"));
        turnTo(dialog, 3);
        assertTrue(dialog.isFinished());
        player.join(1000);
        assertFalse(player.isAlive());
    }

    @Test
    @Order(4)
    void keysPageThroughTheOpeningDialogueAndItsEndQuits() throws Exception {
        TextDialog dialog = (TextDialog) field(game, "dialog");
        assertEquals(3, game.state);
        // Each of these keys lays out the next part or page; key 1 does nothing.
        int[] keys = {'5', '1', '8', -2, -7};
        for (int i = 0; i < keys.length; i++) {
            Object before = field(dialog, "lines");
            press(keys[i]);
            // Key '1' leaves lines unchanged, so within times out after 500 ms and returns false,
            // matching keys[i] != '1'.
            assertEquals(keys[i] != '1', within(500, () -> field(dialog, "lines") != before));
            Thread.sleep(100);
        }
        for (int i = 0; i < 10 && !dialog.isFinished(); i++) {
            press('5');
            Thread.sleep(200);
        }
        // After the last page, run calls GameMID.quit, so the current MIDlet is no longer a
        // GameMID.
        assertTrue(within(1000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMID)));
    }
}
