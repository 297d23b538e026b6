package lannebex.mercurio.libcad;

/**
 * Inherits all behaviour of ColumnContainerFragment unchanged and declares no members.
 */
public class ColumnContainerFragmentVariant extends ColumnContainerFragment {
}
