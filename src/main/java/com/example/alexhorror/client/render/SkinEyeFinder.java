package com.example.alexhorror.client.render;

import com.example.alexhorror.AlexHorrorMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Finds the eyes on a skin's 8×8 face (pixels 8..15, 8..15): one dark-iris pair, a small spot in each half of the
 * face that stands out from the skin colour, on a shared row; {@link SkinEyeExceptions} handles faces that don't
 * read that way.
 */
public final class SkinEyeFinder {
    private static final Map<ResourceLocation, EyeMask> TRACED = new HashMap<>();

    private SkinEyeFinder() {}

    /** The eyes traced from the skin at that location; Alex's 2×1 eyes when it can't be read or shows none. */
    public static EyeMask maskFor(ResourceLocation skin) {
        return TRACED.computeIfAbsent(skin, location -> {
            EyeMask found = null;
            Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(location);
            if (resource.isPresent()) {
                try (InputStream in = resource.get().m_215507_(); NativeImage image = NativeImage.m_85058_(in)) {
                    found = find(image);
                } catch (IOException e) {
                    AlexHorrorMod.LOGGER.warn("[SkinEyeFinder] could not read skin {}", location, e);
                }
            }
            return found != null ? found : BuiltInEyeMask.ALEX_2X1.mask();
        });
    }

    /** The eye pixels of the skin, or null if its face shows none. */
    public static EyeMask find(NativeImage image) {
        Face face = new Face(image);
        double[] skin = skinColor(face);
        List<Candidate> left = candidates(face, skin, 0);
        List<Candidate> right = candidates(face, skin, 4);
        Set<Integer> detected = null;
        double best = Double.NEGATIVE_INFINITY;
        for (Candidate l : left) for (Candidate r : right) {
            if (l.sharesRow(r) && distance(face.lab[l.iris], face.lab[r.iris]) < 25.0 && l.score + r.score > best) {
                best = l.score + r.score;
                detected = new HashSet<>(complete(face, skin, l.finalCells(face), true));
                detected.addAll(complete(face, skin, r.finalCells(face), false));
            }
        }
        Set<Integer> cells = SkinEyeExceptions.apply(face, skin, detected, left, right).cells();
        if (cells == null || cells.isEmpty()) return null;
        Set<EyeMask.Pixel> pixels = new HashSet<>();
        for (int i : cells) pixels.add(new EyeMask.Pixel(8 + i % 8, 8 + i / 8));
        return new EyeMask(pixels);
    }

    static int index(int x, int y) {
        return y * 8 + x;
    }

    /** CIE76: straight-line distance in Lab. */
    static double distance(double[] a, double[] b) {
        return Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }

    /** The eye with the light sclera cells on its outer side that the candidate left out. */
    static Set<Integer> complete(Face face, double[] skin, Set<Integer> cells, boolean leftEye) {
        Set<Integer> eye = new HashSet<>(cells);
        for (int i : cells) {
            int x = i % 8 + (leftEye ? -1 : 1);
            if (x < 0 || x > 7) continue;
            double[] lab = face.lab[index(x, i / 8)];
            if (lab[0] >= 80.0 && Math.hypot(lab[1], lab[2]) <= 15.0 && distance(lab, skin) >= 4.0) eye.add(index(x, i / 8));
        }
        return eye;
    }

    /** The colour most cells of the middle rows (3..6) are close to. */
    private static double[] skinColor(Face face) {
        double[] skin = face.lab[24];
        int best = 0;
        for (int i = 24; i < 56; i++) {
            int count = 0;
            for (int j = 24; j < 56; j++) if (distance(face.lab[i], face.lab[j]) < 12.0) count++;
            if (count > best) {
                best = count;
                skin = face.lab[i];
            }
        }
        return skin;
    }

    /** Small spots (at most 6 cells, rows 2..6) in one half of the face that stand out from the skin and hold a cell darker than it. */
    private static List<Candidate> candidates(Face face, double[] skin, int fromX) {
        List<Candidate> found = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        for (int y = 2; y <= 6; y++) for (int x = fromX; x < fromX + 4; x++) {
            int start = index(x, y);
            if (seen.contains(start) || distance(face.lab[start], skin) < 20.0) continue;
            List<Integer> cells = new ArrayList<>(List.of(start));
            seen.add(start);
            for (int q = 0; q < cells.size(); q++) {
                int i = cells.get(q);
                for (int[] step : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    int nx = i % 8 + step[0];
                    int ny = i / 8 + step[1];
                    if (nx < fromX || nx >= fromX + 4 || ny < 2 || ny > 6) continue;
                    int n = index(nx, ny);
                    if (!seen.contains(n) && distance(face.lab[n], skin) >= 20.0) {
                        seen.add(n);
                        cells.add(n);
                    }
                }
            }
            int iris = cells.stream().min(Comparator.comparingDouble(i -> face.lab[i][0])).orElseThrow();
            if (cells.size() <= 6 && face.lab[iris][0] < skin[0] - 15.0) {
                double row = cells.stream().mapToInt(i -> i / 8).average().orElse(4);
                found.add(new Candidate(cells, iris, distance(face.lab[iris], skin) - 8.0 * Math.abs(row - 4.0)));
            }
        }
        found.sort(Comparator.comparingDouble((Candidate c) -> c.score).reversed());
        return found;
    }

    /** The face's 64 cells (index y*8+x) in CIE Lab. */
    static final class Face {
        final double[][] lab = new double[64][];

        Face(NativeImage image) {
            for (int i = 0; i < 64; i++) lab[i] = lab(image.m_84985_(8 + i % 8, 8 + i / 8));
        }

        /** An ABGR pixel in Lab (sRGB, D65). */
        private static double[] lab(int abgr) {
            double r = linear(abgr & 0xFF);
            double g = linear(abgr >> 8 & 0xFF);
            double b = linear(abgr >> 16 & 0xFF);
            double x = f((0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047);
            double y = f(0.2126 * r + 0.7152 * g + 0.0722 * b);
            double z = f((0.0193 * r + 0.1192 * g + 0.9505 * b) / 1.08883);
            return new double[] {116.0 * y - 16.0, 500.0 * (x - y), 200.0 * (y - z)};
        }

        private static double linear(int channel) {
            double c = channel / 255.0;
            return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
        }

        private static double f(double t) {
            return t > 216.0 / 24389.0 ? Math.cbrt(t) : (24389.0 / 27.0 * t + 16.0) / 116.0;
        }
    }

    /** A spot that may be an eye: its cells, its darkest cell (the iris) and how strongly it reads as an eye. */
    static final class Candidate {
        final List<Integer> cells;
        final int iris;
        final double score;

        Candidate(List<Integer> cells, int iris, double score) {
            this.cells = cells;
            this.iris = iris;
            this.score = score;
        }

        boolean sharesRow(Candidate other) {
            for (int i : cells) for (int j : other.cells) if (i / 8 == j / 8) return true;
            return false;
        }

        /** The eye itself: the spot's cells on the rows that hold iris-coloured cells (no brow or lash above, no shade below). */
        Set<Integer> finalCells(Face face) {
            Set<Integer> rows = new HashSet<>();
            for (int i : cells) if (distance(face.lab[i], face.lab[iris]) < 25.0) rows.add(i / 8);
            Set<Integer> eye = new HashSet<>();
            for (int i : cells) if (rows.contains(i / 8)) eye.add(i);
            return eye;
        }
    }
}
