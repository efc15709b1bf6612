/*
 * Shows cards from the card content provider in a multi-column list, a single-column list, or
 * both, depending on which the inflated layout contains, and keeps them current through sync
 * requests. A CursorLoader queries the cards table newest first and swaps its cursor into one
 * shared CardCursorAdapter. A refresh can start from the menu, from pull-to-refresh, from the
 * new-cards tip, or from a fling near the bottom, and each one requests a sync. A sync status
 * observer, registered in onResume and removed in onPause, ends the refreshing UI once no sync is
 * active or pending. A tip button shows a new-card count, taken from the application's push count
 * or from a background check, and it slides in or out as the list scrolls. Card taps reach the
 * host activity through Callbacks, which onAttach requires the activity to implement.
 */
package com.garrobex.mini.lib.ui.cards;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.metrics.MetricHelper;
import com.garrobex.mini.lib.model.INotificationListener;
import com.garrobex.mini.lib.parse.MiniFeedRequester;
import com.garrobex.mini.lib.provider.CardMediaTableColumns;
import com.garrobex.mini.lib.provider.CardTableColumns;
import com.garrobex.mini.lib.ui.BaseActivity;
import com.garrobex.mini.lib.ui.MiniMainActivity;
import com.garrobex.mini.lib.utils.Connectivity;
import com.garrobex.mini.lib.utils.Pull2RefreshViewDelegate;
import com.garrobex.mini.lib.utils.StorageUtils;
import com.garrobex.mini.lib.utils.UtilityMethods;
import com.garrobex.mobile.core.logging.Logger;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The fragment showing the staggered cards layout!
 *
 */
public class StaggeredCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener, OnRefreshListener , INotificationListener {

  /**
   * Sync account taken from MiniApplication in onActivityCreated and null before that. It is the
   * account for the sync status checks and for every direct requestSync here.
   */
  private Account mAccount;
  /**
   * One adapter serves whichever lists exist. It is created in onActivityCreated, after
   * onCreateView has wired listeners that use it, so those listeners assume the activity has been
   * created by the time they fire.
   */
  private CardCursorAdapter mAdapter;

  /**
   * Each list field is set only if the layout has that view, and every use checks each field on
   * its own. Later code casts this field to MultiColumnListView.
   */
  private PLA_AdapterView<ListAdapter> mCardView_MultiList = null;
  private ListView mCardView_SingleList = null;

  private TextView mTextEmpty;
  private Button mNewCardsTip;

  /**
   * Argument key whose value becomes the loader's selection string. Its presence also picks the
   * empty-river message.
   */
  private static final String BUNDLE_ID_FILTER = "filter";
  private static final int LOADER_ID_CARDS = 0;
  /**
   * Static, so it is shared by every instance. loadMoreCards only ever sets it to true, and while
   * it stays true no further load-more sync is requested.
   */
  public static boolean isLoadMore=false;
  /**
   * Handle from addStatusChangeListener. It is set in onResume and removed and nulled in onPause,
   * so at most one observer is registered while the fragment is resumed.
   */
  private Object syncObserverHandle;
  private PullToRefreshLayout mPullToRefreshLayout;
  /**
   * Read by onPrepareOptionsMenu to show or hide the reload item. A refresh clears it, a finished
   * sync sets it again, and each change is followed by supportInvalidateOptionsMenu so the menu is
   * prepared again.
   */
  private boolean showRefreshMenuItem = true;
  /**
   * Callbacks that should be implemented by the {@link MiniMainActivity}
   * in order to be notified when an item in an individual card is pressed.
   */
  public interface Callbacks {
    /**
     * view is the tapped card view, and typeString and uuid come from the card stored in that
     * view's tag.
     */
    void onItemSelected(View view, String typeString, String uuid);
  }
  /**
   * Starts as the no-op so that a tap before onAttach does nothing. onAttach replaces it with the
   * activity, and onDetach restores the no-op.
   */
  private Callbacks mCallbacks = sDummyCallbacks;
  /**
   * Pixel threshold. Within the same first visible item, the first child's top must move by more
   * than this before the tip is toggled.
   */
  private static final int MAX_SCROLL_DIFF = 5;
  /**
   * Restored from the "listPos" entry of the saved state.
   */
  private int listViewSelectedPos = 0;
  /**
   * True while the tip is in play. The scroll listeners call slideUpDownTip only while it is set.
   */
  private boolean isTipTextVisible;
  /**
   * Whether the tip is currently shown during scrolling. slideUpDownTip flips it so each direction
   * toggles the tip only once.
   */
  private boolean isTipTextVisibleState;
  /**
   * Set when the scroll state becomes fling and cleared when it leaves fling. It gates both
   * sponsored-card tracking and load-more.
   */
  private boolean isFling = false;
  /**
   * Static count found by the last background check. It is reset to 0 when each check starts, and
   * the tip's click handler reads it.
   */
  private static int newCardsCount=0;
  /**
   * Baseline first visible position for slideUpDownTip, -1 until the first scroll.
   */
  private int oldFirstVisibleItem = -1;
  /**
   * Top of the baseline item's first child view, paired with the field above.
   */
  private int oldTop = -1;

