/*
 * Holds playlist items with a source and a name; source and name have no getters. getItems returns
 * the stored list itself, which is null before setItems.
 */
package com.app.kickoff.modelos;

import java.util.List;

public class ListaM3u {

    private List<ItemListaM3u> items;
    private String source;
    private String name;

    public List<ItemListaM3u> getItems() {
        return items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<ItemListaM3u> items) {
        this.items = items;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
