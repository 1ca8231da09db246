/*
 * Describes one spawn: a template looked up by id, an x position, a delay and a speed.
 */
package unnamed;

public final class SpawnEntry
{

    public SpawnEntry(byte templateId, int posX, int delay, short speed)
    {
        // templates must be filled before construction, because templateId indexes it directly.
        template = templates[templateId];
        this.posX = posX;
        // Integer division truncates, so a delay of 2500 gives 2 seconds.
        delaySeconds = delay / 1000;
        this.speed = speed;
    }

    public SpawnTemplate template;
    public int posX;
    public int delaySeconds;
    public short speed;
    public static SpawnTemplate templates[];
}
