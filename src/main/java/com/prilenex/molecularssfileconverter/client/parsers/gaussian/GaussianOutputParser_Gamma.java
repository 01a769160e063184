/*
 * Reads the plain-text output log of a quantum-chemistry run and builds one MolecularSS model from
 * it, holding atoms, charge and spin, a summary, and a list of geometry timesteps carrying
 * energies, partial charges, IR spectra, excitations, reaction-path coordinates and orbital
 * tables. Reading starts only after the citation line and then at a route line beginning with "#",
 * whose keywords pick the run type that decides which later sections are read and when a geometry
 * becomes a stored timestep. The core parseFile method runs an outer loop that finds jobs and an
 * inner loop that reads one job until a link marker, the normal-termination line or end of input.
 * Each section handler reads ahead on the shared reader, so the order of the checks inside the
 * inner loop matters. Errors are mostly printed and skipped, and the model built so far is always
 * returned with the source attached.
 */
package com.prilenex.molecularssfileconverter.client.parsers.gaussian;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.prop.Charge;
import com.prilenex.molecularss.prop.FileAttached;
import com.prilenex.molecularss.prop.SpinState;
import com.prilenex.molecularss.prop.Summary;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.electronicstructure.Energy;
import com.prilenex.molecularss.timestep.prop.electronicstructure.atomiccharges.AtomicCharges;
import com.prilenex.molecularss.timestep.prop.electronicstructure.molecularorbital.MolecularOrbitalTable;
import com.prilenex.molecularss.timestep.prop.excitation.Excitation;
import com.prilenex.molecularss.timestep.prop.excitation.ExcitationCorpus;
import com.prilenex.molecularss.timestep.prop.reaction.ReactionPath;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.IRSpectra;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.Vector3D;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.Vibration;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;

/**
 * All parse state lives in locals of parseFile, so one instance can parse several inputs in turn;
 * only the two flags and the counter are kept on the instance.
 */
public class GaussianOutputParser_Gamma {
	
	/**
	 * Joins summary and thermochemistry text, and also joins collected charge rows that are later
	 * split again on the "\\n" pattern.
	 */
	private static final String NEWLINE = "\n";
	private static String AO_SEPARATOR = "_";
	/**
	 * Separator used when splitting lines that begin with EIGENVALUES.
	 */
	public static final String ORBITAL_SYMMETRY_SEPARATOR = "--";
	/**
	 * After the citation line, a trimmed line starting with this marks the route section of a job.
	 */
	public static final String GAUSS_FILE_START = "#";
	/**
	 * When a line starts with this, the current job ends and the job counter goes up.
	 */
	public static final String GAUSS_FILE_END = "Normal termination of";
	public static final String GAUSS_FILE_STEP = "Step=";
	/**
	 * Both link markers end the inner loop but leave inJob set, so the outer loop carries on
	 * reading the linked job.
	 */
	public final static String GAUSS_FILE_LINK2 = "Link1";
	private static final String GAUSS_FILE_LINK1 = "Entering Link 1";
	public static final String OPT_ITEM_SEPARATOR = "--";
	public static final String CURRENT_IRC_COORD = "**";
	public static final String ENERGY_SEPARATOR = "=";
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	
	public static final String RUN_TYPE_OPT = "Opt";
	public static final String RUN_TYPE_IRC = "IRC";
	public static final String RUN_TYPE_ENERGY = "Energy";
	public static final String RUN_TYPE_FREQ = "Frequency";
	public static final String RUN_TYPE_UNKNOWN = "Unknown";
	
	public static final String RUN_METHOD_MM = "MM";
	/**
	 * Index of the token rebuilt by convertErrorStringToCorrectStringTokens.
	 */
	private static int TOTAL_WORD_COUNT = 5;
	private static int EIG_WORD_COUNT = 2;
	private static int EIG_COUNT = 5;
	private static int KEY_INFO_COUNT = 4;
	/**
	 * Internal run-type codes chosen from route keywords; they are only compared with each other.
	 */
	private static final int RUN_FREQ = 51;
	private static final int RUN_OPT = 52;
	private static final int RUN_OPT_FREQ = 53;
	private static final int RUN_ENERGY = 54;
	private static final int RUN_IRC = 55;
	
	/**
	 * When false, every "Frequencies" section is left unparsed.
	 */
	public boolean parseVibrations = true;
	public boolean parseMolOrbitals = true;
	/**
	 * Printed by main; the local count in the orbital-symmetry section shadows it, so that section
	 * leaves this field alone.
	 */
	public int count = 0;
	
	public GaussianOutputParser_Gamma(){
		
	}

	/**
	 * Reads from a file path; no bytes are passed, so the attached-file property has a null byte
	 * array.
	 */
	public Object parseFile(String f)throws Exception{
		BufferedReader br = new BufferedReader(new FileReader(f));
		
		return parseFile(br, null, f, null);
	}
	
	/**
	 * Parses text held in memory and keeps its bytes, encoded with the platform default charset,
	 * for the attached-file property.
	 */
	public Object parseFile(String fileAsText, String f, String format)throws Exception{
		BufferedReader br = new BufferedReader(new StringReader(fileAsText));
		
		return parseFile(br, fileAsText.getBytes(), f, format);
	}

