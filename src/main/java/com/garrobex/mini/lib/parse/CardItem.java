/*
 * Holds one card from the feed JSON as Gson fills it. The top-level fields map to keys through
 * @SerializedName, while the nested Content, Source, Author and CardType objects, and the
 * MediaItem array inside Content, map by their field names. Nothing outside the class sets values,
 * since every member is a private field with a getter and only Gson's reflection writes them. A
 * key absent from the JSON leaves its field null, and the getters for String and object fields
 * pass that null on to the caller.
 */
package com.garrobex.mini.lib.parse;

import com.google.gson.annotations.SerializedName;

public class CardItem {
    /**
     * Each annotation names the same key as its field, so renaming a field is safe only while the
     * annotation keeps the JSON key.
     */
    @SerializedName("uuid")
    private String uuid;

    @SerializedName("card_url")
    private String card_url;

    @SerializedName("brand")
    private String brand;

    /**
     * card_type is a nested object in the JSON, with id and name, not a plain string.
     */
    @SerializedName("card_type")
    private CardType card_type;

    @SerializedName("version")
    private Integer version;

    @SerializedName("created")
    private Long created;

    @SerializedName("updated")
    private Long updated;

    @SerializedName("state")
    private String state;

    @SerializedName("author")
    private Author author;

    @SerializedName("source")
    private Source source;

    @SerializedName("content")
    private Content content;

    public String getUuid() {
        return this.uuid;
    }

    public String getCardUrl() {
        return this.card_url;
    }

    public String getBrand() {
        return this.brand;
    }

    public CardType getCard_Type() {
        return this.card_type;
    }

    /**
     * version, created and updated are stored boxed but returned as primitives, so these three
     * getters need the key to have been present; a missing key leaves null, and unboxing it throws
     * NullPointerException.
     */
    public int getVersion() {
        return version;
    }

    public long getCreated() {
        return created;
    }

    public long getUpdated() {
        return updated;
    }

    public String getState() {
        return state;
    }

    public Author getAuthor() {
        return author;
    }

    public Source getSource() {
        return source;
    }

    public Content getContent() {
        return content;
    }

    // -----------------------------------------------------------
    // inner class representing the content for gson
    public static class Content {
        /**
         * Unannotated fields in the nested classes are matched by exact field name, so text_author
         * reads the key text_author, and a rename leaves the field null.
         */
        private String url;
        private String text;
        private String text_author;
        private String comment;
        private MediaItem[] media;

        public String getUrl() {
            return this.url;
        }

        public String getText() {
            return this.text;
        }

        public String getTextAuthor() {
            return this.text_author;
        }

        public String getComment() {
            return this.comment;
        }

        public MediaItem[] getMedia() {
            return this.media;
        }
    }

    // -----------------------------------------------------------
    // inner class representing the source for gson
    public static class Source {
        private String name;
        private String url;
        private String favicon;

        public String getName() {
            return this.name;
        }

        public String getUrl() {
            return this.url;
        }

        public String getFavicon() {
            return this.favicon;
        }

    }

    // -----------------------------------------------------------
    // inner class representing the author for gson
    public static class Author {
        private String display_name;
        private String screen_name;
        private String profile_image_url;

        public String getDisplayName() {
            return this.display_name;
        }

        public String getScreenName() {
            return this.screen_name;
        }

        public String getProfileImageUrl() {
            return this.profile_image_url;
        }
    }

    // -----------------------------------------------------------
    // inner class representing the card type for gson
    public static class CardType {
        private String id;
        private String name;

        public String getName() {
            return this.name;
        }

        public String getId() {
            return this.id;
        }
    }
}
