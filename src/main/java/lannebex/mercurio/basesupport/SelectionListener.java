/*
 * Single callback that reports a selection by group id, child id and a group flag.
 */
package lannebex.mercurio.basesupport;

/**
 * Told when a group (childId -1) or an item of a grouped list is selected.
 */
public interface SelectionListener
{
	void onSelectionChanged(boolean isGroup, long groupId, long childId);
}
