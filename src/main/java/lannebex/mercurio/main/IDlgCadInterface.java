/*
 * Lists every call the CAD engine may make back into the CAD view, so an implementer must provide
 * all of them. None returns a value, so any answer the user gives has to reach the engine by
 * another route. The calls fall into families by prefix. The onDlgInsert calls ask for a point, a
 * rotation or a number. The onDlgMostra calls hand over the data of one picked entity for display.
 * The onDlgOpzTrasf and onDlgEdit calls pass long values with indexes or counts. updateMenu,
 * setHelpText and showToast refresh the screen.
 */
package lannebex.mercurio.main;

/**
 * The CAD view's callbacks from the CAD engine: it asks for input boxes and dialogs, shows
 * entity data and messages, and has the menu redrawn after each command.
 */
public interface IDlgCadInterface {
    public void updateMenu();
    public void onHideDlgInsertPnt();
    public void onDlgInsertPnt(boolean bRealMeasurePoint);
    public void onDlgInsertRotate();
    public void showPopupForCommands(float x, float y, int[] values, int ptHandle);
    public void onDlgInsertDouble(String text, double dValor, boolean bSigned, boolean bInteger);
    public void setHelpText(String newText);
    public void onDlgPtNome(double dXCoord, double dYCoord, double dZCoord);
    public void onDlgInsText(double dTextOrX, double dTextOrY, double dTextOrZ);
    public void onDlgSetProperty(int[] vEntsSelected);
    public void onDlgCalcArea(long pPointVector);
    public void onDlgPtSquad(double dXCoord, double dYCoord, double dZCoord, String string);
    public void onDlgPtLinArc(double dDsPtSuEgr, boolean bDist2dOnLine, boolean bPolySep, boolean bPtAtBegin, boolean bPtAtEnd, int iTpSiglaSuEgr, int iNuProgTxt, String sSiglaSuEgr);
    public void onDlgPtAngDist(double dXCoord, double dYCoord, double dZCoord, String string);
    /**
     * Both end points come with the horizontal distance, angle, height difference and inclined
     * distance already worked out, so an implementation only displays them.
     */
    public void onDlgMostraDistanze(double dFromCoordX, double dFromCoordY, double dFromCoordZ, double dToCoordX, double dToCoordY, double dToCoordZ, double dDistOriz, double dAngle, double dDisliv, double dDistInc);
    public void onDlgMostraStaTopog(String sStaName, String sStaIdent, double dStaCoordX, double dStaCoordY, double dStaCoordZ);
    public void onDlgMostraOriTopog(String sPtOriName, String sPtOriComment, double dPtOriCoordX, double dPtOriCoordY, double dPtOriCoordZ);
    public void onDlgMostraCoordPun(int nPtDettType, String sPtDettName, String sPtDettCode, String sPtDettParent, double dPtDettCoordX, double dPtDettCoordY, double dPtDettCoordZ);
    /**
     * Takes the same four derived values as onDlgMostraDistanze, plus the plane name as text.
     */
    public void onDlgMostraLineeGraf(double dLineCoordX1, double dLineCoordY1, double dLineCoordZ1, double dLineCoordX2, double dLineCoordY2, double dLineCoordZ2, String sLinePlane, double dLineDistOriz, double dLineAngle, double dLineDisliv, double dLineDistIncl);
    public void onDlgMostraArchiGraf(double dArcCoordX, double dArcCoordY, double dArcCoordZ, double dArcRadius, double dArcAngleStart, double dArcAngleEnd, String sArcPlane);
    public void onDlgMostraCerchiGraf(double dCirCoordX, double dCirCoordY, double dCirCoordZ, double dCirRadius, String sCirPlane);
    public void onDlgMostraTestiGraf(double dTxtCoordX, double dTxtCoordY, double dTxtCoordZ, String sTxtText, double dTxtHeight, double dTxtRotate, String sTxtPlane);
    /**
     * Unlike the other onDlgMostra calls, the polyline arrives as one long value, pPointVector,
     * rather than as coordinates; onDlgCalcArea receives its points in the same way.
     */
    public void onDlgMostraPolyGraf(long pPointVector, String sPolyPlane);
    public void onDlgMostraPuntiGraf(double dPtGrafCoordX, double dPtGrafCoordY, double dPtGrafCoordZ, String sPtGrafName, String sPtGrafPlane);
    /**
     * The three transfer-option calls share one shape: a long value, a selected index and a count.
     * Only this one adds a flag, File3D.
     */
    public void onDlgOpzTrasfPtTopog(long libCmpIn, int staSel, int NuEntSel, boolean File3D);
    public void onDlgOpzTrasfPtGps(long libGpsIn, int grpSel, int NuEntSel);
    public void onDlgOpzTrasfPtNoti(long point, int grpSel, int NuEntSel);
    public void onDlgQuestion(String title, String textString);
    /**
     * This has the same signature as ICadInterface.showToast, but the interface does not extend
     * it. A class implementing both interfaces satisfies both with a single method.
     */
    public void showToast(String toastString);
    public void onDlgEditPunTop(long pItemData, long pCloudItems, int nCloudIndex);
    public void onDlgEditPunGps(long pItemData, int nCloudIndex, int nPunIndex);
    public void onDlgEditPunPtn(long pItemData, int nCloudIndex, int nPnteIndex);
    public void onDlgFrazArea(double dAreaTot, double dRappFraz, int iTpSegm, int iTpFraz, int iTpPunti, boolean bTrasfRig7, boolean bCreoPt, boolean bExistRig7, boolean bValidPreg);
    public void onDlgInputDatiRighe45();
    public void onDlgInputDatiRighe7(String sParticella, String sPartMadre, double dSuperficie, boolean bReal, double dSupCat, int iType);
    public void onDlgInputDatiRighe7Note();
    public void onDlgTypeRiga7(char Color, char TypeLt, int CurrTratt, int MaxTratt);
}
