package com.smarthome.ys.smarthomeapp.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D flip: rotates the view from fromDegrees to toDegrees around (centerX, centerY),
 * moving it by depthZ along Z (towards depthZ when reverse, back from it otherwise).
 */
public class Rotate3dAnimation extends Animation {

    // the app only flips about Y; any other axis value rotates about X
    public static final int ROTATE_Y_AXIS = 1;

    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final int axis;
    private final boolean reverse;
    private Camera camera;

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
                             float depthZ, int axis, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.axis = axis;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // applyTransformation uses this camera, so it relies on initialize having run first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear sweep between the angles. For example, 0 to 90 degrees at interpolatedTime 0.5
        // gives 45.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        // With reverse the depth grows from 0 to depthZ, otherwise it shrinks from depthZ to 0.
        // For example, depthZ 300 at time 0.25 gives 75 with reverse and 225 without.
        float z = reverse ? depthZ * interpolatedTime : depthZ * (1.0f - interpolatedTime);
        Matrix matrix = t.getMatrix();
        // save/restore makes every frame start from an untransformed camera, so translations and
        // rotations do not pile up across frames.
        camera.save();
        camera.translate(0.0f, 0.0f, z);
        if (axis == ROTATE_Y_AXIS) {
            camera.rotateY(degrees);
        } else {
            camera.rotateX(degrees);
        }
        camera.getMatrix(matrix);
        camera.restore();
        // rotate about the given centre instead of the view's origin
        matrix.preTranslate(-centerX, -centerY);
        // The pre-translation is applied to the points before the rotation and the
        // post-translation after it.
        matrix.postTranslate(centerX, centerY);
    }
}
