/*
 * Shows a splash sequence: an ad image for about four seconds, then a logo that slides in from the
 * right edge, and then Drift's options screen. All timing and animation steps happen inside paint,
 * so they only advance when the canvas is repainted.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    Image adImage;
    Image logoImage;
    boolean logoSliding;
    int startTime;
    int logoOffset;
    boolean showingAd = true;

    public SplashCanvas() {
        setFullScreenMode(true);
        try {
            loadImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
        startTime = (int) System.currentTimeMillis();
    }

    private void loadImages() throws Exception {
        try {
            adImage = Image.createImage("/reclama.png");
            logoImage = Image.createImage("/logo.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void openMenu() {
        Drift.getInstance().showOptions();
    }

    protected final void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, width, height);
        if (showingAd) {
            g.drawImage(adImage, 0, 0, 20);
            // The elapsed time is measured from the time stamp taken in the constructor.
            if ((int) System.currentTimeMillis() - startTime >= 4000) {
                showingAd = false;
                logoSliding = true;
            }
        } else {
            if (logoSliding) {
                // The logo moves 4 pixels per paint: after 45 steps logoOffset is 180, so the logo
                // rests at x 60 and every later paint calls openMenu.
                if (logoOffset < 177) {
                    logoOffset += 4;
                } else {
                    openMenu();
                }
                g.drawImage(logoImage, 240 - logoOffset, 64, 20);
            }
        }
        g.setColor(0xFF, 0, 0);
        g.setColor(0, 0, 0);
    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyPressed(int keyCode) {
    }
}
