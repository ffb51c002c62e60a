// Stand-in for Minecraft's BaseEntityBlock.
package net.minecraft.world.level.block;

/**
 * Concrete here, unlike Minecraft's abstract BaseEntityBlock.
 */
public class BaseEntityBlock extends Block {

    public BaseEntityBlock(float destroySpeed, boolean hasCollision) {
        super(destroySpeed, hasCollision);
    }
}
