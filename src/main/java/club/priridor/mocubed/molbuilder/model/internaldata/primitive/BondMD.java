/*
 * Bond between two atoms with a radius and a bondType code, SINGLE by default; MoleculeMD matches
 * atom1 and atom2 by reference, in either order.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.primitive;

/**
 * 化学键呀
 * */
public class BondMD extends Primitive {
	//<p>两个原子</p>
	public AtomMD atom1;
	public AtomMD atom2;
	// 键的半径
	public int radius;
	// 键的类型
	public int bondType = SINGLE;

	//----------------------------------------------------
	public static int SINGLE = 1;
	public static int DOUBLE = 2;
	public static int TRIPLE = 3;
	public static int AROMATIC = 4;
	public static int HYDROGEN = 5;
}
