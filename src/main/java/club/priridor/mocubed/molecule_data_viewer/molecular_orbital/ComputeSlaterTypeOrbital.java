/*
 * Evaluates Slater-type atomic orbitals on a regular 3D grid around a molecule's atoms and
 * combines them with orbital coefficients to build a molecular orbital grid, a total electron
 * density grid or a spin density grid. The constructor fills a per-element exponent table first
 * and then a normalization table derived from it, and getAtomicOrbital reads both for every
 * sample. Each public calculate method sizes a fresh Datagrid around the atoms' bounding box, and
 * one fill method then accumulates values into it, so the datagrid field is shared state rebuilt
 * on every call. Atom positions come from the timestep, the atom list from the viewer, and per-AO
 * atom, n, l, m and coefficients from the orbital table.
 */
package club.priridor.mocubed.molecule_data_viewer.molecular_orbital;

import club.priridor.mocubed.molecule_data_viewer.QChemViewer;
import club.priridor.mocubed.molecule_data_viewer.model.datacube.Datagrid;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.electronicstructure.molecularorbital.MolecularOrbitalTable;

public class ComputeSlaterTypeOrbital {
	/**
	 * Holds (2n)! for n from 0 to 6, so an n above 6 would index past its end in getN.
	 */
	long[] arTwoNFactorial = {1,2,24,720,40320,3628800,479001600L};
	double[][] arZeta;
	/**
	 * arN[atomicNumber][n][l] caches the result of getN so that grid evaluation does not recompute
	 * a power and a square root at every sample.
	 */
	double[][][] arN;
	/**
	 * Supplies the atom list that makeDatagrid uses for the grid bounds.
	 */
	QChemViewer cnt;
	Timestep timestep;
	MolecularOrbitalTable mot;
	PointInSpace pisStart = new PointInSpace();

	/**
	 * Grid built by the most recent calculate call; the fill methods add into it, so they depend
	 * on makeDatagrid having just allocated a zeroed array.
	 */
	Datagrid datagrid;

	public ComputeSlaterTypeOrbital(QChemViewer cnt, Timestep timestep,
			MolecularOrbitalTable mot) {
		super();
		this.cnt = cnt;
		this.timestep = timestep;
		this.mot = mot;
		// Order matters: makeNArray reads arZeta through getN, so the zeta table must be filled
		// first.
		makeZetaArray();
		makeNArray();
	}

