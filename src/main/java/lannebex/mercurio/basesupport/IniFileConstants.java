/*
 * Collects the names of sections, and of keys within those sections, in INI-style configuration
 * files, as public static final String constants grouped by feature area under Italian or English
 * banner comments. Each member is a compile-time constant set from a string literal. Java
 * therefore copies the value into every class that references it, and a changed value reaches
 * those classes only after they are recompiled. Section names come first and key names follow in a
 * separate run, and a key name only picks out an entry when it is paired with a section. The class
 * has no methods, no mutable state and no required call order; it only supplies exact strings to
 * compare against.
 */
package lannebex.mercurio.basesupport;

/**
 * Declares no methods, no instance fields and no constructor, so Java supplies a public
 * no-argument constructor; an instance adds nothing, since every member is static and is reached
 * through the class name.
 */
public class IniFileConstants {

    //----------------- INIZIO costanti nomi sezioni files Ini -----------------
    public static final String INI_SECT_OPZ_COMM = "CommOption";
    /**
     * Each section value is the exact header text, character for character. Editing a value
     * changes which section is looked up, and a section already stored under the old text would no
     * longer match this constant.
     */
    public static final String INI_SECT_OPZACQ = "OZP-ACQ_PT";
    public static final String INI_SECT_OPZ_PICK_OBJ = "OPZ-PICCHET-OBJ";
    public static final String INI_SECT_AREASCAN = "OPZ_SCAN_AREA";
    public static final String INI_SECT_CALCDSOR = "CALC-DSOR";
    public static final String INI_SECT_EXPORT = "Esportazione";
    public static final String INI_SECT_IMPORT = "Importazione";
    /**
     * The space between the two words is part of the section name, so trimming or collapsing
     * whitespace would produce a different name. The same holds for the other values here that
     * contain spaces.
     */
    public static final String INI_SECT_GENERAL_OPZ = "Opzioni generali";
    public static final String INI_SECT_CAMERA = "Opzioni camera";
    public static final String INI_SECT_TOPOACQ = "TsMisOption";
    public static final String INI_SECT_TOP_PICK = "PickOption";
    public static final String INI_SECT_OPZ_PICK = "OPZ-PICCHET";
    public static final String INI_SECT_NOMI_DUP = "NOMI_DUP";
    public static final String INI_SECT_EXPORT_GPS = "EsportazioneGps";
    public static final String INI_SECT_OPZ_SCAN = "OPZ_SCAN";
    public static final String INI_SECT_ROT_STA = "OPZ_ROTAZIONE_STA";
    /**
     * Values in this block mix hyphens, underscores and capitals freely; none of that is
     * normalised here, so each value must be matched exactly as written.
     */
    public static final String INI_SECT_CONFJAV = "CONFIG-JAV";
    public static final String INI_SECT_MERIDCANTIERE = "MeridCantiereParams";
    public static final String INI_SECT_OPZCOLL_JAV = "OPZ-COLL_JAV";
    public static final String INI_SECT_SPEECH = "Speech";
    /**
     * These SelXxx section names are reused below as prefixes of the FIRST_PAGE keys, where
     * FirstPage is appended to each one.
     */
    public static final String INI_SECT_SELPNTPIC = "SelPntPick";
    public static final String INI_SECT_SELPNTORI = "SelPntOri";
    public static final String INI_SECT_SELARCPIC = "SelArcPick";
    public static final String INI_SECT_SELLINEPIC = "SelLinePick";
    public static final String INI_SECT_SELPLANEPIC = "SelPlanePick";
    public static final String INI_SECT_SELPOLYLINEPIC = "SelPolylinePick";
    public static final String INI_SECT_SELPROFILEPIC = "SelProfilePick";
    public static final String INI_SECT_SELPNTORIGEO = "SelPntOriGeo";
    public static final String INI_SECT_LAUNCH = "Launch";
    public static final String INI_SECT_AR = "AR";
    /**
     * Another section name with an inner space, which is significant in any exact comparison
     * against this value.
     */
    public static final String INI_SECT_USERPROF = "Profilo utente";

