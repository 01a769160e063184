/*
 * Draws one molecule per frame through GData: atoms as depth-scaled spheres, bonds as one or more
 * cylinders or dashed segments chosen by bond type, an optional triangulated surface, and
 * protractor and dihedral overlays. Every world point is shifted by the centre from
 * caculateModelCenter and then projected with viewer.transformPt. That method also caches
 * currentTimestep, which drawAtom and drawBond require, so it (normally via loadMolecule) must run
 * before anything is drawn. On the first rendMolecule call scaleToFit zooms out until every atom
 * sits inside a screen margin. Static flags such as VIEWMODE, flagSurface and
 * PERMIT_TO_PLOT_SURFACE are shared by all instances and choose atom size and surface style.
 */
package club.priridor.mocubed.molecule_data_viewer.graphics.render;

import android.content.Context;
import android.util.Log;

import club.priridor.mocubed.molbuilder.JGraphics.GData;
import club.priridor.mocubed.molbuilder.JUtil.Point3fi;
import club.priridor.mocubed.molbuilder.JUtil.Point3i;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Point3f;
import club.priridor.mocubed.molbuilder.model.internaldata.math.Vector3f;
import club.priridor.mocubed.molecule_data_viewer.QChemViewer;
import club.priridor.mocubed.molecule_data_viewer.esp.VanDerWaalESPSurface;
import club.priridor.mocubed.molecule_data_viewer.graphics.utils.Viewer;
import club.priridor.mocubed.molecule_data_viewer.model.math.Point3fModel;
import club.priridor.mocubed.molecule_data_viewer.model.math.Vector3fModel;
import club.priridor.mocubed.molecule_data_viewer.model.measures.Dihedral;
import club.priridor.mocubed.molecule_data_viewer.model.measures.Protractor;
import club.priridor.mocubed.molecule_data_viewer.model.surface.Surface;
import club.priridor.mocubed.molecule_data_viewer.model.surface.Triangle;
import club.priridor.mocubed.molecule_data_viewer.molecular_orbital.MOController;
import club.priridor.mocubed.molecule_data_viewer.operations.table.AtomProperties;
import club.priridor.mocubed.molecule_data_viewer.operations.table.BondOperations;
import club.priridor.mocubed.molecule_data_viewer.summary.ConfigurationPropertises;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.timestep.Bond;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;

import java.util.Vector;

public class Render {

	public static boolean axisRender = false;
	/**
	 * True only while rendMolecule is inside renderSurface, and lowered again right after it
	 * returns.
	 */
	public static boolean isSurface = false;
	/**
	 * Gate for surface drawing: rendMolecule calls renderSurface only when this is true and
	 * setSurface has supplied a non-null surface.
	 */
	public static boolean PERMIT_TO_PLOT_SURFACE = false;

	/**
	 * Chooses sphere size in drawAtom: 1 divides the tabulated atomic radius by 10, 2 by 1.5, and
	 * any other value by 5.
	 */
	public static int VIEWMODE = 0;
	/**
	 * Surface style for renderSurface: 0 or 1 draws triangle edges, 2 draws filled shaded
	 * triangles, and any other value draws nothing.
	 */
	public static byte flagSurface;

	public static boolean transparent = false;
	Surface surface;

	/**
	 * Zoom step for scaleToFit: each failed fit check passes 1 / 1.15, about 0.87, to
	 * adjustZoomFactor.
	 */
	public static float DEFAULT_MOUSE_WHEEL_FACTOR = 1.15f;
	/**
	 * Makes rendMolecule run scaleToFit only on its first frame; setting it back to true refits on
	 * the next frame.
	 */
	public boolean isFirst = true;
	public Viewer viewer;
	/**
	 * Mean atom position of the cached timestep, subtracted from every point before projection so
	 * the view is centred on the molecule.
	 */
	float centerX = 0f;
	float centerY = 0f;
	float centerZ = 0f;
	// Angstroms from the centre to the outer edge of the farthest atom as drawn: the reach of 100 % zoom
	float modelRadius;
	GData gdata;
	QChemViewer cnt;
	public Timestep currentTimestep;
	/**
	 * Scratch values for drawAtom and drawBond, overwritten for each atom or bond drawn.
	 */
	Atom atom;
	Point3fi pointTemp = new Point3fi();
	Point3i pointSphere = new Point3i();
	double radius;
	int diameter;
	int color;
	int colour1, colour2;

