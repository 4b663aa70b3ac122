/*
 * An empty marker type; instances come only from the package-private constructor, which ignores
 * its byte argument.
 */
package com.ixronia.CheikhKishk;

public final class Token {
    private Token() {
        /* do nothing */
    }

    Token(byte marker) {
        this();
    }
}
