package com.example.alexhorror.client.render;

import java.util.Set;

/** Eye pixel positions on the 64×64 skin texture. */
public enum BuiltInEyeMask {
    /** Two eyes, each two pixels wide and one pixel high. */
    ALEX_2X1(new EyeMask(Set.of(
        p(9,12),p(10,12),p(13,12),p(14,12)))),
    /** Two eyes, each two by two pixels. */
    PLAYER_2X2(new EyeMask(Set.of(
        p(9,12),p(10,12),p(9,13),p(10,13), p(13,12),p(14,12),p(13,13),p(14,13)))),
    /** Eyes on the two sides of the head, each one pixel wide and two pixels high. */
    HORSE_SIDES(new EyeMask(Set.of(
        p(8,10),p(8,11),
        p(15,10),p(15,11))));
    private final EyeMask mask; BuiltInEyeMask(EyeMask mask){this.mask=mask;} public EyeMask mask(){return mask;}
    private static EyeMask.Pixel p(int x,int y){return new EyeMask.Pixel(x,y);}
}
