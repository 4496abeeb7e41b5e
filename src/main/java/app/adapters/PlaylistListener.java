package app.adapters;

import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlaylistListener extends FragmentPagerAdapter {

    // Crear listas con los fragmentos a mostrar dinamicamente y con sus títulos en las vistas
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> fragmentIds = new ArrayList<>();
    private FragmentManager fragmentManager;

    public PlaylistListener(FragmentManager fragmentManager) {  //espera el fragment manager
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Fragment getItem(int position) { // esto otorga a cada fragmento su posición y su id como argumentos
        Bundle args = new Bundle(); // esto sirve para poder pasar a los fragments cada integer de las listas según su posición en el listado
        args.putInt("position", position);
        args.putInt("id", getFragmentId(position));
        fragments.get(position).setArguments(args);
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title, int id) {  //esto es para poder agregarle titulo y un entero a cada lista.
        fragments.add(fragment);
        titles.add(title);
        fragmentIds.add(id);
    }

    public Integer getFragmentId(int position) {
        return fragmentIds.get(position);
    }

    //para recargar el fragmento de la posición indicada
    public void reloadFragment(int position) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ft.setReorderingAllowed(false);
        }
        Fragment fragment = getItem(position);
        ft.detach(fragment).attach(fragment).commit();
    }

    @Override //esto es para saber el tamaño del listado.
    public int getCount() {
        return fragments.size();
    }

    @Override // esto sirve para que segun la posición se defina el título de cada pestaña.
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