    //-------------- AGGIUNTE DA IMAGE-ETH   -------------------   
    public static final String INI_SECT_PAGESELECTOR = "PageSelector";
    /**
     * The image-related block declares its members with the SECT prefix like the sections above,
     * whatever text their values carry.
     */
    public static final String INI_SECT_CADMENU = "CADMenuID";
    public static final String INI_SECT_CADMENU_NAME = "LastMenuShowed";
    public static final String INI_SECT_CAD_SNAP = "CADSnap";
    /**
     * The underscore in Permanent_SnapMask is part of the value, as it is in Permanent_SnapOn on
     * the next line.
     */
    public static final String INI_SECT_CAD_SNAP_MASK = "Permanent_SnapMask";
    public static final String INI_SECT_CAD_SNAP_ON = "Permanent_SnapOn";
    //-------------- AGGIUNTE DA IMAGE-ETH   -------------------
    public static final String INI_SECT_GIS = "GIS";
    public static final String INI_SECT_PREGTOLLD = "PregeoTollDist";
    public static final String INI_SECT_PNT_PIC_GRID = "PntPicGrid";
    public static final String INI_SECT_PRFLPICK_GRID = "PrflPickGrid";

    //-------------- AGGIUNTE DA CLOUD   -------------------
    public static final String INI_SECT_CLOUD = "OpzCloud";
    public static final String INI_SECT_CLOUDOPTIONS = "CloudOptions";
    /**
     * This value is CloudOptions with FirstPage appended. It is declared as a separate section
     * constant, and nothing here derives it from INI_SECT_CLOUDOPTIONS.
     */
    public static final String INI_SECT_CLOUDOPTIONS_FIRST_PAGE = "CloudOptionsFirstPage";
    public static final String INI_SECT_MSG_NEW_VERS = "MessageNewVers";
    public static final String INI_SECT_MAIN_GRID_VIEW = "MainGridView";
    
    
    //-------------- AGGIUNTE DA CLIENTINO   GPS-------------------
    public static final String INI_SECT_GPSPICKRIF = "GpsPickRif";
    public static final String INI_SECT_GPSMEASTRI = "GpsMeasTri";
    public static final String INI_SECT_UPDATE = "UpdateApk";
    public static final String INI_SECT_VIEWBUBBLE = "ViewBubble";
    
    
    /**
     * This section name has its own key block near the end, the ARUIMANAGER constants, whose
     * values all end in Open except the section name itself.
     */
    public static final String INI_SECT_ARUIMANAGER = "ArUiManager";
    
