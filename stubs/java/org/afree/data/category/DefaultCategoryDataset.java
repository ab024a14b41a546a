// Stand-in for AFreeChart (org.afree.data.category): a category table kept in insertion order.
package org.afree.data.category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultCategoryDataset implements CategoryDataset {

	private final List<Comparable> rowKeys = new ArrayList<Comparable>();
	private final List<Comparable> columnKeys = new ArrayList<Comparable>();
	private final Map<List<Comparable>, Number> values = new HashMap<List<Comparable>, Number>();

	/** Adds or replaces the value at (rowKey, columnKey). */
	public void addValue(double value, Comparable rowKey, Comparable columnKey) {
		// Null keys are stored here and no change event is sent, while AFreeChart rejects a null
		// key and notifies the dataset's listeners.
		if (!rowKeys.contains(rowKey)) {
			rowKeys.add(rowKey);
		}
		if (!columnKeys.contains(columnKey)) {
			columnKeys.add(columnKey);
		}
		List<Comparable> key = new ArrayList<Comparable>();
		key.add(rowKey);
		key.add(columnKey);
		values.put(key, value);
	}

	public int getRowCount() {
		return rowKeys.size();
	}

	public int getColumnCount() {
		return columnKeys.size();
	}

	public Comparable getRowKey(int row) {
		return rowKeys.get(row);
	}

	public Comparable getColumnKey(int column) {
		return columnKeys.get(column);
	}

	public int getColumnIndex(Comparable key) {
		return columnKeys.indexOf(key);
	}

	public Number getValue(int row, int column) {
		List<Comparable> key = new ArrayList<Comparable>();
		key.add(rowKeys.get(row));
		key.add(columnKeys.get(column));
		return values.get(key);
	}
}
