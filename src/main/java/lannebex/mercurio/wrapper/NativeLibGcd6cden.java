/*
 * Declares the Java entry points of a native engine that Java code drives only through opaque
 * 64-bit handles. The New and Create methods return those handles as longs, and callers pass them
 * back as the first arguments of later calls. Results come back as return values or are written
 * into caller-allocated arrays. A few static methods take no handle at all, so the call names no
 * particular engine instance. The only Java logic is a fixed-factor degree-to-radian helper and
 * one constant derived from it, and neither of them touches native code.
 */
package lannebex.mercurio.wrapper;

/**
 * JNI bridge: every method except toRadians is implemented in native code. Binding by name builds
 * each native symbol from the package, this class name and the method name, so renaming or moving
 * any of them breaks the link unless the natives are registered explicitly. This class never loads
 * a library itself, so calling a native method before the library is loaded and bound throws
 * UnsatisfiedLinkError. Underscores in the Java names are escaped as "_1" in the symbol:
 * GcadEng_New binds to Java_lannebex_mercurio_wrapper_NativeLibGcd6cden_GcadEng_1New. No native name
 * here is overloaded, so the short symbol form is enough. Adding an overload would require the
 * long, signature-encoded form for every method of that name.
 */
public class NativeLibGcd6cden {
    /**
     * This returns void, so a failed or repeated release cannot be reported to Java. The caller's
     * long is passed by value and keeps its old number after the call, because nothing in this
     * class clears it.
     */
    public static native void Polyline3DMarkDrawer_Delete(long nativePtr);

    /**
     * The point count and the coordinate array travel separately. The native side also sees
     * coords.length, so the two are independent values, and any check that relates them can only
     * happen natively because the Java side does none.
     */
    public static native void Polyline3DMarkDrawer_Draw(long nativePtr, int points, double[] coords, int color, int style, boolean closed);

    /**
     * A Java long holds 64 bits, so a native address fits on both 32-bit and 64-bit platforms. The
     * garbage collector treats the result as a plain number, and this class has no finalizer or
     * cleaner, so the handle stays valid until a native call releases it.
     */
    public static native long Polyline3DMarkDrawer_New(long nativePtr, long markContextPtr);

    public static native void ArcMarkDrawer_Delete(long nativePtr);

    /**
     * There are six consecutive double parameters (x, y, startAngle, endAngle, radius, lineWidth),
     * so swapping any two of them still compiles. Among the Draw methods shown here, only this one
     * takes markContextPtr again after New has already received it.
     */
    public static native void ArcMarkDrawer_Draw(
        long nativePtr,
        double x,
        double y,
        double startAngle,
        double endAngle,
        double radius,
        double lineWidth,
        int color,
        int style,
        boolean antialiased,
        long markContextPtr
    );

    /**
     * New receives an existing handle as input as well as returning a new one. Passing the two
     * longs in the wrong order compiles without complaint, because both are plain longs.
     */
    public static native long ArcMarkDrawer_New(long nativePtr, long markContextPtr);

    public static native void CircleMarkDrawer_Delete(long nativePtr);

    /**
     * Unlike ArcMarkDrawer_Draw, this takes no antialiasing flag and no mark-context handle. The
     * drawer handle from CircleMarkDrawer_New is the only context it gets.
     */
    public static native void CircleMarkDrawer_Draw(
        long nativePtr,
        double x,
        double y,
        double radius,
        double lineWidth,
        int color,
        int style
    );

    public static native long CircleMarkDrawer_New(long nativePtr, long markContextPtr);

    public static native void CrossSquareMarkDrawer_Delete(long nativePtr);

    /**
     * CrossSquareMarkDrawer and LineMarkDrawer each expose both Delete and DeleteMark with the
     * same single-handle signature. The Java side cannot tell the two apart beyond their names, so
     * swapping one for the other compiles.
     */
    public static native void CrossSquareMarkDrawer_DeleteMark(long nativePtr);

    public static native void CrossSquareMarkDrawer_Draw(long nativePtr, double x, double y, double size, int color, int style);

    public static native long CrossSquareMarkDrawer_New(long nativePtr, long markContextPtr);

    /**
     * symbolId is a Java short, which is signed 16-bit. An id above 32767 needs an explicit cast
     * and arrives negative; for example, (short) 40000 becomes -25536 as it passes to native code
     * as a jshort.
     */
    public static native void DocSymMgr_AddSymbolUsage(long nativePtr, short symbolId);

    /**
     * The returned int carries whatever meaning the native side gives it. No Java code here
     * interprets particular values, such as a not-found result.
     */
    public static native int DocSymMgr_FindSymbolIdx(long nativePtr, short symbolId);

    public static native void DocSymMgr_SubSymbolUsage(long nativePtr, short symbolId);

    /**
     * Delete needs both the owning handle and the scale handle. Hide, Show, IsVisible and
     * Initialize take the scale handle alone, and New takes the owning handle plus a view handle.
     */
    public static native void GcadEngScale_Delete(long nativePtr, long scalePtr);

    public static native void GcadEngScale_HideScale(long scalePtr);

    /**
     * The arguments are the scale handle, the view handle, two coordinates, a length, then three
     * ints (color, style, position). Those three ints can be swapped without a compile error.
     */
    public static native void GcadEngScale_Initialize(long scalePtr, long viewPtr, double x, double y, double length, int color, int style, int position);

    public static native boolean GcadEngScale_IsVisible(long scalePtr);

    public static native long GcadEngScale_New(long nativePtr, long viewPtr);

    public static native void GcadEngScale_ShowScale(long scalePtr);

    /**
     * All three arguments are longs: the engine, the entity and the list. A mix-up among them
     * compiles and is passed through unchanged to native code.
     */
    public static native void GcadEng_AddAndDrawEntToList(long nativePtr, long entPtr, long listPtr);

    /**
     * The three booleans are positional only (visible, locked, show). Java has no named arguments,
     * so their order in each call site is the only thing that pairs them with their meaning.
     */
    public static native long GcadEng_AddDrawing(long nativePtr, int drawingType, String drawingName, boolean visible, boolean locked, boolean show);

    /**
     * Seven booleans follow the two strings in a fixed order (visible, locked, current, frozen,
     * deleted, phantom, template). A call that transposes any two of them still compiles.
     */
    public static native long GcadEng_AddDrawingType(
        long nativePtr,
        int drawingType,
        String drawingName,
        String description,
        boolean visible,
        boolean locked,
        boolean current,
        boolean frozen,
        boolean deleted,
        boolean phantom,
        boolean template
    );

    public static native boolean GcadEng_AddPnt3DVectorFromEnt(long nativePtr, long entPtr, long vectorPtr);

    public static native void GcadEng_BeginViewTransform(long nativePtr, long viewPtr, boolean flag);

    public static native boolean GcadEng_CanBeChangedFromEnt(long nativePtr, long entPtr);

