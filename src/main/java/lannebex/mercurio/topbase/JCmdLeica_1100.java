/*
 * Command handler that behaves exactly like JCmd8000, passing only the protocol handle to its
 * constructor.
 */
package lannebex.mercurio.topbase;

public class JCmdLeica_1100 extends JCmd8000
{
    public JCmdLeica_1100(long a_pProtocol)
    {
        super(a_pProtocol);
    }

}
