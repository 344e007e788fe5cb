/*
 * Holds layout resource ids as public static int fields that any code can read or overwrite. The
 * class is abstract and has only static members, so it cannot be instantiated directly and acts
 * purely as a holder of values.
 */
package resources2;

public abstract class LayoutIds {

    /**
     * These fields are not final, so they are not compile-time constants. Each read happens at run
     * time, a reassignment is seen by every later reader, and the fields cannot serve as switch
     * case labels.
     */
    public static int layout_7f0d01b0      = 2131558832;
    
    public static int layout_7f0d01b1      = 2131558833;
    
    public static int layout_7f0d01b2      = 2131558834;
    
    public static int layout_7f0d01b3      = 2131558835;
    
    public static int layout_7f0d01b4      = 2131558836;
    
    public static int layout_7f0d01b5      = 2131558837;
    
    public static int layout_7f0d01b6      = 2131558838;
    
    public static int layout_7f0d01d2      = 2131558866;
    
    public static int layout_7f0d01d3      = 2131558867;
    
    public static int layout_7f0d01d4      = 2131558868;
    
    public static int layout_7f0d01e2      = 2131558882;
    
    public static int layout_7f0d01eb      = 2131558891;
    
    public static int layout_7f0d01ec      = 2131558892;
    
    public static int layout_7f0d01ed      = 2131558893;
    
    public static int layout_7f0d01ee      = 2131558894;
    
    public static int layout_7f0d01ef      = 2131558895;
    
    public static int layout_7f0d01f0      = 2131558896;
    
    public static int layout_7f0d0203      = 2131558915;
    
    public static int layout_7f0d0205      = 2131558917;
    
    public static int layout_7f0d0212      = 2131558930;
    
    public static int layout_7f0d0213      = 2131558931;
    
    public static int layout_7f0d0215      = 2131558933;
    
    public static int layout_7f0d021c      = 2131558940;
    
    public static int layout_7f0d021d      = 2131558941;
    
    public static int layout_7f0d021e      = 2131558942;

}
