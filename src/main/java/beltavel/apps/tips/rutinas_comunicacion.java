/*
 * Sends form-encoded HTTP POST requests to a server that answers in XML, and turns each answer
 * into a set of shared static result fields. Most public post* methods either post an action (the
 * accion field, sent with version and id) or, when told they are offline, build a reply of the
 * same shape from the local DBAdapter database. Both paths end in regresa_valores or
 * regresa_valores_xml. These read resultado, codigo, descripcion and mensaje from the first
 * Registro element and return true only when resultado is "0". Network failures and empty replies
 * are turned into small error documents by formatea_error or formatea_error2, so the parser still
 * finds a Registro. Requests run either directly on the calling thread or in an AsyncTask whose
 * get() blocks the caller until the reply arrives, and callers read the static fields, or call
 * regresa_valor, before the next call overwrites them.
 */
package beltavel.apps.tips;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only static members and is used through the class name, so the result fields below are one
 * set shared by every caller in the process.
 */
public class rutinas_comunicacion {

    /**
     * Log tag used by logDebug.
     */
    private static final String TAG = "Rutinas Comunicaci\ufffdn";
    /**
     * 10,000 ms. It is the connection timeout for every request built with it, and also the socket
     * timeout in the direct paths and in the edit-client and permission tasks; MyPostConsulta
     * multiplies it by 7.
     */
    private static int TIME_OUT = 10000;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, twenty minutes; used only as the MyGenPost socket timeout, so
     * a request through that task can wait that long for data.
     */
    private static int TIME_OUT2 = 20 * 60 * 1000;
    /**
     * Sent as the version form field with every request this class makes.
     */
    private static String VERSION = "1";

    /**
     * Result fields written by regresa_valores and regresa_valores_xml on each parse; res_xml is
     * written only by regresa_valores_xml. postConsulta also stores its whole reply text in
     * resultado, so after that call resultado is not a result code.
     */
    static String resultado = "0", codigo = "", descripcion = "", mensaje = "", res_xml = "";
    /**
     * The Registro element from the last parse, kept so regresa_valor can read fields beyond the
     * four copied above.
     */
    static Element elementoresultado;

    /**
     * Builds a one-record error reply in the server's shape: resultado 4, codigo 0, empty
     * descripcion and the given text as mensaje. Because resultado is not "0", regresa_valores
     * returns false for it and leaves the text in mensaje. A null exception message is
     * concatenated as the word null.
     */
    private static String formatea_error(String error) {
        return "<InvFis><Registro><resultado>4</resultado><codigo>0</codigo><descripcion></descripcion><mensaje>" + error + "</mensaje></Registro></InvFis>";
    }

    /**
     * Same shape as formatea_error but under a localerror root and with a result number chosen by
     * the caller. This class passes "-1" for transport failures and "-2" in postSetDocGralSts for
     * an empty reply. regresa_valores looks for Registro whatever the root is, so the root name
     * has no effect on parsing.
     */
    private static String formatea_error2(String numerror, String mensaje) {
        return "<localerror><Registro><resultado>" + numerror + "</resultado><codigo>0</codigo><descripcion></descripcion><mensaje>" + mensaje + "</mensaje></Registro></localerror>";
    }