	// arZeta[atomicNumber][l] is zeta in units of inverse bohrs
	public void makeZetaArray() {
		// Rows are indexed by atomic number and columns by l = 0, 1, 2. Any element or l not
		// assigned below stays 0, including atomic numbers 58 through 70 and 84 upward, and that
		// gives it a zero normalization in arN.
		arZeta = new double[120][3];
		arZeta[ 1][0] = 1.268641; // 1s H
		arZeta[ 2][0] = 3.313204; arZeta[ 2][1] = 3.657133; // He
		arZeta[ 3][0] = 0.981041; arZeta[ 3][1] = 2.953445; // Li
		arZeta[ 4][0] = 1.212539; arZeta[ 4][1] = 1.276487; // Be
		arZeta[ 5][0] = 1.634174; arZeta[ 5][1] = 1.479195; // B
		arZeta[ 6][0] = 2.047558; arZeta[ 6][1] = 1.702841; // C
		arZeta[ 7][0] = 2.380406; arZeta[ 7][1] = 1.999246; // N
		arZeta[ 8][0] = 5.421751; arZeta[ 8][1] = 2.270960; // O
		arZeta[ 9][0] = 6.043849; arZeta[ 9][1] = 2.906722; // F
		arZeta[10][0] = 6.000148; arZeta[10][1] = 3.834528; // Ne
		arZeta[11][0] = 0.686327; arZeta[11][1] = 0.950068; // Na

		arZeta[12][0] = 1.310830; arZeta[12][1] = 1.388897; // Mg
		arZeta[13][0] = 2.364264; arZeta[13][1] = 1.749102; arZeta[13][2] = 1.269384; // Al
		arZeta[14][0] = 1.752741; arZeta[14][1] = 1.198413; arZeta[14][2] = 2.128593; // Si
		arZeta[15][0] = 2.158033; arZeta[15][1] = 1.805343; arZeta[15][2] = 1.230358; // P 
		arZeta[16][0] = 2.192844; arZeta[16][1] = 1.841078; arZeta[16][2] = 3.109401; // S
		arZeta[17][0] = 2.637050; arZeta[17][1] = 2.118146; arZeta[17][2] = 1.324033; // Cl
		arZeta[18][0] =  6.000272; arZeta[18][1] = 5.949170;                       // Ar (2 zeta)

		arZeta[19][0] = 6.000478; arZeta[19][1] = 1.127503; // K
		arZeta[20][0] = 1.528258; arZeta[20][1] = 2.060094; // Ca
		arZeta[21][0] = 1.402469; arZeta[21][1] = 1.345196; arZeta[21][2] = 1.859012; // Sc
		arZeta[22][0] = 5.324777; arZeta[22][1] = 1.164068; arZeta[22][2] = 1.418280; // Ti
		arZeta[23][0] = 1.974330; arZeta[23][1] = 1.063106; arZeta[23][2] = 1.394806; // V
		arZeta[24][0] = 3.283460; arZeta[24][1] = 1.029394; arZeta[24][2] = 1.623119; // Cr
		arZeta[25][0] = 2.131680; arZeta[25][1] = 1.525880; arZeta[25][2] = 2.607800; // Mn
		arZeta[26][0] = 1.479150; arZeta[26][1] = 6.002246; arZeta[26][2] = 1.080747; // Fe
		arZeta[27][0] = 1.166613; arZeta[27][1] = 3.      ; arZeta[27][2] = 1.860218; // Co
		arZeta[28][0] = 1.591828; arZeta[28][1] = 2.304739; arZeta[28][2] = 2.514761; // nickel
		arZeta[29][0] = 1.669096; arZeta[29][1] = 3.      ; arZeta[29][2] = 2.734990; // Cu
		arZeta[30][0] = 1.512875; arZeta[30][1] = 1.789482; // Zn
		arZeta[31][0] = 2.339067; arZeta[31][1] = 1.729592; // Ga
		arZeta[32][0] = 2.546073; arZeta[32][1] = 1.709130; // Ge
		arZeta[33][0] = 2.926171; arZeta[33][1] = 1.765191; arZeta[33][2] = 1.392142; // As
		arZeta[34][0] = 2.512336; arZeta[34][1] = 2.007576; // Se
		arZeta[35][0] = 4.670684; arZeta[35][1] = 2.035626; arZeta[35][2] = 1.521031; // Br
		arZeta[36][0] = 1.312248; arZeta[36][1] = 4.491371; // Kr

		arZeta[37][0] = 5.510145; arZeta[37][1] = 1.335170; // rubidium - two shell orbitals
		arZeta[38][0] = 2.197303; arZeta[38][1] = 1.730137; // strontium
		arZeta[39][0] = 0.593368; arZeta[39][1] = 1.490422; arZeta[39][2] = 1.650893; // yttrium
		arZeta[40][0] = 1.692590; arZeta[40][1] = 1.694916; arZeta[40][2] = 1.567392; // zirconium
		arZeta[41][0] = 2.355562; arZeta[41][1] = 1.386907; arZeta[41][2] = 1.977324; // Nb
		arZeta[42][0] = 1.060429; arZeta[42][1] = 1.350412; arZeta[42][2] = 1.827152; // molybdenum
		arZeta[43][0] = 1.956245; arZeta[43][1] = 6.006299; arZeta[43][2] = 1.767360; // technetium
		arZeta[44][0] = 1.459795; arZeta[44][1] = 5.537201; arZeta[44][2] = 2.093164; // ruthenium
		arZeta[45][0] = 1.324919; arZeta[45][1] = 4.306111; arZeta[45][2] = 2.901406; // rhodium
		arZeta[46][0] = 1.658503; arZeta[46][1] = 1.156718; arZeta[46][2] = 2.219861; // palladium
		arZeta[47][0] = 1.994004; arZeta[47][1] = 0.681817; arZeta[47][2] = 6.007328; // silver
		arZeta[48][0] = 1.384108; arZeta[48][1] = 1.957413;                           // cadmium - two shell orbitals
		arZeta[49][0] = 2.023087; arZeta[49][1] = 2.106618;                           // indium
		arZeta[50][0] = 2.383941; arZeta[50][1] = 2.057908;                           // tin
		arZeta[51][0] = 2.391178; arZeta[51][1] = 1.773006; arZeta[51][2] = 2.465590; // antimony
		arZeta[52][0] = 2.769862; arZeta[52][1] = 1.731319;                           // tellurium
		arZeta[53][0] = 4.498653; arZeta[53][1] = 1.917072; arZeta[53][2] = 1.875175; // iodine
		arZeta[54][0] = 2.759787; arZeta[54][1] = 1.977446;                           // xenon
		arZeta[55][0] = 5.956008; arZeta[55][1] = 1.619485;                           // cesium
		arZeta[56][0] = 1.395379; arZeta[56][1] = 1.430139;                           // barium

		arZeta[57][0] = 2.673780; arZeta[57][1] = 1.248192; arZeta[57][2] = 1.688562; // lanthanum

		arZeta[71][0] = 5.471741; arZeta[71][1] = 1.712296; arZeta[71][2] = 2.225892; // lutetium
		arZeta[72][0] = 3.085344; arZeta[72][1] = 1.575819; arZeta[72][2] = 1.840840; // hafnium
		arZeta[73][0] = 4.578087; arZeta[73][1] = 4.841244; arZeta[73][2] = 1.838249; // tantalum
		arZeta[74][0] = 2.664560; arZeta[74][1] = 1.624010; arZeta[74][2] = 1.794400; // tungsten
		arZeta[75][0] = 2.411839; arZeta[75][1] = 1.815351; arZeta[75][2] = 2.522766; // rhenium
		arZeta[76][0] = 3.031000; arZeta[76][1] = 1.593960; arZeta[76][2] = 1.775570; // osmium
		arZeta[77][0] = 1.500907; arZeta[77][1] = 4.106373; arZeta[77][2] = 2.676047; // iridium
		arZeta[78][0] = 2.301264; arZeta[78][1] = 1.662404; arZeta[78][2] = 3.168852; // platinum
		arZeta[79][0] = 1.814169; arZeta[79][1] = 1.618657; arZeta[79][2] = 5.053167; // gold
		arZeta[80][0] = 2.104896; arZeta[80][1] = 1.516293;                           // mercury
		arZeta[81][0] = 3.335883; arZeta[81][1] = 1.766141;                           // Thallium
		arZeta[82][0] = 2.368901; arZeta[82][1] = 1.776141;                           // lead
		arZeta[83][0] = 3.702377; arZeta[83][1] = 1.872327;                           // bismuth

		 // convert zeta to inverse bohrs
		for (int atomicNumber=0; atomicNumber<120; ++atomicNumber)
			for (int l=0; l<3; ++l)
				arZeta[atomicNumber][l] *= 1.889726161956787;
				
	}

