package club.priridor.mocubed.molbuilder.operation.selection;

/**
 * A point in the Cartesian plane consisting of two {@code float} coordinates along the <i>x</i>-axis and <i>y</i>-axis.
 * */
public class Point2f {
	/**
	 * Public mutable fields; both are 0 until assigned.
	 */
	public float x;
	public float y;
}
