import java.lang.reflect.Field;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletTimer;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Runs Drift as its host does: MicroEmulator's headless launcher, the record
 * store in memory, the game loaded by MicroEmulator's MIDlet class loader.
 * Keys go to the device's display, which hands them to the current screen.
 */
final class Game
{
  /**
   * The negative codes go straight to the display as device key codes; 51 is Canvas.KEY_NUM3.
   */
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, BOOST = 51;

  /** The timer threads that ran a task that threw since the start, as the emulator logs them. */
  static final List failedTimerThreads = new Vector();

  static
  {
    Logger.addAppender(new LoggerAppender()
    {
      public void append(LoggingEvent event)
      {
        // Matched on the exact message text, and the thread recorded is the one that logs it.
        if ("MIDletTimerTask throws".equals(event.getMessage()))
          failedTimerThreads.add(Thread.currentThread());
      }
    });
  }

  /** Whether a task threw on the timer that repaints the current screen. */
  static boolean screenTimerFailed() throws Exception
  {
    // Follows the MIDlet's field "timer", then that object's field "thread", by reflection;
    // renaming either throws NoSuchFieldException.
    return failedTimerThreads.contains(get(get(midlet().getClass(), "timer"), "thread"));
  }

  /** Starts MicroEmulator with a new record store and Drift in it. */
  static void start()
  {
    // Cleared so that failures from an earlier test in the same JVM do not count.
    failedTimerThreads.clear();
    // A resizable 240x320 device, then the class name of the MIDlet to run.
    Headless.main(new String[] { "--resizableDevice", "240", "320", "Drift" });
  }

  /** Starts Drift again in the same emulator, with the same record store. */
  static void restart()
  {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
  }

  static MIDlet midlet()
  {
    return MIDletBridge.getCurrentMIDlet();
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static Object screen()
  {
    return display().getCurrent();
  }

  /** Waits until the named screen is current and returns it. */
  static Object waitFor(String screenName, long millis) throws Exception
  {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end)
    {
      Object screen = screen();
      // Compared by name, because the game's classes come from the MIDlet class loader, not the
      // test's.
      if (screen != null && screen.getClass().getName().equals(screenName))
        return screen;
      wakeTimers();
      Thread.sleep(20);
    }
    throw new AssertionError(screenName + " not shown; current: " + screen());
  }

