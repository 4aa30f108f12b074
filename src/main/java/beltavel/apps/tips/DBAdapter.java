/*
 * Wraps one SQLite file, tips.db, and all the reads and writes the app makes to it. The nested
 * DatabaseHelper builds sixteen tables on a fresh install and migrates older schemas one version
 * step at a time. The outer class adds insert, delete, query and update methods, each on one table
 * or a join of two. Every data method uses the db field, which only open() fills, so callers must
 * call open() first and close() when done. Most query methods move the returned Cursor to its
 * first row before returning it, and the caller owns and closes that cursor.
 */
package beltavel.apps.tips;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Holds the helper and the open database handle. The public constants name columns in SQL built
 * here, and callers use the same names to read cursor columns. Several constants share one string,
 * such as every _id key, KEY_MULT with KEY_MULTP, and KEY_UNI with KEY_UNIDAD, so any of them
 * names that column.
 */
public class DBAdapter {
	
	 /**
	  * Column of salesrtips that holds a line description; insertItemsaler writes it and the sales
	  * reports select it.
	  */
	 public static final String KEY_DESC = "desc";
	 /**
	  * Columns of corteztips, written by insertItemcortez and filtered on datiz by
	  * getAllCortezxDate.
	  */
	 public static final String KEY_STOREZ = "storez";
	 public static final String KEY_DATIZ = "datiz";
	 public static final String KEY_CANCTR = "canctr";
	 public static final String KEY_CANTOT = "cantot";
	 public static final String KEY_VTACTR = "vtactr";
	 public static final String KEY_VTATOT = "vtatot";
	 /**
	  * These cltstips columns are declared apart from the CLIENTES block below, but
	  * DATABASE_CREATECLTS, insertItemclts, updateItemclts and the cltstips queries all list them.
	  */
	 public static final String KEY_COLONIAC = "colonia";
	 public static final String KEY_NUM_EXTC = "num_ext";
	 public static final String KEY_NUM_INTC = "num_int";
	 public static final String KEY_COLONIAEMBC = "coloniaemb";
	 public static final String KEY_NUM_EXTEMBC = "num_extemb";
	 public static final String KEY_NUM_INTEMBC = "num_intemb";
	 /**
	  * Stored in cltstips as text and round-tripped by insert, update and the row queries; no
	  * filter here uses it.
	  */
	 public static final String KEY_CODALTC = "codaltc";

	 /**
	  * Line columns of salesrtips. KEY_MULT also names the mult column of codaltips and promos,
	  * because those tables use the same column name.
	  */
	 public static final String KEY_CODSOL = "codsol";
	 public static final String KEY_MULT = "mult";
	 public static final String KEY_QTY = "qty";
	 public static final String KEY_AMT = "amt";

	 /**
	  * Columns of promos that getPromoxcod tests. act, xqty, xvig and xmult hold the text 'True'
	  * or 'False', because the SQL there compares them with those literals.
	  */
	 public static final String KEY_ACT = "act";
	 public static final String KEY_GPO = "gpo";
	 public static final String KEY_XQTY = "xqty";
	 public static final String KEY_NOREG = "noreg";
	 public static final String KEY_MSG = "msg";
	 /**
	  * Header columns of salesrtips. Each ticket can span several rows, one per product line,
	  * which is why the reports group by ticket or by codigopsr.
	  */
	 public static final String KEY_TICKET = "ticket";
	 public static final String KEY_UNIT = "unit";
	 public static final String KEY_REF = "ref";
	 public static final String KEY_STORE = "store";
	 public static final String KEY_POSNO = "posno";
	 public static final String KEY_CUST = "cust";
	 public static final String KEY_DATI = "dati";
	 public static final String KEY_CODIGOPSR = "codigopsr";
	 /**
	  * Holds a small integer. The getsalesxpaym0 to getsalesxpaym5 methods each total amt for one
	  * value from 0 to 5.
	  */
	 public static final String KEY_PAYM = "paym";
	 /**
	  * Range of the promotion (desde, hasta) and its validity window (date1, date2); getPromoxcod
	  * reads only date1, date2, noreg, mult, msg and code among these.
	  */
	 public static final String KEY_DESDE = "desde";
	 public static final String KEY_HASTA = "hasta";
	 public static final String KEY_XVIG = "xvig";
	 public static final String KEY_XMULT = "xmult";
	 public static final String KEY_DATE1 = "date1";
	 public static final String KEY_DATE2 = "date2";
	 public static final String KEY_CODE = "code";    
	 /**
	  * Number that insertItempromos stores in promos; it is declared not null there.
	  */
	 public static final String KEY_IDSAN = "idsan";
	 public static final String KEY_ZNO = "zno";
	 /**
	  * Both keys name the _id column of corteztips and salesrtips; SQL here treats them the same
	  * as KEY_ROWID.
	  */
	 public static final String KEY_ROWIDCZ = "_id";
	 public static final String KEY_ROWIDSR = "_id";
	 /**
	  * The salesrtips column is named multsr, unlike the mult column of the other tables, so line
	  * queries must use this key and not KEY_MULT.
	  */
	 public static final String KEY_MULTSSR = "multsr";
	 /**
	  * Amount paid on a salesrtips row, stored as a Double beside amt.
	  */
	 public static final String KEY_PAGADO = "pagado";
     // Database fields CLIENTES
     public static final String KEY_ROWIDC = "_id";
     /**
      * Held as text in cltstips. The renumbering methods and the joins on custso, cust and
      * sannumber all match against this column.
      */
     public static final String KEY_NUMEROC = "numero"; 
     public static final String KEY_NOMBREC = "nombre";
     public static final String KEY_DIRECCIONC = "direccion";
     public static final String KEY_CIUDADC = "ciudad";
     public static final String KEY_ESTADOC = "estado";
     public static final String KEY_CODIGOPOSTALC = "codigopostal";
     public static final String KEY_RFCC = "rfc";
     public static final String KEY_TELEFONOC = "telefono";
     public static final String KEY_CONTACTO1C = "contacto1";
     /**
      * Stored as text, like lim_cred, so callers must parse it before doing any arithmetic on it.
      */
     public static final String KEY_SALDOC = "saldo";
     public static final String KEY_DICC = "dic";    
     public static final String KEY_EMAILC = "email";
     public static final String KEY_CURPC = "curp";
     public static final String KEY_EMBARCARAC = "embarcara";
     public static final String KEY_DIRECCIONEC = "direccione";
     public static final String KEY_CIUDADEC = "ciudade";
     public static final String KEY_ESTADOEC = "estadoe";
     public static final String KEY_CPEC = "cpe";
     public static final String KEY_VIAEC = "viae";
     /**
      * Free-form text column of cltstips; this class only stores and returns it.
      */
     public static final String KEY_PARAMSC = "params";
     public static final String KEY_LIM_CREDC = "lim_cred";
     /**
      * Double columns that cltstips gained in schema version 9. insertItemclts and updateItemclts
      * do not set them, so rows written through those methods leave them null.
      */
     public static final String KEY_LATITUD = "latitud";
     public static final String KEY_LONGITUD = "longitud";
     // Database fields REFERENCIAS    
     public static final String KEY_ROWIDCA = "_id";
     /**
      * codaltips joins mnlustips on this column in getAltCodes, and both tables declare it text
      * not null.
      */
     public static final String KEY_CODIGO = "codigo";
     public static final String KEY_MULTP = "mult";
     /**
      * Alternate code that getItemcodalt matches exactly after stripping the scanned string.
      */
     public static final String KEY_CODALT = "codalt";
     public static final String KEY_UNIDAD = "unidad";
     //Database fields PROVEEDORES    
     public static final String KEY_ROWIDP = "_id";
     /**
      * Held as text in prvstips; getVendorName compares it to an int, and getItemprvsno matches it
      * with LIKE.
      */
     public static final String KEY_NUMEROP = "numero"; 
     public static final String KEY_NOMBREP = "nombre";
     public static final String KEY_DIRECCIONP = "direccion";
     public static final String KEY_CIUDADP = "ciudad";
     public static final String KEY_ESTADOP = "estado";
     public static final String KEY_CODIGOPOSTALP = "codigopostal";
     public static final String KEY_RFCP = "rfc";
     public static final String KEY_TELEFONOP = "telefono";
     public static final String KEY_CONTACTO1P = "contacto1";
     public static final String KEY_SALDOP = "saldo";
     public static final String KEY_DICP = "dic";
     public static final String KEY_EMAILP = "email";
     public static final String KEY_CURPP = "curp";         
     /**
      * The prvstips column is named codaltp, which is not the codaltc used in cltstips.
      */
     public static final String KEY_CODALTP = "codaltp";         
     // Database fields LISTA PRECIOS        
     public static final String KEY_ROWID = "_id";
     public static final String KEY_ROWIDMNLUS = "_id";
     public static final String KEY_CODIGOP = "codigo";
     public static final String KEY_DESCRIPCION = "descripcion";
     /**
      * Five price columns. upditemmnluspricex picks one by building "p" plus a digit, and
      * getsalesxcode can use one by name to value the quantities sold.
      */
     public static final String KEY_P1 = "p1";
     public static final String KEY_P2 = "p2";
     public static final String KEY_P3 = "p3";
     public static final String KEY_P4 = "p4";
     public static final String KEY_P5 = "p5";
     public static final String KEY_R1 = "r1";
     public static final String KEY_R2 = "r2";
     public static final String KEY_R3 = "r3";
     public static final String KEY_R4 = "r4";
     public static final String KEY_R5 = "r5";
     public static final String KEY_MR = "mr";
     public static final String KEY_UC1 = "uc1";
     public static final String KEY_UC2 = "uc2";
     public static final String KEY_UC3 = "uc3";
     public static final String KEY_F1 = "f1";
     public static final String KEY_F2 = "f2";
     public static final String KEY_F3 = "f3";
     /**
      * Quantity columns of mnlustips. invruta and invrutaini are set together by
      * updateinvrutaandini and zeroed by setinvtozero and setinvinitozero, and updatecopyact2ini
      * copies invruta into invrutaini.
      */
     public static final String KEY_INVTIPS = "invtips";
     public static final String KEY_INVRUTA = "invruta";
     public static final String KEY_INVRUTAINI = "invrutaini";
     /**
      * depto, tv, tc and basts came in with the version 2 schema and are set only by
      * insertItemmnlus. updateItemmnlus1 and the row queries leave them out.
      */
     public static final String KEY_DEPTO = "depto";
     public static final String KEY_TV = "tv";
     public static final String KEY_TC = "tc";
     public static final String KEY_BASTS = "basts";
     public static final String KEY_PROV1 = "prov1";
     public static final String KEY_PROV2 = "prov2";
     public static final String KEY_PROV3 = "prov3";
     /**
      * Same column name as KEY_UNIDAD; mnlustips uses it through this constant and codaltips
      * through the other.
      */
     public static final String KEY_UNI = "unidad";
     public static final String KEY_LOC = "loc";
     /**
      * Links a mnlustips product to the gpo of promos rows in getPromoxcod.
      */
     public static final String KEY_GPOPROMO = "gpopromo";
     // Database fields RELOAD    	 
     public static final String KEY_ROWIDRL = "_id";
     /**
      * Columns of rloadtips, all written by insertItemrload and read back by getAllItemsrload.
      */
     public static final String KEY_RLCODSOL = "rlcodsol";
     public static final String KEY_RLCODE = "rlcode";
     public static final String KEY_RLCANT = "rlcant";
     public static final String KEY_RLMULT = "rlmult";
     public static final String KEY_RLDESC = "rldesc";

     // Database fields TRANSACTIONS     
     public static final String KEY_TRANID = "_id";
     /**
      * Working line table transtips. settransacnotes, updatetransxsaledisc and the updates by id
      * change its rows in place.
      */
     public static final String KEY_TCODSOL = "codsol";
     public static final String KEY_TCANTIDAD = "cantidad";
     public static final String KEY_TPRECIOU = "preciou";
     public static final String KEY_TDESCRIPCION = "descripcion";
     public static final String KEY_TEXTPRICE = "extprice";
     public static final String KEY_TMULT = "mult";
     public static final String KEY_TFACTAX = "factax";
     public static final String KEY_TCODIGO = "codigo";
     /**
      * Integer column of transtips that insertItemtrans writes.
      */
     public static final String KEY_TCUSTNO = "tcustno";
     public static final String KEY_NOTE1 = "note1";
     public static final String KEY_NOTE2 = "note2";
     public static final String KEY_NOTE3 = "note3";

     // Database fields ORDERS     
     public static final String KEY_PROWID = "_id";
     /**
      * Columns of postips. localno groups the lines of one order, and the per-order reads, updates
      * and deletes all key on it.
      */
     public static final String KEY_PCODSOL = "codsol";
     public static final String KEY_PCANTIDAD = "cantidad";
     public static final String KEY_PPRECIOU = "preciou";
     public static final String KEY_PDESCRIPCION = "descripcion";
     public static final String KEY_PEXTPRICE = "extprice";
     public static final String KEY_PMULT = "mult";
     public static final String KEY_PFACTAX = "factax";
     public static final String KEY_PCODIGO = "codigo";
     /**
      * Set together with postatus by updatepos1. The date queries separate postatus 0 from
      * postatus 1 rows.
      */
     public static final String KEY_PONO = "pono";
     public static final String KEY_POSTATUS = "postatus";
     public static final String KEY_PCUSTNO = "pcustno";
     public static final String KEY_LOCALNO = "localno";
     /**
      * Text timestamp that the order queries pass through SQLite datetime(), so it must be in a
      * form datetime() can read or those rows drop out of every date range.
      */
     public static final String KEY_FECHA = "fecha";
     public static final String KEY_NOTA1 = "nota1";
     public static final String KEY_NOTA2 = "nota2";
     public static final String KEY_NOTA3 = "nota3";

     // Database fields INVENTORY COUNT     
     public static final String PIC_ROWID = "_id";
     public static final String PIC_CODIGO = "codigo";
     public static final String PIC_DESCRIPCION = "descripcion";
     public static final String PIC_CANTIDAD = "cantidad";
     public static final String PIC_ALMACEN = "almacen";

     // Database fields STORE TRANSFER   
     public static final String TRA_ROWID = "_id";
     public static final String TRA_CONSEC = "consec";
     public static final String TRA_CODIGO = "codigo";
     public static final String TRA_CODIGOSOL = "codigosol";
     public static final String TRA_DESCRIPCION = "descripcion";
     public static final String TRA_CANTIDAD = "cantidad";
     public static final String TRA_MULTI = "multi";

