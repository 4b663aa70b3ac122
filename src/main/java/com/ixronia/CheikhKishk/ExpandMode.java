package com.ixronia.CheikhKishk;

/** How an expandable playlist gets its tracks. */
public enum ExpandMode {
    AUTOMATIC
}
