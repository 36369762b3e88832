/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

public class Background extends Object3D {
    int color;
    Image2D image;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;
    int imageModeX;
    int imageModeY;

    public void setColor(int argb) {
        color = argb;
    }

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setCrop(int x, int y, int width, int height) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
    }

    public void setImageMode(int modeX, int modeY) {
        imageModeX = modeX;
        imageModeY = modeY;
    }
}
