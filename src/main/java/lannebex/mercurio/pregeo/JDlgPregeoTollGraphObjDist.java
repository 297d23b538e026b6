/*
 * Inherits the graph screen unchanged; its layout still follows the type extra.
 */
package lannebex.mercurio.pregeo;

public class JDlgPregeoTollGraphObjDist extends JDlgPregeoTollGraph
{

}
