/*
 * Holds the game's mutable state in package-visible fields that other classes read and write
 * directly. It also holds the board's square numbering, the artwork and three looping MIDI
 * players. The constructor fills cellGrid and creates the players. loadImages and loadSprites are
 * separate calls that fill the image fields, and each image field stays null until its loader has
 * run. The screen number is static, so every instance shares it. Sounds play only through start
 * and stop, which skip a null player and print any MediaException instead of throwing it.
 */
package torletro;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// the game's data: screen, board, tokens, animation counters, art and sounds
final class GameState {
    // 1, 2 splash; 3 main menu; 4 game; 5 scores; 6 help; 7 pause; 8 lost; 9 won; 10 best score
    static int screen;

    int screenWidth;
    int screenHeight;
    int selection;
    int menuDown;
    int pauseDown;
    boolean soundOn = true;
    int splash1Ticks;
    int splash2Ticks;
    // the best score (fewest moves of a won game) and the last won game's moves; 1000 is none yet
    int bestScore;
    int finalScore = 1000;
    boolean matchOver;
    boolean centersMatch;

    // the board: square numbers by row and column, bottom row 1..10 from the left, then alternating
    int[][] cellGrid = new int[10][10];
    int gridLeft;
    int gridTop;
    float rowGap;
    float colGap;
    int row1;
    int col1;
    int row2;
    int col2;
    int drawX;
    int drawY;
    int pushScale;
    int dieFace;
    int grid1Seeded;
    int grid2Seeded;
    // snakes 1..4, ladders 5..8, pickup 9, coin
    int kind1;
    int kind2;
    int kind3;
    int kind4;
    int kind5;
    int kind6;
    int kind7;
    int kind8;
    int kind9;
    int kindCoin;
    int cell1X;
    int cell1Y;
    int cell2X;
    int cell2Y;
    int cell3X;
    int cell3Y;
    int cell4X;
    int cell4Y;
    int cell5X;
    int cell5Y;
    int cell6X;
    int cell6Y;
    int cell7X;
    int cell7Y;
    int cell8X;
    int cell8Y;
    int cell9X;
    int cell9Y;
    int coinX;
    int coinY;

    int playerX;
    int playerY;
    int playerCenterX;
    int playerCenterY;
    int playerStartX;
    int playerSide;
    int playerValue;
    int playerBase;
    int playerRoll;
    int playerScore;
    int playerPowerUses;
    boolean playerRoundActive;
    boolean playerRollActive;
    boolean playerMoving;
    boolean playerCanHit;
    boolean playerHitAnim;
    boolean playerSpecialAnim;
    boolean playerPowerActive;
    boolean playerLucky;
    boolean roundRequested;
    boolean roundStartAnim;

    int opponentX;
    int opponentY;
    int opponentCenterX;
    int opponentCenterY;
    int opponentStartX;
    int opponentSide;
    int opponentValue;
    int opponentBase;
    int opponentRoll;
    int opponentScore;
    int opponentPowerUses;
    boolean opponentRoundActive;
    boolean opponentRollActive;
    boolean opponentRoundAnim;
    boolean opponentMoving;
    boolean opponentCanHit;
    boolean opponentHitAnim;
    boolean opponentSpecialAnim;
    boolean opponentPowerActive;
    boolean opponentLucky;

    int ballTick;
    int ballFrame;
    int ballAnimTick;
    int opponentAnimTick;
    int coinTick;
    int coinFrame;
    int pickupTick;
    int pickupFrame;
    int spriteTick;
    int spriteIndex;
    int explosionTick;
    int explosionFrame;
    int playerBottomTick;
    int playerBottomFrame;
    int playerTopTick;
    int playerTopFrame;
    int opponentBottomTick;
    int opponentBottomFrame;
    int opponentTopTick;
    int opponentTopFrame;
    int playerHitAnimTick;
    int opponentHitAnimTick;
    int playerHitTick;
    int playerHitIndex;
    int opponentHitTick;
    int opponentHitIndex;
    int trailTick;
    int trailIndex;
    int winTick;
    int winIndex;
    int playerSpecialTick;
    int opponentSpecialTick;

