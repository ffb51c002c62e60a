// Stand-in for NeoForge's ModConfig: a mod's config spec and the file it is loaded from.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Path;

public record ModConfig(IConfigSpec spec, String fileName) {
    public enum Type {
        SERVER
    }

    public void load(Path folder) throws IOException {
        spec.load(folder.resolve(fileName));
    }
}
