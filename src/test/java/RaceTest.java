/*
 * Plays races in the emulator: helpers walk from the main menu to a quick or a career race, and
 * each test presses or holds keys, lets frames run, then reads or moves the race's fields. Writes
 * to race state go through Game.onEventThread, so they land between two paints. Career tests then
 * read the save record and follow the game to its next screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class RaceTest
{
  /** Main menu, Play, Quick race, the loading screen, the race after its countdown. */
  static Object quickRace(boolean sound) throws Exception
  {
    Object race = quickRaceCountdown(sound);
    Game.waitUntil(race, "racing", Boolean.TRUE, 10000);
    return race;
  }

  /** Main menu, Play, Quick race, the loading screen, the race in its countdown. */
  static Object quickRaceCountdown(boolean sound) throws Exception
  {
    Game.setUp(sound);
    // OK opens Play, DOWN moves to Quick race and OK picks it; this path has no car select.
    Game.press(Game.OK);
    Game.press(Game.DOWN);
    Game.press(Game.OK);
    return loadRace();
  }

  /** A career race at the stage that save byte 8 names: 0 a duel, 1 a time trial. */
  static Object careerRace(int stage) throws Exception
  {
    Game.press(Game.OK);
    Game.press(Game.OK);
    Game.waitFor("CarSelectCanvas", 5000);
    // The stage is written after car select shows and before its OK, so the race built next reads
    // the new value.
    Game.setSaved(8, stage);
    Game.press(Game.OK);
    return startRace();
  }

  static Object startRace() throws Exception
  {
    Object race = loadRace();
    Game.waitUntil(race, "racing", Boolean.TRUE, 10000);
    return race;
  }

  /** From the loading screen to the race in its countdown. */
  static Object loadRace() throws Exception
  {
    // MenuCanvas is the loading screen here; OK on it builds the race, which starts in its
    // countdown.
    Game.waitFor("MenuCanvas", 5000);
    Game.press(Game.OK);
    return Game.waitFor("RaceCanvas", 10000);
  }

  /** Puts the car at y, past the finish line, and waits for the race to see it. */
  static void crossTheLine(final Object race, final float y) throws Exception
  {
    Game.onEventThread(new Game.Action()
    {
      public void run() throws Exception
      {
        Game.set(race, "carY", new Float(y));
      }
    });
    // The race must set finishing within two seconds; the y must be past the line for the way that
    // race runs, 1370 for the duel and -1200 for the time trial below.
    Game.waitUntil(race, "finishing", Boolean.TRUE, 2000);
  }

  static float[] rivalTranslation(Object race) throws Exception
  {
    Object rival = Game.get(race, "rivalGroup");
    float[] xyz = new float[3];
    rival.getClass().getMethod("getTranslation", new Class[] { float[].class }).invoke(rival, new Object[] { xyz });
    return xyz;
  }

  @Test
  public void throttleShiftsGearsSteeringTurnsBoostFiresAndTheViewSwitches() throws Exception
  {
    Object race = quickRace(false);
    Game.press(Game.SOFT_RIGHT);
    assertTrue(Game.is(race, "inCarView"));
    Game.press(Game.SOFT_RIGHT);
    assertFalse(Game.is(race, "inCarView"));

    Game.hold(Game.UP);
    Game.frames(300);
    // After 300 ms of throttle the car must exceed speed 1 and 700 rpm and be in gear 2 or higher.
    assertTrue(Game.getFloat(race, "speed") > 1.0f);
    assertTrue(Game.getInt(race, "rpm") > 700);
    assertTrue(Game.getInt(race, "gear") >= 2);

    float heading = Game.getFloat(race, "carHeading");
    Game.hold(Game.RIGHT);
    Game.frames(100);
    Game.release(Game.RIGHT);
    assertTrue(Game.getFloat(race, "carHeading") < heading);

    Game.hold(Game.BOOST);
    Game.frames(100);
    assertTrue(Game.is(race, "flameVisible"));
    assertTrue(Game.getInt(race, "boostFrames") > 0);
    Game.release(Game.BOOST);
    assertFalse(Game.is(race, "boostActive"));
    Game.release(Game.UP);

    Game.hold(Game.DOWN);
    // The brake must bring speed to exactly 0.0, since waitUntil compares with Float.equals.
    Game.waitUntil(race, "speed", new Float(0.0f), 3000);
    Game.release(Game.DOWN);
    heading = Game.getFloat(race, "carHeading");
    // A DOWN press at a standstill selects reverse and turns the heading by 180 degrees.
    Game.press(Game.DOWN);
    assertTrue(Game.is(race, "reverseGear"));
    assertEquals(heading + 180.0f, Game.getFloat(race, "carHeading"), 0.01f);
  }

  @Test
  public void pauseMenuResumesSetsVolumeAndVibrationRestartsAndExits() throws Exception
  {
    Object race = quickRace(true);
    Object drift = Game.midlet();
    assertEquals(Player.STARTED, Game.playerState("gamePlayer"));
    Game.press(Game.SOFT_LEFT);
    assertTrue(Game.is(race, "pauseShown"));
    assertFalse(Game.is(race, "racing"));
    Game.press(Game.OK);
    assertFalse(Game.is(race, "pauseShown"));
    assertTrue(Game.is(race, "racing"));

    // Three DOWNs reach the volume row, where RIGHT and LEFT move the volume in steps of 20.
    Game.press(Game.SOFT_LEFT);
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.RIGHT);
    assertEquals(80, Game.getInt(drift, "volume"));
    Game.press(Game.LEFT);
    assertEquals(60, Game.getInt(drift, "volume"));
    Game.press(Game.DOWN);
    Game.press(Game.RIGHT);
    assertEquals(1, Game.getInt(drift, "vibrationOff"));

    // From the vibration row, index 4, three UPs reach index 1, which restarts the race through
    // the loading screen with gamePlayer stopped.
    Game.press(Game.UP);
    Game.press(Game.UP);
    Game.press(Game.UP);
    Game.press(Game.OK);
    Game.waitFor("MenuCanvas", 5000);
    assertEquals(Player.REALIZED, Game.playerState("gamePlayer"));
    Game.press(Game.OK);
    Object restarted = Game.waitFor("RaceCanvas", 10000);
    assertNotSame(race, restarted);
    Game.waitUntil(restarted, "racing", Boolean.TRUE, 10000);
    assertEquals(Player.STARTED, Game.playerState("gamePlayer"));

    // Row 2 leaves for the main menu: gamePlayer stops and menuPlayer starts.
    Game.press(Game.SOFT_LEFT);
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.OK);
    Game.waitFor("OptionsCanvas", 5000);
    assertEquals(Player.REALIZED, Game.playerState("gamePlayer"));
    assertEquals(Player.STARTED, Game.playerState("menuPlayer"));
    assertFalse(Game.screenTimerFailed());
  }

  @Test
  public void aPauseInTheCountdownHoldsItAndTheClockStartsWithTheRace() throws Exception
  {
    Object race = quickRaceCountdown(false);
    // Polls until the countdown passes 40 of the 100 ticks it reaches at the start, so the pause
    // lands in its middle.
    while (Game.getInt(race, "countdownTicks") <= 40)
      Thread.sleep(5);
    Game.press(Game.SOFT_LEFT);
    int ticks = Game.getInt(race, "countdownTicks");
    Game.frames(1500);
    assertEquals(ticks, Game.getInt(race, "countdownTicks"));
    assertFalse(Game.is(race, "racing"));

    // A second SOFT_LEFT resumes the countdown without starting the race; the clock counts from
    // the start, so 1.1 s later it shows at least 1 second.
    Game.press(Game.SOFT_LEFT);
    assertFalse(Game.is(race, "racing"));
    Game.waitUntil(race, "racing", Boolean.TRUE, 10000);
    Game.frames(1100);
    assertTrue(Game.getInt(race, "elapsedSeconds") >= 1);
  }

  @Test
  public void winningACareerDuelWritesTheProgressAndOffersTheNextStage() throws Exception
  {
    Game.setUp(false);
    Object race = careerRace(0);
    crossTheLine(race, 1370.0f);
    assertTrue(Game.is(race, "canContinue"));

    Game.press(Game.OK);
    Object options = Game.waitFor("OptionsCanvas", 5000);
    assertTrue(Game.is(options, "showStageNotice"));
    // The win is saved before the stage notice: byte 7 becomes 3, stage byte 8 becomes 1 for the
    // time trial, byte 3 becomes 1, opening the second car, and byte 11 becomes 2.
    byte[] record = Game.savedRecord();
    assertEquals(3, record[7]);
    assertEquals(1, record[8]);
    assertEquals(1, record[3]);
    assertEquals(2, record[11]);
    Game.press(Game.OK);
    Game.waitFor("CarSelectCanvas", 5000);
  }

  @Test
  public void aLostDuelEndsInTheMainMenuAndAFinishedTimeTrialLeadsToTheNextDuel() throws Exception
  {
    Game.setUp(false);
    final Object duel = careerRace(0);
    Game.onEventThread(new Game.Action()
    {
      public void run() throws Exception
      {
        // The rival group is moved to y 1400, beyond the 1370 the car gets next, and 50 ms of
        // frames let the race see it before the car crosses.
        Object rival = Game.get(duel, "rivalGroup");
        rival.getClass().getMethod("setTranslation", new Class[] { float.class, float.class, float.class })
            .invoke(rival, new Object[] { new Float(0.0f), new Float(1400.0f), new Float(0.0f) });
      }
    });
    Game.frames(50);
    crossTheLine(duel, 1370.0f);
    assertFalse(Game.is(duel, "canContinue"));
    Game.press(Game.OK);
    Object options = Game.waitFor("OptionsCanvas", 5000);
    assertFalse(Game.is(options, "showStageNotice"));
    byte[] record = Game.savedRecord();
    // A loss still moves stage byte 8 to 1, but byte 3 stays 0, byte 11 is 1 and no stage notice
    // shows.
    assertEquals(1, record[8]);
    assertEquals(0, record[3]);
    assertEquals(1, record[11]);

    Object timeTrial = careerRace(1);
    // The time trial's line lies at negative y; finishing goes to the loading screen and sets
    // stage byte 8 back to 0.
    crossTheLine(timeTrial, -1200.0f);
    Game.press(Game.OK);
    Game.waitFor("MenuCanvas", 5000);
    record = Game.savedRecord();
    assertEquals(0, record[8]);
    assertEquals(2, record[11]);
  }

  @Test
  public void hittingTheRivalCountsDamageAndTheMaximumOpensTheRaceOverMenu() throws Exception
  {
    final Object race = quickRace(false);
    assertEquals(0, Game.getInt(race, "damageCount"));
    Game.onEventThread(new Game.Action()
    {
      public void run() throws Exception
      {
        // Puts the rival one unit ahead of the car along its heading, converted from degrees, so
        // the race counts hits until damage reaches maxDamage.
        float[] rival = (float[]) Game.get(race, "rivalPosition");
        double heading = Math.toRadians(Game.getFloat(race, "carHeading"));
        rival[0] = Game.getFloat(race, "carX") + (float) Math.cos(heading);
        rival[1] = Game.getFloat(race, "carY") + (float) Math.sin(heading);
      }
    });
    Game.waitUntil(race, "raceOver", Boolean.TRUE, 3000);
    assertTrue(Game.getInt(race, "damageCount") >= Game.getInt(race, "maxDamage"));
    assertTrue(Game.is(race, "pauseShown"));
    assertFalse(Game.is(race, "racing"));
    // Race over opens the pause menu on row 1, whose OK leads to the loading screen.
    assertEquals(1, Game.getInt(race, "pauseMenuIndex"));

    Game.press(Game.OK);
    Game.waitFor("MenuCanvas", 5000);
  }

  @Test
  public void theRivalAdvancesAlongTheCentreLine() throws Exception
  {
    Object race = quickRace(false);
    int track = Game.getInt(race, "trackNumber");
    int[] xs = ((int[][]) Game.get(race, "centerX"))[track];
    int[] ys = ((int[][]) Game.get(race, "centerY"))[track];
    float[] start = rivalTranslation(race);
    float[] position = start;
    // Fifteen samples 100 ms apart: each time the rival must lie within 3 units of some
    // centre-line segment, and in the end it must be over 20 units in a straight line from its
    // start.
    for (int i = 0; i < 15; i++)
    {
      Game.frames(100);
      position = rivalTranslation(race);
      double nearest = Double.MAX_VALUE;
      for (int k = 0; k + 1 < xs.length; k++)
        nearest = Math.min(nearest, segmentDistance(position, xs[k], ys[k], xs[k + 1], ys[k + 1]));
      assertTrue("off the centre line by " + nearest, nearest < 3.0);
    }
    assertTrue(Math.hypot(position[0] - start[0], position[1] - start[1]) > 20.0);
  }

  /**
   * t projects p onto the segment's line and is clamped to 0..1 so the nearest point stays on the
   * segment: for p (5, 3) and segment (0, 0)-(10, 0), t is 0.5 and the result 3; for p (12, 0), t
   * is 1.2, clamped to 1, and the result 2.
   */
  static double segmentDistance(float[] p, double x0, double y0, double x1, double y1)
  {
    double dx = x1 - x0, dy = y1 - y0;
    double t = Math.max(0.0, Math.min(1.0, ((p[0] - x0) * dx + (p[1] - y0) * dy) / (dx * dx + dy * dy)));
    return Math.hypot(p[0] - x0 - t * dx, p[1] - y0 - t * dy);
  }
}
