/*
 * Reuses CogoAngleActivity as is, except that it starts with selectedIndex 3.
 */
package lannebex.mercurio.libcommonbase;

public class JDlgCOGOAngle extends CogoAngleActivity
{
	public JDlgCOGOAngle()
	{
		selectedIndex = 3;
	}
};
