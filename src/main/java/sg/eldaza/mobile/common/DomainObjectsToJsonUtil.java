package sg.eldaza.mobile.common;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.TransactionKeyVO;

/**
 * Each element is written to a JSON string by Jackson and re-parsed into an org.json JSONObject,
 * so keys follow Jackson's property naming for the object.
 */
public class DomainObjectsToJsonUtil {

    /**
     * Convert the list of HomeListing objects to JSONArray.
     * 
     * @param listGiven
     * @return
     * @throws Exception
     */
    public static JSONArray convertHomeListingListToJsonArray(List<HomeListingPO> listGiven) throws Exception {
        // To read the list of objects into JSONArray
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        
        JSONArray jsonArray = new JSONArray();
        for (HomeListingPO item : listGiven) {
        	try {
                // The first element that fails ends the conversion and the exception propagates,
                // so no partial array is returned. A null element serialises to "null", which
                // JSONObject rejects. An empty list gives an empty array, and a null list throws.
                jsonArray.put(new JSONObject(mapper.writeValueAsString(item)));
        	} catch (Exception ex) {
        		throw ex;
        	}
        }
        
        return jsonArray;
    }

    /**
     * Convert the list of TransactionKeyVO objects to JSONArray.
     * 
     * @param listGiven
     * @return
     */
    public static JSONArray convertTransactionKeyVOToJsonArray(List<TransactionKeyVO> listGiven) throws Exception {
        // To read the list of objects into JSONArray
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        
        JSONArray jsonArray = new JSONArray();
        for (TransactionKeyVO item : listGiven) {
        	try {
                // Same per-element rule as above: any failure aborts the whole conversion.
                jsonArray.put(new JSONObject(mapper.writeValueAsString(item)));
        	} catch (Exception ex) {
        		throw ex;
        	}
        }
        
        return jsonArray;
    }
    
	/**
	 * Convert the list of Map objects to JSONArray.
	 * 
	 * @param listGiven
	 * @return
	 */
	public static JSONArray convertListMapToJsonArray(
			List<Map<String, Object>> listGiven) throws Exception {
		// To read the list of objects into JSONArray
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		JSONArray jsonArray = new JSONArray();
		for (Map<String, Object> item : listGiven) {
			try {
				// Map keys become JSON keys. The same abort-on-first-failure rule applies.
				jsonArray.put(new JSONObject(mapper.writeValueAsString(item)));
			} catch (Exception ex) {
				throw ex;
			}
		}

		return jsonArray;
	}
}
