// Plain stand-in for the NativeX SDK (not the SDK): only the members this app calls.
package com.nativex.monetization.enums;

public enum NativeXAdPlacement {
    Main_Menu_Screen,
    Player_Generated_Event,
    Player_Levels_Up
}
