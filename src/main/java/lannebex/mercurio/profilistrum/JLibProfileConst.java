/*
 * Holds one shared user profile object and a page fragment reference (initially null) as
 * package-wide static state.
 */
package lannebex.mercurio.profilistrum;

import android.app.Fragment;

import lannebex.mercurio.wrapper.StructUserProfile;

public class JLibProfileConst {
    
    static StructUserProfile m_stUserProfile;
    static Fragment m_PageFrag;

    static {
        m_stUserProfile = new StructUserProfile();
        m_PageFrag = null;
    }
}
