/*
 * Runs a two-piece board game on a full-screen MIDP Canvas, starting on screen 1. A loop keeps
 * calling repaint, and paint both advances the game and draws whichever screen the static
 * GameState.screen names: 1–2 splash images, 3 main menu, 4 board, 5 and 6 info pages, 7 pause, 8
 * and 9 end screens, 10 best-score page. Key and pointer callbacks do no board logic themselves;
 * they only set selection, press flags, roundRequested or the screen number, or call resetState,
 * and the next paint acts on that. On the board, updateGameState rolls for both pieces at once,
 * walks the player's piece five pixels per paint and then the opponent's, and tests both against
 * the special cells drawn the frame before. Every value lives in one GameState, and the best score
 * kept in a SaveStore is lowered when the won or best-score screen sees a smaller finalScore.
 */
package torletro;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that is also the Runnable whose loop keeps requesting repaints. It owns the GameState,
 * the hosting MIDlet and the SaveStore that holds the best score.
 */
final class GameCanvas extends Canvas implements Runnable {
    /**
     * Holds every game value and image; all methods here read and write its fields directly
     * instead of passing values around, so any field may be changed by input callbacks between two
     * paints.
     */
    private GameState state;
    /**
     * Hosting MIDlet, used only to call notifyDestroyed when exit is chosen from the menu.
     */
    private TorleTro midlet;
    /**
     * Store for the best score, read with readValue(1) and written with writeValue(bestScore, 1).
     */
    private SaveStore saveData;

    /**
     * Order matters here: images and sprites must be loaded before resetState, which reads
     * playerFramesBottom[0] and opponentFramesBottom[0] to place the pieces. saveData must also
     * exist before resetState, which reads the best score from it.
     */
    GameCanvas(TorleTro midlet) {
        this.midlet = midlet;
        state = new GameState();
        setFullScreenMode(true);
        state.loadImages();
        state.loadSprites();
        saveData = new SaveStore();

        // A store with no records is first given the single record "1000" and flushed; a store
        // that already holds records is left untouched.
        if (saveData.size() == 0) {
            saveData.writeRecord("1000");
            saveData.flush();
        }

        state.bestScore = saveData.readValue(1);
        resetState();

        // Every layout expression in paint and in the touch handlers divides these two values, so
        // they must be set before the first paint; resetState itself does not use them.
        state.screenWidth = getWidth();
        state.screenHeight = getHeight();
        // The splash screens then advance by themselves, 30 paints each, to reach the main menu.
        GameState.screen = 1;
    }

    /**
     * Called once during construction and again whenever a menu, pause or end-screen choice starts
     * over. Zeroing grid1Seeded and grid2Seeded makes the next board paint draw new kind1–kind9
     * values, so the special cells move between games. Fields not assigned here keep their values
     * across a reset, among them playerLucky, opponentLucky, playerPowerUses, opponentPowerUses,
     * dieFace, finalScore, coinX, coinY, cell9X, cell9Y and the hit-frame indexes.
     */
    private void resetState() {
        // resets all board and round values
        state.row2 = 0;
        state.col2 = 0;
        state.playerScore = 0;
        state.bestScore = saveData.readValue(1);
        state.opponentScore = 0;
        state.matchOver = false;
        state.playerHitAnimTick = 0;
        state.grid1Seeded = 0;
        state.grid2Seeded = 0;
        state.opponentBase = 0;
        state.playerBase = 0;
        state.playerValue = 0;
        state.opponentValue = 0;
        state.playerRoll = 0;
        state.opponentRoll = 0;
        state.ballTick = 0;
        state.ballFrame = 0;
        state.playerBottomTick = 0;
        state.playerBottomFrame = 0;
        state.playerTopTick = 0;
        state.playerTopFrame = 0;
        state.opponentBottomTick = 0;
        state.opponentBottomFrame = 0;
        state.opponentTopTick = 0;
        state.opponentTopFrame = 0;
        state.ballAnimTick = 0;
        state.opponentAnimTick = 0;
        state.playerSide = 0;
        state.opponentSide = 0;
        // Both pieces start at x 40 on the bottom row, y 395; every other row used in
        // updateGameState lies a multiple of 42 pixels above it.
        state.playerX = 40;
        state.opponentX = 40;
        // The player's centre is its top-left corner plus half the first bottom frame, the same
        // formula updateGameState applies each call; x 40 with a 30-pixel-wide frame gives 55.
        state.playerCenterX = state.playerX + state.playerFramesBottom[0].getWidth() / 2;
        state.opponentCenterX = state.opponentCenterX + state.opponentFramesBottom[0].getWidth() / 2;
        state.playerStartX = 40;
        state.opponentStartX = 40;
        state.playerY = 395;
        state.playerCenterY = state.playerY + state.playerFramesBottom[0].getHeight() / 2;
        state.opponentCenterY = state.opponentY + state.opponentFramesBottom[0].getHeight() / 2;
        state.opponentY = 395;
        state.playerRoundActive = false;
        state.opponentRoundActive = false;
        state.roundRequested = false;
        state.playerMoving = false;
        state.opponentMoving = false;
        state.playerCanHit = false;
        state.opponentCanHit = false;
        state.playerHitAnim = false;
        state.opponentSpecialAnim = false;
        state.playerSpecialAnim = false;
        state.playerPowerActive = false;
        state.opponentPowerActive = false;
        state.roundStartAnim = false;
        state.opponentRoundAnim = false;
        state.explosionTick = 0;
        state.explosionFrame = 0;
        state.opponentSpecialTick = 0;
        state.playerSpecialTick = 0;
        state.cell5X = 0;
        state.cell5Y = 0;
        state.cell6X = 0;
        state.cell6Y = 0;
        state.cell7X = 0;
        state.cell7Y = 0;
        state.cell8X = 0;
        state.cell8Y = 0;
        state.cell1X = 0;
        state.cell1Y = 0;
        state.cell2X = 0;
        state.cell2Y = 0;
        state.cell3X = 0;
        state.cell3Y = 0;
        state.cell4X = 0;
        state.cell4Y = 0;
        state.playerHitAnim = false;
        state.opponentHitAnim = false;
        state.playerHitAnimTick = 0;
        state.opponentHitAnimTick = 0;
        state.playerSpecialAnim = false;
        state.playerRollActive = false;
        state.opponentRollActive = false;
        // pushScale is the number of pixels per rolled point: a move ends after roll × 50 pixels,
        // so a roll of 4 covers 200 pixels, which is 40 paints at 5 pixels each.
        state.pushScale = 50;
    }

