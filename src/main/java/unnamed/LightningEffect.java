/*
 * Draws a lightning bolt from an origin point to a set of target points as jittered chains of
 * segments with short side branches. layoutPaths builds one layer of linked points per target, and
 * each point's flag holds the index of its parent within that layer. tick rebuilds the layout on
 * every odd frame so the bolt flickers, and in grouped mode it hops the origin to the next target.
 * draw connects each point to its parent with a core colour and a glow colour. The effect removes
 * itself from the active list after five processed ticks.
 */
package unnamed;

public final class LightningEffect extends EffectBase {

    /**
     * Segment limit for one frame in grouped animated mode; draw returns once this many segments
     * have been counted, then raises the limit by 7, so frame one shows 7, frame two 14, and so
     * on.
     */
    private int nextBudget;

    private int drawCount;

    /**
     * Counts processed ticks; removal happens when the check sees a value of 4, on the fifth odd
     * frame.
     */
    private int ticks;

    private GridPoint head;

    private SyncVector nodes;

    private SyncVector[] layers;

    /**
     * Stored in units of 10 ms, so the check against 30 in tick means a hop every 300 ms or more.
     */
    private long lastStepTime;

    private int phase;

    private boolean grouped;

    private boolean animate;

    /**
     * Index 0 is the core line and index 1 the glow line; spawn replaces the glow. Each instance
     * gets its own array, so this does not affect other effects.
     */
    private int[] colors = {0xFCFCFD, 0xAAB7FC};

    public LightningEffect() {
        this.nodes = new SyncVector();
        this.lastStepTime = 0L;
        this.grouped = false;
        this.animate = true;
        this.ticks = 0;
        this.phase = 0;
        this.drawCount = 0;
        this.nextBudget = 7;
    }

    @Override
    public final void tick() {
        // An effect with no layout yet is parked on the waiting list instead of being drawn or
        // aged.
        if (this.head == null) {
            EffectBase.waitingList.addElement(this);
            return;
        }
        try {
            if (GameView.frameCounter % 2 != 1) {
                return;
            }
            // Reset every flag and index so that random target picking in layoutPaths again sees
            // every target as unrouted (index -1).
            this.head.flag = -1;
            this.head.index = -1;
            for (int i = 0; i < this.nodes.size(); i++) {
                GridPoint pt = (GridPoint) this.nodes.elementAt(i);
                pt.index = -1;
                pt.flag = -1;
            }
            // In grouped mode the first remaining target becomes the new origin and leaves the
            // list, so the bolt jumps target to target until one is left.
            if (this.grouped && this.animate && this.nodes.size() > 1 && System.currentTimeMillis() / 10L - this.lastStepTime > 30L) {
                this.lastStepTime = System.currentTimeMillis() / 10L;
                this.head = (GridPoint) this.nodes.elementAt(0);
                this.nodes.removeElementAt(0);
            }
            layoutPaths(this.nodes, this.head, this.grouped);
            // Checked before the increment, so ticks 0 to 3 keep the effect and the fifth pass
            // removes it.
            if (this.ticks > 3) {
                this.nextBudget = 7;
                EffectBase.activeEffects.removeElement(this);
            }
            this.ticks++;
        } catch (Exception e) {
        }
    }

