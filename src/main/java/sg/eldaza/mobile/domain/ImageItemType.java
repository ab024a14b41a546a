/*
 * Lists the sources that an ImageItem's resource can come from.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public enum ImageItemType implements  Serializable {
	FROM_CAMERA,
	FROM_LIBRARY,
	FROM_RESOURCE,
	FROM_SERVER,
	FROM_DROPOX
}
