/*
 * A page with no members of its own, so it behaves exactly as JEgnDisPageVarEmp.
 */
package lannebex.mercurio.libcad;

public class JEgnDisPageVarPag extends JEgnDisPageVarEmp {

}
