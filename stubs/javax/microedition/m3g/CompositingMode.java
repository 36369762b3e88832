/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;

    int blending;

    public void setBlending(int mode) {
        blending = mode;
    }
}
