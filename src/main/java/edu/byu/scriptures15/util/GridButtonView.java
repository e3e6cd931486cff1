package edu.byu.scriptures15.util;

public class GridButtonView
{
    public final static int BUTTON_WIDTH    = 60;
    public final static int BUTTON_HEIGHT   = 40;
	/**
	 * BUTTON_HEIGHT * 0.8 = 32.0, truncated to 32.
	 */
	public final static int BUTTON_NOCITE_HEIGHT   = (int) (BUTTON_HEIGHT*0.8);	// 20% reduction in button size
}
