/*
 * Mod entry point whose constructor registers PhysicsConfig's spec as a SERVER config in
 * eltalia-server.toml, the source of the collapse limits.
 */
package com.eltalia;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod(EltaLiaMod.MODID)
public class EltaLiaMod {

    public static final String MODID = "eltalia";

    public EltaLiaMod(ModContainer modContainer) {
        modContainer.registerConfig(
                ModConfig.Type.SERVER,
                PhysicsConfig.SPEC,
                "eltalia-server.toml"
        );
    }
}
