/*
 * The MIDlet is the central controller: every screen reaches it through getInstance, and it swaps
 * the visible canvas, the repaint timer and the two MIDI players. Each show method cancels the
 * shared Timer, drops the references to the other canvases, shows a new canvas and schedules a
 * task that repaints it every 40 ms, or every 10 ms for the race. startApp asks AppStateHelper for
 * a launch mode: mode 0 runs initDefaults then initScreens, and mode 2 runs only initScreens.
 * loadRaceScreen must run before showRaceScreen, because the race repaint task dereferences
 * raceScreen.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Drift extends MIDlet
{
  /**
   * Set by initDefaults and cleared by exitGame, so getInstance returns null outside that span.
   */
  static Drift instance;
  static SplashCanvas splashScreen;
  static MenuCanvas loadingScreen;
  static RaceCanvas raceScreen;
  static OptionsCanvas optionsScreen;
  static CarSelectCanvas carSelectScreen;
  public VolumeControl volumeControl;
  public Player menuPlayer;
  public Player gamePlayer;
  /**
   * Shared by all screens. A cancelled java.util.Timer cannot take new tasks, so every switch
   * creates a fresh one after cancel.
   */
  static Timer timer;
  boolean nextStagePending;
  public boolean musicOn;
  String[] carBrands;
  String[] languages;
  int languageIndex;
  int selectedCar;
  int progress;
  int track;
  int volume;
  int vibrationOff;
  boolean quickRaceChosen;
  boolean raceLoaded;
  boolean menuMusicLoaded;
  boolean gameMusicLoaded;
  boolean storeLoaded;
  boolean timeTrial;
  boolean careerMode;
  boolean musicActive;
  boolean menuMusicPlaying;
  boolean gameMusicPlaying;
  boolean initialized;
  boolean setupMode;
  boolean openMenuDirectly;
  boolean showFps;
  boolean scrollBackground;
  int levelNumber;

  /**
   * Runs at class load, so the save record has been read before initDefaults reads bytes 12 and 13
   * of its buffer.
   */
  static
  {
    new SaveStore();
    timer = new Timer();
  }

  public static Drift getInstance()
  {
    return instance;
  }

  /**
   * A 40 ms period gives about 25 repaints per second.
   */
  public final void showCarSelect()
  {
    timer.cancel();
    timer = new Timer();
   optionsScreen = null;
    raceScreen = null;
   carSelectScreen = new CarSelectCanvas();
    Display.getDisplay(this).setCurrent(carSelectScreen);
    
    timer.schedule(new TimerTask()
    {
      public final void run()
      {
        Drift.carSelectScreen.repaint();
      }
    }
    , 0L, 40L);
  }

  public final void showOptions()
  {
    timer.cancel();
    timer = new Timer();
    raceScreen = null;
   carSelectScreen = null;
    optionsScreen = new OptionsCanvas();
    Display.getDisplay(this).setCurrent(optionsScreen);
  
    timer.schedule(new TimerTask()
    {
      public final void run()
      {
        Drift.optionsScreen.repaint();
      }
    }
    , 0L, 40L);
    // MenuCanvas draws its bar progress*15 pixels wide, so it restarts empty after the options
    // screen.
    progress = 0;
  }

  public final void showLoading()
  {
    timer.cancel();
   timer = null;
    carSelectScreen = null;
    optionsScreen = null;
   loadingScreen = new MenuCanvas();
   Display.getDisplay(this).setCurrent(loadingScreen);
  
    timer = new Timer();
   timer.schedule(new TimerTask()
   {
     public final void run()
      {
        Drift.loadingScreen.repaint();
     }
    }
   , 0L, 40L);
  }

  /**
   * Builds the race canvas without showing it. The raceLoaded flag lets MenuCanvas.paint call
   * showRaceScreen on the same or a later frame.
   */
  public final void loadRaceScreen()
  {
   optionsScreen = null;
    carSelectScreen = null;
    raceScreen = null;
    raceScreen = new RaceCanvas();
    raceLoaded = true;
  }

  /**
   * If the player was never created, the resulting exception is caught and printed here.
   */
  public final void stopMenuMusic()
  {
    try
    {
     menuPlayer.stop();
      menuPlayer.deallocate();
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void stopGameMusic() {
    try {
      gamePlayer.stop();
      gamePlayer.deallocate();
      return;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public final void returnToMenuMusic()
  {
    startMenuMusic();
  }

  /**
   * MMAPI needs realize and prefetch before the VolumeControl can be fetched. setLoopCount(-1)
   * loops without end, and volumeControl is left pointing at whichever player started last.
   */
  public final void startMenuMusic()
  {
    try
    {
      menuPlayer.realize();
      menuPlayer.prefetch();
      volumeControl = ((VolumeControl)menuPlayer.getControl("VolumeControl"));
      volumeControl.setLevel(volume);
      menuPlayer.setLoopCount(-1);
      menuPlayer.start();
      return;
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
  }

  public final void startGameMusic()
  {
    try
    {
      gamePlayer.realize();
      gamePlayer.prefetch();
      volumeControl = ((VolumeControl)gamePlayer.getControl("VolumeControl"));
      volumeControl.setLevel(volume);
      gamePlayer.setLoopCount(-1);
      gamePlayer.start();
      return;
    }
    catch (Exception ex)
    {
          ex.printStackTrace();
    }
  }

  /**
   * If createPlayer fails, menuPlayer keeps its previous value, which is null on first load.
   */
  final void loadMenuMusic()
  {
    try
    {
      menuPlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/menu.mid"), "audio/midi");
      return;
    }
    catch (MediaException ex)
    {
	
    }
    catch (IOException ex)
    {
    
    }
  }

  final void loadGameMusic()
  {
    try
    {
      gamePlayer = Manager.createPlayer(getClass().getResourceAsStream("/res/ingame.mid"), "audio/midi");
      return;
    }
    catch (MediaException ex)
    {
   
    }
    catch (IOException ex)
    {
    
    }
  }

  /**
   * The canvas is shown before the timer is swapped. On first launch this cancels the timer made
   * by the static initializer.
   */
  public final void showSplash()
  {
    splashScreen = new SplashCanvas();

    Display.getDisplay(this).setCurrent(splashScreen);
    timer.cancel();
    timer = new Timer();
    timer.schedule(new TimerTask()
    {
      public final void run()
      {
        Drift.splashScreen.repaint();
      }
    }
    , 0L, 40L);
  }

  public final void showRaceScreen()
  {
    // Cleared first so that MenuCanvas stops calling this method on later frames.
    raceLoaded = false;
    timer.cancel();
    timer = new Timer();
   Display.getDisplay(this).setCurrent(raceScreen);
    timer.schedule(new TimerTask()
    {
      public final void run()
      {
        Drift.raceScreen.repaint();
      }
    }
    , 0L, 10L);
    loadingScreen = null;
   progress = 0;
    // Swaps menu music for game music only when musicActive is set.
    if (musicActive)
    {
      getInstance().stopMenuMusic();
     getInstance().startGameMusic();
    }
  }

  public final void exitToMenu()
  {
    showOptions();
  }

  public final void restartRace()
  {
    showLoading();
  }

  public final void showNextStage()
  {
    nextStagePending = true;
    showOptions();
  }

  public final void pauseApp()
  {
  }

  public final void initScreens()
  {
    showSplash();
    loadMenuMusic();
   loadGameMusic();
  }

  public final void cleanup(boolean force)
    throws MIDletStateChangeException
  {
  }

  /**
   * notifyDestroyed may be skipped if AppStateHelper blocks exit; instance is cleared either way.
   */
  public static void exitGame()
  {
    raceScreen = null;
    System.gc();
    instance.exitIfNeeded();
    instance = null;
  }

  public void initDefaults() {
    nextStagePending = false;
    musicOn = true;
    carBrands = new String[] { "mitsubishi", "mazda2", "mazda", "nissan", "ford" };
    languages = new String[] { "eng", "rus", "it", "grm", "fr", "cz", "esp" };
    languageIndex = 1;
    selectedCar = 0;
    track = 3;
    volume = 60;
    vibrationOff = 0;
    storeLoaded = true;
    instance = this;
    initialized = true;

    // Overwrites the default of 1 with the saved byte. For example, byte 13 = 0 selects "eng".
    languageIndex = SaveStore.getInstance().buffer[13];
    setupMode = SaveStore.getInstance().buffer[12] == 1;
  }

  protected final void startApp()
    throws MIDletStateChangeException
  {
    // Modes other than 0 and 2 leave the app untouched.
    int state = AppStateHelper.getLaunchMode(this);
    if (state == 0)
    {
      initDefaults();
      initScreens();
    }
    else if (state == 2) {
      initScreens();
    }
  }

  protected final void destroyApp(boolean force)
    throws MIDletStateChangeException
  {
    cleanup(force);
    // Throwing here asks the platform to keep the MIDlet running; MIDP honours this only when
    // force is false.
    if (AppStateHelper.blocksDestroy(force))
      throw new MIDletStateChangeException();
  }

  public final void tryCleanup(boolean force)
  {
    try
    {
      cleanup(force);
    }
    catch (MIDletStateChangeException ex) {
    }
  }

  public final void exitIfNeeded() {
    if (!AppStateHelper.isExitBlocked())
      notifyDestroyed();
  }
}
