/*
 * Point with a weight; Actor reads a vertex's y as a frame duration.
 */
package unnamed;

public final class Vertex
{

    public Vertex()
    {
    }

    public int x;
    public int y;
    public int weight;
}
