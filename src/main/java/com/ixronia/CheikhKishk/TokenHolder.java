package com.ixronia.CheikhKishk;

/** Holds the shared Token instance. */
final class TokenHolder {
    /** The shared Token instance. */
    public static final Token instance = new Token((byte) 0);
}