    /**
     * Builds one layer per target, and each point's flag indexes its parent in that layer.
     * Sequential mode routes each target from the previous one; otherwise targets are sorted by x
     * and routed from the origin in random order. Empty input returns before head or nodes are
     * set.
     */
    private void layoutPaths(SyncVector target, GridPoint origin, boolean sequential) {
        if (target.size() == 0) {
            return;
        }
        this.grouped = sequential;
        if (!sequential) {
            // Sorts by x ascending, like a selection sort: x values 30,10,20 become 10,30,20 after
            // the first pass and 10,20,30 after the second.
            int swapBreak = 0;
            while (true) {
                if (swapBreak >= target.size() - 1) {
                    break;
                }
                GridPoint swapLeft = (GridPoint) target.elementAt(swapBreak);
                int nextIndex = swapBreak + 1;
                while (nextIndex < target.size()) {
                    GridPoint swapRight = (GridPoint) target.elementAt(nextIndex);
                    if (swapLeft.x > swapRight.x) {
                        target.setElementAt(swapLeft, nextIndex);
                        target.setElementAt(swapRight, swapBreak);
                        swapLeft = swapRight;
                    }
                    nextIndex++;
                }
                swapBreak++;
            }
        }
        this.nodes = target;
        this.head = origin;
        // Layer i holds the chain for target i. Only layer 0 begins with the origin, so only that
        // chain's first segment has a parent to draw a line to.
        this.layers = new SyncVector[target.size()];
        for (int i = 0; i < this.layers.length; i++) {
            this.layers[i] = new SyncVector();
        }
        origin.flag = -1;
        this.layers[0].addElement(origin);
        int needCount = 0;
        int routeCursor = -1;
        while (needCount < target.size()) {
            int routeX = origin.x;
            int routeY = origin.y;
            // Sequential chains after the first begin at the previous target, which makes one path
            // hop between targets.
            if (sequential && routeCursor != -1) {
                GridPoint prev = (GridPoint) target.elementAt(routeCursor);
                routeX = prev.x;
                routeY = prev.y;
            }
            if (sequential) {
                routeCursor++;
            } else {
                // pick a random target that has not been routed yet
                int validCount = 0;
                for (int i = 0; i < target.size(); i++) {
                    // An index of -1 marks an unrouted target; the chosen one gets 0 so it is not
                    // picked again in this pass.
                    if (((GridPoint) target.elementAt(i)).index == -1) {
                        validCount++;
                    }
                }
                routeCursor = -1;
                if (validCount != 0) {
                    int chosenOffset = MathUtil.randomInt(validCount);
                    int pickedCount = 0;
                    for (int i = 0; i < target.size(); i++) {
                        GridPoint candidate = (GridPoint) target.elementAt(i);
                        if (candidate.index == -1) {
                            if (chosenOffset == pickedCount) {
                                routeCursor = i;
                                candidate.index = 0;
                                break;
                            }
                            pickedCount++;
                        }
                    }
                }
            }
            // Starts at the layer's last index and rises by one per new point, so each point is
            // given the index of the point added just before it. In layer 0 that links the first
            // segment to the origin; in the other layers it gives -1, which draw skips.
            int nextSubIndex = this.layers[routeCursor].size() - 1;
            GridPoint targetNode = (GridPoint) target.elementAt(routeCursor);
            int dxGuide = targetNode.x - routeX;
            // Screen y grows downward, so dy is negated before computing the angle.
            int dyGuide = -(targetNode.y - routeY);
            int baseAngle = MathUtil.angleOf(dxGuide, dyGuide);
            int step = 10 + MathUtil.randomInt(15);
            // extend a jittered segment chain until it comes within 20 units of the target
            for (int stepIndex = 0; ; stepIndex++) {
                int angleDelta = 0;
                // The first point sits at the route start anyway, because its offset is multiplied
                // by stepIndex 0. Later points use a jittered angle around the direction to the
                // target.
                if (stepIndex != 0) {
                    angleDelta = baseAngle - 5 + MathUtil.randomInt(10);
                }
                int clampedDelta = MathUtil.normalizeAngle(angleDelta);
                // Each point lies step*stepIndex along its own angle from the route start, not
                // from the previous point; the shift by 10 divides the sine product by 1024.
                int dxStep = (step * stepIndex * MathUtil.sin(clampedDelta)) >> 10;
                int dyStep = -(step * stepIndex * MathUtil.cos(clampedDelta)) >> 10;
                GridPoint seg = new GridPoint(routeX + dxStep, routeY + dyStep, nextSubIndex++);
                this.layers[routeCursor].addElement(seg);
                // The chain stops 20 units short of the target. For example, with step 20 and the
                // target 100 away, points at 0, 20, 40, 60 and 80 are made, and 80 reaches 80 and
                // ends it.
                if (MathUtil.distance(routeX, routeY, routeX + dxStep, routeY + dyStep) >= MathUtil.distance(routeX, routeY, targetNode.x, targetNode.y) - 20) {
                    break;
                }
            }
            needCount++;
        }
        for (int i = 0; i < this.layers.length; i++) {
            int baseCount = this.layers[i].size();
            GridPoint anchor = (GridPoint) target.elementAt(i);
            // The target takes the last segment as its parent, and an endpoint copy at its
            // position is appended so the chain closes on the target.
            anchor.flag = (byte) (this.layers[i].size() - 1);
            anchor.index = -1;
            GridPoint endPt = new GridPoint(anchor.x, anchor.y, anchor.flag);
            endPt.index = -1;
            this.layers[i].addElement(endPt);
            // add short random side branches along the chain
            for (int j = 1; j < baseCount; j++) {
                GridPoint seed = (GridPoint) this.layers[i].elementAt(j);
                // Each chain point after the first gets zero or one stub, 5 to 14 units long, at
                // an absolute angle between 180 and 359. Stubs have index 0 so draw gives them
                // only the core line.
                int childCount = MathUtil.randomInt(2);
                for (int k = 0; k < childCount; k++) {
                    int childAngle = 180 + MathUtil.randomInt(180);
                    int childLen = 5 + MathUtil.randomInt(10);
                    int childDx = (childLen * MathUtil.sin(MathUtil.normalizeAngle(childAngle))) >> 10;
                    int childDy = -(childLen * MathUtil.cos(MathUtil.normalizeAngle(childAngle))) >> 10;
                    GridPoint tip = new GridPoint(seed.x + childDx, seed.y + childDy, j);
                    tip.index = 0;
                    this.layers[i].addElement(tip);
                }
            }
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // The segment count restarts every frame while nextBudget persists, which is what makes
        // the bolt reveal itself step by step.
        this.drawCount = 0;
        this.phase++;
        if (this.phase >= 12) {
            this.phase = 0;
        }
        if (this.layers == null) {
            return;
        }
        for (int i = 0; i < this.layers.length; i++) {
            for (int j = 0; j < this.layers[i].size(); j++) {
                GridPoint node = (GridPoint) this.layers[i].elementAt(j);
                // Points whose flag is negative or outside the layer have no parent and draw
                // nothing.
                if (node.flag >= 0 && node.flag < this.layers[i].size()) {
                    GridPoint parent = (GridPoint) this.layers[i].elementAt(node.flag);
                    if (GameView.isInsideViewport(node.x, node.y) && GameView.isInsideViewport(parent.x, parent.y)) {
                        g.setColor(this.colors[0]);
                        g.drawLine(node.x, node.y, parent.x, parent.y);
                        // Points with index -1 also get a glow line one pixel to the left, and one
                        // to the right in grouped animated mode.
                        if (node.index == -1) {
                            g.setColor(this.colors[1]);
                            g.drawLine(node.x - 1, node.y, parent.x - 1, parent.y);
                            if (this.grouped && this.animate) {
                                g.drawLine(node.x + 1, node.y, parent.x + 1, parent.y);
                            }
                        }
                    }
                    // Segments count toward the limit even when off screen, and an early return
                    // skips the marker updates for the rest of this frame.
                    if (this.grouped && this.animate) {
                        this.drawCount++;
                        if (this.drawCount >= this.nextBudget) {
                            this.nextBudget += 7;
                            return;
                        }
                    }
                }
            }
            // Each target's state cycles 0 to 11, once per drawn layer.
            GridPoint mark = (GridPoint) this.nodes.elementAt(i);
            mark.state++;
            if (mark.state >= 12) {
                mark.state = 0;
            }
        }
    }

    /**
     * Drops targets 100 or more pixels away horizontally or 50 or more vertically from the
     * caller's vector itself; stepping i back re-checks the element that shifted into the removed
     * slot. The layout is always sequential, so the effect runs in grouped mode. If no target is
     * left, the layout stays empty and tick parks the effect on the waiting list.
     */
    public static void spawn(SyncVector targets, GridPoint origin, boolean sequential, int color) {
        LightningEffect effect = new LightningEffect();
        effect.colors[1] = color;
        for (int i = 0; i < targets.size(); i++) {
            GridPoint target = (GridPoint) targets.elementAt(i);
            if (target != null && (MathUtil.abs(target.x - origin.x) >= 100 || MathUtil.abs(target.y - origin.y) >= 50)) {
                targets.removeElementAt(i);
                i--;
            }
        }
        effect.layoutPaths(targets, origin, true);
        EffectBase.activeEffects.addElement(effect);
    }
}
