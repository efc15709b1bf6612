/*
 * Runs an interactive Android daydream that shows a horizontally auto-scrolling row of item images
 * and captions. When the window is attached, it inflates the top layout, reads the device class
 * from boolean resources and puts an empty horizontal LinearLayout inside the DaydreamScroller.
 * loadDaydreamObjects must come after that, because it fills that LinearLayout;
 * onLoadDayDreamObjectsComplete feeds it the loaded items. Phones get one layout per item and a
 * single shared title that the scroller updates through onScrollToNewView, while tablets pack
 * several items into alternating grid layouts. Subclasses supply the icon and the click listener,
 * which identifies an item through the clicked view's tag.
 */
package com.garrobex.mobile.core.daydream;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.service.dreams.DreamService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.mobile.core.uitasks.BitmapWorkerHandler;
import com.garrobex.mobile.core.uitasks.BitmapWorkerTask;
import com.garrobex.mobile.uicore.R;

import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public abstract class AolDaydream extends DreamService
        implements LoadDayDreamObjectsHandler, DaydreamScrollerCallback
{
    private static final String TAG = "Uicore - AolDaydream";

    /**
     * Scrolling container from the top layout. It receives mLinearLayout as its row and, only on
     * phones, this service as its callback.
     */
    private DaydreamScroller mAutoScroller;
    private LinearLayout mLinearLayout;
    /**
     * Supplied by the subclass and set on item layouts, images and captions. The clicked view's
     * tag is the item's DaydreamObject, except an image whose bitmap has not arrived yet still
     * carries its URL.
     */
    protected OnClickListener clickListener;
    /**
     * Single caption shared by all items on phones; it stays null on tablets.
     */
    private TextView phoneDaydreamArticleTitle;
    /**
     * Fade animations, loaded only on phones and reused for every caption change.
     */
    private Animation inTextAnim, outTextAnim;


    /**
     * Device class flags. is10inch is derived as neither a 7-inch tablet nor a phone, so any other
     * device is treated as a 10-inch tablet.
     */
    private boolean is10inch = false;
    private boolean is7inch = false;
    private boolean isPhone = true;
    /**
     * True only on phones whose resource enables it; it selects faded instead of instant caption
     * changes.
     */
    private boolean animateTextViewChange = false;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        android.util.Log.d(TAG, "onAttachedToWindow");

        // Interactive, so touches reach the item click listeners instead of ending the dream.
        setInteractive(true);

        is7inch = getResources().getBoolean(R.bool.device_is_7_inch_tablet);
        isPhone = getResources().getBoolean(R.bool.device_is_phone);
        is10inch = !is7inch && !isPhone;

        final Window window = getWindow();
        final LayoutInflater inflater = window.getLayoutInflater();

        // Inflated without a parent and shown only at the end, once the scroller and its row are
        // in place.
        final View daydreamTopLayout = inflater.inflate(R.layout.daydream_top_layout, null);

        // Read before any item view is built, since every built view gets this listener.
        clickListener = getClickListener();

        mAutoScroller = (DaydreamScroller) daydreamTopLayout.findViewById(R.id.scroll_view);

        // The icon is optional: a value of 0 or less leaves the icon view as the layout defines
        // it.
        if (getDaydreamIcon() > 0)
        {
            ImageView iconImage = (ImageView) daydreamTopLayout.findViewById(R.id.daydream_icon_image);
            iconImage.setImageResource(getDaydreamIcon());
            iconImage.setVisibility(View.VISIBLE);
        }

        // Only phones register the scroll callback and look up the shared caption. On tablets the
        // scroller has no callback, so it skips its position tracking.
        if (isPhone)
        {
            animateTextViewChange = getResources().getBoolean(R.bool.animate_daydream_text_change);
            inTextAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            outTextAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

            mAutoScroller.setDaydreamScrollerCallback(this);
            phoneDaydreamArticleTitle = (TextView)daydreamTopLayout.findViewById(R.id.caption_top);
        }

        // Must run before any loadDaydreamObjects call, because both item handlers add their
        // layouts to mLinearLayout.
        addLinearLayoutToScroller();

        setContentView(daydreamTopLayout);

    }

    /**
     * Creates the horizontal row that holds every item layout. The scroller's two-argument addView
     * override also records it as the row it measures positions in.
     */
    private void addLinearLayoutToScroller()
    {
        android.util.Log.d(TAG, "Entering addLinearLayoutToScroller");

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        mLinearLayout = new LinearLayout(this);

        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        mAutoScroller.addView(mLinearLayout, lp);

    }

    @Override
    public void onDreamingStarted()
    {
        super.onDreamingStarted();

        android.util.Log.d(TAG, "onDreamingStarted");
    }

    @Override
    public void onLoadDayDreamObjectsComplete(List<DaydreamObject> result, Exception exception)
    {
        android.util.Log.d(TAG, "onLoadDayDreamObjectsComplete");

        // A failure is only logged; a non-null result is still shown even when an exception came
        // with it.
        if (null != exception)
        {
            android.util.Log.e(TAG, exception.getLocalizedMessage(), exception);
        }

        if (null != result)
        {
            loadDaydreamObjects(result);
        }
    }

    /**
     * Picks the number of items per grid layout: one per layout on phones, 5 on 7-inch tablets, 7
     * on other tablets in portrait and 6 otherwise. Items are appended to the existing row, so a
     * second call adds to what is already shown.
     */
    public void loadDaydreamObjects(List<DaydreamObject> articles)
    {
        if(isPhone)
        {
            handlePhoneDaydream(articles);

        }
        else if (is7inch )
        {
            handleTabletDaydream(articles, 5);
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            handleTabletDaydream(articles, 7);
        }
        else
        {
            handleTabletDaydream(articles, 6);
        }

    }


    /**
     * Inflates one layout per item, sets only its image (count -1 selects phone sizing) and tags
     * the layout with the item, so the scroller can report it. Captions are not set here; the
     * shared title comes from onScrollToNewView. Nothing is added if the window is null.
     */
    private void handlePhoneDaydream(List<DaydreamObject> objects)
    {
        int length = objects.size();

        final Window window = getWindow();
        if (null != window)
        {
            final LayoutInflater inflater = window.getLayoutInflater();

            for (int position = 0; position < length; position++)
            {
                View layout1 = inflater.inflate(R.layout.daydream_layout1, null);

                DaydreamObject daydreamObj = objects.get(position);

                ImageView image = (ImageView) layout1.findViewById(R.id.image_top);

                setUpImage(daydreamObj, image, -1);

                layout1.setTag(daydreamObj);
                layout1.setOnClickListener(clickListener);

                mLinearLayout.addView(layout1);
            }

        }

    }

    /**
     * Called by the scroller when another item layout is judged to be in view. With animation, the
     * caption fades out, turns invisible and fades in, and the new text is set as the fade-in
     * starts. Without animation the text is replaced at once.
     */
    @Override
    public void onScrollToNewView(int position, final DaydreamObject daydreamObject)
    {
        if (animateTextViewChange)
        {
            // Listeners are replaced on each call, so a fade started afterwards picks up the
            // latest item captured here.
            inTextAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    setUpText(daydreamObject, phoneDaydreamArticleTitle);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }
            });

            outTextAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    phoneDaydreamArticleTitle.setVisibility(View.INVISIBLE);
                    phoneDaydreamArticleTitle.startAnimation(inTextAnim);
                }
            });

            // If the shown text already equals the new title, no animation starts and the caption
            // is left as it is.
            if (!(phoneDaydreamArticleTitle.getText().toString()).equals(daydreamObject.getDaydreamTitle()))
            {
                phoneDaydreamArticleTitle.startAnimation(outTextAnim);
            }
        }
        else
        {
            setUpText(daydreamObject, phoneDaydreamArticleTitle);
        }

    }

    /**
     * Fills grid layouts of numberOfImagesPerLayout slots, alternating daydream_layout1 and
     * daydream_layout2, and adds each layout to the row. Example with 5 per layout and 12 items:
     * positions 0-4 fill slots 1-5 of a layout1. At position 5 that layout is added and a layout2
     * takes positions 5-9. At 10 a new layout1 takes 10 and 11, and the line after the loop adds
     * it. An empty list still adds one unfilled layout1.
     */
    private void handleTabletDaydream(List<DaydreamObject> objects, int numberOfImagesPerLayout)
    {
        int count = 1;
        int length = objects.size();
        int layoutId = R.layout.daydream_layout1;

        final Window window = getWindow();
        if (null != window)
        {
            final LayoutInflater inflater = window.getLayoutInflater();

            layoutId = R.layout.daydream_layout1;

            View layout1 = inflater.inflate(layoutId, null);

            for (int position = 0; position < length; position++)
            {
                // A new layout starts once the current one holds numberOfImagesPerLayout items;
                // position 0 is excluded so the first layout is not added empty.
                if (position > 0 && (position % numberOfImagesPerLayout == 0))
                {
                    mLinearLayout.addView(layout1);
                    count = 1;


                    if (layoutId == R.layout.daydream_layout1)
                    {
                        layoutId = R.layout.daydream_layout2;
                    }
                    else
                    {
                        layoutId = R.layout.daydream_layout1;
                    }

                    layout1 = inflater.inflate(layoutId, null);

                }

                DaydreamObject daydreamObj = objects.get(position);

                // count is the 1-based slot within the current layout and picks that slot's image
                // and caption ids.
                int[] ids = getImageAndTextId(count);
                int imageLayout = ids[0];
                int captionLayout = ids[1];

                TextView text = (TextView) layout1.findViewById(captionLayout);

                setUpText(daydreamObj, text);

                ImageView image = (ImageView) layout1.findViewById(imageLayout);

                setUpImage(daydreamObj, image, count);

                count++;

            }

            // Adds the last layout, which may be only partly filled.
            mLinearLayout.addView(layout1);
        }
    }

    /**
     * Works out the pixel size to request from the item, then starts a BitmapWorkerTask for the
     * returned URL. On tablets the size depends on orientation and slot: slot 1 is wide, 2 and 5
     * tall, 3 and 4 short, and other slots such as 6 and 7 keep 0 by 0. On phones (count -1) the
     * height is the view's current height and the width a fixed dimension. A null or empty URL
     * leaves the view untouched.
     */
    private void setUpImage(final DaydreamObject daydreamObj,
                            final ImageView imageView, final int count)
    {
        int desired_height = 0;
        int desired_width = 0;


        if(is10inch || is7inch)
        {
            if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                switch (count)
                {
                    case 1:
                        desired_height = getResources().getDimensionPixelSize(R.dimen.landscape_grid_image_wide_layout_height);
                        desired_width = getResources().getDimensionPixelSize(R.dimen.landscape_grid_image_wide_layout_width);
                        break;
                    case 2:
                    case 5:
                        desired_height = getResources().getDimensionPixelSize(R.dimen.landscape_grid_image_tall_layout_height);
                        desired_width = getResources().getDimensionPixelSize(R.dimen.landscape_grid_image_tall_layout_width);
                        break;
                    case 3:
                    case 4:
                        desired_height = getResources().getDimensionPixelSize(R.dimen.landscape_grid_image_short_layout_height);
                        desired_width = getResources().getDimensionPixelSize(R.dimen.landscape_grid_image_short_layout_width);
                        break;

                    default:

                        break;

                }
            }
            else
            {
                switch (count)
                {
                    case 1:
                        desired_height = getResources().getDimensionPixelSize(R.dimen.portrait_grid_image_wide_layout_height);
                        desired_width = getResources().getDimensionPixelSize(R.dimen.portrait_grid_image_wide_layout_width);
                        break;
                    case 2:
                    case 5:
                        desired_height = getResources().getDimensionPixelSize(R.dimen.portrait_grid_image_tall_layout_height);
                        desired_width = getResources().getDimensionPixelSize(R.dimen.portrait_grid_image_tall_layout_width);
                        break;
                    case 3:
                    case 4:
                        desired_height = getResources().getDimensionPixelSize(R.dimen.portrait_grid_image_short_layout_height);
                        desired_width = getResources().getDimensionPixelSize(R.dimen.portrait_grid_image_short_layout_width);
                        break;

                    default:

                        break;

                }
            }
        }
        else
        {
            desired_height = imageView.getHeight();
            desired_width = getResources().getDimensionPixelSize(R.dimen.daydream_width);
        }

        final String imageUrl = daydreamObj.getDaydreamImageUrl(desired_height, desired_width);

        if (null != imageUrl && imageUrl.length() > 0)
        {
            // The tag marks which URL this view is waiting for; the callback compares it so a
            // bitmap for a different URL is not shown.
            imageView.setTag(imageUrl);

            BitmapWorkerTask task = new BitmapWorkerTask(new BitmapWorkerHandler()
            {
                @Override
                public void onBitmapWorkerTaskComplete(String imageUrlParam, Bitmap image, Exception exception)
                {
                    if (null != exception)
                    {
                        android.util.Log.e(TAG, exception.getLocalizedMessage(), exception);
                    }

                    if (null != image && imageView.getTag().equals(imageUrlParam))
                    {
                        imageView.setImageBitmap(image);
                        // Replaces the URL tag with the item, so clicks on the loaded image report
                        // the item.
                        imageView.setTag(daydreamObj);
                    }
                }

            });

            task.execute(imageUrl);

            // The listener is attached before the bitmap arrives; until then the clicked view's
            // tag is still the URL.
            imageView.setOnClickListener(clickListener);

            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the item's title and tags the view with the item for clicks. A null or empty title
     * leaves the view's text and visibility as they were.
     */
    private void setUpText(DaydreamObject daydreamObj, TextView textView)
    {
        String title = daydreamObj.getDaydreamTitle();
        if(null != title && title.length() > 0)
        {
            textView.setText(title);

            textView.setTag(daydreamObj);
            textView.setOnClickListener(clickListener);

            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a slot number to its image and caption ids. For example, 4 gives image_top4 and
     * caption_top4; 1 and any value outside 2-7 give slot 1.
     */
    private int[] getImageAndTextId(final int number)
    {
        int imageLayout = R.id.image_top1;
        int captionLayout = R.id.caption_top1;


        switch (number)
        {
            case 2:
                imageLayout = R.id.image_top2;
                captionLayout = R.id.caption_top2;
                break;
            case 3:
                imageLayout = R.id.image_top3;
                captionLayout = R.id.caption_top3;
                break;
            case 4:
                imageLayout = R.id.image_top4;
                captionLayout = R.id.caption_top4;
                break;
            case 5:
                imageLayout = R.id.image_top5;
                captionLayout = R.id.caption_top5;
                break;
            case 6:
                imageLayout = R.id.image_top6;
                captionLayout = R.id.caption_top6;
                break;
            case 7:
                imageLayout = R.id.image_top7;
                captionLayout = R.id.caption_top7;
                break;
            default:
                break;
        }
        return new int[]{imageLayout, captionLayout};
    }

    /**
     * Called in onAttachedToWindow, before any item view is built.
     */
    public abstract OnClickListener getClickListener();

    /**
     * Drawable resource id. Values above 0 are shown in the top layout's icon view.
     */
    public abstract int getDaydreamIcon();
}
