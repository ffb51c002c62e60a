/*
 * Holds the collapse limits: MAX_DISTANCE, read once at class load from an environment variable
 * with a default of 7, and a server config spec bounding collapses per tick and search nodes.
 */
package com.eltalia;

import net.neoforged.neoforge.common.ModConfigSpec;

public class PhysicsConfig {
    /**
     * A non-integer value makes parseInt throw while this class initializes.
     */
    public static final int MAX_DISTANCE = Integer.parseInt(System.getenv().getOrDefault("MAX_DISTANCE", "7"));

    public static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.IntValue MAX_COLLAPSE_PER_TICK;
    public static final ModConfigSpec.IntValue MAX_SEARCH_NODES;

    static {
        BUILDER.push("Physics Optimizations");

        MAX_COLLAPSE_PER_TICK = BUILDER
                .comment("Maximum collapses per tick")
                .defineInRange("maxCollapsePerTick", 100, 1, 1000);

        MAX_SEARCH_NODES = BUILDER
                .comment("Maximum blocks checked during support search")
                .defineInRange("maxSearchNodes", 64, 10, 500);

        BUILDER.pop();
        SPEC = BUILDER.build();
    }
}
