/*
 * Holds one compile-time boolean switch, ENABLED, fixed at true.
 */
package BranoNia;

public class Flags {

    public static final boolean ENABLED = true;

}
