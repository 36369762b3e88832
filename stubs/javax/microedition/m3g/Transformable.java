/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

/**
 * As in M3G, translation, orientation, scale and the generic matrix are kept
 * apart; the orientation is held as a unit quaternion (x, y, z, w).
 */
public abstract class Transformable extends Object3D {
    private final float[] translation = new float[3];
    private final float[] orientation = {0.0f, 0.0f, 0.0f, 1.0f};
    private final float[] scale = {1.0f, 1.0f, 1.0f};
    private final Transform transform = new Transform();

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void translate(float tx, float ty, float tz) {
        translation[0] += tx;
        translation[1] += ty;
        translation[2] += tz;
    }

    /**
     * An array shorter than three gives ArrayIndexOutOfBoundsException from arraycopy here, where
     * M3G throws IllegalArgumentException.
     */
    public void getTranslation(float[] xyz) {
        System.arraycopy(translation, 0, xyz, 0, 3);
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        rotation(angle, ax, ay, az, orientation);
    }

    public void postRotate(float angle, float ax, float ay, float az) {
        float[] r = new float[4];
        rotation(angle, ax, ay, az, r);
        float[] q = orientation;
        float x = q[3] * r[0] + q[0] * r[3] + q[1] * r[2] - q[2] * r[1];
        float y = q[3] * r[1] - q[0] * r[2] + q[1] * r[3] + q[2] * r[0];
        float z = q[3] * r[2] + q[0] * r[1] - q[1] * r[0] + q[2] * r[3];
        float w = q[3] * r[3] - q[0] * r[0] - q[1] * r[1] - q[2] * r[2];
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        q[0] = x / length;
        q[1] = y / length;
        q[2] = z / length;
        q[3] = w / length;
    }

    /** Writes the angle in degrees, then the unit axis. */
    public void getOrientation(float[] angleAxis) {
        float w = Math.max(-1.0f, Math.min(1.0f, orientation[3]));
        float s = (float) Math.sqrt(1.0f - w * w);
        if (s < 1.0e-6f) {
            angleAxis[0] = 0.0f;
            angleAxis[1] = 0.0f;
            angleAxis[2] = 0.0f;
            angleAxis[3] = 1.0f;
            return;
        }
        angleAxis[0] = (float) Math.toDegrees(2.0 * Math.acos(w));
        angleAxis[1] = orientation[0] / s;
        angleAxis[2] = orientation[1] / s;
        angleAxis[3] = orientation[2] / s;
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    public void getTransform(Transform transform) {
        transform.set(this.transform.matrix);
    }

    public void setTransform(Transform transform) {
        if (transform == null) {
            this.transform.setIdentity();
        } else {
            this.transform.set(transform.matrix);
        }
    }

    private static void rotation(float angle, float ax, float ay, float az, float[] q) {
        float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis with a nonzero angle gives the identity orientation in this stub, unlike
        // M3G, where setOrientation and postRotate throw IllegalArgumentException.
        if (angle == 0.0f || length == 0.0f) {
            q[0] = 0.0f;
            q[1] = 0.0f;
            q[2] = 0.0f;
            q[3] = 1.0f;
            return;
        }
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / length;
        q[0] = ax * s;
        q[1] = ay * s;
        q[2] = az * s;
        q[3] = (float) Math.cos(half);
    }
}
