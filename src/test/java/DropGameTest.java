/*
 * Tests DropGame by acting as its host: applet() builds the game behind one proxy that serves as
 * both its AppletStub and its AppletContext, answering parameters from name and value pairs and
 * handing out clips that log their calls, and start() shows the game in a Frame. Events reach the
 * game through dispatchEvent on the event thread, and frames are drawn by paint into an off-screen
 * image whose pixels the tests count. Most tests call begin, which starts the game with a click,
 * stops its thread with halt and clears the sound log, so they can set fields, call methods and
 * paint one frame at a time. The sounds list is filled by the clip proxies and read by the
 * assertions, and the After method stops, destroys and disposes whatever a test left.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

/** Each job of DropGame as its host joins it: a stub with the parameters and the code base, setSize, init, a Frame. */
public class DropGameTest {
    /**
     * Shared by every test; start adds the game to it and close disposes it.
     */
    final Frame frame = new Frame("DropGame");
    final List<String> sounds = new ArrayList<>();  // what the host's clips were told: "Rain.au play"
    /**
     * Tests may swap this before start; it becomes the URL that the game's getCodeBase returns.
     */
    File codeBase = new File("target");  // where the build puts the sounds
    /**
     * Set only by start; applet() alone leaves it null, so close has nothing to stop.
     */
    DropGame game;