    //----------------- INIZIO costanti nomi voci delle sezioni dei files Ini -----------------
    public static final String INI_KEY_COMM_STRU = "Strument";
    /**
     * Key names run from here to the end. A key only has to differ from other keys in the same
     * section, so the same text can appear under two constants. Examples are Formato and Calc
     * below.
     */
    public static final String INI_KEY_COMM_DEVI = "Device";
    public static final String INI_KEY_COMM_NCOM = "SerialCom";
    public static final String INI_KEY_FROMSTA = "AzFromSta";
    public static final String INI_KEY_FROMPNT = "AzFromPnt";
    public static final String INI_KEY_ACQ_ANGZENIT = "AngZenital";
    public static final String INI_KEY_ACQ_ANGAZIMU = "AngAzimuta";
    public static final String INI_KEY_ACQ_DISTORIZ = "DistOrizzo";
    public static final String INI_KEY_ACQ_DISTVERT = "DistVertic";
    public static final String INI_KEY_ACQ_DISTACQU = "DistAcquis";
    public static final String INI_KEY_ACQ_ANGORIZZ = "AngOrizzon";
    public static final String INI_KEY_ACQ_CODPTORQ = "CodePtORQU";
    /**
     * The leading b in the values of this pair of keys is part of the stored key text and is not a
     * type marker added by this class.
     */
    public static final String INI_KEY_TOPOACQ_DISTMODE = "bIsMeasDistMode";
    public static final String INI_KEY_TOPOACQ_MEMPUNGPS = "bIsMemPunGps";
    public static final String INI_KEY_TOLL_TOLL = "Tolleranza";
    public static final String INI_KEY_TOLL_APPR = "Approssimazioni";
    public static final String INI_KEY_TOLL_FAIL = "Fallimenti";
    public static final String INI_KEY_PICK_TOLLDIST = "TollDist";
    public static final String INI_KEY_PICK_MAXDIST = "PICK_MAXDIST";
    public static final String INI_KEY_PICK_TOLVGROS = "TolVGrosPt";
    public static final String INI_KEY_PICK_TOLVPREC = "TolVPrecPt";
    /**
     * The IMPTAF constants leave out the KEY infix used elsewhere, but their values are plain key
     * text, like TAF_COMUNE here.
     */
    public static final String INI_IMPTAF_COMUNE = "TAF_COMUNE";
    public static final String INI_IMPTAF_PROVINCIA = "TAF_PROVINCIA";
    public static final String INI_IMPTAF_FOGLIO = "TAF_FOGLIO";
    public static final String INI_IMPTAF_ATTENDIB = "TAF_ATTENDIB";
    public static final String INI_IMPTAF_EST = "TAF_EST";
    public static final String INI_IMPTAF_NORD = "TAF_NORD";
    public static final String INI_IMPTAF_RAGGIO = "TAF_RAGGIO";
    public static final String INI_IMPTAF_MAXDIST = "TAF_MAXDIST";
    /**
     * Three constants in this group do not start with TAF: DIST_MAX, and PATH_TAF two lines below.
     * The value of INI_IMPTAF_TSELKEY, TAF_TYPE_SEL, does start with TAF even though its name does
     * not.
     */
    public static final String INI_IMPTAF_DISTKEY = "DIST_MAX";
    public static final String INI_IMPTAF_TSELKEY = "TAF_TYPE_SEL";
    public static final String INI_IMPTAF_PTHTKEY = "PATH_TAF";
    public static final String INI_IMPTAF_CHKATTENDIB = "TAF_CHKATTENDIB";
    public static final String INI_IMPTAF_CHKNOTUSE = "TAF_CHKNOTUSE";
    /**
     * Its name marks it as a section name, value CATASTO, although it is declared in the middle of
     * the key run.
     */
    public static final String INI_IMPTAF_SECTION = "CATASTO";
    public static final String INI_KEY_TOLLD_SCALE = "Scale";
    /**
     * The text Calc is also held by INI_KEY_GPSPICKRIF_CALC. The two stay separate entries only
     * when they are read under different sections.
     */
    public static final String INI_KEY_TOLLD_CALC = "Calc";
    public static final String INI_KEY_TOLLD_ZONE = "Zone";
    public static final String INI_KEY_AREA_PERI = "Perimetro";
    public static final String INI_KEY_AREA_HSTP = "StepOrizzontale";
    public static final String INI_KEY_AREA_VSTP = "StepVerticale";
    public static final String INI_KEY_AREA_GRAD = "TipoStep";
    public static final String INI_KEY_ROT_STA_ANGO = "AngOrizzontale";
    public static final String INI_KEY_ROT_STA_ANGV = "AngVerticale";
    public static final String INI_KEY_PICK_DSZOOMNE = "DsZoomNear";
    public static final String INI_KEY_PICK_JUMPZOOM = "JumpZoom";
    public static final String INI_KEY_EXPOR_DXFDWG = "TypeDxfDwg";
    public static final String INI_KEY_EXPOR_AGG = "ExpVersion";
    public static final String INI_KEY_EXPOR_FORMAT = "Formato";
    /**
     * This constant holds the same text, Formato, as INI_KEY_EXPOR_FORMAT on the line above, so
     * the two compare equal. Changing only one of them would split them into two different keys.
     */
    public static final String INI_KEY_FORMAT = "Formato";
    /**
     * Each FIRST_PAGE value is a SelXxx section name from above with FirstPage appended; for
     * example, SelLinePick plus FirstPage gives SelLinePickFirstPage. Renaming a section value
     * does not update these keys.
     */
    public static final String INI_KEY_SELLINEPIC_FIRST_PAGE = "SelLinePickFirstPage";
    public static final String INI_KEY_SELARCPIC_FIRST_PAGE = "SelArcPickFirstPage";
    public static final String INI_KEY_SELPLANEPIC_FIRST_PAGE = "SelPlanePickFirstPage";
    public static final String INI_KEY_SELPNTPIC_FIRST_PAGE = "SelPntPickFirstPage";
    public static final String INI_KEY_SELPNTORIGEO_FIRST_PAGE = "SelPntOriGeoFirstPage";
    public static final String INI_KEY_SELPNTORI_FIRST_PAGE = "SelPntOriFirstPage";
    public static final String INI_KEY_SELPOLYLINEPIC_FIRST_PAGE = "SelPolylinePickFirstPage";
    public static final String INI_KEY_PNT_PIC_GRID_ITEM = "PntPicGridItem";
    public static final String INI_KEY_PNT_PIC_GRID_SUBITEM = "PntPicGridSubItem";
    public static final String INI_KEY_SELPROFILEPIC_FIRST_PAGE = "SelProfilePickFirstPage";
    public static final String INI_KEY_PRFLPICK_GRID = "PrflPickType";
    /**
     * There are three GPS selector keys and three Topo selector keys. Each set uses the same three
     * suffixes, MeasOpen, PickOpen and StartPage, after the prefix Gps or Topo.
     */
    public static final String INI_KEY_SELECTOR_GPSMEASOPEN = "GpsMeasOpen";
    public static final String INI_KEY_SELECTOR_GPSPICKOPEN = "GpsPickOpen";
    public static final String INI_KEY_SELECTOR_GPSSTARTPAGE = "GpsStartPage";
    public static final String INI_KEY_SELECTOR_TOPOMEASOPEN = "TopoMeasOpen";
    public static final String INI_KEY_SELECTOR_TOPOPICKOPEN = "TopoPickOpen";
    public static final String INI_KEY_SELECTOR_TOPOSTARTPAGE = "TopoStartPage";

