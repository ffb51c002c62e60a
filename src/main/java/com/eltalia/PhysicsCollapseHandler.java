/*
 * Makes unsupported blocks fall as FallingBlockEntity on the server. A placement enqueues the
 * placed position and its six neighbours and processes them at once. A break is only recorded per
 * level, and at the end of that level's tick the positions that are still air are enqueued.
 * processCollapse drains each level's queue up to the per-tick cap and drops a block when a
 * horizontal search through solid neighbours finds no supported block within MAX_DISTANCE steps.
 * It then enqueues the fallen block's neighbours so collapses chain, and discards a level's
 * manager once its queue empties.
 */
package com.eltalia;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Eltalia 物理坍塌处理器。
 */
@EventBusSubscriber(modid = EltaLiaMod.MODID)
public class PhysicsCollapseHandler {

    /**
     * Pending work per level; an entry exists only while its queue holds positions, because
     * processCollapse removes it when the queue empties.
     */
    private static final Map<Level, CollapseManager> collapseManagerByWorld = new HashMap<>();

    // 每个世界在当前 tick 内待判定的“被破坏位置”集合（不直接弹出，等 LevelTickEvent.Post 入队）
    private static final Map<Level, Set<BlockPos>> destroyTargetPositionsByWorld = new HashMap<>();

    // 自定义 canSurvive 缓存：避免每帧重复反射
    private static final Map<Block, Boolean> hasCustomSurviveCache = new ConcurrentHashMap<>();

