/*
 * Drives the real game through Phone and checks moves by pixel position. Each test empties or
 * prepares the board by setting GameState fields on the event thread, then waits for the turn to
 * end. Rolls are forced by calling the canvas's private updateGameState until the random result
 * fits a condition. The square helper recovers square numbers from coordinates, with squares at x
 * = 90 + 50 per column and y = 395 − 42 per row, and x 40 lies before the board.
 */
package torletro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.media.Player;

import org.junit.Test;

public class GameTest {
    /**
     * A turn is over once neither token is in its round and neither start animation runs. Waiting
     * on all four flags keeps a test from reading positions mid-move.
     */
    private static void turnEnds() throws InterruptedException {
        Phone.await("the end of the turn", () -> !Phone.state.playerRoundActive && !Phone.state.roundStartAnim
                && !Phone.state.opponentRoundAnim && !Phone.state.opponentRoundActive);
    }

    // rolls the die as the game does, again until the rolls are those wanted
    private static void roll(Phone.Condition wanted) throws Exception {
        GameState state = Phone.state;
        // updateGameState is private, so it is reached through reflection and called directly
        // instead of waiting for frames to roll.
        Method updateGameState = GameCanvas.class.getDeclaredMethod("updateGameState");
        updateGameState.setAccessible(true);
        // Runs on the event thread, so no frame can interleave with the retries.
        Phone.serially(() -> {
            int playerValue = state.playerValue;
            int opponentValue = state.opponentValue;
            // The tries == 0 clause forces at least one roll even when the condition already
            // holds. The loop gives up after 1000 tries, and the assertion below then reports it.
            for (int tries = 0; tries < 1000 && (tries == 0 || !wanted.holds()); ++tries) {
                // Both values are restored before each try, so only the roll finally kept advances
                // them.
                state.playerValue = playerValue;
                state.opponentValue = opponentValue;
                // Set before every call so that each call rolls anew.
                state.roundRequested = true;
                try {
                    updateGameState.invoke(Phone.canvas);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
        assertTrue("the rolls wanted", wanted.holds());
    }

    // the square a token stands on: 0 before the board, 1..10 on the bottom row from the left, then alternating
    private static int square(int x, int y) {
        // Example: x 290, y 311 gives row 84 / 42 = 2 and col 200 / 50 = 4, so square 20 + 5 = 25.
        // Example: x 40, y 395 gives row 0 and col −50 / 50 = −1, since Java truncates, so square
        // 0.
        int row = (395 - y) / 42;
        int col = (x - 90) / 50;
        return row * 10 + (row % 2 == 0 ? col + 1 : 10 - col);
    }

    @Test
    public void aRollWalksThePlayerThenTheOpponentAndNoRollCutsIntoTheOpponentsTurn() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        // Rolls under 6 on both sides pass the turn once to the opponent. The fire key and the
        // touch at (750, 460) come during the opponent's animation and must start nothing.
        // Afterwards each token sits exactly roll × 50 px right of x 40, and each move count is 1.
        roll(() -> state.playerRoll < 6 && state.opponentRoll < 6);
        Phone.await("the opponent's roll", () -> state.opponentRoundAnim);
        Phone.fire();
        Phone.touch(750, 460);
        turnEnds();
        assertEquals(40 + state.playerRoll * 50, state.playerX);
        assertEquals(1, state.playerScore);
        assertEquals(40 + state.opponentRoll * 50, state.opponentX);
        assertEquals(state.opponentRoll, state.opponentValue);
        assertEquals(1, state.opponentScore);

        int playerValue = state.playerValue;
        // After the turn has ended, the same touch does start a round, so the player's square
        // grows.
        Phone.touch(750, 460);
        turnEnds();
        assertTrue(state.playerValue > playerValue);
    }

    @Test
    public void aSixGivesThePlayerAnotherRollWhileTheOpponentWaitsAndTheOpponentRollsSixesToo() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        // A six moves the player 6 × 50 to x 340. The opponent stays at x 40 on square 0 because
        // the player rolls again.
        roll(() -> state.playerRoll == 6);
        turnEnds();
        assertEquals(340, state.playerX);
        assertEquals(40, state.opponentX);
        assertEquals(0, state.opponentValue);

        // Then the player rolls under 6 and the opponent a 6, which takes it to x 340 and square
        // 6.
        roll(() -> state.playerRoll < 6 && state.opponentRoll == 6);
        turnEnds();
        assertEquals(340, state.opponentX);
        assertEquals(6, state.opponentValue);
    }

    @Test
    public void aMoveTurnsUpAtTheRowsEndAndStopsShortOfOvershooting100() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        // square 8 with a 4 rolled: to square 12, a row up
        Phone.serially(() -> {
            // x 440 on the bottom row is column 7, square 8. Square 12 is column 8 of the next
            // row, at x 490 and y 395 − 42 = 353.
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
            // x 240, y 17 is row 9, column 3, square 97. Since 97 + 4 passes 100, the token keeps
            // its place and the screen stays 4, the game.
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
            // A ladder on square 7 (kind5) and a snake on 15 (kind1). A frame passes before the
            // token is placed so the game sees them first.
            state.kind5 = 7;
            state.kind1 = 15;
        });
        Phone.frame();
        Phone.serially(() -> {
            // x 390 is column 6, square 7 on the bottom row. The ladder lifts it to square 25,
            // column 4 of row 2, at x 290, y 311, and starts the ladder sound.
            state.playerX = 390;
            state.playerCanHit = true;
        });
        Phone.frame();
        assertEquals(25, state.playerValue);
        assertEquals(290, state.playerX);
        assertEquals(311, state.playerY);
        Phone.await("the ladder sound", () -> state.ladderSound.getState() == Player.STARTED);

        Phone.serially(() -> {
            // x 340, y 353 is square 15, and the snake drops the token to square 1 at x 90, y 395.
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
            // The coin goes on 65 (x 290, y 143: row 6, column 4) and the pickup on 36.
            state.kindCoin = 65;
            state.kind9 = 36;
        });
        Phone.frame();
        // brought there by a six: the opponent still takes its three rolls
        Phone.serially(() -> {
            state.playerX = 290;
            state.playerY = 143;
            state.playerLucky = true;
            state.playerCanHit = true;
        });
        // A hold, then its release, then a move count of 3 with the token unmoved shows three
        // rolls spent on 65. Meanwhile the opponent's square must agree with where it stands.
        Phone.await("the coin's hold", () -> state.playerPowerActive);
        Phone.await("the coin's release", () -> !state.playerPowerActive);
        turnEnds();
        assertEquals(3, state.playerScore);
        assertEquals(290, state.playerX);
        assertEquals(143, state.playerY);
        assertTrue(state.opponentValue > 0);
        assertEquals(state.opponentValue, square(state.opponentX, state.opponentY));

        Phone.serially(() -> {
            // kind9 is set to 36 again and the player placed at y 269, row 3 column 4, which is
            // square 36. It then jumps to x 540, y 17, column 9 of row 9, square 91.
            state.kind9 = 36;
            state.playerY = 269;
            state.playerCanHit = true;
        });
        Phone.await("the pickup's jump", () -> state.playerY == 17);
        assertEquals(540, state.playerX);
        assertEquals(91, state.playerValue);
    }

    @Test
    public void aRollWaitsForThePickupsJumpAndTheOtherTokenKeepsCountingItsSquares() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        // the player goes from 34 to the pickup on 36 while the opponent goes from 8 to the next row
        Phone.serially(() -> {
            state.kind9 = 36;
            state.playerX = 390;
            state.playerY = 269;
            state.playerSide = 1;
            state.playerValue = 34;
            state.opponentX = 440;
            state.opponentValue = 8;
        });
        Phone.frame();
        // A 2 takes the player from 34 (x 390, y 269) to the pickup on 36. A roll of 3 or more
        // takes the opponent from 8 past 10 into the next row, and its square must still match its
        // position.
        roll(() -> state.playerRoll == 2 && state.opponentRoll >= 3);
        turnEnds();
        Phone.await("the player's jump", () -> state.playerY == 17 && !state.playerSpecialAnim);
        assertEquals(91, square(state.playerX, state.playerY));
        assertTrue(state.opponentValue > 10);
        assertEquals(state.opponentValue, square(state.opponentX, state.opponentY));

        // the opponent on the pickup: the roll button waits until it has jumped
        Phone.serially(() -> {
            state.kind9 = 36;
            state.opponentX = 290;
            state.opponentY = 269;
            state.opponentSide = 1;
            state.opponentValue = 36;
            state.opponentCanHit = true;
        });
        Phone.await("the opponent's pickup", () -> state.opponentSpecialAnim);
        // The first touch lands during the opponent's jump. The second, after it, must start a
        // turn that ends with the opponent's square matching its place.
        Phone.touch(750, 460);
        Phone.await("the opponent's jump", () -> !state.opponentSpecialAnim);
        Phone.touch(750, 460);
        turnEnds();
        assertEquals(state.opponentValue, square(state.opponentX, state.opponentY));
    }

    @Test
    public void reaching100WinsOrLosesAndTheResultScreensLeadOn() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        Phone.serially(() -> {
            // x 90, y 17 is square 100 for the player, giving the won screen. There the right soft
            // key does nothing, and the touch at (720, 450) starts a new game with the token back
            // at x 40.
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
            // Square 100 for the opponent gives the lost screen. The right soft key leaves it for
            // a new game, and the touch at (80, 450) for the main menu.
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
        // Uses newGame rather than emptyBoard, so the board keeps its snakes and ladders. The
        // player's position after one turn is remembered.
        Phone.newGame();
        GameState state = Phone.state;
        Phone.fire();
        turnEnds();
        int playerX = state.playerX;

        // The right soft key opens the pause screen and pressed again resumes, leaving the token
        // where it was.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, GameState.screen);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameState.screen);
        assertEquals(playerX, state.playerX);

        // The touch at (750, 20) also pauses. (80, 450) on the pause screen goes to the menu and
        // resets the token to x 40 and its move count to 0.
        Phone.touch(750, 20);
        assertEquals(7, GameState.screen);
        Phone.touch(80, 450);
        assertEquals(3, GameState.screen);
        assertEquals(40, state.playerX);
        assertEquals(0, state.playerScore);
    }
}
