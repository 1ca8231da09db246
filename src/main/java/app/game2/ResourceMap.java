/*
 * Hashtable with String-keyed get and put wrappers; each method it declares, including clear and
 * remove, is synchronized on the map.
 */
package app.game2;

import java.util.Hashtable;

public final class ResourceMap extends Hashtable {

    public final synchronized Object getByKey(String key) {
        return super.get(key);
    }

    @Override
    public final synchronized void clear() {
        super.clear();
    }

    @Override
    public final synchronized Object remove(Object key) {
        return super.remove(key);
    }

    public final synchronized Object putByKey(String key, Object image) {
        return super.put(key, image);
    }

}
