/*
 * Same CogoAngleActivity, but constructed with selectedIndex set to 2.
 */
package lannebex.mercurio.libcommonbase;

public class JDlgCOGOInversePtPt extends CogoAngleActivity
{
	public JDlgCOGOInversePtPt()
	{
		selectedIndex = 2;
	}
};
