/*
 * Plain holder pairing a numeric id with key and label strings.
 */
package unnamed;

public final class Record {
    public int id;
    public String key;
    public String label;
}
