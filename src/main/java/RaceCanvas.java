/*
 * Runs one race of a 3D driving game on an M3G canvas. loadRace builds the scene from the track,
 * car, rival, flame, font and HUD resources, and each paint call advances the whole simulation by
 * one frame before rendering it. The player's position is tested against per-track left and right
 * boundary polylines through a waypoint index that walks along them, and checkpoint tables drive
 * the turn arrows and a progress figure. The rival follows the track's centre polyline and eases
 * around marked corners; collisions with it or with the boundaries add damage up to a limit. The
 * key handlers only set flags such as accelerating, braking, steering and pause, which the next
 * paint reads, while the Drift and SaveStore singletons carry mode, track and career progress in
 * and out.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

/**
 * All state sits in package-visible fields of one instance. The constructor must finish loadRace
 * before paint runs, because paint dereferences the meshes, textures and track tables that
 * loadRace creates. Scratch objects such as matrix, tempTransformA and tempTransformB are reused
 * every frame instead of being allocated.
 */
public final class RaceCanvas extends Canvas {
   /**
    * Additive alpha blending, shared by both exhaust-flame meshes through flameAppearance.
    */
   CompositingMode blendMode;
   /**
    * Height taken from both carZ and carHeight when entering the in-car view and given back on
    * leaving it. The car group sits at carZ - carHeight, so that value is unchanged and only the
    * camera moves down.
    */
   float inCarDrop = 1.0F;
   /**
    * Stays true unless, in race mode, the rival crosses the finish coordinate while the player has
    * not yet finished. The career progression, the finish menu and onRaceEnd all read it to decide
    * whether play advances.
    */
   boolean canContinue = true;
   /**
    * Top-left corner of the speedometer image, in coordinates already shifted by the
    * graphics.translate call in paint. The boost arcs are centred on hudX + 41, hudY + 33.
    */
   int hudX = 101;
   int hudY = 161;
   /**
    * Vertical offset added to the y of the pause and finish panels and of their frames.
    */
   int overlayOffset;
   /**
    * Cursor row in the two-entry finish menu. The up and down keys toggle it between 0 and 1, and
    * the select key acts on it.
    */
   int finishIndex;
   /**
    * Rival group transform captured at the end of loadRace. placeRivalOnTrack restores it first so
    * that repeated placements do not stack their rotations.
    */
   Transform savedTransform = new Transform();
   /**
    * Counts collisions with the boundaries and with the rival. Reaching maxDamage ends the race
    * through the pause overlay.
    */
   int damageCount;
   /**
    * Collision limit: 4 while career counter slot 11 is below 3, and 3 from then on, in both race
    * types.
    */
   int maxDamage;
   Random random = new Random();
   /**
    * Target time split into minute tens, minute units, second tens, second units, tenths and
    * hundredths for the HUD.
    */
   int[] bestTimeDigits = new int[6];
   /**
    * Weight of the slip term in the high-speed movement formula. Whatever car is selected,
    * loadRace ends by setting it to 0.01.
    */
   float gripFactor = 1.0F;
   /**
    * Start and finish arch meshes, each taken from its own load of arc.m3g so that both can be
    * children of the track world.
    */
   Mesh arcMeshA;
   Mesh arcMeshB;
   /**
    * Body mesh of the rival car, retextured from the image that matches the chosen rival.
    */
   Mesh rivalBodyMesh;
   /**
    * Target time in milliseconds, read from time.txt for the current stage.
    */
   long timeMillis;
   long bestTimeMillis;
   /**
    * True while the camera sits inside the car. The car and wheel meshes are hidden, and the
    * cockpit image with small gauges replaces the external speedometer.
    */
   boolean inCarView;
   /**
    * Time-trial route state of the rival. paint flips it each time the player passes the rival,
    * and while it is false the rival update runs its forward branch even though the player's
    * forwardTrack is false.
    */
   boolean routeForward = true;
   /**
    * Set when damage reaches the limit. The pause overlay then shows the end-of-race menu, and the
    * pause key stops toggling.
    */
   boolean raceOver = false;
   /**
    * Panel backdrop image. It exists only to size and fill overlayPixels once.
    */
   Image overlayImage;
   Image damageImage;
   Image timeImage;
   Image incarImage;
   Image roundImage;
   /**
    * Frames the pause overlay has been shown. It restarts at 0 on every press of the pause key.
    */
   int menuTicks;
   /**
    * Replaced by the loaded track world in loadRace. The constructor adds the ambient light after
    * that call, so the light ends up in the track world.
    */
   World world = new World();
   /**
    * Temporary holder for arc.m3g, kept only until its arch mesh has been detached.
    */
   World arcWorld;
   /**
    * Intro camera angle in degrees. Each intro frame adds a tenth of its current value.
    */
   float introAngle = 3.0F;
   /**
    * Running sum, in degrees, of the yaw turns that paint applies to the camera.
    */
   float totalYaw;
   /**
    * Added to carHeading wherever the camera position is computed. The reverse switch changes
    * heading by +180 and this offset by -180, so the camera stays where it was.
    */
   float cameraYawOffset;
   /**
    * Cosine used to weight slip at high speed, floored at 0.
    */
   float slipCos;
   /**
    * Grows by 0.4 for every frame of body roll while a steering key is held.
    */
   float skidAccum;
   /**
    * Length of the combined velocity in the high-speed movement branch, used to rescale the slip
    * term there.
    */
   float resultantSpeed;
   /**
    * Body tilt about the model's X axis. paint eases it back toward 0 by 1 degree per frame while
    * no steering key is held.
    */
   float bodyTilt;
   /**
    * Current pitch of the car body in degrees. paint keeps it between -3 and 1 in steps of 0.5.
    */
   float bodyPitch;
   /**
    * Unit heading vector, snapshotted when a steering key goes down and reset to zero when the key
    * is released.
    */
   float steerStartX;
   float steerStartY;
   /**
    * Body roll in degrees, built up while steering and unwound by up to 4 degrees per frame once
    * both steering keys are up.
    */
   float bodyRoll;
   /**
    * Which of the four rotated wheel textures is shown. It cycles 0 to 3 every frame while the car
    * moves.
    */
   int textureIndex;
   /**
    * Whole seconds since the race start, with paused time removed.
    */
   int elapsedSeconds;
   /**
    * Lap number, written into lapDisplay[0] as a digit code every frame.
    */
   int currentLap = 1;
   /**
    * Seconds rendered into the minute and second slots of lapTimeText.
    */
   int bestTimeSeconds = 0;
   int fps;
   /**
    * Pause menu cursor. It runs 0 to 4 in the normal menu, 1 to 2 in the time-trial end menu, and
    * is forced to 2 in the race end menu.
    */
   int pauseMenuIndex;
   int nowMillis;
   /**
    * Total milliseconds spent paused, subtracted from the race clock. It is reset to 0 when the
    * countdown hands over to racing.
    */
   int pausedTotalMillis;
   /**
    * Time the current pause began. On resume, the difference is added to pausedTotalMillis.
    */
   int pauseStartMillis;
   int resumeMillis;
   private Graphics3D graphics3D;
   private Light light;
   private Background background = new Background();
   private Camera camera = new Camera();
   /**
    * Boost meter counted in steps of 2. It rises by 2 per boosted frame up to 44, which ends the
    * boost, and falls by 2 every fifth frame that is neither paused nor finishing.
    */
   int boostFrames;
   /**
    * Frame counter from 0 to 4 that paces how fast the boost meter drains back.
    */
   int boostRecharge;
   /**
    * Time of the previous paint, used for the frames-per-second figure.
    */
   int lastFrameMillis;
   /**
    * Time the countdown handed over to racing. The on-screen clock counts from here.
    */
   int raceStartMillis;
   /**
    * Index of the flame texture shown next, cycling 0 to 2.
    */
   int flameIndex;
   /**
    * Current gear, from 1 to gearCount. paint chooses it from rpm and holds it at 1 before the
    * start.
    */
   int gear;
   /**
    * Divisor used once in the constructor to derive rpmFactor.
    */
   int rpmScale;
   int gearCount;
   /**
    * Engine speed, recomputed every frame from speed, gear and the pre-start rev boost. The gear
    * choice reads the previous frame's value.
    */
   int rpm;
   /**
    * Forward speed in world units per frame. The HUD shows it multiplied by 40.
    */
   float speed;
   float rpmFactor;
   /**
    * Unit vector of heading plus steer angle, rebuilt at the top of each paint. loadRace briefly
    * uses both fields to hold the start position.
    */
   double moveDirX;
   double moveDirY;
   /**
    * Cosine and sine of carHeading alone, rebuilt each frame for the checks that ignore steering.
    */
   double facingCos;
   double facingSin;
   /**
    * Peak acceleration per frame at standstill. computeAcceleration scales it down linearly to 0
    * at maxSpeed.
    */
   float baseAccel;
   /**
    * Acceleration applied this frame. computeAcceleration recomputes it from speed on every
    * driving frame, so the per-car start value only matters before that.
    */
   float accelRate;
   /**
    * Top speed of the selected car, from 4 to 6 world units per frame.
    */
   float maxSpeed;
   float carX;
   float carY;
   float carZ;
   /**
    * Car heading in degrees. 0 points along +X and 90 along +Y, as the cos and sin uses throughout
    * show.
    */
   float carHeading;
   /**
    * +1 or -1 for the held steering key. The key mapping is mirrored in reverse gear.
    */
   float steerDirection;
   /**
    * Heading change per frame in degrees. It grows while a steering key is held and decays toward
    * 0 once both are released.
    */
   float steerAngle;
   /**
    * Lag between the car heading and the camera heading in degrees. The camera sits at angle
    * carHeading + cameraYawOffset - wheelAngle, and paint eases this lag back to 0.
    */
   float wheelAngle;
   /**
    * Distance from the camera to the car; 0 in the in-car view.
    */
   float cameraDistance;
   /**
    * Added to the base camera distance of 5 units.
    */
   float cameraHeightOffset;
   /**
    * Offset between carZ, where the camera sits, and the model, which is placed at carZ -
    * carHeight.
    */
   float carHeight;
   /**
    * Yaw step of plus or minus 5 degrees, applied each frame while cameraSnap is set.
    */
   float snapStep;
   /**
    * Cosine and sine of the rpm needle angle, used to build the needle triangles.
    */
   float needleCos;
   float needleSin;
   float needleAngle;
   /**
    * Scratch array that receives the camera's translation during setup.
    */
   float[] cameraTranslation;
   /**
    * Set by the brake key at a standstill. Heading turns by 180 degrees, so the forward-motion
    * code moves the car the other way, capped at 0.5 per frame.
    */
   boolean reverseGear;
   boolean rivalFrozen;
   /**
    * Recomputed every frame as the inverse of pauseShown; it gates all of the driving physics in
    * paint.
    */
   boolean controlEnabled;
   boolean freeDrive;
   /**
    * True while that side's steering key is up. paint steers while either flag is false and
    * straightens the car and camera when both are true.
    */
   boolean steerRightIdle;
   boolean steerLeftIdle;
   /**
    * True while the boost key is held and the meter still has room.
    */
   boolean boostActive;
   /**
    * Forces one full-screen fill on the first paint, and keeps the rpm needle hidden until that
    * fill has run.
    */
   boolean needsClear;
   boolean braking;
   boolean accelerating;
   /**
    * Drives the flame texture animation and is also set on every gear change. A rival collision
    * while it is set cuts the player's speed to a tenth.
    */
   boolean flameVisible;
   /**
    * Cleared by the first throttle or reverse input. The throttle key's start condition reads it.
    */
   boolean idleStart;
   boolean wallContact;
   /**
    * Set while the steer angle has the same sign as the held key. A later opposite sign then
    * triggers one camera snap.
    */
   boolean counterSteerArmed;
   /**
    * While true, paint swings the camera by snapStep each frame instead of easing it with the
    * steer angle.
    */
   boolean cameraSnap;
   World carWorld;
   World flameWorld;
   Mesh wheelMesh;
   Mesh ghostMesh;
   Mesh carMesh;
   Mesh flameMeshB;
   Mesh flameMeshA;
   Mesh skidMesh;
   Appearance appearance;
   Appearance wheelAppearance;
   Appearance flameAppearance;
   PolygonMode polygonMode;
   Texture2D carTexture;
   Image2D carImage2D;
   /**
    * Hundreds, tens and units of the displayed speed.
    */
   int[] speedDigits;
   /**
    * Three flame frames and four wheel frames; paint cycles through them on the shared
    * appearances.
    */
   Texture2D[] flameTextures;
   Texture2D[] wheelTextures;
   /**
    * Scratch slot used once to wrap the track HUD image for the background.
    */
   Image2D[] hudImages2D;
   /**
    * Countdown frames in display order, picked by countdownTicks / 20 - 1.
    */
   Image[] countdownImages;
   Image[] speedDigitImages;
   Image[] titleLetterImages;
   Image[] letterImages;
   Image[] timeDigitImages;
   Image wheelImage;
   Image wheelSource;
   Image flameSource;
   Image trackHud;
   Image trackImage;
   Image trackBase;
   Image speedImage;
   Image fontImage;
   Image leftArrowImage;
   Image rightArrowImage;
   Graphics overlayGraphics;
   Graphics trackBaseGraphics;
   Graphics trackHudGraphics;
   Group carGroup;
   Group carBodyGroup;
   Group rivalGroup;
   /**
    * Localised strings split from the language file. At most 50 are parsed, and the menus index
    * them directly.
    */
   String[] messages;
   /**
    * Nine target times in milliseconds, stored as text and indexed by 3 × (slot 26 - 1) + slot 7 -
    * 1.
    */
   String[] timeMessages;
   /**
    * Glyph code arrays rendered by drawDigits: the running time, the target time, the lap time,
    * the fps figure and the damage count.
    */
   int[] elapsedDigits;
   int[] lapTimeText;
   int[] elapsedText;
   int[] bestTimeText;
   int[] fpsText;
   int[] damageText;
   /**
    * Checkpoint positions for each track. The player advances checkIndex on coming within
    * sqrt(350) ≈ 18.7 units of the next one, and checkSign picks which turn arrow shows near it.
    */
   int[] checkX0;
   int[] checkY0;
   int[] checkSign0;
   int[] checkX1;
   int[] checkY1;
   int[] checkSign1;
   int[] checkX2;
   int[] checkY2;
   int[] checkSign2;
   /**
    * Left x of each glyph strip in fonts.png. Strip i spans offsets[i] to offsets[i + 1] on a
    * 16-pixel-high row.
    */
   int[] speedDigitOffsets;
   int[] timeDigitOffsets;
   int[] overlayPixels;
   int[] titleLetterOffsets;
   int[] letterOffsets;
   /**
    * Left boundary polyline of the first track. Entry i pairs with the right boundary's entry i to
    * form the cross-track gate at waypoint i; left and right arrays must have equal lengths.
    */
   int[] leftX0;
   int[] leftY0;
   int[] rightX0;
   int[] rightY0;
   int[] leftX2;
   int[] leftY2;
   int[] rightX2;
   int[] rightY2;
   int[] leftX1;
   int[] leftY1;
   int[] rightX1;
   int[] rightY1;
   /**
    * Centre polyline of the first track, followed point by point by the rival.
    */
   int[] centerX0;
   int[] centerY0;
   /**
    * 1 at every third index marks a corner point. The rival overwrites a marker with its step
    * count the first time it reaches that point, and the new value is kept.
    */
   int[] centerFlags0;
   int[] extraX0;
   int[] extraY0;
   int[] extraFlags0;
   int[] centerX1;
   int[] centerY1;
   int[] centerFlags1;
   int[] extraX1;
   int[] extraY1;
   int[] extraFlags1;
   int[] extraX2;
   int[] extraY2;
   int[] extraFlags2;
   int[] centerX2;
   int[] centerY2;
   int[] centerFlags2;
   /**
    * Per-track tables indexed by trackNumber, filled at the end of loadRace from the numbered
    * arrays above.
    */
   int[][] leftX;
   int[][] leftY;
   int[][] rightX;
   int[][] rightY;
   int[][] centerX;
   int[][] centerY;
   int[][] centerFlags;
   int[][] extraX;
   int[][] extraY;
   int[][] extraFlags;
   int[][] checkX;
   int[][] checkY;
   int[][] checkSign;
   /**
    * Lap code, separator and total as drawDigits codes. Slot 0 is rewritten every frame as
    * currentLap + 100.
    */
   int[] lapDisplay;
   /**
    * Current waypoint on the boundary polylines. The car lies between this waypoint and its next
    * or previous neighbour.
    */
   int trackIndex;
   /**
    * Results of the nearest-point search at load time; paint reuses the distance fields only as
    * resets.
    */
   int nearestRightIndex;
   int nearestLeftIndex;
   int nearestOuterDist;
   int nearestInnerDist;
   /**
    * Frames since the finish was detected. Career bookkeeping runs only when it is 0.
    */
   int finishFrames;
   /**
    * Left edge of the background crop window. shiftScroll keeps it between 2 and 122.
    */
   int scrollX;
   /**
    * 0-based track index for the per-track tables, equal to Drift's track minus 1.
    */
   int trackNumber;
   /**
    * Finish orbit angle in degrees, decreased by 6 per frame.
    */
   int spinAngle;
   /**
    * Extra rpm from revving before the start, up to about 8000, and zero once racing.
    */
   int revBoost;
   /**
    * Boundary points relative to the car, indexed [edge][end]. The two rows hold the ends of the
    * current segment on opposite edges, and are swapped when the car faces the other way so that
    * the sign test in paint still means inside.
    */
   int[][] rayX;
   int[][] rayY;
   /**
    * Neighbours of trackIndex, wrapping around both ends of the polylines.
    */
   int nextIndex;
   int prevIndex;
   /**
    * Centre waypoint the rival last reached. Next and previous neighbours are kept beside it for
    * the two travel directions.
    */
   int rivalIndex;
   int rivalNextIndex;
   /**
    * Waypoints two ahead of or two behind rivalIndex, used as the far end of a corner turn.
    */
   int rivalAheadIndex;
   int rivalPrevIndex;
   int rivalBehindIndex;
   /**
    * Truncated distance used by the rival's step and corner calculations.
    */
   int stepLength;
   int countdownTicks;
   /**
    * Current step within a rival corner turn, from 1 up to the step count stored in centerFlags.
    */
   int stepCount;
   /**
    * Index of the checkpoint being approached.
    */
   int checkIndex;
   int checkNextIndex;
   int checkPrevIndex;
   /**
    * Cross products of the rays on each edge; both non-negative means the probe point is inside
    * the track.
    */
   int crossRight;
   int crossLeft;
   /**
    * Set while the throttle key is held before the start; it pumps revBoost.
    */
   boolean revving;
   /**
    * Pause overlay visible. Driving physics stop, and the menu keys act on pauseMenuIndex.
    */
   boolean pauseShown;
   boolean lapTimeDirty;
   /**
    * Set once the finish coordinate is crossed. paint then orbits the camera and shows the finish
    * menu.
    */
   boolean finishing;
   /**
    * True until countdownTicks reaches 100. Resuming from pause restores racing only when this is
    * false.
    */
   boolean countdownActive;
   /**
    * This frame's facing: true when the car points toward higher waypoint indices.
    */
   boolean forwardSide;
   /**
    * Facing found at load time and kept for the race. It chooses which neighbour counts as ahead
    * in the segment, ray and checkpoint logic.
    */
   boolean forwardTrack;
   /**
    * True while the rival is partway through an interpolated corner.
    */
   boolean inCornerTurn;
   /**
    * Set by the rival proximity test and consumed in the same frame.
    */
   boolean wallHit;
   boolean pendingBump;
   /**
    * True in a frame where the probe point fell outside the boundaries.
    */
   boolean offTrack;
   /**
    * Limits the small push-back after a head-on boundary hit to once per contact; it is cleared
    * when the car is back inside.
    */
   boolean slideNudged;
   /**
    * True when the car faces against forwardTrack. The turn arrows are hidden then.
    */
   boolean backwards;
   /**
    * Which turn arrow paint draws this frame.
    */
   boolean showRightArrow;
   boolean showLeftArrow;
   /**
    * Set when a boundary contact counts as glancing and the car was turned away instead of
    * stopped.
    */
   boolean stuckNudge;
   /**
    * True between the end of the countdown and the finish, and cleared while paused.
    */
   boolean racing;
   /**
    * Orientation snapshots of the rival and the player car, as angle and axis.
    */
   float[] rivalOrientation;
   float[] carOrientation;
   /**
    * Rival position in world units, kept in step with rivalGroup's translation.
    */
   float[] rivalPosition;
   float[] secondRivalPosition;
   /**
    * Unit push vector along the player's facing, applied to the rival on contact.
    */
   float[] nudgeVector;
   /**
    * Scratch 4 × 4 row-major matrix for the rival's Z rotations.
    */
   float[] matrix;
   Transform tempTransformA;
   Transform tempTransformB;
   /**
    * How far the camera has sunk during the finish orbit, up to about 0.4.
    */
   float sinkAmount;
   /**
    * Intro frames. It counts down from 30 through 0 to -60 and drives the three camera phases at
    * the end of paint.
    */
   float cameraCountdown;
   /**
    * Cosine and sine of the turn between two direction vectors; shared scratch for placing,
    * steering and nudging the rival.
    */
   float alignCos;
   float sideSlipComponent;
   float normLength;
   /**
    * Vector from the rival to the point it steers toward this frame.
    */
   float targetDx;
   float targetDy;
   float stepNorm;
   /**
    * Rival's previous travel direction; new rotations are measured from it.
    */
   float headingX;
   float secondRivalDirX;
   float headingY;
   float secondRivalDirY;
   float yawDelta;
   /**
    * Distance between the player and the rival this frame.
    */
   float distanceToCar;
   /**
    * Heading change of plus or minus 20 degrees, or 50 at a standstill, applied to the player on
    * hitting the rival from behind.
    */
   float turnDelta;
   /**
    * Rival step per frame. It ramps by rivalAccel up to just past rivalTopSpeed and is cut by 30%
    * each time the player hits it from the front.
    */
   float travelDistance;
   float secondRivalSpeed;
   float projectionX;
   float projectionY;
   float segmentLengthSq;
   float segmentLength;
   float sideDot;
   float sideLength;
   /**
    * Rival ramp-up per frame and speed cap; loadRace sets them per race type.
    */
   float rivalAccel;
   float rivalTopSpeed;
   /**
    * Distance covered along the checkpoint chain, weighted by how well the car faces it.
    */
   float lapProgress;
   float rivalDistance;
   float secondRivalDistance;
   float totalProgress;
   float progressStep;
   float segmentDist;
   /**
    * Speed saved when the pause overlay opens and restored on resume.
    */
   float pausedSpeed;
   /**
    * Cosine of the angle between the rival's heading and the rival-to-player vector. Negative
    * means the player is behind the rival.
    */
   float wallSide;
   /**
    * Stream and buffer reused for every resource read in loadRace.
    */
   InputStream inputStream;
   byte[] byteBuffer;

