/*
 * Selection-change callback passing a group flag plus group and child values as longs.
 */
package lannebex.mercurio.basesupport;

public interface IJDlgExpandableList {

	void onExpandableListSelChanged(boolean bGroup, long lGroup, long lChild);
	
}
