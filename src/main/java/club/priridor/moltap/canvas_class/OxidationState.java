/*
 * Picks a fixed table of oxidation states for one atomic number in the constructor's switch. The
 * table is two parallel arrays: integer states and a same-length array of "b" or "n" flags.
 * AtomChem2D.getDefaultOxidationState walks the flags and returns the value at the first "b".
 * Nothing changes the table after construction except callers writing into the arrays the getters
 * return.
 */
package club.priridor.moltap.canvas_class;

import java.io.Serializable;

/**
 * Known oxidation states of an element; entries marked "b" are the common ones.
 */
public class OxidationState implements Serializable {
   private static final long serialVersionUID = 1L;
   /**
    * Values for the chosen number, ascending in each case listed; index i pairs with
    * propertiesOxidationState[i].
    */
   int[] oxidationState;
   /**
    * Flags with the same length as oxidationState in every case; each is "b" or "n", and every
    * case carries at least one "b".
    */
   String[] propertiesOxidationState;
   /**
    * Accepts any int, but only 21–30, 39–48, 57–80 and 89–105 match a case, the same ranges
    * AtomChem2D.isMetal accepts.
    */
   public OxidationState(int atomicNumber){
      // There is no default branch, so for an unmatched number both arrays stay null and both
      // getters return null.
      switch (atomicNumber){
         // Three "n" entries then a single "b" on the highest value, so the default for 21 is 3.
         case 21:
            oxidationState = new int[] {0,1,2,3};
            propertiesOxidationState = new String[] {"n","n","n","b"};
            break;
         case 22:
            oxidationState = new int[] {-2,-1,0,1,2,3,4};
            propertiesOxidationState = new String[] {"n","n","n","n","n","n","b"};
            break;
         case 23:
            oxidationState = new int[] {-3,-1,0,1,2,3,4,5};
            propertiesOxidationState = new String[] {"n","n","n","n","n","n","n","b"};
            break;
         // Two "b" flags, at indexes 6 and 9; the default lookup takes only the first, giving 3
         // rather than 6.
         case 24:
            oxidationState = new int[] {-4,-2,-1,0,1,2,3,4,5,6};
            propertiesOxidationState = new String[] {"n","n","n","n","n","n","b","n","n","b"};
            break;
         // First "b" at index 5 holds 2; the flags at 7 and 10 (values 4 and 7) are never reached
         // by the default lookup.
         case 25:
            oxidationState = new int[] {-3,-2,-1,0,1,2,3,4,5,6,7};
            propertiesOxidationState = new String[] {"n","n","n","n","n","b","n","b","n","n","b"};
            break;
         // Adjacent "b" flags at indexes 5 and 6 give a default of 2, not 3.
         case 26:
            oxidationState = new int[] {-4,-2,-1,0,1,2,3,4,5,6,7};
            propertiesOxidationState = new String[] {"n","n","n","n","n","b","b","n","n","b","n"};
            break;
         case 27:
            oxidationState = new int[] {-3,-1,0,1,2,3,4,5};
            propertiesOxidationState = new String[] {"n","n","n","n","b","b","n","n"};
            break;
         case 28:
            oxidationState = new int[] {-2,-1,0,1,2,3,4};
            propertiesOxidationState = new String[] {"n","n","n","n","b","n","n"};
            break;
         case 29:
            oxidationState = new int[] {-2,0,1,2,3,4};
            propertiesOxidationState = new String[] {"n","n","n","b","n","n"};
            break;
         case 30:
            oxidationState = new int[] {-2,1,2};
            propertiesOxidationState = new String[] {"n","n","b"};
            break;
            // Same table as 21, so the default is again 3.
            case 39:
               oxidationState = new int[] {0,1,2,3};
               propertiesOxidationState = new String[] {"n","n","n","b"};
               break;
            case 40:
               oxidationState = new int[] {-2,1,2,3,4};
               propertiesOxidationState = new String[] {"n","n","n","n","b"};
               break;
            case 41:
               oxidationState = new int[] {-3,-1,1,2,3,4,5};
               propertiesOxidationState = new String[] {"n","n","n","n","n","n","b"};
               break;
            // "b" at indexes 7 and 9, so the default is 4 and 6 is skipped.
            case 42:
               oxidationState = new int[] {-4,-2,-1,0,1,2,3,4,5,6};
               propertiesOxidationState = new String[] {"n","n","n","n","n","n","n","b","n","b"};
               break;
            case 43:
               oxidationState = new int[] {-3,-1,0,1,2,3,4,5,6,7};
               propertiesOxidationState = new String[] {"n","n","n","n","n","n","b","n","n","b"};
               break;
            // The values skip -1, so eleven entries run from -4 to 8; "b" at indexes 5 and 6 gives
            // a default of 3.
            case 44:
               oxidationState = new int[] {-4,-2,0,1,2,3,4,5,6,7,8};
               propertiesOxidationState = new String[] {"n","n","n","n","n","b","b","n","n","n","n"};
               break;
            case 45:
               oxidationState = new int[] {-3,-1,0,1,2,3,4,5,6};
               propertiesOxidationState = new String[] {"n","n","n","n","n","b","n","n","n"};
               break;
            // "b" at indexes 2 and 4 gives a default of 2.
            case 46:
               oxidationState = new int[] {0,1,2,3,4};
               propertiesOxidationState = new String[] {"n","n","b","n","b"};
               break;
            // The values skip 0, so the first "b" at index 2 holds 1.
            case 47:
               oxidationState = new int[] {-2,-1,1,2,3};
               propertiesOxidationState = new String[] {"n","n","b","n","n"};
               break;
            case 48:
               oxidationState = new int[] {-2,1,2};
               propertiesOxidationState = new String[] {"n","n","b"};
               break;
         case 57:
            oxidationState = new int[] {0,1,2,3};
            propertiesOxidationState = new String[] {"n","n","n","b"};
            break;
         // The list starts at 2, so index 1 holds 3, the default; 4 is also flagged but unused.
         case 58:
            oxidationState = new int[] {2,3,4};
            propertiesOxidationState = new String[] {"n","b","b"};
            break;
         case 59:
            oxidationState = new int[] {0,1,2,3,4,5};
            propertiesOxidationState = new String[] {"n","n","n","b","n","n"};
            break;
         case 60:
            oxidationState = new int[] {0,2,3,4};
            propertiesOxidationState = new String[] {"n","n","b","n"};
            break;
         case 61:
            oxidationState = new int[] {2,3};
            propertiesOxidationState = new String[] {"n","b"};
            break;
         case 62:
            oxidationState = new int[] {0,2,3};
            propertiesOxidationState = new String[] {"n","n","b"};
            break;
         // Both entries are "b"; the first wins, so the default is 2.
         case 63:
            oxidationState = new int[] {2,3};
            propertiesOxidationState = new String[] {"b","b"};
            break;
         case 64:
            oxidationState = new int[] {0,1,2,3};
            propertiesOxidationState = new String[] {"n","n","n","b"};
            break;
         case 65:
            oxidationState = new int[] {0,1,2,3,4};
            propertiesOxidationState = new String[] {"n","n","n","b","n"};
            break;
         case 66:
            oxidationState = new int[] {0,2,3,4};
            propertiesOxidationState = new String[] {"n","n","b","n"};
            break;
         case 67:
            oxidationState = new int[] {0,2,3};
            propertiesOxidationState = new String[] {"n","n","b"};
            break;
         case 68:
            oxidationState = new int[] {0,2,3};
            propertiesOxidationState = new String[] {"n","n","b"};
            break;
         case 69:
            oxidationState = new int[] {2,3};
            propertiesOxidationState = new String[] {"n","b"};
            break;
         case 70:
            oxidationState = new int[] {2,3};
            propertiesOxidationState = new String[] {"n","b"};
            break;
         case 71:
            oxidationState = new int[] {0,2,3};
            propertiesOxidationState = new String[] {"n","n","b"};
            break;
            case 72:
               oxidationState = new int[] {-2,1,2,3,4};
               propertiesOxidationState = new String[] {"n","n","n","n","b"};
               break;
            case 73:
               oxidationState = new int[] {-3,-1,1,2,3,4,5};
               propertiesOxidationState = new String[] {"n","n","n","n","n","n","b"};
               break;
            // Same table as 42, so the default is 4.
            case 74:
               oxidationState = new int[] {-4,-2,-1,0,1,2,3,4,5,6};
               propertiesOxidationState = new String[] {"n","n","n","n","n","n","n","b","n","b"};
               break;
            case 75:
               oxidationState = new int[] {-3,-1,0,1,2,3,4,5,6,7};
               propertiesOxidationState = new String[] {"n","n","n","n","n","n","b","n","n","n"};
               break;
            // Twelve entries with one "b" at index 7, giving 4.
            case 76:
               oxidationState = new int[] {-4,-2,-1,0,1,2,3,4,5,6,7,8};
               propertiesOxidationState = new String[] {"n","n","n","n","n","n","n","b","n","n","n","n"};
               break;
            // Twelve entries up to 9; "b" at indexes 5 and 6 gives 3.
            case 77:
               oxidationState = new int[] {-3,-1,0,1,2,3,4,5,6,7,8,9};
               propertiesOxidationState = new String[] {"n","n","n","n","n","b","b","n","n","n","n","n"};
               break;
            case 78:
               oxidationState = new int[] {-3,-2,-1,0,1,2,3,4,5,6};
               propertiesOxidationState = new String[] {"n","n","n","n","n","b","n","b","n","n"};
               break;
            // The values jump from 3 to 5; the "b" at index 5 gives 3.
            case 79:
               oxidationState = new int[] {-3,-2,-1,1,2,3,5};
               propertiesOxidationState = new String[] {"n","n","n","n","n","b","n"};
               break;
            // "b" at indexes 1 and 2 gives a default of 1.
            case 80:
               oxidationState = new int[] {-2,1,2};
               propertiesOxidationState = new String[] {"n","b","b"};
               break;
         // Single-entry tables (89, 103, 104, 105) flag their only value, so the default is that
         // value, here 3.
         case 89:
            oxidationState = new int[] {3};
            propertiesOxidationState = new String[] {"b"};
            break;
         case 90:
            oxidationState = new int[] {1,2,3,4};
            propertiesOxidationState = new String[] {"n","n","n","b"};
            break;
         case 91:
            oxidationState = new int[] {3,4,5};
            propertiesOxidationState = new String[] {"n","n","b"};
            break;
         case 92:
            oxidationState = new int[] {1,2,3,4,5,6};
            propertiesOxidationState = new String[] {"n","n","n","n","n","b"};
            break;
         case 93:
            oxidationState = new int[] {2,3,4,5,6,7};
            propertiesOxidationState = new String[] {"n","n","n","b","n","n"};
            break;
         case 94:
            oxidationState = new int[] {2,3,4,5,6,7};
            propertiesOxidationState = new String[] {"n","n","b","n","n","n"};
            break;
         case 95:
            oxidationState = new int[] {2,3,4,5,6,7};
            propertiesOxidationState = new String[] {"n","b","n","n","n","n"};
            break;
         // The first entry is flagged, so the default is 3 and the higher states stay unflagged.
         case 96:
            oxidationState = new int[] {3,4,5,6};
            propertiesOxidationState = new String[] {"b","n","n","n"};
            break;
         case 97:
            oxidationState = new int[] {3,4,5};
            propertiesOxidationState = new String[] {"b","n","n"};
            break;
         case 98:
            oxidationState = new int[] {2,3,4,5};
            propertiesOxidationState = new String[] {"n","b","n","n"};
            break;
         case 99:
            oxidationState = new int[] {2,3,4};
            propertiesOxidationState = new String[] {"n","b","n"};
            break;
         case 100:
            oxidationState = new int[] {2,3};
            propertiesOxidationState = new String[] {"n","b"};
            break;
         case 101:
            oxidationState = new int[] {2,3};
            propertiesOxidationState = new String[] {"n","b"};
            break;
         // The first entry is flagged, giving 2, unlike 100 and 101 where 3 is flagged.
         case 102:
            oxidationState = new int[] {2,3};
            propertiesOxidationState = new String[] {"b","n"};
            break;
         case 103:
            oxidationState = new int[] {3};
            propertiesOxidationState = new String[] {"b"};
            break;
         case 104:
            oxidationState = new int[] {4};
            propertiesOxidationState = new String[] {"b"};
            break;
         case 105:
            oxidationState = new int[] {5};
            propertiesOxidationState = new String[] {"b"};
            // Last case; any number above 105 falls through with null arrays.
            break;
      }
   }

   /**
    * Returns the stored array itself, so a caller writing into it changes this object's table.
    */
   public int[] getOxidationState() {
      return oxidationState;
   }

   /**
    * Also the stored array itself, kept index-aligned with getOxidationState.
    */
   public String[] getPropertiesOxidationState() {
      return propertiesOxidationState;
   }
}
