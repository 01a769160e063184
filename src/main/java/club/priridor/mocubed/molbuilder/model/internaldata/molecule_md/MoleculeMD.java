package club.priridor.mocubed.molbuilder.model.internaldata.molecule_md;

import club.priridor.mocubed.molbuilder.JUtil.Matrix3f;
import club.priridor.mocubed.molbuilder.JUtil.Point3fModel;
import club.priridor.mocubed.molbuilder.JUtil.Point3fi;
import club.priridor.mocubed.molbuilder.MolBuilder;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Matrix16f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3fModel;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.AtomMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;
import club.priridor.mocubed.molbuilder.model.internaldata.primitive.HalfbondMD;
import club.priridor.mocubed.molbuilder.operation.graph.GraphOperation;

import java.util.Vector;

/**
 * 分子类，构造一个分子的各项信息
 * 子类可重写updateMatrix(Matrix16f)方法
 * */
public class MoleculeMD {
	public String name = "";		//分子名
	//偏移量
	public float dx = (float) 0.0;
	public float dy = (float) 0.0;
	public float dz = (float) 0.0;
	public Vector<AtomMD> vAtom = new Vector<AtomMD>();
	public Vector<BondMD> vBond = new Vector<BondMD>();
	public Vector<HalfbondMD> vHalfbond = new Vector<HalfbondMD>();
	//各种渲染指令类型
	public static int BALL_AND_STICK = 1;
	public static int STICK = 2;
	public static int OVERLAP = 3;
	//默认是球棍模型
	public int renderInstruction = BALL_AND_STICK;

	//旋转以及缩放的矩阵
	public Matrix3f matRotate;
	public Matrix3f matZoom;
	public float zoomScale;
	//是否显示坐标轴
	public boolean showAxes = false;
	public Point3fi pO = new Point3fi();
    public Point3fi pX = new Point3fi();
    public Point3fi pY = new Point3fi();
    public Point3fi pZ = new Point3fi();

	//缩放百分比
	public float scalePercent;
	//平移向量
	public Point3fModel translateVector = new Point3fModel(0.5f,0.5f,0f);

	public MoleculeMD() {
		//各个矩阵等变换相关的属性置为默认
		matRotate = new Matrix3f();
		matRotate.setIdentity();
		matZoom = new Matrix3f();
		matZoom.setIdentity();
		zoomScale = MolBuilder.ZOOMSCALE;
	}
	public float getZoom() {
		return zoomScale;
	}
	public void setZoom(float zoom) {
		zoomScale = zoom;
	}
	/**
	 * Returns the live matrix, so changes made by the caller change this molecule's rotation.
	 */
	public Matrix3f getRotate() {
		return matRotate;
	}
	/**
	 * Resets the rotation to identity as a side effect before returning it.
	 */
	public Matrix3f getIdentity() {
		matRotate.setIdentity();
		return matRotate;
	}
	public void setRotate(Matrix3f m) {
		matRotate.set(m);
	}
	public Point3fModel getTranslateVector() {
		return translateVector;
	}
	public void setTranslateVector(Point3fModel t) {
		translateVector.setT(t);
	}
	/**
	 * Turns the axes on and places them at the mean position of the non-hydrogen atoms
	 * (atomicNumber 1 is left out). Each axis end is 2 units from that origin. For example,
	 * non-hydrogen atoms at x=1 and x=3 give an origin x of 2 and an X end x of 4.
	 */
	public void calculateAxes(){
        showAxes = true;
        Point3fi sumPoint = new Point3fi();
        sumPoint.x = 0;
        sumPoint.y = 0;
        sumPoint.z = 0;
        int count = 0;
        for (int i = 0; i <vAtom.size() ; i++) {
              if( vAtom.get(i).atomicNumber != 1){
              	   count++;
                   sumPoint.x += vAtom.get(i).pt.x;
                   sumPoint.y += vAtom.get(i).pt.y;
                   sumPoint.z += vAtom.get(i).pt.z;
              }
        }
        // With no atoms, or only hydrogens, count stays 0, so the division is skipped and the
        // origin stays at (0,0,0).
        if (count > 0) {
        sumPoint.x = sumPoint.x/ count;
        sumPoint.y = sumPoint.y/ count;
        sumPoint.z = sumPoint.z/ count;   //通过求所有非氢原子坐标的x,y,z平均值,可以得到分子坐标的近似值.
        }
        this.pO.set(sumPoint.x,sumPoint.y,sumPoint.z);
        this.pY.set(pO.x,pO.y+2,pO.z); //Y轴端点
        this.pX.set(pO.x+2,pO.y,pO.z);    //X轴端点
        this.pZ.set(pO.x,pO.y,pO.z+2);   //Z轴端点
    }

