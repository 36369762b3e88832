/*
 * Shows the loading screen between the menu and a race. The constructor reads a per-language text
 * file split on '_' into indexed lines. paint draws a grid, bars, an OK button and a panel whose
 * text depends on career mode and a save byte. A confirm key starts screenState counting up once
 * per repaint from Drift's 40 ms timer. The count first builds the race canvas through Drift and
 * then switches to it.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas
{
  int frame;
  /**
   * Stays 0 until a confirm key sets it to 1; after that each paint adds one.
   */
  int screenState;
  /**
   * Filled with one ARGB value and drawn with alpha blending as the 160x110 panel backdrop.
   */
  int[] pixels;
  Image menuBackground;
  InputStream textStream;
  byte[] textBytes;
  StringBuffer textBuffer;
  String[] lines = new String[100];

  int scrollOffset = 0;

  public MenuCanvas()
  {
    setFullScreenMode(true);
    Image src = Image.createImage(160, 110);
    Graphics g = src.getGraphics();
    g.setColor(0, 0, 0);
    g.fillRoundRect(0, 0, 160, 110, 20, 20);
    pixels = new int[src.getWidth() * src.getHeight()];
    src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
    for (int i = 0; i < src.getWidth() * src.getHeight(); i++)
      pixels[i] = -1726076350;
    try
    {
      // The file name comes from the language code; languageIndex 1 gives "/textrus.txt".
      textStream = getClass().getResourceAsStream("/text" + Drift.getInstance().languages[Drift.getInstance().languageIndex] + ".txt");
      textBytes = new byte[textStream.available()];
      new DataInputStream(textStream).readFully(textBytes);
      textStream.close();
      textBuffer = new StringBuffer(new String(textBytes, "UTF-8"));
      // Parsing starts at index 1, skipping character 0. For "Xab_cd_", lines[0]="ab" and
      // lines[1]="cd". At most 46 lines are read.
      int pos = 1; int count = 0; int start = 1;
      lines[0] = "" + textBuffer.charAt(1);
      // Empty defaults keep drawString from getting null when the file has fewer segments.
      for (int i = 1; i < 46; i++)
        lines[i] = "";
      while ((pos != textBuffer.length()) && (count != 46))
      {
        while ((textBuffer.charAt(pos) != '_') && (pos != textBuffer.length() - 1)) {
          pos++;
        }
        char[] chars = new char[pos - start];
        textBuffer.getChars(start, pos, chars, 0);
        lines[count] = new String(chars);
        count++; pos++; start = pos;
      }
      menuBackground = Image.createImage("/res/menu_up665.png");
      
      return;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  protected final void paint(Graphics g)
  {
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, super.getWidth(), super.getHeight());
    g.setColor(35, 38, 36);
    int k;
    for (int i = 0; i < super.getHeight(); i += 8)
    {
      k = i;
      g.drawLine(k, 0, k, super.getHeight());
      g.drawLine(0, k, super.getWidth(), k);
    }
    // k now holds the screen height, used to anchor the 30-pixel bottom bar and its OK button.
    k = super.getHeight();
    g.setColor(156, 190, 255);
    g.drawLine(0, 46, super.getWidth(), 46);
    g.setColor(20, 70, 164);
    g.drawLine(0, 47, super.getWidth(), 47);
    g.setColor(30, 42, 66);
    g.drawLine(0, 48, super.getWidth(), 48);
    g.setColor(30, 42, 66);
    g.drawLine(0, 49, super.getWidth(), 49);
    g.setColor(0, 0, 0);
    g.fillRect(0, k - 30, super.getWidth(), 30);
    g.setColor(156, 190, 255);
    g.drawLine(0, k - 30, super.getWidth(), k - 30);
    g.setColor(20, 70, 164);
    g.drawLine(0, k - 30 + 1, super.getWidth(), k - 30 + 1);
    g.setColor(30, 42, 66);
    g.drawLine(0, k - 30 + 2, super.getWidth(), k - 30 + 2);
    g.setColor(30, 42, 66);
    g.drawLine(0, k - 30 + 3, super.getWidth(), k - 30 + 3);
    g.setColor(30, 42, 66);
    g.fillRoundRect(super.getWidth() - 2 - 60, k - 24, 60, 21, 18, 8);
    g.setColor(156, 190, 255);
    g.drawRoundRect(super.getWidth() - 2 - 60, k - 24, 60, 21, 18, 8);
    g.setColor(20, 70, 164);
    g.drawRoundRect(super.getWidth() - 1 - 60, k - 23, 58, 19, 18, 8);
    g.setColor(255, 255, 255);
    g.drawString("OK", super.getWidth() - 31, k - 6, 33);
    g.drawImage(menuBackground, 0, 0, 20);

    // Panel coordinates below are relative to (31,40) and shifted down by scrollOffset; the
    // translate is undone before the state checks.
    g.translate(31, 40);
    g.drawRGB(pixels, 0, 160, 9, 59 + scrollOffset, 160, 110, true);
    g.setColor(156, 190, 255);
    g.drawRoundRect(6, 59 + scrollOffset, 164, 110, 20, 20);
    g.setColor(20, 70, 164);
    g.drawRoundRect(9, 61 + scrollOffset, 158, 106, 20, 20);

    g.setColor(255, 255, 255);

    if (Drift.getInstance().careerMode)
    {
      // Save byte 8 chooses which set of text lines the career panel shows.
      if (SaveStore.getInstance().buffer[8] == 1)
      {
        g.drawString(lines[43] + " " + lines[45], 25, 70, 20);
        g.drawString(lines[37], 25, 90, 20);
        g.drawString(lines[38], 25, 110, 20);
        g.drawString(lines[39], 25, 130, 20);
      }
      else
      {
        g.drawString(lines[44] + " " + lines[45], 25, 70, 20);
        g.drawString(lines[16], 25, 90, 20);
        g.drawString(lines[17], 25, 110, 20);
        g.drawString(lines[18], 25, 130, 20);
      }
    }
    else
    {
      g.drawString(lines[21], 88, 70, 17);
    }

    if (screenState == 0)
    {
      g.drawString(lines[36], 88, 150, 17);
    }

    g.setColor(100, 100, 100);

    if (screenState > 0)
    {
      g.drawString(lines[24], 88, 150, 17);
    }

    g.setColor(255, 255, 255);
    // Progress 4 gives a 60-pixel bar.
    g.fillRect(25, 150, Drift.getInstance().progress * 15, 10);
    g.setColor(0, 0, 0);
    g.drawRect(25, 150, Drift.getInstance().progress * 15, 10);
    g.translate(-31, -40);
    frame += 1;

    // After a key press, paint 1 moves the state to 2 and paint 2 moves it to 3. On paint 3 the
    // race canvas is built, raceLoaded becomes true and the screen switches.
    if (screenState == 3) {
      Drift.getInstance().loadRaceScreen();
    }

    if ((Drift.getInstance().raceLoaded) && (screenState >= 2))
      Drift.getInstance().showRaceScreen();

    if (screenState > 0)
      screenState += 1;
  }

  /**
   * Any listed code, or key 5, restarts the count at 1.
   */
  public final void keyPressed(int keyCode)
  {
    if ((keyCode == -26) || (keyCode == KEY_NUM5) || (keyCode == -5) || (keyCode == -7))
    {
      screenState = 1;
    }
  }
}
