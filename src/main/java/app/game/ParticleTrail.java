/*
 * Draws a lightning-style effect from an origin MapObject to a list of target MapObjects. spawn
 * drops targets too far from the origin and lays out a chained path. It then registers the effect
 * in Effect.effectList. layoutPath builds one vector of points per target: a jagged line stepping
 * toward the target, the target's own position, and short side branches. Each point stores in
 * level the index of the point it joins to. draw walks those vectors and draws one line per linked
 * pair. update rebuilds the layout on odd frames, in chained mode hops the origin along the
 * targets, and removes the effect after a few rebuilds.
 */
package app.game;

public final class ParticleTrail extends Effect {

    /**
     * Caps how many lines draw may draw in one call in chained animated mode; it grows by 7 each
     * time the cap is hit and goes back to 7 when the effect is removed.
     */
    private int maxPoints;
    private int phase;
    private int age;
    /**
     * Start point of the path; null makes update hand the effect to Effect.pendingEffects instead
     * of running.
     */
    private MapObject currentNode;
    /**
     * Targets still to reach, in layout order. It is the same vector the caller passed to spawn,
     * and update removes elements from it.
     */
    private SyncVector queue;
    private long lastStepTime;
    private boolean animated;
    private boolean chained;
    private int drawCount;
    /**
     * colors[0] is the core line color; colors[1] is the edge color, replaced by the color passed
     * to spawn.
     */
    private int[] colors = new int[]{0xFCFCFD, 0xAAB7FC};
    /**
     * One point vector per target, parallel to queue by index.
     */
    private SyncVector[] segments;

    public ParticleTrail() {
        queue = new SyncVector();
        lastStepTime = 0L;
        chained = false;
        animated = true;
        age = 0;
        phase = 0;
        drawCount = 0;
        maxPoints = 7;
    }

