/*
 * Repairs an eye-cell set on an 8×8 grid of Lab colours when the set does not read as one
 * dark-iris pair. Cells are indexed so that row is i / 8 and column is i % 8. The left half is
 * columns 0–3, and a cell's mirror is at column 7 - x. apply tries eight rules in a fixed order
 * and returns the first non-null set, tagged with its rule name. Most rules judge cells only
 * through dark, light and SkinEyeFinder.distance. flowerCrown is the only rule that calls back
 * into SkinEyeFinder to complete candidate cells.
 */
package com.example.alexhorror.client.render;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Fallbacks for visual eyes that don't read as one dark-iris pair. */
final class SkinEyeExceptions {
    /**
     * Lightness below which dark counts a cell as dark.
     */
    private static final double DARK = 32.0;

    /**
     * rule names the fallback that produced cells; it is null when nothing applied, and then cells
     * is the input set unchanged, which may be null.
     */
    record Outcome(Set<Integer> cells, String rule) {}

    private SkinEyeExceptions() {}

    /**
     * A rule runs only when every earlier rule returned null, so reordering these lines changes
     * which fallback wins when several would match. Every rule copes with a null detected by
     * returning null or, for edgeEyes and pupilsHangingFrom, by searching freely.
     */
    static Outcome apply(SkinEyeFinder.Face face, double[] skin, Set<Integer> detected,
            List<SkinEyeFinder.Candidate> left, List<SkinEyeFinder.Candidate> right) {
        Set<Integer> cells;
        if ((cells = edgeEyes(face, detected)) != null) return new Outcome(cells, "edge");
        if ((cells = isolatedDots(face, detected)) != null) return new Outcome(cells, "dots");
        if ((cells = eyesAgainstDarkBand(face, detected)) != null) return new Outcome(cells, "band");
        if ((cells = scleraIrisRowBelow(face, detected)) != null) return new Outcome(cells, "sclera-row");
        if ((cells = flowerCrown(face, skin, detected, left, right)) != null) return new Outcome(cells, "flower-crown");
        if ((cells = mismatchedPartner(face, detected)) != null) return new Outcome(cells, "partner");
        if ((cells = mirrorFill(face, skin, detected)) != null) return new Outcome(cells, "mirror-fill");
        if ((cells = twinBlock(face, detected)) != null) return new Outcome(cells, "twin");
        return new Outcome(detected, null);
    }

    /**
     * Takes the first row from 2 to 5 whose columns 0 and 7 are dark and alike (distance under
     * 12). Each of those two cells must sit between lighter cells that match the cells diagonally
     * inward, and columns 2–5 of that row must have no dark cell. Columns 1 and 6 join the pair
     * only when both are dark or both are light sclera. Example: row 3 dark at 0 and 7, with both
     * 1 and 6 at lightness 85 and low chroma, gives four cells.
     */
    static Set<Integer> edgeEyes(SkinEyeFinder.Face face, Set<Integer> detected) {
        for (int y = 2; y <= 5; y++) {
            // Rows the current detection already explains are skipped; edgeRowFree decides this.
            if (!edgeRowFree(face, detected, y)) continue;
            int a = SkinEyeFinder.index(0, y);
            int b = SkinEyeFinder.index(7, y);
            if (!dark(face, a) || !dark(face, b) || SkinEyeFinder.distance(face.lab[a], face.lab[b]) >= 12.0) {
                continue;
            }
            if (!isolatedInColumn(face, 0, y) || !isolatedInColumn(face, 7, y)) continue;
            boolean rowDark = false;
            for (int x = 2; x <= 5; x++) rowDark |= dark(face, SkinEyeFinder.index(x, y));
            if (rowDark) continue;
            Set<Integer> eyes = new HashSet<>(Set.of(a, b));
            int innerLeft = SkinEyeFinder.index(1, y);
            int innerRight = SkinEyeFinder.index(6, y);
            if (dark(face, innerLeft) && dark(face, innerRight)) {
                eyes.add(innerLeft);
                eyes.add(innerRight);
            } else if (light(face, innerLeft, 80.0) && light(face, innerRight, 80.0)) {
                eyes.add(innerLeft);
                eyes.add(innerRight);
            }
            return eyes;
        }
        return null;
    }

