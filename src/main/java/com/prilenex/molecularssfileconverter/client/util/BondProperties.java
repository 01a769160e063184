/*
 * Maps a pair of integer atom codes, plus a bond-type code for some pairs, to a fixed float bond
 * length through one static method that keeps no state. The codes are first put in ascending
 * order. They are then tested against a long chain of exact pairs, then against five code-range
 * blocks, and anything left over gets 2.0f. The first test that matches decides the result, so the
 * order of the checks matters wherever two tests could match the same input.
 */
package com.prilenex.molecularssfileconverter.client.util;

/**
 * Holds only the static lookup; nothing is stored between calls, so calls can be made in any
 * order.
 */
public class BondProperties {

    /**
     * Returns the length for (Atom1, Atom2) and TypeOfBond; it never throws and always returns a
     * value, falling back to 2.0f. TypeOfBond is compared against the BondMD constants only for
     * pairs whose entries name a type; for every other pair it is ignored, so getBondLength(1, 8,
     * anything) gives 0.97f.
     */
    public static float getBondLength(int Atom1, int Atom2, int TypeOfBond) {

        // Sorting the two codes lets the table list each pair once, with the smaller code first:
        // getBondLength(6, 1, t) swaps to (1, 6) and returns 1.06f, the same as getBondLength(1,
        // 6, t).
        if (Atom1 > Atom2) {
            int tmp = Atom2;
            Atom2 = Atom1;
            Atom1 = tmp;
        }

        // A zero code on either side returns 2.0f straight away, before any entry below is tried,
        // whatever the other code or the bond type is.
        if (Atom1 == 0 || Atom2 == 0)
            return 2.0f;
        // Exact entries are grouped by the smaller code (1, 3, 4, 5, 6, 7, 8, 9). A larger code
        // that a group does not list, such as (1, 2), matches nothing here. No range block below
        // starts under 11, so such a pair ends at the 2.0f default.
        if (Atom1 == 1 && Atom2 == 1)
            return 0.74f;
        if (Atom1 == 1 && Atom2 == 3)
            return 1.6f;
        if (Atom1 == 1 && Atom2 == 4)
            return 1.33f;
        if (Atom1 == 1 && Atom2 == 5)
            return 1.24f;
        if (Atom1 == 1 && Atom2 == 6)
            return 1.06f;
        if (Atom1 == 1 && Atom2 == 7)
            return 1.04f;
        if (Atom1 == 1 && Atom2 == 8)
            return 0.97f;
        if (Atom1 == 1 && Atom2 == 9)
            return 0.92f;
        if (Atom1 == 1 && Atom2 == 11)
            return 1.89f;
        if (Atom1 == 1 && Atom2 == 12)
            return 1.71f;
        if (Atom1 == 1 && Atom2 == 13)
            return 1.55f;
        if (Atom1 == 1 && Atom2 == 14)
            return 1.48f;
        if (Atom1 == 1 && Atom2 == 15)
            return 1.42f;
        if (Atom1 == 1 && Atom2 == 16)
            return 1.34f;
        if (Atom1 == 1 && Atom2 == 17)
            return 1.28f;
        if (Atom1 == 1 && Atom2 == 20)
            return 2.2f;
        if (Atom1 == 1 && Atom2 == 30)
            return 1.6f;
        if (Atom1 == 1 && Atom2 == 31)
            return 1.65f;
        if (Atom1 == 1 && Atom2 == 32)
            return 1.53f;
        if (Atom1 == 1 && Atom2 == 33)
            return 1.51f;
        if (Atom1 == 1 && Atom2 == 34)
            return 1.65f;
        if (Atom1 == 1 && Atom2 == 35)
            return 1.46f;
        if (Atom1 == 1 && Atom2 == 37)
            return 2.73f;
        if (Atom1 == 1 && Atom2 == 38)
            return 2.3f;
        if (Atom1 == 1 && Atom2 == 48)
            return 1.8f;
        if (Atom1 == 1 && Atom2 == 49)
            return 1.85f;
        if (Atom1 == 1 && Atom2 == 50)
            return 1.71f;
        if (Atom1 == 1 && Atom2 == 51)
            return 1.7f;
        if (Atom1 == 1 && Atom2 == 52)
            return 1.66f;
        if (Atom1 == 1 && Atom2 == 53)
            return 1.61f;
        if (Atom1 == 1 && Atom2 == 55)
            return 2.43f;
        if (Atom1 == 1 && Atom2 == 80)
            return 1.9f;
        if (Atom1 == 3 && Atom2 == 6)
            return 1.0f;
        if (Atom1 == 3 && Atom2 == 7)
            return 2.1f;
        if (Atom1 == 3 && Atom2 == 8)
            return 1.58f;
        if (Atom1 == 3 && Atom2 == 9)
            return 1.56f;
        if (Atom1 == 4 && Atom2 == 6)
            return 1.0f;
        if (Atom1 == 4 && Atom2 == 7)
            return 1.90f;
        if (Atom1 == 4 && Atom2 == 8)
            return 1.62f;
        if (Atom1 == 4 && Atom2 == 9)
            return 1.41f;
        if (Atom1 == 5 && Atom2 == 6)
            return 1.56f;
        if (Atom1 == 5 && Atom2 == 7)
            return 1.4f;
        if (Atom1 == 5 && Atom2 == 8)
            return 1.34f;
        if (Atom1 == 5 && Atom2 == 9)
            return 1.41f;
        // Pairs split by bond type get a value only for the types listed. For (6, 6) with a
        // TypeOfBond other than the four checked, no line here matches, and because 6 lies outside
        // every range block the call returns 2.0f.
        if (Atom1 == 6 && Atom2 == 6 && TypeOfBond == BondMD.SINGLE)
            return 1.53f;
        if (Atom1 == 6 && Atom2 == 6 && TypeOfBond == BondMD.DOUBLE)
            return 1.34f;
        if (Atom1 == 6 && Atom2 == 6 && TypeOfBond == BondMD.TRIPLE)
            return 1.2f;
        if (Atom1 == 6 && Atom2 == 6 && TypeOfBond == BondMD.AROMATIC)
            return 1.4f;
        if (Atom1 == 6 && Atom2 == 7 && TypeOfBond == BondMD.SINGLE)
            return 1.47f;
        if (Atom1 == 6 && Atom2 == 7 && TypeOfBond == BondMD.DOUBLE)
            return 1.27f;
        if (Atom1 == 6 && Atom2 == 7 && TypeOfBond == BondMD.TRIPLE)
            return 1.15f;
        if (Atom1 == 6 && Atom2 == 7 && TypeOfBond == BondMD.AROMATIC)
            return 1.32f;
        // The (6, 8) entries have no TRIPLE case, so getBondLength(8, 6, BondMD.TRIPLE) swaps to
        // (6, 8), skips these three tests and returns the 2.0f default.
        if (Atom1 == 6 && Atom2 == 8 && TypeOfBond == BondMD.SINGLE)
            return 1.38f;
        if (Atom1 == 6 && Atom2 == 8 && TypeOfBond == BondMD.DOUBLE)
            return 1.18f;
        if (Atom1 == 6 && Atom2 == 8 && TypeOfBond == BondMD.AROMATIC)
            return 1.24f;
        if (Atom1 == 6 && Atom2 == 9)
            return 1.34f;
        if (Atom1 == 6 && Atom2 == 11 || Atom1 == 6 && Atom2 == 12)
            return 1.0f;
        if (Atom1 == 6 && Atom2 == 13)
            return 1.96f;
        // (6, 14) and (6, 16) are keyed only on SINGLE and DOUBLE, and (6, 15) only on SINGLE,
        // DOUBLE and TRIPLE; any other type for these pairs falls through to 2.0f.
        if (Atom1 == 6 && Atom2 == 14 && TypeOfBond == BondMD.SINGLE)
            return 1.87f;
        if (Atom1 == 6 && Atom2 == 14 && TypeOfBond == BondMD.DOUBLE)
            return 1.83f;
        if (Atom1 == 6 && Atom2 == 15 && TypeOfBond == BondMD.SINGLE)
            return 1.47f;
        if (Atom1 == 6 && Atom2 == 15 && TypeOfBond == BondMD.DOUBLE)
            return 1.27f;
        if (Atom1 == 6 && Atom2 == 15 && TypeOfBond == BondMD.TRIPLE)
            return 1.15f;
        if (Atom1 == 6 && Atom2 == 16 && TypeOfBond == BondMD.SINGLE)
            return 1.82f;
        if (Atom1 == 6 && Atom2 == 16 && TypeOfBond == BondMD.DOUBLE)
            return 1.58f;
        if (Atom1 == 6 && Atom2 == 17)
            return 1.78f;
        if (Atom1 == 6 && Atom2 == 19 || Atom1 == 6 && Atom2 == 20)
            return 1.0f;
        if (Atom1 == 6 && Atom2 == 30)
            return 2.10f;
        if (Atom1 == 6 && Atom2 == 31)
            return 2.0f;
        if (Atom1 == 6 && Atom2 == 32)
            return 1.95f;
        if (Atom1 == 6 && Atom2 == 33)
            return 2.0f;
        if (Atom1 == 6 && Atom2 == 34)
            return 1.96f;
        if (Atom1 == 6 && Atom2 == 35)
            return 1.93f;
        if (Atom1 == 6 && Atom2 == 37 || Atom1 == 6 && Atom2 == 38)
            return 1.0f;
        if (Atom1 == 6 && Atom2 == 48)
            return 2.2f;
        if (Atom1 == 6 && Atom2 == 49)
            return 2.93f;
        if (Atom1 == 6 && Atom2 == 50)
            return 2.14f;
        if (Atom1 == 6 && Atom2 == 51)
            return 2.0f;
        if (Atom1 == 6 && Atom2 == 52)
            return 1.9f;
        if (Atom1 == 6 && Atom2 == 53)
            return 2.13f;
        if (Atom1 == 6 && Atom2 == 55)
            return 2.4f;
        if (Atom1 == 6 && Atom2 == 56)
            return 1.0f;
        if (Atom1 == 6 && Atom2 == 80)
            return 2.4f;
        if (Atom1 == 6 && Atom2 == 87 || Atom1 == 6 && Atom2 == 88)
            return 1.0f;
        if (Atom1 == 7 && Atom2 == 7 && TypeOfBond == BondMD.SINGLE)
            return 1.45f;
        if (Atom1 == 7 && Atom2 == 7 && TypeOfBond == BondMD.DOUBLE)
            return 1.23f;
        if (Atom1 == 7 && Atom2 == 7 && TypeOfBond == BondMD.TRIPLE)
            return 1.14f;
        if (Atom1 == 7 && Atom2 == 7 && TypeOfBond == BondMD.AROMATIC)
            return 1.28f;
        if (Atom1 == 7 && Atom2 == 8 && TypeOfBond == BondMD.SINGLE)
            return 1.45f;
        if (Atom1 == 7 && Atom2 == 8 && TypeOfBond == BondMD.DOUBLE)
            return 1.21f;
        if (Atom1 == 7 && Atom2 == 8 && TypeOfBond == BondMD.AROMATIC)
            return 1.27f;
        if (Atom1 == 7 && Atom2 == 9)
            return 1.43f;
        if (Atom1 == 7 && Atom2 == 11)
            return 2.49f;
        if (Atom1 == 7 && Atom2 == 12)
            return 2.1f;
        if (Atom1 == 7 && Atom2 == 13)
            return 1.95f;
        if (Atom1 == 7 && Atom2 == 14)
            return 1.75f;
        // Only the TRIPLE type has an entry for (7, 15); a (7, 15) bond of any other type returns
        // 2.0f.
        if (Atom1 == 7 && Atom2 == 15 && TypeOfBond == BondMD.TRIPLE)
            return 1.49f;
        if (Atom1 == 7 && Atom2 == 16)
            return 1.68f;
        if (Atom1 == 7 && Atom2 == 17)
            return 1.75f;
        if (Atom1 == 7 && Atom2 == 19)
            return 2.89f;
        if (Atom1 == 7 && Atom2 == 20)
            return 2.40f;
        if (Atom1 == 7 && Atom2 == 30)
            return 2.0f;
        if (Atom1 == 7 && Atom2 == 31)
            return 1.94f;
        if (Atom1 == 7 && Atom2 == 32)
            return 1.92f;
        if (Atom1 == 7 && Atom2 == 33)
            return 1.9f;
        if (Atom1 == 7 && Atom2 == 34)
            return 1.95f;
        // (7, 45) is tested before (7, 37); because these are distinct exact pairs, the order
        // between them has no effect.
        if (Atom1 == 7 && Atom2 == 45)
            return 2.11f;
        if (Atom1 == 7 && Atom2 == 37)
            return 3.26f;
        if (Atom1 == 7 && Atom2 == 38)
            return 2.7f;
        // (8, 8) has only SINGLE and DOUBLE entries; other types return 2.0f.
        if (Atom1 == 8 && Atom2 == 8 && TypeOfBond == BondMD.SINGLE)
            return 1.35f;
        if (Atom1 == 8 && Atom2 == 8 && TypeOfBond == BondMD.DOUBLE)
            return 1.15f;
        if (Atom1 == 8 && Atom2 == 9)
            return 1.44f;
        if (Atom1 == 8 && Atom2 == 11)
            return 1.95f;
        if (Atom1 == 8 && Atom2 == 12 || Atom1 == 8 && Atom2 == 13)
            return 1.75f;
        if (Atom1 == 8 && Atom2 == 14 || Atom1 == 8 && Atom2 == 15)
            return 1.51f;
        if (Atom1 == 8 && Atom2 == 16)
            return 1.43f;
        if (Atom1 == 8 && Atom2 == 17)
            return 1.69f;
        if (Atom1 == 8 && Atom2 == 19)
            return 2.21f;
        if (Atom1 == 8 && Atom2 == 20)
            return 2.40f;
        if (Atom1 == 8 && Atom2 == 30 || Atom1 == 8 && Atom2 == 31)
            return 2.0f;
        if (Atom1 == 8 && Atom2 == 32)
            return 1.76f;
        if (Atom1 == 8 && Atom2 == 33)
            return 1.69f;
        if (Atom1 == 8 && Atom2 == 34)
            return 2.17f;
        if (Atom1 == 8 && Atom2 == 35)
            return 1.75f;
        if (Atom1 == 8 && Atom2 == 37)
            return 2.3f;
        if (Atom1 == 8 && Atom2 == 38)
            return 2.65f;
        if (Atom1 == 8 && Atom2 == 48)
            return 2.1f;
        if (Atom1 == 8 && Atom2 == 49)
            return 2.20f;
        if (Atom1 == 8 && Atom2 == 50)
            return 2.10f;
        if (Atom1 == 8 && Atom2 == 51)
            return 1.74f;
        if (Atom1 == 8 && Atom2 == 52)
            return 2.24f;
        if (Atom1 == 8 && Atom2 == 53)
            return 2.42f;
        if (Atom1 == 8 && Atom2 == 80)
            return 2.2f;
        // From here on TypeOfBond is never read: (9, 9) returns 1.55f for every type, and the
        // range blocks below also ignore it.
        if (Atom1 == 9 && Atom2 == 9)
            return 1.55f;
        if (Atom1 == 9 && Atom2 == 11)
            return 1.92f;
        if (Atom1 == 9 && Atom2 == 12)
            return 1.77f;
        if (Atom1 == 9 && Atom2 == 13 || Atom1 == 9 && Atom2 == 14)
            return 1.64f;
        if (Atom1 == 9 && Atom2 == 15)
            return 1.55f;
        if (Atom1 == 9 && Atom2 == 16)
            return 1.58f;
        if (Atom1 == 9 && Atom2 == 17)
            return 1.63f;
        if (Atom1 == 9 && Atom2 == 19)
            return 2.10f;
        if (Atom1 == 9 && Atom2 == 20)
            return 2.35f;
        if (Atom1 == 9 && Atom2 == 30)
            return 2.0f;
        if (Atom1 == 9 && Atom2 == 31 || Atom1 == 9 && Atom2 == 32)
            return 1.73f;
        if (Atom1 == 9 && Atom2 == 33)
            return 1.72f;
        if (Atom1 == 9 && Atom2 == 34)
            return 1.91f;
        if (Atom1 == 9 && Atom2 == 35)
            return 1.76f;
        if (Atom1 == 9 && Atom2 == 37)
            return 2.27f;
        if (Atom1 == 9 && Atom2 == 38)
            return 2.42f;
        if (Atom1 == 9 && Atom2 == 48)
            return 2.10f;
        // These four pairs share 2.0f, the same value as the default.
        if (Atom1 == 9 && Atom2 == 49 || Atom1 == 9 && Atom2 == 50 || Atom1 == 9 && Atom2 == 51 || Atom1 == 9 && Atom2 == 52)
            return 2.0f;
        if (Atom1 == 9 && Atom2 == 53)
            return 1.91f;
        // This is the last exact test. Pairs that get past it take a value from their code ranges
        // alone: (11, 17) gives 2.2f, (17, 26) gives 2.5f, (20, 30) gives 2.65f, (40, 50) gives
        // 2.7f, and (40, 60) or (56, 80) gives 2.85f. A code of 55 counts in both halves of the
        // last range test, so (55, 55) gives 2.85f.
        if (Atom1 == 9 && Atom2 == 80)
            return 2.0f;

        // 11 <= Atom1 <= 18 && 11 <= Atom2 <= 18
        if (11 <= Atom1 && Atom1 <= 18 && 11 <= Atom2 && Atom2 <= 18)
            return 2.2f;
        // 11 <= Atom1 <= 18 && 19 <= Atom2 <= 54
        if (11 <= Atom1 && Atom1 <= 18 && 19 <= Atom2 && Atom2 <= 54)
            return 2.5f;
        // 19 <= Atom1 <= 36 && 19 <= Atom2 <= 36
        if (19 <= Atom1 && Atom1 <= 36 && 19 <= Atom2 && Atom2 <= 36)
            return 2.65f;
        // 37 <= Atom1 <= 54 && 37 <= Atom2 <= 54
        if (37 <= Atom1 && Atom1 <= 54 && 37 <= Atom2 && Atom2 <= 54)
            return 2.7f;
        // 55 <= Atom1 <= 86 && 55 <= Atom2 <= 86
        // 37 <= Atom1 <= 55 && 55 <= Atom2 <= 86
        if (55 <= Atom1 && Atom1 <= 86 && 55 <= Atom2 && Atom2 <= 86 || 37 <= Atom1 && Atom1 <= 55 && 55 <= Atom2 && Atom2 <= 86)
            return 2.85f;

        // This is the default for every pair nothing above matched, including range combinations
        // no block covers. For example, (12, 60), (20, 40) and (90, 95) all return 2.0f.
        return 2.0f;
    }
}
