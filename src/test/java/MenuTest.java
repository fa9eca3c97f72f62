/*
 * Drives the running game's menu screens by simulated key presses and checks each result on
 * GameState.current, Audio, SaveSlots and the screen's page index: profiles, options, language,
 * the sound question, help and about, exit, online scores, the shop, tips, tile clipping and the
 * external addresses. The game and the HTTP stub start once for the whole class, so every test
 * inherits the state the tests before it left. Tests without @Order share JUnit's default order
 * value, which is below Integer.MAX_VALUE, so the test that ends the game always runs last.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.app.ui.Message;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest extends GameTestBase {
    @BeforeAll
    static void start() throws Exception {
        startGame();
        // The stub answers the game's network calls; the shop test stops it and starts it again
        // around its own server on the same port.
        startStub();
    }

    @Test
    void profilesAreCreatedSwitchedDeletedAndKeptAcrossARestart() {
        // The count is read first because earlier tests may already have left profiles behind.
        int before = SaveSlots.slotCount();
        choose(2, 26);
        assertEquals(3, screen().pageIndex);
        // Key 7 is the left soft key, here OK; it is pressed before any letter to check that an
        // empty name is refused.
        press(7);
        assertEquals(3, screen().pageIndex, "OK stays off while the name is empty");
        // Fire, right and fire again type the two letters that the name assertion below expects as
        // "AB".
        press(4);
        press(3);
        press(4);
        press(7);
        assertEquals(2, screen().pageIndex);
        assertEquals(before + 1, SaveSlots.slotCount());
        assertEquals("AB", GameState.current.getName());
        // Negative text ids are labels built from the current state; -5 is the profile entry,
        // which now names the new profile.
        assertEquals("Profile: AB", TextUtil.get(-5));
        GameState.current.score = 77;
        // The score is saved now so that the restart below can show it came back from storage.
        GameState.current.saveProfile();

        choose(2, -5);
        assertNotEquals("AB", GameState.current.getName());
        // Key 2 is left; from the other profile it cycles back to AB.
        press(2);
        assertEquals("AB", GameState.current.getName());

        // Releasing the current slot and initializing again acts as a restart that reads the
        // profiles back from storage.
        SaveSlots.releaseCurrent();
        SaveSlots.initialize(GameState.class);
        assertEquals("AB", GameState.current.getName());
        assertEquals(77, GameState.current.score);

        choose(2, 27);
        assertEquals(5, screen().pageIndex);
        // The left soft key confirms the deletion, so the slot count drops back to its starting
        // value.
        press(7);
        assertEquals(before, SaveSlots.slotCount());
        assertFalse(SaveSlots.hasSlotNamed("AB"));
    }

    @Test
    void optionsShowAndToggleSoundAndTips() {
        choose(1, -2);
        boolean sound = Audio.soundEnabled;
        // Id -2 is the sound entry, and its label follows the flag in both states.
        assertEquals(sound ? "Sound: on" : "Sound: off", TextUtil.get(-2));
        press(4);
        assertEquals(!sound, Audio.soundEnabled);
        assertEquals(sound ? "Sound: off" : "Sound: on", TextUtil.get(-2));
        boolean tips = GameState.current.unlockEnabled;
        // By keys alone: down, then up twice, wrapping from the first entry to the last, tips; then fire.
        Achievements.switchTo(2, 1);
        press(1);
        press(0);
        press(0);
        press(4);
        assertEquals(!tips, GameState.current.unlockEnabled);
        assertEquals(tips ? "Tips: off" : "Tips: on", TextUtil.get(-4));
        // With only one language available, the language entry is removed from the options page.
        assertTrue(screen().removed[6], "one language: no language entry");
    }

    @Test
    void aChosenLanguageIsKeptAcrossARestart() {
        Achievements.switchTo(2, 16);
        assertEquals("English", screen().labels[0]);
        press(4);
        assertEquals(0, Enter.language);
        // Clearing the language in memory and then loading the settings checks that the choice was
        // saved, not just held.
        Enter.language = -1;
        GameState.loadSettings();
        assertEquals(0, Enter.language);
    }

    @Test
    void theSoundQuestionStartsMusicOnlyWhenAnsweredYes() {
        // Stopping audio first means musicStarted can only be true afterwards if the yes answer
        // started it.
        Audio.stop();
        Achievements.switchTo(2, 17);
        // The right soft key answers no, and the left soft key on the reopened question answers
        // yes.
        press(6);
        assertFalse(Audio.soundEnabled);
        assertFalse(Audio.musicStarted);
        Achievements.switchTo(2, 17);
        press(7);
        assertTrue(Audio.soundEnabled);
        assertTrue(Audio.musicStarted);
        assertEquals(0, screen().pageIndex);
    }

    @Test
    void helpAndAboutShowTheirTextsWithTheVersion() {
        choose(0, 114);
        assertEquals(TextUtil.get(918), MenuScreen.messageText);
        choose(0, 126);
        // The about text starts with the version, separated from the description by a caret.
        assertTrue(MenuScreen.messageText.startsWith("Version 1.0.0^A casual"), MenuScreen.messageText);
        step();
        // One step lets the message settle, then the right soft key closes it and the main menu
        // returns.
        press(6);
        assertEquals(0, screen().pageIndex);
    }

    @Test
    void exitAsksAndNoReturnsToTheMenu() {
        choose(0, 117);
        assertEquals(4, screen().pageIndex);
        press(6);
        assertEquals(0, screen().pageIndex);
        // The main menu's own entry array comes back, not a copy or another list.
        assertSame(ListMenu.mainIds, screen().items, "the main menu's entries show again");
    }

    @Test
    void onlineScoresSubmitOnceAndTheHighScoresPageLoadsTheTable() {
        // A known score makes the own row in the returned table easy to find.
        GameState.current.score = 500;
        choose(0, 116);
        assertEquals(11, screen().pageIndex);
        // Page 11 shows while the submission waits; one step runs it and page 12 shows the result.
        step();
        assertEquals(12, screen().pageIndex);
        assertTrue(GameState.current.submitted);
        // The player's own row is framed by the arrow characters: it starts with ► and the score
        // is followed by ◄.
        String own = "\u25ba1. " + GameState.current.getName();
        assertTrue(MenuScreen.messageText.startsWith(own) && MenuScreen.messageText.indexOf("500\u25c4") > 0, MenuScreen.messageText);

        choose(0, 119);
        assertEquals(10, screen().pageIndex);
        // The left soft key asks for the table; the next step fills in the rows, formatted as
        // rank, name, two spaces and score.
        press(7);
        step();
        assertEquals(10, screen().pageIndex);
        assertTrue(MenuScreen.messageText.startsWith("1. " + GameState.current.getName() + "  500"), MenuScreen.messageText);
    }

    @Test
    void theShopEndsUnpaidAndGrantsTheOfferWhenPaid() throws Exception {
        choose(0, 909);
        assertEquals(14, screen().pageIndex);
        // Buying against the default stub fails, so the message page shows text 794.
        press(7);
        step();
        assertEquals(12, screen().pageIndex);
        assertEquals(TextUtil.get(794), MenuScreen.messageText);

        screen().showMessage(0);
        press(7);
        step();
        // After showMessage(0) the same buy queues entry 62 at the head of pending, and fire then
        // dismisses it.
        assertEquals(new Integer(62), screen().pending.elementAt(0));
        press(4);

        stopStub();
        // This server answers the billing path with "paid", five bytes, so the purchase succeeds.
        HttpServer paid = HttpServer.create(new InetSocketAddress("127.0.0.1", 8766), 0);
        paid.createContext("/billing/buy", ex -> {
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("paid\n".getBytes());
            ex.close();
        });
        paid.start();
        try {
            int hints = GameState.current.stock[14];
            choose(0, 909);
            press(7);
            step();
            assertEquals(TextUtil.get(793), MenuScreen.messageText);
            // A successful purchase adds 25 to stock slot 14 and shows text 793.
            assertEquals(hints + 25, GameState.current.stock[14]);
        } finally {
            paid.stop(0);
            // The default stub is started again even if an assertion fails, so later tests still
            // find it.
            startStub();
        }
    }

    @Test
    void aTipShowsOnceWhileTipsAreOn() {
        Achievements.switchTo(2, 0);
        GameState.current.unlockEnabled = true;
        GameState.current.unlocked[5] = false;
        // A tip is queued only while tips are on and its unlock flag is false.
        assertTrue(screen().queueUnlock(5));
        step();
        press(4);
        assertTrue(screen().pending.isEmpty());
        // Once shown, the same tip is refused, and with tips off a fresh one is refused too.
        assertFalse(screen().queueUnlock(5));
        GameState.current.unlockEnabled = false;
        GameState.current.unlocked[6] = false;
        assertFalse(screen().queueUnlock(6));
    }

    @Test
    void aTileWhoseSheetIsNotLoadedLeavesTheClipOnTheWholeScreen() {
        Achievements.switchTo(2, 0);
        Graphics g = Image.createImage(360, 640).getGraphics();
        HudRenderer.drawTile(g, 10, 10, 167);
        // Drawing tile 167 before its sheet is loaded must leave the clip at the full 640-pixel
        // height of the image.
        assertEquals(640, g.getClipHeight());
    }

    @Test
    @Order(Integer.MAX_VALUE) // last: the update ends the game
    void moreGamesAndSupportOpenTheirAddressesAndTheUpdateOpensItsOwnAndEndsTheGame() throws Exception {
        Vector<String> requests = new Vector<>();
        // The emulator reports each address the game asks the platform to open as a message, so
        // the listener collects them as text.
        Message.addListener((level, title, text, e) -> requests.add(text));
        choose(0, 122);
        choose(0, 125);
        Audio.updateAvailable = false;
        choose(0, 126);
        // Key 124 is the update command on the left soft key; it is offered only when
        // Audio.updateAvailable is true.
        assertNotEquals(124, get("softLeft"), "no update in the settings: no update key");
        Audio.updateAvailable = true;
        choose(0, 126);
        assertEquals(124, get("softLeft"));
        Displayable game = shown();
        press(7);
        // Polls for up to two seconds, 100 rounds of 20 ms, until all three requests have arrived.
        for (int i = 0; i < 100 && requests.size() < 3; i++) Thread.sleep(20);
        // The emulator shows each request from a thread of its own, so they may come in any order.
        String shownUrls = String.join(" ", requests) + " ";
        for (String url : new String[]{"games", "support", "update"}) {
            assertTrue(shownUrls.contains("http://127.0.0.1:8766/" + url + " "), shownUrls);
        }
        assertNotSame(game, waitForChange(game), "the game leaves through the SDK's screen");
    }
}