    /**
     * Runs the queue immediately, so a placed block with no support within MAX_DISTANCE can fall
     * in the same tick, within the per-tick cap.
     */
    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof Level world)) {
            return;
        }
        if (world.isClientSide()) {
            return;
        }

        addCollapseQueue(world, event.getPos());
        processCollapse(world);
    }

    /**
     * Positions go into a HashSet as immutable copies, so repeated breaks of one spot in a tick
     * give one entry and a mutable event position cannot alter a stored key.
     */
    @SubscribeEvent
    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        // 已被其他模组/系统取消的破坏事件，不应触发坍塌
        if (event.isCanceled()) {
            return;
        }
        if (!(event.getLevel() instanceof Level world)) {
            return;
        }
        if (world.isClientSide()) {
            return;
        }

        // 分批生效：仅记录来源位置，不立即把邻居入列
        // 同一 tick 里连续多次破坏，会统一在 LevelTickEvent.Post 复核是否仍为空气
        destroyTargetPositionsByWorld
                .computeIfAbsent(world, ignored -> new HashSet<>())
                .add(event.getPos().immutable());
    }

    /**
     * Fires for every server level each tick, so besides handling this tick's breaks it also
     * resumes any backlog left by the per-tick cap.
     */
    @SubscribeEvent
    public static void onLevelTickPost(LevelTickEvent.Post event) {
        Level world = event.getLevel();
        if (world.isClientSide()) {
            return;
        }

        // 按世界取出本 tick 积攒的破坏位置
        Set<BlockPos> destroyedPositions = destroyTargetPositionsByWorld.remove(world);
        // remove both reads and clears the set, so each recorded break is considered in exactly
        // one tick; null means nothing was broken.
        if (destroyedPositions != null) {
            // 再次确认这些位置在 tick 末尾仍然是空气
            for (BlockPos destroyPosition : destroyedPositions) {
                // A position refilled before tick end, for example broken and then replaced,
                // enqueues nothing.
                if (world.getBlockState(destroyPosition).isAir()) {
                    addCollapseQueue(world, destroyPosition);
                }
            }
        }

        processCollapse(world);
    }

    /**
     * Lazily creates the level's manager and queues the origin plus its six face neighbours, so
     * one break queues seven positions and the origin is later skipped as air.
     */
    private static void addCollapseQueue(Level world, BlockPos pos) {
        CollapseManager collapseManager = collapseManagerByWorld.computeIfAbsent(world, ignored -> new CollapseManager());
        enqueue(collapseManager, pos);
        for (Direction direction : Direction.values()) {
            enqueue(collapseManager, pos.relative(direction));
        }
    }

    /**
     * collapseSet mirrors the queue, so add returning false means the position is already waiting
     * and is not queued twice.
     */
    private static void enqueue(CollapseManager collapseManager, BlockPos pos) {
        BlockPos immutablePos = pos.immutable();
        if (collapseManager.collapseSet.add(immutablePos)) {
            collapseManager.collapseQueue.add(immutablePos);
        }
    }

    /**
     * Dequeues until the queue is empty or this tick's cap is reached; leftover positions wait for
     * the next call.
     */
    private static void processCollapse(Level world) {
        CollapseManager collapseManager = collapseManagerByWorld.get(world);
        if (collapseManager == null) {
            return;
        }

        // The counter resets only when game time advances, so several calls in one tick, such as a
        // placement plus the tick end, share one budget.
        long currentTick = world.getGameTime();
        if (collapseManager.tick != currentTick) {
            collapseManager.tick = currentTick;
            collapseManager.collapsedThisTick = 0;
        }

        int maxCollapsePerTick = PhysicsConfig.MAX_COLLAPSE_PER_TICK.get();

        while (!collapseManager.collapseQueue.isEmpty() && collapseManager.collapsedThisTick < maxCollapsePerTick) {
            BlockPos initialPosition = collapseManager.collapseQueue.remove();
            // Removing from collapseSet on dequeue lets the same position be queued again later,
            // for example after a neighbour falls.
            collapseManager.collapseSet.remove(initialPosition);

            BlockState initialState = world.getBlockState(initialPosition);

            // 跳过：空气、不可破坏方块（destroySpeed < 0）、依赖自有 canSurvive 的非方块实体方块（火把等）
            if (initialState.isAir()) {
                continue;
            }
            // Unbreakable blocks never fall, nor do plain blocks whose class declares its own
            // canSurvive; block-entity blocks are exempt from that second check.
            if (initialState.getDestroySpeed(world, initialPosition) < 0.0f || (!(initialState.getBlock() instanceof BaseEntityBlock) && hasCustomCanSurvive(initialState.getBlock()))) {
                continue;
            }

            if ((initialState.getBlock() instanceof BaseEntityBlock) || (initialState.getBlock() instanceof FallingBlock)) {
                // 对于有方块实体的方块（如箱子、机器等）或可坠落方块（如沙子、砂砾、混凝土粉末等），
                // 若其下方方块有碰撞箱，则不触发掉落
                BlockPos belowPos = initialPosition.below();
                BlockState belowState = world.getBlockState(belowPos);
                // For these blocks, any non-empty collision shape directly below counts as
                // support, however far they are from other supports.
                if (!belowState.getCollisionShape(world, belowPos).isEmpty()) {
                    continue;
                }
            } else {
                // The result is below MAX_DISTANCE only when support was found, otherwise it
                // equals MAX_DISTANCE. With 7, a block 6 steps from a supported block stays, and
                // one 7 steps away falls.
                int distanceToSupport = getDistanceToSupport(world, initialPosition, collapseManager);
                if (distanceToSupport < PhysicsConfig.MAX_DISTANCE) {
                    continue;
                }
            }

            // 掉落
            FallingBlockEntity.fall(world, initialPosition, initialState);
            // Only actual falls count toward the cap; skipped positions do not consume it.
            collapseManager.collapsedThisTick++;

            // Recalculate distances because topology changed
            collapseManager.distanceCache.clear();

            // Queuing the emptied position's six neighbours re-tests the blocks that leaned on it,
            // which is how a collapse spreads.
            for (Direction direction : Direction.values()) {
                enqueue(collapseManager, initialPosition.relative(direction));
            }
        }

        // Dropping the manager discards its distance cache and tick counter too; the next enqueue
        // for this level starts a fresh one.
        if (collapseManager.collapseQueue.isEmpty()) {
            collapseManagerByWorld.remove(world);
        }
    }

    /**
     * Breadth-first search over horizontally connected blocks that returns the step count of the
     * nearest one, the start included, whose block below is non-air with a collision shape.
     */
    private static int getDistanceToSupport(Level world, BlockPos startPosition, CollapseManager collapseManager) {
        // distanceCache 在掉落后会被清空，未发生掉落时重复查询可直接命中缓存
        Integer cachedDistance = collapseManager.distanceCache.get(startPosition);
        if (cachedDistance != null) {
            return cachedDistance;
        }

        Queue<Node> bfsQueue = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();

        bfsQueue.add(new Node(startPosition, 0));
        visited.add(startPosition);

        int processedNodes = 0;
        int maxSearchNodes = PhysicsConfig.MAX_SEARCH_NODES.get();

        // If the node budget runs out before support is found, the result is MAX_DISTANCE, so
        // support lying beyond the budget is treated as absent.
        while (!bfsQueue.isEmpty() && processedNodes < maxSearchNodes) {
            Node currentNode = bfsQueue.remove();
            processedNodes++;

            // Nodes at MAX_DISTANCE steps are neither tested nor expanded, which bounds the search
            // radius.
            if (currentNode.step >= PhysicsConfig.MAX_DISTANCE) {
                continue;
            }

            BlockPos belowPos = currentNode.pos.below();
            BlockState belowState = world.getBlockState(belowPos);
            if (!belowState.isAir() && !belowState.getCollisionShape(world, belowPos).isEmpty()) {
                collapseManager.distanceCache.put(startPosition, currentNode.step);
                return currentNode.step;
            }

            for (Direction horizontalDirection : Direction.Plane.HORIZONTAL) {
                BlockPos neighborPos = currentNode.pos.relative(horizontalDirection);

                if (!visited.add(neighborPos)) {
                    continue;
                }

                BlockState neighborState = world.getBlockState(neighborPos);
                // Air and blocks with their own canSurvive never pass support along; vertical
                // contact counts only through the block directly below each node.
                if (neighborState.isAir() || hasCustomCanSurvive(neighborState.getBlock())) {
                    continue;
                }

                bfsQueue.add(new Node(neighborPos, currentNode.step + 1));
            }
        }

        // The failure result is cached as well, so repeated queries before the next fall return at
        // once.
        collapseManager.distanceCache.put(startPosition, PhysicsConfig.MAX_DISTANCE);
        return PhysicsConfig.MAX_DISTANCE;
    }

    /**
     * Walks from the block's class up to, but not including, Block and returns true if any class
     * declares canSurvive with this exact signature; the result is cached per Block instance.
     */
    private static boolean hasCustomCanSurvive(Block block) {
        return hasCustomSurviveCache.computeIfAbsent(block, b -> {
            Class<?> clazz = b.getClass();
            while (clazz != null && clazz != Block.class) {
                try {
                    clazz.getDeclaredMethod("canSurvive", BlockState.class, LevelReader.class, BlockPos.class);
                    return true;
                } catch (NoSuchMethodException ignored) {
                    clazz = clazz.getSuperclass();
                }
            }
            return false;
        });
    }

    /**
     * step counts horizontal moves from the search start.
     */
    private record Node(BlockPos pos, int step) {
    }

    /**
     * Per-level state in which collapseQueue keeps FIFO order and collapseSet gives constant-time
     * membership for deduplication.
     */
    private static final class CollapseManager {
        private final Queue<BlockPos> collapseQueue = new ArrayDeque<>();
        private final Set<BlockPos> collapseSet = new HashSet<>();
        /**
         * Start position to last computed distance, valid only until the next fall clears it.
         */
        private final Map<BlockPos, Integer> distanceCache = new HashMap<>();

        /**
         * Long.MIN_VALUE never matches a game time, so the first processCollapse call resets the
         * counter.
         */
        private long tick = Long.MIN_VALUE;
        private int collapsedThisTick = 0;
    }
}