    /**
     * The values of these two keys end in Used, while the constant names end in _NAME.
     */
    public static final String INI_KEY_LASTTHEME_NAME = "LastThemeUsed";
    public static final String INI_KEY_LASTJOB_NAME = "LastJobUsed";

    public static final String INI_KEY_LAUNCH_CHECKAVAILABLEFUN = "AvailableFunctions";

    /**
     * The acquisition keys below are mostly ten characters long, for example ModalOffse and
     * OffsetAtti. The truncated spelling is the real key text and must be kept as written.
     */
    public static final String INI_KEY_ACQ_MODOFFSE = "ModalOffse";
    public static final String INI_KEY_ACQ_MEMPTTRI = "MemPtTrian";
    public static final String INI_KEY_ACQ_LININTER = "LineaInter";
    public static final String INI_KEY_ACQ_OFFSEATT = "OffsetAtti";
    public static final String INI_KEY_ACQ_ORIPTMET = "OriPtMetod";
    public static final String INI_KEY_ACQ_ORIPTSTI = "OriPtStile";
    public static final String INI_KEY_ACQ_EPOCORIE = "EpocAcOrie";
    public static final String INI_KEY_ACQ_MESPTMET = "MesPtMetod";
    public static final String INI_KEY_ACQ_MESPTSTI = "MesPtStile";
    public static final String INI_KEY_ACQ_EPOCMEAS = "EpocAcMeas";
    /**
     * There are four time keys: TmMn and TmSc, each with the suffix AcOrie and AcMeas.
     */
    public static final String INI_KEY_ACQ_TMMNORIE = "TmMnAcOrie";
    public static final String INI_KEY_ACQ_TMSCORIE = "TmScAcOrie";
    public static final String INI_KEY_ACQ_TMMNMEAS = "TmMnAcMeas";
    public static final String INI_KEY_ACQ_TMSCMEAS = "TmScAcMeas";
    public static final String INI_KEY_ACQ_MEMLOCAL = "MemInLocal";
    public static final String INI_KEY_ZOOM = "Zoom";

