/*
 * Client-only entry for the same mod ID that registers NeoForge's generic ConfigurationScreen as
 * the config screen factory, so registered configs get an in-game editor.
 */
package com.eltalia;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = EltaLiaMod.MODID, dist = Dist.CLIENT)
public class EltaLiaModClient {

    public EltaLiaModClient(ModContainer container) {
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                ConfigurationScreen::new
        );
    }
}
