/*
 * One-letter char codes for valuation photo categories, plus Video and Others. Each code is
 * distinct; note that Toilet uses 'I' and Bathroom uses 'T'.
 */
package sg.eldaza.mobile.domain;

public class Valuation_PhotoType {

	public static char BedRoom = 'B';
	public static char LivingRoom = 'L';
	public static char DiningRoom = 'D';
	public static char StoreRoom = 'S';
	public static char Kitchen = 'K';
	public static char Toilet = 'I';
	public static char Bathroom = 'T';
	public static char ExternalViewFromLivingRoom = 'X';
	public static char Yard = 'Y';
	public static char Exterior = 'E';
	public static char Video = 'V';
	public static char Others = 'O';

}
