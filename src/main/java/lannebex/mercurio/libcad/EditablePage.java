/*
 * Pages whose values can be loaded, saved and applied.
 */
package lannebex.mercurio.libcad;

public interface EditablePage {
    void save();
    void load();
    void apply();
}
