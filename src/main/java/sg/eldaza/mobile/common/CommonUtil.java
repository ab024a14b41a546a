/*
 * Holds the numeric property-type and tenure codes used across the app and converts between them
 * and display strings. It also parses price, PSF and size text into numbers and formats numbers
 * for display. Single int codes feed the classifier checks (isHDB, isCondo, isLanded,
 * isCommercial), while comma-separated code lists feed containsHDB and containsApartmentsAndCondo.
 * Static initializers at the end fill the code-to-label map and the word-abbreviation map when the
 * class loads, so lookups work from the first call. Every method is static and keeps no state
 * between calls.
 */
package sg.eldaza.mobile.common;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import sg.eldaza.mobile.activity.R;

public class CommonUtil {

	/**
	 * Tenure codes; getTenureStandardString turns them into display labels.
	 */
	public static final int TENURE_MAP_USER_UNDEFINED = 0;
	public static final int TENURE_MAP_FREEHOLD = 1;
	public static final int TENURE_MAP_LEASEHOLD_99YEARS = 2;
	public static final int TENURE_MAP_999YEARS = 3;
	public static final int TENURE_MAP_LEASEHOLD_60YEARS = 4;
	public static final int TENURE_MAP_LEASEHOLD_30YEARS = 5;
	public static final int TENURE_MAP_LEASEHOLD_103YEARS = 6;
	public static final int TENURE_MAP_MIXED = 31;
	public static final int TENURE_MAP_LEASEHOLD = 63;

	/**
	 * Property sub-type codes: 1 to 20 name single types, and no code 9 is defined. 81, 82, 85 and
	 * 86 name groups, which containsHDB, isCommercial, isLanded and isCondo accept alongside their
	 * members.
	 */
	public static final int CD_RESEARCH_SUBTYPE_HDB3ROOM = 1;
	public static final int CD_RESEARCH_SUBTYPE_HDB4ROOM = 2;
	public static final int CD_RESEARCH_SUBTYPE_HDB5ROOM = 3;
	public static final int CD_RESEARCH_SUBTYPE_HDBEXE = 4;
	public static final int CD_RESEARCH_SUBTYPE_TERRACE = 5;
	public static final int CD_RESEARCH_SUBTYPE_CONDO = 6;
	public static final int CD_RESEARCH_SUBTYPE_APT = 7;
	public static final int CD_RESEARCH_SUBTYPE_SEMIDETACHED = 8;
	public static final int CD_RESEARCH_SUBTYPE_DETACHED = 10;
	public static final int CD_RESEARCH_SUBTYPE_OFFICE = 11;
	public static final int CD_RESEARCH_SUBTYPE_RETAIL = 12;
	public static final int CD_RESEARCH_SUBTYPE_SHOPHOUSE = 13;
	public static final int CD_RESEARCH_SUBTYPE_WAREHOUSE = 14;
	public static final int CD_RESEARCH_SUBTYPE_FACTORY = 15;
	public static final int CD_RESEARCH_SUBTYPE_HDB1ROOM = 16;
	public static final int CD_RESEARCH_SUBTYPE_HDB2ROOM = 17;
	public static final int CD_RESEARCH_SUBTYPE_HDBHUDC = 18;
	public static final int CD_RESEARCH_SUBTYPE_HDBJUMBO = 19;
	public static final int CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE = 20;
	public static final int CD_RESEARCH_SUBTYPE_HDB = 81;
	public static final int CD_RESEARCH_SUBTYPE_COMMERCIAL = 82;
	public static final int CD_RESEARCH_SUBTYPE_CONDO_APT = 86;
	public static final int CD_RESEARCH_SUBTYPE_LANDED = 85;