	/**
	 * Fills all 120 × 7 × 3 entries, including combinations no AO uses, so any n and l in range
	 * can be looked up without a check.
	 */
	public void makeNArray() {
		arN = new double[120][7][3];
		for (int atomicNumber=0; atomicNumber<120; ++atomicNumber)
			for (int n=0; n<7; ++n)
				for (int l=0; l<3; ++l) 
					arN[atomicNumber][n][l] = getN(atomicNumber,n,l);			
	}

	// Slater radial normalization factor
	public double getN(int atomicNumber, int n, int l) {
		// For hydrogen 1s (n = 1, l = 0), zeta is about 2.3974 after conversion, so twoZeta is
		// about 4.7948 and the result is 4.7948 × sqrt(4.7948 / 2) ≈ 7.424.
		double twoZeta = arZeta[atomicNumber][l] * 2;
		// Computes (2ζ)^n · sqrt(2ζ / (2n)!), so n must lie in 0..6, and a zero zeta yields zero.
		return Math.pow(twoZeta, n) * Math.sqrt(twoZeta / arTwoNFactorial[n]);
	}


	/**
	 * moIndex selects a row of the alpha or beta coefficient matrix. The returned grid is the same
	 * object left in the datagrid field.
	 */
	public Datagrid calculateMO(boolean isAlpha, int moIndex, boolean isHigh) {
		// Spacing in bohr is finer when isHigh is set; here the fine step is 0.2, while the
		// density methods use 0.1.
		makeDatagrid(isHigh ? .2f : .333f);
		fillDatagridWithMO(isAlpha, moIndex);
		// Their results are not used here.
		datagrid.getLowValue();
		datagrid.getHighValue();
		return datagrid;
	}
	