	public MOController moController;
	public VanDerWaalESPSurface vanDerWaalESPSurface;
	public ConfigurationPropertises configPropertises;
	public ProtractorRenderer protractorRenderer;
	public DihedralRenderer dihedralRenderer;

	/**
	 * Scratch points for the parallel-stick geometry of bond types 2, 3 and 6.
	 */
	Point3f t1 = new Point3f(), t2 = new Point3f();
	Point3fModel cent1 = new Point3fModel(), cent2 = new Point3fModel();
	Point3f tmp1 = new Point3f();
	private BondOperations bondOperation;

	public Render(Context context, GData gdata, Viewer viewer) {
		this.viewer = viewer;
		this.gdata = gdata;
		// cnt is read from the viewer first because each helper built below is handed it.
		cnt = viewer.qChemViewer;
		bondOperation = new BondOperations(cnt);
		moController = new MOController(context, cnt, this);
		vanDerWaalESPSurface = new VanDerWaalESPSurface(cnt, this);
		configPropertises = new ConfigurationPropertises(cnt);
	}

	public String getSummary() {
		return configPropertises.getConfigPropertise();
	}

	public void loadMolecule(MolecularSS mss) {
		// The centre must be computed after the molecule is loaded and before the measure
		// renderers are built, because it sets currentTimestep, which those renderers receive.
		cnt.loadMolecularSS(mss);
		System.out.println("Render: Load mol");
		caculateModelCenter();
		protractorRenderer = new ProtractorRenderer(gdata, viewer, currentTimestep, cnt);
		dihedralRenderer = new DihedralRenderer(gdata, viewer, currentTimestep, cnt);
	}

	public void caculateModelCenter() {
		// Reset first, so a missing molecule or timestep leaves the centre at the origin.
		centerX = centerY = centerZ = 0;
		if (cnt != null && cnt.getMolecularSS() != null) {
			// Caches the timestep that drawAtom, drawBond and scaleToFit read; setting it to null
			// below turns atom and bond drawing off.
			currentTimestep = cnt.getCurrentTimestep();
			if (currentTimestep == null)
				return;
		} else {
			currentTimestep = null;
			return;
		}
		Point3D p;
		for (int i = 0; i < cnt.getMolecularSS().vAtom.size(); i++) {
			atom = cnt.getMolecularSS().vAtom.get(i);
			p = currentTimestep.hmAtomPosition.get(atom);
			centerX += p.x;
			centerY += p.y;
			centerZ += p.z;
		}
		// Example: atoms at x = 0 and x = 2 give centerX = 2 / 2 = 1.
		centerX /= cnt.getMolecularSS().vAtom.size();
		centerY /= cnt.getMolecularSS().vAtom.size();
		centerZ /= cnt.getMolecularSS().vAtom.size();
		// Example: an atom 3 units from the centre with tabulated radius 1.0 adds 1.0 / 5 × 1.5 =
		// 0.3, giving 3.3; the same /5 and ×1.5 factors set the default sphere in drawAtom.
		modelRadius = 0;
		for (Atom a : cnt.getMolecularSS().vAtom) {
			p = currentTimestep.hmAtomPosition.get(a);
			modelRadius = Math.max(modelRadius, (float) Math.sqrt((p.x - centerX) * (p.x - centerX) + (p.y - centerY) * (p.y - centerY)
					+ (p.z - centerZ) * (p.z - centerZ)) + AtomProperties.getAtomicRadius(a.atomicNumber) / 5f * 1.5f);
		}
	}

