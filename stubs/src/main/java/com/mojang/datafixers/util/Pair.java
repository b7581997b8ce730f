// Stand-in for DataFixerUpper's Pair: two values.
package com.mojang.datafixers.util;

/**
 * Unlike DataFixerUpper's Pair, this stub does not define equals, so equal pairs compare by
 * identity.
 */
public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
