// Stand-in for Minecraft's Vec3: an immutable 3D vector.
package net.minecraft.world.phys;

public class Vec3 {
    /** ZERO */
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);

    /** x, y, z */
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;
    /** Official names of {@link #f_82479_}, {@link #f_82480_}, {@link #f_82481_} */
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** atCenterOf, atBottomCenterOf */
    public static Vec3 m_82512_(net.minecraft.core.BlockPos pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    public static Vec3 m_82539_(net.minecraft.core.BlockPos pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
    }

    /** directionFromRotation: the unit vector of a facing (yaw 0 looks toward +z, pitch 90 straight down) */
    public static Vec3 m_82498_(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /** Official names of {@link #m_82539_}, {@link #m_82498_} */
    public static Vec3 atBottomCenterOf(net.minecraft.core.BlockPos pos) {
        return m_82539_(pos);
    }

    public static Vec3 directionFromRotation(float pitch, float yaw) {
        return m_82498_(pitch, yaw);
    }

    /** Official names of {@link #m_82520_}, {@link #m_82549_}, {@link #m_82490_}, {@link #m_82556_}, {@link #m_82541_} */
    public Vec3 add(double x, double y, double z) {
        return m_82520_(x, y, z);
    }

    public Vec3 add(Vec3 other) {
        return m_82549_(other);
    }

    public Vec3 scale(double factor) {
        return m_82490_(factor);
    }

    public double lengthSqr() {
        return m_82556_();
    }

    public Vec3 normalize() {
        return m_82541_();
    }

    /** subtract, reverse */
    public Vec3 m_82492_(double x, double y, double z) {
        return m_82520_(-x, -y, -z);
    }

    public Vec3 m_82548_() {
        return m_82490_(-1.0);
    }

    /** lerp */
    public Vec3 m_165921_(Vec3 to, double delta) {
        return m_82549_(to.m_82546_(this).m_82490_(delta));
    }

    /** add, scale */
    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    public Vec3 m_82549_(Vec3 other) {
        return m_82520_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    public Vec3 m_82490_(double factor) {
        return new Vec3(f_82479_ * factor, f_82480_ * factor, f_82481_ * factor);
    }

    /** lengthSqr, distanceToSqr */
    public double m_82556_() {
        return m_82526_(this);
    }

    public double m_82557_(Vec3 other) {
        return m_82546_(other).m_82556_();
    }

    /** subtract */
    public Vec3 m_82546_(Vec3 other) {
        return new Vec3(f_82479_ - other.f_82479_, f_82480_ - other.f_82480_, f_82481_ - other.f_82481_);
    }

    /** normalize: zero stays zero */
    public Vec3 m_82541_() {
        double length = m_82553_();
        return length < 1.0E-4 ? new Vec3(0, 0, 0) : new Vec3(f_82479_ / length, f_82480_ / length, f_82481_ / length);
    }

    /** dot */
    public double m_82526_(Vec3 other) {
        return f_82479_ * other.f_82479_ + f_82480_ * other.f_82480_ + f_82481_ * other.f_82481_;
    }

    /** length */
    public double m_82553_() {
        return Math.sqrt(m_82526_(this));
    }

    /** distanceTo */
    public double m_82554_(Vec3 other) {
        return m_82546_(other).m_82553_();
    }

    /** closerThan */
    public boolean m_82509_(Vec3 other, double distance) {
        return m_82554_(other) < distance;
    }

    @Override
    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