    /**
     * Returns true when detected is null, or when every detected cell lies in rows 0–1. It also
     * returns true when every cell is (1,y), (6,y) or in row y at column 2 or 5. Otherwise it
     * needs no light detected cell and fewer than three quarters of cells with a detected mirror.
     * Example: four cells of which two are mirrored gives 2 < 3, which is true. A symmetric
     * two-cell pair gives 2, not under 1.5, which is false.
     */
    private static boolean edgeRowFree(SkinEyeFinder.Face face, Set<Integer> detected, int y) {
        if (detected == null) return true;
        Set<Integer> whiteBeside = Set.of(SkinEyeFinder.index(1, y), SkinEyeFinder.index(6, y));
        boolean onlyWhiteBeside = !detected.isEmpty();
        boolean sclera = false;
        int mirrored = 0;
        boolean onlyTopRows = true;
        // An empty detected set passes this check vacuously, so the row is free.
        for (int i : detected) onlyTopRows &= i / 8 <= 1;
        if (onlyTopRows) return true;
        for (int i : detected) {
            onlyWhiteBeside &= whiteBeside.contains(i) || i / 8 == y && (i % 8 == 2 || i % 8 == 5);
            sclera |= light(face, i, 80.0);
            if (detected.contains(SkinEyeFinder.index(7 - i % 8, i / 8))) mirrored++;
        }
        return onlyWhiteBeside || (!sclera && mirrored < 0.75 * detected.size());
    }

    private static boolean isolatedInColumn(SkinEyeFinder.Face face, int x, int y) {
        // inner is the neighbouring column toward the centre; callers keep y in 2..5, so y ± 1
        // stays on the grid.
        int inner = x == 0 ? 1 : 6;
        int above = SkinEyeFinder.index(x, y - 1);
        int below = SkinEyeFinder.index(x, y + 1);
        return face.lab[above][0] >= 40.0
                && face.lab[below][0] >= 40.0
                && SkinEyeFinder.distance(face.lab[above], face.lab[SkinEyeFinder.index(inner, y - 1)]) < 20.0
                && SkinEyeFinder.distance(face.lab[below], face.lab[SkinEyeFinder.index(inner, y + 1)]) < 20.0;
    }

    /**
     * Only on a plain face, takes rows 2–5 and collects cells in columns 1–6 that differ by more
     * than 20 from all four neighbours. It then requires exactly two such dots. The first dot must
     * have lightness under 35 or over 80, the indices must differ by at least 2, and the two
     * colours must be within 8 of each other.
     */
    static Set<Integer> isolatedDots(SkinEyeFinder.Face face, Set<Integer> detected) {
        if (!plainFace(face)) return null;
        for (int y = 2; y <= 5; y++) {
            List<Integer> dots = new ArrayList<>();
            for (int x = 1; x <= 6; x++) if (isolatedDot(face, x, y)) dots.add(SkinEyeFinder.index(x, y));
            if (dots.size() != 2) continue;
            int first = dots.get(0);
            int second = dots.get(1);
            double lightness = face.lab[first][0];
            boolean extreme = lightness < 35.0 || lightness > 80.0;
            if (!extreme || second - first < 2
                    || SkinEyeFinder.distance(face.lab[first], face.lab[second]) >= 8.0) continue;
            // Stops at the first qualifying row. The two dots replace the detection only when
            // exactly one of them was already detected; null, both or neither yields null without
            // trying later rows.
            return detected == null
                    || detected.contains(first) == detected.contains(second)
                    ? null : new HashSet<>(dots);
        }
        return null;
    }

