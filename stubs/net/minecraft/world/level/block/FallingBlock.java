// Stand-in for Minecraft's FallingBlock.
package net.minecraft.world.level.block;

/**
 * Unlike Minecraft's, these blocks never fall by themselves.
 */
public class FallingBlock extends Block {

    public FallingBlock(float destroySpeed, boolean hasCollision) {
        super(destroySpeed, hasCollision);
    }
}
