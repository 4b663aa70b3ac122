/*
 * A mutable record of an item's title, artist, album and genre plus extra entries, tied to its
 * ItemInfoSource owner.
 */
package com.ixronia.CheikhKishk;

import java.util.ArrayList;
import java.util.List;

/** Holds the text fields and extra entries of an item. */
final class ItemInfo {
    final ItemInfoSource owner;
    String title;
    String artist;
    String album;
    String genre;
    List extras;

    private ItemInfo(ItemInfoSource owner) {
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        genre = "";
        extras = new ArrayList();
    }

    /**
     * The byte argument is ignored; all text fields start empty and extras starts as an empty
     * list.
     */
    ItemInfo(ItemInfoSource owner, byte marker) {
        this(owner);
    }
}
