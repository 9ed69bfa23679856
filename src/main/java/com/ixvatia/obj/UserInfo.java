/*
 * ClientConnection sends this to the sender as its first message: the name, then the avatar index.
 */
package com.ixvatia.obj;

/**
 * The local user as other phones see it: the name in the hotspot SSID and the avatar index.
 */
public class UserInfo {
    public String userName;

    public int headImage;
}
