/*
 * Integer codes for the kind of calculation run, with -1 marking an unrecognised kind.
 */
package club.priridor.mocubed.molbuilder.view.action;

public class RunType {
    public static int OPT = 1;
    public static int OPT_IR = 2;
    public static int SINGLE_POINT_ENERGY = 3;
    public static int UNKNOWN = -1;
}
