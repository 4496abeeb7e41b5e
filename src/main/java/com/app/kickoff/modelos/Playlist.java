/*
 * Holds one text string, null until setTexto assigns it.
 */
package com.app.kickoff.modelos;

public class Playlist{
    String texto;

    public String getTexto() { return texto; }
    public void setTexto(String texto) { this.texto = texto; }
}
