/*
 * Public-field menu item whose constructor sets the strings empty and the ints to zero, leaving
 * icon null.
 */
package com.app.kickoff.modelos;

import android.graphics.drawable.Drawable;

public class ItemMenu {
    public Drawable icon;
    public String title,subtitle,url;
    public int type,position;
    public ItemMenu()
    {
        this.title="";
        this.subtitle="";
        this.url="";
        this.type=0;
        this.position=0;
    }
}
