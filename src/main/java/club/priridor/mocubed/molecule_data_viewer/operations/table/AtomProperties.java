/*
 * Keeps per-element lookup data for atomic numbers 0 to 118, where 0 is a placeholder entry with
 * the symbol "X". Three public Hashtables map symbol to number, number to symbol and number to
 * name. Two package-private arrays of 120 slots hold a radius and a packed RGB colour for each
 * number. A static initializer fills all five once, when the class is first used. The int that
 * getAtomicNumber returns is the key every other getter takes. The symbol and name getters fall
 * back to -1 or "?" for unknown keys, while the radius and colour getters index the arrays
 * directly.
 */
package club.priridor.mocubed.molecule_data_viewer.operations.table;

import java.util.Hashtable;

/**
 * Holds data for atoms and atom properties.
 */
public class AtomProperties {
    /**
     * Holds atomic radius data for all elements.
     */
    static float[] atomicRadius = new float[120];

    /**
     * Holds atomic number data for all elements.
     */
    public static Hashtable<String, Integer> atomNoTable = new Hashtable<>();

    /**
     * Holds atomic symbol data for all elements.
     */
    public static Hashtable<Integer, String> atomSymbolTable = new Hashtable<>();

    /**
     * Holds atomic name data for all elements.
     */
    public static Hashtable<Integer, String> atomNameTable = new Hashtable<>();

    /**
     * Holds atomic colour data for all elements.
     */
    static int[] atomColor = new int[120];
    
    // Fill in the tables with data once, and then retrieve them constantly.
    static {
        // Java runs static initializers in textual order, so the field declarations above have
        // already created the two arrays and three tables before these calls write into them.
        // Moving this block above those declarations would make the calls hit null fields. The
        // five setters each fill a separate table, so their order among themselves does not
        // matter.
        setAtomicName();
        // setAtomicNumber, setAtomicName and setAtomicSymbol are public, so other code may call
        // them again. Hashtable.put replaces the value stored for an existing key, so a repeat
        // call rewrites the same 119 entries instead of adding more.
        setAtomicNumber();
        // setAtomicRadius and setColors are private, so this block is their only caller. The
        // arrays they fill are package-private fields, though, and code in this package can still
        // write individual slots directly.
        setAtomicRadius();
        setAtomicSymbol();
        setColors();
    }
        