	/**
	 * Sums occupancy-weighted squared MOs over both spins onto a grid of 0.1 or 0.333 spacing.
	 */
	public Datagrid calculateTotalElectronDensity(boolean isHigh) {
		makeDatagrid(isHigh ? .1f : .333f);
		fillDatagridWithTotalElectronDensity();
		datagrid.getLowValue();
		datagrid.getHighValue();
		return datagrid;
	}
	
	/**
	 * Produces alpha minus beta density at each grid point, on the same spacings as the total
	 * density.
	 */
	public Datagrid calculateSpinElectronDensity(boolean isHigh) {
		makeDatagrid(isHigh ? .1f : .333f);
		fillDatagridWithSpinElectronDensity();
		datagrid.getLowValue();
		datagrid.getHighValue();
		return datagrid;
	}
	
	private void makeDatagrid(float gridResolutionInBohr) {
		float xMax = -Float.MAX_VALUE, yMax = -Float.MAX_VALUE, zMax = -Float.MAX_VALUE;
		float xMin = Float.MAX_VALUE, yMin = Float.MAX_VALUE, zMin = Float.MAX_VALUE;
		// Finds the bounding box of every atom's position in this timestep, kept in float.
		for (int i = 0; i < cnt.getMolecularSS().vAtom.size(); ++i) {
			Atom atom = cnt.getMolecularSS().vAtom.get(i);
			Point3D point3d = timestep.hmAtomPosition.get(atom);
			if (point3d.x < xMin)
				xMin = (float) point3d.x;
			if (point3d.y < yMin)
				yMin = (float) point3d.y;
			if (point3d.z < zMin)
				zMin = (float) point3d.z;
			if (xMax < point3d.x)
				xMax = (float) point3d.x;
			if (yMax < point3d.y)
				yMax = (float) point3d.y;
			if (zMax < point3d.z)
				zMax = (float) point3d.z;
		}
		float xSize = xMax - xMin;
		float ySize = yMax - yMin;
		float zSize = zMax - zMin;
		PointInSpace pisMin = new PointInSpace();
		PointInSpace pisMax = new PointInSpace();
		pisMin.x = Float.MAX_VALUE;
		pisMin.y = Float.MAX_VALUE;
		pisMin.z = Float.MAX_VALUE;
		pisMax.x = -Float.MAX_VALUE;
		pisMax.y = -Float.MAX_VALUE;
		pisMax.z = -Float.MAX_VALUE;

		datagrid = new Datagrid();
		// start is min minus 2, and end works out to max plus 2, since (min − 2) + (max − min) + 4
		// = max + 2, so both sides get the same 2-unit margin.
		final float gap = 2, edge = 2; // edge is how much extra space to put around the edge
		datagrid.startX = xMin - gap;
		datagrid.startY = yMin - gap;
		datagrid.startZ = zMin - gap;
		datagrid.endX = datagrid.startX + xSize + (gap + edge);
		datagrid.endY = datagrid.startY + ySize + (gap + edge);
		datagrid.endZ = datagrid.startZ + zSize + (gap + edge);
		// Point counts truncate. A 12-unit span at 0.333 spacing gives 36 points, the last at
		// start + 11.655, so end itself is sampled only when the span divides evenly.
		datagrid.uPts = (int) ((datagrid.endX - datagrid.startX) / gridResolutionInBohr);
		datagrid.vPts = (int) ((datagrid.endY - datagrid.startY) / gridResolutionInBohr);
		datagrid.wPts = (int) ((datagrid.endZ - datagrid.startZ) / gridResolutionInBohr);
		// Only the diagonal step terms are nonzero, so the grid is axis-aligned; the fill methods
		// use just uDx, vDy and wDz when placing points.
		datagrid.uDx = gridResolutionInBohr;
		datagrid.uDy = 0;
		datagrid.uDz = 0;
		datagrid.vDx = 0;
		datagrid.vDy = gridResolutionInBohr;
		datagrid.vDz = 0;
		datagrid.wDx = 0;
		datagrid.wDy = 0;
		datagrid.wDz = gridResolutionInBohr;
		// A new array starts at zero, which the additive fill methods rely on.
		datagrid.data = new double[datagrid.uPts][datagrid.vPts][datagrid.wPts];
	}

