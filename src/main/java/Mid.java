/*
 * Serves as the MIDlet entry point. The constructor stores the instance in ins and shows a new
 * GameCanvas, and start and pause events are forwarded to BaseScreen.current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Mid extends MIDlet {

    public static Mid ins;

    public Mid() {
        ins = this;
        Display.getDisplay(this).setCurrent(new GameCanvas());
    }

    public void startApp() throws MIDletStateChangeException {
        BaseScreen.current.showNotify();
    }

    public void pauseApp() {
        BaseScreen.current.hideNotify();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        notifyDestroyed();
    }
}
