/*
 * Holds one custom permission name as a constant string.
 */
package proj.dray.com.dray;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "proj.dray.com.dray.permission.C2D_MESSAGE";
  }
}