  /** Waits until a field of the target holds the value. */
  static void waitUntil(Object target, String field, Object value, long millis) throws Exception
  {
    long end = System.currentTimeMillis() + millis;
    // The value must be non-null and boxed as the field is (Float, Integer, Boolean), or it never
    // matches and the wait times out.
    while (!value.equals(get(target, field)))
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError(field + " is " + get(target, field) + ", not " + value);
      wakeTimers();
      Thread.sleep(20);
    }
  }

  /** Lets the screen run for a while. */
  static void frames(long millis) throws Exception
  {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end)
    {
      wakeTimers();
      Thread.sleep(20);
    }
    // Lets key events and paints queued during the wait finish before the caller reads state.
    sync();
  }

  /**
   * MicroEmulator's MIDlet timer misses the notify of a task scheduled while
   * it is not waiting, as a new timer may be, and then waits for good when it
   * has no other task; a phone's Timer does not. While a test waits, the
   * helper wakes the game's timers so that they look at their tasks again.
   */
  static void wakeTimers() throws Exception
  {
    // Static map of MIDletTimer, keyed by MIDlet context, whose keys are the game's timers; null
    // before the game makes a timer.
    Map timers = (Map) ((Map) get(MIDletTimer.class, "midlets")).get(MIDletBridge.getMIDletContext());
    if (timers == null)
      return;
    Object[] all;
    try
    {
      all = timers.keySet().toArray();
    }
    catch (ConcurrentModificationException e)
    {
      // The game may add a timer while the keys are copied; this round is skipped and the next
      // poll tries again.
      return;
    }
    for (int i = 0; i < all.length; i++)
    {
      List tasks = (List) get(all[i], "tasks");
      // notifyAll must hold the monitor of the tasks list, so only a wait on that list is woken.
      synchronized (tasks)
      {
        tasks.notifyAll();
      }
    }
  }

  static void press(int keyCode) throws Exception
  {
    // Both events and then a sync, so the game has handled the key when this returns.
    display().keyPressed(keyCode);
    display().keyReleased(keyCode);
    sync();
  }

  static void hold(int keyCode) throws Exception
  {
    // The key stays down until release is called, across any later steps.
    display().keyPressed(keyCode);
    sync();
  }

  static void release(int keyCode) throws Exception
  {
    display().keyReleased(keyCode);
    sync();
  }

  /** Runs the action on the event thread, between two paints. */
  static void onEventThread(final Action action) throws Exception
  {
    final Exception[] failure = new Exception[1];
    final Object done = new Object();
    // The lock is taken before queueing, so the runnable cannot notify before this thread waits.
    synchronized (done)
    {
      Display.getDisplay(midlet()).callSerially(new Runnable()
      {
        public void run()
        {
          try
          {
            action.run();
          }
          catch (Exception e)
          {
            // Only an Exception is passed back; an Error leaves done unnotified and the caller
            // waits out the 5 s.
            failure[0] = e;
          }
          synchronized (done)
          {
            done.notify();
          }
        }
      });
      // After 5 s this returns without error even if the action has not run.
      done.wait(5000);
    }
    if (failure[0] != null)
      throw failure[0];
  }

  interface Action
  {
    void run() throws Exception;
  }

  /** Waits until the key events and paints already queued have run. */
  static void sync() throws Exception
  {
    onEventThread(new Action()
    {
      public void run()
      {
      }
    });
  }

  /** The state of Drift's menuPlayer or gamePlayer. */
  static int playerState(String player) throws Exception
  {
    return ((Player) get(midlet(), player)).getState();
  }

  static Object saveStore() throws Exception
  {
    return get(midlet().getClass().getClassLoader().loadClass("SaveStore"), "instance");
  }

  static byte[] saveBuffer() throws Exception
  {
    return (byte[]) get(saveStore(), "buffer");
  }

  /** Sets a byte of the save buffer between two paints, as the game's progress would. */
  static void setSaved(final int index, final int value) throws Exception
  {
    onEventThread(new Action()
    {
      public void run() throws Exception
      {
        saveBuffer()[index] = (byte) value;
      }
    });
  }

  /** The last record of the store "sfd", the one the game reads at start. */
  static byte[] savedRecord() throws Exception
  {
    RecordStore store = RecordStore.openRecordStore("sfd", false);
    // Record IDs start at 1, so this is the last record only while none has been deleted.
    return store.getRecord(store.getNumRecords());
  }

  /** Reads a field; the target is an object, or a class for a static field. */
  static Object get(Object target, String name) throws Exception
  {
    // A null receiver reads a static field.
    return field(target, name).get(target instanceof Class ? null : target);
  }

  static void set(Object target, String name, Object value) throws Exception
  {
    field(target, name).set(target instanceof Class ? null : target, value);
  }

  static float getFloat(Object target, String name) throws Exception
  {
    return ((Float) get(target, name)).floatValue();
  }

  static int getInt(Object target, String name) throws Exception
  {
    return ((Integer) get(target, name)).intValue();
  }

  static boolean is(Object target, String name) throws Exception
  {
    return ((Boolean) get(target, name)).booleanValue();
  }

  private static Field field(Object target, String name) throws Exception
  {
    // getDeclaredField sees only the class itself; a field declared in a superclass throws
    // NoSuchFieldException.
    Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  /** From a first start to the main menu: English, then the sound question. */
  static Object setUp(boolean sound) throws Exception
  {
    start();
    Object options = waitFor("OptionsCanvas", 15000);
    // The first OK picks English; OK then answers yes to sound, DOWN and OK answer no.
    press(OK);
    if (!sound)
      press(DOWN);
    press(OK);
    return options;
  }
}
