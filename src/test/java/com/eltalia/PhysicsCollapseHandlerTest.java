/*
 * Tests the handler registered on the bus by acting as the game would on a small stub level. place
 * writes a block and then posts a place event, breakBlock posts a break event and then writes air,
 * and tick advances time before posting the end-of-tick event. The bus and mod container are
 * static and set up once, while each test gets a new Level and a freshly written config file.
 * Results are read from the level's falling-block list and from the blocks left at y = 1.
 */
package com.eltalia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PhysicsCollapseHandlerTest {
    private static final IEventBus BUS = BusBuilder.builder().build();
    private static final ModContainer MOD = new ModContainer(EltaLiaMod.MODID);

    static {
        new EltaLiaMod(MOD);
        new EltaLiaModClient(MOD);
        BUS.register(PhysicsCollapseHandler.class);
    }

    @TempDir
    Path folder;
    private final Level level = new Level(false);

    @BeforeEach
    void loadConfig() throws Exception {
        loadConfig("");
    }

    private void loadConfig(String setting) throws Exception {
        // The file name must match the one the mod registered, because the config loads that name
        // inside the folder. An empty setting leaves only the section header, so every value takes
        // its default.
        Files.writeString(folder.resolve("eltalia-server.toml"), "[\"Physics Optimizations\"]\n" + setting);
        MOD.getConfigs().get(0).load(folder);
    }

    private void set(Level world, int x, int y, int z, Block block) {
        world.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
    }

    private void place(int x, Block block) {
        set(level, x, 1, 0, block);
        BUS.post(new BlockEvent.EntityPlaceEvent(level, new BlockPos(x, 1, 0)));
    }

    // Removes the block even when the break was canceled.
    private void breakBlock(Level world, int x, boolean canceled) {
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(world, new BlockPos(x, 1, 0));
        // The event is canceled before posting, so the handler sees it already canceled.
        event.setCanceled(canceled);
        BUS.post(event);
        set(world, x, 1, 0, Blocks.AIR);
    }

    private void tick(Level world) {
        world.tickTime();
        BUS.post(new LevelTickEvent.Post(world));
    }

    private Block at(Level world, int x, int z) {
        return world.getBlockState(new BlockPos(x, 1, z)).getBlock();
    }

    // Rows of stone at y = 1 from x = 0, resting on bedrock at x = 0.
    private void bridge(Level world, int length, int width) {
        for (int z = 0; z < width; z++) {
            set(world, 0, 0, z, Blocks.BEDROCK);
            for (int x = 0; x < length; x++) {
                set(world, x, 1, z, Blocks.STONE);
            }
        }
    }

    @Test
    void placedBlockFallsBeyondSupportReachWithItsUnsupportedNeighbours() {
        bridge(level, 6, 1);
        // Six stones stand on bedrock at x = 0. The test expects a seventh stone at x = 6 to hold
        // and an eighth at x = 7 to fall.
        place(6, Blocks.STONE);
        assertEquals(Blocks.STONE, at(level, 6, 0));
        place(7, Blocks.STONE);
        assertEquals(Blocks.AIR, at(level, 7, 0));
        set(level, 20, 1, 0, Blocks.STONE);
        place(21, Blocks.STONE);
        // Three falls are expected: the stone at x = 7, then x = 21 together with its loose
        // neighbour at x = 20.
        assertEquals(3, level.getFallingBlocks().size());
    }

    @Test
    void sandAndChestsFallOnlyOverNoCollisionWhileBedrockAndTorchesStay() {
        set(level, 0, 0, 0, Blocks.BEDROCK);
        set(level, 1, 0, 0, Blocks.TORCH);
        place(0, Blocks.SAND);
        place(1, Blocks.CHEST);
        place(6, Blocks.BEDROCK);
        place(8, Blocks.TORCH);
        // Sand rests on bedrock, and the bedrock and torch stay even without support, so only the
        // chest over the torch falls.
        assertEquals(1, level.getFallingBlocks().size());
        assertEquals(Blocks.AIR, at(level, 1, 0));
    }

    @Test
    void brokenBlockDropsItsUnsupportedNeighboursAtTickEnd() {
        bridge(level, 2, 1);
        breakBlock(level, 0, false);
        assertEquals(Blocks.STONE, at(level, 1, 0));
        tick(level);
        assertEquals(Blocks.AIR, at(level, 1, 0));
    }

    @Test
    void canceledRefilledOrClientSideBreaksChangeNothing() {
        Level client = new Level(true);
        bridge(level, 2, 1);
        bridge(client, 2, 1);
        // Even when canceled, breakBlock still writes air at x = 0, leaving x = 1 loose, yet
        // nothing may fall.
        breakBlock(level, 0, true);
        breakBlock(client, 0, false);
        set(level, 10, 1, 0, Blocks.STONE);
        // x = 9 is refilled before the tick, so the loose stone at x = 10 must stay as well.
        breakBlock(level, 9, false);
        set(level, 9, 1, 0, Blocks.STONE);
        tick(level);
        tick(client);
        assertEquals(0, level.getFallingBlocks().size() + client.getFallingBlocks().size());
    }

    @Test
    void collapsesBeyondTheCapFallOnLaterTicksAndAnOutOfRangeCapGivesWayToDefault() throws Exception {
        loadConfig("maxCollapsePerTick = 1");
        set(level, 0, 1, 0, Blocks.STONE);
        // There is no bedrock, so both stones are loose. With a cap of one, one falls now and the
        // other on the next tick.
        place(1, Blocks.STONE);
        assertEquals(1, level.getFallingBlocks().size());
        tick(level);
        assertEquals(2, level.getFallingBlocks().size());
        // Zero is out of range, so loading replaces it with the default, and the lone stone at x =
        // 5 falls at once.
        loadConfig("maxCollapsePerTick = 0");
        place(5, Blocks.STONE);
        assertEquals(3, level.getFallingBlocks().size());
    }

    @Test
    void searchLimitEndsTheSupportSearch() throws Exception {
        loadConfig("maxSearchNodes = 10");
        // Eighteen stones in three rows all lead to bedrock, yet with only ten nodes searched the
        // placed block is expected to fall.
        bridge(level, 6, 3);
        place(6, Blocks.STONE);
        assertEquals(Blocks.AIR, at(level, 6, 0));
    }

    @Test
    void configScreenFactoryOpensTheModsConfigurationScreen() {
        Screen screen = MOD.getCustomExtension(IConfigScreenFactory.class).createScreen(MOD, new Screen());
        assertEquals(MOD, ((ConfigurationScreen) screen).getMod());
    }
}
