/*
 * Draws a short-lived lightning effect from an origin tile to a set of target tiles. buildBolt
 * turns each target into a branch: a jagged chain of nodes from a start point toward the target,
 * plus random side spurs, where each node's level holds the index of the node it connects back to.
 * update runs on odd frames: it resets the tile markers, may advance the origin to the first
 * target, rebuilds the branches and removes the bolt from the active list after a few rebuilds.
 * render draws each node-to-parent segment in two colors, and spawnBolt filters out far targets
 * and registers a new bolt.
 */
package app.game2;

public final class LightningBolt extends Updatable {
    /**
     * Start tile of the bolt; while it is null, update only queues the bolt in the pending list.
     */
    private Tile2 head;
    private SyncVector points;
    /**
     * Index 0 is the main segment color; index 1 is the edge color drawn beside segments whose
     * node type is -1, and spawnBolt overrides it.
     */
    private int[] colors;
    /**
     * Holds one node list per target, in the same order as points, and is rebuilt by each
     * buildBolt call.
     */
    private SyncVector[] branches;
    /**
     * Time of the last origin advance, in units of 10 ms.
     */
    private long lastUpdateTime;
    private boolean animated;
    private boolean branching;
    private int frameCount;
    private int pulse;
    /**
     * drawnCount counts the segments drawn this frame; drawLimit caps that count for animated
     * branching bolts and grows by 7 each time the cap is reached.
     */
    private int drawnCount;
    private int drawLimit;

    public LightningBolt() {
        colors = new int[]{0xFCFCFD, 0xAAB7FC};
        this.points = new SyncVector();
        this.lastUpdateTime = 0L;
        this.animated = false;
        this.branching = true;
        this.frameCount = 0;
        this.pulse = 0;
        this.drawnCount = 0;
        this.drawLimit = 7;
    }