     // Database fields SALES AND ORDERS FROM SAN
     public static final String KEY_ROWIDSO     = "_id";
     public static final String KEY_DOCNOSO     = "docnoso";
     public static final String KEY_CUSTSO      = "custso";
     public static final String KEY_DATISO      = "datiso";
     public static final String KEY_CODIGOPSRSO = "codigopsrso";
     public static final String KEY_CODSOLSO    = "codsolso";
     public static final String KEY_MULTSRSO    = "multsrso";
     public static final String KEY_QTYSO       = "qtyso";
     public static final String KEY_AMTSO       = "amtso";
     public static final String KEY_DESCSO      = "descso";
     public static final String KEY_UNITSO      = "unitso";
     public static final String KEY_REFSO       = "refso";
     public static final String KEY_NOTE1SO     = "note1so";
     public static final String KEY_NOTE2SO     = "note2so";
     public static final String KEY_NOTE3SO     = "note3so";
     public static final String KEY_STATUSSO    = "statusso";
     /**
      * Kept as text; no query here filters on it.
      */
     public static final String KEY_FECHAENTSO  = "fechaentso";
     public static final String KEY_TAX1SO      = "tax1so";
     public static final String KEY_TAX2SO      = "tax2so";
     public static final String KEY_TAX3SO      = "tax3so";
     public static final String KEY_TAX4SO      = "tax4so";
     public static final String KEY_TAX5SO      = "tax5so";
     public static final String KEY_TAX6SO      = "tax6so";
     public static final String KEY_TAX7SO      = "tax7so";
     public static final String KEY_TAX8SO      = "tax8so";
     public static final String KEY_TAX9SO      = "tax9so";
     public static final String KEY_SALESMSO    = "salesmso";

     //***** VISITED CUSTOMER
     public static final String KEY_VCROWID    = "_id";
     public static final String KEY_VCCUSTID   = "cid";
     public static final String KEY_VCSANNUMBER = "sannumber";
     public static final String KEY_VCDATETIM  = "datetim";
     public static final String KEY_VCREMARK   = "remark";

     // Database fields SANDOCUMENTS     
     public static final String KEY_DGROWID = "_id";
     public static final String KEY_DGDOCNO = "docno";
     public static final String KEY_DGCUST = "cust";
     public static final String KEY_DGDATE = "datedg";
     public static final String KEY_DGCODSOL = "codsol";
     public static final String KEY_DGCANTIDAD = "cantidad";
     public static final String KEY_DGPRECIOU = "preciou";
     public static final String KEY_DGDESCRIPCION = "descripcion";
     public static final String KEY_DGEXTPRICE = "extprice";
     public static final String KEY_DGMULT = "mult";
     public static final String KEY_DGCODIGO = "codigo";
     public static final String KEY_TAX1 = "tax1";
     public static final String KEY_TAX2 = "tax2";
     public static final String KEY_TAX3 = "tax3";
     public static final String KEY_TAX4 = "tax4";
     public static final String KEY_TAX5 = "tax5";
     public static final String KEY_TAX6 = "tax6";
     public static final String KEY_TAX7 = "tax7";
     public static final String KEY_TAX8 = "tax8";
     public static final String KEY_TAX9 = "tax9";
     public static final String KEY_LOCDG = "loc";
     public static final String KEY_UNIDG = "unidad";
     public static final String KEY_UVTADG = "uvta";
     public static final String KEY_TAXSTS1DG = "tsts1";
     public static final String KEY_TAXSTS2DG = "tsts2";
     public static final String KEY_TAXSTS3DG = "tsts3";
     public static final String KEY_TAXSTS4DG = "tsts4";
     public static final String KEY_TAXSTS5DG = "tsts5";
     public static final String KEY_TAXSTS6DG = "tsts6";
     public static final String KEY_TAXSTS7DG = "tsts7";
     public static final String KEY_TAXSTS8DG = "tsts8";
     public static final String KEY_TAXSTS9DG = "tsts9";
     /**
      * Integer flag columns of sandg that insertItemDocsSan writes; updatedocgral1 rewrites
      * editsts, and getAllSanDocWithEdsts0 selects rows where it is 0.
      */
     public static final String KEY_BANIMPDG  = "banimps";
     public static final String KEY_EDSTSDG  = "editsts";

     /**
      * Log tag for the warning onUpgrade writes.
      */
     private static final String TAG = "DBAdapter";
    
    /**
     * Table names. The CREATE strings below spell most of these names out, so renaming a table
     * means changing both the constant and its CREATE text.
     */
    private static final String DATABASE_TABLEMNLUS = "mnlustips";
    private static final String DATABASE_TABLECODALTS = "codaltips";
    private static final String DATABASE_TABLECLTS = "cltstips";
    private static final String DATABASE_TABLEPRVS = "prvstips";
    private static final String DATABASE_TABLESR = "salesrtips";
    private static final String DATABASE_CORTEZ  = "corteztips";
    private static final String DATABASE_RLOADT  = "rloadtips";
    private static final String DATABASE_TRANSACC  = "transtips";
    private static final String DATABASE_PORDERS   = "postips";
    private static final String DATABASE_PICOUNT   = "picount";
    private static final String DATABASE_STORETRANSFER = "storetransfer";
    private static final String DATABASE_AUDITRS = "auditrs";
    private static final String DATABASE_SANORDERSFRS = "sanordersfrs";
    private static final String DATABASE_VISITEDCUST = "visitedcust";
    private static final String DATABASE_SANDG   = "sandg";
    private static final String DATABASE_PROMOS  = "promos";



    /**
     * Schema of postips. Column names here are literal text and must stay equal to the KEY_P…
     * constants that insertItempos and the queries use.
     */
    private static final String DATABASE_CREATEPOS =
       "create table postips (" +
	"_id integer primary key autoincrement, " +
        "codsol text, " +
        "cantidad Double, " +
        "preciou Double, " +
        "descripcion text, " +
        "mult Double, " +
        "extprice Double, " +
        "codigo text, " +	
        "factax Double, " +
        "pono integer, " +
	"postatus integer, "+
	"pcustno integer, "+
	"localno integer, "+
	"fecha text, "+
	"nota1 text, "+
	"nota2 text, "+
	"nota3 text);";
    
    /**
     * Schema of transtips, with the column names spelled out to match the KEY_T… and KEY_NOTE
     * constants.
     */
    private static final String DATABASE_CREATETRANSACC =
            "create table transtips (" +
             "_id integer primary key autoincrement, "+
        	 "codsol text, " +
             "cantidad Double, " +
             "preciou Double, " +
             "descripcion text, " +
             "mult Double, " +
             "extprice Double, " +
             "codigo text, " +	
             "factax Double, " +
             "tcustno integer, " +
             "note1 text, " +
             "note2 text, " +
             "note3 text);";

    /**
     * Schema of rloadtips; it declares no not-null constraints, so insertItemrload accepts nulls
     * in every field.
     */
    private static final String DATABASE_CREATERLOADT =
    		"create table rloadtips (" +
             "_id integer primary key autoincrement, " +
             "rlcodsol text, "+
             "rlcode text , " +
             "rlcant Double, " +
             "rlmult Double, " +
             "rldesc text);";
    
    /**
     * Schema of sanordersfrs. onCreate runs it on a fresh install, and onUpgrade runs it when
     * upgrading from version 1.
     */
    private static final String DATABASE_CREATESANORDERSFRS =
            "create table sanordersfrs (" +
             "_id integer primary key autoincrement, " +
             "docnoso integer, " +
             "custso integer, " +
             "datiso text, " +
             "codigopsrso text, " +
             "codsolso text, " +
             "multsrso Double, " +
             "qtyso Double, " +
             "amtso Double, " +
             "descso text, " +
             "unitso text, " +
             "refso text, " +
             "note1so text, " +
             "note2so text, " +
             "note3so text, " +
             "statusso integer, " +
             "fechaentso text, " +
             "tax1so Double, " +
             "tax2so Double, " +
             "tax3so Double, " +
             "tax4so Double, " +
             "tax5so Double, " +
             "tax6so Double, " +
             "tax7so Double, " +
             "tax8so Double, " +
             "tax9so Double, " +
             "salesmso integer);";

    /**
     * Schema of sandg. It already includes editsts, which is why onUpgrade adds that column only
     * to a table built at version 6.
     */
    private static final String DATABASE_CREATESANDG =
            "create table sandg (" +
            		"_id integer primary key autoincrement, " +
                    "docno text, " +
                    "cust text, " +
                    "datedg text, " +
                    "codsol text, " +
                    "cantidad Double, " +
                    "preciou Double, " +
                    "descripcion text, " +
                    "mult Double, " +
                    "extprice Double, " +
                    "codigo text, " +	
                    "tax1 Double, " +
                    "tax2 Double, " +
                    "tax3 Double, " +
                    "tax4 Double, " +
                    "tax5 Double, " +
                    "tax6 Double, " +
                    "tax7 Double, " +
                    "tax8 Double, " +
                    "tax9 Double, " +
                    "loc text, " +
                    "unidad text, " +
                    "uvta text, " +
                    "tsts1 integer, " +
                    "tsts2 integer, " +
                    "tsts3 integer, " +
                    "tsts4 integer, " +
                    "tsts5 integer, " +
                    "tsts6 integer, " +
                    "tsts7 integer, " +
                    "tsts8 integer, " +
                    "tsts9 integer, " +
                    "banimps integer, " +
                    "editsts integer);";

    /**
     * Schema of promos. idsan and gpo are not null, so insertItempromos always supplies them as
     * ints.
     */
    private static final String DATABASE_CREATEPROMOS =
            "create table promos (" +
            		"_id integer primary key autoincrement, " +
                    "idsan int not null, " +
                    "gpo int not null, " +
                    "act text, " +
                    "xqty text, " +
                    "msg text, " +
                    "noreg int," +
                    "desde Double, " +
                    "hasta Double, " +
                    "xvig text, " +
                    "date1 text, " +
                    "date2 text," +
                    "xmult text, " +	
                    "mult Double, " +
                    "code text);";

    
    /**
     * Schema of picount; codigo is not null.
     */
    private static final String DATABASE_CREATEPICOUNT = 
    		"create table picount (_id integer primary key autoincrement, " + 
                    "codigo text not null, descripcion text, cantidad Double, almacen integer);";
  
    /**
     * Schema of storetransfer, where codigo is the only not-null column.
     */
    private static final String DATABASE_CREATESTORETRANSFER =
    		"create table storetransfer (" +
             "_id integer primary key autoincrement, " +
             "consec integer, "+
             "codigo text not null, " +
             "codigosol text, " +
             "descripcion text, " +
             "cantidad Double, " +
             "multi Double);";

    /**
     * Schema of auditrs. Its ticketno, date, content and type columns have no constants, so
     * insertItemauditrs and getaudittxrdate name them as literals.
     */
    private static final String DATABASE_CREATEAUDITRS = 
    		"create table auditrs (_id integer primary key autoincrement, " + 
                    "posno text, ticketno integer, date text, content text, type integer);";
   
    /**
     * Schema of visitedcust; both cid and sannumber are required.
     */
    private static final String DATABASE_CREATEVISITEDCUST = 
    		"create table visitedcust (_id integer primary key autoincrement, " + 
                    "cid int not null, sannumber int not null, datetim text, remark text);";
    
        
    /**
     * Schema of corteztips, with column names matching the KEY_ZNO to KEY_VTATOT constants.
     */
    private static final String DATABASE_CREATECORTEZ =
    	"create table corteztips (" +
                "_id integer primary key autoincrement, " +
                "zno integer, "+
            	"storez text , "+
            	"datiz text, "+
            	"canctr integer, "+
            	"cantot Double, "+
            	"vtactr integer, "+
                "vtatot Double);";
    
    /**
     * Schema of salesrtips; amounts are Double and payment type paym is an integer.
     */
    private static final String DATABASE_CREATESALER =
	    	"create table salesrtips (" +
	                "_id integer primary key autoincrement, " +
	                "ticket integer, "+
	            	"store text , "+
	            	"posno integer, "+
	            	"cust text, "+
	            	"dati text, "+
                    "codigopsr text, "+
                    "codsol text, "+
                    "multsr Double, "+
                    "qty Double, "+
                    "amt Double, "+
                    "desc text, " +
                    "unit text," +
                    "pagado Double, " +
                    "ref integer, " +
                    "paym integer);";
    
    /**
     * Schema of mnlustips, built from the KEY_ constants so names cannot drift. codigo and
     * descripcion are not null.
     */
    private static final String DATABASE_CREATEMNLUS =
    	"create table " + DATABASE_TABLEMNLUS + " (" +
                KEY_ROWIDMNLUS + " integer primary key autoincrement, "+
                KEY_CODIGO + " text not null, "+
                KEY_DESCRIPCION + " text not null, "+
                KEY_P1 + " Double, "+
                KEY_P2 + " Double, "+
                KEY_P3 + " Double, "+
                KEY_P4 + " Double, "+
                KEY_P5 + " Double, "+
                KEY_R1 + " Double, "+
                KEY_R2 + " Double, "+
                KEY_R3 + " Double, "+
                KEY_R4 + " Double, "+
                KEY_R5 + " Double, " + 
                KEY_MR + " Double, "+
    	        KEY_UC1 + " Double, "+
    	        KEY_UC2 + " Double, "+
    	        KEY_UC3 + " Double, "+
    	        KEY_F1 + " text, "+
    	        KEY_F2 + " text, "+
    	        KEY_F3 + " text, "+
                KEY_INVTIPS + " Double, "+
                KEY_UNI + " text, "+
             	KEY_INVRUTA + " Double, "+
             	KEY_INVRUTAINI + " Double, "+
             	KEY_DEPTO + " integer, "+
             	KEY_TV + " integer, "+
             	KEY_TC + " integer, "+
             	KEY_BASTS + " integer, "+
             	KEY_PROV1 + " int, "+
             	KEY_PROV2 + " int, "+
             	KEY_PROV3 + " int, "+
             	KEY_LOC + " text, "+
             	KEY_GPOPROMO  + " int)";
    
    /**
     * Schema of codaltips. Both codes are required, and mult is what getAltCodes orders by.
     */
    private static final String DATABASE_CREATECODALTS =
        	"create table " + DATABASE_TABLECODALTS + " (" +
            	KEY_ROWIDCA + " integer primary key autoincrement, "+
                KEY_CODALT + " text not null, "+
                KEY_CODIGO + " text not null, "+
            	KEY_MULTP + " Double, "+
                	KEY_UNIDAD + " text);";


    /**
     * Schema of cltstips. numero and nombre are required, and every other field is text except
     * latitud and longitud.
     */
    private static final String DATABASE_CREATECLTS =
        	"create table " + DATABASE_TABLECLTS + "(" +
        		KEY_ROWIDC + " integer primary key autoincrement, "+
                KEY_NUMEROC + " text not null, "+
                KEY_NOMBREC + " text not null, "+
                KEY_DIRECCIONC + " text, "+
                KEY_CIUDADC + " text, "+
            	KEY_ESTADOC + " text, "+   
            	KEY_CODIGOPOSTALC + " text, "+   
            	KEY_RFCC + " text,"+
            	KEY_TELEFONOC + " text, "+   
            	KEY_CONTACTO1C + " text, "+   
            	KEY_SALDOC + " text , "+   
            	KEY_DICC + " text, "+   
                KEY_EMAILC + " text,"+   
                KEY_CURPC + " text, "+
                KEY_EMBARCARAC + " text, "+	
                KEY_DIRECCIONEC + " text, "+	
                KEY_CIUDADEC + " text, "+	
            	KEY_ESTADOEC + " text,"+   
            	KEY_CPEC + " text, "+   
            	KEY_VIAEC + " text, "+   
            	KEY_PARAMSC + " text, "+
	            KEY_LIM_CREDC + " text, "+
	            KEY_CODALTC + " text," + 
	            KEY_COLONIAC + " text, " +
	            KEY_NUM_EXTC + " text, " +
	            KEY_NUM_INTC + " text, " +
	            KEY_COLONIAEMBC + " text, " +
	            KEY_NUM_EXTEMBC + " text," +
	            KEY_NUM_INTEMBC + " text, " +
	            KEY_LATITUD + " Double, " +
	            KEY_LONGITUD + " Double);";
    
