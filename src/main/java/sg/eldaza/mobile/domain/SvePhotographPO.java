/*
 * Holds one photograph's id, caption, type and URL as public String fields.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class SvePhotographPO implements Serializable {

	public String id;

	public String caption;

	public String photoType;

	public String url;

}