	/**
	 * Drives the whole parse from one reader and always returns a MolecularSS, partial if an
	 * exception reached the outer catch. Handlers read extra lines from br themselves, so each
	 * handler leaves the reader just past the section it consumed.
	 */
	public Object parseFile(BufferedReader br, byte[] fileAsTextBytes, String f, String format){
		MolecularSS mss = new MolecularSS();
		StringBuffer buffer = new StringBuffer();
		ArrayList<String> reactionPathTypeList = new ArrayList<String>();
		// Timestep, corresponding to set of coordinates
		Timestep timestep = null;
		int maxPoints = 10; // Gaussian's default when the route gives no maxpoints
		// Starts at -1 and rises once per stored timestep; in runs that only append, it is the
		// index of the most recently stored timestep, which the orbital table uses.
		int step = -1;
		// Counts finished jobs; from the second job on only frequency routes are read.
		int jobNumber = 1;
		// Set by a "Population analysis" line and never cleared, so every later orbital-symmetry
		// section is parsed.
		boolean electronicFound = false;
		//steps are collected until a stationary point is found
		boolean collectSteps = true;
		try {
			//Summary
			boolean parsing = false;
			boolean inJob = false;
			String line;
			while((line = br.readLine()) != null){
				line = line.trim();
				if(line.startsWith("Cite this work")){
					// The source text is on the line after the citation header; a missing line
					// there throws and ends the parse through the outer catch.
					String source = br.readLine();
					source = source.substring(0, source.length() - 1); //Drop the last character of the line
					// A second citation block adds to the same Summary, separated by a newline,
					// instead of creating another.
					Summary sum = (Summary) mss.getProperty(Summary.class);
					if(sum == null){
						sum = new Summary();
						mss.vProperty.add(sum);
						sum.summary = "";
					}else{
						sum.summary += NEWLINE;
					}
					sum.summary += "Source: "+source.trim();
					sum.summary += NEWLINE;
					
					// The creation date is the time of parsing, not a value read from the output.
					DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					Date date = new Date();
					sum.summary += "Creation Date: "+dateFormat.format(date);
					parsing = true;
				}
				
				if(!parsing)continue;
				
				if(line.startsWith( GAUSS_FILE_START))
					inJob = true;
				if(!inJob)continue;

				// Reset on every outer pass; if the line that opens the inner loop is not a route
				// line, as after a link marker, run stays -1, so no run-specific branch fires and
				// timesteps are stored on the "Berny optimization" line.
				int run = -1;
				int atomCount = 0;

				if(line.startsWith("#")){
					try{
						// The route may span several lines; they are joined with no separator
						// until a dashed line, and an end of input here throws and drops the job.
						StringBuilder routeLines = new StringBuilder();
						while(!line.startsWith("------")){
							routeLines.append(line);
							line = br.readLine().trim();
						}
						// A match at index 0 is ignored, which is where the "#" sits. The checks
						// go opt, then freq, then "irc=", then energy, so "#p b3lyp opt freq"
						// gives RUN_OPT_FREQ.
						if(routeLines.toString().toLowerCase().indexOf("opt") > 0){
							if(routeLines.toString().toLowerCase().indexOf("freq") > 0)
								run = RUN_OPT_FREQ;
							else
								run = RUN_OPT;
						}else if(routeLines.toString().toLowerCase().indexOf("freq") > 0){
							run = RUN_FREQ;
						}else if(routeLines.toString().toLowerCase().indexOf("irc=") > 0){
							String routeLowerCase = routeLines.toString().toLowerCase();
							// For "#p irc=(maxpoints=20,calcfc)", k is the "(" after "irc", the
							// text up to the next ")" is "maxpoints=20,calcfc", and the first
							// token sets maxPoints to 20.
							int k = routeLowerCase.indexOf("(",routeLowerCase.indexOf("irc"));
							String routeIRCLine = routeLines.substring(k+1, routeLowerCase.indexOf(")",k));
							for (String irctoken : routeIRCLine.split(",")) {
								if (irctoken.contains("maxpoints")) {
									k = irctoken.indexOf("=");
									maxPoints = Integer.parseInt(irctoken.substring(k+1));
								}
							}
							//Search for the path in forward or reverse
							if(routeLines.toString().toLowerCase().indexOf("forward") > 0){
								reactionPathTypeList.add("forward");
							}else if(routeLines.toString().toLowerCase().indexOf("reverse") > 0){
								reactionPathTypeList.add("reverse");
							}else{
								reactionPathTypeList.add("both");
							}
							run = RUN_IRC;
						}else{
							run = RUN_ENERGY;
						}
					}catch(Exception e){
						e.printStackTrace();
						inJob = false;
						continue;
					}
					//after the first finished job only frequency jobs are read
					if(jobNumber >= 2 && run != RUN_FREQ){
						break;
					}
				}
				// These flags and thermochemistry sums start fresh each time the inner loop
				// begins.
				boolean spinParsed = false;
				boolean stoichiometryRead = false;
				//read molecular mass only one time
				boolean readMolecularMass = true;
				String prevLine = "";
				StringBuilder thermoLines = new StringBuilder();
				double zeroPointEnergyCorrection = 0.0;
				double eVibPlusErotpTranslCorrection = 0.0d;
				double eVibPlusErotpTranslpRTCorrection = 0.0d;
				double trsMinusTPlusEvibPlusErotpTranslpRTs = 0.0d;
				while(true){
					line = br.readLine();
					if(line == null){
						inJob = false;
						break;
					}
					// Only truly empty lines are skipped here; whitespace-only lines become ""
					// after trimming and still reach the handlers.
					if(line.equals(""))continue;
					line = line.trim();

					//A linked job starts here, it is read by the outer loop
					if(line.startsWith(GaussianOutputParser_Gamma.GAUSS_FILE_LINK1)||line.startsWith(GaussianOutputParser_Gamma.GAUSS_FILE_LINK2)){
						break;
					}else if(line.startsWith(GaussianOutputParser_Gamma.GAUSS_FILE_END)){
						jobNumber++;
						inJob = false;
						break;
					}
					try{
						// "Charge =  0 Multiplicity = 1" splits into Charge, 0, Multiplicity, 1,
						// giving charge 0 and spin state 1.
						if(!spinParsed && line.startsWith("Charge")){
							String[] chargeMultSpinTokens = line.split("\\s*\\=?\\s+");
							if(chargeMultSpinTokens.length == 4){
								try{
									Charge charge = new Charge();
									charge.charge = Float.parseFloat(chargeMultSpinTokens[1].trim());
									mss.vProperty.add(charge);
								}catch (NumberFormatException nfe) {
									nfe.printStackTrace();
								}
								try{
									SpinState spinState = new SpinState();
									spinState.spin_state = Integer.parseInt(chargeMultSpinTokens[3].trim());
									mss.vProperty.add(spinState);
								}catch (NumberFormatException nfe) {
									nfe.printStackTrace();
								}
							}
							// Set even when the token count is not four, so only the first Charge
							// line in the inner loop is looked at.
							spinParsed = true;
							continue;
						}
						if(!stoichiometryRead && line.startsWith("Stoichiometry")){
							String[] stoiciometry = line.split("\\s+");
							stoichiometryRead = true;
							continue;
						}
						// In the archive block the value runs from "HF=" to the next backslash or
						// pipe. If neither follows on this line, the rest is taken from the start
						// of the next line up to its delimiter.
						if(line.indexOf("\\HF=") >= 0 || line.indexOf("|HF=") >= 0 || line.startsWith("HF=")){
							int hfIndex = line.indexOf("HF=");
							int hfEndIndex = line.indexOf("\\",hfIndex+1);
							if(hfEndIndex<0)
								hfEndIndex = line.indexOf("|",hfIndex+1);

							//energy continues on the next line
							if(hfEndIndex == -1){
								String energy = line.substring(hfIndex+3);
								line = br.readLine().trim();
								hfEndIndex = line.indexOf("\\");
								// A backslash at position 0 counts as not found here and the pipe
								// is tried instead.
								if(hfEndIndex<1)
									hfEndIndex = line.indexOf("|"); 
								energy += line.substring(0, hfEndIndex);
							}
						}
						// When the line ends with the field name, the next line is read and
						// replaces the current one for the checks below.
						if(line.endsWith("HF")){
							line = br.readLine().trim();
							int hfIndex = line.indexOf("\\" ,1);
						}
						if(line.startsWith("EIGENVALUES")){
							String[] eigenSymmetryTokens = line.split(ORBITAL_SYMMETRY_SEPARATOR);
						}
						if(readMolecularMass && line.startsWith("Molecular mass")){
							String[] molecularMassTokens = line.split("\\s+");
							readMolecularMass = false;
						}
						// Thermochemistry lines are only interpreted in frequency or
						// optimisation-plus-frequency runs.
						if(run == GaussianOutputParser_Gamma.RUN_FREQ
								||run == GaussianOutputParser_Gamma.RUN_OPT_FREQ){
							
							if(line.startsWith("Zero-point correction")){
								// "Zero-point correction=   0.029201 (Hartree/Particle)" splits
								// into Zero-point, correction, "", 0.029201, so the value is token
								// 3; a bad number falls back to zero.
								String[] zeroPointCorrectionTokens = line.split("=|\\s+");

								try{
									zeroPointEnergyCorrection = Double.parseDouble(zeroPointCorrectionTokens[3].trim());
								}catch(NumberFormatException nfe){
									zeroPointEnergyCorrection=0.0;
								}

							}else if(line.startsWith("Temperature")){
								if(line.contains("Pressure")){
									String[] temperatureAndPressureTokens = line.split("\\s+");
								}
							}else if(line.startsWith("Principal axes and moments of inertia in atomic units:")){
								// Copies the seven lines after this header, with fixed indents,
								// into the thermochemistry text.
								thermoLines.append(NEWLINE);
								thermoLines.append("Principal axes and moments of inertia in atomic units:");
								thermoLines.append(NEWLINE);
								thermoLines.append("                      ");
								thermoLines.append(br.readLine().trim());
								thermoLines.append(NEWLINE);
								thermoLines.append(br.readLine().trim());
								thermoLines.append(NEWLINE);
								thermoLines.append("      ");
								thermoLines.append(br.readLine().trim());
								thermoLines.append(NEWLINE);
								thermoLines.append("      ");
								thermoLines.append(br.readLine().trim());
								thermoLines.append(NEWLINE);
								thermoLines.append("      ");
								thermoLines.append(br.readLine().trim());
								thermoLines.append(NEWLINE);

								thermoLines.append(br.readLine().trim());
								thermoLines.append(NEWLINE);
								thermoLines.append(br.readLine().trim());
								thermoLines.append(NEWLINE);

							}else if (line.startsWith("Thermal correction to Energy")){

								// Evib + Erot + Etrans is the thermal energy correction minus the
								// zero-point correction read earlier in the same inner loop, for
								// example 0.032201 - 0.029201 = 0.003000; with no earlier
								// zero-point line, zero is subtracted.
								Formatter formatter = new Formatter();
								String[] eVibPlusErotpTranslCorrectionTokens = line.split("=|\\s+");
								try{
									// "Thermal correction to Energy=  0.032201" yields Thermal,
									// correction, to, Energy, "", value, so the value is token 5.
									eVibPlusErotpTranslCorrection = Double.parseDouble(eVibPlusErotpTranslCorrectionTokens[5]);
									formatter.format("%f", eVibPlusErotpTranslCorrection - zeroPointEnergyCorrection);
									thermoLines.append("\nThermal Correction Evib + Erot + Etrans                : "
											+ formatter);
									thermoLines.append(NEWLINE);
								}catch(Exception e){
									e.printStackTrace();
									buffer.append(
											"\nThere was a problem with calculating the thermal"+
											"\ncorrection to Energy, all subsequent calculations might be"+
									"\nwrong.\n");
								}

							}else if (line.startsWith("Thermal correction to Enthalpy")){
								Formatter formatter = new Formatter();
								String[] eVibPlusErotpTranslpRTCorrectionTokens = line.split("=|\\s+");
								try{
									// RT is the enthalpy correction minus the energy correction,
									// so the energy line must come first.
									eVibPlusErotpTranslpRTCorrection = Double.parseDouble(eVibPlusErotpTranslpRTCorrectionTokens[5]);
									formatter.format("%f", eVibPlusErotpTranslpRTCorrection-eVibPlusErotpTranslCorrection);
									thermoLines.append("Thermal Correction RT                                  :  "
											+ formatter);
									thermoLines.append(NEWLINE);
								}catch(NumberFormatException nfe){
									nfe.printStackTrace();
								}
							}else if (line.startsWith("Thermal correction to Gibbs")){
								Formatter formatter = new Formatter();
								Formatter sumFormatter = new Formatter();
								String[] evibInkcalPie1Tokens = line.split("=|\\s+");
								try{
									// "Thermal correction to Gibbs Free Energy=  x" puts x at
									// token 7; the TS line is the Gibbs correction minus the
									// enthalpy correction, and the total line is the Gibbs
									// correction itself.
									trsMinusTPlusEvibPlusErotpTranslpRTs = Double.parseDouble(evibInkcalPie1Tokens[7]);
									formatter.format("%f", trsMinusTPlusEvibPlusErotpTranslpRTs-eVibPlusErotpTranslpRTCorrection);
									thermoLines.append("Thermal Correction TS                                  : "
											+ formatter);
									thermoLines.append(NEWLINE);
									sumFormatter.format("%f", trsMinusTPlusEvibPlusErotpTranslpRTs);
									thermoLines.append("Total Correction ZPE + Evib + Erot + Etrans + RT - TS  :  "
											+ sumFormatter);
									thermoLines.append(NEWLINE);
								}catch(NumberFormatException nfe){
									nfe.printStackTrace();
								}
							}else if (line.startsWith("Sum of electronic and zero-point Energies")){

								Formatter formatter = new Formatter();
								String[] evibInkcalPie1Tokens = line.split("=|\\s+");
								try{
									// The electronic energy is E + ZPE from token 7 minus the
									// zero-point correction.
									formatter.format("%f", Double.parseDouble(evibInkcalPie1Tokens[7]) - zeroPointEnergyCorrection);
									thermoLines.append("\nElectronic Energy Eelec       : "
											+ formatter);
									thermoLines.append(NEWLINE);
									thermoLines.append("Eo = Eelec + ZPE              : " + evibInkcalPie1Tokens[7]);
									thermoLines.append(NEWLINE);
								}catch(NumberFormatException nfe){
									nfe.printStackTrace();
								}
							}else if (line.startsWith("Sum of electronic and thermal Energies")){
								// The thermal energy and enthalpy sums have six words before "=",
								// so their value is token 7; the free-energy line has one more
								// word and uses token 8.
								thermoLines.append("E = Eo + Evib + Erot + Etrans : "
										+ line.split("=|\\s+")[7]);
								thermoLines.append(NEWLINE);
							}else if (line.startsWith("Sum of electronic and thermal Enthalpies")){
								thermoLines.append("H = E + RT                    : "
										+ line.split("=|\\s+")[7]);
								thermoLines.append(NEWLINE);
							}else if (line.startsWith("Sum of electronic and thermal Free Energies")){

								thermoLines.append("G = H - TS                    : "
										+ line.split("=|\\s+")[8] + NEWLINE);
								thermoLines.append(NEWLINE);
							}
						}
					}catch(Exception e){
						// A failure anywhere in this block skips all remaining handlers for this
						// line.
						e.printStackTrace();
						continue;
					}
					try{
						// These lines are split and then consumed so no later handler sees them.
						if(line.startsWith("S**2")){
							String[] spinSquareTokens = line.split("\\s+");
							continue;
						}
						if(line.startsWith("Convg")){
							String[] convergenceTokens = line.split("\\s+");
							continue;
						}
						if (line.startsWith("Dipole moment")){
							String dipoleMomentString = new String();

							// The dipole value is either after "=" on the same line or, when the
							// unit is named, on the next line.
							if(line.indexOf("Debye") < 0)
								dipoleMomentString = line.substring(line.indexOf("=") + 1);
							else{
								line = br.readLine().trim();
								dipoleMomentString = line;
							}
							//skip the lines following the dipole moment
							br.readLine();
							br.readLine();
							br.readLine();
							
							if(br.readLine().trim().startsWith("Traceless Quadrupole moment")){
								String quadVals = br.readLine().trim();
								String mult = br.readLine().trim();
							}
							continue;
						}
						// Reached in every run, since the thermochemistry branch for Temperature
						// does not continue the loop.
						if (line.startsWith("Temperature")){
							String[] temperatureTokens = line.split("\\s+");
							continue;
						}
						if(line.startsWith("Mulliken atomic charges")){
							boolean isFirst = true;

							StringBuilder chargeBuilder = new StringBuilder();

							// One header line is skipped, then rows are gathered until the "Sum of
							// Mulliken" line.
							br.readLine();
							line = br.readLine().trim();
							while(!line.startsWith("Sum of Mulliken"))
							{
								if(!isFirst)
								{
									chargeBuilder.append(NEWLINE);
								}
								else
									isFirst = false;
								chargeBuilder.append(line);

								line = br.readLine();
								line = line.trim();
							}

							String[] charges = chargeBuilder.toString().split("\\n");
							AtomicCharges partialCharges = new AtomicCharges();
							partialCharges.type = "Mulliken";
							// Charges go to the last stored timestep, or to the geometry being
							// built when none is stored yet.
							if(mss.vTimestep.size() >0)
								mss.vTimestep.lastElement().vProperty.add(partialCharges);
							else
								timestep.vProperty.add(partialCharges);

							for(int chargeIdx = 0; chargeIdx < charges.length; chargeIdx++){
								String chargeToken = charges[chargeIdx];
								if(chargeToken == null)continue;
								if(chargeToken.equals(""))continue;
								chargeToken = chargeToken.trim();
								String[] chargeTokens = chargeToken.split("\\s+");
								try{
									// A row such as "3  O  -0.456" maps to the atom at index 2
									// with charge -0.456; atoms come from the geometry parsing, so
									// a row with no matching atom throws and only that row is
									// skipped.
									int atomNumber = Integer.parseInt(chargeTokens[0].trim());
									int atomIdx = atomNumber - 1;
									Atom a = mss.vAtom.get(atomIdx);
									float chargeVal = Float.parseFloat(chargeTokens[2].trim());
									partialCharges.hmCharge.put(a, chargeVal);

								}catch (Exception e) {
									e.printStackTrace();
								}

							}
							continue;
						}
						if (line.startsWith("Charges from ESP fit")){
							boolean isFirst = true;
							StringBuilder chargeBuilder = new StringBuilder();

							// The ESP table has two header lines and ends at a dashed line; rows
							// are read the same way as Mulliken rows.
							br.readLine();
							br.readLine();
							line = br.readLine();
							line = line.trim();

							while(!line.startsWith("---")){
								if(!isFirst){
									chargeBuilder.append(NEWLINE);
								}else{
									isFirst = false;
								}
								chargeBuilder.append(line);

								line = br.readLine();
								line = line.trim();
							}

							String[] charges = chargeBuilder.toString().split("\\n");
							AtomicCharges partialCharges = new AtomicCharges();
							partialCharges.type = "ESP";

							if(mss.vTimestep.size() > 0)
								mss.vTimestep.lastElement().vProperty.add(partialCharges);
							else
								timestep.vProperty.add(partialCharges);

							for(int chargeIdx = 0; chargeIdx < charges.length; chargeIdx++){
								String chargeToken = charges[chargeIdx];
								if(chargeToken == null)continue;
								if(chargeToken.equals(""))continue;
								chargeToken = chargeToken.trim();
								String[] chargeTokens = chargeToken.split("\\s+");

								try{
									int atomNumber = Integer.parseInt(chargeTokens[0].trim());
									int atomIdx = atomNumber - 1;
									Atom a = mss.vAtom.get(atomIdx);
									float partialCharge = Float.parseFloat(chargeTokens[2].trim());
									partialCharges.hmCharge.put(a, partialCharge);

								}catch (Exception e) {
									e.printStackTrace();
								}
							}
							continue;
						}
						// Archive header lines in either delimiter style are split and consumed
						// here.
						if(line.startsWith("1\\1\\")){
							String[] programTokens = line.split("\\\\");
							continue;
						}
						if(line.startsWith("1|1|")){
							String[] vxVersionInfo = line.split("[|]");
							continue;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// Exceptions in this and the following handlers, outside their own try blocks,
					// reach the outer catch, which ends the whole parse and returns what has been
					// built.
					if(line.startsWith("Standard orientation") || line.startsWith("Input orientation") || line.startsWith("Z-Matrix orientation")){

						// Skips the four lines between the title and the first coordinate row.
						for(int i=0; i<4; i++){
							line = br.readLine();
						}
						line = br.readLine().trim();
						// Each geometry block starts a new timestep; it joins the model only when
						// a later run-specific marker stores it.
						timestep = new Timestep();
						timestep.hmAtomPosition = new HashMap<Atom, Point3D>();
						// Positions are recorded with unit "A".
						timestep.atomPositions_units = "A";

						while(!line.startsWith("--")){
							try{
								// A row "1  6  0  0.000000  0.000000  0.123456" gives atom index
								// 0, atomic number 6 and x, y, z from tokens 3 to 5.
								String[] coordinatesTokens = line.split("\\s+");
								int atomIdx = Integer.parseInt(coordinatesTokens[0]) - 1;
								Atom a = null;
								// Atoms are only created by the first geometry, so later timesteps
								// key their positions by the same Atom objects.
								if(mss.vAtom.size() > atomIdx){ //Atom already defined in loop 
									a = mss.vAtom.get(atomIdx);
								}else{
									a = new Atom();
									a.atomicNumber = Integer.parseInt(coordinatesTokens[1]);
									mss.vAtom.add(a);
								}
								Point3D p = new Point3D();
								p.x = Float.parseFloat(coordinatesTokens[3]);
								p.y = Float.parseFloat(coordinatesTokens[4]);
								p.z = Float.parseFloat(coordinatesTokens[5]);
								timestep.hmAtomPosition.put(mss.vAtom.get(atomIdx),p);
							}catch (Exception e) {
								e.printStackTrace();
							}
							line = br.readLine().trim();
						}
						continue;
					}
					if(line.startsWith("SCF Done")){
						// "SCF Done:  E(RB3LYP) =  -40.5183  A.U." gives method E(RB3LYP) and
						// value token 3; a Fortran "D" exponent is turned into "E" before parsing
						// to float.
						String[] scfTokens = line.split("\\s*=?\\s+");
						String method = scfTokens[2];
						float energyValue = Float.parseFloat(scfTokens[3].replace("D","E"));

						// Only the first SCF energy of a timestep is kept.
						if(timestep.getProperty(Energy.class) == null){
							Energy energy = new Energy();
							energy.method = method;
							energy.value = energyValue;
							energy.energyValue_unit = "au";
							timestep.vProperty.add(energy);
						}
						continue;
					}
					// Once seen, no further timesteps are stored for the rest of the input,
					// including later jobs.
					if(line.contains("Stationary point found")){
						collectSteps = false;
					}
					if(collectSteps){
						if(run == RUN_IRC){
							// The starting geometry of an IRC is stored with reaction coordinate 0
							// and resets step to 0.
							if(line.contains("Start new reaction path calculation")){
								ReactionPath rp = new ReactionPath();
								rp.s = 0.0f;
								timestep.vProperty.add(rp);
								mss.vTimestep.add(timestep);
								step = 0;
							}
							if(line.contains("NET REACTION COORDINATE UP TO THIS POINT")){
								step++;
								String tokens[] = line.split("=");
								String reactionCoordinateString = tokens[1].trim();
								boolean increment = false; 
								
								// Coordinates become negative for a reverse path, or in a two-way
								// path once step passes maxPoints; with maxPoints 10, steps 11
								// onward are negative.
								if(reactionPathTypeList.contains("reverse")){
									increment = true;
								}else if(reactionPathTypeList.contains("both")){
									if(step> maxPoints){
										increment = true;
									}
								}
								if(increment){
									reactionCoordinateString = "-" + reactionCoordinateString;
								}
								ReactionPath rp = new ReactionPath();
								rp.s = Float.parseFloat(reactionCoordinateString);
								timestep.vProperty.add(rp);
								// Finds the first stored timestep whose coordinate exceeds the new
								// one; with stored -0.2, 0, 0.1 and new 0.05, idx is 2. Every
								// stored timestep must carry a ReactionPath for this cast.
								int idx = 0;
								//keep the timesteps ordered by reaction coordinate
								Iterator iter = mss.vTimestep.iterator();
								while(iter.hasNext()){
									Timestep t = (Timestep)iter.next();
									if(((ReactionPath)t.getProperty(ReactionPath.class)).s > rp.s)break;
									
									idx++;
								}
								mss.vTimestep.add(idx, timestep);
							}
						}
						else if(run == RUN_ENERGY){
							// In single-energy runs the current geometry is stored when the
							// kinetic-energy line appears.
							if(line.contains("Total kinetic energy from orbitals")){
								if (timestep!=null){
									step++;
									mss.vTimestep.add(timestep);
								}
							}
						}else{
							// In the remaining runs, including run -1, the geometry is stored at
							// each optimisation-step line.
							if(line.contains("Berny optimization")){
								if (timestep!=null){
									step++;
									mss.vTimestep.add(timestep);
								}
							}
						}
					}
					if (parseVibrations && (line.startsWith("Frequencies"))){
						try{
							IRSpectra irc = null;

							//can be more than one spectra in one output
							while(!line.equals("")){
								//look for the next block, the line before it holds the symmetries
								while(!line.startsWith("Frequencies")){
									prevLine = line;
									line = br.readLine().trim();
								}
								//found one spectra
								String[] symmetryTokens = null;
								if(prevLine != null && !prevLine.equals("")){
									symmetryTokens = prevLine.split("\\s+");
								}
								// Skips the two lines between the frequency line and the line
								// checked for IR intensities.
								br.readLine();
								br.readLine();
								String irLine = br.readLine().trim();
								String[] windowsTokens = null;
								String[] lineTokens = null;
								if (irLine.startsWith("IR Inten")){
									// "Frequencies --  100.1  200.2" splits into Frequencies, "",
									// "", 100.1, 200.2, so frequencies start at token 3; "IR Inten
									// --  1.2  3.4" has one more leading word, so its values start
									// at token 4.
									windowsTokens = line.split("--|\\s+");
									lineTokens = irLine.split("--|\\s+");
								}
								String atomLine = br.readLine().trim();
								String[] ramLineTokens = null;
								// The Raman line, when present, is laid out like the IR line and
								// read with the same offsets.
								if (atomLine.startsWith("Raman Activ")){
									ramLineTokens = atomLine.split("--|\\s+");
								}
								// The atom count comes from the atoms created by geometry parsing;
								// displacement rows are read for that many atoms.
								if (atomCount<=0) atomCount = mss.vAtom.size();
								String[] xline = new String[atomCount];
								while (!atomLine.contains("Atom  AN")){
									atomLine = br.readLine().trim();
								}
								for (int atomIndex = 0; atomIndex < atomCount; atomIndex++) {
									xline[atomIndex] = br.readLine().trim();
								}
								int lineTokenIndex = 1;
								//if there are 3 freqs you have 3 modes of vibration
								for (int windowsTokenIndex = 3; windowsTokenIndex < windowsTokens.length; windowsTokenIndex++) {
									Vibration vibrationEntry = new Vibration();
									vibrationEntry.frequency = Double.valueOf(windowsTokens[windowsTokenIndex]);								
									try {
										vibrationEntry.symmetry = symmetryTokens[windowsTokenIndex - 3];
									} catch (Exception e) {
										//Leave undefined in this case issue is not significant
									}

									if(lineTokens!=null){
										vibrationEntry.ir_amplitude = Double.valueOf(lineTokens[windowsTokenIndex+1]);
									}
									if(ramLineTokens!=null){
										vibrationEntry.raman_amplitude = Double.valueOf(ramLineTokens[windowsTokenIndex+1]);
									}
									
									for(int atomCounter = 0; atomCounter < atomCount; atomCounter++){

										String[] vibrationComponentsTokens = xline[atomCounter].split("\\s+");

										int atomIdx = Integer.valueOf(vibrationComponentsTokens[0]) - 1;
										Vector3D vibrationVector = new Vector3D();
										// Each atom row holds the centre number, atomic number,
										// then x, y, z per mode, so mode n reads tokens 3n - 1 to
										// 3n + 1 (mode 1 uses 2 to 4).
										vibrationVector.dx = Float.valueOf(vibrationComponentsTokens[lineTokenIndex + 1]);
										vibrationVector.dy = Float.valueOf(vibrationComponentsTokens[lineTokenIndex + 2]);
										vibrationVector.dz = Float.valueOf(vibrationComponentsTokens[lineTokenIndex + 3]);
										vibrationEntry.vibrationModes.put(mss.vAtom.get(atomIdx), vibrationVector);
									}
									lineTokenIndex += 3;
									//Create the spectra with the first vibration.
									if (irc== null){
										irc = new IRSpectra();
										irc.frequency_units = "cm-1";
										if(mss.vTimestep.size() >0)
											mss.vTimestep.lastElement().vProperty.add(irc);
										else
											timestep.vProperty.add(irc);
									}
									
									irc.vVibration.add(vibrationEntry);
								}
								line = br.readLine().trim();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					// The header must match exactly, ignoring case and surrounding whitespace.
					if(line.toLowerCase().equals( "excitation energies and oscillator strengths:")){
						try{
							line = br.readLine().trim();
							while(line != null && line.equals("")){
								line = br.readLine().trim();
							}
							ExcitationCorpus excs = new ExcitationCorpus();
							if(mss.vTimestep.size() > 0)
								mss.vTimestep.lastElement().vProperty.add(excs);
							else
								timestep.vProperty.add(excs);
							
							// Lines are read until a line of asterisks; only "Excited State" lines
							// add entries.
							while(!line.contains("**********")){
								if(line.startsWith("Excited State")){
									// "Excited State 1: Singlet-A 5.1234 eV 242.00 nm f=0.0123"
									// gives spin state Singlet-A, value 242.00 with unit nm from
									// tokens 6 and 7, and oscillator strength 0.0123 from token 8.
									String[] excTokens = line.split("\\s+");
									Excitation exc = new Excitation();
									exc.spin_state = excTokens[3];
									exc.energy.value = Float.parseFloat(excTokens[6]);
									exc.energy.energyValue_unit = excTokens[7];
									exc.osc_strength = Float.parseFloat(excTokens[8].trim().split("=")[1]);								
									excs.corp.add(exc);
								}
								line = br.readLine().trim();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					if(line.contains("Population analysis")){
						electronicFound = true;
					}
					
					if(line.toLowerCase().startsWith("orbital symmetries") && electronicFound){
						try{
							line = br.readLine().trim();
							while(line != null && line.equals("")){
								line = br.readLine();
								line = line.trim();
							}

							ArrayList<String> alphaSymmetryLabels = new ArrayList<String>();
							ArrayList<String> betaSymmetryLabels = new ArrayList<String>();

							int count = 0;
							// Symmetry labels are gathered until the electronic-state line; lines
							// starting with "alpha" or "beta" choose which list later labels go
							// to.
							while(!line.toLowerCase().contains("electronic state")){
								if(line.toLowerCase().startsWith("alpha") ){
									line = br.readLine().trim();
									count = 0;
									continue;
								}
								if(line.toLowerCase().startsWith("beta") ){
									line = br.readLine().trim();
									count = 1;
									continue;
								}
								String[] symmetryTokens = line.split("\\s+");
								for (int i = 0; i < symmetryTokens.length; i++) {
									if(symmetryTokens[i].equals("")) continue;
									// Occupied and virtual markers, and any line mentioning
									// "orbital" or "symmetries", add no labels; a label such as
									// "(A1)" is kept with its parentheses.
									if((symmetryTokens[i].toLowerCase().equals("occupied")) ||
											(symmetryTokens[i].toLowerCase().equals("virtual"))) continue;
									if((!line.toLowerCase().contains("orbital")) && (!line.toLowerCase().contains("symmetries")) ){
										if(count != 0)
											betaSymmetryLabels.add(symmetryTokens[i]);
										else
											alphaSymmetryLabels.add(symmetryTokens[i]);
									}
								}
								line = br.readLine().trim();
							}
							if(line.startsWith("The electronic state")){
								String[] electronicStateTokens = line.split("\\s+");
							}	

							int alphaCount = 0;
							int betaCount = 0;
							MolecularOrbitalTable mot = null;
							// The line after the electronic-state line must already be an
							// eigenvalue line, or no table is built.
							line = br.readLine().trim();
							boolean alpha = false;
							boolean beta = false;
							
							while(line.contains("eigenvalues")){
								if(mot == null){
									mot = new MolecularOrbitalTable();
									mot.mo_energy_units = "au";
									mot.mo_type = "Gaussian";

									// The table goes to the timestep at index step if one has been
									// stored, else to the current geometry, and only if that
									// timestep has no table yet.
									if(step >= 0){
										if(mss.vTimestep.get(step).getProperty(MolecularOrbitalTable.class) == null)
											mss.vTimestep.get(step).vProperty.add(mot);
									}else if(timestep.getProperty(MolecularOrbitalTable.class) == null){
										timestep.vProperty.add(mot);
									}
								}
								if(line.toLowerCase().contains("beta")){
									beta = true;
									alpha = false;
								}else if(line.toLowerCase().contains("alpha")){
									beta = false;
									alpha = true;
								}
								// Arrays are sized once from the number of labels of that spin, so
								// eigenvalues are matched to labels by position.
								if(alpha){
									if(mot.alpha_mo_label == null){
										mot.alpha_mo_energy = new double[alphaSymmetryLabels.size()];
										mot.alpha_mo_label = new String[alphaSymmetryLabels.size()];
										mot.alpha_mo_occupancy = new int[alphaSymmetryLabels.size()];
									}
								}else if(beta){
									if(mot.beta_mo_label == null){
										mot.beta_mo_energy = new double[betaSymmetryLabels.size()];
										mot.beta_mo_label = new String[betaSymmetryLabels.size()];
										mot.beta_mo_occupancy = new int[betaSymmetryLabels.size()];
									}
								}
								// The replace separates run-together values, turning
								// "-10.12345-0.98765" into "-10.12345 -0.98765"; the split removes
								// the words, "--" and spaces, leaving empty tokens that are
								// skipped.
								String[] eigenTokens = line.replaceAll("(\\d)-", "$1 -").split("\\s*[a-zA-Z]+\\.?\\s+|\\s*--\\s+|\\s+");
								for (int i = 0; i < eigenTokens.length; i++) {
									if(eigenTokens[i].equals("")) continue;
									// Occupied alpha orbitals get 2 when no beta labels were found
									// and 1 otherwise; beta occupied gets 1 and virtual orbitals
									// get 0.
									if(line.contains("occ")){
										if(alpha)
											mot.alpha_mo_occupancy[alphaCount] = betaSymmetryLabels.isEmpty() ? 2 : 1;
										else if(beta)
											mot.beta_mo_occupancy[betaCount] = 1;
									}else{
										if(alpha)
											mot.alpha_mo_occupancy[alphaCount] = 0;
										else if(beta)
											mot.beta_mo_occupancy[betaCount] = 0;
									}
									
									double eigenValue = 0.0d;
									try{
										eigenValue = Double.parseDouble(eigenTokens[i]);
									}catch (NumberFormatException nfe) {
										nfe.printStackTrace();
										eigenValue = 0.0;
									}
									// More eigenvalues than labels throws, and the catch below
									// ends the table with the values read so far.
									if(alpha){
										mot.alpha_mo_energy[alphaCount] = eigenValue;
										mot.alpha_mo_label[alphaCount] = (String)alphaSymmetryLabels.get(alphaCount);
										alphaCount++;
									}
									else if(beta){
										mot.beta_mo_energy[betaCount] = eigenValue;
										mot.beta_mo_label[betaCount] = (String)betaSymmetryLabels.get(betaCount);
										betaCount++;
									}
								}
								line = br.readLine().trim();
							}
							continue;
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					try{
						// The point count is taken from the text after the last "=".
						if(line.toUpperCase().startsWith("# OF POINTS ALONG THE PATH")){
							String value[] = line.split("=");
							int pathPoints = Integer.parseInt(value[value.length-1].trim());
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// In frequency runs prevLine tracks the last line so the symmetry line before
					// a Frequencies line is known.
					if(run == RUN_FREQ || run == RUN_OPT_FREQ){
						prevLine = line;
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		// The source is always attached with type "out", even after a failed parse; the byte array
		// is null when parsing from a path.
		FileAttached file = new FileAttached();
		file.fileAsBytes = fileAsTextBytes;
		file.fileName = f;
		file.fileType = "out";
		mss.vProperty.add(file);
		return mss;
	}

	/**
	 * Rebuilds the tokens from index TOTAL_WORD_COUNT, where several values have run together.
	 * Each number ends five characters after its decimal point, so "-10.12345-0.98765" becomes
	 * "-10.12345" in slot 5 and "-0.98765" in slot 6, overwriting slots that exist and appending
	 * past the end.
	 */
	private String[] convertErrorStringToCorrectStringTokens(String[] eigenTokens) {
		try{
			System.out.println("eigenvalues checking the nasty one "+eigenTokens[TOTAL_WORD_COUNT]);
			
			ArrayList<String> rebuildList = new ArrayList<String>();
			rebuildList.addAll(Arrays.asList(eigenTokens));
			String[] newTockens = null;
			
			System.out.println("regular expression match failed");
			char[] charTockens = eigenTokens[TOTAL_WORD_COUNT].toCharArray();
			int insertionIndex = TOTAL_WORD_COUNT;
			
			StringBuilder builder = new StringBuilder();
			
			boolean lowercaseCharMet = false;
			boolean foundDecimalPoint = false;
			int decimalDigitsCount = 0;
			for (int charIdx = 0; charIdx < charTockens.length; charIdx++) {
				String str = String.valueOf(charTockens[charIdx]);
				if(str.matches("[\\d\\.\\-]")){
					if(lowercaseCharMet){
						lowercaseCharMet = false;
					}
					
					if(String.valueOf(charTockens[charIdx]).equals(".")){
						foundDecimalPoint = true;
					}
					// After a "." the point and four more characters are buffered; the fifth digit
					// completes the number and moves to the next slot.
					if(foundDecimalPoint && decimalDigitsCount < 5){
						builder.append(charTockens[charIdx]);
						decimalDigitsCount++;
					}else if(foundDecimalPoint && decimalDigitsCount == 5){
						builder.append(charTockens[charIdx]);						
						
						if(insertionIndex < rebuildList.size()) rebuildList.set(insertionIndex, builder.toString());
						else rebuildList.add(builder.toString());
						
						builder.delete(0, builder.length());
						insertionIndex++;
						foundDecimalPoint = false;
						decimalDigitsCount = 0;
					}else{
						builder.append(charTockens[charIdx]);
					}
				}else{
					// The first character of a non-numeric run writes "0.0" into the current slot;
					// writing past the list's end throws, and the catch returns the tokens
					// unchanged.
					if(!lowercaseCharMet){
						rebuildList.set(insertionIndex, "0.0");
						insertionIndex++;
						lowercaseCharMet = true;
					}
				}
			}
			rebuildList.trimToSize();
			newTockens = new String[rebuildList.size()];
			eigenTokens = rebuildList.toArray(newTockens);
			return eigenTokens;	
		}catch(RuntimeException e){
			e.printStackTrace();
		}
		
		return eigenTokens;
	}
	
	/**
	 * Runs the parser on a fixed path and prints the count field.
	 */
	public static void main(String[] args){
		try{
			GaussianOutputParser_Gamma parser = new GaussianOutputParser_Gamma(); 
			String fileName = "N:\\sample_test\\bug\\b9\\Gaussian2.out";
			parser.parseFile(fileName);
			System.out.println("************* FRom molecule ***************");
			System.out.println(parser.count);
			System.out.println("************* End molecule ***************");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
