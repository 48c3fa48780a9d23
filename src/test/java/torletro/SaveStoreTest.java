package torletro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveStoreTest {
    @Test
    public void aWonGameKeepsItsMoveCountInTheRecordStore() throws Exception {
        Phone.emptyBoard();
        GameState state = Phone.state;
        assertEquals(1, new SaveStore().readValue(1));

        Phone.serially(() -> {
            state.playerScore = 7;
            state.playerX = 90;
            state.playerY = 17;
        });
        Phone.await("the won screen", () -> GameState.screen == 9);
        Phone.frame();
        SaveStore store = new SaveStore();
        assertEquals(1, store.size());
        assertEquals(7, store.readValue(1));
    }
}
