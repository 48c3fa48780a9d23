/*
 * Checks which of the three players runs on each screen, and that the game keeps playing when a
 * player is null.
 */
package torletro;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    // the sounds that play, seen between two frames
    private static String playing() throws InterruptedException {
        GameState state = Phone.state;
        StringBuffer names = new StringBuffer();
        Phone.serially(() -> {
            names.append(state.menuMusic.getState() == Player.STARTED ? "menu " : "");
            names.append(state.gameMusic.getState() == Player.STARTED ? "game " : "");
            names.append(state.ladderSound.getState() == Player.STARTED ? "ladder " : "");
        });
        return names.toString().trim();
    }

    @Test
    public void theMusicFollowsTheScreenAndTheSoundButtonTurnsItOffAndOn() throws Exception {
        Phone.start();
        Phone.frame();
        assertEquals("menu", playing());
        Phone.touch(190, 200);
        assertEquals("game", playing());

        // Pause, then the pause screen's way to the menu, then the sound button at (190, 320)
        // turns all sound off. Three downs and fire turn it back on.
        Phone.touch(750, 20);
        Phone.touch(80, 450);
        Phone.touch(190, 320);
        assertEquals("", playing());
        Phone.press(Canvas.DOWN, 3);
        Phone.fire();
        assertEquals("menu", playing());
    }

    @Test
    public void aSoundThatTheDeviceCouldNotMakeLeavesTheGamePlaying() throws Exception {
        Phone.start();
        GameState state = Phone.state;
        Player gameMusic = state.gameMusic;
        // With gameMusic null, as when the device could not make it, a new game must still move
        // the token. The finally block restores the player and leaves through the pause screen to
        // the menu.
        Phone.serially(() -> state.gameMusic = null);
        try {
            Phone.newGame();
            Phone.fire();
            Phone.await("the player's move", () -> state.playerX > 40);
        } finally {
            Phone.serially(() -> {
                state.gameMusic = gameMusic;
                GameState.screen = 7;
            });
            Phone.press(Phone.LEFT_SOFT);
        }
    }
}