    Image background;
    Image splash1;
    Image splash2;
    Image helpScreen;
    Image scoresScreen;
    /**
     * A one-element array, and loadImages fills only index 0.
     */
    Image[] topBars = new Image[1];
    Image hudLeft;
    Image hudRight;
    Image hudBottom;
    Image rollPlayer;
    Image rollPlayerSix;
    Image rollOpponent;
    Image rollOpponentSix;
    Image pauseBanner;
    Image resultBanner;
    Image scoreBanner;
    Image timerImage;
    /**
     * Button images come in pairs, loaded as index 0 and 1 from files named after the field.
     */
    Image[] pauseButtons = new Image[2];
    Image[] menuButtons = new Image[2];
    Image[] startButtons = new Image[2];
    Image[] continueButtons = new Image[2];
    Image[] helpButtons = new Image[2];
    Image[] scoreButtons = new Image[2];
    Image[] exitButtons = new Image[2];
    Image[] leftButtons = new Image[2];
    Image[] rightButtons = new Image[2];
    Image[] confirmButtons = new Image[2];
    // on, off, on selected, off selected
    Image[] soundButtons = new Image[4];

    Image cellImage;
    Image cellSprite;
    Image pointerImage;
    Image playerBox;
    Image opponentBox;
    Image playerIdleBottom;
    Image playerIdleTop;
    Image playerHitBottom;
    Image playerHitTop;
    Image opponentIdleBottom;
    Image opponentIdleTop;
    Image[] spriteFrames = new Image[4];
    Image[] coinFrames = new Image[4];
    Image[] pickupFrames = new Image[5];
    Image[] playerFramesBottom = new Image[11];
    Image[] playerFramesTop = new Image[11];
    Image[] opponentFramesBottom = new Image[11];
    Image[] opponentFramesTop = new Image[11];
    Image[] playerHitFrames = new Image[4];
    Image[] opponentHitFrames = new Image[4];
    Image[] trailFrames = new Image[4];
    Image[] winFrames = new Image[4];
    Image[] explosionFrames = new Image[6];
    Image[] ballFrames = new Image[13];

    // looping sounds: the menu music, the game music and the ladder climb
    Player menuMusic;
    Player gameMusic;
    Player ladderSound;