    /**
     * Adds atomic number (constant) data for all elements.
     */
    public static void setAtomicNumber()
    {
        // Keys are matched exactly and case-sensitively, so "C" finds 6 but "c" or " C" find
        // nothing. "X" maps to 0, the slot that setAtomicSymbol labels "X" and setAtomicName
        // labels "Variable Atom", so a wildcard atom passes through every getter like a real
        // element.
        atomNoTable.put("X", 0);
        atomNoTable.put("H", 1);
        atomNoTable.put("He", 2);
        atomNoTable.put("Li", 3);
        atomNoTable.put("Be", 4);
        atomNoTable.put("B", 5);
        atomNoTable.put("C", 6);
        atomNoTable.put("N", 7);
        atomNoTable.put("O", 8);
        atomNoTable.put("F", 9);
        atomNoTable.put("Ne", 10);
        atomNoTable.put("Na", 11);
        atomNoTable.put("Mg", 12);
        atomNoTable.put("Al", 13);
        atomNoTable.put("Si", 14);
        atomNoTable.put("P", 15);
        atomNoTable.put("S", 16);
        atomNoTable.put("Cl", 17);
        atomNoTable.put("Ar", 18);
        atomNoTable.put("K", 19);
        atomNoTable.put("Ca", 20);
        atomNoTable.put("Sc", 21);
        atomNoTable.put("Ti", 22);
        atomNoTable.put("V", 23);
        atomNoTable.put("Cr", 24);
        atomNoTable.put("Mn", 25);
        atomNoTable.put("Fe", 26);
        atomNoTable.put("Co", 27);
        atomNoTable.put("Ni", 28);
        atomNoTable.put("Cu", 29);
        atomNoTable.put("Zn", 30);
        atomNoTable.put("Ga", 31);
        atomNoTable.put("Ge", 32);
        atomNoTable.put("As", 33);
        atomNoTable.put("Se", 34);
        atomNoTable.put("Br", 35);
        atomNoTable.put("Kr", 36);
        atomNoTable.put("Rb", 37);
        atomNoTable.put("Sr", 38);
        atomNoTable.put("Y", 39);
        atomNoTable.put("Zr", 40);
        atomNoTable.put("Nb", 41);
        atomNoTable.put("Mo", 42);
        atomNoTable.put("Tc", 43);
        atomNoTable.put("Ru", 44);
        atomNoTable.put("Rh", 45);
        atomNoTable.put("Pd", 46);
        atomNoTable.put("Ag", 47);
        atomNoTable.put("Cd", 48);
        atomNoTable.put("In", 49);
        atomNoTable.put("Sn", 50);
        atomNoTable.put("Sb", 51);
        atomNoTable.put("Te", 52);
        atomNoTable.put("I", 53);
        atomNoTable.put("Xe", 54);
        atomNoTable.put("Cs", 55);
        atomNoTable.put("Ba", 56);
        atomNoTable.put("La", 57);
        atomNoTable.put("Ce", 58);
        atomNoTable.put("Pr", 59);
        atomNoTable.put("Nd", 60);
        atomNoTable.put("Pm", 61);
        atomNoTable.put("Sm", 62);
        atomNoTable.put("Eu", 63);
        atomNoTable.put("Gd", 64);
        atomNoTable.put("Tb", 65);
        atomNoTable.put("Dy", 66);
        atomNoTable.put("Ho", 67);
        atomNoTable.put("Er", 68);
        atomNoTable.put("Tm", 69);
        atomNoTable.put("Yb", 70);
        atomNoTable.put("Lu", 71);
        atomNoTable.put("Hf", 72);
        atomNoTable.put("Ta", 73);
        atomNoTable.put("W", 74);
        atomNoTable.put("Re", 75);
        atomNoTable.put("Os", 76);
        atomNoTable.put("Ir", 77);
        atomNoTable.put("Pt", 78);
        atomNoTable.put("Au", 79);
        atomNoTable.put("Hg", 80);
        atomNoTable.put("Tl", 81);
        atomNoTable.put("Pb", 82);
        atomNoTable.put("Bi", 83);
        atomNoTable.put("Po", 84);
        atomNoTable.put("At", 85);
        atomNoTable.put("Rn", 86);
        atomNoTable.put("Fr", 87);
        atomNoTable.put("Ra", 88);
        atomNoTable.put("Ac", 89);
        atomNoTable.put("Th", 90);
        atomNoTable.put("Pa", 91);
        atomNoTable.put("U", 92);
        atomNoTable.put("Np", 93);
        atomNoTable.put("Pu", 94);
        atomNoTable.put("Am", 95);
        atomNoTable.put("Cm", 96);
        atomNoTable.put("Bk", 97);
        atomNoTable.put("Cf", 98);
        atomNoTable.put("Es", 99);
        atomNoTable.put("Fm", 100);
        atomNoTable.put("Md", 101);
        atomNoTable.put("No", 102);
        atomNoTable.put("Lr", 103);
        atomNoTable.put("Rf", 104);
        atomNoTable.put("Db", 105);
        atomNoTable.put("Sg", 106);
        atomNoTable.put("Bh", 107);
        atomNoTable.put("Hs", 108);
        atomNoTable.put("Mt", 109);
        atomNoTable.put("Ds", 110);
        atomNoTable.put("Rg", 111);
        // Numbers 112 to 118 are keyed only by the three-letter symbols written here. Any other
        // spelling for those numbers is absent, and getAtomicNumber returns -1 for it.
        atomNoTable.put("Uub", 112);
        atomNoTable.put("Uut", 113);
        atomNoTable.put("Uuq", 114);
        atomNoTable.put("Uup", 115);
        atomNoTable.put("Uuh", 116);
        atomNoTable.put("Uus", 117);
        // 118 is the highest key, so no symbol ever maps to 119, even though both arrays have a
        // slot at that index.
        atomNoTable.put("Uuo", 118);
    }
    
    /**
     * Returns the atomic number (constant) of an element.
     * @param in The atomic symbol of an element.
     * @return Atomic number, or -1 if the symbol is unknown.
     */
    public static int getAtomicNumber(String in)
    {
        // Hashtable.get is called twice: the first call tests for absence and the second supplies
        // the Integer, which intValue unboxes. For example "O" gives 8 and "Zz" gives -1. A null
        // argument is not covered by the -1 case, because Hashtable.get(null) throws
        // NullPointerException.
        return atomNoTable.get(in) == null ? -1 : Integer.valueOf(atomNoTable.get(in)).intValue();
    }

