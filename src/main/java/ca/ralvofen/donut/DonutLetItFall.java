/*
 * A one-screen libGDX and Box2D game. A dynamic ball falls under gravity onto a static circular
 * player, which the user drags sideways along the bottom of the screen, and ball–player contacts
 * add points while scoring is armed. create builds everything once through init. After that,
 * render runs every frame: it either draws the game-over panel, or syncs sprites to bodies, calls
 * update for corrective pushes and respawns, and draws the play screen; it then steps the world by
 * a fixed 1/60 s. beginContact and the touch callbacks only set flags, counters and transforms
 * that later frames act on. Bodies live in Box2D units and are scaled by 100 to pixels when drawn,
 * and reset starts each new round after the replay button.
 */
package ca.ralvofen.donut;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Calendar;

/**
 * Serves as the application, the input processor and the Box2D contact listener at once, so touch
 * handlers and contact callbacks write straight into the same fields that render and update read.
 */
public class DonutLetItFall extends ApplicationAdapter implements InputProcessor, ContactListener {

    //Variables

    private SpriteBatch batch;

    //Time count
    private int counterBall = 0;
    /**
     * Set by beginContact when the ball lingers near the right wall or stalls there. update
     * applies a single leftward force and clears it, but only once the ball is at least five ball
     * radii above the bottom. needToPushToRight mirrors this toward the right.
     */
    private boolean needToPushToLeft = false;
    private boolean needToPushToRight = false;
    /**
     * Rounds since the last interstitial. It starts at 6 and reset adds one per round, so showAd's
     * threshold of 8 can first pass on the third game over.
     */
    private int numberOfTimePlayer = 6;

    //Size coef
    private static final float BOX_TO_WORLD = 100f;
    /**
     * Equals 0.01, so pixels times this give Box2D units; for example, a 1080 px wide screen is
     * 10.8 units wide. render divides by it, which equals multiplying by BOX_TO_WORLD.
     */
    private static final float WORLD_TO_BOX = 1/BOX_TO_WORLD;

    //Physics engine
    private World world;

    //Ball

    public static final int  ballMask   =   2;
    /**
     * Replaced on every initBall call; the previous body is destroyed before the new one is
     * created.
     */
    private Body ballBody;
    private BodyDef ballDef;
    private Sprite ballSprite;
    /**
     * Ball radius in pixels. The screen height is divided as an int before widening, so 1920 / 35
     * gives 54.
     */
    private float ballRadius;

    //Player
    public static final int playerMask = 1;
    private Body playerBody;
    private BodyDef playerDef;
    private Sprite playerSprite;
    private Sprite playerHeadSprite;
    /**
     * Player radius in pixels, also integer-divided; for example, 1920 / 20 gives 96.
     */
    private float playerRadius;
    private int score;
    private BitmapFont scoreLabel;
    /**
     * Text form of score, rebuilt only when the score changes. Its length selects the left shift
     * for the game-over score.
     */
    private String scoreText = "0";
    private String highscoreText = "42";
    private BitmapFont medalLabel;
    private BitmapFont fontRender;
    private FreeTypeFontGenerator generator;
    FreeTypeFontGenerator generatorP2P;
    private FreeTypeFontGenerator.FreeTypeFontParameter parameterT;
    private BitmapFont fontGameoverLabel;
    private BitmapFont fontGameoverLabelShadow;
    private BitmapFont highScoreLabel;
    private BitmapFont nbScoreLabel;
    private BitmapFont nbHighScoreLabel;
    private Preferences prefs;
    private boolean gameover = false;
    /**
     * Stays false after each reset until the first drag inside the player strip. It gates scoring
     * and the three-contact push in update.
     */
    private boolean canIncrementScore = false;
    private boolean firstTimeGameOver = true;
    private boolean renderSplashScreen = true;
    /**
     * Snapshots taken at the end of every beginContact. update compares the ball's pair for exact
     * equality, and the next contact compares within tolerances, to detect a stuck ball.
     */
    private float previousBallYPosition;
    private float previousBallXPosition;
    private float previousPlayerXPosition;
    /**
     * Fraction of a label size by which the game-over number shifts left. From gameOver's table:
     * one digit gives 0, two give 0.5, three give 1, four give 1.5, five give 2.45, and six or
     * more fall back to 0.
     */
    private float tempSpaceGameover = 0f;
    private float tempSpaceGameoverBest = 0f;
    /**
     * Becomes true the first time gameOver shows the banner and is never cleared, so the banner
     * setup and the lowered top wall happen once per run.
     */
    private boolean adDisplay = false;
    /**
     * Scoring contacts since the last touch. touchDown and player drags set it to 0, so three
     * scoring hits without touching trigger update's push.
     */
    private int nbContact = 0;
    private int nbHit = 0;
    /**
     * A contact scores only while this is true. Every contact clears it, and update sets it again
     * once the ball climbs to four radii above the bottom, so the ball must rise between scoring
     * hits. With a radius of 54 that is 216 px, or 2.16 units.
     */
    private boolean ballPassLimit = true;
    /**
     * Banner height in pixels, supplied by the caller. It is copied into moreSpace once the banner
     * is shown.
     */
    private int adSpace = 0;
    /**
     * Stays 0 until the banner appears. Multiples of it then push top-aligned drawing, the ball
     * spawn point and the top wall down.
     */
    private int moreSpace = 0;
    private boolean firstRender = false;
    /**
     * Platform hooks for sharing, score submission, the leaderboard and ads.
     */
    private ISharingIntent sharingIntent;

