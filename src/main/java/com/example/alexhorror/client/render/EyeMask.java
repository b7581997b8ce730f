package com.example.alexhorror.client.render;

import java.util.Set;

/** Which pixels of a 64×64 skin are the eyes. */
public record EyeMask(Set<Pixel> pixels) {
    public record Pixel(int x, int y) {}
}
