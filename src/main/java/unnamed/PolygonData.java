/*
 * Holds an identified vertex array; Actor reads each vertex's y as a frame duration.
 */
package unnamed;

public final class PolygonData
{

    public PolygonData()
    {
    }

    public Vertex points[];
    public int id;
}