    /**
     * count is passed beside the array, whose length native code can read independently. For
     * example, a five-element array with count 3 sends both numbers unchanged.
     */
    public static native boolean GcadEng_CanInsertNewDrawingName(long nativePtr, String[] drawingNames, int count, String drawingName);

    public static native boolean GcadEng_CanPerform(long nativePtr, long viewPtr, int operation);

    public static native boolean GcadEng_CanRedo(long nativePtr);

    public static native boolean GcadEng_CanUndo(long nativePtr);

    public static native void GcadEng_Canc(long nativePtr);

    public static native void GcadEng_CancelCurrentSymbol(long nativePtr);

    public static native void GcadEng_CenterView(long nativePtr, long viewPtr, double x, double y, double z);

    /**
     * The endpoints arrive as arrays whose lengths the Java side never checks. CreateLineAllData
     * takes the same kind of endpoints as six scalars, together with layer and line-type handles
     * and a color.
     */
    public static native long GcadEng_CreateLine(long nativePtr, double[] startPoint, double[] endPoint);

    /**
     * color is a signed short here, while several color getters elsewhere return int. A value
     * moving from those int getters into this parameter needs an explicit narrowing cast.
     */
    public static native long GcadEng_CreateLineAllData(long nativePtr, long layerPtr, long ltypePtr, short color, double x0, double y0, double z0, double x1, double y1, double z1);

    public static native long GcadEng_CreateLtypeLoader(long nativePtr);

    /**
     * Unlike the other teardown calls in this class, which return void, this one returns a long.
     * Its meaning is set by native code.
     */
    public static native long GcadEng_DestroyCadView(long nativePtr, long viewPtr);

    public static native void GcadEng_Cime(long nativePtr);

    public static native void GcadEng_ConfirmExecuteCommand(long nativePtr);

    public static native void GcadEng_Copy(long nativePtr);

    /**
     * This takes three handles: the engine, jcadViewPtr and view2DPtr. The returned long is the
     * view handle that the view-taking methods below expect as viewPtr.
     */
    public static native long GcadEng_CreateCadView(long nativePtr, long jcadViewPtr, long view2DPtr);

    public static native long GcadEng_CreateDrawingCtrlDialog(long nativePtr);

    public static native long GcadEng_CreateImageCtrlDialog(long nativePtr, boolean include);

    public static native long GcadEng_CreateLLCtrlDialog(long nativePtr);

    public static native long GcadEng_CreateStyleCtrlDialog(long nativePtr);

    /**
     * Most CtrlDialog methods put the drawing or layer handle before the dialog handle.
     * CtrlDialogStyleAddStyle and GcadEng_SubmitStyleCtrlDialog take only the dialog handle.
     * Because every handle is a long, reversing two of them compiles and reaches native code
     * unchanged.
     */
    public static native void GcadEng_CtrlDialogAddLayerSel(long nativePtr, long layerPtr, long dialogPtr);

    public static native int GcadEng_CtrlDialogCanDeleteDrawing(long nativePtr, long drawingPtr, long dialogPtr);

    public static native void GcadEng_CtrlDialogClearLayerSel(long nativePtr, long dialogPtr);

    public static native void GcadEng_CtrlDialogCreateAndAddLtype(long nativePtr, long ltypeLoaderPtr, long dialogPtr);

    /**
     * Despite the CtrlDialog prefix, this takes no dialog handle: only the engine handle, a
     * drawing handle and a boolean.
     */
    public static native long GcadEng_CtrlDialogCreateNewDrawing(long nativePtr, long drawingPtr, boolean locked);

    public static native long GcadEng_CtrlDialogCreateNewLayer(long nativePtr, long dialogPtr);

    public static native boolean GcadEng_CtrlDialogDeleteSelDrawing(long nativePtr, long drawingPtr, long dialogPtr);

    public static native int GcadEng_CtrlDialogDeleteSelLayers(long nativePtr, long dialogPtr);

    public static native int GcadEng_CtrlDialogDeleteSelectedLtype(long nativePtr, long dialogPtr);

    public static native void GcadEng_CtrlDialogDrawingRestore(long nativePtr, long dialogPtr);

    /**
     * drawings is an array of handles, and no separate count is passed here. The native side
     * therefore has only the array's own length to go by.
     */
    public static native void GcadEng_CtrlDialogDrawingSubmit(long nativePtr, long dialogPtr, long[] drawings, int flags);

    public static native void GcadEng_CtrlDialogEnableColDrawing(long nativePtr, long drawingPtr, long dialogPtr, boolean enabled);

    public static native void GcadEng_CtrlDialogFreezeSelLayers(long nativePtr, long dialogPtr, boolean freeze);

    /**
     * The drawing color comes back as a signed short, matching the short parameter of
     * CtrlDialogSetDrawingColor. That makes a round trip through these two methods need no cast.
     */
    public static native short GcadEng_CtrlDialogGetDrawingColor(long nativePtr, long drawingPtr, long dialogPtr);

    public static native long GcadEng_CtrlDialogGetDrawingInfo(long nativePtr, long drawingPtr, long dialogPtr);

    public static native String GcadEng_CtrlDialogGetDrawingName(long nativePtr, long drawingPtr, long dialogPtr);

    public static native int GcadEng_CtrlDialogGetDrawingType(long nativePtr, long drawingPtr, long dialogPtr);

    public static native double GcadEng_CtrlDialogGetLtypeScale(long nativePtr, long ltypePtr);

    public static native int GcadEng_CtrlDialogGetNoSelLayers(long nativePtr, long dialogPtr);

    public static native long GcadEng_CtrlDialogGetSelectedLtype(long nativePtr, long dialogPtr);

    public static native boolean GcadEng_CtrlDialogIsDrawingColEnabled(long nativePtr, long drawingPtr, long dialogPtr);

    public static native boolean GcadEng_CtrlDialogIsDrawingCurrent(long nativePtr, long drawingPtr, long dialogPtr);

    public static native boolean GcadEng_CtrlDialogIsDrawingLocked(long nativePtr, long drawingPtr, long dialogPtr);

    /**
     * This returns an int, not a boolean, so the result has more than two possible values. The
     * Java side attaches no meaning to any of them.
     */
    public static native int GcadEng_CtrlDialogIsDrawingNameCorrect(long nativePtr, long drawingPtr, long dialogPtr, String name);

    public static native boolean GcadEng_CtrlDialogIsDrawingOn(long nativePtr, long drawingPtr, long dialogPtr);

    public static native int GcadEng_CtrlDialogIsLayerNameCorrect(long nativePtr, long layerPtr, long dialogPtr, String name);

    public static native void GcadEng_CtrlDialogLockDrawing(long nativePtr, long drawingPtr, long dialogPtr, boolean option);

    public static native void GcadEng_CtrlDialogLockSelLayers(long nativePtr, long dialogPtr, boolean lock);

