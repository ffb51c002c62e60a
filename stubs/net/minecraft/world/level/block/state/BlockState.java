// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block getBlock, float destroySpeed, VoxelShape collisionShape) {

    public boolean isAir() {
        return getBlock == Blocks.AIR;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return destroySpeed;
    }

    /**
     * The shape is fixed per block, whatever the level or position.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return collisionShape;
    }
}
