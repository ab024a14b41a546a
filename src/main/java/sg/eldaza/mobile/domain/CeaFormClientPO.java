package sg.eldaza.mobile.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * One party to a CEA form. The party's details are keyed by the form rows' keyValue, which the
 * server defines, so they are held in a map: Jackson reads and writes every key through the
 * any-setter and any-getter, and values are kept as text. partySignature is read and written by
 * name.
 */
public class CeaFormClientPO implements Parcelable {

	private String partySignature;
	private Map<String, String> partyInfo = new LinkedHashMap<String, String>();

	public static final Creator<CeaFormClientPO> CREATOR = new Creator<CeaFormClientPO>() {
		@Override
		public CeaFormClientPO createFromParcel(Parcel parcel) {
			CeaFormClientPO po = new CeaFormClientPO();
			po.readFromParcel(parcel);
			return po;
		}

		@Override
		public CeaFormClientPO[] newArray(int size) {
			return new CeaFormClientPO[size];
		}
	};

	public String getPartySignature() {
		return partySignature;
	}

	public void setPartySignature(String partySignature) {
		this.partySignature = partySignature;
	}

	@JsonAnyGetter
	public Map<String, String> getPartyInfo() {
		return partyInfo;
	}

	@JsonAnySetter
	public void setPartyInfo(String key, Object value) {
		partyInfo.put(key, value == null ? null : value.toString());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(partySignature);
		parcel.writeInt(partyInfo.size());
		for (Map.Entry<String, String> entry : partyInfo.entrySet()) {
			parcel.writeString(entry.getKey());
			parcel.writeString(entry.getValue());
		}
	}

	protected void readFromParcel(Parcel parcel) {
		partySignature = parcel.readString();
		int size = parcel.readInt();
		for (int i = 0; i < size; i++) {
			partyInfo.put(parcel.readString(), parcel.readString());
		}
	}
}