	/**
	 * Zooms out in fixed steps until every atom centre projects at least 90 pixels inside each
	 * screen edge, or until 5 seconds have passed.
	 */
	public void scaleToFit() {
		long timeBegin = System.currentTimeMillis();
		Point3fi relPoint = new Point3fi();
		if (cnt != null && cnt.getMolecularSS() != null) {
			while (true) {
				// Stays true only if a full pass over the atoms finds none outside the margin.
				boolean scaleDone = true;
				for (int i = 0; i < cnt.getMolecularSS().vAtom.size(); i++) {
					Atom atom = cnt.getMolecularSS().vAtom.get(i);
					Point3D p = currentTimestep.hmAtomPosition.get(atom);
					relPoint.set(p.x - centerX, p.y - centerY, p.z - centerZ);
					Point3i screenPoint = viewer.transformPt(relPoint);
					// With no known screen size the check is skipped, so the pass finishes with
					// scaleDone still true and the loop ends.
					if (viewer.getScreenWidth() > 0 && viewer.getScreenHeight() > 0) {
						// Example: on a 1080-pixel-wide screen an x of 1000 fails, since it
						// exceeds 1080 − 90 = 990.
						boolean onScreen = !(screenPoint.x > viewer.getScreenWidth() - 90
								|| screenPoint.y > viewer.getScreenHeight() - 90
								|| screenPoint.x < 90
								|| screenPoint.y < 90);
						if (!onScreen) {
							scaleDone = false;
							viewer.adjustZoomFactor(1.0f / DEFAULT_MOUSE_WHEEL_FACTOR, 0, 0);
							// Restart the scan from the first atom at the new zoom, since every
							// projected point has moved.
							break;
						}
					}
				}
				if (scaleDone)
					break;
				else {
					// give up zooming out after 5 seconds
					if (System.currentTimeMillis() - timeBegin < 5000)
						continue;
					else
						Log.d("TAG", "Fit to screen force finished");
					break;
				}
			}
		}
	}

	public void setSurface(Surface s) {
		surface = s;
	}

	// ======================================RENDER======================================
	public void rendMolecule() {
		if (cnt == null)
			return;
		// Fitting happens once, before the first atoms are drawn, so later user zooming is not
		// overridden on each frame.
		if (isFirst) {
			scaleToFit();
			isFirst = false;
		}
		// Atoms go first, then bonds, then the surface, then the measure overlays on top.
		drawAtom();
		drawBond();
		if (surface != null && PERMIT_TO_PLOT_SURFACE) {
			isSurface = true;
			renderSurface();
			isSurface = false;
		}
		// Overlays receive the same centre each frame so their points are shifted exactly like the
		// atoms; other selection objects are ignored here.
		for (int i = 0; i < cnt.selectionForRender.size(); i++) {
			Object s = cnt.selectionForRender.get(i);
			if (s instanceof Protractor) {
				protractorRenderer.setCenter(centerX, centerY, centerZ);
				protractorRenderer.render((Protractor) s);
			} else if (s instanceof Dihedral) {
				dihedralRenderer.setCenter(centerX, centerY, centerZ);
				dihedralRenderer.render((Dihedral) s);
			}
		}
	}

	/**
	 * Projects each atom's centred position and draws a sphere whose diameter shrinks with depth
	 * through viewer.scaleToScreen.
	 */
	public void drawAtom() {
		if (cnt != null && cnt.getMolecularSS() != null && currentTimestep != null) {
			for (int i = 0; i < cnt.getMolecularSS().vAtom.size(); i++) {
				atom = cnt.getMolecularSS().vAtom.get(i);
				Point3D p = currentTimestep.hmAtomPosition.get(atom);
				radius = AtomProperties.getAtomicRadius(atom.atomicNumber) / 5f;
				if (VIEWMODE == 1)
					radius = AtomProperties.getAtomicRadius(atom.atomicNumber) / 10;
				else if (VIEWMODE == 2) 
					radius = AtomProperties.getAtomicRadius(atom.atomicNumber) / 1.5f;
				// Selection overrides the element colour with one fixed highlight colour.
				if (viewer.hmSelectedObject.contains(atom)) // selected
					color = 0xfffc0fc0;
				else
					color = AtomProperties.getAtomColor(atom.atomicNumber);
				gdata.setColix(color);
				pointTemp.set(p.x - centerX, p.y - centerY, p.z - centerZ);
				pointSphere.setT(viewer.transformPt(pointTemp));
				// Example: default mode with tabulated radius 1.0 gives radius 0.2 and 0.2 × 1.5 ×
				// 2 × 1000 = 600 before depth scaling.
				diameter = (int) (radius * 1.5 * 2 * 1000);
				diameter = viewer.scaleToScreen(pointSphere.z, diameter);
				gdata.fillSphereXYZ((short) diameter, pointSphere.x, pointSphere.y, pointSphere.z, atom);
			}
		}
	}

