/*
 * Declares an empty Trailer type with no fields or methods.
 */
package proj.dray.com.dray.models;

public class Trailer {
}