    /**
     * Schema of prvstips; numero and nombre are required.
     */
    private static final String DATABASE_CREATEPRVS =
        	"create table " + DATABASE_TABLEPRVS + " (" +
        		KEY_ROWIDP + " integer primary key autoincrement, "+
                KEY_NUMEROP + " text not null, "+
                KEY_NOMBREP + " text not null, "+
                KEY_DIRECCIONP + " text, "+
                KEY_CIUDADP + " text, "+
            	KEY_ESTADOP + " text, "+   
            	KEY_CODIGOPOSTALP + " text,"+   
            	KEY_RFCP + " text, "+   
            	KEY_TELEFONOP + " text, "+   
            	KEY_CONTACTO1P + " text, "+   
            	KEY_SALDOP + " text, "+   
            	KEY_DICP + " text,"+   
	            KEY_EMAILP + " text, "+
	            KEY_CURPP + " text, "+
	            KEY_CODALTP + " text"+
             ");";
    
    /**
     * File name passed to SQLiteOpenHelper, which keeps it in the app's database directory.
     */
    private static final String DATABASE_NAME = "tips.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A higher value runs
     * onUpgrade, so a schema change needs both a bump here and a matching case there.
     */
    private static final int DATABASE_VERSION = 9;
    
    /**
     * Context used only to build the helper.
     */
    private final Context context; 
    
