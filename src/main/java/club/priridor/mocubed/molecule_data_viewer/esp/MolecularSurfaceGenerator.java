/*
 * Builds a 3D grid of values over the atoms of the current molecule, for later contouring into a
 * molecular surface. perform first scans every atom's position in the timestep to find a bounding
 * box and the largest radius, then pads that box. It then samples each grid point against every
 * atom through fxnBlending and keeps the largest value. The blending and optimalIsovalue fields
 * are set at the start of perform and read by fxnBlending, so fxnBlending gives meaningful results
 * only after perform has begun. The radius table is static and is filled by the constructor.
 */
package club.priridor.mocubed.molecule_data_viewer.esp;

import club.priridor.mocubed.molecule_data_viewer.QChemViewer;
import club.priridor.mocubed.molecule_data_viewer.model.datacube.Datagrid;
import club.priridor.mocubed.molecule_data_viewer.model.math.Point3fModel;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;

public class MolecularSurfaceGenerator {

	/**
	 * blending is the half-width of the smooth band in fxnBlending. optimalIsovalue is copied onto
	 * the returned grid.
	 */
	double blending, optimalIsovalue;
	float resolution;
	float boxExtension;
	public QChemViewer cnt;
	/**
	 * Indexed directly by atomic number, so valid indices are 0 to 119. Every instance shares this
	 * table, and each constructor call refills it.
	 */
	static float[] atomVanDerWaalRadius = new float[120];

	public MolecularSurfaceGenerator(QChemViewer cnt) {
		this.cnt = cnt;
		setVanDerWaalRadius();
	}