	/**
	 *
	 * get the list of Bonds attached to a particular Atom
	 *
	 * @param a
	 *            the Atom
	 * @return a Vector of Bonds
	 */
	public Vector<BondMD> getBondsAttachedToAtom(AtomMD a) {
		// Atoms are compared by reference. The result is a new Vector, and it is empty when
		// nothing matches.
		Vector<BondMD> v = new Vector<BondMD>();
		for (int i = 0; i < vBond.size(); i++) {
			BondMD b = vBond.get(i);
			if (b.atom1 == a || b.atom2 == a) {
				v.add(b);
			}
		}
		return v;
	}

	/**
	 * get the list of half-bonds attached to a particular Atom
	 *
	 * @param a
	 *            the Atom
	 * @return a Vector of half-bonds
	 */
	public Vector<HalfbondMD> getHalfbondsAttachedToAtom(AtomMD a) {
		Vector<HalfbondMD> v = new Vector<HalfbondMD>();
		for (int i = 0; i < vHalfbond.size(); i++) {
			HalfbondMD h = vHalfbond.get(i);
			if (h.atom == a) {
				v.add(h);
			}
		}
		return v;
	}

	/**
	 *
	 * get the pointer to the Bond shared by these two Atoms,
	 * if one exists, or null if not.
	 *
	 * @param a1
	 *            first Atom
	 * @param a2
	 *            second Atom
	 * @return a pointer to the shared Bond, or null
	 */
	public BondMD getSharedBond(AtomMD a1, AtomMD a2) {
		// Either atom order matches. The first matching bond in vBond order wins.
		for (int i = 0; i < vBond.size(); i++) {
			BondMD b = vBond.get(i);
			if (b.atom1 == a1 && b.atom2 == a2) {
				return b;
			}
			if (b.atom1 == a2 && b.atom2 == a1) {
				return b;
			}
		}
		return null;
	}


	/**
	 * get the Atom of the Bond that is not the specified one
	 *
	 * @param b
	 *            the Bond to examine
	 * @param a
	 *            the Atom not to find
	 * @return the other Atom
	 */
	public static AtomMD getOtherAtom(BondMD b, AtomMD a) {
		// If a is on neither end, this returns atom1, not null.
		if (b.atom1 == a) {
			return b.atom2;
		} else {
			return b.atom1;
		}
	}

	/**
	 * get the Atom shared by these two Bonds, or null
	 *
	 * @param b1
	 *            the first Bond
	 * @param b2
	 *            the second Bond
	 * @return the shared Atom, or null
	 */
	public static AtomMD getSharedAtom(BondMD b1, BondMD b2) {
		// Ends are checked in a fixed order. If both ends are shared, as when b1 == b2, b1.atom1
		// is returned.
		if (b1.atom1 == b2.atom1) {
			return b1.atom1;
		}
		if (b1.atom1 == b2.atom2) {
			return b1.atom1;
		}
		if (b1.atom2 == b2.atom1) {
			return b1.atom2;
		}
		if (b1.atom2 == b2.atom2) {
			return b1.atom2;
		}
		return null;
	}

	/**
	 *
	 * determine whether a particular Bond is in a ring or not
	 *
	 * @param b
	 *            the Bond to examine
	 * @return true if the Bond is in a ring
	 */
	public boolean isInCycle(BondMD b) {
		//要操作的图以及该图对应的关联矩阵（关联矩阵行是各个原子行，列是各个Bond列）
		boolean[][]incidenceMatrix = GraphOperation.getIncidenceMatrix(this);
		//图中所有的点和线都置为未访问状态
		GraphOperation.deoperateAtomsAndBonds(this);
		// The operate flags must be cleared first, because the search treats a set flag as
		// visited. The walk starts at atom1 and uses b as the predecessor so b is not taken on the
		// first step. Reaching b again by another path means b closes a ring.
		return isBondInCycle(b.atom1, b, incidenceMatrix, b);
	}

