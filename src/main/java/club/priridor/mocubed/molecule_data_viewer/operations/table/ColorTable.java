/*
 * Holds RGBA colour arrays with components from 0 to 1, and picks the background colour from a
 * mode flag that starts as white.
 */
package club.priridor.mocubed.molecule_data_viewer.operations.table;

public class ColorTable {
	
	public static final int MODE_BK_BLACK = 0;
	public static final int MODE_BK_WHITE = 1;
	
	public int backgroundColor = MODE_BK_WHITE;
	
	float[] black = { 0.0f, 0.0f, 0.0f, 1f };
	float[] green = { 0.1f, 1.0f, 0.1f, 0.8f };
	float[] yellow = { 1.0f, 1.0f, 0.18f, 1.0f };
	float[] white = { 1.0f, 1.0f, 1.0f, 1.0f };
	float[] darkgrey = { 0.4f, 0.4f, 0.4f, 0.4f };
	float[] selectedColour = { 0.0f, 1.0f, 0.0f, 1.0f };
	public  float[] measureColor = { 1.0f, 0.5f, 0.0f ,1.0f};
	public  float[] BondOrderColor = { 0.0f, 0.0f, 1.0f ,1.0f};

	/**
	 * Returns the stored array itself, not a copy; any mode other than white, including unknown
	 * values, gives black.
	 */
	public float[] getBackgroundColor(){
		switch (backgroundColor) {
		case MODE_BK_BLACK:
			return black;
		case MODE_BK_WHITE:
			return white;
		default:
			return black;
		}
	}

}
