/*
 * Holds three static lookup tables for chemical elements: symbol to atomic number, number to
 * symbol, and number to English name. The static initializer fills all three when the class is
 * first used, so any static getter sees complete tables. getAtomicNumber reads atomNoTable first
 * and, if the exact symbol is absent, falls back to scanning atomSymbolTable ignoring case, so the
 * two tables must stay consistent with each other. getAtomicSymbol and getAtomicName each read one
 * table and turn a missing key into "?". The tables are public, static and mutable, so any change
 * made through them or by the setters is seen by every caller.
 */
package com.prilenex.molecularssfileconverter.client.util;

import java.util.Hashtable;

/**
 * This class provides properties of atoms, such as atomic symbol and atomic
 * number.
 */
public class AtomProperties {
    /**
     * Maps case-sensitive symbols to atomic numbers 1 to 118, with no entry for "?" or any unknown
     * symbol. A miss here is what sends getAtomicNumber into its fallback scan, and this table's
     * size bounds that scan.
     */
    public static Hashtable<String, Integer> atomNoTable = new Hashtable<String, Integer>();
    /**
     * Maps atomic numbers -1 to 118 to symbols, where -1 and 0 both give "?". So the -1 that
     * getAtomicNumber returns for an unknown symbol turns back into "?" through getAtomicSymbol.
     */
    public static Hashtable<Integer, String> atomSymbolTable = new Hashtable<Integer, String>();
    /**
     * Maps atomic numbers -1 to 118 to English names, where -1 and 0 give "Unknown". Any number
     * outside that range yields "?" from getAtomicName instead.
     */
    public static Hashtable<Integer, String> atomNameTable   = new Hashtable<Integer, String>();

    static {
        // The three setters do not read one another's tables, so their order here does not matter.
        // All three must finish before getAtomicNumber's fallback can rely on atomSymbolTable.
        setAtomicNumber();
        setAtomicSymbol();
        setAtomicName();
    }

    /**
     * Sets the atomic number corresponding to an atomic symbol.
     */
    public static void setAtomicNumber() {
        // Calling this setter again only overwrites the same keys with the same values, so
        // repeated calls leave the table unchanged. The numbers run without gaps from 1, matching
        // the keys of atomSymbolTable.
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
        // From 112 upward the symbols have three letters, so code that parses symbols must not
        // assume they are at most two characters long.
        atomNoTable.put("Uub", 112);
        atomNoTable.put("Uut", 113);
        atomNoTable.put("Uuq", 114);
        atomNoTable.put("Uup", 115);
        atomNoTable.put("Uuh", 116);
        atomNoTable.put("Uus", 117);
        // 118 is the highest number in all three tables; getAtomicSymbol and getAtomicName treat
        // anything above it as unknown.
        atomNoTable.put("Uuo", 118);
    }

    /**
     * Returns the atomic number of the given atomic symbol. If the symbol does
     * not exist, -1 is returned.
     */
    public static int getAtomicNumber(String symbol) {
        int no;

        // First comes an exact, case-sensitive lookup, so "Cl" gives 17 directly. A null symbol
        // makes Hashtable.get throw NullPointerException before any fallback is tried.
        if (atomNoTable.get(symbol) == null) {
            no = -1;
        } else {
            // The boxed value is unboxed to a plain int. The table is read twice, once for the
            // null test and once here.
            no = Integer.valueOf(atomNoTable.get(symbol).intValue());
        }

        // Reached only when the exact lookup missed, for example for "CL" or "cl". The loop walks
        // atomic numbers from 0 upward and keeps the last one whose symbol matches, so "cl" ends
        // with no = 17.
        if (no == -1) { // search again, ignore case
            for (int i = 0; i < atomNoTable.size(); i++) {
                // Both sides are upper-cased so the comparison ignores case. Index 0 maps to "?",
                // so the input "?" matches there and the method returns 0 rather than -1. Every
                // index the loop reaches has an entry, so get does not return null here while the
                // tables stay as built.
                if (atomSymbolTable.get(i).toUpperCase().equals(symbol.toUpperCase())) {
                    no = i;
                }
            }
            // If nothing matched, no is still -1, the value this method uses to mean an unknown
            // symbol.
            return no;
        } else {
            return no;
        }
    }

    /**
     * Sets the array of atomic symbols.
     */
    public static void setAtomicSymbol() {
        // The placeholder entries for -1 and 0 let getAtomicSymbol return "?" for the unknown
        // marker from getAtomicNumber without taking its null branch.
        atomSymbolTable.put(-1, "?");
        atomSymbolTable.put(0, "?");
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
        // These three-letter symbols must match the keys put into atomNoTable for 112 to 118, or
        // lookups by symbol and by number would disagree.
        atomSymbolTable.put(112, "Uub");
        atomSymbolTable.put(113, "Uut");
        atomSymbolTable.put(114, "Uuq");
        atomSymbolTable.put(115, "Uup");
        atomSymbolTable.put(116, "Uuh");
        atomSymbolTable.put(117, "Uus");
        atomSymbolTable.put(118, "Uuo");
    }

    /**
     * Sets the name corresponding to an atomic number.
     */
    public static void setAtomicName() {
        // As in atomSymbolTable, 0 and -1 get a placeholder, but here it is "Unknown" rather than
        // "?". The two tables therefore differ in what they return for the unknown marker.
        atomNameTable.put(0, "Unknown");
        atomNameTable.put(-1, "Unknown");
        // Names use the same numeric keys as atomSymbolTable, so getAtomicName(getAtomicNumber(s))
        // gives the name for any symbol s in the tables. For example, "Fe" gives 26 and then
        // "Iron".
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
        // Elements 112 to 118 carry systematic names that line up with the three-letter symbols in
        // the other two tables.
        atomNameTable.put(112, "Ununbium");
        atomNameTable.put(113, "Ununtrium");
        atomNameTable.put(114, "Ununquadium");
        atomNameTable.put(115, "Ununpentium");
        atomNameTable.put(116, "Ununhexium");
        atomNameTable.put(117, "Ununseptium");
        atomNameTable.put(118, "Ununoctium");
    }

    /**
     * Returns the atomic symbol corresponding to an atomic number. "?" is
     * returned on incorrect usage, for instance for an atomic number exceeding
     * 118.
     */
    public static String getAtomicSymbol(int no) {
        // For example, 6 gives "C", -1 gives the stored "?", and 119 has no key, so the null
        // branch supplies "?". On a hit the table is read twice.
        if (atomSymbolTable.get(no) == null) {
            return "?";
        } else {
            return atomSymbolTable.get(no);
        }
    }

    /**
     * Returns the atom name corresponding to an atomic number. "?" is returned
     * on incorrect usage, for instance for an atomic number exceeding 118.
     */
    public static String getAtomicName(int no) {
        // For example, 8 gives "Oxygen", 0 gives the stored "Unknown", and 200 has no key and
        // gives "?". Callers therefore see two different texts for an unknown element, depending
        // on the number.
        if (atomNameTable.get(no) == null) {
            return "?";
        } else {
            return atomNameTable.get(no);
        }
    }
}
