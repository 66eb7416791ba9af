/*
 * Runs a vertically scrolling chase game on a fixed 128 by 160 screen. gameState chooses between a
 * splash, a main menu with help and about pages, a mission picker, four racing missions and a
 * pause screen. One thread, started by startGame, loops in run(). Each frame it calls render(),
 * which draws the current state into the GameCanvas off-screen buffer and, while racing, also
 * resolves collisions, scores a finished mission and saves progress. run() then advances that
 * state's timers, spawns and scrolling road, and calls handleKey() for the last key pressed, with
 * keyCooldown spacing the repeats. Unlocked missions and the four best totals persist in a record
 * store that loadProgress reads and saveProgress appends to.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class HuntCanvas extends GameCanvas implements Runnable {

	/**
	 * loadProgress and saveProgress both use this store name. openStore refuses any name longer
	 * than 32 characters, so a longer name would make every load and save do nothing.
	 */
	private final String storeName = "huntdata";
	//用于RMS库存储

	private huntMIDlet midlet; //canvas不能单独存在
	/**
	 * Counts frames in run() from 0 to 9999 and then starts again at 0. Animation, blinking, the
	 * splash timer and the countdown each advance on frames where it is a multiple of 2, 5 or 18.
	 */
	private int frameCount;
	/**
	 * hideNotify sets it and showNotify clears it, both from the UI thread; volatile makes the
	 * change visible to the game thread. While it is true, run() skips rendering, updating, input
	 * and repainting alike.
	 */
	private volatile boolean paused;

	/**
	 * The one thread that executes run(). startGame creates it and nothing else refers to it.
	 */
	private Thread gameThread;
	/**
	 * render changes it when the splash and stateMain end and when mission 4 is complete,
	 * handleKey changes it for menu, picker and pause choices, and hideNotify changes it to the
	 * pause screen.
	 */
	private int gameState;
	/**
	 * Which menu screen is shown while gameState is stateMenu: 0 the main list, 1 the help text, 2
	 * the about text.
	 */
	private int menuPage;
	/**
	 * Selected main-menu entry, 0 to 3, wrapping at both ends. Only the label of this entry is
	 * drawn on the button, and it matches the case values in handleKey's menu switch.
	 */
	private int menuIndex;
	/**
	 * True from keyPressed until any keyReleased. While it is true, run() calls handleKey once per
	 * frame, which is how held keys repeat.
	 */
	private boolean keyDown;
	/**
	 * Raw key code of the most recent press. handleKey switches on it directly, so only the newest
	 * key is ever acted on.
	 */
	private int lastKey;

	private final int bonusLimit = 10;

	/**
	 * Frames to wait before handleKey accepts another key in most branches. run() decrements it
	 * right after handleKey, so a value of k blocks the next k - 1 frames: 15 lets a held key act
	 * every 15th frame, and 1 or 0 lets it act on every frame.
	 */
	private int keyCooldown;

	/**
	 * Added to every state and option constant below, so at 0 they equal their plain numbers. They
	 * have to stay compile-time constants because render and handleKey use them as case labels.
	 */
	private final int levelOffset = 0;  
	
	/**
	 * gameState values: 0 splash, 1 stateMain (a one-frame reset), 2 mission select, 3 racing, 6
	 * stateMenu (the main menu with help and about pages), 7 statePause (pause).
	 */
	private final int stateMain = levelOffset + 1;
	private final int stateHelp = levelOffset + 2;
	private final int stateAbout = levelOffset + 3;
	private final int stateMenu = levelOffset + 6;
	private final int statePause = levelOffset + 7;

	private final int optionNew = levelOffset + 0;
	private final int optionHelp = levelOffset + 1;
	private final int optionAbout = levelOffset + 2;
	private final int optionExit = levelOffset + 0;

	private final int pauseHelp = levelOffset + 1;
	private final int pauseExit = levelOffset + 2;

	private final int pauseQuit = levelOffset + 3;

	/**
	 * One generator shared by randomInt for item kinds, lanes, obstacle kinds and missile kinds.
	 */
	private Random random = new Random();

	/**
	 * Holds the store last opened by openStore, or null when opening failed. loadProgress and
	 * saveProgress close it again at the end of their work.
	 */
	private RecordStore recordStore;

	/**
	 * Graphics of the GameCanvas off-screen buffer, taken once in the constructor. Every screen is
	 * drawn through it and appears when repaint makes the canvas paint the buffer.
	 */
	private Graphics graphics;

	/**
	 * Fixed to 128 by 160 in the constructor instead of being read from the device. Every
	 * hard-coded position in this class assumes these two values.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Cursor image beside the pause list. It is loaded on the first pause frame and dropped when
	 * the player exits to the menu from pause.
	 */
	private Image pauseImage;

	/**
	 * Selected pause entry: 0 resume, 1 help, 2 exit. Up and down stop at 0 and 2 instead of
	 * wrapping.
	 */
	private int pauseCursor;

	/**
	 * When true, the pause screen paints help page helpPage over everything, and the keys page
	 * through the help instead of moving the cursor.
	 */
	private boolean showHelp;

	/**
	 * Splash duration. run() adds 1 every second frame and render leaves the splash at 40, so the
	 * splash shows for about 80 frames.
	 */
	private int titleTimer = 0;

	private Image splashImage;

	private Image splashBackImage;

	/**
	 * One-shot load flag. The first render of a state sees it true, loads that state's images and
	 * clears it. Any code that changes gameState sets it true so the next state loads its own
	 * images. RETRY and a completed mission set it without changing state, which makes loadImages
	 * reset the race.
	 */
	private boolean needsLoad;

	/**
	 * Menu art. It is loaded on the first menu frame and nulled when New Game leaves for the
	 * picker.
	 */
	private Image menuBackImage;

	private Image menuButtonImage;

	private Image menuBgImage;

	/**
	 * Page index shared by the help screen (0 to 6), the about screen (0 to 1) and the help
	 * overlay on the pause screen. Switching screens does not reset it.
	 */
	private int helpPage;

	/**
	 * Current mission, 1 to 4. targetNames, weaponNames and missionScores are all indexed with
	 * missionIndex - 1, so a value of 0 would throw.
	 */
	private int missionIndex;

	/**
	 * Highest mission the picker lets the player reach, from 1 to 4. It is loaded from the store,
	 * raised when a mission is completed and saved with the best scores.
	 */
	private int unlockedLevel;

	/**
	 * Picker art for the current mission. It is loaded when the picker opens and nulled by
	 * handleKey when the picker is left in either direction.
	 */
	private Image roundImage;

	private Image nivImage;

	private Image roundEnemyImage;

	/**
	 * Set by a left press in the picker so that the next render draws the pressed frame of the
	 * left marker. render clears it after that one frame.
	 */
	private boolean leftPressed;

	/**
	 * Same as leftPressed, for the right marker.
	 */
	private boolean rightPressed;

	/**
	 * Indexed by missionIndex - 1 on the picker screen, with one entry per mission.
	 */
	private final String targetNames[] = { "red taxi", "police car", "truck",
			"red roaster" };

	/**
	 * Indexed by missionIndex - 1 on the picker screen, next to the target name.
	 */
	private final String weaponNames[] = { "nails", "boxes", "nails & boxes",
			"nails & bombs" };

	/**
	 * Frames spent holding the READY banner after bannerScroll reaches -18. At 10 the banner
	 * starts to leave.
	 */
	private int readyTimer;

	/**
	 * Frames counted once an end banner has settled, that is once bannerDy is 65. At 30 the
	 * complete screen saves and moves on, and the game-over screen shows QUIT and RETRY.
	 */
	private int completeTimer;

	/**
	 * Drives the two-frame explosion flicker. The target explosion and the player explosion share
	 * it.
	 */
	private int blinkCounter;

	/**
	 * Sum of the four entries of missionScores. It is shown after mission 4, chooses the medal and
	 * is ranked into bestScores.
	 */
	private int totalScore;

	/**
	 * Four best totals kept in descending order by render's insertion pass. They are persisted
	 * together with unlockedLevel.
	 */
	private int[] bestScores = { 0, 0, 0, 0 };

	/**
	 * Score of the last completed run of each mission in this session, at index missionIndex - 1.
	 * Entries are overwritten, never cleared, so totalScore sums the latest of each.
	 */
	private int[] missionScores = { 0, 0, 0, 0 };

	/**
	 * Race sub-state: 0 the READY intro, 1 mission complete, 2 game over, 3 driving. run() drives
	 * phase 3 through the default branch of its phase switch.
	 */
	private int phase;

	/**
	 * Gates the up key, which raises speed. A blocking tile clears it, and so does any phase other
	 * than driving.
	 */
	private boolean canFire;

	/**
	 * Gates the down key, which lowers speed.
	 */
	private boolean canMove;

	/**
	 * Allows 5-pixel steps to the left. A blocking tile clears only the flag for the side nearer
	 * the screen edge the car is on.
	 */
	private boolean canSteerLeft;

	/**
	 * Allows 5-pixel steps to the right, with the same blocking-tile rule as canSteerLeft.
	 */
	private boolean canSteerRight;

	/**
	 * Gates key 51, which fires the boost.
	 */
	private boolean canAccelerate;

	/**
	 * Intro step: 0 while the READY banner arrives and holds, 1 while it leaves.
	 */
	private int readyState;

	/**
	 * y of the READY banner, drawn 20 pixels lower. It climbs from bannerStartY to 30 and then
	 * returns.
	 */
	private int readyBannerY;

	/**
	 * Starting and ending y of the READY banner. At -72 it is well above the top of the screen
	 * even with the +20 draw offset.
	 */
	private final int bannerStartY = -72;

	private final int laneWidth = 30;

	/**
	 * Counter for the READY hold. Once the banner is at 30 it drops from 102 by 2 per frame and
	 * reaches -18 after 60 frames, which starts readyTimer. It is never drawn.
	 */
	private int bannerScroll;

	/**
	 * Player car sheet. wheelAnim picks frame 1 or 2.
	 */
	private Image playImage;

	/**
	 * Fixed y of the player's car. The road, items and missiles move down past it, so the car
	 * never moves vertically.
	 */
	private final int hitZoneY = 125;

	/**
	 * x of the player car's left edge. Steering, bumps and pushes change it in steps of 5 or 10.
	 */
	private int playerLeftX;

	/**
	 * Player speed in pixels per frame. The road, items and missiles move down by it, and it also
	 * feeds the gap to the fleeing car.
	 */
	private int speed;

	/**
	 * Player sprite frame. It toggles between 1 and 2 every 5 frames while driving.
	 */
	private int wheelAnim;

	/**
	 * 17 by 27 hit box and sprite frame of the player's car.
	 */
	private final int carW = 17;

	private final int carH = 27;

	/**
	 * Highest speed the up key can reach. loadImages resets it to 12, a kind 2 missile lowers it
	 * to 11, and slowing tiles set it to 9.
	 */
	private int maxSpeedCap;

	/**
	 * Frame size of penfireImage, the boost flame drawn under the car.
	 */
	private int penfireW = 17;

	private int playerH = 26;

	private Image penfireImage;

	/**
	 * Boost flame frame. It cycles 1, 2, 3, 4 every 5 frames while boostOn.
	 */
	private int boostAnim;

	/**
	 * Boost fuel, counted in 5-frame steps. It starts at 18, so a full boost lasts about 90
	 * frames, and render ends the boost once it falls below 1.
	 */
	private int boostTimer;

	/**
	 * 1 when a boost can be fired. Firing sets it to 0, and only a kind 5 item sets it back to 1.
	 */
	private int boostReady;

	/**
	 * Position and 8 by 28 frame of speedImage, the boost gauge at the right edge of the screen.
	 */
	private int speedBarW = 8;

	private int speedBarH = 28;

	private int speedBarX = 120;

	private int speedBarY = 132;

	/**
	 * Boost gauge sheet. boostFrame picks frame 6 when boostTimer is full and frame 1 once it is
	 * spent.
	 */
	private Image speedImage;

	/**
	 * Gauge frame, computed as boostTimer / 3 + 1 while boosting: 17 gives 6, 8 gives 3, and 2 or
	 * 0 gives 1.
	 */
	private int boostFrame;

	/**
	 * Speed before the boost was fired. It is restored only when the boost runs out in render; a
	 * boost cancelled by a hit or a tile leaves speed as that event set it.
	 */
	private int savedSpeed;

	/**
	 * True while boosting. Speed starts at 15, the down key is ignored, and slowing tiles do not
	 * lower the cap.
	 */
	private boolean boostOn;

	/**
	 * 17 by 6 frame of yanImage, drawn just below the car while hazardOn.
	 */
	private int sparkW = 17;

	private int sparkH = 6;

	private Image yanImage;

	/**
	 * yanImage frame. It cycles 1 to 4 every 5 frames while hazardOn.
	 */
	private int wheelFrame;

	/**
	 * Set while the car is on a slowing tile, which happens only in missions 1 and 2. It caps
	 * speed at 9 unless boosting and draws yanImage.
	 */
	private boolean hazardOn;

	private Image fireFlowerImage;

	/**
	 * Side of the last contact, which picks the frame and offset of fireFlowerImage: 1 for case 1
	 * of classifyOverlap, 3 for case 2, 2 for case 3.
	 */
	private int spriteDir;

	private int fireFlowerW = 17;

	private int fireFlowerH = 17;

	/**
	 * Set by a collision and cleared right after one draw, so the flash shows only on frames where
	 * contact was found.
	 */
	private boolean drawFireFlower;

	/**
	 * Obstacle sheets. npcImage frames are used for ordinary obstacles, and npc1Image only for the
	 * highest obstacle kind in missions 3 and 4.
	 */
	private Image npcImage;

	private Image npc1Image;

	/**
	 * 17 by 26 box of the fleeing car, used for both drawing and hit tests.
	 */
	private int enemyW = 17;

	private int enemyH = 26;

	/**
	 * 19 by 44 box used to draw npc1Image and in the push tests between obstacles, items and the
	 * fleeing car.
	 */
	private int enemyHitW = 19;

	private int enemyHitH = 44;

	/**
	 * Scratch values that spawnObstacle copies into a new obstacle entry.
	 */
	private int obstacleSpawnX;

	private int obstacleSpawnY;

	private int obstacleKind;

	private int obstacleHp;

	/**
	 * Latched when an obstacle touches the last item seen in render. While it is set, render moves
	 * the obstacle sideways until the two are clear.
	 */
	private boolean pushedOut;

	/**
	 * Entries are int[4] {x, y, kind, hp}, created by spawnObstacle.
	 */
	private Vector obstacles = new Vector();

	/**
	 * Latched when the fleeing car touches an obstacle. While it is set, the car keeps stepping
	 * sideways until it is clear.
	 */
	private boolean pushedRight;

	/**
	 * The same latch as pushedRight, but for contact between the fleeing car and an item.
	 */
	private boolean pushedLeft;

	private Image enemyImage;

	/**
	 * y of the fleeing car drawn during the READY intro. It rises from 50 to -30 in steps of 10.
	 */
	private int readyY;

	/**
	 * Screen position of the fleeing car. targetY goes far negative while the car is out of sight
	 * ahead of the player.
	 */
	private int targetX;

	private int targetY;

	private int speedTarget;

	/**
	 * Hits left on the fleeing car, 3 at the start. At 0 the car slows to a stop and the mission
	 * completes.
	 */
	private int lives;

	/**
	 * First enemyImage frame for the mission: 1, 4, 7 or 10. Mission 1 therefore uses frames 1 to
	 * 3, mission 2 frames 4 to 6, and so on.
	 */
	private int level;

	/**
	 * Frame drawn for the fleeing car. The lives switch in run() makes it flicker between two
	 * frames as lives drop.
	 */
	private int enemyFrame;

	/**
	 * While true, the fleeing car matches the player at speed - 2. While false, it races at 15.
	 * See the speedTarget update in run().
	 */
	private boolean braking;

	/**
	 * The fleeing car's speed while it is out of sight, 10.
	 */
	private int maxSpeed;

	/**
	 * 17 by 26 hit box and frame size of an ordinary obstacle.
	 */
	private final int obstacleW = 17;

	private final int obstacleH = 26;

	/**
	 * 20 by 15 hit box and frame size of an item.
	 */
	private final int itemW = 20;

	private final int itemH = 15;

	private int spawnX;

	private int spawnY;

	/**
	 * statusBarY and statusBarH are used as the 28 by 28 frame size of speedBarImage, which is
	 * drawn at (93, 132).
	 */
	private int statusBarY = 28;

	private int statusBarH = 28;

	private int speedIconX = 93;

	private int speedIconY = 132;

	private Image speedBarImage;

	/**
	 * Speed icon frame: speed / 3 + 1 up to speed 12, and 5 above that.
	 */
	private int speedLevel;

	/**
	 * The distance gauge is drawn at x 120 from the top of the screen, with two dot frames just
	 * left of it.
	 */
	private int gaugeX = 120;

	private int gaugeY = 0;

	private Image gaugeImage;

	private Image dotImage;

	private int timeLeft;

	/**
	 * Digit sheet of 8 by 12 frames, indexed directly by the countdown counters plus digitOffset.
	 */
	private Image digitImage;

	private int countdownTens;

	private int countdownUnits;

	/**
	 * 0 or 10. It is set after both digits are drawn, so a change shows from the next frame on.
	 */
	private int digitOffset;

	/**
	 * Medal sheet with three 20 by 20 frames, chosen by totalScore bands.
	 */
	private Image medalImage;

	/**
	 * Counter for the end screens. From -17 it rises 10 per frame and settles at 65 after about
	 * ten frames, and completeTimer counts from there.
	 */
	private int bannerDy;

	/**
	 * Item sheet of 20 by 15 frames. An item of kind k draws frame k.
	 */
	private Image luzhangImage;

	private int itemSpawnX;

	/**
	 * Holds -45, the starting y given to every new item.
	 */
	private int spawnTimer;

	private int itemKind;

	/**
	 * Entries are int[3] {x, y, kind}, created by spawnItem.
	 */
	private Vector items = new Vector();

	/**
	 * Sheet for missile kinds 1 and 2, drawn with frame equal to the kind.
	 */
	private Image propImage;

	/**
	 * Loaded only in mission 4, which is the only mission that spawns kind 3 missiles.
	 */
	private Image lightningImage;

	private int missileFrame;

	private int missileW = 16;

	private int missileH = 16;

	private int missileX;

	private int missileY;

	private int missileKind;

	private Vector missiles = new Vector();

	/**
	 * 25 by 25 explosion frames, drawn over whichever car is exploding.
	 */
	private int bombW = 25;

	private int bombH = 25;

	private Image bombImage;

	/**
	 * Alternates between 1 and 2 as blinkCounter climbs.
	 */
	private int explosionFrame;

	/**
	 * While true, the explosion is drawn over the fleeing car, and run() runs the flicker until
	 * blinkCounter passes 4.
	 */
	private boolean targetExploding;

	private boolean playerExploding;

	/**
	 * Each mission's tile strip. It is held only while loadImages cuts it into tiles and is then
	 * dropped.
	 */
	private Image map1Image;

	private Image map2Image;

	private Image map3Image;

	private Image map4Image;

	/**
	 * x of the first tile column. At 0 the seven columns cover x 0 to 125.
	 */
	private final int startOffset = 0;

	/**
	 * Screen y of the top of trackGrid (A) and trackGridNext (B). Both move down by speed each
	 * frame; whichever passes the screen bottom is refilled and placed 180 above the other, so the
	 * two grids cover the road without end.
	 */
	private int trackOffsetA;

	private int trackOffsetB;

	/**
	 * Height of one grid: 10 rows of 18 pixels.
	 */
	private final int scrollHeight = 180;

	/**
	 * Size of one road tile in pixels. Grid columns and rows are found by dividing by these
	 * values.
	 */
	private final int tileW = 18;

	private final int tileH = 18;

	/**
	 * Tiles cut from each mission's strip. A grid value v draws tile v - 1, so the array lengths
	 * (33, 34, 39 and 24) are the highest values a layout may hold for its mission.
	 */
	private Image tilesLevel1[] = new Image[33];

	private Image tilesLevel2[] = new Image[34];

	private Image tilesLevel3[] = new Image[39];

	private Image tilesLevel4[] = new Image[24];

	/**
	 * 10 rows by 7 columns of 1-based tile numbers. trackGrid is drawn at trackOffsetA and
	 * trackGridNext at trackOffsetB.
	 */
	private int trackGrid[][] = new int[10][7];

	private int trackGridNext[][] = new int[10][7];

	/**
	 * Order of layouts used for each mission's refills. For mission 1 the values 0 to 6 pick
	 * layoutA to layoutG; for mission 2 the values 0 to 5 pick layoutH to layoutM; mission 3 uses
	 * layoutN to layoutS and mission 4 uses layoutT to layoutY.
	 */
	private final int level1Sequence[] = { 6, 4, 3, 3, 2, 0, 3 };

	private final int level2Sequence[] = { 0, 1, 2, 3, 4, 5, 5 };

	private final int level3Sequence[] = { 0, 1, 2, 3, 4, 5 };

	private final int level4Sequence[] = { 0, 1, 2, 3, 4, 5, 5 };

	/**
	 * Position in the current mission's sequence, shared by both grids. It starts at 1 and
	 * advances before each refill, wrapping to 0 after the last entry, so mission 1 refills use
	 * positions 2, 3, 4, 5, 6, 0, 1, 2 and so on.
	 */
	private int sequenceIndex;

	/**
	 * Mission 1 road layouts: rows from top to bottom, columns from left to right, each value a
	 * tile number. In run(), the value under the car decides whether it is on open road, a
	 * blocking tile or a slowing tile.
	 */
	private final int layoutA[][] = {
			{ 23, 1, 33, 33, 33, 4, 31 },
			{ 19, 1, 33, 33, 33, 7, 32 },
			{ 23, 13, 33, 33, 33, 6, 26 },
			{ 19, 14, 10, 33, 33, 4, 27 },
			{ 23, 15, 1, 33, 33, 6, 28 },
			{ 20, 14, 2, 33, 33, 6, 29 },
			{ 21, 14, 9, 33, 33, 7, 30 },
			{ 22, 15, 1, 33, 33, 4, 29 },
			{ 25, 14, 2, 33, 33, 7, 30 },
			{ 24, 14, 9, 33, 33, 6, 29 } };

	private final int layoutB[][] = {
			{ 23, 15, 2, 33, 33, 4, 31 },
			{ 19, 15, 2, 33, 33, 7, 32 },
			{ 23, 14, 9, 33, 33, 4, 26 },
			{ 19, 14, 1, 33, 33, 6, 27 },
			{ 23, 14, 2, 33, 33, 7, 28 },
			{ 20, 15, 9, 33, 33, 4, 29 },
			{ 21, 14, 1, 33, 33, 6, 30 },
			{ 22, 14, 1, 33, 33, 6, 29 },
			{ 25, 15, 9, 33, 33, 7, 30 },
			{ 24, 15, 2, 33, 33, 4, 29 } };

	private final int layoutC[][] = {
			{ 23, 14, 2, 33, 33, 7, 31 },
			{ 19, 14, 9, 33, 33, 6, 32 },
			{ 23, 14, 2, 33, 33, 6, 26 },
			{ 19, 15, 2, 33, 33, 7, 27 },
			{ 23, 14, 16, 33, 33, 4, 28 },
			{ 20, 17, 33, 33, 33, 7, 29 },
			{ 21, 1, 33, 33, 33, 4, 30 },
			{ 22, 2, 33, 33, 33, 4, 29 },
			{ 25, 2, 33, 33, 33, 6, 30 },
			{ 24, 3, 33, 33, 33, 6, 29 } };

	private final int layoutD[][] = {
			{ 23, 3, 33, 33, 33, 4, 31 },
			{ 19, 2, 33, 33, 33, 7, 32 },
			{ 23, 1, 33, 33, 33, 6, 26 },
			{ 19, 3, 33, 33, 33, 7, 27 },
			{ 23, 3, 33, 33, 33, 4, 28 },
			{ 20, 3, 33, 33, 33, 6, 29 },
			{ 21, 1, 33, 33, 33, 7, 30 },
			{ 22, 2, 33, 33, 33, 4, 29 },
			{ 25, 2, 33, 33, 33, 4, 30 },
			{ 24, 2, 33, 33, 33, 7, 29 } };

	private final int layoutE[][] = {
			{ 23, 3, 33, 33, 33, 6, 31 },
			{ 19, 3, 33, 33, 33, 4, 32 },
			{ 23, 2, 33, 33, 33, 12, 26 },
			{ 19, 2, 33, 33, 11, 15, 27 },
			{ 23, 2, 33, 33, 8, 14, 28 },
			{ 20, 3, 33, 33, 7, 15, 29 },
			{ 21, 2, 33, 33, 8, 15, 30 },
			{ 22, 3, 33, 33, 7, 14, 29 },
			{ 25, 2, 33, 33, 8, 14, 30 },
			{ 24, 3, 33, 33, 7, 14, 29 } };

	private final int layoutF[][] = {
			{ 23, 1, 33, 33, 8, 15, 31 },
			{ 19, 2, 33, 33, 8, 14, 32 },
			{ 23, 2, 33, 33, 4, 15, 26 },
			{ 19, 3, 33, 33, 8, 15, 27 },
			{ 23, 3, 33, 33, 4, 15, 28 },
			{ 20, 1, 33, 33, 8, 14, 29 },
			{ 21, 1, 33, 33, 4, 14, 30 },
			{ 22, 2, 33, 33, 4, 14, 29 },
			{ 25, 3, 33, 33, 8, 15, 30 },
			{ 24, 1, 33, 33, 4, 14, 29 } };

	private final int layoutG[][] = {
			{ 23, 3, 33, 33, 8, 15, 31 },
			{ 19, 3, 33, 33, 7, 15, 32 },
			{ 23, 2, 33, 33, 5, 15, 26 },
			{ 19, 2, 33, 33, 33, 18, 27 },
			{ 23, 2, 33, 33, 33, 7, 28 },
			{ 20, 3, 33, 33, 33, 7, 29 },
			{ 21, 1, 33, 33, 33, 6, 30 },
			{ 22, 1, 33, 33, 33, 7, 29 },
			{ 25, 3, 33, 33, 33, 7, 30 },
			{ 24, 2, 33, 33, 33, 6, 29 } };

	/**
	 * Mission 2 layouts, drawn from tilesLevel2; 34 is the highest value that array allows.
	 */
	private final int layoutH[][] = {
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 10, 16, 32, 32, 32, 34, 19 },
			{ 11, 17, 32, 32, 32, 34, 19 },
			{ 12, 18, 32, 32, 32, 34, 19 },
			{ 13, 29, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 14, 33, 32, 31, 32, 34, 24 },
			{ 15, 33, 32, 31, 32, 34, 25 },
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 32, 32, 34, 19 } };

	private final int layoutI[][] = {
			// 第二曲线
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 14, 5, 2, 32, 32, 34, 24 },
			{ 15, 33, 3, 32, 32, 34, 25 },
			{ 20, 5, 2, 32, 32, 34, 19 },
			{ 20, 33, 3, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 } };

	private final int layoutJ[][] = { 
			//第三路口
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 26, 21 }, 
			{ 20, 33, 32, 32, 32, 27, 11 },
			{ 20, 33, 32, 32, 32, 28, 22 }, 
			{ 20, 33, 32, 32, 32, 30, 23 },
			{ 14, 33, 32, 31, 32, 34, 24 }, 
			{ 15, 33, 32, 31, 32, 34, 25 },
			{ 20, 33, 32, 31, 32, 34, 19 }, 
			{ 20, 33, 32, 32, 32, 34, 19 } };

	private final int layoutK[][] = {
			// 上左
			{ 20, 33, 32, 31, 8, 6, 19 }, 
			{ 20, 33, 32, 31, 9, 34, 19 },
			{ 20, 33, 32, 32, 32, 34, 19 }, 
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 }, 
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 }, 
			{ 14, 33, 32, 32, 32, 34, 24 },
			{ 15, 33, 32, 32, 32, 34, 25 }, 
			{ 20, 33, 32, 32, 32, 34, 19 } };

	private final int layoutL[][] = {
			//下右
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 32, 8, 6, 19 },
			{ 20, 33, 32, 32, 9, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 32, 8, 6, 19 },
			{ 20, 33, 32, 32, 9, 34, 19 },
			{ 14, 33, 32, 32, 8, 6, 24 },
			{ 15, 33, 32, 31, 9, 34, 25 } };

	private final int layoutM[][] = {
			//下左
			{ 20, 33, 32, 31, 8, 6, 19 },
			{ 20, 33, 32, 31, 9, 34, 19 },
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 32, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 20, 33, 32, 31, 32, 34, 19 },
			{ 14, 33, 32, 31, 32, 34, 24 },
			{ 15, 33, 32, 32, 32, 34, 25 } };

	/**
	 * Mission 3 layouts, drawn from tilesLevel3; values go up to 39.
	 */
	private final int layoutN[][] = {
			//第三曲线
			{ 2, 3, 39, 33, 39, 17, 16 }, 
			{ 13, 28, 39, 33, 39, 34, 27 },
			{ 13, 39, 39, 33, 39, 39, 27 }, 
			{ 13, 39, 39, 39, 39, 39, 27 },
			{ 13, 39, 39, 39, 39, 39, 27 }, 
			{ 6, 29, 39, 39, 39, 35, 20 },
			{ 7, 30, 39, 39, 39, 36, 21 }, 
			{ 8, 31, 39, 33, 39, 37, 22 },
			{ 13, 39, 39, 33, 39, 39, 27 }, 
			{ 13, 39, 39, 33, 39, 39, 27 } };

	private final int layoutO[][] = {
			{ 14, 8, 31, 39, 39, 27, 14 }, 
			{ 14, 13, 39, 39, 39, 27, 14 },
			{ 14, 13, 39, 39, 39, 27, 14 }, 
			{ 14, 13, 39, 39, 39, 27, 14 },
			{ 14, 13, 39, 33, 39, 27, 14 }, 
			{ 14, 13, 39, 33, 39, 27, 14 },
			{ 14, 6, 29, 39, 35, 20, 14 }, 
			{ 14, 7, 30, 39, 36, 21, 14 },
			{ 14, 8, 31, 39, 37, 22, 14 }, 
			{ 14, 1, 39, 39, 39, 15, 14 } };

	private final int layoutP[][] = {
			{ 14, 8, 31, 33, 39, 39, 27 }, 
			{ 14, 13, 39, 33, 39, 39, 27 },
			{ 14, 13, 39, 39, 39, 39, 27 }, 
			{ 14, 13, 39, 39, 39, 39, 26 },
			{ 14, 13, 39, 39, 39, 39, 27 }, 
			{ 14, 12, 39, 39, 39, 39, 27 },
			{ 14, 13, 39, 39, 39, 39, 27 }, 
			{ 14, 13, 39, 33, 39, 38, 23 },
			{ 14, 6, 29, 33, 39, 25, 24 }, 
			{ 14, 7, 30, 33, 39, 27, 14 } };

	private final int layoutQ[][] = {
			{ 6, 29, 39, 39, 39, 15, 14 }, 
			{ 7, 30, 39, 39, 39, 17, 16 },
			{ 8, 31, 39, 39, 39, 34, 18 }, 
			{ 13, 39, 39, 33, 39, 39, 18 },
			{ 13, 39, 39, 39, 39, 39, 18 }, 
			{ 9, 32, 39, 39, 39, 39, 18 },
			{ 10, 11, 39, 39, 39, 35, 20 }, 
			{ 14, 12, 39, 39, 39, 36, 21 },
			{ 14, 6, 29, 39, 39, 37, 22 }, 
			{ 14, 7, 30, 33, 39, 39, 27 } };

	private final int layoutR[][] = {
			{ 14, 8, 31, 39, 39, 26, 14 }, 
			{ 14, 13, 39, 33, 39, 27, 14 },
			{ 14, 13, 39, 33, 39, 27, 14 }, 
			{ 14, 4, 39, 39, 35, 20, 14 },
			{ 2, 3, 39, 39, 36, 21, 14 }, 
			{ 1, 28, 39, 39, 37, 22, 14 },
			{ 13, 39, 39, 39, 39, 27, 14 }, 
			{ 13, 39, 39, 39, 39, 27, 14 },
			{ 13, 39, 39, 39, 39, 27, 14 }, 
			{ 13, 39, 39, 39, 39, 27, 14 } };

	private final int layoutS[][] = {
			{ 13, 39, 39, 39, 39, 39, 27 }, 
			{ 13, 39, 39, 39, 39, 39, 19 },
			{ 13, 39, 39, 39, 39, 35, 20 }, 
			{ 13, 39, 39, 33, 39, 36, 21 },
			{ 9, 32, 39, 33, 39, 37, 22 }, 
			{ 10, 11, 39, 33, 39, 39, 27 },
			{ 14, 12, 39, 39, 39, 39, 27 }, 
			{ 14, 13, 39, 39, 39, 39, 27 },
			{ 14, 6, 29, 39, 39, 38, 23 }, 
			{ 14, 7, 30, 39, 39, 25, 24 } };

	/**
	 * Mission 4 layouts, drawn from tilesLevel4; values go up to 24.
	 */
	private final int layoutT[][] = {
			//第四曲线
			{ 4, 8, 20, 21, 22, 24, 17 }, 
			{ 5, 9, 20, 21, 22, 24, 16 },
			{ 6, 10, 20, 21, 22, 24, 15 }, 
			{ 1, 11, 20, 21, 22, 24, 14 },
			{ 2, 23, 20, 21, 22, 24, 19 }, 
			{ 3, 23, 20, 21, 22, 24, 18 },
			{ 4, 23, 20, 21, 22, 24, 17 }, 
			{ 5, 23, 20, 21, 22, 24, 16 },
			{ 5, 23, 20, 21, 22, 24, 15 }, 
			{ 6, 23, 20, 21, 22, 24, 14 } };

	private final int layoutU[][] = {
			{ 6, 23, 20, 21, 22, 9, 15 }, 
			{ 1, 23, 20, 21, 22, 13, 14 },
			{ 2, 23, 20, 21, 22, 12, 19 }, 
			{ 3, 23, 20, 21, 22, 24, 18 },
			{ 4, 23, 20, 21, 22, 24, 17 }, 
			{ 5, 23, 20, 21, 22, 24, 16 },
			{ 6, 23, 20, 21, 22, 24, 15 }, 
			{ 1, 23, 20, 21, 22, 24, 14 },
			{ 2, 7, 20, 21, 22, 24, 19 }, 
			{ 3, 8, 20, 21, 22, 24, 18 } };

	private final int layoutV[][] = {
			{ 2, 23, 20, 21, 22, 12, 17 }, 
			{ 3, 23, 20, 21, 22, 24, 16 },
			{ 4, 23, 20, 21, 22, 7, 15 }, 
			{ 5, 23, 20, 21, 22, 8, 14 },
			{ 6, 23, 20, 21, 22, 8, 19 }, 
			{ 1, 23, 20, 21, 22, 8, 18 },
			{ 2, 23, 20, 21, 22, 8, 19 }, 
			{ 3, 23, 20, 21, 22, 8, 18 },
			{ 4, 23, 20, 21, 22, 8, 17 }, 
			{ 5, 23, 20, 21, 22, 8, 16 } };

	private final int layoutW[][] = {
			{ 4, 11, 20, 21, 22, 24, 15 }, 
			{ 5, 23, 20, 21, 22, 24, 14 },
			{ 6, 23, 20, 21, 22, 24, 19 }, 
			{ 1, 23, 20, 21, 22, 24, 18 },
			{ 2, 23, 20, 21, 22, 24, 17 }, 
			{ 3, 23, 20, 21, 22, 24, 16 },
			{ 4, 23, 20, 21, 22, 24, 15 }, 
			{ 5, 23, 20, 21, 22, 24, 14 },
			{ 6, 23, 20, 21, 22, 24, 19 }, 
			{ 1, 23, 20, 21, 22, 13, 18 } };

	private final int layoutX[][] = {
			{ 5, 10, 20, 21, 22, 24, 14 }, 
			{ 6, 11, 20, 21, 22, 24, 19 },
			{ 1, 7, 20, 21, 22, 24, 17 }, 
			{ 3, 8, 20, 21, 22, 24, 16 },
			{ 4, 8, 20, 21, 22, 24, 15 }, 
			{ 5, 8, 20, 21, 22, 24, 14 },
			{ 6, 8, 20, 21, 22, 24, 19 }, 
			{ 1, 9, 20, 21, 22, 24, 18 },
			{ 2, 23, 20, 21, 22, 24, 17 }, 
			{ 3, 10, 20, 21, 22, 24, 16 } };

	private final int layoutY[][] = {
			{ 1, 23, 20, 21, 22, 24, 19 }, 
			{ 2, 23, 20, 21, 22, 24, 18 },
			{ 3, 23, 20, 21, 22, 24, 17 }, 
			{ 4, 23, 20, 21, 22, 24, 16 },
			{ 5, 23, 20, 21, 22, 24, 14 }, 
			{ 6, 23, 20, 21, 22, 24, 19 },
			{ 1, 23, 20, 21, 22, 24, 18 }, 
			{ 2, 23, 20, 21, 22, 24, 17 },
			{ 3, 23, 20, 21, 22, 24, 16 }, 
			{ 4, 23, 20, 21, 22, 24, 15 } };

	/**
	 * Small proportional font, set at the start of every frame and used for all text.
	 */
	private final Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, // 比例字体
			Font.STYLE_PLAIN, // 字体风格
			Font.SIZE_SMALL); // 字体大小

	/**
	 * Set by the menu's EXIT entry. run() then leaves its loop and calls midlet.exitApp().
	 */
	private boolean exitRequested;

	private final int menuTextY = 21;

	private final int buttonY = 22;

	private final int buttonH = 20;

	private final int minLevel = levelOffset + 1;

	private final int topLevel = levelOffset + 6;

	/**
	 * With integer division, pageCount works out to (6 + 2) / 3 = 2, and maxPage to 5.
	 */
	private final int pageCount = (topLevel + 2) / 3;

	private final int maxPage = topLevel - 1;

	/**
	 * Returns null instead of throwing when the resource cannot be loaded. Callers store the
	 * result without checking it.
	 */
	private Image loadImage(String path) {

		Image image;

		try {
			image = Image.createImage(path);
		} catch (Exception e) {
			image = null;
		}

		return image;

	}

	/**
	 * Copies one 18 by 18 cell out of a horizontal strip. Drawing the strip at (-18 * i, 0) into a
	 * blank tile leaves cell i showing; for example, i 2 draws at x -36, so strip pixels 36 to 53
	 * fill the tile.
	 */
	private Image makeTile(Image source, int x, int y) {
		Image tile = Image.createImage(tileW, tileH);
		
		
		Graphics tileGraphics = tile.getGraphics();
		
		tileGraphics.drawImage(source, x, y, Graphics.TOP|Graphics.LEFT);
		
		return tile;
	}

	/**
	 * Draws frame number frame (1-based) of a horizontal sprite sheet. The clip limits drawing to
	 * the w by h box at (x, y), and the sheet is shifted left by (frame - 1) * w, so frame 3 with
	 * w 17 starts the sheet at x - 34. The clip is left in place, which is why render calls
	 * setClip(0, 0, ...) again before any full-size drawing.
	 */
	private void drawSprite(Graphics g, Image img, int x, int y, int w, int h,
			int frame) {

		g.setClip(x, y, w, h);

		g.drawImage(img, x - (frame - 1) * w, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Returns a value from 0 to bound - 1 by making a random int non-negative and taking the
	 * remainder; bound must be positive. Negating Integer.MIN_VALUE overflows and leaves it
	 * negative, so that one draw gives a negative result.
	 */
	private int randomInt(int bound) {

		int value = random.nextInt();

		if (value < 0) {
			value *= -1;
		}

		return value % bound;
	}

	/**
	 * Tests the player box (px, py, pw, ph) against another box, and the earlier tests win.
	 * Example: player (56, 125, 17, 27) and item (60, 140, 20, 15) give 1, because the right edge
	 * 73 lies in 60..80 and the bottom 152 lies in 140..155. Boxes whose edges only touch still
	 * count as overlapping.
	 */
	private int classifyOverlap(int px, int py, int pw, int ph, int ex, int ey,
			int ew, int eh) {

		int result = 0;

		if (px + pw >= ex && px + pw <= ex + ew && py + ph >= ey
				&& py + ph <= ey + eh) {

			result = 1; // 右下角落在目标内

		} else if (px <= ex + ew && px >= ex && py + ph >= ey
				&& py + ph <= ey + eh) {

			result = 2; // 左下角落在目标内

		} else if (ex + ew >= px && ex <= px + pw) {

			if (ey + eh >= py && ey <= py + ph) {

				result = 3; // 横向与纵向均相交

			}
				
		
		}

		
		 
		return result;
	}

	/**
	 * Returns true when both tests pass. The horizontal test compares pw + ex - ew + margin with
	 * px. The vertical test passes when the first box's bottom (py + ph) or its top (py) lies
	 * within ey..ey + eh.
	 */
	private boolean rectsOverlap(int px, int py, int pw, int ph, int ex,
			int ey, int ew, int eh, int margin) {

		boolean isOverlapping = false;

		if (pw + ex - ew + margin >= px) {

			if (py + ph >= ey && py + ph <= ey + eh || py <= ey + eh
					&& py >= ey) {

				isOverlapping = true;

			}
		}
		return isOverlapping;
	}

	/**
	 * Kind odds per 100 rolls. Mission 1: kind 1 30, kind 2 25, kind 3 10, kind 4 30, kind 5 5.
	 * Mission 2: kind 1 30, kind 2 25, kind 5 15, kind 6 30. Mission 3: kind 2 20, kind 5 10, kind
	 * 6 30, kind 7 40. Mission 4: kind 1 20, kind 2 20, kind 5 10, kind 6 20, kind 7 30. For a
	 * missionIndex outside 1..4, itemKind keeps its previous value.
	 */
	private void spawnItem() {

		// -45 places the new item fully above the top of the screen; run() then moves it down by
		// speed each frame.
		spawnTimer = -45;

		int indexRoll = randomInt(100);


		if (missionIndex == 1) {
			if (indexRoll >= 0 && indexRoll < 30) {
				itemKind = 1;
			} else if (indexRoll >= 30 && indexRoll < 55) {
				itemKind = 2;
			} else if (indexRoll >= 55 && indexRoll < 65) {
				itemKind = 3;
			} else if (indexRoll >= 65 && indexRoll < 95) {
				itemKind = 4;
			} else {
				itemKind = 5;
			}
		} else if (missionIndex == 2) {
				if (indexRoll >= 0 && indexRoll < 30) {
					itemKind = 1;
				} else if (indexRoll >= 30 && indexRoll < 55) {
					itemKind = 2;
				} else if (indexRoll >= 55 && indexRoll < 70) {
					itemKind = 5;
				} else {
					itemKind = 6;
				}
		} else if (missionIndex == 3) {
				if (indexRoll >= 0 && indexRoll < 20) {
					itemKind = 2;
				} else if (indexRoll >= 20 && indexRoll < 30) {
					itemKind = 5;
				} else if (indexRoll >= 30 && indexRoll < 60) {
					itemKind = 6;
				} else {
					itemKind = 7;
				}
		} else if (missionIndex == 4) {
				if (indexRoll >= 0 && indexRoll < 20) {
					itemKind = 1;
				} else if (indexRoll >= 20 && indexRoll < 40) {
					itemKind = 2;
				} else if (indexRoll >= 40 && indexRoll < 50) {
					itemKind = 5;
				} else if (indexRoll >= 50 && indexRoll < 70) {
					itemKind = 6;
				} else {
					itemKind = 7;
				}
		}

		// Kind 4 items go to x 29 on rolls 0 and 1, or to x 129 on roll 2, so they appear on the
		// left two times in three. All other kinds use the three lanes at x 54, 79 and 104.
		int laneRoll = randomInt(3);

		if (itemKind == 4) {
			if (laneRoll == 0) {
				itemSpawnX = 29;
			} else if (laneRoll == 1) {
				itemSpawnX = 29;
			} else if (laneRoll == 2) {
				itemSpawnX = 129;
			}
		} else {
			if (laneRoll == 0) {
				itemSpawnX = 54;
			} else if (laneRoll == 1) {
				itemSpawnX = 79;
			} else if (laneRoll == 2) {
				itemSpawnX = 104;
			}
		}

		// Entry layout {x, y, kind}; render and run() read and change these positions in place.
		int[] itemData = { itemSpawnX, spawnTimer, itemKind };

		items.addElement(itemData);

	}

	private void spawnObstacle() {

		// -30 starts the obstacle above the screen.
		obstacleSpawnY = -30;

		// Same three lanes that ordinary items use.
		int laneRoll = randomInt(3);

		if (laneRoll == 0) {
			obstacleSpawnX = 54;
		} else if (laneRoll == 1) {
			obstacleSpawnX = 79;
		} else if (laneRoll == 2) {
			obstacleSpawnX = 104;
		}

		
		// The range of kinds widens by mission: 0 to 1 in missions 1 and 2, 0 to 2 in mission 3,
		// and 0 to 3 in mission 4. render picks a different frame for each kind.
		if (missionIndex == 1) {
			obstacleKind = randomInt(2);
		} else if (missionIndex == 2) {
			obstacleKind = randomInt(2);
		}  else if (missionIndex == 3) {
			obstacleKind = randomInt(3);
		} else if (missionIndex == 4) {
			obstacleKind = randomInt(4);
		}
		

		// hp acts as the obstacle's own speed: each frame run() changes its y by speed - 6, so it
		// moves down only while the player is faster than 6.
		obstacleHp = 6;

		int[] obstacleData = { obstacleSpawnX, obstacleSpawnY, obstacleKind,
				obstacleHp };

		obstacles.addElement(obstacleData);

	}

	/**
	 * The missile appears at the fleeing car (targetX + 2, targetY + 6). dir is 0 when the player's
	 * right edge (playerLeftX + 17) is left of the missile, else 1. The drift limits are x - 10 and
	 * x + 23. Kind by mission: 2 for mission 1, 1 for mission 2, 1 or 2 for mission 3, 2 or 3 for
	 * mission 4.
	 */
	private void spawnMissile() {

		missileX = targetX + 2;

		missileY = targetY + 6;

		
		if (missionIndex == 1) {
			missileKind = 2;
		} else if (missionIndex == 2) {
			missileKind = 1 ;
		}  else if (missionIndex == 3) {
			missileKind = randomInt(2) + 1;
		} else if (missionIndex == 4) {
			if (randomInt(2) == 1) {
				missileKind = 3;
			} else {
				missileKind = 2;
			}
			
		}

		int missileDir;
		//记录导弹射击的方向。0射向左1射向右

		if (playerLeftX + 17 < missileX) {
			missileDir = 0;
		} else {
			missileDir = 1;
		}

		
		// Positions 3 and 4 bound the sideways drift that run() gives kind 3 missiles. Other kinds
		// move sideways only when render pushes them after contact.
		int[] missileData = { missileX, missileY, missileKind, missileX - 10,
				missileX + 23, missileDir };

		missiles.addElement(missileData);

	}

	/**
	 * Opens or creates the named store and also leaves it in recordStore. On any failure it
	 * returns null and recordStore stays null.
	 */
	private RecordStore openStore(String name) {

		recordStore = null;

		if (name.length() > 32) { // 过长的store名字会导致openRecordStore()方法无法调用
			return null;
		}

		try {
			recordStore = RecordStore.openRecordStore(name, true);
			return recordStore;
		} catch (Exception _ex) {
			return null;
		}

	}

	/**
	 * Reads each record in turn with the same five-int layout that saveProgress writes, so the
	 * last record's values are the ones left in unlockedLevel and bestScores. An empty store
	 * leaves both as they were.
	 */
	private void loadProgress() {

		recordStore = openStore(storeName);

		try { 

			// Record IDs are taken as 1 to getNumRecords(), which matches a store that records are
			// only ever added to. If openStore returned null, this call throws and the empty catch
			// leaves every field unchanged.
			for (int index = 1; index <= recordStore.getNumRecords(); index++) {
				byte[] bs = recordStore.getRecord(index); // 从RMS读取

				DataInputStream d = new DataInputStream(
						new ByteArrayInputStream(bs)); // 以字节形式读取后，用DataInputStream解析

				unlockedLevel = d.readInt();
				bestScores[0] = d.readInt();
				bestScores[1] = d.readInt();
				bestScores[2] = d.readInt();
				bestScores[3] = d.readInt();
				d.close();
			}

			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes unlockedLevel and the four best scores, 20 bytes, as a new record on every save.
	 * loadProgress reads records in order, so the newest one wins.
	 */
	private void saveProgress() {

		recordStore = openStore(storeName);

		ByteArrayOutputStream b = new ByteArrayOutputStream(); // 在保存前，应将数据以字节形式保存起来
		DataOutputStream os = new DataOutputStream(b); // 通过ByteArrayOutputStream写入

		try {
			os.writeInt(unlockedLevel);
			os.writeInt(bestScores[0]);
			os.writeInt(bestScores[1]);
			os.writeInt(bestScores[2]);
			os.writeInt(bestScores[3]);
			byte[] bs = b.toByteArray();
			// Any failure, including a store that could not be opened, is swallowed by the catch,
			// and the save is skipped.
			recordStore.addRecord(bs, 0, bs.length);
			os.close();
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}

	}

	/**
	 * Starts the game thread running run(), which loops until exitRequested is set or the thread
	 * is interrupted.
	 */
	public final void startGame() {

		gameThread = new Thread(this); // 创建线程

		gameThread.start(); // 启动线程

	}

	public void hideNotify() { // 画布被隐藏（如来电）时系统回调此函数

		paused = true; // 暂停游戏线程的运行

		if (gameState == 3) { // 当游戏运行时有来电等，进入暂停画面状态

			// pauseCursor 0 makes RESUME the selected entry when the pause screen appears.
			pauseCursor = 0;

			gameState = 7;

		}

	}

	public void showNotify() { // 画布重新显示时系统回调此函数

		if (paused) { // 恢复游戏线程

			// The loop continues in whatever state hideNotify left behind. After a race that is
			// the pause screen, so driving only continues once RESUME is chosen.
			paused = false;

		}

	}

	/**
	 * super(false) keeps key events reaching keyPressed and keyReleased. needsLoad starts true so
	 * that the splash loads its image on the first frame.
	 */
	public HuntCanvas(huntMIDlet parentMidlet) {

		super(false);

		setFullScreenMode(true);

		graphics = getGraphics();

		midlet = parentMidlet;

		needsLoad = true;

		screenWidth = 128;

		screenHeight = 160;

	}

	/**
	 * Runs once, on the stateMain frame after the splash. It restores saved progress and starts
	 * the picker at mission 1.
	 */
	private final void resetGame() {

		loadProgress();

		// A new or unreadable store leaves unlockedLevel at 0. Raising it to 1 keeps mission 1
		// reachable in the picker, whose wrap rules use unlockedLevel as the top.
		if (unlockedLevel < 1) {
	
			unlockedLevel = 1;

		}

		helpPage = 0;

		missionIndex = 1;

		rightPressed = false;

		leftPressed = false;

	}

	/**
	 * Nulls every race image and the tile array of the mission that missionIndex holds at the time
	 * of the call, so the memory can be collected before the next load.
	 */
	private void releaseImages() { // release

		enemyImage = null;

		playImage = null;

		penfireImage = null;

		speedImage = null;

		speedBarImage = null;

		yanImage = null;

		gaugeImage = null;

		dotImage = null;

		digitImage = null;

		medalImage = null;

		luzhangImage = null;

		fireFlowerImage = null;

		npc1Image = null;

		npcImage = null;

		propImage = null;

		lightningImage = null;

		bombImage = null;

		switch (missionIndex) {
		case 1:
			for (int i = 0; i < 33; i++) {
				tilesLevel1[i] = null;
			}
			
			break;
			
		case 2:
			for (int i = 0; i < 34; i++) {
				tilesLevel2[i] = null;
			}
			
			break;
			
		case 3:
			for (int i = 0; i < 39; i++) {
				tilesLevel3[i] = null;
			}
			
			break;
			
		case 4:
			for (int i = 0; i < 24; i++) {
				tilesLevel4[i] = null;
			}
			
			break;

		}

		// Requests collection of the images that were just dropped.
		System.gc();

	}

	/**
	 * Sets up a mission: each map strip is cut into 18 by 18 tiles and then dropped, and the two
	 * grids get fixed opening layouts. targetY places the fleeing car far above the screen, starting
	 * further away in later missions (-550 down to -850). level sets the base frame in enemyImage.
	 * Everything after the switch resets the run, so RETRY and the next mission both pass through
	 * here.
	 */
	private void loadImages() {

		// Only mission 4 needs the lightning sheet, because it is the only mission that spawns
		// kind 3 missiles.
		switch (missionIndex) {
		case 1:
			enemyImage = loadImage("/res/enemy1.png");
			break;

		case 2:
			enemyImage = loadImage("/res/enemy2.png");
			break;

		case 3:
			enemyImage = loadImage("/res/enemy3.png");
			break;

		case 4:
			enemyImage = loadImage("/res/enemy4.png");
			lightningImage = loadImage("/res/lei.png");
			break;

		}

		playImage = loadImage("/res/play.png");

		penfireImage = loadImage("/res/penfire.png");

		speedImage = loadImage("/res/sudu.png");

		speedBarImage = loadImage("/res/speedbiao.png");

		yanImage = loadImage("/res/yan.png");

		gaugeImage = loadImage("/res/tiao.png");

		dotImage = loadImage("/res/dian.png");

		digitImage = loadImage("/res/shuzi.png");

		medalImage = loadImage("/res/jiangzhang.png");

		luzhangImage = loadImage("/res/luzhang.png");

		fireFlowerImage = loadImage("/res/fireflower.png");

		npcImage = loadImage("/res/npc.png");

		npc1Image = loadImage("/res/npc1.png");

		propImage = loadImage("/res/prop.png");

		bombImage = loadImage("/res/bomb.png");

		// 把关卡地图切成18x18的地砖，并载入初始的两屏路面

		switch (missionIndex) {
		case 1:
			map1Image = loadImage("/res/map1.png");
			
			// Tile i of the strip becomes tilesLevel1[i] and is drawn for grid value i + 1.
			for (int i = 0; i < 33; i++) {
				tilesLevel1[i] = makeTile(map1Image, -tileW * i, 0);
			}
			
			// The full strip is dropped once it has been cut, so only the tiles stay in memory.
			map1Image = null;

			for (int r = 0; r < 10; r++) {
				for (int c = 0; c < 7; c++) {
					trackGrid[r][c] = layoutG[r][c];
					trackGridNext[r][c] = layoutE[r][c];
				}
			}
			targetY = -550;
			level = 1;
			break;

		case 2:
			map2Image = loadImage("/res/map2.png");
			
			for (int i = 0; i < 34; i++) {
				tilesLevel2[i] = makeTile(map2Image, -tileW * i, 0);
			}
			
			map2Image = null;
			
			for (int r = 0; r < 10; r++) {
				for (int c = 0; c < 7; c++) {
					trackGrid[r][c] = layoutH[r][c];
					trackGridNext[r][c] = layoutI[r][c];
				}
			}
			targetY = -650;
			level = 4;
			break;

		case 3:
			map3Image = loadImage("/res/map3.png");
			
			for (int i = 0; i < 39; i++) {
				tilesLevel3[i] = makeTile(map3Image, -tileW * i, 0);
			}
			
			map3Image = null;
			
			for (int r = 0; r < 10; r++) {
				for (int c = 0; c < 7; c++) {
					trackGrid[r][c] = layoutN[r][c];
					trackGridNext[r][c] = layoutO[r][c];
				}
			}
			targetY = -750;
			level = 7;
			break;

		case 4:
			map4Image = loadImage("/res/map4.png");
			
			for (int i = 0; i < 24; i++) {
				tilesLevel4[i] = makeTile(map4Image, -tileW * i, 0);
			}
			
			map4Image = null;
			
			for (int r = 0; r < 10; r++) {
				for (int c = 0; c < 7; c++) {
					trackGrid[r][c] = layoutT[r][c];
					trackGridNext[r][c] = layoutU[r][c];
				}
			}
			targetY = -850;
			level = 10;
			break;
		default:
			break;
		}

		// Every control stays off until the READY intro ends or key 53 skips it.
		canAccelerate = false;

		canSteerRight = false;

		canSteerLeft = false;

		canMove = false;

		canFire = false;

		blinkCounter = 0;

		completeTimer = 0;

		readyTimer = 0;

		phase = 0;

		// Intro and end-screen counters go back to their starting values, so RETRY and the next
		// mission replay the intro.
		readyBannerY = bannerStartY;

		readyState = 0;

		bannerScroll = 102;

		bannerDy = -17;

		// x 56 puts the car's left edge in road column 3 (56 / 18).
		playerLeftX = 56;

		speed = 0;

		maxSpeedCap = 12;

		wheelAnim = 1;

		speedLevel = 1;

		boostOn = false;

		// Full fuel, full gauge and boostReady 1, so the first boost can be fired at once.
		boostTimer = 18;

		boostFrame = 6;

		boostReady = 1;

		wheelFrame = 1;

		drawFireFlower = false;

		hazardOn = false;

		// The countdown starts at 99, stored as tens 10 and units 10. timeLeft is recomputed from
		// targetY every tick.
		timeLeft = 70;

		countdownUnits = 10;

		countdownTens = 10;

		pushedRight = false;

		pushedLeft = false;

		pushedOut = false;

		digitOffset = 0;

		// The fleeing car starts at x 80, showing the mission's first enemy frame with all three
		// lives.
		targetX = 80;

		lives = 3;

		enemyFrame = level;

		speedTarget = 10;

		maxSpeed = 10;

		braking = false;

		readyY = 50;

		explosionFrame = 1;

		targetExploding = false;

		playerExploding = false;

		// Because sequenceIndex advances before each refill, the first refill uses sequence
		// position 2.
		sequenceIndex = 1;

		// A starts at y -20, so its 180 pixels end exactly at the screen bottom 160; B sits
		// directly above it, from -200.
		trackOffsetA = screenHeight - scrollHeight;

		trackOffsetB = (screenHeight - scrollHeight) - scrollHeight;

	}

	/**
	 * Draws one frame of the current gameState into the off-screen buffer. Clearing to black and
	 * resetting the clip first stops any clip or image from the previous frame leaking in. In the
	 * racing state it also applies collisions, scoring and saving, and run() calls it at the start
	 * of each frame, before its own update.
	 */
	public final void render() {

		graphics.setClip(0, 0, screenWidth, screenHeight);

		graphics.setColor(0);

		graphics.fillRect(0, 0, screenWidth, screenHeight);

		graphics.setFont(hudFont);

		switch (gameState) {
		case 0: // 启动画面

			// The first splash frame only loads the image; drawing starts on the next frame.
			if (needsLoad) {
				if (splashImage == null) {
					splashImage = loadImage("/res/sp.png");
				}

				needsLoad = false;
			} else {
				// The splash is centred by its own size, so any image size sits in the middle of
				// the 128 by 160 screen.
				if (titleTimer < 40) {
					graphics.setColor(255, 255, 255);
					graphics.fillRect(0, 0, screenWidth, screenHeight);

					graphics.drawImage(splashImage,
							(screenWidth - splashImage.getWidth()) / 2,
							(screenHeight - splashImage.getHeight()) / 2,
							Graphics.TOP | Graphics.LEFT);
				} else {

					// needsLoad is set so that stateMain runs resetGame on its one frame.
					needsLoad = true;

					gameState = stateMain;

					splashImage = null;

					splashBackImage = null;

				}
			}
			break;

		case stateMain: // 初始菜单

			// stateMain lasts one frame. It runs resetGame, then passes to the menu with needsLoad
			// set so the menu loads its images.
			if (needsLoad) {
				resetGame();
				needsLoad = false;
			}
			needsLoad = true;
			gameState = stateMenu;
			
			break;

		case 2: // 任务开始

			// Picker images load once per entry to this state, matching the mission shown at that
			// moment; handleKey nulls them when the picker is left.
			if (needsLoad) {
				switch (missionIndex) {
				case 1:
					roundImage = loadImage("/res/round1.png");
					roundEnemyImage = loadImage("/res/enemy1.png");
					break;

				case 2:
					roundImage = loadImage("/res/round2.png");
					roundEnemyImage = loadImage("/res/enemy2.png");
					break;

				case 3:
					roundImage = loadImage("/res/round3.png");
					roundEnemyImage = loadImage("/res/enemy3.png");
					break;

				case 4:
					roundImage = loadImage("/res/round4.png");
					roundEnemyImage = loadImage("/res/enemy4.png");
					break;
				}
				nivImage = loadImage("/res/niu.png");
				needsLoad = false;
			}

			graphics.setColor(0); 
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			
			// nivImage frames 1 and 2 are drawn at the left and right positions. Frames 3 and 4
			// replace them for one frame after a left or right press.
			if (!leftPressed) {
				drawSprite(graphics, nivImage, 37, 20, 13, 13, 1);
			} else {
				drawSprite(graphics, nivImage, 37, 20, 13, 13, 3);
				leftPressed = false;
			}

			if (!rightPressed) {
				drawSprite(graphics, nivImage, 77, 20, 13, 13, 2);
			} else {
				drawSprite(graphics, nivImage, 77, 20, 13, 13, 4);
				rightPressed = false;
			}

			
			// The clip shows only the first 17 by 26 frame of the mission's enemy sheet.
			graphics.setClip(55, 15, 17, 26);
			graphics.drawImage(roundEnemyImage,55,15, Graphics.TOP | Graphics.LEFT);
			
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(roundImage, 0, 50, Graphics.TOP | Graphics.LEFT);

			graphics.setColor(255, 255, 255); 

			if (missionIndex == 1) {
				graphics.drawString("MISSION ONE", 64, 0, Graphics.HCENTER
						| Graphics.TOP);
			} else if (missionIndex == 2) {
				graphics.drawString("MISSION TWO", 64, 0, Graphics.HCENTER
						| Graphics.TOP);
			} else if (missionIndex == 3) {
				graphics.drawString("MISSION THREE", 64, 0, Graphics.HCENTER
						| Graphics.TOP);
			} else if (missionIndex == 4) {
				graphics.drawString("MISSION FOUR", 64, 0, Graphics.HCENTER
						| Graphics.TOP);
			}

			graphics.drawString("TARGET:", 66, 50, 0);
			// Both name arrays are read at missionIndex - 1, so missionIndex has to be 1 to 4
			// here.
			graphics.drawString(targetNames[missionIndex - 1], 66, 65, 0);

			graphics.drawString("WEAPON:", 66, 80, 0);

			graphics.drawString(weaponNames[missionIndex - 1], 66, 95, 0);

			break;

		case 3: 

			// loadImages runs on the first race frame, after RETRY and after a completed mission,
			// and each time it resets the whole run.
			if (needsLoad) {
				loadImages();
				needsLoad = false;
			}
			
			// Both grids are drawn every frame at their own offsets, and rows off screen are
			// clipped. Grid value v draws tile v - 1 from the current mission's array.
			for (int r = 0; r < 10; r++) {
				for (int c = 0; c < 7; c++) {
					switch (missionIndex) {
					case 1:
						graphics.drawImage(
								tilesLevel1[trackGridNext[r][c] - 1], startOffset
										+ c * tileW, trackOffsetB + r * tileH, Graphics.TOP
										| Graphics.LEFT);
						break;
					case 2:
						graphics.drawImage(
								tilesLevel2[trackGridNext[r][c] - 1], startOffset
										+ c * tileW, trackOffsetB + r * tileH, Graphics.TOP
										| Graphics.LEFT);
						break;
					case 3:
						graphics.drawImage(
								tilesLevel3[trackGridNext[r][c] - 1], startOffset
										+ c * tileW, trackOffsetB + r * tileH, Graphics.TOP
										| Graphics.LEFT);
						break;
					case 4:
						graphics.drawImage(
								tilesLevel4[trackGridNext[r][c] - 1], startOffset
										+ c * tileW, trackOffsetB + r * tileH, Graphics.TOP
										| Graphics.LEFT);
						break;
					}

				}
			}
			for (int r = 0; r < 10; r++) {
				for (int c = 0; c < 7; c++) {
					switch (missionIndex) {
					case 1:
						graphics.drawImage(tilesLevel1[trackGrid[r][c] - 1],
								startOffset + c * tileW,
								trackOffsetA + r * tileH,
								Graphics.TOP | Graphics.LEFT);
						break;

					case 2:
						graphics.drawImage(tilesLevel2[trackGrid[r][c] - 1],
								startOffset + c * tileW,
								trackOffsetA + r * tileH,
								Graphics.TOP | Graphics.LEFT);
						break;

					case 3:
						graphics.drawImage(tilesLevel3[trackGrid[r][c] - 1],
								startOffset + c * tileW,
								trackOffsetA + r * tileH,
								Graphics.TOP | Graphics.LEFT);
						break;

					case 4:
						graphics.drawImage(tilesLevel4[trackGrid[r][c] - 1],
								startOffset + c * tileW,
								trackOffsetA + r * tileH,
								Graphics.TOP | Graphics.LEFT);
						break;
					}
				}
			}
			// Smoke under the car on slowing tiles, animated by wheelFrame.
			if (hazardOn) {
				drawSprite(graphics, yanImage, playerLeftX, hitZoneY + carH, sparkW,
						sparkH, wheelFrame);
			}

			// Entries are {x, y, kind} from spawnItem, and kind also picks the luzhangImage
			// frame. spawnX and spawnY end up holding the last entry processed. The obstacle loop
			// further down pushes obstacles away from that position, so this loop must run first.
			for (int i = 0; i < items.size(); i++) {
				int itemInfo[] = (int[]) items.elementAt(i);
				spawnX = itemInfo[0];
				spawnY = itemInfo[1];
				// An item below the screen is removed from the list here, but it is still tested
				// and drawn this frame through itemInfo.
				if (itemInfo[1] > screenHeight) {
					items.removeElementAt(i);
				}

				int hit = classifyOverlap(playerLeftX, hitZoneY, carW,
						carH, itemInfo[0], itemInfo[1], itemW, itemH);

				// The response depends on the contact side (hit 1, 2 or 3) and the item kind.
				// Kinds 3, 4, 6 and 7 stop the car, kind 1 takes away 2 speed, kind 2 adds ten to
				// the countdown, and kind 5 refills the boost. Items that are not removed keep
				// overlapping while they scroll past, so their effect repeats on every frame of
				// contact.
				switch (hit) {
				case 1:
					switch (itemInfo[2]) {
					case 1:
						// A kind 1 item stays on the road, so while the boxes touch, speed drops
						// by 2 each frame until it is 5 or less. Boosting protects against it.
						if (!boostOn && speed > 5) {
							speed -= 2;
						}
						break;

					case 2:
						// Adds one to the tens counter, which is ten on the display, unless it
						// already shows 9x. The item is taken.
						if (countdownTens < 10) {
							countdownTens++;
						}
						items.removeElementAt(i);
						break;

					// A kind 3 item stops the car and is shoved 5 pixels right per frame. Once its
					// x is over 90 (128 - 18 - 20) it is removed.
					case 3:
						speed = 0;
						spriteDir = 1;
						drawFireFlower = true;
						// A hit leaves the boost as boostFrame 1, boostTimer 0 with boostReady
						// still 0, which is exactly the state a kind 5 item needs to refill it.
						// savedSpeed is not restored on this path.
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						if (itemInfo[0] > screenWidth - 18 - itemW) {
							items.removeElementAt(i);
						} else {
							itemInfo[0] += 5;
						}
						break;

					case 4:
						speed = 0;
						spriteDir = 1;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						// Kinds 4, 6 and 7 stay where they are and push the player 5 pixels left,
						// away from the item on the right.
						playerLeftX -= 5;
						break;

					case 5:
						// A refill happens only once the previous boost has been used and its
						// gauge has run down to frame 1. The item is taken either way.
						if (boostReady == 0 && boostFrame == 1
								&& boostTimer == 0) {
							boostReady = 1;
							boostFrame = 6;
							boostTimer = 18;
							items.removeElementAt(i);
						} else {
							items.removeElementAt(i);
						}
						break;

					case 6: 
						speed = 0;
						spriteDir = 1;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX -= 5;
						break;
					case 7: 
						speed = 0;
						spriteDir = 1;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX -= 5;
						break;
					}
					break;

				case 2:
					switch (itemInfo[2]) {
					case 1:
						if (!boostOn && speed > 5) {
							speed -= 2;
						}
						break;

					case 2:
						if (countdownTens < 10) {
							countdownTens++;
						}
						items.removeElementAt(i);
						break;

					case 3:
						speed = 0;
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						// Mirror of case 1: the item is shoved left, and removed once its x is
						// below 18.
						if (itemInfo[0] < 18) {
							items.removeElementAt(i);
						} else {
							itemInfo[0] -= 5;
						}
						break;

					case 4:
						speed = 0;
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						// The item is on the player's left, so the player is pushed 5 pixels
						// right.
						playerLeftX += 5;
						break;

					case 5:
						if (boostReady == 0 && boostFrame == 1
								&& boostTimer == 0) {
							boostReady = 1;
							boostFrame = 6;
							boostTimer = 18;
							items.removeElementAt(i);
						} else {
							items.removeElementAt(i);
						}
						break;
					case 6:
						speed = 0;
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX += 5;
						break;
					case 7:
						speed = 0;
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX += 5;
						break;
					}
					break;

				case 3:
					switch (itemInfo[2]) {
					case 1:
						if (!boostOn && speed > 5) {
							speed -= 2;
						}
						break;

					case 2:
						if (countdownTens < 10) {
							countdownTens++;
						}
						items.removeElementAt(i);
						break;

					case 3:
						speed = 0;
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						// Head-on contact: y 103 puts the item's bottom at 118, clear of the car's
						// top at 125.
						itemInfo[1] = 103;
						break;

					case 4:
						speed = 0;
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						// The player steps right if its left edge is at or past the item's.
						// Otherwise it steps left when its right edge is within the item's right
						// edge.
						if (playerLeftX >= itemInfo[0]) {
							playerLeftX += 5;
						} else {
							if (playerLeftX + carW <= itemInfo[0] + itemW) {
								playerLeftX -= 5;
							}
						}
						break;

					case 5:
						if (boostReady == 0 && boostFrame == 1
								&& boostTimer == 0) {
							boostReady = 1;
							boostFrame = 6;
							boostTimer = 18;
							items.removeElementAt(i);
						} else {
							items.removeElementAt(i);
						}
						break;

					case 6: 
						speed = 0;
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						if (playerLeftX >= itemInfo[0]) {
							playerLeftX += 5;
						} else {
							if (playerLeftX + carW <= itemInfo[0] + itemW) {
								playerLeftX -= 5;
							}
						}
						break;
					case 7: 
						speed = 0;
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						if (playerLeftX >= itemInfo[0]) {
							playerLeftX += 5;
						} else {
							if (playerLeftX + carW <= itemInfo[0] + itemW) {
								playerLeftX -= 5;
							}
						}
						break;
					}
					break;
				}

				boolean roadHit = rectsOverlap(0, targetX, targetY, enemyW, enemyH,
						itemInfo[0], itemInfo[1], itemW, itemH);

				if (roadHit) {
					pushedLeft = true;
				}

				// While the latch is set, the fleeing car steps 5 pixels per frame away from this
				// item. If the item is in the left half it moves right until targetX passes item x
				// + 25; otherwise it moves left until targetX is at or below item x - 25. Then the
				// latch clears.
				if (pushedLeft) {
					if (itemInfo[0] <= screenWidth / 2) {
						if (targetX <= itemInfo[0] + itemW + 5) {
							targetX += 5;
						} else {
							pushedLeft = false;
						}
					} else {
						if (targetX > itemInfo[0] - 25) {
							targetX -= 5;
						} else {
							pushedLeft = false;
						}
					}
				}

				// Drawn last, so the item appears at its position after this frame's pushes; its
				// kind picks the frame.
				drawSprite(graphics, luzhangImage, itemInfo[0], itemInfo[1],
						itemW, itemH, itemInfo[2]);
			}

			// Entries are {x, y, kind, leftLimit, rightLimit, dir} from spawnMissile. Kind 1 stops
			// the car like a block. Kind 2 lowers the speed cap to 11 and stays on the road. Kind
			// 3, drawn from lightningImage, stops everything, shows the explosion on the player
			// and switches to phase 2.
			for (int i = 0; i < missiles.size(); i++) {
				int missileInfo[] = (int[]) missiles.elementAt(i);

				// A missile below the screen is removed, but it is still tested and drawn this
				// frame through missileInfo.
				if (missileInfo[1] > screenHeight) {
					missiles.removeElementAt(i);
				}

				int hit = classifyOverlap(playerLeftX, hitZoneY, carW, carH,
						missileInfo[0], missileInfo[1], missileW, missileH);

				switch (hit) {
				case 1:
					switch (missileInfo[2]) {
					case 1:
						speed = 0;
						spriteDir = 1;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						// A kind 1 missile is shoved 5 pixels right per frame while its x is 97 or
						// less (x + 16 - 3 <= 110), and is removed once it goes past that.
						if (missileInfo[0] + missileW - 3 <= screenWidth
								- 18) {
							missileInfo[0] += 5;
						} else {
							missiles.removeElementAt(i);
						}
						break;

					case 2: 
						spriteDir = 2;
						drawFireFlower = true;
						// A kind 2 missile neither stops the car nor cancels the boost. In
						// missions 1 and 2 the next frame on an open road tile sets maxSpeedCap
						// back to 12.
						maxSpeedCap = 11;
						break;

					case 3:
						speed = 0;
						speedTarget = 0;
						// A kind 3 missile ends the run: phase 2 shows GAME OVER, and
						// playerExploding draws the bomb over the player.
						playerExploding = true;
						missiles.removeElementAt(i);
						phase = 2;
						break;
					}
					break;

				case 2: 
					switch (missileInfo[2]) {
					case 1:
						speed = 0;
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						// Mirror of case 1: shoved left while its x is 18 or more, then removed.
						if (missileInfo[0] >= 18) {
							missileInfo[0] -= 5;
						} else {
							missiles.removeElementAt(i);
						}
						break;

					case 2:
						spriteDir = 2;
						drawFireFlower = true;
						maxSpeedCap = 11;
						break;

					case 3:
						speed = 0;
						speedTarget = 0;
						playerExploding = true;
						missiles.removeElementAt(i);
						phase = 2;
						break;
					}
					break;

				case 3:
					switch (missileInfo[2]) {
					case 1:
						speed = 0;
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						// y 100 puts the missile's bottom at 116, above the player's top at 125,
						// which ends the vertical overlap.
						missileInfo[1] = 100;
						break;

					case 2:
						spriteDir = 2;
						drawFireFlower = true;
						maxSpeedCap = 11;
						break;

					case 3:
						speed = 0;
						speedTarget = 0;
						playerExploding = true;
						missiles.removeElementAt(i);
						phase = 2;
						break;
					}
					break;
				}
				if (missileInfo[2] == 3) {
					drawSprite(graphics, lightningImage, missileInfo[0],
							missileInfo[1], missileW, missileH, missileFrame);

					// One shared counter animates every lightning missile. It climbs 1, 2, 3 and
					// then holds at 3.
					if (missileFrame > 2) {
						missileFrame = 3;
					} else {
						missileFrame++;
					}

				} else {
					// Kinds 1 and 2 come from propImage, drawn with frame equal to the kind.
					drawSprite(graphics, propImage, missileInfo[0],
							missileInfo[1], missileW, missileH,
							missileInfo[2]);
				}
			}

			// Entries are {x, y, kind, hp}. The switches below test missionIndex, as spawnObstacle
			// does. A hit caps speed at 5, cancels boost and nudges the player 5 pixels.
			for (int i = 0; i < obstacles.size(); i++) {
				int obstacleInfo[] = (int[]) obstacles.elementAt(i);
				// Obstacles move by speed - 6, so a slow player makes new ones climb. At speed 0
				// one goes -30, -36, -42, -48, -54 and is removed after four frames.
				if (obstacleInfo[1] > screenHeight || obstacleInfo[1] < -50) {
					obstacles.removeElementAt(i);
				}
				int hit = 0;

				switch (missionIndex) {
				case 1: 

					// The player box is tested one pixel higher, at y 124, against obstacles.
					hit = classifyOverlap(playerLeftX, hitZoneY - 1, carW,
							carH, obstacleInfo[0], obstacleInfo[1], obstacleW,
							obstacleH);

					switch (hit) {
					case 1:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 1;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX -= 5;
						break;

					case 2:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX += 5;
						break;

					case 3:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						if (playerLeftX >= obstacleInfo[0]) {
							playerLeftX += 5;
						} else {
							// Here obstacle x + 20 is treated as the right edge, three pixels
							// wider than obstacleW.
							if (playerLeftX + carW <= obstacleInfo[0] + 20) {
								playerLeftX -= 5;
							}
						}
						break;
					}
					break;

				case 2: 
					hit = classifyOverlap(playerLeftX, hitZoneY - 1, carW,
							carH, obstacleInfo[0], obstacleInfo[1], obstacleW,
							obstacleH);

					switch (hit) {
					case 1:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 1;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX -= 5;
						break;

					case 2:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX += 5;
						break;

					case 3:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						if (playerLeftX >= obstacleInfo[0]) {
							playerLeftX += 5;
						} else {
							if (playerLeftX + carW <= obstacleInfo[0] + 20) {
								playerLeftX -= 5;
							}
						}
						break;
					}
					break;

				case 3: 
					// Kinds 0 and 1 are handled in this block, whose final break leaves the
					// mission switch. Kind 2 falls through to the identical test after the block,
					// so every kind gets the same response.
					if (obstacleInfo[2] < 2) {
						hit = classifyOverlap(playerLeftX, hitZoneY - 1, carW,
								carH, obstacleInfo[0], obstacleInfo[1], obstacleW,
								obstacleH);

						switch (hit) {
						case 1:
							if (speed > 5) {
								speed = 5;
							}
							spriteDir = 1;
							drawFireFlower = true;
							if (boostOn) {
								boostFrame = 1;
								boostOn = false;
								boostAnim = 1;
								boostTimer = 0;
							}
							playerLeftX -= 5;
							break;

						case 2:
							if (speed > 5) {
								speed = 5;
							}
							spriteDir = 3;
							drawFireFlower = true;
							if (boostOn) {
								boostFrame = 1;
								boostOn = false;
								boostAnim = 1;
								boostTimer = 0;
							}
							playerLeftX += 5;
							break;

						case 3:
							if (speed > 5) {
								speed = 5;
							}
							spriteDir = 2;
							drawFireFlower = true;
							if (boostOn) {
								boostFrame = 1;
								boostOn = false;
								boostAnim = 1;
								boostTimer = 0;
							}
							if (playerLeftX >= obstacleInfo[0]) {
								playerLeftX += 5;
							} else {
								if (playerLeftX + carW <= obstacleInfo[0]
										+ 20) {
									playerLeftX -= 5;
								}
							}
							break;
						}
						break;
					} 

					hit = classifyOverlap(playerLeftX, hitZoneY - 1, carW,
							carH, obstacleInfo[0], obstacleInfo[1], obstacleW,
							obstacleH);

					switch (hit) {
					case 1:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 1;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX -= 5;
						break;

					case 2:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX += 5;
						break;

					case 3:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						if (playerLeftX >= obstacleInfo[0]) {
							playerLeftX += 5;
						} else {
							if (playerLeftX + carW <= obstacleInfo[0] + 20) {
								playerLeftX -= 5;
							}
						}
						break;
					}
					break;

				case 4: 
					// Same split as in mission 3: kinds 0 to 2 are handled here, and kind 3 falls
					// through to the test below.
					if (obstacleInfo[2] < 3) {
						hit = classifyOverlap(playerLeftX, hitZoneY - 1, carW,
								carH, obstacleInfo[0], obstacleInfo[1], obstacleW,
								obstacleH);

						switch (hit) {
						case 1:
							if (speed > 5) {
								speed = 5;
							}
							spriteDir = 1;
							drawFireFlower = true;
							if (boostOn) {
								boostFrame = 1;
								boostOn = false;
								boostAnim = 1;
								boostTimer = 0;
							}
							playerLeftX -= 5;
							break;

						case 2:
							if (speed > 5) {
								speed = 5;
							}
							spriteDir = 3;
							drawFireFlower = true;
							if (boostOn) {
								boostFrame = 1;
								boostOn = false;
								boostAnim = 1;
								boostTimer = 0;
							}
							playerLeftX += 5;
							break;

						case 3:
							if (speed > 5) {
								speed = 5;
							}
							spriteDir = 2;
							drawFireFlower = true;
							if (boostOn) {
								boostFrame = 1;
								boostOn = false;
								boostAnim = 1;
								boostTimer = 0;
							}
							if (playerLeftX >= obstacleInfo[0]) {
								playerLeftX += 5;
							} else {
								if (playerLeftX + carW <= obstacleInfo[0]
										+ 20) {
									playerLeftX -= 5;
								}
							}
							break;
						}
						break;
					} 

					hit = classifyOverlap(playerLeftX, hitZoneY - 1, carW,
							carH, obstacleInfo[0], obstacleInfo[1], obstacleW,
							obstacleH);

					switch (hit) {
					case 1:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 1;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX -= 5;
						break;

					case 2:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 3;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						playerLeftX += 5;
						break;

					case 3:
						if (speed > 5) {
							speed = 5;
						}
						spriteDir = 2;
						drawFireFlower = true;
						if (boostOn) {
							boostFrame = 1;
							boostOn = false;
							boostAnim = 1;
							boostTimer = 0;
						}
						if (playerLeftX >= obstacleInfo[0]) {
							playerLeftX += 5;
						} else {
							if (playerLeftX + carW <= obstacleInfo[0] + 20) {
								playerLeftX -= 5;
							}
						}
						break;

					}
					break;
				}

				boolean collision = rectsOverlap(0, targetX, targetY, enemyW, enemyH,
						obstacleInfo[0] - 1, obstacleInfo[1], enemyHitW, enemyHitH);

				if (collision) {
					pushedRight = true;
				}

				// The same sideways latch as for items: the fleeing car steps 5 pixels per frame
				// until targetX is 25 pixels beyond the obstacle's x, on the side away from the
				// screen half the obstacle is in.
				if (pushedRight) {
					if (obstacleInfo[0] <= screenWidth / 2) {
						if (targetX <= obstacleInfo[0] + 25) {
							targetX += 5;
						} else {
							pushedRight = false;
						}
					} else {
						if (targetX > obstacleInfo[0] - 25) {
							targetX -= 5;
						} else {
							pushedRight = false;
						}
					}
				}

				// This pushes the obstacle 5 pixels per frame away from the last item seen
				// above (spawnX, spawnY). It moves right when that item is in the left half and
				// left otherwise, until it clears it, which resets pushedOut.
				boolean itemCollision = rectsOverlap(0, obstacleInfo[0],
						obstacleInfo[1], enemyHitW, enemyHitH, spawnX, spawnY,
						itemW, itemH);

				if (itemCollision) {
					pushedOut = true;
				}

				if (pushedOut) {

					if (spawnX <= screenWidth / 2) {
						if (obstacleInfo[0] <= spawnX + 16) {
							obstacleInfo[0] += 5;
						} else {
							pushedOut = false;
						}
					} else {
						if (obstacleInfo[0] + obstacleW >= spawnX) {
							obstacleInfo[0] -= 5;
						} else {
							pushedOut = false;
						}
					}
				}

				// The frame depends on mission and kind. Missions 1 and 2 use npcImage frames 1 to
				// 3, and the tall npc1Image appears only for the highest kind in missions 3 and 4.
				switch (missionIndex) {
				case 1:
					if (obstacleInfo[2] == 0) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 1);
					} else if (obstacleInfo[2] == 1) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 2);
					}
					break;

				case 2:
					if (obstacleInfo[2] == 0) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 2);
					} else if (obstacleInfo[2] == 1) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 3);
					}
					break;

				case 3:
					if (obstacleInfo[2] == 0) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 1);
					} else if (obstacleInfo[2] == 1) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 2);
					} else if (obstacleInfo[2] == 2) {
						drawSprite(graphics, npc1Image, obstacleInfo[0],
								obstacleInfo[1], enemyHitW, enemyHitH, 1);
					}
					break;

				case 4:
					if (obstacleInfo[2] == 0) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 4);
					} else if (obstacleInfo[2] == 1) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 2);
					} else if (obstacleInfo[2] == 2) {
						drawSprite(graphics, npcImage, obstacleInfo[0],
								obstacleInfo[1], obstacleW, obstacleH, 3);
					} else if (obstacleInfo[2] == 3) {
						drawSprite(graphics, npc1Image, obstacleInfo[0],
								obstacleInfo[1], enemyHitW, enemyHitH, 1);
					}
					break;

				
				}
			}

			// The cars are drawn after the road, items, missiles and obstacles so they sit on top;
			// the contact flash and the boost flame follow.
			drawSprite(graphics, enemyImage, targetX, targetY, enemyW, enemyH,
					enemyFrame);

			drawSprite(graphics, playImage, playerLeftX, hitZoneY, carW, carH,
					wheelAnim);

			if (drawFireFlower) {
				// Flash offsets: right-corner contact at x + 2, head-on contact 8 pixels higher,
				// left-corner contact at x - 3.
				if (spriteDir == 1) {
					drawSprite(graphics, fireFlowerImage, playerLeftX + 2,
							hitZoneY, fireFlowerW, fireFlowerH, 1);
				} else if (spriteDir == 2) {
					drawSprite(graphics, fireFlowerImage, playerLeftX,
							hitZoneY - 8, fireFlowerW, fireFlowerH, 2);
				} else if (spriteDir == 3) {
					drawSprite(graphics, fireFlowerImage, playerLeftX - 3,
							hitZoneY, fireFlowerW, fireFlowerH, 3);
				}
				drawFireFlower = false;
			}
			
			if (boostOn) {
				// The flame is drawn at y 147, 22 pixels below the top of the car.
				drawSprite(graphics, penfireImage, playerLeftX, 147,
						penfireW, playerH, boostAnim);

				// The boost runs out once run() has counted boostTimer down to 0. Only this path
				// puts speed back to savedSpeed.
				if (boostTimer < 1) {
					boostOn = false;
					boostAnim = 1;
					boostTimer = 0;
					boostFrame = 1;
					speed = savedSpeed;
				}
			}

			// Drawn 4 pixels left of the car, so the 25-pixel frame is centred on the 17-pixel car
			// ((25 - 17) / 2 = 4).
			if (targetExploding) {
				drawSprite(graphics, bombImage, targetX - 4, targetY + 1, bombW,
						bombH, explosionFrame);
			}
			
			if (playerExploding) {
				drawSprite(graphics, bombImage, playerLeftX - 4, hitZoneY + 1,
						bombW, bombH, explosionFrame);
			}

		
			// Speeds 0 to 2 give 1, 7 gives 3 and 12 gives 5; the boost speed of 15 also gives 5.
			if (speed <= 12) {
				speedLevel = (speed / 3) + 1;
			} else {
				speedLevel = 5;
			}

			drawSprite(graphics, speedBarImage, speedIconX, speedIconY,
					statusBarY, statusBarH, speedLevel);
				
			drawSprite(graphics, speedImage, speedBarX, speedBarY, speedBarW,
					speedBarH, boostFrame);

			
			// The clip is reset before the gauge because the last drawSprite left a small one.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(gaugeImage, gaugeX, gaugeY, Graphics.TOP
					| Graphics.LEFT);
			
			// Frame 1 sits at a fixed y of 73 (32 + 28 + 13). Frame 2 sits at y timeLeft, so it
			// moves as the gap to the fleeing car changes.
			drawSprite(graphics, dotImage, gaugeX - 1, 32 + speedBarH + 13, 7,
					8, 1);
			
			drawSprite(graphics, dotImage, gaugeX - 1, timeLeft, 7, 8,
					2);

			// The digitOffset set on the previous frame chooses the frame set for both digits.
			drawSprite(graphics, digitImage, 56, 5, 8, 12, countdownTens
					+ digitOffset);

			drawSprite(graphics, digitImage, 66, 5, 8, 12, countdownUnits
					+ digitOffset);

			if (countdownTens == 1) {
				digitOffset = 10;
			} else {
				digitOffset = 0;
			}

			switch (phase) {
			case 0:
				// Until the banner settles at 30, the text keeps the black colour set at the top
				// of render.
				if (readyBannerY == 30) {
					graphics.setColor(193, 248, 246);
				} 

				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawString("READY", 64, readyBannerY + 20,
						Graphics.HCENTER | Graphics.TOP);

				// During the intro the fleeing car is drawn at (80, readyY) as it drives off the
				// top of the screen.
				drawSprite(graphics, enemyImage, 80, readyY, enemyW, enemyH, enemyFrame);
				 
				break;

			case 1: 
				// Phase 1 holds everything still: on every frame speed is 0, the lists are emptied
				// and all controls are off.
				speed = 0;

				if (items.size() != 0) {
					items.removeAllElements();
				}

				if (obstacles.size() != 0) {
					obstacles.removeAllElements();
				}

				if (missiles.size() != 0) {
					missiles.removeAllElements();
				}

				canAccelerate = false;
				canSteerRight = false;
				canSteerLeft = false;
				canMove = false;
				canFire = false;

				graphics.setColor(255, 255, 0); // YELLOW

				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawString("COMPLETE", screenWidth / 2,
						screenHeight / 2, Graphics.HCENTER | Graphics.TOP);

				// The mission score is the remaining countdown read as a number: (countdownTens - 1) *
				// 10 + (countdownUnits - 1). With counters 5 and 8 the score is 47. This runs on every
				// frame of phase 1, so it is recomputed from the frozen counters, not accumulated.
				missionScores[missionIndex - 1] = ((countdownTens - 1) * 10)
						+ (countdownUnits - 1);

				totalScore = missionScores[0] + missionScores[1]
						+ missionScores[2] + missionScores[3];

				// unlockedLevel becomes the mission after this one, if that is higher, while it is
				// below 4. Once it reaches 4 it stays 4.
				if (unlockedLevel < 4) {
					unlockedLevel = Math.max(unlockedLevel, missionIndex + 1);
				} else {
					unlockedLevel = 4;
				}

				// The score lines wait until bannerDy has settled at 65.
				if (bannerDy == 65) {
					graphics.setClip(0, 0, screenWidth, screenHeight);

					graphics.setColor(255, 255, 255);

					graphics.drawString("SCORE", 60, 90, 0);
					
					graphics.drawString(Integer
							.toString(missionScores[missionIndex - 1]), 100,
							90, 0);

					if (missionIndex == 4) {
						graphics.drawString("TOTAL", 60,
								150, 0);
						
						graphics.drawString(Integer.toString(totalScore),
								100, 150, 0);
					}

					// Medal by totalScore: 80 and over gives frame 3, 60 to 79 frame 2, 40 to 59
					// frame 1, and below 40 none.
					if (totalScore >= 80) {
						drawSprite(graphics, medalImage, 78, 120, 20, 20, 3);
					} else if (totalScore >= 60 && totalScore < 80) {
						drawSprite(graphics, medalImage, 78, 120, 20, 20, 2);
					} else if (totalScore >= 40 && totalScore < 60) {
						drawSprite(graphics, medalImage, 78, 120, 20, 20, 1);
					}

					if (completeTimer >= 30) {
						// totalScore replaces the lowest best score if it is higher, then one pass
						// from the bottom moves it up. Example: bests 50, 40, 30, 20 with a total
						// of 45: slot 3 becomes 45, swaps with 30 and then with 40, giving 50, 45,
						// 40, 30.
						if (totalScore > bestScores[3]) {
							bestScores[3] = totalScore;
						}

						for (int b = 2; b >= 0; b--) {
							if (bestScores[b + 1] > bestScores[b]) {
								int temp = bestScores[b];
								bestScores[b] = bestScores[b + 1];
								bestScores[b + 1] = temp;
							}
						}

						// This block runs once, on the 30th settled frame. needsLoad makes the
						// next render call loadImages, which resets phase and completeTimer.
						saveProgress();

						needsLoad = true;

						// After missions 1 to 3 the game goes straight into the next mission's
						// race. After mission 4 it returns to the main menu.
						if (missionIndex < 4) {
							missionIndex++;
							releaseImages();
						} else {
							needsLoad = true;
							gameState = stateMenu;  
							menuPage = 0;
							releaseImages();
						}

					}
				}

				break;

			case 2:				 

				// Game over: the boost is cancelled with boostTimer left at 24, and on every frame
				// the lists are emptied and the controls turned off.
				if (boostOn) {
					boostOn = false;
					boostAnim = 1;
					boostTimer = 6 * 4;
					boostFrame = 1;
				}

				speed = 0;

				if (items.size() != 0) {
					items.removeAllElements();
				}

				if (obstacles.size() != 0) {
					obstacles.removeAllElements();
				}
				if (missiles.size() != 0) {
					missiles.removeAllElements();
				}

				canAccelerate = false;

				canSteerRight = false;

				canSteerLeft = false;

				canMove = false;

				canFire = false;

				graphics.setColor(255, 0, 0); // red

				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawString("GAME OVER", screenWidth / 2,
						screenHeight / 2, Graphics.HCENTER | Graphics.TOP);

				// The QUIT and RETRY labels appear once completeTimer reaches 30. handleKey
				// accepts key 21 (back to the menu) and key 22 (restart the mission) from the
				// start of phase 2.
				if (completeTimer >= 30) {

					graphics.setColor(255, 255, 255);

					graphics.fillRect(2, 108, 35, 20); 

					graphics.fillRect(90, 108, 35, 20);

					graphics.setColor(0, 0, 0);  

					graphics.drawString("QUIT", 2, 108, 0); 

					graphics.drawString("RETRY", 90, 108, 0);

				}

				break;
			}

			break;

		case stateMenu:	

			// Menu images load on the first menu frame after entering the menu.
			if (needsLoad) {
				menuBackImage = loadImage("/res/menuback.png");
				menuButtonImage = loadImage("/res/anniu.png");
				menuBgImage = loadImage("/res/beijing.png");
				needsLoad = false;
			}

			switch (menuPage) {
			case 0: 

				graphics.setClip(0, 0, screenWidth, screenHeight);

				graphics.drawImage(menuBackImage, 0, 0, 0); 

				graphics.drawImage(menuButtonImage, 13, 112, 0);

				graphics.setColor(255, 255, 255);

				// Only the selected entry's label is drawn on the button, at y 125.
				switch (menuIndex) {
				case 0:
					graphics.drawString("NEW GAME", 64, 125, Graphics.HCENTER
							| Graphics.TOP);

					break;

				case 1:
					graphics.drawString("HELP", 64, 125, Graphics.HCENTER
							| Graphics.TOP);
					break;

				case 2:
					graphics.drawString("ABOUT", 64, 125, Graphics.HCENTER
							| Graphics.TOP);
					break;

				case 3:
					graphics.drawString("EXIT", 64, 125, Graphics.HCENTER
							| Graphics.TOP);
					break;

				}

				break;

			case 1: 

				graphics.drawImage(menuBgImage, 0, 0, 0);

				// Seven help pages, 0 to 6, with sentences running on from one page to the next.
				switch (helpPage) {
				case 0:
					graphics.setColor(200, 250, 0);  
					graphics.drawString("Game rules:", 0, 0, 0);

					graphics.setColor(255, 255, 255);

					graphics.drawString("The player controls a po-", 0, 15, 0);

					graphics.drawString("-lice car,which shall chase", 0, 30, 0);

					graphics.drawString("and hit the lawbreakers'",
							0, 45, 0);
					
					graphics.drawString("car for three times in re-", 
							0,
							60, 0);

					graphics.drawString("-gulated time.If the play-", 0, 75, 0);  

					graphics.drawString("-ers failed to pursue law-", 0, 90, 0);

					graphics.drawString("-breakers' car or the dis-",  0,
							105, 0);

					break;

				case 1:
					graphics
							.setColor(255, 255, 255);
					graphics.drawString("-tance between them is ",
							0, 0, 0);
					graphics.drawString("out of the limited range, ", 0, 15, 0);

					graphics.drawString("game is over. There are ", 0, 30, 0);

					graphics.drawString("properties to extend rac-", 0, 45, 0);

					graphics.drawString("-ing time and to stimulate", 0, 60, 0);

					graphics.drawString("the speed in the racing ", 0, 75, 0);

					graphics.drawString("channel.There is a table ", 0, 90, 0);

					graphics.drawString("about speed and the roc-", 0, 105, 0);

					
					break;

				case 2:
					graphics.setColor(255, 255, 255);

					graphics.drawString("-ket stimulator on the ", 0, 0, 0);

					graphics.drawString("right corner of screen.", 0, 15, 0);

					graphics.drawString("Press button 3 to start ", 0, 30, 0);

					graphics.drawString("the rocket stimulator,wh-", 0, 45, 0);

					graphics.drawString("-ich can only be obtained", 0, 60, 0);

					graphics.drawString("after the former one is ", 0, 75, 0);

					graphics.drawString("used up.In driving player ", 0, 90, 0);

					graphics.drawString("will come cross stake,st-",  0, 105, 0);

					
					break;

				case 3:
					graphics.setColor(255, 255, 255);

					graphics.drawString("-one,water,roadblock,sh-", 0, 0, 0);

					graphics.drawString("-aft cover of city water",  0,
							15, 0);

					graphics.drawString("network and so on.The ", 0, 30, 0);

					graphics.drawString("lawbreakers' car will thro-",
							 0, 45, 0);

					graphics.drawString("-w down nails,boxes and", 0, 60, 0);

					graphics.drawString("bombs,etc.once their cars",  0,
							75, 0);

					graphics.drawString("enter player\u2019s sight.", 0, 90, 0);

					graphics.setColor(200, 250, 0); 
					
					graphics.drawString("Operation instruction:",  0,
							105, 0);

					
					break;

				case 4:
					graphics.setColor(255, 255, 255);

					graphics.drawString("button 2 for accelerating", 0, 0, 0);

					graphics.drawString("button 8 for slow down", 0, 15, 0);

					graphics.drawString("button 4 for moving left", 0, 30, 0);

					graphics.drawString("button 6 for moving right", 0, 45, 0);

					graphics.drawString("button 3 for activating",  0, 60, 0);

					graphics.drawString("the rocket stimulator", 0, 75, 0);

					graphics.setColor(200, 250, 0);
					
					graphics.drawString("Items instruction:",  0, 90, 0);

					graphics.setColor(255, 255, 255);
					
					graphics.drawString("clock: extends countdown",0,
							105, 0);


					break;

				case 5:
					graphics.setColor(255, 255, 255);

					graphics.drawString("time", 0, 0, 0);

					graphics.drawString("rocket stimulator:it can ", 0, 15, 0);

					graphics.drawString("maintain an fastest spe-", 0, 30, 0);

					graphics.drawString("-ed for 6 second and disa-",  0, 45, 0);

					graphics.drawString("-ppear after hitting sth.",  0,
							60, 0);

					graphics.drawString("boxes: block the police car", 0, 75, 0);

					graphics.drawString("nails: minimize the speed",  0, 90,
							0);

					graphics.drawString("bombs: game is over if ",  0, 105,
							0);

					 
					break;

				case 6:
					graphics.setColor(255,255, 255);

					graphics.drawString("being hit by the bomb", 0, 0, 0);

					graphics.drawString("roadblock: block the police",  0,
							15, 0);

					graphics.drawString(" car.",  0, 30, 0);

					graphics.drawString("shaft cover of city water ", 0, 45, 0);

					graphics.drawString("network: block the police ",  0,
							60, 0);

					graphics.drawString("car.", 0, 75, 0);

					break;
				}

				
				break;

			case 2:

				graphics.drawImage(menuBgImage, 0, 0, 0); 

				// Two about pages, 0 and 1, chosen by the same helpPage the help screen uses.
				switch (helpPage) {

				case 0:
					graphics.setColor(200, 250, 0);

					graphics.drawString("ABOUT", 48, 0, 0);

					graphics.setColor(255, 255, 255);
					
					graphics.drawString("Brightplay is a profess-",  0, 15,
							0);
					graphics.setColor(255, 255, 255);
					graphics.drawString("-ional company which de-",  0,
							30, 0);

					graphics.drawString("-als in mobile games and ",0,45, 0);

					graphics.drawString("other mobile products ,",0,
							60, 0);

					graphics.drawString("you can find the best and",  0,
							75, 0);

					graphics.drawString("cheapest games here which", 0, 90, 0);

					graphics.drawString("can make your game exper-",0,
							105, 0);

					graphics.drawString("-ience much more wonderful,", 0,
							120, 0);

					graphics.drawString("each game is selected care-",  0, 135, 0);

					
					break;

				case 1:
					graphics.setColor(255, 255, 255);
					
					graphics.drawString("-fully by our professional",  0, 0,
							0);

					graphics.drawString("staffs in order to make ",  0,
							15, 0);

					graphics.drawString("you satisfied. If you have", 0, 30, 0);

					graphics.drawString("any questions or sugges-",  0, 45,
							0);

					graphics.drawString("-tions,please login our ", 0,
							60, 0);

					graphics.drawString("website:www.brightplay.",0, 75,
							0);

					graphics.drawString("example to find the answers or", 0, 90, 0);

					graphics.drawString("email us at support@bright-",0, 105,
							0);

					graphics.drawString("-play.example,we will be",  0, 120,
							0);

					graphics.drawString("waiting for you!", 0, 135, 0);

					
					break;
				}

				break;
			}

			break;

		case statePause: 

			// The first pause frame only loads the cursor image, so that frame shows the black
			// background alone.
			if (pauseImage == null) {
				pauseImage = loadImage("/res/dj.png");
			} else {
				graphics.setColor(0); // BLACK
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				graphics.setColor(255, 255, 255);
				graphics.drawString("RESUME", screenWidth / 2, 32,
						Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("HELP", screenWidth / 2, 50,
						Graphics.HCENTER | Graphics.TOP);
				graphics.drawString("EXIT", screenWidth / 2, 68,
						Graphics.HCENTER | Graphics.TOP);

				// Cursor y of 32, 50 or 68 lines up with the three labels, which are 18 pixels
				// apart.
				graphics.drawImage(pauseImage, 32, 32 + (pauseCursor * 18), 0);

				// The help overlay paints the whole screen black, hiding the pause list, and shows
				// the same pages as the menu help.
				if (showHelp) {
					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);

					graphics.setColor(255, 255, 255);

					switch (helpPage) {

					case 0:
						graphics.setColor(200, 250, 0); 
						graphics.drawString("Game rules:",  0, 0, 0);

						graphics.setColor(255, 255, 255); 
						
						graphics.drawString("The player controls a po-", 0, 15, 0);
						
						graphics.drawString("-lice car,which shall chase",  0,
								30, 0);
						
						graphics.drawString("and hit the lawbreakers'", 0, 45, 0);
						
						graphics.drawString("car for three times in re-",  0,
								60, 0);
						
						graphics.drawString("-gulated time.If the play-", 0, 75, 0);
						
						graphics.drawString("-ers failed to pursue law-",  0,
								90, 0);
						
						graphics.drawString("-breakers' car or the dis-",  0,
								105, 0);
						break;

					case 1:
						graphics.setColor(255, 255, 255);
						
						graphics.drawString("-tance between them is ",  0, 0,
								0);
						
						graphics.drawString("out of the limited range, ",0, 15, 0);
						
						graphics.drawString("game is over. There are ",0, 30,
								0);
						
						graphics.drawString("properties to extend rac-",0, 45, 0);
						
						graphics.drawString("-ing time and to stimulate", 0, 60,
								0);
						
						graphics.drawString("the speed in the racing ",0,75, 0);

						graphics.drawString("channel.There is a table ",0,
								90, 0);
				
						graphics.drawString("about speed and the roc-", 0,
								105, 0);

						

						break;

					case 2:
						graphics.setColor(255, 255, 255);
						
						graphics.drawString("-ket stimulator on the ",0,0, 0);
						
						graphics.drawString("right corner of screen.",0,15, 0);
						
						graphics.drawString("Press button 3 to start ",0, 30, 0);
						
						graphics.drawString("the rocket stimulator,wh-",0,45, 0);
						
						graphics.drawString("-ich can only be obtained", 0,60, 0);
						
						graphics.drawString("after the former one is ",0,75, 0);
						
						graphics.drawString("used up.In driving player ",0, 90, 0);
						
						graphics.drawString("will come cross stake,st-",0,105, 0);

						

						break;

					case 3:
						graphics.setColor(255, 255, 255);
						
						graphics.drawString("-one,water,roadblock,sh-",  0, 0, 0);
						
						graphics.drawString("-aft cover of city water",0,15, 0);
						
						graphics.drawString("network and so on.The ",0,30,0);
						
						graphics.drawString("lawbreakers' car will thro-", 0,45, 0);
						
						graphics.drawString("-w down nails,boxes and",  0,60,0);
						
						graphics.drawString("bombs,etc.once their cars",0, 75, 0);
						
						graphics.drawString("enter player\u2019s sight.", 0,
								90, 0);
						
						graphics.setColor(200, 250, 0);
						
						graphics.drawString("Operation instruction:", 0, 105, 0);

						break;

					case 4:
						graphics.setColor(255, 255, 255); 
						
						graphics.drawString("button 2 for accelerating",   0,0, 0);
						
						graphics.drawString("button 8 for slow down",  0,15,0);
						
						graphics.drawString("button 4 for moving left",   0,30,0);
						
						graphics.drawString("button 6 for moving right", 0,45,0);
						
						graphics.drawString("button 3 for activating",   0,60,0);
						
						graphics.drawString("the rocket stimulator", 0,75,0);
						
						graphics.setColor(200, 250, 0); 
						
						graphics.drawString("Items instruction:",  0,90,0);
						
						graphics.setColor(255, 255, 255); 
						
						graphics.drawString("clock: extends countdown", 0,105,0);

						break;

					case 5:
						graphics.setColor(255, 255, 255);
						
						graphics.drawString("time", 0,0,0);
						
						graphics.drawString("rocket stimulator:it can ", 0,15,0);
						
						graphics.drawString("maintain an fastest spe-",   0,30,0);
						
						graphics.drawString("-ed for 6 second and disa-",  0,45,0);
						
						graphics.drawString("-ppear after hitting sth.",0,60,0);
						
						graphics.drawString("boxes: block the police car",0,75,0);
						
						graphics.drawString("nails: minimize the speed",0,90,0);
						
						graphics.drawString("bombs: game is over if ",    0, 105, 0);

						break;

					case 6:
						graphics.setColor(255, 255, 255);
						
						graphics.drawString("being hit by the bomb",  0,0,0);
						
						graphics.drawString("roadblock: block the police",   0, 15,  0);
						
						graphics.drawString(" car.",  0, 30,  0);
						
						graphics.drawString("shaft cover of city water ",  0,  45, 0);
						
						graphics.drawString("network: block the police ",  0, 60, 0);
						
						graphics.drawString("car.",0,75,0);

						 
						break;
					}

				}

			}

			break;
		}
	}

	/**
	 * Game loop on the thread from startGame. Each unpaused frame renders, runs the update for the
	 * state, handles input and the cooldown, advances frameCount, then repaints and sleeps 10 ms.
	 * Only states 0 and 3 have an update step here; menus, picker and pause change only through
	 * render and handleKey.
	 */
	public void run() {

		try {

			// The loop ends when the menu's EXIT sets exitRequested or when the sleep is
			// interrupted, and either way exitApp is called afterwards.
			while (!exitRequested) {

				if (!paused) {

					render();

					switch (gameState) {
					case 0:

						// titleTimer advances every second frame.
						if (frameCount % 2 == 0) {
							titleTimer++;
						}

						break;

					case 3:

						switch (phase) {
						case 0:

							// Intro step 1: the fleeing car rises 10 per frame from 50 to -30,
							// which takes 8 frames. Then the banner moves down from -72 in steps
							// of 10, overshoots to 38 for one frame and settles at 30.
							if (readyState == 0) {
								if (readyY > -30) {
									readyY -= 10;
								} else {
									readyY = -30;
								}

								if (readyY == -30) {

									if (readyBannerY < 30) {

										readyBannerY += 10;

									} else {
										readyBannerY = 30;
									}
								}
							} else if (readyState == 1) {

								// Intro step 3: the banner climbs back 10 per frame to -72, then
								// driving starts with every control on. bannerScroll also drops
								// here, which stops readyTimer from counting further.
								if (readyBannerY > bannerStartY) {
									readyBannerY -= 10;
									bannerScroll -= 10;
								} else {

									readyBannerY = bannerStartY;

									phase = 3;

									canAccelerate = true;

									canSteerRight = true;

									canSteerLeft = true;

									canMove = true;

									canFire = true;
								}

							}
							

							// Intro step 2: while the banner is at 30, bannerScroll counts from
							// 102 down to -18 by 2 (60 frames), then readyTimer counts 10 more
							// frames.
							if (readyBannerY == 30) {

								if (bannerScroll > -18) { 

									bannerScroll -= 2;

								} else {
									bannerScroll = -18;
								}
							}

							if (bannerScroll == -18) {
								readyTimer++;
							}

							if (readyTimer == 10) {
								readyState = 1;
							}

							break;

						case 1:

							// Complete screen: bannerDy climbs to 65 and completeTimer counts from
							// there; render saves and moves on at 30.
							if (bannerDy < 65) {
								bannerDy += 10;
							} else {
								bannerDy = 65;
							}

							if (bannerDy == 65) {
								completeTimer++;
							}

							break;

						case 2:

							// Game over uses the same counters, and render shows QUIT and RETRY at
							// 30.
							if (bannerDy < 65) {
								bannerDy += 10;
							} else {
								bannerDy = 65;
							}

							if (bannerDy == 65) {
								completeTimer++;
							}

							break;

						default:

							// The on-screen countdown is two digit counters. countdownTens is the tens
							// and countdownUnits the units, each stored as digit + 1 so it indexes
							// digitImage frames 1..10. Every 18 frames the units drop by one.
							// Going below 1 wraps the units to 10 (set to 11, then the decrement)
							// and takes one off the tens. Example: countdownTens 10 and countdownUnits 1
							// show 90; the next step gives 9 and 10, shown as 89.
							if (frameCount % 18 == 0) {
								if (countdownUnits < 2) {
									countdownUnits = 11;
								}
								countdownUnits--;
								if (countdownUnits >= 10) {
									countdownTens--;
								}
							}

							// 00 on the display, or the fleeing car getting too far ahead, ends
							// the run.
							if ((countdownTens == 1 && countdownUnits == 1)
									|| timeLeft < 0) {
								phase = 2;
							}

							// Every 5 frames the wheels toggle, the boost flame and fuel step, and
							// the hazard smoke steps.
							if (frameCount % 5 == 0) {
								if (wheelAnim > 1) {
									wheelAnim = 1;
								} else {
									wheelAnim++;
								}

								if (boostOn) {
									if (boostAnim > 3) {
										boostAnim = 1;
									} else {
										boostAnim++;
									}

									// Fuel drops one step per 5 frames and the gauge follows it:
									// 17 gives frame 6, 8 gives frame 3, and 2 gives frame 1.
									boostTimer--;
									boostFrame = (boostTimer / 3) + 1;
								}

								if (hazardOn) {
									if (wheelFrame > 3) {
										wheelFrame = 1;
									} else {
										wheelFrame++;
									}
								}
							}

							// Explosion flicker: blinkCounter climbs every second frame and the
							// frame alternates between 1 and 2. Once blinkCounter passes 4 the
							// explosion stops and blinkCounter restarts from 1.
							if (targetExploding) {
								if (frameCount % 2 == 0) {
									blinkCounter++;
								}
								explosionFrame = blinkCounter % 2 + 1;
								if (blinkCounter > 4) {
									targetExploding = false;
									explosionFrame = 1;
									blinkCounter = 1;
								}
							}

							// The same flicker, drawn over the player.
							if (playerExploding) {
								if (frameCount % 2 == 0) {
									blinkCounter++;
								}
								explosionFrame = blinkCounter % 2 + 1;
								if (blinkCounter > 4) {
									playerExploding = false;
									explosionFrame = 1;
									blinkCounter = 1;
									phase = 3;
								}
							}

							// timeLeft comes from how far away the fleeing car is, not from a
							// clock: timeLeft = 70 - (125 - targetY) / 100. At the start of mission
							// 1, targetY is -550, so (675) / 100 = 6 and timeLeft is 64. It reaches
							// 70 when targetY gets to 125. It drops below 0, which ends the run in
							// phase 2, once targetY falls to about -6975. The same value is the y of
							// the second gauge dot.
							timeLeft = 70 - ((hitZoneY - targetY) / 100);

							// Each hit on the fleeing car costs one life and drops speed to 3. It
							// also cancels boost, starts the explosion drawn at (targetX, targetY),
							// and knocks the player 5 or 10 pixels sideways.
							int hit = classifyOverlap(playerLeftX, hitZoneY,
									carW, carH, targetX, targetY, enemyW, enemyH);

							// Each frame of contact takes one life, down to 0. A right-corner bump
							// pushes the player 5 pixels left and a left-corner bump pushes it 5
							// right.
							switch (hit) {
							case 1:
								braking = false;
								speed = 3;
								spriteDir = 1;

								drawFireFlower = true;
								
								if (lives > 0) {
									lives--;
								}
								if (boostOn) {
									boostFrame = 1;
									boostOn = false;
									boostAnim = 1;
									boostTimer = 0;
								}
								targetExploding = true;
								playerLeftX -= 5;
								break;

							case 2:
								braking = false;
								speed = 3;

								spriteDir = 3;

								drawFireFlower = true;
								
								if (lives > 0) {
									lives--;
								}

								if (boostOn) {
									boostFrame = 1;
									boostOn = false;
									boostAnim = 1;
									boostTimer = 0;
								}
								targetExploding = true;
								playerLeftX += 5;
								break;

							case 3:
								braking = false;
								speed = 3;

								spriteDir = 2;

								drawFireFlower = true;

								// Head-on: the player is pushed 10 right if its left edge is at or
								// past the fleeing car's, and otherwise 10 left.
								if (playerLeftX >= targetX) {
									playerLeftX += 10;
								} else {
									if (playerLeftX + carW <= targetX + carW) {
										playerLeftX -= 10;
									}
								}
								if (lives > 0) {
									lives--;
								}
								if (boostOn) {
									boostFrame = 1;
									boostOn = false;
									boostAnim = 1;
									boostTimer = 0;
								}
								targetExploding = true;
								break;
							} 
							

							// Lives pick the fleeing car's frame: with 3 it stays on level; with 2
							// it flickers between level and level + 1; with 1 between level + 1
							// and level + 2; with 0 it stays on level + 2 while it slows to a
							// stop.
							switch (lives) {
							case 0:

								enemyFrame = level + 2;

								// With no lives left, the fleeing car's speed drops by 10 per
								// frame. From 15 it goes to 5, then -5, and the next frame sets it
								// to 0, stops the player and starts phase 1.
								if (speedTarget > 0) {
									speedTarget -= 10;
								} else {
									speedTarget = 0;
									speed = 0;
									canAccelerate = false;
									canSteerRight = false;
									canSteerLeft = false;
									canMove = false;
									canFire = false;
									phase = 1;
								}
								break;

							case 1:
								if (enemyFrame > level + 1) {
									enemyFrame = level + 1;
								} else {
									enemyFrame++;
								}
								break;

							case 2:
								if (enemyFrame > level) {
									enemyFrame = level;
								} else {
									enemyFrame++;
								}
								break;

							case 3:
								enemyFrame = level;
								break;
							}

							// targetY is the y of the car drawn with enemyImage at (targetX, targetY).
							// It moves by the player's speed minus speedTarget. A positive
							// difference brings it down toward the player's car at hitZoneY 125; a
							// negative one pulls it away upward.
							targetY += speed - speedTarget;

							// speedTarget acts as the fleeing car's speed. While the car is far
							// above the screen (targetY + enemyH at or below -10), speedTarget is
							// maxSpeed 10 and braking is set, so a faster player closes in. Once
							// the car is visible and braking, with the player above speed 4, it
							// runs 2 below the player's speed. When not braking it jumps to 15.
							// braking clears when the car's bottom passes y 130. None of this runs
							// once lives is 0; the lives switch above drains speedTarget instead.
							if (lives != 0) {
								if (targetY + enemyH > -10) {

									if (braking && speed > 4) {
										speedTarget = speed - 2;
									} else if (!braking) {
										speedTarget = 15;
									} else {
										speedTarget = maxSpeed;
									}
								} else {
									speedTarget = maxSpeed;
									braking = true;
								}
							}

							if (targetY + enemyH > 130) {
								braking = false;
							}

							// At most one entry of each list exists at a time. An item spawns
							// whenever none is present. An obstacle spawns only while the fleeing
							// car is above y -20. A missile spawns only with no obstacle present
							// and the fleeing car's top between 0 and 73 (targetY + 26 < 100).
							if (items.size() < 1) {
								spawnItem();
							}

							// Items and missiles move by speed, so they keep pace with the road
							// surface.
							for (int z = 0; z < items.size(); z++) {
								int[] itemInfo = (int[]) items.elementAt(z);
								itemInfo[1] += speed;
							}

							if (obstacles.size() < 1) {

								if (targetY < -20) {
									spawnObstacle();
								}
							}

							for (int j = 0; j < obstacles.size(); j++) {
								int obstacleInfo[] = (int[]) obstacles
										.elementAt(j);
								// Obstacle y changes by speed - 6: at speed 10 it comes down 4 per
								// frame, and at speed 3 it climbs 3.
								obstacleInfo[1] += (speed - obstacleInfo[3]);
							}

							if (missiles.size() < 1) {
								if (targetY > 0 && obstacles.size() == 0) {
									if ((targetY + enemyH) < 100) {
										spawnMissile();
									}
								}
							}

							for (int j = 0; j < missiles.size(); j++) {
								int missileInfo[] = (int[]) missiles
										.elementAt(j);
								// A kind 3 missile slides 3 pixels per frame toward the side the
								// player was on when it spawned, stops at its limit, and scrolls
								// with the road throughout.
								if (missileInfo[2] == 3) {
									if (missileInfo[5] == 0) {
										if (missileInfo[0] > missileInfo[3]) {
											missileInfo[0] -= 3;
										} else {
											missileInfo[0] = missileInfo[3];
										}
										missileInfo[1] += speed;
									} else {
										if (missileInfo[0] < missileInfo[4]) {
											missileInfo[0] += 3;
										} else {
											missileInfo[0] = missileInfo[4];
										}
										missileInfo[1] += speed;
									}
								} else {
									missileInfo[1] += speed;
								} 
							}

							// Both grids move with the road, and whichever has left the bottom of
							// the screen is refilled and moved above the other.
							trackOffsetA += speed;
							trackOffsetB += speed;

							// Grid A has scrolled past the bottom, so the next layout is loaded
							// into trackGrid and A is placed 180 pixels above B. Example: at speed
							// 10 from -20, A reaches 160 after 18 frames while B is at -20, so A
							// moves to -200. The else means at most one grid refills per frame.
							if (trackOffsetA >= screenHeight) {
								switch (missionIndex) {
								case 1:

									// Advance and wrap: an index above length - 2 goes back to 0.
									if (sequenceIndex > level1Sequence.length - 2) {
										sequenceIndex = 0;
									} else {
										sequenceIndex++;
									}

									// Sequence values 0 to 6 pick layoutA to layoutG.
									switch (level1Sequence[sequenceIndex]) {

									case 0:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutA[r][c];
											}
										}
										break;

									case 1:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutB[r][c];
											}
										}
										break;

									case 2:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutC[r][c];
											}
										}
										break;

									case 3:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutD[r][c];
											}
										}
										break;

									case 4:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutE[r][c];
											}
										}
										break;

									case 5:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutF[r][c];
											}
										}
										break;

									case 6:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutG[r][c];
											}
										}

										break;
									}
									break;

								case 2:

									if (sequenceIndex > level2Sequence.length - 2) {
										sequenceIndex = 0;
									} else {
										sequenceIndex++;
									}

									// Values 0 to 5 pick layoutH to layoutM.
									switch (level2Sequence[sequenceIndex]) {

									case 0:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutH[r][c];
											}
										}
										break;

									case 1:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutI[r][c];
											}
										}

										break;

									case 2:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutJ[r][c];
											}
										}

										break;

									case 3:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutK[r][c];
											}
										}

										break;

									case 4:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutL[r][c];
											}
										}

										break;

									case 5:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutM[r][c];
											}
										}

										break;
									}

									break;
									
								case 3:

									if (sequenceIndex > level3Sequence.length - 2) {
										sequenceIndex = 0;
									} else {
										sequenceIndex++;
									}

									// Values 0 to 5 pick layoutN to layoutS.
									switch (level3Sequence[sequenceIndex]) {

									case 0:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutN[r][c];
											}
										}
										break;

									case 1:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutO[r][c];
											}
										}

										break;

									case 2:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutP[r][c];
											}
										}

										break;

									case 3:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutQ[r][c];
											}
										}

										break;

									case 4:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutR[r][c];
											}
										}

										break;

									case 5:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutS[r][c];
											}
										}

										break;
									}
									break;
								
								case 4:

									if (sequenceIndex > level4Sequence.length - 2) {
										sequenceIndex = 0;
									} else {
										sequenceIndex++;
									}

									// Values 0 to 5 pick layoutT to layoutY.
									switch (level4Sequence[sequenceIndex]) {

									case 0:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutT[r][c];
											}
										}
										break;

									case 1:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutU[r][c];
											}
										}

										break;

									case 2:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutV[r][c];
											}
										}

										break;

									case 3:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutW[r][c];
											}
										}

										break;

									case 4:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutX[r][c];
											}
										}

										break;

									case 5:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGrid[r][c] = layoutY[r][c];
											}
										}

										break;
									}

									break;
								}

								// A sits directly on top of B, so the two grids stay joined with
								// no gap or overlap.
								trackOffsetA = trackOffsetB - scrollHeight;
								
							} else if (trackOffsetB >= screenHeight) {
								// Grid B gets the same refill and is placed above A. The grids
								// share sequenceIndex, so they take turns receiving the layouts in
								// sequence order.
								switch (missionIndex) {
								case 1:
									if (sequenceIndex > level1Sequence.length - 2) {
										sequenceIndex = 0;
									} else {
										sequenceIndex++;
									}

									switch (level1Sequence[sequenceIndex]) {
									case 0:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutA[r][c];
											}
										}
										break;

									case 1:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutB[r][c];
											}
										}
										break;

									case 2:
										
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutC[r][c];
											}
										}

										break;

									case 3:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutD[r][c];
											}
										}

										break;

									case 4:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutE[r][c];
											}
										}

										break;

									case 5:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutF[r][c];
											}
										}

										break;

									case 6:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutG[r][c];
											}
										}

										break;
									}
									break;

								case 2:
									if (sequenceIndex > level2Sequence.length - 2) {
										sequenceIndex = 0;
									} else {
										sequenceIndex++;
									}

									switch (level2Sequence[sequenceIndex]) {

									case 0:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutH[r][c];
											}
										}

										break;

									case 1:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutI[r][c];
											}
										}

										break;

									case 2:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutJ[r][c];
											}
										}

										break;

									case 3:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutK[r][c];
											}
										}

										break;

									case 4:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutL[r][c];
											}
										}

										break;

									case 5:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutM[r][c];
											}
										}

										break;
									}

									break;
									
								case 3:
									if (sequenceIndex > level3Sequence.length - 2) {
										sequenceIndex = 0;
									} else {
										sequenceIndex++;
									}

									switch (level3Sequence[sequenceIndex]) {

									case 0:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutN[r][c];
											}
										}
										break;

									case 1:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutO[r][c];
											}
										}

										break;

									case 2:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutP[r][c];
											}
										}

										break;

									case 3:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutQ[r][c];
											}
										}

										break;

									case 4:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutR[r][c];
											}
										}

										break;

									case 5:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutS[r][c];
											}
										}

										break;
									}
									break;
								
								case 4:
									if (sequenceIndex > level4Sequence.length - 2) {
										sequenceIndex = 0;
									} else {
										sequenceIndex++;
									}

									switch (level4Sequence[sequenceIndex]) {

									case 0:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutT[r][c];
											}
										}

										break;

									case 1:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutU[r][c];
											}
										}

										break;

									case 2:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutV[r][c];
											}
										}

										break;

									case 3:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutW[r][c];
											}
										}

										break;

									case 4:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutX[r][c];
											}
										}

										break;

									case 5:
										for (int r = 0; r < 10; r++) {
											for (int c = 0; c < 7; c++) {
												trackGridNext[r][c] = layoutY[r][c];
											}
										}

										break;
									}
								
									break;
								}
								// B sits directly on top of A, so the two grids stay joined.
								trackOffsetB = trackOffsetA - scrollHeight;
							}

							int tile;

							// Road columns under the car's left and right edges: x 56 gives 3 and
							// (56 + 17) / 18 = 4.
							int playerLeftCol = (playerLeftX - startOffset)
									/ tileW;

							int playerRightCol = (playerLeftX + carW - startOffset)
									/ tileW;

							// 根据玩家车所在的地砖判断能否转向、加速以及是否减速
							if (!(((trackOffsetA + scrollHeight) <= hitZoneY) || (trackOffsetA > hitZoneY))) {
								// hitZoneY lies within grid A, and row is the tile row at the
								// car's top. Example: with A at -20, row is (125 + 20) / 18 = 8.
								int row = (hitZoneY - trackOffsetA) / tileH;

								// In the left half the left-edge column is tested, and in the
								// right half the right-edge column, so the tested column is always
								// the one nearer the car's screen edge.
								if (playerLeftX <= screenWidth / 2) {
									switch (missionIndex) {
									case 1:
										// At the start of mission 1, with the car at x 56,
										// trackGrid is layoutG and row 8, column 3 holds 33, so
										// the car is on open road.
										tile = trackGrid[row][playerLeftCol];
										
										// Mission 1 bands: 32 and up is open road and puts the cap
										// back to 12. 19 to 31 blocks, which sets speed to 0,
										// stops steering left, disables the up key and cancels the
										// boost. Below 19 slows the car: smoke shows and speed is
										// capped at 9 unless boosting.
										if (tile >= 32) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											maxSpeedCap = 12;
										} else if (tile < 32 && tile >= 19) { 
											canSteerLeft = false;
											canSteerRight = true;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} else {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = true;
											if (!boostOn) {
												maxSpeedCap = 9;
												if (speed > maxSpeedCap) {
													speed = maxSpeedCap;
												}
											}
										}
										break;
										
									case 2:
										tile = trackGrid[row][playerLeftCol];
										
										// Mission 2 bands: 31 and up open, 10 to 30 blocking,
										// below 10 slowing.
										if (tile >= 31) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											maxSpeedCap = 12;
										} else if (tile < 31 && tile >= 10) { 
											canSteerLeft = false;
											canSteerRight = true;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} else {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = true;
											if (!boostOn) {
												maxSpeedCap = 9;
												if (speed > maxSpeedCap) {
													speed = maxSpeedCap;
												}
											}
										}
										break;
									case 3:
										tile = trackGrid[row][playerLeftCol];
										
										// Missions 3 and 4 have only two bands, split at 28 and 20
										// respectively, and never change maxSpeedCap, so an 11 set
										// by a kind 2 missile stays.
										if (tile >= 28) { 
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											
										} else if (tile < 28 ) { 
											canSteerLeft = false;
											canSteerRight = true;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} 
										break;
									case 4:
										tile = trackGrid[row][playerLeftCol];
										
										if (tile >= 20) { 
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											
										} else if (tile < 20) { 
											canSteerLeft = false;
											canSteerRight = true;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} 
										break;
									}
								} else {
									
									// Right half: the same bands, but a blocking tile stops
									// steering right instead of left.
									switch (missionIndex) {
									case 1:
										tile = trackGrid[row][playerRightCol];
										
										if (tile >= 32) { 
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											maxSpeedCap = 12;
										} else if (tile < 32 && tile >= 19) { 
											canSteerLeft = true;
											canSteerRight = false;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} else {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = true;
											if (!boostOn) {
												maxSpeedCap = 9;
												if (speed > maxSpeedCap) {
													speed = maxSpeedCap;
												}
											}
										}
										break;
										
									case 2:
										tile = trackGrid[row][playerRightCol];
										
										if (tile >= 31) { 
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											maxSpeedCap = 12;
										} else if (tile < 31 && tile >= 10) { 
											canSteerLeft = true;
											canSteerRight = false;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} else {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = true;
											if (!boostOn) {
												maxSpeedCap = 9;
												if (speed > maxSpeedCap) {
													speed = maxSpeedCap;
												}
											}
										}
										break;
									case 3:
										tile = trackGrid[row][playerRightCol];
										
										if (tile >= 28) { 
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											
										} else if (tile < 28) { 
											canSteerLeft = true;
											canSteerRight = false;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} 
										break;
									case 4:
										tile = trackGrid[row][playerRightCol];
										
										if (tile >= 20) { 
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											
										} else if (tile < 20) { 
											canSteerLeft = true;
											canSteerRight = false;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} 
										break;
									}
								}
							} else {
								// Otherwise the car's row is read from grid B, measured from
								// trackOffsetB.
								int row = (hitZoneY - trackOffsetB) / tileH;

								if (playerLeftX <= screenWidth / 2) {
									switch (missionIndex) {
									case 1:
										tile = trackGridNext[row][playerLeftCol];
										
										if (tile >= 32) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											maxSpeedCap = 12;
										} else if (tile < 32 && tile >= 19) {
											canSteerLeft = false;
											canSteerRight = true;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} else {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = true;
											if (!boostOn) {
												maxSpeedCap = 9;
												if (speed > maxSpeedCap) {
													speed = maxSpeedCap;
												}
											}
										}
										break;
										
									case 2:
										tile = trackGridNext[row][playerLeftCol];
										
										if (tile >= 31) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											maxSpeedCap = 12;
										} else if (tile < 31 && tile >= 10) {
											canSteerLeft = false;
											canSteerRight = true;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} else {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = true;
											if (!boostOn) {
												maxSpeedCap = 9;
												if (speed > maxSpeedCap) {
													speed = maxSpeedCap;
												}
											}
										}
										break;
									case 3:
										tile = trackGridNext[row][playerLeftCol];
										
										if (tile >= 28) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;											
										} else if (tile < 28) {
											canSteerLeft = false;
											canSteerRight = true;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} 
										break;
									case 4:
										tile = trackGridNext[row][playerLeftCol];
										
										if (tile >= 20) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;											
										} else if (tile < 20) {
											canSteerLeft = false;
											canSteerRight = true;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} 
										break;
									}
								} else {
									switch (missionIndex) {
									case 1:
										tile = trackGridNext[row][playerRightCol];
										
										if (tile >= 32) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											maxSpeedCap = 12;
										} else if (tile < 32 && tile >= 19) {
											canSteerLeft = true;
											canSteerRight = false;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} else {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = true;
											if (!boostOn) {
												maxSpeedCap = 9;
												if (speed > maxSpeedCap) {
													speed = maxSpeedCap;
												}
											}
										}
										break;
									case 2:
										tile = trackGridNext[row][playerRightCol];
										
										if (tile >= 31) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;
											maxSpeedCap = 12;
										} else if (tile < 31 && tile >= 10) {
											canSteerLeft = true;
											canSteerRight = false;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} else {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = true;
											if (!boostOn) {
												maxSpeedCap = 9;
												if (speed > maxSpeedCap) {
													speed = maxSpeedCap;
												}
											}
										}
										break;
									case 3:
										tile = trackGridNext[row][playerRightCol];
										
										if (tile >= 28) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;											
										} else if (tile < 28) {
											canSteerLeft = true;
											canSteerRight = false;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} 
										break;
									case 4:
										tile = trackGridNext[row][playerRightCol];
										
										if (tile >= 20) {
											canSteerLeft = true;
											canSteerRight = true;
											canFire = true;
											canMove = true;
											hazardOn = false;											
										} else if (tile < 20) {
											canSteerLeft = true;
											canSteerRight = false;
											canFire = false;
											canMove = true;
											speed = 0;
											hazardOn = false;
											if (boostOn) {
												boostOn = false;
												boostAnim = 1;
												boostTimer = 0;
												boostFrame = 1;
											}
										} 
										break;
									}
								}
							}
							break;
						} 

						break;
					}

					// Input runs after the update, so a key acts on this frame's state;
					// keyCooldown is counted down right after.
					if (keyDown) {
						handleKey();
					}

					if (keyCooldown > 0) {
						keyCooldown--;
					}

					// frameCount wraps from 9999 to 0.
					if (frameCount < 9999) {
						frameCount++;
					} else {
						frameCount = 0;
					}
					// repaint plus serviceRepaints makes GameCanvas paint the off-screen buffer
					// before the 10 ms sleep.
					repaint();
					serviceRepaints();
					Thread.sleep(10);
				}
			}
		} catch (InterruptedException e) {
			// 线程被中断
		}
		// Reached once the loop ends, which hands shutdown to the MIDlet.
		midlet.exitApp();
	}

	/**
	 * Runs on the UI thread. Only the newest key is kept, so pressing a second key replaces the
	 * first.
	 */
	public final void keyPressed(int keyCode) {
		keyDown = true;
		lastKey = keyCode;
	}

	/**
	 * Any release stops repeating, even if another key is still held.
	 */
	public final void keyReleased(int keyCode) {
		keyDown = false;
	}

	/**
	 * Called once per frame while a key is held. Each state reads lastKey as a raw code, and most
	 * branches act only when keyCooldown is 0 and then set a new cooldown.
	 */
	private final void handleKey() {

			switch (gameState) {

			case 2: 

				if (keyCooldown == 0) {
					switch (lastKey) {
					case 2: // LEFT
					case 52:
						keyCooldown = 10;
						leftPressed = true;
						// Left wraps from mission 1 to the highest unlocked mission, and right
						// wraps from the highest unlocked back to 1. Example with unlockedLevel 3:
						// right from mission 3 gives 1, and left from mission 1 gives 3.
						if (missionIndex < 2) {
							missionIndex = unlockedLevel;
						} else {
							missionIndex--;
						}
						break;
					case 5: // RIGHT
					case 54:
						keyCooldown = 10;
						rightPressed = true;
						if (missionIndex > unlockedLevel - 1) {
							missionIndex = 1;
						} else {
							missionIndex++;
						}
						break;
					case 20:
					case 21:
					case 53:
						keyCooldown = 8;
						// Starting the race sets needsLoad so the next render runs loadImages; the
						// picker art is dropped.
						needsLoad = true;
						gameState = 3;
						roundImage = null;
						nivImage = null;
						roundEnemyImage = null;
						break;

					case 22:
						keyCooldown = 8;
						needsLoad = true;
						// Back to the menu, which reloads its own images.
						gameState = stateMenu;
						roundImage = null;
						nivImage = null;
						roundEnemyImage = null;
						break;
					}
				}
				break;

			case 3: // racing


				if (keyCooldown == 0) {

					// On the game-over screen only keys 21 and 22 do anything.
					if (phase == 2) {
						
						switch (lastKey) {

						case 21:
							keyCooldown = 15;

							// Quit: empty all lists, return to the menu and release the race
							// images.
							if (items.size() != 0) {
								items.removeAllElements();
							}

							if (obstacles.size() != 0) {
								obstacles.removeAllElements();
							}

							if (missiles.size() != 0) {
								missiles.removeAllElements();
							}

							needsLoad = true;

							gameState = stateMenu;

							releaseImages();
							break;

						case 22:
							keyCooldown = 15;
							// Retry: gameState stays 3, and needsLoad makes loadImages restart the
							// same mission from the intro.
							needsLoad = true;
							releaseImages();
							break;
						}
					} else {
						
						switch (lastKey) {
						
						case 1: // up
						case 50:
							// The up key is gated by canFire. It raises speed by 1 up to
							// maxSpeedCap: 12 on road, 11 after a kind 2 missile, 9 on rough tiles.
							if (canFire) {
								keyCooldown = 1;
								if (speed < maxSpeedCap) {
									speed++;
								}
							}
							break;
						
						case 2: // left
						case 52:
							if (canSteerLeft) {
								// A cooldown of 0 lets the step repeat on every frame while the
								// key is held, 5 pixels each time.
								keyCooldown = 0;
								playerLeftX -= 5;
							}
							break;
						
						case 5: // right
						case 54:
							if (canSteerRight) {
								keyCooldown = 0;
								playerLeftX += 5;
							}
							
							break;
						
						case 6: // down
						case 56:
							// The down key is ignored while boosting, so the boost speed holds.
							if (!boostOn && canMove) {
								keyCooldown = 0;
								if (speed > 0) {
									speed--;
								}
							}
							
							break;
						
						case 21:
							keyCooldown = 15;
							// Pausing freezes the race, because run() has no update step for
							// statePause.
							gameState = statePause;
							pauseCursor = 0;
							break;
						
						case 51: 
							// Boost stores the current speed in savedSpeed and jumps to 15, above
							// every maxSpeedCap. boostReady stays 0 until a kind 5 item refills it.
							if (canAccelerate) {
								keyCooldown = 3;
								if (boostReady == 1 && !boostOn) {
									boostReady = 0;
									savedSpeed = speed;
									speed = 15;
									boostOn = true;
								}
							}
							break;

						case 53:
							// Key 53 skips the intro in phase 0. While driving it puts the car
							// back at x 64, the middle of the screen, and stops it.
							if (phase == 0) {
								phase = 3;
								canAccelerate = true;
								canSteerRight = true;
								canSteerLeft = true;
								canMove = true;
								canFire = true;
							} else {
							
								keyCooldown = 5;
								playerLeftX = 64;
								speed = 0;
						
							}
							
							break;

						}
					}
				}
				break;

			case stateMenu: 

				switch (menuPage) {
				case 0:

					if (keyCooldown == 0) {
						switch (lastKey) {
						case 1: // 上
						case 50:
							keyCooldown = 15;
							// Up and down wrap through the four entries.
							if (menuIndex == 0) {
								menuIndex = 3;
							} else {
								menuIndex--;
							}
							break;

						case 6: // 下
						case 56:
							keyCooldown = 15;
							if (menuIndex == 3) {
								menuIndex = 0;
							} else {
								menuIndex++;
							}

							break;

						case 20:
						case 21:
						case 53: 
							keyCooldown = 15;
							switch (menuIndex) {
							case optionNew:
								// New Game opens the picker; the menu art is dropped and menuIndex
								// goes back to the first entry.
								needsLoad = true;
								gameState = 2;
								menuPage = 0;
								menuIndex = 0;
								menuBackImage = null;
								menuButtonImage = null;
								menuBgImage = null;
								break;
							case optionHelp:
								menuPage = 1;
								break;
							case optionAbout:
								menuPage = 2;
								break;
							case 3:
								// EXIT sets exitRequested, and run() then ends its loop and calls
								// exitApp.
								System.gc();
								exitRequested = true;
								break;

							}
							break;
						}
					}
					break;

				case 1:
					if (keyCooldown == 0) {
						switch (lastKey) {
						case 1: // 上/左
						case 2:
						case 50:
						case 52:
							keyCooldown = 15;
							// Help pages wrap between 0 and 6.
							if (helpPage <= 0) {
								helpPage = 6;
							} else {
								helpPage--;
							}
							break;
						case 5: // 右/下
						case 6:
						case 54:
						case 56:
							keyCooldown = 15;
							if (helpPage >= 6) {
								helpPage = 0;
							} else {
								helpPage++;
							}
							break;
						case 22:
							// Key 22 returns to the main list without resetting helpPage.
							keyCooldown = 8;
							menuPage = 0;
							break;
						}
					}
					break;
				case 2:
					if (keyCooldown == 0) {
						switch (lastKey) {
						case 1: // 上/左
						case 2:
						case 50:
						case 52:
							keyCooldown = 15;
							// About pages wrap between 0 and 1.
							if (helpPage <= 0) {
								helpPage = 1;
							} else {
								helpPage--;
							}
							break;
						case 5: // 右/下
						case 6:
						case 54:
						case 56:
							keyCooldown = 15;
							if (helpPage >= 1) {
								helpPage = 0;
							} else {
								helpPage++;
							}
							break;
						case 22:
							keyCooldown = 8;
							menuPage = 0;
							break;
						}
					}
					break;
				}
				break;

			case statePause: // 暂停

				if (keyCooldown == 0) {

					if (!showHelp) {
						switch (lastKey) {
						case 1: // UP
						case 50:
							keyCooldown = 15;
							// The pause cursor stops at 0 and 2 rather than wrapping.
							if (pauseCursor > 0) {
								pauseCursor--;
							} else {
								pauseCursor = 0;
							}
							break;

						case 6: // DOWN
						case 56:
							keyCooldown = 15;
							if (pauseCursor < 2) {
								pauseCursor++;
							} else {
								pauseCursor = 2;
							}
							break;

						case 20:
						case 21:
						case 53:
							keyCooldown = 15;
							switch (pauseCursor) {
							case 0:
								// RESUME returns to state 3 with every race value as it was left.
								gameState = 3;
								break;
							case 1:
								showHelp = true;
								break;
							case 2:

								// EXIT empties the lists and drops the race images and the pause
								// cursor; the menu loads its own images.
								if (items.size() != 0) {
									items.removeAllElements();
								}

								if (obstacles.size() != 0) {
									obstacles.removeAllElements();
								}

								if (missiles.size() != 0) {
									missiles.removeAllElements();
								}

								pauseImage = null;

								needsLoad = true;

								gameState = stateMenu;

								releaseImages();
								break;
							}
							break;
						case 22:
							// Key 22 also resumes the race.
							keyCooldown = 3;
							gameState = 3;
							break;
						}
					} else {

						// While help is shown, the keys page through it, and key 22 hides it and
						// returns to the pause list.
						switch (lastKey) {
						case 1: // 上/左
						case 2:
						case 50:
						case 52:
							keyCooldown = 15;
							if (helpPage <= 0) {
								helpPage = 6;
							} else {
								helpPage--;
							}
							break;
						case 5: // 右/下
						case 6:
						case 54:
						case 56:
							keyCooldown = 15;
							if (helpPage >= 6) {
								helpPage = 0;
							} else {
								helpPage++;
							}
							break;
						case 22:
							keyCooldown = 5;
							showHelp = false;
							break;
						}
					}
				}
				break;
			}
	}	 

}