    /**
     * The acquisition option keys continue here. This set ends with LatQuoteType and LatNumDec,
     * which break the ten-character pattern.
     */
    public static final String INI_KEY_ACQ_USEFPTOR = "UseForPtOR";
    public static final String INI_KEY_ACQ_AZZEFORZ = "AzzeraForz";
    public static final String INI_KEY_ACQ_METOACOR = "MetodoAcOR";
    public static final String INI_KEY_ACQ_USEFPTQU = "UseForPtQU";
    public static final String INI_KEY_ACQ_CODPTGPS = "CodePunGps";
    public static final String INI_KEY_ACQ_METOPOSP = "MetodoPosP";
    public static final String INI_KEY_ACQ_LATQUOTETYPE = "LatQuoteType";
    public static final String INI_KEY_ACQ_LATNUMDEC = "LatNumDec";
    
    //-------------------------FINE PARAMETRI OPZ ACQ---------------------------
    public static final String INI_KEY_DIMW = "DimensioneW";
    /**
     * W and H in the two constant names match the trailing W and H of their values, DimensioneW
     * and DimensioneH.
     */
    public static final String INI_KEY_DIMH = "DimensioneH";
    public static final String INI_KEY_TYPE = "Tipo";
    // ------------ TAGS VOCI SEZIONE OPZ-PICCHET  ---------------------------------
    public static final String INI_KEY_PICK_TPSEQUPT = "TpSequenPt";
    /**
     * These keys sit under the banner for the OPZ-PICCHET section. Most values keep the short
     * fixed-width style, but Azim and MemType are shorter.
     */
    public static final String INI_KEY_PICK_PRIFSGPS = "PRifSceGps";
    public static final String INI_KEY_PICK_MEMPTPIC = "MemPtPicch";
    public static final String INI_KEY_PICK_NOMEGRUP = "NomeGruppo";
    public static final String INI_KEY_PICK_NOMEPRIF = "NomePtRife";
    public static final String INI_KEY_PICK_TPSELRIF = "TpScePtRif";
    public static final String INI_KEY_PICK_TPINDICA = "TpIndicazi";
    public static final String INI_KEY_PICK_OPAZIMUT = "Azim";
    public static final String INI_KEY_PICK_TPSELPIC = "TpSelPtPic";
    public static final String INI_KEY_PICK_TOLLQUOT = "TollQuo";
    public static final String INI_KEY_PICK_TOLLTRAS = "TollTrasv";
    public static final String INI_KEY_PICK_VOPENACT = "ValOpenAct";
    public static final String INI_KEY_PICK_MEMTYPE = "MemType";
    
