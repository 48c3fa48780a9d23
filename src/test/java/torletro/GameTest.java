package torletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class GameTest {
    private static void turnEnds() throws InterruptedException {
        Phone.await("the end of the turn", () -> !Phone.state.playerRoundActive && !Phone.state.roundStartAnim
                && !Phone.state.opponentRoundAnim && !Phone.state.opponentRoundActive);
    }

    @Test
    public void aRollWalksThePlayerThenTheOpponentTakesItsTurn() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        Phone.fire();
        turnEnds();
        assertTrue(state.playerRoll >= 1 && state.playerRoll <= 5);
        assertEquals(40 + state.playerRoll * 50, state.playerX);
        assertEquals(1, state.playerScore);
        assertTrue(state.opponentRoll >= 1 && state.opponentRoll <= 4);
        assertEquals(40 + state.opponentRoll * 50, state.opponentX);
        assertEquals(1, state.opponentScore);

        Phone.touch(750, 460);
        turnEnds();
        assertEquals(2, state.playerScore);
    }

    @Test
    public void aMoveTurnsUpAtTheRowsEndAndStopsShortOfOvershooting100() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        // square 8 with a 4 rolled: to square 12, a row up
        Phone.serially(() -> {
            state.playerX = 440;
            state.playerStartX = 440;
            state.playerBase = 8;
            state.playerRoll = 4;
            state.playerRoundActive = true;
            state.playerMoving = true;
        });
        turnEnds();
        assertEquals(490, state.playerX);
        assertEquals(353, state.playerY);

        // square 97 with a 4 rolled: stays
        Phone.serially(() -> {
            state.playerX = 240;
            state.playerY = 17;
            state.playerSide = 1;
            state.playerStartX = 240;
            state.playerBase = 97;
            state.playerRoll = 4;
            state.playerRoundActive = true;
            state.playerRollActive = true;
            state.playerMoving = true;
        });
        turnEnds();
        assertEquals(240, state.playerX);
        assertEquals(4, GameState.screen);
    }

    @Test
    public void aLadderLiftsTheTokenAndASnakeDropsIt() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        Phone.serially(() -> {
            state.kind5 = 7;
            state.kind1 = 15;
        });
        Phone.frame();
        Phone.serially(() -> {
            state.playerX = 390;
            state.playerCanHit = true;
        });
        Phone.frame();
        assertEquals(25, state.playerValue);
        assertEquals(290, state.playerX);
        assertEquals(311, state.playerY);
        Phone.await("the ladder sound", () -> state.ladderSound.getState() == Player.STARTED);

        Phone.serially(() -> {
            state.playerX = 340;
            state.playerY = 353;
        });
        Phone.frame();
        assertEquals(1, state.playerValue);
        assertEquals(90, state.playerX);
        assertEquals(395, state.playerY);
    }

    @Test
    public void theCoinHoldsThePlayerForThreeRollsAndThePickupSendsItTo91() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        Phone.serially(() -> {
            state.kindCoin = 65;
            state.kind9 = 36;
        });
        Phone.frame();
        Phone.serially(() -> {
            state.playerX = 290;
            state.playerY = 143;
            state.playerCanHit = true;
        });
        Phone.await("the coin's hold", () -> state.playerPowerActive);
        Phone.await("the coin's release", () -> !state.playerPowerActive);
        turnEnds();
        assertEquals(3, state.playerScore);
        assertEquals(290, state.playerX);
        assertEquals(143, state.playerY);

        Phone.serially(() -> {
            state.kind9 = 36;
            state.playerY = 269;
            state.playerCanHit = true;
        });
        Phone.await("the pickup's jump", () -> state.playerY == 17);
        assertEquals(540, state.playerX);
        assertEquals(91, state.playerValue);
    }

    @Test
    public void reaching100WinsOrLosesAndTheResultScreensLeadOn() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        Phone.serially(() -> {
            state.playerX = 90;
            state.playerY = 17;
        });
        Phone.await("the won screen", () -> GameState.screen == 9);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, GameState.screen);
        Phone.touch(720, 450);
        assertEquals(4, GameState.screen);
        assertEquals(40, state.playerX);

        Phone.serially(() -> {
            state.opponentX = 90;
            state.opponentY = 17;
        });
        Phone.await("the lost screen", () -> GameState.screen == 8);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameState.screen);
        assertEquals(40, state.opponentX);

        Phone.serially(() -> {
            state.opponentX = 90;
            state.opponentY = 17;
        });
        Phone.await("the lost screen", () -> GameState.screen == 8);
        Phone.touch(80, 450);
        assertEquals(3, GameState.screen);
    }

    @Test
    public void pauseResumesTheGameOrGoesToTheMenuWithTheBoardReset() throws Exception {
        Phone.newGame();
        GameState state = Phone.state;
        Phone.fire();
        turnEnds();
        int playerX = state.playerX;

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, GameState.screen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameState.screen);
        assertEquals(playerX, state.playerX);

        Phone.touch(750, 20);
        assertEquals(7, GameState.screen);
        Phone.touch(80, 450);
        assertEquals(3, GameState.screen);
        assertEquals(40, state.playerX);
        assertEquals(0, state.playerScore);
    }
}
