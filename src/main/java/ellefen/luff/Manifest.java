/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package ellefen.luff;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ellefen.luff.permission.C2D_MESSAGE";
    }
}