	private void fillDatagridWithMO(boolean isAlpha, int moIndex) {
		double[] moAoCoeff;
		// moIndex picks one MO row, whose entries are indexed by AO index in ao_label order.
		if (isAlpha)
			moAoCoeff = mot.alpha_mo_aocoeff[moIndex];
		else
			moAoCoeff = mot.beta_mo_aocoeff[moIndex];
		// One mutable point is reused for every grid position; getAtomicOrbital reads it only
		// during each call.
		PointInSpace pis = new PointInSpace();
		// For each AO, the whole grid is swept and coefficient × AO value is added, so the grid
		// ends as the sum of those terms over all kept AOs.
		for (int aoIndex = 0; aoIndex < mot.ao_label.length; ++aoIndex) {
			double moAoCoeffThis = moAoCoeff[aoIndex];
			// Coefficients with magnitude 0.05 or less are dropped, which saves a full grid pass
			// each; a coefficient of -0.04, for example, contributes nothing to the plotted
			// orbital.
			if (Math.abs(moAoCoeffThis) <= .05)
				continue;
			for (int izIndex = 0; izIndex < datagrid.wPts; ++izIndex) {
				pis.z = datagrid.startZ + datagrid.wDz * izIndex;
				for (int iyIndex = 0; iyIndex < datagrid.vPts; ++iyIndex) {
					pis.y = datagrid.startY + datagrid.vDy * iyIndex;
					for (int ixIndex = 0; ixIndex < datagrid.uPts; ++ixIndex) {
						pis.x = datagrid.startX + datagrid.uDx * ixIndex;
						double calc = moAoCoeffThis * getAtomicOrbital(aoIndex, pis);
						datagrid.data[ixIndex][iyIndex][izIndex] += calc;
					}
				}
			}
		}
		
		
	}
	
