/*
 * Runs when the user confirms a playlist deletion. It deletes the list from the database by the
 * channel's id, removes the row at the captured position from PlaylistFragment's shared static
 * canales list, and tells the adapter about the removal. It then asks the refresh callback to
 * reload and shows a toast.
 */
package app.channels;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final DeleteClickListener deleteClickListener;
    final View view;

    ConfirmDeleteListener(DeleteClickListener deleteClickListener, View view) {
        this.deleteClickListener = deleteClickListener;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlaylistFragment.database.deleteList(String.valueOf(deleteClickListener.canal.getId()));
        PlaylistFragment.canales.remove(deleteClickListener.position);
        PlaylistFragment.recyclerView.getAdapter().notifyItemRemoved(deleteClickListener.position);
        // Rebinding from the removed position onward gives later rows new delete listeners that
        // hold their shifted positions.
        PlaylistFragment.recyclerView.getAdapter().notifyItemRangeChanged(deleteClickListener.position, PlaylistFragment.canales.size());
        PlaylistFragment.refreshCallback.reloadFragment(0);

        Toast.makeText(view.getContext(), "Lista eliminada correctamente", Toast.LENGTH_SHORT).show();
    }
}