	/**
	 * Short labels stored in TYPE_SHORT_LABEL and returned by getHousingTypeLabelShort.
	 */
	public static final String PROPERTY_SHORT_LABEL_COMMERCIAL_RETAIL = "Retail";
	public static final String PROPERTY_SHORT_LABEL_COMMERCIAL_SHOP_HOUSE = "Shop Hse";
	public static final String PROPERTY_SHORT_LABEL_HDB_1_ROOM = "HDB 1 Rm";
	public static final String PROPERTY_SHORT_LABEL_COMMERCIAL_OFFICE = "Ofc";
	public static final String PROPERTY_SHORT_LABEL_HDB_2_ROOM = "HDB 2 Rm";
	public static final String PROPERTY_SHORT_LABEL_HDB_HUDC = "HUDC";
	public static final String PROPERTY_SHORT_LABEL_HDB_JUMBO = "HDB JB";
	public static final String PROPERTY_SHORT_LABEL_HDB_3_ROOM = "HDB 3 Rm";
	public static final String PROPERTY_SHORT_LABEL_HDB_4_ROOM = "HDB 4 Rm";
	public static final String PROPERTY_SHORT_LABEL_HDB_5_ROOM = "HDB 5 Rm";
	public static final String PROPERTY_SHORT_LABEL_HDB_EXECUTIVE = "HDB Exec";
	public static final String PROPERTY_SHORT_LABEL_HDB_SHOP_HOUSE = "HDB Shop Hse";
	public static final String PROPERTY_SHORT_LABEL_TERRACE = "Ter";
	public static final String PROPERTY_SHORT_LABEL_DETACHED = "Det";
	public static final String PROPERTY_SHORT_LABEL_SEMI_DETACHED = "Semi-D";
	public static final String PROPERTY_SHORT_LABEL_CONDOMINIUM = "Condo";
	public static final String PROPERTY_SHORT_LABEL_APARTMENT = "Apt";
	public static final String PROPERTY_SHORT_LABEL_INDUSTRIAL_FACTORY = "Factory";
	public static final String PROPERTY_SHORT_LABEL_INDUSTRIAL_WAREHOUSE = "Warehouse";
	/**
	 * Check typeString is in landed type or not
	 * 
	 * @param typeString
	 *            : String of housing type
	 * @return boolean to indicate if it is landed or not
	 */
	public static boolean isLandedString(String typeString) {
		// Each side is lower-cased before a case-insensitive compare, so "TERRACE" and "terrace"
		// both match; the hyphen in "Semi-Detached" is required, and a null typeString throws
		// NullPointerException.
		if ("Terrace".toLowerCase().equalsIgnoreCase(typeString.toLowerCase())
				|| "Semi-Detached".toLowerCase().equalsIgnoreCase(
						typeString.toLowerCase())
				|| "Detached".toLowerCase()
						.equalsIgnoreCase(typeString.toLowerCase())) {
			return true;
		}
		return false;
	}

	/**
	 * Code-to-label map filled by the static block further down; LinkedHashMap keeps the insertion
	 * order of that block.
	 */
	private static final LinkedHashMap<Integer, String> TYPE_SHORT_LABEL;
	
	public static String getHousingTypeLabelShort(int housingType){
		// Returns null for codes with no entry, such as 0 and the group codes 81, 82, 85 and 86.
		return TYPE_SHORT_LABEL.get(housingType);
	}

	public static boolean isCondo(int housingType) {
		// True for 6, 7 and 86, the same set isCondoAndApartment accepts.
		return housingType == CD_RESEARCH_SUBTYPE_CONDO || housingType == CD_RESEARCH_SUBTYPE_APT || housingType == CD_RESEARCH_SUBTYPE_CONDO_APT;
	}
	
	public static boolean isCondoAndApartment(int housingType) {
    	return housingType == CD_RESEARCH_SUBTYPE_APT || housingType == CD_RESEARCH_SUBTYPE_CONDO || housingType == CD_RESEARCH_SUBTYPE_CONDO_APT;
	}
	
