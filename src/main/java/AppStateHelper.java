import javax.microedition.midlet.MIDlet;

public final class AppStateHelper
{
  // 0 at the first start; 1 when the host starts the MIDlet again after
  // pauseApp, which leaves the running screens as they are
  public static int getLaunchMode(MIDlet midlet)
  {
    if (Drift.getInstance() == midlet)
      return 1;
    return 0;
  }

  // MIDP lets a MIDlet refuse only a conditional destroy; the game has
  // nothing to keep alive
  public static boolean blocksDestroy(boolean unconditional)
  {
    return false;
  }

  public static boolean isExitBlocked()
  {
    return false;
  }
}