    //Wall
    public static final int wallMask = 3;
    private Body leftWallBody;
    private BodyDef leftWallDef;
    private Body rightWallBody;
    private BodyDef rightWallDef;
    private Body topWallBody;
    private BodyDef topWallDef;

    //Background
    Texture backgroundTexture;
    private Sprite backgroundSprite;

    //Game over
    Texture tReplay;
    Texture tShare;
    Texture tLeaderboard;
    Texture tGameoverBox;
    private Sprite replayBtnSprite;
    private Sprite shareBtnSprite;
    private Sprite leadeboardBtnSprite;
    private Sprite gameoverBoxSprite;
    /**
     * Rebuilt by each gameOver call with the medal texture that matches the score.
     */
    private Sprite medalSprite;
    Texture tBronze;
    Texture tArgent;
    Texture tOr;

    //Sound
    Sound sound;

    //Thread
    private Thread thread;

    //SplashScreen
    private SplashScreenApp splashScreen;

    /**
     * Only stores the hooks and the banner height. Everything that uses Gdx is built in create.
     */
    public DonutLetItFall(ISharingIntent shareIntent, int adSpace)
    {
        sharingIntent = shareIntent;
        this.adSpace = adSpace;
        System.out.println("fin oncreate");
    }

    @Override
	public void create () {
        System.out.println("Debut oncreate");
        init();
        System.out.println("Fin oncreate");
    }

    /**
     * Order matters here. The world must exist before any body. The radii must be set before
     * initBall and initPlayer. generatorP2P, the four button textures and prefs must all exist
     * before initGameOverFirstTime, which uses them.
     */
    public void init()
    {
        System.out.println("Debut init");
        batch = new SpriteBatch();
        // Gravity is in Box2D units, so -10 corresponds to 1000 px/s² after the ×100 scale.
        world = new World(new Vector2(0,-10), true); //gravity, allow sleeping bodies
        generatorP2P = new FreeTypeFontGenerator(Gdx.files.internal("PressStart2P.ttf"));
        ballRadius = Gdx.graphics.getHeight() / 35;
        initBall();
        // Moves the sprite into Box2D units, the form render writes each frame, replacing the
        // pixel position initBall set.
        ballSprite.setPosition(this.ballBody.getPosition().x,this.ballBody.getPosition().y);

        playerRadius = Gdx.graphics.getHeight()/20;
        initPlayer();

        Gdx.input.setInputProcessor(this);

        initWall();

        //Background image depends on the time of day
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours 8 through 17 of local time pick the day image; every other hour picks the night
        // image.
        if(hour < 18 && hour >= 8)
        {
            this.backgroundTexture = new Texture("dayWallpaper.png");
        }
        else
        {
            this.backgroundTexture = new Texture("nightWallpaper.png");
        }

        initBackground();

        initFont();

        this.tReplay = new Texture("replayBtn.png");
        this.tShare = new Texture("shareBtn.png");
        this.tLeaderboard = new Texture("leaderboardBtn.png");
        this.tGameoverBox = new Texture("gameoverBox.png");

        // The key "best" reads as 0 until a score is stored, since libGDX returns 0 for an absent
        // integer key.
        prefs = Gdx.app.getPreferences("Highscore");

        initGameOverFirstTime();

        // beginContact is then called from inside world.step in render.
        world.setContactListener(this);

        tBronze = new Texture("bronze.png");
        tArgent = new Texture("argent.png");
        tOr = new Texture("or.png");

        sound = Gdx.audio.newSound(Gdx.files.internal("sound.mp3"));

        renderSplashScreen = false;
        System.out.println("fin init");
    }

