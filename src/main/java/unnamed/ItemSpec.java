/*
 * Holds the data for one menu entry. The constructor picks a fixed image id from the entry type
 * and stores the other arguments as given.
 */
package unnamed;

public final class ItemSpec {
    public int index;
    public int extent;
    public String label;
    public int imageId;
    public int flags;
    /**
     * The constructor never sets this field, so it starts at 0 until some other code assigns it.
     */
    public int count;
    public boolean selectable;

    /**
     * Types 0 to 6 each map to their own image id. Any other type leaves imageId at 0.
     */
    public ItemSpec(int type, int extent, int index, String label, int flags, boolean selectable) {
        switch(type) {
        case 0:
            this.imageId = 647;
            break;
        case 1:
            this.imageId = 1182;
            break;
        case 2:
            this.imageId = 1181;
            break;
        case 3:
            this.imageId = 643;
            break;
        case 4:
            this.imageId = 645;
            break;
        case 5:
            this.imageId = 676;
            break;
        case 6:
            this.imageId = 1119;
        }

        this.extent = extent;
        this.index = index;
        this.label = label;
        this.flags = flags;
        this.selectable = selectable;
    }
}
