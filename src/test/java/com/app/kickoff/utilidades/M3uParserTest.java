package com.app.kickoff.utilidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.app.kickoff.modelos.ItemListaM3u;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

/** The rules by which M3uParser turns a list into channels. */
@RunWith(RobolectricTestRunner.class)
public class M3uParserTest {

    @Test
    public void readsEachEntryWithItsAttributesAndName() throws Exception {
        String list = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"dep.1\" tvg-logo=\"http://logos/dep.png\" group-title=\"Deportes\",Deportes 1\n"
                + "http://streams/dep1.m3u8\n"
                + "\n"
                + "#EXTINF:10,Sin atributos\n"
                + "#EXTVLCOPT:http-user-agent=Otro\n"
                + "http://streams/plain.m3u8\n"
                + "http://streams/suelta.m3u8\n"
                + "#EXTINF:-1 group-title=\"Cine, Series\" tvg-name=\"c\",Cine, HD\n"
                + "http://streams/cine.m3u8\n";

        List<ItemListaM3u> items = new M3uParser().parse(new ByteArrayInputStream(list.getBytes("UTF-8"))).getItems();

        assertEquals(4, items.size());
        ItemListaM3u full = items.get(0);
        assertEquals("Deportes 1", full.getName());
        assertEquals("-1", full.getDuracion());
        assertEquals("dep.1", full.getId());
        assertEquals("http://logos/dep.png", full.getLogo());
        assertEquals("Deportes", full.getGroup());
        assertEquals("http://streams/dep1.m3u8", full.getUrl());

        ItemListaM3u bare = items.get(1);
        assertEquals("Sin atributos", bare.getName());
        assertEquals("10", bare.getDuracion());
        assertNull(bare.getId());
        assertNull(bare.getLogo());
        assertNull(bare.getGroup());
        assertEquals("http://streams/plain.m3u8", bare.getUrl());

        assertEquals("http://streams/suelta.m3u8", items.get(2).getName());
        assertEquals("http://streams/suelta.m3u8", items.get(2).getUrl());
        assertNull(items.get(2).getDuracion());

        assertEquals("Cine, Series", items.get(3).getGroup());
        assertEquals("Cine, HD", items.get(3).getName());
        assertEquals("http://streams/cine.m3u8", items.get(3).getUrl());
    }
}