	public static boolean isHDB(int housingType){
		// Accepts 16, 17 and 1 to 4; the other HDB codes 18, 19, 20 and 81 return false here.
		if(housingType == CD_RESEARCH_SUBTYPE_HDB1ROOM){
			return true;
		}else if(housingType == CD_RESEARCH_SUBTYPE_HDB2ROOM){
			return true;
		}else if(housingType < 5 && housingType > 0){
			return true;
		}else{
			return false;
		}
	}


	public static boolean isCommercial(int housingType) {
		// True for the office, retail, shop house, HDB shop house, warehouse and factory codes,
		// for the group code 82, and also for 21, which has no named constant in this class.
		return housingType == CD_RESEARCH_SUBTYPE_OFFICE || housingType == CD_RESEARCH_SUBTYPE_RETAIL || housingType == CD_RESEARCH_SUBTYPE_SHOPHOUSE
				|| housingType == CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE || housingType == CD_RESEARCH_SUBTYPE_WAREHOUSE || housingType == CD_RESEARCH_SUBTYPE_FACTORY
				|| housingType == 21 || housingType == CD_RESEARCH_SUBTYPE_COMMERCIAL;
	}

	public static boolean isLanded(int housingType) {
		// True for 5, 8, 10 and the landed group code 85.
		return housingType == CD_RESEARCH_SUBTYPE_TERRACE || housingType == CD_RESEARCH_SUBTYPE_DETACHED || housingType == CD_RESEARCH_SUBTYPE_SEMIDETACHED || housingType == CD_RESEARCH_SUBTYPE_LANDED;
	}
	
