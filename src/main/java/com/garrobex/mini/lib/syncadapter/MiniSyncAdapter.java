/*
 * Fetches a page of cards for a sync request and writes each card and its media into the content
 * provider. onPerformSync chooses the first page or a continuation page from the extras. It then
 * hands the array to pushCardsToProvider, which inserts one card row and one media row per media
 * item. A card whose media includes a GIF URL is retyped afterwards. Failures are reported through
 * the SyncResult counters and never thrown.
 */
package com.garrobex.mini.lib.syncadapter;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.parse.CardItem;
import com.garrobex.mini.lib.parse.MediaItem;
import com.garrobex.mini.lib.parse.MiniFeedRequester;
import com.garrobex.mini.lib.provider.CardMediaTableColumns;
import com.garrobex.mini.lib.provider.CardTableColumns;
import com.garrobex.mini.lib.utils.UtilityMethods;

import java.util.Locale;

public class MiniSyncAdapter extends AbstractThreadedSyncAdapter {
  private ContentResolver mContentResolver;
  /**
   * Context handed to the feed requester on every fetch.
   */
  private Context ctx;
  private static final String TAG = MiniSyncAdapter.class.getSimpleName();

  public MiniSyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
    ctx                 = context;
    mContentResolver    = context.getContentResolver();
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
          SyncResult syncResult) {
    Log.d(TAG, "onPerformSync for account[" + account.name + "]");
    try {
      // The extras may carry a continuation id; a missing id is treated the same as the id "-1".
      String continuationId = extras.getString("continuation");
      if (continuationId == null) {
        continuationId = "-1";
      }
      CardItem[] cards;
      // "-1" means the first page. Any other value asks the requester for the page after that id.
      if (continuationId.equals("-1")) {
        cards = MiniFeedRequester.getCards(ctx);
      }
      else {
        cards = MiniFeedRequester.getNextCards(ctx, continuationId);
      }
      // The requester answers null when the fetch or its parsing failed: the sync manager retries.
      if (cards == null) {
        syncResult.stats.numIoExceptions++;
      }
      pushCardsToProvider(provider, cards);
    }
    catch (Exception e) {
      e.printStackTrace();
      syncResult.stats.numParseExceptions++;
    }
  }

  /**
   * Does nothing for a null array. Rows are inserted through the adapter's own ContentResolver,
   * one insert per card and one per media item.
   */
  private void pushCardsToProvider(ContentProviderClient provider, CardItem[] cards) {
    if (cards != null) {
      ContentResolver cr = mContentResolver;
      for (CardItem c : cards) {
        ContentValues values = new ContentValues();
        String uuid = c.getUuid();
        values.put("uuid", uuid);
        values.put("card_url", c.getCardUrl());
        // The card type name is stored in lowercase, using English locale rules so the result does
        // not depend on the device language.
        values.put("type", c.getCard_Type().getName().toLowerCase(Locale.ENGLISH));
        values.put("version", c.getVersion());
        // Converts seconds to milliseconds; 90 seconds becomes 90000. The long literal makes the
        // product long arithmetic.
        values.put("created_unix", c.getCreated() * 1000L);
        values.put("updated_unix", c.getUpdated() * 1000L);
        values.put("states", c.getState());
        values.put("author_display_name", c.getAuthor().getDisplayName());
        values.put("author_screen_handle", c.getAuthor().getScreenName());
        values.put("author_avatar", c.getAuthor().getProfileImageUrl());
        values.put("source_name", c.getSource().getName());
        values.put("source_url", c.getSource().getUrl());
        values.put("source_favicon", c.getSource().getFavicon());
        values.put("content_text", c.getContent().getText());
        values.put("content_text_author", c.getContent().getTextAuthor());
        values.put("content_comment", c.getContent().getComment());
        cr.insert(CardTableColumns.CONTENT_URI, values);
        MediaItem[] medias = c.getContent().getMedia();
        if (medias != null) {
          for (MediaItem m : medias) {
            ContentValues mediavalues = new ContentValues();
            // Links each media row to its card through the card's uuid.
            mediavalues.put("article_uuid", uuid);
            String mediaURL = m.getUrl();
            if (mediaURL != null) {
              mediaURL = mediaURL.trim();
              // Checked after trimming and lowercasing, so " Clip.GIF " counts as a GIF.
              boolean isGif = mediaURL.toLowerCase(Locale.ENGLISH).endsWith(".gif");
              if (isGif) {
                // The card row was inserted above, so this update finds it and changes its type to
                // "gif".
                updateGIFCardType(cr, uuid);
              }
              // Spaces are encoded, so "a b.gif" is stored as "a%20b.gif". A null URL leaves the
              // column unset.
              mediavalues.put("url", mediaURL.replace(" ", "%20"));
            }
            mediavalues.put("type", m.getType());
            mediavalues.put("content_type", m.getContent_type());
            mediavalues.put("content_source", m.getContent_source());
            mediavalues.put("location", m.getLocation());
            cr.insert(CardMediaTableColumns.CONTENT_URI, mediavalues);
          }
        }
      }
      // Refreshed only after every card of the batch is stored, so the shared value reflects the
      // newly inserted rows.
      MiniApplication.FIRST_CARD_UUID = UtilityMethods.getFirstCardUDID(cr);
    }
  }

  /**
   * Overwrites the type column of the card with this uuid, which replaces the lowercased type name
   * written at insert.
   */
  private void updateGIFCardType(ContentResolver cr, String uuid) {
    ContentValues values = new ContentValues();
    values.put("type", "gif");
    String where = "uuid = ?";
    String[] whereArgs = {uuid,};

    cr.update(CardTableColumns.CONTENT_URI, values, where, whereArgs);
  }
}
