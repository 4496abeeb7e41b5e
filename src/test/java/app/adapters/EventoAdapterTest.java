/*
 * Robolectric tests of how EventoAdapter binds dates and times. Each builds a one-event adapter,
 * creates and binds a view holder, then reads the date and time text views. The first test checks
 * conversion into the device zone, and the second checks that unreadable or missing dates leave
 * the time empty instead of failing. Both start the manifest providers first, and the logos point
 * at the local backend port.
 */
package app.adapters;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kickoff.Backend;
import com.app.kickoff.R;
import com.app.kickoff.modelos.Evento;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventoAdapterTest {

    /**
     * Captured when the test instance is created, so restoreZone can undo the change the first
     * test makes to the JVM default zone, which later tests would otherwise inherit.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void noonEventShowsItsTimeInTheDeviceZone() throws Exception {
        Backend.startProviders();
        // Set before binding, since the expected text depends on the default zone at bind time.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        String logo = "http://localhost:" + Backend.PORT + "/logos/norte.png";
        // the server's time is America/Bogota (UTC-5): 12:30 there is 18:30 in Madrid (UTC+1 in January)
        Evento noon = new Evento(1, "Liga Local", "Jornada 1", "Atlético Norte", logo, "Deportivo Sur", logo, logo,
                "2026-01-15 12:30:00", "1", "http://localhost/web/evento.html", 0, "1___HD");
        Context context = RuntimeEnvironment.getApplication();
        EventoAdapter adapter = new EventoAdapter(Collections.singletonList(noon), context);
        EventoAdapter.EventoViewHolder holder = adapter.onCreateViewHolder(new RecyclerView(context), 0);
        adapter.onBindViewHolder(holder, 0);

        assertEquals("Thu, Jan 15", ((TextView) holder.itemView.findViewById(R.id.txt_fecha)).getText().toString());
        // Newer formatters can put a narrow no-break space (U+202F) before PM; replacing it keeps
        // the comparison independent of that.
        assertEquals("6:30 PM", ((TextView) holder.itemView.findViewById(R.id.txt_hora)).getText().toString().replace('\u202f', ' '));
    }

    @Test
    public void eventWithoutAReadableDateStillBinds() throws Exception {
        Backend.startProviders();
        Context context = RuntimeEnvironment.getApplication();
        String logo = "http://localhost:" + Backend.PORT + "/logos/norte.png";
        // A date in another format and a null date must both bind with an empty time text.
        for (String fecha : new String[] {"15/01/2026", null}) {
            Evento evento = new Evento(2, "Liga Local", "Jornada 2", "A", logo, "B", logo, logo, fecha, "1", "", 0, "1___HD");
            EventoAdapter adapter = new EventoAdapter(Collections.singletonList(evento), context);
            EventoAdapter.EventoViewHolder holder = adapter.onCreateViewHolder(new RecyclerView(context), 0);
            adapter.onBindViewHolder(holder, 0);
            assertEquals("", ((TextView) holder.itemView.findViewById(R.id.txt_hora)).getText().toString());
        }
    }
}