   /**
    * Sets defaults, then runs loadRace inside a try so that a failed resource still leaves a
    * canvas. The frame timer and the light are set up afterwards, so the light is added to
    * whatever world loadRace left in the world field.
    */
   public RaceCanvas() {
      this.flameIndex = 0;
      this.gear = 1;
      this.rpmScale = 300;
      this.gearCount = 6;
      this.rpm = 700;
      this.speed = 0.0F;
      // Evaluated in int arithmetic before widening: 9000 × 6 / 300 = 180. In first gear, rpm
      // therefore rises by 180 × 40 = 7200 per unit of speed.
      this.rpmFactor = 9000 * this.gearCount / this.rpmScale;
      this.steerAngle = 0.0F;
      this.wheelAngle = 0.0F;
      this.cameraDistance = 3.5F;
      this.cameraHeightOffset = 0.0F;
      this.carHeight = 2.05F;
      this.cameraTranslation = new float[3];
      this.steerRightIdle = true;
      this.steerLeftIdle = true;
      this.needsClear = true;
      this.idleStart = true;
      this.counterSteerArmed = false;
      this.speedDigits = new int[3];
      this.flameTextures = new Texture2D[3];
      this.wheelTextures = new Texture2D[4];
      this.countdownImages = new Image[4];
      this.titleLetterImages = new Image[27];
      this.letterImages = new Image[27];
      this.carGroup = new Group();
      this.carBodyGroup = new Group();
      this.rivalGroup = new Group();
      this.messages = new String[100];
      this.timeMessages = new String[10];
      // Six digits of the running time, before the separators are inserted.
      this.elapsedDigits = new int[]{0, 0, 0, 0, 0, 0};
      this.lapTimeText = new int[]{0, 0, 0, 0, 0, 0};
      // Eight codes: two minute digits, separator, two second digits, separator, two fraction
      // digits.
      this.elapsedText = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
      this.bestTimeText = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
      // The first two slots receive 100 + digit in paint. Slot 0 is set to 0 below 10 fps, which
      // drawDigits draws as a narrow gap.
      this.fpsText = new int[]{0, 0, 6, 16, 19};
      // Damage shown as count, separator and limit; paint fills it every frame.
      this.damageText = new int[]{0, 1, 0};
      this.checkX0 = new int[]{-304, -41, 87, 185, 331, 309, 372, 407, 495, 501, 610, 701, 773, 1199, 1191, 988, 948, 860, 820,
         713, 577};
      this.checkY0 = new int[]{-409, -187, -21, -96, 2, 50, 103, 178, 193, 299, 300, 244, 303, 391, 604, 627, 690, 728, 688,
         914, 957};
      this.checkSign0 = new int[]{1, -1, 1, -1, -1, 1, -1, 1, -1, 1, 1, -1, 1, -1, -1, 1, -1, -1, 1, -1, 1};
      this.checkX1 = new int[]{-428, -382, -233, -176, -192, -378, -423, -366, -405, -370, -7, 96, 246, 488, 451, 244, 241};
      this.checkY1 = new int[]{-1109, -986, -924, -809, -680, -594, -502, -397, -275, -197, -200, -305, -339, -197, 108, 332,
         1379};
      this.checkSign1 = new int[]{-1, 1, -1, -1, -1, 1, 1, -1, 1, 1, 1, -1, -1, -1, -1, 1, -1};
      this.checkX2 = new int[]{-866, -757, -864, -873, -958, -975, -890, -378, -256, -237, -141, 59, 72, 184, 349, 797, 952,
         1051, 1048, 853};
      this.checkY2 = new int[]{-396, -100, 6, 223, 371, 500, 618, 675, 575, 397, 219, 137, 9, -182, -310, -307, -192, -1, 270,
         523};
      this.checkSign2 = new int[]{-1, -1, 1, -1, 1, 1, 1, 1, 1, -1, -1, 1, -1, -1, -1, -1, -1, -1, -1, 1};
      // Strip boundaries of the HUD digit glyphs used for speed and gear.
      this.speedDigitOffsets = new int[]{272, 280, 289, 299, 309, 318, 327, 336, 345, 354, 363, 368, 373, 378, 383, 392, 401, 410, 415,
         427, 437, 446, 458};
      // Strip boundaries of the time digits and separator. drawDigits maps code 100 + n to strip
      // n.
      this.timeDigitOffsets = new int[]{688, 693, 700, 707, 715, 722, 729, 736, 743, 750, 757, 760, 763, 766, 769, 774, 782, 785, 796,
         803, 810, 819};
      // Title letter strips start at x 0; letters for drawDigits use letterOffsets, which start
      // further along the same image.
      this.titleLetterOffsets = new int[]{0, 11, 21, 31, 41, 50, 59, 70, 81, 86, 96, 108, 117, 129, 140, 151, 160, 171, 182, 191, 202, 213,
         224, 239, 250, 263, 272};
      this.letterOffsets = new int[]{493, 502, 509, 516, 523, 530, 536, 544, 551, 554, 560, 568, 575, 584, 591, 599, 606, 614, 621,
         628, 635, 642, 651, 662, 671, 680, 688};
      this.leftX0 = new int[]{-321, -325, -322, -314, -266, -187, -133, -96, -60, -32, -23, -9, 15, 57, 78, 108, 138, 163, 178,
         182, 198, 213, 258, 295, 323, 318, 300, 300, 322, 362, 367, 370, 384, 407, 423, 472, 489, 492, 596, 667,
         689, 702, 711, 737, 777, 798, 827, 860, 923, 995, 1038, 1070, 1125, 1187, 1203, 1215, 1215, 1199, 1185,
         1169, 1005, 965, 947, 937, 907, 875, 863, 858, 836, 785, 730, 722, 721, 713, 671, 565, 542, 544};
      this.leftY0 = new int[]{-507, -476, -438, -405, -326, -255, -230, -218, -193, -163, -150, -131, -75, -24, -13, -8, -11,
         -27, -55, -84, -91, -88, -70, -44, 1, 17, 38, 57, 81, 101, 111, 134, 168, 187, 191, 192, 204, 311, 314,
         285, 261, 256, 257, 300, 318, 315, 303, 298, 312, 351, 352, 359, 386, 395, 409, 461, 520, 579, 596, 608,
         609, 630, 676, 688, 698, 712, 718, 712, 676, 676, 747, 809, 874, 901, 932, 943, 983, 1049};
      this.rightX0 = new int[]{-301, -299, -296, -293, -248, -170, -115, -71, -28, 2, 13, 18, 30, 72, 93, 116, 134, 141, 161,
         164, 190, 227, 313, 326, 349, 331, 318, 322, 327, 374, 386, 390, 404, 414, 424, 482, 507, 587, 596, 644,
         680, 704, 722, 753, 767, 795, 827, 877, 939, 978, 1038, 1099, 1124, 1198, 1218, 1230, 1230, 1215, 1197,
         1170, 1024, 992, 973, 962, 929, 893, 861, 842, 824, 786, 755, 748, 742, 737, 658, 603, 599, 590};
      this.rightY0 = new int[]{-506, -477, -443, -412, -338, -290, -276, -263, -217, -183, -168, -142, -88, -38, -35, -33, -32,
         -42, -69, -93, -113, -140, -98, -54, 18, 31, 41, 52, 63, 82, 107, 139, 166, 171, 175, 174, 192, 211,
         296, 278, 236, 234, 236, 278, 292, 285, 277, 280, 285, 325, 330, 349, 367, 378, 406, 460, 519, 583, 612,
         627, 630, 644, 665, 700, 719, 724, 739, 733, 699, 710, 752, 810, 879, 917, 963, 970, 994, 1049};
      this.leftX2 = new int[]{-1086, -886, -825, -774, -884, -886, -955, -988, -897, -635, -377, -250, -229, -136, 76, 88, 197,
         359, 782, 950, 1037, 1038, 840, 764};
      this.leftY2 = new int[]{-488, -389, -295, -107, 1, 218, 324, 504, 626, 682, 681, 583, 400, 227, 140, 27, -171, -296,
         -296, -180, -9, 265, 527, 747};
      this.rightX2 = new int[]{-1072, -862, -794, -736, -856, -856, -944, -970, -888, -631, -385, -266, -244, -150, 41, 56, 171,
         347, 763, 961, 1054, 1053, 855, 781};
      this.rightY2 = new int[]{-517, -409, -305, -99, 14, 230, 369, 500, 609, 663, 663, 573, 394, 216, 133, 12, -195, -327,
         -326, -188, -10, 270, 534, 752};
      this.leftX1 = new int[]{-611, -440, -393, -243, -188, -205, -278, -389, -440, -385, -387, -427, -377, -4, 101, 242, 478,
         482, 435, 306, 226, 229, 122};
      this.leftY1 = new int[]{-1260, -1102, -977, -915, -809, -689, -635, -602, -498, -423, -352, -277, -178, -187, -292, -325,
         -194, -72, 102, 200, 327, 1366, 1367};
      this.rightX1 = new int[]{-598, -419, -377, -222, -162, -180, -265, -369, -412, -361, -352, -398, -364, -14, 88, 244, 503,
         510, 460, 330, 252, 256, 123};
      this.rightY1 = new int[]{-1274, -1116, -996, -936, -813, -675, -612, -584, -498, -432, -345, -275, -206, -210, -318, -353,
         -207, -72, 117, 215, 336, 1392, 1391};
      this.centerX0 = new int[]{-308, -302, -297, -266, -231, -181, -129, -67, -19, 6, 44, 101, 153, 171, 190, 220, 284, 310,
         327, 332, 332, 316, 308, 318, 350, 365, 383, 381, 392, 411, 448, 473, 497, 502, 500, 500, 517, 598, 650,
         665, 687, 708, 728, 752, 778, 800, 831, 877, 926, 981, 1002, 1038, 1081, 1105, 1118, 1138, 1163, 1186,
         1200, 1213, 1224, 1227, 1222, 1216, 1195, 1169, 1131, 1011, 978, 970, 956, 945, 922, 873, 854, 845, 840,
         827, 800, 748, 729, 734, 734, 712, 673, 586, 558, 555, 555};
      this.centerY0 = new int[]{-504, -408, -379, -345, -301, -258, -241, -217, -172, -125, -50, -14, -35, -84, -105, -100, -72,
         -56, -26, 3, 25, 29, 51, 70, 77, 89, 105, 128, 163, 183, 183, 181, 187, 211, 287, 301, 304, 301, 287,
         271, 247, 238, 255, 291, 306, 298, 286, 286, 299, 333, 345, 341, 351, 358, 373, 381, 383, 381, 387, 400,
         435, 518, 549, 570, 606, 624, 623, 622, 630, 651, 685, 701, 710, 726, 730, 722, 699, 685, 690, 746, 800,
         837, 890, 922, 945, 953, 965, 996, 1047};
      this.centerFlags0 = new int[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
         1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0,
         0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0};
      this.extraX0 = new int[]{-320, -300, -297, -302, -327, -326, -321, -265, -260, -246, -193, -170, -157, -136, -136, -139,
         -154, -158, -167, -216, -234, -198, -117, -76, -62, -20, -18, -20, -35, -37, -34, -14, -14, 2, 10, 30,
         36, 40, 43, 46, 92, 97, 96, 41, 37, 12, -291, -325};
      this.extraY0 = new int[]{-566, -419, -405, -388, -247, -236, -225, -81, -71, -60, -10, 0, -31, -109, -120, -133, -214,
         -227, -238, -294, -328, -350, -380, -384, -350, -209, -196, -183, -103, -94, -77, 48, 81, 85, 85, 88,
         60, -22, -34, -44, -143, -157, -166, -418, -452, -464, -609, -612};
      this.extraFlags0 = new int[]{0, 0, 2, 0, 0, 3, 0, 0, 3, 0, 0, 12, 0, 0, 30, 0, 0, 2, 0, 0, 11, 0, 0, 9, 0, 0, 2, 0, 0, 2, 0,
         0, 9, 0, 0, 9, 0, 0, 2, 0, 0, 3, 0, 0, 7, 0, 0, 7};
      this.centerX1 = new int[]{-603, -457, -425, -418, -395, -386, -356, -256, -230, -218, -183, -172, -174, -189, -193, -206,
         -250, -269, -289, -362, -377, -386, -427, -423, -416, -382, -369, -370, -366, -365, -370, -400, -407,
         -404, -378, -370, -353, -23, -7, 7, 84, 95, 108, 222, 242, 256, 473, 490, 491, 495, 496, 490, 454, 447,
         432, 330, 320, 311, 248, 238, 238, 242, 244, 220, 130};
      this.centerY1 = new int[]{-1261, -1135, -1111, -1087, -1014, -986, -973, -934, -927, -902, -835, -810, -790, -695, -683,
         -669, -638, -624, -620, -600, -591, -577, -514, -500, -488, -441, -428, -414, -366, -348, -335, -292,
         -276, -257, -207, -196, -194, -196, -198, -212, -293, -305, -309, -337, -341, -334, -211, -201, -181,
         -94, -70, -50, 90, 107, 121, 197, 208, 222, 318, 331, 353, 1349, 1378, 1381, 1375};
      this.centerFlags1 = new int[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
         1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0};
      this.extraX1 = new int[]{40, -17, -18, -19, -24, -24, -31, -175, -179, -177, -161, -159, -151, -61, -54, -43, 267, 293,
         293, 299, 303, 322, 527, 547, 548, 559, 559, 553, 376, 370, 384, 468, 476, 474, 469, 467, 460, 404, 397,
         388, 272, 265, 257, 131, 124, 119, 81, 76, 68, 60, 45};
      this.extraY1 = new int[]{-326, -77, -66, -55, 248, 256, 263, 422, 429, 444, 557, 563, 570, 631, 634, 635, 634, 637, 621,
         495, 480, 478, 473, 471, 457, 289, 282, 275, 87, 73, 61, -18, -26, -37, -107, -115, -121, -176, -180,
         -181, -173, -172, -177, -271, -275, -283, -345, -354, -354, -354, -350};
      this.extraFlags1 = new int[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
         1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1};
      this.extraX2 = new int[]{-529, -608, -616, -634, -752, -772, -781, -875, -877, -873, -788, -784, -771, -569, -552, -540,
         -390, -381, -370, -144, -133, -128, -25, -19, -19, -17, -16, -39, -234, -249, -264, -517, -525};
      this.extraY2 = new int[]{257, 485, 495, 487, 453, 446, 462, 785, 796, 809, 1018, 1030, 1037, 1123, 1131, 1122, 869, 856,
         847, 674, 666, 654, 348, 337, 323, 0, -16, -26, -75, -79, -69, 238, 245};
      this.extraFlags2 = new int[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
         1};
      this.centerX2 = new int[]{-1074, -911, -866, -856, -820, -802, -794, -752, -747, -767, -853, -870, -873, -870, -866, -885,
         -941, -953, -956, -975, -978, -965, -906, -892, -870, -654, -633, -611, -402, -381, -366, -273, -255,
         -254, -238, -234, -226, -154, -141, -122, 33, 54, 59, 66, 75, 82, 171, 188, 207, 332, 354, 375, 740,
         774, 790, 941, 958, 964, 1039, 1049, 1048, 1048, 1048, 1038, 861, 849, 843, 774};
      this.centerY2 = new int[]{-502, -421, -404, -385, -328, -304, -272, -133, -103, -86, -18, 5, 33, 196, 224, 249, 330, 350,
         370, 476, 501, 519, 602, 617, 624, 668, 672, 673, 674, 673, 665, 591, 579, 563, 413, 397, 383, 243, 222,
         213, 147, 139, 119, 53, 19, 2, -159, -180, -198, -297, -312, -312, -313, -315, -302, -196, -184, -169,
         -27, -9, 7, 250, 266, 281, 514, 530, 546, 746};
      this.centerFlags2 = new int[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0,
         1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0,
         0};
      this.leftX = new int[3][];
      this.leftY = new int[3][];
      this.rightX = new int[3][];
      this.rightY = new int[3][];
      this.centerX = new int[3][];
      this.centerY = new int[3][];
      this.centerFlags = new int[3][];
      this.extraX = new int[3][];
      this.extraY = new int[3][];
      this.extraFlags = new int[3][];
      this.checkX = new int[3][];
      this.checkY = new int[3][];
      this.checkSign = new int[3][];
      // The total in slot 2 is code 102.
      this.lapDisplay = new int[]{100, 113, 102};
      // Starts outside the 2 to 122 range shiftScroll keeps. The first call moves it to 125 for a
      // positive turn, or to 2 for a negative one.
      this.scrollX = 127;
      // Two edges, each with two ends.
      this.rayX = new int[2][2];
      this.rayY = new int[2][2];
      this.countdownActive = true;
      this.rivalOrientation = new float[4];
      this.carOrientation = new float[4];
      this.rivalPosition = new float[3];
      this.secondRivalPosition = new float[3];
      this.nudgeVector = new float[3];
      this.matrix = new float[16];
      this.tempTransformA = new Transform();
      this.tempTransformB = new Transform();
      // Length of the first intro phase in frames.
      this.cameraCountdown = 30.0F;
      this.travelDistance = 0.0F;
      this.secondRivalSpeed = 0.0F;
      // Full screen, so getWidth and getHeight cover the display. 3D rendering itself uses a fixed
      // 240 × 320 viewport.
      this.setFullScreenMode(true);

      try {
         this.loadRace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Seeds the frame timer so the first fps figure measures from construction.
      this.lastFrameMillis = (int)System.currentTimeMillis();
      // One ambient light at intensity 1.9 lights every mesh evenly from all directions.
      this.light = new Light();
      this.light.setColor(16777215);
      this.light.setIntensity(1.9F);
      this.light.setMode(Light.AMBIENT);
      this.world.addChild(this.light);
   }

   private void loadRace() throws Exception {
      // Graphics3D is a singleton; paint binds it to the canvas Graphics every frame.
      this.graphics3D = Graphics3D.getInstance();
      Image.createImage("/res/menu_up665.png");
      // Panel backdrop 160 × 110, the same size drawRGB uses for the pause and finish panels.
      this.overlayImage = Image.createImage(160, 110);
      this.overlayGraphics = this.overlayImage.getGraphics();
      this.overlayGraphics.setColor(0, 0, 0);
      this.overlayGraphics.fillRoundRect(0, 0, 160, 110, 20, 20);
      // Pixel buffer for drawRGB. The scanlength passed there is 160, the image width.
      this.overlayPixels = new int[this.overlayImage.getWidth() * this.overlayImage.getHeight()];
      this.overlayImage.getRGB(this.overlayPixels, 0, this.overlayImage.getWidth(), 0, 0, this.overlayImage.getWidth(), this.overlayImage.getHeight());

      // Every pixel is set to the same ARGB word. paint draws this buffer with processAlpha
      // enabled, so its alpha byte decides how much of the scene shows through.
      for (int i = 0; i < this.overlayImage.getWidth() * this.overlayImage.getHeight(); i++) {
         this.overlayPixels[i] = -1726076350;
      }

      // A quick race writes fixed values into save slots 26 and 7, so the target-time lookup below
      // has defined indices.
      if (Drift.getInstance().quickRaceChosen) {
         SaveStore.getInstance().buffer[26] = 1;
         SaveStore.getInstance().buffer[7] = 2;
      }

      try {
         this.incarImage = Image.createImage("/res/incar.png");
         this.roundImage = Image.createImage("/res/round.png");
         // 55-degree field of view, aspect 3:4 to match the 240 × 320 viewport, near plane 1 and
         // far plane 100 world units.
         this.camera.setPerspective(55.0F, 3.0F / 4.0F, 1.0F, 100.0F);
         // Career mode takes the track from slot 7 and the race type from slot 8, where 0 means
         // race. Every other mode runs track 3 as a time trial.
         if (Drift.getInstance().careerMode) {
            Drift.getInstance().track = SaveStore.getInstance().buffer[7];
            if (SaveStore.getInstance().buffer[8] == 0) {
               Drift.getInstance().timeTrial = false;
            } else {
               Drift.getInstance().timeTrial = true;
            }
         } else {
            Drift.getInstance().track = 3;
            Drift.getInstance().timeTrial = true;
         }

         // Both race types use the same rule: 4 hits allowed before slot 11 reaches 3, and 3
         // after.
         if (Drift.getInstance().timeTrial) {
            if (SaveStore.getInstance().buffer[11] < 3) {
               this.maxDamage = 4;
            } else {
               this.maxDamage = 3;
            }
         } else if (SaveStore.getInstance().buffer[11] < 3) {
            this.maxDamage = 4;
         } else {
            this.maxDamage = 3;
         }

         // Drift's progress counter is stepped once per loading stage.
         Drift.getInstance().progress++;
         if (Drift.getInstance().careerMode) {
            // Loads the model of the selected car. Outside career mode, carBrands[1] is used
            // whatever car is selected.
            this.carWorld = (World)Loader.load("/res/cars/" + Drift.getInstance().carBrands[Drift.getInstance().selectedCar] + ".m3g")[0];
         } else {
            this.carWorld = (World)Loader.load("/res/cars/" + Drift.getInstance().carBrands[1] + ".m3g")[0];
         }

         // User IDs 22 and 12 pick out the wheel mesh and the body mesh inside the car files.
         this.wheelMesh = (Mesh)this.carWorld.find(22);
         this.carMesh = (Mesh)this.carWorld.find(12);
         Drift.getInstance().progress++;
         // Nodes are detached before they are re-parented, because an M3G node may have only one
         // parent and addChild rejects a node that already has one.
         this.carWorld.removeChild(this.carMesh);
         this.carWorld.removeChild(this.wheelMesh);
         this.carBodyGroup.addChild(this.carMesh);
         this.carBodyGroup.addChild(this.wheelMesh);
         this.carGroup.addChild(this.carBodyGroup);
         // A time trial races a fixed rival model and texture with fixed speed values; race mode
         // picks the rival from career progress.
         if (Drift.getInstance().timeTrial) {
            World rivalWorld = (World)Loader.load("/res/cars/niss.m3g")[0];
            this.rivalTopSpeed = 0.4225F;
            this.rivalAccel = 0.14F;
            this.rivalBodyMesh = (Mesh)rivalWorld.find(12);
            rivalWorld.removeChild(this.rivalBodyMesh);
            this.rivalGroup.addChild(this.rivalBodyMesh);
            // These texture resources carry 100 bytes ahead of the image data, so they are read
            // whole and decoded from offset 100.
            this.inputStream = this.getClass().getResourceAsStream("/res/cars/Primeram.png");
            // available() sizes the buffer to the whole resource, and readFully then fills it.
            this.byteBuffer = new byte[this.inputStream.available()];
            new DataInputStream(this.inputStream).readFully(this.byteBuffer);
            this.inputStream.close();
            // the image data follows a 100-byte prefix
            this.trackImage = Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
            this.carImage2D = new Image2D(Image2D.RGB, this.trackImage);
            this.carTexture = new Texture2D(this.carImage2D);
            this.appearance = this.rivalBodyMesh.getAppearance(0);
            this.appearance.setTexture(0, this.carTexture);
            this.rivalBodyMesh.setAppearance(0, this.appearance);
         } else {
            int rivalCar;
            // rivalCar = min(slot 11 / 2, 4), so the rival model changes every two stages: 0 and 1
            // give car 0, and 8 or more give car 4.
            if (SaveStore.getInstance().buffer[11] / 2 > 4) {
               rivalCar = 4;
            } else {
               rivalCar = SaveStore.getInstance().buffer[11] / 2;
            }

            World rivalWorld = (World)Loader.load("/res/cars/" + Drift.getInstance().carBrands[rivalCar] + ".m3g")[0];
            // 0.65 × 260 / 400 = 0.4225, so stage 0 gives 5.5 × 0.4225 ≈ 2.32 units per frame and
            // stage 4 gives 6.5 × 0.4225 ≈ 2.75.
            this.rivalTopSpeed = (5.5F + 0.25F * SaveStore.getInstance().buffer[11]) * 0.65F * 260.0F / 400.0F;
            this.rivalAccel = 0.1F;
            this.rivalBodyMesh = (Mesh)rivalWorld.find(12);
            rivalWorld.removeChild(this.rivalBodyMesh);
            this.rivalGroup.addChild(this.rivalBodyMesh);
            Mesh rivalWheelMesh = (Mesh)rivalWorld.find(22);
            rivalWorld.removeChild(rivalWheelMesh);
            this.rivalGroup.addChild(rivalWheelMesh);
            this.wheelSource = Image.createImage("/res/cars/wheel.png");
            // Transform 0 copies the wheel image unrotated into an RGBA Image2D, so its
            // transparency survives into the texture.
            Texture2D wheelTexture = new Texture2D(
               new Image2D(Image2D.RGBA, Image.createImage(this.wheelSource, 0, 0, this.wheelSource.getWidth(), this.wheelSource.getHeight(), 0))
            );
            Appearance rivalAppearance = rivalWheelMesh.getAppearance(0);
            // Alpha blending lets the transparent parts of the wheel texture show what lies
            // behind.
            CompositingMode rivalBlend = new CompositingMode();
            rivalBlend.setBlending(CompositingMode.ALPHA);
            rivalAppearance.setCompositingMode(rivalBlend);
            rivalAppearance.setTexture(0, wheelTexture);
            rivalWheelMesh.setAppearance(0, rivalAppearance);
            // Each rival index maps to one texture file; rivalCar is already clamped to 0..4.
            if (rivalCar == 0) {
               this.inputStream = this.getClass().getResourceAsStream("/res/cars/Evolutionm.png");
            }

            if (rivalCar == 1) {
               this.inputStream = this.getClass().getResourceAsStream("/res/cars/RX-8m.png");
            }

            if (rivalCar == 2) {
               this.inputStream = this.getClass().getResourceAsStream("/res/cars/veilsidem.png");
            }

            if (rivalCar == 3) {
               this.inputStream = this.getClass().getResourceAsStream("/res/cars/350Zm.png");
            }

            if (rivalCar == 4) {
               this.inputStream = this.getClass().getResourceAsStream("/res/cars/Mustangm.png");
            }

            this.byteBuffer = new byte[this.inputStream.available()];
            new DataInputStream(this.inputStream).readFully(this.byteBuffer);
            this.inputStream.close();
            this.trackImage = Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
            this.carImage2D = new Image2D(Image2D.RGB, this.trackImage);
            this.carTexture = new Texture2D(this.carImage2D);
            this.appearance = this.rivalBodyMesh.getAppearance(0);
            this.appearance.setTexture(0, this.carTexture);
            this.rivalBodyMesh.setAppearance(0, this.appearance);
         }

         // The same mapping for the player's own car, selected by Drift's selectedCar.
         if (Drift.getInstance().selectedCar == 0) {
            this.inputStream = this.getClass().getResourceAsStream("/res/cars/Evolutionm.png");
         }

         if (Drift.getInstance().selectedCar == 1) {
            this.inputStream = this.getClass().getResourceAsStream("/res/cars/RX-8m.png");
         }

         if (Drift.getInstance().selectedCar == 2) {
            this.inputStream = this.getClass().getResourceAsStream("/res/cars/veilsidem.png");
         }

         if (Drift.getInstance().selectedCar == 3) {
            this.inputStream = this.getClass().getResourceAsStream("/res/cars/350Zm.png");
         }

         if (Drift.getInstance().selectedCar == 4) {
            this.inputStream = this.getClass().getResourceAsStream("/res/cars/Mustangm.png");
         }

         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         this.trackImage = Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         this.carImage2D = new Image2D(Image2D.RGB, this.trackImage);
         this.carTexture = new Texture2D(this.carImage2D);
         this.appearance = this.carMesh.getAppearance(0);
         this.appearance.setTexture(0, this.carTexture);
         this.carMesh.setAppearance(0, this.appearance);
         // far.m3g supplies the skid-mark mesh. It goes into carBodyGroup, so it follows the car's
         // position and body motion.
         World farWorld = (World)Loader.load("/res/far.m3g")[0];
         this.skidMesh = (Mesh)farWorld.find(12);
         farWorld.removeChild(this.skidMesh);
         this.carBodyGroup.addChild(this.skidMesh);
         CompositingMode skidBlend = new CompositingMode();
         skidBlend.setBlending(CompositingMode.ALPHA);
         Appearance skidAppearance = this.skidMesh.getAppearance(0);
         skidAppearance.setCompositingMode(skidBlend);
         skidAppearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGBA, Image.createImage("/res/trace.png"))));
         this.skidMesh.setAppearance(0, skidAppearance);
         // Positioned, turned and stretched 16 times along local Y in model units. It starts
         // hidden; paint shows it while braking above speed 0.2, and keyPressed shows it when
         // steering above speed 2.
         this.skidMesh.setTranslation(115.0F, 0.0F, 3.0F);
         this.skidMesh.setOrientation(90.0F, 0.0F, 0.0F, -1.0F);
         this.skidMesh.setScale(2.0F, 16.0F, 2.0F);
         this.skidMesh.setRenderingEnable(false);
         Drift.getInstance().progress++;
         // Four copies of the wheel image, rotated by the MIDP Sprite transforms 0, 5, 3 and 6 (0,
         // 90, 180 and 270 degrees). Cycling them in paint makes the wheels appear to spin.
         this.wheelImage = Image.createImage("/res/cars/wheel.png");
         this.wheelTextures[0] = new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(this.wheelImage, 0, 0, this.wheelImage.getWidth(), this.wheelImage.getHeight(), 0)));
         this.wheelTextures[1] = new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(this.wheelImage, 0, 0, this.wheelImage.getWidth(), this.wheelImage.getHeight(), 5)));
         this.wheelTextures[2] = new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(this.wheelImage, 0, 0, this.wheelImage.getWidth(), this.wheelImage.getHeight(), 3)));
         this.wheelTextures[3] = new Texture2D(new Image2D(Image2D.RGBA, Image.createImage(this.wheelImage, 0, 0, this.wheelImage.getWidth(), this.wheelImage.getHeight(), 6)));
         // The wheel appearance object is shared and receives a new texture every moving frame.
         this.wheelAppearance = this.wheelMesh.getAppearance(0);
         CompositingMode wheelBlend = new CompositingMode();
         wheelBlend.setBlending(CompositingMode.ALPHA);
         this.wheelAppearance.setCompositingMode(wheelBlend);
         this.wheelAppearance.setTexture(0, this.wheelTextures[0]);
         this.wheelMesh.setAppearance(0, this.wheelAppearance);
         Drift.getInstance().progress++;
         // Loads trN/trN.m3g for track N and replaces the world, so everything added to the world
         // after this belongs to the track scene.
         this.world = (World)Loader.load("/res/tr" + Drift.getInstance().track + "/tr" + Drift.getInstance().track + ".m3g")[0];
         // arc.m3g is loaded twice to get two independent arch meshes, one for each end of the
         // course.
         this.arcWorld = (World)Loader.load("/res/arc.m3g")[0];
         this.arcMeshA = (Mesh)this.arcWorld.find(12);
         this.arcWorld.removeChild(this.arcMeshA);
         this.world.addChild(this.arcMeshA);
         this.arcWorld = (World)Loader.load("/res/arc.m3g")[0];
         this.arcMeshB = (Mesh)this.arcWorld.find(12);
         this.arcWorld.removeChild(this.arcMeshB);
         this.world.addChild(this.arcMeshB);
         Drift.getInstance().progress++;
         // 0-based index into the per-track tables.
         this.trackNumber = Drift.getInstance().track - 1;
         // The camera, the player car and the rival join the track world. The camera is made
         // active, so render(world) draws through it.
         this.world.addChild(this.camera);
         this.world.setActiveCamera(this.camera);
         this.world.addChild(this.carGroup);
         this.world.addChild(this.rivalGroup);
         this.hudImages2D = new Image2D[4];
         this.damageImage = Image.createImage("/res/damage.png");
         this.timeImage = Image.createImage("/res/time.png");
         Drift.getInstance().progress++;
         this.speedImage = Image.createImage("/res/speed.png");
         // fonts.png also has the 100-byte prefix and holds every glyph strip used by the HUD.
         this.inputStream = this.getClass().getResourceAsStream("/res/fonts.png");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         this.fontImage = Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         // Slot i, from 1 up, covers the strip from offsets[i - 1] to offsets[i]; for example,
         // slot 1 is x 272 to 280, 8 pixels wide.
         this.speedDigitImages = new Image[this.speedDigitOffsets.length + 1];

         for (int index = 1; index <= this.speedDigitOffsets.length - 1; index++) {
            this.speedDigitImages[index] = Image.createImage(
               this.fontImage, this.speedDigitOffsets[index - 1], 0, this.speedDigitOffsets[index] - this.speedDigitOffsets[index - 1], 16, 0
            );
         }

         // Slot 0 repeats the strip from offsets[9] to offsets[10] (x 354 to 363), the same one as
         // slot 10, so a digit value can index the array directly.
         this.speedDigitImages[0] = Image.createImage(this.fontImage, this.speedDigitOffsets[9], 0, this.speedDigitOffsets[10] - this.speedDigitOffsets[9], 16, 0);
         this.timeDigitImages = new Image[this.timeDigitOffsets.length + 1];

         // Same slicing for the time glyphs. Code 113 in drawDigits lands on slot 13, x 763 to
         // 766.
         for (int index = 1; index <= this.timeDigitOffsets.length - 1; index++) {
            this.timeDigitImages[index] = Image.createImage(
               this.fontImage, this.timeDigitOffsets[index - 1], 0, this.timeDigitOffsets[index] - this.timeDigitOffsets[index - 1], 16, 0
            );
         }

         // Slot 0 again repeats slot 10 (x 750 to 757), so drawDigits can use code - 100 as the
         // index.
         this.timeDigitImages[0] = Image.createImage(this.fontImage, this.timeDigitOffsets[9], 0, this.timeDigitOffsets[10] - this.timeDigitOffsets[9], 16, 0);

         // One glyph per pair of neighbouring boundaries: 27 boundaries give 26 images.
         for (int i = 0; i < this.titleLetterOffsets.length - 1; i++) {
            this.titleLetterImages[i] = Image.createImage(
               this.fontImage, this.titleLetterOffsets[i], 0, this.titleLetterOffsets[i + 1] - this.titleLetterOffsets[i], 16, 0
            );
         }

         // Letter glyphs for drawDigits, which reads slot code - 1 for codes 1 to 26.
         for (int i = 0; i < this.letterOffsets.length - 1; i++) {
            this.letterImages[i] = Image.createImage(
               this.fontImage, this.letterOffsets[i], 0, this.letterOffsets[i + 1] - this.letterOffsets[i], 16, 0
            );
         }

         // The language file is chosen by Drift's languageIndex and decoded as UTF-8 before it is
         // split.
         this.inputStream = this.getClass().getResourceAsStream("/text" + Drift.getInstance().languages[Drift.getInstance().languageIndex] + ".txt");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         StringBuffer stringBuffer = new StringBuffer(new String(this.byteBuffer, "UTF-8"));
         // Parsing starts at index 1, so the first decoded character never belongs to an entry.
         // messages[0] is pre-filled with that character and then overwritten by the first entry.
         int position = 1;
         int count = 0;
         int start = 1;
         // Slots up to 50 start as empty strings, so entries missing from the file draw as blanks
         // rather than null.
         this.messages[0] = "" + stringBuffer.charAt(1);
         this.messages[1] = "";
         this.messages[2] = "";
         this.messages[3] = "";
         this.messages[4] = "";
         this.messages[5] = "";
         this.messages[6] = "";
         this.messages[7] = "";
         this.messages[8] = "";
         this.messages[9] = "";
         this.messages[10] = "";
         this.messages[11] = "";
         this.messages[12] = "";
         this.messages[13] = "";
         this.messages[14] = "";
         this.messages[15] = "";
         this.messages[16] = "";
         this.messages[17] = "";
         this.messages[18] = "";
         this.messages[19] = "";
         this.messages[20] = "";
         this.messages[21] = "";
         this.messages[22] = "";
         this.messages[23] = "";
         this.messages[24] = "";
         this.messages[25] = "";
         this.messages[26] = "";
         this.messages[27] = "";
         this.messages[28] = "";
         this.messages[29] = "";
         this.messages[30] = "";
         this.messages[31] = "";
         this.messages[32] = "";
         this.messages[33] = "";
         this.messages[34] = "";
         this.messages[35] = "";
         this.messages[36] = "";
         this.messages[37] = "";
         this.messages[38] = "";
         this.messages[39] = "";
         this.messages[40] = "";
         this.messages[41] = "";
         this.messages[42] = "";
         this.messages[43] = "";
         this.messages[44] = "";
         this.messages[45] = "";
         this.messages[46] = "";
         this.messages[47] = "";
         this.messages[48] = "";
         this.messages[49] = "";
         this.messages[50] = "";

         // entries are separated by '_'
         while (position != stringBuffer.length() && count != 50) {
            // Scans to the next '_' or to the last character. The slice from start to position
            // then excludes the character it stopped on.
            while (stringBuffer.charAt(position) != '_' && position != stringBuffer.length() - 1) {
               position++;
            }

            char[] menuChars = new char[position - start];
            stringBuffer.getChars(start, position, menuChars, 0);
            this.messages[count] = new String(menuChars);
            count++;
            // Steps past the separator so that the next entry begins right after it.
            position++;
            start = position;
         }

         // time.txt uses the same format: the first character is skipped and up to nine entries
         // are read.
         this.inputStream = this.getClass().getResourceAsStream("/time.txt");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         StringBuffer timeBuffer = new StringBuffer(new String(this.byteBuffer, "UTF-8"));
         int timePosition = 1;
         int timeCount = 0;
         int timeStart = 1;
         this.timeMessages[0] = "" + timeBuffer.charAt(1);
         this.timeMessages[1] = "";
         this.timeMessages[2] = "";
         this.timeMessages[3] = "";
         this.timeMessages[4] = "";
         this.timeMessages[5] = "";
         this.timeMessages[6] = "";
         this.timeMessages[7] = "";
         this.timeMessages[8] = "";

         while (timePosition != timeBuffer.length() && timeCount != 9) {
            while (timeBuffer.charAt(timePosition) != '_' && timePosition != timeBuffer.length() - 1) {
               timePosition++;
            }

            char[] timeChars = new char[timePosition - timeStart];
            timeBuffer.getChars(timeStart, timePosition, timeChars, 0);
            this.timeMessages[timeCount] = new String(timeChars);
            timeCount++;
            timePosition++;
            timeStart = timePosition;
         }

         // Example: slot 26 = 1 and slot 7 = 2 give index 3 × 0 + 2 - 1 = 1. Slots 26 and 7 must
         // each be 1 to 3 to stay inside the nine entries, and parseLong throws if the entry is
         // not a plain number.
         this.timeMillis = Long.parseLong(this.timeMessages[3 * (SaveStore.getInstance().buffer[26] - 1) + SaveStore.getInstance().buffer[7] - 1]);
         this.random.nextInt(3000);
         this.random.nextInt(3000);
         this.random.nextInt(7000);
         this.bestTimeMillis = this.timeMillis;
         // Example: 83450 ms is 1 minute (digits 0 and 1), 23 seconds (2 and 3), and 450 ms,
         // giving 450 / 100 = 4 and (450 % 100) / 10 = 5.
         this.bestTimeDigits[0] = (int)(this.bestTimeMillis / 1000L / 60L) / 10;
         this.bestTimeDigits[1] = (int)(this.bestTimeMillis / 1000L / 60L) % 10;
         this.bestTimeDigits[2] = (int)(this.bestTimeMillis / 1000L % 60L) / 10;
         this.bestTimeDigits[3] = (int)(this.bestTimeMillis / 1000L % 60L) % 10;
         this.bestTimeDigits[4] = (int)(this.bestTimeMillis % 1000L) / 100;
         this.bestTimeDigits[5] = (int)(this.bestTimeMillis % 1000L % 100L) / 10;
         this.inputStream = this.getClass().getResourceAsStream("/res/left1.png");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         // Only left1 and right1 are kept; they are the turn arrows paint draws.
         this.leftArrowImage = Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         this.inputStream = this.getClass().getResourceAsStream("/res/left2.png");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         this.inputStream = this.getClass().getResourceAsStream("/res/left3.png");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         this.inputStream = this.getClass().getResourceAsStream("/res/right1.png");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         this.rightArrowImage = Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         this.inputStream = this.getClass().getResourceAsStream("/res/right2.png");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         this.inputStream = this.getClass().getResourceAsStream("/res/right3.png");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         this.inputStream = this.getClass().getResourceAsStream("/res/X.png");
         this.byteBuffer = new byte[this.inputStream.available()];
         new DataInputStream(this.inputStream).readFully(this.byteBuffer);
         this.inputStream.close();
         Image.createImage(this.byteBuffer, 100, this.byteBuffer.length - 100);
         // Frames for the countdown, shown in this order.
         this.countdownImages[0] = Image.createImage("/res/st3.png");
         this.countdownImages[1] = Image.createImage("/res/st2.png");
         this.countdownImages[2] = Image.createImage("/res/st1.png");
         this.countdownImages[3] = Image.createImage("/res/stgo.png");
         // flame.m3g is loaded twice to get two independent flame meshes, one on each side of the
         // car.
         this.flameWorld = (World)Loader.load("/res/flame.m3g")[0];
         this.flameMeshA = (Mesh)this.flameWorld.find(12);
         this.flameWorld.removeChild(this.flameMeshA);
         this.carBodyGroup.addChild(this.flameMeshA);
         this.flameWorld = (World)Loader.load("/res/flame.m3g")[0];
         this.flameMeshB = (Mesh)this.flameWorld.find(12);
         this.flameWorld.removeChild(this.flameMeshB);
         this.carBodyGroup.addChild(this.flameMeshB);
         // Flames stay hidden until the boost key enables them.
         this.flameMeshA.setRenderingEnable(false);
         this.flameMeshB.setRenderingEnable(false);
         this.flameAppearance = this.flameMeshA.getAppearance(0);
         // Perspective-correct texturing on the shared flame polygon mode.
         this.polygonMode = this.flameAppearance.getPolygonMode();
         this.polygonMode.setPerspectiveCorrectionEnable(true);
         this.blendMode = new CompositingMode();
         this.blendMode.setBlending(CompositingMode.ALPHA_ADD);
         this.flameAppearance.setCompositingMode(this.blendMode);
         // Both flame meshes share flameAppearance, so one setTexture call in paint updates both.
         this.flameMeshA.setAppearance(0, this.flameAppearance);
         this.flameMeshB.setAppearance(0, this.flameAppearance);
         // Three RGBA flame frames, cycled while flameVisible is set.
         this.flameSource = Image.createImage("/res/flame11.png");
         this.flameTextures[0] = new Texture2D(new Image2D(Image2D.RGBA, this.flameSource));
         this.flameSource = Image.createImage("/res/flame22.png");
         this.flameTextures[1] = new Texture2D(new Image2D(Image2D.RGBA, this.flameSource));
         this.flameSource = Image.createImage("/res/flame33.png");
         this.flameTextures[2] = new Texture2D(new Image2D(Image2D.RGBA, this.flameSource));
         this.appearance = this.flameMeshA.getAppearance(0);
         this.appearance.setTexture(0, this.flameTextures[0]);
         this.flameMeshA.setAppearance(0, this.appearance);
         this.appearance = this.flameMeshB.getAppearance(0);
         this.appearance.setTexture(0, this.flameTextures[0]);
         this.flameMeshB.setAppearance(0, this.appearance);
         // 128 × 96 working images. The track picture is drawn into trackBase, which is copied
         // into trackHud, and trackHud becomes the background image.
         this.trackBase = Image.createImage(128, 96);
         this.trackBaseGraphics = this.trackBase.getGraphics();
         // Both race types load the same t1p.png for a given track.
         if (!Drift.getInstance().timeTrial) {
            if (Drift.getInstance().track == 1) {
               this.trackImage = Image.createImage("/res/tr1/t1p.png");
            }

            if (Drift.getInstance().track == 2) {
               this.trackImage = Image.createImage("/res/tr2/t1p.png");
            }

            if (Drift.getInstance().track == 3) {
               this.trackImage = Image.createImage("/res/tr3/t1p.png");
            }
         } else {
            if (Drift.getInstance().track == 1) {
               this.trackImage = Image.createImage("/res/tr1/t1p.png");
            }

            if (Drift.getInstance().track == 2) {
               this.trackImage = Image.createImage("/res/tr2/t1p.png");
            }

            if (Drift.getInstance().track == 3) {
               this.trackImage = Image.createImage("/res/tr3/t1p.png");
            }
         }

         this.trackHud = Image.createImage(128, 96);
         this.trackHudGraphics = this.trackHud.getGraphics();
         this.trackBaseGraphics.drawImage(this.trackImage, 0, 0, 20);
         this.trackHudGraphics.drawImage(this.trackBase, 0, 0, 20);
         // RGB Image2D wrapped around the HUD image for the M3G background.
         this.hudImages2D[0] = new Image2D(Image2D.RGB, this.trackHud);
         this.background.setImage(this.hudImages2D[0]);
         // 126 × 186 crop window; shiftScroll moves its x to scroll the picture as the camera
         // turns.
         this.background.setCrop(0, 0, 126, 186);
         // Only the array's reference is dropped. The background keeps its own, and System.gc is
         // asked to reclaim the garbage left by loading.
         this.hudImages2D[0] = null;
         System.gc();
         Drift.getInstance().progress++;
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Pitching the camera 90 degrees about X points its local Y axis along world +Z. Later
      // postRotate calls about (0, 1, 0) therefore turn the view around the vertical.
      this.camera.setOrientation(90.0F, 1.0F, 0.0F, 0.0F);
      this.camera.getTranslation(this.cameraTranslation);
      // Race mode starts near the lower-index end of each course and time trial near the other
      // end. The arches are placed at these two spots, and the finish tests in paint check the end
      // opposite each start.
      if (!Drift.getInstance().timeTrial) {
         if (Drift.getInstance().track == 1) {
            this.carX = this.cameraTranslation[0] - 310.0F;
            this.carY = this.cameraTranslation[1] - 460.0F;
         }

         if (Drift.getInstance().track == 2) {
            this.carX = this.cameraTranslation[0] - 537.0F;
            this.carY = this.cameraTranslation[1] - 1209.0F;
         }

         if (Drift.getInstance().track == 3) {
            this.carX = this.cameraTranslation[0] - 1016.0F;
            this.carY = this.cameraTranslation[1] - 472.0F;
         }
      } else {
         if (Drift.getInstance().track == 1) {
            this.carX = this.cameraTranslation[0] + 557.0F;
            this.carY = this.cameraTranslation[1] + 1035.0F - 20.0F;
         }

         if (Drift.getInstance().track == 2) {
            this.carX = this.cameraTranslation[0] + 238.0F;
            this.carY = this.cameraTranslation[1] + 1357.0F;
         }

         if (Drift.getInstance().track == 3) {
            this.carX = this.cameraTranslation[0] + 781.0F;
            this.carY = this.cameraTranslation[1] + 726.0F;
         }
      }

      // With a zero camera z this gives 0 + 2.1 - 0 + 0.2 - 0.4 = 1.9, and carHeight becomes 2.05
      // - 0.4 = 1.65, so the car model sits at z 0.25.
      this.carZ = this.cameraTranslation[2] + 2.1F - this.cameraHeightOffset + 0.2F;
      this.carZ = (float)(this.carZ - 0.4);
      this.carHeight = (float)(this.carHeight - 0.4);
      // The start faces +Y; the per-track turns below adjust it.
      this.carHeading = 90.0F;
      // Temporarily holds the start position; paint overwrites both fields with a unit direction
      // on its first frame.
      this.moveDirX = this.carX;
      this.moveDirY = this.carY;
      // Same 0.032 model-to-world scale as the player car.
      this.rivalGroup.setScale(0.032F, 0.032F, 0.032F);
      if (Drift.getInstance().track == 1) {
         if (SaveStore.getInstance().buffer[7] == 2) {
            this.background.setColor(11184810);
         } else {
            this.background.setColor(16777215);
         }
      }

      if (Drift.getInstance().track == 2) {
         this.background.setColor(6447706);
         this.background.setColor(13158600);
      }

      if (Drift.getInstance().track == 3) {
         this.background.setColor(7440945);
      }

      if (SaveStore.getInstance().buffer[26] == 1 && SaveStore.getInstance().buffer[7] == 2) {
         this.background.setColor(13158600);
      }

      if (SaveStore.getInstance().buffer[26] == 3 && Drift.getInstance().track == 3) {
         this.background.setColor(14996421);
      }

      if (SaveStore.getInstance().buffer[26] == 2 && Drift.getInstance().track == 1) {
         this.background.setColor(13158600);
      }

      if (SaveStore.getInstance().buffer[26] == 3 && Drift.getInstance().track == 1) {
         this.background.setColor(7506738);
      }

      this.background.setColor(0);
      // The background, with its track image and crop, is attached to the track world here.
      this.world.setBackground(this.background);
      // Arches go at the start and finish of each track, some turned about their local Y to line
      // up with the road.
      if (Drift.getInstance().track == 3) {
         this.arcMeshA.setTranslation(-994.0F, -460.0F, 4.0F);
         this.arcMeshA.postRotate(-45.0F, 0.0F, 1.0F, 0.0F);
         this.arcMeshB.setTranslation(800.0F, 668.0F, 4.0F);
         this.arcMeshB.postRotate(30.0F, 0.0F, 1.0F, 0.0F);
      }

      if (Drift.getInstance().track == 2) {
         this.arcMeshA.setTranslation(-524.0F, -1195.0F, 4.0F);
         this.arcMeshA.postRotate(-45.0F, 0.0F, 1.0F, 0.0F);
         this.arcMeshB.setTranslation(240.0F, 1345.0F, 4.0F);
      }

      if (Drift.getInstance().track == 1) {
         this.arcMeshA.setTranslation(-311.0F, -440.0F, 4.0F);
         this.arcMeshB.setTranslation(553.0F, 987.0F, 4.0F);
      }

      // Both flames get the same turn and tilt, then sit at y = +10 and y = -10 on either side of
      // the car's centre line in model units, scaled by 3.9.
      this.flameMeshA.setOrientation(90.0F, 0.0F, 0.0F, 1.0F);
      this.flameMeshB.setOrientation(90.0F, 0.0F, 0.0F, 1.0F);
      this.flameMeshA.postRotate(30.0F, 1.0F, 0.0F, 0.0F);
      this.flameMeshB.postRotate(30.0F, 1.0F, 0.0F, 0.0F);
      this.flameMeshA.translate(75.0F, 10.0F, 3.0F);
      this.flameMeshB.translate(75.0F, -10.0F, 3.0F);
      this.flameMeshA.setScale(3.9F, 3.9F, 3.9F);
      this.flameMeshB.setScale(3.9F, 3.9F, 3.9F);
      // The meshes move +23 along X while carBodyGroup moves -23. They stay in place, but the
      // pitch and roll applied to carBodyGroup now pivot about a point 23 model units from their
      // origin.
      this.carMesh.translate(23.0F, 0.0F, 0.0F);
      this.wheelMesh.translate(23.0F, 0.0F, 0.0F);
      this.carBodyGroup.setTranslation(-23.0F, 0.0F, 0.0F);
      // The outer group carries world position and heading, carBodyGroup inside it carries pitch
      // and roll, and the 0.032 scale converts model units to world units.
      this.carGroup.setTranslation(this.carX, this.carY, this.carZ - this.carHeight);
      this.carGroup.setOrientation(90.0F, 0.0F, 0.0F, -1.0F);
      this.carGroup.setScale(0.032F, 0.032F, 0.032F);
      // With heading 90 and distance 3.5: cos is 0 and sin is 1, so the camera lands at (carX +
      // 0.3, carY - 3.5), behind the car along -Y.
      this.camera.setTranslation(
         this.carX + 0.3F - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading))),
         this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading))),
         this.carZ
      );
      // Turns the car and the camera by the same yaw to face along the course at each start.
      // carHeading must change by the same amount, or the movement direction would disagree with
      // the model.
      if (!Drift.getInstance().timeTrial) {
         if (Drift.getInstance().track == 2) {
            this.carHeading += -45.0F;
            this.camera.postRotate(-45.0F, 0.0F, 1.0F, 0.0F);
            this.carGroup.postRotate(-45.0F, 0.0F, 0.0F, 1.0F);
         }

         if (Drift.getInstance().track == 3) {
            this.carHeading -= 65.0F;
            this.camera.postRotate(-65.0F, 0.0F, 1.0F, 0.0F);
            this.carGroup.postRotate(-65.0F, 0.0F, 0.0F, 1.0F);
         }
      } else {
         if (Drift.getInstance().track == 3) {
            this.carHeading += 200.0F;
            this.camera.postRotate(200.0F, 0.0F, 1.0F, 0.0F);
            this.carGroup.postRotate(200.0F, 0.0F, 0.0F, 1.0F);
         }

         if (Drift.getInstance().track == 2) {
            this.carHeading += 180.0F;
            this.camera.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
            this.carGroup.postRotate(180.0F, 0.0F, 0.0F, 1.0F);
         }

         if (Drift.getInstance().track == 1) {
            this.carHeading += 180.0F;
            this.camera.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
            this.carGroup.postRotate(180.0F, 0.0F, 0.0F, 1.0F);
         }
      }

      // Gathers the numbered arrays into per-track tables. Every later lookup goes through
      // [trackNumber].
      this.leftX[0] = this.leftX0;
      this.leftX[1] = this.leftX1;
      this.leftX[2] = this.leftX2;
      this.leftY[0] = this.leftY0;
      this.leftY[1] = this.leftY1;
      this.leftY[2] = this.leftY2;
      this.rightX[0] = this.rightX0;
      this.rightX[1] = this.rightX1;
      this.rightX[2] = this.rightX2;
      this.rightY[0] = this.rightY0;
      this.rightY[1] = this.rightY1;
      this.rightY[2] = this.rightY2;
      this.centerX[0] = this.centerX0;
      this.centerX[1] = this.centerX1;
      this.centerX[2] = this.centerX2;
      this.centerY[0] = this.centerY0;
      this.centerY[1] = this.centerY1;
      this.centerY[2] = this.centerY2;
      this.centerFlags[0] = this.centerFlags0;
      this.centerFlags[1] = this.centerFlags1;
      this.centerFlags[2] = this.centerFlags2;
      this.extraX[0] = this.extraX0;
      this.extraX[1] = this.extraX1;
      this.extraX[2] = this.extraX2;
      this.extraY[0] = this.extraY0;
      this.extraY[1] = this.extraY1;
      this.extraY[2] = this.extraY2;
      this.extraFlags[0] = this.extraFlags0;
      this.extraFlags[1] = this.extraFlags1;
      this.extraFlags[2] = this.extraFlags2;
      this.checkX[0] = this.checkX0;
      this.checkX[1] = this.checkX1;
      this.checkX[2] = this.checkX2;
      this.checkY[0] = this.checkY0;
      this.checkY[1] = this.checkY1;
      this.checkY[2] = this.checkY2;
      this.checkSign[0] = this.checkSign0;
      this.checkSign[1] = this.checkSign1;
      this.checkSign[2] = this.checkSign2;
      // Two linear scans find the nearest left and right boundary points by squared distance. With
      // >=, the later index wins ties, and the nearer of the two becomes trackIndex.
      this.nearestOuterDist = 3000000;
      this.nearestInnerDist = 3000000;

      for (int idx = 0; idx < this.leftX[this.trackNumber].length; idx++) {
         int distance = (int)(
            (this.leftX[this.trackNumber][idx] - this.carX) * (this.leftX[this.trackNumber][idx] - this.carX)
               + (this.leftY[this.trackNumber][idx] - this.carY) * (this.leftY[this.trackNumber][idx] - this.carY)
         );
         if (this.nearestOuterDist >= distance) {
            this.nearestOuterDist = distance;
            this.nearestLeftIndex = idx;
         }
      }

      for (int idx = 0; idx < this.rightX[this.trackNumber].length; idx++) {
         int distance = (int)(
            (this.rightX[this.trackNumber][idx] - this.carX) * (this.rightX[this.trackNumber][idx] - this.carX)
               + (this.rightY[this.trackNumber][idx] - this.carY) * (this.rightY[this.trackNumber][idx] - this.carY)
         );
         if (this.nearestInnerDist >= distance) {
            this.nearestInnerDist = distance;
            this.nearestRightIndex = idx;
         }
      }

      if (this.nearestOuterDist < this.nearestInnerDist) {
         this.trackIndex = this.nearestLeftIndex;
      } else {
         this.trackIndex = this.nearestRightIndex;
      }

      // Known starts override the search. Race mode always begins at waypoint 1. A time trial
      // begins at the second-to-last waypoint on the third track (22 of 24) and at 76 on the
      // first; on the second track the search result stands.
      if (!Drift.getInstance().timeTrial) {
         if (this.trackNumber == 0) {
            this.trackIndex = 1;
         }

         if (this.trackNumber == 1) {
            this.trackIndex = 1;
         }

         if (this.trackNumber == 2) {
            this.trackIndex = 1;
         }
      } else {
         if (this.trackNumber == 2) {
            this.trackIndex = this.leftX[this.trackNumber].length - 2;
         }

         if (this.trackNumber == 0) {
            this.trackIndex = 76;
         }
      }

      // First case: the vector to left point i points backwards along the heading and the one to i
      // + 1 points forwards. The car sits between them, facing toward higher indices.
      if ((this.leftX[this.trackNumber][this.trackIndex] - this.carX) * Math.cos(Math.toRadians(this.carHeading))
            + (this.leftY[this.trackNumber][this.trackIndex] - this.carY) * Math.sin(Math.toRadians(this.carHeading))
         < 0.0
         && (this.leftX[this.trackNumber][this.trackIndex + 1] - this.carX) * Math.cos(Math.toRadians(this.carHeading))
               + (this.leftY[this.trackNumber][this.trackIndex + 1] - this.carY) * Math.sin(Math.toRadians(this.carHeading))
            > 0.0) {
         // Row 1 holds the right edge and row 0 the left edge, both running from waypoint i to i +
         // 1.
         this.forwardSide = true;
         this.rayX[1][0] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayX[1][1] = this.rightX[this.trackNumber][this.trackIndex + 1] - (int)this.carX;
         this.rayY[1][0] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayY[1][1] = this.rightY[this.trackNumber][this.trackIndex + 1] - (int)this.carY;
         this.rayX[0][0] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayX[0][1] = this.leftX[this.trackNumber][this.trackIndex + 1] - (int)this.carX;
         this.rayY[0][0] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayY[0][1] = this.leftY[this.trackNumber][this.trackIndex + 1] - (int)this.carY;
      } else if ((this.leftX[this.trackNumber][this.trackIndex] - this.carX) * Math.cos(Math.toRadians(this.carHeading))
               + (this.leftY[this.trackNumber][this.trackIndex] - this.carY) * Math.sin(Math.toRadians(this.carHeading))
            > 0.0
         && (this.leftX[this.trackNumber][this.trackIndex - 1] - this.carX) * Math.cos(Math.toRadians(this.carHeading))
               + (this.leftY[this.trackNumber][this.trackIndex - 1] - this.carY) * Math.sin(Math.toRadians(this.carHeading))
            < 0.0) {
         // Second case: point i is ahead and i - 1 is behind, so the car sits in the previous
         // segment. trackIndex steps back one before the rays are built.
         this.forwardSide = true;
         this.trackIndex--;
         this.prevIndex = this.trackIndex - 1;
         this.nextIndex = this.trackIndex + 1;
         this.rayX[1][0] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayX[1][1] = this.rightX[this.trackNumber][this.nextIndex] - (int)this.carX;
         this.rayY[1][0] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayY[1][1] = this.rightY[this.trackNumber][this.nextIndex] - (int)this.carY;
         this.rayX[0][0] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayX[0][1] = this.leftX[this.trackNumber][this.nextIndex] - (int)this.carX;
         this.rayY[0][0] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayY[0][1] = this.leftY[this.trackNumber][this.nextIndex] - (int)this.carY;
      } else if ((this.rightX[this.trackNumber][this.trackIndex] - this.carX) * Math.cos(Math.toRadians(this.carHeading))
               + (this.rightY[this.trackNumber][this.trackIndex] - this.carY) * Math.sin(Math.toRadians(this.carHeading))
            > 0.0
         && (this.rightX[this.trackNumber][this.trackIndex + 1] - this.carX) * Math.cos(Math.toRadians(this.carHeading))
               + (this.rightY[this.trackNumber][this.trackIndex + 1] - this.carY) * Math.sin(Math.toRadians(this.carHeading))
            < 0.0) {
         // Third case, tested on the right edge: point i is ahead and i + 1 is behind, so the car
         // faces lower indices. Rows swap edges and run from i + 1 to i, so the inside test keeps
         // its sign.
         this.forwardSide = false;
         this.rayX[1][0] = this.leftX[this.trackNumber][this.trackIndex + 1] - (int)this.carX;
         this.rayX[1][1] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayY[1][0] = this.leftY[this.trackNumber][this.trackIndex + 1] - (int)this.carY;
         this.rayY[1][1] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayX[0][0] = this.rightX[this.trackNumber][this.trackIndex + 1] - (int)this.carX;
         this.rayX[0][1] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayY[0][0] = this.rightY[this.trackNumber][this.trackIndex + 1] - (int)this.carY;
         this.rayY[0][1] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
      } else {
         // Remaining case: facing lower indices between i - 1 and i.
         this.forwardSide = false;
         this.rayX[1][0] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayX[1][1] = this.leftX[this.trackNumber][this.trackIndex - 1] - (int)this.carX;
         this.rayY[1][0] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayY[1][1] = this.leftY[this.trackNumber][this.trackIndex - 1] - (int)this.carY;
         this.rayX[0][0] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayX[0][1] = this.rightX[this.trackNumber][this.trackIndex - 1] - (int)this.carX;
         this.rayY[0][0] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayY[0][1] = this.rightY[this.trackNumber][this.trackIndex - 1] - (int)this.carY;
      }

      // The direction found here is kept for the whole race; forwardSide is re-evaluated every
      // frame.
      this.forwardTrack = this.forwardSide;
      // Race mode starts at checkpoint 0. A time trial starts at the last checkpoint, or the
      // second-to-last on the second track, because it runs the course the other way.
      if (!Drift.getInstance().timeTrial) {
         this.checkIndex = 0;
      } else {
         if (this.trackNumber == 0) {
            this.checkIndex = this.checkSign[this.trackNumber].length - 1;
         }

         if (this.trackNumber == 1) {
            this.checkIndex = this.checkSign[this.trackNumber].length - 1 - 1;
         }

         if (this.trackNumber == 2) {
            this.checkIndex = this.checkSign[this.trackNumber].length - 1;
         }
      }

      // Per-car top speed, grip, base acceleration and initial acceleration for selectedCar 0 to
      // 4.
      if (Drift.getInstance().selectedCar == 0) {
         this.maxSpeed = 4.0F;
         this.gripFactor = 1.0F;
         this.baseAccel = 0.08F;
         this.accelRate = 0.15F;
      }

      if (Drift.getInstance().selectedCar == 1) {
         this.baseAccel = 0.11F;
         this.accelRate = 0.2F;
         this.maxSpeed = 4.5F;
         this.gripFactor = 0.8F;
      }

      if (Drift.getInstance().selectedCar == 2) {
         this.maxSpeed = 5.0F;
         this.gripFactor = 2.0F;
         this.baseAccel = 0.14F;
         this.accelRate = 0.08F;
      }

      if (Drift.getInstance().selectedCar == 3) {
         this.maxSpeed = 5.5F;
         this.gripFactor = 1.5F;
         this.baseAccel = 0.17F;
         this.accelRate = 0.15F;
      }

      if (Drift.getInstance().selectedCar == 4) {
         this.maxSpeed = 6.0F;
         this.gripFactor = 2.5F;
         this.baseAccel = 0.2F;
         this.accelRate = 0.1F;
      }

      // Overrides the per-car grip above with 0.01 for every car.
      this.gripFactor = 0.01F;
      // Captures the rival's scaled transform before its first placement, so placeRivalOnTrack can
      // start each placement from it.
      this.rivalGroup.getTransform(this.savedTransform);
      // Places the rival one triple of centre points back from the end in a time trial, or beside
      // the player in race mode.
      this.placeRivalOnTrack(1);
   }

   // puts the rival car on the centre line, "steps" waypoint triples back from the end
   private void placeRivalOnTrack(int steps) {
      // Starting from the saved transform drops any rotation left by earlier placements or corner
      // turns.
      this.rivalGroup.setTransform(this.savedTransform);
      // Reference direction of the model before the alignment below: (0, 1).
      this.headingX = 0.0F;
      this.headingY = 1.0F;
      // Index length - 1 - 3 × steps; with 90 centre points and steps 1 this is waypoint 86.
      // Placement sits at the same height as the player model.
      this.rivalGroup
         .setTranslation(
            this.centerX[this.trackNumber][this.centerX[this.trackNumber].length - 1 - 3 * steps],
            this.centerY[this.trackNumber][this.centerX[this.trackNumber].length - 1 - 3 * steps],
            this.carZ - this.carHeight
         );
      // The 0 term leaves the index the same as the one used for the translation above.
      this.rivalIndex = this.centerX[this.trackNumber].length - 1 - 0 - 3 * steps;
      // In race mode, the rival starts at waypoint 0, 4 units from the player at heading + 90
      // degrees, level with the player.
      if (!Drift.getInstance().timeTrial) {
         this.rivalIndex = 0;
         this.rivalGroup
            .setTranslation(
               this.carX + (float)(4.0 * Math.cos(Math.toRadians(this.carHeading + 90.0F))),
               this.carY + (float)(4.0 * Math.sin(Math.toRadians(this.carHeading + 90.0F))),
               this.carZ - this.carHeight
            );
      }

      // Neighbours for both travel directions. The step logic in paint reads whichever matches
      // forwardTrack.
      this.rivalNextIndex = this.rivalIndex + 1;
      this.rivalPrevIndex = this.rivalIndex - 1;
      // Base orientation of -90 degrees about Z. The matrix below turns the model further, from
      // (0, 1) toward the next waypoint.
      this.rivalGroup.setOrientation(-90.0F, 0.0F, 0.0F, 1.0F);
      if (this.forwardTrack) {
         this.rivalGroup.getTranslation(this.rivalPosition);
         // |h| × |t| in one square root. Dividing the dot and cross products by it yields the
         // cosine and sine of the turn angle.
         this.normLength = (float)Math.sqrt(
            (this.headingX * this.headingX + this.headingY * this.headingY)
               * (
                  (this.centerX[this.trackNumber][this.rivalIndex + 1] - this.rivalPosition[0])
                        * (this.centerX[this.trackNumber][this.rivalIndex + 1] - this.rivalPosition[0])
                     + (this.centerY[this.trackNumber][this.rivalIndex + 1] - this.rivalPosition[1])
                        * (this.centerY[this.trackNumber][this.rivalIndex + 1] - this.rivalPosition[1])
               )
         );
         // Example: heading (0, 1) and target (10, 0) give cosine 0 and sine (0 × 0 - 10 × 1) / 10
         // = -1, a quarter turn clockwise.
         this.alignCos = (
               (this.centerX[this.trackNumber][this.rivalIndex + 1] - this.rivalPosition[0]) * this.headingX
                  + (this.centerY[this.trackNumber][this.rivalIndex + 1] - this.rivalPosition[1]) * this.headingY
            )
            / this.normLength;
         this.sideSlipComponent = (
               this.headingX * (this.centerY[this.trackNumber][this.rivalIndex + 1] - this.rivalPosition[1])
                     - (this.centerX[this.trackNumber][this.rivalIndex + 1] - this.rivalPosition[0]) * this.headingY
            )
            / this.normLength;
         // The vector to the next point becomes the heading that the next rotation is measured
         // from.
         this.rivalNextIndex = this.rivalIndex + 1;
         this.headingX = this.centerX[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[0];
         this.headingY = this.centerY[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[1];
      } else {
         // Mirror of the branch above for a course driven toward lower indices: it aims at
         // waypoint rivalIndex - 1.
         this.rivalGroup.getTranslation(this.rivalPosition);
         this.normLength = (float)Math.sqrt(
            (this.headingX * this.headingX + this.headingY * this.headingY)
               * (
                  (this.centerX[this.trackNumber][this.rivalIndex - 1] - this.rivalPosition[0])
                        * (this.centerX[this.trackNumber][this.rivalIndex - 1] - this.rivalPosition[0])
                     + (this.centerY[this.trackNumber][this.rivalIndex - 1] - this.rivalPosition[1])
                        * (this.centerY[this.trackNumber][this.rivalIndex - 1] - this.rivalPosition[1])
               )
         );
         this.alignCos = (
               (this.centerX[this.trackNumber][this.rivalIndex - 1] - this.rivalPosition[0]) * this.headingX
                  + (this.centerY[this.trackNumber][this.rivalIndex - 1] - this.rivalPosition[1]) * this.headingY
            )
            / this.normLength;
         this.sideSlipComponent = (
               this.headingX * (this.centerY[this.trackNumber][this.rivalIndex - 1] - this.rivalPosition[1])
                     - (this.centerX[this.trackNumber][this.rivalIndex - 1] - this.rivalPosition[0]) * this.headingY
            )
            / this.normLength;
         this.rivalPrevIndex = this.rivalIndex - 1;
         this.headingX = this.centerX[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[0];
         this.headingY = this.centerY[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[1];
      }

      // Clears the scratch matrix so that only the rotation terms below are set.
      for (int i = 0; i < 16; i++) {
         this.matrix[i] = 0.0F;
      }

      // Row-major 4 × 4 rotation about Z: cosine at [0] and [5], sine at [1] and [4] with opposite
      // signs. postMultiply applies it in the rival group's local frame, after its existing
      // transform.
      this.matrix[0] = this.alignCos;
      this.matrix[1] = -this.sideSlipComponent;
      this.matrix[4] = this.sideSlipComponent;
      this.matrix[5] = this.alignCos;
      this.matrix[10] = 1.0F;
      this.matrix[15] = 1.0F;
      this.rivalGroup.getTransform(this.tempTransformA);
      this.tempTransformB.set(this.matrix);
      this.tempTransformA.postMultiply(this.tempTransformB);
      this.rivalGroup.setTransform(this.tempTransformA);
      // Keeps a copy of the resulting orientation as angle and axis.
      this.rivalGroup.getOrientation(this.rivalOrientation);
      // The rival starts every placement on a straight, not inside a corner turn.
      this.inCornerTurn = false;
   }

   protected final void paint(Graphics graphics) {
      // Skid marks show only above speed 0.2 while braking in forward gear. Below that speed they
      // are always hidden.
      if (this.speed > 0.2F) {
         if (this.braking && !this.reverseGear) {
            this.skidMesh.setRenderingEnable(true);
         }

         if (!this.braking && !this.reverseGear) {
            this.skidMesh.setRenderingEnable(false);
         }
      } else {
         this.skidMesh.setRenderingEnable(false);
      }

      // The chase camera pulls back with speed: at speed 5 it sits (5 + 0) × (1 + 5/20) = 6.25
      // units behind.
      if (!this.inCarView) {
         this.cameraDistance = (5.0F + this.cameraHeightOffset) * (1.0F + this.speed / 20.0F);
      } else {
         this.cameraDistance = 0.0F;
      }

      // Finish detection runs until the player finishes. Each track has a fixed coordinate line,
      // and the race and time-trial tests check opposite ends of the course.
      if (!this.finishing) {
         if (!Drift.getInstance().timeTrial) {
            this.rivalGroup.getTranslation(this.rivalPosition);
            // Third track, race mode: the finish region is x > 0 and y > 668. The rival reaching
            // it first clears canContinue.
            if (this.trackNumber == 2) {
               if (this.carX > 0.0F && this.carY > 668.0F) {
                  this.braking = true;
                  this.racing = false;
                  this.finishing = true;
               }

               if (this.rivalPosition[0] > 0.0F && this.rivalPosition[1] > 668.0F) {
                  this.canContinue = false;
               }
            }

            if (this.trackNumber == 1) {
               if (this.carY > 1360.0F) {
                  this.racing = false;
                  this.finishing = true;
               }

               if (this.rivalPosition[1] > 1360.0F) {
                  this.canContinue = false;
               }
            }

            if (this.trackNumber == 0) {
               if (this.carY > 987.0F) {
                  this.racing = false;
                  this.finishing = true;
               }

               if (this.rivalPosition[1] > 987.0F) {
                  this.canContinue = false;
               }
            }
         } else {
            // Time-trial finish lines lie at the race start end, crossed going the other way.
            if (this.trackNumber == 2 && this.carY < -460.0F) {
               this.braking = true;
               this.racing = false;
               this.finishing = true;
            }

            if (this.trackNumber == 1 && this.carY < -1195.0F) {
               this.racing = false;
               this.finishing = true;
            }

            if (this.trackNumber == 0 && this.carY < -440.0F) {
               this.racing = false;
               this.finishing = true;
            }
         }
      }

      // Finishing holds the brake on every frame and counts the frames.
      if (this.finishing) {
         // The first finish frame forces the chase view back on and does the career bookkeeping
         // exactly once.
         if (this.finishFrames == 0) {
            this.inCarView = false;
            this.cameraDistance = (5.0F + this.cameraHeightOffset) * (1.0F + this.speed / 20.0F);
            this.carMesh.setRenderingEnable(true);
            this.wheelMesh.setRenderingEnable(true);
            this.camera.setTranslation(
               this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
               this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
               this.carZ
            );
            // A career time trial always leads to the race on the same stage: slot 8 switches to
            // race and slot 11 counts the step.
            if (Drift.getInstance().careerMode) {
               if (Drift.getInstance().timeTrial) {
                  Drift.getInstance().timeTrial = false;
                  SaveStore.getInstance().buffer[8] = 0;
                  SaveStore.getInstance().buffer[11]++;
               } else if (this.canContinue) {
                  // Won race: slot 7 cycles 2, 3, 1, then track 1 again guarded by slot 5. Each
                  // step sets one completion flag (slot 3, 4, 5 or 6), switches back to time trial
                  // and counts slot 11. The last branch also sets slot 9, which the finish menu
                  // and onRaceEnd read.
                  if (SaveStore.getInstance().buffer[7] == 2) {
                     SaveStore.getInstance().buffer[7] = 3;
                     Drift.getInstance().timeTrial = true;
                     SaveStore.getInstance().buffer[8] = 1;
                     SaveStore.getInstance().buffer[3] = 1;
                     SaveStore.getInstance().buffer[11]++;
                  } else if (SaveStore.getInstance().buffer[7] == 3) {
                     SaveStore.getInstance().buffer[7] = 1;
                     Drift.getInstance().timeTrial = true;
                     SaveStore.getInstance().buffer[8] = 1;
                     SaveStore.getInstance().buffer[4] = 1;
                     SaveStore.getInstance().buffer[11]++;
                  } else if (SaveStore.getInstance().buffer[7] == 1 && SaveStore.getInstance().buffer[5] != 1) {
                     SaveStore.getInstance().buffer[7] = 1;
                     Drift.getInstance().timeTrial = true;
                     SaveStore.getInstance().buffer[8] = 1;
                     SaveStore.getInstance().buffer[5] = 1;
                     SaveStore.getInstance().buffer[11]++;
                  } else {
                     SaveStore.getInstance().buffer[7] = 1;
                     Drift.getInstance().timeTrial = true;
                     SaveStore.getInstance().buffer[8] = 1;
                     SaveStore.getInstance().buffer[6] = 1;
                     SaveStore.getInstance().buffer[9] = 1;
                     SaveStore.getInstance().buffer[11]++;
                  }
               } else {
                  // Losing the race keeps the stage and switches back to time trial.
                  Drift.getInstance().timeTrial = true;
                  SaveStore.getInstance().buffer[8] = 1;
               }
            }
         }

         this.finishFrames++;
         this.braking = true;
      }

      // Movement uses heading plus steer angle; facingCos and facingSin use heading alone.
      this.moveDirX = Math.cos(Math.toRadians(this.carHeading + this.steerAngle));
      this.moveDirY = Math.sin(Math.toRadians(this.carHeading + this.steerAngle));
      this.facingCos = Math.cos(Math.toRadians(this.carHeading));
      this.facingSin = Math.sin(Math.toRadians(this.carHeading));
      this.nearestOuterDist = 1000;
      this.nearestInnerDist = 1000;
      // Look-ahead probe: the car is moved speed + 3 units forward so the boundary tests check
      // where it is about to be. Later code undoes this step, at the off-track branch or after the
      // inside branch.
      this.carX += (float)((this.speed + 3.0F) * this.moveDirX);
      this.carY += (float)((this.speed + 3.0F) * this.moveDirY);
      // Facing is decided by the sign of the dot product between the heading and the left edge of
      // the current segment, taken toward the neighbour that counts as ahead for forwardTrack.
      if (this.forwardTrack) {
         if ((this.leftX[this.trackNumber][this.nextIndex] - this.leftX[this.trackNumber][this.trackIndex]) * this.facingCos
               + (this.leftY[this.trackNumber][this.nextIndex] - this.leftY[this.trackNumber][this.trackIndex]) * this.facingSin
            < 0.0) {
            this.forwardSide = false;
            this.backwards = true;
         } else {
            this.forwardSide = true;
            this.backwards = false;
         }
      } else if ((this.leftX[this.trackNumber][this.prevIndex] - this.leftX[this.trackNumber][this.trackIndex]) * this.facingCos
            + (this.leftY[this.trackNumber][this.prevIndex] - this.leftY[this.trackNumber][this.trackIndex]) * this.facingSin
         < 0.0) {
         this.forwardSide = true;
         this.backwards = true;
      } else {
         this.forwardSide = false;
         this.backwards = false;
      }

      // advance the track segment once the car crosses the segment boundary
      if (this.forwardTrack) {
         // Sign of the 2D cross product of (car - R) and (L - R), where R and L are the right and
         // left points of waypoint nextIndex. It turns non-negative once the car crosses that
         // gate, and trackIndex then advances.
         if (this.forwardSide) {
            int side;
            if ((side = (int)(
                  (this.carX - this.rightX[this.trackNumber][this.nextIndex])
                        * (this.leftY[this.trackNumber][this.nextIndex] - this.rightY[this.trackNumber][this.nextIndex])
                     - (this.carY - this.rightY[this.trackNumber][this.nextIndex])
                        * (this.leftX[this.trackNumber][this.nextIndex] - this.rightX[this.trackNumber][this.nextIndex])
               ))
               >= 0) {
               // Wraps from the last waypoint back to 0.
               if (this.trackIndex == this.rightX[this.trackNumber].length - 1) {
                  this.trackIndex = 0;
               } else {
                  this.trackIndex++;
               }
            }
         } else {
            // Facing backwards on a forward course: the gate at trackIndex itself, crossed the
            // other way, steps the index back, with wrap to the last waypoint.
            int side;
            if ((side = (int)(
                  (this.carX - this.rightX[this.trackNumber][this.trackIndex])
                        * (this.leftY[this.trackNumber][this.trackIndex] - this.rightY[this.trackNumber][this.trackIndex])
                     - (this.carY - this.rightY[this.trackNumber][this.trackIndex])
                        * (this.leftX[this.trackNumber][this.trackIndex] - this.rightX[this.trackNumber][this.trackIndex])
               ))
               <= 0) {
               if (this.trackIndex == 0) {
                  this.trackIndex = this.rightX[this.trackNumber].length - 1;
               } else {
                  this.trackIndex--;
               }
            }
         }
      } else if (!this.forwardSide) {
         // Course set for lower indices: facing that way, a crossing of gate trackIndex steps the
         // index back; facing the other way steps it forward.
         int side;
         if ((side = (int)(
               (this.carX - this.rightX[this.trackNumber][this.trackIndex])
                     * (this.leftY[this.trackNumber][this.trackIndex] - this.rightY[this.trackNumber][this.trackIndex])
                  - (this.carY - this.rightY[this.trackNumber][this.trackIndex])
                     * (this.leftX[this.trackNumber][this.trackIndex] - this.rightX[this.trackNumber][this.trackIndex])
            ))
            <= 0) {
            if (this.trackIndex == 0) {
               this.trackIndex = this.rightX[this.trackNumber].length - 1;
            } else {
               this.trackIndex--;
            }
         }
      } else {
         int side;
         if ((side = (int)(
               (this.carX - this.rightX[this.trackNumber][this.trackIndex])
                     * (this.leftY[this.trackNumber][this.trackIndex] - this.rightY[this.trackNumber][this.trackIndex])
                  - (this.carY - this.rightY[this.trackNumber][this.trackIndex])
                     * (this.leftX[this.trackNumber][this.trackIndex] - this.rightX[this.trackNumber][this.trackIndex])
            ))
            >= 0) {
            if (this.trackIndex == this.rightX[this.trackNumber].length - 1) {
               this.trackIndex = 0;
            } else {
               this.trackIndex++;
            }
         }
      }

      // Neighbours wrap at both ends, so the polylines behave as closed loops.
      if (this.trackIndex == 0) {
         this.nextIndex = 1;
         this.prevIndex = this.rightX[this.trackNumber].length - 1;
      } else if (this.trackIndex == this.rightX[this.trackNumber].length - 1) {
         this.nextIndex = 0;
         this.prevIndex = this.rightX[this.trackNumber].length - 2;
      } else {
         this.nextIndex = this.trackIndex + 1;
         this.prevIndex = this.trackIndex - 1;
      }

      // Rebuilds the rays for the updated segment, using the same edge and order convention as the
      // setup in loadRace.
      if (this.forwardTrack) {
         if (this.forwardSide) {
            this.rayX[1][0] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
            this.rayX[1][1] = this.rightX[this.trackNumber][this.nextIndex] - (int)this.carX;
            this.rayY[1][0] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
            this.rayY[1][1] = this.rightY[this.trackNumber][this.nextIndex] - (int)this.carY;
            this.rayX[0][0] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
            this.rayX[0][1] = this.leftX[this.trackNumber][this.nextIndex] - (int)this.carX;
            this.rayY[0][0] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
            this.rayY[0][1] = this.leftY[this.trackNumber][this.nextIndex] - (int)this.carY;
         } else {
            this.rayX[1][0] = this.leftX[this.trackNumber][this.nextIndex] - (int)this.carX;
            this.rayX[1][1] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
            this.rayY[1][0] = this.leftY[this.trackNumber][this.nextIndex] - (int)this.carY;
            this.rayY[1][1] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
            this.rayX[0][0] = this.rightX[this.trackNumber][this.nextIndex] - (int)this.carX;
            this.rayX[0][1] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
            this.rayY[0][0] = this.rightY[this.trackNumber][this.nextIndex] - (int)this.carY;
            this.rayY[0][1] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
         }
      } else if (!this.forwardSide) {
         this.rayX[1][1] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayX[1][0] = this.leftX[this.trackNumber][this.nextIndex] - (int)this.carX;
         this.rayY[1][1] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayY[1][0] = this.leftY[this.trackNumber][this.nextIndex] - (int)this.carY;
         this.rayX[0][1] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayX[0][0] = this.rightX[this.trackNumber][this.nextIndex] - (int)this.carX;
         this.rayY[0][1] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayY[0][0] = this.rightY[this.trackNumber][this.nextIndex] - (int)this.carY;
      } else {
         this.rayX[1][0] = this.rightX[this.trackNumber][this.prevIndex] - (int)this.carX;
         this.rayX[1][1] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayY[1][0] = this.rightY[this.trackNumber][this.prevIndex] - (int)this.carY;
         this.rayY[1][1] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
         this.rayX[0][0] = this.leftX[this.trackNumber][this.prevIndex] - (int)this.carX;
         this.rayX[0][1] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
         this.rayY[0][0] = this.leftY[this.trackNumber][this.prevIndex] - (int)this.carY;
         this.rayY[0][1] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
      }

      // In a time trial the rival is hidden near the start of the centre line, and is moved when
      // the player overtakes it or falls back past it.
      if (Drift.getInstance().timeTrial) {
         if (this.rivalIndex < 3) {
            this.rivalGroup.setRenderingEnable(false);
         }

         if (this.routeForward) {
            // The player counts as having passed the rival when the rival lies behind along its
            // own heading, more than sqrt(200) ≈ 14.1 units away, and the rival is past waypoint
            // 3.
            if ((this.rivalPosition[0] - this.carX) * this.headingX + (this.rivalPosition[1] - this.carY) * this.headingY < 0.0F
               && (this.carX - this.rivalPosition[0]) * (this.carX - this.rivalPosition[0]) + (this.carY - this.rivalPosition[1]) * (this.carY - this.rivalPosition[1])
                  > 200.0F
               && this.rivalIndex >= 4) {
               this.forwardTrack = true;
               // Example: with 90 centre points and rivalIndex 60, steps = 30 / 3 + 1 = 11 and the
               // new index is 90 - 1 - 33 = 56. forwardTrack is forced true only for the
               // placement's aiming.
               this.placeRivalOnTrack((this.centerX[this.trackNumber].length - this.rivalIndex) / 3 + 1);
               this.forwardTrack = false;
               this.routeForward = false;
            }
         } else if ((this.rivalPosition[0] - this.carX) * this.headingX + (this.rivalPosition[1] - this.carY) * this.headingY > 0.0F
            && (this.carX - this.rivalPosition[0]) * (this.carX - this.rivalPosition[0]) + (this.carY - this.rivalPosition[1]) * (this.carY - this.rivalPosition[1])
               > 200.0F
            && this.rivalIndex >= 4) {
            this.placeRivalOnTrack((this.centerX[this.trackNumber].length - this.rivalIndex) / 3 + 1);
            this.routeForward = true;
         }
      }

      // While routeForward is false, the rival update below runs its forward branch; the flag is
      // restored once the update is done.
      if (!this.routeForward && Drift.getInstance().timeTrial) {
         this.forwardTrack = true;
      }

      // The rival moves only while racing, along the centre polyline, in steps of travelDistance.
      if (this.racing && !this.rivalFrozen) {
         // Example with the time-trial values: 0, 0.14, 0.28, 0.42 and then 0.56. 0.42 is still
         // below 0.4225, so the last step overshoots the cap.
         if (this.travelDistance < this.rivalTopSpeed) {
            this.travelDistance += this.rivalAccel;
         }

         // Accumulated rival distance, comparable to the player's lapProgress.
         this.rivalDistance += this.travelDistance;
         if (!this.inCornerTurn) {
            if (this.forwardTrack) {
               // A plain point, with marker 0: move straight toward it.
               if (this.centerFlags[this.trackNumber][this.rivalNextIndex] == 0) {
                  this.stepLength = (int)Math.sqrt(
                     (this.centerX[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[0])
                           * (this.centerX[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[0])
                        + (this.centerY[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[1])
                           * (this.centerY[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[1])
                  );
                  // stepLength is truncated to an int. With travelDistance 0.56, for example, the
                  // snap below happens once less than 1 unit remains.
                  if (this.stepLength >= this.travelDistance) {
                     this.rivalPosition[0] = this.rivalPosition[0]
                        + (this.centerX[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[0]) * this.travelDistance / this.stepLength;
                     this.rivalPosition[1] = this.rivalPosition[1]
                        + (this.centerY[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[1]) * this.travelDistance / this.stepLength;
                     this.rivalGroup.setTranslation(this.rivalPosition[0], this.rivalPosition[1], 0.0F);
                  } else {
                     // Snaps onto the point and advances, stopping two short of the last index so
                     // that rivalNextIndex stays in range.
                     this.rivalPosition[0] = this.centerX[this.trackNumber][this.rivalNextIndex];
                     this.rivalPosition[1] = this.centerY[this.trackNumber][this.rivalNextIndex];
                     this.rivalGroup.setTranslation(this.rivalPosition[0], this.rivalPosition[1], 0.0F);
                     if (this.rivalIndex < this.centerX[this.trackNumber].length - 2) {
                        this.rivalIndex++;
                        this.rivalNextIndex++;
                     }
                  }
               } else {
                  // A marked corner point starts an interpolated turn from the next point toward
                  // the one two ahead.
                  this.inCornerTurn = true;
                  this.stepCount = 1;
                  // The ahead index wraps across the end of the centre line.
                  if (this.rivalIndex < this.centerX[this.trackNumber].length - 2) {
                     this.rivalAheadIndex = this.rivalIndex + 2;
                  } else if (this.rivalIndex == this.centerX[this.trackNumber].length - 2) {
                     this.rivalAheadIndex = 0;
                  } else {
                     this.rivalAheadIndex = 1;
                  }

                  // Length of the corner from rivalIndex to the ahead point, truncated to an int.
                  this.stepLength = (int)Math.sqrt(
                     (this.centerX[this.trackNumber][this.rivalAheadIndex] - this.centerX[this.trackNumber][this.rivalIndex])
                           * (this.centerX[this.trackNumber][this.rivalAheadIndex] - this.centerX[this.trackNumber][this.rivalIndex])
                        + (this.centerY[this.trackNumber][this.rivalAheadIndex] - this.centerY[this.trackNumber][this.rivalIndex])
                           * (this.centerY[this.trackNumber][this.rivalAheadIndex] - this.centerY[this.trackNumber][this.rivalIndex])
                  );
                  // Overwrites the corner marker in the shared table with the number of steps the
                  // turn will take; for example, 30 units at 0.56 per step gives 53. The value
                  // stays for later laps and placements.
                  if (this.travelDistance != 0.0F) {
                     this.centerFlags[this.trackNumber][this.rivalNextIndex] = (int)(this.stepLength / this.travelDistance);
                  }
               }
            } else if (this.centerFlags[this.trackNumber][this.rivalPrevIndex] == 0) {
               // Same straight step for a course run toward lower indices, aiming at
               // rivalPrevIndex.
               this.stepLength = (int)Math.sqrt(
                  (this.centerX[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[0])
                        * (this.centerX[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[0])
                     + (this.centerY[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[1])
                        * (this.centerY[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[1])
               );
               if (this.stepLength >= this.travelDistance) {
                  this.rivalPosition[0] = this.rivalPosition[0]
                     + (this.centerX[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[0]) * this.travelDistance / this.stepLength;
                  this.rivalPosition[1] = this.rivalPosition[1]
                     + (this.centerY[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[1]) * this.travelDistance / this.stepLength;
                  this.rivalGroup.setTranslation(this.rivalPosition[0], this.rivalPosition[1], 0.0F);
               } else {
                  this.rivalPosition[0] = this.centerX[this.trackNumber][this.rivalPrevIndex];
                  this.rivalPosition[1] = this.centerY[this.trackNumber][this.rivalPrevIndex];
                  this.rivalGroup.setTranslation(this.rivalPosition[0], this.rivalPosition[1], 0.0F);
                  // Stops at index 1 so that rivalPrevIndex never drops below 0.
                  if (this.rivalIndex > 1) {
                     this.rivalIndex--;
                     this.rivalPrevIndex--;
                  }
               }
            } else {
               // Backward corner entry, mirroring the forward one with the point two behind.
               this.inCornerTurn = true;
               this.stepCount = 1;
               if (this.rivalIndex > 1) {
                  this.rivalBehindIndex = this.rivalIndex - 2;
               } else if (this.rivalIndex == 1) {
                  this.rivalBehindIndex = this.centerX[this.trackNumber].length - 1;
               } else {
                  this.rivalBehindIndex = this.centerX[this.trackNumber].length - 2;
               }

               this.stepLength = (int)Math.sqrt(
                  (this.centerX[this.trackNumber][this.rivalBehindIndex] - this.centerX[this.trackNumber][this.rivalIndex])
                        * (this.centerX[this.trackNumber][this.rivalBehindIndex] - this.centerX[this.trackNumber][this.rivalIndex])
                     + (this.centerY[this.trackNumber][this.rivalBehindIndex] - this.centerY[this.trackNumber][this.rivalIndex])
                        * (this.centerY[this.trackNumber][this.rivalBehindIndex] - this.centerY[this.trackNumber][this.rivalIndex])
               );
               if (this.travelDistance != 0.0F) {
                  this.centerFlags[this.trackNumber][this.rivalPrevIndex] = (int)(this.stepLength / this.travelDistance);
               }
            }
         }

         if (this.inCornerTurn && this.forwardTrack) {
            // From the second step on, the previous target becomes the heading that the next
            // rotation is measured from.
            if (this.stepCount != 1) {
               this.headingX = this.targetDx;
               this.headingY = this.targetDy;
            }

            // The aim point slides from the next point toward the ahead point by stepCount / n of
            // the way. The int part truncates: a 25-unit offset over 4 steps moves 6 units at step
            // 1.
            this.targetDx = this.centerX[this.trackNumber][this.rivalNextIndex]
               - this.rivalPosition[0]
               + (this.centerX[this.trackNumber][this.rivalAheadIndex] - this.centerX[this.trackNumber][this.rivalNextIndex])
                  * this.stepCount
                  / this.centerFlags[this.trackNumber][this.rivalNextIndex];
            this.targetDy = this.centerY[this.trackNumber][this.rivalNextIndex]
               - this.rivalPosition[1]
               + (this.centerY[this.trackNumber][this.rivalAheadIndex] - this.centerY[this.trackNumber][this.rivalNextIndex])
                  * this.stepCount
                  / this.centerFlags[this.trackNumber][this.rivalNextIndex];

            for (int i = 0; i < 16; i++) {
               this.matrix[i] = 0.0F;
            }

            // Each step turns the model by the angle between the previous and the new aim vector,
            // so the total turn follows the slide.
            this.normLength = (float)Math.sqrt(
               (this.headingX * this.headingX + this.headingY * this.headingY) * (this.targetDx * this.targetDx + this.targetDy * this.targetDy)
            );
            this.alignCos = (this.targetDx * this.headingX + this.targetDy * this.headingY) / this.normLength;
            this.sideSlipComponent = (this.headingX * this.targetDy - this.targetDx * this.headingY) / this.normLength;
            this.matrix[0] = this.alignCos;
            this.matrix[1] = -this.sideSlipComponent;
            this.matrix[4] = this.sideSlipComponent;
            this.matrix[5] = this.alignCos;
            this.matrix[10] = 1.0F;
            this.matrix[15] = 1.0F;
            this.rivalGroup.getTransform(this.tempTransformA);
            this.tempTransformB.set(this.matrix);
            this.tempTransformA.postMultiply(this.tempTransformB);
            this.rivalGroup.setTransform(this.tempTransformA);
            // Moves one travelDistance along the normalised aim vector.
            this.stepNorm = (float)Math.sqrt(this.targetDx * this.targetDx + this.targetDy * this.targetDy);
            this.rivalPosition[0] += this.targetDx * this.travelDistance / this.stepNorm;
            this.rivalPosition[1] += this.targetDy * this.travelDistance / this.stepNorm;
            this.rivalGroup.setTranslation(this.rivalPosition[0], this.rivalPosition[1], 0.0F);
            // The turn ends when stepCount reaches the step count stored in the corner marker.
            if (this.stepCount < this.centerFlags[this.trackNumber][this.rivalNextIndex]) {
               this.stepCount++;
            } else {
               // Corner finished: advance two waypoints, unless that would run past the
               // third-to-last.
               this.inCornerTurn = false;
               this.headingX = this.targetDx;
               this.headingY = this.targetDy;
               if (this.rivalIndex < this.centerX[this.trackNumber].length - 3) {
                  this.rivalIndex += 2;
                  this.rivalNextIndex += 2;
               }

               // Re-aims at the new next point and applies the residual turn, so the model faces
               // it before the straight logic resumes.
               this.targetDx = this.centerX[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[0];
               this.targetDy = this.centerY[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[1];

               for (int i = 0; i < 16; i++) {
                  this.matrix[i] = 0.0F;
               }

               this.normLength = (float)Math.sqrt(
                  (this.headingX * this.headingX + this.headingY * this.headingY) * (this.targetDx * this.targetDx + this.targetDy * this.targetDy)
               );
               this.alignCos = (this.targetDx * this.headingX + this.targetDy * this.headingY) / this.normLength;
               this.sideSlipComponent = (this.headingX * this.targetDy - this.targetDx * this.headingY) / this.normLength;
               this.matrix[0] = this.alignCos;
               this.matrix[1] = -this.sideSlipComponent;
               this.matrix[4] = this.sideSlipComponent;
               this.matrix[5] = this.alignCos;
               this.matrix[10] = 1.0F;
               this.matrix[15] = 1.0F;
               this.rivalGroup.getTransform(this.tempTransformA);
               this.tempTransformB.set(this.matrix);
               this.tempTransformA.postMultiply(this.tempTransformB);
               this.rivalGroup.setTransform(this.tempTransformA);
               this.headingX = this.targetDx;
               this.headingY = this.targetDy;
            }
         }

         // Backward corner turn, mirroring the forward one with rivalPrevIndex and
         // rivalBehindIndex.
         if (this.inCornerTurn && !this.forwardTrack) {
            if (this.stepCount != 1) {
               this.headingX = this.targetDx;
               this.headingY = this.targetDy;
            }

            this.targetDx = this.centerX[this.trackNumber][this.rivalPrevIndex]
               - this.rivalPosition[0]
               + (this.centerX[this.trackNumber][this.rivalBehindIndex] - this.centerX[this.trackNumber][this.rivalPrevIndex])
                  * this.stepCount
                  / this.centerFlags[this.trackNumber][this.rivalPrevIndex];
            this.targetDy = this.centerY[this.trackNumber][this.rivalPrevIndex]
               - this.rivalPosition[1]
               + (this.centerY[this.trackNumber][this.rivalBehindIndex] - this.centerY[this.trackNumber][this.rivalPrevIndex])
                  * this.stepCount
                  / this.centerFlags[this.trackNumber][this.rivalPrevIndex];

            for (int i = 0; i < 16; i++) {
               this.matrix[i] = 0.0F;
            }

            this.normLength = (float)Math.sqrt(
               (this.headingX * this.headingX + this.headingY * this.headingY) * (this.targetDx * this.targetDx + this.targetDy * this.targetDy)
            );
            this.alignCos = (this.targetDx * this.headingX + this.targetDy * this.headingY) / this.normLength;
            this.sideSlipComponent = (this.headingX * this.targetDy - this.targetDx * this.headingY) / this.normLength;
            this.matrix[0] = this.alignCos;
            this.matrix[1] = -this.sideSlipComponent;
            this.matrix[4] = this.sideSlipComponent;
            this.matrix[5] = this.alignCos;
            this.matrix[10] = 1.0F;
            this.matrix[15] = 1.0F;
            this.rivalGroup.getTransform(this.tempTransformA);
            this.tempTransformB.set(this.matrix);
            this.tempTransformA.postMultiply(this.tempTransformB);
            this.rivalGroup.setTransform(this.tempTransformA);
            this.stepNorm = (float)Math.sqrt(this.targetDx * this.targetDx + this.targetDy * this.targetDy);
            this.rivalPosition[0] += this.targetDx * this.travelDistance / this.stepNorm;
            this.rivalPosition[1] += this.targetDy * this.travelDistance / this.stepNorm;
            this.rivalGroup.setTranslation(this.rivalPosition[0], this.rivalPosition[1], 0.0F);
            if (this.stepCount < this.centerFlags[this.trackNumber][this.rivalPrevIndex]) {
               this.stepCount++;
            } else {
               this.inCornerTurn = false;
               this.headingX = this.targetDx;
               this.headingY = this.targetDy;
               // Stops above index 2 so that rivalPrevIndex stays non-negative after the double
               // step.
               if (this.rivalIndex > 2) {
                  this.rivalIndex -= 2;
                  this.rivalPrevIndex -= 2;
               }

               this.targetDx = this.centerX[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[0];
               this.targetDy = this.centerY[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[1];

               for (int i = 0; i < 16; i++) {
                  this.matrix[i] = 0.0F;
               }

               this.normLength = (float)Math.sqrt(
                  (this.headingX * this.headingX + this.headingY * this.headingY) * (this.targetDx * this.targetDx + this.targetDy * this.targetDy)
               );
               this.alignCos = (this.targetDx * this.headingX + this.targetDy * this.headingY) / this.normLength;
               this.sideSlipComponent = (this.headingX * this.targetDy - this.targetDx * this.headingY) / this.normLength;
               this.matrix[0] = this.alignCos;
               this.matrix[1] = -this.sideSlipComponent;
               this.matrix[4] = this.sideSlipComponent;
               this.matrix[5] = this.alignCos;
               this.matrix[10] = 1.0F;
               this.matrix[15] = 1.0F;
               this.rivalGroup.getTransform(this.tempTransformA);
               this.tempTransformB.set(this.matrix);
               this.tempTransformA.postMultiply(this.tempTransformB);
               this.rivalGroup.setTransform(this.tempTransformA);
               this.headingX = this.targetDx;
               this.headingY = this.targetDy;
            }
         }
      }

      // Restores the player's direction after the rival's forced forward update.
      if (!this.routeForward && Drift.getInstance().timeTrial) {
         this.forwardTrack = false;
      }

      // Contact test between the player and the rival, measured from the rival's position.
      this.distanceToCar = (float)Math.sqrt(
         (this.carX - this.rivalPosition[0]) * (this.carX - this.rivalPosition[0]) + (this.carY - this.rivalPosition[1]) * (this.carY - this.rivalPosition[1])
      );
      // Cosine between the rival's heading and the rival-to-player vector: 1 directly in front of
      // the rival, -1 directly behind it.
      this.wallSide = (float)(
         ((this.carX - this.rivalPosition[0]) * this.headingX + (this.carY - this.rivalPosition[1]) * this.headingY)
            / (this.distanceToCar * Math.sqrt(this.headingX * this.headingX + this.headingY * this.headingY))
      );
      // The contact radius grows with the cube of that cosine: 4 units straight ahead or behind (1
      // + 3 × 1) and 1 unit beside (1 + 3 × 0).
      if (this.distanceToCar < 1.0F + 3.0F * Math.abs(this.wallSide * this.wallSide * this.wallSide)) {
         this.wallHit = true;
      }

      if (this.wallHit) {
         this.damageCount++;
         // Reaching the limit opens the pause overlay in its end-of-race form, with the cursor on
         // entry 1, and freezes the car.
         if (this.damageCount >= this.maxDamage) {
            this.raceOver = true;
            this.pauseStartMillis = (int)System.currentTimeMillis();
            this.pauseShown = true;
            this.pausedSpeed = this.speed;
            this.speed = 0.0F;
            this.racing = false;
            this.pauseMenuIndex = 1;
         }

         // A 500 ms vibration, unless the option has switched it off.
         if (Drift.getInstance().vibrationOff == 0) {
            Display.getDisplay(Drift.getInstance()).vibrate(500);
         }

         this.wallHit = false;
         // Player behind the rival: the rival is pushed one unit along the player's facing and
         // gains one unit of distance.
         if (this.wallSide < 0.0F) {
            this.nudgeVector[0] = (float)(this.facingCos * 1.0);
            this.nudgeVector[1] = (float)(this.facingSin * 1.0);
            this.rivalDistance += 1.0F;
            // On a straight, the rival is re-aimed at its next point after the push. In a corner,
            // the aim vector itself is shifted back by the push.
            if (!this.inCornerTurn) {
               this.rivalPosition[0] += this.nudgeVector[0];
               this.rivalPosition[1] += this.nudgeVector[1];
               if (this.forwardTrack) {
                  this.targetDx = this.centerX[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[0];
                  this.targetDy = this.centerY[this.trackNumber][this.rivalNextIndex] - this.rivalPosition[1];
               } else {
                  this.targetDx = this.centerX[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[0];
                  this.targetDy = this.centerY[this.trackNumber][this.rivalPrevIndex] - this.rivalPosition[1];
               }
            } else {
               this.headingX = this.targetDx;
               this.headingY = this.targetDy;
               this.targetDx -= this.nudgeVector[0];
               this.targetDy -= this.nudgeVector[1];
               this.rivalPosition[0] += this.nudgeVector[0];
               this.rivalPosition[1] += this.nudgeVector[1];
            }

            this.normLength = (float)Math.sqrt(
               (this.headingX * this.headingX + this.headingY * this.headingY) * (this.targetDx * this.targetDx + this.targetDy * this.targetDy)
            );
            this.alignCos = (this.targetDx * this.headingX + this.targetDy * this.headingY) / this.normLength;
            this.sideSlipComponent = (this.headingX * this.targetDy - this.targetDx * this.headingY) / this.normLength;
            // The player turns 20 degrees toward the side given by the sign of the rival's
            // rotation, and 50 degrees to that side when standing still; any other sign gives -20.
            if (this.sideSlipComponent > 0.0F) {
               this.turnDelta = 20.0F;
               if (this.speed == 0.0F) {
                  this.turnDelta += 30.0F;
               }
            } else {
               this.turnDelta = -20.0F;
            }

            this.carHeading += this.turnDelta;
            this.matrix[0] = this.alignCos;
            this.matrix[1] = -this.sideSlipComponent;
            this.matrix[4] = this.sideSlipComponent;
            this.matrix[5] = this.alignCos;
            this.matrix[10] = 1.0F;
            this.matrix[15] = 1.0F;
            this.rivalGroup.getTransform(this.tempTransformA);
            this.tempTransformB.set(this.matrix);
            this.tempTransformA.postMultiply(this.tempTransformB);
            this.rivalGroup.setTransform(this.tempTransformA);
            this.headingX = this.targetDx;
            this.headingY = this.targetDy;
            // A nearly aligned hit with the rival well in front, more than 1.7 units along the
            // player's facing, costs speed: at alignment 1 and speed 4, |4 - 2| = 2, or 0.2 while
            // the flames show.
            if (Math.abs(this.alignCos) > 0.9F
               && (this.rivalPosition[0] - this.carX) * this.facingCos + (this.rivalPosition[1] - this.carY) * this.facingSin > 1.7000000476837158) {
               this.speed = Math.abs(this.speed - 0.5F * this.speed * Math.abs(this.alignCos));
               if (this.flameVisible) {
                  this.speed = 0.1F * this.speed;
               }
            }

            // Backs the car off 0.5 units along its movement direction, then re-places the car and
            // the camera with the new heading.
            this.carX -= (float)(0.5 * this.moveDirX);
            this.carY -= (float)(0.5 * this.moveDirY);
            this.carGroup.setTranslation(this.carX, this.carY, this.carZ - this.carHeight);
            this.carGroup.postRotate(this.turnDelta, 0.0F, 0.0F, 1.0F);
            this.camera.setTranslation(
               this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading - this.wheelAngle))),
               this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading - this.wheelAngle))),
               this.carZ
            );
            this.camera.postRotate(this.turnDelta, 0.0F, 1.0F, 0.0F);
            this.shiftScroll(this.turnDelta);
         } else {
            // Player in front of the rival: the rival loses 30% of its step length and is pushed
            // back one unit.
            this.nudgeVector[0] = (float)(this.facingCos * 1.0);
            this.nudgeVector[1] = (float)(this.facingSin * 1.0);
            this.travelDistance -= this.travelDistance * 0.3F;
            this.rivalPosition[0] -= this.nudgeVector[0];
            this.rivalPosition[1] -= this.nudgeVector[1];
            this.rivalDistance -= 1.0F;
         }
      }

      try {
         // Each moving frame advances the wheel texture by a quarter turn, wrapping from 3 to 0.
         if (this.speed != 0.0F) {
            this.wheelAppearance.setTexture(0, this.wheelTextures[this.textureIndex]);
            this.wheelMesh.setAppearance(0, this.wheelAppearance);
            if (this.textureIndex < 3) {
               this.textureIndex++;
            } else {
               this.textureIndex = 0;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Flame frames cycle 0, 1, 2 while flameVisible is set.
      if (this.flameVisible) {
         this.flameAppearance.setTexture(0, this.flameTextures[this.flameIndex]);
         this.flameMeshA.setAppearance(0, this.flameAppearance);
         this.flameMeshB.setAppearance(0, this.flameAppearance);
         this.flameIndex++;
         if (this.flameIndex > 2) {
            this.flameIndex = 0;
         }
      }

      // Cross product of the vectors to the two ends of each edge segment. Example: a row-1 edge
      // from (10, -5) to (10, 5) relative to the car gives 10 × 5 - (-5) × 10 = 100, inside. Row 0
      // is negated because its edge lies on the other side.
      this.crossLeft = this.rayX[1][0] * this.rayY[1][1] - this.rayY[1][0] * this.rayX[1][1];
      this.crossRight = -(this.rayX[0][0] * this.rayY[0][1] - this.rayY[0][0] * this.rayX[0][1]);
      // Finishing counts as inside, so the finish orbit never triggers boundary damage.
      if (this.crossLeft >= 0 && this.crossRight >= 0 || this.finishing) {
         this.slideNudged = false;
         this.offTrack = false;
         if (this.pendingBump && this.speed < 0.5F) {
            this.pendingBump = false;
            this.segmentLengthSq = (this.rayX[0][1] - this.rayX[0][0]) * (this.rayX[0][1] - this.rayX[0][0])
               + (this.rayY[0][1] - this.rayY[0][0]) * (this.rayY[0][1] - this.rayY[0][0]);
            this.projectionX = (this.rayX[0][1] - this.rayX[0][0])
                  * ((this.rayX[0][1] - this.rayX[0][0]) * -this.rayX[0][0] + (this.rayY[0][1] - this.rayY[0][0]) * -this.rayY[0][0])
               / this.segmentLengthSq;
            this.projectionY = (this.rayY[0][1] - this.rayY[0][0])
                  * ((this.rayX[0][1] - this.rayX[0][0]) * -this.rayX[0][0] + (this.rayY[0][1] - this.rayY[0][0]) * -this.rayY[0][0])
               / this.segmentLengthSq;
            this.segmentLength = (float)Math.sqrt(
               (-this.rayX[0][0] - this.projectionX) * (-this.rayX[0][0] - this.projectionX)
                  + (-this.rayY[0][0] - this.projectionY) * (-this.rayY[0][0] - this.projectionY)
            );
            this.carX += (10.0F / this.segmentLength - 1.0F) * (-this.rayX[0][0] - this.projectionX);
            this.carY += (10.0F / this.segmentLength - 1.0F) * (-this.rayY[0][0] - this.projectionY);
            this.segmentLength = (float)Math.sqrt(this.segmentLengthSq);
            this.alignCos = (float)(
               ((this.rayX[0][1] - this.rayX[0][0]) * this.facingCos + (this.rayY[0][1] - this.rayY[0][0]) * this.facingSin) / this.segmentLength
            );
            this.sideSlipComponent = (float)(
               ((this.rayY[0][1] - this.rayY[0][0]) * this.facingCos - (this.rayX[0][1] - this.rayX[0][0]) * this.facingSin) / this.segmentLength
            );
            this.yawDelta = (float)Math.toDegrees(approxAngle(this.alignCos));
            if (this.sideSlipComponent < 0.0F) {
               this.yawDelta = -this.yawDelta;
            }

            this.carHeading += this.yawDelta;
            this.carGroup.postRotate(this.yawDelta, 0.0F, 0.0F, 1.0F);
            this.carGroup.setTranslation(this.carX, this.carY, this.carZ - this.carHeight);
            this.camera.postRotate(this.wheelAngle, 0.0F, 1.0F, 0.0F);
            this.totalYaw += this.wheelAngle;
            this.shiftScroll(this.wheelAngle);
            this.wheelAngle = 0.0F;
            this.camera.setTranslation(
               this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
               this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
               this.carZ
            );
            this.camera.postRotate(this.yawDelta, 0.0F, 1.0F, 0.0F);
            this.totalYaw += this.yawDelta;
            this.shiftScroll(this.yawDelta);
         }
      } else {
         // The probe point is outside: damage, vibration, and the probe step is undone at once.
         this.offTrack = true;
         this.wallContact = true;
         this.damageCount++;
         if (this.damageCount >= this.maxDamage) {
            this.raceOver = true;
            this.pauseStartMillis = (int)System.currentTimeMillis();
            this.pauseShown = true;
            this.pausedSpeed = this.speed;
            this.speed = 0.0F;
            this.racing = false;
            this.pauseMenuIndex = 1;
         }

         if (Drift.getInstance().vibrationOff == 0) {
            Display.getDisplay(Drift.getInstance()).vibrate(500);
         }

         this.carX -= (float)((this.speed + 3.0F) * this.moveDirX);
         this.carY -= (float)((this.speed + 3.0F) * this.moveDirY);
         this.carGroup.setTranslation(this.carX, this.carY, this.carZ - this.carHeight);
         this.camera.setTranslation(
            this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
            this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
            this.carZ
         );
         this.stuckNudge = false;
         // Cosine above 0.7 means the heading is within about 45.6 degrees of the edge's
         // direction, a glancing contact. Speed is halved above 0.5 and the car turns 15 degrees
         // away from that edge instead of stopping.
         if (this.crossLeft < 0) {
            this.sideLength = (float)Math.sqrt(
               (this.rayX[1][1] - this.rayX[1][0]) * (this.rayX[1][1] - this.rayX[1][0])
                  + (this.rayY[1][1] - this.rayY[1][0]) * (this.rayY[1][1] - this.rayY[1][0])
            );
            this.sideDot = (float)(
               ((this.rayX[1][1] - this.rayX[1][0]) * this.facingCos + (this.rayY[1][1] - this.rayY[1][0]) * this.facingSin) / this.sideLength
            );
            if (this.sideDot > 0.7F) {
               this.stuckNudge = true;
               if (this.speed > 0.5F) {
                  this.speed *= 0.5F;
               }

               this.carHeading += 15.0F;
               this.carGroup.postRotate(15.0F, 0.0F, 0.0F, 1.0F);
               this.camera.setTranslation(
                  this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carZ
               );
               this.camera.postRotate(15.0F, 0.0F, 1.0F, 0.0F);
               this.totalYaw += 15.0F;
               this.shiftScroll(15.0F);
            }
         } else if (this.crossRight < 0) {
            // Same glancing test for the row-0 edge, turning the other way.
            this.sideLength = (float)Math.sqrt(
               (this.rayX[0][1] - this.rayX[0][0]) * (this.rayX[0][1] - this.rayX[0][0])
                  + (this.rayY[0][1] - this.rayY[0][0]) * (this.rayY[0][1] - this.rayY[0][0])
            );
            this.sideDot = (float)(
               ((this.rayX[0][1] - this.rayX[0][0]) * this.facingCos + (this.rayY[0][1] - this.rayY[0][0]) * this.facingSin) / this.sideLength
            );
            if (this.sideDot > 0.7F) {
               this.stuckNudge = true;
               if (this.speed > 0.5F) {
                  this.speed *= 0.5F;
               }

               this.carHeading -= 15.0F;
               this.carGroup.postRotate(-15.0F, 0.0F, 0.0F, 1.0F);
               this.camera.setTranslation(
                  this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carZ
               );
               this.camera.postRotate(-15.0F, 0.0F, 1.0F, 0.0F);
               this.totalYaw += -15.0F;
               this.shiftScroll(-15.0F);
            }
         }

         // A head-on contact stops the car. Facing, segment and rays are then recomputed at the
         // restored position, so the next frame tests the right segment.
         if (!this.stuckNudge) {
            this.speed = 0.0F;
            if (this.forwardTrack) {
               if ((this.leftX[this.trackNumber][this.nextIndex] - this.leftX[this.trackNumber][this.trackIndex]) * this.facingCos
                     + (this.leftY[this.trackNumber][this.nextIndex] - this.leftY[this.trackNumber][this.trackIndex]) * this.facingSin
                  < 0.0) {
                  this.forwardSide = false;
               } else {
                  this.forwardSide = true;
               }
            } else if ((this.leftX[this.trackNumber][this.prevIndex] - this.leftX[this.trackNumber][this.trackIndex]) * this.facingCos
                  + (this.leftY[this.trackNumber][this.prevIndex] - this.leftY[this.trackNumber][this.trackIndex]) * this.facingSin
               < 0.0) {
               this.forwardSide = true;
            } else {
               this.forwardSide = false;
            }

            if (this.forwardTrack) {
               if (this.forwardSide) {
                  int side;
                  if ((side = (int)(
                        (this.carX - this.rightX[this.trackNumber][this.nextIndex])
                              * (this.leftY[this.trackNumber][this.nextIndex] - this.rightY[this.trackNumber][this.nextIndex])
                           - (this.carY - this.rightY[this.trackNumber][this.nextIndex])
                              * (this.leftX[this.trackNumber][this.nextIndex] - this.rightX[this.trackNumber][this.nextIndex])
                     ))
                     >= 0) {
                     if (this.trackIndex == this.rightX[this.trackNumber].length - 1) {
                        this.trackIndex = 0;
                     } else {
                        this.trackIndex++;
                     }
                  }
               } else {
                  int side;
                  if ((side = (int)(
                        (this.carX - this.rightX[this.trackNumber][this.trackIndex])
                              * (this.leftY[this.trackNumber][this.trackIndex] - this.rightY[this.trackNumber][this.trackIndex])
                           - (this.carY - this.rightY[this.trackNumber][this.trackIndex])
                              * (this.leftX[this.trackNumber][this.trackIndex] - this.rightX[this.trackNumber][this.trackIndex])
                     ))
                     <= 0) {
                     if (this.trackIndex == 0) {
                        this.trackIndex = this.rightX[this.trackNumber].length - 1;
                     } else {
                        this.trackIndex--;
                     }
                  }
               }
            } else if (!this.forwardSide) {
               // Backward case checks the gate at prevIndex rather than trackIndex.
               int side;
               if ((side = (int)(
                     (this.carX - this.rightX[this.trackNumber][this.prevIndex])
                           * (this.leftY[this.trackNumber][this.prevIndex] - this.rightY[this.trackNumber][this.prevIndex])
                        - (this.carY - this.rightY[this.trackNumber][this.prevIndex])
                           * (this.leftX[this.trackNumber][this.prevIndex] - this.rightX[this.trackNumber][this.prevIndex])
                  ))
                  <= 0) {
                  if (this.trackIndex == 0) {
                     this.trackIndex = this.rightX[this.trackNumber].length - 1;
                  } else {
                     this.trackIndex--;
                  }
               }
            } else {
               int side;
               if ((side = (int)(
                     (this.carX - this.rightX[this.trackNumber][this.trackIndex])
                           * (this.leftY[this.trackNumber][this.trackIndex] - this.rightY[this.trackNumber][this.trackIndex])
                        - (this.carY - this.rightY[this.trackNumber][this.trackIndex])
                           * (this.leftX[this.trackNumber][this.trackIndex] - this.rightX[this.trackNumber][this.trackIndex])
                  ))
                  >= 0) {
                  if (this.trackIndex == this.rightX[this.trackNumber].length - 1) {
                     this.trackIndex = 0;
                  } else {
                     this.trackIndex++;
                  }
               }
            }

            if (this.trackIndex == 0) {
               this.nextIndex = 1;
               this.prevIndex = this.rightX[this.trackNumber].length - 1;
            } else if (this.trackIndex == this.rightX[this.trackNumber].length - 1) {
               this.nextIndex = 0;
               this.prevIndex = this.rightX[this.trackNumber].length - 2;
            } else {
               this.nextIndex = this.trackIndex + 1;
               this.prevIndex = this.trackIndex - 1;
            }

            if (this.forwardTrack) {
               if (this.forwardSide) {
                  this.rayX[1][0] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
                  this.rayX[1][1] = this.rightX[this.trackNumber][this.nextIndex] - (int)this.carX;
                  this.rayY[1][0] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
                  this.rayY[1][1] = this.rightY[this.trackNumber][this.nextIndex] - (int)this.carY;
                  this.rayX[0][0] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
                  this.rayX[0][1] = this.leftX[this.trackNumber][this.nextIndex] - (int)this.carX;
                  this.rayY[0][0] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
                  this.rayY[0][1] = this.leftY[this.trackNumber][this.nextIndex] - (int)this.carY;
               } else {
                  this.rayX[1][0] = this.leftX[this.trackNumber][this.nextIndex] - (int)this.carX;
                  this.rayX[1][1] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
                  this.rayY[1][0] = this.leftY[this.trackNumber][this.nextIndex] - (int)this.carY;
                  this.rayY[1][1] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
                  this.rayX[0][0] = this.rightX[this.trackNumber][this.nextIndex] - (int)this.carX;
                  this.rayX[0][1] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
                  this.rayY[0][0] = this.rightY[this.trackNumber][this.nextIndex] - (int)this.carY;
                  this.rayY[0][1] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
               }
            } else if (!this.forwardSide) {
               this.rayX[1][1] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
               this.rayX[1][0] = this.leftX[this.trackNumber][this.nextIndex] - (int)this.carX;
               this.rayY[1][1] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
               this.rayY[1][0] = this.leftY[this.trackNumber][this.nextIndex] - (int)this.carY;
               this.rayX[0][1] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
               this.rayX[0][0] = this.rightX[this.trackNumber][this.nextIndex] - (int)this.carX;
               this.rayY[0][1] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
               this.rayY[0][0] = this.rightY[this.trackNumber][this.nextIndex] - (int)this.carY;
            } else {
               this.rayX[1][0] = this.rightX[this.trackNumber][this.prevIndex] - (int)this.carX;
               this.rayX[1][1] = this.rightX[this.trackNumber][this.trackIndex] - (int)this.carX;
               this.rayY[1][0] = this.rightY[this.trackNumber][this.prevIndex] - (int)this.carY;
               this.rayY[1][1] = this.rightY[this.trackNumber][this.trackIndex] - (int)this.carY;
               this.rayX[0][0] = this.leftX[this.trackNumber][this.prevIndex] - (int)this.carX;
               this.rayX[0][1] = this.leftX[this.trackNumber][this.trackIndex] - (int)this.carX;
               this.rayY[0][0] = this.leftY[this.trackNumber][this.prevIndex] - (int)this.carY;
               this.rayY[0][1] = this.leftY[this.trackNumber][this.trackIndex] - (int)this.carY;
            }

            // One-time push back, of (0.2 × speed + 1) units, which is 1 unit here since speed is
            // 0. It is repeated only after the car has been back inside.
            if (!this.slideNudged) {
               this.carX -= (float)((0.2 * this.speed + 1.0) * this.moveDirX);
               this.carY -= (float)((0.2 * this.speed + 1.0) * this.moveDirY);
               this.slideNudged = true;
            }
         }
      }

      // Undoes the look-ahead probe once the probe point was found inside.
      if (!this.offTrack) {
         this.carX -= (float)((this.speed + 3.0F) * this.moveDirX);
         this.carY -= (float)((this.speed + 3.0F) * this.moveDirY);
      }

      // checkpoints that drive the turn arrows
      if (this.forwardTrack) {
         // Driving the course in its stored direction: reaching within sqrt(350) ≈ 18.7 units of
         // the checkpoint advances to the next one, with wrap.
         if (this.forwardSide) {
            if ((this.checkX[this.trackNumber][this.checkIndex] - this.carX) * (this.checkX[this.trackNumber][this.checkIndex] - this.carX)
                  + (this.checkY[this.trackNumber][this.checkIndex] - this.carY) * (this.checkY[this.trackNumber][this.checkIndex] - this.carY)
               <= 350.0F) {
               if (this.checkIndex < this.checkX[this.trackNumber].length - 1) {
                  this.checkIndex++;
               } else {
                  this.checkIndex = 0;
               }

               if (this.checkIndex < this.checkX[this.trackNumber].length - 1) {
                  this.checkNextIndex = this.checkIndex + 1;
               } else {
                  this.checkNextIndex = 0;
               }
            }
         } else {
            // Facing back on a forward course: reaching the previous checkpoint steps checkIndex
            // back, stopping at 0.
            if (this.checkIndex == 0) {
               this.checkPrevIndex = this.checkX[this.trackNumber].length - 1;
            } else {
               this.checkPrevIndex = this.checkIndex - 1;
            }

            if ((this.checkX[this.trackNumber][this.checkPrevIndex] - this.carX) * (this.checkX[this.trackNumber][this.checkPrevIndex] - this.carX)
                  + (this.checkY[this.trackNumber][this.checkPrevIndex] - this.carY) * (this.checkY[this.trackNumber][this.checkPrevIndex] - this.carY)
               <= 350.0F) {
               if (this.checkIndex > 0) {
                  this.checkIndex--;
               }

               if (this.checkIndex > 0) {
                  this.checkPrevIndex = this.checkIndex - 1;
               }
            }
         }
      } else if (this.forwardSide) {
         // Course stored the other way: the checkpoint after checkIndex is the one being
         // approached.
         if (this.checkIndex == this.checkX[this.trackNumber].length - 1) {
            this.checkNextIndex = 0;
         } else {
            this.checkNextIndex = this.checkIndex + 1;
         }

         if ((this.checkX[this.trackNumber][this.checkNextIndex] - this.carX) * (this.checkX[this.trackNumber][this.checkNextIndex] - this.carX)
               + (this.checkY[this.trackNumber][this.checkNextIndex] - this.carY) * (this.checkY[this.trackNumber][this.checkNextIndex] - this.carY)
            <= 350.0F) {
            if (this.checkIndex < this.checkX[this.trackNumber].length - 1) {
               this.checkIndex++;
            } else {
               this.checkIndex = 0;
            }

            if (this.checkIndex < this.checkX[this.trackNumber].length - 1) {
               this.checkNextIndex = this.checkIndex + 1;
            } else {
               this.checkNextIndex = 0;
            }
         }
      } else if ((this.checkX[this.trackNumber][this.checkIndex] - this.carX) * (this.checkX[this.trackNumber][this.checkIndex] - this.carX)
            + (this.checkY[this.trackNumber][this.checkIndex] - this.carY) * (this.checkY[this.trackNumber][this.checkIndex] - this.carY)
         <= 350.0F) {
         if (this.checkIndex > 0) {
            this.checkIndex--;
         } else {
            this.checkIndex = this.checkX[this.trackNumber].length - 1;
         }

         if (this.checkIndex > 0) {
            this.checkPrevIndex = this.checkIndex - 1;
         } else {
            this.checkPrevIndex = this.checkX[this.trackNumber].length - 1;
         }
      }

      // Within sqrt(5000) ≈ 70.7 units of the checkpoint, its sign chooses the arrow. A positive
      // sign shows the right arrow on a forward course, and the choice flips on a reversed one.
      if (!this.backwards) {
         if (this.forwardTrack) {
            if ((this.checkX[this.trackNumber][this.checkIndex] - this.carX) * (this.checkX[this.trackNumber][this.checkIndex] - this.carX)
                  + (this.checkY[this.trackNumber][this.checkIndex] - this.carY) * (this.checkY[this.trackNumber][this.checkIndex] - this.carY)
               <= 5000.0F) {
               if (this.checkSign[this.trackNumber][this.checkIndex] > 0) {
                  this.showRightArrow = true;
                  this.showLeftArrow = false;
               } else {
                  this.showRightArrow = false;
                  this.showLeftArrow = true;
               }
            } else {
               this.showRightArrow = false;
               this.showLeftArrow = false;
            }
         } else if ((this.checkX[this.trackNumber][this.checkIndex] - this.carX) * (this.checkX[this.trackNumber][this.checkIndex] - this.carX)
               + (this.checkY[this.trackNumber][this.checkIndex] - this.carY) * (this.checkY[this.trackNumber][this.checkIndex] - this.carY)
            <= 5000.0F) {
            if (this.checkSign[this.trackNumber][this.checkIndex] < 0) {
               this.showRightArrow = true;
               this.showLeftArrow = false;
            } else {
               this.showRightArrow = false;
               this.showLeftArrow = true;
            }
         } else {
            this.showRightArrow = false;
            this.showLeftArrow = false;
         }
      } else {
         this.showRightArrow = false;
         this.showLeftArrow = false;
      }

      // The pause overlay blocks all of the driving physics below.
      if (this.pauseShown) {
         this.controlEnabled = false;
      } else {
         this.controlEnabled = true;
      }

      if (this.controlEnabled) {
         // Pulling away from rest: below 0.1 the throttle jumps to 0.1 and then adds accelRate up
         // to 1. Without throttle, speed bleeds 0.01 per frame, plus 0.1 while braking, never
         // going below 0.
         if (this.speed < 0.1F) {
            if (!this.braking && this.accelerating) {
               if (this.speed == 0.0F) {
                  this.speed = 0.1F;
               } else if (this.speed < 1.0F) {
                  this.speed += this.accelRate;
               }
            } else {
               if (this.braking) {
                  if (this.speed > 0.0F) {
                     this.speed -= 0.1F;
                  }

                  if (this.speed < 0.0F) {
                     this.speed = 0.0F;
                  }
               }

               if (this.speed > 0.0F) {
                  this.speed -= 0.01F;
               }

               if (this.speed < 0.0F) {
                  this.speed = 0.0F;
               }
            }
         }

         this.wallContact = false;
         // Example for the first car: 0.08 × (1 - 2 / 4) = 0.04 at speed 2, falling to 0 at top
         // speed.
         this.accelRate = this.computeAcceleration(this.speed);
         // Movement, progress and steering run only above speed 0.1.
         if (!this.wallContact && this.speed >= 0.1F) {
            if (Math.abs(this.steerAngle) >= 0.0F) {
               this.slipCos = (float)Math.cos(this.moveDirX * this.steerStartX + this.moveDirY * this.steerStartY);
               if (this.slipCos < 0.0F) {
                  this.slipCos = 0.0F;
               }

               if (this.speed > 22.0F) {
                  this.resultantSpeed = (float)Math.sqrt(
                     (this.speed * this.moveDirX + this.gripFactor * Math.abs(this.slipCos) * Math.abs(this.slipCos) * this.steerStartX * this.speed / 3.0F)
                           * (this.speed * this.moveDirX + this.gripFactor * Math.abs(this.slipCos) * Math.abs(this.slipCos) * this.steerStartX * this.speed / 3.0F)
                        + this.gripFactor
                           * (this.speed * this.moveDirY + Math.abs(this.slipCos) * Math.abs(this.slipCos) * this.steerStartY * this.speed / 3.0F)
                           * (this.speed * this.moveDirY + this.gripFactor * Math.abs(this.slipCos) * Math.abs(this.slipCos) * this.steerStartY * this.speed / 3.0F)
                  );
                  this.carX += (float)(
                     this.speed * this.moveDirX + this.gripFactor * Math.abs(this.slipCos) * Math.abs(this.slipCos) * this.steerStartX * this.speed / 3.0F * this.speed / this.resultantSpeed
                  );
                  this.carY += (float)(
                     this.speed * this.moveDirY + this.gripFactor * Math.abs(this.slipCos) * Math.abs(this.slipCos) * this.steerStartY * this.speed / 3.0F * this.speed / this.resultantSpeed
                  );
               } else {
                  // Moves the car by speed along heading plus steer angle.
                  this.carX += (float)(this.speed * this.moveDirX);
                  this.carY += (float)(this.speed * this.moveDirY);
               }
            } else {
               this.carX += (float)(this.speed * this.moveDirX);
               this.carY += (float)(this.speed * this.moveDirY);
            }

            // Checkpoint neighbours with wrap, for the progress measure below.
            if (this.checkIndex > 0) {
               this.checkPrevIndex = this.checkIndex - 1;
            } else {
               this.checkPrevIndex = this.checkX[this.trackNumber].length - 1;
            }

            if (this.checkIndex < this.checkX[this.trackNumber].length - 1) {
               this.checkNextIndex = this.checkIndex + 1;
            } else {
               this.checkNextIndex = 0;
            }

            // The progress measure uses the direction of the current checkpoint segment.
            if (this.forwardTrack) {
               this.segmentDist = (float)Math.sqrt(
                  (this.checkX[this.trackNumber][this.checkIndex] - this.checkX[this.trackNumber][this.checkPrevIndex])
                        * (this.checkX[this.trackNumber][this.checkIndex] - this.checkX[this.trackNumber][this.checkPrevIndex])
                     + (this.checkY[this.trackNumber][this.checkIndex] - this.checkY[this.trackNumber][this.checkPrevIndex])
                        * (this.checkY[this.trackNumber][this.checkIndex] - this.checkY[this.trackNumber][this.checkPrevIndex])
               );
               if (this.segmentDist != 0.0F) {
                  // Averages the facing-weighted speed with plain speed: along the segment it
                  // gives (s + s) / 2 = s, crosswise s / 2, and fully reversed 0. A zero-length
                  // segment keeps the previous step.
                  this.progressStep = (float)(
                     (
                           (
                                 this.speed * this.facingCos * (this.checkX[this.trackNumber][this.checkIndex] - this.checkX[this.trackNumber][this.checkPrevIndex])
                                    + this.speed * this.facingSin * (this.checkY[this.trackNumber][this.checkIndex] - this.checkY[this.trackNumber][this.checkPrevIndex])
                              )
                              / this.segmentDist
                           + this.speed
                     )
                     / 2.0
                  );
               }

               this.totalProgress += this.progressStep;
               this.lapProgress += this.progressStep;
            } else {
               this.segmentDist = (float)Math.sqrt(
                  (this.checkX[this.trackNumber][this.checkIndex] - this.checkX[this.trackNumber][this.checkNextIndex])
                        * (this.checkX[this.trackNumber][this.checkIndex] - this.checkX[this.trackNumber][this.checkNextIndex])
                     + (this.checkY[this.trackNumber][this.checkIndex] - this.checkY[this.trackNumber][this.checkNextIndex])
                        * (this.checkY[this.trackNumber][this.checkIndex] - this.checkY[this.trackNumber][this.checkNextIndex])
               );
               if (this.segmentDist != 0.0F) {
                  this.progressStep = (float)(
                     (
                           (
                                 this.speed * this.facingCos * (this.checkX[this.trackNumber][this.checkIndex] - this.checkX[this.trackNumber][this.checkNextIndex])
                                    + this.speed * this.facingSin * (this.checkY[this.trackNumber][this.checkIndex] - this.checkY[this.trackNumber][this.checkNextIndex])
                              )
                              / this.segmentDist
                           + this.speed
                     )
                     / 2.0
                  );
               }

               this.totalProgress += this.progressStep;
               this.lapProgress += this.progressStep;
            }

            // The steer angle turns heading and model together every frame; the camera follows
            // with the wheelAngle lag.
            this.carHeading += this.steerAngle;
            this.carGroup.setTranslation(this.carX, this.carY, this.carZ - this.carHeight);
            this.carGroup.postRotate(this.steerAngle, 0.0F, 0.0F, 1.0F);
            this.camera.setTranslation(
               this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
               this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
               this.carZ
            );
            this.wheelAngle += this.steerAngle;
            // The nose dips 0.5 degrees per frame up to 1 when off the throttle, and lifts up to
            // -3 under throttle.
            if (!this.accelerating && this.bodyPitch < 1.0F) {
               this.carBodyGroup.postRotate(0.5F, 0.0F, -1.0F, 0.0F);
               this.bodyPitch += 0.5F;
            }

            if (this.accelerating && this.bodyPitch > -3.0F) {
               this.carBodyGroup.postRotate(-0.5F, 0.0F, -1.0F, 0.0F);
               this.bodyPitch -= 0.5F;
            }

            if (!this.steerRightIdle || !this.steerLeftIdle) {
               if (this.speed >= 0.0F) {
                  // Steering scrubs speed: a 4-degree steer angle removes 2% per frame.
                  if (this.speed >= this.speed * Math.abs(this.steerAngle / 200.0F)) {
                     this.speed -= this.speed * Math.abs(this.steerAngle / 200.0F);
                  } else {
                     this.speed = 0.0F;
                  }
               }

               float rollStep = 3.0F;
               // The body rolls speed / 2.5 degrees per frame while under 10 degrees, for example
               // 2 degrees at speed 5, and the roll direction follows the held key.
               if (this.speed != 0.0F) {
                  if (this.steerDirection > 0.0F) {
                     if (Math.abs(this.bodyRoll) < 10.0F) {
                        this.carBodyGroup.postRotate(this.speed / 2.5F, 0.0F, 0.0F, 1.0F);
                        this.bodyRoll += this.speed / 2.5F;
                        this.skidAccum += 0.4F;
                     }

                     if (Math.abs(this.bodyRoll) > 15.0F && this.speed > 1.5F && Math.abs(this.bodyRoll) < -20.0F) {
                        this.carBodyGroup.postRotate(2.0F * this.speed, 0.0F, 0.0F, 1.0F);
                        this.bodyRoll += 2.0F * this.speed;
                        this.wheelAngle -= rollStep;
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(rollStep, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += rollStep;
                        this.shiftScroll(rollStep);
                        this.skidAccum += 0.4F;
                     }
                  } else {
                     if (Math.abs(this.bodyRoll) < 10.0F) {
                        this.carBodyGroup.postRotate(-this.speed / 2.5F, 0.0F, 0.0F, 1.0F);
                        this.bodyRoll -= this.speed / 2.5F;
                        this.skidAccum += 0.4F;
                     }

                     if (Math.abs(this.bodyRoll) > 15.0F && this.speed > 1.5F && Math.abs(this.bodyRoll) < -20.0F) {
                        this.carBodyGroup.postRotate(-2.0F * this.speed, 0.0F, 0.0F, 1.0F);
                        this.bodyRoll -= 2.0F * this.speed;
                        this.wheelAngle += rollStep;
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(-rollStep, 0.0F, 1.0F, 0.0F);
                        this.totalYaw -= rollStep;
                        this.shiftScroll(-rollStep);
                        this.skidAccum += 0.4F;
                     }
                  }
               }

               // The steer angle grows toward the held key while it has that key's sign, and the
               // step shrinks with speed.
               if (this.steerDirection > 0.0F) {
                  if (this.steerAngle >= 0.0F) {
                     if (this.speed > 0.4F) {
                        if (this.speed >= 5.0F && Math.abs(this.steerAngle) < 4.0F) {
                           // At speed 6 the step is (4.5 + 3) / (1 + 21) ≈ 0.34 degrees, while
                           // |angle| < 4.
                           this.steerAngle = (float)(this.steerAngle + (4.5F + this.speed / 2.0F) / (1.0 + 3.5 * this.speed));
                        }

                        if (this.speed < 5.0F && this.speed >= 2.0F && Math.abs(this.steerAngle) < 4.0F) {
                           // At speed 2: (4.5 + 1) / (1 + 7) = 0.6875 degrees per frame.
                           this.steerAngle += (4.5F + this.speed / 2.0F) / (1.0F + 3.5F * this.speed);
                        }

                        if (this.speed < 2.0F && Math.abs(this.steerAngle) < 4.0F) {
                           // At speed 1: (3 + 0.5) / (1 + 1.5) = 1.4 degrees per frame.
                           this.steerAngle += (3.0F + this.speed / 2.0F) / (1.0F + 1.5F * this.speed);
                        }
                     } else if (Math.abs(this.steerAngle) < 2.0F) {
                        // At crawling speed: 0.4 plus 0.9 times the current angle, up to 2
                        // degrees.
                        this.steerAngle += 0.4F + 0.9F * Math.abs(this.steerAngle);
                     }

                     if (this.wheelAngle <= 5.0F && this.wheelAngle >= -5.0F) {
                        this.cameraSnap = false;
                     }

                     this.counterSteerArmed = true;
                  } else {
                     // The angle still has the other sign (counter-steer): arm one camera snap of
                     // -5 degrees per frame and pull the angle back by 1 degree per frame.
                     if (this.counterSteerArmed) {
                        this.cameraSnap = true;
                        this.snapStep = -5.0F;
                        this.counterSteerArmed = false;
                     }

                     if (this.wheelAngle <= 5.0F && this.wheelAngle >= -5.0F) {
                        this.cameraSnap = false;
                     } else {
                        this.cameraSnap = true;
                     }

                     this.steerAngle += 1.0F;
                  }
               } else if (this.steerAngle <= 0.0F) {
                  if (this.speed > 0.4F) {
                     if (this.speed >= 5.0F && Math.abs(this.steerAngle) < 4.0F) {
                        this.steerAngle -= (4.5F + this.speed / 2.0F) / (1.0F + 3.5F * this.speed);
                     }

                     if (this.speed < 5.0F && this.speed >= 2.0F && Math.abs(this.steerAngle) < 4.0F) {
                        this.steerAngle -= (4.5F + this.speed / 2.0F) / (1.0F + 3.5F * this.speed);
                     }

                     if (this.speed < 2.0F && Math.abs(this.steerAngle) < 4.0F) {
                        this.steerAngle -= (3.0F + this.speed / 2.0F) / (1.0F + 1.5F * this.speed);
                     }
                  } else if (Math.abs(this.steerAngle) < 2.0F) {
                     this.steerAngle -= 0.4F + 0.9F * Math.abs(this.steerAngle);
                  }

                  if (this.wheelAngle <= 3.0F && this.wheelAngle >= -5.0F) {
                     this.cameraSnap = false;
                  }

                  this.counterSteerArmed = true;
               } else {
                  if (this.counterSteerArmed) {
                     this.cameraSnap = true;
                     this.snapStep = 5.0F;
                     this.counterSteerArmed = false;
                  }

                  if (this.wheelAngle <= 5.0F && this.wheelAngle >= -5.0F) {
                     this.cameraSnap = false;
                  } else {
                     this.cameraSnap = true;
                  }

                  this.steerAngle -= 1.0F;
               }

               // Keeps the camera lag within plus or minus 180 degrees, and cancels any snap on
               // wrapping.
               if (this.wheelAngle > 180.0F) {
                  this.wheelAngle = -(360.0F - this.wheelAngle);
                  this.cameraSnap = false;
               } else if (this.wheelAngle < -180.0F) {
                  this.wheelAngle = 360.0F + this.wheelAngle;
                  this.cameraSnap = false;
               }

               // Snap mode swings the camera by snapStep each frame until the lag is back within 5
               // degrees.
               if (this.cameraSnap) {
                  this.wheelAngle -= this.snapStep;
                  this.camera.postRotate(this.snapStep, 0.0F, 1.0F, 0.0F);
                  this.totalYaw += this.snapStep;
                  this.shiftScroll(this.snapStep);
               } else if (this.speed >= 0.01F) {
                  // Within 15 degrees of lag, the camera follows at 0.7 times the steer angle;
                  // beyond that, the lag is clamped to 15 and the camera absorbs the excess.
                  if (this.wheelAngle <= 15.0F && this.wheelAngle >= -15.0F) {
                     this.wheelAngle -= 0.7F * this.steerAngle;
                     this.camera.postRotate(0.7F * this.steerAngle, 0.0F, 1.0F, 0.0F);
                     this.totalYaw += 0.7F * this.steerAngle;
                     this.shiftScroll(0.7F * this.steerAngle);
                  } else {
                     if (this.wheelAngle > 15.0F) {
                        this.camera.postRotate(1.0F * (this.wheelAngle - 15.0F), 0.0F, 1.0F, 0.0F);
                        this.totalYaw += 1.0F * (this.wheelAngle - 15.0F);
                        this.shiftScroll(0.5F * this.steerAngle);
                        this.wheelAngle = 15.0F;
                     }

                     if (this.wheelAngle < -15.0F) {
                        this.camera.postRotate(1.0F * (this.wheelAngle + 15.0F), 0.0F, 1.0F, 0.0F);
                        this.totalYaw += 1.0F * (this.wheelAngle + 15.0F);
                        this.shiftScroll(0.5F * this.steerAngle);
                        this.wheelAngle = -15.0F;
                     }
                  }
               }

               this.camera.setTranslation(
                  this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carZ
               );
            }

            // No steering key held: straighten tilt and roll, apply throttle or coasting, and ease
            // the steer angle and camera lag back to 0.
            if (this.steerRightIdle && this.steerLeftIdle) {
               if (this.bodyTilt >= 1.0) {
                  this.carBodyGroup.postRotate(-1.0F, 1.0F, 0.0F, 0.0F);
                  this.bodyTilt -= 1.0F;
               }

               if (this.bodyTilt <= -1.0) {
                  this.carBodyGroup.postRotate(1.0F, 1.0F, 0.0F, 0.0F);
                  this.bodyTilt += 1.0F;
               }

               // Roll unwinds by 4 degrees per frame, and the last partial step snaps it to 0.
               if (this.bodyRoll > 0.0F) {
                  if (this.bodyRoll >= 4.0F) {
                     this.carBodyGroup.postRotate(-4.0F, 0.0F, 0.0F, 1.0F);
                     this.bodyRoll -= 4.0F;
                  } else {
                     this.carBodyGroup.postRotate(-this.bodyRoll, 0.0F, 0.0F, 1.0F);
                     this.bodyRoll = 0.0F;
                  }
               } else if (this.bodyRoll <= -4.0F) {
                  this.carBodyGroup.postRotate(4.0F, 0.0F, 0.0F, 1.0F);
                  this.bodyRoll += 4.0F;
               } else {
                  this.carBodyGroup.postRotate(-this.bodyRoll, 0.0F, 0.0F, 1.0F);
                  this.bodyRoll = 0.0F;
               }

               // Forward gear accelerates up to the car's top speed. Reverse gear, below, stops at
               // 0.5.
               if (!this.reverseGear) {
                  if (!this.braking && this.accelerating) {
                     if (this.speed == 0.0F) {
                        this.speed = 0.1F;
                     } else if (this.speed < this.maxSpeed) {
                        this.speed += this.accelRate;
                     }
                  } else {
                     if (this.braking) {
                        if (this.speed > 0.0F) {
                           this.speed -= 0.1F;
                        }

                        if (this.speed < 0.0F) {
                           this.speed = 0.0F;
                        }
                     }

                     if (this.speed > 0.0F) {
                        this.speed -= 0.01F;
                     }

                     if (this.speed < 0.0F) {
                        this.speed = 0.0F;
                     }
                  }
               } else if (!this.braking && this.accelerating) {
                  if (this.speed == 0.0F) {
                     this.speed = 0.1F;
                  } else if (this.speed < 0.5F) {
                     this.speed += this.accelRate;
                  }
               } else {
                  if (this.braking) {
                     if (this.speed > 0.0F) {
                        this.speed -= 0.1F;
                     }

                     if (this.speed < 0.0F) {
                        this.speed = 0.0F;
                     }
                  }

                  if (this.speed > 0.0F) {
                     this.speed -= 0.01F;
                  }

                  if (this.speed < 0.0F) {
                     this.speed = 0.0F;
                  }
               }

               // The steer angle decays by 15 / (2s), 15 / (4s) or 15 / (8s). At speed 2.5 an
               // angle of 5 becomes 2, then 0.5, then 0. At speed 0 the divisions give Infinity,
               // so no comparison passes and the angle drops straight to 0.
               if (Math.abs(this.wheelAngle) > 0.0F) {
                  if (this.steerAngle > 0.0F) {
                     if (this.steerAngle >= 15.0F / (2.0F * this.speed)) {
                        this.steerAngle -= 15.0F / (2.0F * this.speed);
                     } else if (this.steerAngle >= 15.0F / (4.0F * this.speed)) {
                        this.steerAngle -= 15.0F / (4.0F * this.speed);
                     } else if (this.steerAngle >= 15.0F / (8.0F * this.speed)) {
                        this.steerAngle -= 15.0F / (8.0F * this.speed);
                     } else {
                        this.steerAngle = 0.0F;
                     }
                  } else if (this.steerAngle < 0.0F) {
                     if (this.steerAngle <= -15.0F / (2.0F * this.speed)) {
                        this.steerAngle += 15.0F / (2.0F * this.speed);
                     } else if (this.steerAngle <= -15.0F / (4.0F * this.speed)) {
                        this.steerAngle += 15.0F / (4.0F * this.speed);
                     } else if (this.steerAngle <= -15.0F / (8.0F * this.speed)) {
                        this.steerAngle += 15.0F / (8.0F * this.speed);
                     } else {
                        this.steerAngle = 0.0F;
                     }
                  }

                  // The camera lag closes in steps of 3, 1.5 or 0.75 degrees above speed 0.1,
                  // turning the camera by the same amount each time.
                  if (this.wheelAngle > 0.0F) {
                     if (this.speed >= 0.1F) {
                        if (this.wheelAngle >= 3.0F) {
                           this.wheelAngle -= 3.0F;
                           this.camera.setTranslation(
                              this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                              this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                              this.carZ
                           );
                           this.camera.postRotate(3.0F, 0.0F, 1.0F, 0.0F);
                           this.totalYaw += 3.0F;
                           this.shiftScroll(3.0F);
                        } else if (this.wheelAngle >= 1.5F) {
                           this.wheelAngle -= 1.5F;
                           this.camera.setTranslation(
                              this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                              this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                              this.carZ
                           );
                           this.camera.postRotate(1.5F, 0.0F, 1.0F, 0.0F);
                           this.totalYaw += 1.5F;
                           this.shiftScroll(3.0F);
                        } else if (this.wheelAngle >= 0.75F) {
                           this.wheelAngle -= 0.75F;
                           this.camera.setTranslation(
                              this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                              this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                              this.carZ
                           );
                           this.camera.postRotate(0.75F, 0.0F, 1.0F, 0.0F);
                           this.totalYaw += 0.75F;
                           this.shiftScroll(3.0F);
                        } else {
                           this.camera.setTranslation(
                              this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                              this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                              this.carZ
                           );
                           this.camera.postRotate(this.wheelAngle, 0.0F, 1.0F, 0.0F);
                           this.totalYaw += this.wheelAngle;
                           this.shiftScroll(3.0F);
                           this.wheelAngle = 0.0F;
                        }
                     } else if (this.wheelAngle >= 2.0F * this.speed) {
                        // Below speed 0.1 the steps scale with speed: 2s, then s, then s / 2,
                        // before the last remainder snaps.
                        this.wheelAngle -= 2.0F * this.speed;
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(2.0F * this.speed, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += 2.0F * this.speed;
                        this.shiftScroll(2.0F * this.speed);
                     } else if (this.wheelAngle >= 2.0F * this.speed / 2.0F) {
                        this.wheelAngle -= 2.0F * this.speed / 2.0F;
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(2.0F * this.speed / 2.0F, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += 2.0F * this.speed / 2.0F;
                        this.shiftScroll(this.speed);
                     } else if (this.wheelAngle >= 2.0F * this.speed / 4.0F) {
                        this.wheelAngle -= 2.0F * this.speed / 4.0F;
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(2.0F * this.speed / 4.0F, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += 2.0F * this.speed / 4.0F;
                        this.shiftScroll(this.speed);
                     } else {
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(this.wheelAngle, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += this.wheelAngle;
                        this.shiftScroll(this.speed);
                        this.wheelAngle = 0.0F;
                     }
                  } else if (this.speed >= 1.0F) {
                     // The negative side uses the fixed steps only from speed 1 upward, and
                     // speed-scaled steps below that.
                     if (this.wheelAngle <= -3.0F) {
                        this.wheelAngle += 3.0F;
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(-3.0F, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += -3.0F;
                        this.shiftScroll(-3.0F);
                     } else if (this.wheelAngle <= -1.5F) {
                        this.wheelAngle += 1.5F;
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(-1.5F, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += -1.5F;
                        this.shiftScroll(-3.0F);
                     } else if (this.wheelAngle <= -0.75F) {
                        this.wheelAngle += 0.75F;
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(-0.75F, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += -0.75F;
                        this.shiftScroll(-3.0F);
                     } else {
                        this.camera.setTranslation(
                           this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                           this.carZ
                        );
                        this.camera.postRotate(this.wheelAngle, 0.0F, 1.0F, 0.0F);
                        this.totalYaw += this.wheelAngle;
                        this.shiftScroll(-3.0F);
                        this.wheelAngle = 0.0F;
                     }
                  } else if (this.wheelAngle <= -2.0F * this.speed) {
                     this.wheelAngle += 2.0F * this.speed;
                     this.camera.setTranslation(
                        this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carZ
                     );
                     this.camera.postRotate(-2.0F * this.speed, 0.0F, 1.0F, 0.0F);
                     this.totalYaw += -2.0F * this.speed;
                     this.shiftScroll(-this.speed);
                  } else if (this.wheelAngle <= -2.0F * this.speed / 2.0F) {
                     this.wheelAngle += 2.0F * this.speed / 2.0F;
                     this.camera.setTranslation(
                        this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carZ
                     );
                     this.camera.postRotate(-2.0F * this.speed / 2.0F, 0.0F, 1.0F, 0.0F);
                     this.totalYaw += -2.0F * this.speed / 2.0F;
                     this.shiftScroll(-this.speed);
                  } else if (this.wheelAngle <= -2.0F * this.speed / 4.0F) {
                     this.wheelAngle += 2.0F * this.speed / 4.0F;
                     this.camera.setTranslation(
                        this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carZ
                     );
                     this.camera.postRotate(-2.0F * this.speed / 4.0F, 0.0F, 1.0F, 0.0F);
                     this.totalYaw += -2.0F * this.speed / 4.0F;
                     this.shiftScroll(-this.speed);
                  } else {
                     this.camera.setTranslation(
                        this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carZ
                     );
                     this.camera.postRotate(this.wheelAngle, 0.0F, 1.0F, 0.0F);
                     this.totalYaw += this.wheelAngle;
                     this.shiftScroll(-this.speed);
                     this.wheelAngle = 0.0F;
                  }
               } else {
                  // No camera lag left: only the steer angle decays.
                  if (this.steerAngle > 0.0F) {
                     if (this.steerAngle >= 15.0F / (2.0F * this.speed)) {
                        this.steerAngle -= 15.0F / (2.0F * this.speed);
                     } else if (this.steerAngle >= 15.0F / (4.0F * this.speed)) {
                        this.steerAngle -= 15.0F / (4.0F * this.speed);
                     } else if (this.steerAngle >= 15.0F / (8.0F * this.speed)) {
                        this.steerAngle -= 15.0F / (8.0F * this.speed);
                     } else {
                        this.steerAngle = 0.0F;
                     }
                  } else if (this.steerAngle < 0.0F) {
                     if (this.steerAngle <= -15.0F / (2.0F * this.speed)) {
                        this.steerAngle += 15.0F / (2.0F * this.speed);
                     } else if (this.steerAngle <= -15.0F / (4.0F * this.speed)) {
                        this.steerAngle += 15.0F / (4.0F * this.speed);
                     } else if (this.steerAngle <= -15.0F / (8.0F * this.speed)) {
                        this.steerAngle += 15.0F / (8.0F * this.speed);
                     } else {
                        this.steerAngle = 0.0F;
                     }
                  }

                  this.camera.setTranslation(
                     this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                     this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                     this.carZ
                  );
               }
            }
         }
      } else if (!this.freeDrive) {
         // With the pause overlay up, the car stands still.
         this.speed = 0.0F;
      }

      if (this.freeDrive) {
         if (!this.braking && this.accelerating) {
            if (this.speed < 10.0F) {
               this.speed += 0.25F;
            }
         } else if (this.braking) {
            if (this.speed > 0.0F) {
               this.speed -= 0.5F;
            }

            if (this.speed < 0.0F) {
               this.speed = 0.0F;
            }
         }

         this.carX -= (float)(this.speed * Math.cos(Math.toRadians(this.carHeading + this.steerAngle)))
            + (float)(this.computeSlip() * this.speed * Math.cos(Math.toRadians(this.carHeading)));
         this.carY -= (float)(this.speed * Math.sin(Math.toRadians(this.carHeading + this.steerAngle)))
            + (float)(this.computeSlip() * this.speed * Math.sin(Math.toRadians(this.carHeading)));
         this.carHeading += this.steerAngle;
         this.moveDirX = this.carX;
         this.moveDirY = this.carY;
         this.ghostMesh.setTranslation(this.carX, this.carY, this.carZ - 0.5F);
         this.ghostMesh.postRotate(this.steerAngle, 0.0F, 1.0F, 0.0F);
         if (!this.steerRightIdle || !this.steerLeftIdle) {
            if (Math.abs(this.wheelAngle) < 20.0F) {
               this.wheelAngle += this.steerAngle;
               this.camera.setTranslation(
                  this.carX - 0.2F - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carZ
               );
            } else {
               this.camera.setTranslation(
                  this.carX - 0.2F - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carZ
               );
               this.camera.postRotate(this.steerAngle, 0.0F, 1.0F, 0.0F);
               if (Math.abs(this.steerAngle) < 12.0F) {
                  this.steerAngle = 4.0F * this.steerDirection;
               }
            }
         }

         if (this.steerRightIdle && this.steerLeftIdle) {
            if (Math.abs(this.wheelAngle) > 0.0F) {
               if (this.wheelAngle > 0.0F) {
                  if (this.wheelAngle >= 1.0F) {
                     this.camera.setTranslation(
                        this.carX - 0.2F - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carZ
                     );
                     this.camera.postRotate(1.0F, 0.0F, 1.0F, 0.0F);
                     this.wheelAngle -= 1.0F;
                  } else {
                     this.camera.setTranslation(
                        this.carX - 0.2F - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                        this.carZ
                     );
                     this.camera.postRotate(this.wheelAngle, 0.0F, 1.0F, 0.0F);
                     this.wheelAngle = 0.0F;
                  }
               } else if (this.wheelAngle <= -1.0F) {
                  this.camera.setTranslation(
                     this.carX - 0.2F - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                     this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                     this.carZ
                  );
                  this.camera.postRotate(-1.0F, 0.0F, 1.0F, 0.0F);
                  this.wheelAngle += 1.0F;
               } else {
                  this.camera.setTranslation(
                     this.carX - 0.2F - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                     this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                     this.carZ
                  );
                  this.camera.postRotate(this.wheelAngle, 0.0F, 1.0F, 0.0F);
                  this.wheelAngle = 0.0F;
               }
            } else {
               this.steerAngle = 0.0F;
               this.camera.setTranslation(
                  this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
                  this.carZ
               );
            }
         }
      }

      // Finish orbit: the camera sinks up to about 0.4, closes to roughly 4.6 units, and circles
      // at 6 degrees per frame, 60 frames per turn.
      if (this.finishing) {
         if (this.sinkAmount < 0.4F) {
            this.sinkAmount += 0.05F;
         }

         this.cameraDistance = 5.0F - this.sinkAmount;
         this.spinAngle -= 6;
         this.camera.postRotate(6.0F, 0.0F, 1.0F, 0.0F);
         this.totalYaw += 6.0F;
         this.shiftScroll(6.0F);
         this.camera.setTranslation(
            this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.spinAngle))),
            this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.spinAngle))),
            this.carZ - this.sinkAmount
         );
      }

      // intro camera swing before the start
      if (this.cameraCountdown > 0.0F) {
         // The angle grows 10% per frame from 3 degrees, and distance 2 / sin(angle) shrinks: 3.3
         // degrees gives about 34.7 units, and after 30 frames about 52 degrees gives about 2.5.
         this.introAngle += this.introAngle / 10.0F;
         this.cameraDistance = (float)(2.0 / Math.sin(Math.toRadians(this.introAngle)));
         this.cameraCountdown -= 1.0F;
         this.camera.setTranslation(
            this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.introAngle))),
            this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.introAngle))),
            this.carZ
         );
      }

      // At exactly 0, the camera jumps to the far side at the chase distance and turns 180 degrees
      // to face back at the car.
      if (this.cameraCountdown == 0.0F) {
         this.cameraDistance = 5.0F + this.cameraHeightOffset;
         this.camera.setTranslation(
            this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset + 180.0F))),
            this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset + 180.0F))),
            this.carZ
         );
         this.camera.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
         this.totalYaw -= 180.0F;
         this.cameraCountdown -= 1.0F;
      }

      // For roughly the next 60 frames the camera swings 3 degrees per frame around the car.
      if (this.cameraCountdown > -60.0F && this.cameraCountdown < 0.0F) {
         this.cameraCountdown -= 1.0F;
         this.camera.postRotate(-3.0F, 0.0F, 1.0F, 0.0F);
         this.totalYaw += 3.0F;
         this.shiftScroll(3.0F);
         this.camera.setTranslation(
            this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - 180.0F + 3.0F * this.cameraCountdown))),
            this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - 180.0F + 3.0F * this.cameraCountdown))),
            this.carZ
         );
      }

      // The first frame clears the whole screen once and records the car's orientation.
      if (this.needsClear) {
         this.carGroup.getOrientation(this.carOrientation);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         this.needsClear = false;
      }

      // Bind, render and release must bracket every 3D draw; the 2D HUD is drawn after release.
      this.graphics3D.bindTarget(graphics);
      this.graphics3D.setViewport(0, 0, 240, 320);
      this.graphics3D.render(this.world);
      this.graphics3D.releaseTarget();
      graphics.setColor(255, 0, 0);
      if (this.inCarView) {
         // Anchor 36 is BOTTOM | LEFT: the cockpit image sits on the bottom-left corner.
         graphics.drawImage(this.incarImage, 0, this.getHeight(), 36);
      }

      // While active with room on the meter, boost adds twice the normal acceleration up to 0.2
      // below top speed, and fills the meter by 2 per frame.
      if (this.boostFrames <= 42 && this.boostActive) {
         if (this.speed < this.maxSpeed - 0.2F) {
            this.speed += this.accelRate * 2.0F;
         }

         this.boostFrames += 2;
      }

      // At exactly 44 the boost ends and the flames hide. The meter only ever moves in steps of 2,
      // so it lands on 44.
      if (this.boostFrames == 44) {
         this.flameVisible = false;
         this.boostActive = false;
         this.flameMeshA.setRenderingEnable(false);
         this.flameMeshB.setRenderingEnable(false);
      }

      // Every fifth unpaused frame, the meter drains by 2.
      if (!this.pauseShown && !this.finishing) {
         if (this.boostRecharge < 4) {
            this.boostRecharge++;
         } else {
            this.boostRecharge = 0;
            if (this.boostFrames > 0) {
               this.boostFrames -= 2;
            }
         }
      }

      // gear shifting from engine speed
      if (this.rpm < 4000) {
         // The gear choice uses last frame's rpm. At speed 2 in gear 1, rpm = 700 + 180 × 80 =
         // 15100, so next frame shifts to gear 2 and rpm becomes 700 + 14400 / 2 = 7900. Every
         // shift also sets flameVisible.
         if (this.gear != 1) {
            this.gear--;
            this.flameVisible = true;
         }

         this.rpm = (int)(700 + this.revBoost + this.rpmFactor * this.speed * 40.0F / this.gear);
      } else if (this.rpm > 8000 && this.gear != this.gearCount) {
         if (this.gear != this.gearCount) {
            this.gear++;
            this.flameVisible = true;
         }

         this.rpm = (int)(700 + this.revBoost + this.rpmFactor * this.speed * 40.0F / this.gear);
      } else {
         this.rpm = (int)(700 + this.revBoost + this.rpmFactor * this.speed * 40.0F / this.gear);
      }

      // Before the start, holding the throttle revs by 700 per frame up to about 8000, and
      // releasing drops it back; the gear stays 1.
      if (!this.racing) {
         if (this.revving) {
            if (this.revBoost < 8000) {
               this.revBoost += 700;
            }
         } else if (this.revBoost > 30) {
            this.revBoost -= 700;
         } else {
            this.revBoost = 0;
         }

         this.gear = 1;
      } else {
         this.revBoost = 0;
      }

      // Integer division first: 4300 rpm gives 102. The needle angle is that value minus 40
      // degrees.
      this.needleAngle = this.rpm / 42;
      this.needleCos = (float)Math.cos(Math.toRadians(this.needleAngle - 65.0F + 25.0F));
      this.needleSin = (float)Math.sin(Math.toRadians(this.needleAngle - 65.0F + 25.0F));
      graphics.setColor(0, 0, 0);
      graphics.setColor(0, 0, 0);
      graphics.setColor(255, 0, 0);
      if (!this.inCarView) {
         // HUD coordinates below are relative to this shift; the matching reverse translate
         // follows the gauges.
         graphics.translate(70, 2 + this.getHeight() - 220);
         graphics.drawImage(this.speedImage, this.hudX - 4, this.hudY, 20);
         graphics.setColor(255, 0, 0);
         if (!this.needsClear) {
            // Two triangles make a thin needle 23 pixels long and about 3 wide, pivoting at (142,
            // 194).
            graphics.fillTriangle(
               142 - (int)(23.0F * this.needleCos) + (int)(3.0F * this.needleSin / 2.0F),
               204 - (int)(23.0F * this.needleSin) - 22 - (int)(3.0F * this.needleCos / 2.0F) + 12,
               142 - (int)(3.0F * this.needleSin / 2.0F),
               204 + (int)(3.0F * this.needleCos / 2.0F) - 22 + 12,
               142 + (int)(3.0F * this.needleSin / 2.0F),
               204 - (int)(3.0F * this.needleCos / 2.0F) - 22 + 12
            );
            graphics.fillTriangle(
               142 - (int)(23.0F * this.needleCos) + (int)(3.0F * this.needleSin / 2.0F),
               204 - (int)(23.0F * this.needleSin) - 22 - (int)(3.0F * this.needleCos / 2.0F) + 12,
               142 - (int)(3.0F * this.needleSin / 2.0F),
               204 + (int)(3.0F * this.needleCos / 2.0F) - 22 + 12,
               142 - (int)(23.0F * this.needleCos) - (int)(3.0F * this.needleSin / 2.0F),
               204 - (int)(23.0F * this.needleSin) - 22 + (int)(3.0F * this.needleCos / 2.0F) + 12
            );
         }

         // The blue boost arc shrinks as the meter fills: at 0 it spans 170 degrees from 325, at
         // 20 it spans 90 degrees from 405.
         if (this.boostFrames < 40) {
            graphics.setColor(48, 172, 248);
            graphics.drawArc(this.hudX + 41 - 32, this.hudY + 33 - 32, 64, 64, 325 + this.boostFrames * 4, 170 - this.boostFrames * 4);
            graphics.drawArc(this.hudX + 41 - 31, this.hudY + 33 - 31, 62, 62, 325 + this.boostFrames * 4, 170 - this.boostFrames * 4);
            graphics.drawArc(this.hudX + 41 - 30, this.hudY + 33 - 30, 60, 60, 325 + this.boostFrames * 4, 170 - this.boostFrames * 4);
         }

         // Displayed speed is speed × 40: 4.5 shows 180. Leading zeros are skipped, and a single
         // digit is centred at x 136.
         this.speedDigits[0] = (int)(this.speed * 40.0F) / 100;
         this.speedDigits[1] = (int)(this.speed * 40.0F) % 100 / 10;
         this.speedDigits[2] = (int)(this.speed * 40.0F) % 100 % 10;
         if (this.speedDigits[0] != 0) {
            graphics.drawImage(this.speedDigitImages[this.speedDigits[0]], 123, 205, 20);
            graphics.drawImage(this.speedDigitImages[this.speedDigits[1]], 132, 205, 20);
            graphics.drawImage(this.speedDigitImages[this.speedDigits[2]], 141, 205, 20);
         } else if (this.speedDigits[1] != 0) {
            graphics.drawImage(this.speedDigitImages[this.speedDigits[1]], 132, 205, 20);
            graphics.drawImage(this.speedDigitImages[this.speedDigits[2]], 141, 205, 20);
         } else {
            graphics.drawImage(this.speedDigitImages[this.speedDigits[2]], 136, 205, 20);
         }

         // The gear number uses the same glyph array, indexed by the gear value.
         graphics.drawImage(this.speedDigitImages[this.gear], 102, 199, 20);
         graphics.translate(-70, -2 - this.getHeight() + 220);
      } else {
         this.speedDigits[0] = (int)(this.speed * 40.0F) / 100;
         this.speedDigits[1] = (int)(this.speed * 40.0F) % 100 / 10;
         this.speedDigits[2] = (int)(this.speed * 40.0F) % 100 % 10;
         graphics.setColor(255, 0, 0);
         // In the in-car view a short needle sweeps from 135 degrees to 335 degrees as speed goes
         // from 0 to top speed.
         graphics.drawLine(
            66,
            this.getHeight() - 16,
            66 + (int)(8.0 * Math.cos(Math.toRadians(135.0F + 200.0F * (this.speed / this.maxSpeed)))),
            this.getHeight() - 16 + (int)(8.0 * Math.sin(Math.toRadians(135.0F + 200.0F * (this.speed / this.maxSpeed))))
         );
         if (this.steerAngle > 0.0F) {
            // The steering wheel image moves on a 59-pixel circle by ten times the steer angle.
            graphics.drawImage(
               this.roundImage,
               59 + (int)(59.0 * Math.sin(Math.toRadians(-this.steerAngle * 10.0F))),
               this.getHeight() - (int)(59.0 * Math.cos(Math.toRadians(-this.steerAngle * 10.0F))) + 12,
               20
            );
         } else {
            graphics.drawImage(
               this.roundImage,
               59 + (int)(59.0 * Math.sin(Math.toRadians(-this.steerAngle * 10.0F))),
               this.getHeight() - (int)(59.0 * Math.cos(Math.toRadians(-this.steerAngle * 10.0F))) + 12,
               20
            );
         }
      }

      if (this.forwardTrack) {
         if (this.showRightArrow) {
            graphics.drawImage(this.rightArrowImage, this.getWidth() / 2, 30, 17);
         }

         if (this.showLeftArrow) {
            graphics.drawImage(this.leftArrowImage, this.getWidth() / 2, 30, 17);
         }
      } else {
         if (this.showLeftArrow) {
            graphics.drawImage(this.leftArrowImage, this.getWidth() / 2, 30, 17);
         }

         if (this.showRightArrow) {
            graphics.drawImage(this.rightArrowImage, this.getWidth() / 2, 30, 17);
         }
      }

      // The countdown advances only while not paused. Ticks 21 to 39 show frame 0, 40 to 59 frame
      // 1, 60 to 79 frame 2, and 80 to 98 frame 3.
      if (!this.racing && this.countdownActive && !this.pauseShown) {
         this.countdownTicks++;
         if (this.countdownTicks < 99 && this.countdownTicks > 20) {
            graphics.drawImage(this.countdownImages[this.countdownTicks / 20 - 1], this.getWidth() / 2, 30, 17);
         }

         // Tick 100 starts the race clock and clears the paused total.
         if (this.countdownTicks == 100) {
            this.countdownActive = false;
            this.racing = true;
            this.raceStartMillis = (int)System.currentTimeMillis();
            this.pausedTotalMillis = 0;
         }
      }

      if (this.racing) {
         if (this.rivalDistance > this.secondRivalDistance) {
            if (Math.abs(this.lapProgress - this.rivalDistance) < 100.0F) {
               Math.abs((this.rivalPosition[0] - this.carX) * this.facingCos + (this.rivalPosition[1] - this.carY) * this.facingSin);
               Math.abs(
                  ((this.carX - this.rivalPosition[0]) * this.headingX + (this.carY - this.rivalPosition[1]) * this.headingY)
                     / Math.sqrt(this.headingX * this.headingX + this.headingY * this.headingY)
               );
            }

            if (Math.abs(this.lapProgress - this.secondRivalDistance) < 100.0F) {
               Math.abs((this.secondRivalPosition[0] - this.carX) * this.facingCos + (this.secondRivalPosition[1] - this.carY) * this.facingSin);
               if (Math.abs(
                        ((this.carX - this.secondRivalPosition[0]) * this.secondRivalDirX + (this.carY - this.secondRivalPosition[1]) * this.secondRivalDirY)
                           / Math.sqrt(this.secondRivalDirX * this.secondRivalDirX + this.secondRivalDirY * this.secondRivalDirY)
                     )
                     < 1.0
                  && (!(this.speed > this.secondRivalSpeed) && !this.flameVisible)) {
               }
            }
         } else {
            if (Math.abs(this.lapProgress - this.rivalDistance) < 100.0F) {
               Math.abs((this.rivalPosition[0] - this.carX) * this.facingCos + (this.rivalPosition[1] - this.carY) * this.facingSin);
               Math.abs(
                  ((this.carX - this.rivalPosition[0]) * this.headingX + (this.carY - this.rivalPosition[1]) * this.headingY)
                     / Math.sqrt(this.headingX * this.headingX + this.headingY * this.headingY)
               );
            }

            if (Math.abs(this.lapProgress - this.secondRivalDistance) < 100.0F) {
               Math.abs((this.secondRivalPosition[0] - this.carX) * this.facingCos + (this.secondRivalPosition[1] - this.carY) * this.facingSin);
               Math.abs(
                  ((this.carX - this.secondRivalPosition[0]) * this.secondRivalDirX + (this.carY - this.secondRivalPosition[1]) * this.secondRivalDirY)
                     / Math.sqrt(this.secondRivalDirX * this.secondRivalDirX + this.secondRivalDirY * this.secondRivalDirY)
               );
            }
         }
      }

      // Frames per second from the time since the previous paint: 40 ms gives 25, stored as codes
      // 102 and 105.
      if (Drift.getInstance().showFps) {
         this.fps = 1000 / ((int)System.currentTimeMillis() - this.lastFrameMillis);
         if (this.fps >= 10) {
            this.fpsText[0] = this.fps / 10 + 100;
            this.fpsText[1] = this.fps % 10 + 100;
         } else {
            this.fpsText[0] = 0;
            this.fpsText[1] = this.fps + 100;
         }
      }

      // values from 100 up are digits, 113 is the separator
      if (this.racing) {
         // Race time excludes pauses. 83450 ms becomes codes 100, 101, 113, 102, 103, 113, 104,
         // 105.
         this.nowMillis = (int)System.currentTimeMillis();
         this.elapsedSeconds = (this.nowMillis - this.raceStartMillis - this.pausedTotalMillis) / 1000;
         this.elapsedDigits[0] = this.elapsedSeconds / 60 / 10;
         this.elapsedDigits[1] = this.elapsedSeconds / 60 % 10;
         this.elapsedDigits[2] = this.elapsedSeconds % 60 / 10;
         this.elapsedDigits[3] = this.elapsedSeconds % 60 % 10;
         this.elapsedDigits[4] = (this.nowMillis - this.raceStartMillis - this.pausedTotalMillis) % 1000 / 100;
         this.elapsedDigits[5] = (this.nowMillis - this.raceStartMillis - this.pausedTotalMillis) % 1000 % 100 / 10;
         this.elapsedText[0] = 100 + this.elapsedDigits[0];
         this.elapsedText[1] = 100 + this.elapsedDigits[1];
         this.elapsedText[2] = 113;
         this.elapsedText[3] = 100 + this.elapsedDigits[2];
         this.elapsedText[4] = 100 + this.elapsedDigits[3];
         this.elapsedText[5] = 113;
         this.elapsedText[6] = 100 + this.elapsedDigits[4];
         this.elapsedText[7] = 100 + this.elapsedDigits[5];
         this.bestTimeText[0] = 100 + this.bestTimeDigits[0];
         this.bestTimeText[1] = 100 + this.bestTimeDigits[1];
         this.bestTimeText[2] = 113;
         this.bestTimeText[3] = 100 + this.bestTimeDigits[2];
         this.bestTimeText[4] = 100 + this.bestTimeDigits[3];
         this.bestTimeText[5] = 113;
         this.bestTimeText[6] = 100 + this.bestTimeDigits[4];
         this.bestTimeText[7] = 100 + this.bestTimeDigits[5];
         // Only the minute and second slots are written; slots 2 and 5 keep their initial values.
         this.lapTimeText[0] = 100 + this.bestTimeSeconds / 60 / 10;
         this.lapTimeText[1] = 100 + this.bestTimeSeconds / 60 % 10;
         this.lapTimeText[3] = 100 + this.bestTimeSeconds % 60 / 10;
         this.lapTimeText[4] = 100 + this.bestTimeSeconds % 60 % 10;
      }

      this.lapDisplay[0] = this.currentLap + 100;
      if (this.lapTimeDirty) {
         this.lapTimeDirty = false;
         this.lapTimeText[0] = 100 + this.bestTimeSeconds / 60 / 10;
         this.lapTimeText[1] = 100 + this.bestTimeSeconds / 60 % 10;
         this.lapTimeText[3] = 100 + this.bestTimeSeconds % 60 / 10;
         this.lapTimeText[4] = 100 + this.bestTimeSeconds % 60 % 10;
      }

      graphics.setColor(255, 255, 255);
      graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
      // Example with limit 4 and 1 hit: 101, 113, 103. Once the limit is reached, the count shows
      // as limit - 1.
      if (this.damageCount < this.maxDamage) {
         this.damageText[0] = 100 + this.damageCount;
      } else {
         this.damageText[0] = 100 + this.maxDamage - 1;
      }

      this.damageText[1] = 113;
      this.damageText[2] = 100 + this.maxDamage - 1;
      graphics.drawImage(this.damageImage, 10, 10, 20);
      // drawDigits takes y before x: the damage text sits at (20, 20) and the time at (174, 20).
      this.drawDigits(graphics, this.damageText, 20, 20);
      graphics.drawImage(this.timeImage, 184, 10, 20);
      this.drawDigits(graphics, this.elapsedText, 20, 174);
      // Pause panel: translucent backdrop, two rounded frames, then one of three menus depending
      // on raceOver and the race type.
      if (this.pauseShown) {
         graphics.translate(31, 40);
         // The backdrop blends in at (40, 99) on screen, after the (31, 40) shift.
         graphics.drawRGB(this.overlayPixels, 0, 160, 9, 59 + this.overlayOffset, 160, 110, true);
         graphics.setColor(156, 190, 255);
         graphics.drawRoundRect(6, 59 + this.overlayOffset, 164, 110, 20, 20);
         graphics.setColor(20, 70, 164);
         graphics.drawRoundRect(9, 61 + this.overlayOffset, 158, 106, 20, 20);
         this.menuTicks++;
         if (!this.raceOver) {
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.messages[12], 39, 66, 20);
            graphics.drawString(this.messages[13], 39, 86, 20);
            graphics.drawString(this.messages[14], 39, 106, 20);
            graphics.drawString(this.messages[30], 39, 126, 20);
            // The label for entry 4 picks messages[6] or messages[7] from the vibration setting.
            graphics.drawString(this.messages[31] + ": " + this.messages[6 + Drift.getInstance().vibrationOff], 39, 146, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.messages[12], 38, 65, 20);
            graphics.drawString(this.messages[13], 38, 85, 20);
            graphics.drawString(this.messages[14], 38, 105, 20);
            graphics.drawString(this.messages[30], 38, 125, 20);
            graphics.drawRect(118, 129, 20, 10);
            // Volume moves in steps of 20 up to 100, so the filled bar is at most 20 pixels, the
            // width of its frame.
            graphics.fillRect(118, 129, Drift.getInstance().volume / 5, 10);
            graphics.drawString(this.messages[31] + ": " + this.messages[6 + Drift.getInstance().vibrationOff], 38, 145, 20);
            graphics.setColor(255, 0, 0);
            // The cursor marks row pauseMenuIndex at y 65 + 20 × index.
            graphics.drawString(">", 28, 74 + 20 * this.pauseMenuIndex - 9, 20);
            graphics.setColor(255, 255, 255);
         } else if (Drift.getInstance().timeTrial) {
            // Time-trial end menu: two heading lines, then restart and exit, with the cursor on
            // rows 1 and 2.
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.messages[27], 89, 66, 17);
            graphics.drawString(this.messages[28], 89, 86, 17);
            graphics.drawString(this.messages[13], 39, 106, 20);
            graphics.drawString(this.messages[14], 39, 126, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.messages[27], 88, 65, 17);
            graphics.drawString(this.messages[28], 88, 85, 17);
            graphics.drawString(this.messages[13], 38, 105, 20);
            graphics.drawString(this.messages[14], 38, 125, 20);
            graphics.setColor(255, 0, 0);
            graphics.drawString(">", 28, 74 + 20 * (this.pauseMenuIndex + 1) - 9, 20);
            graphics.setColor(255, 255, 255);
         } else {
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.messages[27], 89, 66, 17);
            graphics.drawString(this.messages[28], 89, 86, 17);
            graphics.drawString(this.messages[14], 39, 106, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.messages[27], 88, 65, 17);
            graphics.drawString(this.messages[28], 88, 86, 17);
            graphics.drawString(this.messages[14], 38, 105, 20);
            // Race end menu: only the exit row exists, so the select key always acts as entry 2.
            this.pauseMenuIndex = 2;
         }

         graphics.translate(-31, -40);
      }

      // Finish panel, with the same backdrop and frames as the pause panel.
      if (this.finishing) {
         graphics.translate(31, 40);
         graphics.setColor(0, 0, 0);
         graphics.drawRGB(this.overlayPixels, 0, 160, 9, 59 + this.overlayOffset, 160, 110, true);
         graphics.setColor(156, 190, 255);
         graphics.drawRoundRect(6, 59 + this.overlayOffset, 164, 110, 20, 20);
         graphics.setColor(20, 70, 164);
         graphics.drawRoundRect(9, 61 + this.overlayOffset, 158, 106, 20, 20);
         if (Drift.getInstance().careerMode) {
            if (!Drift.getInstance().timeTrial) {
               graphics.setColor(0, 0, 0);
               graphics.drawString(this.messages[40], 89, 66, 17);
               graphics.setColor(255, 255, 255);
               graphics.drawString(this.messages[40], 88, 65, 17);
               graphics.setColor(0, 0, 0);
               graphics.drawString(this.messages[23], 89, 86, 17);
               graphics.setColor(255, 255, 255);
               graphics.drawString(this.messages[23], 88, 85, 17);
               graphics.setColor(0, 0, 0);
               graphics.drawString(this.messages[4], 89, 106, 17);
               graphics.setColor(255, 255, 255);
               graphics.drawString(this.messages[4], 88, 105, 17);
               graphics.setColor(255, 0, 0);
               graphics.drawString(">", 23, 74 + 20 * (this.finishIndex + 1) - 9, 20);
               graphics.setColor(255, 255, 255);
            } else if (this.canContinue) {
               // Slot 9, set by the last career step, switches the panel to the closing messages.
               if (SaveStore.getInstance().buffer[9] != 1) {
                  graphics.setColor(0, 0, 0);
                  graphics.drawString(this.messages[40], 89, 66, 17);
                  graphics.setColor(255, 255, 255);
                  graphics.drawString(this.messages[40], 88, 65, 17);
                  graphics.setColor(0, 0, 0);
                  graphics.drawString(this.messages[41], 25, 86, 20);
                  graphics.setColor(255, 255, 255);
                  graphics.drawString(this.messages[41], 25, 86, 20);
                  graphics.setColor(0, 0, 0);
                  graphics.drawString(this.messages[42], 25, 106, 20);
                  graphics.setColor(255, 255, 255);
                  graphics.drawString(this.messages[42], 25, 106, 20);
                  graphics.setColor(0, 0, 0);
                  graphics.drawString(this.messages[23], 35, 126, 20);
                  graphics.setColor(255, 255, 255);
                  graphics.drawString(this.messages[23], 35, 126, 20);
                  graphics.setColor(255, 0, 0);
                  graphics.drawString(">", 23, 125, 20);
                  graphics.setColor(255, 255, 255);
               } else {
                  graphics.setColor(0, 0, 0);
                  graphics.drawString(this.messages[47], 89, 66, 17);
                  graphics.setColor(255, 255, 255);
                  graphics.drawString(this.messages[47], 88, 65, 17);
                  graphics.setColor(0, 0, 0);
                  graphics.drawString(this.messages[48], 25, 86, 20);
                  graphics.setColor(255, 255, 255);
                  graphics.drawString(this.messages[48], 25, 86, 20);
                  graphics.setColor(0, 0, 0);
                  graphics.drawString(this.messages[4], 25, 106, 20);
                  graphics.setColor(255, 255, 255);
                  graphics.drawString(this.messages[4], 25, 106, 20);
                  graphics.setColor(255, 0, 0);
                  graphics.drawString(">", 18, 105, 20);
                  graphics.setColor(255, 255, 255);
               }
            } else {
               // The rival finished first: only the lost message and one option are shown.
               graphics.setColor(0, 0, 0);
               graphics.drawString(this.messages[46], 89, 66, 17);
               graphics.setColor(255, 255, 255);
               graphics.drawString(this.messages[46], 88, 65, 17);
               graphics.setColor(0, 0, 0);
               graphics.drawString(this.messages[4], 89, 86, 17);
               graphics.setColor(255, 255, 255);
               graphics.drawString(this.messages[4], 88, 85, 17);
               graphics.setColor(255, 0, 0);
               graphics.drawString(">", 23, 85, 20);
               graphics.setColor(255, 255, 255);
            }
         } else {
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.messages[40], 89, 66, 17);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.messages[40], 88, 65, 17);
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.messages[23], 89, 86, 17);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.messages[23], 88, 85, 17);
            graphics.setColor(0, 0, 0);
            graphics.drawString(this.messages[4], 89, 106, 17);
            graphics.setColor(255, 255, 255);
            graphics.drawString(this.messages[4], 88, 105, 17);
            graphics.setColor(255, 0, 0);
            graphics.drawString(">", 23, 74 + 20 * (this.finishIndex + 1) - 9, 20);
            graphics.setColor(255, 255, 255);
         }

         if (this.finishFrames % 2 == 0) {
            graphics.setColor(255, 255, 255);
         } else {
            graphics.setColor(255, 0, 0);
         }

         graphics.translate(-31, -40);
      }

      // Stamped at the end, so the next fps figure covers the whole frame.
      this.lastFrameMillis = (int)System.currentTimeMillis();
   }

   /**
    * Clears the input flags that keyPressed set. Key codes come in groups of three: a negative
    * code, a KEY_NUM constant and a second negative code. The NUM6 and NUM4 groups swap which idle
    * flag they restore in reverse gear, mirroring keyPressed.
    */
   public final void keyReleased(int keyCode) {
      // Releasing the NUM6 group clears the steering snapshot and hides the skid marks, unless the
      // brake is held.
      if (keyCode == -62 || keyCode == KEY_NUM6 || keyCode == -4) {
         if (!this.reverseGear) {
            if (!this.steerRightIdle) {
               this.steerStartY = 0.0F;
               this.steerStartX = 0.0F;
               if (!this.braking) {
                  this.skidMesh.setRenderingEnable(false);
               }

               this.steerRightIdle = true;
            }
         } else if (!this.steerLeftIdle) {
            this.steerStartY = 0.0F;
            this.steerStartX = 0.0F;
            this.steerLeftIdle = true;
         }
      }

      // Releasing the NUM8 group ends braking. If the car is moving, the throttle comes back on.
      if (keyCode == -60 || keyCode == KEY_NUM8 || keyCode == -2) {
         this.braking = false;
         if (this.speed != 0.0F) {
            this.accelerating = true;
         }
      }

      // Before the start, releasing the NUM2 group stops revving.
      if ((keyCode == -59 || keyCode == KEY_NUM2 || keyCode == -1) && !this.racing) {
         this.revving = false;
      }

      // The NUM4 group mirrors NUM6.
      if (keyCode == -61 || keyCode == KEY_NUM4 || keyCode == -3) {
         if (this.reverseGear) {
            if (!this.steerRightIdle) {
               this.steerStartY = 0.0F;
               this.steerStartX = 0.0F;
               this.steerRightIdle = true;
            }
         } else if (!this.steerLeftIdle) {
            this.steerStartY = 0.0F;
            this.steerStartX = 0.0F;
            if (!this.braking) {
               this.skidMesh.setRenderingEnable(false);
            }

            this.steerLeftIdle = true;
         }
      }

      // Releasing NUM3 ends the boost early while the meter still has room.
      if (keyCode == KEY_NUM3 && this.boostFrames <= 42) {
         this.boostActive = false;
         this.flameVisible = false;
         this.flameMeshA.setRenderingEnable(false);
         this.flameMeshB.setRenderingEnable(false);
      }
   }

   /**
    * Turns key presses into flags and menu actions. Driving keys act only while racing and
    * unpaused; the same keys move the menu cursors, change volume and vibration, and confirm
    * choices.
    */
   public final void keyPressed(int keyCode) {
      // In the pause menu, NUM6 raises the volume on row 3 and toggles vibration on row 4.
      if (keyCode == -62 || keyCode == KEY_NUM6 || keyCode == -4) {
         if (this.pauseShown) {
            // Volume rises by 20 only from 80 or below, so it stops at 100, and only while music
            // is active.
            if (this.pauseMenuIndex == 3 && Drift.getInstance().musicActive && Drift.getInstance().volume <= 80) {
               Drift.getInstance().volume += 20;
               Drift.getInstance().volumeControl.setLevel(Drift.getInstance().volume);
            }

            if (this.pauseMenuIndex == 4) {
               if (Drift.getInstance().vibrationOff == 0) {
                  Drift.getInstance().vibrationOff = 1;
               } else {
                  Drift.getInstance().vibrationOff = 0;
               }
            }
         }

         // In forward gear NUM6 steers with direction -1; in reverse it steers with +1. The
         // heading at press time is snapshotted for the slip term.
         if (this.racing) {
            if (!this.reverseGear) {
               if (this.steerLeftIdle) {
                  if (!this.freeDrive) {
                     this.steerDirection = -1.0F;
                     this.steerStartX = (float)Math.cos(Math.toRadians(this.carHeading));
                     this.steerStartY = (float)Math.sin(Math.toRadians(this.carHeading));
                     // Skid marks appear when steering starts above speed 2.
                     if (this.speed > 2.0F) {
                        this.skidMesh.setRenderingEnable(true);
                     }
                  }

                  this.steerRightIdle = false;
               }
            } else if (this.steerRightIdle) {
               if (!this.freeDrive) {
                  this.steerDirection = 1.0F;
                  this.steerStartX = (float)Math.cos(Math.toRadians(this.carHeading));
                  this.steerStartY = (float)Math.sin(Math.toRadians(this.carHeading));
               }

               this.steerLeftIdle = false;
            }
         }
      }

      // The NUM8 group brakes in forward gear. At a standstill it switches into reverse instead.
      if (keyCode == -60 || keyCode == KEY_NUM8 || keyCode == -2) {
         if (!this.pauseShown && !this.finishing) {
            if (!this.reverseGear) {
               this.braking = true;
               this.accelerating = false;
               // Heading +180 and cameraYawOffset -180 leave their sum unchanged, so the camera,
               // which sits at that angle, does not move while the car turns round.
               if (this.speed == 0.0F) {
                  this.carHeading += 180.0F;
                  this.cameraYawOffset -= 180.0F;
                  this.reverseGear = true;
                  this.controlEnabled = true;
                  this.freeDrive = false;
                  this.accelerating = true;
                  this.braking = false;
                  this.idleStart = false;
               }
            } else {
               // In reverse gear, this key group is the throttle.
               this.controlEnabled = true;
               this.freeDrive = false;
               this.accelerating = true;
               this.idleStart = false;
            }
         }

         // The same key group moves the menu cursors: the finish choice toggles, the pause menu
         // cycles 0 to 4, and the time-trial end menu cycles 1 to 2.
         if (!this.pauseShown) {
            if (this.finishing) {
               if (this.finishIndex == 1) {
                  this.finishIndex = 0;
               } else {
                  this.finishIndex = 1;
               }
            }
         } else if (!this.raceOver) {
            if (this.pauseMenuIndex < 4) {
               this.pauseMenuIndex++;
            } else {
               this.pauseMenuIndex = 0;
            }
         } else if (Drift.getInstance().timeTrial) {
            if (this.pauseMenuIndex < 2) {
               this.pauseMenuIndex++;
            } else {
               this.pauseMenuIndex = 1;
            }
         }
      }

      // The NUM2 group is the throttle in forward gear, and the brake or switch back to forward in
      // reverse; in menus it moves the cursor up.
      if (keyCode == -59 || keyCode == KEY_NUM2 || keyCode == -1) {
         if (this.finishing) {
            if (this.finishIndex == 1) {
               this.finishIndex = 0;
            } else {
               this.finishIndex = 1;
            }
         }

         // Before the start, the throttle only revs the engine.
         if (!this.pauseShown && !this.finishing) {
            if (!this.racing && !this.finishing) {
               this.revving = true;
            }

            if (!this.reverseGear) {
               // The throttle engages only while racing, and on the first press only from a
               // standstill.
               if ((this.speed == 0.0F || !this.idleStart) && this.racing) {
                  this.controlEnabled = true;
                  this.freeDrive = false;
                  this.accelerating = true;
                  this.idleStart = false;
               }
            } else {
               // In reverse, NUM2 brakes. At a standstill it turns the car back to forward with
               // the same heading-and-offset swap.
               this.braking = true;
               this.accelerating = false;
               if (this.speed == 0.0F) {
                  this.carHeading += 180.0F;
                  this.cameraYawOffset -= 180.0F;
                  this.reverseGear = false;
                  this.braking = false;
                  this.controlEnabled = true;
                  this.freeDrive = false;
                  this.accelerating = true;
                  this.idleStart = false;
               }
            }
         } else if (!this.raceOver) {
            // Upward cursor movement: wraps 0 to 4 in the pause menu and 1 to 2 in the time-trial
            // end menu.
            if (this.pauseMenuIndex > 0) {
               this.pauseMenuIndex--;
            } else {
               this.pauseMenuIndex = 4;
            }
         } else if (Drift.getInstance().timeTrial) {
            if (this.pauseMenuIndex > 1) {
               this.pauseMenuIndex--;
            } else {
               this.pauseMenuIndex = 2;
            }
         }
      }

      // The NUM4 group lowers volume on row 3, toggles vibration on row 4, and steers opposite to
      // NUM6.
      if (keyCode == -61 || keyCode == KEY_NUM4 || keyCode == -3) {
         if (this.pauseShown) {
            // Volume drops by 20 only from 20 upward, so it stops at 0.
            if (this.pauseMenuIndex == 3 && Drift.getInstance().musicActive && Drift.getInstance().volume >= 20) {
               Drift.getInstance().volume -= 20;
               Drift.getInstance().volumeControl.setLevel(Drift.getInstance().volume);
            }

            if (this.pauseMenuIndex == 4) {
               if (Drift.getInstance().vibrationOff == 0) {
                  Drift.getInstance().vibrationOff = 1;
               } else {
                  Drift.getInstance().vibrationOff = 0;
               }
            }
         }

         if (this.racing) {
            if (this.reverseGear) {
               if (this.steerLeftIdle) {
                  if (!this.freeDrive) {
                     this.steerDirection = -1.0F;
                     this.steerStartX = (float)Math.cos(Math.toRadians(this.carHeading));
                     this.steerStartY = (float)Math.sin(Math.toRadians(this.carHeading));
                  }

                  this.steerRightIdle = false;
               }
            } else if (this.steerRightIdle) {
               if (!this.freeDrive) {
                  this.steerDirection = 1.0F;
                  this.steerStartX = (float)Math.cos(Math.toRadians(this.carHeading));
                  this.steerStartY = (float)Math.sin(Math.toRadians(this.carHeading));
                  if (this.speed > 2.0F) {
                     this.skidMesh.setRenderingEnable(true);
                  }
               }

               this.steerLeftIdle = false;
            }
         }
      }

      // The NUM5 group confirms: the finish choice after the finish, otherwise the highlighted
      // pause entry.
      if (keyCode == -26 || keyCode == KEY_NUM5 || keyCode == -5) {
         if (!this.pauseShown) {
            if (this.finishing) {
               // In career race mode before the last stage, finishIndex 0 continues through
               // onRaceEnd and 1 exits. Every other career case goes through onRaceEnd; non-career
               // play restarts or exits.
               if (Drift.getInstance().careerMode) {
                  if (!Drift.getInstance().timeTrial && SaveStore.getInstance().buffer[9] != 1) {
                     if (this.finishIndex == 0) {
                        this.onRaceEnd();
                     } else {
                        Drift.getInstance().exitToMenu();
                     }
                  } else {
                     this.onRaceEnd();
                  }
               } else if (this.finishIndex == 0) {
                  Drift.getInstance().restartRace();
               } else {
                  Drift.getInstance().exitToMenu();
               }
            }
         } else {
            // Rows 0, 3 and 4 resume: the pause length is added to the paused total, speed is
            // restored, and racing restarts unless the countdown is still running.
            if (this.pauseMenuIndex == 0 || this.pauseMenuIndex == 3 || this.pauseMenuIndex == 4) {
               this.resumeMillis = (int)System.currentTimeMillis();
               this.pausedTotalMillis += this.resumeMillis - this.pauseStartMillis;
               this.pauseShown = false;
               this.speed = this.pausedSpeed;
               this.racing = !this.countdownActive;
            }

            // Row 1 restarts the race with the game music stopped.
            if (this.pauseMenuIndex == 1) {
               Drift.getInstance().stopGameMusic();
               Drift.getInstance().restartRace();
            }

            // Row 2 exits to the menu, switching back to menu music if music is active.
            if (this.pauseMenuIndex == 2) {
               if (Drift.getInstance().musicActive) {
                  Drift.getInstance().stopGameMusic();
                  Drift.getInstance().returnToMenuMusic();
               }

               Drift.getInstance().exitToMenu();
            }
         }
      }

      // NUM3 starts the boost while racing and while the meter has room, showing both flames.
      if (keyCode == KEY_NUM3 && this.boostFrames <= 42 && this.racing) {
         this.boostActive = true;
         this.flameVisible = true;
         this.flameMeshA.setRenderingEnable(true);
         this.flameMeshB.setRenderingEnable(true);
         this.controlEnabled = true;
         this.freeDrive = false;
      }

      // Key -6 toggles the pause overlay. It is ignored once the race is over or finished, and
      // during the first 40 countdown ticks.
      if (keyCode == -6) {
         this.menuTicks = 0;
         // Resuming here mirrors the resume entries of the pause menu, so the clock skips the
         // paused time either way.
         if (!this.raceOver && !this.finishing && this.countdownTicks > 40) {
            if (!this.pauseShown) {
               this.pauseStartMillis = (int)System.currentTimeMillis();
               this.pauseShown = true;
               this.pausedSpeed = this.speed;
               this.speed = 0.0F;
               this.racing = false;
               this.menuTicks = 0;
            } else {
               this.resumeMillis = (int)System.currentTimeMillis();
               this.pausedTotalMillis += this.resumeMillis - this.pauseStartMillis;
               this.pauseShown = false;
               this.speed = this.pausedSpeed;
               this.racing = !this.countdownActive;
            }
         }
      }

      // Key -7 switches between the chase and in-car views while racing.
      if (keyCode == -7 && this.racing) {
         if (!this.inCarView) {
            this.inCarView = true;
            // carZ and carHeight drop together, so the car group at carZ - carHeight stays put
            // while the camera, placed at carZ, drops by inCarDrop.
            this.carZ -= this.inCarDrop;
            this.carHeight -= this.inCarDrop;
            this.cameraDistance = 0.0F;
            this.carMesh.setRenderingEnable(false);
            this.wheelMesh.setRenderingEnable(false);
            this.camera.setTranslation(
               this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
               this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
               this.carZ
            );
            return;
         }

         // Leaving the in-car view restores both heights and the speed-based chase distance, and
         // shows the car again.
         this.inCarView = false;
         this.carZ += this.inCarDrop;
         this.carHeight += this.inCarDrop;
         this.cameraDistance = (5.0F + this.cameraHeightOffset) * (1.0F + this.speed / 20.0F);
         this.carMesh.setRenderingEnable(true);
         this.wheelMesh.setRenderingEnable(true);
         this.camera.setTranslation(
            this.carX - (float)(this.cameraDistance * Math.cos(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
            this.carY - (float)(this.cameraDistance * Math.sin(Math.toRadians(this.carHeading + this.cameraYawOffset - this.wheelAngle))),
            this.carZ
         );
      }
   }

   // codes below 100 are letters, from 100 up digits, 0 is a small gap
   private void drawDigits(Graphics graphics, int[] digits, int y, int x) {
      // Walks the codes left to right, advancing x by each glyph's strip width.
      for (int n = 0; n < digits.length; n++) {
         // Letter code c draws letterImages[c - 1] and advances by that strip's width:
         // letterOffsets[c] - letterOffsets[c - 1].
         if (digits[n] != 0 && digits[n] < 100) {
            graphics.drawImage(this.letterImages[digits[n] - 1], x, y, 20);
            x += this.letterOffsets[digits[n]] - this.letterOffsets[digits[n] - 1];
         } else if (digits[n] >= 100) {
            // Code 100 draws slot 0, which is the strip from 750 to 757, and advances 7 pixels.
            if (digits[n] == 100) {
               graphics.drawImage(this.timeDigitImages[digits[n] - 100], x, y, 20);
               x += this.timeDigitOffsets[10] - this.timeDigitOffsets[9];
            } else {
               // Other digit codes draw slot code - 100 and advance by timeDigitOffsets[code - 99]
               // - timeDigitOffsets[code - 100].
               graphics.drawImage(this.timeDigitImages[digits[n] - 100], x, y, 20);
               x += this.timeDigitOffsets[digits[n] - 100 + 1] - this.timeDigitOffsets[digits[n] - 100];
            }
         } else {
            // Code 0 leaves a 3-pixel gap.
            x += 3;
         }
      }
   }

   /**
    * Yields 0.0F for any speed and steering angle.
    */
   private float computeSlip() {
      Math.abs((float)(this.speed * Math.tan(Math.toRadians(this.steerAngle))));
      return 0.0F;
   }

   // scrolls the background image with the camera turn
   private void shiftScroll(float delta) {
      // Scrolling runs only when the option is on. Each call moves the crop 2 pixels, whatever the
      // size of the turn.
      if (Drift.getInstance().scrollBackground) {
         // A positive turn moves the window left, wrapping from 2 to 122; any other turn moves it
         // right, wrapping from 122 to 2.
         if (delta > 0.0F) {
            if (this.scrollX > 2) {
               this.scrollX -= 2;
            } else {
               this.scrollX = 122;
            }
         } else if (this.scrollX < 122) {
            this.scrollX += 2;
         } else {
            this.scrollX = 2;
         }

         // 33 and 32 are Background REPEAT and BORDER: the image tiles horizontally, so the wrap
         // is seamless, and not vertically.
         this.background.setImageMode(33, 32);
         this.background.setCrop(this.scrollX, 0, 126, 186);
      }
   }

   // arccos approximation by bisection, result in radians
   private static float approxAngle(float alignCos) {
      // Starts at π/2 with a step of π/2. Each pass halves the step and moves toward the angle
      // whose cosine matches.
      float angle = 1.5707964F;
      float step = 1.5707964F;
      // The loop stops once the step falls to π/10 or below, which happens after three passes.
      float minStep = 0.31415927F;

      // Example with input 1: π/2 moves to π/4, then π/8, then π/16 ≈ 0.196 rad, so results are
      // only as fine as π/16.
      do {
         step /= 2.0F;
         float cos = (float)Math.cos(angle);
         if (alignCos < cos) {
            angle += step;
         }

         if (alignCos > cos) {
            angle -= step;
         }

         // An exact cosine match sets the step to the floor, which ends the loop.
         if (alignCos == cos) {
            step = minStep;
         }
      } while (step > minStep);

      return angle;
   }

   /**
    * Leaves the race after the finish menu's choice. It saves progress first, then routes to a
    * restart, the next stage or the menu.
    */
   private void onRaceEnd() {
      if (Drift.getInstance().musicActive) {
         Drift.getInstance().stopGameMusic();
         Drift.getInstance().returnToMenuMusic();
      }

      // Saves before branching, so every exit path keeps the career changes made on the first
      // finish frame.
      SaveStore.getInstance().saveData();
      // The career update on the first finish frame has already flipped timeTrial. After a career
      // time trial, the flag is false here and this path restarts into the race.
      if (!Drift.getInstance().timeTrial && !this.raceOver) {
         Drift.getInstance().restartRace();
         return;
      }

      // A won career race has set timeTrial true again; before the last stage this shows the next
      // stage.
      if (this.canContinue && Drift.getInstance().timeTrial && SaveStore.getInstance().buffer[9] != 1) {
         Drift.getInstance().showNextStage();
         return;
      }

      // Everything else, including the last stage and a lost race, returns to the menu.
      Drift.getInstance().exitToMenu();
   }

   /**
    * Linear falloff: the full baseAccel at rest, half at half of top speed, 0 at top speed, and
    * negative above it.
    */
   private float computeAcceleration(float speedValue) {
      return this.baseAccel * (1.0F - speedValue / this.maxSpeed);
   }
}