    /**
     * The world keeps stepping on the game-over screen as well, so the ball goes on falling after
     * the round ends.
     */
    @Override
    public void render()
    {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Ball y is in Box2D units, so this fires once the centre is more than 5 units (500 px)
        // below the bottom edge, for example at -5.1. The test does not check gameover, so while
        // the ball keeps falling, showAd and gameOver run again on every frame until reset
        // respawns it.
        if(this.ballBody.getPosition().y + 5 < 0 )
        {
            showAd(); //May show an interstitial ad after enough games
            gameOver();
        }

        if(gameover)
        {
            batch.begin();
            batch.draw(this.backgroundSprite.getTexture(), -5, 0,Gdx.graphics.getWidth()+10, Gdx.graphics.getHeight());
            batch.draw(this.replayBtnSprite.getTexture(),this.replayBtnSprite.getX(),this.replayBtnSprite.getY(), this.replayBtnSprite.getWidth(),this.replayBtnSprite.getHeight());
            batch.draw(this.shareBtnSprite.getTexture(), this.shareBtnSprite.getX(), this.shareBtnSprite.getY(), this.shareBtnSprite.getWidth(), this.shareBtnSprite.getHeight());
            batch.draw(this.leadeboardBtnSprite.getTexture(), this.leadeboardBtnSprite.getX(), this.leadeboardBtnSprite.getY(), this.leadeboardBtnSprite.getWidth(), this.leadeboardBtnSprite.getHeight());
            // The box and the medal are moved down by 1.5 times the banner space, matching the
            // lowered top wall.
            batch.draw(this.gameoverBoxSprite.getTexture(),this.gameoverBoxSprite.getX(),this.gameoverBoxSprite.getY()-(moreSpace*1.5f),this.gameoverBoxSprite.getWidth(),this.gameoverBoxSprite.getHeight());
            batch.draw(this.medalSprite.getTexture(),this.medalSprite.getX(),this.medalSprite.getY()-(moreSpace*1.5f),this.medalSprite.getWidth(),this.medalSprite.getHeight());
            // The shadow is drawn first and slightly offset, so the front label overlaps it. With
            // a 1920 px height, h/18 is 106, so the shadow sits 10.6 px right of the front label
            // (4.4 vs 4.5 glyph heights) and 10 px lower (1920/45 = 42 vs 1920/60 = 32).
            fontGameoverLabelShadow.draw(batch,"Game Over",(float)((Gdx.graphics.getWidth() / 2) - (Gdx.graphics.getHeight()/18 * 4.4)),Gdx.graphics.getHeight()-(Gdx.graphics.getHeight()/45)-(2*moreSpace));
            fontGameoverLabel.draw(batch,"Game Over",(float)((Gdx.graphics.getWidth() / 2) - (Gdx.graphics.getHeight()/18 * 4.5)),Gdx.graphics.getHeight()-(Gdx.graphics.getHeight()/60)-(2*moreSpace));
            medalLabel.draw(batch,"Medal",this.medalSprite.getX(),(float)((this.medalSprite.getY()+(this.medalSprite.getHeight() * 1.2))-(1.5*moreSpace)));
            scoreLabel.draw(batch,"Score",(float)(this.medalSprite.getX() + (this.medalSprite.getWidth() * 1.8)),(float)((this.medalSprite.getY()+(this.medalSprite.getHeight() * 1.2))-(1.5*moreSpace)));
            // The number starts 1.5 label sizes right of the "Score" label, then moves left by 2.3
            // label sizes times tempSpaceGameover. With a 1920 px height the label size is 42, so
            // a three-digit score moves 96.6 px left.
            nbScoreLabel.draw(batch,scoreText,(float)(this.medalSprite.getX() + (this.medalSprite.getWidth() * 1.8) + (Gdx.graphics.getHeight()/45 * 1.5) - (Gdx.graphics.getHeight()/45 * 2.3 * tempSpaceGameover)),(float)((this.medalSprite.getY() + (this.medalSprite.getHeight() * 0.8))-(1.5*moreSpace)));
            highScoreLabel.draw(batch,"Best",(float)(this.medalSprite.getX() + (this.medalSprite.getWidth() * 1.8)),(float)((this.medalSprite.getY()+(Gdx.graphics.getHeight()/45 * 1.20))-(1.5*moreSpace)));
            nbHighScoreLabel.draw(batch,highscoreText,(float)(this.medalSprite.getX() + (this.medalSprite.getWidth() * 1.8) + (Gdx.graphics.getHeight()/45 * 1.5) - (Gdx.graphics.getHeight()/45 * 2.3 * tempSpaceGameoverBest)),(float)((this.medalSprite.getY() + Gdx.graphics.getHeight()/45 * 1.20 -(this.medalSprite.getHeight() * 0.3))-(1.5*moreSpace)));
            batch.end();
        }
        else
        {
            // Sprite positions hold Box2D units here; the draw calls below turn them into pixels
            // by dividing by WORLD_TO_BOX.
            this.ballSprite.setPosition(this.ballBody.getPosition().x,this.ballBody.getPosition().y);
            this.playerSprite.setPosition(this.playerBody.getPosition().x,this.playerBody.getPosition().y);
            this.playerHeadSprite.setPosition(this.playerBody.getPosition().x,this.playerBody.getPosition().y);

            update();

            batch.begin();

            batch.draw(this.backgroundSprite.getTexture(), -5, 0,Gdx.graphics.getWidth()+10, Gdx.graphics.getHeight());
            // The font size is w/9, so subtracting half of w/9 from the centre roughly centres a
            // single digit.
            fontRender.draw(batch,scoreText,(Gdx.graphics.getWidth() / 2) - (Gdx.graphics.getWidth()/9 / 2),  Gdx.graphics.getHeight()- 64 -(1.5f*moreSpace));

            // Subtracting the radius turns the body centre into the sprite's bottom-left corner;
            // the drawn size is the diameter.
            batch.draw(this.playerSprite.getTexture(),(this.playerSprite.getX() / WORLD_TO_BOX) - this.playerRadius,(this.playerSprite.getY() / WORLD_TO_BOX) - this.playerRadius,playerRadius*2,playerRadius*2);
            // The head is drawn 0.8 radius wide on each side, with its bottom edge one radius
            // above the player centre, so it sits on top of the body circle.
            batch.draw(this.playerHeadSprite.getTexture(),(this.playerHeadSprite.getX() / WORLD_TO_BOX) - (float)(playerRadius * 0.8),(this.playerHeadSprite.getY() / WORLD_TO_BOX) + this.playerRadius,(float)(playerRadius * 0.8) * 2,(float)(playerRadius * 0.8) * 2);
            batch.draw(this.ballSprite.getTexture(),(this.ballSprite.getX() / WORLD_TO_BOX) - ballRadius,(this.ballSprite.getY() / WORLD_TO_BOX) - ballRadius,ballRadius*2,ballRadius*2);

            batch.end();
        }
        // A fixed step is used whatever the real frame time is, with 6 velocity and 2 position
        // iterations.
        world.step(1f/60f, 6, 2);
    }