    @Override
    public final void update() {
        if (this.head == null) {
            Updatable.pending.addElement(this);
            return;
        } else {
            try {
                // Only odd frames rebuild, so the bolt takes a new random path every second frame.
                if (MainCanvas.frameCount % 2 != 1) {
                    return;
                }

                // Clears type and level on the origin and every target so buildBolt starts from
                // unmarked tiles; type -1 marks a target as not yet picked.
                this.head.type = -1;
                this.head.level = -1;
                for (int i = 0; i < this.points.size(); i++) {
                    Tile2 t = (Tile2) this.points.elementAt(i);
                    t.type = -1;
                    t.level = -1;
                }

                // Every 300 ms (30 units of 10 ms), an animated bolt with at least two targets
                // advances: its first target becomes the new origin and is removed from the list.
                if (this.animated && this.branching && this.points.size() > 1
                        && System.currentTimeMillis() / 10L - this.lastUpdateTime > 30L) {
                    this.lastUpdateTime = System.currentTimeMillis() / 10L;
                    this.head = (Tile2) this.points.elementAt(0);
                    this.points.removeElementAt(0);
                }

                this.buildBolt(this.points, this.head, this.animated);

                // frameCount counts rebuilding frames only, so the bolt leaves the active list on
                // its fifth rebuild, when frameCount is 4, and drawLimit is reset.
                if (this.frameCount > 3) {
                    this.drawLimit = 7;
                    Updatable.active.removeElement(this);
                }
                this.frameCount++;
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private void buildBolt(SyncVector points, Tile2 origin, boolean animated) {
        if (points.size() == 0) {
            return;
        }
        this.animated = animated;
        int selectedIdx;
        // Non-animated bolts sort their targets by ascending x with an in-place exchange sort, so
        // branches are built from left to right.
        if (!animated) {
            SyncVector points2 = points;
            int pointCount = points.size();
            for (int i = 0; i < pointCount - 1; i++) {
                Tile2 t1 = (Tile2) points2.elementAt(i);
                for (int j = i + 1; j < pointCount; j++) {
                    Tile2 t2 = (Tile2) points2.elementAt(j);
                    if (t1.x > t2.x) {
                        points2.setElementAt(t1, j);
                        points2.setElementAt(t2, i);
                        t1 = t2;
                    }
                }
            }
        }

        this.points = points;
        this.head = origin;
        this.branches = new SyncVector[points.size()];
        for (int i = 0; i < this.branches.length; i++) {
            this.branches[i] = new SyncVector();
        }
        // The origin gets level -1 so it has no parent; as node 0 of branch 0, it lets that
        // branch's first generated node link back to it.
        origin.level = -1;
        this.branches[0].addElement(origin);

        selectedIdx = -1;
        for (int i = 0; i < points.size(); i++) {
            int poolSize;
            int fromX = origin.x, fromY = origin.y;
            // Animated bolts chain their targets, each branch starting at the previously chosen
            // target. Non-animated branches all start at the origin.
            if (animated) {
                if (selectedIdx != -1) {
                    Tile2 prev = (Tile2) points.elementAt(selectedIdx);
                    fromX = prev.x;
                    fromY = prev.y;
                }
            }
            if (animated) {
                selectedIdx++;
            } else {
                // Picks a random target still marked type -1 and marks it 0, so each target is
                // picked once. Example: with three unmarked targets and rnd 1, the second unmarked
                // target in list order is chosen.
                SyncVector pts = points;
                poolSize = 0;
                for (int j = 0; j < pts.size(); j++) {
                    if (((Tile2) pts.elementAt(j)).type == -1) {
                        poolSize++;
                    }
                }

                if (poolSize != 0) {
                    int rnd = MathUtil.randomInt(poolSize);
                    int counter = 0;
                    selectedIdx = -1;
                    for (int j = 0; j < pts.size(); j++) {
                        Tile2 cand = (Tile2) pts.elementAt(j);
                        if (cand.type == -1) {
                            if (rnd == counter) {
                                cand.type = 0;
                                selectedIdx = j;
                                break;
                            }
                            counter++;
                        }
                    }
                } else {
                    selectedIdx = -1;
                }
            }
            // Each new node's level is the index of the node before it, so the nodes form a chain.
            // In a branch that starts empty, the first node gets level -1 and has no parent.
            poolSize = this.branches[selectedIdx].size() - 1;
            Tile2 target = (Tile2) points.elementAt(selectedIdx);
            // The y difference is negated because screen y grows downward while the angle is
            // measured with y up.
            int targetAngle = MathUtil.angleBetween(target.x - fromX, -(target.y - fromY));
            // The step length is random but fixed for the whole branch; node j lies j steps from
            // the start point.
            int segLen = MathUtil.randomInt(15) + 10;
            for (int j = 0;; j++) {
                int deviation = 0;
                // The first node sits on the start point. Later nodes aim at targetAngle - 5 plus
                // a random offset, which makes the line jagged.
                if (j != 0) {
                    deviation = targetAngle - 5 + MathUtil.randomInt(10);
                }
                int rad = MathUtil.toTableIndex(deviation);
                // Sine and cosine are fixed-point values, and the shift by 10 turns the product
                // back into pixels.
                int dx = (segLen * j * MathUtil.cosine(rad)) >> 10;
                int dy = (-(segLen * j * MathUtil.sine(rad))) >> 10;
                Tile2 branchNode = new Tile2(fromX + dx, fromY + dy, poolSize++);
                this.branches[selectedIdx].addElement(branchNode);
                // Stops once the node is within 20 pixels of the target's distance from the start;
                // the tip appended after the loop closes the remaining gap.
                if (MathUtil.distance(fromX, fromY, fromX + dx, fromY + dy) >= MathUtil.distance(fromX, fromY, target.x, target.y) - 20) {
                    break;
                }
            }
        }
        // Once all branches are built, each target's level is set to its branch's last node index,
        // and a copy of the target is appended as a tip linked to that node. Type -1 on the tip
        // makes render draw its edge line.
        for (int i = 0; i < this.branches.length; i++) {
            int numNodes = this.branches[i].size();
            Tile2 target = (Tile2) points.elementAt(i);
            target.level = (byte) (this.branches[i].size() - 1);
            target.type = -1;
            Tile2 doubleTip = new Tile2(target.x, target.y, target.level);
            doubleTip.type = -1;
            this.branches[i].addElement(doubleTip);

            // Spurs are added only to nodes that existed before the tip, skipping index 0, and
            // each spur's parent is j. So spurs hang off chain nodes and never off other spurs.
            for (int j = 1; j < numNodes; j++) {
                Tile2 node = (Tile2) this.branches[i].elementAt(j);
                int spurCount = MathUtil.randomInt(2);
                for (int k = 0; k < spurCount; k++) {
                    int spurAngle = 180 + MathUtil.randomInt(180);
                    int spurLen = 5 + MathUtil.randomInt(10);
                    int dx = (spurLen * MathUtil.cosine(MathUtil.toTableIndex(spurAngle))) >> 10;
                    int dy = (-(spurLen * MathUtil.sine(MathUtil.toTableIndex(spurAngle)))) >> 10;
                    Tile2 spur = new Tile2(node.x + dx, node.y + dy, j);
                    spur.type = 0;
                    this.branches[i].addElement(spur);
                }
            }
        }
    }

    @Override
    public final void render(ScaledGraphics g) {
        // drawnCount restarts each frame, so an animated branching bolt draws only its first
        // drawLimit segments and shows 7 more on each later frame that reaches the limit.
        this.drawnCount = 0;
        this.pulse++;
        if (this.pulse >= 12) {
            this.pulse = 0;
        }

        if (this.branches != null) {
            for (int i = 0; i < this.branches.length; i++) {
                for (int j = 0; j < this.branches[i].size(); j++) {
                    Tile2 node = (Tile2) this.branches[i].elementAt(j);
                    // Only nodes whose level points inside the branch are drawn, which skips roots
                    // with level -1.
                    if (node.level >= 0 && node.level < this.branches[i].size()) {
                        Tile2 parent = (Tile2) this.branches[i].elementAt(node.level);
                        // A segment is drawn only when both of its ends lie in the play area.
                        if (MainCanvas.isInPlayArea(node.x, node.y) && MainCanvas.isInPlayArea(parent.x, parent.y)) {
                            g.setColor(this.colors[0]);
                            g.drawLine(node.x, node.y, parent.x, parent.y);
                            if (node.type == -1) {
                                g.setColor(this.colors[1]);
                                g.drawLine(node.x - 1, node.y, parent.x - 1, parent.y);
                                if (this.animated && this.branching) {
                                    g.drawLine(node.x + 1, node.y, parent.x + 1, parent.y);
                                }
                            }
                        }
                        if (this.animated && this.branching) {
                            this.drawnCount++;
                            if (this.drawnCount >= this.drawLimit) {
                                this.drawLimit += 7;
                                return;
                            }
                        }
                    }
                }
                // Each target tile's state counter cycles from 0 to 11, advanced once per fully
                // drawn branch.
                Tile2 pt = (Tile2) this.points.elementAt(i);
                Tile2 viewTile = pt;
                viewTile.state++;
                if (viewTile.state >= 12) {
                    viewTile.state = 0;
                }
            }
        }
    }

    /**
     * Drops targets 100 or more pixels away horizontally or 50 or more vertically from the origin,
     * removing them from the caller's vector. If no targets remain, buildBolt returns early and
     * head stays null, so update only queues the bolt as pending.
     */
    public static void spawnBolt(SyncVector points, Tile2 origin, boolean animated,int color) {
		LightningBolt bolt = new LightningBolt();
		bolt.colors[1] = color;
		for (int i = 0; i < points.size(); i++) {
			Tile2 t = (Tile2) points.elementAt(i);
			if (t != null && (MathUtil.absolute(t.x - origin.x) >= 100 || MathUtil.absolute(t.y - origin.y) >= 50)) {
				points.removeElementAt(i);
				// stay on the same index, the next element has shifted into it
				i--;
			}
		}
		bolt.buildBolt(points, origin, true);
		Updatable.active.addElement(bolt);

    }
}
