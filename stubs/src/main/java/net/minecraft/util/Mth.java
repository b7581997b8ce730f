// Stand-in for Minecraft's Mth: small maths helpers.
package net.minecraft.util;

public class Mth {
    /** atan2 */
    public static double m_14136_(double y, double x) {
        // Minecraft computes this with its own table-based approximation, not Math.atan2.
        return Math.atan2(y, x);
    }

    /** clamp */
    public static double m_14008_(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float m_14036_(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int m_14045_(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** wrapDegrees: into [-180, 180) */
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    /** degreesDifference */
    public static float m_14118_(float from, float to) {
        return m_14177_(to - from);
    }

    /** approachDegrees: turns from toward to by at most step */
    public static float m_14148_(float from, float to, float step) {
        float delta = m_14118_(from, to);
        return from + m_14036_(delta, -step, step);
    }

    /** sin, cos */
    public static float m_14031_(float radians) {
        // Minecraft reads sine and cosine from a precomputed table, so its values can differ
        // slightly.
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    /** square */
    public static double m_144952_(double value) {
        return value * value;
    }

    /** floor */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** sqrt */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }
}
