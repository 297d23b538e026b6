/*
 * onSelect carries no data, so the picked point must be read elsewhere.
 */
package lannebex.mercurio.main;

/**
 * Point-distance screens that the CAD engine notifies when the user has picked a point.
 */
public interface IPntDistCadInterface {
    public void onSelect();
}
