/*
 * Maps an unordered pair of integer codes and a bond order, given as one of the BondMD constants,
 * to a float bond length. The single static method first puts the pair in ascending order and
 * returns 2.0 when either code is zero. It then walks one long if-else chain of exact pairs, a few
 * of which also test the order, before falling back to range checks over both codes and a final
 * default of 2.00. No fields or shared state are involved, so the result depends only on the three
 * arguments and calls may come in any order.
 */
package club.priridor.mocubed.molbuilder.model.internaldata.table;

import club.priridor.mocubed.molbuilder.model.internaldata.primitive.BondMD;

/**
 * 使用结合两种不同的原子来模型重键属性
 */
public class BondProperties {

    /**
     * The first true condition in the chain gives the result, so the order is consulted only for
     * pairs whose entries name it (6-6, 6-7, 6-8, 6-14, 6-15, 6-16, 7-7, 7-8, 7-15, 8-8); every
     * other pair ignores it. Such a pair arriving with an order that has no entry falls through to
     * the end: (6, 8, TRIPLE) skips every pair entry, fails each range test because 6 is below 11,
     * and returns 2.00. Likewise (7, 15, SINGLE) returns 2.00 rather than 1.49. The method never
     * throws.
     */
    public static float getBondLength(int eno1, int eno2, int order) {
        // Swapping so that eno1 is never larger than eno2 makes the lookup symmetric, letting the
        // table list each pair once with the smaller code first; without it (8, 1) would miss the
        // (1, 8) entry and land on the default 2.00 instead of 0.97. Equal codes are left as they
        // are.
        if (eno1 > eno2) {
            // Plain exchange through a temporary; the int parameters are local copies, so
            // reassigning them does not affect the caller.
            int tmp = eno2;
            eno2 = eno1;
            // From here on eno1 <= eno2 holds for every check, which the range tests rely on: the
            // clause joining 11..18 with 19..54 only accepts the smaller code in the lower band,
            // so (20, 12) reaches it only because it was swapped to (12, 20) and yields 2.50.
            eno1 = tmp;
        }

        // A zero in either position returns 2.0 before any table entry is checked, whatever the
        // order; after the swap a zero usually sits in eno1, but testing eno2 as well still
        // catches a pair such as (-1, 0).
        if (eno1 == 0 || eno2 == 0) return 2.0f;

        // Entries are tested top to bottom and the first true condition returns. Every exact-pair
        // entry has eno1 at most 9, while every range test needs eno1 of at least 11, so the two
        // parts never overlap. The range fallbacks give, for example, (16, 17) 2.20, (12, 30)
        // 2.50, (20, 30) 2.65, (40, 50) 2.70 and (50, 60) 2.85; a pair spanning bands that no
        // clause joins, such as (36, 55) or (12, 60), drops to the final 2.00, as does any
        // unlisted pair with eno1 below 11.
        if (eno1 == 1 && eno2 == 1) return 0.74f;
        else if (eno1 == 1 && eno2 == 3) return 1.60f;
        else if (eno1 == 1 && eno2 == 4) return 1.33f;
        else if (eno1 == 1 && eno2 == 5) return 1.24f;
        else if (eno1 == 1 && eno2 == 6) return 1.06f;
        else if (eno1 == 1 && eno2 == 7) return 1.04f;
        else if (eno1 == 1 && eno2 == 8) return 0.97f;
        else if (eno1 == 1 && eno2 == 9) return 0.92f;
        else if (eno1 == 1 && eno2 == 11) return 1.89f;
        else if (eno1 == 1 && eno2 == 12) return 1.71f;
        else if (eno1 == 1 && eno2 == 13) return 1.55f;
        else if (eno1 == 1 && eno2 == 14) return 1.48f;
        else if (eno1 == 1 && eno2 == 15) return 1.42f;
        else if (eno1 == 1 && eno2 == 16) return 1.34f;
        else if (eno1 == 1 && eno2 == 17) return 1.28f;
        else if (eno1 == 1 && eno2 == 20) return 2.20f;
        else if (eno1 == 1 && eno2 == 30) return 1.60f;
        else if (eno1 == 1 && eno2 == 31) return 1.65f;
        else if (eno1 == 1 && eno2 == 32) return 1.53f;
        else if (eno1 == 1 && eno2 == 33) return 1.51f;
        else if (eno1 == 1 && eno2 == 34) return 1.65f;
        else if (eno1 == 1 && eno2 == 35) return 1.46f;
        else if (eno1 == 1 && eno2 == 37) return 2.73f;
        else if (eno1 == 1 && eno2 == 38) return 2.30f;
        else if (eno1 == 1 && eno2 == 48) return 1.80f;
        else if (eno1 == 1 && eno2 == 49) return 1.85f;
        else if (eno1 == 1 && eno2 == 50) return 1.71f;
        else if (eno1 == 1 && eno2 == 51) return 1.70f;
        else if (eno1 == 1 && eno2 == 52) return 1.66f;
        else if (eno1 == 1 && eno2 == 53) return 1.61f;
        else if (eno1 == 1 && eno2 == 55) return 2.43f;
        else if (eno1 == 1 && eno2 == 80) return 1.90f;

        else if (eno1 == 3 && eno2 == 6) return 1.00f;
        else if (eno1 == 3 && eno2 == 7) return 2.10f;
        else if (eno1 == 3 && eno2 == 8) return 1.58f;
        else if (eno1 == 3 && eno2 == 9) return 1.56f;

        else if (eno1 == 4 && eno2 == 6) return 1.00f;
        else if (eno1 == 4 && eno2 == 7) return 1.90f;
        else if (eno1 == 4 && eno2 == 8) return 1.62f;
        else if (eno1 == 4 && eno2 == 9) return 1.41f;

        else if (eno1 == 5 && eno2 == 6) return 1.56f;
        else if (eno1 == 5 && eno2 == 7) return 1.40f;
        else if (eno1 == 5 && eno2 == 8) return 1.34f;
        else if (eno1 == 5 && eno2 == 9) return 1.41f;


        else if (eno1 == 6 && eno2 == 6 && order == BondMD.SINGLE) return 1.53f;
        else if (eno1 == 6 && eno2 == 6 && order == BondMD.DOUBLE) return 1.34f;
        else if (eno1 == 6 && eno2 == 6 && order == BondMD.TRIPLE) return 1.20f;
        else if (eno1 == 6 && eno2 == 6 && order == BondMD.AROMATIC) return 1.40f;

        else if (eno1 == 6 && eno2 == 7 && order == BondMD.SINGLE) return 1.47f;
        else if (eno1 == 6 && eno2 == 7 && order == BondMD.DOUBLE) return 1.27f;
        else if (eno1 == 6 && eno2 == 7 && order == BondMD.TRIPLE) return 1.15f;
        else if (eno1 == 6 && eno2 == 7 && order == BondMD.AROMATIC) return 1.32f;

        else if (eno1 == 6 && eno2 == 8 && order == BondMD.SINGLE) return 1.38f;
        else if (eno1 == 6 && eno2 == 8 && order == BondMD.DOUBLE) return 1.18f;
        else if (eno1 == 6 && eno2 == 8 && order == BondMD.AROMATIC) return 1.24f;

        else if (eno1 == 6 && eno2 == 9) return 1.34f;
        else if (eno1 == 6 && eno2 == 11 || eno1 == 6 && eno2 == 12) return 1.00f;
        else if (eno1 == 6 && eno2 == 13) return 1.96f;
        else if (eno1 == 6 && eno2 == 14 && order == BondMD.SINGLE) return 1.87f;
        else if (eno1 == 6 && eno2 == 14 && order == BondMD.DOUBLE) return 1.83f;
        else if (eno1 == 6 && eno2 == 15 && order == BondMD.SINGLE) return 1.84f;
        else if (eno1 == 6 && eno2 == 15 && order == BondMD.DOUBLE) return 1.67f;
        else if (eno1 == 6 && eno2 == 15 && order == BondMD.TRIPLE) return 1.54f;
        else if (eno1 == 6 && eno2 == 16 && order == BondMD.SINGLE) return 1.82f;
        else if (eno1 == 6 && eno2 == 16 && order == BondMD.DOUBLE) return 1.58f;
        else if (eno1 == 6 && eno2 == 17) return 1.78f;
        else if (eno1 == 6 && eno2 == 19 || eno1 == 6 && eno2 == 20) return 1.00f;
        else if (eno1 == 6 && eno2 == 30) return 2.10f;
        else if (eno1 == 6 && eno2 == 31) return 2.00f;
        else if (eno1 == 6 && eno2 == 32) return 1.95f;
        else if (eno1 == 6 && eno2 == 33) return 2.00f;
        else if (eno1 == 6 && eno2 == 34) return 1.96f;
        else if (eno1 == 6 && eno2 == 35) return 1.93f;
        else if (eno1 == 6 && eno2 == 37 || eno1 == 6 && eno2 == 38) return 1.00f;
        else if (eno1 == 6 && eno2 == 48) return 2.20f;
        else if (eno1 == 6 && eno2 == 49) return 2.93f;
        else if (eno1 == 6 && eno2 == 50) return 2.14f;
        else if (eno1 == 6 && eno2 == 51) return 2.00f;
        else if (eno1 == 6 && eno2 == 52) return 1.90f;
        else if (eno1 == 6 && eno2 == 53) return 2.13f;
        else if (eno1 == 6 && eno2 == 55) return 2.40f;
        else if (eno1 == 6 && eno2 == 56) return 1.00f;
        else if (eno1 == 6 && eno2 == 80) return 2.40f;
        else if (eno1 == 6 && eno2 == 87 || eno1 == 6 && eno2 == 88) return 1.00f;

        else if (eno1 == 7 && eno2 == 7 && order == BondMD.SINGLE) return 1.45f;
        else if (eno1 == 7 && eno2 == 7 && order == BondMD.DOUBLE) return 1.23f;
        else if (eno1 == 7 && eno2 == 7 && order == BondMD.TRIPLE) return 1.14f;
        else if (eno1 == 7 && eno2 == 7 && order == BondMD.AROMATIC) return 1.28f;

        else if (eno1 == 7 && eno2 == 8 && order == BondMD.SINGLE) return 1.45f;
        else if (eno1 == 7 && eno2 == 8 && order == BondMD.DOUBLE) return 1.21f;
        else if (eno1 == 7 && eno2 == 8 && order == BondMD.AROMATIC) return 1.27f;

        else if (eno1 == 7 && eno2 == 9) return 1.43f;
        else if (eno1 == 7 && eno2 == 11) return 2.49f;
        else if (eno1 == 7 && eno2 == 12) return 2.10f;
        else if (eno1 == 7 && eno2 == 13) return 1.95f;
        else if (eno1 == 7 && eno2 == 14) return 1.75f;
        else if (eno1 == 7 && eno2 == 15 && order == BondMD.TRIPLE) return 1.49f;
        else if (eno1 == 7 && eno2 == 16) return 1.68f;
        else if (eno1 == 7 && eno2 == 17) return 1.75f;
        else if (eno1 == 7 && eno2 == 19) return 2.89f;
        else if (eno1 == 7 && eno2 == 20) return 2.40f;
        else if (eno1 == 7 && eno2 == 30) return 2.00f;
        else if (eno1 == 7 && eno2 == 31) return 1.94f;
        else if (eno1 == 7 && eno2 == 32) return 1.92f;
        else if (eno1 == 7 && eno2 == 33) return 1.90f;
        else if (eno1 == 7 && eno2 == 34) return 1.95f;
        else if (eno1 == 7 && eno2 == 45) return 2.11f;
        else if (eno1 == 7 && eno2 == 37) return 3.26f;
        else if (eno1 == 7 && eno2 == 38) return 2.70f;

        else if (eno1 == 8 && eno2 == 8 && order == BondMD.SINGLE) return 1.35f;
        else if (eno1 == 8 && eno2 == 8 && order == BondMD.DOUBLE) return 1.15f;
        else if (eno1 == 8 && eno2 == 9) return 1.44f;
        else if (eno1 == 8 && eno2 == 11) return 1.95f;
        else if (eno1 == 8 && eno2 == 12 || eno1 == 8 && eno2 == 13) return 1.75f;
        else if (eno1 == 8 && eno2 == 14 || eno1 == 8 && eno2 == 15) return 1.51f;
        else if (eno1 == 8 && eno2 == 16) return 1.43f;
        else if (eno1 == 8 && eno2 == 17) return 1.69f;
        else if (eno1 == 8 && eno2 == 19) return 2.21f;
        else if (eno1 == 8 && eno2 == 20) return 2.40f;
        else if (eno1 == 8 && eno2 == 30 || eno1 == 8 && eno2 == 31) return 2.00f;
        else if (eno1 == 8 && eno2 == 32) return 1.76f;
        else if (eno1 == 8 && eno2 == 33) return 1.69f;
        else if (eno1 == 8 && eno2 == 34) return 2.17f;
        else if (eno1 == 8 && eno2 == 35) return 1.75f;
        else if (eno1 == 8 && eno2 == 37) return 2.30f;
        else if (eno1 == 8 && eno2 == 38) return 2.65f;
        else if (eno1 == 8 && eno2 == 48) return 2.10f;
        else if (eno1 == 8 && eno2 == 49) return 2.20f;
        else if (eno1 == 8 && eno2 == 50) return 2.10f;
        else if (eno1 == 8 && eno2 == 51) return 1.74f;
        else if (eno1 == 8 && eno2 == 52) return 2.24f;
        else if (eno1 == 8 && eno2 == 53) return 2.42f;
        else if (eno1 == 8 && eno2 == 80) return 2.20f;

        else if (eno1 == 9 && eno2 == 9) return 1.55f;
        else if (eno1 == 9 && eno2 == 11) return 1.92f;
        else if (eno1 == 9 && eno2 == 12) return 1.77f;
        else if (eno1 == 9 && eno2 == 13 || eno1 == 9 && eno2 == 14) return 1.64f;
        else if (eno1 == 9 && eno2 == 15) return 1.55f;
        else if (eno1 == 9 && eno2 == 16) return 1.58f;
        else if (eno1 == 9 && eno2 == 17) return 1.63f;
        else if (eno1 == 9 && eno2 == 19) return 2.10f;
        else if (eno1 == 9 && eno2 == 20) return 2.35f;
        else if (eno1 == 9 && eno2 == 30) return 2.00f;
        else if (eno1 == 9 && eno2 == 31 || eno1 == 9 && eno2 == 32) return 1.73f;
        else if (eno1 == 9 && eno2 == 33) return 1.72f;
        else if (eno1 == 9 && eno2 == 34) return 1.91f;
        else if (eno1 == 9 && eno2 == 35) return 1.76f;
        else if (eno1 == 9 && eno2 == 37) return 2.27f;
        else if (eno1 == 9 && eno2 == 38) return 2.42f;
        else if (eno1 == 9 && eno2 == 48) return 2.10f;
        else if (eno1 == 9 && eno2 == 49 || eno1 == 9 && eno2 == 50 || eno1 == 9 && eno2 == 51 || eno1 == 9 && eno2 == 52) return 2.00f;
        else if (eno1 == 9 && eno2 == 53) return 1.91f;
        else if (eno1 == 9 && eno2 == 80) return 2.00f;

        //between two main group elements
        else if (11 <= eno1 && eno1 <= 18 && 11 <= eno2 && eno2 <= 18) return 2.20f;

        else if (11 <= eno1 && eno1 <= 18 && 19 <= eno2 && eno2 <= 54) return 2.50f;

        // between two fourth-period elements
        else if (19 <= eno1 && eno1 <= 36 && 19 <= eno2 && eno2 <= 36) return 2.65f;

        else if (37 <= eno1 && eno1 <= 54 && 37 <= eno2 && eno2 <= 54) return 2.70f;
        else if (55 <= eno1 && eno1 <= 86 && 55 <= eno2 && eno2 <= 86 || 37 <= eno1 && eno1 <= 55 && 55 <= eno2 && eno2 <= 86) return 2.85f;

        else return 2.00f;
    }
}
