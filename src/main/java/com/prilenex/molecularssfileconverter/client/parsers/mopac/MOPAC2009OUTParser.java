/*
 * Reads a MOPAC 2009 text output from top to bottom and builds a MolecularSS that holds one
 * Summary and one Timestep; every per-step property is attached to that last Timestep. A header
 * phase collects the version, the source and the creation date. It then takes the starred keyword
 * block, which yields the charge and the keyword list that later steers the UHF occupancy and
 * FORCE parsing. After that, each line is dispatched on its prefix to a section reader that pulls
 * extra lines from the same reader. Counters such as the atom count and the filled-level and
 * beta-electron counts are set by earlier sections and size the arrays of later ones, so
 * coordinates must appear before the charge, bond-order and orbital sections. Once input ends,
 * correctMO rewrites the orbital labels and fills n, l and m.
 */
package com.prilenex.molecularssfileconverter.client.parsers.mopac;

import com.prilenex.molecularss.Atom;
import com.prilenex.molecularss.MolecularSS;
import com.prilenex.molecularss.cheminfo.PeriodicTable;
import com.prilenex.molecularss.prop.Charge;
import com.prilenex.molecularss.prop.Summary;
import com.prilenex.molecularss.timestep.Point3D;
import com.prilenex.molecularss.timestep.Timestep;
import com.prilenex.molecularss.timestep.prop.electronicstructure.Energy;
import com.prilenex.molecularss.timestep.prop.electronicstructure.IonizationPotential;
import com.prilenex.molecularss.timestep.prop.electronicstructure.atomiccharges.AtomicCharges;
import com.prilenex.molecularss.timestep.prop.electronicstructure.bondorderandvalency.BondOrder;
import com.prilenex.molecularss.timestep.prop.electronicstructure.bondorderandvalency.Valency;
import com.prilenex.molecularss.timestep.prop.electronicstructure.molecularorbital.MolecularOrbitalTable;
import com.prilenex.molecularss.timestep.prop.geometrical.MolecularVolume;
import com.prilenex.molecularss.timestep.prop.geometrical.SurfaceArea;
import com.prilenex.molecularss.timestep.prop.geometrical.Symmetry;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.IRSpectra;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.Vector3D;
import com.prilenex.molecularss.timestep.prop.spectroscopy.irspectra.calculated.Vibration;
import com.prilenex.molecularssfileconverter.client.util.AtomProperties;
import com.prilenex.molecularssfileconverter.client.util.AtomicOrbitalEnergyList;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for MOPAC 2009 output. It keeps the current line in a field that section readers
 * overwrite as they consume further lines.
 */