    /**
     * Takes params as name, value, name, value; an odd count reads past the end of the array and
     * throws.
     */
    DropGame applet(String... params) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) values.put(params[i], params[i + 1]);
        URL base = codeBase.toURI().toURL();
        DropGame applet = new DropGame();
        // The proxy returns itself for getAppletContext, so a single handler serves both
        // interfaces; any call not listed gets null.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppletStub.class, AppletContext.class}, (host, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter": return values.get(args[0]);
                        case "getCodeBase": return base;
                        case "getAppletContext": return host;
                        case "getAudioClip": return clip((URL) args[0]);
                        case "isActive": return true;
                        default: return null;
                    }
                }));
        // Set before init to the same 450 by 300 area that paint draws and that the tests' pixel
        // coordinates assume.
        applet.setSize(450, 300);
        applet.init();
        return applet;
    }

    /**
     * Reads the whole file first; because getAudioClip declares no checked exception, an
     * IOException leaves the proxy wrapped in an UndeclaredThrowableException.
     */
    AudioClip clip(URL url) throws Exception {
        try (InputStream in = url.openStream()) {  // a missing sound fails here
            in.readAllBytes();
        }
        // Only the file name is logged, so an entry reads like "Rain.au play" or "Thrust.au stop".
        String name = new File(url.getPath()).getName();
        return (AudioClip) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AudioClip.class},
                (clip, method, args) -> {
                    sounds.add(name + " " + method.getName());
                    return null;
                });
    }

    void start(String... params) throws Exception {  // shown, with its first paint done
        game = applet(params);
        frame.setLayout(null);
        frame.add(game);
        // 20 by 40 pixels bigger than the game, leaving room for the frame's borders.
        frame.setSize(470, 340);
        frame.setVisible(true);
        new Robot().waitForIdle();  // its first paints are done
        // One more paint on the test's own image, so that whatever the first paint sets up is in
        // place when start returns.
        paint();
    }

    void begin() throws Exception {  // a click begins the game; then its thread waits
        // A test that needs parameters calls start itself before begin; otherwise the defaults are
        // used.
        if (game == null) start();
        // y 150 is below the bar; a click on the bar, as at y 10, toggles the info instead of
        // starting.
        click(100, 150);
        halt();
        game.initStart();
        // Only clip calls made after this point are left for the test to check.
        sounds.clear();
    }

    void halt() throws Exception {
        // Taken before stop, so the thread that was running is the one awaited.
        Thread thread = game.genThread;
        game.stop();
        ends(thread);
        new Robot().waitForIdle();  // and the paints it asked for are done
    }

    @After
    public void close() {
        if (game != null) {
            game.stop();
            game.destroy();
        }
        frame.dispose();
    }

    /**
     * invokeAndWait runs the paint on the event thread, the same thread that handles the sent
     * events, and returns only once the frame is drawn.
     */
    BufferedImage paint() throws Exception {
        BufferedImage shot = new BufferedImage(450, 300, BufferedImage.TYPE_INT_RGB);
        EventQueue.invokeAndWait(() -> game.paint(shot.getGraphics()));
        return shot;
    }

    /**
     * Events are dispatched straight to the game, so no real input or focus is needed, and the
     * handler has finished when this returns.
     */
    void send(AWTEvent event) throws Exception {
        EventQueue.invokeAndWait(() -> game.dispatchEvent(event));
    }

    void press(int code, char c) throws Exception {
        send(new KeyEvent(game, KEY_PRESSED, System.currentTimeMillis(), 0, code, c));
    }

    void release(int code, char c) throws Exception {
        send(new KeyEvent(game, KEY_RELEASED, System.currentTimeMillis(), 0, code, c));
    }

    void click(int x, int y) throws Exception {
        send(new MouseEvent(game, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false));
    }

    /**
     * Rain drop 0 is put 25 pixels into the pad and 3 above its top at speed 1, so the next paint
     * finds it caught: it is gone and worth 2 points.
     */
    void dropOntoThePad() {
        game.RaStart(0);
        game.RaX[0] = game.PlX + 25;
        game.RaY[0] = game.PlY - 3;
        game.RaSpeed[0] = 1;
    }

    /**
     * Waits at most 5 seconds.
     */
    static void ends(Thread thread) throws InterruptedException {
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms up to 500 times, about 5 seconds, then asserts one last time so a
        // timeout fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    static boolean any(boolean[] flags) {
        for (boolean flag : flags) if (flag) return true;
        return false;
    }

    /**
     * Counts pixels exactly equal to color in the half-open box, x0 to x1 and y0 to y1.
     */
    static int count(BufferedImage shot, Color color, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) for (int y = y0; y < y1; y++) if (shot.getRGB(x, y) == color.getRGB()) n++;
        return n;
    }

    @Test
    public void startsAndTheFirstPaintLoadsTheSixSounds() throws Exception {
        start("GameSpeed", "4");
        // GameSpeed 4 maps to a gameSpeed of 27.
        assertEquals(27, game.gameSpeed);
        BufferedImage shot = paint();
        assertEquals(Color.lightGray.getRGB(), shot.getRGB(200, 2));  // score bar
        // Each of the four bar fields, 40 pixels wide starting at x 5, 112, 225 and 337, must hold
        // some black text.
        for (int x : new int[] {5, 112, 225, 337}) assertTrue(count(shot, Color.black, x, 4, x + 40, 17) > 10);
        assertEquals(Color.lightGray.getRGB(), shot.getRGB(300, 100));  // background
        // getRGB adds an opaque alpha byte, so it is masked before comparing with the bare colour.
        assertEquals(0x3333FF, shot.getRGB(game.PlX + 10, game.PlY + 10) & 0xFFFFFF);  // pad
        assertTrue(count(shot, Color.black, 20, 130, 200, 150) > 50);  // "Click to begin"
        assertTrue(game.playSounds);  // "Sounds Loaded"
        for (AudioClip clip : new AudioClip[] {game.restartSound, game.dieSound, game.explodeSound,
                game.thrustSound, game.rainSound, game.lightningSound}) assertNotNull(clip);
    }

    @Test
    public void aSoundThatCannotBeLoadedShowsFailure() throws Exception {
        // The sounds lie under target, not at the top of src, so the first clip fails to load.
        codeBase = new File("src");
        start();
        assertFalse(game.playSounds);
        assertNull(game.restartSound);
    }

    @Test
    public void parametersSetSpeedAndColours() throws Exception {
        int[] speeds = {50, 40, 35, 27, 20, 40};
        String[] given = {"1", "2", "3", "4", "5", "9"};
        // GameSpeed 1 to 5 map to 50, 40, 35, 27 and 20; the out-of-range 9 gives 40, the same as
        // no parameter.
        for (int i = 0; i < given.length; i++) assertEquals(speeds[i], applet("GameSpeed", given[i]).gameSpeed);
        assertEquals(40, applet().gameSpeed);

        DropGame dark = applet("BgColor", "#000033");
        assertEquals(new Color(0x000033), dark.BgColor);
        // Each channel is 255 minus the background's: 0x00, 0x00, 0x33 give 0xFF, 0xFF, 0xCC.
        assertEquals(new Color(0xFFFFCC), dark.FgColor);  // inversion
        assertEquals(Color.black, applet("BgColor", "#808080").FgColor);  // mid-grey gives black
        assertEquals(new Color(0xFFFF00), applet("BgColor", "#000033", "FgColor", "#FFFF00").FgColor);
        // An unparsable BgColor puts both colours back to their defaults, even though FgColor is
        // valid.
        DropGame malformed = applet("BgColor", "red", "FgColor", "#FFFF00");
        assertEquals(Color.lightGray, malformed.BgColor);
        assertEquals(Color.black, malformed.FgColor);
    }

    @Test
    public void aClickBeginsAndRainFireballsBombsAndLightningCome() throws Exception {
        start();
        click(100, 10);  // on the bar: no start
        assertFalse(game.gameBegun);
        // A second bar click turns the info off again.
        click(100, 10);
        // Set before the start click: a faster tick, a high score and a long immortality, so the
        // run lasts while the test waits for each kind of hazard.
        game.gameSpeed = 10;
        game.PlPoints = 650;
        game.PlImmortal = true;
        game.PlImmortalityCounter = 1 << 20;
        click(100, 150);
        assertTrue(game.gameBegun);
        assertTrue(game.genThread.isAlive());
        waitFor(() -> game.LiOnScreen);
        waitFor(() -> any(game.RaOnScreen));
        waitFor(() -> game.ThAlive);
        waitFor(() -> any(game.BoOnScreen));
        halt();
    }

    @Test
    public void pointsForRainFireballsAndBombs() throws Exception {
        begin();
        dropOntoThePad();
        paint();
        assertFalse(game.RaOnScreen[0]);
        assertEquals(2, game.PlPoints);

        // Sent past the right edge by three diameters, the fireball gives 5 points, 2 to 7.
        game.ThStart();  // a fireball leaves
        game.ThX = 450 + 3 * game.ThDiameter;
        paint();
        assertEquals(7, game.PlPoints);

        game.BoStart(0);  // a bomb leaves
        // A bomb 40 pixels below the bottom gives 3 more, 7 to 10.
        game.BoY[0] = 300 + 40;
        paint();
        assertFalse(game.BoOnScreen[0]);
        assertEquals(10, game.PlPoints);

        game.ThStart();  // a fireball hits
        // A fireball at the pad costs a life and gives no points.
        game.ThX = game.PlX - 5;
        paint();
        assertEquals(2, game.PlLives);
        assertEquals(10, game.PlPoints);
    }

    @Test
    public void keysSteerAndAHeldKeyRepeatsUntilReleased() throws Exception {
        begin();
        press(VK_LEFT, CHAR_UNDEFINED);
        assertEquals(-1, game.PlSpeed);
        press(VK_6, '6');
        // Right clears the held left key; 6 acts as right and 4 as left.
        assertEquals(1, game.PlSpeed);
        assertFalse(game.keyLeft);
        release(VK_6, '6');
        assertFalse(game.keyRight);
        press(VK_8, '8');  // jump
        assertTrue(game.PlIsJumping);
        paint();
        press(VK_2, '2');  // a brake ends the jump
        // Either the jump ends, or it is already at its lowest jump speed of -15.
        assertTrue(!game.PlIsJumping || game.PlJumpS <= -15);
        release(VK_2, '2');

        game.initStart();
        press(VK_4, '4');  // held
        // With 4 still held the thread runs, and the speed grows each tick until it reaches -3;
        // after the release it stays put for 400 ms.
        game.begin();
        waitFor(() -> game.PlSpeed <= -3);
        release(VK_4, '4');
        int speed = game.PlSpeed;
        Thread.sleep(400);
        halt();
        assertEquals(speed, game.PlSpeed);
    }

    @Test
    public void thrustsUseOneEachAndMakeThePadImmortal() throws Exception {
        begin();
        game.PlThrusts = 3;
        BufferedImage shot = paint();
        // The thrust boxes are drawn leftward from the right edge every 6 pixels at y 10; here
        // three are blue and the fourth is background.
        for (int box = 1; box <= 3; box++) assertEquals(Color.blue.getRGB(), shot.getRGB(450 - 6 * box, 10));
        assertEquals(Color.lightGray.getRGB(), shot.getRGB(450 - 6 * 4, 10));

        // Kept away from the walls so that a thrust's speed is not cut short.
        game.PlX = 200;
        press(VK_9, '9');
        assertEquals(25, game.PlSpeed);
        assertEquals(2, game.PlThrusts);
        game.PlDie();  // immortal while thrusting
        assertEquals(3, game.PlLives);
        // 7 thrusts left and uses a second thrust; 0 then uses the last one in the current
        // direction.
        press(VK_7, '7');
        assertEquals(-25, game.PlSpeed);
        press(VK_0, '0');  // on in the current direction
        assertEquals(-25, game.PlSpeed);
        assertEquals(0, game.PlThrusts);
        press(VK_9, '9');  // none left
        assertEquals(-25, game.PlSpeed);
    }

    @Test
    public void tabThrustsInTheCurrentDirection() throws Exception {
        begin();
        game.PlThrusts = 1;
        game.PlX = 200;
        press(VK_TAB, '\t');
        assertEquals(25, game.PlSpeed);
        assertEquals(0, game.PlThrusts);
    }

    @Test
    public void aThrustIsGivenPassing100AndEvery300After() throws Exception {
        begin();
        int[] thrusts = {1, 1, 1, 2};
        for (int i = 0; i < thrusts.length; i++) {
            // The score goes 101, 201, 301, 401: one thrust for passing 100, none at 201 or 301, a
            // second at 401, since the next comes 300 after 100.
            game.incPoints(i == 0 ? 101 : 100);
            assertEquals(thrusts[i], game.PlThrusts);
        }
    }

    @Test
    public void clicksSteerAndRestartAfterGameOver() throws Exception {
        begin();
        // The pad's middle is then right of x 100 and left of x 400.
        game.PlX = 200;
        click(100, 150);  // left of the pad's middle
        assertEquals(-1, game.PlSpeed);
        click(400, 150);
        assertEquals(1, game.PlSpeed);
        game.PlSpeed = 10;
        click(100, 290);  // bottom: brake
        // Braking from speed 10 leaves 4.
        assertEquals(4, game.PlSpeed);
        click(100, 50);  // top third: jump
        assertTrue(game.PlIsJumping);

        // A click while dead restarts the game with three lives.
        game.PlAlive = false;
        click(100, 150);
        assertTrue(game.PlAlive);
        assertEquals(3, game.PlLives);
    }

    @Test
    public void threeLivesWithBonusForThrustsThenGameOverAndTheHighScoreStays() throws Exception {
        begin();
        game.PlThrusts = 3;
        game.PlDie();
        assertEquals(2, game.PlLives);
        // Each lost life changes the pad's colour: 0x990066 with two left, 0x006600 with one.
        assertEquals(new Color(0x990066), game.PlColor);
        assertEquals(20, game.PlPoints);  // 10 for each thrust but one
        assertEquals(1, game.PlThrusts);
        game.PlDie();  // immortal for a while
        assertEquals(2, game.PlLives);

        game.PlImmortal = false;
        game.PlThrusts = 0;
        game.PlDie();
        assertEquals(1, game.PlLives);
        assertEquals(new Color(0x006600), game.PlColor);
        game.PlImmortal = false;
        game.PlThrusts = 1;
        game.PlDie();
        assertFalse(game.PlAlive);
        // The last death, with one thrust, still adds 10: 20 becomes 30.
        assertEquals(30, game.PlPoints);
        assertTrue(count(paint(), Color.black, 20, 130, 200, 150) > 50);  // "Game Over"

        // F2 resets the score but keeps 30 as the high score.
        press(VK_F2, CHAR_UNDEFINED);
        assertEquals(0, game.PlPoints);
        assertEquals(30, game.maxPoints);
    }

    @Test
    public void f1OrAClickOnTheBarTogglesTheInfoAndTheBarShowsAHand() throws Exception {
        begin();
        press(VK_F1, CHAR_UNDEFINED);
        assertTrue(game.writeInfo);
        Color text = new Color(0x3F3F3F);  // inverted background
        assertTrue(count(paint(), text, 75, 34, 200, 46) > 20);
        press(VK_F1, CHAR_UNDEFINED);
        assertFalse(game.writeInfo);
        // A click on the bar toggles the info just as F1 does, and a click below it hides it.
        click(100, 10);
        assertTrue(game.writeInfo);
        click(100, 150);
        assertFalse(game.writeInfo);

        send(new MouseEvent(game, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 100, 10, 0, false));
        assertEquals(Cursor.HAND_CURSOR, game.getCursor().getType());
        send(new MouseEvent(game, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 100, 100, 0, false));
        assertEquals(Cursor.DEFAULT_CURSOR, game.getCursor().getType());
    }

    @Test
    public void pOrSpacePausesAndResumesAndF2RestartsFromAPause() throws Exception {
        start();
        click(100, 150);
        Thread running = game.genThread;
        press(VK_P, 'p');
        assertTrue(game.paused);
        ends(running);
        // The pause label is drawn at the right end of the bar's second row.
        assertTrue(count(paint(), Color.darkGray, 375, 24, 450, 36) > 10);  // "Game Paused"
        // While paused, steering leaves the speed at 0.
        game.PlLeft();
        assertEquals(0, game.PlSpeed);
        press(VK_SPACE, ' ');
        assertFalse(game.paused);
        // Resuming starts a new game thread.
        assertTrue(game.genThread.isAlive());

        press(VK_SPACE, ' ');
        game.PlPoints = 50;
        press(VK_F2, CHAR_UNDEFINED);
        assertFalse(game.paused);
        assertEquals(0, game.PlPoints);
        assertTrue(game.genThread.isAlive());
        halt();
    }

    @Test
    public void mOrSMutesAndTheSoundsPlayAtTheirEvents() throws Exception {
        start();
        // Mute is ignored before the game begins.
        press(VK_M, 'm');  // not before the game begins
        assertTrue(game.playSounds);
        begin();
        game.restartPl();
        game.PlDie();
        game.BoDie(0);
        // Cleared after the death so the thrust can be tried.
        game.PlImmortal = false;
        game.PlThrusts = 1;
        game.PlX = 200;
        press(VK_9, '9');
        game.LiStart();
        // Cleared after the start so the paint below only catches the rain.
        game.LiOnScreen = false;
        dropOntoThePad();
        paint();
        // Six clips in all, each heard once: Explosion stops once the thrust has been used and
        // before Thunder.
        assertEquals(Arrays.asList("Restart.au play", "Death.au play", "Explosion.au play", "Thrust.au play",
                "Explosion.au stop", "Thunder.au play", "Rain.au play"), sounds);

        press(VK_M, 'm');
        assertFalse(game.playSounds);
        assertTrue(count(paint(), Color.darkGray, 375, 24, 450, 36) > 10);  // "Mute"
        game.restartPl();
        // While muted, the restart adds no clip calls.
        assertEquals(7, sounds.size());
        press(VK_S, 's');
        assertTrue(game.playSounds);
    }

    @Test
    public void theHostsCalls() throws Exception {
        start();
        assertEquals("DropGame, Author: Jonas Berg", game.getAppletInfo());
        // Row 0 names GameSpeed and row 2 FgColor.
        assertEquals("GameSpeed", game.getParameterInfo()[0][0]);
        assertEquals("FgColor", game.getParameterInfo()[2][0]);

        click(100, 150);
        halt();  // stop()
        // stop() stops five of the clips; Thunder is not among those checked.
        assertTrue(sounds.containsAll(Arrays.asList("Restart.au stop", "Death.au stop", "Explosion.au stop",
                "Thrust.au stop", "Rain.au stop")));

        game.begin();
        Thread running = game.genThread;
        // destroy ends a running thread and clears the field.
        game.destroy();
        ends(running);
        assertNull(game.genThread);
    }
}
