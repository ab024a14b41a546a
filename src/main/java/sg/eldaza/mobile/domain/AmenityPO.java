/*
 * One amenity with an id, a name, a distance and coordinates, all kept as strings. Instances order
 * themselves by name, so Collections.sort puts a list of them in name order.
 */
package sg.eldaza.mobile.domain;

public class AmenityPO implements Comparable<AmenityPO> {

	private String id;
	private String name;
	private String distance;
	private String latitude;
	private String longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Amenities sort by name.
	 */
	@Override
	public int compareTo(AmenityPO other) {
		// Uses String.compareTo, which is case-sensitive, so "Zoo" sorts before "apple". A null
		// name on either side throws NullPointerException.
		return name.compareTo(other.name);
	}
}