    /**
     * counterBall rises by one each frame. The respawn checks compare it for equality, so each can
     * fire only on the frame it reaches 10 or 40.
     */
    public void update()
    {
        // With a radius of 54 the height threshold is 270 px, or 2.7 units. The force is w/50 in
        // integer division, for example 1080 / 50 = 21.
        if(needToPushToLeft && this.ballBody.getPosition().y >= (ballRadius * 5) * WORLD_TO_BOX) // Ball bouge de gauche a droite
        {
            this.ballBody.applyForceToCenter(new Vector2(-Gdx.graphics.getWidth() / 50, 0), true);
            needToPushToLeft = false;
        }
        if(needToPushToRight && this.ballBody.getPosition().y >= (ballRadius * 5) * WORLD_TO_BOX) // Ball bouge de gauche a droite
        {
            this.ballBody.applyForceToCenter(new Vector2(Gdx.graphics.getWidth() / 50, 0), true);
            needToPushToRight = false;
        }

        // After three scoring hits with no touch in between, a fixed force of (10, 10) kicks the
        // ball up and to the right, and the count starts again.
        if(canIncrementScore && nbContact >= 3) // Pousse la ball apres plusieurs contacts
        {
            this.ballBody.applyForceToCenter(new Vector2(10,10), true);
            nbContact = 0;
        }

       // The ball's position must equal the last contact snapshot exactly, so only a ball that has
       // not moved at all since its last contact is respawned. The snapshot is zeroed so it cannot
       // match again straight away.
       if(counterBall == 10 && this.ballBody.getPosition().y == previousBallYPosition && this.ballBody.getPosition().x == previousBallXPosition) //Remet la balle a sa place de depart si elle est rester trop longtemps au meme endroit
        {
            counterBall = 0;
            this.previousBallXPosition = 0;
            this.previousBallYPosition = 0;
            initBall();
        }

        // Arms scoring again once the ball is at least four radii up.
        if(this.ballBody.getPosition().y >= (ballRadius * 4) * WORLD_TO_BOX)
            ballPassLimit = true;

        // If the ball is still at or below four radii when the counter reaches 40, it goes back to
        // the top.
        if(this.ballBody.getPosition().y <= (ballRadius * 4) * WORLD_TO_BOX && counterBall == 40) //La ball respawn a sa position initiale si elle est sous la limite quand le compteur atteint 40
        {
            counterBall = 0;
            initBall();
        }
        counterBall++;
    }

    /**
     * Switches render to the panel, picks a medal, lays out the score text and records the best
     * score. The first time the platform reports that an ad may display, it also adds a banner and
     * a lower top wall.
     */
    public void gameOver()
    {

        gameover = true;
        // Read before the comparison below, so on the call that sets a new record it still holds
        // the previous best.
        highscoreText = Integer.toString(prefs.getInteger("best"));


        Texture tMedal;

        // A score of 0–20 selects tBronze, 21–50 selects tArgent, and 51 or more selects tOr.
        if(score <= 20)
        {
            tMedal = tBronze;
        }
        else if(score <= 50)
        {
            tMedal = tArgent;
        }
        else
        {
            tMedal = tOr;
        }

        tempSpaceGameover = 0f;
        tempSpaceGameoverBest = 0f;
        firstTimeGameOver = false;
        if(scoreText.length() == 2)
            tempSpaceGameover = 0.5f;
        else if(scoreText.length() == 3)
            tempSpaceGameover = 1f;
        else if(scoreText.length() == 4)
            tempSpaceGameover = 1.5f;
        else if(scoreText.length() == 5)
            tempSpaceGameover = 2.45f;

        if(highscoreText.length() == 2)
            tempSpaceGameoverBest = 0.5f;
        else if(highscoreText.length() == 3)
            tempSpaceGameoverBest = 1f;
        else if(highscoreText.length() == 4)
            tempSpaceGameoverBest = 1.5f;
        else if(highscoreText.length() == 5)
            tempSpaceGameoverBest = 2.45f;

        medalSprite = new Sprite(tMedal);
        // The medal is w/5 wide and w/6 tall. It is placed w/10 right of the box's left edge and
        // centred vertically on the box.
        medalSprite.setSize(Gdx.graphics.getWidth()/5,Gdx.graphics.getWidth()/6);
        medalSprite.setPosition(this.gameoverBoxSprite.getX()+(Gdx.graphics.getWidth()/10),this.gameoverBoxSprite.getY()+(this.gameoverBoxSprite.getHeight()/2) - (this.medalSprite.getHeight()/2));

        // A new record is flushed at once, so it persists even if the app ends before dispose, and
        // it is submitted.
        if(score > prefs.getInteger("best"))
        {
            prefs.putInteger("best",score);
            prefs.flush();
            sharingIntent.submitScore(score);
        }

        // (int)(random * 10) yields 0–9, and values 6 to 9 pass, so about 40% of calls resubmit
        // the stored best.
        if((int)(Math.random() * 10) >= 6) {
            sharingIntent.submitScore(prefs.getInteger("best"));
        }

        if((!adDisplay && sharingIntent.adCanDisplay()))
        {
            sharingIntent.showBannerAd();
            adDisplay = true;
            moreSpace = adSpace;
            //Lower top wall to leave room for the banner
            BodyDef adTopWallDef = new BodyDef();
            // Builds a second top wall below the first. The first stays in place. With h = 1920
            // and adSpace = 150, the y is 1919 − 225 = 1694 px, or 16.94 units.
            adTopWallDef.position.set(new Vector2(0,(Gdx.graphics.getHeight()-1-(moreSpace*1.5f)) * (WORLD_TO_BOX)));
            Body topWallbody = world.createBody(adTopWallDef);
            PolygonShape topWallShape = new PolygonShape();
            topWallShape.setAsBox(Gdx.graphics.getWidth() * (WORLD_TO_BOX), 1 * (WORLD_TO_BOX));
            // Two fixtures share one shape: this one has density 0 and the default filter, and the
            // one below has the wall filter and no friction. Box2D copies the shape into each
            // fixture, so it is disposed only after both exist.
            topWallbody.createFixture(topWallShape,0.0f); //No mass body
            FixtureDef fixtureDefTop = new FixtureDef();
            fixtureDefTop.shape = topWallShape;
            fixtureDefTop.filter.maskBits = wallMask;
            fixtureDefTop.filter.categoryBits = 2;
            fixtureDefTop.friction = 0;
            topWallbody.createFixture(fixtureDefTop);
            topWallShape.dispose();
            // adDisplay was set true above, so the box height becomes (h + moreSpace) / 4 in
            // integer division; for example, (1920 + 150) / 4 = 517.
            if(adDisplay)
            {
                this.gameoverBoxSprite.setSize(this.leadeboardBtnSprite.getX() + this.leadeboardBtnSprite.getWidth() - this.shareBtnSprite.getX(), ((Gdx.graphics.getHeight() + moreSpace) / 4));
            }
            else
            {
                this.gameoverBoxSprite.setSize(this.leadeboardBtnSprite.getX() + this.leadeboardBtnSprite.getWidth() - this.shareBtnSprite.getX(), Gdx.graphics.getHeight() / 4);
            }
        }

    }

