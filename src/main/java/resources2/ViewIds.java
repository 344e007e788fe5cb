/*
 * Holds view id values as public static, non-final int fields in an abstract class that has only
 * static members.
 */
package resources2;

public abstract class ViewIds {

    /**
     * Not final, so javac does not inline these values into callers. Every use reads the field at
     * run time, a later assignment changes what all readers see, and none of these fields can
     * appear as a switch case label.
     */
    public static int id_7f0a02b6      = 2131362486;
    
    public static int id_7f0a0438      = 2131362872;
    
    public static int id_7f0a0507      = 2131363079;
    
    public static int id_7f0a0531      = 2131363121;
    
    public static int id_7f0a0532      = 2131363122;
    
    public static int id_7f0a0533      = 2131363123;
    
    public static int id_7f0a0534      = 2131363124;
    
    public static int id_7f0a057f      = 2131363199;
    
    public static int id_7f0a0580      = 2131363200;
    
    public static int id_7f0a0581      = 2131363201;
    
    public static int id_7f0a0582      = 2131363202;
    
    public static int id_7f0a0583      = 2131363203;
    
    public static int id_7f0a0584      = 2131363204;
    
    public static int id_7f0a0585      = 2131363205;
    
    public static int id_7f0a0587      = 2131363207;
    
    public static int id_7f0a0588      = 2131363208;
    
    public static int id_7f0a0589      = 2131363209;
    
    public static int id_7f0a0594      = 2131363220;
    
    public static int id_7f0a0595      = 2131363221;
    
    public static int id_7f0a059c      = 2131363228;
    
    public static int id_7f0a05b6      = 2131363254;
    
    public static int id_7f0a05b7      = 2131363255;
    
    public static int id_7f0a05b8      = 2131363256;
    
    public static int id_7f0a05b9      = 2131363257;
    
    public static int id_7f0a05c5      = 2131363269;
    
    public static int id_7f0a05c7      = 2131363271;
    
    public static int id_7f0a05c8      = 2131363272;
    
    public static int id_7f0a05c9      = 2131363273;
    
    public static int id_7f0a05ca      = 2131363274;
    
    public static int id_7f0a05ce      = 2131363278;
    
    public static int id_7f0a05f2      = 2131363314;
    
    public static int id_7f0a05fa      = 2131363322;
    
    public static int id_7f0a05fb      = 2131363323;
    
    /**
     * From here the names fall back below the previous entry. Declaration order carries no
     * meaning, because each initializer is a standalone literal that refers to no other field, so
     * entries can be added, removed or reordered without changing any other value.
     */
    public static int id_7f0a0561      = 2131363169;
    
    public static int id_7f0a0562      = 2131363170;
    
    public static int id_7f0a0563      = 2131363171;
    
    public static int id_7f0a0565      = 2131363173;
    
    public static int id_7f0a0567      = 2131363175;
    
    public static int id_7f0a0568      = 2131363176;
    
    public static int id_7f0a0569      = 2131363177;
    
    public static int id_7f0a056a      = 2131363178;
    
    public static int id_7f0a056b      = 2131363179;
    
    public static int id_7f0a056c      = 2131363180;
    
    public static int id_7f0a056d      = 2131363181;
    
    public static int id_7f0a0577      = 2131363191;
    
    public static int id_7f0a0578      = 2131363192;
    
    public static int id_7f0a0579      = 2131363193;
    
    public static int id_7f0a057a      = 2131363194;
    
    public static int id_7f0a057b      = 2131363195;
    
    public static int id_7f0a057c      = 2131363196;
    
    public static int id_7f0a057d      = 2131363197;
    
    public static int id_7f0a057e      = 2131363198;
    
    public static int id_7f0a0605      = 2131363333;
    
    public static int id_7f0a0606      = 2131363334;
    
    public static int id_7f0a0607      = 2131363335;
    
    public static int id_7f0a0608      = 2131363336;
    
    public static int id_7f0a0609      = 2131363337;
    
    public static int id_7f0a060a      = 2131363338;
    
    public static int id_7f0a060b      = 2131363339;
    
    public static int id_7f0a060e      = 2131363342;
    
    public static int id_7f0a060f      = 2131363343;
    
    public static int id_7f0a0610      = 2131363344;
    
    public static int id_7f0a0615      = 2131363349;
    
    public static int id_7f0a0617      = 2131363351;
    
    public static int id_7f0a0618      = 2131363352;
    
    public static int id_7f0a0623      = 2131363363;
    
    public static int id_7f0a062b      = 2131363371;
    
    public static int id_7f0a062c      = 2131363372;
    
    public static int id_7f0a062d      = 2131363373;
    
    public static int id_7f0a062e      = 2131363374;
    
    public static int id_7f0a062f      = 2131363375;
    
    public static int id_7f0a0641      = 2131363393;
    
    public static int id_7f0a0643      = 2131363395;
    
    public static int id_7f0a0687      = 2131363463;
    
    public static int id_7f0a0688      = 2131363464;
    
    public static int id_7f0a06a6      = 2131363494;
    
    public static int id_7f0a06a7      = 2131363495;
    
    public static int id_7f0a06d5      = 2131363541;

}
