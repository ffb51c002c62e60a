// Stand-in for Minecraft's FallingBlockEntity: a block that has left its place and falls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public record FallingBlockEntity(BlockPos pos, BlockState state) {

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(pos, state);
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        level.getFallingBlocks().add(entity);
        return entity;
    }
}
