package lannebex.mercurio.toppick;

/**
 * Adds nothing: every member, including refresh5, comes from TopoPickBaseFragment.
 */
public class PickPageEmptyFragment extends TopoPickBaseFragment {
}
