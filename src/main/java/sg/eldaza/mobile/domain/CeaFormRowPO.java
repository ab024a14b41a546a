/*
 * A Parcelable holder for one form row: a type code from the ROW_TYPE constants, text fields,
 * required and visible flags, a picker option list, a string-to-string map, info text and a flag
 * for whether a value has been set. The int constructor gives a visible row with an empty value,
 * an empty picker list and an empty map, while the no-arg constructor leaves every field null,
 * false or 0. writeToParcel and the private Parcel constructor must handle the fields in exactly
 * the same order, so a new field has to be added at the same position in both.
 */
package sg.eldaza.mobile.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CeaFormRowPO implements Parcelable {
    /**
     * Codes stored in rowType and returned by row views; for example, the toggle row reports
     * ROW_TYPE_TOGGLE, which is 7.
     */
    public static final int ROW_TYPE_SECTION_SUBTITLE = 0;
    public static final int ROW_TYPE_DECIMAL_PAD = 1;
    public static final int ROW_TYPE_GENERIC_PICKER = 2;
    public static final int ROW_TYPE_ASCII = 3;
    public static final int ROW_TYPE_NUMBER_PAD = 4;
    public static final int ROW_TYPE_NOT_EDITABLE = 5;
    public static final int ROW_TYPE_DATE_PICKER = 6;
    public static final int ROW_TYPE_TOGGLE = 7;
    public static final int ROW_TYPE_DISCLOSURE = 8;
    public static final int ROW_TYPE_INFORMATION = 9;
    public static final int ROW_TYPE_INFORMATION_ALERT = 10;
    public static final int ROW_TYPE_SECTION_TITLE = 11;

    String rowTitle;
    String rowValue;
    String keyValue;
    String placeHolder;
    boolean required;
    boolean visible;
    int rowType;

    List<String> pickerSelection;
    Map<String, String> mapper;

    String info;
    String title;

    boolean valueIsSetAtLeastOnce;

    /**
     * Android calls this to rebuild rows from a Parcel; it hands each Parcel to the private
     * constructor, which reads the fields back in write order.
     */
    public static final Creator<CeaFormRowPO> CREATOR = new Creator<CeaFormRowPO>() {
        @Override
        public CeaFormRowPO createFromParcel(Parcel parcel) {
            return new CeaFormRowPO(parcel);
        }

        @Override
        public CeaFormRowPO[] newArray(int i) {
            return new CeaFormRowPO[i];
        }
    };

    /**
     * Leaves pickerSelection and mapper null, so mapper must be set before getPickerSelection is
     * called unless a picker list is set first.
     */
    public CeaFormRowPO() {
    }

    /**
     * Starting the value as "" rather than null means readers such as the toggle row see an
     * unchecked value instead of a null.
     */
    public CeaFormRowPO(int rowType) {
        this.rowType = rowType;
        visible = true;
        setRowValue("");
        pickerSelection = new ArrayList<String>();
        mapper = new HashMap<String, String>();
    }

    public String getRowTitle() {
        return rowTitle;
    }

    public void setRowTitle(String rowTitle) {
        this.rowTitle = rowTitle;
    }

    public String getRowValue() {
        return rowValue;
    }

    public void setRowValue(String rowValue) {
        this.rowValue = rowValue;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    /**
     * Returns the stored list when there is one; otherwise it copies the map's keys into a new
     * list, so edits to that list do not reach the row, and its order follows the map's iteration
     * order. Rows built by the int constructor or read from a Parcel always have a non-null list,
     * so only the no-arg constructor or setPickerSelection(null) reaches the map fallback.
     */
    public List<String> getPickerSelection() {
        if (pickerSelection != null){
            return pickerSelection;
        }

        //Gets Picker Selection from MAP
        return  new ArrayList<String>(mapper.keySet());
    }

    public void setPickerSelection(List<String> pickerSelection) {
        this.pickerSelection = pickerSelection;
    }

    public Map<String, String> getMapper() {
        return mapper;
    }

    public void setMapper(Map<String, String> mapper) {
        this.mapper = mapper;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Reports the valueIsSetAtLeastOnce field; both accessors use the "SelectedAtLeastOnce" name.
     */
    public boolean isSelectedAtLeastOnce() {
        return valueIsSetAtLeastOnce;
    }

    public void setIsSelectedAtLeastOnce(boolean valueIsSetAtLeastOnce) {
        this.valueIsSetAtLeastOnce = valueIsSetAtLeastOnce;
    }
    /*
        * the order of writing to parcel decides the order of getting it out
    * */
    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(pickerSelection);
        parcel.writeMap(mapper);
        // The four strings go out as one array, and the reader must allocate an array of the same
        // length (4) for readStringArray.
        parcel.writeStringArray(new String[] {
                rowTitle,
                rowValue,
                keyValue,
                placeHolder
        });
        // Booleans travel as bytes, and the reader counts only 1 as true.
        parcel.writeByte((byte) (required ? 1 : 0));
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeInt(rowType);
        parcel.writeString(info);
        parcel.writeString(title);
        parcel.writeByte((byte) (valueIsSetAtLeastOnce ? 1 : 0));
    }

    /**
     * The list and map are created before readList and readMap because those calls fill an
     * existing collection; a null class loader is passed for those reads.
     */
    private CeaFormRowPO(Parcel in) {
        pickerSelection = new ArrayList();
        in.readList(pickerSelection, null);
        mapper = new HashMap<String, String>();
        in.readMap(mapper, null);
        String[] stringData = new String[4];
        in.readStringArray(stringData);
        rowTitle = stringData[0];
        rowValue = stringData[1];
        keyValue = stringData[2];
        placeHolder = stringData[3];
        required = in.readByte() == 1;
        visible = in.readByte() == 1;
        rowType = in.readInt();
        info = in.readString();
        title = in.readString();
        valueIsSetAtLeastOnce = in.readByte() == 1;
    }
}
