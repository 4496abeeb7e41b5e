/*
 * Immutable event record. The thirteen-argument constructor sets every field and no setters
 * follow, so values cannot change after creation. Dates, channel lists and options are kept
 * exactly as the strings passed in.
 */
package com.app.kickoff.modelos;

public class Evento {

    private String torneo,jornada,local,logo_local,visitante,logo_visitante,fondo_evento,fecha,canales,url_web,opciones;
    private int id,estado_evento;

    /**
     * The parameter url is stored in url_web and estado in estado_evento. No argument is parsed or
     * validated here.
     */
    public Evento(int id, String torneo, String jornada, String local, String logo_local, String visitante, String logo_visitante, String fondo_evento, String fecha, String canales, String url, int estado, String opciones) {
        this.id = id;
        this.torneo = torneo;
        this.jornada = jornada;
        this.local = local;
        this.logo_local = logo_local;
        this.visitante = visitante;
        this.logo_visitante = logo_visitante;
        this.fondo_evento = fondo_evento;
        this.fecha = fecha;
        this.canales = canales;
        this.url_web = url;
        this.estado_evento = estado;
        this.opciones = opciones;
    }

    /**
     * Returns the whole canales string as given; no splitting happens here.
     */
    public String getCanales() {
        return canales;
    }

    /**
     * Reads estado_evento. The getter is named after the constructor parameter, not the field.
     */
    public int getEstado() {
        return estado_evento;
    }

    /**
     * fecha is the raw string from the constructor, with no parsing.
     */
    public String getFecha() {
        return fecha;
    }

    public String getFondoEvento() {
        return fondo_evento;
    }

    public int getId() {
        return id;
    }

    public String getJornada() {
        return jornada;
    }

    public String getLocal() {
        return local;
    }

    public String getLogoLocal() {
        return logo_local;
    }

    public String getLogoVisitante() {
        return logo_visitante;
    }

    public String getOpciones() {
        return opciones;
    }

    public String getTorneo() {
        return torneo;
    }

    /**
     * Reads url_web, which was filled from the constructor's url parameter.
     */
    public String getUrlWeb() {
        return url_web;
    }

    public String getVisitante() {
        return visitante;
    }
}
