/*
 * Plain data holder; its constructor copies the arguments into public fields and stamps createdAt
 * with the current time in milliseconds. The first string argument goes into name, and the
 * parameter called name goes into text.
 */
package app.game;

public final class SavedRecord
{
  public int level = -1;
  public short width;
  public short height;
  public int slot = -1;
  public int id = -1;
  public String name = "";
  public String text = "";
  public byte type;
  public SyncVector entries = new SyncVector();
  public long createdAt;

  public SavedRecord(String s, byte typeId, short w, short h, int objectId, String name, SyncVector vector, int i, int level)
  {
    this.name = s;
    width = w;
    height = h;
    id = objectId;
    this.text = name;
    this.entries = vector;
    slot = i;
    this.level = level;
    createdAt = System.currentTimeMillis();
    type = typeId;
  }
}
