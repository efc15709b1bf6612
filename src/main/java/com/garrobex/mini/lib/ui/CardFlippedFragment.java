package com.garrobex.mini.lib.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.metrics.MetricHelper;
import com.garrobex.mini.lib.provider.CardTableColumns;
import com.garrobex.mini.lib.ui.cards.BaseMiniCard;
import com.garrobex.mini.lib.ui.cards.CardUtil;
import com.garrobex.mobile.core.logging.Logger;

/**
 * Shows one card, chosen by the uuid argument, in a header frame, with star and share actions in
 * the options menu. A loader reads the card row and builds the card view. The row also supplies
 * the starred flag, and building the card lets the share intent be set. The star is only toggled
 * in memory while the fragment runs. It is written to the provider when the view is destroyed, and
 * the host activity is told to refresh only if the user changed it. The menu and the loaded card
 * may arrive in either order, so both paths try to set the share intent.
 */
public class CardFlippedFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

  /**
   * The host activity must implement this; onAttach casts to it.
   */
  public interface Callbacks {
    void updateUI();
  }

  private static final int LOADER_ID_FLIPPED_CARD = 0;

  /**
   * A do-nothing callback used while detached, so mCallbacks is never null.
   */
  private static Callbacks sCallbacks = new Callbacks() {
    @Override
    public void updateUI() {
      // Do nothing
    }
  };

  private Callbacks mCallbacks = sCallbacks;

  private boolean isStarred = false;
  /**
   * Set only by a user toggle. It decides whether the host is told to refresh on exit.
   */
  private boolean isStarChanged = false;

  public static final String      ARG_ID_UUID = "uuid";
  private static final String     TAG = "CardFlippedFragment";
  private BaseMiniCard flippedCard = null;
  private MenuItem shareMenuItem;
  private MenuItem starredMenuItem;

  /**
   * Makes sure the share intent is set at most once, whichever of the menu or the load comes
   * first.
   */
  private boolean mIsShareIntentSet = false;

  private ShareActionProvider mShareActionProvider;

  private FrameLayout headerLayout;

  public static CardFlippedFragment newInstance(String uuid) {
    CardFlippedFragment frag = new CardFlippedFragment();
    Bundle args = new Bundle();
    args.putString(ARG_ID_UUID, uuid);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.header_card_flipped, null);
    headerLayout = (FrameLayout) v;
    return v;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Logger.d(TAG, "Entering onAttach - " + getClass().getSimpleName());
    // Throws ClassCastException if the host does not implement Callbacks.
    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mCallbacks = sCallbacks;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Logger.d(TAG, "Entering onActivityCreated - " + getClass().getSimpleName());
    // Keeps the star state and loaded card across configuration changes.
    setRetainInstance(true);
    setHasOptionsMenu(true);
    // No loader starts without a uuid, so the header stays empty.
    if (getArguments().containsKey(ARG_ID_UUID)) {
      getLoaderManager().initLoader(LOADER_ID_FLIPPED_CARD, getArguments(), this);
    }
  }

  public void updateShareLayout() {
    if (flippedCard != null) {
      flippedCard.updateShareLayout(getActivity());
    }
  }

  @Override
  public void onDestroyView() {
    Logger.d(TAG, "Enter onDestroyView");
    // Persists the star state on every view teardown, whether or not it changed.
    setStarredOnExit();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    Logger.d(TAG, "Enter onDestroy");
    super.onDestroy();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.menu_carddetails, menu);
      starredMenuItem = menu.findItem(R.id.menu_starred);
      // Uses the current in-memory star state, which the loader may already have set.
      starredMenuItem.setIcon(isStarred ? R.drawable.ic_action_favorites_blue_hlite : R.drawable.ic_action_favorites_hlite);
      shareMenuItem = menu.findItem(R.id.menu_share);
      // Fetch and store ShareActionProvider
      mShareActionProvider = (ShareActionProvider) MenuItemCompat
              .getActionProvider(shareMenuItem);
      if (mShareActionProvider != null) {
         mShareActionProvider.setOnShareTargetSelectedListener(
            new ShareActionProvider.OnShareTargetSelectedListener() {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider arg0,
                        Intent intent) {
                    // Turns the chosen share target's package into its app label for the metric,
                    // or "unknown" when the package cannot be found.
                    String packageName = intent.getComponent()
                            .getPackageName();
                    PackageManager pm = getActivity().getPackageManager();
                    ApplicationInfo ai = null;
                    try {
                        ai = pm.getApplicationInfo(packageName, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    String applicationName = (String) (ai != null ? pm
                            .getApplicationLabel(ai) : "unknown");
                    MetricHelper.trackEvent("share icon selected",
                            applicationName);
                    return true;
                }
            });
      }
      // Covers the case where the card loaded before the menu existed.
      setShareIntent();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_starred) {
      setStarred();
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Toggles only the in-memory flag; the provider is written later by setStarredOnExit. The change
   * is marked only when the menu item exists.
   */
  private void setStarred() {
    isStarred = !isStarred;
    if (starredMenuItem != null) {
      starredMenuItem.setIcon(isStarred ? R.drawable.ic_action_favorites_blue_hlite : R.drawable.ic_action_favorites_hlite);
      Toast.makeText(getActivity(), isStarred ? "Card is starred." : "Card is unstarred.", Toast.LENGTH_SHORT).show();
      isStarChanged = true;
    }
  }

  private void setStarredOnExit() {
    ContentValues values = new ContentValues();
    String uuid = getArguments().getString(CardFlippedFragment.ARG_ID_UUID);
    // Stored as 1 for starred and 0 otherwise.
    int favorite = 0;
    try {
      if (isStarred) {
        favorite = 1;
      }

      values.put("favouritearticle", favorite);
      ContentResolver cr = getActivity().getContentResolver();
      cr.update(CardTableColumns.CONTENT_URI, values, "uuid = ?", new String[] {uuid});
      if (starredMenuItem != null) {
        starredMenuItem.setIcon(favorite == 1 ? R.drawable.ic_action_favorites_blue_hlite : R.drawable.ic_action_favorites_hlite);
      }

      if (isStarChanged) {
        // The host refreshes only when the user toggled the star. Exiting without a toggle still
        // writes the value, but does not notify the host.
        mCallbacks.updateUI();
      }
    }
    catch (Exception e) {
      // Update failures are ignored.
    }
  }

  /**
   * Sets the star state from the loaded row; a value of 1 means starred. The cursor must already
   * be positioned on a row.
   */
  private void setStarred(Cursor cursor) {
    if (cursor != null) {
      int favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favouritearticle"));
      isStarred = favorite == 1;
      if (starredMenuItem != null) {
        starredMenuItem.setIcon(favorite == 1 ? R.drawable.ic_action_favorites_blue_hlite : R.drawable.ic_action_favorites_hlite);
      }
    }
  }

  private void setShareIntent() {
    // Needs both the provider and the loaded card. A second call after a successful set does
    // nothing.
    if (mShareActionProvider != null & flippedCard != null & !mIsShareIntentSet) {
      mShareActionProvider.setShareIntent(flippedCard.getShareIntent(getActivity()));
      mIsShareIntentSet = true;
    }
  }

  @Override
  public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Uri baseUri = CardTableColumns.CONTENT_URI;
    CursorLoader loader = null;

    // Without a uuid, no loader is built and null is returned.
    if (args != null && args.containsKey(ARG_ID_UUID)) {
      String where = "uuid = ?";
      String[] whereArgs = {args.getString(ARG_ID_UUID),};

      loader = new CursorLoader(getActivity(), baseUri,
              CardUtil.PROJECTION_CARDS, where, whereArgs, "created_unix DESC ");
    }
    return loader;
  }

  @Override
  public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor c) {
    // An empty result leaves the header and the star state as they were.
    if (c != null && c.moveToFirst()) {
      flippedCard = (BaseMiniCard) CardUtil.createCardFromCursor(c, true);
      flippedCard.newView(getActivity());
      flippedCard.bindView(getActivity(), c);
      flippedCard.setOnClickListener(this);
      setStarred(c);
      // The header holds at most one card view; a reload replaces it at index 0.
      if (headerLayout.getChildCount() > 0) {
        headerLayout.removeViewAt(0);
      }
      headerLayout.addView(flippedCard.getCardView());
      // Covers the case where the menu was created before the card loaded.
      setShareIntent();
    }
  }

  @Override
  public void onLoaderReset(android.support.v4.content.Loader<Cursor> loaders) {
    // Clears the card view once the loader's data is no longer valid.
    if (headerLayout.getChildCount() > 0) {
      headerLayout.removeViewAt(0);
    }
  }

  @Override
  public void onClick(View v) {
    // Clicking the card opens its source; nothing happens before a card has loaded.
    if (flippedCard instanceof BaseMiniCard) {
      flippedCard.openSource(getActivity());
    }
  }
}
