// Stand-in for AFreeChart (org.afree.data.category): a table of values by row (series) key and column (category) key.
package org.afree.data.category;

public interface CategoryDataset {

	int getRowCount();

	int getColumnCount();

	Comparable getRowKey(int row);

	Comparable getColumnKey(int column);

	int getColumnIndex(Comparable key);

	Number getValue(int row, int column);
}
