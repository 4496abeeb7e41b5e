package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kickoff.R;
import com.app.kickoff.actividades.ActividadListaEvento;
import com.app.kickoff.modelos.Evento;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventoAdapter extends RecyclerView.Adapter<EventoAdapter.EventoViewHolder> {

    //declaracion de Context que representa el lugar donde se creo el adapter
    private Context context;
    //lista de objetos Evento del modelo
    private List<Evento> eventos;

    public EventoAdapter(List<Evento> eventos, Context context) {
        this.eventos = eventos;
        this.context = context; //se usa this debido que el parametro se llama igual que el variable
    }

    @Override
    // el ViewHolder es el sitio para agregar la vista xml de item_lista_eventos
    public EventoAdapter.EventoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //creando el objeto view con la vista xml del item. El Context necesita un objeto tipo LayoutInflater, este crea un objeto tipo view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_lista_eventos, null); // Context en este caso se refiere al lugar especifico donde se encuentra
        EventoViewHolder eventoViewHolder = new EventoViewHolder(view);
        view.setOnClickListener(ActividadListaEvento.itemClickListener);
        return eventoViewHolder;
    }

    @Override
    public void onBindViewHolder(EventoAdapter.EventoViewHolder holder, int position) { //aqui van todos los eventos del ViewHolder del item
        //creando un objeto de tipo Evento para insertar en cada item
        Evento evento = eventos.get(position);
        //asignando cada dato del modelo a la vista de los holders del item
        Picasso.get().load(evento.getFondoEvento()).into(holder.imgFondo);
        Picasso.get().load(evento.getLogoLocal()).into(holder.imgLocal);
        Picasso.get().load(evento.getLogoVisitante()).into(holder.imgVisitante);
        holder.ligaText.setText(evento.getTorneo() + " - " + evento.getJornada());
        holder.localText.setText(evento.getLocal());
        holder.visitanteText.setText(evento.getVisitante());
        Date date = null;
        final String OLD_FORMAT_N =  "yyyy-MM-dd HH:mm:ss";
        // La nueva fecha solo sirve para posteriormente extraer los datos de componente día, hora, minuto.
        // Se cargan los datos del componente fecha en un objeto de formato tipo FOMAT, se le da el patron del formato
        SimpleDateFormat dateFormat = new SimpleDateFormat(OLD_FORMAT_N, Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/Bogota")); // Se le asigna determinada franja horaria
        // Se intenta traer la fecha completa en formato fecha hora tipo SimpleDateFormat
        try {
            date = evento.getFecha() == null ? null : dateFormat.parse(evento.getFecha());
        } catch (ParseException e) {
            e.printStackTrace(); //si sucede error la fecha queda null
        }
        //ahora se usa la franja horaria local del dispositivo
        dateFormat.setTimeZone(TimeZone.getDefault());
        //Se extrae cada dia del objteo Fecha
        final String DAY_FORMAT = "EEE, MMM d";
        String newDateStringDia = date == null ? "" : new SimpleDateFormat(DAY_FORMAT).format(date);
        //Se extrae cada hora del objteo Fecha
        final String TIME_FORMAT = "h:mm a";
        String newDateStringHora = date == null ? "" : new SimpleDateFormat(TIME_FORMAT).format(date);

        if(evento.getEstado()==0){
            holder.fechaText.setVisibility(View.VISIBLE);
            holder.horaText.setVisibility(View.VISIBLE);
            holder.fechaText.setText(newDateStringDia);
            holder.horaText.setText(newDateStringHora);
            holder.envivoImage.setVisibility(View.GONE);
        } else{
            holder.fechaText.setVisibility(View.GONE);
            holder.horaText.setVisibility(View.GONE);
            holder.envivoImage.setVisibility(View.VISIBLE);
            holder.envivoImage.setImageResource(R.drawable.envivo);
        }
    }

    @Override
    public int getItemCount() { //cuantos elementos tendra en la lista
        return eventos.size();
    }

    //representa la vista del ViewHolder de cada uno de los item reciclables
    public static class EventoViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFondo, imgLocal, imgVisitante, envivoImage;
        TextView ligaText, localText, visitanteText, fechaText, horaText;

        public EventoViewHolder(View itemView) {
            super(itemView);
            imgFondo = itemView.findViewById(R.id.img_fondo);
            imgLocal = itemView.findViewById(R.id.img_equ_local);
            imgVisitante = itemView.findViewById(R.id.img_equ_visitante);
            ligaText = itemView.findViewById(R.id.nom_liga);
            localText = itemView.findViewById(R.id.nom_equ_local);
            visitanteText = itemView.findViewById(R.id.nom_equ_visitante);
            fechaText = itemView.findViewById(R.id.txt_fecha);
            horaText = itemView.findViewById(R.id.txt_hora);
            envivoImage = itemView.findViewById(R.id.img_envivo);
        }
    }

}
