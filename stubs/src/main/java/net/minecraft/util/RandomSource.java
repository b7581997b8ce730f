// Stand-in for Minecraft's RandomSource: a random number source.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    /** Seeds every source it creates: from the property launcher.seed when set (the tests), else at random. */
    private static final Random SEEDS = new Random(Long.getLong("launcher.seed", System.nanoTime()));
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    /** create */
    public static RandomSource m_216327_() {
        return new RandomSource(new Random(SEEDS.nextLong()));
    }

    /** nextInt, nextLong, nextFloat, nextDouble, nextBoolean */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    /** Official names of {@link #m_188503_}, {@link #m_188499_} */
    public int nextInt(int bound) {
        return m_188503_(bound);
    }

    public boolean nextBoolean() {
        return m_188499_();
    }

    public long m_188505_() {
        return random.nextLong();
    }

    public float m_188501_() {
        return random.nextFloat();
    }

    public double m_188500_() {
        return random.nextDouble();
    }

    public boolean m_188499_() {
        return random.nextBoolean();
    }
}
