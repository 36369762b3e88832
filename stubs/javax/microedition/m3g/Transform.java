/*
 * Stand-in for the Mobile 3D Graphics (JSR 184) renderer: it keeps the scene
 * graph and the transforms, and draws no geometry.
 */
package javax.microedition.m3g;

/** A 4x4 matrix in row-major order, as M3G keeps it. */
public class Transform {
    final float[] matrix = new float[16];

    public Transform() {
        setIdentity();
    }

    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, this.matrix, 0, 16);
    }

    public void postMultiply(Transform transform) {
        float[] product = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                float sum = 0.0f;
                for (int k = 0; k < 4; k++) {
                    sum += matrix[row * 4 + k] * transform.matrix[k * 4 + column];
                }
                product[row * 4 + column] = sum;
            }
        }
        set(product);
    }

    void setIdentity() {
        for (int i = 0; i < 16; i++) {
            matrix[i] = i % 5 == 0 ? 1.0f : 0.0f;
        }
    }
}