	/**
	 * Straight-line distance, with the differences and squares taken in float.
	 */
	public static float distance(Point3D a, Point3D b) {
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		float dz = a.z - b.z;

		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	private static void setVanDerWaalRadius() {
		// 初始化，给默认 vdW 半径为 2.0 Å
		for (int i = 0; i < atomVanDerWaalRadius.length; i++) {
			// Every entry starts at 2.0, and the lines below override only a few elements.
			atomVanDerWaalRadius[i] = 2.0f;
		}

		// 对常见元素赋予己特定的 vdW 半径
		atomVanDerWaalRadius[1] = 1.2f;   // H（氢）
		atomVanDerWaalRadius[6] = 1.7f;   // C（碳）
		atomVanDerWaalRadius[7] = 1.55f;  // N（氮）
		atomVanDerWaalRadius[8] = 1.52f;  // O（氧）
		atomVanDerWaalRadius[11] = 2.27f; // Na（钠）
		atomVanDerWaalRadius[15] = 1.8f;  // P（磷）
		atomVanDerWaalRadius[16] = 1.8f;  // S（硫）
		atomVanDerWaalRadius[17] = 1.75f; // Cl（氯）
	}


	/**
	 * An atomic number outside 0..119 throws ArrayIndexOutOfBoundsException.
	 */
	public static float getVanDerWaalRadius(int atomicNumber) {
		return atomVanDerWaalRadius[atomicNumber];
	}


	/**
	 * Returns a grid whose values run from 0 to 1000. Points deep inside an atom's scaled radius
	 * get 1000, and points beyond every atom's band get 0.
	 */
	public Datagrid perform(Timestep t, boolean reductionRequired) {
		try {
			if (reductionRequired) {
				resolution = 0.1f;
			} else {
				resolution = 0.333f;
			}
			blending = 0.25;
			optimalIsovalue = 500.0;
		}catch (Exception e){}

		float x, y, z;
		Point3fModel min = new Point3fModel(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
		Point3fModel max = new Point3fModel(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
		float atomRadius, maxRadius = 0f;

		// Each atom must have an entry in t.hmAtomPosition. Otherwise p is null and reading p.x
		// fails.
		for (int i = 0; i < cnt.getMolecularSS().vAtom.size(); i++) {
			Atom a = cnt.getMolecularSS().vAtom.get(i);
			Point3D p = t.hmAtomPosition.get(a);

			atomRadius = getVanDerWaalRadius(a.atomicNumber);
			if (atomRadius > maxRadius){
				maxRadius = atomRadius;
			}

			x = p.x;
			y = p.y;
			z = p.z;

			if (x < min.x) min.x = x;
			if (y < min.y) min.y = y;
			if (z < min.z) min.z = z;

			if (x > max.x) max.x = x;
			if (y > max.y) max.y = y;
			if (z > max.z) max.z = z;
		}

		// The padding is the largest radius plus 2. For a molecule of only C and H, that is 1.7 +
		// 2 = 3.7. The outer edge of the blend band is 1.7 × 1.2 + 0.25 = 2.29, so it stays inside
		// the box.
		min.x = min.x - maxRadius - 2f;
		min.y = min.y - maxRadius - 2f;
		min.z = min.z - maxRadius - 2f;

		max.x = max.x + maxRadius + 2f;
		max.y = max.y + maxRadius + 2f;
		max.z = max.z + maxRadius + 2f;

		Datagrid dg = new Datagrid();  // 创建存储网格数据的对象。
		dg.optimalIsovalue = optimalIsovalue;

		dg.startX = min.x;
		dg.startY = min.y;
		dg.startZ = min.z;

		dg.endX = max.x;
		dg.endY = max.y;
		dg.endZ = max.z;

		// Point counts are truncated. For example, an extent of 10.4 at resolution 0.333 gives 31
		// points, so the last sample can fall short of endX. Each axis steps only along its own
		// direction.
		dg.uPts = (int)((max.x - min.x) / resolution);
		dg.uDx = resolution;
		dg.uDy = 0.0f;
		dg.uDz = 0.0f;

		dg.vPts = (int)((max.y - min.y) / resolution);
		dg.vDx = 0.0f;
		dg.vDy = resolution;
		dg.vDz = 0.0f;

		dg.wPts = (int)((max.z - min.z) / resolution);
		dg.wDx = 0.0f;
		dg.wDy = 0.0f;
		dg.wDz = resolution;

		int uPts = dg.uPts;
		int vPts = dg.vPts;
		int wPts = dg.wPts;

		// Java zero-fills new arrays, so the running maximum below starts at 0.
		dg.data = new double[uPts][vPts][wPts];  // 数据存储三维数组

		Point3D p0 = new Point3D();
		Point3D p1;

		float val;

		for (int x_index = 0; x_index < dg.uPts; ++x_index) {
			for (int y_index = 0; y_index < dg.vPts; ++y_index) {
				for (int z_index = 0; z_index < dg.wPts; ++z_index) {
					p0.z = (float) dg.startZ + resolution * z_index;
					p0.y = (float) dg.startY + resolution * y_index;
					p0.x = (float) dg.startX + resolution * x_index;
					// The cost is uPts × vPts × wPts × number of atoms, because every point visits
					// every atom.
					for (int i = 0; i < cnt.getMolecularSS().vAtom.size(); i++) {
						Atom a = cnt.getMolecularSS().vAtom.get(i);
						// Each atom's van der Waals radius is scaled by 1.2 before blending.
						p1 = t.hmAtomPosition.get(a);
						// 使用 blending 函数计算当前原子的影响值 val，将值根据距离远近进行混合。
						val = (float)fxnBlending(getVanDerWaalRadius(a.atomicNumber) * 1.2f, distance(p1, p0));

						// 若当前的影响值大于已存储的值，则取较大的值作为最终值。
						if (dg.data[x_index][y_index][z_index] < val) {
							// Taking the maximum over all atoms merges the overlapping atom
							// spheres into one field.
							dg.data[x_index][y_index][z_index] = val;// 通过val值大小来划分区域
						}
					}
				}
			}
		}
		return dg;
	}

	// blending 函数用于根据距离计算到达原子中心的分量，作用类似于影响因子。
	public double fxnBlending(double r, double d) {
		// Worked example for carbon: r = 1.7 × 1.2 = 2.04 and blending = 0.25. A distance up to
		// 1.79 gives 1000, and a distance of 2.29 or more gives 0. At d = 2.04, sin(π) = 0, so the
		// result is 500, which equals optimalIsovalue, so the 500 contour lies at distance r.
		double res = 0;
		if (d <= r - blending) {
			res = 1.0;
		} else if (r - blending < d && d < r + blending) {
			// At d = r − blending the sine argument is π/2, which gives 1. At d = r + blending it
			// is 3π/2, which gives 0. The ramp therefore joins both outer cases without a jump.
			res = (Math.sin((d - r) * (Math.PI / 2.0) / blending + Math.PI) + 1.0) / 2.0;
		}
		// Scales the 0..1 weight to the 0..1000 range.
		res *= 1000.0;

		return res;
	}
}