    /**
     * Sets the atomic symbol data for all elements.
     */
    public static void setAtomicSymbol()
    {
        // This table is the inverse of atomNoTable: it holds the same 119 pairs with key and value
        // swapped, and the Integer keys come from autoboxing the int literals. Because the two
        // tables agree, getAtomicSymbol(getAtomicNumber(s)) returns s for every symbol listed in
        // setAtomicNumber, for example "Fe" to 26 and back to "Fe".
        atomSymbolTable.put(0, "X");
        atomSymbolTable.put(1, "H");
        atomSymbolTable.put(2, "He");
        atomSymbolTable.put(3, "Li");
        atomSymbolTable.put(4, "Be");
        atomSymbolTable.put(5, "B");
        atomSymbolTable.put(6, "C");
        atomSymbolTable.put(7, "N");
        atomSymbolTable.put(8, "O");
        atomSymbolTable.put(9, "F");
        atomSymbolTable.put(10, "Ne");
        atomSymbolTable.put(11, "Na");
        atomSymbolTable.put(12, "Mg");
        atomSymbolTable.put(13, "Al");
        atomSymbolTable.put(14, "Si");
        atomSymbolTable.put(15, "P");
        atomSymbolTable.put(16, "S");
        atomSymbolTable.put(17, "Cl");
        atomSymbolTable.put(18, "Ar");
        atomSymbolTable.put(19, "K");
        atomSymbolTable.put(20, "Ca");
        atomSymbolTable.put(21, "Sc");
        atomSymbolTable.put(22, "Ti");
        atomSymbolTable.put(23, "V");
        atomSymbolTable.put(24, "Cr");
        atomSymbolTable.put(25, "Mn");
        atomSymbolTable.put(26, "Fe");
        atomSymbolTable.put(27, "Co");
        atomSymbolTable.put(28, "Ni");
        atomSymbolTable.put(29, "Cu");
        atomSymbolTable.put(30, "Zn");
        atomSymbolTable.put(31, "Ga");
        atomSymbolTable.put(32, "Ge");
        atomSymbolTable.put(33, "As");
        atomSymbolTable.put(34, "Se");
        atomSymbolTable.put(35, "Br");
        atomSymbolTable.put(36, "Kr");
        atomSymbolTable.put(37, "Rb");
        atomSymbolTable.put(38, "Sr");
        atomSymbolTable.put(39, "Y");
        atomSymbolTable.put(40, "Zr");
        atomSymbolTable.put(41, "Nb");
        atomSymbolTable.put(42, "Mo");
        atomSymbolTable.put(43, "Tc");
        atomSymbolTable.put(44, "Ru");
        atomSymbolTable.put(45, "Rh");
        atomSymbolTable.put(46, "Pd");
        atomSymbolTable.put(47, "Ag");
        atomSymbolTable.put(48, "Cd");
        atomSymbolTable.put(49, "In");
        atomSymbolTable.put(50, "Sn");
        atomSymbolTable.put(51, "Sb");
        atomSymbolTable.put(52, "Te");
        atomSymbolTable.put(53, "I");
        atomSymbolTable.put(54, "Xe");
        atomSymbolTable.put(55, "Cs");
        atomSymbolTable.put(56, "Ba");
        atomSymbolTable.put(57, "La");
        atomSymbolTable.put(58, "Ce");
        atomSymbolTable.put(59, "Pr");
        atomSymbolTable.put(60, "Nd");
        atomSymbolTable.put(61, "Pm");
        atomSymbolTable.put(62, "Sm");
        atomSymbolTable.put(63, "Eu");
        atomSymbolTable.put(64, "Gd");
        atomSymbolTable.put(65, "Tb");
        atomSymbolTable.put(66, "Dy");
        atomSymbolTable.put(67, "Ho");
        atomSymbolTable.put(68, "Er");
        atomSymbolTable.put(69, "Tm");
        atomSymbolTable.put(70, "Yb");
        atomSymbolTable.put(71, "Lu");
        atomSymbolTable.put(72, "Hf");
        atomSymbolTable.put(73, "Ta");
        atomSymbolTable.put(74, "W");
        atomSymbolTable.put(75, "Re");
        atomSymbolTable.put(76, "Os");
        atomSymbolTable.put(77, "Ir");
        atomSymbolTable.put(78, "Pt");
        atomSymbolTable.put(79, "Au");
        atomSymbolTable.put(80, "Hg");
        atomSymbolTable.put(81, "Tl");
        atomSymbolTable.put(82, "Pb");
        atomSymbolTable.put(83, "Bi");
        atomSymbolTable.put(84, "Po");
        atomSymbolTable.put(85, "At");
        atomSymbolTable.put(86, "Rn");
        atomSymbolTable.put(87, "Fr");
        atomSymbolTable.put(88, "Ra");
        atomSymbolTable.put(89, "Ac");
        atomSymbolTable.put(90, "Th");
        atomSymbolTable.put(91, "Pa");
        atomSymbolTable.put(92, "U");
        atomSymbolTable.put(93, "Np");
        atomSymbolTable.put(94, "Pu");
        atomSymbolTable.put(95, "Am");
        atomSymbolTable.put(96, "Cm");
        atomSymbolTable.put(97, "Bk");
        atomSymbolTable.put(98, "Cf");
        atomSymbolTable.put(99, "Es");
        atomSymbolTable.put(100, "Fm");
        atomSymbolTable.put(101, "Md");
        atomSymbolTable.put(102, "No");
        atomSymbolTable.put(103, "Lr");
        atomSymbolTable.put(104, "Rf");
        atomSymbolTable.put(105, "Db");
        atomSymbolTable.put(106, "Sg");
        atomSymbolTable.put(107, "Bh");
        atomSymbolTable.put(108, "Hs");
        atomSymbolTable.put(109, "Mt");
        atomSymbolTable.put(110, "Ds");
        atomSymbolTable.put(111, "Rg");
        // These three-letter symbols match the keys stored for the same numbers in atomNoTable, so
        // the round trip through both tables also works from 112 to 118.
        atomSymbolTable.put(112, "Uub");
        atomSymbolTable.put(113, "Uut");
        atomSymbolTable.put(114, "Uuq");
        atomSymbolTable.put(115, "Uup");
        atomSymbolTable.put(116, "Uuh");
        atomSymbolTable.put(117, "Uus");
        atomSymbolTable.put(118, "Uuo");
    }
    
