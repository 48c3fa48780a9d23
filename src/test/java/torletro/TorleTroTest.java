/*
 * Checks that both splash counters reach 30 before the menu, and that six downs and fire select
 * exit, which destroys the MIDlet. The key is only pressed, never released.
 */
package torletro;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TorleTroTest {
    @Test
    public void startsWithTheSplashesThenTheMenuWhoseExitEndsTheMidlet() throws Exception {
        Phone.start();
        assertEquals(30, Phone.state.splash1Ticks);
        assertEquals(30, Phone.state.splash2Ticks);

        Phone.press(Canvas.DOWN, 6);
        Phone.display().keyPressed(Phone.canvas.getKeyCode(Canvas.FIRE));
        Phone.await("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