    @Override
    public final void update() {
        if (currentNode == null) {
            // Without an origin nothing can be laid out, so the effect is queued elsewhere and
            // skipped this frame.
            Effect.pendingEffects.addElement(this);
            return;
        }
        try {
            // Work is done only on odd frame counts, so the path is rebuilt every second frame.
            if (GameState.frameCounter % 2 != 1) {
                return;
            }
            // Resetting level and targetId clears the links and the pick marks left by the last
            // layout, so layoutPath starts clean.
            currentNode.level = -1;
            currentNode.targetId = -1;
            int i = 0;
            while (i < queue.size()) {
                MapObject node =
                        (MapObject) queue.elementAt(i);
                node.targetId = -1;
                node.level = -1;
                i++;
            }
            // millis / 10 is in hundredths of a second, so a difference over 30 means more than
            // 300 ms. Each hop makes the first queued target the new origin and removes it, so the
            // bolt walks along the chain while at least two targets remain.
            if (chained && animated && queue.size() > 1
                    && System.currentTimeMillis() / 10L
                    - lastStepTime > 30L) {
                lastStepTime = System.currentTimeMillis() / 10L;
                currentNode = (MapObject) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            layoutPath(queue, currentNode, chained);
            // age is checked before it is incremented, so removal happens on the rebuild where age
            // is 4, which is the fifth odd frame.
            if (age > 3) {
                maxPoints = 7;
                Effect.effectList.removeElement(this);
            }
            age++;
        } catch (Exception e) {
        }
    }

    // Builds jagged segments from the origin to each node, plus short side branches.
    private void layoutPath(SyncVector nodes,
                            MapObject origin, boolean chained) {
        if (nodes.size() == 0) {
            return;
        }
        this.chained = chained;
        SyncVector sorted;
        // When not chained, targets are sorted in place by ascending x with a selection-style
        // swap, so the caller's vector is reordered too.
        if (!chained) {
            sorted = nodes;
            int n = nodes.size();
            for (int i = 0; i < n - 1; i++) {
                MapObject best =
                        (MapObject) sorted.elementAt(i);
                int j = i + 1;
                while (j < n) {
                    MapObject cur =
                            (MapObject) sorted.elementAt(j);
                    if (best.x > cur.x) {
                        sorted.setElementAt(best, j);
                        sorted.setElementAt(cur, i);
                        best = cur;
                    }
                    j++;
                }
            }
        } else {
            sorted = nodes;
        }
        queue = sorted;
        currentNode = origin;
        segments = new SyncVector[sorted.size()];
        int i = 0;
        while (i < segments.length) {
            segments[i] = new SyncVector();
            i++;
        }
        // The origin goes only into segments[0], so only the first target's line connects back to
        // the origin point.
        currentNode.level = -1;
        segments[0].addElement(currentNode);
        int currentIdx = -1;
        i = 0;
        while (i < sorted.size()) {
            int fromX = currentNode.x;
            int fromY = currentNode.y;
            // In chained mode each leg starts at the previous target rather than at the origin.
            if (chained && currentIdx != -1) {
                MapObject cur =
                        (MapObject) sorted.elementAt(currentIdx);
                fromX = cur.x;
                fromY = cur.y;
            }
            if (chained) {
                currentIdx++;
            } else {
                // When not chained, a random target still marked -1 is picked and marked with
                // targetId 0, so each target is chosen once. The -1 marks come from update or from
                // the reset at the end of the previous layout.
                int availCount = 0;
                int n = sorted.size();
                for (int k = 0; k < n; k++) {
                    if (((MapObject)
                            sorted.elementAt(k)).targetId == -1) {
                        availCount++;
                    }
                }
                if (availCount == 0) {
                    currentIdx = -1;
                } else {
                    int rnd = TrigMath.randomInt(availCount);
                    int cnt = 0;
                    int k = 0;
                    currentIdx = -1;
                    while (k < sorted.size()) {
                        MapObject n2 =
                                (MapObject) sorted.elementAt(k);
                        if (n2.targetId == -1) {
                            if (rnd == cnt) {
                                n2.targetId = 0;
                                currentIdx = k;
                                break;
                            }
                            cnt++;
                        }
                        k++;
                    }
                }
            }
            // New points are numbered from the last index already in this vector, so each point's
            // third argument is the index of the point before it. In a vector that starts empty
            // the first point gets -1, and draw skips it.
            int segIdx = segments[currentIdx].size() - 1;
            MapObject dest =
                    (MapObject) sorted.elementAt(currentIdx);
            int targetDist =
                    TrigMath.distance(fromX, fromY,
                            dest.x, dest.y);
            int baseAngle = TrigMath.atan2(
                    dest.x - fromX, -(dest.y - fromY));
            boolean first = true;
            // Point count lies at step * count from the leg's start. Its angle is baseAngle
            // jittered by randomInt(10) - 5, except the first point, which sits at the start
            // itself. The >> 10 treats sin and cos as fixed-point values scaled by 1024.
            int step = TrigMath.randomInt(15) + 10;
            int count = 0;
            while (true) {
                int angle = first ? 0
                        : baseAngle - 5
                        + TrigMath.randomInt(10);
                angle = TrigMath.normalizeAngle(angle);
                int sx = step * count
                        * TrigMath.sin(angle) >> 10;
                int sy = -(step * count
                        * TrigMath.cos(angle)) >> 10;
                MapObject seg = new MapObject(
                        fromX + sx, fromY + sy, segIdx++);
                segments[currentIdx].addElement(seg);
                first = false;
                int segDist = TrigMath.distance(
                        fromX, fromY,
                        fromX + sx, fromY + sy);
                // The leg stops once a point is within 20 px of the target. With step 20 and a
                // target 90 px away, points fall at 0, 20, 40, 60 and 80, and 80 ≥ 70 ends the
                // leg.
                if (segDist >= targetDist - 20) {
                    break;
                }
                count++;
            }
            i++;
        }
        i = 0;
        while (i < segments.length) {
            // len is taken before the target copy and the branches are added, so branches grow
            // only from the original line points after the first.
            int len = segments[i].size();
            MapObject origin2 =
                    (MapObject) sorted.elementAt(i);
            // The target itself links to the last line point. A copy of it is appended with the
            // same link, so the line reaches the target inside this vector.
            origin2.level =
                    (byte) (segments[i].size() - 1);
            origin2.targetId = -1;
            MapObject copy =
                    new MapObject(origin2.x, origin2.y,
                            origin2.level);
            copy.targetId = -1;
            segments[i].addElement(copy);
            int idx = 1;
            while (idx < len) {
                MapObject prev =
                        (MapObject)
                                segments[i].elementAt(idx);
                // Each line point gets 0 or 1 branch, 5..14 px long, at 180..359 units from up.
                // Branches are marked targetId 0, so draw gives them only the single core line.
                int branches = TrigMath.randomInt(2);
                int branch = 0;
                while (branch < branches) {
                    int angle = 180
                            + TrigMath.randomInt(180);
                    int len2 = 5
                            + TrigMath.randomInt(10);
                    int ox = len2
                            * TrigMath.sin(
                            TrigMath.normalizeAngle(angle))
                            >> 10;
                    int oy = -(len2
                            * TrigMath.cos(
                            TrigMath.normalizeAngle(angle)))
                            >> 10;
                    MapObject seg = new MapObject(
                            prev.x + ox, prev.y + oy, idx);
                    seg.targetId = 0;
                    segments[i].addElement(seg);
                    branch++;
                }
                idx++;
            }
            i++;
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        // phase cycles through 0..11 on every call.
        drawCount = 0;
        phase++;
        if (phase >= 12) {
            phase = 0;
        }
        if (segments == null) {
            return;
        }
        int s = 0;
        while (s < segments.length) {
            int i = 0;
            while (i < segments[s].size()) {
                MapObject seg =
                        (MapObject) segments[s].elementAt(i);
                // Points whose level is negative or out of range start a line and are not drawn to
                // anything.
                if (seg.level >= 0
                        && seg.level < segments[s].size()) {
                    MapObject other =
                            (MapObject) segments[s]
                                    .elementAt(seg.level);
                    // A line is drawn only if both ends lie in the field area; targetId -1 points
                    // also get the edge color one pixel to the left, and in chained animated mode
                    // one pixel to the right as well.
                    if (GameState.isInFieldArea(seg.x, seg.y)
                            && GameState.isInFieldArea(other.x, other.y)) {
                        g.setColor(colors[0]);
                        g.drawLine(seg.x, seg.y, other.x, other.y);
                        if (seg.targetId == -1) {
                            g.setColor(colors[1]);
                            g.drawLine(seg.x - 1, seg.y, other.x - 1, other.y);
                            if (chained && animated) {
                                g.drawLine(seg.x + 1, seg.y,
                                        other.x + 1, other.y);
                            }
                        }
                    }
                    // Leaving as soon as the cap is reached, and raising it by 7, reveals the bolt
                    // a few more lines on each call.
                    if (chained && animated) {
                        drawCount++;
                        if (drawCount >= maxPoints) {
                            maxPoints += 7;
                            return;
                        }
                    }
                }
                i++;
            }
            // Each fully drawn target's flags field cycles 0..11; an early return above skips this
            // for the remaining targets.
            MapObject tip =
                    (MapObject) queue.elementAt(s);
            tip.flags++;
            if (tip.flags >= 12) {
                tip.flags = 0;
            }
            s++;
        }
    }

    public static void spawn(SyncVector targets, MapObject origin,
                             boolean flag, int color) {
        ParticleTrail effect = new ParticleTrail();
        effect.colors[1] = color;
        // Targets 100 px or more away horizontally, or 50 px or more vertically, are removed in
        // place; i-- keeps the index on the element that slid into the gap. Null entries are kept.
        for (int i = 0; i < targets.size(); i++) {
            MapObject node =
                    (MapObject) targets.elementAt(i);
            if (node != null) {
                if (TrigMath.abs(node.x - origin.x) >= 100
                        || TrigMath.abs(node.y - origin.y) >= 50) {
                    targets.removeElementAt(i);
                    i--;
                }
            }
        }
        effect.layoutPath(targets, origin, true);
        Effect.effectList.addElement(effect);
    }
}
