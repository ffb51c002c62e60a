// Stand-in for the game that loads the mod: one server-side level, driven by commands on standard input.
package com.eltalia.example;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.eltalia.EltaLiaMod;
import com.eltalia.EltaLiaModClient;
import com.eltalia.PhysicsCollapseHandler;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Reads one command per line from standard input (set, place, break, tick or config) and applies
 * it to a single server-side level. After each line it prints every block that started to fall
 * during that line.
 */
public class ExampleServer {
    /**
     * Maps each block back to the name typed for it. It is filled by state() so fall reports can
     * print the name; a block never named in a command prints as null.
     */
    private static final Map<Block, String> names = new HashMap<>();

    public static void main(String[] args) throws Exception {
        ModContainer mod = new ModContainer(EltaLiaMod.MODID);
        new EltaLiaMod(mod);
        new EltaLiaModClient(mod);
        IEventBus bus = BusBuilder.builder().build();
        bus.register(PhysicsCollapseHandler.class);
        // The constructors above must already have registered the mod's config, or get(0) throws.
        // The config file is resolved inside run/serverconfig.
        mod.getConfigs().get(0).load(Path.of("run/serverconfig"));

        Level level = new Level(false);
        // This is the level's own list, which grows as blocks fall, so sizes taken from it stay
        // current.
        List<FallingBlockEntity> fallen = level.getFallingBlocks();
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String line = in.nextLine();
            String[] words = line.trim().split("\\s+");
            // Size before the command, so only the falls it caused are printed below, even when
            // the command failed.
            int before = fallen.size();
            try {
                switch (words[0]) {
                    // Writes without posting any event, so the registered handler never sees the
                    // change.
                    case "set" -> level.setBlockAndUpdate(pos(words), state(words[4]));
                    case "place" -> {
                        level.setBlockAndUpdate(pos(words), state(words[4]));
                        bus.post(new BlockEvent.EntityPlaceEvent(level, pos(words)));
                    }
                    case "break" -> {
                        // The block is cleared only after the bus returns the event uncanceled.
                        if (!bus.post(new BlockEvent.BreakEvent(level, pos(words))).isCanceled()) {
                            level.setBlockAndUpdate(pos(words), Blocks.AIR.defaultBlockState());
                        }
                    }
                    case "tick" -> {
                        // Defaults to one tick; a count of zero or below runs no ticks.
                        for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                            level.tickTime();
                            bus.post(new LevelTickEvent.Post(level));
                        }
                    }
                    case "config" -> {
                        ModContainer shown = ((ConfigurationScreen) mod.getCustomExtension(IConfigScreenFactory.class)
                                .createScreen(mod, new Screen())).getMod();
                        System.out.println("config " + shown.getModId() + " "
                                + shown.getConfigs().stream().map(config -> config.fileName()).toList());
                    }
                    // Unknown command words take the same path as bad numbers or block names.
                    default -> throw new IllegalArgumentException();
                }
            } catch (Exception e) {
                System.out.println("cannot read: " + line);
            }
            for (FallingBlockEntity entity : fallen.subList(before, fallen.size())) {
                BlockPos pos = entity.pos();
                System.out.println("fell " + pos.x() + " " + pos.y() + " " + pos.z() + " " + names.get(entity.state().getBlock()));
            }
        }
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private static BlockState state(String name) throws Exception {
        // Looks up the public Blocks field of that name in capitals, so stone gives Blocks.STONE.
        // An unknown name throws, and the line is reported as unreadable.
        Block block = (Block) Blocks.class.getField(name.toUpperCase()).get(null);
        names.put(block, name);
        return block.defaultBlockState();
    }
}