    /**
     * Does a whole frame. On screen 4 it first calls updateGameState and then draws, so each
     * repaint is one step of game time and every tick counter counts paints, not time. A screen
     * change made during a paint is only drawn on the next paint. System.gc() is requested at the
     * start of every frame.
     */
    protected final void paint(Graphics graphics) {
        System.gc();
        switch (GameState.screen) {
            case 1:
                // Each splash image shows for 30 paints; the 31st paint draws nothing and only
                // switches the screen. The counters are not reset here or in resetState, so the
                // splashes run once per launch.
                if (state.splash1Ticks < 30) {
                    graphics.drawImage(state.splash1, 0, 0, 0);
                    ++state.splash1Ticks;
                } else {
                    GameState.screen = 2;
                }
                break;
            case 2:
                if (state.splash2Ticks < 30) {
                    graphics.drawImage(state.splash2, 0, 0, 0);
                    ++state.splash2Ticks;
                } else {
                    GameState.screen = 3;
                }
                break;
            case 3:
                state.stopGameMusic();
                drawMainMenu(graphics);
                break;
            case 4:
                // Game music is started on every board frame. The ladder sound runs while the
                // player's hit animation is playing and is stopped otherwise, and the menu music
                // is stopped either way; the soundOn check at the end of paint can still silence
                // all three.
                if (!state.playerHitAnim) {
                    state.startGameMusic();
                    state.stopLadderSound();
                    state.stopMenuMusic();
                } else {
                    state.startGameMusic();
                    state.startLadderSound();
                    state.stopMenuMusic();
                }
                // The update runs before any drawing, so this frame shows the positions and flags
                // it has just produced, while the collision tests inside it still use the cell
                // positions saved by the previous frame's drawing.
                updateGameState();
                // The HUD layers go down first so that the grid, pieces and die draw on top;
                // hudRight is right-aligned with its bottom edge at mid-height.
                graphics.drawImage(state.topBars[0], 0, 0, 0);

                graphics.drawImage(state.hudLeft, 0, 0, 0);
                graphics.drawImage(state.hudRight, state.screenWidth - state.hudRight.getWidth(), state.screenHeight / 2 - state.hudRight.getHeight(),
                        0);
                graphics.drawImage(state.hudBottom, 0, 0, 0);

                // Seeds the first grid's five kinds once per reset, since grid1Seeded stays above
                // zero until resetState clears it. randomInRange excludes the upper bound, so
                // kind1 is 11–19, kind2 31–34, kind3 51–58, kind4 92–98 and kindCoin 61–69. Every
                // cell of cellGrid whose value equals one of these is drawn as that special cell.
                if (state.grid1Seeded <= 0) {
                    state.grid1Seeded++;
                    state.kind1 = randomInRange(11, 20);
                    state.kind2 = randomInRange(31, 35);
                    state.kind3 = randomInRange(51, 59);
                    state.kind4 = randomInRange(92, 99);
                    state.kindCoin = randomInRange(61, 70);
                }
                // Both grid passes walk cellGrid row by row, column by column, using fields of
                // state as loop counters. A cell sits at x = gridLeft + width × col + 2.1 × col
                // and y = gridTop + height × row + 3.5 × row; on a 360 × 640 screen with 50 × 40
                // cell images, gridLeft is 34, gridTop 36, and row 2, column 3 lands at (190,
                // 123).
                for (state.row1 = 0; state.row1 < 10; ++state.row1) {
                    state.gridLeft = (int) (state.screenWidth / 10.5263);
                    state.gridTop = (int) (state.screenHeight / 17.7777);
                    state.rowGap = 3.5F;
                    state.colGap = 2.1F;
                    state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row1 +
                            state.row1 * state.rowGap);
                    state.col1 = 0;
                    while (state.col1 < 10) {
                        if (state.cellGrid[state.row1][state.col1] == state.kind1) {
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row1 +
                                    state.row1 * state.rowGap);
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col1 +
                                    state.col1 * state.colGap);
                            // If several cells hold the same value, all are drawn, but the
                            // coordinates kept for collision are those of the last match in
                            // row-major order.
                            state.cell1X = state.drawX;
                            state.cell1Y = state.drawY;
                            graphics.drawImage(state.cellSprite, state.cell1X, state.cell1Y, 0);
                        }

                        if (state.cellGrid[state.row1][state.col1] == state.kind2) {
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row1 +
                                    state.row1 * state.rowGap);
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col1 +
                                    state.col1 * state.colGap);
                            state.cell2X = state.drawX;
                            state.cell2Y = state.drawY;
                            graphics.drawImage(state.cellSprite, state.cell2X, state.cell2Y, 0);
                        }

                        if (state.cellGrid[state.row1][state.col1] == state.kind3) {
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row1 +
                                    state.row1 * state.rowGap);
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col1 +
                                    state.col1 * state.colGap);
                            state.cell3X = state.drawX;
                            state.cell3Y = state.drawY;
                            graphics.drawImage(state.cellSprite, state.cell3X, state.cell3Y, 0);
                        }

                        if (state.cellGrid[state.row1][state.col1] == state.kind4) {
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row1 +
                                    state.row1 * state.rowGap);
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col1 +
                                    state.col1 * state.colGap);
                            state.cell4X = state.drawX;
                            state.cell4Y = state.drawY;
                            graphics.drawImage(state.cellSprite, state.cell4X, state.cell4Y, 0);
                        }

                        if (state.cellGrid[state.row1][state.col1] == state.kindCoin) {
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row1 +
                                    state.row1 * state.rowGap);
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col1 +
                                    state.col1 * state.colGap);
                            // One coinTick counter is shared by every coin cell drawn, so each
                            // such cell adds a tick. After more than 10 ticks the frame advances
                            // while it is below both 3 and the last index, and it returns to 0
                            // once it equals the last index.
                            if (state.coinTick > 10) {
                                if (state.coinFrame < state.coinFrames.length - 1) {
                                    if (state.coinFrame < 3) {
                                        ++state.coinFrame;
                                    }
                                } else {
                                    state.coinFrame = 0;
                                }

                                state.coinTick = 0;
                            }

                            ++state.coinTick;
                            graphics.drawImage(state.coinFrames[state.coinFrame], state.drawX, state.drawY, 0);
                            // coinX and coinY are what updateGameState tests for the coin power
                            // and where the pointer image is drawn; resetState does not clear
                            // them.
                            state.coinX = state.drawX;
                            state.coinY = state.drawY;
                        }

                        ++state.col1;
                    }
                }

                // The second grid's kinds are seeded the same way: kind5 6–9, kind6 21–29, kind7
                // 41–49, kind8 71–79 and kind9 35–39. kind9 and kind4 are also re-rolled each time
                // the opponent's move ends, so those cells can jump during a game.
                if (state.grid2Seeded <= 0) {
                    state.grid2Seeded++;
                    state.kind5 = randomInRange(6, 10);
                    state.kind6 = randomInRange(21, 30);
                    state.kind7 = randomInRange(41, 50);
                    state.kind8 = randomInRange(71, 80);
                    state.kind9 = randomInRange(35, 40);
                }
                for (state.row2 = 0; state.row2 < 10; ++state.row2) {
                    state.gridLeft = (int) (state.screenWidth / 10.5263);
                    state.gridTop = (int) (state.screenHeight / 17.7777);
                    state.rowGap = 3.5F;
                    state.colGap = 2.1F;
                    state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row2 +
                            state.row2 * state.rowGap);
                    state.col2 = 0;
                    while (state.col2 < 10) {
                        if (state.cellGrid[state.row2][state.col2] == state.kind5) {
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col2 +
                                    state.col2 * state.colGap);
                            // nextSpriteFrame is called once for each kind5–kind8 cell drawn, so
                            // its shared counter advances once per drawn cell rather than once per
                            // paint.
                            graphics.drawImage(nextSpriteFrame(), state.drawX, state.drawY, 0);
                            state.cell5X = state.drawX;
                            state.cell5Y = state.drawY;
                        }

                        if (state.cellGrid[state.row2][state.col2] == state.kind6) {
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col2 +
                                    state.col2 * state.colGap);
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row2 +
                                    state.row2 * state.rowGap);
                            graphics.drawImage(nextSpriteFrame(), state.drawX, state.drawY, 0);
                            state.cell6X = state.drawX;
                            state.cell6Y = state.drawY;
                        }

                        if (state.cellGrid[state.row2][state.col2] == state.kind7) {
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col2 +
                                    state.col2 * state.colGap);
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row2 +
                                    state.row2 * state.rowGap);
                            graphics.drawImage(nextSpriteFrame(), state.drawX, state.drawY, 0);
                            state.cell7X = state.drawX;
                            state.cell7Y = state.drawY;
                        }

                        if (state.cellGrid[state.row2][state.col2] == state.kind8) {
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col2 +
                                    state.col2 * state.colGap);
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row2 +
                                    state.row2 * state.rowGap);
                            graphics.drawImage(nextSpriteFrame(), state.drawX, state.drawY, 0);
                            state.cell8X = state.drawX;
                            state.cell8Y = state.drawY;
                        }

                        if (state.cellGrid[state.row2][state.col2] == state.kind9) {
                            state.drawX = (int) (state.gridLeft + state.cellImage.getWidth() * state.col2 +
                                    state.col2 * state.colGap);
                            state.drawY = (int) (state.gridTop + state.cellImage.getHeight() * state.row2 +
                                    state.row2 * state.rowGap);
                            // After more than 5 ticks the pickup frame advances while it is below
                            // both 4 and the last index, then wraps to 0 at the last index; the
                            // tick is shared by every kind9 cell drawn.
                            if (state.pickupTick > 5) {
                                if (state.pickupFrame < state.pickupFrames.length - 1) {
                                    if (state.pickupFrame < 4) {
                                        ++state.pickupFrame;
                                    }
                                } else {
                                    state.pickupFrame = 0;
                                }

                                state.pickupTick = 0;
                            }

                            ++state.pickupTick;
                            graphics.drawImage(state.pickupFrames[state.pickupFrame], state.drawX, state.drawY, 0);
                            // cell9X and cell9Y feed the explosion pickup test in updateGameState
                            // and, like the coin position, survive resetState.
                            state.cell9X = state.drawX;
                            state.cell9Y = state.drawY;
                        }

                        ++state.col2;
                    }
                }

                // While its round is active, the player's piece is animated with the bottom frames
                // on side 0 and the top frames on side 1. A running hit animation takes priority
                // and lasts 15 paints, after which playerHitAnim is cleared. On side 1 that hit
                // animation takes its frames from nextOpponentHitFrame.
                if (state.playerRoundActive) {
                    if (state.playerSide == 0) {
                        if (state.playerHitAnim) {
                            graphics.drawImage(nextPlayerHitFrame(), state.playerX, state.playerY, 0);
                            if (state.playerHitAnimTick < 15) {
                                ++state.playerHitAnimTick;
                                if (state.playerHitAnimTick >= 15) {
                                    state.playerHitAnimTick = 0;
                                    state.playerHitAnim = false;
                                }
                            }
                        } else {
                            // playerBottomTick above 2 changes the frame on every third paint; the
                            // index stops rising at 10 or at the last index, whichever is lower,
                            // and goes back to 0 only when it equals the last index.
                            if (state.playerBottomTick > 2) {
                                if (state.playerBottomFrame < state.playerFramesBottom.length - 1) {
                                    if (state.playerBottomFrame < 10) {
                                        ++state.playerBottomFrame;
                                    }
                                } else {
                                    state.playerBottomFrame = 0;
                                }

                                state.playerBottomTick = 0;
                            }

                            ++state.playerBottomTick;
                            graphics.drawImage(state.playerFramesBottom[state.playerBottomFrame], state.playerX, state.playerY, 0);
                        }
                    }

                    if (state.playerSide == 1) {
                        if (state.playerHitAnim) {
                            graphics.drawImage(nextOpponentHitFrame(), state.playerX, state.playerY, 0);
                            if (state.playerHitAnimTick < 15) {
                                ++state.playerHitAnimTick;
                                if (state.playerHitAnimTick >= 15) {
                                    state.playerHitAnimTick = 0;
                                    state.playerHitAnim = false;
                                }
                            }
                        } else {
                            if (state.playerTopTick > 2) {
                                if (state.playerTopFrame < state.playerFramesTop.length - 1) {
                                    if (state.playerTopFrame < 10) {
                                        ++state.playerTopFrame;
                                    }
                                } else {
                                    state.playerTopFrame = 0;
                                }

                                state.playerTopTick = 0;
                            }

                            ++state.playerTopTick;
                            graphics.drawImage(state.playerFramesTop[state.playerTopFrame], state.playerX, state.playerY, 0);
                        }
                    }
                } else {
                    // Between rounds the piece is drawn still; playerHitBottom or playerHitTop
                    // replace the idle image while centersMatch says both pieces' centres were on
                    // the same point.
                    if (state.playerSide == 0) {
                        if (state.playerHitAnim) {
                            graphics.drawImage(nextPlayerHitFrame(), state.playerX, state.playerY, 0);
                            if (state.playerHitAnimTick < 15) {
                                ++state.playerHitAnimTick;
                                if (state.playerHitAnimTick >= 15) {
                                    state.playerHitAnimTick = 0;
                                    state.playerHitAnim = false;
                                }
                            }
                        } else if (state.centersMatch) {
                            graphics.drawImage(state.playerHitBottom, state.playerX, state.playerY, 0);
                        } else {
                            graphics.drawImage(state.playerIdleBottom, state.playerX, state.playerY, 0);
                        }
                    }

                    if (state.playerSide == 1) {
                        if (state.playerHitAnim) {
                            graphics.drawImage(nextOpponentHitFrame(), state.playerX, state.playerY, 0);
                            if (state.playerHitAnimTick < 15) {
                                ++state.playerHitAnimTick;
                                if (state.playerHitAnimTick >= 15) {
                                    state.playerHitAnimTick = 0;
                                    state.playerHitAnim = false;
                                }
                            }
                        } else {
                            if (state.centersMatch) {
                                graphics.drawImage(state.playerHitTop, state.playerX, state.playerY, 0);
                            } else {
                                graphics.drawImage(state.playerIdleTop, state.playerX, state.playerY, 0);
                            }

                        }
                    }
                }

                // The die animation lasts 16 paints: ballAnimTick climbs from 1 to 16, and the
                // 16th paint ends it, lets the player's piece start moving and fixes the face to
                // show.
                if (state.roundStartAnim) {
                    if (state.ballAnimTick <= 15) {
                        ++state.ballAnimTick;
                        graphics.drawImage(nextBallFrame(), state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                        if (state.ballAnimTick > 15) {
                            state.roundStartAnim = false;
                            state.playerMoving = true;
                            state.ballAnimTick = 0;
                            // dieFace is shared by both dice; the opponent's animation later
                            // overwrites it with opponentRoll in the same round.
                            state.dieFace = state.playerRoll;
                        }
                    }
                } else {
                    // Outside the animation, the face image is drawn over ballFrames[0] at the
                    // bottom-right corner; face f uses index 12 − 2f, so a 3 shows ballFrames[6]
                    // and a 6 shows ballFrames[0]. dieFace 0, which a roll under the coin power
                    // produces, adds no overlay.
                    graphics.drawImage(state.ballFrames[0], state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                    if (state.dieFace == 1) {
                        graphics.drawImage(state.ballFrames[10], state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                    }

                    if (state.dieFace == 2) {
                        graphics.drawImage(state.ballFrames[8], state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                    }

                    if (state.dieFace == 3) {
                        graphics.drawImage(state.ballFrames[6], state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                    }

                    if (state.dieFace == 4) {
                        graphics.drawImage(state.ballFrames[4], state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                    }

                    if (state.dieFace == 5) {
                        graphics.drawImage(state.ballFrames[2], state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                    }

                    if (state.dieFace == 6) {
                        graphics.drawImage(state.ballFrames[0], state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                    }
                }

                // The player's roll prompt at the bottom centre shows while the opponent has no
                // turn in progress and did not just roll a six; the six variant appears after a
                // player six unless the coin power is active. Both variants are centred using
                // rollOpponent's size.
                if (!state.opponentRoundAnim && !state.opponentRoundActive && !state.opponentLucky) {
                    if (state.playerLucky && !state.playerPowerActive) {
                        graphics.drawImage(state.rollPlayerSix, state.screenWidth / 2 - state.rollOpponent.getWidth() / 2, state.screenHeight - state.rollOpponent.getHeight(), 0);
                    } else {
                        graphics.drawImage(state.rollPlayer, state.screenWidth / 2 - state.rollOpponent.getWidth() / 2, state.screenHeight - state.rollOpponent.getHeight(), 0);
                    }
                }

                // During the opponent's turn, its prompt is shown and its piece animates like the
                // player's, with nextTrailFrame for a hit on side 0 and nextWinFrame on side 1.
                if (state.opponentRoundActive) {
                    if (state.opponentLucky && !state.playerLucky) {
                        graphics.drawImage(state.rollOpponentSix, state.screenWidth / 2 - state.rollOpponent.getWidth() / 2, state.screenHeight - state.rollOpponent.getHeight(), 0);
                    } else {
                        graphics.drawImage(state.rollOpponent, state.screenWidth / 2 - state.rollOpponent.getWidth() / 2, state.screenHeight - state.rollOpponent.getHeight(), 0);
                    }

                    if (state.opponentSide == 0) {
                        if (state.opponentHitAnim) {
                            graphics.drawImage(nextTrailFrame(), state.opponentX, state.opponentY, 0);
                            if (state.opponentHitAnimTick < 15) {
                                ++state.opponentHitAnimTick;
                                if (state.opponentHitAnimTick >= 15) {
                                    state.opponentHitAnimTick = 0;
                                    state.opponentHitAnim = false;
                                }
                            }
                        } else {
                            if (state.opponentBottomTick > 2) {
                                if (state.opponentBottomFrame < state.opponentFramesBottom.length - 1) {
                                    if (state.opponentBottomFrame < 10) {
                                        ++state.opponentBottomFrame;
                                    }
                                } else {
                                    state.opponentBottomFrame = 0;
                                }

                                state.opponentBottomTick = 0;
                            }

                            ++state.opponentBottomTick;
                            graphics.drawImage(state.opponentFramesBottom[state.opponentBottomFrame], state.opponentX, state.opponentY, 0);
                        }
                    }

                    if (state.opponentSide == 1) {
                        if (state.opponentHitAnim) {
                            graphics.drawImage(nextWinFrame(), state.opponentX, state.opponentY, 0);
                            if (state.opponentHitAnimTick < 15) {
                                ++state.opponentHitAnimTick;
                                if (state.opponentHitAnimTick >= 15) {
                                    state.opponentHitAnimTick = 0;
                                    state.opponentHitAnim = false;
                                }
                            }
                        } else {
                            if (state.opponentTopTick > 2) {
                                if (state.opponentTopFrame < state.opponentFramesTop.length - 1) {
                                    if (state.opponentTopFrame < 10) {
                                        ++state.opponentTopFrame;
                                    }
                                } else {
                                    state.opponentTopFrame = 0;
                                }

                                state.opponentTopTick = 0;
                            }

                            ++state.opponentTopTick;
                            graphics.drawImage(state.opponentFramesTop[state.opponentTopFrame], state.opponentX, state.opponentY, 0);
                        }
                    }
                } else {
                    // With its turn over, the opponent is drawn with its idle image; while
                    // centersMatch holds, the player's hit image is drawn at the player's position
                    // instead.
                    if (state.opponentSide == 0) {
                        if (state.opponentHitAnim) {
                            graphics.drawImage(nextTrailFrame(), state.opponentX, state.opponentY, 0);
                            if (state.opponentHitAnimTick < 15) {
                                ++state.opponentHitAnimTick;
                                if (state.opponentHitAnimTick >= 15) {
                                    state.opponentHitAnimTick = 0;
                                    state.opponentHitAnim = false;
                                }
                            }
                        } else if (state.centersMatch) {
                            graphics.drawImage(state.playerHitBottom, state.playerX, state.playerY, 0);
                        } else {
                            graphics.drawImage(state.opponentIdleBottom, state.opponentX, state.opponentY, 0);
                        }
                    }

                    if (state.opponentSide == 1) {
                        if (state.opponentHitAnim) {
                            graphics.drawImage(nextWinFrame(), state.opponentX, state.opponentY, 0);
                            if (state.opponentHitAnimTick < 15) {
                                ++state.opponentHitAnimTick;
                                if (state.opponentHitAnimTick >= 15) {
                                    state.opponentHitAnimTick = 0;
                                    state.opponentHitAnim = false;
                                }
                            }
                        } else if (state.centersMatch) {
                            graphics.drawImage(state.playerHitTop, state.playerX, state.playerY, 0);
                        } else {
                            graphics.drawImage(state.opponentIdleTop, state.opponentX, state.opponentY, 0);
                        }
                    }
                }

                // The opponent's die animation also lasts 16 paints. When it ends, the opponent's
                // turn becomes active, its piece starts moving and the die shows its roll; only
                // now is opponentRoll added to opponentValue, although it was rolled together with
                // the player's roll in updateGameState.
                if (state.opponentRoundAnim) {
                    if (state.opponentAnimTick <= 15) {
                        ++state.opponentAnimTick;
                        graphics.drawImage(nextBallFrame(), state.screenWidth - state.ballFrames[0].getWidth(), state.screenHeight - state.ballFrames[0].getHeight(), 0);
                        if (state.opponentAnimTick > 15) {
                            state.opponentRoundActive = true;
                            state.opponentMoving = true;
                            state.opponentRoundAnim = false;
                            state.opponentAnimTick = 0;
                            state.dieFace = state.opponentRoll;
                            state.opponentValue += state.opponentRoll;
                        }
                    }
                }

                // The explosion pickup teleports the player to (540, 17), value 91, side 1, once
                // the explosion shows frame 4. With tick and frame starting at 0 and at least five
                // frames, nextExplosionFrame reaches frame 4 on its 13th call and holds it for
                // three calls, so these assignments repeat with the same values. Clearing
                // playerCanHit stops the pickup test from firing again.
                if (state.playerSpecialAnim) {
                    graphics.drawImage(nextExplosionFrame(), state.playerX - state.explosionFrames[0].getWidth() / 4, state.playerY - state.explosionFrames[0].getHeight() / 4, 0);
                    if (state.explosionFrame == 4) {
                        state.playerY = 17;
                        state.playerX = 540;
                        state.playerValue = 91;
                        state.playerRoll = 0;
                        state.playerCanHit = false;
                        state.playerSide = 1;
                    }

                    // The effect ends after 25 paints whatever frame it is on and resets only
                    // explosionFrame; explosionTick keeps its count into the next explosion.
                    if (state.playerSpecialTick < 25) {
                        ++state.playerSpecialTick;
                        if (state.playerSpecialTick >= 25) {
                            state.playerCanHit = false;
                            state.playerSpecialAnim = false;
                            state.playerSpecialTick = 0;
                            state.explosionFrame = 0;
                        }
                    }
                }

                // The opponent's explosion uses the same explosionFrame and explosionTick, so when
                // both effects run in one paint the shared frame advances twice per paint and
                // either effect's end resets it to 0.
                if (state.opponentSpecialAnim) {
                    graphics.drawImage(nextExplosionFrame(), state.opponentX - state.explosionFrames[0].getWidth() / 4, state.opponentY - state.explosionFrames[0].getHeight() / 4, 0);
                    if (state.explosionFrame == 4) {
                        state.opponentY = 17;
                        state.opponentX = 540;
                        state.opponentValue = 91;
                        state.opponentRoll = 0;
                        state.opponentCanHit = false;
                        state.opponentSide = 1;
                    }

                    if (state.opponentSpecialTick < 25) {
                        ++state.opponentSpecialTick;
                        if (state.opponentSpecialTick >= 25) {
                            state.opponentCanHit = false;
                            state.opponentSpecialAnim = false;
                            state.opponentSpecialTick = 0;
                            state.explosionFrame = 0;
                        }
                    }
                }
                // While either piece has the coin power, the pointer image marks the coin cell.
                if (state.playerPowerActive) {
                    graphics.drawImage(state.pointerImage, state.coinX, state.coinY, 0);
                }

                if (state.opponentPowerActive) {
                    graphics.drawImage(state.pointerImage, state.coinX, state.coinY, 0);
                }

                // The bottom-right button taken from pauseButtons shows its pressed image while
                // pauseDown is 1; releasing it over the button, or releasing FIRE, requests a
                // roll.
                if (state.pauseDown == 1) {
                    graphics.drawImage(state.pauseButtons[1], state.screenWidth - state.pauseButtons[1].getWidth(), state.screenHeight - state.pauseButtons[1].getHeight(), 0);
                } else {
                    graphics.drawImage(state.pauseButtons[0], state.screenWidth - state.pauseButtons[0].getWidth(), state.screenHeight - state.pauseButtons[0].getHeight(), 0);
                }

                // The top-right button from menuButtons gets its pressed overlay while menuDown is
                // 1; its release opens pause screen 7.
                if (state.menuDown == 1) {
                    graphics.drawImage(state.menuButtons[0], state.screenWidth - state.menuButtons[0].getWidth(), 0, 0);
                    graphics.drawImage(state.menuButtons[1], state.screenWidth - state.menuButtons[1].getWidth(), 0, 0);
                } else {
                    graphics.drawImage(state.menuButtons[0], state.screenWidth - state.menuButtons[0].getWidth(), 0, 0);
                }

                // Both counters are drawn at x = width / 1.18, 305 on a 360-wide screen; the
                // player's at height / 5.5 and the opponent's lower, at height / 2.9.
                state.drawNumber(graphics, state.playerScore, (int) (state.screenWidth / 1.18), (int) (state.screenHeight / 5.5));
                state.drawNumber(graphics, state.opponentScore, (int) (state.screenWidth / 1.18), (int) (state.screenHeight / 2.9));
                break;
            // Screens 5 and 6 are static pages that differ only in the image drawn over the
            // background; the confirm button at the bottom-right is highlighted while selection is
            // 1.
            case 5:
                graphics.drawImage(state.background, 0, 0, 0);
                graphics.drawImage(state.scoresScreen, 0, 0, 0);
                if (state.selection == 1) {
                    graphics.drawImage(state.confirmButtons[0], state.screenWidth - state.confirmButtons[0].getWidth(), state.screenHeight - state.confirmButtons[0].getHeight(), 0);
                    graphics.drawImage(state.confirmButtons[1], state.screenWidth - state.confirmButtons[0].getWidth(), state.screenHeight - state.confirmButtons[0].getHeight(), 0);
                } else {
                    graphics.drawImage(state.confirmButtons[0], state.screenWidth - state.confirmButtons[0].getWidth(), state.screenHeight - state.confirmButtons[0].getHeight(), 0);
                }
                break;
            case 6:
                graphics.drawImage(this.state.background, 0, 0, 0);
                graphics.drawImage(this.state.helpScreen, 0, 0, 0);
                if (this.state.selection == 1) {
                    graphics.drawImage(this.state.confirmButtons[0], this.state.screenWidth - this.state.confirmButtons[0].getWidth(), this.state.screenHeight - this.state.confirmButtons[0].getHeight(), 0);
                    graphics.drawImage(this.state.confirmButtons[1], this.state.screenWidth - this.state.confirmButtons[0].getWidth(), this.state.screenHeight - this.state.confirmButtons[0].getHeight(), 0);
                } else {
                    graphics.drawImage(this.state.confirmButtons[0], this.state.screenWidth - this.state.confirmButtons[0].getWidth(), this.state.screenHeight - this.state.confirmButtons[0].getHeight(), 0);
                }
                break;
            // Screens 7–9 silence game music before drawing, while screen 10 draws the best score
            // and may also update the stored value.
            case 7:
                state.stopGameMusic();
                drawPauseMenu(graphics);
                break;
            case 8:
                state.stopGameMusic();
                drawLostScreen(graphics);
                break;
            case 9:
                state.stopGameMusic();
                drawWonScreen(graphics);
                break;
            case 10:
                drawBestScoreScreen(graphics);
                break;
        }

        // Runs after every screen's music calls, so with sound off anything started earlier in
        // this paint is stopped again before the frame ends.
        if (!state.soundOn) {
            state.stopGameMusic();
            state.stopLadderSound();
            state.stopMenuMusic();
        }
    }

    /**
     * Body of the thread that drives the game. The loop has no exit condition and sleep(0) adds no
     * delay, so frame rate, and with it every animation and movement speed, depends on how fast
     * the device serves repaint. An interrupt only prints its stack trace and the loop carries on.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(0L);
                repaint();
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
    }

    /**
     * Lays the six menu buttons on a three-by-two grid: columns at width / 7.272, / 2.222 and /
     * 1.311, rows at height / 3 and / 1.714, which on 360 × 640 is x 49, 162 and 274, y 213 and
     * 373. The selected button gets its second image drawn over the first. The numbering matches
     * handleMenuTouch and keyPressed: 1 start, 2 continue, 3 sound, 4 help in the left two
     * columns, 5 scores and 6 exit on the right.
     */
    private void drawMainMenu(Graphics graphics) {
        state.startMenuMusic();
        state.stopGameMusic();
        graphics.drawImage(state.background, 0, 0, 0);
        if (state.selection == 1) {
            graphics.drawImage(state.startButtons[0], (int) (state.screenWidth / 7.272), state.screenHeight / 3, 0);
            graphics.drawImage(state.startButtons[1], (int) (state.screenWidth / 7.272), state.screenHeight / 3, 0);
        } else {
            graphics.drawImage(state.startButtons[0], (int) (state.screenWidth / 7.272), state.screenHeight / 3, 0);
        }

        if (state.selection == 2) {
            graphics.drawImage(state.continueButtons[0], (int) (state.screenWidth / 2.222), state.screenHeight / 3, 0);
            graphics.drawImage(state.continueButtons[1], (int) (state.screenWidth / 2.222), state.screenHeight / 3, 0);
        } else {
            graphics.drawImage(state.continueButtons[0], (int) (state.screenWidth / 2.222), state.screenHeight / 3, 0);
        }

        // The sound button has four images: 0 and 1 for on and off when unselected, 2 and 3 for on
        // and off when selected.
        if (state.selection == 3) {
            if (state.soundOn) {
                graphics.drawImage(state.soundButtons[2], (int) (state.screenWidth / 7.272), (int) (state.screenHeight / 1.714), 0);
            } else {
                graphics.drawImage(state.soundButtons[3], (int) (state.screenWidth / 7.272), (int) (state.screenHeight / 1.714), 0);
            }
        } else if (state.soundOn) {
            graphics.drawImage(state.soundButtons[0], (int) (state.screenWidth / 7.272), (int) (state.screenHeight / 1.714), 0);
        } else {
            graphics.drawImage(state.soundButtons[1], (int) (state.screenWidth / 7.272), (int) (state.screenHeight / 1.714), 0);
        }

        if (state.selection == 4) {
            graphics.drawImage(state.helpButtons[0], (int) (state.screenWidth / 2.222), (int) (state.screenHeight / 1.714), 0);
            graphics.drawImage(state.helpButtons[1], (int) (state.screenWidth / 2.222), (int) (state.screenHeight / 1.714), 0);
        } else {
            graphics.drawImage(state.helpButtons[0], (int) (state.screenWidth / 2.222), (int) (state.screenHeight / 1.714), 0);
        }

        if (state.selection == 5) {
            graphics.drawImage(state.scoreButtons[0], (int) (state.screenWidth / 1.311), state.screenHeight / 3, 0);
            graphics.drawImage(state.scoreButtons[1], (int) (state.screenWidth / 1.311), state.screenHeight / 3, 0);
        } else {
            graphics.drawImage(state.scoreButtons[0], (int) (state.screenWidth / 1.311), state.screenHeight / 3, 0);
        }

        if (state.selection == 6) {
            graphics.drawImage(state.exitButtons[0], (int) (state.screenWidth / 1.311), (int) (state.screenHeight / 1.714), 0);
            graphics.drawImage(state.exitButtons[1], (int) (state.screenWidth / 1.311), (int) (state.screenHeight / 1.714), 0);
        } else {
            graphics.drawImage(state.exitButtons[0], (int) (state.screenWidth / 1.311), (int) (state.screenHeight / 1.714), 0);
        }

    }

    /**
     * Phase 0 is a press and only highlights the button under the point; phase 1 is a release,
     * acts on whichever area contains it and then clears the highlight, so a press and a release
     * on different buttons act on the release's button. Release areas other than continue's are
     * sized from startButtons[0]. Hit tests exclude the edges, as isPointInRect shows, and the
     * result is always true.
     */
    private boolean handleMenuTouch(int phase, int x, int y) {
        if (phase == 0) {
            if (isPointInRect((int) (state.screenWidth / 7.272), state.screenHeight / 3, state.startButtons[0].getWidth(), state.startButtons[0].getHeight(), x, y)) {
                state.selection = 1;
            }

            if (isPointInRect((int) (state.screenWidth / 2.222), state.screenHeight / 3, state.continueButtons[0].getWidth(), state.continueButtons[0].getHeight(), x, y)) {
                state.selection = 2;
            }

            if (isPointInRect((int) (state.screenWidth / 7.272), (int) (state.screenHeight / 1.714), state.soundButtons[0].getWidth(), state.soundButtons[0].getHeight(), x, y)) {
                state.selection = 3;
            }

            if (isPointInRect((int) (state.screenWidth / 2.222), (int) (state.screenHeight / 1.714), state.helpButtons[0].getWidth(), state.helpButtons[0].getHeight(), x, y)) {
                state.selection = 4;
            }

            if (isPointInRect((int) (state.screenWidth / 1.311), state.screenHeight / 3, state.scoreButtons[0].getWidth(), state.scoreButtons[0].getHeight(), x, y)) {
                state.selection = 5;
            }

            if (isPointInRect((int) (state.screenWidth / 1.311), (int) (state.screenHeight / 1.714), state.exitButtons[0].getWidth(), state.exitButtons[0].getHeight(), x, y)) {
                state.selection = 6;
            }
        }

        if (phase == 1) {
            if (isPointInRect((int) (state.screenWidth / 7.272), state.screenHeight / 3, state.startButtons[0].getWidth(), state.startButtons[0].getHeight(), x, y)) {
                GameState.screen = 4;
            }

            if (isPointInRect((int) (state.screenWidth / 2.222), state.screenHeight / 3, state.continueButtons[0].getWidth(), state.continueButtons[0].getHeight(), x, y)) {
                GameState.screen = 10;
            }

            if (isPointInRect((int) (state.screenWidth / 7.272), (int) (state.screenHeight / 1.714), state.startButtons[0].getWidth(), state.startButtons[0].getHeight(), x, y)) {
                state.soundOn = !state.soundOn;
            }

            if (isPointInRect((int) (state.screenWidth / 2.222), (int) (state.screenHeight / 1.714), state.startButtons[0].getWidth(), state.startButtons[0].getHeight(), x, y)) {
                GameState.screen = 6;
            }

            if (isPointInRect((int) (state.screenWidth / 1.311), state.screenHeight / 3, state.startButtons[0].getWidth(), state.startButtons[0].getHeight(), x, y)) {
                GameState.screen = 5;
            }

            if (isPointInRect((int) (state.screenWidth / 1.311), (int) (state.screenHeight / 1.714), state.startButtons[0].getWidth(), state.startButtons[0].getHeight(), x, y)) {
                // notifyDestroyed tells the platform the MIDlet has ended; nothing is written to
                // the store first.
                this.midlet.notifyDestroyed();
            }

            // Any release clears the highlight, even one that lands outside every button.
            state.selection = 0;
        }

        return true;
    }

    /**
     * Menu navigation happens on press: up and left step back, right and down step forward,
     * wrapping between 1 and 6, and FIRE acts at once. Other screens forward the press to their
     * handler as phase 0. The board and info handlers take the phase first, while the pause, lost
     * and won handlers take the key code first.
     */
    protected final void keyPressed(int keyCode) {
        switch (GameState.screen) {
            case 3:
                switch (getGameAction(keyCode)) {
                    case UP:
                    case LEFT:
                        if (this.state.selection != 1) {
                            --this.state.selection;
                        } else {
                            this.state.selection = 6;
                        }
                        break;
                    case RIGHT:
                    case DOWN:
                        if (this.state.selection != 6) {
                            ++this.state.selection;
                        } else {
                            this.state.selection = 1;
                        }
                        break;
                    case FIRE:
                        switch (this.state.selection) {
                            case 1:
                                // Only the start choice clears selection here; the other choices
                                // keep it.
                                GameState.screen = 4;
                                this.state.selection = 0;
                                break;
                            case 2:
                                GameState.screen = 10;
                                break;
                            case 3:
                                this.state.soundOn = !this.state.soundOn;
                                break;
                            case 4:
                                GameState.screen = 6;
                                break;
                            case 5:
                                GameState.screen = 5;
                                break;
                            case 6:
                                this.midlet.notifyDestroyed();
                        }
                }
                break;
            case 4:
                this.handleGameKey(0, keyCode);
                break;
            case 5:
            case 6:
            case 10:
                this.handleInfoKey(0, keyCode);
                break;
            case 7:
                this.handlePauseKey(keyCode, 0);
                break;
            case 8:
                this.handleLostKey(keyCode, 0);
                break;
            case 9:
                this.handleWonKey(keyCode, 0);
                break;
            default:
        }

    }

    /**
     * Releases complete the actions begun by presses; the main menu ignores key releases because
     * keyPressed has already acted, although it acts on touch release.
     */
    protected final void keyReleased(int keyCode) {
        switch (GameState.screen) {
            case 3:
                break;
            case 4:
                this.handleGameKey(1, keyCode);
                break;
            case 5:
            case 6:
            case 10:
                this.handleInfoKey(1, keyCode);
                break;
            case 7:
                this.handlePauseKey(keyCode, 1);
                break;
            case 8:
                this.handleLostKey(keyCode, 1);
                break;
            case 9:
                this.handleWonKey(keyCode, 1);
        }

    }

    /**
     * A press marks the bottom-right roll button or top-right menu button as held. A release over
     * the roll button clears the held look and requests a round, and a release over the menu
     * button opens the pause screen. A held flag is cleared only by a release inside its own area.
     * The result is always true.
     */
    private boolean handleGameTouch(int phase, int x, int y) {
        if (phase == 0) {
            if (isPointInRect(state.screenWidth - state.pauseButtons[0].getWidth(), state.screenHeight - state.pauseButtons[0].getHeight(), state.pauseButtons[0].getWidth(), state.pauseButtons[0].getHeight(), x, y)) {
                state.pauseDown = 1;
            }

            if (isPointInRect(state.screenWidth - state.menuButtons[0].getWidth(), 0.0F, state.menuButtons[0].getWidth(), state.menuButtons[0].getHeight(), x, y)) {
                state.menuDown = 1;
            }
        }

        if (phase == 1) {
            if (isPointInRect(state.screenWidth - state.pauseButtons[1].getWidth(), state.screenHeight - state.pauseButtons[1].getHeight(), state.pauseButtons[0].getWidth(), state.pauseButtons[0].getHeight(), x, y)) {
                state.pauseDown = 0;
                // The request is dropped, not queued, while the player's round, the opponent's die
                // animation or turn, or either explosion is in progress; handleGameKey applies the
                // same test.
                if (!state.playerRoundActive && !state.opponentRoundAnim && !state.opponentRoundActive && !state.playerSpecialAnim && !state.opponentSpecialAnim) {
                    state.roundRequested = true;
                }
            }

            if (isPointInRect(state.screenWidth - state.menuButtons[0].getWidth(), 0.0F, state.menuButtons[0].getWidth(), state.menuButtons[0].getHeight(), x, y)) {
                state.menuDown = 0;
                GameState.screen = 7;
                state.stopGameMusic();
            }
        }

        return true;
    }

    // in-game keys: fire requests a roll, the right soft key opens the pause menu
    private void handleGameKey(int phase, int keyCode) {
        // Mirrors handleGameTouch: a press of key -7 or FIRE shows the held image of the menu or
        // roll button, and the release does the action. The FIRE release always clears pauseDown
        // even when the roll request is dropped.
        int gameAction = getGameAction(keyCode);
        if (phase == 0) {
            if (keyCode == -7) {
                state.menuDown = 1;
            }

            switch (gameAction) {
                case FIRE:
                    state.pauseDown = 1;
            }
        }

        if (phase == 1) {
            switch (gameAction) {
                case FIRE:
                    if (!state.playerRoundActive && !state.opponentRoundAnim && !state.opponentRoundActive && !state.playerSpecialAnim && !state.opponentSpecialAnim) {
                        state.roundRequested = true;
                    }

                    state.pauseDown = 0;
            }

            if (keyCode == -7) {
                GameState.screen = 7;
                state.menuDown = 0;
                state.stopGameMusic();
            }
        }

    }

    /**
     * Draws the centred pause banner with two buttons at the bottom corners; selection 1
     * highlights the left one, which returns to the menu with a reset, and 2 the right one, which
     * resumes the board.
     */
    private void drawPauseMenu(Graphics graphics) {
        graphics.drawImage(state.background, 0, 0, 0);
        graphics.drawImage(state.pauseBanner, state.screenWidth / 2 - state.pauseBanner.getWidth() / 2, state.screenHeight / 2 - state.pauseBanner.getHeight() / 2, 0);
        graphics.drawImage(state.leftButtons[0], 0, state.screenHeight - state.leftButtons[0].getHeight(), 0);
        graphics.drawImage(state.rightButtons[0], state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), 0);
        switch (state.selection) {
            case 1:
                graphics.drawImage(state.leftButtons[1], 0, state.screenHeight - state.leftButtons[0].getHeight(), 0);
                break;
            case 2:
                graphics.drawImage(state.rightButtons[1], state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), 0);
        }

    }

    /**
     * A press sets or moves the highlight: key -6 picks 1, key -7 picks 2, and left or right swap
     * between them with wrapping. A release acts: FIRE follows the highlight, -6 goes to the menu
     * and resets the game, and -7 resumes screen 4 with every board value kept. FIRE with
     * selection 0 does nothing.
     */
    private void handlePauseKey(int keyCode, int phase) {
        int gameAction = this.getGameAction(keyCode);
        if (phase == 1) {
            switch (gameAction) {
                case FIRE:
                    switch (this.state.selection) {
                        case 1:
                            GameState.screen = 3;
                            this.resetState();
                            break;
                        case 2:
                            GameState.screen = 4;
                    }
            }
        }

        if (phase == 1) {
            if (keyCode == -6) {
                GameState.screen = 3;
                this.resetState();
            }

            if (keyCode == -7) {
                GameState.screen = 4;
            }
        }

        if (phase == 0) {
            if (keyCode == -6) {
                this.state.selection = 1;
            }

            if (keyCode == -7) {
                this.state.selection = 2;
            }

            switch (gameAction) {
                case LEFT:
                    if (this.state.selection != 1) {
                        --this.state.selection;
                    } else {
                        this.state.selection = 2;
                    }
                    break;
                case RIGHT:
                    if (this.state.selection != 2) {
                        ++this.state.selection;
                    } else {
                        this.state.selection = 1;
                    }
            }
        }

    }

    /**
     * Uses isNear with margin 0, so each area spans one button width and height on both sides of
     * the button's top-left corner. A release on the right area resumes and on the left returns to
     * the menu with a reset; selection is cleared after any release.
     */
    private boolean handlePauseTouch(int phase, int x, int y) {
        if (phase == 0) {
            if (isNear(state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), state.rightButtons[0].getWidth(), state.rightButtons[0].getHeight(), x, y, 0.0F)) {
                state.selection = 2;
            }

            if (isNear(0.0F, state.screenHeight - state.leftButtons[0].getHeight(), state.leftButtons[0].getWidth(), state.leftButtons[0].getHeight(), x, y, 0.0F)) {
                state.selection = 1;
            }
        }

        if (phase == 1) {
            if (isNear(state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), state.rightButtons[0].getWidth(), state.rightButtons[0].getHeight(), x, y, 0.0F)) {
                GameState.screen = 4;
            }

            if (isNear(0.0F, state.screenHeight - state.leftButtons[0].getHeight(), state.leftButtons[0].getWidth(), state.leftButtons[0].getHeight(), x, y, 0.0F)) {
                GameState.screen = 3;
                this.resetState();
            }

            state.selection = 0;
        }

        return true;
    }

    /**
     * Shows bestScore centred on the timer image. When finalScore is smaller it becomes bestScore
     * and is written to the store; on later paints the two are equal, so the store is written once
     * per improvement. finalScore is not cleared by resetState, so this page compares against the
     * last value updateGameState stored there.
     */
    private void drawBestScoreScreen(Graphics graphics) {
        graphics.drawImage(state.background, 0, 0, 0);
        graphics.drawImage(state.timerImage, state.screenWidth / 2 - state.timerImage.getWidth() / 2, state.screenHeight / 2 - state.timerImage.getHeight() / 2, 0);
        state.drawNumber(graphics, state.bestScore, state.screenWidth / 2, state.screenHeight / 2);
        if (state.selection == 1) {
            graphics.drawImage(state.confirmButtons[0], state.screenWidth - state.confirmButtons[0].getWidth(), state.screenHeight - state.confirmButtons[0].getHeight(), 0);
            graphics.drawImage(state.confirmButtons[1], state.screenWidth - state.confirmButtons[0].getWidth(), state.screenHeight - state.confirmButtons[0].getHeight(), 0);
        } else {
            graphics.drawImage(state.confirmButtons[0], state.screenWidth - state.confirmButtons[0].getWidth(), state.screenHeight - state.confirmButtons[0].getHeight(), 0);
        }

        if (state.bestScore > state.finalScore) {
            state.bestScore = state.finalScore;
            saveData.writeValue(state.bestScore, 1);
        }

    }

    /**
     * Shared by screens 5, 6 and 10; margin 1.0 widens isNear's area by one pixel on each side. A
     * press highlights the confirm button, and a release near it returns to the menu and clears
     * the highlight.
     */
    private boolean handleInfoTouch(int phase, int x, int y) {
        if (phase == 0 && isNear(this.state.screenWidth - this.state.confirmButtons[0].getWidth(), this.state.screenHeight - this.state.confirmButtons[0].getHeight(), this.state.confirmButtons[0].getWidth(), this.state.confirmButtons[0].getHeight(), x, y, 1.0F)) {
            this.state.selection = 1;
        }

        if (phase == 1 && isNear(this.state.screenWidth - this.state.confirmButtons[0].getWidth(), this.state.screenHeight - this.state.confirmButtons[0].getHeight(), this.state.confirmButtons[0].getWidth(), this.state.confirmButtons[0].getHeight(), x, y, 1.0F)) {
            GameState.screen = 3;
            this.state.selection = 0;
        }

        return true;
    }

    /**
     * Any key press highlights the confirm button, but only a release of key -7 leaves the page;
     * other releases keep the highlight.
     */
    private void handleInfoKey(int phase, int keyCode) {
        if (phase == 0) {
            this.state.selection = 1;
        }

        if (phase == 1 && keyCode == -7) {
            GameState.screen = 3;
            this.state.selection = 0;
        }

    }

    /**
     * Screen 8, reached only when the opponent's piece reaches the goal corner: switches to menu
     * music and draws resultBanner between the same two corner buttons as the pause menu,
     * highlighted by selection 1 or 2. The best score is not touched here.
     */
    private void drawLostScreen(Graphics graphics) {
        state.startMenuMusic();
        state.stopLadderSound();
        state.stopGameMusic();
        graphics.drawImage(state.topBars[0], 0, 0, 0);
        graphics.drawImage(state.resultBanner, state.screenWidth / 2 - state.resultBanner.getWidth() / 2, state.screenHeight / 2 - state.resultBanner.getHeight() / 2, 0);
        graphics.drawImage(state.rightButtons[0], state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), 0);
        graphics.drawImage(state.leftButtons[0], 0, state.screenHeight - state.leftButtons[0].getHeight(), 0);
        switch (state.selection) {
            case 1:
                graphics.drawImage(state.leftButtons[1], 0, state.screenHeight - state.leftButtons[0].getHeight(), 0);
                break;
            case 2:
                graphics.drawImage(state.rightButtons[1], state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), 0);
        }

    }

    /**
     * Presses move the highlight as on the pause screen. On release, the left choice, FIRE with
     * selection 1 or key -6, resets and goes to the menu; the right choice, selection 2 or key -7,
     * starts a new board only while matchOver is false. Both stop the ladder sound, and unlike
     * handleLostKey neither clears selection.
     */
    private void handleWonKey(int keyCode, int phase) {
        int gameAction = this.getGameAction(keyCode);
        if (phase == 0) {
            switch (gameAction) {
                case LEFT:
                    if (this.state.selection != 1) {
                        --this.state.selection;
                    } else {
                        this.state.selection = 2;
                    }
                    break;
                case RIGHT:
                    if (this.state.selection != 2) {
                        ++this.state.selection;
                    } else {
                        this.state.selection = 1;
                    }
            }

            if (keyCode == -6) {
                this.state.selection = 1;
            }

            if (keyCode == -7) {
                this.state.selection = 2;
            }
        }

        if (phase == 1) {
            switch (gameAction) {
                case FIRE:
                    switch (this.state.selection) {
                        case 1:
                            GameState.screen = 3;
                            this.resetState();
                            this.state.stopLadderSound();
                            break;
                        case 2:
                            if (!this.state.matchOver) {
                                GameState.screen = 4;
                                this.resetState();
                                this.state.stopLadderSound();
                            }
                    }
            }

            if (keyCode == -6) {
                GameState.screen = 3;
                this.resetState();
                this.state.stopLadderSound();
            }

            if (keyCode == -7 && !this.state.matchOver) {
                GameState.screen = 4;
                this.resetState();
                this.state.stopLadderSound();
            }
        }

    }

    /**
     * The release is handled first: both choices reset the board, clear selection and stop menu
     * music, with FIRE following the highlight, key -6 choosing the menu and key -7 a new game. A
     * press moves the highlight between 1 and 2 exactly as on the pause screen.
     */
    private void handleLostKey(int keyCode, int phase) {
        int gameAction = this.getGameAction(keyCode);
        if (phase == 1) {
            switch (gameAction) {
                case FIRE:
                    switch (this.state.selection) {
                        case 1:
                            GameState.screen = 3;
                            this.resetState();
                            this.state.selection = 0;
                            this.state.stopMenuMusic();
                            break;
                        case 2:
                            GameState.screen = 4;
                            this.resetState();
                            this.state.selection = 0;
                            this.state.stopMenuMusic();
                    }
            }

            if (keyCode == -6) {
                GameState.screen = 3;
                this.resetState();
                this.state.selection = 0;
                this.state.stopMenuMusic();
            }

            if (keyCode == -7) {
                GameState.screen = 4;
                this.resetState();
                this.state.selection = 0;
                this.state.stopMenuMusic();
            }
        }

        if (phase == 0) {
            switch (gameAction) {
                case LEFT:
                    if (this.state.selection != 1) {
                        --this.state.selection;
                    } else {
                        this.state.selection = 2;
                    }
                    break;
                case RIGHT:
                    if (this.state.selection != 2) {
                        ++this.state.selection;
                    } else {
                        this.state.selection = 1;
                    }
            }

            if (keyCode == -6) {
                this.state.selection = 1;
            }

            if (keyCode == -7) {
                this.state.selection = 2;
            }
        }

    }

    /**
     * Screen 9, entered one update after matchOver is set: draws scoreBanner with the two corner
     * buttons and, like drawBestScoreScreen, lowers the stored best score when finalScore is
     * smaller, writing at most once per improvement.
     */
    private void drawWonScreen(Graphics graphics) {
        state.startMenuMusic();
        state.stopLadderSound();
        state.stopGameMusic();
        graphics.drawImage(state.topBars[0], 0, 0, 0);
        graphics.drawImage(state.scoreBanner, state.screenWidth / 2 - state.scoreBanner.getWidth() / 2, state.screenHeight / 2 - state.scoreBanner.getHeight() / 2, 0);
        graphics.drawImage(state.rightButtons[0], state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), 0);
        graphics.drawImage(state.leftButtons[0], 0, state.screenHeight - state.leftButtons[0].getHeight(), 0);
        switch (state.selection) {
            case 1:
                graphics.drawImage(state.leftButtons[1], 0, state.screenHeight - state.leftButtons[0].getHeight(), 0);
                break;
            case 2:
                graphics.drawImage(state.rightButtons[1], state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), 0);
        }

        if (state.bestScore > state.finalScore) {
            state.bestScore = state.finalScore;
            saveData.writeValue(state.bestScore, 1);
        }

    }

    /**
     * Treats (boxX, boxY) as the middle of the area: a point matches when it lies within boxW +
     * margin horizontally and boxH + margin vertically on either side, bounds included. With a
     * button 80 wide drawn at x 280, a touch at x 220 matches, since |220 − 280| = 60 ≤ 80.
     */
    private static boolean isNear(float boxX, float boxY, float boxW, float boxH, float pointX, float pointY, float margin) {
        return Math.abs(pointX - boxX) <= boxW + margin && Math.abs(pointY - boxY) <= boxH + margin;
    }

    /**
     * Overlap test for two rectangles anchored at their top-left corners; the comparisons are
     * strict, so rectangles that only share an edge, such as one ending at x 10 and one starting
     * at 10, do not overlap.
     */
    private static boolean rectsOverlap(float aX, float aY, float aW, float aH, float bX, float bY, float bW, float bH) {
        return aX + aW > bX && aY + aH > bY && bX + bW > aX && bY + bH > aY;
    }

    /**
     * Strict test, so a point exactly on an edge is outside: a button at x 49 that is 100 wide
     * accepts x 50 to 148.
     */
    private static boolean isPointInRect(float boxX, float boxY, float boxW, float boxH, float pointX, float pointY) {
        return pointX > boxX && pointX < boxX + boxW && pointY > boxY && pointY < boxY + boxH;
    }

    /**
     * Each screen's touch handler gets phase 0 on a press; the splash screens ignore touches.
     */
    protected final void pointerPressed(int x, int y) {
        switch (GameState.screen) {
            case 3:
                this.handleMenuTouch(0, x, y);
                break;
            case 4:
                this.handleGameTouch(0, x, y);
                break;
            case 5:
            case 6:
            case 10:
                this.handleInfoTouch(0, x, y);
                break;
            case 7:
                this.handlePauseTouch(0, x, y);
                break;
            case 8:
                this.handleLostTouch(0, x, y);
                break;
            case 9:
                this.handleWonTouch(0, x, y);
                break;
            default:
                break;
        }

    }

    /**
     * Touch releases reach the same handlers with phase 1; here the main menu does act, unlike on
     * a key release.
     */
    protected final void pointerReleased(int x, int y) {
        switch (GameState.screen) {
            case 3:
                this.handleMenuTouch(1, x, y);
                break;
            case 4:
                this.handleGameTouch(1, x, y);
                break;
            case 5:
            case 6:
            case 10:
                this.handleInfoTouch(1, x, y);
                break;
            case 7:
                this.handlePauseTouch(1, x, y);
                break;
            case 8:
                this.handleLostTouch(1, x, y);
                break;
            case 9:
                this.handleWonTouch(1, x, y);
                break;
            default:
                break;
        }

    }

    // the upper bound is exclusive when from < to
    private static int randomInRange(int from, int to) {
        // When from is greater than to, the result counts down and lies in (to, from]. For (1, 7)
        // the result is 1 to 6. Equal bounds pass 0 to nextInt, which Random rejects with
        // IllegalArgumentException. A new Random is created on each call.
        return from < to ? from + (new Random()).nextInt(Math.abs(to - from)) :
                from - (new Random()).nextInt(Math.abs(to - from));
    }

    /**
     * The explosion frame changes on the first call where the tick is above 2 and then every third
     * call, so from tick 0 it changes on calls 4, 7, 10 and 13. It stops rising at 5 or the last
     * index, whichever is lower, and drops to 0 once it equals the last index.
     */
    private Image nextExplosionFrame() {
        if (state.explosionTick > 2) {
            if (state.explosionFrame < this.state.explosionFrames.length - 1) {
                if (state.explosionFrame < 5) {
                    ++state.explosionFrame;
                }
            } else {
                state.explosionFrame = 0;
            }

            state.explosionTick = 0;
        }

        ++state.explosionTick;
        return this.state.explosionFrames[state.explosionFrame];
    }

    /**
     * Same three-call stepping as nextExplosionFrame with a cap of 3; the index and tick carry
     * over between hit animations, since resetState does not clear them.
     */
    private Image nextPlayerHitFrame() {
        if (state.playerHitTick > 2) {
            if (state.playerHitIndex < this.state.playerHitFrames.length - 1) {
                if (state.playerHitIndex < 3) {
                    ++state.playerHitIndex;
                }
            } else {
                state.playerHitIndex = 0;
            }

            state.playerHitTick = 0;
        }

        ++state.playerHitTick;
        return this.state.playerHitFrames[state.playerHitIndex];
    }

    /**
     * Same stepping over opponentHitFrames; the player's hit animation on side 1 also draws from
     * here.
     */
    private Image nextOpponentHitFrame() {
        if (state.opponentHitTick > 2) {
            if (state.opponentHitIndex < this.state.opponentHitFrames.length - 1) {
                if (state.opponentHitIndex < 3) {
                    ++state.opponentHitIndex;
                }
            } else {
                state.opponentHitIndex = 0;
            }

            state.opponentHitTick = 0;
        }

        ++state.opponentHitTick;
        return this.state.opponentHitFrames[state.opponentHitIndex];
    }

    /**
     * Same stepping over trailFrames, used for the opponent's hit animation on side 0.
     */
    private Image nextTrailFrame() {
        if (state.trailTick > 2) {
            if (state.trailIndex < this.state.trailFrames.length - 1) {
                if (state.trailIndex < 3) {
                    ++state.trailIndex;
                }
            } else {
                state.trailIndex = 0;
            }

            state.trailTick = 0;
        }

        ++state.trailTick;
        return this.state.trailFrames[state.trailIndex];
    }

    /**
     * Same stepping over winFrames, used for the opponent's hit animation on side 1.
     */
    private Image nextWinFrame() {
        if (state.winTick > 2) {
            if (state.winIndex < this.state.winFrames.length - 1) {
                if (state.winIndex < 3) {
                    ++state.winIndex;
                }
            } else {
                state.winIndex = 0;
            }

            state.winTick = 0;
        }

        ++state.winTick;
        return this.state.winFrames[state.winIndex];
    }

    /**
     * With a threshold of 0 the die frame changes on every call after the first, capped at 12 or
     * the last index. ballTick and ballFrame carry over between rolls, and both die animations
     * share them.
     */
    private Image nextBallFrame() {
        if (state.ballTick > 0) {
            if (state.ballFrame < this.state.ballFrames.length - 1) {
                if (state.ballFrame < 12) {
                    ++state.ballFrame;
                }
            } else {
                state.ballFrame = 0;
            }

            state.ballTick = 0;
        }

        ++state.ballTick;
        return this.state.ballFrames[state.ballFrame];
    }

    /**
     * Steps once every 11 calls after the first 12, capped at 3 or the last index; paint calls it
     * once per drawn kind5–kind8 cell.
     */
    private Image nextSpriteFrame() {
        if (state.spriteTick > 10) {
            if (state.spriteIndex < this.state.spriteFrames.length - 1) {
                if (state.spriteIndex < 3) {
                    ++state.spriteIndex;
                }
            } else {
                state.spriteIndex = 0;
            }

            state.spriteTick = 0;
        }

        ++state.spriteTick;
        return this.state.spriteFrames[state.spriteIndex];
    }

    /**
     * One step of board logic per paint, in a fixed order: end-of-game checks, centre refresh, a
     * pending roll, the player's movement, the opponent's movement, then collisions with the
     * special cells. centersMatch reads the centres from the previous call, since it runs before
     * they are refreshed.
     */
    private void updateGameState() {
        if (state.playerCenterX == state.opponentCenterX && state.playerCenterY == state.opponentCenterY) {
            state.centersMatch = true;
        } else {
            state.centersMatch = false;
        }

        // matchOver set on an earlier call sends the game to won screen 9 on the next paint. The
        // goal test just below runs in the same call and, while the piece is still on the goal,
        // puts playerScore back into finalScore.
        if (state.matchOver) {
            GameState.screen = 9;
            state.finalScore = 0;
        }

        // The goal is the top-left corner: y at most 17, the top row, and x at most 100.
        // finalScore takes playerScore, the move counter.
        if (state.playerY <= 17 && state.playerX <= 100) {
            state.matchOver = true;
            state.finalScore = state.playerScore;
            System.out.println("finalscore" + state.finalScore);
            System.out.println("---------------MAtch Win-------------------");
        }

        // The opponent reaching the same corner sends the game to lost screen 8 without saving
        // anything.
        if (state.opponentY <= 17 && state.opponentX <= 100) {
            GameState.screen = 8;
            System.out.println("------------- opponent--MAtch Win-------------------");
        }

        // Centres are refreshed before movement, so the collision tests below use this call's
        // starting positions; both pieces use bottom-frame sizes whichever side they are on.
        state.playerCenterX = state.playerX + state.playerFramesBottom[0].getWidth() / 2;
        state.playerCenterY = state.playerY + state.playerFramesBottom[0].getHeight() / 2;
        state.opponentCenterX = state.opponentX + state.opponentFramesBottom[0].getWidth() / 2;
        state.opponentCenterY = state.opponentY + state.opponentFramesBottom[0].getHeight() / 2;
        // A requested round rolls for both pieces now: bases and start x are saved for the moves,
        // the player's roll is added to playerValue at once, and opponentRoll waits until the
        // opponent's die animation ends in paint. A roll of 6 sets the lucky flag, which at the
        // end of the move withholds the opponent's turn so the player rolls again. Under the coin
        // power the roll is 0, the use count grows and the piece shifts 5 pixels left.
        if (state.roundRequested) {
            state.playerRollActive = true;
            state.opponentRollActive = true;
            state.playerBase = state.playerValue;
            state.opponentBase = state.opponentValue;
            state.playerStartX = state.playerX;
            state.opponentStartX = state.opponentX;
            if (!state.playerPowerActive) {
                state.playerRoll = randomInRange(1, 7);
                if (state.playerRoll == 6) {
                    state.playerLucky = true;
                } else {
                    state.playerLucky = false;
                }
            } else {
                ++state.playerPowerUses;
                state.playerRoll = 0;
                state.playerLucky = false;
                state.playerX -= 5;
            }

            if (!state.opponentPowerActive) {
                state.opponentRoll = randomInRange(1, 7);
                if (state.opponentRoll == 6) {
                    state.opponentLucky = true;
                } else {
                    state.opponentLucky = false;
                }
            } else {
                ++state.opponentPowerUses;
                state.opponentRoll = 0;
                state.opponentX -= 5;
            }

            // Clearing both can-hit flags keeps collisions off until each piece finishes its own
            // move, and clearing roundRequested makes this block run once per request.
            state.playerRoundActive = true;
            state.roundStartAnim = true;
            System.out.println("block for 3 chance" + state.playerPowerActive);
            state.playerCanHit = false;
            state.opponentCanHit = false;
            state.playerValue += state.playerRoll;
            state.roundRequested = false;
        }

        // The player's piece moves only while the opponent's is still, 5 pixels per paint, and
        // only after its die animation, because paint sets playerMoving only when that 16-paint
        // animation ends.
        if (state.playerMoving && !state.opponentMoving) {
            if (state.playerSide == 0) {
                if (state.playerX <= 100 && state.playerY <= 17) {
                    state.playerX = state.playerX;
                } else {
                    state.playerX += 5;
                }

                // The move ends when x reaches start + roll × pushScale: from x 40 with a roll of
                // 3 the target is 190, 30 paints away. A roll of 6 earns no point on this side
                // and, through playerLucky, skips the opponent's turn. Setting playerCanHit lets
                // the landing cell's effect apply.
                if (state.playerX >= state.playerRoll * state.pushScale + state.playerStartX) {
                    state.playerStartX = state.playerX;
                    if (state.playerRoll != 6) {
                        ++state.playerScore;
                    }

                    state.playerRoundActive = false;
                    if (!state.playerLucky) {
                        state.opponentRoundAnim = true;
                    }

                    state.playerCanHit = true;
                    state.playerMoving = false;
                }

                // Passing width / 1.45 moves the piece up one 42-pixel row and turns it round:
                // start x becomes 590 and the roll is cut by the squares left on the old row, 10 −
                // base % 10. With base 37 and roll 5, three squares remain, so 2 are left and the
                // target becomes 590 − 2 × 50 = 490. A base that is a multiple of 10 leaves the
                // roll unchanged. The side-1 block below is a separate if, so the first leftward
                // step happens in this same call.
                if (state.playerX >= state.screenWidth / 1.45) {
                    state.playerY -= 42;
                    state.playerStartX = 590;
                    if (state.playerBase % 10 != 0) {
                        state.playerRoll -= 10 - state.playerBase % 10;
                    }

                    state.playerSide = 1;
                }
            }

            // On side 1 the piece moves left. From base 95 up, it moves only near the top, y below
            // 17 + 22 + 26 = 65, while the roll is active, and only if base plus roll does not
            // pass 100: with base 97, rolls up to 3 move, while a 4 is dropped, the value goes
            // back to 97 and the opponent's turn starts.
            if (state.playerSide == 1) {
                if (state.playerBase <= 94) {
                    state.playerX -= 5;
                } else {
                    if (state.playerY < 17 + 22 + 26 && state.playerBase == 95 && state.playerRollActive) {
                        if (state.playerRoll <= 5) {
                            state.playerX -= 5;
                        } else {
                            state.playerRoll = 0;
                            state.playerRoundActive = false;
                            state.playerBase = 95;
                            state.playerValue = 95;
                            state.playerCanHit = true;
                            state.opponentRoundAnim = true;
                            state.playerRollActive = false;
                        }
                    }

                    if (state.playerY < 17 + 22 + 26 && state.playerBase == 96 && state.playerRollActive) {
                        System.out.println("  now alex 4");
                        if (state.playerRoll <= 4) {
                            state.playerX -= 5;
                        } else {
                            state.playerRoll = 0;
                            state.playerRoundActive = false;
                            state.playerBase = 96;
                            state.playerValue = 96;
                            state.playerCanHit = true;
                            state.opponentRoundAnim = true;
                            state.playerRollActive = false;
                        }
                    }

                    if (state.playerY < 17 + 22 + 26 && state.playerBase == 97 && state.playerRollActive) {
                        System.out.println("  now alex 3");
                        if (state.playerRoll <= 3) {
                            state.playerX -= 5;
                        } else {
                            state.playerRoll = 0;
                            state.playerRoundActive = false;
                            state.playerBase = 97;
                            state.playerValue = 97;
                            state.playerCanHit = true;
                            state.opponentRoundAnim = true;
                            state.playerRollActive = false;
                        }
                    }

                    if (state.playerY < 17 + 22 + 26 && state.playerBase == 98 && state.playerRollActive) {
                        System.out.println("  now alex 2");
                        if (state.playerRoll <= 2) {
                            state.playerX -= 5;
                        } else {
                            state.playerRoll = 0;
                            state.playerRoundActive = false;
                            state.playerBase = 98;
                            state.playerValue = 98;
                            state.playerCanHit = true;
                            state.opponentRoundAnim = true;
                            state.playerRollActive = false;
                        }
                    }

                    if (state.playerY < 17 + 22 + 26 && state.playerBase == 99 && state.playerRollActive) {
                        if (state.playerRoll <= 1) {
                            state.playerX -= 5;
                        } else {
                            state.playerRoll = 0;
                            state.playerRoundActive = false;
                            state.playerBase = 99;
                            state.playerValue = 99;
                            state.playerCanHit = true;
                            state.opponentRoundAnim = true;
                            state.playerRollActive = false;
                        }
                    }
                }

                // The move ends at start − roll × pushScale; on this side every finished move
                // scores a point, sixes included, and playerLucky decides whether the opponent's
                // turn follows.
                if (state.playerX <= state.playerStartX - state.playerRoll * state.pushScale) {
                    ++state.playerScore;
                    if (!state.playerLucky) {
                        state.opponentRoundAnim = true;
                    }

                    state.playerCanHit = true;
                    state.playerMoving = false;
                    state.playerRoundActive = false;
                }

                // At x 70 or less the piece climbs another row back to side 0, starting from 70
                // minus the idle image width, with the roll cut the same way as at the right edge.
                if (state.playerX <= 70) {
                    state.playerY -= 42;
                    state.playerStartX = 70 - state.playerIdleBottom.getWidth();
                    if (state.playerBase % 10 != 0) {
                        state.playerRoll -= 10 - state.playerBase % 10;
                    }

                    state.playerSide = 0;
                }
            }
        }

        // The opponent's move runs whenever opponentMoving is set, with the same row and side
        // rules as the player's but no goal hold. opponentRollActive is set again on every call,
        // so the overshoot branches below end the move by clearing opponentMoving. Nothing here
        // starts another round; each round begins with a player request.
        if (state.opponentMoving) {
            state.opponentRollActive = true;
            if (state.opponentSide == 0) {
                state.opponentX += 5;
                if (state.opponentX >= state.opponentRoll * state.pushScale + state.opponentStartX) {
                    if (state.opponentRoll != 6) {
                        ++state.opponentScore;
                    }

                    // Each finished opponent move re-rolls kind9 and kind4, so the explosion
                    // pickup and the kind4 cell may show on other grid cells from the next paint.
                    state.kind9 = randomInRange(35, 40);
                    state.kind4 = randomInRange(92, 99);
                    state.opponentStartX = state.opponentX;
                    state.opponentRoundActive = false;
                    state.opponentCanHit = true;
                    state.opponentMoving = false;
                }

                // Same row change as the player's, at the same width / 1.45 edge and with the same
                // roll cut.
                if (state.opponentX >= state.screenWidth / 1.45) {
                    state.opponentY -= 42;
                    state.opponentStartX = 590;
                    if (state.opponentBase % 10 != 0) {
                        state.opponentRoll -= 10 - state.opponentBase % 10;
                    }

                    state.opponentSide = 1;
                }
            }

            if (state.opponentSide == 1) {
                if (state.opponentBase <= 94) {
                    state.opponentX -= 5;
                } else {
                    if (state.opponentY < 17 + 22 + 26 && state.opponentBase == 95 && state.opponentRollActive) {
                        if (state.opponentRoll <= 5) {
                            state.opponentX -= 5;
                        } else {
                            state.opponentRoundActive = false;
                            state.opponentBase = 95;
                            state.opponentValue = 95;
                            state.opponentCanHit = true;
                            state.opponentRollActive = false;
                            state.opponentMoving = false;
                        }
                    }

                    if (state.opponentY < 17 + 22 + 26 && state.opponentBase == 96 && state.opponentRollActive) {
                        System.out.println("  now alex 4");
                        if (state.opponentRoll <= 4) {
                            state.opponentX -= 5;
                        } else {
                            state.opponentRoundActive = false;
                            state.opponentBase = 96;
                            state.opponentValue = 96;
                            state.opponentCanHit = true;
                            state.opponentRollActive = false;
                            state.opponentMoving = false;
                        }
                    }

                    if (state.opponentY < 17 + 22 + 26 && state.opponentBase == 97 && state.opponentRollActive) {
                        System.out.println("  now alex 3");
                        if (state.opponentRoll <= 3) {
                            state.opponentX -= 5;
                        } else {
                            state.opponentRoundActive = false;
                            state.opponentBase = 97;
                            state.opponentValue = 97;
                            state.opponentCanHit = true;
                            state.opponentRollActive = false;
                            state.opponentMoving = false;
                        }
                    }

                    if (state.opponentY < 17 + 22 + 26 && state.opponentBase == 98 && state.opponentRollActive) {
                        System.out.println("  now alex 2");
                        if (state.opponentRoll <= 2) {
                            state.opponentX -= 5;
                        } else {
                            state.opponentRoundActive = false;
                            state.opponentBase = 98;
                            state.opponentValue = 98;
                            state.opponentCanHit = true;
                            state.opponentRollActive = false;
                            state.opponentMoving = false;
                        }
                    }

                    if (state.opponentY < 17 + 22 + 26 && state.opponentBase == 99 && state.opponentRollActive) {
                        System.out.println("  now alex 1");
                        if (state.opponentRoll <= 1) {
                            state.opponentX -= 5;
                        } else {
                            state.opponentBase = 99;
                            state.opponentValue = 99;
                            state.opponentCanHit = true;
                            state.opponentRollActive = false;
                            state.opponentMoving = false;
                            state.opponentRoundActive = false;
                        }
                    }
                }

                // Side-1 end of the opponent's move, which also scores a point and re-rolls kind9
                // and kind4.
                if (state.opponentX <= state.opponentStartX - state.opponentRoll * state.pushScale) {
                    ++state.opponentScore;
                    state.kind9 = randomInRange(35, 40);
                    state.kind4 = randomInRange(92, 99);
                    state.opponentCanHit = true;
                    state.opponentMoving = false;
                    state.opponentRoundActive = false;
                }

                if (state.opponentX <= 70) {
                    state.opponentY -= 42;
                    state.opponentStartX = 70 - state.opponentIdleBottom.getWidth();
                    if (state.opponentBase % 10 != 0) {
                        state.opponentRoll -= 10 - state.opponentBase % 10;
                    }

                    state.opponentSide = 0;
                }
            }
        }

        // Cells 5–8 move a piece elsewhere and play its hit animation; cells 1–4 below move it
        // without one. Each test places the piece's box at its centre point, not its top-left, and
        // counts only once the piece's move has ended. The target y values fit y = 395 − 42 ×
        // ((value − 1) / 10), the row step used in movement: value 25 gives 395 − 42 × 2 = 311.
        if (rectsOverlap(state.cell5X, state.cell5Y, state.spriteFrames[0].getWidth(), state.spriteFrames[0].getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerValue = 25;
            state.playerBase = 0;
            state.playerHitAnim = true;
            // The target replaces the position outright; startX is left alone here, and the next
            // round request copies the new x into it.
            state.playerX = 290;
            state.playerY = 311;
            state.playerRoll = 0;
        }

        if (rectsOverlap(state.cell5X, state.cell5Y, state.spriteFrames[0].getWidth(), state.spriteFrames[0].getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentValue = 25;
            state.opponentBase = 0;
            state.opponentHitAnim = true;
            state.opponentX = 290;
            state.opponentY = 311;
            state.opponentRoll = 0;
        }

        if (rectsOverlap(state.cell6X, state.cell6Y, state.spriteFrames[0].getWidth(), state.spriteFrames[0].getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerValue = 46;
            state.playerBase = 0;
            state.playerHitAnim = true;
            state.playerX = 340;
            state.playerY = 227;
            state.playerRoll = 0;
        }

        if (rectsOverlap(state.cell6X, state.cell6Y, state.spriteFrames[0].getWidth(), state.spriteFrames[0].getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentValue = 46;
            state.opponentBase = 0;
            state.opponentHitAnim = true;
            state.opponentX = 340;
            state.opponentY = 227;
            state.opponentRoll = 0;
        }

        if (rectsOverlap(state.cell7X, state.cell7Y, state.spriteFrames[0].getWidth(), state.spriteFrames[0].getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerValue = 67;
            state.playerBase = 0;
            state.playerHitAnim = true;
            state.playerX = 395;
            state.playerY = 143;
            state.playerRoll = 0;
        }

        if (rectsOverlap(state.cell7X, state.cell7Y, state.spriteFrames[0].getWidth(), state.spriteFrames[0].getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentValue = 67;
            state.opponentBase = 0;
            state.opponentHitAnim = true;
            state.opponentX = 395;
            state.opponentStartX = 395;
            state.opponentY = 143;
            state.opponentRoll = 0;
        }

        // Cell 8 sends a piece to value 94 on the top row at x 395 and also sets its start x
        // there.
        if (rectsOverlap(state.cell8X, state.cell8Y, state.spriteFrames[0].getWidth(), state.spriteFrames[0].getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerValue = 94;
            state.playerBase = 0;
            state.playerHitAnim = true;
            state.playerX = 395;
            state.playerStartX = 395;
            state.playerY = 17;
            state.playerRoll = 0;
        }

        if (rectsOverlap(state.cell8X, state.cell8Y, state.spriteFrames[0].getWidth(), state.spriteFrames[0].getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentValue = 94;
            state.opponentBase = 0;
            state.opponentHitAnim = true;
            state.opponentX = 395;
            state.opponentStartX = 395;
            state.opponentY = 17;
            state.opponentRoll = 0;
        }

        // The pickup only starts the explosion, sets value 91 and starts the menu track; the jump
        // to (540, 17) on side 1 happens in paint when the explosion shows frame 4. While the
        // piece stays on the cell these assignments repeat every call until paint clears
        // playerCanHit.
        if (rectsOverlap(state.cell9X, state.cell9Y, state.pickupFrames[0].getWidth(), state.pickupFrames[0].getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.startMenuMusic();
            state.playerSpecialAnim = true;
            state.playerValue = 91;
            state.playerBase = 0;
        }

        if (rectsOverlap(state.cell9X, state.cell9Y, state.pickupFrames[0].getWidth(), state.pickupFrames[0].getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentSpecialAnim = true;
            state.opponentValue = 91;
            state.opponentBase = 0;
        }

        // Landing on the coin turns the power on. While the piece still overlaps it, the opponent
        // is idle and fewer than three uses are counted, a new round is queued for the next call,
        // where it rolls 0, adds a use and moves the piece 5 pixels left before the move starts.
        // When the count reaches 3, the power, its count and playerCanHit are cleared, which ends
        // the repeats.
        if (rectsOverlap(state.coinX, state.coinY, state.coinFrames[0].getWidth(), state.coinFrames[0].getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerPowerActive = true;
            if (!state.opponentRoundAnim && !state.opponentRoundActive && !state.opponentSpecialAnim && state.playerPowerUses < 3) {
                state.roundRequested = true;
            }

            if (state.playerPowerUses == 3) {
                state.playerPowerActive = false;
                state.playerPowerUses = 0;
                state.playerCanHit = false;
            }
        }

        // The opponent's coin turns its power on and counts toward its own three-use limit, but it
        // queues no rounds by itself.
        if (rectsOverlap(state.coinX, state.coinY, state.coinFrames[0].getWidth(), state.coinFrames[0].getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentPowerActive = true;
            if (state.opponentPowerUses == 3) {
                state.opponentPowerActive = false;
                state.opponentPowerUses = 0;
                state.opponentCanHit = false;
            }
        }

        // Cell 1 sends a piece to value 1 at (90, 395) on the bottom row. Cells 1–3 also put the
        // piece back on side 0, while cell 4 leaves the side unchanged.
        if (rectsOverlap(state.cell1X, state.cell1Y, state.cellSprite.getWidth(), state.cellSprite.getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerValue = 1;
            state.playerBase = 0;
            state.playerX = 90;
            state.playerY = 395;
            state.playerSide = 0;
            state.playerRoll = 0;
        }

        if (rectsOverlap(state.cell1X, state.cell1Y, state.cellSprite.getWidth(), state.cellSprite.getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentValue = 1;
            state.opponentBase = 0;
            state.opponentX = 90;
            state.opponentY = 395;
            state.opponentSide = 0;
            state.opponentRoll = 0;
        }

        if (rectsOverlap(state.cell2X, state.cell2Y, state.cellSprite.getWidth(), state.cellSprite.getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerValue = 22;
            state.playerBase = 0;
            state.playerX = 140;
            state.playerY = 311;
            state.playerSide = 0;
            state.playerRoll = 0;
        }

        if (rectsOverlap(state.cell2X, state.cell2Y, state.cellSprite.getWidth(), state.cellSprite.getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentValue = 22;
            state.opponentBase = 0;
            state.opponentX = 140;
            state.opponentY = 311;
            state.opponentSide = 0;
            state.opponentRoll = 0;
        }

        if (rectsOverlap(state.cell3X, state.cell3Y, state.cellSprite.getWidth(), state.cellSprite.getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerValue = 43;
            state.playerBase = 0;
            state.playerX = 190;
            state.playerY = 227;
            state.playerSide = 0;
            state.playerRoll = 0;
        }

        if (rectsOverlap(state.cell3X, state.cell3Y, state.cellSprite.getWidth(), state.cellSprite.getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentValue = 43;
            state.opponentBase = 0;
            state.opponentX = 190;
            state.opponentY = 227;
            state.opponentSide = 0;
            state.opponentRoll = 0;
        }

        // Cell 4 sends a piece to value 77 at (240, 101), the eighth row up, keeping its current
        // side.
        if (rectsOverlap(state.cell4X, state.cell4Y, state.cellSprite.getWidth(), state.cellSprite.getHeight(), state.playerCenterX, state.playerCenterY, state.playerBox.getWidth(), state.playerBox.getHeight()) && state.playerCanHit) {
            state.playerValue = 77;
            state.playerBase = 0;
            state.playerX = 240;
            state.playerY = 101;
            state.playerRoll = 0;
        }

        if (rectsOverlap(state.cell4X, state.cell4Y, state.cellSprite.getWidth(), state.cellSprite.getHeight(), state.opponentCenterX, state.opponentCenterY, state.opponentBox.getWidth(), state.opponentBox.getHeight()) && state.opponentCanHit) {
            state.opponentValue = 77;
            state.opponentBase = 0;
            state.opponentX = 240;
            state.opponentY = 101;
            state.opponentRoll = 0;
        }

    }

    /**
     * Touch version of the lost-screen choices, using the same isNear areas as the pause screen:
     * the right area resets and starts a new board, the left one resets and returns to the menu,
     * and any release clears selection.
     */
    private boolean handleLostTouch(int phase, int x, int y) {
        if (phase == 0) {
            if (isNear(state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), state.rightButtons[0].getWidth(), state.rightButtons[0].getHeight(), x, y, 0.0F)) {
                state.selection = 2;
            }

            if (isNear(0.0F, state.screenHeight - state.leftButtons[0].getHeight(), state.leftButtons[0].getWidth(), state.leftButtons[0].getHeight(), x, y, 0.0F)) {
                state.selection = 1;
            }
        }

        if (phase == 1) {
            if (isNear(state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), state.rightButtons[0].getWidth(), state.rightButtons[0].getHeight(), x, y, 0.0F)) {
                this.resetState();
                GameState.screen = 4;
            }

            if (isNear(0.0F, state.screenHeight - state.leftButtons[0].getHeight(), state.leftButtons[0].getWidth(), state.leftButtons[0].getHeight(), x, y, 0.0F)) {
                GameState.screen = 3;
                this.resetState();
            }

            state.selection = 0;
        }

        return true;
    }

    /**
     * Touch choices on the won screen. Unlike handleWonKey, the right area starts a new board
     * whatever matchOver holds, since resetState clears it first.
     */
    private boolean handleWonTouch(int phase, int x, int y) {
        if (phase == 0) {
            if (isNear(state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), state.rightButtons[0].getWidth(), state.rightButtons[0].getHeight(), x, y, 0.0F)) {
                state.selection = 2;
            }

            if (isNear(0.0F, state.screenHeight - state.leftButtons[0].getHeight(), state.leftButtons[0].getWidth(), state.leftButtons[0].getHeight(), x, y, 0.0F)) {
                state.selection = 1;
            }
        }

        if (phase == 1) {
            if (isNear(state.screenWidth - state.rightButtons[0].getWidth(), state.screenHeight - state.rightButtons[0].getHeight(), state.rightButtons[0].getWidth(), state.rightButtons[0].getHeight(), x, y, 0.0F)) {
                this.resetState();
                GameState.screen = 4;
            }

            if (isNear(0.0F, state.screenHeight - state.leftButtons[0].getHeight(), state.leftButtons[0].getWidth(), state.leftButtons[0].getHeight(), x, y, 0.0F)) {
                GameState.screen = 3;
                this.resetState();
            }

            state.selection = 0;
        }

        return true;
    }
}