    /**
     * This key also belongs to the pick set, but it is declared after the blank line that
     * separates it from the keys above.
     */
    public static final String INI_KEY_PICK_TOLLINDI = "TolIndivPt";
    // ------------ TAGS VOCI SEZIONE OPZCOLL_JAV   ---------------------------------
    public static final String INI_KEY_COLL_INDRSERV = "IndirServer";
    /**
     * The connection keys under this banner are almost all eleven characters long, for example
     * RtsCtsHands. That exact spelling is what gets matched.
     */
    public static final String INI_KEY_COLL_RTSCTSHA = "RtsCtsHands";
    public static final String INI_KEY_COLL_TIPOPROT = "TipoProtoco";
    public static final String INI_KEY_COLL_PBAUDRAT = "PcsBaudRate";
    public static final String INI_KEY_COLL_NPORTSER = "NumPortaSer";
    public static final String INI_KEY_COLL_MEMPASSW = "MemPassword";
    public static final String INI_KEY_COLL_PROTAUXS = "PotocolAuxS";
    public static final String INI_KEY_COLL_TIPOCONN = "TipoConness";
    // -----------------------------------------------------------------------------------
    // ------------ TAGS VOCI SEZIONE CONFIG-JAV  -----------------------
    public static final String INI_KEY_JAV_GSMPINRO = "MGsmPinRovr";
    /**
     * There are two GSM keys, which differ only in Pin and Dia between the shared MGsm prefix and
     * Rovr suffix.
     */
    public static final String INI_KEY_JAV_GSMDIARO = "MGsmDiaRovr";
    // ------------ TAGS VOCI SEZIONE MERIDCANTIERE  ---------------------------------
    public final static String INI_KEY_IMPOR_FILENAME = "FileName";
    public final static String INI_KEY_IMPOR_JOBSEL = "JobSel";
    public final static String INI_KEY_IMPOR_STAGRPSEL = "StaGrpSel";
    /**
     * Both Type here and Tipo earlier are key texts, and they do not compare equal to each other.
     */
    public static final String INI_KEY_IMPOR_TYPE = "Type";
    public static final String INI_KEY_IMPOR_DELIKEY = "Delimit";
    public final static String INI_KEY_IMPOR_NRIGKEY = "Num_righe";
    public final static String INI_KEY_IMPOR_DLAPKEY = "DelApice";
    /**
     * The index is part of each literal, running from LCampo1 to LCampo6. There are six such keys.
     */
    public final static String INI_KEY_IMPOR_LCM1KEY = "LCampo1";
    public final static String INI_KEY_IMPOR_LCM2KEY = "LCampo2";
    public final static String INI_KEY_IMPOR_LCM3KEY = "LCampo3";
    public final static String INI_KEY_IMPOR_LCM4KEY = "LCampo4";
    public final static String INI_KEY_IMPOR_LCM5KEY = "LCampo5";
    public final static String INI_KEY_IMPOR_LCM6KEY = "LCampo6";
    /**
     * Campo1 through Campo18 make eighteen keys, with the number written into each literal. Adding
     * a field index means adding a constant, because nothing here generates the names.
     */
    public final static String INI_KEY_IMPOR_CAM1KEY = "Campo1";
    public final static String INI_KEY_IMPOR_CAM2KEY = "Campo2";
    public final static String INI_KEY_IMPOR_CAM3KEY = "Campo3";
    public final static String INI_KEY_IMPOR_CAM4KEY = "Campo4";
    public final static String INI_KEY_IMPOR_CAM5KEY = "Campo5";
    public final static String INI_KEY_IMPOR_CAM6KEY = "Campo6";
    public final static String INI_KEY_IMPOR_CAM7KEY = "Campo7";
    public final static String INI_KEY_IMPOR_CAM8KEY = "Campo8";
    public final static String INI_KEY_IMPOR_CAM9KEY = "Campo9";
    public final static String INI_KEY_IMPOR_CAM10KEY = "Campo10";
    public final static String INI_KEY_IMPOR_CAM11KEY = "Campo11";
    public final static String INI_KEY_IMPOR_CAM12KEY = "Campo12";
    public final static String INI_KEY_IMPOR_CAM13KEY = "Campo13";
    public final static String INI_KEY_IMPOR_CAM14KEY = "Campo14";
    public final static String INI_KEY_IMPOR_CAM15KEY = "Campo15";
    public final static String INI_KEY_IMPOR_CAM16KEY = "Campo16";
    public final static String INI_KEY_IMPOR_CAM17KEY = "Campo17";
    public final static String INI_KEY_IMPOR_CAM18KEY = "Campo18";
    /**
     * FixLength stands apart from the numbered field keys. It is a single key with no index.
     */
    public final static String INI_KEY_IMPOR_FIXLEN = "FixLength";
    /**
     * NuDec1 through NuDec18 make eighteen keys, the same count as the Campo keys above, and each
     * literal carries its number.
     */
    public final static String INI_KEY_EXPOR_DEC1KEY = "NuDec1";
    public final static String INI_KEY_EXPOR_DEC2KEY = "NuDec2";
    public final static String INI_KEY_EXPOR_DEC3KEY = "NuDec3";
    public final static String INI_KEY_EXPOR_DEC4KEY = "NuDec4";
    public final static String INI_KEY_EXPOR_DEC5KEY = "NuDec5";
    public final static String INI_KEY_EXPOR_DEC6KEY = "NuDec6";
    public final static String INI_KEY_EXPOR_DEC7KEY = "NuDec7";
    public final static String INI_KEY_EXPOR_DEC8KEY = "NuDec8";
    public final static String INI_KEY_EXPOR_DEC9KEY = "NuDec9";
    public final static String INI_KEY_EXPOR_DEC10KEY = "NuDec10";
    public final static String INI_KEY_EXPOR_DEC11KEY = "NuDec11";
    public final static String INI_KEY_EXPOR_DEC12KEY = "NuDec12";
    public final static String INI_KEY_EXPOR_DEC13KEY = "NuDec13";
    public final static String INI_KEY_EXPOR_DEC14KEY = "NuDec14";
    public final static String INI_KEY_EXPOR_DEC15KEY = "NuDec15";
    public final static String INI_KEY_EXPOR_DEC16KEY = "NuDec16";
    public final static String INI_KEY_EXPOR_DEC17KEY = "NuDec17";
    public final static String INI_KEY_EXPOR_DEC18KEY = "NuDec18";
    
