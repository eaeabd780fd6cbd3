/*
 * Tests that drive DonutLetItFall without a window: headless() installs a HeadlessApplication, a
 * 540 x 960 mock screen and a do-nothing GL once, then start() builds a fresh game for each test
 * with a Recorder in place of the platform and an emptied Highscore store. Tests read and set the
 * game's private fields by reflection, stand in for the player with touchDragged and touchDown,
 * and advance play one frame per render() call. renderUntil and playRound wrap the common frame
 * loops. Screen pixels map to world units at 100 px each, so x 270 becomes 2.7.
 */
package ca.ralvofen.donut;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

public class DonutLetItFallTest {

    /** Records what the game asks of the platform. */
    static class Recorder implements ISharingIntent {
        /**
         * Calls are kept in order as exact strings such as "submit 2", and the tests look them up
         * by those strings.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Returned by adCanDisplay; the banner test sets it false for one round to show that no
         * banner is asked for then.
         */
        boolean ads = true;
        public void share(String text) { calls.add("share " + text); }
        public void showLeadeboard() { calls.add("leaderboard"); }
        public void submitScore(int score) { calls.add("submit " + score); }
        public void showOrLoadInterstital() { calls.add("interstitial"); }
        public boolean adCanDisplay() { return ads; }
        public void showBannerAd() { calls.add("banner"); }
    }

    /**
     * Runs once before every test, and must come before start(), because create() needs Gdx.app,
     * Gdx.graphics and Gdx.gl to be in place.
     */
    @BeforeClass
    public static void headless() throws Exception {
        // Preferences land in <user.home>/.prefs, here a fresh folder.
        System.setProperty("user.home", Files.createTempDirectory("donut").toString());
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A negative rate stops the headless loop from calling render itself, so frames advance
        // only when a test calls game.render().
        config.updatesPerSecond = -1;
        // The empty listener only brings up Gdx.app, files and preferences; the game under test is
        // created and driven by hand.
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        // The mock's size is replaced so the game lays itself out on the same 540 x 960 screen the
        // desktop launcher opens.
        Gdx.graphics = new MockGraphics() {
            public int getWidth() { return 540; }
            public int getHeight() { return 960; }
        };
        // A GL that does nothing but create and compile the SpriteBatch shader.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, method, args) -> {
            String name = method.getName();
            // Compile and link status queries report success, so creating the shader reports no
            // failure.
            if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                ((IntBuffer) args[2]).put(0, (int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
            // Every glCreate* call returns handle 1, which is not zero; any other call returns
            // false, 0 or null to match its return type.
            return name.startsWith("glCreate") ? 1 : method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
        });
    }

    Recorder intent;
    DonutLetItFall game;

    @Before
    public void start() {
        // Clearing and flushing before each test starts best at 0, so a score stored by one test
        // cannot change another.
        Gdx.app.getPreferences("Highscore").clear();
        Gdx.app.getPreferences("Highscore").flush();
        intent = new Recorder();
        // 50 is the banner height, as in the desktop launcher; the replay and banner tests derive
        // their positions from it.
        game = new DonutLetItFall(intent, 50);
        game.create();
    }

    Field field(String name) throws Exception {
        // A renamed field makes getDeclaredField throw, which fails the test instead of reading
        // the wrong value.
        Field f = DonutLetItFall.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    Object get(String name) throws Exception {
        return field(name).get(game);
    }

    Body ball() throws Exception {
        return (Body) get("ballBody");
    }

    Body player() throws Exception {
        return (Body) get("playerBody");
    }

    /** Renders until the condition holds, at most 1000 frames (about 17 s of game time). */
    void renderUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each frame. After 1000 frames at 1/60 s (about 16.7 s),
        // the assert below reports a timeout.
        for (int i = 0; i < 1000 && !condition.call(); i++)
            game.render();
        assertTrue("condition not reached", condition.call());
    }

    /** Scores the given number of bounces with the player in the centre, then lets the ball fall. */
    void playRound(int hits) throws Exception {
        // x 270 is the screen centre, and y 900 lies inside the bottom drag band, so the player
        // moves under the falling ball.
        game.touchDragged(270, 900, 0);
        renderUntil(() -> (int) get("score") == hits);
        // Moving the player to x 0.3, near the left wall, lets the ball fall past it.
        game.touchDragged(30, 900, 0);
        renderUntil(() -> (boolean) get("gameover"));
    }

    @Test
    public void startShowsWallpaperScoreBallAndPlayer() throws Exception {
        // The expected wallpaper follows the clock when the test runs: day from hour 8 through
        // hour 17.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Texture background = (Texture) get("backgroundTexture");
        assertEquals(hour >= 8 && hour < 18 ? "dayWallpaper.png" : "nightWallpaper.png",
                ((FileTextureData) background.getTextureData()).getFileHandle().name());
        assertEquals("0", get("scoreText"));
        assertEquals(new Vector2(2.7f, 9.33f), ball().getPosition());
        // 0.48 is one player radius (48 px) above the bottom.
        assertEquals(new Vector2(2.7f, 0.48f), player().getPosition());
        // Two frames of gravity have to move the ball below its start height.
        game.render();
        game.render();
        assertTrue(ball().getPosition().y < 9.33f);
    }

