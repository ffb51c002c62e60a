// Stand-in for Minecraft's Block: its destroy speed and whether it has a collision shape.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final BlockState defaultState;

    public Block(float destroySpeed, boolean hasCollision) {
        defaultState = new BlockState(this, destroySpeed, new VoxelShape(!hasCollision));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