    /**
     * Owns the file connection; close() goes through it.
     */
    private DatabaseHelper DBHelper;
    /**
     * Null until open() runs. Every data method dereferences it, so each one fails if open() was
     * not called first.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the helper, so no file is opened or created until open() is called.
     */
    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    /**
     * Creates the schema on first use and upgrades it in place, passing the fixed name and
     * DATABASE_VERSION to SQLiteOpenHelper.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the file does not exist yet. It creates all sixteen tables, so a table
         * added here must also get a CREATE step in onUpgrade for existing installs.
         */
        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            db.execSQL(DATABASE_CREATEMNLUS);
            db.execSQL(DATABASE_CREATECODALTS);
            db.execSQL(DATABASE_CREATECLTS);
            db.execSQL(DATABASE_CREATEPRVS);
            db.execSQL(DATABASE_CREATESALER);
            db.execSQL(DATABASE_CREATECORTEZ);
            db.execSQL(DATABASE_CREATERLOADT);
            db.execSQL(DATABASE_CREATETRANSACC);
            db.execSQL(DATABASE_CREATEPOS);
            db.execSQL(DATABASE_CREATEAUDITRS);
            db.execSQL(DATABASE_CREATEPICOUNT);
            db.execSQL(DATABASE_CREATESTORETRANSFER);
            db.execSQL(DATABASE_CREATESANORDERSFRS);
            db.execSQL(DATABASE_CREATESANDG);
            db.execSQL(DATABASE_CREATEPROMOS);
            db.execSQL(DATABASE_CREATEVISITEDCUST);
        }

        /**
         * Runs inside the helper's upgrade transaction whenever the stored version is lower than
         * DATABASE_VERSION. No case drops a table, so existing rows survive the migration.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion 
                    + " to "
                    + newVersion + ", which will maintain all old data");
            // each case falls through so every later migration step is applied too; the sandg
            // that case 5 makes already holds editsts, so case 6 adds it only to a version 6 table
            switch (oldVersion) {
				// Version 1 needs the five new mnlustips columns and the sanordersfrs table.
				case 1:
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN invrutaini Double");
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN depto integer");
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN tv integer");
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN tc integer");
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN basts integer");
					 // Fills the new columns of existing rows: the starting quantity copies the
					 // current invruta, and the flags get fixed defaults.
					 db.execSQL("update mnlustips set invrutaini=invruta, depto=1, tv=1, tc=1, basts=0");
					 db.execSQL(DATABASE_CREATESANORDERSFRS);
		        // Version 2 lacks the paym column that the getsalesxpaym queries filter on.
		        case 2:	 
					 db.execSQL("ALTER TABLE salesrtips ADD COLUMN paym INTEGER");
		        // These ALTERs add _id as a plain integer column, not as a primary key, so rows
		        // upgraded this way keep whatever value the column gets from ALTER.
		        case 3:	 
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN _id integer");
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN prov1 integer");
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN prov2 integer");
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN prov3 integer");
		        // Adds loc, which getAllSanDocOrdxLoc does not use but the mnlustips insert,
		        // update and queries do.
		        case 4:	 
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN loc text");
		        // Creates sandg with its full column list, editsts included.
		        case 5:	 
					 db.execSQL((DATABASE_CREATESANDG));
		        case 6:	 
					 if (oldVersion == 6)
						 db.execSQL("ALTER TABLE sandg ADD COLUMN editsts integer");
		        // Adds a plain integer _id to picount, as case 3 did for mnlustips.
		        case 7:	 
					 db.execSQL("ALTER TABLE picount ADD COLUMN _id integer");
		        // The version 9 changes: customer coordinates, a promo group on products, and the
		        // promos and visitedcust tables.
		        case 8:	 
					 db.execSQL("ALTER TABLE cltstips ADD COLUMN latitud Double");
					 db.execSQL("ALTER TABLE cltstips ADD COLUMN longitud Double");
					 db.execSQL("ALTER TABLE mnlustips ADD COLUMN gpopromo integer");
					 db.execSQL((DATABASE_CREATEPROMOS));
					 db.execSQL((DATABASE_CREATEVISITEDCUST));
            }

        }
    }    
    
    //---opens the database---
    public DBAdapter open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // Closes the open database. A later open() on the same adapter gets a fresh handle from
        // the helper.
        DBHelper.close();
    }

    /**
     * Writes one mnlustips row from all 32 values and returns the new row id, or -1 when
     * SQLiteDatabase.insert fails, such as on a null codigo or descripcion. Callers get no
     * exception for that failure.
     */
    public long insertItemmnlus(String codigo, String descripcion, 
    		Double p1, Double p2, Double p3, Double p4, Double p5, 
    		Double r1, Double r2, Double r3, Double r4, Double r5, Double mr,
    		Double uc1, Double uc2, Double uc3, String f1, String f2, String f3,
    		Double invtips, String unidad,
    		Double invruta, Double invrutaini, int depto, int tv, int tc, int basts,
    		int prov1, int prov2, int prov3, String loc, int gpopromo) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CODIGO, codigo);
        initialValues.put(KEY_DESCRIPCION, descripcion);
        initialValues.put(KEY_P1, p1);
        initialValues.put(KEY_P2, p2);
        initialValues.put(KEY_P3, p3);
        initialValues.put(KEY_P4, p4);
        initialValues.put(KEY_P5, p5);
        initialValues.put(KEY_R1, r1);
        initialValues.put(KEY_R2, r2);
        initialValues.put(KEY_R3, r3);
        initialValues.put(KEY_R4, r4);
        initialValues.put(KEY_R5, r5);
        initialValues.put(KEY_MR, mr);
        initialValues.put(KEY_UC1, uc1);
        initialValues.put(KEY_UC2, uc2);
        initialValues.put(KEY_UC3, uc3);
        initialValues.put(KEY_F1, f1);
        initialValues.put(KEY_F2, f2);
        initialValues.put(KEY_F3, f3);
        initialValues.put(KEY_INVTIPS, invtips);
        initialValues.put(KEY_UNI, unidad);
        initialValues.put(KEY_INVRUTA, invruta);
        initialValues.put(KEY_INVRUTAINI, invrutaini);
        initialValues.put(KEY_DEPTO, depto);
        initialValues.put(KEY_TV, tv);
        initialValues.put(KEY_TC, tc);
        initialValues.put(KEY_BASTS, basts);
        initialValues.put(KEY_PROV1, prov1);
        initialValues.put(KEY_PROV2, prov2);
        initialValues.put(KEY_PROV3, prov3);
        initialValues.put(KEY_LOC, loc);
        initialValues.put(KEY_GPOPROMO, gpopromo);
        // No uniqueness is enforced on codigo, so inserting a code twice gives two rows.
        // updateItemmnlus1 would then change both, and getItemmnluscod2 would return the first.
        return db.insert(DATABASE_TABLEMNLUS, null, initialValues);
    }
    
    /**
     * Appends one line of a ticket to salesrtips and returns its row id, or -1 on failure. One
     * ticket with several lines takes one call per line, repeating the header values each time.
     */
    public long insertItemsaler(int ticket, String store, int posno, String cust, 
    		                    String dati, String codigopsr, String codsol, Double multsr,
    		                    Double qty, Double amt, String desc, String unit, Double pagado,
    		                    int ref, int paym) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TICKET, ticket);
        initialValues.put(KEY_STORE, store);
        initialValues.put(KEY_POSNO, posno);
        initialValues.put(KEY_CUST, cust);
        initialValues.put(KEY_DATI, dati);
        initialValues.put(KEY_CODIGOPSR, codigopsr);
        initialValues.put(KEY_CODSOL, codsol);
        initialValues.put(KEY_MULTSSR, multsr);
        initialValues.put(KEY_QTY, qty);
        initialValues.put(KEY_AMT, amt);
        initialValues.put(KEY_DESC, desc);
        initialValues.put(KEY_UNIT, unit);
        initialValues.put(KEY_PAGADO, pagado);
        initialValues.put(KEY_REF, ref);
        initialValues.put(KEY_PAYM, paym);
        return db.insert(DATABASE_TABLESR, null, initialValues);
    
    }

    /**
     * Adds one corteztips row holding the counters and totals passed in, and returns its id or -1.
     */
    public long insertItemcortez(int zno, String storez, String datiz, int canctr, 
    		                    Double cantot, int vtactr, Double vtatot) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ZNO, zno);
        initialValues.put(KEY_STOREZ, storez);
        initialValues.put(KEY_DATIZ, datiz);
        initialValues.put(KEY_CANCTR, canctr);
        initialValues.put(KEY_CANTOT, cantot);
        initialValues.put(KEY_VTACTR, vtactr);
        initialValues.put(KEY_VTATOT, vtatot);
        return db.insert(DATABASE_CORTEZ, null, initialValues);
    
    }
    
    /**
     * Adds one rloadtips row and returns its id, or -1.
     */
    public long insertItemrload(String rlcodsol, String rlcode, Double rlcant, 
    		                    Double rlmult, String rldesc) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_RLCODSOL, rlcodsol);
        initialValues.put(KEY_RLCODE, rlcode);
        initialValues.put(KEY_RLCANT, rlcant);
        initialValues.put(KEY_RLMULT, rlmult);
        initialValues.put(KEY_RLDESC, rldesc);
        return db.insert(DATABASE_RLOADT, null, initialValues);
    
    }

    /**
     * Adds an alternate code for a product; mult is stored under the shared "mult" name that
     * KEY_MULT and KEY_MULTP both hold.
     */
    public long insertItemcodalts(String codalt, String codigo, Double mult, String unidad) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_CODALT, codalt);
        initialValues.put(KEY_CODIGO, codigo);
        initialValues.put(KEY_MULT, mult);
        initialValues.put(KEY_UNIDAD, unidad);
        return db.insert(DATABASE_TABLECODALTS, null, initialValues);	
    }

    /**
     * Inserts a cltstips row from 28 strings and returns its id, or -1 if numero or nombre is
     * null. latitud and longitud are not set here.
     */
    public long insertItemclts(String numero, String nombre, String direccion, 
    		String ciudad, String estado, String codigopostal, String rfc, 
    		String telefono, String contacto1, String saldo, String dic, 
    		String email, String curp, String embarcara, String direccione, 
    		String ciudade, String estadoe, String cpe, String viae,
    		String params, String lim_cred, String codaltc, 
    		String colonia, String num_ext, String num_int, String coloniaemb,
    		String num_extemb, String num_intemb) 
    {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NUMEROC, numero);
        initialValues.put(KEY_NOMBREC, nombre);
        initialValues.put(KEY_DIRECCIONC, direccion);
        initialValues.put(KEY_CIUDADC, ciudad);
        initialValues.put(KEY_ESTADOC, estado);
        initialValues.put(KEY_CODIGOPOSTALC, codigopostal);
        initialValues.put(KEY_RFCC, rfc);
        initialValues.put(KEY_TELEFONOC, telefono);
        initialValues.put(KEY_CONTACTO1C, contacto1);
        initialValues.put(KEY_SALDOC, saldo);
        initialValues.put(KEY_DICC, dic);
        initialValues.put(KEY_EMAILC, email);
        initialValues.put(KEY_CURPC, curp);
        initialValues.put(KEY_EMBARCARAC, embarcara);
        initialValues.put(KEY_DIRECCIONEC, direccione);
        initialValues.put(KEY_CIUDADEC, ciudade);
        initialValues.put(KEY_ESTADOEC, estadoe);
        initialValues.put(KEY_CPEC, cpe);
        initialValues.put(KEY_VIAEC, viae);
        initialValues.put(KEY_PARAMSC, params);
        initialValues.put(KEY_LIM_CREDC, lim_cred);
        initialValues.put(KEY_CODALTC, codaltc);
        initialValues.put(KEY_COLONIAC, colonia);
        initialValues.put(KEY_NUM_EXTC, num_ext);
        initialValues.put(KEY_NUM_INTC, num_int);
        initialValues.put(KEY_COLONIAEMBC, coloniaemb);
        initialValues.put(KEY_NUM_EXTEMBC, num_extemb);
        initialValues.put(KEY_NUM_INTEMBC, num_intemb);
        return db.insert(DATABASE_TABLECLTS, null, initialValues);
    }    

    /**
     * Inserts a prvstips row and returns its id, or -1 if numero or nombre is null.
     */
    public long insertItemprvs(String numero, String nombre, String direccion, String ciudad, 
    		String estado, String codigopostal, String rfc, String telefono, 
    		String contacto1, String saldo, String dic, String email, String curp,
    		String codaltp) 
    {

        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NUMEROP, numero);
        initialValues.put(KEY_NOMBREP, nombre);
        initialValues.put(KEY_DIRECCIONP, direccion);
        initialValues.put(KEY_CIUDADP, ciudad);
        initialValues.put(KEY_ESTADOP, estado);
        initialValues.put(KEY_CODIGOPOSTALP, codigopostal);
        initialValues.put(KEY_RFCP, rfc);
        initialValues.put(KEY_TELEFONOP, telefono);
        initialValues.put(KEY_CONTACTO1P, contacto1);
        initialValues.put(KEY_SALDOP, saldo);
        initialValues.put(KEY_DICP, dic);
        initialValues.put(KEY_EMAILP, email);
        initialValues.put(KEY_CURPP, curp);
        initialValues.put(KEY_CODALTP, codaltp);
        return db.insert(DATABASE_TABLEPRVS, null, initialValues);
    }    
    
    /**
     * Adds one working line to transtips. mult is a primitive double, so callers cannot pass null
     * for it while every other numeric field allows null.
     */
    public long insertItemtrans(String codsol, Double cantidad, Double preciou,
            String descripcion, double mult, Double extprice,
            String codigo, Double factax, int tcustno, String note1, String note2, String note3) {
        
    	ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_TCODSOL, codsol);
        initialValues.put(KEY_TCANTIDAD, cantidad);
        initialValues.put(KEY_TPRECIOU, preciou);
        initialValues.put(KEY_TDESCRIPCION, descripcion);
        initialValues.put(KEY_TMULT, mult);
        initialValues.put(KEY_TEXTPRICE, extprice);
        initialValues.put(KEY_TCODIGO, codigo);
        initialValues.put(KEY_TFACTAX, factax);
        initialValues.put(KEY_TCUSTNO, tcustno);
        // put replaces the value already stored under the same key, so tcustno still holds the one
        // value.
        initialValues.put(KEY_TCUSTNO, tcustno);
        initialValues.put(KEY_TCUSTNO, tcustno);
        initialValues.put(KEY_TCUSTNO, tcustno);
        initialValues.put(KEY_NOTE1, note1);
        initialValues.put(KEY_NOTE2, note2);
        initialValues.put(KEY_NOTE3, note3); 

        return db.insert(DATABASE_TRANSACC, null, initialValues);
    }
  
    /**
     * Adds one line of an order to postips. All lines of one order share localno, which the
     * delete, update and grouping queries rely on.
     */
    public long insertItempos(String codsol, Double cantidad, Double preciou,
            String descripcion, double mult, Double extprice,
            String codigo, Double factax, int pono, int postatus, int pcustno, int localno, 
            String fecha, String nota1, String nota2, String nota3) 
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PCODSOL, codsol);
        initialValues.put(KEY_PCANTIDAD, cantidad);
        initialValues.put(KEY_PPRECIOU, preciou);
        initialValues.put(KEY_PDESCRIPCION, descripcion);
        initialValues.put(KEY_PMULT, mult);
        initialValues.put(KEY_PEXTPRICE, extprice);
        initialValues.put(KEY_PCODIGO, codigo);
        initialValues.put(KEY_PFACTAX, factax);   
        initialValues.put(KEY_PONO, pono);
        initialValues.put(KEY_POSTATUS, postatus);
        initialValues.put(KEY_PCUSTNO, pcustno);
        initialValues.put(KEY_LOCALNO, localno);
        initialValues.put(KEY_FECHA, fecha);
        initialValues.put(KEY_NOTA1, nota1);
        initialValues.put(KEY_NOTA2, nota2);
        initialValues.put(KEY_NOTA3, nota3); 
        return db.insert(DATABASE_PORDERS, null, initialValues);
    }

    /**
     * Adds one sandg line with its nine tax amounts and nine tax flags; edstsdg goes to editsts,
     * which getAllSanDocWithEdsts0 later filters on.
     */
    public long insertItemDocsSan(String docno, String cust, String datedg, String codsol, Double cantidad, Double preciou,
            String descripcion, double mult, Double extprice, String codigo, Double tax1, Double tax2, 
            Double tax3, Double tax4, Double tax5, Double tax6, Double tax7, Double tax8, Double tax9,
            String loc, String unidad, String uvta, int tsts1, int tsts2, int tsts3, int tsts4, int tsts5,
            int tsts6, int tsts7, int tsts8, int tsts9, int banimps, int edstsdg) {

    ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DGDOCNO, docno);
        initialValues.put(KEY_DGCUST, cust);
        initialValues.put(KEY_DGDATE, datedg);
        initialValues.put(KEY_DGCODSOL, codsol);
        initialValues.put(KEY_DGCANTIDAD, cantidad);
        initialValues.put(KEY_DGPRECIOU, preciou);
        initialValues.put(KEY_DGDESCRIPCION, descripcion);
        initialValues.put(KEY_DGMULT, mult);
        initialValues.put(KEY_DGEXTPRICE, extprice);
        initialValues.put(KEY_DGCODIGO, codigo);
        initialValues.put(KEY_TAX1, tax1);
        initialValues.put(KEY_TAX2, tax2);
        initialValues.put(KEY_TAX3, tax3);   
        initialValues.put(KEY_TAX4, tax4);
        initialValues.put(KEY_TAX5, tax5);
        initialValues.put(KEY_TAX6, tax6);
        initialValues.put(KEY_TAX7, tax7);
        initialValues.put(KEY_TAX8, tax8);
        initialValues.put(KEY_TAX9, tax9); 
        initialValues.put(KEY_LOCDG, loc);
        initialValues.put(KEY_UNIDG, unidad);
        initialValues.put(KEY_UVTADG, uvta);
        initialValues.put(KEY_TAXSTS1DG, tsts1);
        initialValues.put(KEY_TAXSTS2DG, tsts2);
        initialValues.put(KEY_TAXSTS3DG, tsts3);
        initialValues.put(KEY_TAXSTS4DG, tsts4);
        initialValues.put(KEY_TAXSTS5DG, tsts5);
        initialValues.put(KEY_TAXSTS6DG, tsts6);
        initialValues.put(KEY_TAXSTS7DG, tsts7);
        initialValues.put(KEY_TAXSTS8DG, tsts8);
        initialValues.put(KEY_TAXSTS9DG, tsts9);
        initialValues.put(KEY_BANIMPDG, banimps);  
        initialValues.put(KEY_EDSTSDG, edstsdg);  

        return db.insert(DATABASE_SANDG, null, initialValues);
    }
    
    /**
     * auditrs has no column constants besides posno, so the other keys are literal column names
     * that must match DATABASE_CREATEAUDITRS.
     */
    public long insertItemauditrs(String posno, Integer	ticketno, String fecha,
    		                   String content, Integer tipo) 
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_POSNO, posno);
        initialValues.put("ticketno", ticketno);
        initialValues.put("date", fecha);
        initialValues.put("content", content);
        initialValues.put("type", tipo);
        return db.insert(DATABASE_AUDITRS, null, initialValues);
    }
    
    /**
     * Adds one counted item to picount; codigo must be non-null or insert returns -1.
     */
    public long insertItempicount(String codigo, String descripcion, Double cantidad, int almacen) {
        
    	ContentValues initialValues = new ContentValues();

        initialValues.put(PIC_CODIGO, codigo);
        initialValues.put(PIC_DESCRIPCION, descripcion);
        initialValues.put(PIC_CANTIDAD, cantidad);
        initialValues.put(PIC_ALMACEN, almacen);
        
        return db.insert(DATABASE_PICOUNT, null, initialValues);
    }
    
    /**
     * Adds one storetransfer line in group consec; codigo is required.
     */
    public long insertItemStotransfer(int consec, String codigo, String codigosol, String descripcion, 
              Double cantidad, Double multi) {
        
    	ContentValues initialValues = new ContentValues();

    	initialValues.put(TRA_CONSEC, consec);
        initialValues.put(TRA_CODIGO, codigo);
        initialValues.put(TRA_CODIGOSOL, codigosol);
        initialValues.put(TRA_DESCRIPCION, descripcion);
        initialValues.put(TRA_CANTIDAD, cantidad);
        initialValues.put(TRA_MULTI, multi);
        
        return db.insert(DATABASE_STORETRANSFER, null, initialValues);
    }
 
    /**
     * Stores one line of a sanordersfrs document. Callers repeat docnoso, custso and statusso on
     * every line, because the queries group and update by docnoso.
     */
    public long insertItemsanordersfrs(int docnoso,int custso, String datiso, 
    		                              String codigopsrso, String codsolso,
    		                              Double multsrso, Double qtyso, Double amtso,
    		                              String descso, String unitso, String refso,
    		                              String note1so, String note2so, String note3so,
    		                              int statusso, String fechaentso, Double tax1so,
    		                              Double tax2so, Double tax3so, Double tax4so,
    		                              Double tax5so, Double tax6so, Double tax7so,
    		                              Double tax8so, Double tax9so, int salesmso) 
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_DOCNOSO, docnoso);
        initialValues.put(KEY_CUSTSO, custso);
        initialValues.put(KEY_DATISO, datiso);
        initialValues.put(KEY_CODIGOPSRSO, codigopsrso);        
        initialValues.put(KEY_CODSOLSO, codsolso);
        initialValues.put(KEY_MULTSRSO, multsrso);        
        initialValues.put(KEY_QTYSO, qtyso);    	
        initialValues.put(KEY_AMTSO, amtso);        
        initialValues.put(KEY_DESCSO, descso);
        initialValues.put(KEY_UNITSO, unitso);
        initialValues.put(KEY_REFSO, refso);
        initialValues.put(KEY_NOTE1SO, note1so);
        initialValues.put(KEY_NOTE2SO, note2so);
        initialValues.put(KEY_NOTE3SO, note3so);
        initialValues.put(KEY_STATUSSO, statusso);
        initialValues.put(KEY_FECHAENTSO, fechaentso);
        initialValues.put(KEY_TAX1SO, tax1so);
        initialValues.put(KEY_TAX2SO, tax2so);
        initialValues.put(KEY_TAX3SO, tax3so);
        initialValues.put(KEY_TAX4SO, tax4so);
        initialValues.put(KEY_TAX5SO, tax5so);
        initialValues.put(KEY_TAX6SO, tax6so);
        initialValues.put(KEY_TAX7SO, tax7so);
        initialValues.put(KEY_TAX8SO, tax8so);
        initialValues.put(KEY_TAX9SO, tax9so);
        initialValues.put(KEY_SALESMSO, salesmso);
        return db.insert(DATABASE_SANORDERSFRS, null, initialValues);
    }

    /**
     * Adds one promos row. act, xqty, xvig and xmult must be the exact text 'True' or 'False' for
     * getPromoxcod to match them.
     */
    public long insertItempromos(int idsan, int gpo, String act, String xqty, String msg,
    		int noreg, Double desde, Double hasta, String xvig, String date1,
    		String date2, String xmult, Double mult, String code) {
        
    	ContentValues initialValues = new ContentValues();

    	initialValues.put(KEY_IDSAN, idsan);
    	initialValues.put(KEY_GPO, gpo);
        initialValues.put(KEY_ACT, act);
        initialValues.put(KEY_XQTY, xqty);
        initialValues.put(KEY_MSG, msg);
        initialValues.put(KEY_NOREG, noreg);
        initialValues.put(KEY_DESDE, desde);
        initialValues.put(KEY_HASTA, hasta);
        initialValues.put(KEY_XVIG, xvig);
        initialValues.put(KEY_DATE1, date1);
        initialValues.put(KEY_DATE2, date2);
        initialValues.put(KEY_XMULT, xmult);
        initialValues.put(KEY_MULT, mult);
        initialValues.put(KEY_CODE, code);
        
        return db.insert(DATABASE_PROMOS, null, initialValues);
    }
    
    /**
     * Records one visit. custid goes to cid, but the lookups match sannumber, so the value there
     * is what finds the visit later.
     */
    public long insertItemVisitedCust(int custid, int sannumber, String datetim, String remark) {
        
    	ContentValues initialValues = new ContentValues();

    	initialValues.put(KEY_VCCUSTID, custid);
    	initialValues.put(KEY_VCSANNUMBER, sannumber);
    	initialValues.put(KEY_VCDATETIM, datetim);
    	initialValues.put(KEY_VCREMARK, remark);
        
        return db.insert(DATABASE_VISITEDCUST, null, initialValues);
    }
  
    /**
     * The id is a long put into the where text directly. The method returns true only when at
     * least one row was removed.
     */
    public boolean deleteItemcodalts(long rowId) 
    {
        return db.delete(DATABASE_TABLECODALTS, KEY_ROWIDCA + "=" + rowId, null) > 0;
    }
    
    public boolean deleteItemclts(long rowId) 
    {
        return db.delete(DATABASE_TABLECLTS, KEY_ROWIDC + "=" + rowId, null) > 0;
    }
    
    public boolean deleteItemprvs(long rowId) 
    {
        return db.delete(DATABASE_TABLEPRVS, KEY_ROWIDP + "=" + rowId, null) > 0;
    }
    
    public boolean deleteItemrload(long rowId) 
    {
        return db.delete(DATABASE_RLOADT, KEY_ROWIDRL + "=" + rowId, null) > 0;
    }
    
    public boolean deleteItemrtran(long rowId) 
    {
        return db.delete(DATABASE_TRANSACC, KEY_TRANID + "=" + rowId, null) > 0;
    }

    public boolean deleteItemrStrTra(long rowId) 
    {
        return db.delete(DATABASE_STORETRANSFER, TRA_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * Removes every storetransfer line of one consec group; it returns false when the group is
     * empty.
     */
    public boolean deleteItemrStrTraxCon(int cons) 
    {
        return db.delete(DATABASE_STORETRANSFER, TRA_CONSEC + "=" + cons, null) > 0;
    }
    
    /**
     * Removes all lines of one order, selected by localno rather than by row id.
     */
    public boolean deleteItemOrderxlon(int lno) 
    {
        return db.delete(DATABASE_PORDERS, KEY_LOCALNO + "=" + lno, null) > 0;
    }

    
    /**
     * A DELETE with no where clause removes all rows but keeps the table; SQLite does not reset
     * the AUTOINCREMENT counter, so new ids keep climbing.
     */
    public void deleteAllmnlus() 
    {
        db.delete(DATABASE_TABLEMNLUS, null, null);
    }

   public void deleteAllcodalts() 
    {
        db.delete(DATABASE_TABLECODALTS, null, null);
    }
   
   public void deleteAllclts() 
   {
       db.delete(DATABASE_TABLECLTS, null, null);
   }
   
    public void deleteAllprvs() 
   {
       db.delete(DATABASE_TABLEPRVS, null, null);
   }

    public void deleteAllSales() 
    {
        db.delete(DATABASE_TABLESR, null, null);
    }

	 public void deleteAllcortez() 
	 {
	        db.delete(DATABASE_CORTEZ, null, null);
	 }

	 public void deleteAllrload() 
	 {
	        db.delete(DATABASE_RLOADT, null, null);
	 }

	 public void deleteAllpotran() 
	 {
	        db.delete(DATABASE_TRANSACC, null, null);
	 }
	 
	 public void deleteAllpos() 
	 {
	        db.delete(DATABASE_PORDERS, null, null);
	 }
	 
	 public void deleteAllpic() 
	 {
	        db.delete(DATABASE_PICOUNT, null, null);
	 }

	 public void deleteAllStoTrans() 
	 {
	        db.delete(DATABASE_STORETRANSFER, null, null);
	 }

	 public void deleteAllAudit() 
	 {
	        db.delete(DATABASE_AUDITRS, null, null);
	 }

	 public void deleteAllPosSanfrs() 
	 {
	        db.delete(DATABASE_SANORDERSFRS, null, null);
	 }

	 public void deleteAllCusVis() 
	 {
	        db.delete(DATABASE_VISITEDCUST, null, null);
	 }

	 public void deleteAllSanDocGral() 
	 {
	        db.delete(DATABASE_SANDG, null, null);
	 }
	 
	 /**
	  * Removes one sandg line by _id; true only if it existed.
	  */
	 public boolean deleteItemSanDoc(long rowId) {
	        return db.delete(DATABASE_SANDG, KEY_DGROWID + "=" + rowId, null) > 0;
	 }
 
	 public void deleteAllPromos() 
	 {
	        db.delete(DATABASE_PROMOS, null, null);
	 }

	 /**
	  * Returns every mnlustips row with most columns but not depto, tv, tc or basts. Unlike most
	  * readers here, it leaves the cursor before the first row, so callers step with moveToNext.
	  */
	 public Cursor getAllItemsmnlus1() 
    {
        return db.query(DATABASE_TABLEMNLUS, new String[] {
                KEY_ROWIDMNLUS,
                KEY_CODIGO,
                KEY_DESCRIPCION,
                KEY_P1,
                KEY_P2,
                KEY_P3,
                KEY_P4,
                KEY_P5,
                KEY_R1,
                KEY_R2,
                KEY_R3,
                KEY_R4,
                KEY_R5,
                KEY_MR,
                KEY_UC1,
                KEY_UC2,
                KEY_UC3,
                KEY_F1,
                KEY_F2,
                KEY_F3,                
                KEY_INVTIPS,
                KEY_UNI,
                KEY_INVRUTA,
                KEY_INVRUTAINI,
                KEY_PROV1,
                KEY_PROV2,
                KEY_PROV3,
                KEY_LOC,
                KEY_GPOPROMO},
                null, 
                null, 
                null,
                null,
                null);
    }
	 
	 /**
	  * Zeroes invruta on every row at once.
	  */
	 public void setinvtozero() 
	 {
		 db.execSQL("Update "+DATABASE_TABLEMNLUS+
	    			" Set "+KEY_INVRUTA+"=0.0");
	 }

	 /**
	  * Zeroes invrutaini on every row, leaving invruta as it was.
	  */
	 public void setinvinitozero() 
	 {
		 db.execSQL("Update "+DATABASE_TABLEMNLUS+
	    			" Set "+KEY_INVRUTAINI+"=0.0");
	 }

	 /**
	  * Has no where clause, so every transtips row gets the same three notes. String.valueOf turns
	  * a null note into the text "null", which is what gets stored.
	  */
	 public void settransacnotes(String note1, String note2, String note3) 
	 {
		 db.execSQL("Update "+DATABASE_TRANSACC+
	    			" Set "+KEY_NOTE1+"=?,"+
	    			       KEY_NOTE2+"=?,"+
	    			       KEY_NOTE3+"=?",
	    			new Object[] {String.valueOf(note1), String.valueOf(note2), String.valueOf(note3)});
	 }

	 /**
	  * Writes ref on one salesrtips row found by _id; both ints go straight into the SQL text.
	  */
	 public void setCancelSts(int id, int ref) 
	 {
		 db.execSQL("Update "+DATABASE_TABLESR+
					" Set "+KEY_REF+"="+ref+" "+
					"where "+KEY_ROWID+"="+id);
	 }

	 /**
	  * Moves every salesrtips line from customer number noant to nonvo. With setCltNoCust and
	  * setCltNoPo it keeps sales, customers and orders pointing at the same number.
	  */
	 public void setCltNoVta(String noant, String nonvo) 
	 {
		 db.execSQL("Update "+DATABASE_TABLESR+			
					" Set "+KEY_CUST+"=? "+
					"where "+KEY_CUST+"=?",
					new Object[] {nonvo, noant});
	 }

	 /**
	  * Renames the customer number itself in cltstips, matching the old value exactly as text.
	  */
	 public void setCltNoCust(String noant, String nonvo) 
	 {
		 db.execSQL("Update "+DATABASE_TABLECLTS+			
					" Set "+KEY_NUMEROC+"=? "+
					"where "+KEY_NUMEROC+"=?",
					new Object[] {nonvo, noant});
	 }
	
	 /**
	  * Repoints postips orders from the old customer number to the new one.
	  */
	 public void setCltNoPo(String noant, String nonvo) 
	 {
		 db.execSQL("Update "+DATABASE_PORDERS+			
					" Set "+KEY_PCUSTNO+"=? "+
					"where "+KEY_PCUSTNO+"=?",
					new Object[] {nonvo, noant});
	 }

	 /**
	  * Returns code, description, invruta, the five prices and mr for every product, sorted by
	  * codigo and already moved to the first row.
	  */
	 public Cursor getAllItemsmnlusselflds() 
    {
        Cursor mCursor =
        	db.rawQuery("select "+KEY_CODIGO+","+
                                  KEY_DESCRIPCION+","+
                                  KEY_INVRUTA+","+
                                  KEY_P1+","+
                                  KEY_P2+","+
                                  KEY_P3+","+
                                  KEY_P4+","+
                                  KEY_P5+","+
                                  KEY_MR+" "+
        		            "from "+DATABASE_TABLEMNLUS+" "+
                            "order by "+KEY_CODIGO, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
	 
	 /**
	  * Looks up only descripcion for an exact code; the cursor is empty if no row matches.
	  */
	 public Cursor getDescItemsmnlusxCode(String cod) 
	 {
	        Cursor mCursor =
	        	db.rawQuery("select "+KEY_DESCRIPCION+" "+
	        			        "from "+DATABASE_TABLEMNLUS+" "+
	                            "where "+KEY_CODIGO+"=?", new String[] {cod});
	        if (mCursor != null) {
	            mCursor.moveToFirst();
	        }
	        return mCursor;       	
	 }

/**
 * Same columns and order as getAllItemsmnlusselflds, but only rows whose invruta is not 0.0. A
 * null invruta also drops out, since comparing null with <> gives null.
 */
public Cursor getAllItemsmnlusInvnotZ() 
{
  Cursor mCursor =
  	db.rawQuery("select "+KEY_CODIGO+","+
                            KEY_DESCRIPCION+","+
                            KEY_INVRUTA+","+
                            KEY_P1+","+
                            KEY_P2+","+
                            KEY_P3+","+
                            KEY_P4+","+
                            KEY_P5+","+
                            KEY_MR+" "+
  		            "from "+DATABASE_TABLEMNLUS+" "+
                    "where "+KEY_INVRUTA+" <>0.0 "+
                    "order by "+KEY_CODIGO, null);
  if (mCursor != null) {
      mCursor.moveToFirst();
  }
  return mCursor;       	
 }


    
    /**
     * Returns every cltstips column except latitud and longitud, with the cursor left before the
     * first row.
     */
    public Cursor getAllItemsclts() 
    {
        return db.query(DATABASE_TABLECLTS, new String[] {
        		KEY_ROWIDC,
                KEY_NUMEROC, 
                KEY_NOMBREC,
                KEY_DIRECCIONC,
                KEY_CIUDADC,
                KEY_ESTADOC,
                KEY_CODIGOPOSTALC,   
                KEY_RFCC,   
                KEY_TELEFONOC,
                KEY_CONTACTO1C,
                KEY_SALDOC,
                KEY_DICC,   
                KEY_EMAILC,
                KEY_CURPC,
                KEY_EMBARCARAC,
                KEY_DIRECCIONEC,
                KEY_CIUDADEC,
                KEY_ESTADOEC,
                KEY_CPEC,
                KEY_VIAEC,
                KEY_PARAMSC,
                KEY_LIM_CREDC,
                KEY_CODALTC,
                KEY_COLONIAC,
                KEY_NUM_EXTC,
                KEY_NUM_INTC,
                KEY_COLONIAEMBC,
                KEY_NUM_EXTEMBC,
                KEY_NUM_INTEMBC }, 
                null, 
                null, 
                null,
                null,
                null);
    }
    
    /**
     * Selects cltstips rows whose numero compares below 0. numero has text affinity, so SQLite
     * compares as text, and a leading minus sign sorts before any digit.
     */
    public Cursor getAllNewCust() 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_TABLECLTS+" "+
                    "where "+KEY_NUMEROC+"<0", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    

    
    /**
     * Returns every prvstips row with its fields, with the cursor not yet moved.
     */
    public Cursor getAllItemsprvs() 
    {
        return db.query(DATABASE_TABLEPRVS, new String[] {
        	    	KEY_ROWIDP,
                    KEY_NUMEROP, 
                    KEY_NOMBREP,
                    KEY_DIRECCIONP,
                    KEY_CIUDADP,
                    KEY_ESTADOP,
                    KEY_CODIGOPOSTALP,   
                    KEY_RFCP,   
                    KEY_TELEFONOP,
                    KEY_CONTACTO1P,
                    KEY_SALDOP,
                    KEY_DICP,
                    KEY_EMAILP,
                    KEY_CURPP,
                    KEY_CODALTP},
                null, 
                null, 
                null,
                null,
                null);
    }


    /**
     * Reads all of rloadtips, positioned on the first row when there is one.
     */
    public Cursor getAllItemsrload() 
    {
    	Cursor mCursor =
        	db.query(DATABASE_RLOADT, new String[] {
        	    	KEY_ROWIDRL,
        	    	KEY_RLCODSOL,
                    KEY_RLCODE, 
                    KEY_RLCANT,
                    KEY_RLMULT,
                    KEY_RLDESC
                 },
                null, 
                null, 
                null,
                null,
                null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    
    /**
     * Reads every transtips column and row in storage order.
     */
    public Cursor getAllTrans() 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_TRANSACC, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Reads all sandg rows; the three variants below differ only in their ORDER BY.
     */
    public Cursor getAllSanDoc() 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_SANDG, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * KEY_CODSOL is "codsol", which is also the sandg column, so this sorts the lines by that code
     * as text.
     */
    public Cursor getAllSanDocOrdxCod() 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_SANDG+" order by "+KEY_CODSOL, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Sorts sandg lines by descripcion as text.
     */
    public Cursor getAllSanDocOrdxDes() 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_SANDG+" order by "+KEY_DESCRIPCION, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * KEY_LOCDG is loc, so lines come back in location order, with nulls first under SQLite's
     * ordering.
     */
    public Cursor getAllSanDocOrdxLoc() 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_SANDG+" order by "+KEY_LOCDG, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * Only lines whose editsts is exactly 0; a null editsts does not match.
     */
    public Cursor getAllSanDocWithEdsts0() 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_SANDG+" where "+KEY_EDSTSDG+"=0", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }   
    
    /**
     * Gives one row per order (localno) whose fecha lies within the inclusive range, with extprice
     * replaced by the order total. The other columns come from one of the group's lines. For
     * example, lines of 10.0 and 5.5 in the same order return extprice 15.5.
     */
    public Cursor getAllPosxDate(String datei, String datef) 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT "+KEY_ROWIDP+","+KEY_LOCALNO+","+
                            KEY_PONO+","+KEY_PCUSTNO+","+KEY_FECHA+", "+
                            "sum("+KEY_PEXTPRICE+") as "+KEY_PEXTPRICE+
                            " from "+DATABASE_PORDERS+
                            " where datetime("+KEY_FECHA+")>=datetime(?) and datetime("+KEY_FECHA+")<=datetime(?)"+
                            " group by "+KEY_LOCALNO, new String[] {datei, datef});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Totals extprice of the customer's orders inside the inclusive date range. An aggregate query
     * always yields one row, so moveToFirst lands on it. cust is placed into the SQL as a number.
     */
    public Double getAllPosxDateandCust(String datei, String datef, int cust) 
    {
    	Double poroute = 0.0;
        Cursor mCursor =
        	db.rawQuery("SELECT sum("+KEY_PEXTPRICE+") as "+KEY_PEXTPRICE+
                            " from "+DATABASE_PORDERS+
                            " where datetime("+KEY_FECHA+")>=datetime(?) and datetime("+KEY_FECHA+")<=datetime(?)"+
                            " and "+KEY_PCUSTNO+"="+cust, new String[] {datei, datef});
        if (mCursor != null) {
            mCursor.moveToFirst();
            poroute = mCursor.getDouble(mCursor.getColumnIndex(KEY_PEXTPRICE));
        }
        return poroute;       	
    }

    /**
     * Totals salesrtips amt for one customer and date range under the alias extvta, read back by
     * that name. cust is an int compared with the text column cust.
     */
    public Double getAllVtasxDateandCust(String datei, String datef, int cust) 
    {
    	Double poroute = 0.0;
        Cursor mCursor =
        	db.rawQuery("SELECT sum("+KEY_AMT+") as extvta"+
                            " from "+DATABASE_TABLESR+
                            " where datetime("+KEY_DATI+")>=datetime(?) and datetime("+KEY_DATI+")<=datetime(?)"+
                            " and "+KEY_CUST+"="+cust, new String[] {datei, datef});
        if (mCursor != null) {
            mCursor.moveToFirst();
            poroute = mCursor.getDouble(mCursor.getColumnIndex("extvta"));
        }
        return poroute;       	
    }

    /**
     * Same per-order totals as getAllPosxDate, but only for lines whose postatus is 1, and with
     * postatus also returned.
     */
    public Cursor getAllPosxDateSent(String datei, String datef) 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT "+KEY_ROWIDP+","+KEY_LOCALNO+","+
        			         KEY_PONO+","+KEY_PCUSTNO+","+KEY_FECHA+","+KEY_POSTATUS+", "+
                             "sum("+KEY_PEXTPRICE+") as "+KEY_PEXTPRICE+
                             " from "+DATABASE_PORDERS+
                             " where datetime("+KEY_FECHA+")>=datetime(?) and datetime("+KEY_FECHA+")<=datetime(?)"+
                             " and "+KEY_POSTATUS+"=1 group by "+KEY_LOCALNO, new String[] {datei, datef});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Same as getAllPosxDateSent but for postatus 0, the orders updatepos1 has not moved on yet.
     */
    public Cursor getAllPosxDateTbs(String datei, String datef) 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT "+KEY_ROWIDP+","+KEY_LOCALNO+","+
        			         KEY_PONO+","+KEY_PCUSTNO+","+KEY_FECHA+","+KEY_POSTATUS+", "+
                             "sum("+KEY_PEXTPRICE+") as "+KEY_PEXTPRICE+
                             " from "+DATABASE_PORDERS+
                             " where datetime("+KEY_FECHA+")>=datetime(?) and datetime("+KEY_FECHA+")<=datetime(?)"+
                             " and "+KEY_POSTATUS+"=0 group by "+KEY_LOCALNO, new String[] {datei, datef});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * All lines of one order by localno; same result as getItemPosxPon.
     */
    public Cursor getAllPosxlnodetail(int polno) 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_PORDERS+
        				   " where "+KEY_LOCALNO+"="+polno, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * Lists each sanordersfrs document whose statusso is 0, one row per docnoso, joined to
     * cltstips to add the customer name. The inner join drops documents whose custso has no
     * cltstips numero, and _id is from one line of the document.
     */
    public Cursor getAllSanPosAv() 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT a."+KEY_ROWIDSO+", a."+KEY_DOCNOSO+", a."+KEY_CUSTSO+", b."+KEY_NUMEROC+", b."+
                            KEY_NOMBREC+
                            " from "+DATABASE_SANORDERSFRS+" a "+
                            "inner join "+DATABASE_TABLECLTS+" b "+
                            "on a."+KEY_CUSTSO+"=b."+KEY_NUMEROC+
                            " where "+KEY_STATUSSO+"=0 "+
                            "group by "+KEY_DOCNOSO, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * Turns a row _id, such as the one from getAllSanPosAv, back into the docnoso and custso of
     * its document.
     */
    public Cursor getitempossanavxid(long id) 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT "+KEY_DOCNOSO+", "+KEY_CUSTSO+
                            " from "+DATABASE_SANORDERSFRS+
                            " where "+KEY_ROWIDSO+"="+id+
                            " group by "+KEY_DOCNOSO, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * All lines of one sanordersfrs document in storage order.
     */
    public Cursor getitempossanavxdocno(int docno) 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_SANORDERSFRS+
                			" where "+KEY_DOCNOSO+"="+docno, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * Reads auditrs rows whose date falls within Date1 to Date2, inclusive, as parsed by SQLite
     * datetime(). Rows of every type are returned.
     */
    public Cursor getaudittxrdate(Integer typ, String Date1, String Date2) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("Select _id,"+KEY_POSNO+",ticketno,"+
        			            "date,content,type "+
        						  "from "+DATABASE_AUDITRS+" "+
								  "where datetime(date)>=datetime(?) and datetime(date)<=datetime(?)",
								  new String[] {Date1, Date2});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Every picount row in storage order.
     */
    public Cursor getAllItemspic() throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("Select * from "+DATABASE_PICOUNT, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;      
    }
    
    /**
     * Every picount row sorted by codigo as text.
     */
    public Cursor getAllItemspic1() throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("Select * from "+DATABASE_PICOUNT+" order by "+PIC_CODIGO, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;      
    }

    /**
     * Every picount row sorted by descripcion.
     */
    public Cursor getAllItemspic2() throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("Select * from "+DATABASE_PICOUNT+" order by "+PIC_DESCRIPCION, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;      
    }
    
    /**
     * Every storetransfer row, across all consec groups.
     */
    public Cursor getAllItemsStoTransf() throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("Select * from "+DATABASE_STORETRANSFER, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    
    /**
     * Reads one cltstips row by _id through a DISTINCT query; the cursor is empty when no row has
     * that id.
     */
    public Cursor getItemclts(long rowId) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASE_TABLECLTS, new String[] {
                		KEY_ROWIDC,
                		KEY_NUMEROC, 
                		KEY_NOMBREC,
                		KEY_DIRECCIONC,
                		KEY_CIUDADC,
                        KEY_ESTADOC,
                        KEY_CODIGOPOSTALC,   
                        KEY_RFCC,   
                        KEY_TELEFONOC,
                        KEY_CONTACTO1C,
                        KEY_SALDOC,
                        KEY_DICC,   
                        KEY_EMAILC,
                        KEY_CURPC,
                        KEY_EMBARCARAC,
                        KEY_DIRECCIONEC,
                        KEY_CIUDADEC,
                        KEY_ESTADOEC,
                        KEY_CPEC,
                        KEY_VIAEC,
                        KEY_PARAMSC,
	                    KEY_LIM_CREDC, 
	                    KEY_CODALTC,
	                    KEY_COLONIAC,
	                    KEY_NUM_EXTC,
	                    KEY_NUM_INTC,
	                    KEY_COLONIAEMBC,
	                    KEY_NUM_EXTEMBC,
	                    KEY_NUM_INTEMBC}, 
                		KEY_ROWIDC + "=" + rowId, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    

    /**
     * Reads one prvstips row by _id with all its fields.
     */
    public Cursor getItemprvs(long rowId) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASE_TABLEPRVS, new String[] {
                		KEY_ROWIDP,
                        KEY_NUMEROP, 
                        KEY_NOMBREP,
                        KEY_DIRECCIONP,
                        KEY_CIUDADP,
                        KEY_ESTADOP,
                        KEY_CODIGOPOSTALP,   
                        KEY_RFCP,   
                        KEY_TELEFONOP,
                        KEY_CONTACTO1P,
                        KEY_SALDOP,
                        KEY_DICP,
                        KEY_EMAILP,
                        KEY_CURPP,
                        KEY_CODALTP}, 
                		KEY_ROWIDP + "=" + rowId, 
                		null,
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Reads one transtips line by _id, with every column listed explicitly.
     */
    public Cursor getItemtranxid(long rowId) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASE_TRANSACC, new String[] {
                		KEY_TRANID,
	                    KEY_TCODSOL, 
	                    KEY_TCANTIDAD,
	                    KEY_TPRECIOU,
	                    KEY_TDESCRIPCION,
	                    KEY_TMULT,
	                    KEY_TEXTPRICE,
	                    KEY_TCODIGO,   
	                    KEY_TFACTAX,
	                    KEY_TCUSTNO,
	                    KEY_NOTE1,
	                    KEY_NOTE2,   
	                    KEY_NOTE3},
	                    KEY_TRANID + "=" + rowId, 
	                		null,
	                		null, 
	                		null, 
	                		null, 
	                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * All transtips lines whose codsol equals the given code; more than one can match.
     */
    public Cursor getItemtranxcodsol(String codsol) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_TRANSACC+
                                " where "+KEY_TCODSOL+" = ?", new String[] {codsol});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    
    /**
     * One sandg line by _id, with every column.
     */
    public Cursor getItemdocgralxid(long rowId) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_SANDG+
                                " where "+KEY_DGROWID+" = "+rowId, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * All sandg lines whose codsol equals the code, bound as a parameter.
     */
    public Cursor getItemdocgralxCodesol(String codsol) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_SANDG+
                                " where "+KEY_CODSOL+" = ?", new String[] {codsol});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Finds visits to customer cust, matched on sannumber, during the day of the given timestamp.
     * The first 11 characters of date are kept, so a value shorter than 11 characters makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public Cursor getItemVistedcustxCustnoandDate(int cust, String date) throws SQLException 
    {
    	// For a yyyy-MM-dd HH:mm:ss value, the first 11 characters are the date plus the following
    	// space. Appending the times gives that day's first and last second.
    	String date1 = date.substring(0,11).concat("00:00:00");
    	String date2 = date.substring(0,11).concat("23:59:59");

    	Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_VISITEDCUST+
                                " where datetime("+KEY_VCDATETIM+")>=datetime(?) and "+
                                "datetime("+KEY_VCDATETIM+")<=datetime(?) and "+
                                KEY_VCSANNUMBER+"="+cust, new String[] {date1, date2});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Lists visits in the inclusive range in time order, aliasing sannumber as cno and the
     * cltstips name as cnombre. The join drops visits whose sannumber has no matching numero.
     */
    public Cursor getItemVistedcustxDate(String date1, String date2) throws SQLException 
    {
    	Cursor mCursor =
            	db.rawQuery("SELECT a."+KEY_VCSANNUMBER+" as cno, a."+KEY_VCDATETIM+", a."+KEY_VCREMARK+", "+
                        "b."+KEY_NOMBREC+" as cnombre from "+DATABASE_VISITEDCUST+" a "+ 
                        "join "+DATABASE_TABLECLTS+" b "+
                        "on a."+KEY_VCSANNUMBER+"=b."+KEY_NUMEROC+ " "+
                        "where datetime("+KEY_VCDATETIM+")>=datetime(?) and "+
                        "datetime("+KEY_VCDATETIM+")<=datetime(?) order by "+KEY_VCDATETIM,
                        new String[] {date1, date2});
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
            return mCursor;       	
    }
    
    /**
     * cod is pasted into the SQL unquoted, so the caller must pass a complete SQL string literal
     * with its own quotes and wildcards, such as '%abc%'.
     */
    public Cursor getItemmnlusmat1(String cod) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_TABLEMNLUS+
        						" where "+KEY_DESCRIPCION+" like "+cod, null);        		       
    	if (mCursor != null) {
        mCursor.moveToFirst();
    }
    return mCursor;       	
    }

    /**
     * Same rule as getItemmnlusmat1: cod must already be a quoted LIKE pattern, matched here
     * against the cltstips nombre.
     */
    public Cursor getItemcltsmat(String cod) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_TABLECLTS+
        						" where "+KEY_NOMBREC+" like "+cod, null);        		       
    	if (mCursor != null) {
        mCursor.moveToFirst();
    }
    return mCursor;       	
    }

    /**
     * Matches the prvstips nombre against cod, which must be a complete quoted pattern.
     */
    public Cursor getItemprvsmat(String cod) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_TABLEPRVS+
        						" where "+KEY_NOMBREP+" like "+cod, null);        		       
    	if (mCursor != null) {
        mCursor.moveToFirst();
    }
    return mCursor;       	
    }
    
    /**
     * Returns every mnlustips column for rows whose codigo equals cod exactly. The cursor is moved
     * to its first row.
     */
    public Cursor getItemmnluscod2(String cod) 
    {
        Cursor mCursor =
        	db.rawQuery("SELECT * from "+DATABASE_TABLEMNLUS+
                                " where "+KEY_CODIGO+" = ?", new String[] {cod});
            mCursor.moveToFirst();
        return mCursor;       	
    }
    
    /**
     * Uses LIKE with a bound pattern. Without wildcards it behaves as equality that ignores ASCII
     * case, while a % in cod widens the match to several products.
     */
    public Cursor getItemmnluscod1(String cod) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASE_TABLEMNLUS, new String[] {
                		KEY_CODIGO, 
                        KEY_DESCRIPCION,
                        KEY_P1,
                        KEY_P2,
                        KEY_P3,
                        KEY_P4,
                        KEY_P5,
                        KEY_R1,
                        KEY_R2,
                        KEY_R3,
                        KEY_R4,
                        KEY_R5,
                        KEY_MR,
                        KEY_UC1,
                        KEY_UC2,
                        KEY_UC3,
                        KEY_F1,
                        KEY_F2,
                        KEY_F3,                
                        KEY_INVTIPS,
                        KEY_UNI,
                        KEY_INVRUTA,
                        KEY_INVRUTAINI,
                        KEY_PROV1,
                        KEY_PROV2,
                        KEY_PROV3,
                        KEY_LOC,
                        KEY_GPOPROMO}, 
	                    KEY_CODIGO + " like ?", 
	                    new String[] {cod},
	                    null, 
	                    null, 
	                    null, 
	                    null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
     /**
      * Exact match on codalt, so the alternate code must be stored without those characters too.
      */
     public Cursor getItemcodalt(String cod) throws SQLException 
    {
    	boolean result = true; 
	    // control characters from the scanner are stripped before matching
	    Cursor mCursor =
            db.rawQuery("SELECT * "+
                        "from "+DATABASE_TABLECODALTS+ " where "+KEY_CODALT+" =?",
                        new String[] {cod.replaceAll("\\p{C}", "")});
    	
    	if (result) {
                mCursor.moveToFirst();
        	} 
    	return mCursor;       	
    }
     
     /**
      * Returns the four picount fields for an exact codigo, with the cursor on the first match.
      */
     public Cursor getItemPicxcode(String cod) throws SQLException 
     {
         Cursor mCursor =
         	db.rawQuery("select "+PIC_CODIGO+", "+PIC_DESCRIPCION+", "+PIC_CANTIDAD+", "+
         			    		           PIC_ALMACEN+" from "+DATABASE_PICOUNT+" where "+PIC_CODIGO+"=?",
                                           new String[] {cod});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
     }
     
     /**
      * Matches storetransfer codigo with LIKE, ignoring ASCII case, and returns DISTINCT rows
      * without _id.
      */
     public Cursor getItemStoTransxcode(String cod) throws SQLException 
     {
         Cursor mCursor =
                 db.query(true, DATABASE_STORETRANSFER, new String[] {
               		TRA_CONSEC, 
                   	TRA_CODIGO,
                    TRA_CODIGOSOL,
                    TRA_DESCRIPCION,
                    TRA_CANTIDAD,
                    TRA_MULTI}, 
 	                TRA_CODIGO + " like ?", 
 	                    new String[] {cod},
 	                    null, 
 	                    null, 
 	                    null, 
 	                    null);
         if (mCursor != null) 
         {
             mCursor.moveToFirst();
         }
         return mCursor;       	
     }
     
     
    /**
     * Lists every alternate code of one product with that product's prices and data from
     * mnlustips, smallest mult first. A code with no mnlustips row returns no rows, because the
     * join needs both sides.
     */
    public Cursor getAltCodes(String cod) throws SQLException 
    {
							Cursor mCursor =
            				db.rawQuery("select ca."+KEY_CODALT+",ca."+KEY_MULT+",ca."+KEY_UNIDAD+",m."+KEY_DESCRIPCION+","+
            							"m."+KEY_MR+",m."+KEY_P1+",m."+KEY_P2+",m."+KEY_P3+
            							",m."+KEY_P4+",m."+KEY_P5+","+
                                        "m."+KEY_R1+",m."+KEY_R2+",m."+KEY_R3+",m."+KEY_R4+
                                        ",m."+KEY_R5+",m."+KEY_UNI+","+
                                        "m."+KEY_PROV1+",m."+KEY_PROV2+",m."+KEY_PROV3+" "+
                                        "from "+DATABASE_TABLECODALTS+" ca, "+DATABASE_TABLEMNLUS+
                                        " m where ca."+KEY_CODIGO+"=m."+KEY_CODIGO+
                                        " and ca."+KEY_CODIGO+"=? order by ca."+KEY_MULT, new String[] {cod});
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
            return mCursor;       	
    }

    

    /**
     * Every salesrtips line of one ticket, whatever its store, position or customer.
     */
    public Cursor getTicketData(Integer ticket) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("select _id,"+KEY_TICKET+","+KEY_STORE+","+
					KEY_POSNO+","+KEY_CUST+","+KEY_DATI+","+KEY_CODIGOPSR+","+
					   KEY_CODSOL+","+KEY_MULTSSR+","+KEY_QTY+","+KEY_AMT+","+
					   KEY_DESC+","+KEY_UNIT+", "+KEY_PAGADO+", "+KEY_REF+", "+KEY_PAYM+
					   " from "+
                       DATABASE_TABLESR+
                       " where "+KEY_TICKET+" = "+ticket, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * Lines of one ticket narrowed to position, store and customer, one row per product code. qty
     * and amt come from one line of each group, not a sum.
     */
    public Cursor getTicketDataxtickcust(int ticket, int pos, String sto, String cust) throws SQLException 
    {
        Cursor mCursor =
        	db.rawQuery("select "+KEY_CODIGOPSR+","+
					   KEY_CODSOL+","+KEY_MULTSSR+","+KEY_QTY+","+KEY_AMT+
					   " from "+
                       DATABASE_TABLESR+
                       " where "+KEY_TICKET+" = "+ticket+" and "+KEY_POSNO+"="+pos+" and "+
                       KEY_STORE+"=? and "+KEY_CUST+"=? group by "+KEY_CODIGOPSR, new String[] {sto, cust});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * Sums sold quantity per product over the inclusive date range, joined to mnlustips for mr and
     * the two invruta quantities. Products sold but missing from mnlustips are left out by the
     * inner join.
     */
    public Cursor getsalesxcode(String Date1, String Date2, String pricefr) throws SQLException 
    {
    	Cursor mCursor;
    	
    	// An empty pricefr keeps the amounts actually recorded in amt. Otherwise pricefr is pasted
    	// in as a mnlustips column name, such as p2, and that price values the quantity sold.
    	if (pricefr.length() == 0) {
        mCursor =
                db.rawQuery("Select a."+KEY_CODIGOPSR+",a."+
               		                KEY_DESC+",sum(a."+KEY_QTY+") as qtys,"+
               		                "sum(a."+KEY_AMT+") as amts, b."+
               		                KEY_MR+", b."+KEY_INVRUTAINI+", b."+KEY_INVRUTA+", a."+KEY_CODSOL+", a."+KEY_MULTSSR+
               		                " from "+
                                    DATABASE_TABLESR+" a inner join "+
                                    DATABASE_TABLEMNLUS+" b on a."+KEY_CODIGOPSR+"=b."+KEY_CODIGO+
                                    " where datetime("+KEY_DATI+")>=datetime(?) and datetime("+KEY_DATI+")<=datetime(?)"+
                                    " group by "+KEY_CODIGOPSR, new String[] {Date1, Date2});
        } else {
          // Example: with pricefr p2, a p2 of 12.5 and sales lines of 2 and 3 units, amts is 12.5
          // × 5 = 62.5. A product whose recorded amounts sum to exactly 0 stays 0.
          mCursor =
        	db.rawQuery("Select a."+KEY_CODIGOPSR+",a."+
                               KEY_DESC+",sum(a."+KEY_QTY+") as qtys, "+
                               "case when (sum(a."+KEY_AMT+")=0) then 0 else b."+pricefr+"*sum(a."+KEY_QTY+
                               ") end as amts, b."+KEY_MR+", b."+KEY_INVRUTAINI+", b."+KEY_INVRUTA+", a."+
                               KEY_CODSOL+", a."+KEY_MULTSSR+" from "+
                               DATABASE_TABLESR+" a inner join "+
                               DATABASE_TABLEMNLUS+" b on a."+KEY_CODIGOPSR+"=b."+KEY_CODIGO+
                               " where datetime("+KEY_DATI+")>=datetime(?) and datetime("+KEY_DATI+")<=datetime(?)"+
                               " group by "+KEY_CODIGOPSR, new String[] {Date1, Date2});
        }    	                
    if (mCursor != null) {
        mCursor.moveToFirst();
    }
    return mCursor;       	
    }

    /**
     * Totals amt for paym 0 in the inclusive range under the alias tefec. With no matching rows
     * the single result row holds null.
     */
    public Cursor getsalesxpaym0(String Date1, String Date2) throws SQLException 
    {
        Cursor mCursor =
        		db.rawQuery("Select sum("+KEY_AMT+") as tefec from "+
		DATABASE_TABLESR+" where "+KEY_PAYM+"=0 and datetime(dati)>=datetime(?)"+
		" and datetime("+KEY_DATI+")<=datetime(?)", new String[] {Date1, Date2});        
    	if (mCursor != null) {
        	mCursor.moveToFirst();
    	}
    	return mCursor;       	
    }

    /**
     * Same total as getsalesxpaym0 for paym 1, under the alias ttcred.
     */
    public Cursor getsalesxpaym1(String Date1, String Date2) throws SQLException 
    {
        Cursor mCursor =
        		db.rawQuery("Select sum("+KEY_AMT+") as ttcred from "+
        		DATABASE_TABLESR+" where "+KEY_PAYM+"=1 and datetime(dati)>=datetime(?)"+
        		" and datetime("+KEY_DATI+")<=datetime(?)", new String[] {Date1, Date2});        
    	if (mCursor != null) {
        	mCursor.moveToFirst();
    	}
    	return mCursor;       	
    }

    /**
     * Total for paym 2, returned as tcheck.
     */
    public Cursor getsalesxpaym2(String Date1, String Date2) throws SQLException 
    {
        Cursor mCursor =
        		db.rawQuery("Select sum("+KEY_AMT+") as tcheck from "+
        		DATABASE_TABLESR+" where "+KEY_PAYM+"=2 and datetime(dati)>=datetime(?)"+
        		" and datetime("+KEY_DATI+")<=datetime(?)", new String[] {Date1, Date2});        
    	if (mCursor != null) {
        	mCursor.moveToFirst();
    	}
    	return mCursor;       	
    }
  
    /**
     * Total for paym 3, returned as ttrans.
     */
    public Cursor getsalesxpaym3(String Date1, String Date2) throws SQLException 
    {
        Cursor mCursor =
        		db.rawQuery("Select sum("+KEY_AMT+") as ttrans from "+
        		DATABASE_TABLESR+" where "+KEY_PAYM+"=3 and datetime(dati)>=datetime(?)"+
        		" and datetime("+KEY_DATI+")<=datetime(?)", new String[] {Date1, Date2});        
    	if (mCursor != null) {
        	mCursor.moveToFirst();
    	}
    	return mCursor;       	
    }

    /**
     * Total for paym 4, returned as ttdeb.
     */
    public Cursor getsalesxpaym4(String Date1, String Date2) throws SQLException 
    {
        Cursor mCursor =
        		db.rawQuery("Select sum("+KEY_AMT+") as ttdeb from "+
        		DATABASE_TABLESR+" where "+KEY_PAYM+"=4 and datetime(dati)>=datetime(?)"+
        		" and datetime("+KEY_DATI+")<=datetime(?)", new String[] {Date1, Date2});        
    	if (mCursor != null) {
        	mCursor.moveToFirst();
    	}
    	return mCursor;       	
    }
    
    /**
     * Total for paym 5, returned as tothers.
     */
    public Cursor getsalesxpaym5(String Date1, String Date2) throws SQLException 
    {
        Cursor mCursor =
        		db.rawQuery("Select sum("+KEY_AMT+") as tothers from "+
        		DATABASE_TABLESR+" where "+KEY_PAYM+"=5 and datetime(dati)>=datetime(?)"+
        		" and datetime("+KEY_DATI+")<=datetime(?)", new String[] {Date1, Date2});        
    	if (mCursor != null) {
        	mCursor.moveToFirst();
    	}
    	return mCursor;       	
    }

    /**
     * One row per ticket in the range, with qty and amt summed over its lines and the customer
     * name from cltstips. codigopsr, desc, codsol and multsr come from one of the ticket's lines,
     * and tickets whose cust matches no numero are dropped.
     */
    public Cursor getsalesxticket(String Date1, String Date2) throws SQLException 
    {
    	Cursor mCursor; 
    	mCursor = db.rawQuery("Select a."+KEY_CODIGOPSR+",a."+
	               		                KEY_DESC+",sum(a."+KEY_QTY+") as qtys,"+
	               		                "sum(a."+KEY_AMT+") as amts, a."+KEY_TICKET+", a."+KEY_CUST+", b."+KEY_NOMBREC+
	               		                ", "+KEY_CODSOL+", "+KEY_MULTSSR+
	               		                " from "+
	                                    DATABASE_TABLESR+" a inner join "+
	                                    DATABASE_TABLECLTS+" b on a."+KEY_CUST+"=b."+KEY_NUMEROC+
	                                    " where datetime(a."+KEY_DATI+")>=datetime(?) and datetime(a."+KEY_DATI+")<=datetime(?)"+
	                                    " group by a."+KEY_TICKET, new String[] {Date1, Date2});
               		                    
	     if (mCursor != null) 
	     {
	        mCursor.moveToFirst();
	     }
	     return mCursor;  
    }
    
    
    /**
     * Returns every salesrtips line in the inclusive range without moving the cursor, so callers
     * start with moveToNext or moveToFirst.
     */
    public Cursor getAllSalesxDate(String Date1, String Date2) throws SQLException 
    {
        return db.rawQuery("Select * from "+DATABASE_TABLESR+" where datetime("+KEY_DATI+")>=datetime(?)"+
        		" and datetime("+KEY_DATI+")<=datetime(?)", new String[] {Date1, Date2});
    }

    /**
     * Returns corteztips rows whose datiz is within the range, with the cursor not moved.
     */
    public Cursor getAllCortezxDate(String Date1, String Date2) throws SQLException 
    {
        return db.rawQuery("Select * from "+DATABASE_CORTEZ+" where datetime("+KEY_DATIZ+")>=datetime(?)"+
        		" and datetime("+KEY_DATIZ+")<=datetime(?)", new String[] {Date1, Date2});
    }

    /**
     * Matches cltstips numero with LIKE, so cod may carry % wildcards and several customers can
     * match.
     */
    public Cursor getItemcltsno(String cod) throws SQLException 
    {
        Cursor mCursor =
            db.query(true, DATABASE_TABLECLTS, new String[] {
            		KEY_ROWIDC,
            		KEY_NUMEROC, 
            		KEY_NOMBREC,
            		KEY_DIRECCIONC,
            		KEY_CIUDADC,
                    KEY_ESTADOC,
                    KEY_CODIGOPOSTALC,   
                    KEY_RFCC,   
                    KEY_TELEFONOC,
                    KEY_CONTACTO1C,
                    KEY_SALDOC,
                    KEY_DICC,   
                    KEY_EMAILC,
                    KEY_CURPC,
                    KEY_EMBARCARAC,
                    KEY_DIRECCIONEC,
                    KEY_CIUDADEC,
                    KEY_ESTADOEC,
                    KEY_CPEC,
                    KEY_VIAEC,
                    KEY_PARAMSC,
                    KEY_LIM_CREDC, 
                    KEY_CODALTC,
	                KEY_COLONIAC,
	                KEY_NUM_EXTC,
	                KEY_NUM_INTC,
	                KEY_COLONIAEMBC,
	                KEY_NUM_EXTEMBC,
	                KEY_NUM_INTEMBC}, 
            		KEY_NUMEROC + " like ?", 
            		new String[] {cod},
            		null, 
            		null, 
            		null, 
            		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }


    /**
     * LIKE match on the prvstips numero, returning all listed fields.
     */
    public Cursor getItemprvsno(String cod) throws SQLException 
    {
        Cursor mCursor =
                db.query(true, DATABASE_TABLEPRVS, new String[] {
                		KEY_ROWIDP,
                        KEY_NUMEROP, 
                        KEY_NOMBREP,
                        KEY_DIRECCIONP,
                        KEY_CIUDADP,
                        KEY_ESTADOP,
                        KEY_CODIGOPOSTALP,   
                        KEY_RFCP,   
                        KEY_TELEFONOP,
                        KEY_CONTACTO1P,
                        KEY_SALDOP,
                        KEY_DICP,
                        KEY_EMAILP,
                        KEY_CURPP,
                        KEY_CODALTP}, 
                        KEY_NUMEROP + " like ?", 
                		new String[] {cod},
                		null, 
                		null, 
                		null, 
                		null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * One postips line by _id.
     */
    public Cursor getItemPosxId(long lid) 
    {
        Cursor mCursor =
        	db.rawQuery("select * from "+DATABASE_PORDERS+" where "+KEY_ROWIDP+"="+lid, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }

    /**
     * All lines of order ordno, chosen by localno.
     */
    public Cursor getItemPosxPon(int ordno) 
    {
        Cursor mCursor =
        	db.rawQuery("select * from "+DATABASE_PORDERS+" where "+
        			                       KEY_LOCALNO+"="+ordno, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * One row per distinct localno, each holding the columns of one of that order's lines. It
     * lists orders, not their totals.
     */
    public Cursor getAllPosgroupxpon() 
    {
        Cursor mCursor =
        	db.rawQuery("select * from "+DATABASE_PORDERS+" group by "+
        			                        KEY_LOCALNO, null);
        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * vnumber is compared as a number with the text column numero, so SQLite applies numeric
     * affinity to the stored text before comparing.
     */
    public Cursor getVendorName(int vnumber) 
    {
        Cursor mCursor =
        	db.rawQuery("select "+KEY_NOMBREP+" from "+DATABASE_TABLEPRVS+
                            " where "+KEY_NUMEROP+"="+vnumber, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;       	
    }
    
    /**
     * Joins products to the promos of their gpopromo group and returns the message, the promotion
     * code as codreg, and how many promotion units apply to cantvend units sold. Rows must be
     * active and have xqty set. When xvig is not 'False', the current time must also fall between
     * date1 and date2.
     */
    public Cursor getPromoxcod(String mcode, Double cantvend) 
    {
        Cursor mCursor =
        	db.rawQuery("select a."+KEY_CODIGO+",a."+KEY_DESCRIPCION+","+
                                "b."+KEY_MSG+",b."+KEY_CODE+" as codreg, "+
                                "case when b."+KEY_XMULT+"='True' then "+ 
                                "round((b."+KEY_NOREG+"*"+cantvend+"/b."+KEY_MULT+")-0.5) "+
                                "else b."+KEY_NOREG+" end as qtyreg "+
                            "from "+DATABASE_TABLEMNLUS+" a "+
                            "join "+DATABASE_PROMOS+" b "+
                            "on a."+KEY_GPOPROMO+"=b."+KEY_GPO+" "+
                            "where case when b."+KEY_XVIG+"='False' then "+ 
                                         "(a."+KEY_CODIGO+"=? and b."+KEY_ACT+"='True' and b."+KEY_XQTY+"='True') "+
                                   "else "+
                                         "(a."+KEY_CODIGO+"=? and datetime('now')>=datetime(b."+KEY_DATE1+") and "+ 
                                         "datetime('now')<=datetime(b."+KEY_DATE2+") and "+ 
                                         "b."+KEY_ACT+"='True' and b."+KEY_XQTY+"='True') "+
                                   "end", new String[] {mcode, mcode});    
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
            return mCursor;       	
    }
        
    /**
     * Sets invruta for one exact code. inv is put into the SQL through its toString, so 12.5
     * becomes "invruta=12.5" and null becomes SQL NULL. The result is false only when execSQL
     * throws, and true even if no row matched.
     */
    public boolean updateinvruta(String codigo, Double inv) 
    {
    	boolean result = true;
    	try
    	{
	        db.execSQL("Update "+DATABASE_TABLEMNLUS+
	    			" Set "+KEY_INVRUTA+"="+inv+
	    			" where "+KEY_CODIGO+"=?", new Object[] {codigo});
    	} catch (SQLException e) {
    		result = false;
   	    }
    	return result;
    }

    /**
     * Same as updateinvruta, but it writes the starting quantity invrutaini.
     */
    public boolean updateinvrutaini(String codigo, Double inv) 
    {
    	boolean result = true;
    	try	{
	        db.execSQL("Update "+DATABASE_TABLEMNLUS+
	    			" Set "+KEY_INVRUTAINI+"="+inv+
	    			" where "+KEY_CODIGO+"=?", new Object[] {codigo});
    	} catch (SQLException e) {
    		result = false;
   	    }
    	return result;
    }

    /**
     * Writes one value to both invruta and invrutaini, so the current and starting quantity agree
     * afterwards.
     */
    public boolean updateinvrutaandini(String codigo, Double inv) 
    {
    	boolean result = true;
    	try
    	{
	        db.execSQL("Update "+DATABASE_TABLEMNLUS+
	    			" Set "+KEY_INVRUTA+"="+inv+", "+KEY_INVRUTAINI+"="+inv+
	    			" where "+KEY_CODIGO+"=?", new Object[] {codigo});
    	} catch (SQLException e) {
    		result = false;
   	    }
    	return result;
    }

    /**
     * Copies each row's invruta into its own invrutaini across all of mnlustips in a single
     * statement.
     */
    public boolean updatecopyact2ini() 
    {
    	boolean result = true;
    	try
    	{
	        db.execSQL("Update "+DATABASE_TABLEMNLUS+
	    			" Set "+KEY_INVRUTAINI+"="+KEY_INVRUTA);
    	} catch (SQLException e) {
    		result = false;
   	    }
    	return result;
    }
 
    /**
     * Overwrites the count of every picount row with that codigo; false only if execSQL throws.
     */
    public boolean updatecantpicxcod(String codigo, Double cant) 
    {
    	boolean result = true;
    	try 
    	{
	        db.execSQL("Update "+DATABASE_PICOUNT+
	    			" Set "+PIC_CANTIDAD+"="+cant+
	    			" where "+PIC_CODIGO+"=?", new Object[] {codigo});
    	} catch (SQLException e) {
    		result = false;
   	    }
    	return result;
    }
    
    /**
     * Overwrites the listed mnlustips columns of every row whose codigo equals codigo, returning
     * true if at least one changed. Passing a codigo with no row returns false and inserts
     * nothing.
     */
    public boolean updateItemmnlus1(String codigo, String descripcion, 
    		Double p1, Double p2, Double p3, Double p4, Double p5, 
    		Double r1, Double r2, Double r3, Double r4, Double r5, Double mr,
    		Double uc1, Double uc2, Double uc3, String f1, String f2, String f3, 
            Double invtips, String unidad,
            Double invruta, Double invrutaini, int prov1, int prov2, int prov3, 
            		String loc, int gpopromo) {
        ContentValues args = new ContentValues();
        args.put(KEY_CODIGO, codigo);
        args.put(KEY_DESCRIPCION, descripcion);
        args.put(KEY_P1, p1);
        args.put(KEY_P2, p2);
        args.put(KEY_P3, p3);
        args.put(KEY_P4, p4);
        args.put(KEY_P5, p5);
        args.put(KEY_R1, r1);
        args.put(KEY_R2, r2);
        args.put(KEY_R3, r3);
        args.put(KEY_R4, r4);
        args.put(KEY_R5, r5);
        args.put(KEY_MR, mr);
        args.put(KEY_UC1, uc1);
        args.put(KEY_UC2, uc2);
        args.put(KEY_UC3, uc3);
        args.put(KEY_F1, f1);
        args.put(KEY_F2, f2);
        args.put(KEY_F3, f3);    
        args.put(KEY_INVTIPS, invtips);
        args.put(KEY_UNI, unidad);
        args.put(KEY_INVRUTA, invruta);
        args.put(KEY_INVRUTAINI, invrutaini);
        args.put(KEY_PROV1, prov1);
        args.put(KEY_PROV2, prov2);
        args.put(KEY_PROV3, prov3);
        args.put(KEY_LOC, loc);
        args.put(KEY_GPOPROMO, gpopromo);
        return db.update(DATABASE_TABLEMNLUS, args, KEY_CODIGO + "=?", new String[] {codigo}) > 0;
    }
    
    /**
     * Rewrites the listed cltstips fields of one row by _id, including numero. Orders and sales
     * pointing at the old number are not updated here; setCltNoVta and setCltNoPo do that.
     */
    public boolean updateItemclts(long rowId, String numero, String nombre, String direccion, 
    		String ciudad, String estado, String codigopostal, String rfc, String telefono, 
    		String contacto1, String saldo,
    		String dic, String email, String curp, 
    		String embarcara, String direccione, 
    		String ciudade, String estadoe, String cpe, 
    		String viae, String params, String lim_cred, 
    		String codaltc, String colonia, String num_ext, String num_int, 
    		String coloniaemb, String num_extemb, String num_intemb) {
    	
        ContentValues args = new ContentValues();
        args.put(KEY_NUMEROC, numero);
        args.put(KEY_NOMBREC, nombre);
        args.put(KEY_DIRECCIONC, direccion);
        args.put(KEY_CIUDADC, ciudad);
        args.put(KEY_ESTADOC, estado);
        args.put(KEY_CODIGOPOSTALC, codigopostal);
        args.put(KEY_RFCC, rfc);
        args.put(KEY_TELEFONOC, telefono);
        args.put(KEY_CONTACTO1C, contacto1);
        args.put(KEY_SALDOC, saldo);
        args.put(KEY_DICC, dic);
        args.put(KEY_EMAILC, email);
        args.put(KEY_CURPC, curp);
        args.put(KEY_EMBARCARAC, embarcara);
        args.put(KEY_DIRECCIONEC, direccione);
        args.put(KEY_CIUDADEC, ciudade);
        args.put(KEY_ESTADOEC, estadoe);
        args.put(KEY_CPEC, cpe);
        args.put(KEY_VIAEC, viae);
        args.put(KEY_PARAMSC, params);
        args.put(KEY_LIM_CREDC, lim_cred);
        args.put(KEY_CODALTC, codaltc);
        args.put(KEY_COLONIAC, colonia);
        args.put(KEY_NUM_EXTC, num_ext);
        args.put(KEY_NUM_INTC, num_int);
        args.put(KEY_COLONIAEMBC, coloniaemb);
        args.put(KEY_NUM_EXTEMBC, num_extemb);
    	args.put(KEY_NUM_INTEMBC, num_intemb);
    	return db.update(DATABASE_TABLECLTS, args, KEY_ROWIDC + "=" + rowId, null) > 0;
    }

    /**
     * Rewrites one prvstips row by _id; true only if the row exists.
     */
    public boolean updateItem(long rowId, String numero, String nombre, String direccion, 
    		String ciudad, String estado, String codigopostal, String rfc, String telefono, 
    		String contacto1, String saldo, String dic, String email, String curp, String codaltp) {
    	
    	ContentValues args = new ContentValues();
        args.put(KEY_NUMEROP, numero);
        args.put(KEY_NOMBREP, nombre);
        args.put(KEY_DIRECCIONP, direccion);
        args.put(KEY_CIUDADP, ciudad);
        args.put(KEY_ESTADOP, estado);
        args.put(KEY_CODIGOPOSTALP, codigopostal);
        args.put(KEY_RFCP, rfc);
        args.put(KEY_TELEFONOP, telefono);
        args.put(KEY_CONTACTO1P, contacto1);
        args.put(KEY_SALDOP, saldo);
        args.put(KEY_DICP, dic);
        args.put(KEY_EMAILP, email);
        args.put(KEY_CURPP, curp);
        args.put(KEY_CODALTP, codaltp);
    	return db.update(DATABASE_TABLEPRVS, args, KEY_ROWIDP + "=" + rowId, null) > 0;
    }
    
    /**
     * Sets quantity, unit price and line total of one transtips line, putting the three Doubles
     * into the SQL as text. The caller computes exp, since nothing here derives it from cant and
     * pu.
     */
    public boolean updatetrans1(long idr, Double cant, Double pu, Double exp) 
    {
    	
    	boolean result = true;
    	try
    	{
	       
 	       db.execSQL("Update "+DATABASE_TRANSACC+
	    			" Set "+KEY_TCANTIDAD+"="+cant+", "+
	    			       KEY_TPRECIOU+"="+pu+", "+
	    			       KEY_TEXTPRICE+"="+exp+
	    			" where "+KEY_ROWID+"="+idr);
 	    } 
    	catch (SQLException e)
    	{
    		result = false;
   	    }
    	return result;

    }

    /**
     * Like updatetrans1, but for a sandg line, and it also sets editsts, so getAllSanDocWithEdsts0
     * stops returning the line once edsts is not 0.
     */
    public boolean updatedocgral1(long idr, Double cant, Double pu, Double exp, int edsts) 
    {
    	
    	boolean result = true;
    	try
    	{
	       
 	       db.execSQL("Update "+DATABASE_SANDG+
	    			" Set "+KEY_DGCANTIDAD+"="+cant+", "+
	    			       KEY_DGPRECIOU+"="+pu+", "+
	    			       KEY_DGEXTPRICE+"="+exp+", "+   
	    			       KEY_EDSTSDG+"="+edsts+
	    			" where "+KEY_DGROWID+"="+idr);
 	    } 
    	catch (SQLException e)
    	{
    		result = false;
   	    }
    	return result;

    }

    /**
     * Reduces preciou and extprice of every transtips line by the same rate. With discrate 0.1, a
     * price of 100.0 becomes 100.0 − 10.0 = 90.0. Calling it twice compounds the discount to 81.0.
     */
    public boolean updatetransxsaledisc(Double discrate) 
    {
    	
    	boolean result = true;
    	try
    	{
      	       db.execSQL("Update "+DATABASE_TRANSACC+
	    	   	          " Set "+KEY_TPRECIOU+"="+
	    	   	          KEY_TPRECIOU+"-"+KEY_TPRECIOU+"*"+discrate+", "+
	    	   	          KEY_TEXTPRICE+"="+
	    	   	          KEY_TEXTPRICE+"-"+KEY_TEXTPRICE+"*"+discrate);
 	    } 
    	catch (SQLException e)
    	{
    		result = false;
   	    }
    	return result;

    }

    /**
     * Applies drate to price, line total and all nine tax amounts of every sandg line, so the
     * taxes shrink in step with the totals. For example, a tax1 of 16.0 at drate 0.05 becomes
     * 15.2.
     */
    public boolean updatesandocgralxsaledisc(Double drate) 
    {
    	
    	boolean result = true;
    	try
    	{
      	       db.execSQL("Update "+DATABASE_SANDG+
	    	   	          " Set "+KEY_DGPRECIOU+"="+
	    	   	          KEY_DGPRECIOU+"-"+KEY_DGPRECIOU+"*"+drate+", "+
	    	   	          KEY_DGEXTPRICE+"="+
	    	   	          KEY_DGEXTPRICE+"-"+KEY_DGEXTPRICE+"*"+drate+", "+
	    	   	          KEY_TAX1+"="+
	    	   	          KEY_TAX1+"-"+KEY_TAX1+"*"+drate+", "+
	    	   	          KEY_TAX2+"="+
	    	   	          KEY_TAX2+"-"+KEY_TAX2+"*"+drate+", "+
	    	   	          KEY_TAX3+"="+
	    	   	          KEY_TAX3+"-"+KEY_TAX3+"*"+drate+", "+
	    	   	          KEY_TAX4+"="+
	    	   	          KEY_TAX4+"-"+KEY_TAX4+"*"+drate+", "+
	    	   	          KEY_TAX5+"="+
	    	   	          KEY_TAX5+"-"+KEY_TAX5+"*"+drate+", "+
		    	   	      KEY_TAX6+"="+
		    	   	      KEY_TAX6+"-"+KEY_TAX6+"*"+drate+", "+
		    	   	      KEY_TAX7+"="+
		    	   	      KEY_TAX7+"-"+KEY_TAX7+"*"+drate+", "+
		    	   	      KEY_TAX8+"="+
		    	   	      KEY_TAX8+"-"+KEY_TAX8+"*"+drate+", "+
		    	   	      KEY_TAX9+"="+
		    	   	      KEY_TAX9+"-"+KEY_TAX9+"*"+drate);
 	    } 
    	catch (SQLException e)
    	{
    		result = false;
   	    }
    	return result;

    }

    /**
     * Discounts a single transtips line by _id, using the same price − price × rate rule as
     * updatetransxsaledisc.
     */
    public boolean updatetransxitemdiscxid(long idr, Double discrate) 
    {
    	
    	boolean result = true;
    	try
    	{
      	       db.execSQL("Update "+DATABASE_TRANSACC+
	    			" Set "+KEY_TPRECIOU+"="+
	    			         KEY_TPRECIOU+"-"+KEY_TPRECIOU+"*"+discrate+", "+
	    			         KEY_TEXTPRICE+"="+
	    			         KEY_TEXTPRICE+"-"+KEY_TEXTPRICE+"*"+discrate+
	    			" where "+KEY_ROWID+"="+idr);
 	    } 
    	catch (SQLException e)
    	{
    		result = false;
   	    }
    	return result;

    }

    /**
     * Discounts one sandg line by _id: price, total and all nine taxes each become value − value ×
     * drate.
     */
    public boolean updatedocgralxitemdiscxid(long idr, Double drate) 
    {
    	
    	boolean result = true;
    	try
    	{
      	       db.execSQL("Update "+DATABASE_SANDG+
	    	   	          " Set "+KEY_DGPRECIOU+"="+
	    	   	          KEY_DGPRECIOU+"-"+KEY_DGPRECIOU+"*"+drate+", "+
	    	   	          KEY_DGEXTPRICE+"="+
	    	   	          KEY_DGEXTPRICE+"-"+KEY_DGEXTPRICE+"*"+drate+", "+
	    	   	          KEY_TAX1+"="+
	    	   	          KEY_TAX1+"-"+KEY_TAX1+"*"+drate+", "+
	    	   	          KEY_TAX2+"="+
	    	   	          KEY_TAX2+"-"+KEY_TAX2+"*"+drate+", "+
	    	   	          KEY_TAX3+"="+
	    	   	          KEY_TAX3+"-"+KEY_TAX3+"*"+drate+", "+
	    	   	          KEY_TAX4+"="+
	    	   	          KEY_TAX4+"-"+KEY_TAX4+"*"+drate+", "+
	    	   	          KEY_TAX5+"="+
	    	   	          KEY_TAX5+"-"+KEY_TAX5+"*"+drate+", "+
		    	   	      KEY_TAX6+"="+
		    	   	      KEY_TAX6+"-"+KEY_TAX6+"*"+drate+", "+
		    	   	      KEY_TAX7+"="+
		    	   	      KEY_TAX7+"-"+KEY_TAX7+"*"+drate+", "+
		    	   	      KEY_TAX8+"="+
		    	   	      KEY_TAX8+"-"+KEY_TAX8+"*"+drate+", "+
		    	   	      KEY_TAX9+"="+
		    	   	      KEY_TAX9+"-"+KEY_TAX9+"*"+drate+" "+
	    	   	         "where "+KEY_DGROWID+"="+idr);
 	    } 
    	catch (SQLException e)
    	{
    		result = false;
   	    }
    	return result;

    }

    /**
     * Builds the column name from "p" plus pricen, so pricen "3" updates p3. newp is bound as a
     * string, and SQLite's Double affinity stores numeric text as a number.
     */
    public void upditemmnluspricex(String cod, String pricen, String newp) 
    {

    	db.execSQL("Update "+DATABASE_TABLEMNLUS+
    			" Set p"+pricen+"= ?"+
    			" where "+KEY_CODIGO+"=?", new Object[] {newp, cod});
    }
    
    /**
     * Sets the status and the number in pono on every line of order locno; true unless execSQL
     * throws.
     */
    public boolean updatepos1(int sts, int sanpono, int locno) 
    {
    	
    	boolean result = true;
    	try
    	{
 	       db.execSQL("Update "+DATABASE_PORDERS+
	    			" Set "+KEY_POSTATUS+"="+sts+", "+KEY_PONO+"="+sanpono+
	    			" where "+KEY_LOCALNO+"="+locno);
 	       
 	    } 
    	catch (SQLException e)
    	{
    		result = false;
   	    }
    	return result;

    }    

    /**
     * Sets statusso on every line of document sandno at once. Any value other than 0 removes it
     * from getAllSanPosAv.
     */
    public boolean updatestssanofrs(int sts, int sandno) 
    {
    	boolean result = true;
    	try
    	{
 	       db.execSQL("Update "+DATABASE_SANORDERSFRS+
	    			" set "+KEY_STATUSSO+"="+sts+
	    			" where "+KEY_DOCNOSO+"="+sandno);
 	    } 
    	catch (SQLException e) 
    	{
    		result = false;
   	    }
    	return result;

    }

}
