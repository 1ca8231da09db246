/*
 * Holds the data for one menu entry. The constructor maps a category number to an image id and
 * copies the other arguments into public fields.
 */
package app.game;

public final class MenuEntry {
    public int slot;
    public int index;
    public String label;
    public int extra;
    public int imageId;
    public int level;
    public boolean enabled;

    public MenuEntry(int category, int slotIndex, int index, String label, int level, boolean enabled) {
        // Categories outside 0 to 6 leave imageId at 0. The extra field is not set by this
        // constructor, so it stays 0 until a caller assigns it.
        switch (category) {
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
                break;
        }
        this.slot = slotIndex;
        this.index = index;
        this.label = label;
        this.level = level;
        this.enabled = enabled;
    }
}
