// Stand-in for DataFixerUpper's Codec: reads a value from data files (JSON, the only format this stand-in reads).
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    /** Host side: the value the JSON holds; IllegalArgumentException saying what is wrong when it holds none. */
    A parse(JsonElement json);
}
