/*
 * Holds one row's channel and adapter position. When that row's delete button is clicked, it shows
 * a confirmation dialog whose positive button passes this listener and the clicked view to
 * ConfirmDeleteListener.
 */
package app.channels;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.app.kickoff.modelos.Canal;

class DeleteClickListener implements View.OnClickListener {

    final Canal canal;
    final int position;
    DeleteClickListener(PlaylistFragment.PlaylistAdapter playlistAdapter, Canal canal, int position) {
        this.canal = canal;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
        dialog.setMessage("¿Está seguro que desea eliminar la lista?");
        dialog.setPositiveButton("ELIMINAR", new ConfirmDeleteListener(this, view));
        dialog.show();
    }
}
