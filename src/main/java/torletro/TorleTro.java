/*
 * Starts the game once. The first startApp creates the canvas, shows it and runs it on a new
 * thread, which requires GameCanvas to be Runnable. Later startApp calls do nothing, and so do
 * pauseApp and destroyApp.
 */
package torletro;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class TorleTro extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
