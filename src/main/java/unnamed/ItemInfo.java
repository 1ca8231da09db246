/*
 * Plain data record pairing an integer kind with a name; ItemRef uses kind to choose how the value
 * is formatted into the name.
 */
package unnamed;

public final class ItemInfo {
    public int kind;     
    public String name;
}
