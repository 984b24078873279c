package net.mirilio.katalozi.util.Interfaces;

/**
 * CharSequence lets a title carry styled text, not only a String.
 */
public interface HomeFragments {
    //I use this to give title to home fragments
    public CharSequence getTitle();
}
