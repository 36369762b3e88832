/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** Fills the viewport with the world's Background colour and draws no geometry. */
public class Graphics3D {
    private static Graphics3D instance;

    private Graphics target;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = (Graphics) target;
        setViewport(this.target.getClipX(), this.target.getClipY(), this.target.getClipWidth(), this.target.getClipHeight());
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    public void render(World world) {
        int color = world.background == null ? 0 : world.background.color;
        target.setColor(color & 0xFFFFFF);
        target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
    }

    public void releaseTarget() {
        target = null;
    }
}