  /**
   * A dummy implementation of {@link Callbacks} used while the fragment is
   * not attached to an activity.
   */
  private static Callbacks sDummyCallbacks = new Callbacks() {
    @Override
    public void onItemSelected(View view, String typeString, String uuid) {
    }
  };

  /**
   * A public no-argument constructor lets the framework re-create the fragment.
   */
  public StaggeredCardFragment() {
  }

  public static StaggeredCardFragment newInstance() {
    return new StaggeredCardFragment();
  }

  /**
   * Arguments are set only for a non-null baseID, so getArguments can be null. onCreateLoader and
   * onLoadFinished both allow for that.
   */
  public static StaggeredCardFragment newInstance(String baseID) {
    StaggeredCardFragment fragment = new StaggeredCardFragment();
    if (null != baseID) {
      Bundle args = new Bundle();
      args.putString(BUNDLE_ID_FILTER, baseID);
      fragment.setArguments(args);
    }
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated without a parent; the fragment manager attaches the returned view.
    View v = inflater.inflate(R.layout.fragment_card_river, null);

    // Slide to top button
    mBackToTop = (ImageButton) v.findViewById(R.id.btn_back_to_top);
    // Invalidates the adapter, moves each present list to position 0, then hides the button.
    // mBackToTop is a field declared further down the class.
    mBackToTop.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mAdapter.notifyDataSetInvalidated();
        if (mCardView_MultiList != null) {
          MultiColumnListView list = ((MultiColumnListView) mCardView_MultiList);
          if (list != null) {
            list.setSelectionFromTop(0, 0);
          }
        }
        if (mCardView_SingleList != null) {
          mCardView_SingleList.setSelection(0);
        }
        mBackToTop.setVisibility(View.INVISIBLE);
      }
    });

    // MultiColumnList
    if (v.findViewById(R.id.staggeredCardView2) != null) {
      mCardView_MultiList = (PLA_AdapterView<ListAdapter>) v.findViewById(R.id.staggeredCardView2);
    }

    // Determine if we are using the single column list.
    if (v.findViewById(R.id.cardListView) != null) {
      mCardView_SingleList = (ListView) v.findViewById(R.id.cardListView);
    }

    mTextEmpty = (TextView) v.findViewById(R.id.text_empty_river);
    mNewCardsTip = (Button) v.findViewById(R.id.new_cards_tip);
    // Gives the tip its default text and its click handler. This runs before the adapter exists,
    // but the handler only touches the adapter when clicked.
    loadTipText();

    setHasOptionsMenu(true);

    // Restore any previously stored list position.
    if (savedInstanceState != null) {
      // The saved value is the multi-column list's first visible position, or 0 when that list is
      // absent.
      Integer value = (Integer) savedInstanceState.getSerializable("listPos");
      if (value != null) {
        listViewSelectedPos = value;
      }
    }
    return v;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Find the PullToRefreshLayout
    mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptr_layout);
    // Setup Pull-to-Refresh
    Class<?> className = null;
    // The pull-to-refresh delegate class must match the list type. The multi-column class wins
    // when both lists exist, and className stays null when neither does.
    if (mCardView_MultiList != null) {
      className = PLA_AbsListView.class;
    } else if (mCardView_SingleList != null) {
      className = ListView.class;
    }

    ActionBarPullToRefresh.from(getActivity())
        .allChildrenArePullable()
        .listener(this)
        .useViewDelegate(className, new Pull2RefreshViewDelegate())
        .setup(mPullToRefreshLayout);
  }

  /**
   * On leaving a fling, it tracks the sponsored cards on screen once. onScroll moves the tip and
   * asks for more cards when the last visible position is within two of the end. For example,
   * first 40, vis 8 and total 50 give 48 >= 48, which calls loadMoreCards, and that acts only
   * during a fling.
   */
  private ListView.OnScrollListener singleListScrollListener = new ListView.OnScrollListener() {
    public void onScrollStateChanged(AbsListView v, int s) {
      if (s != SCROLL_STATE_FLING) {
        if (isFling) {
          trackSponsoredCards(v);
          isFling = false;
        }
      } else {
        isFling = true;
      }
    }

    public void onScroll(AbsListView v, int first, int vis, int total) {
      if (isTipTextVisible) {
        View c = v.getChildAt(0);
        int top = (c == null) ? 0 : c.getTop();
        slideUpDownTip(top, first);
      }
      // An empty list or a missing adapter skips load-more, but the tip has already been updated
      // above.
      if (total == 0 || mAdapter == null) {
        return;
      }
      int lastInScreen = first + vis;
      if (lastInScreen >= total - 2 && total!=0) {
        loadMoreCards();
      }
    }
  };

  /**
   * Same logic as the single-list listener, for the multi-column list's own listener and view
   * types.
   */
  private PLA_AbsListView.OnScrollListener multiListScrollListener = new PLA_AbsListView.OnScrollListener() {
    public void onScrollStateChanged(PLA_AbsListView v, int s) {
      if (s != SCROLL_STATE_FLING) {
        if (isFling) {
          trackSponsoredCards(v);
          isFling = false;
        }
      } else {
        isFling = true;
      }
    }

    public void onScroll(PLA_AbsListView v, int first, int vis, int total) {
     
      if (isTipTextVisible) {
        View c = v.getChildAt(0);
        int top = (c == null) ? 0 : c.getTop();
        slideUpDownTip(top, first);
      }
      if (total == 0 || mAdapter == null) {
        return;
      }
      int lastInScreen = first + vis;
      if (lastInScreen >= total - 2 && total!=0) {
        loadMoreCards();
      }
    }
  };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mAccount = MiniApplication.getSyncAccount();

    mAdapter = new CardCursorAdapter(getActivity(), null, 0);
    // Card taps from the adapter arrive at this fragment's onClick.
    mAdapter.setOnCardClickListener(this);

    // Set the adapter
    if (mCardView_MultiList != null) {
      mCardView_MultiList.setAdapter(mAdapter);
      MultiColumnListView multiList = ((MultiColumnListView) mCardView_MultiList);
      if (multiList != null) {
        multiList.setOnScrollListener(multiListScrollListener);
      }
    }
    // Set the adapter
    if (mCardView_SingleList != null) {
      mCardView_SingleList.setAdapter(mAdapter);
      mCardView_SingleList.setOnScrollListener(singleListScrollListener);
    }

    // While "firstTime" is false, the river refreshes once when online and the flag is then stored
    // as true. When offline, the method returns here, before the notification listener below is
    // set.
    Boolean isFirstLaunch = (Boolean) StorageUtils.getPreference("firstTime", StorageUtils.PREF_TYPE_BOOL);

    if (!isFirstLaunch) {
      if (!Connectivity.isPhoneOnlineToast(getActivity())) {
        return;
      }
      forceRefresh();
      StorageUtils.setPreference("firstTime", true, StorageUtils.PREF_TYPE_BOOL);
    }
    MiniApplication app = (MiniApplication)getActivity().getApplication();
    // Push counts now arrive in showForeGroundNotification. onDestroy clears this listener again.
    app.setNotificationListener(this);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Activities containing this fragment must implement its callbacks.
    if (!(activity instanceof Callbacks)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    // Replaces the no-op, so card taps now reach the activity.
    mCallbacks = (Callbacks) activity;
  }

  @Override
  public void onDestroy() {
    // The application must not hand pushes to a river that has gone.
    ((MiniApplication) getActivity().getApplication()).setNotificationListener(null);
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    super.onDetach();

    // Reset the active callbacks interface to the dummy implementation.
    mCallbacks = sDummyCallbacks;
  }

  @Override
  public void onResume() {
    super.onResume();
    
    // On each resume, the pending push count or a background check decides whether the tip
    // appears.
    checkAreThereAnyNewCards();

    // Status callbacks can arrive off the UI thread, so all view work is posted with
    // runOnUiThread.
    syncObserverHandle = ContentResolver.addStatusChangeListener(
        ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE,
        new SyncStatusObserver() {
          public void onStatusChanged(int which) {
            Logger.d("Sync status changed: " + which);
            Account account = mAccount;
            final String authority = MiniApplication.AUTHORITY;
            final Activity activity = getActivity();
            // Only a state with neither an active nor a pending sync for the account counts as
            // finished. Any other status change is just logged.
            if (activity != null && !ContentResolver.isSyncActive(account, authority)
                && !ContentResolver.isSyncPending(account, authority)) {
              Logger.d("Sync finished, should refresh nao!!");
              // run this on UI thread, unless the river has gone by then
              activity.runOnUiThread(new Runnable() {
                public void run() {
                  // The fragment can be detached between posting this runnable and running it, so
                  // the runnable does nothing in that case.
                  if (!isAdded()) {
                    return;
                  }
                	if(mPullToRefreshLayout.isRefreshing()){
                		mPullToRefreshLayout.setRefreshComplete();
                	}
                  mAdapter.notifyDataSetChanged();
                  showRefreshMenuItem = true;
                  ((BaseActivity)getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                  // A pending card URL hides the tip and opens that card through the main
                  // activity.
                  if(MiniApplication.loadingCardURL!=null){
                	  hideTipText();
                	  ((MiniMainActivity)getActivity()).showCardFragment(MiniApplication.loadingCardURL);
                  }
                  getActivity().supportInvalidateOptionsMenu();
                  showPushNotificationDialog();
                }
              });
            }
          }
        });

    updateUI();
  }

  /*
   * Perform a query to the content provider to get a list of cards.
   */
  public void updateUI() {
    // initLoader reuses an existing loader with this id rather than restarting it, so calling this
    // on every resume does not re-query. A CursorLoader reloads on its own when its cursor reports
    // a content change.
    getLoaderManager().initLoader(LOADER_ID_CARDS, getArguments(), this);
  }
  
  /**
   * Builds "<count> <message>", three non-breaking spaces, then the arrow in the tip color. A
   * count of 1 uses new_cards_tip_msg, and 3 uses new_cards_tip_msgs. Both tip flags are set so
   * that scrolling can hide the tip and show it again. A user action shows it at once; otherwise
   * it slides in from the top.
   */
  private void showTipText(int count,boolean isUserAction){
	  isTipTextVisible=true;
      isTipTextVisibleState=true;
      Resources res = getActivity().getResources();
      String msg =  count+" "+(count==1 ? res.getString(R.string.new_cards_tip_msg):res.getString(R.string.new_cards_tip_msgs))+"&#160;&#160;&#160;";
      Spanned text = Html.fromHtml(msg);
      mNewCardsTip.setText(text);
      Spannable arrowSpan = new SpannableString(res.getString(R.string.new_cards_tip_arrow));
      arrowSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.tip_arrow_color)), 0, arrowSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      mNewCardsTip.append(arrowSpan);
      Context mContext =getActivity();
      //if user is doing some action then dont show animated.
      if(!isUserAction){
	      Animation  animAD = AnimationUtils.loadAnimation(mContext, R.anim.abc_slide_in_top);
	      animAD.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The tip is already visible before the slide starts; this only keeps it
					// visible once the animation ends.
					mNewCardsTip.setVisibility(View.VISIBLE);
				}
			});
	      // A hidden view draws no animation, so the tip is shown first and the slide started on it.
	      mNewCardsTip.setVisibility(View.VISIBLE);
	      mNewCardsTip.startAnimation(animAD);
      }else{
    	  mNewCardsTip.setVisibility(View.VISIBLE);
      }
  }
  
  /**
   * Animates only when the tip is visible, and the end listener sets it to GONE. Both flags are
   * cleared even when the tip was already hidden, which stops slideUpDownTip from showing it
   * again.
   */
  private void hideTipText(){
	  if(mNewCardsTip!=null){
		  if(mNewCardsTip.getVisibility() ==View.VISIBLE){
			  Animation  animAD = AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top);
			  animAD.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mNewCardsTip.setVisibility(View.GONE);
					
				}
			});
		      mNewCardsTip.setAnimation(animAD);
		  }
		  isTipTextVisible=false;
		  isTipTextVisibleState=false;
	  }
  }
  
  /**
   * A pending card URL suppresses the tip entirely. A positive push count is shown with no network
   * call, and otherwise CheckNewCardTask asks the server.
   */
  private void checkAreThereAnyNewCards(){
	 int notifications =  ((MiniApplication)getActivity().getApplication()).getNotificationsCount();
	 if(MiniApplication.loadingCardURL!=null){
		return; 
	 }
	 if(notifications>0){
		 showTipText(notifications, true);
	 }else{
    	CheckNewCardTask mCheckNewCardTask = new CheckNewCardTask();
    	mCheckNewCardTask.execute();
	 }
  }
  
  /**
   * Resolves FIRST_CARD_UUID from the local cards once and caches it statically. A null uuid
   * yields 0 without a request, and any exception also yields 0, so the tip stays hidden.
   */
  class CheckNewCardTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			int cardsCount = 0;
		      try {
		          newCardsCount =0;
		          
		          if(MiniApplication.FIRST_CARD_UUID==null){
		        	  MiniApplication.FIRST_CARD_UUID =UtilityMethods.getFirstCardUDID(getActivity().getContentResolver());
		        	}
		        	if(MiniApplication.FIRST_CARD_UUID==null){
		        		cardsCount=0;
		        	}else{
		        		cardsCount = MiniFeedRequester.areThereAnyNewCards(getActivity(),MiniApplication.FIRST_CARD_UUID);
		        	}
		      } catch (Exception e) {
		          e.getMessage();
		          cardsCount = 0;
		      }
			
			return cardsCount;
		}
		  @Override
		  protected void onPostExecute( Integer cardsCount) {
			  // A river left while the check ran has no screen to show the tip on.
			  if(cardsCount>0 && isAdded()){
				  // Stored so the tip's click handler can decide whether to wipe the local tables.
				  newCardsCount = cardsCount;
				  showTipText(cardsCount, false);
			  }
		  }
	} 
  
  /**
   * Default text uses the singular message with no count; showTipText replaces it later.
   */
  private void loadTipText(){
	  Resources res = getActivity().getResources();
	  if(res!=null){
	      mNewCardsTip.setTextColor(res.getColor(R.color.tip_arrow_color));
	      String msg = res.getString(R.string.new_cards_tip_msg)+"&#160;&#160;&#160;";
	      Spanned text = Html.fromHtml(msg);
	      mNewCardsTip.setText(text);
	      Spannable arrowSpan = new SpannableString(res.getString(R.string.new_cards_tip_arrow));
	      arrowSpan.setSpan(new ForegroundColorSpan(res.getColor(R.color.tip_arrow_color)), 0, arrowSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	      mNewCardsTip.append(arrowSpan);
	      mNewCardsTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the reload item, clears push counts, and shows refreshing. When the last
				// check found 10 or more new cards, it empties both card tables, so 12 wipes them
				// and 4 keeps them. It then requests a sync, resets the lists to the top, and
				// hides the tip.
				showRefreshMenuItem=false;
				((MiniApplication)getActivity().getApplication()).clearNotifications();
				MetricHelper.trackEvent("Load New Content from Tip");
				if(!mPullToRefreshLayout.isRefreshing()){
					mPullToRefreshLayout.setRefreshing(true);
				}
				((BaseActivity) getActivity()).setIndetermineProgressActionBar(true);
				//FYI: passing null will delete everything from DB
                if(newCardsCount>=10){
                	 ContentResolver cr = getActivity().getContentResolver();
    				  cr.delete(CardTableColumns.CONTENT_URI, null, null);
    				  cr.delete(CardMediaTableColumns.CONTENT_URI, null, null);
                }

				Bundle bundle = new Bundle();
				// Manual and expedited extras ask the sync manager to run this sync right away.
				bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
				bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
				ContentResolver.requestSync(mAccount, MiniApplication.AUTHORITY,bundle);
				getActivity().supportInvalidateOptionsMenu();
				mAdapter.notifyDataSetChanged();
				mAdapter.notifyDataSetInvalidated();
				if (mCardView_MultiList != null) {
			          MultiColumnListView list = ((MultiColumnListView) mCardView_MultiList);
			          if (list != null) {
			            list.setSelectionFromTop(0, 0);
			          }
				 }
			        if (mCardView_SingleList != null) {
			          mCardView_SingleList.setSelection(0);
		         }
				hideTipText();
			}

		 });
	}
	  
  }
  

  @Override
  public void onPause() {
    super.onPause();
    // Undoes the registration made in onResume, so no observer outlives the resumed state.
    if (syncObserverHandle != null) {
      ContentResolver.removeStatusChangeListener(syncObserverHandle);
      syncObserverHandle = null;
    }
  }

  /**
   * Displays the options menu.
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_river, menu);
  }

  @Override
  public void onPrepareOptionsMenu(final Menu menu) { 
	  super.onPrepareOptionsMenu(menu);
	  if(menu!=null){
		  // The item reflects showRefreshMenuItem each time the menu is prepared.
		  final MenuItem mMenuItem =menu.findItem(R.id.menu_reload);
		  if(mMenuItem!=null){
			  mMenuItem.setVisible(showRefreshMenuItem);
		  }
	  }
  }
  
  /**
   * Respond to user action within the options menu.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    if (item.getItemId() == R.id.menu_reload) {
    	  // When offline, returns false so the selection is not consumed.
    	  if (!Connectivity.isPhoneOnlineToast(getActivity())) {
    	      return false;
          }
    	  MetricHelper.trackEvent("Load New Content using manual refresh");
          forceRefresh();
          return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Refresh the card river.
   */
  private void forceRefresh() {
	  // Unlike the tip and load-more paths, this calls MiniApplication.requestSync. The refreshing
	  // UI stays up until the sync observer sees no active or pending sync.
	  hideTipText();
	  ((MiniApplication)getActivity().getApplication()).clearNotifications();
	  showRefreshMenuItem =false;
	  ((BaseActivity) getActivity()).setIndetermineProgressActionBar(true);
	  MiniApplication.requestSync();

	  if (mCardView_MultiList != null) {
		  MultiColumnListView list = ((MultiColumnListView) mCardView_MultiList);
		  if (list != null) {
			  list.setSelectionFromTop(0, 0);
		  }	
	  }
	  if (mCardView_SingleList != null) {
		  mCardView_SingleList.setSelection(0);
      }
	  getActivity().supportInvalidateOptionsMenu();
  }

  // This is called to start a background thread to retrieve the data for this
  // fragment.
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Returns a new CursorLoader for querying the Cards table, using the
    // optional filter argument as the selection.
    Uri baseUri;

    baseUri = CardTableColumns.CONTENT_URI;

    // The filter argument is the selection, with no selection arguments. The newest-first order by
    // created_unix is what makes scrolling to top show the latest cards.
    return new CursorLoader(getActivity(), baseUri,
        CardUtil.PROJECTION_CARDS, args != null ? args.getString(BUNDLE_ID_FILTER) : null,
        null, "created_unix DESC ");
  }

  // Once the cursor is loaded, bind the cards to views.
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    // A null or empty cursor falls to the else branch and shows the empty message.
    if ((data != null) && (data.getCount() > 0)) {
      // show the cards
      mTextEmpty.setVisibility(View.GONE);
      
      if (mCardView_MultiList != null) {
        mAdapter.swapCursor(data);
      }
      if (mCardView_SingleList != null) {
        mAdapter.swapCursor(data);
      }
    } else {
      // Show the "no cards" view.
      Bundle args = getArguments();
      String baseID = null;
      if (args != null) {
        baseID = args.getString(BUNDLE_ID_FILTER);
      }
      // A non-null filter means the starred view, so its message differs.
      mTextEmpty.setText(baseID == null ? "No cards found."
          : "No starred cards found.");
      mTextEmpty.setVisibility(View.VISIBLE);
      if (mCardView_MultiList != null) {
        // Removes child views in place and clears the cursor, so no stale cards remain behind the
        // empty message.
        mCardView_MultiList.removeAllViewsInLayout();
        mAdapter.swapCursor(null);
        mCardView_MultiList.invalidate();
      }
      if (mCardView_SingleList != null) {
        mCardView_SingleList.removeAllViewsInLayout();
        mAdapter.swapCursor(null);
        mCardView_SingleList.invalidate();
      }
    }
  }

  // When the cursor is reset, also reset the list adapter.
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Drops the adapter's cursor when the loader resets it.
    mAdapter.swapCursor(null);
  }

  @Override
  public void onClick(View v) {
    // The tag holds the card the adapter bound to this view, and the casts below rely on that.
    Object data = v.getTag();
    boolean isKikPick = ((MiniMainActivity) getActivity()).isKikPick();

    // In this mode the tap sends the card view, its headline and a fallback URI of card_prefixurl
    // followed by the uuid, instead of opening anything.
    if (isKikPick) {
      BaseMiniCard card = (BaseMiniCard) data;
      String fallbackUri = getActivity().getString(R.string.card_prefixurl) + card.getUuid();

      ((MiniMainActivity) getActivity()).sendKikPick(card.getCardView(), card.getHeadline(),
          fallbackUri);
    } else {
      // Video cards always go through the callback, whatever the cardFlip setting.
      if (data instanceof VideoCard) {
        BaseMiniCard card = (BaseMiniCard) data;
        mCallbacks.onItemSelected(v, card.getCardTypeString(),
            card.getUuid());
      } else if (data instanceof BaseMiniCard) {
        BaseMiniCard card = (BaseMiniCard) data;
        boolean isFlip = getActivity().getResources().getBoolean(R.bool.cardFlip);

        // With cardFlip false, a card with a non-empty source opens that source directly, and one
        // without a source goes to the callback.
        if (!isFlip) {
          String source =  card.getSource();
          if(TextUtils.isEmpty(source)){
        	  mCallbacks.onItemSelected(v, card.getCardTypeString(),
        	        card.getUuid());
          }else{
        	  card.openSource(getActivity());
          }
        } else {
          mCallbacks.onItemSelected(v, card.getCardTypeString(),
              card.getUuid());
        }
      }
    }
  }