    public static native void GcadEng_CtrlDialogRemoveLayerSel(long nativePtr, long layerPtr, long dialogPtr);

    public static native void GcadEng_CtrlDialogRestore(long nativePtr, long dialogPtr);

    public static native void GcadEng_CtrlDialogSetCurrentDrawing(long nativePtr, long drawingPtr, long dialogPtr);

    public static native int GcadEng_CtrlDialogSetCurrentLayer(long nativePtr, long dialogPtr);

    public static native int GcadEng_CtrlDialogSetCurrentLtype(long nativePtr, long dialogPtr);

    public static native void GcadEng_CtrlDialogSetDrawingColor(long nativePtr, long drawingPtr, long dialogPtr, short color);

    public static native void GcadEng_CtrlDialogSetDrawingName(long nativePtr, long drawingPtr, long dialogPtr, String text);

    public static native void GcadEng_CtrlDialogSetDrawingOff(long nativePtr, long drawingPtr, long dialogPtr, boolean option);

    /**
     * Both CtrlDialogGetLtypeScale and this setter take a line-type handle and no dialog handle.
     * The scale is a double passed unchanged.
     */
    public static native void GcadEng_CtrlDialogSetLtypeScale(long nativePtr, long ltypePtr, double fltValue);

    public static native void GcadEng_CtrlDialogSetSelLayersColor(long nativePtr, long dialogPtr, short color);

    public static native void GcadEng_CtrlDialogSetSelLayersLt(long nativePtr, long dialogPtr, String ltypeName);

    public static native void GcadEng_CtrlDialogSetSelLayersLw(long nativePtr, long dialogPtr, short lineWidth);

    public static native void GcadEng_CtrlDialogSetSelLayersOff(long nativePtr, long dialogPtr, boolean off);

    public static native void GcadEng_CtrlDialogSetSelectedLtype(long nativePtr, long ltypePtr, long dialogPtr);

    /**
     * The returned long is produced by native code from the dialog handle and the style name.
     */
    public static native long GcadEng_CtrlDialogStyleAddStyle(long nativePtr, long dialogPtr, String styleName);

    public static native void GcadEng_CtrlDialogSubmit(long nativePtr, long dialogPtr);

    public static native void GcadEng_Cut(long nativePtr);

    /**
     * This releases through the engine handle alone and returns void. Any later call that still
     * passes the same long hands native code the same number, because nothing here marks it as
     * gone.
     */
    public static native void GcadEng_Delete(long nativePtr);

    public static native void GcadEng_DeleteDrawingCtrlDialog(long nativePtr, long dialogPtr);

    public static native void GcadEng_DeleteImageCtrlDialog(long nativePtr);

    public static native void GcadEng_DeleteLLCtrlDialog(long nativePtr, long dialogPtr);

    public static native void GcadEng_DeleteLtypeLoader(long nativePtr, long ltypeLoaderPtr);

    public static native int GcadEng_DeleteStyle(long nativePtr, long stylePtr);

    public static native void GcadEng_DeleteStyleCtrlDialog(long nativePtr, long dialogPtr);

    public static native void GcadEng_DeselectAllEnt(long nativePtr);

    public static native void GcadEng_DoDraw(long nativePtr, long viewPtr);

    /**
     * Each of the Draw commands from here to DrawText takes only the engine handle and returns
     * nothing. Any effect must therefore be observed through other calls in this class.
     */
    public static native void GcadEng_DrawArc3Pt(long nativePtr);

    public static native void GcadEng_DrawArcCenRag(long nativePtr);

    public static native void GcadEng_DrawCer(long nativePtr);

    public static native void GcadEng_DrawCer3Pt(long nativePtr);

    public static native void GcadEng_DrawCerTgTg(long nativePtr);

    public static native void GcadEng_DrawLine(long nativePtr);

    public static native void GcadEng_DrawLineParal(long nativePtr);

    public static native void GcadEng_DrawParal(long nativePtr);

    public static native void GcadEng_DrawPoly(long nativePtr);

    public static native void GcadEng_DrawPt(long nativePtr);

    public static native void GcadEng_DrawText(long nativePtr);

    public static native void GcadEng_EnableResync(long nativePtr, long viewPtr, boolean flag);

    public static native void GcadEng_EndViewTransform(long nativePtr, long viewPtr);

    public static native void GcadEng_Explode(long nativePtr);

    public static native void GcadEng_Extend(long nativePtr);

    /**
     * The active mask comes back as an int, while GcadEng_SetPermanentSnapperMask takes a long.
     * Passing one to the other widens it silently with its sign kept; for example, -1 becomes
     * 0xFFFFFFFFFFFFFFFF.
     */
    public static native int GcadEng_GetActiveSnapperMask(long nativePtr);

    /**
     * The returned String array is built by native code, so its length and content come entirely
     * from the engine state that the handle names.
     */
    public static native String[] GcadEng_GetAllDrawingsNamesForType(long nativePtr, int drawingType);

    public static native long GcadEng_GetActiveImage(long nativePtr);

    public static native long GcadEng_GetAttribNo(long nativePtr, long entPtr, int position);

    public static native long GcadEng_GetBigFont(long nativePtr, int position);

    public static native long GcadEng_GetBigFontOfStyle(long nativePtr);

    /**
     * The CADSlim getters here and their setters further down take no handle. Whatever they read
     * or change is not tied to an engine instance chosen by the caller.
     */
    public static native int GcadEng_GetCADSlimHatchOperation();

    public static native int GcadEng_GetCADSlimHiddenObj();

    public static native int GcadEng_GetCADSlimLineOperation();

    public static native int GcadEng_GetCADSlimLtypes();

    public static native int GcadEng_GetCADSlimUnusedObj();

    /**
     * Color indexes travel as signed shorts, whereas GcadEng_GetColorRef returns a 32-bit int.
     * GcadEng_GetColorOfEnt also returns int rather than short.
     */
    public static native String GcadEng_GetColorName(long nativePtr, short color);

    public static native int GcadEng_GetColorOfEnt(long nativePtr, long entPtr);

    public static native int GcadEng_GetColorRef(long nativePtr, short color);

    public static native int GcadEng_GetCurStyle(long nativePtr);

    public static native int GcadEng_GetCurrentBkColor(long nativePtr);

    public static native short GcadEng_GetCurrentColor(long nativePtr);

    public static native boolean GcadEng_GetCurrentEnablePanRealTime(long nativePtr);

    public static native boolean GcadEng_GetCurrentEnableZoomDblClick(long nativePtr);

    public static native int GcadEng_GetCurrentEntSelectedColor(long nativePtr);

    public static native boolean GcadEng_GetCurrentEntSelectedLw(long nativePtr);

    public static native int GcadEng_GetCurrentGridColor(long nativePtr);

    public static native int GcadEng_GetCurrentGripColor(long nativePtr);

