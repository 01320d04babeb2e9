package com.teltano.loochadroid.net;

/**
 * The presence modes this user can show to friends; the name is sent as the XMPP presence mode.
 */
public enum Mode {
    chat, away, dnd
}