    /**
     * Sets atomic name data for all elements.
     */
    public static void setAtomicName()
    {
        // Index 0 gets a descriptive label instead of an element name, matching the "X" entry in
        // the other tables. Names are returned exactly as stored, with no case or spelling
        // normalisation, and no table maps a name back to a number.
        atomNameTable.put(0, "Variable Atom");
        atomNameTable.put(1, "Hydrogen");
        atomNameTable.put(2, "Helium");
        atomNameTable.put(3, "Lithium");
        atomNameTable.put(4, "Beryllium");
        atomNameTable.put(5, "Boron");
        atomNameTable.put(6, "Carbon");
        atomNameTable.put(7, "Nitrogen");
        atomNameTable.put(8, "Oxygen");
        atomNameTable.put(9, "Fluorine");
        atomNameTable.put(10, "Neon");
        atomNameTable.put(11, "Sodium");
        atomNameTable.put(12, "Magnesium");
        atomNameTable.put(13, "Aluminium");
        atomNameTable.put(14, "Silicon");
        atomNameTable.put(15, "Phosphorus");
        atomNameTable.put(16, "Sulphur");
        atomNameTable.put(17, "Chlorine");
        atomNameTable.put(18, "Argon");
        atomNameTable.put(19, "Potassium");
        atomNameTable.put(20, "Calcium");
        atomNameTable.put(21, "Scandium");
        atomNameTable.put(22, "Titanium");
        atomNameTable.put(23, "Vanadium");
        atomNameTable.put(24, "Chromium");
        atomNameTable.put(25, "Manganese");
        atomNameTable.put(26, "Iron");
        atomNameTable.put(27, "Cobalt");
        atomNameTable.put(28, "Nickel");
        atomNameTable.put(29, "Copper");
        atomNameTable.put(30, "Zinc");
        atomNameTable.put(31, "Gallium");
        atomNameTable.put(32, "Germanium");
        atomNameTable.put(33, "Arsenic");
        atomNameTable.put(34, "Selenium");
        atomNameTable.put(35, "Bromine");
        atomNameTable.put(36, "Krypton");
        atomNameTable.put(37, "Rubidium");
        atomNameTable.put(38, "Strontium");
        atomNameTable.put(39, "Yttrium");
        atomNameTable.put(40, "Zirconium");
        atomNameTable.put(41, "Niobium");
        atomNameTable.put(42, "Molybdenum");
        atomNameTable.put(43, "Technetium");
        atomNameTable.put(44, "Ruthenium");
        atomNameTable.put(45, "Rhodium");
        atomNameTable.put(46, "Paladium");
        atomNameTable.put(47, "Silver");
        atomNameTable.put(48, "Cadmium");
        atomNameTable.put(49, "Indium");
        atomNameTable.put(50, "Tin");
        atomNameTable.put(51, "Antimony");
        atomNameTable.put(52, "Tellurium");
        atomNameTable.put(53, "Iodine");
        atomNameTable.put(54, "Xenon");
        atomNameTable.put(55, "Caesium");
        atomNameTable.put(56, "Barium");
        atomNameTable.put(57, "Lanthanum");
        atomNameTable.put(58, "Cerium");
        atomNameTable.put(59, "Praseodymium");
        atomNameTable.put(60, "Neodymium");
        atomNameTable.put(61, "Promethium");
        atomNameTable.put(62, "Samarium");
        atomNameTable.put(63, "Europium");
        atomNameTable.put(64, "Gadolinium");
        atomNameTable.put(65, "Terbium");
        atomNameTable.put(66, "Dyprosium");
        atomNameTable.put(67, "Holmium");
        atomNameTable.put(68, "Erbium");
        atomNameTable.put(69, "Thulium");
        atomNameTable.put(70, "Ytterbium");
        atomNameTable.put(71, "Lutetium");
        atomNameTable.put(72, "Hafnium");
        atomNameTable.put(73, "Tantalum");
        atomNameTable.put(74, "Tungsten");
        atomNameTable.put(75, "Rhenium");
        atomNameTable.put(76, "Osmium");
        atomNameTable.put(77, "Iridium");
        atomNameTable.put(78, "Platinum");
        atomNameTable.put(79, "Gold");
        atomNameTable.put(80, "Mercury");
        atomNameTable.put(81, "Thallium");
        atomNameTable.put(82, "Lead");
        atomNameTable.put(83, "Bismuth");
        atomNameTable.put(84, "Polonium");
        atomNameTable.put(85, "Astatine");
        atomNameTable.put(86, "Radon");
        atomNameTable.put(87, "Francium");
        atomNameTable.put(88, "Radium");
        atomNameTable.put(89, "Actinium");
        atomNameTable.put(90, "Thorium");
        atomNameTable.put(91, "Protactinium");
        atomNameTable.put(92, "Uranium");
        atomNameTable.put(93, "Neptunium");
        atomNameTable.put(94, "Plutonium");
        atomNameTable.put(95, "Americium");
        atomNameTable.put(96, "Curium");
        atomNameTable.put(97, "Berkelium");
        atomNameTable.put(98, "Californium");
        atomNameTable.put(99, "Einsteinium");
        atomNameTable.put(100, "Fermium");
        atomNameTable.put(101, "Mendelevium");
        atomNameTable.put(102, "Nobelium");
        atomNameTable.put(103, "Lawrencium");
        atomNameTable.put(104, "Rutherfordium");
        atomNameTable.put(105, "Dubnium");
        atomNameTable.put(106, "Seaborgium");
        atomNameTable.put(107, "Bohrium");
        atomNameTable.put(108, "Hassium");
        atomNameTable.put(109, "Meitnerium");
        atomNameTable.put(110, "Darmstadtium");
        atomNameTable.put(111, "Roentgenium");
        // The names from 112 to 118 are the long forms of the three-letter symbols that
        // setAtomicSymbol stores for the same numbers.
        atomNameTable.put(112, "Ununbium");
        atomNameTable.put(113, "Ununtrium");
        atomNameTable.put(114, "Ununquadium");
        atomNameTable.put(115, "Ununpentium");
        atomNameTable.put(116, "Ununhexium");
        atomNameTable.put(117, "Ununseptium");
        atomNameTable.put(118, "Ununoctium");
    }
    