    public static native int GcadEng_GetCurrentGripDim(long nativePtr);

    public static native boolean GcadEng_GetCurrentGripEnable(long nativePtr);

    public static native int GcadEng_GetCurrentGripSelColor(long nativePtr);

    public static native int GcadEng_GetCurrentLogCrossHairColor(long nativePtr);

    public static native int GcadEng_GetCursorDimCro(long nativePtr);

    public static native int GcadEng_GetCursorDimRic(long nativePtr);

    public static native boolean GcadEng_GetCursorFullScreen(long nativePtr);

    /**
     * Like the CADSlim calls, the four DoubleLine getters and their matching setters take no
     * handle. The same flags are therefore read and written no matter which engine handle the
     * caller holds.
     */
    public static native boolean GcadEng_GetDoubleLineForEnts();

    public static native boolean GcadEng_GetDoubleLineForMarks();

    public static native boolean GcadEng_GetDoubleLineForScaleMark();

    public static native boolean GcadEng_GetDoubleLineForTexts();

    /**
     * position is forwarded unchecked. Bounds against GcadEng_GetNoDrawings, or any other count,
     * are handled only on the native side.
     */
    public static native long GcadEng_GetDrawing(long nativePtr, int position);

    public static native long GcadEng_GetDrawingFromName(long nativePtr, int drawingType, String drawingName);

    public static native String GcadEng_GetDrawingName(long nativePtr, long drawingPtr);

    public static native String GcadEng_GetDrawingNameOfType(long nativePtr, int drawingType, int position);

    public static native long GcadEng_GetDrawingOfEnt(long nativePtr, long entPtr);

    public static native long GcadEng_GetFont(long nativePtr, int position);

    public static native long GcadEng_GetFontOfStyle(long nativePtr);

    public static native String GcadEng_GetFontName(long nativePtr, int position);

    public static native String GcadEng_GetFontNameByFont(long nativePtr, long fontPtr);

    /**
     * The caller allocates both arrays, and native code receives them as Java array references.
     * The boolean return is separate from their contents, which are the only other way values come
     * back.
     */
    public static native boolean GcadEng_GetGridSnapInfos(long nativePtr, double[] values, boolean[] flags);

    public static native String GcadEng_GetImageFileName(long nativePtr, long imagePtr);

    /**
     * The returned boolean is separate from values, which the caller must allocate before the
     * call. The Java side does not fix its length.
     */
    public static native boolean GcadEng_GetImageGeoreference(long nativePtr, long imagePtr, double[] values);

    public static native void GcadEng_GetImageOrientation(long nativePtr, long imagePtr, double[] values);

    public static native String GcadEng_GetInsertName(long nativePtr, long entPtr);

    public static native long GcadEng_GetLayer(long nativePtr, int position);

    public static native long GcadEng_GetLayer0(long nativePtr);

    public static native short GcadEng_GetLayerColor(long nativePtr, long layerPtr);

    public static native String GcadEng_GetLayerLtypeName(long nativePtr, long layerPtr);

    public static native short GcadEng_GetLayerLw(long nativePtr, long layerPtr);

    public static native String GcadEng_GetLayerName(long nativePtr, long layerPtr);

    public static native long GcadEng_GetLayerOfEnt(long nativePtr, long entPtr);

    public static native boolean GcadEng_GetLock(long nativePtr);

    public static native long GcadEng_GetLtype(long nativePtr, int position);

    public static native long GcadEng_GetLtypeByBlock(long nativePtr);

    public static native long GcadEng_GetLtypeByLayer(long nativePtr);

    public static native long GcadEng_GetLtypeContinuous(long nativePtr);

    public static native long GcadEng_GetLtypeDash(long nativePtr, long ltypePtr, int position);

    public static native String GcadEng_GetLtypeDesc(long nativePtr, long ltypePtr);

    public static native String GcadEng_GetLtypeName(long nativePtr, long ltypePtr);

    public static native int GcadEng_GetLtypeNoDashes(long nativePtr, long ltypePtr);

    public static native long GcadEng_GetLtypeOfEnt(long nativePtr, long entPtr);

    public static native double GcadEng_GetLtypePatternLen(long nativePtr, long ltypePtr);

    public static native double GcadEng_GetLtypeScaleOfEnt(long nativePtr, long entPtr);

    /**
     * originalLength travels beside the array rather than being taken from drawingName.length. The
     * two values can differ.
     */
    public static native String GcadEng_GetNewSuitableDrawingName(long nativePtr, String[] drawingName, int originalLength);

    public static native int GcadEng_GetNoDrawings(long nativePtr);

    public static native int GcadEng_GetNoDrawingsOfType(long nativePtr, int drawingType);

    public static native int GcadEng_GetNoFonts(long nativePtr);

    public static native int GcadEng_GetNoLayers(long nativePtr);

    public static native int GcadEng_GetNoLtypes(long nativePtr);

    public static native int GcadEng_GetNoPointsUserCalibInfo(long nativePtr, long imagePtr);

    public static native int GcadEng_GetNoStyles(long nativePtr);

    public static native int GcadEng_GetNoTotImages(long nativePtr);

    public static native int GcadEng_GetNoUcs(long nativePtr);

    public static native int GcadEng_GetPermanentSnapperMask(long nativePtr);

    /**
     * This returns void, so targetArr is the only channel for any result. The caller's array must
     * exist before the call, because JNI cannot resize it.
     */
    public static native void GcadEng_GetPlanimetricExtent(long nativePtr, double[] targetArr);

    public static native void GcadEng_GetPlanimetricView(long nativePtr, long viewPtr, double[] targetArr);

    public static native long GcadEng_GetSelectedEnt(long nativePtr);

    public static native boolean GcadEng_GetSelectionLock(long nativePtr);

    public static native boolean GcadEng_GetShowImages(long nativePtr);

    public static native boolean GcadEng_GetShowZoomWindow(long nativePtr);

    /**
     * The style is looked up by the name passed as sNomeStile. The result is a long that
     * GcadEng_DeleteStyle, GcadEng_IsStyleStandard and GcadEng_SetCurrentStyle accept as stylePtr.
     */
    public static native long GcadEng_GetStyle(long nativePtr, String sNomeStile);

    public static native long GcadEng_GetStyleFromIndex(long nativePtr, int position);

    /**
     * GetStyleHeight, GetStyleOblique, GetStyleWidthScale and GetStyleProgName take no style
     * handle. The style they read is selected by native state, not by an argument.
     */
    public static native double GcadEng_GetStyleHeight(long nativePtr);

    public static native String GcadEng_GetStyleName(long nativePtr, int position);

    public static native double GcadEng_GetStyleOblique(long nativePtr);

    public static native String GcadEng_GetStyleProgName(long nativePtr);

    public static native double GcadEng_GetStyleWidthScale(long nativePtr);

    public static native long GcadEng_GetTargetDrawingForType(long nativePtr, int drawingType);

