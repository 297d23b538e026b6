package lannebex.mercurio.toppick;

/**
 * Page 12, offered only on a polyline selection: it fills the whole width with no page content of
 * its own, and every member, including refresh, comes from TopoPickBaseFragment.
 */
public class PickOptionsFragmentPlaceholder extends TopoPickBaseFragment {
}
