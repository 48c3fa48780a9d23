package torletro;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The phone for the tests: TorleTro started in headless MicroEmulator, once a JVM, and driven through its display
// as the window drives it. The game paints itself; changes to its state are made on the event thread, between frames.
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static TorleTro midlet;
    static GameCanvas canvas;
    static GameState state;

    interface Condition {
        boolean holds();
    }

    private Phone() {
    }

    static void start() throws Exception {
        // Starts once per JVM; later calls reuse the running MIDlet.
        if (midlet == null) {
            // The system class loader gives the tests and the MIDlet the same classes, so
            // GameState.screen here is the game's; the 800 x 480 screen fixes the touch points the
            // tests use.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "800", "480", "torletro.TorleTro"});
            midlet = (TorleTro) MIDletBridge.getCurrentMIDlet();
            await("the canvas", () -> Display.getDisplay(midlet).getCurrent() != null);
            canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
            // state is a private field of the canvas, read by reflection.
            Field field = GameCanvas.class.getDeclaredField("state");
            field.setAccessible(true);
            state = (GameState) field.get(canvas);
            await("the main menu", () -> GameState.screen == 3);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void press(int keyCode) throws InterruptedException {
        // A press is sent as key down and up, then a frame is awaited so its effect can be seen.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        frame();
    }

    static void press(int gameAction, int times) throws InterruptedException {
        for (int i = 0; i < times; ++i) {
            // Maps the game action to this device's key code.
            press(canvas.getKeyCode(gameAction));
        }
    }

    static void fire() throws InterruptedException {
        press(Canvas.FIRE, 1);
    }

    static void touch(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frame();
    }

    static void serially(Runnable change) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Runs the change on the event thread, where the game handles input and painting; fails
        // after 10 seconds without an answer.
        Display.getDisplay(midlet).callSerially(() -> {
            change.run();
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not answer");
        }
    }

    // waits until what was sent is handled and a whole frame is painted after it
    static void frame() throws InterruptedException {
        // callSerially runs only after pending repaints, so the second call returns once the
        // requested frame is painted.
        serially(() -> { });
        canvas.repaint();
        serially(() -> { });
    }

    static void await(String what, Condition condition) throws InterruptedException {
        // Polls every 5 ms for up to 60 seconds.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never reached: " + what + " (screen " + GameState.screen + ")");
            }
            Thread.sleep(5);
        }
    }

    // from any screen: the pause screen's way to the menu resets the board, then the Start button
    static void newGame() throws Exception {
        start();
        // Whatever the screen, it is set to pause, whose left soft key goes to the menu; 190, 200
        // is Start.
        serially(() -> GameState.screen = 7);
        press(LEFT_SOFT);
        touch(190, 200);
        await("the game", () -> GameState.screen == 4);
    }

    // a new game with no snake, ladder, coin or pickup on the board but those that a test puts there
    static void emptyBoard() throws Exception {
        newGame();
        serially(() -> {
            state.kind1 = state.kind2 = state.kind3 = state.kind4 = state.kind5 = 0;
            state.kind6 = state.kind7 = state.kind8 = state.kind9 = state.kindCoin = 0;
            // x -1000 lies off the board, so no token meets these cells.
            state.cell1X = state.cell2X = state.cell3X = state.cell4X = state.cell5X = -1000;
            state.cell6X = state.cell7X = state.cell8X = state.cell9X = state.coinX = -1000;
        });
    }
}
