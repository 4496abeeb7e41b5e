/*
 * Parses a playlist stream line by line into a ListaM3u. parseInfo turns an #EXTINF line into a
 * pending item, and the next line that is neither blank nor a comment supplies its URL and
 * completes it. Other lines starting with # are skipped, and a later #EXTINF replaces a pending
 * item that never got a URL.
 */
package com.app.kickoff.utilidades;

import com.app.kickoff.modelos.ItemListaM3u;
import com.app.kickoff.modelos.ListaM3u;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an extended M3U list: each "#EXTINF:<duration> key="value"...,<name>" line describes the
 * URL line that follows it. A URL with no #EXTINF before it becomes an item named after the URL.
 */
public class M3uParser {

    /**
     * Matches key="value" pairs whose key is word characters or hyphens; the value may be empty
     * but cannot contain a quote.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    public ListaM3u parse(InputStream in) throws IOException {
        List<ItemListaM3u> items = new ArrayList<>();
        // Decodes the stream as UTF-8 regardless of the platform charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        ItemListaM3u item = null;
        String line;
        while ((line = reader.readLine()) != null) {
            // Trimming lets indented lines, and lines with trailing spaces, still match the prefix
            // checks below.
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                item = parseInfo(line.substring("#EXTINF:".length()));
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                if (item == null) {
                    item = new ItemListaM3u();
                    item.setName(line);
                }
                item.setUrl(line);
                items.add(item);
                // Clearing the pending item makes a following bare URL become a new item named
                // after itself.
                item = null;
            }
        }
        reader.close();
        ListaM3u lista = new ListaM3u();
        lista.setItems(items);
        return lista;
    }

    private ItemListaM3u parseInfo(String info) {
        ItemListaM3u item = new ItemListaM3u();
        // The name follows the first comma that is not inside a quoted attribute value.
        int comma = -1;
        boolean quoted = false;
        // For -1 tvg-name="A, B",Canal the comma inside the quotes is skipped, so the name becomes
        // Canal.
        for (int i = 0; i < info.length() && comma < 0; i++) {
            char c = info.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                comma = i;
            }
        }
        String attributes = comma < 0 ? info : info.substring(0, comma);
        // Without an unquoted comma, the whole text is taken as attributes and the name is empty.
        item.setName(comma < 0 ? "" : info.substring(comma + 1).trim());
        // The first whitespace-separated token is kept as the duration text, e.g. -1 from -1
        // tvg-id="x"; if the attributes are empty, the duration is the empty string.
        String[] parts = attributes.trim().split("\\s+", 2);
        item.setDuracion(parts[0]);
        Matcher matcher = ATTRIBUTE.matcher(attributes);
        while (matcher.find()) {
            // Only tvg-id, tvg-logo and group-title are kept; other keys are ignored, and a
            // repeated key overwrites the earlier value.
            switch (matcher.group(1)) {
                case "tvg-id":
                    item.setId(matcher.group(2));
                    break;
                case "tvg-logo":
                    item.setLogo(matcher.group(2));
                    break;
                case "group-title":
                    item.setGroup(matcher.group(2));
                    break;
            }
        }
        return item;
    }
}
