package com.ixronia.CheikhKishk;

/** Told of what an ActivityHandler attached does. */
public interface ActivityHandlerListener {
}
