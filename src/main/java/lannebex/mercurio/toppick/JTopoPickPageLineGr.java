/*
 * Page class with no members of its own; it only extends the base page.
 */
package lannebex.mercurio.toppick;

public class JTopoPickPageLineGr extends JTopoPickPageBase{



}
