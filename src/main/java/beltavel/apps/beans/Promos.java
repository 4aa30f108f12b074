/*
 * Holds one promotion as a code, a description, a message and a quantity, all set by the
 * constructor and each changeable through its paired getter and setter; toString joins the four
 * values one per line.
 */
package beltavel.apps.beans;

public class Promos {
    private String codigo;
    private String descripcion;
    private String mensaje;
    private Double cantidad;

    public Promos(String cod, String desc, String msg, Double qty) {
        this.codigo = cod;
        this.descripcion = desc;
        this.mensaje = msg;
        this.cantidad = qty;
    }

    public String getCod() {
        return codigo;
    }

    public void setCod(String codigo) {
        this.codigo = codigo;
    }

    public String getDesc() {
        return descripcion;
    }

    public void setDesc(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getMens() {
        return mensaje;
    }

    public void setMens(String mensaje) {
        this.mensaje = mensaje;
    }

    public Double getQty() {
        return cantidad;
    }

    public void setQty(Double cantidad) {
        this.cantidad = cantidad;
    }

    @Override
    public String toString() {
        // A null field prints as the text null, and the quantity uses Double's default formatting,
        // so 5 prints as 5.0; unlike sandocsavailable, there is no trailing newline.
        return codigo + "\n" +
                descripcion + "\n" +
                mensaje + "\n" +
                cantidad;
    }
}