    /**
     * Returns the atomic symbol of an element.
     * @param atomicNumber The atomic number.
     * @return The symbol, or "?" if unknown.
     */
    public static String getAtomicSymbol(int atomicNumber)
    {
        // Integer.valueOf boxes the int into the key type, and the lookup is repeated to return
        // the stored string when one is present. Any number outside 0 to 118 gives "?". That
        // includes the -1 that getAtomicNumber returns for an unknown symbol, so
        // getAtomicSymbol(getAtomicNumber("Zz")) yields "?" instead of throwing.
        return atomSymbolTable.get(Integer.valueOf(atomicNumber)) == null ? "?" : atomSymbolTable.get(Integer.valueOf(atomicNumber));
    }

    /**
     * Returns the atomic name of an element.
     * @param atomicNumber The atomic number.
     * @return The name, or "?" if unknown.
     */
    public static String getAtomicName(int atomicNumber)
    {
        // This uses the same fallback as getAtomicSymbol: 6 gives "Carbon", 0 gives "Variable
        // Atom", and 119 or -1 give "?".
        return atomNameTable.get(Integer.valueOf(atomicNumber)) == null ? "?" : atomNameTable.get(Integer.valueOf(atomicNumber));
    }
    
    /**
     * Sets the atomic radii for all elements.
     */
    private static void setAtomicRadius()
    {
        // The loop sets one default value per periodic row, covering indexes 0 to 119. Index 119
        // matches none of the ranges, so it keeps the array's default of 0.0F. Example: i = 26
        // falls in 19 to 36 and gets 1.8F.
        for(int i = 0; i < atomicRadius.length; i++)
        {
            // This is a separate if, not the start of the else-if chain below, so for i = 0 the
            // chain is still evaluated. None of its ranges include 0, so the 1.75F stands.
            if(i == 0)
                atomicRadius[i] = 1.75F;
            // H, He
            if(i == 1 || i == 2)
                atomicRadius[i] = 1.1F;
            // Li - Ne
            else if (i >= 3 && i <= 10 )
                atomicRadius[i] = 1.6F;
            // Na - Ar
            else if (i >= 11 && i <= 18 )
                atomicRadius[i] = 1.7F;
            // K - Kr
            else if (i >= 19 && i <= 36 )
                atomicRadius[i] = 1.8F;
            // Rb - Xe
            else if (i >= 37 && i <= 54 )
                atomicRadius[i] = 1.9F;
            // Cs - Rn
            else if (i >= 55 && i <= 86 )
                atomicRadius[i] = 2.0F;
            // Fr - end
            else if (i >= 87 && i <= 118 )
                atomicRadius[i] = 2.1F;
        }
        
        // Set values for the exceptions.
        atomicRadius[1] = 1.2F;
        // These assignments run after the loop, so they overwrite its row defaults. Carbon is set
        // to 1.6F with the rest of Li to Ne and ends as 1.7F; hydrogen is set to 1.1F with helium
        // and ends as 1.2F. If these lines ran before the loop, it would write the defaults back
        // over them.
        atomicRadius[6] = 1.7F;
        atomicRadius[7] = 1.55F;
        atomicRadius[8] = 1.52F;
        // Sodium rises from its row default of 1.7F to 2.27F, the largest value anywhere in the
        // array.
        atomicRadius[11] = 2.27F;
        // Phosphorus, sulphur and chlorine move from the Na to Ar default of 1.7F to 1.8F, 1.8F
        // and 1.75F.
        atomicRadius[15] = 1.8F;
        atomicRadius[16] = 1.8F;
        atomicRadius[17] = 1.75F;       
    }
    
