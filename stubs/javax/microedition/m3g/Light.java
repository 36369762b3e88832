/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;

    int color = 0xFFFFFF;
    float intensity = 1.0f;
    int mode;

    public void setColor(int rgb) {
        color = rgb;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
