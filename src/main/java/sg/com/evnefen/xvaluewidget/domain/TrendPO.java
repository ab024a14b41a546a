package sg.com.evnefen.xvaluewidget.domain;

import java.util.Date;

import sg.com.evnefen.xvaluewidget.infra.DateUtil;

/**
 * A dated value, ordered by its date.
 */
public class TrendPO implements Comparable<TrendPO> {
	private Date date;
	private Integer value;

	/**
	 * Constructor will parse dateStr in "yyyy-MM-dd" format and valueStr to int
	 * value.
	 * 
	 * @param dateStr
	 * @param valueStr
	 */
	public TrendPO(String dateStr, String valueStr) throws Exception {
		try {
			this.date = DateUtil.convert(dateStr, "yyyy-MM-dd");
			this.value = Integer.parseInt(valueStr);
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public int compareTo(TrendPO other) {
		Date myDate = this.getDate();
		Date otherDate = other.getDate();

		if (myDate.equals(otherDate)) {
			return 0;
		}
		if (myDate.before(otherDate)) {
			return -1;
		} else {
			return 1;
		}
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

}
