/*
 * Checks start-up in the emulator: the splash, the first-run language and sound setup and its
 * record, a restart on the same store, exit, and a pause and resume by the host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest
{
  @Test
  public void startShowsTheSplashThenTheMainMenu() throws Exception
  {
    Game.start();
    // The splash is current as soon as start returns.
    assertEquals("SplashCanvas", Game.screen().getClass().getName());
    Game.waitFor("OptionsCanvas", 10000);
  }

  @Test
  public void firstRunSetupSavesTheLanguageAndTheNextStartOpensTheMainMenuInIt() throws Exception
  {
    Game.start();
    Object options = Game.waitFor("OptionsCanvas", 10000);
    assertTrue(Game.is(Game.midlet(), "setupMode"));
    assertTrue(Game.is(options, "inLanguageMenu"));

    // Two DOWNs and OK pick language index 2; buffer and record hold it at once, with byte 12 at
    // 0.
    Game.press(Game.DOWN);
    Game.press(Game.DOWN);
    Game.press(Game.OK);
    assertEquals(2, Game.saveBuffer()[13]);
    assertEquals(0, Game.saveBuffer()[12]);
    assertEquals(2, Game.savedRecord()[13]);
    assertEquals(0, Game.savedRecord()[12]);
    assertEquals("Sì", ((String[]) Game.get(options, "labels"))[6]);
    // OK takes the sound question's first answer, which turns music on.
    Game.press(Game.OK);
    assertFalse(Game.is(Game.midlet(), "setupMode"));
    assertTrue(Game.is(Game.midlet(), "musicActive"));

    // The restart reads the kept record, so setup is skipped and index 2 labels the main menu.
    Game.restart();
    options = Game.waitFor("OptionsCanvas", 10000);
    assertFalse(Game.is(Game.midlet(), "setupMode"));
    assertEquals(2, Game.getInt(Game.midlet(), "languageIndex"));
    assertEquals("Menu principale", ((String[]) Game.get(options, "labels"))[8]);
  }

  @Test
  public void exitFromTheMainMenuDestroysTheMidlet() throws Exception
  {
    Game.setUp(false);
    Object drift = Game.midlet();
    Game.press(Game.UP);
    Game.press(Game.OK);
    // Exit makes another MIDlet current and clears Drift's static instance.
    assertNotSame(drift, MIDletBridge.getCurrentMIDlet());
    assertNull(Game.get(drift.getClass(), "instance"));
  }

  @Test
  public void theHostResumesThePausedGameOnItsScreenAndMayDestroyIt() throws Exception
  {
    Game.setUp(false);
    Object menu = Game.screen();
    MIDletAccess access = MIDletBridge.getMIDletAccess();
    access.pauseApp();
    access.startApp();
    Game.frames(200);
    // Pause then start by the host keeps the same screen object with its English labels.
    assertSame(menu, Game.screen());
    assertEquals("Main menu", ((String[]) Game.get(menu, "labels"))[8]);

    access.destroyApp(false);
  }
}
