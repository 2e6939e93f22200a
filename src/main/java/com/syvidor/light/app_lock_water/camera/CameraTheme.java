/*
 * Static helpers that each set one color effect on the Camera.Parameters object they are given.
 * They only change that object; the effect takes hold once the caller passes it to
 * Camera.setParameters.
 */
package com.syvidor.light.app_lock_water.camera;

import android.hardware.Camera;

public class CameraTheme {

    /**
     * EFFECT_NONE turns off any color effect set before.
     */
    public static void EFFECT_NONE(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_NONE);
    }

    public static void EFFECT_MONO(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_MONO);
    }

    public static void EFFECT_NEGATIVE(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
    }

    public static void EFFECT_SEPIA(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
    }

    public static void EFFECT_SOLARIZE(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
    }

    public static void EFFECT_POSTERIZE(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
    }

    public static void EFFECT_WHITEBOARD(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_WHITEBOARD);
    }

    public static void EFFECT_BLACKBOARD(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_BLACKBOARD);
    }

    /**
     * Which effects a device supports is listed by getSupportedColorEffects, and an unsupported
     * value can make setParameters throw when the parameters are applied.
     */
    public static void EFFECT_AQUA(Camera.Parameters params) {
        params.setColorEffect(Camera.Parameters.EFFECT_AQUA);
    }

}
