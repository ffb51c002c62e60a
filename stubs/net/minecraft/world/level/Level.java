// Stand-in for Minecraft's Level: blocks stored by position, air where none is set.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements LevelAccessor {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<FallingBlockEntity> fallingBlocks = new ArrayList<>();
    private final boolean clientSide;
    private long gameTime;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * This only stores the state; Minecraft also notifies neighbours here.
     */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    public List<FallingBlockEntity> getFallingBlocks() {
        return fallingBlocks;
    }
}