	private void fillDatagridWithTotalElectronDensity() {
		PointInSpace pis = new PointInSpace();
		// Each occupied alpha MO (occupancy above zero) is built on its own scratch grid first,
		// because the square must be taken of the complete MO sum and not of each AO term.
		for (int nAlphaOcc = 0; nAlphaOcc < mot.alpha_mo_label.length; ++nAlphaOcc) {
			if (mot.alpha_mo_occupancy[nAlphaOcc] <= 0)
				continue;
			double[][][] moGrid = new double[datagrid.uPts][datagrid.vPts][datagrid.wPts];
			for (int aoIndex = 0; aoIndex < mot.alpha_mo_aocoeff[nAlphaOcc].length; ++aoIndex) {
				double moAoCoeffThis = mot.alpha_mo_aocoeff[nAlphaOcc][aoIndex];
				// Same 0.05 cutoff as fillDatagridWithMO, so the density is built from the
				// truncated orbitals.
				if (Math.abs(moAoCoeffThis) <= .05)
					continue;
				for (int izIndex = 0; izIndex < datagrid.wPts; ++izIndex) {
					pis.z = datagrid.startZ + datagrid.wDz * izIndex;
					for (int iyIndex = 0; iyIndex < datagrid.vPts; ++iyIndex) {
						pis.y = datagrid.startY + datagrid.vDy * iyIndex;
						for (int ixIndex = 0; ixIndex < datagrid.uPts; ++ixIndex) {
							pis.x = datagrid.startX + datagrid.uDx * ixIndex;
							double ao = getAtomicOrbital(aoIndex, pis);
							double calc = moAoCoeffThis * ao;
							moGrid[ixIndex][iyIndex][izIndex] += calc;
						}
					}
				}
			}
			// Adds occupancy × ψ² at each point; for example, occupancy 1 and ψ = 0.3 add 0.09.
			for (int izIndex = 0; izIndex < datagrid.wPts; ++izIndex)
				for (int iyIndex = 0; iyIndex < datagrid.vPts; ++iyIndex)
					for (int ixIndex = 0; ixIndex < datagrid.uPts; ++ixIndex)
						datagrid.data[ixIndex][iyIndex][izIndex] += mot.alpha_mo_occupancy[nAlphaOcc] * moGrid[ixIndex][iyIndex][izIndex] * moGrid[ixIndex][iyIndex][izIndex];
		}
		// Beta orbitals are added only when the table has them; a null beta_mo_label leaves the
		// alpha-only density.
		if(mot.beta_mo_label != null) {
			for (int nBetaOcc = 0; nBetaOcc < mot.beta_mo_label.length; ++nBetaOcc) {
				if (mot.beta_mo_occupancy[nBetaOcc] <= 0)
					continue;
				double[][][] moGrid = new double[datagrid.uPts][datagrid.vPts][datagrid.wPts];
				for (int aoIndex = 0; aoIndex < mot.beta_mo_aocoeff[nBetaOcc].length; ++aoIndex) {
					double moAoCoeffThis = mot.beta_mo_aocoeff[nBetaOcc][aoIndex];
					if (Math.abs(moAoCoeffThis) <= .05)
						continue;
					for (int izIndex = 0; izIndex < datagrid.wPts; ++izIndex) {
						pis.z = datagrid.startZ + datagrid.wDz * izIndex;
						for (int iyIndex = 0; iyIndex < datagrid.vPts; ++iyIndex) {
							pis.y = datagrid.startY + datagrid.vDy * iyIndex;
							for (int ixIndex = 0; ixIndex < datagrid.uPts; ++ixIndex) {
								pis.x = datagrid.startX + datagrid.uDx * ixIndex;
								double ao = getAtomicOrbital(aoIndex, pis);
								double calc = moAoCoeffThis * ao;
								moGrid[ixIndex][iyIndex][izIndex] += calc;
							}
						}
					}
				}
				for (int izIndex = 0; izIndex < datagrid.wPts; ++izIndex)
					for (int iyIndex = 0; iyIndex < datagrid.vPts; ++iyIndex)
						for (int ixIndex = 0; ixIndex < datagrid.uPts; ++ixIndex)
							datagrid.data[ixIndex][iyIndex][izIndex] += mot.beta_mo_occupancy[nBetaOcc] * moGrid[ixIndex][iyIndex][izIndex] * moGrid[ixIndex][iyIndex][izIndex];
			}
		}

	}
	
	
	private void fillDatagridWithSpinElectronDensity() {
		PointInSpace pis = new PointInSpace();
		// Unlike the other fill methods, the loops run point-first: at each grid point every
		// occupied MO is summed over all of its AOs, with no coefficient cutoff, and then squared.
		for (int izIndex = 0; izIndex < datagrid.wPts; ++izIndex) {
			pis.z = datagrid.startZ + datagrid.wDz * izIndex;
			for (int iyIndex = 0; iyIndex < datagrid.vPts; ++iyIndex) {
				pis.y = datagrid.startY + datagrid.vDy * iyIndex;
				for (int ixIndex = 0; ixIndex < datagrid.uPts; ++ixIndex) {
					pis.x = datagrid.startX + datagrid.uDx * ixIndex;
					double alphaSpinDensity = 0, betaSpinDensity = 0;
					for (int nAlphaOcc = 0; nAlphaOcc < mot.alpha_mo_aocoeff[0].length; ++nAlphaOcc) {
						if (mot.alpha_mo_occupancy[nAlphaOcc] <= 0)
							continue;
						double alphaMo = 0;
						for (int aoIndex = 0; aoIndex < mot.alpha_mo_aocoeff[nAlphaOcc].length; ++aoIndex) {
							double alphaMoAoCoeffThis = mot.alpha_mo_aocoeff[nAlphaOcc][aoIndex];
							Point3D atomPt = timestep.hmAtomPosition
									.get(mot.ao_atom[aoIndex]);
							double alphaAo = getAtomicOrbital(aoIndex, pis);
							alphaMo += alphaMoAoCoeffThis * alphaAo;
						}
						// Squares are summed without occupancy weights, unlike the total density.
						alphaSpinDensity += alphaMo * alphaMo;
					}
					for (int nBetaOcc = 0; nBetaOcc < mot.beta_mo_aocoeff[0].length; ++nBetaOcc) {
						if (mot.beta_mo_occupancy[nBetaOcc] <= 0)
							continue;
						double betaMo = 0;
						for (int aoIndex = 0; aoIndex < mot.beta_mo_aocoeff[nBetaOcc].length; ++aoIndex) {
							double betaMoAoCoeffThis = mot.beta_mo_aocoeff[nBetaOcc][aoIndex];
							Point3D atomPt = timestep.hmAtomPosition
									.get(mot.ao_atom[aoIndex]);
							double betaAo = getAtomicOrbital(aoIndex, pis);
							betaMo += betaMoAoCoeffThis * betaAo;
						}
						betaSpinDensity += betaMo * betaMo;
					}
					// Assigns rather than adds, so the stored value is alpha minus beta density
					// here and is positive where alpha dominates.
					datagrid.data[ixIndex][iyIndex][izIndex] = alphaSpinDensity - betaSpinDensity;
				}
			}
		}

	}