@Override
public void onRefreshStarted(View view) {
	 // When offline, stops the pull indicator and does nothing else.
	 if (!Connectivity.isPhoneOnlineToast(getActivity())) {
		  if(mPullToRefreshLayout.isRefreshing()){
			  mPullToRefreshLayout.setRefreshing(false);
		  }
	      return;
	 }
	 MetricHelper.trackEvent("Load New Content using pull to refresh");
	 forceRefresh();
}

/**
 * For example, first 3 and last 6 check four positions. Each sponsored card on screen logs one
 * event per fling end, so the same card can log again on a later fling.
 */
private void trackSponsoredCards(AbsListView v) {
    int startIndex = v.getFirstVisiblePosition();
    int endIndex = v.getLastVisiblePosition();
    String[] cardType =null;
    // Both ends are inclusive. getCardTypeString returns null or a pair, where [0] is the type
    // name (null for a card without a type) that is tested for "Sponsored" and [1] is passed as
    // the second event argument.
    for (int i = startIndex; i <= endIndex; i++) {
      CardCursorAdapter a = ((CardCursorAdapter) v.getAdapter());
      cardType = a.getCardTypeString(i);
      if(cardType!=null && cardType[0]!=null && cardType[0].contains("Sponsored")){
    	  MetricHelper.trackEvent(cardType[0], cardType[1]);
      }
      
    }
}