    @Test
    public void dragMovesPlayerOnlyInsideBottomBand() throws Exception {
        // The band is 4 player radii (4 x 48 px) tall: y from 768 down.
        game.touchDragged(100, 767, 0);
        assertEquals(2.7f, player().getPosition().x, 1e-4);
        assertFalse((boolean) get("canIncrementScore"));
        game.touchDragged(100, 768, 0);
        assertEquals(1.0f, player().getPosition().x, 1e-4);
        assertEquals(0.48f, player().getPosition().y, 1e-4);
        assertTrue((boolean) get("canIncrementScore"));
    }

    @Test
    public void bouncesScoreOnlyAfterFirstDragThenBallIsPushedAside() throws Exception {
        int[] plays = {0};
        // The sound is replaced with a proxy that counts play calls; play returns a long id, so 0L
        // is given.
        field("sound").set(game, Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class}, (proxy, method, args) -> {
            if (method.getName().equals("play"))
                plays[0]++;
            return method.getReturnType() == long.class ? 0L : null;
        }));
        // Two bounces on the still player before any drag.
        for (int i = 0; i < 300; i++)
            game.render();
        assertEquals(0, (int) get("score"));
        assertEquals(0, plays[0]);

        game.touchDragged(270, 900, 0);
        renderUntil(() -> (int) get("score") == 1);
        assertEquals("1", get("scoreText"));
        assertEquals(1, plays[0]);
        // Straight bounces: the ball has no sideways speed until the third scored hit without a
        // touch brings the (10,10) push.
        renderUntil(() -> (int) get("score") == 3);
        // Zero tolerance: any sideways speed before the push fails the test.
        assertEquals(0f, ball().getLinearVelocity().x, 0f);
        game.render();
        assertTrue(ball().getLinearVelocity().x > 0);
        assertEquals(3, plays[0]);
    }

    @Test
    public void everyFourthHitNearEitherWallKicksTheBall() throws Exception {
        // Waits until counterBall passes 40, beyond the frame-40 respawn that
        // ballStillLowAtFrame40Respawns shows would move a ball placed low.
        renderUntil(() -> (int) get("counterBall") > 40);
        // 0.8 and 4.6 lie within 4 ball radii (1.08) of the left and right walls.
        for (int x : new int[]{80, 460}) {
            for (int hit = 1; hit <= 4; hit++) {
                game.touchDragged(x, 900, 0);
                // The ball is placed over the player, 2 units up and falling at 5 units/s; the
                // rise that follows marks the bounce.
                ball().setTransform(x / 100f, 2f, 0f);
                ball().setLinearVelocity(0f, -5f);
                renderUntil(() -> ball().getLinearVelocity().y > 0);
                // nbHit counts hits modulo 4: hits 1, 2, 3 and 4 read 1, 2, 3 and 0.
                assertEquals("x " + x + " hit " + hit, hit % 4, (int) get("nbHit"));
            }
            // The fourth hit near each wall must leave a sideways speed above 10.
            assertTrue("x " + x, Math.abs(ball().getLinearVelocity().x) > 10);
        }
    }

    @Test
    public void scoresAtMostOncePerRise() throws Exception {
        game.touchDragged(270, 900, 0);
        renderUntil(() -> (int) get("score") == 1);
        // The ball climbs above 4 radii after the bounce. Twice it is then set beside the player,
        // low, moving into it, without climbing in between: only the first contact scores.
        for (int i = 0; i < 10; i++)
            game.render();
        for (int expected : new int[]{2, 2}) {
            // 3.46 lies right of the player at 2.7, and the ball moves left into it while below
            // 1.08 (4 ball radii of 0.27).
            ball().setTransform(3.46f, 0.3f, 0f);
            ball().setLinearVelocity(-3f, 0f);
            for (int i = 0; i < 5; i++)
                game.render();
            // The ball stays below the 4-radii height, so no new rise is counted between the two
            // contacts.
            assertTrue(ball().getPosition().y < 1.08f);
            assertEquals(expected, (int) get("score"));
        }
    }

    @Test
    public void ballStillLowAtFrame40Respawns() throws Exception {
        // 30 frames, then 11 more with the ball placed low, run past frame 40; the ball must be
        // back near the top.
        for (int i = 0; i < 30; i++)
            game.render();
        ball().setTransform(1.5f, 0.5f, 0f);
        for (int i = 0; i < 11; i++)
            game.render();
        assertTrue(ball().getPosition().y > 9f);
    }

    @Test
    public void gameOverWhenBall500PxBelowBottom() throws Exception {
        game.touchDragged(30, 900, 0);
        renderUntil(() -> ball().getPosition().y < -4f);
        // Every frame with y at or above -5 (500 px below the bottom) must leave gameover false;
        // the next frame ends the round.
        while (ball().getPosition().y >= -5f) {
            game.render();
            assertFalse((boolean) get("gameover"));
        }
        game.render();
        assertTrue((boolean) get("gameover"));
        // A round of 0 gets the bronze medal.
        assertSame(get("tBronze"), ((Sprite) get("medalSprite")).getTexture());
        // The game-over screen draws, and stays until a replay.
        game.render();
        assertTrue((boolean) get("gameover"));
    }

    @Test
    public void medalTiersChangeAbove20And50() throws Exception {
        String[] medals = {"tBronze", "tArgent", "tArgent", "tOr"};
        // Each score pairs with the medal at the same index: 20 gets bronze, 21 and 50 get silver,
        // 51 gets gold, so each tier starts just above its bound.
        int[] scores = {20, 21, 50, 51};
        for (int i = 0; i < scores.length; i++) {
            field("score").set(game, scores[i]);
            game.gameOver();
            assertSame("score " + scores[i], get(medals[i]), ((Sprite) get("medalSprite")).getTexture());
        }
    }

    @Test
    public void newBestIsStoredSubmittedAndKeptAgainstALowerScore() throws Exception {
        playRound(2);
        assertEquals(2, Gdx.app.getPreferences("Highscore").getInteger("best"));
        assertTrue(intent.calls.contains("submit 2"));
        Properties stored = new Properties();
        // Reading the XML file under user.home/.prefs shows that flush wrote the best score to
        // disk.
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("user.home"), ".prefs", "Highscore"))) {
            stored.loadFromXML(in);
        }
        assertEquals("2", stored.getProperty("best"));

        // A restart shows it as Best; a round of 0 leaves it.
        intent = new Recorder();
        // A new game instance must read the stored best into highscoreText at create().
        game = new DonutLetItFall(intent, 50);
        game.create();
        assertEquals("2", get("highscoreText"));
        playRound(0);
        assertEquals(2, Gdx.app.getPreferences("Highscore").getInteger("best"));
        // 0 does not beat the stored 2, so it is not submitted.
        assertFalse(intent.calls.contains("submit 0"));
    }

    @Test
    public void replayStartsANewRound() throws Exception {
        playRound(1);
        // A touch at (270, 780) hits the replay button; (135, 780) hits share and (400, 780) hits
        // the leaderboard.
        game.touchDown(270, 780, 0, 0);
        assertFalse((boolean) get("gameover"));
        assertEquals("0", get("scoreText"));
        // The banner shown at game over lowers the start by 1.5 x 50 px.
        assertEquals(new Vector2(2.7f, 8.58f), ball().getPosition());
        assertEquals(2.7f, player().getPosition().x, 1e-4);
    }

    @Test
    public void shareHandsOnTheRoundScore() throws Exception {
        playRound(1);
        game.touchDown(135, 780, 0, 0);
        assertTrue(intent.calls.contains("share I just scored 1 in #DonutDrop ! Download the game at: http://download.example/donut"));
    }

    @Test
    public void leaderboardButtonShowsLeaderboard() throws Exception {
        playRound(0);
        assertFalse(intent.calls.contains("leaderboard"));
        game.touchDown(400, 780, 0, 0);
        assertTrue(intent.calls.contains("leaderboard"));
    }

    @Test
    public void bannerOnceAtFirstAllowedGameOverThenInterstitialAfterTwoReplays() throws Exception {
        // With ads refused at this game over, moreSpace stays 0 and no banner is asked for.
        intent.ads = false;
        World world = (World) get("world");
        playRound(0);
        for (int i = 0; i < 100; i++)
            game.render();
        assertEquals(0, get("moreSpace"));
        assertFalse(intent.calls.contains("banner"));

        game.touchDown(270, 780, 0, 0);
        intent.ads = true;
        // The count is taken before the second round, so the single extra body can be checked
        // after it.
        int bodies = world.getBodyCount();
        playRound(0);
        for (int i = 0; i < 100; i++)
            game.render();
        assertEquals(1, Collections.frequency(intent.calls, "banner"));
        assertEquals(50, get("moreSpace"));
        // In integer maths (960 + 50) / 4 is 252; the box height must match that within 1e-4.
        assertEquals((960 + 50) / 4, ((Sprite) get("gameoverBoxSprite")).getHeight(), 1e-4);
        // One new body in the round: the lower top wall.
        Array<Body> all = new Array<>();
        world.getBodies(all);
        assertEquals(bodies + 1, world.getBodyCount());
        assertTrue(all.select(body -> body.getType() == BodyDef.BodyType.StaticBody && Math.abs(body.getPosition().y - 8.84f) < 1e-4).iterator().hasNext());
        assertFalse(intent.calls.contains("interstitial"));

        // The third round, after a second replay, must bring exactly one interstitial, and the
        // banner must not come back.
        game.touchDown(270, 780, 0, 0);
        playRound(0);
        renderUntil(() -> intent.calls.contains("interstitial"));
        for (int i = 0; i < 100; i++)
            game.render();
        assertEquals(1, Collections.frequency(intent.calls, "interstitial"));
        assertEquals(1, Collections.frequency(intent.calls, "banner"));
    }
}