    /**
     * Builds the three buttons, the panel box and every game-over font. It disposes generatorP2P
     * at the end, so running it again would need a new generator.
     */
    public void initGameOverFirstTime()
    {
        this.highscoreText = Integer.toString(prefs.getInteger("best"));

        replayBtnSprite = new Sprite(tReplay);
        shareBtnSprite = new Sprite(tShare);
        leadeboardBtnSprite = new Sprite(tLeaderboard);
        gameoverBoxSprite = new Sprite(tGameoverBox);

        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();

        // Buttons are squares w/4.5 wide, placed h/8 above the bottom. With w = 1080 they are 240
        // px, replay starts at x 420, share at 540 − 270 − 120 = 150, and leaderboard at 540 +
        // 154.3 = 694.3.
        replayBtnSprite.setSize((float)(width / 4.5), (float)(width / 4.5));
        replayBtnSprite.setPosition((width / 2) - (replayBtnSprite.getWidth() / 2), height/8);

        shareBtnSprite.setSize((float)(width / 4.5), (float)(width / 4.5));
        shareBtnSprite.setPosition((width / 2) - (width / 4) - (shareBtnSprite.getWidth()/2), height/8);

        leadeboardBtnSprite.setSize((float)(width / 4.5), (float)(width / 4.5));
        leadeboardBtnSprite.setPosition((width / 2) + (width / 7), height/8);

        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The title uses h/18, the labels h/45 and the numbers (int)(h/45 × 2.1). With h = 1920
        // these are 106, 42 and (int)(42 × 2.1) = 88.
        parameter.size = Gdx.graphics.getHeight()/18;
        fontGameoverLabel = generatorP2P.generateFont(parameter);
        fontGameoverLabelShadow = generatorP2P.generateFont(parameter);
        fontGameoverLabelShadow.setColor(0,0,0,1);

        parameter.size = Gdx.graphics.getHeight()/45;
        medalLabel = generatorP2P.generateFont(parameter);
        scoreLabel = generatorP2P.generateFont(parameter);
        highScoreLabel = generatorP2P.generateFont(parameter);
        medalLabel.setColor(0,0,0,1);
        scoreLabel.setColor(0,0,0,1);
        highScoreLabel.setColor(0,0,0,1);

        parameter.size = (int)((Gdx.graphics.getHeight()/45) * 2.1);
        nbScoreLabel = generatorP2P.generateFont(parameter);
        nbHighScoreLabel = generatorP2P.generateFont(parameter);
        nbScoreLabel.setColor(0,0,0,1);
        nbHighScoreLabel.setColor(0,0,0,1);


        // Fonts generated earlier stay usable after the generator is disposed.
        generatorP2P.dispose();

        if(adDisplay)
        {
            // Width runs from share's left edge to leaderboard's right edge; with w = 1080 that is
            // 694.3 + 240 − 150 = 784.3.
            this.gameoverBoxSprite.setSize(this.leadeboardBtnSprite.getX() + this.leadeboardBtnSprite.getWidth() - this.shareBtnSprite.getX(), (moreSpace + height) / 4);
        }
        else
        {
            this.gameoverBoxSprite.setSize(this.leadeboardBtnSprite.getX() + this.leadeboardBtnSprite.getWidth() - this.shareBtnSprite.getX(), height / 4);
        }
        // Aligned with the share button. Its top sits h/60 + h/9 below the screen top, under the
        // title.
        this.gameoverBoxSprite.setPosition(this.shareBtnSprite.getX(),Gdx.graphics.getHeight()-(Gdx.graphics.getHeight()/60)-(Gdx.graphics.getHeight()/9)-gameoverBoxSprite.getHeight());

        // Gives the spacing values a start for the first panel draw; gameOver recomputes them each
        // time.
        this.highscoreText = Integer.toString(prefs.getInteger("best"));
        tempSpaceGameover = 0f;
        tempSpaceGameoverBest = 0f;
        firstTimeGameOver = false;
        if(scoreText.length() == 2)
            tempSpaceGameover = 0.5f;
        else if(scoreText.length() == 3)
            tempSpaceGameover = 1f;
        else if(scoreText.length() == 4)
            tempSpaceGameover = 1.5f;
        else if(scoreText.length() == 5)
            tempSpaceGameover = 2.45f;

        if(highscoreText.length() == 2)
            tempSpaceGameoverBest = 0.5f;
        else if(highscoreText.length() == 3)
            tempSpaceGameoverBest = 1f;
        else if(highscoreText.length() == 4)
            tempSpaceGameoverBest = 1.5f;
        else if(highscoreText.length() == 5)
            tempSpaceGameoverBest = 2.45f;

    }

