package sg.eldaza.mobile.domain;

import android.os.Parcel;

/**
 * The estate agent party of a CEA form. It holds the same kind of details as a client party; the
 * type tells the agent apart, for instance when the parties list is read back.
 */
public class CeaFormEstateAgentPO extends CeaFormClientPO {

	public static final Creator<CeaFormEstateAgentPO> CREATOR = new Creator<CeaFormEstateAgentPO>() {
		@Override
		public CeaFormEstateAgentPO createFromParcel(Parcel parcel) {
			CeaFormEstateAgentPO po = new CeaFormEstateAgentPO();
			po.readFromParcel(parcel);
			return po;
		}

		@Override
		public CeaFormEstateAgentPO[] newArray(int size) {
			return new CeaFormEstateAgentPO[size];
		}
	};
}
