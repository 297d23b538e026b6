/*
 * Command handler that inherits everything from JCmd8000 except rotation forwarding. It negates
 * the X rotation before sending, and skips sending when the protocol handle is 0.
 */
package lannebex.mercurio.topbase;

import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;

public class JCmd9000_Radio extends JCmd8000
{
    public    JCmd9000_Radio(long a_pProtocol)
    {
        super(a_pProtocol);
    }

    @Override
    public void doOnRotateReceived(short a_iRotX, short a_iRotY)
    {
        if(m_pProtocol != 0)
            NativeLibGmw6cmsa.CEStrumentiTop_SendHVRotate(m_pProtocol, -a_iRotX, a_iRotY);
    }

}