/**
 * Same as the AbsListView version, for the multi-column list's view type.
 */
private void trackSponsoredCards(PLA_AbsListView v) {
    int startIndex = v.getFirstVisiblePosition();
    int endIndex = v.getLastVisiblePosition();
    String[] cardType;
    for (int i = startIndex; i <= endIndex; i++) {
      CardCursorAdapter a = ((CardCursorAdapter) v.getAdapter());
      cardType = a.getCardTypeString(i);
      if(cardType!=null && cardType[0]!=null && cardType[0].contains("Sponsored")){
    	  MetricHelper.trackEvent(cardType[0], cardType[1]);
      }
    }
}  

/**
 * Found in onCreateView. Its click handler hides it after jumping to the top.
 */
private ImageButton mBackToTop;
private boolean isBackToTopShown = false;

  /**
   * Toggles the tip only while the same item stays first. For example, top moving from -20 to -10
   * (more than 5 down) shows it, while -20 to -30 hides it. A move of 3 changes nothing but still
   * updates the baseline. A new first item only resets the baseline.
   */
  private void slideUpDownTip(int top,int firstVisibleItem){
  	if(!isTipTextVisible){
  		return;
  	}
  	if(firstVisibleItem == oldFirstVisibleItem){
  		if(top>oldTop  && Math.abs(top -oldTop)>MAX_SCROLL_DIFF){		
        	if(!isTipTextVisibleState){
  				//Slide Down
  		        mNewCardsTip.setVisibility(View.VISIBLE);
  				isTipTextVisibleState=true;
  			}
  		}else if(top<oldTop  && Math.abs(top -oldTop)>MAX_SCROLL_DIFF){
  			if(isTipTextVisibleState){
  				//Slide Up
  		        mNewCardsTip.setVisibility(View.GONE);
  				isTipTextVisibleState=false;
  			}
  		}
  		oldTop = top;
  	}else{
  		oldFirstVisibleItem = firstVisibleItem;
  		oldTop = top;
  	}
  }
  
  /**
   * Requires an active fling and no earlier load-more. It then sends the stored continuation id as
   * a sync extra.
   */
  private void loadMoreCards(){
	  if(!isFling){
		  return;	
	  }
	  
	  if(isLoadMore){
		  return;
	  }
	  isLoadMore=true;
      MetricHelper.trackEvent("Home River \"Load More\" content");
      Bundle bundle = new Bundle();
      bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
      bundle.putString("continuation", MiniApplication.CONTINUATION_ID);
      ContentResolver.requestSync(mAccount, MiniApplication.AUTHORITY, bundle);
  }
  
  /**
   * Built once. While it is non-null no new dialog is made, so it shows at most once per fragment
   * instance.
   */
  AlertDialog pushAlertdialog =null;
  @Override
  public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	  // Only the multi-column list's position is saved; without it, 0 is stored.
	  int pos = 0;
	  if(mCardView_MultiList!=null){
		  pos = mCardView_MultiList.getFirstVisiblePosition();
	  }
      outState.putInt("listPos", pos);
  }
  
  public void showPushNotificationDialog(){
	  // Set to true by either button or by cancelling, so the dialog is offered until the user
	  // answers once.
	  Boolean isPushShown = (Boolean) StorageUtils.getPreference("isPushShown", StorageUtils.PREF_TYPE_BOOL);
	  //User cancel so far or it is not enable. So show a dialog to enable
	  if(isPushShown){
		  //Already shown.
		  return;
	  }
	  if(pushAlertdialog == null){
			pushAlertdialog = new AlertDialog.Builder(getActivity()).create();
			pushAlertdialog.setTitle(getResources().getString(R.string.push_settings_title));
			pushAlertdialog.setMessage(getResources().getString(R.string.push_settings_msg));
			pushAlertdialog.setCancelable(true);
			pushAlertdialog.setButton(DialogInterface.BUTTON_POSITIVE, "Enable Notifications", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
					// Turns on both push notifications and notification sound in the default
					// preferences.
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean(getActivity().getResources().getString(R.string.prefPushNotificationKey), true);
					editor.putBoolean(getActivity().getResources().getString(R.string.prefNotificationSoundKey), true);
					editor.apply();
					editor.commit();
					StorageUtils.setPreference("isPushShown", true, StorageUtils.PREF_TYPE_BOOL);
				}
	        });
			pushAlertdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Not Now", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//User cancel so far or it is already enable. So dont show it again
					StorageUtils.setPreference("isPushShown", true, StorageUtils.PREF_TYPE_BOOL);
				}
	        });
			pushAlertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					//User cancel so far or it is not enable. So dont show it again
					StorageUtils.setPreference("isPushShown", true, StorageUtils.PREF_TYPE_BOOL);
				}
			});
			pushAlertdialog.setIcon(android.R.drawable.ic_dialog_alert);
			pushAlertdialog.show();
		}
  }
  
	/**
	 * Takes effect the next time the options menu is prepared.
	 */
	public void hideRefreshMenuItem(){
		showRefreshMenuItem= false;
	}
	
	/**
	 * Takes effect the next time the options menu is prepared.
	 */
	public void showRefreshMenuItem(){
		showRefreshMenuItem= true;
	}
	
	/**
	 * Called by the application with a push count. It posts to the UI thread and shows the tip
	 * without animation.
	 */
	@Override
	public void showForeGroundNotification(final int count) {
		getActivity().runOnUiThread(new Runnable() {
            public void run() {
            		  showTipText(count, true);
            }
         });
	}  
	
}
