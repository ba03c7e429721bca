/*
 * Acts as the MIDlet entry point: startApp runs a one-time launch check and then shows a single
 * LoadingCanvas. That canvas later calls showScreen, which creates the single CampusLoveCanvas on
 * first use and makes it current. The constructor stores the instance in a static field so that
 * the static helpers can reach the Display without a reference being passed.
 */
package Love;

import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMID
	extends MIDlet {

	  private static GameMID midlet = null;
	  private static LoadingCanvas loadingCanvas = null;
	  private static CampusLoveCanvas screen = null;

	  /**
	   * Keeps the launch check to the first startApp, so that a resume after a pause goes straight
	   * to startGame.
	   */
	  private static boolean isMasTrialStarted = false;

	  public GameMID() {
	    midlet = this;
	  }

	  protected void startApp() throws MIDletStateChangeException {
	      if (!isMasTrialStarted) {
	          // When this call returns true, startApp returns without setting the flag, so no
	          // canvas is shown and the check runs again on the next start.
	          if (TrialOnLaunches.expirationOnLaunches(this)) {
	              return;
	          }

	          isMasTrialStarted = true;
	          TrialOnLaunches.setIsCheckedExpiration();
	      }

	      startGame();
	}

	  public final void startGame() {
	    // Guarding on null keeps a resume from creating a second loader thread.
	    if (loadingCanvas == null) {
	      loadingCanvas = new LoadingCanvas();
	      Display.getDisplay(this).setCurrent(loadingCanvas);
	    }
	  }

	  static final Display getDisplay() {
	    return Display.getDisplay(midlet);
	  }

	  public final void pauseApp() {}

	  public final void destroyApp(boolean unconditional) {}

	  public static final void showScreen(int type) {
	    if (screen == null) {
	      screen = new CampusLoveCanvas(midlet);
	    }
	    Display.getDisplay(midlet).setCurrent(screen);
	  }

	  public static final void quit() {
	     midlet.notifyDestroyed();
	    midlet = null;

	  }
}