    public static native String GcadEng_GetUcsName(long nativePtr, int position);

    public static native long GcadEng_GetUserCalibData(long nativePtr, long imagePtr);

    public static native void GcadEng_GetUserCalibInfo(long nativePtr, long imagePtr, double[] targetArr);

    public static native String GcadEng_GetUserCalibMethodName(long nativePtr, long imagePtr);

    public static native long GcadEng_GetUserDataOfEnt(long nativePtr, long entPtr);

    public static native int GcadEng_GetUserTypeOfEnt(long nativePtr, long entPtr);

    /**
     * The name comes back as the return value, while the numbers go into values. A single call
     * therefore yields both.
     */
    public static native String GcadEng_GetValAttrib(long nativePtr, long entPtr, double[] values);

    public static native boolean GcadEng_GetValInsert(long nativePtr, long entPtr, double[] values);

    public static native boolean GcadEng_GetValLine(long nativePtr, long entPtr, double[] values);

    public static native boolean GcadEng_GetValPnt(long nativePtr, long entPtr, double[] values);

    public static native long GcadEng_GetViewInfo(long nativePtr, long viewPtr);

    public static native void GcadEng_GetViewScaleFactors(long nativePtr, long viewPtr, double[] targetArr);

    public static native void GcadEng_GetViewWindow(long nativePtr, long viewPtr, double[] targetArr);

    public static native void GcadEng_GetViewWindowExtent(long nativePtr, long viewPtr, double[] targetArr);

    public static native void GcadEng_GetWindowRefSys(long nativePtr, double[] targetArr);

    public static native void GcadEng_HasPopup(long nativePtr, boolean flag);

    public static native boolean GcadEng_HasWinSearch(long nativePtr, long viewPtr);

    /**
     * This is static and takes no handle, so the index-to-RGB mapping does not depend on an engine
     * instance. GcadEng_RGB_to_Index is the other direction.
     */
    public static native int GcadEng_Index_to_RGB(short color);

    /**
     * Each Insert...FromDlg method takes confirmed first. Java has no optional arguments, so every
     * value must be supplied even when confirmed is false.
     */
    public static native void GcadEng_InsertDoubleFromDlg(long nativePtr, boolean confirmed, double value);

    public static native void GcadEng_InsertPointFromDlg(long nativePtr, boolean confirmed, boolean relative, double x, double y, double z);

    public static native void GcadEng_InsertPtAngDistFromDlg(long nativePtr, boolean confirmed, double angle, double distance, double height, String name);

    /**
     * There are ten arguments, five of them booleans in a row (fromStart, onArc, perpendicular,
     * leftSide, then repeat after the name and count). A transposed flag compiles.
     */
    public static native void GcadEng_InsertPtLinArc(long nativePtr, boolean confirmed, double distance, boolean fromStart, boolean onArc, boolean perpendicular, boolean leftSide, String name, int count, boolean repeat);

    public static native void GcadEng_InsertPtNomeFromDlg(long nativePtr, boolean confirmed, double x, double y, double z, String name);

    public static native void GcadEng_InsertPtSquadFromDlg(long nativePtr, boolean confirmed, double along, double offset, double height, String name);

    public static native boolean GcadEng_IsBigFont(long nativePtr, long fontPtr);

    public static native boolean GcadEng_IsCurOpDefault(long nativePtr);

    public static native boolean GcadEng_IsCurOpPanRealTime(long nativePtr);

    public static native boolean GcadEng_IsDrawingHidden(long nativePtr, long drawingPtr);

    public static native boolean GcadEng_IsFontTrueType(long nativePtr, long fontPtr);

    /**
     * The coordinates are float, not double. A double needs an explicit cast, which keeps only
     * about seven significant digits; for example, 123456.789 becomes 123456.79.
     */
    public static native boolean GcadEng_IsGripSelected(long nativePtr, long viewPtr, float x, float y);

    public static native boolean GcadEng_IsImagePresent(long nativePtr, String fileName);

    public static native boolean GcadEng_IsItemUsed(long nativePtr, long itemPtr);

    public static native boolean GcadEng_IsLayerCurrent(long nativePtr, long layerPtr);

    public static native boolean GcadEng_IsLayerFrozen(long nativePtr, long layerPtr);

    public static native boolean GcadEng_IsLayerLocked(long nativePtr, long layerPtr);

    public static native boolean GcadEng_IsLayerOn(long nativePtr, long layerPtr);

    public static native boolean GcadEng_IsLayerPrivate(long nativePtr, long layerPtr);

    public static native boolean GcadEng_IsLtypeCurrent(long nativePtr, long ltypePtr);

    public static native boolean GcadEng_IsLtypeFound(long nativePtr, String ltypeName);

    public static native boolean GcadEng_IsLtypePrivate(long nativePtr, long ltypePtr);

    /**
     * This is static and takes no handle, so the validity check receives only the name string.
     */
    public static native boolean GcadEng_IsNameOfStyleValid(String styleName);

    public static native boolean GcadEng_IsPermanentSnapperOn(long nativePtr);

    /**
     * Here begin twelve Curr/Poss pairs, one for each snap kind from Center to ToPoint. All of
     * them take only the engine handle and return a boolean.
     */
    public static native boolean GcadEng_IsSnapCenterCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapCenterPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapEndPointCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapEndPointPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapFreeCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapFreePoss(long nativePtr);

    public static native boolean GcadEng_IsSnapInsCoordCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapInsCoordPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapInsertCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapInsertPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapIntersCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapIntersPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapMidPointCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapMidPointPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapNearestCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapNearestPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapPerpendCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapPerpendPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapQuadrantCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapQuadrantPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapTangentCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapTangentPoss(long nativePtr);

    public static native boolean GcadEng_IsSnapToPointCurr(long nativePtr);

    public static native boolean GcadEng_IsSnapToPointPoss(long nativePtr);

    public static native boolean GcadEng_IsStyleBold(long nativePtr);

    public static native boolean GcadEng_IsStyleHoriz(long nativePtr);

    public static native boolean GcadEng_IsStyleItalic(long nativePtr);

    public static native boolean GcadEng_IsStyleStandard(long nativePtr, long stylePtr);

    public static native boolean GcadEng_IsUnitSystemDifferent(long nativePtr, String unitSystem);

    public static native boolean GcadEng_IsUserCalibrated(long nativePtr, long imagePtr);

    public static native boolean GcadEng_IsViewPrevPoss(long nativePtr, long viewPtr);

    public static native boolean GcadEng_LayerCanBeSetToEnt(long nativePtr, long layerPtr);

    /**
     * flags is a plain int forwarded to native code. The returned long is the kind of value that
     * the image-taking methods, such as GcadEng_RemoveImage, accept as imagePtr.
     */
    public static native long GcadEng_LoadImageEx(long nativePtr, String fileName, int flags);

