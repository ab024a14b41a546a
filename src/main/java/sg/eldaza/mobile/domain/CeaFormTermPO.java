package sg.eldaza.mobile.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One term of a CEA form: a server term has an id, a term the agent writes has only its text.
 * selected is the tick state in the terms list.
 */
public class CeaFormTermPO implements Parcelable {

	private String id;
	private String term;
	private boolean selected;

	public static final Creator<CeaFormTermPO> CREATOR = new Creator<CeaFormTermPO>() {
		@Override
		public CeaFormTermPO createFromParcel(Parcel parcel) {
			CeaFormTermPO po = new CeaFormTermPO();
			po.id = parcel.readString();
			po.term = parcel.readString();
			po.selected = parcel.readInt() == 1;
			return po;
		}

		@Override
		public CeaFormTermPO[] newArray(int size) {
			return new CeaFormTermPO[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(term);
		parcel.writeInt(selected ? 1 : 0);
	}
}
