package lannebex.mercurio.toppick;

/**
 * Adds nothing: every member, including refresh, comes from TopoPickBaseFragment.
 */
public class PickPageEmptyFragment extends TopoPickBaseFragment {
}