    GameState() {
        for (int row = 0; row < 10; ++row) {
            for (int col = 0; col < 10; ++col) {
                // Array row 0 is the top of the board and row 9 the bottom, and each row runs the
                // other way from the one below it. For the bottom row (row 9) the value is 0 + col
                // + 1, giving 1..10 from left to right. For row 8 it is 10 + (10 − col), giving 20
                // at the left down to 11 at the right. For the top row it is 90 + (10 − col),
                // giving 100 at the left and 91 at the right.
                cellGrid[row][col] = (9 - row) * 10 + ((9 - row) % 2 == 0 ? col + 1 : 10 - col);
            }
        }

        // The three players are created in order inside one try. An exception from any of them
        // skips every line after it, including all three loop counts, and leaves the later fields
        // null. The game carries on because start and stop ignore null players.
        try {
            menuMusic = Manager.createPlayer(getClass().getResourceAsStream("/menuMusic.mid"), "audio/midi");
            gameMusic = Manager.createPlayer(getClass().getResourceAsStream("/gameMusic.mid"), "audio/midi");
            ladderSound = Manager.createPlayer(getClass().getResourceAsStream("/ladderSound.mid"), "audio/midi");
            // A loop count of −1 makes each player repeat until stop is called on it.
            menuMusic.setLoopCount(-1);
            gameMusic.setLoopCount(-1);
            ladderSound.setLoopCount(-1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the screens, banners and buttons from the root of the jar. One IOException ends the
     * whole method, so every image after the failing one stays null. The exception is printed, not
     * thrown.
     */
    void loadImages() {
        try {
            background = Image.createImage("/background.png");
            splash1 = Image.createImage("/splash1.png");
            splash2 = Image.createImage("/splash2.png");
            helpScreen = Image.createImage("/helpScreen.png");
            scoresScreen = Image.createImage("/scoresScreen.png");
            topBars[0] = Image.createImage("/topBars0.png");
            hudLeft = Image.createImage("/hudLeft.png");
            hudRight = Image.createImage("/hudRight.png");
            hudBottom = Image.createImage("/hudBottom.png");
            rollPlayer = Image.createImage("/rollPlayer.png");
            rollPlayerSix = Image.createImage("/rollPlayerSix.png");
            rollOpponent = Image.createImage("/rollOpponent.png");
            rollOpponentSix = Image.createImage("/rollOpponentSix.png");
            pauseBanner = Image.createImage("/pauseBanner.png");
            resultBanner = Image.createImage("/resultBanner.png");
            scoreBanner = Image.createImage("/scoreBanner.png");
            timerImage = Image.createImage("/timerImage.png");
            // Each button array gets its two images from files suffixed 0 and 1, for example
            // /startButtons0.png and /startButtons1.png.
            for (int i = 0; i < 2; ++i) {
                pauseButtons[i] = Image.createImage("/pauseButtons" + i + ".png");
                menuButtons[i] = Image.createImage("/menuButtons" + i + ".png");
                startButtons[i] = Image.createImage("/startButtons" + i + ".png");
                continueButtons[i] = Image.createImage("/continueButtons" + i + ".png");
                helpButtons[i] = Image.createImage("/helpButtons" + i + ".png");
                scoreButtons[i] = Image.createImage("/scoreButtons" + i + ".png");
                exitButtons[i] = Image.createImage("/exitButtons" + i + ".png");
                leftButtons[i] = Image.createImage("/leftButtons" + i + ".png");
                rightButtons[i] = Image.createImage("/rightButtons" + i + ".png");
                confirmButtons[i] = Image.createImage("/confirmButtons" + i + ".png");
            }
            // Indices 0..3 follow the order in the field's comment: on, off, on selected, off
            // selected.
            for (int i = 0; i < soundButtons.length; ++i) {
                soundButtons[i] = Image.createImage("/soundButtons" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the board and token sprites and the animation frames the same way as loadImages: one
     * missing file stops the rest and leaves them null.
     */
    void loadSprites() {
        try {
            cellImage = Image.createImage("/cellImage.png");
            cellSprite = Image.createImage("/cellSprite.png");
            pointerImage = Image.createImage("/pointerImage.png");
            playerBox = Image.createImage("/playerBox.png");
            opponentBox = Image.createImage("/opponentBox.png");
            playerIdleBottom = Image.createImage("/playerIdleBottom.png");
            playerIdleTop = Image.createImage("/playerIdleTop.png");
            playerHitBottom = Image.createImage("/playerHitBottom.png");
            playerHitTop = Image.createImage("/playerHitTop.png");
            opponentIdleBottom = Image.createImage("/opponentIdleBottom.png");
            opponentIdleTop = Image.createImage("/opponentIdleTop.png");
            // One loop fills all six four-frame arrays with a literal bound of 4 rather than their
            // lengths. Resizing any of them means changing this bound too.
            for (int i = 0; i < 4; ++i) {
                spriteFrames[i] = Image.createImage("/spriteFrames" + i + ".png");
                coinFrames[i] = Image.createImage("/coinFrames" + i + ".png");
                playerHitFrames[i] = Image.createImage("/playerHitFrames" + i + ".png");
                opponentHitFrames[i] = Image.createImage("/opponentHitFrames" + i + ".png");
                trailFrames[i] = Image.createImage("/trailFrames" + i + ".png");
                winFrames[i] = Image.createImage("/winFrames" + i + ".png");
            }
            // These three loops use the arrays' own lengths: 5 pickup, 6 explosion and 13 ball
            // frames.
            for (int i = 0; i < pickupFrames.length; ++i) {
                pickupFrames[i] = Image.createImage("/pickupFrames" + i + ".png");
            }
            // The four token frame arrays are filled with a literal bound of 11, which matches
            // their allocation only while both stay 11.
            for (int i = 0; i < 11; ++i) {
                playerFramesBottom[i] = Image.createImage("/playerFramesBottom" + i + ".png");
                playerFramesTop[i] = Image.createImage("/playerFramesTop" + i + ".png");
                opponentFramesBottom[i] = Image.createImage("/opponentFramesBottom" + i + ".png");
                opponentFramesTop[i] = Image.createImage("/opponentFramesTop" + i + ".png");
            }
            for (int i = 0; i < explosionFrames.length; ++i) {
                explosionFrames[i] = Image.createImage("/explosionFrames" + i + ".png");
            }
            for (int i = 0; i < ballFrames.length; ++i) {
                ballFrames[i] = Image.createImage("/ballFrames" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the value in white with its top-left corner at (x, y). The colour stays white on g for
     * whatever is drawn next.
     */
    void drawNumber(Graphics g, int value, int x, int y) {
        g.setColor(0xFFFFFF);
        g.drawString(String.valueOf(value), x, y, Graphics.TOP | Graphics.LEFT);
    }

    // menu music: started on the menu, the result screens and by the pickup; stopped by the game screen
    void startMenuMusic() {
        start(menuMusic);
    }

    void stopMenuMusic() {
        stop(menuMusic);
    }

    // game music: started on the game screen; stopped on the menu, pause and result screens
    void startGameMusic() {
        start(gameMusic);
    }

    void stopGameMusic() {
        stop(gameMusic);
    }

    // ladder sound: while a token climbs
    void startLadderSound() {
        start(ladderSound);
    }

    void stopLadderSound() {
        stop(ladderSound);
    }

    // start and stop: a player is null when the device could not make it
    private static void start(Player player) {
        if (player == null) {
            return;
        }

        // Under MMAPI, start on a player that is already started returns at once, so calling this
        // again does not restart the music.
        try {
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    private static void stop(Player player) {
        if (player == null) {
            return;
        }

        try {
            player.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