    public void reorganizeForAd()
    {

    }
    /**
     * Spawns a fresh ball at the horizontal centre just under the top, lowered by 1.5 × moreSpace
     * once the banner shows. It destroys a body, and Box2D locks the world during step, so it is
     * called from update and reset and must not be called from beginContact.
     */
    public void initBall()
    {
        //Definition of the ball itself
        ballDef = new BodyDef();
        ballDef.type = BodyDef.BodyType.DynamicBody;
        // With w = 1080, h = 1920, a radius of 54 and no banner, the spawn point is (5.4, 18.66)
        // units.
        ballDef.position.set(new Vector2((Gdx.graphics.getWidth()/2) * WORLD_TO_BOX,(Gdx.graphics.getHeight() - ballRadius - (moreSpace*1.5f)) * WORLD_TO_BOX));
        if(ballBody != null) //The previous ball leaves the world along with its texture
        {
            world.destroyBody(ballBody);
            // Each spawn loads its own texture, so the old one is released here.
            ballSprite.getTexture().dispose();
        }
        ballBody = world.createBody(ballDef);
        CircleShape ballShape = new CircleShape();
        ballShape.setRadius(ballRadius * WORLD_TO_BOX);

        //Creating fixture
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = ballShape;
        fixtureDef.density = 0.5f;
        // Restitution 1 makes bounces lose no speed to the collision itself.
        fixtureDef.restitution = 1.0f;
        // Box2D makes two fixtures collide only when each one's categoryBits share a bit with the
        // other's maskBits. Ball (3, mask 2) against player (2, mask 1) gives 3 & 1 = 1 and 2 & 2
        // = 2, so they collide. beginContact tells the two apart by mask: 1 marks the player and 2
        // the ball.
        fixtureDef.filter.maskBits = ballMask;
        fixtureDef.filter.categoryBits = 3;
        ballBody.createFixture(fixtureDef);
        ballShape.dispose();

        Texture text = new Texture("ballV2.png");
        ballSprite = new Sprite(text);
        // render overwrites this position each frame and draws with explicit sizes, so the
        // sprite's own size is not read there.
        ballSprite.setPosition(this.ballBody.getPosition().x * BOX_TO_WORLD,this.ballBody.getPosition().y * BOX_TO_WORLD);
        ballSprite.setSize(ballRadius*WORLD_TO_BOX,ballRadius*WORLD_TO_BOX);

    }

    /**
     * A static body is never moved by collisions. Only setTransform in touchDragged and reset
     * moves it. Its centre sits one radius up, so the circle rests on the bottom edge.
     */
    public void initPlayer()
    {
        //definition of player
        playerDef = new BodyDef();
        playerDef.type = BodyDef.BodyType.StaticBody; //Behaves like its immuable
        playerDef.position.set(new Vector2((Gdx.graphics.getWidth()/2) * WORLD_TO_BOX,playerRadius * WORLD_TO_BOX));
        playerBody = world.createBody(playerDef);
        CircleShape playerShape = new CircleShape();
        playerShape.setRadius(playerRadius * WORLD_TO_BOX);

        //Creating fixture
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = playerShape;
        fixtureDef.filter.maskBits = playerMask;
        fixtureDef.filter.categoryBits = 2;
        playerBody.createFixture(fixtureDef);
        playerShape.dispose();

        Texture text = new Texture("player.png");
        playerSprite = new Sprite(text);
        playerSprite.setPosition(this.playerBody.getPosition().x * BOX_TO_WORLD,this.playerBody.getPosition().y * BOX_TO_WORLD);
        playerSprite.setSize(playerRadius*WORLD_TO_BOX,playerRadius*WORLD_TO_BOX);

        Texture textHead = new Texture("playerHead.png");
        playerHeadSprite = new Sprite(textHead);
        playerHeadSprite.setPosition(this.playerBody.getPosition().x * BOX_TO_WORLD,(this.playerBody.getPosition().y * BOX_TO_WORLD + (playerRadius*BOX_TO_WORLD)));
        playerSprite.setSize((float)(playerRadius*0.8) * WORLD_TO_BOX,(float)(playerRadius*0.8) * WORLD_TO_BOX);

    }

