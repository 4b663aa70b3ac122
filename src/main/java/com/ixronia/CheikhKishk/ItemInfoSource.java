package com.ixronia.CheikhKishk;

/** What an ItemInfo describes. */
interface ItemInfoSource {
}