	/**
	 * Check whether the type cotains hdb
	 * @param typeListGiven String
	 * @return boolean
	 */
	public static boolean containsHDB(String typeListGiven) {
		// Contains integer below 4, or 16, 17, 18, 19 or 81
		String[] typeArray = typeListGiven.split(",");
		// Each comma-separated piece goes through Integer.parseInt untrimmed, so "1, 2" throws
		// NumberFormatException on " 2", and a null list throws before the loop; the first
		// matching piece returns true.
		for (int i = 0; i < typeArray.length; i++) {
			Integer type = Integer.parseInt(typeArray[i]);
			// The below-4 test accepts 1 to 3 but not 4, and it also accepts 0 or negative values.
			if (type < 4 || type.intValue() == CommonUtil.CD_RESEARCH_SUBTYPE_HDB1ROOM || type.intValue() == CommonUtil.CD_RESEARCH_SUBTYPE_HDB2ROOM || type.intValue() == CommonUtil.CD_RESEARCH_SUBTYPE_HDBHUDC || type.intValue() == CommonUtil.CD_RESEARCH_SUBTYPE_HDBJUMBO || type.intValue() == CommonUtil.CD_RESEARCH_SUBTYPE_HDB) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Check whether the type contains apartment or condo
	 * @param typeListGiven String
	 * @return boolean
	 */
	public static boolean containsApartmentsAndCondo(String typeListGiven) {
		// Contains integer 6, 7 or 86
		String[] typeArray = typeListGiven.split(",");
		// Same parsing rules as containsHDB: pieces are not trimmed and must parse as int, or
		// NumberFormatException is thrown; the loop stops at the first match.
		for (int i = 0; i < typeArray.length; i++) {
			Integer type = Integer.parseInt(typeArray[i]);
			if (type.intValue() == CommonUtil.CD_RESEARCH_SUBTYPE_CONDO || type.intValue() == CommonUtil.CD_RESEARCH_SUBTYPE_APT || type.intValue() == CommonUtil.CD_RESEARCH_SUBTYPE_CONDO_APT) {
				return true;
			}
		}
		return false;
	}
    
    /**
     * Method to format the given price to a price with currency and delimeter.
     * 
     * @param textPriceGiven
     * @return
     */
    public static String formatToCurrency(double textPriceGiven) {
    	// "#,##0" groups thousands and rounds half-even to a whole number, e.g. 1234567.5 gives
    	// "$1,234,568", 2.5 gives "$2" and -1234 gives "$-1,234"; separators follow the default
    	// locale.
    	return "$" + new DecimalFormat("#,##0").format(textPriceGiven);
    }
    
	/**
	 * Check whether user input is a double or not
	 * 
	 * @param value
	 *            : user input String value
	 * @return true if it is a double, else false
	 */
	public static boolean isDouble(String value) {
		double d;
		try {
			// parseDouble trims surrounding whitespace and accepts forms such as "1e3", "NaN" and
			// "Infinity", so these all count as doubles; null is caught below and gives false.
			d = Double.parseDouble(value);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		} catch (NullPointerException npe) {
			return false;
		}
	}
	
	/**
	 * Strips "$" and commas, expands a trailing K or M, and returns the whole-number part as text.
	 * Trace: "$1.2M" becomes "1.2", times 1000000 is 1200000.0, returned as "1200000". Empty or
	 * null input returns null.
	 */
	public static String convertPriceStringToIntegerString(String price) {
    	if (StringUtil.isNullOrEmpty(price)) {
    		return null;
    	}
    	String priceConverted = price.replaceAll("\\$", "");
    	priceConverted = priceConverted.replaceAll(",", "");
    	
    	boolean isThousand = false;
    	
    	boolean ifEndsWithK = priceConverted.endsWith("K");
    	boolean ifEndsWithk = priceConverted.endsWith("k");
    	if (ifEndsWithK || ifEndsWithk) {
    		isThousand = true;
    		// replace removes every K or k in the string, not only the trailing one.
    		priceConverted = priceConverted.replace("K", "");
    		priceConverted = priceConverted.replace("k", "");
    	}
    	// M means million
    	boolean isMillion = false;
    	// M is checked after K is removed, so "5MK" sets both flags, and the million branch below
    	// wins, giving 5000000.
    	boolean ifEndsWithM = priceConverted.endsWith("M");
    	boolean ifEndsWithm = priceConverted.endsWith("m");
    	if (ifEndsWithM || ifEndsWithm) {
    		isMillion = true;
    		priceConverted = priceConverted.replace("M", "");
    		priceConverted = priceConverted.replace("m", "");
    	}
    	
    	Double priceDouble = 0.0;
    	try {
		    priceDouble = Double.parseDouble(priceConverted);
		    if (isMillion) {
		    	priceDouble = priceDouble * 1000000;
		    } else if (isThousand) {
		    	priceDouble = priceDouble * 1000;
		    }
    		
    		if (priceDouble == null) {
        		return null;
        	} else {
                // intValue truncates toward zero and clamps at Integer.MAX_VALUE, so "3000M"
                // yields "2147483647" and "2.75K" yields "2750".
                return ""+priceDouble.intValue();
        	}
    	} catch (Exception ex) {
    	}
    	
    	// Reached only when parsing fails: the stripped text is returned as is, so "abc" comes
    	// back as "abc" and "2KM", which still holds a K, comes back as "2K".
    	return priceConverted;
    }
	
	public static Integer convertPriceStringToInteger(String price) {
		// "CALL" in any case, null and empty input give null; unlike the String version there is
		// no catch, so unparseable text throws NumberFormatException to the caller.
		if (StringUtil.isNullOrEmpty(price) || price.equalsIgnoreCase("CALL")) {
			return null;
		}
		String priceConverted = price.replaceAll("\\$", "");
		priceConverted = priceConverted.replaceAll(",", "");

		boolean isThousand = false;

		boolean ifEndsWithK = priceConverted.endsWith("K");
		boolean ifEndsWithk = priceConverted.endsWith("k");
		if (ifEndsWithK || ifEndsWithk) {
			isThousand = true;
			priceConverted = priceConverted.replace("K", "");
			priceConverted = priceConverted.replace("k", "");
		}
		// M means million
		boolean isMillion = false;
		boolean ifEndsWithM = priceConverted.endsWith("M");
		boolean ifEndsWithm = priceConverted.endsWith("m");
		if (ifEndsWithM || ifEndsWithm) {
			isMillion = true;
			priceConverted = priceConverted.replace("M", "");
			priceConverted = priceConverted.replace("m", "");
		}

		Double priceDouble;

		priceDouble = Double.parseDouble(priceConverted);
		if (isMillion) {
			priceDouble = priceDouble * 1000000;
		} else if (isThousand) {
			priceDouble = priceDouble * 1000;
		}

		if (priceDouble == null) {
			return null;
		} else {
			// Same truncation and clamping as the String version, e.g. "$850K" gives 850000.
			return priceDouble.intValue();
		}
	}
	
	/**
	 * Like convertPriceStringToIntegerString, but it first drops a PSF or psf suffix and returns
	 * the double's own text rather than an int. Trace: "$1,234.5 psf" becomes "1234.5" and is
	 * returned as "1234.5"; "$1,200psf" is returned as "1200.0".
	 */
	public static String convertPSFPriceStringToIntegerString(String price) {
    	if (StringUtil.isNullOrEmpty(price)) {
    		return null;
    	}
    	String priceConverted = price.replaceAll("\\$", "");
    	priceConverted = priceConverted.replaceAll(",", "");
    	// Only all-upper or all-lower suffixes are stripped; with "Psf" the suffix stays, parsing
    	// fails, and the text is returned with only "$" and commas removed.
    	if (priceConverted.endsWith("PSF") || priceConverted.endsWith("psf")) {
    		priceConverted = priceConverted.replace("PSF", "");
    		priceConverted = priceConverted.replace("psf", "").trim();
    	}
    	
    	boolean isThousand = false;
    	
    	boolean ifEndsWithK = priceConverted.endsWith("K");
    	boolean ifEndsWithk = priceConverted.endsWith("k");
    	if (ifEndsWithK || ifEndsWithk) {
    		isThousand = true;
    		priceConverted = priceConverted.replace("K", "");
    		priceConverted = priceConverted.replace("k", "");
    	}
    	// M means million
    	boolean isMillion = false;
    	boolean ifEndsWithM = priceConverted.endsWith("M");
    	boolean ifEndsWithm = priceConverted.endsWith("m");
    	if (ifEndsWithM || ifEndsWithm) {
    		isMillion = true;
    		priceConverted = priceConverted.replace("M", "");
    		priceConverted = priceConverted.replace("m", "");
    	}
    	
    	Double priceDouble = 0.0;
    	try {
		    priceDouble = Double.parseDouble(priceConverted);
		    if (isMillion) {
		    	priceDouble = priceDouble * 1000000;
		    } else if (isThousand) {
		    	priceDouble = priceDouble * 1000;
		    }
    		
    		if (priceDouble == null) {
        		return null;
        	} else {
                // Large values keep the Double.toString form, e.g. "$12M psf" gives "1.2E7".
                return ""+priceDouble;
        	}
    	} catch (Exception ex) {
    	}
    	
    	return priceConverted;
    }
	
	public static String convertSizeStringToIntegerString(String size) {
		if (StringUtil.isNullOrEmpty(size)) {
    		return null;
    	}

    	// Commas and "$" are not removed here, so "1,200 sqft" fails to parse and "1,200" is
    	// returned, while "1200.7 sqft" gives "1200".
    	if (size.endsWith("SQFT") || size.endsWith("sqft")) {
    		size = size.replace("SQFT", "");
    		size = size.replace("sqft", "").trim();
    	}
    	
    	Double sizeDouble = null;
    	try {
    		sizeDouble = Double.parseDouble(size);
    		
    		if (sizeDouble == null) {
        		return null;
        	} else {
                return ""+sizeDouble.intValue();
        	}
    	} catch (Exception ex) {
    	}
    	
    	return size;
    }
	
	public static Date convertStringToDate(String stringGiven, String dateFormat) {
    	Date dateConvert = null;
        
        // A new formatter per call means no SimpleDateFormat is shared, since that class is not
        // thread-safe; the pattern and the default locale decide how month names are read.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        try {
        	// A ParseException leaves the result null; the formatter is lenient by default and
        	// stops after a valid prefix, so trailing text is ignored.
        	dateConvert = formatter.parse(stringGiven);
        } catch (ParseException ex) {
        }
        
        return dateConvert;
    }
	
	/**
     * Check whether it is the user is of professional or above
     * @param category String
     * @return boolean indicate if it is professional or above
     */
    public static boolean isProfessionalAndAbove(String category) {
    	// Any non-empty category counts except exactly "HRA"; the compare is case-sensitive, so
    	// "hra" returns true, and null or empty returns false.
    	if(!StringUtil.isNullOrEmpty(category) && !category.equals("HRA")) {
    		return true;
    	} else {
    		return false;
    	}
    	
    }
    
	public static String convertFloatToDecimalString(Float inFloat) {
		// Always prints three decimals with half-even rounding, e.g. 2.0 gives "2.000"; the
		// decimal separator follows the default locale.
		return new DecimalFormat("0.000").format(inFloat);
	}
	
	public static String convertIntToDecimalString(int outInt) {
		// "0" prints the int with no grouping, e.g. 1234567 gives "1234567".
		return new DecimalFormat("0").format(outInt);
	}
	
	public static String convertDoubleToDecimalString(Double inDouble) {
		// Same three-decimal pattern as the Float version.
		return new DecimalFormat("0.000").format(inDouble);
	}
	
	public static String getCDResearchSubPropertyTypeString(String propertyTypeGiven) {
		String propertyTypeReturned = "";

		// Matches are exact and case-sensitive; unlisted text returns an empty string and null
		// throws NullPointerException. The returned codes equal the CD_RESEARCH_SUBTYPE values,
		// and the group codes 81, 82, 85 and 86 are never produced.
		if (propertyTypeGiven.equals("HDB 3 Rooms")) {
			propertyTypeReturned = "1";
		} else if (propertyTypeGiven.equals("HDB 4 Rooms")) {
			propertyTypeReturned = "2";
		} else if (propertyTypeGiven.equals("HDB 5 Rooms")) {
			propertyTypeReturned = "3";
		} else if (propertyTypeGiven.equals("HDB Executive")) {
			propertyTypeReturned = "4";
		} else if (propertyTypeGiven.equals("Terrace") || propertyTypeGiven.equals("Terrace House")) {
			propertyTypeReturned = "5";
		} else if (propertyTypeGiven.equals("Condominium")) {
			propertyTypeReturned = "6";
		} else if (propertyTypeGiven.equals("Apartment")) {
			propertyTypeReturned = "7";
		} else if (propertyTypeGiven.equals("Semi-Detached") || propertyTypeGiven.equals("Semi-Detached House")) {
			propertyTypeReturned = "8";
		} else if (propertyTypeGiven.equals("Detached") || propertyTypeGiven.equals("Detached House")) {
			propertyTypeReturned = "10";
		} else if (propertyTypeGiven.equals("Office")) {
			propertyTypeReturned = "11";
		} else if (propertyTypeGiven.equals("Shop") || propertyTypeGiven.equals("Retail")) {
			propertyTypeReturned = "12";
		} else if (propertyTypeGiven.equals("Shop House")) {
			propertyTypeReturned = "13";
		} else if (propertyTypeGiven.equals("Warehouse")) {
			propertyTypeReturned = "14";
		} else if (propertyTypeGiven.equals("Factory")) {
			propertyTypeReturned = "15";
		} else if (propertyTypeGiven.equals("HDB 1 Room")) {
			propertyTypeReturned = "16";
		} else if (propertyTypeGiven.equals("HDB 2 Rooms")) {
			propertyTypeReturned = "17";
		} else if (propertyTypeGiven.equals("HDB HUDC")) {
			propertyTypeReturned = "18";
		} else if (propertyTypeGiven.equals("HDB Jumbo")) {
			propertyTypeReturned = "19";
		} else if (propertyTypeGiven.equals("HDB Shophouse")) {
			propertyTypeReturned = "20";
		}
		
		return propertyTypeReturned;
	}
	
	/**
	 * Convert a dp value to pixels using the screen density.
	 * 
	 * @param dp
	 *            : value in density-independent pixels
	 * @param context
	 *            : Context used to read the display density
	 * @return The pixels value
	 */
	public static int dp2px(int dp, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive results to the nearest pixel, e.g. 3 dp at
		// density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Converts type of property for Mortgage
	 * @param type : Property Type 
	 * @return	property in string format
	 */
	public static String getMortgagePropertyTypeString(String type){

		// Maps "1", "2" and "3" to fixed names; anything else, including null, returns an empty
		// string.
		if("1".equalsIgnoreCase(type)){
			return "HDB";
		}else if("2".equalsIgnoreCase(type)){
			return "Private";
		}else if("3".equalsIgnoreCase(type)){
			return "Commercial";
		}else{
			return "";
		}
		
	}
	
	/**
	 * Converts type of property for Mortgage
	 * @param context  
	 * @param key : Property Type key
	 * @return property in string format
	 */
	public static String getMortgagePropertyTypeString(Context context, String key){
		
		// The key and value arrays are paired by index, so the value array needs an entry at every
		// key's position; an absent key gives an empty string and a repeated key resolves to its
		// first occurrence.
		String[] propertyListKey  = context.getResources().getStringArray(R.array.mortgagePropertyTypeKey);
		String[] propertyListValue  = context.getResources().getStringArray(R.array.mortgagePropertyTypeValue);

		List<String> propertyKey = new ArrayList<String>(Arrays.asList(propertyListKey));
		List<String> propertyValue = new ArrayList<String>(Arrays.asList(propertyListValue));
		
		int position = propertyKey.indexOf(key);
		
		return position>=0 ? propertyValue.get(position) : "";
	}
	
    public static String formatWithComma(double numberGiven) {
        // Same "#,##0" grouping and half-even rounding as formatToCurrency, without the "$".
        return new DecimalFormat("#,##0").format(numberGiven);
    }

	public static String getTenureStandardString(String tenureString) {
        // A null result from the conversion leads to the empty string returned below.
        Integer tenureInteger = NumberUtilProperty.nullSafeConvertToInteger(tenureString);
        
        if (tenureInteger != null) {
            // Switching on the Integer unboxes it; codes 1 and 3 share a label, and 0, 31, 63 or
            // any other value give an empty string.
            switch (tenureInteger) {
                case TENURE_MAP_FREEHOLD:
                case TENURE_MAP_999YEARS:
                    return "Freehold / 999 Years Lease";
                case TENURE_MAP_LEASEHOLD_60YEARS:
                    return "Leasehold / 60 Years";
                case TENURE_MAP_LEASEHOLD_30YEARS:
                    return "Leasehold / 30 Years";
                case TENURE_MAP_LEASEHOLD_99YEARS:
                    return "Leasehold / 99 Years";
                case TENURE_MAP_LEASEHOLD_103YEARS:
                    return "Leasehold / 103 Years";
                default:
                	return "";
            }
        }
        
        return "";
    }
	
	static {
		// Runs when the class is initialized, before any caller can reach
		// getHousingTypeLabelShort; group codes get no entry.
		TYPE_SHORT_LABEL = new LinkedHashMap<Integer, String>();

		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_CONDO, PROPERTY_SHORT_LABEL_CONDOMINIUM);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_APT, PROPERTY_SHORT_LABEL_APARTMENT);

		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_TERRACE, PROPERTY_SHORT_LABEL_TERRACE);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_SEMIDETACHED, PROPERTY_SHORT_LABEL_SEMI_DETACHED);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_DETACHED, PROPERTY_SHORT_LABEL_DETACHED);

		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDB1ROOM, PROPERTY_SHORT_LABEL_HDB_1_ROOM);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDB2ROOM, PROPERTY_SHORT_LABEL_HDB_2_ROOM);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDB3ROOM, PROPERTY_SHORT_LABEL_HDB_3_ROOM);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDB4ROOM, PROPERTY_SHORT_LABEL_HDB_4_ROOM);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDB5ROOM, PROPERTY_SHORT_LABEL_HDB_5_ROOM);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDBEXE, PROPERTY_SHORT_LABEL_HDB_EXECUTIVE);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDBHUDC, PROPERTY_SHORT_LABEL_HDB_HUDC);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDBJUMBO, PROPERTY_SHORT_LABEL_HDB_JUMBO);

		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_OFFICE, PROPERTY_SHORT_LABEL_COMMERCIAL_OFFICE);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_RETAIL, PROPERTY_SHORT_LABEL_COMMERCIAL_RETAIL);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_SHOPHOUSE, PROPERTY_SHORT_LABEL_COMMERCIAL_SHOP_HOUSE);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_FACTORY, PROPERTY_SHORT_LABEL_INDUSTRIAL_FACTORY);
		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_WAREHOUSE, PROPERTY_SHORT_LABEL_INDUSTRIAL_WAREHOUSE);

		TYPE_SHORT_LABEL.put(CD_RESEARCH_SUBTYPE_HDB_SHOPHOUSE, PROPERTY_SHORT_LABEL_HDB_SHOP_HOUSE);
		
	}
	
	private static HashMap<String,String> converter = new HashMap<String,String>();
	static {
		// Word-to-abbreviation pairs; a repeated key such as "Drive" or "Park" replaces the
		// earlier entry with the same value, leaving one entry per word.
		converter.put("Drive", "Dr");
		converter.put("Road", "Rd");
		converter.put("Close", "Cl");
		converter.put("Avenue", "Ave");
		converter.put("Crescent", "Cres");
		converter.put("Street", "St");
		converter.put("Central", "Ctrl");
		converter.put("North", "Nth");
		converter.put("South", "Sth");
		converter.put("Place", "Pl");
		converter.put("Commonwealth", "C'wealth");
		converter.put("Square", "Sq");
		converter.put("House", "Hse");
		converter.put("Drive", "Dr");
		converter.put("Heights", "Hts");
		converter.put("Jalan", "Jln");
		converter.put("Second", "2Nd");
		converter.put("Block", "Blk");
		converter.put("Terrace", "Ter");
		converter.put("Park", "Pk");
		converter.put("Gardens", "Gdns");
		converter.put("Industrial", "Ind");
		converter.put("Estate", "Est");
		converter.put("Bukit", "Bt");
		converter.put("Mamor", "Ma'mor");
		converter.put("Kampong", "Kg");
		converter.put("Kings", "King's");
		converter.put("Georges", "George's");
		converter.put("Lorong", "Lor");
		converter.put("Market", "Mkt");
		converter.put("Upper", "Upp");
		converter.put("Park", "Pk");
		converter.put("Queens", "Queen's");
		converter.put("Tanjong", "Tg");
		converter.put("Centre", "Ctr");
		converter.put("Secondary", "Sec");
		converter.put("Primary", "Pri");
		converter.put("School", "Sch");
	}
	
	/**
	 * A live view of the map's keys; it already holds every word because the static block above
	 * runs first.
	 */
	private static Set<String> keys = converter.keySet();

	/**
	 * Pattern for convertStringToDate; "MMM" reads month names in the default locale.
	 */
	public static final String DATE_DDMMMYYYY_FORMAT = "dd-MMM-yyyy";
}
