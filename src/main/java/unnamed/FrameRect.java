/*
 * Plain data record for one frame: a source rectangle, a drawing offset, an anchor point, flags
 * and a clip rectangle, all ints with no behaviour.
 */
package unnamed;

public final class FrameRect {
    public int srcX;          
    public int srcY;          
    public int srcWidth;      
    public int srcHeight;     
    public int offsetX;       
    public int offsetY;       
    public int anchorX;       
    public int anchorY;       
    public int flags;
    public int clipX;      
    public int clipY;      
    public int clipWidth;  
    public int clipHeight; 
}