    /**
     * Parses a whole XML string into a DOM Document, or returns null when it cannot be parsed.
     * regresa_valores and regresa_valores_xml rely on that null to swap in an error document.
     */
    public static final Document XMLfromString(String xml) {
        // Every ampersand becomes a space before parsing, so neither entity references such as
        // &amp; nor a bare & reach the parser. Text read back afterwards has a space wherever the
        // reply had an ampersand.
        String s = xml.replace("&", " "); // quitar los &
        Document doc = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(s));
            // The string is fed through a StringReader, so no byte decoding happens here. An empty
            // string fails with a SAXException and yields null.
            doc = db.parse(is);
        } catch (ParserConfigurationException e) {
            System.out.println("XML parse error: " + e.getMessage());
            return null;
        } catch (SAXException e) {
            System.out.println("Wrong XML file structure: " + e.getMessage());
            return null;
        } catch (IOException e) {
            System.out.println("I/O exeption: " + e.getMessage());
            return null;
        }

        return doc;
    }

    /**
     * Turns a code into a long after trimming surrounding blanks, or returns -1 when the text is
     * not a whole number. Example: " 00123 " gives 123 and "12A" gives -1. A real negative input
     * such as "-5" also comes back negative, and callers test for a value above -1, so negatives
     * and non-numbers both go to the alternate-code search in postgetPrecio and the inventory
     * queries.
     */
    public static long strtolg(String s) {
        long myl;
        try {
            // l parse the string
            myl = Long.parseLong(s.trim());
            // print the converted value
            System.out.println("long l = " + myl);
        } catch (NumberFormatException nfe) {
            System.out.println("NumberFormatException: " + nfe.getMessage());
            // -1 marks a failed parse.
            myl = -1;
        }
        return (myl);
    }

    /**
     * Returns the text of the first direct text child of a node, or "" when the node is null or
     * has no text child. Child elements are skipped, so for <a><b>x</b>y</a> the result is "y";
     * only that first text piece is returned, not the node's whole text content.
     */
    public final static String getElementValue(Node elem) {
        Node kid;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (kid = elem.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
                    if (kid.getNodeType() == Node.TEXT_NODE) {
                        return kid.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the text of the first element named str anywhere below item, because
     * getElementsByTagName searches all descendants, not only direct children. When no such
     * element exists item(0) is null, and getElementValue turns that into "", so a missing tag
     * reads as empty.
     */
    public static String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        return rutinas_comunicacion.getElementValue(n.item(0));
    }

    /**
     * Serializes a DOM node back to markup with an identity Transformer and returns it as a
     * string; a null node gives "". The byte buffer becomes text through out.toString(), which
     * decodes with the platform default charset.
     */
    public static String innerXml(Node node) {
        if (node != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Transformer transformer = null;
            try {
                transformer = TransformerFactory.newInstance().newTransformer();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerFactoryConfigurationError e) {
                e.printStackTrace();
            }
            // No <?xml ...?> declaration is written, so the result is a fragment that can be
            // stored or embedded as it is.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            Source source = new DOMSource(node);
            StreamResult target = new StreamResult(out);
            try {
                transformer.transform(source, target);
            } catch (TransformerException e) {
                e.printStackTrace();
            }
            return out.toString();
        } else {
            return "";
        }
    }

    /**
     * Esta función es solo para extraerle el XML a un tag
     */
    public static String getValue_xml(Element item, String str) {
        // Unlike getValue this returns markup, not text: it serializes the first child node of the
        // first matching element. For <xml><Doc>...</Doc></xml> it yields "<Doc>...</Doc>". When
        // the tag holds several sibling nodes, for example whitespace before an element, only the
        // first is serialized. If the tag is absent the result stays "", and if it is empty
        // getFirstChild is null, which innerXml also turns into "".
        String res = "";
        NodeList n = item.getElementsByTagName(str);
        int longitud = n.getLength();
        if (longitud > 0) {
            res = innerXml(n.item(0).getFirstChild());
        }
        return res;
    }

    /**
     * Reads any other field of the Registro kept by the last regresa_valores or
     * regresa_valores_xml call. For example, regresa_valor("precio1") after postgetPrecio returns
     * the precio1 tag of that reply. elementoresultado is null until one of those parses has run,
     * so call this only after one.
     */
    public static String regresa_valor(String Campo) {
        return rutinas_comunicacion.getValue(elementoresultado, Campo);
    }

    /**
     * Parses a reply and publishes its first Registro: the four standard fields go into the static
     * strings, and the element goes into elementoresultado for regresa_valor. Trace:
     * "<X><Registro><resultado>0</resultado><mensaje>ok</mensaje></Registro></X>" sets resultado
     * "0", codigo "", descripcion "" and mensaje "ok", and returns true.
     */
    public static boolean regresa_valores(String xml) {
        boolean lresultado;

        Document doc = rutinas_comunicacion.XMLfromString(xml);
        // An unparseable reply, including "", is replaced by a fixed communication-error document.
        // That document always parses, so the method then returns false with that message in
        // mensaje.
        if (doc == null) doc = rutinas_comunicacion.XMLfromString(formatea_error("No hay comunicaciones con el servidor"));
        // Takes the first Registro in document order under any root: InvFis, getPrecio,
        // getInfoCte, editCliente and localerror replies are all read the same way.
        Element e = (Element) doc.getElementsByTagName("Registro").item(0);

        resultado = rutinas_comunicacion.getValue(e, "resultado");
        codigo = rutinas_comunicacion.getValue(e, "codigo");
        descripcion = rutinas_comunicacion.getValue(e, "descripcion");
        mensaje = rutinas_comunicacion.getValue(e, "mensaje");

        // Stored after the four reads, so regresa_valor sees the same record that set the static
        // fields.
        elementoresultado = e;
        // Only the literal "0" counts as success. A missing resultado tag reads as "", and like
        // "4" from formatea_error or "-1" from formatea_error2, it gives false.
        if (resultado.equals("0")) {
            lresultado = true;
        } else {
            lresultado = false;
        }
        return lresultado;
    }

    /**
     * Esta función es especial, para leer el resultado de un XML que regresa otro XML como parte del tag xml
     */
    public static boolean regresa_valores_xml(String xml) {
        // Does what regresa_valores does and also stores the serialized content of the <xml> tag
        // in res_xml. Only this method writes res_xml, so after a plain regresa_valores call
        // res_xml still holds the markup from the last call here.
        boolean lresultado;
        Document doc = rutinas_comunicacion.XMLfromString(xml);
        if (doc == null) doc = rutinas_comunicacion.XMLfromString(formatea_error("No hay comunicaciones con el servidor"));
        Element e = (Element) doc.getElementsByTagName("Registro").item(0);

        resultado = rutinas_comunicacion.getValue(e, "resultado");
        codigo = rutinas_comunicacion.getValue(e, "codigo");
        descripcion = rutinas_comunicacion.getValue(e, "descripcion");
        mensaje = rutinas_comunicacion.getValue(e, "mensaje");

        // aquí se recupera el xml
        res_xml = rutinas_comunicacion.getValue_xml(e, "xml");

        elementoresultado = e;
        if (resultado.equals("0")) {
            lresultado = true;
        } else {
            lresultado = false;
        }
        return lresultado;
    }

    /**
     * Background task for free-text queries. It expects exactly url, query text and id, in that
     * order, and posts them with the fixed action getConsulta. It returns the raw reply body, or
     * "" when one of the caught exceptions is thrown, because lresp starts empty.
     */
    private static class MyPostConsulta extends AsyncTask<String, Void, String> {

        HttpResponse response;
        String lresp = "";

        @Override
        protected String doInBackground(String... pars) {
            String url = pars[0];
            String sconsulta = pars[1];
            String id = pars[2];

            try {
                HttpParams httpParameters = new BasicHttpParams();

                int timeoutConnection = TIME_OUT;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // The socket timeout is seven times TIME_OUT, 70,000 ms, while the connection
                // timeout stays at 10,000 ms.
                int timeoutSocket = TIME_OUT * 7;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost(url);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // Form fields go out in the order accion, version, id, consulta; the list grows
                // past its initial capacity of 2 as needed.
                nameValuePairs.add(new BasicNameValuePair("accion", "getConsulta"));
                nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("consulta", sconsulta));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
                // The whole entity is read into one string. EntityUtils uses the charset the
                // response declares and falls back to ISO-8859-1 when none is declared.
                lresp = EntityUtils.toString(response.getEntity());
            } catch (IllegalArgumentException e) {
                System.out.println("Error: " + e.getMessage());
            } catch (ClientProtocolException e) {
                System.out.println("Error: " + e.getMessage());
            } catch (IOException e) {
                System.out.println("Error: " + e.getMessage());
            }

            // On any caught failure the task returns "", and postConsulta passes that on
            // unchanged.
            return lresp;
        }

    }

    /**
     * General background POST used by most post* methods. Argument layout: [0] url, [1] accion,
     * [2] id, then name/value pairs from [3] onward; at least one pair is required and at most
     * five are read. Example: postgetImagen passes nine strings, so the pairs (3,4), (5,6) and
     * (7,8) are sent and the checks for more than 9 and more than 11 elements fail.
     */
    private static class MyGenPost extends AsyncTask<String, Void, String> {

        HttpResponse response;
        String lresp = "";

        @Override
        protected String doInBackground(String... pars) {
            String url = pars[0];
            String accion = pars[1];
            String id = pars[2];

            String auxpair1a = pars[3];
            String auxpair1b = pars[4];
            String auxpair2a = "";
            String auxpair2b = "";
            String auxpair3a = "";
            String auxpair3b = "";
            String auxpair4a = "";
            String auxpair4b = "";
            String auxpair5a = "";
            String auxpair5b = "";

            // Each extra pair is read only when the array reaches past its name slot: length 7
            // holds two pairs, 9 holds three, 11 holds four and 13 holds five. Elements past index
            // 12 are ignored.
            if (pars.length > 5) {
                auxpair2a = pars[5];
                auxpair2b = pars[6];
            }

            if (pars.length > 7) {
                auxpair3a = pars[7];
                auxpair3b = pars[8];
            }

            if (pars.length > 9) {
                auxpair4a = pars[9];
                auxpair4b = pars[10];
            }

            if (pars.length > 11) {
                auxpair5a = pars[11];
                auxpair5b = pars[12];
            }

            try {
                HttpParams httpParameters = new BasicHttpParams();

                int timeoutConnection = TIME_OUT;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // The socket timeout is TIME_OUT2, 1,200,000 ms. A slow reply here is waited for
                // far longer than in the direct paths, which use 10,000 ms.
                int timeoutSocket = TIME_OUT2;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(url);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("accion", accion));
                nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                nameValuePairs.add(new BasicNameValuePair("id", id));

                // The first pair is sent unconditionally. The checks below repeat the length tests
                // above, so a pair is added exactly when it was read.
                nameValuePairs.add(new BasicNameValuePair(auxpair1a, auxpair1b));

                if (pars.length > 5) {
                    nameValuePairs.add(new BasicNameValuePair(auxpair2a, auxpair2b));
                }

                if (pars.length > 7) {
                    nameValuePairs.add(new BasicNameValuePair(auxpair3a, auxpair3b));
                }

                if (pars.length > 9) {
                    nameValuePairs.add(new BasicNameValuePair(auxpair4a, auxpair4b));
                }

                if (pars.length > 11) {
                    nameValuePairs.add(new BasicNameValuePair(auxpair5a, auxpair5b));
                }

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
                lresp = EntityUtils.toString(response.getEntity());
            } catch (IllegalArgumentException e) {
                System.out.println("Error: " + e.getMessage());
            } catch (ClientProtocolException e) {
                System.out.println("Error: " + e.getMessage());
            } catch (IOException e) {
                System.out.println("Error: " + e.getMessage());
            } catch (Throwable tr) {
                System.out.println("ERROR DESCONOCIDO");
            }

            return lresp;
        }

    }

    /**
     * Background form of the online editCliente request. It expects sixteen values in the order
     * postEditCliente passes them: url, id, numero, nombre, direccion, noext, noint, colonia,
     * ciudad, estado, codigop, telefono, rfc, curp, email, contacto1. Each value is cast to
     * String. Unlike MyGenPost, it returns failures as error documents instead of "".
     */
    private static class MypostEditCliente extends AsyncTask<Object, Void, String> {
        HttpResponse response;
        String lxmlresp = "";

        @Override
        protected String doInBackground(Object... pars) {

            try {
                logDebug("entrada a postedit cliente async");
                HttpParams httpParameters = new BasicHttpParams();

                int timeoutConnection = TIME_OUT;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                // Connection and socket timeouts are both TIME_OUT, 10,000 ms.
                int timeoutSocket = TIME_OUT;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient httpclient;
                httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost((String) pars[0]);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("accion", "editCliente"));
                nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                nameValuePairs.add(new BasicNameValuePair("id", (String) pars[1]));
                nameValuePairs.add(new BasicNameValuePair("numero", (String) pars[2]));
                nameValuePairs.add(new BasicNameValuePair("nombre", (String) pars[3]));
                nameValuePairs.add(new BasicNameValuePair("direccion", (String) pars[4]));
                nameValuePairs.add(new BasicNameValuePair("noext", (String) pars[5]));
                nameValuePairs.add(new BasicNameValuePair("noint", (String) pars[6]));
                nameValuePairs.add(new BasicNameValuePair("colonia", (String) pars[7]));
                nameValuePairs.add(new BasicNameValuePair("ciudad", (String) pars[8]));
                nameValuePairs.add(new BasicNameValuePair("estado", (String) pars[9]));
                nameValuePairs.add(new BasicNameValuePair("codigop", (String) pars[10]));
                nameValuePairs.add(new BasicNameValuePair("telefono", (String) pars[11]));
                nameValuePairs.add(new BasicNameValuePair("rfc", (String) pars[12]));
                nameValuePairs.add(new BasicNameValuePair("curp", (String) pars[13]));
                nameValuePairs.add(new BasicNameValuePair("email", (String) pars[14]));
                nameValuePairs.add(new BasicNameValuePair("contacto1", (String) pars[15]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The body is read in a separate try block. If the request above failed, response is
            // still null and this read ends in the Throwable catch. Either way the caller receives
            // a formatea_error document with resultado 4.
            try {
                lxmlresp = EntityUtils.toString(response.getEntity());
            } catch (IllegalArgumentException e) {
                lxmlresp = formatea_error(e.getMessage());
            } catch (ClientProtocolException e) {
                lxmlresp = formatea_error(e.getMessage());
            } catch (IOException e) {
                lxmlresp = formatea_error(e.getMessage());
            } catch (Throwable tr) {
                lxmlresp = formatea_error("ERROR DESCONOCIDO");
            }

            logDebug("salida de postedit cliente async");
            return lxmlresp;
        }
    }

    /**
     * Background form of the getPermParam request. It expects only url and id, and returns
     * failures as formatea_error documents in the same way as MypostEditCliente.
     */
    private static class MypostgetPermParam extends AsyncTask<Object, Void, String> {
        HttpResponse response;
        String lxmlresp = "";

        @Override
        protected String doInBackground(Object... pars) {

            try {
                logDebug("entrada a postedit cliente async");
                HttpParams httpParameters = new BasicHttpParams();

                int timeoutConnection = TIME_OUT;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = TIME_OUT;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient httpclient;
                httpclient = new DefaultHttpClient(httpParameters);

                HttpPost httppost = new HttpPost((String) pars[0]);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("accion", "getPermParam"));
                nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                nameValuePairs.add(new BasicNameValuePair("id", (String) pars[1]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                lxmlresp = EntityUtils.toString(response.getEntity());
            } catch (IllegalArgumentException e) {
                lxmlresp = formatea_error(e.getMessage());
            } catch (ClientProtocolException e) {
                lxmlresp = formatea_error(e.getMessage());
            } catch (IOException e) {
                lxmlresp = formatea_error(e.getMessage());
            } catch (Throwable tr) {
                lxmlresp = formatea_error("ERROR DESCONOCIDO");
            }
            logDebug("salida de postedit cliente async");
            return lxmlresp;
        }
    }

    /**
     * Requests a label-image record with action getEtiqueta and the pairs etiqueta, codigo and
     * tienda, then parses the reply into the shared fields. get() blocks the calling thread until
     * the background task returns.
     */
    public static Boolean postgetImagen(String url, String id, String etiqueta, String codigo, String tienda) {
        String xmlresp;
        rutinas_comunicacion.MyGenPost gp = new rutinas_comunicacion.MyGenPost();
        try {
            xmlresp = gp.execute(url, "getEtiqueta", id, "etiqueta", etiqueta, "codigo", codigo, "tienda", tienda).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        }

        // MyGenPost returns "" for any transport failure. That is turned into an error reply here,
        // so regresa_valores returns false with a readable mensaje.
        if (xmlresp.equals("")) {
            xmlresp = rutinas_comunicacion.formatea_error("Imagen no Encontrada");
        }
        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Esto consulta los codigos alternos, en base a la información ofrecida regresa la informacion de estos códigos
     * en una lista de registros XML dentro de CodAlt
     */
    public static String postCodAlt(String url, String codigo, boolean showprice, String custp, String preciodt, boolean onl, DBAdapter db, String id) {

        // Unlike most methods here, this returns the XML text instead of parsing it. The online
        // reply is passed through untouched, and the offline branch builds a <CodAlt> list of
        // <Registro> entries.
        String xmlresp = "";
        if (onl) {
            rutinas_comunicacion.MyGenPost gp = new rutinas_comunicacion.MyGenPost();
            try {
                String params;

                // showprice is sent as the params field, "1" for true and "0" for false; custp
                // goes out under the name noprecio.
                if (showprice) {
                    params = "1";
                } else {
                    params = "0";
                }

                xmlresp = gp.execute(url, "getCodAlt", id, "codigo", codigo, "params", params, "noprecio", custp, "preciodt", preciodt).get();
            } catch (InterruptedException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (ExecutionException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            }
        } else {
            // Offline, each alternate-code row is priced locally. Columns used: 0 alternate code,
            // 1 multiplier, 2 unit, 4 article multiplier, 5 to 9 the five prices, and 10 to 14 the
            // five quantity limits.
            db.open();
            Cursor c = db.getAltCodes(codigo);
            if (c.getCount() != 0) {
                int maxim = c.getCount();
                // For each row, calcprno compares the row multiplier (column 1) against the five
                // limits to choose a tier, and getpr then takes the matching price from columns 5
                // to 9.
                for (int row = 0; row < maxim; row++) {
                    // el primer proceso es sacar el precio correspondiente
                    int preciono = calcprno(c.getDouble(1), c.getDouble(10), c.getDouble(11), c.getDouble(12), c.getDouble(13), c.getDouble(14));
                    double precio = getpr(preciono, c.getDouble(5), c.getDouble(6), c.getDouble(7), c.getDouble(8), c.getDouble(9));
                    // Worked example: tier price 12.5, multiplier 6 and article multiplier 24 give
                    // precio 75.0 and prec_x_mr 300.0. Doubles are written with Java's default
                    // formatting, so 75 appears as 75.0.
                    double precioxmult = precio * c.getDouble(1);
                    double precioxmr = precio * c.getDouble(4);
                    xmlresp += "<Registro><codalt>" + c.getString(0) + "</codalt><unidad>" + c.getString(2) + "</unidad><mult>" + c.getString(1) + "</mult><precio>" + precioxmult + "</precio><prec_x_mr>" + precioxmr + "</prec_x_mr><noprecio>" + preciono + "</noprecio><mult_art>" + c.getString(4) + "</mult_art></Registro>";
                    c.moveToNext();
                }
                // The wrapper is added only when rows exist. An empty lookup leaves xmlresp as "",
                // and the check below replaces it with an error reply.
                xmlresp = "<CodAlt>" + xmlresp + "</CodAlt>";
            }
            db.close();

            if (xmlresp.equals("")) {
                xmlresp = formatea_error("No Records Available");
            }
        }
        return xmlresp;
    }

    /**
     * Maps a quantity to a tier index 0 to 4 using five ascending limits; the first limit the
     * number is below decides. Example: 12 with limits 6, 12, 24, 48, 96 fails < 6 and < 12 and
     * passes < 24, giving 2. A number equal to or above lim5 passes no test and keeps the initial
     * 0.
     */
    private static int calcprno(Double number, Double lim1, Double lim2, Double lim3, Double lim4, Double lim5) {
        int ind = 0;
        if (number < lim1) ind = 0;
        else if (number < lim2) ind = 1;
        else if (number < lim3) ind = 2;
        else if (number < lim4) ind = 3;
        else if (number < lim5) ind = 4;

        return ind;
    }

    /**
     * Picks one of five prices by the index from calcprno. Index 0, and any value outside 0 to 4,
     * both give p1.
     */
    private static double getpr(int ind, double p1, double p2, double p3, double p4, double p5) {
        double res;
        switch (ind) {
            case 0:
                res = p1;
                break;
            case 1:
                res = p2;
                break;
            case 2:
                res = p3;
                break;
            case 3:
                res = p4;
                break;
            case 4:
                res = p5;
                break;
            default:
                res = p1;
                break;
        }
        return res;
    }

    /**
     * Esta funcion sirve como lectura para saber el precio de un producto
     * y verificar el status de su inventario , el ultimo costo, etc..
     */
    public static Boolean postgetPrecio(String url, String codigo, boolean onl, DBAdapter db, String id, boolean newver) {
        String xmlresp = "";

        // Online, newver selects the server action getPrecio1 instead of getPrecio. Both send only
        // the codigo pair, and the raw reply is parsed at the end.
        if (onl) {
            rutinas_comunicacion.MyGenPost gp = new rutinas_comunicacion.MyGenPost();
            try {
                if (newver)
                    xmlresp = gp.execute(url, "getPrecio1", id, "codigo", codigo).get();
                else
                    xmlresp = gp.execute(url, "getPrecio", id, "codigo", codigo).get();
            } catch (InterruptedException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (ExecutionException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            }
        } else {
            Cursor c1;
            long codigosz = -1;
            // The offline lookup has two stages. A numeric code is first searched as a main
            // article code after normalization through strtolg, so "000457" is searched as "457".
            // A code not found there, or not numeric, goes to the alternate-code table.
            codigosz = strtolg(codigo);
            db.open();
            if (codigosz > -1) {
                c1 = db.getItemmnluscod1(String.valueOf(codigosz));
                if (c1.getCount() != 0) {
                    // The offline reply carries the tags of a price reply: columns p1 to p5 and r1
                    // to r5 become precio1 to precio5 and rup_p1 to rup_p5, followed by the last
                    // costs and their dates. factorimps is fixed at 0, and mult is 1 because the
                    // code matched directly.
                    xmlresp = "<getPrecio><Registro>" +
                            "<resultado>0</resultado>" +
                            "<codigo>" + c1.getString(c1.getColumnIndex("codigo")) + "</codigo" +
                            "><descripcion>" + c1.getString(c1.getColumnIndex("descripcion")) + "</descripcion" +
                            "><mensaje></mensaje" +
                            "><factorimps>0</factorimps>" +
                            "<codsol>" + codigo + "</codsol" +
                            "><mult>1</mult" +
                            "><precio1>" + c1.getString(c1.getColumnIndex("p1")) + "</precio1" +
                            ">" + "<precio2>" + c1.getString(c1.getColumnIndex("p2")) + "</precio2" +
                            ">" + "<precio3>" + c1.getString(c1.getColumnIndex("p3")) + "</precio3" +
                            ">" + "<precio4>" + c1.getString(c1.getColumnIndex("p4")) + "</precio4" +
                            ">" + "<precio5>" + c1.getString(c1.getColumnIndex("p5")) + "</precio5" +
                            ">" + "<rup_p1>" + c1.getString(c1.getColumnIndex("r1")) + "</rup_p1" +
                            ">" + "<rup_p2>" + c1.getString(c1.getColumnIndex("r2")) + "</rup_p2" +
                            ">" + "<rup_p3>" + c1.getString(c1.getColumnIndex("r3")) + "</rup_p3" +
                            ">" + "<rup_p4>" + c1.getString(c1.getColumnIndex("r4")) + "</rup_p4" +
                            ">" + "<rup_p5>" + c1.getString(c1.getColumnIndex("r5")) + "</rup_p5" +
                            ">" + "<mult_art>" + c1.getString(c1.getColumnIndex("mr")) + "</mult_art" +
                            ">" + "<ultimocosto1>" + c1.getString(c1.getColumnIndex("uc1")) + "</ultimocosto1" +
                            ">" + "<ultimocosto2>" + c1.getString(c1.getColumnIndex("uc2")) + "</ultimocosto2" +
                            ">" + "<ultimocosto3>" + c1.getString(c1.getColumnIndex("uc3")) + "</ultimocosto3" +
                            ">" + "<fechap1>" + c1.getString(c1.getColumnIndex("f1")) + "</fechap1" +
                            ">" + "<fechap2>" + c1.getString(c1.getColumnIndex("f2")) + "</fechap2" +
                            ">" + "<fechap3>" + c1.getString(c1.getColumnIndex("f3")) + "</fechap3" +
                            ">" + "<existencia>" + c1.getString(c1.getColumnIndex("invtips")) + "</existencia" +
                            ">" + "<unidad>" + c1.getString(c1.getColumnIndex("unidad")) + "</unidad" +
                            ">" + "<exisruta>" + c1.getString(c1.getColumnIndex("invruta")) + "</exisruta></Registro></getPrecio>";
                } else {
                    // Setting -1 here sends an unmatched numeric code on to the alternate-code
                    // search below.
                    codigosz = -1;
                }
            }

            // Runs for non-numeric codes and for numeric codes not found directly. A direct hit
            // leaves codigosz at its parsed value of 0 or more, which skips this block.
            if (codigosz < 0) {
                c1 = db.getItemcodalt(codigo);
                if (c1.getCount() != 0) {
                    // From the alternate-code row, column 1 is echoed back as codsol, column 2 is
                    // the main article code used for the second lookup, and column 3 is the
                    // multiplier sent as mult.
                    double camult = c1.getDouble(3);
                    String codesol = c1.getString(1);
                    Cursor c11 = db.getItemmnluscod1(c1.getString(2));
                    xmlresp = "<getInfoCte><Registro>" +
                            "<resultado>0</resultado>" +
                            "<factorimps>0</factorimps>" +
                            "<codsol>" + codesol + "</codsol" +
                            "><mult>" + camult + "</mult" +
                            "><codigo>" + c11.getString(c11.getColumnIndex("codigo")) + "</codigo" +
                            ">" + "<descripcion>" + c11.getString(c11.getColumnIndex("descripcion")) + "</descripcion" +
                            ">" + "<precio1>" + c11.getString(c11.getColumnIndex("p1")) + "</precio1" +
                            ">" + "<precio2>" + c11.getString(c11.getColumnIndex("p2")) + "</precio2" +
                            ">" + "<precio3>" + c11.getString(c11.getColumnIndex("p3")) + "</precio3" +
                            ">" + "<precio4>" + c11.getString(c11.getColumnIndex("p4")) + "</precio4" +
                            ">" + "<precio5>" + c11.getString(c11.getColumnIndex("p5")) + "</precio5" +
                            ">" + "<rup_p1>" + c11.getString(c11.getColumnIndex("r1")) + "</rup_p1" +
                            ">" + "<rup_p2>" + c11.getString(c11.getColumnIndex("r2")) + "</rup_p2" +
                            ">" + "<rup_p3>" + c11.getString(c11.getColumnIndex("r3")) + "</rup_p3" +
                            ">" + "<rup_p4>" + c11.getString(c11.getColumnIndex("r4")) + "</rup_p4" +
                            ">" + "<rup_p5>" + c11.getString(c11.getColumnIndex("r5")) + "</rup_p5" +
                            ">" + "<mult_art>" + c11.getString(c11.getColumnIndex("mr")) + "</mult_art" +
                            ">" + "<ultimocosto1>" + c11.getString(c11.getColumnIndex("uc1")) + "</ultimocosto1" +
                            ">" + "<ultimocosto2>" + c11.getString(c11.getColumnIndex("uc2")) + "</ultimocosto2" +
                            ">" + "<ultimocosto3>" + c11.getString(c11.getColumnIndex("uc3")) + "</ultimocosto3" +
                            ">" + "<fechap1>" + c11.getString(c11.getColumnIndex("f1")) + "</fechap1" +
                            ">" + "<fechap2>" + c11.getString(c11.getColumnIndex("f2")) + "</fechap2" +
                            ">" + "<fechap3>" + c11.getString(c11.getColumnIndex("f3")) + "</fechap3" +
                            ">" + "<existencia>" + c11.getString(c11.getColumnIndex("invtips")) + "</existencia" +
                            ">" + "<unidad>" + c11.getString(c11.getColumnIndex("unidad")) + "</unidad></Registro></getInfoCte>";

                }
            }
            db.close();

            // When neither table has the code, xmlresp is still empty here and becomes an error
            // reply, so the method returns false.
            if (xmlresp.equals("")) {
                xmlresp = formatea_error("No Records Available");
            }
        }
        // An empty online reply is handled inside regresa_valores, which substitutes its own
        // communication-error document.
        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Posts an action chosen by the caller with a single nombre pair. An empty reply returns false
     * without parsing, so in that case the shared result fields keep whatever the previous call
     * left there.
     */
    public static Boolean postRegistrar(String url, String action, String id, String auxpar) {
        String xmlresp;
        rutinas_comunicacion.MyGenPost gp = new rutinas_comunicacion.MyGenPost();
        try {
            xmlresp = gp.execute(url, action, id, "nombre", auxpar).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (Throwable th) {
            xmlresp = rutinas_comunicacion.formatea_error("ERROR DESCONOCIDO");
        }
        if (!xmlresp.equals(""))
            return rutinas_comunicacion.regresa_valores(xmlresp);
        else
            return false;
    }

    /**
     * Sends a shipping-address edit with action editEmbarcarA. It runs on the calling thread,
     * without an AsyncTask, with 10,000 ms for both timeouts.
     */
    public static Boolean postEditEmbarcarA(String url, String numero, String nombre, String direccion,

                                            String noext, String noint, String colonia, String ciudad, String estado,

                                            String codigop, String via, String id) {
        String xmlresp;
        try {
            HttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = TIME_OUT;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = TIME_OUT;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("accion", "editEmbarcarA"));
            nameValuePairs.add(new BasicNameValuePair("version", VERSION));
            nameValuePairs.add(new BasicNameValuePair("id", id));
            nameValuePairs.add(new BasicNameValuePair("numero", numero));
            nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
            nameValuePairs.add(new BasicNameValuePair("direccion", direccion));
            nameValuePairs.add(new BasicNameValuePair("noext", noext));
            nameValuePairs.add(new BasicNameValuePair("noint", noint));
            nameValuePairs.add(new BasicNameValuePair("ciudad", ciudad));
            nameValuePairs.add(new BasicNameValuePair("colonia", colonia));
            nameValuePairs.add(new BasicNameValuePair("codigop", codigop));
            nameValuePairs.add(new BasicNameValuePair("estado", estado));
            nameValuePairs.add(new BasicNameValuePair("via", via));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            // A thrown failure becomes an error document. An empty body does not; it reaches
            // regresa_valores as "", which then substitutes the communication error.
            xmlresp = EntityUtils.toString(response.getEntity());
        } catch (IllegalArgumentException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ClientProtocolException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (IOException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        }

        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * GETWEBINF
     */
    public static Boolean postgetInfoProv(String url, String numero, String id) {
        // Requests supplier data with action getInfoProv and a numero pair through MyGenPost. An
        // empty reply becomes a communication error, so the result is false with a message.
        String xmlresp;

        rutinas_comunicacion.MyGenPost gp = new rutinas_comunicacion.MyGenPost();

        try {
            xmlresp = gp.execute(url, "getInfoProv", id, "numero", numero).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (Throwable th) {
            xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
        }

        if (xmlresp.equals(""))
            xmlresp = rutinas_comunicacion.formatea_error("No hay comunicaciones con el servidor");

        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * GETWEBINF
     */
    public static Boolean postgetInfoCte(String url, String numero, boolean Enlinea, DBAdapter db, String id, boolean conhilo) {
        String xmlresp;

        //GETINFOCTE0
        if (Enlinea) {
            // conhilo decides how the online request runs. True sends it through MyGenPost, with
            // the 20-minute socket timeout and the calling thread blocked in get(). False performs
            // the same getInfoCte post on the calling thread with 10,000 ms timeouts. Both send
            // accion, version, id and numero.
            if (conhilo) {
                rutinas_comunicacion.MyGenPost gp = new rutinas_comunicacion.MyGenPost();
                try {
                    xmlresp = gp.execute(url, "getInfoCte", id, "numero", numero).get();
                } catch (InterruptedException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (ExecutionException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (Throwable th) {
                    xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
                }
            } else {
                try {
                    HttpParams httpParameters = new BasicHttpParams();

                    int timeoutConnection = TIME_OUT;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = TIME_OUT;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(url);

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("accion", "getInfoCte"));
                    nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    nameValuePairs.add(new BasicNameValuePair("numero", numero));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    xmlresp = EntityUtils.toString(response.getEntity());
                } catch (IllegalArgumentException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (ClientProtocolException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (IOException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (Throwable th) {
                    xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
                }
            }
        } else {
            // Offline, the client comes from the local table. The reply uses column 1 for both
            // codigo and numero and columns 2 to 28 for the remaining tags in order, so the tag
            // list must stay aligned with the cursor's column order.
            xmlresp = "";
            db.open();
            Cursor c = db.getItemcltsno(numero);
            if (c.getCount() != 0) {
                xmlresp = "<getInfoCte><Registro>" + "<resultado>0</resultado>"
                        + "<codigo>" + c.getString(1) + "</codigo"
                        + "><descripcion></descripcion" + "><mensaje></mensaje"
                        + "><numero>" + c.getString(1) + "</numero"
                        + "><nombre>" + c.getString(2) + "</nombre"
                        + "><direccion>" + c.getString(3) + "</direccion"
                        + "><ciudad>" + c.getString(4) + "</ciudad"
                        + "><estado>" + c.getString(5) + "</estado"
                        + "><codigopostal>" + c.getString(6) + "</codigopostal"
                        + "><rfc>" + c.getString(7) + "</rfc"
                        + "><telefono>" + c.getString(8) + "</telefono"
                        + "><contacto1>" + c.getString(9) + "</contacto1"
                        + "><saldo>" + c.getString(10) + "</saldo"
                        + "><dic>" + c.getString(11) + "</dic"
                        + "><email>" + c.getString(12) + "</email"
                        + "><curp>" + c.getString(13) + "</curp"
                        + "><embarcara>" + c.getString(14) + "</embarcara"
                        + "><direccione>" + c.getString(15) + "</direccione"
                        + "><ciudade>" + c.getString(16) + "</ciudade"
                        + "><estadoe>" + c.getString(17) + "</estadoe"
                        + "><cpe>" + c.getString(18) + "</cpe"
                        + "><viae>" + c.getString(19) + "</viae"
                        + "><params>" + c.getString(20) + "</params"
                        + "><lim_cred>" + c.getString(21) + "</lim_cred"
                        + "><codalt>" + c.getString(22) + "</codalt"
                        + "><colonia>" + c.getString(23) + "</colonia"
                        + "><num_ext>" + c.getString(24) + "</num_ext"
                        + "><num_int>" + c.getString(25) + "</num_int"
                        + "><coloniaemb>" + c.getString(26) + "</coloniaemb"
                        + "><num_extemb>" + c.getString(27) + "</num_extemb"
                        + "><num_intemb>" + c.getString(28) + "</num_intemb"
                        + "></Registro></getInfoCte>";
            }
            db.close();
        }
        // The empty-result message depends on the mode: online it reports that no usable answer
        // came back, offline that the client number is not in the local table.
        if (xmlresp.equals("")) {
            if (Enlinea) {
                xmlresp = formatea_error("No hay comunicaciones con el servidor");
            } else {
                xmlresp = formatea_error("El Cliente no existe");
            }
        }

        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * GETWEBINF
     */
    public static Boolean postgetInfoCte2(String url, String numero, String id, boolean onl, DBAdapter db, boolean conhilo) {
        String xmlresp = "";

        //GETINFOCTE0
        if (onl) {
            // Same structure as postgetInfoCte, but the server action is getInfoCte2. Both the
            // background and the direct request send accion, version, id and numero.
            if (conhilo) {
                rutinas_comunicacion.MyGenPost gp = new rutinas_comunicacion.MyGenPost();
                try {
                    xmlresp = gp.execute(url, "getInfoCte2", id, "numero", numero).get();
                } catch (InterruptedException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (ExecutionException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (Throwable th) {
                    xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
                }
            } else {
                try {
                    HttpParams httpParameters = new BasicHttpParams();

                    int timeoutConnection = TIME_OUT;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = TIME_OUT;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(url);

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("accion", "getInfoCte2"));
                    nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    nameValuePairs.add(new BasicNameValuePair("numero", numero));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    xmlresp = EntityUtils.toString(response.getEntity());
                } catch (IllegalArgumentException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (ClientProtocolException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (IOException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                }
            }
        } else {
            // The offline reply is built the same way as in postgetInfoCte, under the root
            // getInfoCte and from columns 1 to 28.
            db.open();
            Cursor c = db.getItemcltsno(numero);
            if (c.getCount() != 0) {
                xmlresp = "<getInfoCte><Registro>" + "<resultado>0</resultado>"
                        + "<codigo>" + c.getString(1) + "</codigo"
                        + "><descripcion></descripcion" + "><mensaje></mensaje"
                        + "><numero>" + c.getString(1) + "</numero"
                        + "><nombre>" + c.getString(2) + "</nombre"
                        + "><direccion>" + c.getString(3) + "</direccion"
                        + "><ciudad>" + c.getString(4) + "</ciudad"
                        + "><estado>" + c.getString(5) + "</estado"
                        + "><codigopostal>" + c.getString(6) + "</codigopostal"
                        + "><rfc>" + c.getString(7) + "</rfc"
                        + "><telefono>" + c.getString(8) + "</telefono"
                        + "><contacto1>" + c.getString(9) + "</contacto1"
                        + "><saldo>" + c.getString(10) + "</saldo"
                        + "><dic>" + c.getString(11) + "</dic"
                        + "><email>" + c.getString(12) + "</email"
                        + "><curp>" + c.getString(13) + "</curp"
                        + "><embarcara>" + c.getString(14) + "</embarcara"
                        + "><direccione>" + c.getString(15) + "</direccione"
                        + "><ciudade>" + c.getString(16) + "</ciudade"
                        + "><estadoe>" + c.getString(17) + "</estadoe"
                        + "><cpe>" + c.getString(18) + "</cpe"
                        + "><viae>" + c.getString(19) + "</viae"
                        + "><params>" + c.getString(20) + "</params"
                        + "><lim_cred>" + c.getString(21) + "</lim_cred"
                        + "><codalt>" + c.getString(22) + "</codalt"
                        + "><colonia>" + c.getString(23) + "</colonia"
                        + "><num_ext>" + c.getString(24) + "</num_ext"
                        + "><num_int>" + c.getString(25) + "</num_int"
                        + "><coloniaemb>" + c.getString(26) + "</coloniaemb"
                        + "><num_extemb>" + c.getString(27) + "</num_extemb"
                        + "><num_intemb>" + c.getString(28) + "</num_intemb"
                        + "></Registro></getInfoCte>";
            }
            db.close();
        }
        // Here every empty result, online or offline, is reported as a missing client.
        if (xmlresp.equals("")) {
            xmlresp = formatea_error("No Existe el cliente");
        }
        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Esta funcion importara los parametros que esten en el servidor sobre los documentos que pueden hacer uno con sus privilegios
     */
    public static Boolean postgetPermParam(String url, String numero, String id, boolean conhilo) {
        String xmlresp;

        //GETPERMPARAM
        if (!conhilo) {
            // With conhilo false, getPermParam is posted on the calling thread with only accion,
            // version and id, and any Throwable becomes an error document holding its message.
            try {
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = TIME_OUT;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = TIME_OUT;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(url);

                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("accion", "getPermParam"));
                nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                xmlresp = EntityUtils.toString(response.getEntity());
            } catch (IllegalArgumentException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (ClientProtocolException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (IOException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (Throwable ex) {
                xmlresp = rutinas_comunicacion.formatea_error(ex.getMessage());
            }

            return rutinas_comunicacion.regresa_valores(xmlresp);
        } else {
            try {
                rutinas_comunicacion.logDebug("Llamando a posteditcliente async");
                // With conhilo true, MypostgetPermParam already returns its own failures as error
                // documents. Any failure of the task itself, including an interrupted get(),
                // becomes a generic error reply here.
                xmlresp = new rutinas_comunicacion.MypostgetPermParam().execute(url, id).get();
            } catch (Throwable e) {
                xmlresp = rutinas_comunicacion.formatea_error("ERROR DESCONOCIDO");
            }
            return rutinas_comunicacion.regresa_valores(xmlresp);
        }
    }

    /**
     * Este procedimiento edita a un cliente, de paso lo da de alta
     */
    public static Boolean postEditCliente(String url, String numero, String nombre, String direccion,
                                          String noext, String noint, String colonia, String ciudad, String estado,
                                          String codigop, String telefono, String rfc, String curp, String email, String contacto1,
                                          String id, boolean onl, DBAdapter db, SharedPreferences pref, SharedPreferences.Editor prefed,
                                          boolean conhilo
    ) {
        String xmlresp = "";

        //EDITCLIENTE
        if (onl) {
            // Online with conhilo false, the sixteen client fields are posted directly on the
            // calling thread. With conhilo true, the same fields go through MypostEditCliente,
            // whose argument order must match the one passed below.
            if (!conhilo) {
                try {
                    HttpParams httpParameters = new BasicHttpParams();

                    int timeoutConnection = TIME_OUT;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = TIME_OUT;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(url);
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("accion", "editCliente"));
                    nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    nameValuePairs.add(new BasicNameValuePair("numero", numero));
                    nameValuePairs.add(new BasicNameValuePair("nombre", nombre));
                    nameValuePairs.add(new BasicNameValuePair("direccion", direccion));
                    nameValuePairs.add(new BasicNameValuePair("noext", noext));
                    nameValuePairs.add(new BasicNameValuePair("noint", noint));
                    nameValuePairs.add(new BasicNameValuePair("colonia", colonia));
                    nameValuePairs.add(new BasicNameValuePair("ciudad", ciudad));
                    nameValuePairs.add(new BasicNameValuePair("estado", estado));
                    nameValuePairs.add(new BasicNameValuePair("codigop", codigop));
                    nameValuePairs.add(new BasicNameValuePair("telefono", telefono));
                    nameValuePairs.add(new BasicNameValuePair("rfc", rfc));
                    nameValuePairs.add(new BasicNameValuePair("curp", curp));
                    nameValuePairs.add(new BasicNameValuePair("email", email));
                    nameValuePairs.add(new BasicNameValuePair("contacto1", contacto1));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    xmlresp = EntityUtils.toString(response.getEntity());

                } catch (IllegalArgumentException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (ClientProtocolException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (IOException e) {
                    xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
                }
                return rutinas_comunicacion.regresa_valores(xmlresp);
            } else {
                rutinas_comunicacion.logDebug("Llamando a posteditcliente async");

                try {
                    xmlresp = new MypostEditCliente().execute(url, id, numero, nombre, direccion, noext, noint, colonia, ciudad,
                            estado, codigop, telefono, rfc, curp, email, contacto1).get();
                } catch (InterruptedException e) {
                    // If get() is interrupted or fails, xmlresp stays "". regresa_valores then
                    // cannot parse it, falls back to its communication error and returns false.
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                rutinas_comunicacion.logDebug("salida de postedit cliente");

                return rutinas_comunicacion.regresa_valores(xmlresp);
            }
        } else {
            // Offline, the edit is applied to the local client table, and a reply in the server's
            // shape is built so the caller reads the outcome the same way. res starts at "1" and
            // becomes "0" only when an insert or update runs.
            int tcltno;
            String mens;
            String res = "1";
            db.open();
            // The numero "-1" requests a new local client. Local numbers count down from the
            // stored cltecano preference, whose default is 0. The first new client gets -1; if
            // cltecano holds -3, the next one gets -4, and that value is written back.
            if (numero.equals("-1")) {
                tcltno = pref.getInt("cltecano", 0) - 1;

                db.insertItemclts("" + tcltno, nombre, direccion,
                        ciudad, estado, codigop, rfc,
                        telefono, contacto1, "0", "0", email,
                        curp, "", "", "", "",
                        "", "", "0", "0", "" + tcltno, colonia, noext, noint, "", "", "");

                // The passed-in prefed is replaced by a fresh editor, and commit() writes the new
                // counter synchronously so the next new client continues from this number.
                prefed = pref.edit();
                prefed.putInt("cltecano", tcltno);
                prefed.commit();
                mens = "CLIENTE DADO DE ALTA";
                // numero is replaced so that the reply's codigo carries the newly assigned number.
                numero = "" + tcltno;
                res = "0";
            } else {
                Cursor c = db.getItemcltsno(numero);
                if (c.getCount() != 0) {
                    // The update keeps numero, saldo, dic, the shipping columns, params, lim_cred,
                    // codaltc, coloniaemb, num_extemb and num_intemb from the existing row, and
                    // replaces only the fields the caller supplied.
                    db.updateItemclts(c.getInt(c.getColumnIndex("_id")),
                            c.getString(c.getColumnIndex("numero")),
                            nombre, direccion,
                            ciudad, estado, codigop, rfc,
                            telefono, contacto1, c.getString(c.getColumnIndex("saldo")),
                            c.getString(c.getColumnIndex("dic")),
                            email, curp, c.getString(c.getColumnIndex("embarcara")),
                            c.getString(c.getColumnIndex("direccione")),
                            c.getString(c.getColumnIndex("ciudade")),
                            c.getString(c.getColumnIndex("estadoe")),
                            c.getString(c.getColumnIndex("cpe")),
                            c.getString(c.getColumnIndex("viae")),
                            c.getString(c.getColumnIndex("params")),
                            c.getString(c.getColumnIndex("lim_cred")),
                            c.getString(c.getColumnIndex("codaltc")),
                            colonia, noext, noint,
                            c.getString(c.getColumnIndex("coloniaemb")),
                            c.getString(c.getColumnIndex("num_extemb")),
                            c.getString(c.getColumnIndex("num_intemb"))
                    );
                    mens = "CAMBIO APLICADO";
                    res = "0";
                } else {
                    // An unknown client number leaves res at "1", so the reply reports failure
                    // with this message.
                    mens = "ERROR EN DATOS DE CLIENTE";
                }
            }

            db.close();
            // Parsed like a server answer, so resultado, codigo (the client number), descripcion
            // (the name) and mensaje are published through the shared fields.
            String xmlrespEdit = "<editCliente><Registro>"
                    + "<resultado>" + res + "</resultado"
                    + "><codigo>" + numero + "</codigo"
                    + "><descripcion>" + nombre + "</descripcion"
                    + "><mensaje>" + mens + "</mensaje"
                    + "></Registro></editCliente>";

            return rutinas_comunicacion.regresa_valores(xmlrespEdit);
        }
    }

    /**
     * Esto consulta informacion del ARTICULO, por su código o por un código alterno
     */
    public static Boolean postInfoArt(String url, String Tienda, String Codigo, boolean Enlinea, DBAdapter db, String id) {
        String xmlresp;

        //GETINFOART
        if (Enlinea) {
            // Online, sends getInfoArt with codigo and tienda. Offline, answers from the local
            // article table and falls back to the alternate-code table when the code is not a main
            // code.
            rutinas_comunicacion.MyGenPost gp = new rutinas_comunicacion.MyGenPost();
            try {
                xmlresp = gp.execute(url, "getInfoArt", id, "codigo", Codigo, "tienda", Tienda).get();
            } catch (InterruptedException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (ExecutionException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            }
        } else {
            xmlresp = "";
            db.open();
            // Unlike postgetPrecio, the code is looked up exactly as given, without numeric
            // normalization.
            Cursor c1 = db.getItemmnluscod1(Codigo);
            if (c1.getCount() != 0) {
                xmlresp = "<getInfoCte><Registro>" + "<resultado>0</resultado>"
                        + "<codigo>" + c1.getString(c1.getColumnIndex("codigo")) + "</codigo"
                        + "><descripcion>" + c1.getString(c1.getColumnIndex("descripcion")) + "</descripcion"
                        + "><precio1>" + c1.getString(c1.getColumnIndex("p1")) + "</precio1"
                        + "><precio2>" + c1.getString(c1.getColumnIndex("p2")) + "</precio2"
                        + "><precio3>" + c1.getString(c1.getColumnIndex("p3")) + "</precio3"
                        + "><precio4>" + c1.getString(c1.getColumnIndex("p4")) + "</precio4"
                        + "><precio5>" + c1.getString(c1.getColumnIndex("p5")) + "</precio5"
                        + "><rup_p1>" + c1.getString(c1.getColumnIndex("r1")) + "</rup_p1"
                        + "><rup_p2>" + c1.getString(c1.getColumnIndex("r2")) + "</rup_p2"
                        + "><rup_p3>" + c1.getString(c1.getColumnIndex("r3")) + "</rup_p3"
                        + "><rup_p4>" + c1.getString(c1.getColumnIndex("r4")) + "</rup_p4"
                        + "><rup_p5>" + c1.getString(c1.getColumnIndex("r5")) + "</rup_p5"
                        + "><mult_art>" + c1.getString(c1.getColumnIndex("mr")) + "</mult_art"
                        + "><ultimocosto1>" + c1.getString(c1.getColumnIndex("uc1")) + "</ultimocosto1"
                        + "><ultimocosto2>" + c1.getString(c1.getColumnIndex("uc2")) + "</ultimocosto2"
                        + "><ultimocosto3>" + c1.getString(c1.getColumnIndex("uc3")) + "</ultimocosto3"
                        + "><fechap1>" + c1.getString(c1.getColumnIndex("f1")) + "</fechap1"
                        + "><fechap2>" + c1.getString(c1.getColumnIndex("f2")) + "</fechap2"
                        + "><fechap3>" + c1.getString(c1.getColumnIndex("f3")) + "</fechap3"
                        + "><existencia>" + c1.getString(c1.getColumnIndex("invtips")) + "</existencia"
                        + "><unidad>" + c1.getString(c1.getColumnIndex("unidad")) + "</unidad"
                        + "><exisruta>" + c1.getString(c1.getColumnIndex("invruta")) + "</exisruta"
                        + "><proveedor1>" + c1.getString(c1.getColumnIndex("prov1")) + "</proveedor1"
                        + "><proveedor2>" + c1.getString(c1.getColumnIndex("prov2")) + "</proveedor2"
                        + "><proveedor3>" + c1.getString(c1.getColumnIndex("prov3")) + "</proveedor3"
                        + "><loc>" + c1.getString(c1.getColumnIndex("loc")) + "</loc"
                        + "></Registro></getInfoCte>";
            } else {
                // checar codalt
                c1 = db.getItemcodalt(Codigo);
                // Column 2 of the alternate-code row names the main article, which is then loaded
                // for the reply. This reply has no exisruta or loc tags, so regresa_valor returns
                // "" for them.
                if (c1.getCount() != 0) {
                    c1 = db.getItemmnluscod1(c1.getString(2));
                    xmlresp = "<getInfoCte><Registro>" + "<resultado>0</resultado>"
                            + "<codigo>" + c1.getString(c1.getColumnIndex("codigo")) + "</codigo"
                            + "><descripcion>" + c1.getString(c1.getColumnIndex("descripcion")) + "</descripcion"
                            + "><precio1>" + c1.getString(c1.getColumnIndex("p1")) + "</precio1"
                            + "><precio2>" + c1.getString(c1.getColumnIndex("p2")) + "</precio2"
                            + "><precio3>" + c1.getString(c1.getColumnIndex("p3")) + "</precio3"
                            + "><precio4>" + c1.getString(c1.getColumnIndex("p4")) + "</precio4"
                            + "><precio5>" + c1.getString(c1.getColumnIndex("p5")) + "</precio5"
                            + "><rup_p1>" + c1.getString(c1.getColumnIndex("r1")) + "</rup_p1"
                            + "><rup_p2>" + c1.getString(c1.getColumnIndex("r2")) + "</rup_p2"
                            + "><rup_p3>" + c1.getString(c1.getColumnIndex("r3")) + "</rup_p3"
                            + "><rup_p4>" + c1.getString(c1.getColumnIndex("r4")) + "</rup_p4"
                            + "><rup_p5>" + c1.getString(c1.getColumnIndex("r5")) + "</rup_p5"
                            + "><mult_art>" + c1.getString(c1.getColumnIndex("mr")) + "</mult_art"
                            + "><ultimocosto1>" + c1.getString(c1.getColumnIndex("uc1")) + "</ultimocosto1"
                            + "><ultimocosto2>" + c1.getString(c1.getColumnIndex("uc2")) + "</ultimocosto2"
                            + "><ultimocosto3>" + c1.getString(c1.getColumnIndex("uc3")) + "</ultimocosto3"
                            + "><fechap1>" + c1.getString(c1.getColumnIndex("f1")) + "</fechap1"
                            + "><fechap2>" + c1.getString(c1.getColumnIndex("f2")) + "</fechap2"
                            + "><fechap3>" + c1.getString(c1.getColumnIndex("f3")) + "</fechap3"
                            + "><existencia>" + c1.getString(c1.getColumnIndex("invtips")) + "</existencia"
                            + "><unidad>" + c1.getString(c1.getColumnIndex("unidad")) + "</unidad"
                            + "><proveedor1>" + c1.getString(c1.getColumnIndex("prov1")) + "</proveedor1"
                            + "><proveedor2>" + c1.getString(c1.getColumnIndex("prov2")) + "</proveedor2"
                            + "><proveedor3>" + c1.getString(c1.getColumnIndex("prov3")) + "</proveedor3"
                            + "></Registro></getInfoCte>";
                }
            }
            db.close();
        }

        // Not found in either local table, and an empty online reply, both end in the same
        // not-found error.
        if (xmlresp.equals("")) {
            xmlresp = formatea_error("Art\ufffdculo no Encontrado");
        }

        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Consulta información del artículo con la acción getInfoChec
     */
    public static Boolean postInfoChec(String url, String Tienda, String Codigo, String id) {
        String xmlresp;

        //GETINFOCHEC
        try {
            // Posts getInfoChec with codigo and tienda on the calling thread, with 10,000 ms
            // timeouts; there is no offline branch.
            HttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = TIME_OUT;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = TIME_OUT;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("accion", "getInfoChec"));
            nameValuePairs.add(new BasicNameValuePair("version", VERSION));
            nameValuePairs.add(new BasicNameValuePair("id", id));
            nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));
            nameValuePairs.add(new BasicNameValuePair("tienda", Tienda));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            xmlresp = EntityUtils.toString(response.getEntity());
        } catch (IllegalArgumentException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ClientProtocolException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (IOException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        }

        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Esto envía un documento de venta de ruta
     */
    public static Boolean postEnvioDocVtaRuta(String url, String tienda, String xml, String id) {
        String xmlresp;
        // Sends a route-sale document as the xml form field with action sendDocVtaRuta. The form
        // entity URL-encodes it like any other value. An empty reply returns false without
        // touching the shared fields.
        MyGenPost gp = new MyGenPost();
        try {
            xmlresp = gp.execute(url, "sendDocVtaRuta", id, "tienda", tienda, "xml", xml).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        }
        if (!xmlresp.equals(""))
            return rutinas_comunicacion.regresa_valores(xmlresp);
        else
            return false;
    }

    /**
     * Esto envía un xml con la acción indicada a travez de una rutina general
     */
    public static Boolean postGral(String url, String accion, String xml, String id, boolean conhilo) {
        String xmlresp;

        // conhilo true uses MyGenPost; false posts directly with 100,000 ms for both timeouts.
        // Every failure path and an empty reply are reported through formatea_error2 with "-1", so
        // the method returns false and mensaje holds the reason.
        if (conhilo) {
            MyGenPost gp = new MyGenPost();
            try {
                xmlresp = gp.execute(url, accion, id, "xml", xml).get();
            } catch (InterruptedException e) {
                xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
            } catch (ExecutionException e) {
                xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
            }
        } else {
            HttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 100000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 100000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);
            HttpPost httppost = new HttpPost(url);

            try {
                // Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("accion", accion));
                nameValuePairs.add(new BasicNameValuePair("version", VERSION));
                nameValuePairs.add(new BasicNameValuePair("id", id));
                nameValuePairs.add(new BasicNameValuePair("xml", xml));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                xmlresp = EntityUtils.toString(response.getEntity());
            } catch (IllegalArgumentException e) {
                xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
            } catch (ClientProtocolException e) {
                xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
            } catch (IOException e) {
                xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
            }
        }
        if (xmlresp.equals("")) xmlresp = rutinas_comunicacion.formatea_error2("-1", "No hay respuesta del servidor");
        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Esto envía el recibo de mercancía.
     */
    public static Boolean postEnvioDocRecMcia(String url, String tienda, String xml, String id) {
        String xmlresp;
        // Sends a goods-receipt document with action sendDocRecMcia and the pairs tienda and xml.
        // Any failure becomes an error reply, and an empty reply returns false without parsing.
        MyGenPost gp = new MyGenPost();
        try {
            xmlresp = gp.execute(url, "sendDocRecMcia", id, "tienda", tienda, "xml", xml).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (Throwable th) {
            xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
        }
        if (!xmlresp.equals(""))
            return rutinas_comunicacion.regresa_valores(xmlresp);
        else
            return false;
    }

    /**
     * Envía al servidor la información de una etiqueta (código y cantidad)
     */
    public static Boolean postRegistroEtiqueta(String url, String Codigo, String Cantidad, String id) {
        String xmlresp;

        MyGenPost gp = new MyGenPost();

        try {
            // Posts setLabel with codigo and cantidad. An empty reply goes straight to
            // regresa_valores, which substitutes its communication error.
            xmlresp = gp.execute(url, "setLabel", id, "codigo", Codigo, "cantidad", Cantidad).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (Throwable th) {
            xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
        }

        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Aplica un cambio de precio en el SERVIDOR, o en la base local si no hay conexion
     */
    public static Boolean postAplicaCambioPrecio(String url, String Codigo, String Precio, String numPrecio, String id, DBAdapter db, boolean onl) {

        //CHANGEPRICES
        if (onl) {
            // Online, sends action getPrices with codigo, newPrice and number, and parses the
            // reply.
            String xmlresp;
            MyGenPost gp = new MyGenPost();
            try {
                xmlresp = gp.execute(url, "getPrices", id, "codigo", Codigo, "newPrice", Precio, "number", numPrecio).get();
            } catch (InterruptedException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (ExecutionException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (Throwable th) {
                xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
            }
            return rutinas_comunicacion.regresa_valores(xmlresp);
        } else {
            // Offline, the price is written into the local article table under the given price
            // number, and the method returns true without parsing, so the shared result fields are
            // left unchanged.
            db.open();
            db.upditemmnluspricex(Codigo, numPrecio, Precio);
            db.close();
            return true;
        }
    }

    /**
     * Consulta todos los precios de un articulo especificado
     */
    public static Boolean postConsultaPrecios(String url, String Codigo, String id) {
        // Posts getPrices with only the codigo pair, on the calling thread with 10,000 ms
        // timeouts; the reply is parsed into the shared fields.
        String xmlresp;
        HttpParams httpParameters = new BasicHttpParams();

        int timeoutConnection = TIME_OUT;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = TIME_OUT;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpPost httppost = new HttpPost(url);

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("accion", "getPrices"));
            nameValuePairs.add(new BasicNameValuePair("version", VERSION));
            nameValuePairs.add(new BasicNameValuePair("id", id));
            nameValuePairs.add(new BasicNameValuePair("codigo", Codigo));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            xmlresp = EntityUtils.toString(response.getEntity());

        } catch (IllegalArgumentException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ClientProtocolException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (IOException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        }

        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Esto sirve como consulta del ARTICULO y su invfis
     */
    public static Boolean postConsultaInvFis(String url, String Tienda, String Codigo, boolean onl, DBAdapter db, String id) {
        String xmlresp = "";
        //INVFIS0
        if (onl) {
            // Online, posts getInvFis with codigo and tienda through MyGenPost.
            MyGenPost gp = new MyGenPost();
            try {
                xmlresp = gp.execute(url, "getInvFis", id, "codigo", Codigo, "tienda", Tienda).get();
            } catch (InterruptedException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (ExecutionException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (Throwable tr) {
                xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
            }
        } else {
            Cursor c1;
            long codigosz = -1;
            codigosz = strtolg(Codigo);
            db.open();
            // A numeric code is looked up after strtolg normalization with getItemmnluscod2. On a
            // hit, codigosz is set to 0 so the alternate-code search is skipped.
            if (codigosz > -1) {
                String otrocod = codigosz + "";
                c1 = db.getItemmnluscod2(otrocod);
                if (c1.getCount() != 0) {
                    // This variant reads no local count, so exisfis is fixed at -1. codsol and
                    // codigo both carry the stored code, and mult is 1.
                    xmlresp = "<InvFis><Registro>" +
                            "<resultado>0</resultado>" +
                            "<codsol>" + c1.getString(c1.getColumnIndex("codigo")) + "</codsol>" +
                            "<codigo>" + c1.getString(c1.getColumnIndex("codigo")) + "</codigo" +
                            "><descripcion>" + c1.getString(c1.getColumnIndex("descripcion")) + "</descripcion" +
                            "><mensaje></mensaje" +
                            "><mult>1</mult" +
                            "><exisfis>-1</exisfis>" +
                            "</Registro></InvFis>";
                    codigosz = 0;
                } else {
                    codigosz = -1;
                }
            }

            // When the code is also absent from the alternate-code table, an error document is
            // assigned right here.
            if (codigosz < 0) {
                c1 = db.getItemcodalt(Codigo);
                if ((c1.getCount() != 0) && (c1 != null)) {
                    double camult = c1.getDouble(3);
                    String codesol = c1.getString(1);
                    Cursor c11 = db.getItemmnluscod1(c1.getString(2));
                    xmlresp = "<InvFis><Registro>" +
                            "<resultado>0</resultado>" +
                            "<codsol>" + codesol + "</codsol" +
                            "><codigo>" + c11.getString(c11.getColumnIndex("codigo")) + "</codigo" +
                            "><descripcion>" + c11.getString(c11.getColumnIndex("descripcion")) + "</descripcion" +
                            "><mensaje></mensaje" +
                            "><mult>" + camult + "</mult" +
                            "><exisfis>-1</exisfis>" +
                            "</Registro></InvFis>";
                } else {
                    xmlresp = formatea_error("Art\ufffdculo no encontrado");
                }
            }
            db.close();
        }
        // Only the online branch can still be empty at this point, because the offline branch
        // assigns either a record or an error in every case.
        if (xmlresp.equals("")) xmlresp = formatea_error("No hay comunicaciones con el servidor");

        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Esto sirve como consulta del ARTICULO y su invfis; sin conexion toma la cantidad del conteo local
     */
    public static Boolean postConsultaInvFis1(String url, String Tienda, String Codigo, boolean onl, DBAdapter db, String id) {
        String xmlresp = "";
        //INVFIS0
        if (onl) {
            MyGenPost gp = new MyGenPost();
            try {
                xmlresp = gp.execute(url, "getInvFis", id, "codigo", Codigo, "tienda", Tienda).get();
            } catch (InterruptedException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (ExecutionException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (Throwable tr) {
                xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
            }
            // Online, an empty reply returns false without parsing, so the shared fields are not
            // updated.
            if (!xmlresp.equals("")) return rutinas_comunicacion.regresa_valores(xmlresp);
            else return false;
        } else {
            Cursor c1, c2;
            double currif = 0.0;
            long codigosz = -1;
            codigosz = strtolg(Codigo);
            db.open();
            if (codigosz > -1) {
                String otrocod = codigosz + "";
                c1 = db.getItemmnluscod1(otrocod);
                if (c1.getCount() != 0) {
                    // The local count is looked up with the code exactly as typed, while the
                    // article lookup used the normalized number. No count row gives -1 in exisfis.
                    // A stored cantidad of 7 is written as 7.0.
                    c2 = db.getItemPicxcode(Codigo);
                    if (c2.getCount() != 0) {
                        currif = c2.getDouble(c2.getColumnIndex("cantidad"));
                    } else {
                        currif = -1;
                    }
                    xmlresp = "<InvFis><Registro>" +
                            "<resultado>0</resultado>" +
                            "<codsol>" + c1.getString(c1.getColumnIndex("codigo")) + "</codsol>" +
                            "<codigo>" + c1.getString(c1.getColumnIndex("codigo")) + "</codigo" +
                            "><descripcion>" + c1.getString(c1.getColumnIndex("descripcion")) + "</descripcion" +
                            "><mensaje></mensaje" +
                            "><mult>1</mult" +
                            "><exisfis>" + currif + "</exisfis>" +
                            "</Registro></InvFis>";
                    codigosz = 0;
                } else {
                    codigosz = -1;
                }
            }
            if (codigosz < 0) {
                c1 = db.getItemcodalt(Codigo);
                if ((c1.getCount() != 0) && (c1 != null)) {
                    double camult = c1.getDouble(3);
                    String codesol = c1.getString(1);

                    // In the alternate-code path the count is looked up under codesol, column 1 of
                    // the alternate-code row. The article fields are read by position: 0 for
                    // codigo and 1 for descripcion.
                    c2 = db.getItemPicxcode(codesol);
                    if (c2.getCount() != 0) {
                        currif = c2.getDouble(c2.getColumnIndex("cantidad"));
                    } else {
                        currif = -1;
                    }

                    Cursor c11 = db.getItemmnluscod1(c1.getString(2));
                    xmlresp = "<InvFis><Registro>" +
                            "<resultado>0</resultado>" +
                            "<codsol>" + codesol + "</codsol" +
                            "><codigo>" + c11.getString(0) + "</codigo" +
                            "><descripcion>" + c11.getString(1) + "</descripcion" +
                            "><mensaje></mensaje" +
                            "><mult>" + camult + "</mult" +
                            "><exisfis>" + currif + "</exisfis>" +
                            "</Registro></InvFis>";
                }
            }
            db.close();
            // Unlike postConsultaInvFis, an unknown alternate code leaves xmlresp empty here, and
            // this line turns it into the error.
            if (xmlresp.equals("")) xmlresp = formatea_error("No Records Available");
        }
        return rutinas_comunicacion.regresa_valores(xmlresp);
    }

    /**
     * Aplica una actualización sobre el inv fisico del articulo
     */
    public static Boolean postAplicaInvFis(String url, String Tienda, String Codigo, String Existenciaf, String id, boolean onl, DBAdapter db, double ccountv, String desc, int tda) {
        // Online, posts setInvFis with codigo, tienda and existenciaf; an empty reply returns
        // false.
        if (onl) {
            String xmlresp;
            MyGenPost gp = new MyGenPost();
            try {
                xmlresp = gp.execute(url, "setInvFis", id, "codigo", Codigo, "tienda", Tienda, "existenciaf", Existenciaf).get();
            } catch (InterruptedException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (ExecutionException e) {
                xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
            } catch (Throwable th) {
                xmlresp = rutinas_comunicacion.formatea_error(("ERROR DESCONOCIDO"));
            }
            if (!xmlresp.equals("")) return rutinas_comunicacion.regresa_valores(xmlresp);
            else return false;
        } else {
            // Offline, the counted quantity ccountv is added to any local count for the code, so a
            // stored 5 plus ccountv 3 gives 8. With no local count, ccountv is inserted as a new
            // row with desc and tda. Existenciaf is used only online. This branch returns true
            // without parsing and leaves the shared result fields untouched.
            Cursor lc;
            db.open();
            lc = db.getItemPicxcode(Codigo);
            if (lc.getCount() != 0) {
                if (db.updatecantpicxcod(Codigo, ccountv + lc.getDouble(lc.getColumnIndex("cantidad")))) {

                }
            } else {
                if (db.insertItempicount(Codigo, desc, ccountv, tda) > 0) {

                }
            }

            db.close();

            return true;
        }
    }

    /**
     * Realiza una consulta al servidor, o a la base local si no hay conexion, y regresa los registros encontrados
     */

    public static String postConsulta(String url, String sconsulta, boolean showprice, boolean Enlinea, DBAdapter db, String type, String busc, String id) {
        // Returns XML text, not a status.
        String localresultado;
        try {
            //GETCONSULTA
            if (Enlinea) {
                rutinas_comunicacion.MyPostConsulta gp = new rutinas_comunicacion.MyPostConsulta();

                try {
                    localresultado = gp.execute(url, sconsulta, id).get();
                } catch (InterruptedException e) {
                    return rutinas_comunicacion.formatea_error(e.getMessage());
                } catch (ExecutionException e) {
                    return rutinas_comunicacion.formatea_error(e.getMessage());
                }
                // Online, MyPostConsulta's raw reply is returned as it is, and an empty string on
                // failure. It is also stored in the static resultado field, which then holds this
                // text rather than a result code.
                resultado = localresultado;
                return resultado;
            } else {
                //modo off-line
                resultado = "";
                // Offline, matching rows are joined as <Registro> entries in the static resultado.
                // type selects the source: "0" articles from getItemmnlusmat1, "2" clients from
                // getItemcltsmat (or all of them through getAllItemsclts when busc contains "*"),
                // "1" rows from getItemprvsmat. Any other type finds nothing.
                Cursor c1;
                Cursor c;
                db.open();
                if (type.equals("0")) {
                    c1 = db.getItemmnlusmat1(busc);
                    if (c1.moveToFirst()) {
                        do {
                            // existencia takes the invruta column, and the limits are written as
                            // rup1 to rup5, not the rup_p1 to rup_p5 tags used by the
                            // single-article replies.
                            resultado = resultado + "<Registro><codigo>" + c1.getString(c1.getColumnIndex("codigo")) + "" +
                                    "</codigo><descripcion>" + c1.getString(c1.getColumnIndex("descripcion")) + "</descripcion>" +
                                    "<precio1>" + c1.getString(c1.getColumnIndex("p1")) + "</precio1><precio2>" + c1.getString(c1.getColumnIndex("p2")) + "</precio2>" +
                                    "<precio3>" + c1.getString(c1.getColumnIndex("p3")) + "</precio3><precio4>" + c1.getString(c1.getColumnIndex("p4")) + "</precio4>" +
                                    "<precio5>" + c1.getString(c1.getColumnIndex("p5")) + "</precio5><rup1>" + c1.getString(c1.getColumnIndex("r1")) + "</rup1>" +
                                    "<rup2>" + c1.getString(c1.getColumnIndex("r2")) + "</rup2><rup3>" + c1.getString(c1.getColumnIndex("r3")) + "</rup3>" +
                                    "<rup4>" + c1.getString(c1.getColumnIndex("r4")) + "</rup4><rup5>" + c1.getString(c1.getColumnIndex("r5")) + "</rup5>" +
                                    "<mult_art>" + c1.getString(c1.getColumnIndex("mr")) + "</mult_art><existencia>" + c1.getString(c1.getColumnIndex("invruta")) + "</existencia>" +
                                    "</Registro>";
                        } while (c1.moveToNext());
                    }
                }

                if (type.equals("2")) {
                    if (busc.contains("*")) {
                        c = db.getAllItemsclts();
                    } else {
                        c = db.getItemcltsmat(busc);
                    }
                    if (c.moveToFirst()) {
                        do {
                            // For the client and type "1" searches only two columns are used:
                            // column 1 as codigo and column 2 as descripcion.
                            resultado += "<Registro><codigo>" + c.getString(1) + "" +
                                    "</codigo><descripcion>" + c.getString(2) + "</descripcion></Registro>";
                        } while (c.moveToNext());
                    }
                }

                if (type.equals("1")) {
                    c = db.getItemprvsmat(busc);
                    if (c.moveToFirst()) {
                        do {
                            resultado += "<Registro><codigo>" + c.getString(1) + "" +
                                    "</codigo><descripcion>" + c.getString(2) + "</descripcion></Registro>";
                        } while (c.moveToNext());
                    }
                }
                db.close();
            }
            // When nothing matched, the error document itself is wrapped below, giving
            // <Consulta><InvFis>...</InvFis></Consulta>. A reader looking for Registro still finds
            // one, with resultado 4.
            if (resultado.equals("")) {
                resultado = formatea_error("Art\ufffdculo no Encontrado");
            }
            // The wrapper is added only on the offline path, because the online branch has already
            // returned.
            resultado = "<Consulta>" + resultado + "</Consulta>";
        } catch (IllegalArgumentException e) {
            return rutinas_comunicacion.formatea_error(e.getMessage());
        }

        return resultado;
    }

    /**
     * Este procedimiento envía un documento general
     */
    public static Boolean postEnvioDocGral(String url, String tienda, String xml, String id, String numdoc, String codalt) {
        String xmlresp;
        // Sends a general document with action sendDocGral and four pairs: tienda, numdoc, codalt
        // and xml. An empty reply returns false without parsing.
        MyGenPost gp = new MyGenPost();
        try {
            xmlresp = gp.execute(url, "sendDocGral", id, "tienda", tienda, "numdoc", numdoc, "codalt", codalt, "xml", xml).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error(e.getMessage());
        }
        if (!xmlresp.equals(""))
            return rutinas_comunicacion.regresa_valores(xmlresp);
        else
            return false;
    }

    /**
     * Recibe un documento; regresa un xml especial con todo el registro, por eso se lee con regresa_valores_xml
     */
    public static Boolean postReceiveDocVtaRuta(String url, String tienda, String numdoc, String codalt, String xml, String id, String detalle) {
        String xmlresp;
        MyGenPost gp = new MyGenPost();
        try {
            // Sends five pairs, the most MyGenPost reads: tienda, numdoc, codalt, xml and detalle.
            // The reply is read with regresa_valores_xml, so the document inside its xml tag ends
            // up in res_xml.
            xmlresp = gp.execute(url, "getDocVtaRuta", id, "tienda", tienda, "numdoc", numdoc, "codalt", codalt, "xml", xml, "detalle", detalle).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
        }
        // An empty reply becomes a localerror document with "-1". That document has no xml tag, so
        // res_xml becomes "" and the method returns false.
        if (xmlresp.equals("")) xmlresp = rutinas_comunicacion.formatea_error2("-1", "Error desconocido");
        return rutinas_comunicacion.regresa_valores_xml(xmlresp);
    }

    /**
     * Este procedimiento setea el status de un documento
     */
    public static Boolean postSetDocGralSts(String url, String tienda, String id, String numdoc, String codalt, String sts, String msg) {
        String xmlresp;
        MyGenPost gp = new MyGenPost();
        try {
            // Posts setDocsts with five pairs: tienda, numdoc, codalt, status and msg.
            xmlresp = gp.execute(url, "setDocsts", id, "tienda", tienda, "numdoc", numdoc, "codalt", codalt, "status", sts, "msg", msg).get();
        } catch (InterruptedException e) {
            xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
        } catch (ExecutionException e) {
            xmlresp = rutinas_comunicacion.formatea_error2("-1", e.getMessage());
        }
        // A transport failure is reported with "-1" and an empty reply with "-2", so callers can
        // tell the two apart through resultado; both return false.
        if (xmlresp.equals("")) xmlresp = rutinas_comunicacion.formatea_error2("-2", "Error desconocido");
        return regresa_valores(xmlresp);
    }

    /**
     * Escribe un mensaje de depuración en el log
     */
    private static void logDebug(Object msg) {
        // msg.toString() is called directly, so msg must not be null.
        Log.d(TAG, ">==< " + msg.toString() + " >==<");
    }

}