    public static native double GcadEng_LtypeDashGetValue(long nativePtr, long dashPtr);

    public static native boolean GcadEng_LtypeDashIsDouble(long nativePtr, long dashPtr);

    /**
     * The loader methods take the engine handle and a loader handle. Load returns a boolean, and
     * GetNoLtypes with GetLtype(position) expose the loaded entries by index.
     */
    public static native long GcadEng_LypeLoaderGetLtype(long nativePtr, long ltypeLoaderPtr, int position);

    public static native int GcadEng_LypeLoaderGetNoLtypes(long nativePtr, long ltypeLoaderPtr);

    public static native boolean GcadEng_LypeLoaderLoad(long nativePtr, long ltypeLoaderPtr, String fileName);

    public static native void GcadEng_MemPreviousView(long nativePtr, long viewPtr);

    public static native void GcadEng_Move(long nativePtr);

    /**
     * New takes an existing native pointer and a context handle along with the orthoMode flag, and
     * returns the engine handle that nearly every GcadEng method takes first.
     */
    public static native long GcadEng_New(long nativePtr, long contextPtr, boolean orthoMode);

    public static native void GcadEng_Offset(long nativePtr);

    public static native void GcadEng_OnDlgCalcAreaResult(long nativePtr);

    /**
     * This call has fourteen positional parameters, including three booleans after the area and
     * distance doubles. A swap of same-typed neighbours compiles.
     */
    public static native void GcadEng_OnDlgLineFrazAreaResult(long nativePtr, boolean confirmed, int type, int startIndex, int endIndex, boolean closed, boolean keepArea, double area, double distance, boolean fromStart, boolean useDistance, double value, String name, String note);

    public static native void GcadEng_OnDlgOpzTrasfPtGpsResult(
        long nativePtr,
        boolean confirmed,
        int option,
        double value
    );

    public static native void GcadEng_OnDlgOpzTrasfPtNotiResult(long nativePtr, boolean confirmed, int option);

    public static native void GcadEng_OnDlgOpzTrasfPtTopogResult(long nativePtr, boolean confirmed, int option, double x, double y, double z);

    public static native void GcadEng_OnDlgQuestionResult(long nativePtr, boolean answer);

    public static native void GcadEng_OnDlgRig45Result(long nativePtr, boolean confirmed, double angle, double distance, String name, int type);

    public static native void GcadEng_OnDlgRig7NoteResult(long nativePtr, boolean confirmed, String note);

    public static native void GcadEng_OnDlgRig7Result(long nativePtr, boolean confirmed, String name, String code, double height, double distance, boolean flag, String note);

    /**
     * char is an unsigned 16-bit UTF-16 unit mapped to jchar. A character outside the Basic
     * Multilingual Plane cannot fit in one char argument.
     */
    public static native void GcadEng_OnDlgRig7TypeResult(long nativePtr, boolean confirmed, char firstType, char secondType);

    public static native void GcadEng_OnDlgShowDistanceResult(long nativePtr);

    public static native void GcadEng_OnResume(long nativePtr, long viewPtr);

    public static native void GcadEng_Orbit(long nativePtr);

    public static native void GcadEng_PanBottom(long nativePtr, long viewPtr);

    public static native void GcadEng_PanLeft(long nativePtr, long viewPtr);

    public static native void GcadEng_PanRT(long nativePtr, boolean enabled);

    /**
     * The rectangle travels as four ints in the order left, top, right, bottom, so a call that
     * swaps top and left still compiles.
     */
    public static native void GcadEng_PanRTWinSearch(long nativePtr, boolean enabled, int left, int top, int right,
        int bottom);

    public static native void GcadEng_PanRect(long nativePtr);

    public static native void GcadEng_PanRight(long nativePtr, long viewPtr);

    public static native void GcadEng_PanTop(long nativePtr, long viewPtr);

    public static native void GcadEng_PlaceImageToBottom(long nativePtr, long imagePtr);

    public static native void GcadEng_Property(long nativePtr);

    /**
     * The int argument carries all 32 bits, and the index comes back as a signed short, matching
     * the parameter type of GcadEng_Index_to_RGB.
     */
    public static native short GcadEng_RGB_to_Index(int rgb);

    public static native void GcadEng_Redo(long nativePtr);

    public static native void GcadEng_RemoveAndDelAllEnts(long nativePtr);

    public static native void GcadEng_RemoveAndDelFromList(long nativePtr, long entPtr);

    public static native void GcadEng_RemoveDrawing(long nativePtr, long drawingPtr);

    public static native void GcadEng_RemoveImage(long nativePtr, long imagePtr);

    public static native void GcadEng_Rotate(long nativePtr);

    public static native void GcadEng_Scale(long nativePtr);

    public static native void GcadEng_SelectThisEnt(long nativePtr, long entPtr);

    public static native void GcadEng_SetActiveDrawing(long nativePtr, long drawingPtr);

    public static native void GcadEng_SetBigFontOfStyle(long nativePtr, long fontPtr);

    public static native void GcadEng_SetCADAccessor(long nativePtr, long accessorPtr);

    /**
     * These static setters take no handle, matching their static getters above. A value written
     * here is read back by the getter of the same name whatever engine handle exists.
     */
    public static native void GcadEng_SetCADSlimHatchOperation(int value);

    public static native void GcadEng_SetCADSlimHiddenObj(int value);

    public static native void GcadEng_SetCADSlimLineOperation(int value);

    public static native void GcadEng_SetCADSlimLtypes(int value);

    public static native void GcadEng_SetCADSlimUnusedObj(int value);

    public static native void GcadEng_SetCurrentBkColor(long nativePtr, int color);

    public static native void GcadEng_SetCurrentColor(long nativePtr, short color);

    public static native void GcadEng_SetCurrentEnablePanRealTime(long nativePtr, boolean enabled);

    public static native void GcadEng_SetCurrentEnableZoomDblClick(long nativePtr, boolean enabled);

    /**
     * One call sets both the selected-entity color and the line-width flag. They are read back
     * separately through GetCurrentEntSelectedColor and GetCurrentEntSelectedLw.
     */
    public static native void GcadEng_SetCurrentEntSelectedColor(long nativePtr, int color, boolean lineWidth);

    public static native void GcadEng_SetCurrentGridColor(long nativePtr, int color);

    public static native void GcadEng_SetCurrentGripColor(long nativePtr, int color);

    public static native void GcadEng_SetCurrentGripDim(long nativePtr, int size);

    public static native void GcadEng_SetCurrentGripEnable(long nativePtr, boolean enabled);

    public static native void GcadEng_SetCurrentGripSelColor(long nativePtr, int color);

    public static native void GcadEng_SetCurrentLogCrossHairColor(long nativePtr, int color);

    public static native void GcadEng_SetCurrentStyle(long nativePtr, long stylePtr, long dialogPtr);

