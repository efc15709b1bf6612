/*
 * Builds cards straight from an in-memory cursor, without the main activity. It checks how
 * CardCursorAdapter and CardUtil map a row's type and states columns to a card class, view type
 * and label, and how binding fills a card's text views. Each test row gives type, states, then
 * optional column/value pairs, and every row also gets a uuid, a source and a creation time ninety
 * minutes ago. A card view's tag holds its Card, which is how the tests reach the card behind a
 * view.
 */
package com.garrobex.mini.lib.ui.cards;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mini.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the river turns stored cards into card views: type, label and binding. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A cursor over cards of the given types, states and columns (type, states, extra pairs). */
    private static Cursor cards(String[]... rows) {
        // Uses the projection the adapter reads, so every column the cards look up exists even
        // when it is left null.
        MatrixCursor c = new MatrixCursor(CardUtil.PROJECTION_CARDS);
        for (int i = 0; i < rows.length; i++) {
            MatrixCursor.RowBuilder row = c.newRow();
            // The uuid follows the row index (row 2 gets card-2), which lets the assertions check
            // that rows keep their order. The creation time of now minus 90 minutes is why
            // published times below read as 1h.
            row.add("_id", i).add("uuid", "card-" + i).add("type", rows[i][0]).add("states", rows[i][1])
                    .add("created_unix", System.currentTimeMillis() - 90 * 60 * 1000L)
                    .add("source_url", "http://news.example/").add("source_name", "Daily Courier");
            // Entries after type and states are taken in column/value pairs; the k + 1 bound skips
            // a trailing entry that has no value.
            for (int k = 2; k + 1 < rows[i].length; k += 2) {
                row.add(rows[i][k], rows[i][k + 1]);
            }
        }
        return c;
    }

    /**
     * Each call makes a fresh adapter and view with no convertView or parent, so nothing is
     * recycled between assertions.
     */
    private View bound(Cursor c, int position) {
        CardCursorAdapter adapter = new CardCursorAdapter(context, c, 0);
        return adapter.getView(position, null, null);
    }

    /**
     * Returns null for a view that is not VISIBLE, so assertNull checks that a part is hidden,
     * whatever text it still holds.
     */
    private static String text(View card, int id) {
        TextView view = (TextView) card.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void eachTypeGetsItsCardAndViewType() {
        // The comment row and the row with a null type have no card class of their own; the
        // expected list shows both binding as HeadlineCard.
        Cursor c = cards(new String[] {"headline", null}, new String[] {"image", null}, new String[] {"gif", null},
                new String[] {"quote", null}, new String[] {"video", null}, new String[] {"twitter", null},
                new String[] {"comment", null}, new String[] {null, null});
        Class<?>[] cards = {HeadlineCard.class, ImageCard.class, GIFCard.class, QuoteCard.class, VideoCard.class,
                TwitterCard.class, HeadlineCard.class, HeadlineCard.class};
        CardCursorAdapter adapter = new CardCursorAdapter(context, c, 0);
        // The adapter reports one view type per CardType value.
        assertEquals(CardType.values().length, adapter.getViewTypeCount());
        for (int i = 0; i < cards.length; i++) {
            Card card = (Card) adapter.getView(i, null, null).getTag();
            assertEquals(cards[i], card.getClass());
            assertEquals(card.getCardType().getTypeId(), adapter.getItemViewType(i));
            assertEquals("card-" + i, ((BaseMiniCard) card).getUuid());
        }
        // A position past the last row gives view type -1.
        assertEquals(-1, adapter.getItemViewType(cards.length));
    }

    /** The river's metric labels (CardUtil) and the card's own labels name the type and the state. */
    @Test
    public void labelsNameTheTypeAndTheBreakingOrSponsoredState() {
        Cursor c = cards(new String[] {"gif", "breaking"}, new String[] {"headline", "sponsored"},
                new String[] {"video", "published"}, new String[] {"comment", "sponsored"},
                new String[] {"twitter", "breaking"}, new String[] {"quote", null});
        // gif rows are labelled as image cards, and comment rows keep their own label although
        // they bind as headlines. Only breaking and sponsored add a suffix; published and null add
        // none.
        String[] labels = {"Image card - Breaking", "Headline card - Sponsored", "Video card", "Comment card - Sponsored",
                "Tweet card - Breaking", "Quote card"};
        CardCursorAdapter adapter = new CardCursorAdapter(context, c, 0);
        for (int i = 0; i < labels.length; i++) {
            // The adapter's label for a position comes paired with that row's uuid.
            assertArrayEquals(new String[] {labels[i], "card-" + i}, adapter.getCardTypeString(i));
            assertEquals(labels[i], ((Card) adapter.getView(i, null, null).getTag()).getCardTypeString());
        }
        // A row with no type is labelled as a headline card.
        assertEquals("Headline card", ((Card) bound(cards(new String[] {null, null}), 0).getTag()).getCardTypeString());
    }

    @Test
    public void bindingShowsEachCardsParts() {
        // The rows differ in whether they carry a comment, an author handle or a quote author, so
        // each part is seen both shown and hidden.
        Cursor c = cards(
                new String[] {"headline", "breaking", "content_text", "Park opens", "content_comment", "Worth a visit",
                        "author_display_name", "Ann", "author_screen_handle", "ann"},
                new String[] {"headline", "published", "content_text", "Bridge shut"},
                new String[] {"quote", null, "content_text", "We will rebuild", "content_text_author", "Mayor"},
                new String[] {"quote", null, "content_text", "Unsigned"},
                new String[] {"twitter", null, "content_text", "Traffic flows", "source_name", "RoadWatch"});

        View commented = bound(c, 0);
        assertEquals("Breaking", text(commented, R.id.text_card_state));
        assertEquals("Park opens", text(commented, R.id.text_card_headline));
        assertEquals("Worth a visit", text(commented, R.id.text_card_editor_comment));
        // The via line is a space, @ and the author's screen handle.
        assertEquals(" @ann", text(commented, R.id.text_card_via));
        // With a state shown, the 1h time sits in the published field and the one beside the
        // source stays hidden. Plain row 1, whose published state shows no label, has the opposite
        // layout.
        assertEquals("1h", text(commented, R.id.text_card_published));
        assertNull(text(commented, R.id.text_card_published_source));
        assertEquals("Daily Courier", text(commented, R.id.text_card_source));

        View plain = bound(c, 1);
        assertNull(text(plain, R.id.text_card_state));
        assertNull(text(plain, R.id.text_card_editor_comment));
        assertEquals("1h", text(plain, R.id.text_card_published_source));

        // Quote text is wrapped in double quotes, and the author line gets a "- " prefix; with no
        // author that line is hidden.
        assertEquals("\"We will rebuild\"", text(bound(c, 2), R.id.text_card_headline));
        assertEquals("- Mayor", text(bound(c, 2), R.id.text_card_quote_author));
        assertNull(text(bound(c, 3), R.id.text_card_quote_author));

        View tweet = bound(c, 4);
        assertEquals("Traffic flows", text(tweet, R.id.text_card_tweet));
        // The handle is the source name lowercased after @, so RoadWatch becomes @roadwatch.
        assertEquals("@roadwatch", text(tweet, R.id.text_card_tweeter));
        // In the river a tweet hides its source row.
        assertEquals(View.GONE, tweet.findViewById(R.id.card_layout_source).getVisibility());
        c.moveToPosition(4);
        // The flipped card is built from the same row and gets newView before bindView, so there
        // is a card view to bind and read back.
        TwitterCard flipped = (TwitterCard) CardUtil.createCardFromCursor(c, true);
        flipped.newView(context);
        flipped.bindView(context, c);
        // Flipped, the same tweet shows its source row.
        assertEquals(View.VISIBLE, flipped.getCardView().findViewById(R.id.card_layout_source).getVisibility());
    }
}
