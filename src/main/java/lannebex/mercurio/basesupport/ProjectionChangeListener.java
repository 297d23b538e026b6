/*
 * Single callback that receives the index of the row the user tapped.
 */
package lannebex.mercurio.basesupport;

/**
 * Told by ActiveProjectsAdapter when the user selects a row (its position).
 */
public interface ProjectionChangeListener
{
	void onSelectionChanged(int position);
}