    public static native void GcadEng_SetCursorDimCro(long nativePtr, int size);

    public static native void GcadEng_SetCursorDimRic(long nativePtr, int size);

    public static native void GcadEng_SetCursorFullScreen(long nativePtr, boolean fullScreen);

    public static native void GcadEng_SetDeviceCAPS(long nativePtr, long entPtr, long listPtr);

    public static native void GcadEng_SetDoubleLineForEnts(boolean enabled);

    public static native void GcadEng_SetDoubleLineForMarks(boolean enabled);

    public static native void GcadEng_SetDoubleLineForScaleMark(boolean enabled);

    public static native void GcadEng_SetDoubleLineForTexts(boolean enabled);

    public static native void GcadEng_SetFontOfStyle(long nativePtr, long fontPtr);

    /**
     * This takes eleven scalar parameters in a fixed order. The matching getter,
     * GcadEng_GetGridSnapInfos, returns values through arrays instead, so the two calls do not
     * share a signature shape.
     */
    public static native void GcadEng_SetGridSnapInfos(long nativePtr, boolean gridOn, double gridX, double gridY, double baseX, double baseY, double angle, boolean snapOn, double snapX, double snapY, boolean ortho);

    public static native void GcadEng_SetImageOrientation(long nativePtr, long imagePtr, double x, double y, double scale, double rotation);

    public static native void GcadEng_SetLayerName(long nativePtr, long layerPtr, String name);

    public static native void GcadEng_SetLineWidthOfEnt(long nativePtr, long entPtr, int lineWidth);

    public static native void GcadEng_SetModifiedFlag(long nativePtr, boolean modified);

    public static native void GcadEng_SetModifyDataResult(long nativePtr, boolean confirmed);

    public static native void GcadEng_SetNordOriented(long nativePtr, long ltype, boolean ic);

    public static native void GcadEng_SetNotifyView(long nativePtr, long viewPtr);

    /**
     * The modifier order native static is equivalent to static native. This accessor setter
     * returns a boolean, whereas GcadEng_SetCADAccessor and GcadEng_SetOBFragAccessor return void.
     */
    public native static boolean GcadEng_SetOBAccessor(long nativePtr, long accessorPtr);

    public static native void GcadEng_SetOBFragAccessor(long nativePtr, long accessorPtr);

    /**
     * The on flag and the mask are set in one call, with the mask as an int.
     * GcadEng_SetPermanentSnapperMask takes a long mask, and GcadEng_SetPermanentSnapperOn takes
     * the flag alone.
     */
    public static native void GcadEng_SetPermanentSnapper(long nativePtr, boolean on, int mask);

    public static native void GcadEng_SetPermanentSnapperMask(long nativePtr, long mask);

    public static native void GcadEng_SetPermanentSnapperOn(long nativePtr, boolean on);

    public static native void GcadEng_SetPlanimetricView(long nativePtr, long viewPtr, double[] values);

    public static native void GcadEng_SetRotateTypeResult(long nativePtr, boolean types, int idxType, double fractionalDigits);

    public static native void GcadEng_SetScaleFactor(long nativePtr, long viewPtr, double scaleFactor);

    /**
     * Three booleans in a row (lock, layerLock, drawingLock) are bound by position only.
     */
    public static native void GcadEng_SetSelectionLock(long nativePtr, boolean lock, boolean layerLock, boolean drawingLock);

    public static native void GcadEng_SetStyleBold(long nativePtr, boolean types);

    public static native void GcadEng_SetStyleHoriz(long nativePtr, boolean types);

    public static native void GcadEng_SetStyleInIni(long nativePtr, long idxView);

    public static native void GcadEng_SetStyleItalic(long nativePtr, boolean types);

    public static native long GcadEng_SetViewInfo(long nativePtr, long idxView, boolean types);

    /**
     * x, y and z are followed by a redraw flag. All four are forwarded unchanged with the view
     * handle.
     */
    public static native void GcadEng_SetViewRotate(long nativePtr, long viewPtr, double x, double y, double z, boolean redraw);

    public static native void GcadEng_SetWindowBdry2DCoords(long nativePtr, long viewPtr, double minX, double minY, double maxX, double maxY);

    public static native void GcadEng_SetWindowRefSys(long nativePtr, double x, double y, double angle);

    public static native void GcadEng_ShowCoordsCanceled(long nativePtr);

    public static native void GcadEng_ShowImages(long nativePtr, int mode);

    public static native void GcadEng_ShowOnlyDrawing(long nativePtr, long drawingPtr, boolean only);

    public static native void GcadEng_Spez(long nativePtr);

    public static native void GcadEng_StopExecuteCommand(long nativePtr);

    /**
     * lineCount travels beside the lines array, whose length native code can also read. Fifteen
     * arguments follow the handle, including the two final booleans, bold and italic.
     */
    public static native void GcadEng_StopWaitForDlgInsText(long nativePtr, boolean confirmed, double x, double y, double z, int lineCount, String[] lines, int styleIndex, double height, double rotation, double widthScale, double oblique, int justification, boolean bold, boolean italic);

    /**
     * The layer and line-type choices arrive as int indexes, not handles. Their range is checked
     * only on the native side, if at all.
     */
    public static native void GcadEng_StopWaitForDlgSetProperty(long nativePtr, boolean confirmed, double ltypeScale, int color, int layerIndex, int ltypeIndex, int lineWidth);

    /**
     * The Str methods down to StrTg take only the engine handle and return void. The Java side
     * passes no coordinates or modes with them.
     */
    public static native void GcadEng_StrCent(long nativePtr);

    public static native void GcadEng_StrClosePoly(long nativePtr);

    public static native void GcadEng_StrFree(long nativePtr);

    public static native void GcadEng_StrInpCoord(long nativePtr);

    public static native void GcadEng_StrPosOrtho(long nativePtr);

    public static native void GcadEng_StrPt(long nativePtr);

    public static native void GcadEng_StrPtFin(long nativePtr);

    public static native void GcadEng_StrPtIns(long nativePtr);

    public static native void GcadEng_StrPtInters(long nativePtr);

    public static native void GcadEng_StrPtMid(long nativePtr);

    public static native void GcadEng_StrPtPerp(long nativePtr);

    public static native void GcadEng_StrPtVic(long nativePtr);

    public static native void GcadEng_StrQuad(long nativePtr);

    public static native void GcadEng_StrTg(long nativePtr);

    /**
     * The StyleSet methods take no style handle, like the style getters. The style they change is
     * picked by native state.
     */
    public static native void GcadEng_StyleSetHeight(long nativePtr, double height);

    public static native void GcadEng_StyleSetName(long nativePtr, String s);

    public static native void GcadEng_StyleSetOblique(long nativePtr, double oblique);

    public static native void GcadEng_StyleSetWidth(long nativePtr, double width);

    public static native void GcadEng_SubmitStyleCtrlDialog(long nativePtr, long dialogPtr);