    // ---------NOMI DUPLICATI -------------
    public static final String INI_KEY_NOMI_DUP_OPTION = "m_iOption";
    /**
     * The m_ prefix and the letter after it are part of the stored key text, here m_sSuffisso and
     * m_iOption on the line above.
     */
    public static final String INI_KEY_NOMI_DUP_SUFF = "m_sSuffisso";
    
    //-----------------------------CLOUD--------------------------------------------
    public final static String INI_KEY_CLOUD_COMMITMODE ="CommitMode";
    /**
     * The cloud keys come in pairs: CommitMode and PeriodTime, then StatusTime and ColorMode. The
     * spacing around the equals sign varies in the source, but that has no effect on the values.
     */
    public final static String INI_KEY_CLOUD_PERIODTIME = "PeriodTime";
    public final static String INI_KEY_CLOUD_STATUSTIME ="StatusTime";
    public final static String INI_KEY_CLOUD_COLORMODE = "ColorMode";
    
    
    //-----------------------------AR Manager---------------------------------------
    public final static String INI_KEY_ARUIMANAGER_NAMEOPEN = "NameOpen";
    /**
     * NameOpen on the line above and NamesOpen here differ by a single letter s, so a typo between
     * them would silently select the other key.
     */
    public final static String INI_KEY_ARUIMANAGER_NAMESOPEN = "NamesOpen";
    public final static String INI_KEY_ARUIMANAGER_BAROPEN = "BarOpen";
    public final static String INI_KEY_ARUIMANAGER_DISTOPEN = "DistOpen";
    public final static String INI_KEY_ARUIMANAGER_MAXDISTOPEN = "MaxDistOpen";
    public final static String INI_KEY_ARUIMANAGER_NOISEOPEN = "NoiseOpen";
    public final static String INI_KEY_ARUIMANAGER_RADAROPEN = "RadarOpen";
    
    //-----------------------AR VIEW--------------------------------------
    public final static String INI_KEY_AR_NEARDIST = "NearDist";
    /**
     * This key and NearDist above are the two keys under the AR view banner.
     */
    public final static String INI_KEY_AR_VIEWHEIGHT = "ViewHeight";
    
    //---------------OPTION OF PAGES----------------------------------------------
    
    public final static String INI_KEY_USERPROF_NAME = "Nome Profilo";
    
