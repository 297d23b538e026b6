/*
 * Declares native accessors over a GIS library whose handle is the first argument of every method.
 * Themes, entities, entity vertices and parts, tables, fields and rows are identified by further
 * long handles that these same methods return. Data flows from the library handle to a theme (by
 * index, by name, or from an entity), then from the theme to its table, from the table to a field
 * by index, and from a field to its format and constraints. LibGis_GetNumThemes and
 * LibGis_GetNumFields sit alongside these steps.
 */
package lannebex.mercurio.wrapper;

public class NativeLibGmw2dtgis
{

    public static native long LibGis_GetEnt(long lib, long handle);

    /**
     * Vertices are reached by int index from an entity handle; LibGis_GetThemeNameFromEntVert then
     * goes from such a vertex straight to a theme name.
     */
    public static native long LibGis_GetEntVert(long lib, long ent, int index);

    public static native String LibGis_GetThemeNameFromEntVert(long lib, long entVert);

    public static native long LibGis_CloneEnt(long lib, long ent);

    public static native void LibGis_AddEnt(long lib, long ent, long theme, boolean flag);

    public static native long LibGis_GetTable(long lib, long theme);

    public static native long LibGis_GetThemeFromEnt(long lib, long ent);

    public static native long LibGis_GetThemeFromIndex(long lib, int index);

    public static native String LibGis_GetThemeNameFromTheme(long lib, long theme);

    public static native int LibGis_GetNumThemes(long lib);

    public static native long LibGis_GetEntPart(long lib, long ent, int index);

    /**
     * GetEntType starts from the same raw handle that GetEnt and GetRow accept and adds a flag,
     * while GetEntTypeFromEnt needs an entity handle already resolved.
     */
    public static native int LibGis_GetEntType(long lib, long handle, boolean flag);

    public static native int LibGis_GetEntTypeFromEnt(long lib, long ent);

    public static native long LibGis_FindTheme(long lib, String name);

    public static native int LibGis_GetNumFields(long lib, long table);

    public static native String LibGis_GetFieldName(long lib, long field);

    /**
     * The row setters and GetRowListValueFromPoint address a row through a point handle plus a
     * field index rather than a row handle; the string setter also carries an extra int option.
     */
    public static native boolean LibGis_SetRowIntValueFromPoint(long lib, long point, int fieldIndex, int value);

    public static native boolean LibGis_SetRowStrValueFromPoint(long lib, long point, int fieldIndex, int option, String value);

    /**
     * GetRowValue reads from a row handle obtained with LibGis_GetRow, not from a point.
     */
    public static native String LibGis_GetRowValue(long lib, long row, int index);

    public static native String LibGis_GetRowListValueFromPoint(long lib, long point, int index);

    public static native long LibGis_GetRow(long lib, long handle);

    public static native long LibGis_GetField(long lib, long table, int index);

    public static native boolean LibGis_IsFieldPredefined(long lib, long field);

    public static native boolean LibGis_IsFieldRequested(long lib, long field);

    public static native int LibGis_GetFieldFormat(long lib, long field);

    public static native boolean LibGis_GetFieldConstraints_IsActualDate(long lib, long field);

    public static native String LibGis_GetFieldConstraints_Default(long lib, long field);

    /**
     * Array-valued constraints are returned directly as String[] from native code, not through
     * caller-supplied arrays.
     */
    public static native String[] LibGis_GetFieldConstraints_ListValues(long lib, long field);

    public static native String[] LibGis_GetFieldContraints(long lib, long field);

    public static native double LibGis_GetFieldConstraints_MaxValue(long lib, long field);

    public static native double LibGis_GetFieldConstraints_MinValue(long lib, long field);

    public static native int LibGis_GetFieldConstraints_NoDec(long lib, long field);

    /**
     * GetFieldFromThemeAt goes from a theme name and field index straight to a field handle,
     * skipping the theme and table handles.
     */
    public static native long LibGis_GetFieldFromThemeAt(long lib, String themeName, int index);

    /**
     * InitializeFields takes two handles and a flag and returns void, so any effect it has stays
     * on the native objects.
     */
    public static native void LibGis_InitializeFields(long lib, long first, long second, boolean flag);
}
