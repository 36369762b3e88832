/*
 * Drives the game's menus through the emulator with key presses, then checks fields of the screen
 * and the MIDlet and the save record those presses leave. Every test begins on the main menu after
 * Game.setUp(false), so each key path counts from the row that setUp leaves selected.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class MenuTest
{
  @Test
  public void optionsResetProgressSwitchMusicAndVibrationAndChangeTheLanguage() throws Exception
  {
    Object options = Game.setUp(false);
    Object drift = Game.midlet();
    Game.press(Game.DOWN);
    Game.press(Game.OK);
    assertTrue(Game.is(options, "showOptions"));

    // Bytes 3 and 11 get non-default values first so that the reset confirmed by the next OK has
    // something to undo.
    Game.setSaved(3, 1);
    Game.setSaved(11, 5);
    Game.press(Game.OK);
    assertFalse(Game.is(options, "showOptions"));
    // Every byte from index 2 on, index 12 excepted, must equal the default table data, and the
    // stored record must match the buffer, so the reset is both applied and written.
    int[] defaults = (int[]) Game.get(Game.saveStore(), "data");
    for (int i = 2; i < defaults.length; i++)
      if (i != 12)
        assertEquals(defaults[i], Game.saveBuffer()[i]);
    assertArrayEquals(Game.saveBuffer(), Game.savedRecord());

    Game.press(Game.OK);
    Game.press(Game.DOWN);
    // The first RIGHT on this row turns music on and starts menuPlayer; the second turns it off
    // and leaves the player REALIZED, not closed.
    Game.press(Game.RIGHT);
    assertTrue(Game.is(drift, "musicActive"));
    assertEquals(Player.STARTED, Game.playerState("menuPlayer"));
    Game.press(Game.RIGHT);
    assertFalse(Game.is(drift, "musicActive"));
    assertEquals(Player.REALIZED, Game.playerState("menuPlayer"));

    Game.press(Game.DOWN);
    Game.press(Game.RIGHT);
    assertEquals(1, Game.getInt(drift, "vibrationOff"));
    Game.press(Game.LEFT);
    assertEquals(0, Game.getInt(drift, "vibrationOff"));

    Game.press(Game.DOWN);
    // The language change is written to record byte 13 at once and relabels the screen; LEFT
    // returns to index 0 and English.
    Game.press(Game.RIGHT);
    assertEquals(1, Game.getInt(drift, "languageIndex"));
    assertEquals(1, Game.savedRecord()[13]);
    assertEquals("Настройки", ((String[]) Game.get(options, "labels"))[1]);
    Game.press(Game.LEFT);
    assertEquals(0, Game.savedRecord()[13]);
    assertEquals("Options", ((String[]) Game.get(options, "labels"))[1]);
  }

  @Test
  public void careerCarSelectPassesOnlyOverUnlockedCarsAndOpensTheLoadingScreenThenTheRace() throws Exception
  {
    Game.setUp(false);
    Game.press(Game.OK);
    Game.press(Game.OK);
    Object select = Game.waitFor("CarSelectCanvas", 5000);
    assertEquals(0, Game.saveBuffer()[10]);
    assertTrue(Game.is(Game.midlet(), "careerMode"));

    // On a fresh store only the first car is open, so neither RIGHT nor LEFT moves the selection
    // from 0, and LEFT does not wrap.
    Game.press(Game.RIGHT);
    assertEquals(0, Game.getInt(select, "selectedIndex"));
    Game.press(Game.LEFT);
    assertEquals(0, Game.getInt(select, "selectedIndex"));

    // Byte 3 set to 1 opens the second car; RIGHT then reaches index 1, and a further RIGHT stays
    // there.
    Game.setSaved(3, 1);
    Game.press(Game.RIGHT);
    assertEquals(1, Game.getInt(select, "selectedIndex"));
    Game.press(Game.RIGHT);
    assertEquals(1, Game.getInt(select, "selectedIndex"));

    Game.press(Game.OK);
    Game.waitFor("MenuCanvas", 5000);
    assertEquals(1, Game.getInt(Game.midlet(), "selectedCar"));
    Game.press(Game.OK);
    Object race = Game.waitFor("RaceCanvas", 10000);
    assertEquals(4.5f, Game.getFloat(race, "maxSpeed"), 0.0f);
    // The race's track number is save byte 7 minus one.
    assertEquals(Game.saveBuffer()[7] - 1, Game.getInt(race, "trackNumber"));
  }

  @Test
  public void quickRaceGoesThroughTheLoadingScreenToARaceWithCountdownAndTime() throws Exception
  {
    Game.setUp(false);
    Game.press(Game.OK);
    Game.press(Game.DOWN);
    Game.press(Game.OK);
    Game.waitFor("MenuCanvas", 5000);
    assertFalse(Game.is(Game.midlet(), "careerMode"));
    Game.press(Game.OK);
    Object race = Game.waitFor("RaceCanvas", 10000);
    assertEquals(2, Game.getInt(race, "trackNumber"));
    assertTrue(Game.is(race, "countdownActive"));

    Game.waitUntil(race, "racing", Boolean.TRUE, 10000);
    assertEquals(100, Game.getInt(race, "countdownTicks"));
    Game.frames(1100);
    int[] time = (int[]) Game.get(race, "elapsedText");
    assertTrue(time[4] >= 101);
    assertFalse(Game.screenTimerFailed());
  }

  @Test
  public void helpScrollsAndOkTakesTheLevelAtTheScrollPosition() throws Exception
  {
    Object options = Game.setUp(false);
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.OK);
    assertTrue(Game.is(options, "showHelp"));
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    // Each DOWN in help adds one to helpScroll, and OK turns the position into a level: scroll 2
    // gives levelNumber 3.
    assertEquals(2, Game.getInt(options, "helpScroll"));
    Game.press(Game.OK);
    assertTrue(Game.is(options, "inMenu"));
    assertEquals(3, Game.getInt(Game.midlet(), "levelNumber"));
  }
}