    /**
     * Returns the atomic radius of an element.
     * @param atomicNumber The atomic number.
     * @return The atomic radius.
     */
    public static float getAtomicRadius(int atomicNumber)
    {
        // No range check is made, so valid indexes are 0 to 119. An out-of-range value, such as
        // the -1 that getAtomicNumber returns for an unknown symbol, throws
        // ArrayIndexOutOfBoundsException; it does not fall back the way the symbol and name
        // getters do. Example: 8 returns 1.52F from the override list, and 9 returns the Li to Ne
        // default of 1.6F.
        return atomicRadius[atomicNumber];
    }
    
    /**
     * Gets the set atom colour for the specified atomic number.
     * @param atomicNumber The atomic number.
     * @return The atom colour.
     */
    public static int getAtomColor(int atomicNumber)
    {
        // Indexes outside 0 to 119 throw ArrayIndexOutOfBoundsException, so a -1 from
        // getAtomicNumber has to be caught before this call. The value is packed as 0xRRGGBB with
        // the top byte zero; for example, 8 returns 0xFF0D0D.
        return atomColor[atomicNumber];
    }
    
    /**
     * Sets colours for all atoms.
     */
    private static void setColors()
    {
        // The else-if chain matches indexes 1 to 109 one by one. Every other index, meaning 0 and
        // 110 to 119, reaches the final else and gets makeColor(160, 0, 200), which is 160 × 65536
        // + 200 = 10485960, or 0xA000C8. So the "X" wildcard and the heaviest elements all share
        // one colour.
        for(int i=0; i<atomColor.length; i++)
        {
            // Every branch passes three ints, so Java picks the int overload of makeColor and
            // stores a packed RGB int, not the float[] form.
            if(i == 1)
                atomColor[i] = makeColor(240, 240, 255);
            else if(i == 2)
                atomColor[i] = makeColor(217, 255, 255);
            else if(i == 3)
                atomColor[i] = makeColor(204, 128, 255);
            else if(i == 4)
                atomColor[i] = makeColor(194, 255,   0);
            else if(i == 5)
                atomColor[i] = makeColor(255, 181, 181);
            else if(i == 6)
                atomColor[i] = makeColor(144, 144, 144);
            else if(i == 7)
                atomColor[i] = makeColor( 48,  80, 248);
            else if(i == 8)
                atomColor[i] = makeColor(255,  13,  13);
            else if(i == 9)
                atomColor[i] = makeColor(144, 224,  80);
            else if(i == 10)
                atomColor[i] = makeColor(179, 227, 245);
            else if(i == 11)
                atomColor[i] = makeColor(171,  92, 242);
            else if(i == 12)
                atomColor[i] = makeColor(138, 255,   0);
            else if(i == 13)
                atomColor[i] = makeColor(191, 166, 166);
            else if(i == 14)
                atomColor[i] = makeColor(240, 200, 160);
            else if(i == 15)
                atomColor[i] = makeColor(255, 128,   0);
            else if(i == 16)
                atomColor[i] = makeColor(255, 255,  48);
            else if(i == 17)
                atomColor[i] = makeColor( 31, 240,  31);
            else if(i == 18)
                atomColor[i] = makeColor (128, 209, 227);
            else if(i == 19)
                atomColor[i] = makeColor(143,  64, 212);
            else if(i == 20)
                atomColor[i] = makeColor( 61, 255,   0);
            else if(i == 21)
                atomColor[i] = makeColor(230, 230, 230);
            else if(i == 22)
                atomColor[i] = makeColor(191, 194, 199);
            else if(i == 23)
                atomColor[i] = makeColor(166, 166, 171);
            else if(i == 24)
                atomColor[i] = makeColor(138, 153, 199);
            else if(i == 25)
                atomColor[i] = makeColor(156, 122, 199);
            else if(i == 26)
                atomColor[i] = makeColor(224, 102,  51);
            else if(i == 27)
                atomColor[i] = makeColor(240, 144, 160);
            else if(i == 28)
                atomColor[i] = makeColor( 80, 208,  80);
            else if(i == 29)
                atomColor[i] = makeColor(200, 128,  51);
            else if(i == 30)
                atomColor[i] = makeColor(125, 128, 176);
            else if(i == 31)
                atomColor[i] = makeColor(194, 143, 143);
            else if(i == 32)
                atomColor[i] = makeColor(102, 143, 143);
            else if(i == 33)
                atomColor[i] = makeColor(189, 128, 227);
            else if(i == 34)
                atomColor[i] = makeColor(255, 161,  0);
            else if(i == 35)
                atomColor[i] = makeColor(166,  41,  41);
            else if(i == 36)
                atomColor[i] = makeColor( 92, 184, 209);
            else if(i == 37)
                atomColor[i] = makeColor(112,  46, 176);
            else if(i == 38)
                atomColor[i] = makeColor(0, 255, 0);
            else if(i == 39)
                atomColor[i] = makeColor(148, 255, 255);
            else if(i == 40)
                atomColor[i] = makeColor(148, 224, 224);
            else if(i == 41)
                atomColor[i] = makeColor(115, 194, 201);
            else if(i == 42)
                atomColor[i] = makeColor( 84, 181, 181);
            else if(i == 43)
                atomColor[i] = makeColor(59, 158, 158);
            else if(i == 44)
                atomColor[i] = makeColor(36, 143, 143);
            else if(i == 45)
                atomColor[i] = makeColor(10, 125, 140);
            else if(i == 46)
                atomColor[i] = makeColor( 0, 105, 133);
            else if(i == 47)
                atomColor[i] = makeColor(192, 192, 192);
            else if(i == 48)
                atomColor[i] = makeColor(255, 217, 143);
            else if(i == 49)
                atomColor[i] = makeColor(166, 117, 115);
            else if(i == 50)
                atomColor[i] = makeColor(102, 128, 128);
            else if(i == 51)
                atomColor[i] = makeColor(158, 99, 181);
            else if(i == 52)
                atomColor[i] = makeColor(212, 122, 0);
            else if(i == 53)
                atomColor[i] = makeColor(148, 0, 148);
            else if(i == 54)
                atomColor[i] = makeColor(66, 158, 176);
            else if(i == 55)
                atomColor[i] = makeColor(87, 23, 143);
            else if(i == 56)
                atomColor[i] = makeColor(0, 201, 0);
            else if(i == 57)
                atomColor[i] = makeColor(112, 212, 255);
            else if(i == 58)
                atomColor[i] = makeColor(255, 255, 199);
            else if(i == 59)
                atomColor[i] = makeColor(217, 255, 199);
            else if(i == 60)
                atomColor[i] = makeColor(199, 255, 199);
            else if(i == 61)
                atomColor[i] = makeColor(163, 255, 199);
            else if(i == 62)
                atomColor[i] = makeColor(143, 255, 199);
            else if(i == 63)
                atomColor[i] = makeColor(97, 255, 199);
            else if(i == 64)
                atomColor[i] = makeColor(69, 255, 199);
            else if(i == 65)
                atomColor[i] = makeColor(48, 255, 199);
            else if(i == 66)
                atomColor[i] = makeColor(31, 255, 199);
            else if(i == 67)
                atomColor[i] = makeColor(0, 255, 156);
            else if(i == 68)
                atomColor[i] = makeColor(0, 230, 117);
            else if(i == 69)
                atomColor[i] = makeColor(0, 212, 82);
            else if(i == 70)
                atomColor[i] = makeColor(0, 191, 56);
            else if(i == 71)
                atomColor[i] = makeColor(0, 171, 36);
            else if(i == 72)
                atomColor[i] = makeColor( 77, 194, 255);
            else if(i == 73)
                atomColor[i] = makeColor(77, 166, 255);
            else if(i == 74)
                atomColor[i] = makeColor(33, 148, 214);
            else if(i == 75)
                atomColor[i] = makeColor(38, 125, 171);
            else if(i == 76)
                atomColor[i] = makeColor( 38, 102, 150);
            else if(i == 77)
                atomColor[i] = makeColor( 23, 84, 135);
            else if(i == 78)
                atomColor[i] = makeColor(208, 208, 224);
            else if(i == 79)
                atomColor[i] = makeColor( 255, 209, 35);
            else if(i == 80)
                atomColor[i] = makeColor(184, 184, 208);
            else if(i == 81)
                atomColor[i] = makeColor(166, 84, 77);
            else if(i == 82)
                atomColor[i] = makeColor(87, 89, 97);
            else if(i == 83)
                atomColor[i] = makeColor( 158, 79, 181);
            else if(i == 84)
                atomColor[i] = makeColor(171, 92, 0);
            else if(i == 85)
                atomColor[i] = makeColor(117, 79, 69);
            else if(i == 86)
                atomColor[i] = makeColor(66, 130, 150);
            else if(i == 87)
                atomColor[i] = makeColor( 66, 0, 102);
            else if(i == 88)
                atomColor[i] = makeColor( 0, 125, 0);
            else if(i == 89)
                atomColor[i] = makeColor(112, 171, 250);
            else if(i == 90)
                atomColor[i] = makeColor( 0, 186, 255);
            else if(i == 91)
                atomColor[i] = makeColor( 0, 161, 255);
            else if(i == 92)
                atomColor[i] = makeColor(0, 143, 255);
            else if(i == 93)
                atomColor[i] = makeColor(0, 128, 255);
            else if(i == 94)
                atomColor[i] = makeColor(0, 107, 255);
            else if(i == 95)
                atomColor[i] = makeColor(84, 92, 242);
            else if(i == 96)
                atomColor[i] = makeColor(120, 92, 227);
            else if(i == 97)
                atomColor[i] = makeColor(138, 79, 227);
            else if(i == 98)
                atomColor[i] = makeColor( 161, 54, 212);
            else if(i == 99)
                atomColor[i] = makeColor(179, 31, 212);
            else if(i == 100)
                atomColor[i] = makeColor(179, 31, 186);
            else if(i == 101)
                atomColor[i] = makeColor(179, 13, 166);
            else if(i == 102)
                atomColor[i] = makeColor(189, 13, 135);
            else if(i == 103)
                atomColor[i] = makeColor(199, 0, 102);
            else if(i == 104)
                atomColor[i] = makeColor(204, 0, 89);
            else if(i == 105)
                atomColor[i] = makeColor( 209, 0, 79);
            else if(i == 106)
                atomColor[i] = makeColor(217, 0, 69);
            else if(i == 107)
                atomColor[i] = makeColor( 224, 0, 56);
            else if(i == 108)
                atomColor[i] = makeColor( 230, 0, 46);
            else if(i == 109)
                atomColor[i] = makeColor(235, 0, 38);
            else
                atomColor[i] = makeColor(160, 0, 200);
        }
    }
       
