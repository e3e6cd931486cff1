/*
 * Provides translateTalk, which returns null for every input.
 */
package edu.byu.scriptures15.util;

public class TranslateContents
{
    public static CharSequence translateTalk(CharSequence talk)
    {
    	return null;
    }
}