	/**
	 * n, l and m come per AO from the table; n must be 0..6, l 0..2 and the atom's atomicNumber
	 * below 120 to stay inside arN and arZeta.
	 */
	public double getAtomicOrbital(int aoIndex, PointInSpace pisEval) {
		Atom atom = (Atom) mot.ao_atom[aoIndex];
		Point3D pt3dAtom = (Point3D) timestep.hmAtomPosition.get(atom);
		int n = mot.n[aoIndex];
		int l = mot.l[aoIndex];
		int m = mot.m[aoIndex];
		
		// Coordinates are taken relative to the AO's atom, so the angular terms below use the
		// direction from that nucleus to the sample point.
		double x = pisEval.x - pt3dAtom.x;
		double y = pisEval.y - pt3dAtom.y;
		double z = pisEval.z - pt3dAtom.z;
		double x2 = x * x;
		double y2 = y * y;
		double z2 = z * z;
		double distance = Math.sqrt(x2 + y2 + z2);

		double slaterNormN = arN[atom.atomicNumber][n][l];
		double exp = n - 1;
		double raisedToN = Math.pow(distance, exp);
		double zeta = arZeta[atom.atomicNumber][l];
		double expNegZetaR = Math.exp(-zeta * distance);

		// Radial part N·r^(n−1)·e^(−ζr). For hydrogen 1s at r = 1 this is about 7.424 × 1 ×
		// e^(−2.3974) ≈ 0.675.
		double radial = slaterNormN * raisedToN * expNegZetaR;
		double acc;
		
		// Chooses the angular factor from l and m. An l above 2, or an m outside the listed
		// values, gives 0, so such an AO contributes nothing. For l = 1, m = 0, 1, 2 map to x, y,
		// z in that order.
		if (l == 0)
			acc = .282094791f;		
		else if (l == 1) {
			if (m == 0)
				acc = x / distance * .488602512f;
			else if (m == 1)
				acc = y / distance * .488602512f;
			else if (m == 2)
				acc = z / distance * .488602512f;
			else
				acc = 0;
		} else if (l == 2) {
			// For l = 2, m = 0 through 4 select the (3z² − r²), xz, yz, x² − y² and xy forms, each
			// divided by r².
			if (m == 0)
				acc = ((3 * z2) - (distance * distance))
						* .630783130f / (2 * (distance * distance));
			else if (m == 1)
				acc = ((x * z) * 1.0925484991381 / (distance * distance));
			else if (m == 2)
				acc = ((y * z) * 1.0925484991381) / (distance * distance);
			else if (m == 3)
				acc = ((x2 - y2) * 0.54627424956905) / (distance * distance);
			else if (m == 4)
				acc = ((x * y) * 1.0925484991381) / (distance * distance);
			else
				acc = 0;
		} else 
			acc = 0;
		double value = (radial * acc);
		// The net effect keeps half of radial × angular, so every AO and MO grid carries this
		// factor of one half, and the density grids, built from squares, carry one quarter.
		value = value - .5 * value;
		return value;
			 
	}

	/**
	 * Plain mutable x, y, z holder, reused across grid loops instead of allocating a point per
	 * sample.
	 */
	class PointInSpace {
		double x, y, z;
	}
}
