/*
 * Carries one record of eight text fields, all filled by the constructor and each readable and
 * replaceable through its own getter and setter. It implements Serializable, so an instance can be
 * written and read with Java object serialization, and toString lists the fields one per line.
 */
package beltavel.apps.beans;

import java.io.Serializable;

public class sandocsavailable implements Serializable {
    /**
     * Declared explicitly so the stream identifier is fixed rather than computed from the class
     * shape, which lets serialized instances be read back after edits that keep the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String tienda;
    private String numdoc;
    private String codalt;
    private String referencia;
    private String status;
    private String numcte;
    private String nomcte;
    /**
     * fechaent is kept as plain text; no format is checked anywhere in this class.
     */
    private String fechaent;

    /**
     * Arguments are stored in parameter order (tda, num, coda, ref, sts, numc, nomc, fechae) with
     * no checks, so nulls are kept as given.
     */
    public sandocsavailable(String tda, String num, String coda, String ref, String sts, String numc, String nomc, String fechae) {
        this.tienda = tda;
        this.numdoc = num;
        this.codalt = coda;
        this.referencia = ref;
        this.status = sts;
        this.numcte = numc;
        this.nomcte = nomc;
        this.fechaent = fechae;
    }

    public String getTienda() {
        return tienda;
    }

    public void setTienda(String tda) {
        this.tienda = tda;
    }

    public String getNumdoc() {
        return numdoc;
    }

    public void setNumdoc(String num) {
        this.numdoc = num;
    }

    public String getCodalt() {
        return codalt;
    }

    public void setCodalt(String coda) {
        this.codalt = coda;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String ref) {
        this.referencia = ref;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String sts) {
        this.status = sts;
    }

    public String getNumcte() {
        return numcte;
    }

    public void setNumcte(String numc) {
        this.numcte = numc;
    }

    public String getNomcte() {
        return nomcte;
    }

    public void setNomcte(String nomc) {
        this.nomcte = nomc;
    }


    public String getFechaent() {
        return fechaent;
    }

    public void setFechaent(String fechae) {
        this.fechaent = fechae;
    }

    @Override
    public String toString() {
        // Every field, including fechaent, is followed by a newline, so the text ends with one;
        // null fields print as null.
        return tienda + "\n"
                + numdoc + "\n" + codalt + "\n"
                + referencia + "\n" + status + "\n"
                + numcte + "\n" + nomcte + "\n"
                + fechaent + "\n";
    }
}