    public static native void GcadEng_Undo(long nativePtr);

    /**
     * This is static and takes no handle, so the call cannot name which engine instance it
     * concerns.
     */
    public static native void GcadEng_Uninitialize();

    public static native void GcadEng_UnselectThisEnt(long nativePtr, long entPtr);

    /**
     * The View methods for named orientations take a view handle. GcadEng_ViewPrevious and
     * GcadEng_ViewZoomWindow take only the engine handle.
     */
    public static native void GcadEng_ViewBottom(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewFront(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewLeft(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewPrevious(long nativePtr);

    public static native void GcadEng_ViewRear(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewRedraw(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewRight(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewShadeFlat(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewShadeWireframe(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewTop(long nativePtr, long viewPtr);

    public static native void GcadEng_ViewUcsOn(long nativePtr, long viewPtr, boolean on);

    public static native void GcadEng_ViewZoomWindow(long nativePtr);

    public static native void GcadEng_VisUndo(long nativePtr);

    /**
     * Like GcadEng_IsGripSelected, this takes float coordinates, so double positions must be
     * narrowed by the caller.
     */
    public static native void GcadEng_ZoomDoubleClick(long nativePtr, long viewPtr, float x, float y);

    public static native void GcadEng_ZoomExtents(long nativePtr, long viewPtr);

    public static native void GcadEng_ZoomIn(long nativePtr, long viewPtr);

    public static native void GcadEng_ZoomOut(long nativePtr, long viewPtr);

    public static native void GcadEng_ZoomRT(long nativePtr);

    public static native void GcadEng_ZoomRect(long nativePtr);

    /**
     * The sentinel pair follows the same New/Delete shape as the mark drawers: New returns a long,
     * and Delete takes that long back.
     */
    public static native void GcadEventSentinel_Delete(long nativePtr);

    public static native long GcadEventSentinel_New(long nativePtr);

    /**
     * Commit and ImageCtrl_Revert take only the control handle. Most other ImageCtrl methods also
     * take an image handle.
     */
    public static native void ImageCtrl_Commit(long nativePtr);

    public static native void ImageCtrl_Delete(long nativePtr, long imagePtr);

    public static native void ImageCtrl_DeleteInMemoryImage(long nativePtr, long imagePtr);

    public static native long ImageCtrl_GetImageIterator(long ptr);

    public static native String ImageCtrl_GetImageName(long nativePtr, long imagePtr);

    public static native long ImageCtrl_GetImagePtr(long nativePtr, long imagePtr);

    public static native long ImageCtrl_GetNextImage(long nativePtr, long imagePtr);

    public static native boolean ImageCtrl_IsImageActive(long nativePtr, long imagePtr);

    public static native boolean ImageCtrl_IsImageOn(long nativePtr, long imagePtr);

    public static native void ImageCtrl_MoveDown(long nativePtr, long imagePtr);

    public static native void ImageCtrl_MoveUp(long nativePtr, long imagePtr);

    public static native long ImageCtrl_NewImageAfterProp(long nativePtr, long imagePtr);

    /**
     * The second argument is a String, so the JNI signature is (JLjava/lang/String;)J rather than
     * the (JJ)J of ImageCtrl_NewImageAfterProp.
     */
    public static native long ImageCtrl_NewImageBeforeProp(long nativePtr, String imagePtr);

    public static native void ImageCtrl_Revert(long nativePtr);

    public static native void ImageCtrl_SetImageActive(long nativePtr, long imagePtr);

    public static native void ImageCtrl_SetImageOn(long nativePtr, long imagePtr, boolean z);

    /**
     * This is static, takes no arguments and returns nothing, so it has no way to report a result
     * to Java.
     */
    public static native void InitFonts();

    public static native void LineMarkDrawer_Delete(long nativePtr);

    public static native void LineMarkDrawer_DeleteMark(long nativePtr);

    /**
     * The two endpoints are full x, y, z triples, followed by color, style and an antialiasing
     * flag. The order matches the six-double layout of GcadEng_CreateLineAllData.
     */
    public static native void LineMarkDrawer_Draw(
        long nativePtr,
        double x1,
        double y1,
        double z1,
        double x2,
        double y2,
        double z2,
        int color,
        int style,
        boolean antialiased
    );

    public static native long LineMarkDrawer_New(long nativePtr, long markContextPtr);

    /**
     * Four handles surround six doubles here: nativePtr and boundaryPtr first, then markContextPtr
     * and geometryPtr after the angles.
     */
    public static native void UpdateBdryWithArc(
        long nativePtr,
        long boundaryPtr,
        double x,
        double y,
        double z,
        double radius,
        double startAngle,
        double endAngle,
        long markContextPtr,
        long geometryPtr
    );

    /**
     * The circle is passed as a vertexPtr handle plus an elevation, not as center and radius
     * scalars like the arc update above.
     */
    public static native void UpdateBdryWithCircle(long nativePtr, long boundaryPtr, long vertexPtr, double elevation, long geometryPtr);

    /**
     * Each endpoint is an x, y, z triple, as in LineMarkDrawer_Draw, followed by the geometry
     * handle.
     */
    public static native void UpdateBdryWithLine(long nativePtr, long boundaryPtr, double x1, double y1, double z1, double x2, double y2, double z2,
            long geometryPtr);

    /**
     * The initializer calls a method, so this is not a compile-time constant. Other classes read
     * it at run time, and that read triggers this class's initialization, which runs no native
     * code. Its value is 85 * 0.01745329251994 = 1.4835298641949.
     */
    public static final double ANGLE_85_IN_RADIANS = toRadians(85.0);

    /**
     * This is the only non-native method, so it works even when no library is loaded. It
     * multiplies by a fixed truncation of pi/180 rather than calling Math.toRadians, so results
     * can differ from that method in the last digits.
     */
    public static double toRadians(double angle) {
        // For example, 180 gives 3.1415926535892, which is about 6e-14 below Math.PI, and 90 gives
        // 1.5707963267946.
        return angle * 0.01745329251994;
    }
    /**
     * The angle methods from here to GcadEng_RadiansToUnits take the engine handle.
     */
    public static native boolean GcadEng_IsAngleCent(long nativePtr);
    public static native void GcadEng_SetAngleCent(long nativePtr, boolean cent);
    /**
     * Unlike toRadians, which always applies the same fixed factor, this conversion goes through
     * the engine handle. Its result comes from native code, as does that of GcadEng_RadiansToUnits
     * below.
     */
    public static native double GcadEng_UnitsToRadians(long nativePtr, double value);
    public static native double GcadEng_RadiansToUnits(long nativePtr, double value);
    /**
     * This returns a boolean read through the engine handle. Ortho mode is also passed as the
     * orthoMode argument of GcadEng_New.
     */
    public static native boolean GcadEng_IsStrumOrtho(long nativePtr);
}
