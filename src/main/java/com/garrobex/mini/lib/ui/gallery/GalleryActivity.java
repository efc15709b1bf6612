/*
 * Shows a list of image URLs from the launching intent as a swipeable full-size pager with a
 * matching horizontal thumbnail strip. onCreate reads the list, title and guid extras, then wires
 * both views: GalleryAdapter builds one ImageGalleryFragment per URL and passes the URL as its
 * argument, while HorizontalListImageAdapter draws thumbnails from the same list, so positions
 * match one to one. Selecting a thumbnail scrolls the pager, and selecting a page moves the
 * strip's selection. Tapping a full-size image asks the activity to hide or show the action bar
 * and strip together, and the share menu item hands the current page's URL to NetworkCache.
 */
package com.garrobex.mini.lib.ui.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.network.NetworkCache;
import com.garrobex.mini.lib.ui.BaseActivity;
import com.garrobex.mini.lib.widget.AspectImageGestureControl;
import com.garrobex.mini.lib.widget.HorizontalListView;
import com.garrobex.mobile.core.logging.Logger;

import java.util.HashMap;
import java.util.List;

public class GalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extras that are only forwarded to downloadAndShareImage when sharing; they are not
     * shown, since the action bar title is turned off.
     */
    private String title;
    private String guid;

    private ViewPager mGalleryViewPager;

    private HorizontalListView mHListView;

    /**
     * Read by both adapters and by the share action; an index into it is both a page number and a
     * thumbnail position.
     */
    private List<String> imageList;

    private GalleryAdapter<Fragment> mGalleryPageAdapter;

    private HorizontalListImageAdapter listAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        setUpActionBar();

        // Null when the intent has no "galleryList" extra; both adapters then report a count of 0
        // and share image does nothing, so nothing is asked to index it.
        this.imageList = getIntent().getStringArrayListExtra("galleryList");
        this.title = getIntent().getStringExtra("title");
        this.guid = getIntent().getStringExtra("guid");

        initPageViewerAdapter();
    }


    /**
     * Sets up the support action bar with a logo and an up arrow, hides the title and gives it a
     * partly transparent background; it returns the bar so callers can adjust it further.
     */
    @TargetApi(14)
    protected ActionBar setUpActionBar()
    {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setLogo(R.drawable.mini_white_logo);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // set the custom bkg color
        actionBar.setBackgroundDrawable(new ColorDrawable(0xC0000000));

        
        return actionBar;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // Without a list there is nothing to share, so the item falls through to the base class
        // like any other id.
        if (id == R.id.menu_shareimg && imageList != null)
        {
            // The pager index works as the list index because GalleryAdapter builds page n from
            // imageList.get(n).
            int curPos = mGalleryViewPager.getCurrentItem();
            String downloadUrl = imageList.get(curPos);
            boolean flag = NetworkCache.getInstance().downloadAndShareImage(this, downloadUrl, title, guid);

            // A false return from the share call shows a short toast; a true return shows nothing
            // here.
            if (!flag)
            {
                Toast.makeText(this, "Image is saved!", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void initPageViewerAdapter()
    {
        this.mGalleryViewPager = (ViewPager) findViewById(R.id.articleViewPager);
        this.mGalleryViewPager.setOnPageChangeListener(this);

        listAdapter = new HorizontalListImageAdapter();
        this.mHListView = (HorizontalListView) findViewById(R.id.gallery_horizontal);
        // Tapping thumbnail n smooth-scrolls to page n, which fires onPageSelected and sets the
        // strip's selection back to n, keeping the two views in step.
        this.mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
              
                if(mGalleryViewPager != null)
                mGalleryViewPager.setCurrentItem(position, true);
            }
        });
        
        listAdapter = new HorizontalListImageAdapter();
        this.mHListView.setAdapter(listAdapter);  
        
        // Pages go through the support fragment manager, so the state pager can destroy off-screen
        // pages and later ask getItem to recreate them.
        this.mGalleryPageAdapter = new GalleryAdapter(super.getSupportFragmentManager(), ImageGalleryFragment.class);
        this.mGalleryViewPager.setAdapter(mGalleryPageAdapter);
       

    }

    @Override
    public void onPageScrollStateChanged( int arg0 )
    {
        
        
    }

    @Override
    public void onPageScrolled( int arg0, float arg1, int arg2 )
    {
        
        
    }

    @Override
    public void onPageSelected( int position )
    {
       
        // The strip's selection follows every page change, whether it comes from a swipe or a
        // thumbnail tap.
        if (mHListView != null)
            mHListView.setSelection(position);
        
    }

    


    /**
     * Static so that GalleryAdapter can create it through Class.newInstance without an enclosing
     * activity instance; its only input is the gal_image argument.
     */
    public static class ImageGalleryFragment extends Fragment
    {

        private String TAG = "Engadget - ImageGalleryFragment";

        private String imageUrl;


        @Override
        public void onAttach( Activity activity )
        {
            super.onAttach(activity);

            Logger.d(TAG, "Entering onAttach - " + this.getClass().getSimpleName());
        }


        @Override
        public void onCreate( Bundle savedInstanceState )
        {
            Logger.d(TAG, "Entering onCreate - " + this.getClass().getSimpleName());

            super.onCreate(savedInstanceState);

        }


        @Override
        public void onActivityCreated( Bundle savedInstanceState )
        {
            super.onActivityCreated(savedInstanceState);
        }



        @Override
        public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
        {
            Logger.d(TAG, "Entering onCreateView - " + this.getClass().getSimpleName());

            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.gallery_pagerimageview, container, false);

            // The click handler casts the host to GalleryActivity, so this fragment only works
            // inside that activity.
            AspectImageGestureControl imageView = (AspectImageGestureControl)view.findViewById(R.id.slideshowImage);
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    ((GalleryActivity) getActivity()).toggleThumbnailsVisibility();
                }
            });

            // GalleryAdapter.getItem sets this argument before the fragment is attached; a
            // fragment created some other way would have no arguments bundle here.
            imageUrl = getArguments().getString("gal_image");

            NetworkCache.getInstance().loadImage(imageUrl, imageView);
            return view;
        }


       

    }
    
    /**
     * An inner class so it can read the activity's imageList directly; getItem and getItemId both
     * return the position itself, not the URL.
     */
    class HorizontalListImageAdapter extends BaseAdapter
    {


        public HorizontalListImageAdapter()
        {
        }

 

        @Override
        public int getCount( )
        {
            return imageList == null ? 0 : imageList.size();
        }

        @Override
        public Object getItem( int position )
        {
         return position;
        }

        
        @Override
        public long getItemId( int position )
        {
         return position;
        }

        @Override
        public View getView( int index, View convertView, ViewGroup parent )
        {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in its tag, so findViewById runs once per
            // inflated row; the thumbnail is still reloaded on every call, because the row may now
            // stand for a different index.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.gallery_image_item, parent, false);
                holder = new ViewHolder();
                holder.slideshowThumb = (ImageView)convertView.findViewById(R.id.slideshow_thumbnail);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            final String url = imageList.get(index);

            
            NetworkCache.getInstance().loadImage(url, holder.slideshowThumb);
          
            return convertView;
        }




    }
    
    static class ViewHolder
    {
        ImageLoader.ImageContainer imageContainer;

        ImageView slideshowThumb;
    }
      



    /**
     * The action bar and the strip are hidden or shown together, and the strip's visibility alone
     * decides which way to switch, e.g. a visible strip means both get hidden.
     */
    protected void toggleThumbnailsVisibility()
    {
        if (mHListView.getVisibility() == View.VISIBLE)
        {
            getSupportActionBar().hide();
            mHListView.setVisibility(View.GONE);
        } else
        {
            getSupportActionBar().show();
            mHListView.setVisibility(View.VISIBLE);
        }
    }

    public class GalleryAdapter<F extends Fragment> extends FragmentStatePagerAdapter
    {
        // Keeps a reference to pager fragments for easy
        // access later
        private HashMap<Integer, Fragment> mPageReferenceMap;

        private final Class<F> fragmentClass;


        public GalleryAdapter( FragmentManager fm, Class<F> fragmentClass )
        {
            super(fm);
            this.fragmentClass = fragmentClass;
            mPageReferenceMap = new HashMap<Integer, Fragment>();
        }


        @Override
        public F getItem( int position )
        {
            Fragment frag;
            // Only reached with a null list if something calls getItem directly, since getCount is
            // then 0.
            if (imageList == null)
            {
                frag = null;
            } else
            {
                try
                {
                    // newInstance needs an accessible no-argument constructor; any reflective
                    // failure is rethrown unchecked, so it crashes instead of returning a null
                    // page.
                    frag = fragmentClass.newInstance();
                } catch (Exception ex)
                {
                    throw new RuntimeException(ex);
                }

                Bundle args = new Bundle();
                // load the image URL for this fragment page
                args.putString("gal_image", imageList.get(position));

                // Stored by position and removed in destroyItem, so getFragment(0) returns the
                // page made here until the pager destroys page 0, and null after that.
                mPageReferenceMap.put(position, frag);

                frag.setArguments(args);
            }

            return (F) frag;
        }


        @Override
        public int getCount( )
        {
            // Matches HorizontalListImageAdapter.getCount, so page n and thumbnail n always refer
            // to the same URL.
            return imageList == null ? 0 : imageList.size();
        }


        public Fragment getFragment( int key )
        {
            return mPageReferenceMap.get(key);
        }


        @Override
        public void destroyItem( ViewGroup container, int position, Object object )
        {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(position);
        }

    }

}