    /**
     * These camera keys have Italian values. The last one contains a space and ends with a
     * single-letter word, which the value keeps exactly.
     */
    public final static String INI_KEY_CAM_BARCODE_SAVE = "SalvaImmagine";
    public final static String INI_KEY_CAM_BARCODE = "LetturaBarcode";
    public final static String INI_KEY_CAM_BARCODE_FIELD = "Trasferisci a";
    
    
    //----------------------- INIZIO costanti nomi sezioni files Ini di IMAGE-ETH -------------
    public static final String INI_KEY_CAM_PTNAME_1 = "NomePunto1";
    /**
     * Point attributes come in numbered variants with the suffixes 1, 2 and 3. The constant name
     * ends in the same digit as its value, for example NomePunto2 here.
     */
    public static final String INI_KEY_CAM_PTNAME_2 = "NomePunto2";
    public static final String INI_KEY_CAM_PTNAME_3 = "NomePunto3";
    public static final String INI_KEY_CAM_PTCOOR_1 = "CoordinatePunto1";
    public static final String INI_KEY_CAM_PTCOOR_2 = "CoordinatePunto2";
    public static final String INI_KEY_CAM_PTCOOR_3 = "CoordinatePunto3";
    public static final String INI_KEY_CAM_PTTIME_1 = "OraPunto1";
    public static final String INI_KEY_CAM_PTTIME_2 = "OraPunto2";
    public static final String INI_KEY_CAM_PTTIME_3 = "OraPunto3";
    public static final String INI_KEY_CAM_PTCXYZ_1 = "CoordXYZPunto1";
    public static final String INI_KEY_CAM_PTCXYZ_2 = "CoordXYZPunto2";
    public static final String INI_KEY_CAM_PTCXYZ_3 = "CoordXYZPunto3";
    public static final String INI_KEY_CAM_PTCOMP_1 = "BussolaPunto1";
    public static final String INI_KEY_CAM_PTCOMP_2 = "BussolaPunto2";
    public static final String INI_KEY_CAM_PTCOMP_3 = "BussolaPunto3";
    public static final String INI_KEY_CAM_PTDATE_1 = "DataPunto1";
    public static final String INI_KEY_CAM_PTDATE_2 = "DataPunto2";
    public static final String INI_KEY_CAM_PTDATE_3 = "DataPunto3";
    /**
     * The constant name says LASTSEL, but the key text it holds is DimensioneAcq.
     */
    public static final String INI_KEY_CAM_LASTSEL = "DimensioneAcq";
    /**
     * TagDimensione and TagFont share the Tag prefix. They are followed by two colour keys and one
     * position key.
     */
    public static final String INI_KEY_CAM_TAGDIM = "TagDimensione";
    public static final String INI_KEY_CAM_TAGFONT = "TagFont";
    public static final String INI_KEY_CAM_TXTCOL = "ColoreTesto";
    public static final String INI_KEY_CAM_BKGCOL = "ColoreSfondo";
    public static final String INI_KEY_CAM_POSITION = "PosizioneTesto";
    //--------------------- FINE costanti nomi variabili sezioni files Ini di IMAGE-ETH ---------

    //-------------GPSMEASTRI -----------------
    public static final String INI_KEY_GPSMEASTRI_COMPASSANGLE = "CompassAngle";
    /**
     * The two keys under the GpsMeasTri banner are CompassAngle and LaserHeight. Their values are
     * English, unlike the Italian values in the camera block above.
     */
    public static final String INI_KEY_GPSMEASTRI_LASERHEIGHT = "LaserHeight";
    
    //-------------GPSPICKRIF -----------------
    public static final String INI_KEY_GPSPICKRIF_CALC = "Calc";
    /**
     * Rif and Calc on the line above are the two keys under the GpsPickRif banner, and Calc is the
     * same text as INI_KEY_TOLLD_CALC.
     */
    public static final String INI_KEY_GPSPICKRIF_RIF = "Rif";
    
    //------------------Update APP---------------------
    public static final String INI_KEY_UPDATE_VER = "UpdateApkVerCode";
    
    //---------------MSG Messagi NEW VERS-------------
    public static final String INI_KEY_MSG_NEW_VERS_NU_TIME = "NuTimeShown";
    
    //---------------Pick view bubble-------------
    public static final String INI_KEY_VIEWBUBBLE_VISIBLE = "Visible";
    
    //---------------Layer del Main Grid-------------
    public static final String INI_KEY_MAIN_GRID_MAIN = "GridMain";
    
    //---------------Speech Activated-------------
    public static final String INI_KEY_SPEECH_ACTIVATED = "Activated";
    
    /**
     * The dots and capital letters in Ord.Alfab.Combo are characters of the key itself. The only
     * constant after this one is the ImageEth section name at the end of the class.
     */
    public static final String INI_KEY_OPZG_ALPHAORDERCMB = "Ord.Alfab.Combo";

    //----------------------- FINE costanti nomi variabili sezioni files Ini -----------------

//----------------------------nomi sezioni di ImageEth--------------------------------    
    public static final String INI_SECT_IMAGEETH = "ImageEth";
  
}