	public void drawBond() {
		if (cnt.getMolecularSS() != null && currentTimestep != null) {
			Point3fi t1rel = new Point3fi();
			Point3fi t2rel = new Point3fi();
			Point3i t1Point = new Point3i();
			Point3i t2Point = new Point3i();
			Point3i t3Point = new Point3i();
			int z = 0;
			Bond b;
			// Bonds are taken from the timestep cnt reports as current, while positions come from
			// the cached currentTimestep.
			Vector<Bond> vectorBond = cnt.getCurrentTimestep().vBond;
			// Falls back to the first timestep's bonds when the current one lists none.
			if (vectorBond.isEmpty() && !cnt.getTimestep(0).vBond.isEmpty())
				vectorBond = cnt.getTimestep(0).vBond;

			for (int i = 0; i < vectorBond.size(); i++) {
				b = vectorBond.get(i);
				Point3D b1 = currentTimestep.hmAtomPosition.get(b.atom1);
				Point3D b2 = currentTimestep.hmAtomPosition.get(b.atom2);
				t1rel.set((float) b1.x - centerX, (float) b1.y - centerY, (float) b1.z - centerZ);
				t2rel.set((float) b2.x - centerX, (float) b2.y - centerY, (float) b2.z - centerZ);

				t1Point.setT(viewer.transformPt(t1rel));
				t2Point.setT(viewer.transformPt(t2rel));

				// Both tabulated radii set stick width, so bonds between larger atoms draw
				// thicker.
				double R1 = AtomProperties.getAtomicRadius(b.atom1.atomicNumber);
				double R2 = AtomProperties.getAtomicRadius(b.atom2.atomicNumber);


				// If bond is selected
				if (viewer.hmSelectedObject.contains(b)) {
					colour1 = colour2 = 0xfffc0fc0;
				} else {
					colour1 = AtomProperties.getAtomColor(b.atom1.atomicNumber);
					colour2 = AtomProperties.getAtomColor(b.atom2.atomicNumber);
				}
				if (b.bondType == 1) {
					// Addition binds tighter than the shift, so this is the floored mean depth:
					// 1000 and 1201 give 2201 >> 1 = 1100.
					z = t1Point.z + t2Point.z >> 1;
					gdata.drawCylinder(viewer.scaleToScreen(z, (int) ((R1 + R2) * 80)), colour1, t1Point.x, t1Point.y,
							t1Point.z, colour2, t2Point.x, t2Point.y, t2Point.z, b);
				} else if (b.bondType == 2) {
					// two parallel sticks
					z = t1Point.z + t2Point.z >> 1;
					// Type 2 draws two parallel sticks at 0.6 of the scaled width either side of
					// the bond axis.
					int width1 = (int) ((R1 + R2) * 40);
					width1 = viewer.scaleToScreen(z, width1);

					// Offsets along the screen axis the bond spans less of, so the sticks separate
					// sideways rather than along the bond.
					if (Math.abs(t1Point.x - t2Point.x) < Math.abs(t1Point.y - t2Point.y)) {
						t1.set((float) (t1Point.x - width1 * 0.6), t1Point.y, t1Point.z);
					} else {
						t1.set(t1Point.x, (float) (t1Point.y - width1 * 0.6), t1Point.z);
					}

					cent1.set(t1Point.x, t1Point.y, t1Point.z);
					cent2.set(t2Point.x, t2Point.y, t2Point.z);
					Vector3fModel vt = new Vector3fModel(cent1, cent2);
					// Projects the offset point onto the bond line; tmp1 is the foot of that
					// perpendicular and t2 mirrors t1 across it.
					double ratio = ((t1.x - cent1.x) * vt.dx + (t1.y - cent1.y) * vt.dy + (t1.z - cent1.z) * vt.dz)
							/ (vt.dx * vt.dx + vt.dy * vt.dy + vt.dz * vt.dz);
					tmp1.set((float) (cent1.x + vt.dx * ratio), (float) (cent1.y + vt.dy * ratio),
							(float) (cent1.z + vt.dz * ratio));
					// Example: ends (100,100,0) and (100,200,0) with width 10 give t1 =
					// (94,100,0), ratio 0, tmp1 = (100,100,0), t2 = (106,100,0).
					t2.set(2 * tmp1.x - t1.x, 2 * tmp1.y - t1.y, 2 * tmp1.z - t1.z);

					// Each stick is the segment of vt translated to start at t1 or t2, so both run
					// parallel to the bond.
					gdata.drawCylinder(width1, colour1, (int) (t1.x), (int) (t1.y), (int) (t1.z), colour2,
							(int) (t1.x + vt.dx), (int) (t1.y + vt.dy), (int) (t1.z + vt.dz), b);
					gdata.drawCylinder(width1, colour1, (int) (t2.x), (int) (t2.y), (int) (t2.z), colour2,
							(int) (t2.x + vt.dx), (int) (t2.y + vt.dy), (int) (t2.z + vt.dz), b);

				} else if (b.bondType == 3) {
					// three parallel sticks
					z = t1Point.z + t2Point.z >> 1;
					// Type 3 uses a full width offset and adds a third stick on the axis at tmp1;
					// the width is cast to short.
					short width2 = (short) viewer.scaleToScreen(z, (int) ((R1 + R2) * 40));
					if (Math.abs(t1Point.x - t2Point.x) < Math.abs(t1Point.y - t2Point.y)) { // x is shorter
						t1.set(t1Point.x - width2, t1Point.y, t1Point.z);
					} else { // y is shorter
						t1.set(t1Point.x, t1Point.y - width2, t1Point.z);
					}

					cent1.set(t1Point.x, t1Point.y, t1Point.z);
					cent2.set(t2Point.x, t2Point.y, t2Point.z);
					Vector3fModel vt = new Vector3fModel(cent1, cent2);
					double ratio = ((t1.x - cent1.x) * vt.dx + (t1.y - cent1.y) * vt.dy + (t1.z - cent1.z) * vt.dz)
							/ (vt.dx * vt.dx + vt.dy * vt.dy + vt.dz * vt.dz);
					tmp1.set(cent1.x + (float) (vt.dx * ratio), cent1.y + (float) (vt.dy * ratio),
							cent1.z + (float) (vt.dz * ratio));
					t2.set(2 * tmp1.x - t1.x, 2 * tmp1.y - t1.y, 2 * tmp1.z - t1.z);

					gdata.drawCylinder(width2, colour1, (int) (t1.x), (int) (t1.y), (int) (t1.z), colour2,
							(int) (t1.x + vt.dx), (int) (t1.y + vt.dy), (int) (t1.z + vt.dz), b);
					gdata.drawCylinder(width2, colour1, (int) (tmp1.x), (int) (tmp1.y), (int) (tmp1.z), colour2,
							(int) (tmp1.x + vt.dx), (int) (tmp1.y + vt.dy), (int) (tmp1.z + vt.dz), b);
					gdata.drawCylinder(width2, colour1, (int) (t2.x), (int) (t2.y), (int) (t2.z), colour2,
							(int) (t2.x + vt.dx), (int) (t2.y + vt.dy), (int) (t2.z + vt.dz), b);
				} else if (b.bondType == 4) {

					{
						z = t1Point.z + t2Point.z >> 1;
						// Type 4 draws one full stick between the atom centres plus a dashed stick
						// offset by one width.
						short width2 = (short) viewer.scaleToScreen(z, (int) ((R1 + R2) * 40));

						// the dashed stick goes to the side of the first heavy-atom neighbour
						if (Math.abs(t1Point.x - t2Point.x) < Math.abs(t1Point.y - t2Point.y)) {
							// x shorter
							Point3fModel p = new Point3fModel(t1Point.x - width2, t1Point.y, t1Point.z);
							// Finds the first other bond sharing an atom with this one whose far
							// atom is not hydrogen; only that neighbour decides the side.
							for (int j = 0; j < vectorBond.size(); j++) {
								if (j == i) continue;
								Bond bj = vectorBond.get(j);
								Atom sharedAtom = bondOperation.getSharedAtom(b, bj);
								Atom otherAtom = bondOperation.getOtherAtom(bj, sharedAtom);
								if (sharedAtom != null && otherAtom.atomicNumber != 1) {

									Point3D otherPos = currentTimestep.hmAtomPosition.get(otherAtom);
									Point3fi otherRel = new Point3fi();
									otherRel.set((float) otherPos.x - centerX, (float) otherPos.y - centerY,
											(float) otherPos.z - centerZ);
									t3Point.setT(viewer.transformPt(otherRel));

									// The sign of edgeSide tells which side of the bond line a
									// point lies on; a positive product means the neighbour and
									// the +width point share a side, so the dash moves there. A
									// neighbour on the line gives zero and keeps the −width side.
									if (edgeSide(t1Point, t2Point, t3Point.x, t3Point.y) * edgeSide(t1Point, t2Point,
											t1Point.x + width2, t1Point.y) > 0) // same side
										p = new Point3fModel(t1Point.x + width2, t1Point.y, t1Point.z);
									break;
								}
							}

							gdata.drawCylinder(width2, colour1, t1Point.x, t1Point.y, t1Point.z, colour2, t2Point.x,
									t2Point.y, t2Point.z, b); // main
							// Each dash runs from fraction u to u + 0.1 of the bond, with u
							// stepping by 0.2, leaving gaps of equal length between dashes.
							for (float u = 0; u < 1; u += 0.2f) {
								t1rel.x = (float) (p.x + Math.round((t2Point.x - t1Point.x) * u));
								t1rel.y = (float) (p.y + Math.round((t2Point.y - t1Point.y) * u));
								t1rel.z = (float) (p.z + Math.round((t2Point.z - t1Point.z) * u));
								t2rel.x = (float) (p.x + Math.round((t2Point.x - t1Point.x) * (u + 0.1)));
								t2rel.y = (float) (p.y + Math.round((t2Point.y - t1Point.y) * (u + 0.1)));
								t2rel.z = (float) (p.z + Math.round((t2Point.z - t1Point.z) * (u + 0.1)));

								gdata.drawCylinder(width2, colour1, (int) (t1rel.x), (int) (t1rel.y), (int) (t1rel.z),
										colour2, (int) (t2rel.x), (int) (t2rel.y), (int) (t2rel.z), b);
							}
						} else { // y is shorter
							// Same side choice as above, with the offset along y instead of x.
							Point3fModel p = new Point3fModel(t1Point.x, t1Point.y - width2, t1Point.z);
							for (int j = 0; j < vectorBond.size(); j++) {
								if (j == i) continue;
								Bond bj = vectorBond.get(j);
								Atom sharedAtom = bondOperation.getSharedAtom(b, bj);
								Atom otherAtom = bondOperation.getOtherAtom(bj, sharedAtom);
								if (sharedAtom != null && otherAtom.atomicNumber != 1) {

									Point3D otherPos = currentTimestep.hmAtomPosition.get(otherAtom);
									Point3fi otherRel = new Point3fi();
									otherRel.set((float) otherPos.x - centerX, (float) otherPos.y - centerY,
											(float) otherPos.z - centerZ);
									t3Point.setT(viewer.transformPt(otherRel));

									if (edgeSide(t1Point, t2Point, t3Point.x, t3Point.y) * edgeSide(t1Point, t2Point,
											t1Point.x, t1Point.y + width2) > 0) { // same side
										p = new Point3fModel(t1Point.x, t1Point.y + width2, t1Point.z);
									}
									break;
								}
							}

							gdata.drawCylinder(width2, colour1, t1Point.x, t1Point.y, t1Point.z, colour2, t2Point.x,
									t2Point.y, t2Point.z, b); // main
							for (float u = 0; u < 1; u += 0.2f) {
								t1rel.x = (float) (p.x + Math.round((t2Point.x - t1Point.x) * u));
								t1rel.y = (float) (p.y + Math.round((t2Point.y - t1Point.y) * u));
								t1rel.z = (float) (p.z + Math.round((t2Point.z - t1Point.z) * u));
								t2rel.x = (float) (p.x + Math.round((t2Point.x - t1Point.x) * (u + 0.1)));
								t2rel.y = (float) (p.y + Math.round((t2Point.y - t1Point.y) * (u + 0.1)));
								t2rel.z = (float) (p.z + Math.round((t2Point.z - t1Point.z) * (u + 0.1)));

								gdata.drawCylinder(width2, colour1, (int) (t1rel.x), (int) (t1rel.y), (int) (t1rel.z),
										colour2, (int) (t2rel.x), (int) (t2rel.y), (int) (t2rel.z), b);
							}
						}

					}
				} else if (b.bondType == 5) {
					z = t1Point.z + t2Point.z >> 1;
					// Type 5 is a dashed bond along the atom centres, width scaled from (R1 + R2)
					// × 50 and cut to two thirds.
					int width2 = (int) ((R1 + R2) * 50f);
					width2 = viewer.scaleToScreen(z, width2);
					for (float u = 0; u < 1; u += 0.2f) { // 5 different sticks
						t1rel.x = (float) (t1Point.x + Math.round((t2Point.x - t1Point.x) * u));
						t1rel.y = (float) (t1Point.y + Math.round((t2Point.y - t1Point.y) * u));
						t1rel.z = (float) (t1Point.z + Math.round((t2Point.z - t1Point.z) * u));
						t2rel.x = (float) (t1Point.x + Math.round((t2Point.x - t1Point.x) * (u + 0.1)));
						t2rel.y = (float) (t1Point.y + Math.round((t2Point.y - t1Point.y) * (u + 0.1)));
						t2rel.z = (float) (t1Point.z + Math.round((t2Point.z - t1Point.z) * (u + 0.1)));
						// Integer arithmetic: a scaled width of 31 gives 31 × 2 / 3 = 20.
						gdata.drawCylinder(width2 * 2 / 3, colour1, (int) (t1rel.x), (int) (t1rel.y), (int) (t1rel.z),
								colour2, (int) (t2rel.x), (int) (t2rel.y), (int) (t2rel.z), b);
					}
				} else if (b.bondType == 6) {
					z = t1Point.z + t2Point.z >> 1;
					int width2 = (int) ((R1 + R2) * 40);
					width2 = viewer.scaleToScreen(z, width2);
					// Type 6 builds the same three offset positions as type 3: solid sticks at t1
					// and the axis, and a dashed stick at the mirrored point t2.
					if (Math.abs(t1Point.x - t2Point.x) < Math.abs(t1Point.y - t2Point.y)) {
						t1.set(t1Point.x - width2, t1Point.y, t1Point.z);
					} else {
						t1.set(t1Point.x, t1Point.y - width2, t1Point.z);
					}
					cent1.set(t1Point.x, t1Point.y, t1Point.z);
					cent2.set(t2Point.x, t2Point.y, t2Point.z);
					Vector3fModel vt = new Vector3fModel(cent1, cent2);
					double ratio = ((t1.x - cent1.x) * vt.dx + (t1.y - cent1.y) * vt.dy + (t1.z - cent1.z) * vt.dz)
							/ (vt.dx * vt.dx + vt.dy * vt.dy + vt.dz * vt.dz);
					tmp1.set(cent1.x + (float) (vt.dx * ratio), cent1.y + (float) (vt.dy * ratio),
							cent1.z + (float) (vt.dz * ratio));
					t2.set(2 * tmp1.x - t1.x, 2 * tmp1.y - t1.y, 2 * tmp1.z - t1.z);
					gdata.drawCylinder(width2 * 2 / 3, colour1, (int) (t1.x), (int) (t1.y), (int) (t1.z), colour2,
							(int) (t1.x + vt.dx), (int) (t1.y + vt.dy), (int) (t1.z + vt.dz), b);
					gdata.drawCylinder(width2 * 2 / 3, colour1, (int) (tmp1.x), (int) (tmp1.y), (int) (tmp1.z), colour2,
							(int) (tmp1.x + vt.dx), (int) (tmp1.y + vt.dy), (int) (tmp1.z + vt.dz), b);
					// dashed third stick
					for (float u = 0; u < 1; u += 0.2f) {
						// Dashes start from t2 so the third stick runs parallel to the bond on the
						// side opposite t1.
						t1rel.x = (float) (t2.x + Math.round((t2Point.x - t1Point.x) * u));
						t1rel.y = (float) (t2.y + Math.round((t2Point.y - t1Point.y) * u));
						t1rel.z = (float) (t2.z + Math.round((t2Point.z - t1Point.z) * u));
						t2rel.x = (float) (t2.x + Math.round((t2Point.x - t1Point.x) * (u + 0.1)));
						t2rel.y = (float) (t2.y + Math.round((t2Point.y - t1Point.y) * (u + 0.1)));
						t2rel.z = (float) (t2.z + Math.round((t2Point.z - t1Point.z) * (u + 0.1)));
						gdata.drawCylinder(width2 * 2 / 3, colour1, (int) (t1rel.x), (int) (t1rel.y), (int) (t1rel.z),
								colour2, (int) (t2rel.x), (int) (t2rel.y), (int) (t2rel.z), b);
					}
				}
			}
		}
	}

