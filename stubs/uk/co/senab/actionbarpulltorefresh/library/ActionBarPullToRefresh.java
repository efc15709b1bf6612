package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Stand-in for ActionBar-PullToRefresh (not served): collects the listener and the view delegate
 * and hands them to a PullToRefreshLayout.
 */
public class ActionBarPullToRefresh {

    /**
     * The activity argument is ignored in this stub, unlike the library, whose wizard keeps the
     * activity to place the refresh header in its action bar.
     */
    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private OnRefreshListener mListener;
        private Class<?> mViewClass;
        private ViewDelegate mViewDelegate;

        /** The layout's content child is always pullable here. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        /** The delegate decides for content of this class; other content can be pulled at its top. */
        public SetupWizard useViewDelegate(Class<?> viewClass, ViewDelegate delegate) {
            mViewClass = viewClass;
            mViewDelegate = delegate;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mListener, mViewClass, mViewDelegate);
        }
    }
}
