/*
 * MoleculeMD finds an atom's half-bonds by comparing atom by reference; bondType 1 equals
 * BondMD.SINGLE.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.primitive;

import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;

/**
 * 半键：从某个原子出发、带方向的键
 * */
public class HalfbondMD extends Primitive {
	public AtomMD atom;
	public Vector3fModel direction;
	//默认是单键
	public int bondType = 1;
}
