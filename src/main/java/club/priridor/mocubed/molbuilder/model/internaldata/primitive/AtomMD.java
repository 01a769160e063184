/*
 * Plain data holder for one atom, with public fields and no behavior; MoleculeMD reads pt for bond
 * and dihedral angles and skips atomicNumber 1 when averaging the axes origin, while uid and the
 * visited flag come from Primitive.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.primitive;

import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;

import java.util.Vector;

/**
 *   <p>
 *   原子类，里面有pt ============世界坐标值
 *   </p>
 * */
public class AtomMD extends Primitive {
	// 原子序数
	public int atomicNumber;
	// 原子显示的直径
	public int diameter;
	public int diameterHBond;
	// 世界坐标
	public Point3f pt = new Point3f();
	public Point3f pt1 = new Point3f();
	// 屏幕坐标
	public Point3i ptScreen = new Point3i();
	public Point3i ptScreen1 = new Point3i();
	// 偏移量
	public float dx = (float) 0.0;
	public float dy = (float) 0.0;
	public float dz = (float) 0.0;
	public float x = (float) 0.0;
	public float y = (float) 0.0;
	public float z = (float) 0.0;
	// 半键
	public Vector<Point3i> halfBond = new Vector<Point3i>();

}