	/**
	 *
	 * private worker routine for isInCycle to determine whether a particular
	 * Bond is in a ring or not
	 *
	 * @param currentAtom
	 *            the current Atom, being searched
	 * @param immediatePredecessor
	 *            the immediate predecessor Bond to the current Atom
	 * @param am
	 *            the incidence matrix to hand
	 * @param b
	 *            the Bond to find
	 * @return true if the Bond is in a ring
	 */
	private boolean isBondInCycle(AtomMD currentAtom, BondMD immediatePredecessor, boolean[][] am, BondMD b) {
		// Each atom is expanded at most once. This stops endless loops around rings, but recursion
		// depth still grows with chain length.
		if (currentAtom.operate) {
			return false;
		}
		currentAtom.operate = true;
		// The row index is the atom's position in vAtom. Columns follow vBond order.
		int a = vAtom.indexOf(currentAtom);
		for (int j = 0; j < vBond.size(); j++) {
			if (am[a][j]) {
				BondMD bond = vBond.get(j);
				// The bond just crossed is skipped, so walking straight back does not count as a
				// ring.
				if (bond == immediatePredecessor) {
					continue;
				}
				if (bond == b) {
					return true;
				}
				if (isBondInCycle(bond.atom1, bond, am, b)) {
					return true;
				}
				// Both ends are tried. The end already visited returns false at once.
				if (isBondInCycle(bond.atom2, bond, am, b)) {
					return true;
				}
			}
		}
		return false;
	}
	// 传入三个原子，计算以第二个原子为顶点的键角（单位：度）。
	 public float getBondAngle(AtomMD a1, AtomMD a2,AtomMD a3) {
		Point3f ptc1 = a1.pt;
		Point3f ptc2 = a2.pt;
		Point3f ptc3 = a3.pt;
		// Both vectors point away from a2. The radians are turned into degrees, so π/2 gives 90.
		Vector3fModel v1 = Vector3fModel.sub(ptc1,ptc2);
		Vector3fModel v2 = Vector3fModel.sub(ptc3,ptc2);
		 float degen = Vector3fModel.angleBetweenVectors(v1,v2);
		 degen = degen*((float)180/(float)Math.PI);
		return degen;
	 }
	//计算四个原子构成的二面角（单位：度），以第二、第三个原子连线为旋转轴。
	public float getDihedralAngle(AtomMD dihedralAtom1,AtomMD dihedralAtom2,AtomMD dihedralAtom3,AtomMD dihedralAtom4){
		Point3f ptc1 = dihedralAtom1.pt;
		Point3f ptc2 = dihedralAtom2.pt;
		//第二个原子指向第一个原子的向量
		Vector3fModel v1 = Vector3fModel.sub(ptc1,ptc2);

		Point3f ptc3 = dihedralAtom3.pt;
		//旋转轴的向量（第三个原子指向第二个原子）
		Vector3fModel v2 = Vector3fModel.sub(ptc2,ptc3);

		Point3f ptc4 = dihedralAtom4.pt;
		//第三个原子指向第四个原子的向量
		Vector3fModel v3 = Vector3fModel.sub(ptc4,ptc3);

		//拿到投影到垂直于旋转轴的平面上的投影矩阵
		Matrix16f mat = Matrix16f.createMatrixForProjectionOntoPlane(v2);

		//第一个向量在该平面上的投影
		Vector3fModel vv1 = Matrix16f.multiply(mat, v1);
		//第二个向量在该平面上的投影
		Vector3fModel vv2 = Matrix16f.multiply(mat,v3);
		float degen = Vector3fModel.angleBetweenVectors(vv1,vv2);
		//根据叉积与旋转轴的方向确定角度的正负
		Vector3fModel cross = Vector3fModel.crossProduct(v3,v1);
		float cmLen = cross.length();
		float  near = Vector3fModel.add(cross,v2).length();
		if(near < cmLen){
			degen = -degen;
		}
		return  degen *((float) 180/(float)Math.PI);
	}
	//空实现，供子类重写
	public void updateMatrix(Matrix16f m) {}

}
