/*
 * Plain holder of a spawn's level, type and hit points, reached through SpawnEntry.templates.
 */
package unnamed;

public final class SpawnTemplate
{

    public SpawnTemplate()
    {
    }

    public byte level;
    public byte type;
    public int hp;
}
