package com.garrobex.mini.lib.ui.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrobex.mini.lib.R;

/**
 * The navigation drawer's menu: item 0 is Home, item 1 is Settings. The host activity acts on the
 * chosen position.
 */
public class LeftNavMenuFragment extends ListFragment {

  /**
   * Implemented by the host activity; position is the tapped row's index in left_nav_items.
   */
  public interface Callbacks {
    void onItemSelected(int position);
  }

  /**
   * No-op callbacks used while detached.
   */
  private static Callbacks sCallbacks = new Callbacks() {
    @Override
    public void onItemSelected(int position) {
    }
  };

  /**
   * Starts as the no-op so clicks before attach do nothing.
   */
  private Callbacks mCallbacks = sCallbacks;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_left_nav_menu, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Built once the activity exists, as the adapter needs it as its context.
    setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
        getResources().getStringArray(R.array.left_nav_items)));
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement Callbacks, or this cast throws ClassCastException.
    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Drops the reference to the departing activity so it is not held or called after detach.
    mCallbacks = sCallbacks;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Passes the position only; the host maps it to Home, Settings or other items.
    mCallbacks.onItemSelected(position);
  }
}