    /**
     * Helper function.
     * @param r Red value.
     * @param g Green value.
     * @param b Blue value.
     * @return Colour as an int.
     */
    public static int makeColor(int r, int g, int b) {        
        // Shift binds tighter than |, and r << 8 << 8 evaluates as (r << 8) << 8, which is r <<
        // 16, so the result is 0x00RRGGBB with no alpha byte. Tracing (255, 13, 13): 255 << 16 =
        // 16711680, 13 << 8 = 3328, and adding 13 gives 16715021, which is 0xFF0D0D. The
        // components are not masked, so each must stay within 0 to 255; a green of 256 would add 1
        // to the red byte.
        return r << 8 << 8 | g << 8 | b << 0;
    }
    
    /**
     * Helper function.
     * @param r Red value.
     * @param g Green value.
     * @param b Blue value.
     * @param alpha Alpha value - which defines transparency.
     * @return Colour as a float[].
     */
    public static float[] makeColor(float r, float g, float b, float alpha) {
        // Unlike the int overload, this one neither packs nor range-checks anything: the four
        // arguments go into a new four-element array in r, g, b, alpha order. Each call allocates
        // its own array, so a caller can change the elements without affecting any other result.
        float[] returnArray = {r,g,b,alpha};
        return returnArray;
    }
}
