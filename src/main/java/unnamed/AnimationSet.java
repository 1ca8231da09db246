/*
 * Holds one table of sprite offsets sized by a type code.
 */
package unnamed;

public final class AnimationSet
{
    public Offset[] slots;
    
    /**
     * Types 0 to 3 give 8, 18, 10 or 2 null slots; any other type leaves slots null.
     */
    public AnimationSet(int type)
    {
        if (type==0)
                slots=new Offset[8];
        if (type==1)
                slots=new Offset[18];
        if  (type==2)
                slots=new Offset[10];
        if (type==3)
            slots=new Offset[2];
    }    

}
