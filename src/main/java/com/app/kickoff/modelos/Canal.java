/*
 * Mutable record of one channel with six text fields, a Boolean fav, an id and an int genero. It
 * is filled either field by field, through the no-argument constructor and the setters, or all at
 * once through the nine-argument constructor.
 */
package com.app.kickoff.modelos;

import java.util.List;

public class Canal {

    private String nombre,bio,url,imagen,estado,nivel;
    /**
     * fav is a boxed Boolean, so it stays null until set, and unboxing it in a condition while
     * null throws NullPointerException.
     */
    private Boolean fav;
    private int id,genero;
    /**
     * Leaves every String and fav null, and id and genero at zero.
     */
    public Canal() {
    }

    public String getBio() {
        return bio;
    }

    public String getEstado() {
        return estado;
    }

    public Boolean getFav() {
        return fav;
    }

    public int getGenero() {
        return genero;
    }

    public int getId() {
        return id;
    }

    public String getImagen() {
        return imagen;
    }

    public String getNivel() {
        return nivel;
    }

    public String getNombre() {
        return nombre;
    }

    public String getUrl() {
        return url;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setFav(Boolean fav) {
        this.fav = fav;
    }

    public void setGenero(int genero) {
        this.genero = genero;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public void setNivel(String nivel) {
        this.nivel = nivel;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The argument order is id, nombre, bio, url, imagen, estado, then genero before nivel and
     * fav. This differs from the field declaration order, so check positions when calling.
     */
    public Canal(int id, String nombre, String bio, String url, String imagen, String estado, int genero, String nivel, Boolean fav) {
        this.id = id;
        this.nombre = nombre;
        this.bio = bio;
        this.url = url;
        this.imagen = imagen;
        this.estado = estado;
        this.genero = genero;
        this.nivel = nivel;
        this.fav = fav;
    }

    public Canal findUsingIterator(int id, List<Canal> lista)
    {
        return null;
    }
}