    /**
     * Builds two-pixel-thick static walls on the left, right and top; setAsBox takes half-extents.
     * There is no floor, so the ball can leave through the bottom.
     */
    public void initWall()
    {
        //Wall(left)
        leftWallDef = new BodyDef();
        leftWallDef.position.set(new Vector2(0,0));
        leftWallBody = world.createBody(leftWallDef);
        PolygonShape leftWallShape = new PolygonShape();
        leftWallShape.setAsBox(1 * WORLD_TO_BOX, Gdx.graphics.getHeight() * WORLD_TO_BOX);
        // The default filter has category 1 and mask 0xFFFF. Against the ball this gives 1 & 2 =
        // 0, so the ball ignores this fixture. The filtered one below has category 2 and mask 3,
        // so 3 & 3 and 2 & 2 are both nonzero and the ball bounces off it.
        leftWallBody.createFixture(leftWallShape,0.0f); //No mass body

        //Fixture
        FixtureDef fixtureDefLeft = new FixtureDef();
        fixtureDefLeft.shape = leftWallShape;
        fixtureDefLeft.filter.maskBits = wallMask;
        fixtureDefLeft.filter.categoryBits = 2;
        fixtureDefLeft.friction = 0;
        leftWallBody.createFixture(fixtureDefLeft);
        leftWallShape.dispose();

        //Wall(right)
        rightWallDef = new BodyDef();
        rightWallDef.position.set(new Vector2((Gdx.graphics.getWidth()-1) * (WORLD_TO_BOX),0));
        rightWallBody = world.createBody(rightWallDef);
        PolygonShape rightWallShape = new PolygonShape();
        rightWallShape.setAsBox(1 * (WORLD_TO_BOX), Gdx.graphics.getHeight() * (WORLD_TO_BOX));
        rightWallBody.createFixture(rightWallShape,0.0f); //No mass body
        FixtureDef fixtureDefRight = new FixtureDef();
        fixtureDefRight.shape = rightWallShape;
        fixtureDefRight.filter.maskBits = wallMask;
        fixtureDefRight.filter.categoryBits = 2;
        fixtureDefRight.friction = 0;
        rightWallBody.createFixture(fixtureDefRight);
        rightWallShape.dispose();

        //Wall(top)
        topWallDef = new BodyDef();
        topWallDef.position.set(new Vector2(0,(Gdx.graphics.getHeight()-1) * (WORLD_TO_BOX)));
        topWallBody = world.createBody(topWallDef);
        PolygonShape topWallShape = new PolygonShape();
        topWallShape.setAsBox(Gdx.graphics.getWidth() * (WORLD_TO_BOX), 1 * (WORLD_TO_BOX));
        topWallBody.createFixture(topWallShape,0.0f); //No mass body
        FixtureDef fixtureDefTop = new FixtureDef();
        fixtureDefTop.shape = topWallShape;
        fixtureDefTop.filter.maskBits = wallMask;
        fixtureDefTop.filter.categoryBits = 2;
        fixtureDefTop.friction = 0;
        topWallBody.createFixture(fixtureDefTop);
        topWallShape.dispose();


    }

    public void initBackground()
    {
        backgroundSprite = new Sprite(this.backgroundTexture);
        backgroundSprite.setPosition(0,0);
        // Its height shrinks by moreSpace. reset calls this again, so a banner shown during the
        // last round takes effect.
        backgroundSprite.setSize(Gdx.graphics.getWidth()+10, Gdx.graphics.getHeight()-moreSpace);
    }

    public void initFont()
    {
        generator = new FreeTypeFontGenerator(Gdx.files.internal("1PressStart2P.ttf"));
        this.parameterT = new FreeTypeFontGenerator.FreeTypeFontParameter();
        this.parameterT.size = Gdx.graphics.getWidth()/9;
        try {
            fontRender = generator.generateFont(parameterT);
        } catch (Exception e) {
            // If generation throws, the default libGDX font takes its place so score drawing still
            // works.
            fontRender = new BitmapFont();
        }
        generator.dispose();
    }

    /**
     * Clears per-round state, respawns the ball (using the current moreSpace), re-centres the
     * player and counts one more round for showAd.
     */
    public void reset()
    {
        gameover = false;
        score = 0;
        scoreText = Integer.toString(score);
        needToPushToLeft = false;
        needToPushToRight = false;
        canIncrementScore = false;
        nbContact = 0;
        counterBall = 0;
        previousBallXPosition = 0;
        previousBallYPosition = 0;
        initBall();
        nbHit = 0;
        ballPassLimit = true;
        numberOfTimePlayer++;

        //Player
        this.playerDef.position.set(new Vector2((Gdx.graphics.getWidth()/2) * WORLD_TO_BOX,this.playerRadius * WORLD_TO_BOX));
        this.playerBody.setTransform(new Vector2((Gdx.graphics.getWidth()/2) * WORLD_TO_BOX,this.playerRadius * WORLD_TO_BOX),0f);
        // Pixel positions here; render replaces them with body units on the next frame.
        this.playerSprite.setPosition(this.playerBody.getPosition().x * BOX_TO_WORLD,this.playerBody.getPosition().y * BOX_TO_WORLD);
        this.playerHeadSprite.setPosition(this.playerBody.getPosition().x * BOX_TO_WORLD,(this.playerBody.getPosition().y * BOX_TO_WORLD + (playerRadius*BOX_TO_WORLD)));

        this.initBackground();
    }

    @Override
    public void dispose() {
        // The ball, player and head textures are reached through their sprites; the two font
        // generators were already disposed after use.
        world.dispose();
        batch.dispose();
        backgroundTexture.dispose();
        ballSprite.getTexture().dispose();
        playerSprite.getTexture().dispose();
        playerHeadSprite.getTexture().dispose();
        tReplay.dispose();
        tShare.dispose();
        tLeaderboard.dispose();
        tGameoverBox.dispose();
        tBronze.dispose();
        tArgent.dispose();
        tOr.dispose();
        fontRender.dispose();
        fontGameoverLabel.dispose();
        fontGameoverLabelShadow.dispose();
        medalLabel.dispose();
        scoreLabel.dispose();
        highScoreLabel.dispose();
        nbScoreLabel.dispose();
        nbHighScoreLabel.dispose();
        sound.dispose();
    }

