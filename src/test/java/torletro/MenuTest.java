/*
 * Checks the main menu by key and by touch: each way opens a screen, and the right soft key or the
 * touch at (720, 450) returns to the menu, screen 3.
 */
package torletro;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {
    @Test
    public void arrowsAndFireOpenEachScreenAndTheRightSoftKeyComesBack() throws Exception {
        Phone.start();
        // Each pair is a number of down presses and the screen that fire then opens: 10 best
        // score, 6 help, 5 scores.
        int[][] selectionScreens = {{2, 10}, {4, 6}, {5, 5}};
        for (int[] selectionScreen : selectionScreens) {
            Phone.press(Canvas.DOWN, selectionScreen[0]);
            Phone.fire();
            assertEquals(selectionScreen[1], GameState.screen);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(3, GameState.screen);
        }

        // Down then up leaves the selection at 6. Right moves it to 1, which fire turns into the
        // game.
        Phone.press(Canvas.DOWN, 1);
        Phone.press(Canvas.UP, 1);
        assertEquals(6, Phone.state.selection);
        Phone.press(Canvas.RIGHT, 1);
        assertEquals(1, Phone.state.selection);
        Phone.fire();
        assertEquals(4, GameState.screen);
    }

    @Test
    public void eachButtonOpensItsScreenAndTheBottomRightButtonComesBack() throws Exception {
        Phone.start();
        // Each triple is a touch point and the screen it opens.
        int[][] buttonScreens = {{440, 200, 10}, {440, 320, 6}, {690, 200, 5}};
        for (int[] buttonScreen : buttonScreens) {
            Phone.touch(buttonScreen[0], buttonScreen[1]);
            assertEquals(buttonScreen[2], GameState.screen);
            Phone.touch(720, 450);
            assertEquals(3, GameState.screen);
        }
    }
}