	/**
	 * Two-dimensional cross product of (b − a) and (point − a), ignoring z; its sign gives the
	 * side of line a→b and zero means on the line. Example: a = (0,0), b = (0,10) gives 50 for
	 * (5,0) and −50 for (−5,0).
	 */
	private double edgeSide(Point3i a, Point3i b, double x, double y) {
		{
			return ((x - a.x) * ((double) b.y - a.y) - (y - a.y) * ((double) b.x - a.x));
		}
	}

	/**
	 * Draws every surface triangle with each vertex centred and projected like the atoms, so the
	 * surface lines up with the spheres.
	 */
	public void renderSurface() {
		Point3fi t1Temp = new Point3fi(), t2Temp = new Point3fi(), t3Temp = new Point3fi();
		Point3i t1= new Point3i(), t2= new Point3i(), t3 = new Point3i();
		Vector3f norm1 = new Vector3f(), norm2 = new Vector3f(), norm3 = new Vector3f();
		for (int i = 0; i < surface.vTriangle.size(); i++) {
			Triangle t = surface.vTriangle.get(i);
			t1Temp.set(t.pt1[0] - centerX, t.pt1[1] - centerY, t.pt1[2] - centerZ);
			t2Temp.set(t.pt2[0] - centerX, t.pt2[1] - centerY, t.pt2[2] - centerZ);
			t3Temp.set(t.pt3[0] - centerX, t.pt3[1] - centerY, t.pt3[2] - centerZ);
			t1.setT(viewer.transformPt(t1Temp));
			t2.setT(viewer.transformPt(t2Temp));
			t3.setT(viewer.transformPt(t3Temp));
			// Colour components in 0 to 1 are scaled to 0 to 255 and truncated: 0.5 becomes 127.
			int c1 = AtomProperties.makeColor((int) (t.color1[0] * 255f), (int) (t.color1[1] * 255f),
					(int) (t.color1[2] * 255f));
			int c2 = AtomProperties.makeColor((int) (t.color2[0] * 255f), (int) (t.color2[1] * 255f),
					(int) (t.color2[2] * 255f));
			int c3 = AtomProperties.makeColor((int) (t.color3[0] * 255f), (int) (t.color3[1] * 255f),
					(int) (t.color3[2] * 255f));

			// Wireframe draws all three edges in the first vertex's colour only.
			if (flagSurface == 1 || flagSurface == 0) {
				gdata.drawLine(c1, t1.x, t1.y, t1.z, t2.x, t2.y, t2.z);
				gdata.drawLine(c1, t1.x, t1.y, t1.z, t3.x, t3.y, t3.z);
				gdata.drawLine(c1, t2.x, t2.y, t2.z, t3.x, t3.y, t3.z);
			} else if (flagSurface == 2) {
				norm1.set(t.norm1[0], t.norm1[1], t.norm1[2]);
				norm2.set(t.norm2[0], t.norm2[1], t.norm2[2]);
				norm3.set(t.norm3[0], t.norm3[1], t.norm3[2]);
				// Filled mode passes each vertex its own colour and normal.
				gdata.fillTriangle(t1, c1, norm1, t2, c2, norm2, t3, c3, norm3);
			}
		}
	}
}
