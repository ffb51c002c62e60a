// Stand-in for NeoForge's ModConfigSpec: hands its values on to night-config's ConfigSpec and TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final ConfigSpec spec = new ConfigSpec();
    private final Map<List<String>, String> comments = new HashMap<>();
    private CommentedConfig loaded;

    // Creates a missing file, puts defaults in place of missing or out-of-range values, and saves.
    @Override
    public void load(Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        CommentedFileConfig config = CommentedFileConfig.builder(file).sync().build();
        config.load();
        spec.correct(config);
        comments.forEach(config::setComment);
        config.save();
        loaded = config;
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            spec.spec.defineInRange(path, defaultValue, min, max);
            if (comment != null) {
                spec.comments.put(path, comment);
                comment = null;
            }
            return spec.new IntValue(path, defaultValue);
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public T get() {
            // Before any load this gives the default, whereas NeoForge's get throws until the
            // config is loaded.
            return loaded == null ? defaultValue : loaded.get(path);
        }
    }

    public class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue) {
            super(path, defaultValue);
        }
    }
}