    /**
     * Cells 24–55 are rows 3–6. For each cell it counts how many cells of that band lie within 12,
     * itself included. The face is plain when some cell has at least 24 of the 32.
     */
    private static boolean plainFace(SkinEyeFinder.Face face) {
        int best = 0;
        for (int i = 24; i < 56; i++) {
            int count = 0;
            for (int j = 24; j < 56; j++) {
                if (SkinEyeFinder.distance(face.lab[i], face.lab[j]) < 12.0) count++;
            }
            best = Math.max(best, count);
        }
        return best >= 24;
    }

    /**
     * Callers keep x in 1..6 and y in 2..5, so all four neighbours exist.
     */
    private static boolean isolatedDot(SkinEyeFinder.Face face, int x, int y) {
        int i = SkinEyeFinder.index(x, y);
        for (int[] step : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            if (SkinEyeFinder.distance(face.lab[i], face.lab[SkinEyeFinder.index(x + step[0], y + step[1])]) <= 20.0) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each fully dark row from 2 to 7, it first looks for pupils hanging just below it, then
     * for pupils merged into it from above. The first success wins.
     */
    static Set<Integer> eyesAgainstDarkBand(SkinEyeFinder.Face face, Set<Integer> detected) {
        for (int band = 2; band < 8; band++) {
            if (!fullDarkRow(face, band)) continue;
            Set<Integer> hanging = pupilsHangingFrom(face, band, detected);
            if (hanging != null) return hanging;
            Set<Integer> merged = pupilsMergedInto(face, band, detected);
            if (merged != null) return merged;
        }
        return null;
    }

    /**
     * Uses the row right below the band, which must be at most row 6, and needs no detected cell
     * in that row or above it. Columns 0, 3, 4 and 7 there must be light. Column 1 must be dark
     * exactly when column 6 is, and column 2 exactly when column 5 is, and a dark pair may not
     * continue into the next row. Example: band 3, row 4 dark only at 2 and 5 gives those two
     * cells.
     */
    private static Set<Integer> pupilsHangingFrom(SkinEyeFinder.Face face, int band, Set<Integer> detected) {
        int y = band + 1;
        if (y > 6) return null;
        if (detected != null) for (int i : detected) if (i / 8 <= y) return null;
        for (int x : new int[] {0, 3, 4, 7}) if (dark(face, SkinEyeFinder.index(x, y))) return null;
        Set<Integer> pupils = new HashSet<>();
        for (int x : new int[] {1, 2}) {
            boolean left = dark(face, SkinEyeFinder.index(x, y));
            boolean right = dark(face, SkinEyeFinder.index(7 - x, y));
            if (left != right) return null;
            if (left) {
                if (y + 1 < 8 && (dark(face, SkinEyeFinder.index(x, y + 1))
                        || dark(face, SkinEyeFinder.index(7 - x, y + 1)))) {
                    return null;
                }
                pupils.add(SkinEyeFinder.index(x, y));
                pupils.add(SkinEyeFinder.index(7 - x, y));
            }
        }
        return pupils.isEmpty() ? null : pupils;
    }

    /**
     * Extends detected upward from the band through at most two rows, and never above row 2. It
     * adds dark cells in columns 1, 2, 5 and 6 that sit beside an included light cell and touch
     * the band, either directly or through an included dark cell below. It needs at least one
     * addition on each half.
     */
    private static Set<Integer> pupilsMergedInto(SkinEyeFinder.Face face, int band, Set<Integer> detected) {
        if (detected == null) return null;
        Set<Integer> eyes = new HashSet<>(detected);
        int addedLeft = 0;
        int addedRight = 0;
        // The walk goes upward, so a cell added in the row above the band lets the cell above it
        // pass reachesBand in the next pass.
        for (int y = band - 1; y >= Math.max(2, band - 2); y--) {
            if (dark(face, SkinEyeFinder.index(3, y)) || dark(face, SkinEyeFinder.index(4, y))
                    || !lightOnBothSides(face, detected, y)) continue;
            for (int x : new int[] {1, 2, 5, 6}) {
                int i = SkinEyeFinder.index(x, y);
                boolean besideSclera = eyes.contains(SkinEyeFinder.index(x - 1, y))
                                && light(face, SkinEyeFinder.index(x - 1, y), 80.0)
                        || eyes.contains(SkinEyeFinder.index(x + 1, y))
                                && light(face, SkinEyeFinder.index(x + 1, y), 80.0);
                boolean reachesBand = y == band - 1
                        || eyes.contains(SkinEyeFinder.index(x, y + 1)) && dark(face, SkinEyeFinder.index(x, y + 1));
                // eyes.add is false for cells already present, so only new cells count toward a
                // side.
                if (dark(face, i) && besideSclera && reachesBand && eyes.add(i)) {
                    if (x < 4) addedLeft++; else addedRight++;
                }
            }
        }
        return addedLeft > 0 && addedRight > 0 ? eyes : null;
    }

    /**
     * Reads the original detected set, not the growing one, so added cells never supply sclera
     * here.
     */
    private static boolean lightOnBothSides(SkinEyeFinder.Face face, Set<Integer> detected, int y) {
        boolean left = false;
        boolean right = false;
        for (int i : detected) {
            if (i / 8 == y && light(face, i, 80.0)) {
                left |= i % 8 < 4;
                right |= i % 8 >= 4;
            }
        }
        return left && right;
    }

    /**
     * A null set counts as having no cells in the row.
     */
    private static boolean overlapsRow(Set<Integer> cells, int y) {
        if (cells == null) return false;
        for (int i : cells) if (i / 8 == y) return true;
        return false;
    }

    private static boolean fullDarkRow(SkinEyeFinder.Face face, int y) {
        for (int x = 0; x < 8; x++) if (!dark(face, SkinEyeFinder.index(x, y))) return false;
        return true;
    }

    /**
     * Fires when no detected cell is light (65 or more, low chroma) and mean detected lightness is
     * under 55. The row below the lowest detected row must lie in 3..6 and show the sclera-iris
     * pattern. It takes columns 1, 2, 5 and 6 of that row, plus the next row when that row is at
     * most 6 and also matches. Example: lowest detected row 2 checks row 3.
     */
    static Set<Integer> scleraIrisRowBelow(SkinEyeFinder.Face face, Set<Integer> detected) {
        if (detected == null || detected.isEmpty()) return null;
        int lowestDetected = -1;
        double lightness = 0;
        for (int i : detected) {
            if (light(face, i, 65.0)) return null;
            lowestDetected = Math.max(lowestDetected, i / 8);
            lightness += face.lab[i][0];
        }
        int y = lowestDetected + 1;
        if (lightness / detected.size() >= 55.0 || y < 3 || y > 6 || !scleraIrisRow(face, y)) return null;
        Set<Integer> eyes = new HashSet<>(Set.of(SkinEyeFinder.index(1, y), SkinEyeFinder.index(2, y),
                SkinEyeFinder.index(5, y), SkinEyeFinder.index(6, y)));
        if (y + 1 <= 6 && scleraIrisRow(face, y + 1)) {
            eyes.addAll(Set.of(SkinEyeFinder.index(1, y + 1), SkinEyeFinder.index(2, y + 1),
                    SkinEyeFinder.index(5, y + 1), SkinEyeFinder.index(6, y + 1)));
        }
        return eyes;
    }

    /**
     * Outer columns 1 and 6 must be light and alike (under 10). Inner columns 2 and 5 must be
     * alike (under 14), not light, and differ from the outer by more than 22. Each of the four
     * must also differ by more than 12 from its neighbour at column 0, 3, 4 or 7.
     */
    private static boolean scleraIrisRow(SkinEyeFinder.Face face, int y) {
        int outerLeft = SkinEyeFinder.index(1, y);
        int innerLeft = SkinEyeFinder.index(2, y);
        int innerRight = SkinEyeFinder.index(5, y);
        int outerRight = SkinEyeFinder.index(6, y);
        return light(face, outerLeft, 65.0) && light(face, outerRight, 65.0)
                && SkinEyeFinder.distance(face.lab[outerLeft], face.lab[outerRight]) < 10.0
                && SkinEyeFinder.distance(face.lab[innerLeft], face.lab[innerRight]) < 14.0
                && SkinEyeFinder.distance(face.lab[innerLeft], face.lab[outerLeft]) > 22.0
                && !light(face, innerLeft, 65.0) && !light(face, innerRight, 65.0)
                && SkinEyeFinder.distance(face.lab[outerLeft], face.lab[SkinEyeFinder.index(0, y)]) > 12.0
                && SkinEyeFinder.distance(face.lab[outerRight], face.lab[SkinEyeFinder.index(7, y)]) > 12.0
                && SkinEyeFinder.distance(face.lab[innerLeft], face.lab[SkinEyeFinder.index(3, y)]) > 12.0
                && SkinEyeFinder.distance(face.lab[innerRight], face.lab[SkinEyeFinder.index(4, y)]) > 12.0;
    }

    /**
     * Treats detected cells as a crown when all lie in rows 0–3 and none is pure white. Their
     * saturated cells (chroma 25 or more) must span hues at least 60° apart, and crownBand must
     * hold. It then swaps in the best low candidate with sclera from each side. Both are used when
     * they share a row; otherwise the higher-scoring one is used, with left winning ties.
     */
    static Set<Integer> flowerCrown(SkinEyeFinder.Face face, double[] skin, Set<Integer> detected,
            List<SkinEyeFinder.Candidate> left, List<SkinEyeFinder.Candidate> right) {
        if (detected == null || detected.isEmpty()) return null;
        List<Double> hues = new ArrayList<>();
        for (int i : detected) {
            double[] lab = face.lab[i];
            boolean pureWhite = lab[0] >= 90.0 && Math.hypot(lab[1], lab[2]) <= 5.0;
            if (i / 8 > 3 || pureWhite) return null;
            if (Math.hypot(lab[1], lab[2]) >= 25.0) {
                hues.add(Math.toDegrees(Math.atan2(lab[2], lab[1])));
            }
        }
        boolean severalHues = false;
        for (double a : hues) for (double b : hues) {
            // The absolute difference taken mod 360 and then min(gap, 360 - gap) gives the
            // circular distance. For example, 350° and 10° give 340, then 20, which is not a
            // second hue.
            double gap = Math.abs(a - b) % 360.0;
            severalHues |= Math.min(gap, 360.0 - gap) >= 60.0;
        }
        if (!severalHues || !crownBand(face)) return null;
        SkinEyeFinder.Candidate bestLeft = lowEyeWithSclera(face, left);
        SkinEyeFinder.Candidate bestRight = lowEyeWithSclera(face, right);
        if (bestLeft == null && bestRight == null) return null;
        Set<Integer> eyes = new HashSet<>();
        boolean pair = bestLeft != null && bestRight != null && bestLeft.sharesRow(bestRight);
        // Example without a pair: left scores 5 and right scores 7, so left is skipped, eyes stays
        // empty, and the next branch adds right.
        if (bestLeft != null && (pair || bestRight == null || bestLeft.score >= bestRight.score)) {
            eyes.addAll(SkinEyeFinder.complete(face, skin, bestLeft.finalCells(face), true));
        }
        if (bestRight != null && (pair || eyes.isEmpty())) {
            eyes.addAll(SkinEyeFinder.complete(face, skin, bestRight.finalCells(face), false));
        }
        return eyes;
    }

    /**
     * Checks columns 0, 3, 4 and 7 of rows 0–3, which is 16 cells. It needs at least three of them
     * with chroma 25 or more and lightness 40 or more.
     */
    private static boolean crownBand(SkinEyeFinder.Face face) {
        int saturated = 0;
        for (int y = 0; y <= 3; y++) {
            for (int x : new int[] {0, 3, 4, 7}) {
                double[] lab = face.lab[SkinEyeFinder.index(x, y)];
                if (Math.hypot(lab[1], lab[2]) >= 25.0 && lab[0] >= 40.0) saturated++;
            }
        }
        return saturated >= 3;
    }

    /**
     * A candidate qualifies when all its cells are in rows 4–7 and one is light sclera. The
     * highest score wins, a tie keeps the earlier one, and an empty list gives null.
     */
    private static SkinEyeFinder.Candidate lowEyeWithSclera(SkinEyeFinder.Face face, List<SkinEyeFinder.Candidate> candidates) {
        SkinEyeFinder.Candidate best = null;
        for (SkinEyeFinder.Candidate c : candidates) {
            boolean low = true;
            boolean sclera = false;
            for (int i : c.cells) {
                low &= i / 8 >= 4;
                sclera |= light(face, i, 80.0);
            }
            if (low && sclera && (best == null || c.score > best.score)) best = c;
        }
        return best;
    }

    /**
     * Keeps only the half that has sclera when the other half has none and is fully saturated. The
     * other half's nearest colour to the kept half must be more than 25 away. Its same-colour
     * flood region must also exceed its own size by at least 2, marking it as part of a larger
     * coloured area.
     */
    static Set<Integer> mismatchedPartner(SkinEyeFinder.Face face, Set<Integer> detected) {
        Set<Integer>[] sides = sides(detected);
        if (sides == null) return null;
        boolean leftSclera = anyLight(face, sides[0]);
        boolean rightSclera = anyLight(face, sides[1]);
        if (leftSclera == rightSclera) return null;
        Set<Integer> clear = leftSclera ? sides[0] : sides[1];
        Set<Integer> other = leftSclera ? sides[1] : sides[0];
        for (int i : other) if (Math.hypot(face.lab[i][1], face.lab[i][2]) < 25.0) return null;
        return nearestColor(face, other, clear) > 25.0 && sameColorRegion(face, other) >= other.size() + 2
                ? clear : null;
    }

    /**
     * Tries the left half as the clear side first, then the right. The clear side needs at least
     * two cells, and the other side no light cell and a nearest colour more than 25 away. Mirrors
     * of clear cells that are light and at least 4 from skin are added. The result is clear plus
     * mirrors, which drops the other side's cells.
     */
    static Set<Integer> mirrorFill(SkinEyeFinder.Face face, double[] skin, Set<Integer> detected) {
        Set<Integer>[] sides = sides(detected);
        if (sides == null) return null;
        for (int s = 0; s < 2; s++) {
            Set<Integer> clear = sides[s];
            Set<Integer> other = sides[1 - s];
            if (clear.size() < 2 || anyLight(face, other) || nearestColor(face, other, clear) <= 25.0) continue;
            Set<Integer> filled = new HashSet<>();
            for (int i : clear) {
                int mirror = SkinEyeFinder.index(7 - i % 8, i / 8);
                if (light(face, mirror, 80.0)
                        && SkinEyeFinder.distance(face.lab[mirror], skin) >= 4.0) {
                    filled.add(mirror);
                }
            }
            if (!filled.isEmpty()) {
                filled.addAll(clear);
                return filled;
            }
        }
        return null;
    }

    /**
     * Accepts a detection of at least two cells that lies wholly in one half, fills its bounding
     * rectangle exactly, and stays within 6 of one colour. It then needs exactly one same-size
     * block of that colour in the same rows on the opposite half, and returns both blocks.
     */
    static Set<Integer> twinBlock(SkinEyeFinder.Face face, Set<Integer> detected) {
        if (detected == null || detected.size() < 2) return null;
        boolean allLeft = true;
        boolean allRight = true;
        int minX = 8;
        int maxX = -1;
        int minY = 8;
        int maxY = -1;
        for (int i : detected) {
            allLeft &= i % 8 < 4;
            allRight &= i % 8 >= 4;
            minX = Math.min(minX, i % 8);
            maxX = Math.max(maxX, i % 8);
            minY = Math.min(minY, i / 8);
            maxY = Math.max(maxY, i / 8);
        }
        int w = maxX - minX + 1;
        int h = maxY - minY + 1;
        if (!allLeft && !allRight || detected.size() != w * h) return null;
        double[] color = face.lab[detected.iterator().next()];
        for (int i : detected) if (SkinEyeFinder.distance(face.lab[i], color) >= 6.0) return null;
        // Start positions keep the twin inside the opposite half. For example, a block of width 2
        // on the left tries x0 = 4..6, and one on the right tries x0 = 0..2.
        int from = allRight ? 0 : 4;
        int to = allRight ? 4 - w : 8 - w;
        Set<Integer> twin = null;
        for (int x0 = from; x0 <= to; x0++) {
            if (!solidBlock(face, x0, minY, w, h, color)) continue;
            // A second matching position makes the twin ambiguous, so the rule returns null.
            if (twin != null) return null;
            twin = new HashSet<>();
            for (int y = minY; y < minY + h; y++) for (int x = x0; x < x0 + w; x++) {
                twin.add(SkinEyeFinder.index(x, y));
            }
        }
        if (twin == null) return null;
        twin.addAll(detected);
        return twin;
    }

    /**
     * The block must stay within 6 of the colour. The one-cell ring around it, clipped at the grid
     * edge, must be more than 20 away everywhere.
     */
    private static boolean solidBlock(SkinEyeFinder.Face face, int x0, int y0, int w, int h, double[] color) {
        for (int y = y0 - 1; y <= y0 + h; y++) for (int x = x0 - 1; x <= x0 + w; x++) {
            if (x < 0 || y < 0 || x >= 8 || y >= 8) continue;
            boolean inside = x >= x0 && x < x0 + w && y >= y0 && y < y0 + h;
            double d = SkinEyeFinder.distance(face.lab[SkinEyeFinder.index(x, y)], color);
            if (inside ? d >= 6.0 : d <= 20.0) return false;
        }
        return true;
    }

    /**
     * Breadth-first flood over 4-neighbours seeded with cells. Each step compares a neighbour with
     * the cell it was reached from, so the region can drift in colour along a chain. The result
     * counts the seeds.
     */
    private static int sameColorRegion(SkinEyeFinder.Face face, Set<Integer> cells) {
        Set<Integer> region = new HashSet<>(cells);
        List<Integer> queue = new ArrayList<>(cells);
        for (int q = 0; q < queue.size(); q++) {
            int i = queue.get(q);
            for (int[] step : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int nx = i % 8 + step[0];
                int ny = i / 8 + step[1];
                if (nx < 0 || ny < 0 || nx >= 8 || ny >= 8) continue;
                int n = SkinEyeFinder.index(nx, ny);
                if (!region.contains(n) && SkinEyeFinder.distance(face.lab[n], face.lab[i]) < 20.0) {
                    region.add(n);
                    queue.add(n);
                }
            }
        }
        return region.size();
    }

    /**
     * Returns null when detected is null or either half is empty, so callers always get two
     * non-empty sets.
     */
    private static Set<Integer>[] sides(Set<Integer> detected) {
        if (detected == null) return null;
        Set<Integer> left = new HashSet<>();
        Set<Integer> right = new HashSet<>();
        for (int i : detected) (i % 8 < 4 ? left : right).add(i);
        return left.isEmpty() || right.isEmpty() ? null : new Set[] {left, right};
    }

    /**
     * Minimum pairwise distance; callers pass only non-empty sets from sides.
     */
    private static double nearestColor(SkinEyeFinder.Face face, Set<Integer> a, Set<Integer> b) {
        double nearest = Double.MAX_VALUE;
        for (int i : a) for (int j : b) nearest = Math.min(nearest, SkinEyeFinder.distance(face.lab[i], face.lab[j]));
        return nearest;
    }

    private static boolean anyLight(SkinEyeFinder.Face face, Set<Integer> cells) {
        for (int i : cells) if (light(face, i, 80.0)) return true;
        return false;
    }

    private static boolean dark(SkinEyeFinder.Face face, int i) {
        return face.lab[i][0] < DARK;
    }

    /**
     * A light cell needs both enough lightness and chroma at most 15, so a bright saturated cell
     * is not light.
     */
    private static boolean light(SkinEyeFinder.Face face, int i, double minLightness) {
        double[] lab = face.lab[i];
        return lab[0] >= minLightness && Math.hypot(lab[1], lab[2]) <= 15.0;
    }
}
