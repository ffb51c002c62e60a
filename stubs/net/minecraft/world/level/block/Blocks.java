// Stand-in for Minecraft's Blocks: the few blocks that the mod tells apart.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class Blocks {
    public static final Block AIR = new Block(0.0f, false);
    public static final Block STONE = new Block(1.5f, true);
    public static final Block SAND = new FallingBlock(0.5f, true);
    public static final Block CHEST = new BaseEntityBlock(2.5f, true);
    public static final Block BEDROCK = new Block(-1.0f, true);
    public static final Block TORCH = new Block(0.0f, false) {
        // Any block below with collision counts as support, whereas Minecraft's torch needs a face
        // that can support its centre.
        public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
            return !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
        }
    };
}