    @Override
    public boolean keyDown(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    /**
     * Touch y grows downward while sprite y grows upward, so each button's vertical range is
     * flipped. With h = 1920, replay at y 240 and 240 tall, a tap hits when y lies in [1440,
     * 1680]. Any touch, on any screen, clears nbContact.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if(gameover)
        {
            //Touch y is measured from the top, sprite y from the bottom
            if(x >= replayBtnSprite.getX() && x <= replayBtnSprite.getX() + replayBtnSprite.getWidth()
                    && (y >= (Gdx.graphics.getHeight() - replayBtnSprite.getY() - replayBtnSprite.getHeight())) && (y <= (Gdx.graphics.getHeight() - replayBtnSprite.getY())))
            {
                reset();
            }
            if(x >= shareBtnSprite.getX() && x <= shareBtnSprite.getX() + shareBtnSprite.getWidth()
                    && (y >= (Gdx.graphics.getHeight() - shareBtnSprite.getY() - shareBtnSprite.getHeight())) && (y <= (Gdx.graphics.getHeight() - shareBtnSprite.getY())))
            {
                // The message embeds the final score of the round.
                sharingIntent.share("I just scored " + score + " in #DonutDrop ! Download the game at: http://download.example/donut");
            }
            if(x >= leadeboardBtnSprite.getX() && x <= leadeboardBtnSprite.getX() + leadeboardBtnSprite.getWidth()
                    && (y >= (Gdx.graphics.getHeight() - leadeboardBtnSprite.getY() - leadeboardBtnSprite.getHeight())) && (y <= (Gdx.graphics.getHeight() - leadeboardBtnSprite.getY())))
            {
                sharingIntent.showLeadeboard();
            }
        }
        nbContact = 0;
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    /**
     * Only drags inside a bottom strip four player radii tall count; with h = 1920 and a radius of
     * 96 that means y ≥ 1536. The static player is teleported to the finger's x, and its height
     * never changes.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if(!gameover && y >= Gdx.graphics.getHeight() - (playerRadius * 4))
        {
            if(!canIncrementScore)
                canIncrementScore = true;
            this.playerBody.setTransform( x * WORLD_TO_BOX,this.playerBody.getPosition().y,0f);
            nbContact = 0;
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Runs inside world.step, so it only changes velocities, forces and fields and never creates
     * or destroys bodies.
     */
    @Override
    public void beginContact(Contact contact) {

        if(canIncrementScore && (((contact.getFixtureA().getFilterData().maskBits == playerMask && contact.getFixtureB().getFilterData().maskBits == ballMask) || (contact.getFixtureA().getFilterData().maskBits == ballMask && contact.getFixtureB().getFilterData().maskBits == playerMask))))
        {
            // With h = 1920, any y velocity up to 32 (which includes every downward one) is
            // replaced by −34, and a downward force of 48 is added.
            if(this.ballBody.getLinearVelocity().y <= Gdx.graphics.getHeight()/60)
                this.ballBody.setLinearVelocity(0,-Gdx.graphics.getHeight() / 55);
            this.ballBody.applyForceToCenter(new Vector2(0,-Gdx.graphics.getHeight()/40),true);
            // Near the left wall means within four radii; with a radius of 54 that is x ≤ 2.16
            // units.
            if(this.ballBody.getPosition().x <= (ballRadius*4)*(WORLD_TO_BOX))
            {
                // nbHit counts hits near either edge. The fourth one sets a kick toward the centre
                // and starts the count again.
                nbHit++;
                if(nbHit >= 4)
                {
                    needToPushToRight = true;
                    // Sets an up-and-right velocity, for example (34, 38) with h = 1920, and also
                    // queues update's push.
                    this.ballBody.setLinearVelocity(Gdx.graphics.getHeight()/55,Gdx.graphics.getHeight()/50);
                    nbHit = 0;
                }
            }
            else if(this.ballBody.getPosition().x >= (Gdx.graphics.getWidth() - (ballRadius * 4))*(WORLD_TO_BOX))
            {
                nbHit++;
                if(nbHit >= 4)
                {
                    needToPushToLeft = true;
                    this.ballBody.setLinearVelocity(-Gdx.graphics.getHeight()/55,Gdx.graphics.getHeight()/50);
                    nbHit = 0;
                }
            }
            // The ball counts as stalled when the player is within 0.5 units (50 px) of its
            // position at the last contact, the ball is within 0.2 units (20 px) of its last
            // contact x, and the ball is within six radii of a side wall. It is then pushed toward
            // whichever side is nearer the centre.
            if(this.playerBody.getPosition().x + 0.5 >= previousPlayerXPosition && this.playerBody.getPosition().x - 0.5 <= previousPlayerXPosition)
            {
                if(this.ballBody.getPosition().x + 0.2 >= previousBallXPosition && this.ballBody.getPosition().x - 0.2 <= previousBallXPosition)
                {
                    if(this.ballBody.getPosition().x <= (ballRadius * 6) * WORLD_TO_BOX || this.ballBody.getPosition().x >= (Gdx.graphics.getWidth() - (ballRadius * 6)) * WORLD_TO_BOX)
                    {
                        if (this.ballBody.getPosition().x <= (Gdx.graphics.getWidth() / 2) * WORLD_TO_BOX)
                        {
                            needToPushToRight = true;
                        } else {
                            needToPushToLeft = true;
                        }
                    }
                }
            }
            // Plays the sound and counts a point only while ballPassLimit is set.
            if(ballPassLimit)
            {
                sound.play(1.0f);
                nbContact++;
                score += 1;
                scoreText = Integer.toString(score);
            }
        }
        // These four lines run for every contact, walls included, not only for player and ball
        // hits.
        ballPassLimit = false;
        // These snapshots feed the stall checks in update and in the next contact.
        previousBallXPosition = this.ballBody.getPosition().x;
        previousBallYPosition = this.ballBody.getPosition().y;
        previousPlayerXPosition = this.playerBody.getPosition().x;
    }

    public void adAppear()
    {

    }

    /**
     * Needs at least 8 rounds since the last interstitial, plus a random value of 8 or 9 out of
     * 0–9, which is about 20%. Showing one starts the round count from 0.
     */
    public void showAd()
    {
        if(numberOfTimePlayer >= 8 && (int)(Math.random() * 10) >= 8) {
            sharingIntent.showOrLoadInterstital();
            numberOfTimePlayer = 0;
        }
    }

    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