public class MOPAC2009OUTParser implements MopacParser
{
	Pattern pattern;
	/**
	 * Holds the current trimmed line. Nested section loops reassign it while they read ahead of
	 * the main loop.
	 */
	private String line;
	enum RunType {RHF,UHF}
	@Override
	public MolecularSS parseFile(String fileName,String settings) throws Exception
	{
		// The reader opened here is closed by the finally block of the BufferedReader overload.
		return parseFile(new BufferedReader(new FileReader(fileName)),settings);
	}
	/**
	 * Returns the molecule even if an IOException stops reading part way. Number-format and
	 * similar runtime exceptions propagate to the caller, but the reader is still closed first.
	 */
	@Override
	public MolecularSS parseFile(BufferedReader reader,String settings)
	{
		MolecularSS ss = new MolecularSS();
		// The dots are unescaped, so they match any character. The version is the match minus its
		// 8-character "Version " prefix, so "Version 8.12W" gives "8.12W".
		Pattern verPattern = Pattern.compile("Version \\d*.\\d*.");
		Pattern sourcePattern = Pattern.compile("MOPAC\\d*");
		// The character class accepts word characters, spaces, '|' and ':'. Later the 17-character
		// "CALCULATION DONE:" prefix is cut off so that only the date and time stay.
		Pattern dateTimePattern = Pattern.compile("CALCULATION DONE: \\s*[\\w || :]*");
		Summary summary = new Summary();
		summary.summary = "";
		// Holds the keyword tokens from the starred block. Later steps test it for "UHF" and
		// "FORCE".
		ArrayList<String> lineOneWords = new ArrayList<String>();
		ss.vProperty.add(summary);
		Timestep currentTS = new Timestep();
		ss.vTimestep.add(currentTS);
		try {
			// This local line shadows the field. The source and date checks therefore match on
			// this.line, because the local copy may already have been replaced by a match group.
			String line,version=null,source=null, dateTime=null;
			boolean headerRead = false;
			int numberOfAtoms = 0;
			RunType runType;
			Matcher matcher;
			// These stay zero until their lines are seen. A zero doubly-occupied count leaves all
			// occupancies past the first at 0.
			int noOfDoublyOccupiedLevels=0,noOfFilledLevels=0,noOfBetaElectrons=0;
			boolean localMO=false,localBeta=false;
			// Counts coefficient rows read in the first root block of each localized-orbital
			// section. It becomes the length of the n, l and m arrays in correctMO.
			int numOfAoLabel=0 ;
			// Indexes vibrations in the order in which T-DIPOLE lines appear.
			int dipoleCounter = 0;
			while((line=reader.readLine())!=null)
			{				
				line=line.trim();
				this.line = line;
				
				//check if header information not read
				if(!headerRead)
				{
					//Find version Number
					if(version==null)
					{
						matcher = verPattern.matcher(line);
						if(matcher.find())
						{
							line = matcher.group();
							version =line.substring(8,line.length());
							continue;
						}
					}
					//Find source
					if(source==null)
					{
						matcher = sourcePattern.matcher(this.line);
						if(matcher.find())
						{
							line = matcher.group();
							source = line;
							summary.summary +="Source: "+source+"."+version+"\n";
							continue;
						}
					}
					//Find date time
					if(dateTime==null)
					{
						matcher = dateTimePattern.matcher(this.line);
						if(matcher.find())
						{
							line = matcher.group();
							line = line.substring(17,line.length()).trim();
							summary.summary +="Creation Date: "+line+"\n";
							dateTime = line;
							continue;
						}
					}
					// Only after the date is found do star lines count. Lines starting with '*'
					// add to the summary until a line containing "*****" opens the keyword block.
					if(dateTime!=null)
					{
						if(this.line.contains("*****"))
						{
							line="";
							// Joins raw, untrimmed lines up to the first empty line, with no
							// separator between them.
							while(!(this.line = reader.readLine()).equals("")){
								line=line+this.line;
							}
							// The class splits on any single whitespace, '+' or '|' character.
							// Runs of spaces therefore give empty tokens, which are dropped below.
							String[] words = line.split("[\\s+||\\+]");
							for(String w:words)
							{
								if(!w.equals(""))
								{
								lineOneWords.add(w);
								}
								// A token such as "CHARGE=1" gives 1.0. The same Charge object
								// goes on both the molecule and the timestep.
								if(w.contains("CHARGE="))
								{
									Charge chrg = new Charge();
									chrg.charge= Float.parseFloat(w.substring(7));
									ss.vProperty.add(chrg);
									ss.vTimestep.lastElement().vProperty.add(chrg);
								}
							}
							// From the next line on, lines go to the data phase. The header is
							// never re-entered.
							headerRead=true;
						}
						else if(this.line.startsWith("*"))
						{
							// Drops the leading '*' and trims, so a line made only of stars and
							// spaces adds nothing to the summary.
							this.line = this.line.substring(this.line.indexOf("*")+1).trim();
						
							if(!this.line.equals(""))
							{
								summary.summary +=this.line+"\n";
							}
						}
						if(lineOneWords.contains("RHF"))
						{
							runType = RunType.RHF;
						}
						else
						{
							if(lineOneWords.contains("UHF"))
							{
								runType = RunType.UHF;
							}
						}
					}
				}
				else
				{
					// start reading data now
					if(headerRead)
					{
						//read number of doubly occupied levels once
						if(noOfDoublyOccupiedLevels==0 && this.line.contains("DOUBLY OCCUPIED LEVELS")) 
						{
							// The ==0 guard keeps the first occurrence only. The count is the
							// integer after the last '='.
							noOfDoublyOccupiedLevels = Integer.parseInt(this.line.substring(this.line.lastIndexOf("=")+1).trim());
						}
						if(this.line.startsWith("MOLECULAR POINT GROUP"))
						{
							// Reuses an existing Symmetry on the timestep, so a later point-group
							// line overwrites the earlier text rather than adding a second
							// property.
							Symmetry symm = (Symmetry) ss.vTimestep.lastElement().getProperty(Symmetry.class);
							if(symm==null)
							{	
								symm = new Symmetry();
								ss.vTimestep.lastElement().vProperty.add(symm);
							}
							this.line = this.line.substring(this.line.indexOf(":")+1).trim();
							symm.symmetry = this.line;
						}
						else if(this.line.startsWith("NET ATOMIC CHARGES AND DIPOLE CONTRIBUTIONS"))
						{
							// Skips two heading lines, then reads one row per known atom with the
							// charge in the third column. This needs the coordinates first: with
							// numberOfAtoms at 0 the table stays empty.
							reader.readLine();
							reader.readLine();																	
							AtomicCharges atChrg = new AtomicCharges();
							atChrg.type = "ESP";
							for(int counter = 0;counter<numberOfAtoms;counter++)
							{
								Atom atom = ss.vAtom.get(counter);
								this.line = reader.readLine();
								this.line = this.line.trim();
								String[] data = this.line.split("\\s+");
								float chrg = Float.parseFloat(data[2]);
								atChrg.hmCharge.put(atom, chrg);
							}
							ss.vTimestep.lastElement().vProperty.add(atChrg);
						}
						else if(this.line.startsWith("CARTESIAN COORDINATES") || this.line.startsWith("ORIENTATION OF MOLECULE IN FORCE CALCULATION"))
						{
							// Skips three heading lines, then reads rows of index, element symbol,
							// x, y and z until a blank line. A later block, such as the
							// force-calculation orientation, overwrites atoms and positions in
							// place, so only the last geometry is kept.
							reader.readLine();
							reader.readLine();																	
							reader.readLine();
							Atom atom ;
							Point3D atPosition = null;
							int counter = 0;
							while(true)
							{
								this.line = reader.readLine().trim();
								if(this.line.equals(""))
								{
									break;
								}
								counter++;
								String[] coords = this.line.split("\\s+");
								// A row past the current atom count creates the atom and its
								// position. Otherwise the existing atom at that index is updated.
								if(ss.vAtom.size()<counter)
								{
									atom = new Atom();
									ss.vAtom.add(atom);
									atom.atomicNumber = AtomProperties.getAtomicNumber(coords[1]);
									atPosition = new Point3D();
									ss.vTimestep.lastElement().hmAtomPosition.put(atom, atPosition);
								}
								else
								{
									atom = ss.vAtom.get(counter-1);
									atom.atomicNumber = AtomProperties.getAtomicNumber(coords[1]);
									atPosition = ss.vTimestep.lastElement().hmAtomPosition.get(atom);
								}

								atPosition.x = Float.parseFloat(coords[2]);
								atPosition.y = Float.parseFloat(coords[3]);
								atPosition.z = Float.parseFloat(coords[4]);
							}
							// Taken from the latest block. Later charge, orbital and vibration
							// loops use it as the atom count.
							numberOfAtoms = counter;
						}
						else if(this.line.startsWith("FINAL HEAT OF FORMATION"))
						{
							Energy ener = new Energy();
							// Takes the text between the first and last '='. For "FINAL HEAT OF
							// FORMATION = -12.5 KCAL/MOL = -52.3 KJ/MOL" the value is -12.5 and
							// the unit is "KCAL/MOL".
							String[] items = this.line.substring(this.line.indexOf("=")+1, this.line.lastIndexOf("=")).trim().split("\\s"); 							
							ener.value = Float.parseFloat(items[0]);
							ener.energyValue_unit = this.line.substring(this.line.indexOf("=")+1, this.line.lastIndexOf("=")).trim().substring(items[0].length()).trim();
							ener.method="Heat of formation";
							ss.vProperty.add(ener);
							ss.vTimestep.lastElement().vProperty.add(ener);
						}
						else if(this.line.startsWith("HEAT OF FORMATION") &&
								(ss.vTimestep.lastElement().getProperty(Energy.class)== null))
						{
							Energy ener = new Energy();
							String[] items = this.line.substring(this.line.indexOf("=")+1).trim().split("\\s"); 
							ener.value = Float.parseFloat(items[0]);
							ener.energyValue_unit = items[1];
							ener.method="Heat of formation";
							ss.vTimestep.lastElement().vProperty.add(ener);
						}
						else if(this.line.startsWith("IONIZATION POTENTIAL"))
						{
							IonizationPotential ioPt = new IonizationPotential();
							// The value and unit are the first two single-space-separated tokens
							// after '='.
							String[] items = this.line.substring(this.line.indexOf("=")+1).trim().split("\\s"); 
							ioPt.value = Float.parseFloat(items[0]);
							ioPt.unit= items[1];
							ss.vTimestep.lastElement().vProperty.add(ioPt);
						}
						else if(this.line.startsWith("COSMO AREA"))
						{
							SurfaceArea sArea = new SurfaceArea();
							// The first token after '=' is the number. The rest of the text,
							// trimmed, is the unit.
							this.line = this.line.substring(this.line.indexOf("=")+1).trim();
							String[] data = this.line.split("\\s");
							sArea.surfaceArea = Float.parseFloat(data[0]);
							sArea.unit = this.line.substring(data[0].length()).trim();
							ss.vProperty.add(sArea);
							ss.vTimestep.lastElement().vProperty.add(sArea);
						}
						else if(this.line.startsWith("COSMO VOLUME"))
						{
							MolecularVolume molVolume = new MolecularVolume();
							this.line = this.line.substring(this.line.indexOf("=")+1).trim();
							String[] data = this.line.split("\\s");
							molVolume.molecularVolume = Float.parseFloat(data[0]);
							molVolume.unit = this.line.substring(data[0].length()).trim();
							ss.vProperty.add(molVolume);
							ss.vTimestep.lastElement().vProperty.add(molVolume);							
						}
						else if(this.line.startsWith("NO. OF FILLED LEVELS") || this.line.startsWith("NO. OF ALPHA ELECTRONS"))
						{
							// Filled levels for closed-shell runs and alpha electrons for
							// open-shell runs share one counter. It sizes the alpha energy, label,
							// occupancy and coefficient arrays.
							this.line = this.line.substring(this.line.lastIndexOf("=")+1).trim();
							noOfFilledLevels = Integer.parseInt(this.line);
						}														
						else if(this.line.startsWith("NO. OF BETA  ELECTRONS"))
						{
							// The double space between BETA and ELECTRONS must match the line
							// exactly. This count sizes the beta arrays.
							this.line = this.line.substring(this.line.lastIndexOf("=")+1).trim();
							noOfBetaElectrons = Integer.parseInt(this.line);
						}						
						else if(this.line.startsWith("BOND ORDERS AND VALENCIES"))
						{
							// valPattern matches heading rows of 2 to 6 label–index pairs.
							// dataPattern matches rows of element, atom index and decimal values.
							Pattern valPattern = Pattern.compile("(\\s+\\w+\\s+\\d+){2,6}"); 
							Pattern dataPattern = Pattern.compile("\\w+\\s+\\d+\\s+\\d\\.\\d+[\\s+\\d\\.\\d+]+");
							reader.readLine();
							reader.readLine();
							
							Valency valency = new Valency();
							BondOrder bondOrder = new BondOrder();
							ss.vProperty.add(valency);
							ss.vProperty.add(bondOrder);
							ss.vTimestep.lastElement().vProperty.add(valency);
							ss.vTimestep.lastElement().vProperty.add(bondOrder);
							int numberOfColumns;
							// Maps each atom to its 1-based position, the same numbering used in
							// the bond-order pair keys.
							int size = ss.vAtom.size();
							for(int count=1;count<=size;count++)
							{
								bondOrder.hmAtomIndex.put(ss.vAtom.get(count-1), count);
							}
							int atomNumber=0;
							Matcher valMatcher,dataMatcher;
							// Reads until the "NUMBER OF ITERATIONS" line, which ends the table.
							while(!(this.line=reader.readLine()).contains("NUMBER OF ITERATIONS"))
							{
								valMatcher = valPattern.matcher(this.line);
								if(valMatcher.find())
								{
									this.line = valMatcher.group();
									String[] atomIndexToWrite = this.line.split("\\s+");
									// The match starts with whitespace, so index 0 of the split is
									// empty and index 2 is the first column's atom number.
									atomNumber = Integer.parseInt(atomIndexToWrite[2]);
									numberOfColumns = atomIndexToWrite.length / 2;
								}
								else
								{
									dataMatcher = dataPattern.matcher(this.line);
									if(dataMatcher.find())
									{
										this.line = dataMatcher.group();
										this.line = this.line.trim();
										String[] data = this.line.split("\\s+");
										// data[count] belongs to column atom atomNumber+count-2.
										// With a first column of 4, the row "C 5 0.1 0.9 0.2"
										// stores "5_4"=0.1, valency 0.9 for atom 5 on the
										// diagonal, and "5_6"=0.2.
										int atomFromXaxis = Integer.parseInt(data[1]);
										Atom atomFromX;
										for(int count=2;count<data.length;count++)
										{
											if(atomFromXaxis== atomNumber+count-2)
											{
												atomFromX = ss.vAtom.get(atomFromXaxis-1);
												valency.hmAtomValency.put(atomFromX, Double.parseDouble(data[count]));												
											}
											else
											{
												String atomPair = atomFromXaxis + "_" + (atomNumber+count-2);
												bondOrder.hmBondOrder.put(atomPair, Double.parseDouble(data[count]));
											}
										}
									}
								}
							}
						}
						else if(!localMO && this.line.startsWith("LOCALIZED ORBITALS"))
						{
							MolecularOrbitalTable molOrbTab = (MolecularOrbitalTable) ss.vTimestep.lastElement().getProperty(MolecularOrbitalTable.class);
							if(molOrbTab==null)
							{
								molOrbTab = new MolecularOrbitalTable();
								ss.vTimestep.lastElement().vProperty.add(molOrbTab);
							}
							molOrbTab.mo_type="Localized";
							molOrbTab.type="Slater";
							molOrbTab.mo_energy_units="eV";
							molOrbTab.ao_atom=null;
							molOrbTab.ao_label=null;
							List<String> ao_labels = new ArrayList<String>();
							List<String> ao_atomNo = new ArrayList<String>();
							molOrbTab.l = null;
							molOrbTab.m = null;
							molOrbTab.n = null;
							molOrbTab.alpha_mo_aocoeff = null;
							// Holds the first root block's coefficients, with one row per atomic
							// orbital and one column per orbital in that block. growRows adds rows
							// when there are more than 200 atomic orbitals.
							double[][] aux_aocoeff = new double[200][6];
							molOrbTab.alpha_mo_energy = new double[noOfFilledLevels];
							molOrbTab.alpha_mo_label = new String[noOfFilledLevels];
							molOrbTab.alpha_mo_occupancy= new int[noOfFilledLevels];
							// The first orbital gets occupancy 1 for UHF and 2 otherwise. If the
							// doubly-occupied count is known, the first that many orbitals get the
							// same value and the rest get 0.
							molOrbTab.alpha_mo_occupancy[0] = lineOneWords.contains("UHF")?1:2;
							if(noOfDoublyOccupiedLevels!=0)
							{
								for(int counter=0,prevI=0;counter<noOfFilledLevels;counter++)
								{
									if(prevI< noOfDoublyOccupiedLevels)
									{
										molOrbTab.alpha_mo_occupancy[counter] = lineOneWords.contains("UHF")?1:2;
									}
									else
									{
										molOrbTab.alpha_mo_occupancy[counter] = 0;	
									}
									prevI=prevI+1;
								}
							}
							// A root line such as "ROOT NO. 7 8 9 10 11 12" gives rootEnd 7 and
							// atNo 12. The line after the next holds one energy per root, stored
							// at consecutive moCounter slots with 1-based labels.
							Pattern rootPattern = Pattern.compile("ROOT NO");
							// Matches coefficient rows. Word 0 is the orbital label, word 2 the
							// atom index, and the coefficients start at word 3.
							Pattern coeffPattern = Pattern.compile("\\w+\\s+\\d+\\s+\\-*\\d+\\.\\d+[\\s+\\-*\\d+\\.\\d+]+");
							int atNo=0;
							int rootEnd =0;
							int rootCount =0;
							int aocounter =0;
							int moCounter =0;
							while(!(this.line=reader.readLine()).contains("BONDING CONTRIBUTION"))
							{
								matcher = rootPattern.matcher(this.line);
								if(matcher.find())
								{
									++rootCount;
									this.line = this.line.trim();
									String[] words = this.line.split("\\s+");
									rootEnd = Integer.parseInt(words[2]);
									atNo = Integer.parseInt(words[words.length-1]);
									//Read Occupation number
									reader.readLine();
									//Read Orbital Energy
									this.line = reader.readLine();
									this.line = this.line.trim();
									words = this.line.split("\\s+");
									for(int count=0;count< words.length;count++)
									{
										molOrbTab.alpha_mo_energy[moCounter] = Double.parseDouble(words[count]); 
										molOrbTab.alpha_mo_label[moCounter] = (moCounter+1)+"" ;
										moCounter = moCounter+1;
									}
									// Reset to -1 so that the first coefficient row of each root
									// block lands at index 0.
									aocounter=-1;
								}
								else if(coeffPattern.matcher(this.line).find())
								{
									String[] words = this.line.trim().split("\\s+");
									aocounter=aocounter+1;
									
									// The first block records coefficients in aux_aocoeff together
									// with labels and atoms. Later blocks write each row straight
									// into orbitals rootEnd-1 to atNo-1; for roots 7–12 that is
									// indices 6 to 11.
									if(rootCount==1)
									{
										numOfAoLabel= numOfAoLabel +1;
										aux_aocoeff = growRows(aux_aocoeff, aocounter);
										for(int count=0;count < words.length-3;count++)
										{
											aux_aocoeff[aocounter][count]=Double.parseDouble(words[count+3]);
										}
										ao_labels.add(words[0]);
										ao_atomNo.add(words[2]);
									}
									else
									{
										// On the first row of the second block, the label, atom
										// and coefficient arrays are built from the first block.
										// Its six stored columns are transposed into orbitals 0 to
										// 5.
										if(molOrbTab.ao_label==null)
										{
											Object[] aolabs = ao_labels.toArray();
											molOrbTab.ao_label = new String[aolabs.length];
											for(int count=0;count<aolabs.length;count++)
											{
												molOrbTab.ao_label[count] = (String)aolabs[count];
											}
										}
										if(molOrbTab.ao_atom==null)
										{
											Object[] aoAtomNum = ao_atomNo.toArray();
											molOrbTab.ao_atom = new Atom[aoAtomNum.length];
											for(int count=0;count <aoAtomNum.length;count++)
											{
												int atomIndex = Integer.parseInt((String)aoAtomNum[count]);
												molOrbTab.ao_atom[count] = ss.vAtom.get(atomIndex-1);
											}											
										}
										if(molOrbTab.alpha_mo_aocoeff ==null)
										{
											int lengthofaolabel = molOrbTab.ao_label.length;
											molOrbTab.alpha_mo_aocoeff = new double[noOfFilledLevels][lengthofaolabel]; 
											for(int count =0;count < molOrbTab.ao_label.length;count++)
											{												
												for(int count1=0; count1<6; count1++)
												{
													molOrbTab.alpha_mo_aocoeff[count1][count] = aux_aocoeff[count][count1];
												}
											}
										}
										
										int iter1 = 3;
										for(int count=rootEnd-1;count<atNo;count++)
										{
											molOrbTab.alpha_mo_aocoeff[count][aocounter]=Double.parseDouble(words[iter1]);
											iter1++;
										}
									}
								}								
								
							}
							// When the section had a single root block, nothing built the tables
							// inside the loop. They are built here, copying atNo columns.
							if(rootCount==1)
							{
								if(molOrbTab.ao_label==null)
								{
									Object[] aolabs = ao_labels.toArray();
									molOrbTab.ao_label = new String[aolabs.length];
									for(int count=0;count<aolabs.length;count++)
									{
										molOrbTab.ao_label[count] = (String)aolabs[count];
									}
								}
								if(molOrbTab.ao_atom==null)
								{
									Object[] aoAtomNum = ao_atomNo.toArray();
									molOrbTab.ao_atom = new Atom[aoAtomNum.length];
									for(int count=0;count <aoAtomNum.length;count++)
									{
										int atomIndex = Integer.parseInt((String)aoAtomNum[count]);
										molOrbTab.ao_atom[count] = ss.vAtom.get(atomIndex-1);
									}											
								}
								if(molOrbTab.alpha_mo_aocoeff ==null)
								{
									int lengthofaolabel = molOrbTab.ao_label.length;
									molOrbTab.alpha_mo_aocoeff = new double[noOfFilledLevels][lengthofaolabel]; 
									for(int count =0;count < molOrbTab.ao_label.length;count++)
									{
										for(int count1=0; count1<atNo; count1++)
										{
											molOrbTab.alpha_mo_aocoeff[count1][count] = aux_aocoeff[count][count1];
										}
									}
								}
							}
							localMO = true;
						}

						else if(!localBeta && localMO && this.line.startsWith("LOCALIZED ORBITALS"))
						{
							MolecularOrbitalTable molOrbTab = (MolecularOrbitalTable) ss.vTimestep.lastElement().getProperty(MolecularOrbitalTable.class);
							if(molOrbTab==null)
							{
								molOrbTab = new MolecularOrbitalTable();
								ss.vTimestep.lastElement().vProperty.add(molOrbTab);
							}
							molOrbTab.beta_mo_aocoeff =null;
							double[][] aux_aocoeff = new double[200][6];
							molOrbTab.beta_mo_energy = new double[noOfBetaElectrons];
							molOrbTab.beta_mo_label = new String[noOfBetaElectrons];
							molOrbTab.beta_mo_occupancy= new int[noOfBetaElectrons];
							molOrbTab.beta_mo_occupancy[0] = lineOneWords.contains("UHF")?1:2;
							if(noOfDoublyOccupiedLevels!=0)
							{
								for(int counter1=0,prevI=0;counter1<noOfBetaElectrons;counter1++)
								{
									if(prevI<noOfDoublyOccupiedLevels)
									{
										molOrbTab.beta_mo_occupancy[counter1] = lineOneWords.contains("UHF")?1:2;
									}
									else
									{
										molOrbTab.beta_mo_occupancy[counter1] = 0;	
									}
									prevI=prevI+1;
								}
							}
							// Only the first numberOfAtoms entries of the atom list are checked. A
							// null is replaced by the atom at the same index.
							for(int count=0;count<numberOfAtoms;count++)
							{
								if(molOrbTab.ao_atom[count]==null)
								{
									molOrbTab.ao_atom[count] = ss.vAtom.get(count);
								}
							}
							Pattern rootPattern = Pattern.compile("ROOT NO");
							Pattern coeffPattern = Pattern.compile("\\w+\\s+\\d+\\s+\\-*\\d+\\.\\d+[\\s+\\-*\\d+\\.\\d+]+");
							int atNo=0;
							int rootEnd =0;
							int rootCount =0;
							int moCounter =0;
							int aocounter=0;
							// The loop stops at "BONDING CONTRIBUTION". When there was a single
							// root block, the beta coefficient table is built at that point.
							while(true)
							{
								this.line = reader.readLine();
								if(this.line.contains("BONDING CONTRIBUTION"))
								{
									if(rootCount==1)
									{
										if(molOrbTab.beta_mo_aocoeff ==null)
										{
											int lengthofaolabel = molOrbTab.ao_label.length;
											molOrbTab.beta_mo_aocoeff = new double[noOfBetaElectrons][lengthofaolabel];
											for(int count =0;count < molOrbTab.ao_label.length;count++)
											{
												for(int count1=0;count1<atNo;count1++)
												{
													molOrbTab.beta_mo_aocoeff[count1][count] = aux_aocoeff[count][count1];
												}
											}
										}
									}
									break;
								}
								matcher = rootPattern.matcher(this.line);
								if(matcher.find())
								{
									++rootCount;
									String[] words = this.line.trim().split("\\s+");
									rootEnd = Integer.parseInt(words[2]);
									atNo = Integer.parseInt(words[words.length-1]);
									//Read Occupation number
									reader.readLine();
									//Read Orbital Energy
									this.line = reader.readLine();
									this.line = this.line.trim();
									words = this.line.split("\\s+");
									for(int count=0;count< words.length;count++)
									{
										molOrbTab.beta_mo_energy[moCounter] = Double.parseDouble(words[count]); 
										molOrbTab.beta_mo_label[moCounter] = ""+(moCounter+1);  
										moCounter = moCounter+1;
									}
									aocounter=-1;
								}
								else if(coeffPattern.matcher(this.line).find())
								{
									String[] words = this.line.trim().split("\\s+");
									aocounter=aocounter+1;
									
									// In the beta pass the first block stores only coefficients,
									// because the labels and atoms from the alpha pass are reused.
									if(rootCount==1)
									{
										numOfAoLabel= numOfAoLabel +1;
										aux_aocoeff = growRows(aux_aocoeff, aocounter);
										for(int count=0;count < words.length-3;count++)
										{
											aux_aocoeff[aocounter][count]=Double.parseDouble(words[count+3]);
										}
									}
									else
									{
										if(molOrbTab.beta_mo_aocoeff==null)
										{
											int lengthofaolabel = molOrbTab.ao_label.length;
											molOrbTab.beta_mo_aocoeff = new double[noOfBetaElectrons][lengthofaolabel]; 
											for(int count =0;count < molOrbTab.ao_label.length;count++)
											{
												for(int count1=0;count1<6;count1++)
												{
													molOrbTab.beta_mo_aocoeff[count1][count] = aux_aocoeff[count][count1];
												}
											}
											
										}
										int iter1 = 3;
										for(int count=rootEnd-1;count<atNo;count++)
										{
											molOrbTab.beta_mo_aocoeff[count][aocounter]=Double.parseDouble(words[iter1]);
											iter1++;
										}
									}
								}
							}
							localBeta = true;
						}
						else if(lineOneWords.contains("FORCE") && this.line.startsWith("NORMAL COORDINATE ANALYSIS"))
						{
							IRSpectra irSpectra = new IRSpectra();
							ss.vTimestep.lastElement().vProperty.add(irSpectra);
							irSpectra.frequency_units = "cm-1";
							Pattern rootPattern = Pattern.compile("Root No.");
							do
							{
								this.line = reader.readLine().trim();
								if(this.line.contains("MASS-WEIGHTED COORDINATE ANALYSIS"))
								{
									break;
								}

								if(rootPattern.matcher(this.line).find())
								{
									// Drops the 9-character "Root No. " prefix. The first and last
									// remaining numbers give the block's mode range, and one
									// Vibration is created per mode.
									this.line = this.line.substring(9).trim();
									String[] vibModeNums = this.line.split("\\s+");
									int startvibMode = Integer.parseInt(vibModeNums[0]);
									int endvibMode = Integer.parseInt(vibModeNums[vibModeNums.length-1]);
									for(int count=startvibMode;count<=endvibMode;count++)
									{
										Vibration vib = new Vibration();
										irSpectra.vVibration.add(vib);
									}
									//skip line
									reader.readLine();
									//Read symmetry
									this.line = reader.readLine().trim();
									String[] symmetry = this.line.split("\\s+");
									for(int count=startvibMode,count2=0;count<=endvibMode;count++,count2+=2)
									{
										// Modes are 1-based and index vVibration directly, so
										// blocks must start at 1 and run in order. Each symmetry
										// joins two consecutive tokens.
										irSpectra.vVibration.get(count-1).symmetry = symmetry[count2]+symmetry[count2+1];
									}
									//skip line
									reader.readLine();
									
									this.line = reader.readLine().trim();
									String[] freq = this.line.split("\\s+");
									for(int count=startvibMode,count2=0;count<=endvibMode;count++,count2++)
									{
										irSpectra.vVibration.get(count-1).frequency = Double.parseDouble(freq[count2]);
									}
									//skip line
									reader.readLine();
									//Read vibration modes
									Pattern elementPattern = Pattern.compile("\\w+");
									// Each atom has three rows: x, y and z displacement. Token 0
									// is always skipped.
									for(int atCount=0;atCount<numberOfAtoms;atCount++)
									{
										this.line = reader.readLine().trim();
										String[] xDisp = this.line.split("\\s+"); 
										this.line = reader.readLine().trim();
										String[] yDisp = this.line.split("\\s+");
										this.line = reader.readLine();
										String[] zDisp = this.line.trim().split("\\s+");
										//skip single non-digit label columns
										int off1;
										// Counts up to two leading single non-digit tokens as
										// labels. With a numeric token 0 and a one-letter token 1,
										// off1 is 1 and the first mode value is at index 2. The
										// offset found on the x row is reused for the y and z
										// rows.
										off1 = Pattern.matches("\\D", xDisp[0])?1:0;
										if(Pattern.matches("\\D", xDisp[1]))
										{
											off1++;
										}
										Atom atom = ss.vAtom.get(atCount);
										for(int vibCount=startvibMode,offset=0;vibCount<=endvibMode;vibCount++,offset++ )
										{
											
											Vector3D vector = new Vector3D();
											vector.dx = Float.parseFloat(xDisp[offset+1+off1]);
											vector.dy = Float.parseFloat(yDisp[offset+1+off1]);
											vector.dz = Float.parseFloat(zDisp[offset+1+off1]);
											
											irSpectra.vVibration.get(vibCount-1).vibrationModes.put(atom,vector);
										}
										
									}
								}
							}
							while(true);

						}
						else if(lineOneWords.contains("FORCE") && this.line.startsWith("T-DIPOLE"))
						{
							// Needs the IRSpectra from the normal-coordinate section. The
							// amplitude is the square of the second token, given to vibrations in
							// order of appearance.
							Vector<Vibration> vVibration = ((IRSpectra) ss.vTimestep.lastElement().getProperty(IRSpectra.class)).vVibration;
							vVibration.get(dipoleCounter++).ir_amplitude= Math.pow(Double.parseDouble(this.line.split("\\s+")[1]),2);
						}
					}
				}
			}
			// Runs once after all input is read, so the labels and AO count come from the last
			// localized-orbital sections.
			this.correctMO(ss, numOfAoLabel);
		}
		catch(IOException e)
		{
			// Reading stops here and the partly filled molecule is returned.
			System.out.println("Error reading file");
			e.printStackTrace();
		}
		finally
		{
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ss;
	}
	/**
	 * Returns the array unchanged when the row index fits. Otherwise the row count grows to the
	 * larger of row+1 and double the old length, reusing the old rows; with 200 rows and row 200
	 * this gives 400. New rows are zeroed and take the width of row 0.
	 */
	private static double[][] growRows(double[][] arr, int row)
	{
		if(row<arr.length)
		{
			return arr;
		}
		double[][] grown = new double[Math.max(row+1, arr.length*2)][];
		for(int i=0;i<grown.length;i++)
		{
			grown[i] = i<arr.length?arr[i]:new double[arr[0].length];
		}
		return grown;
	}
	/**
	 * Walks atoms in order and each atom's shell list, consuming ao_label entries in sequence.
	 * Each matched label becomes the atom symbol, the 1-based atom index, "-", n and the label;
	 * for atom 1 with n 2, "PX" becomes the symbol followed by "1-2PX". P shells take up to three
	 * labels, D shells up to five and S shells one. The count stops at the label array's end.
	 */
	public void correctMO(MolecularSS ss,int totalAOs)
	{
		MolecularOrbitalTable  stou = (MolecularOrbitalTable) ss.vTimestep.lastElement().getProperty(MolecularOrbitalTable.class);
		System.out.println("stou="+stou);
		if(stou==null)
		{
			return;
		}
		// Sized by the AO count from parsing, and indexed by the same counter that walks ao_label.
		stou.m = new int[totalAOs];
		stou.l = new int[totalAOs];
		stou.n = new int[totalAOs];
		int count = 0;
		for(int atCount=0;atCount< ss.vAtom.size();atCount++)
		{
			
			Atom atom = ss.vAtom.get(atCount);
			String atomSymbol = PeriodicTable.getAtomicSymbol(atom.atomicNumber);
			// Gives the atom's principal numbers, shell names and angular numbers in three
			// parallel arrays, read at matching indices.
			Vector list = AtomicOrbitalEnergyList.getSymmetryList(atom.atomicNumber);
			int[] ns = (int[])list.get(0);
			String[] ss1 = (String[])list.get(1);
			int[] ls = (int[])list.get(2);
			for(int shellCount=0;shellCount<ss1.length;shellCount++)
			{
				String shell = ss1[shellCount].trim().toUpperCase();
				String ao = stou.ao_label[count].trim().toUpperCase();
				// Labels that start with neither S nor P get a "D" prefix, so they are compared
				// against the shell name as d orbitals.
				if(!ao.startsWith("S") && !ao.startsWith("P"))
				{
					ao = "D"+ao;
				}
				if(ao.startsWith("P"))
				{
					int count1=0;
					while(ao.startsWith(shell) && count1 <3 )
					{
						stou.ao_label[count] =atomSymbol+(atCount+1)+"-"+ns[shellCount]+ao;
						stou.n[count] = ns[shellCount];
						stou.l[count] = ls[shellCount];
						stou.m[count] = AtomicOrbitalEnergyList.getMagneticQuantumNo(ao);
						count++;
						count1++;
						if(count>=stou.ao_label.length)
						{
							break;
						}
						ao = stou.ao_label[count].trim().toUpperCase();
						if(!ao.startsWith("S") && !ao.startsWith("P"))
						{
							ao = "D"+ao;
						}
						
					}
				}
				else
				{
					// An S label is taken only when it also starts with the current shell name.
					// Otherwise the label waits for a later shell.
					if(ao.startsWith("S") && ao.startsWith(shell))
					{
						stou.ao_label[count] =atomSymbol+(atCount+1)+"-"+ns[shellCount]+ao;
						stou.n[count] = ns[shellCount];
						stou.l[count] = ls[shellCount];
						stou.m[count] = AtomicOrbitalEnergyList.getMagneticQuantumNo(ao);
						count++;
						if(count>=stou.ao_label.length)
						{
							break;
						}
						ao = stou.ao_label[count].trim().toUpperCase();
						if(!ao.startsWith("S") && !ao.startsWith("P"))
						{
							ao = "D"+ao;
						}
					}
					else
					{
						int count1=0;
						while(ao.startsWith(shell) && count1<5)
						{
							// "DX2" is renamed before the magnetic-number lookup, so both the
							// stored label and m use the "D(X2-Y2)" form.
							if(ao.equals("DX2"))
							{
								ao = "D(X2-Y2)";
							}
							stou.ao_label[count] =atomSymbol+(atCount+1)+"-"+ns[shellCount]+ao;
							stou.n[count] = ns[shellCount];
							stou.l[count] = ls[shellCount];
							stou.m[count] = AtomicOrbitalEnergyList.getMagneticQuantumNo(ao);
							count++;
							count1++;
							if(count>=stou.ao_label.length)
							{
								break;
							}
							ao = stou.ao_label[count].trim().toUpperCase();
							if(!ao.startsWith("S") && !ao.startsWith("P"))
							{
								ao = "D"+ao;
							}
						}
					}	
				}
			}
		}
	}
	/**
	 * Prints four blank lines and parses nothing.
	 */
	public static void main(String[] args) {
		try {
			System.out.println();
			System.out.println();
			System.out.println();
			System.out.println();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}					
}
