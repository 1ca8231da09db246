/*
 * Bundles two SyncVectors as keys and values; the constructor replaces both defaults.
 */
package app.game;

public final class ListPair {
    public SyncVector keys = new SyncVector();
    public SyncVector values = new SyncVector();

    public ListPair(SyncVector keys, SyncVector values) {
        this.keys = keys;
        this.values = values;
    }
}
