package edu.byu.scriptures15.util;

/**
 * Records named events with the milliseconds elapsed since the tool was made; toString lists them
 * one a line for the startup log.
 */
public class TimingTool
{
    private final long start = System.currentTimeMillis();
    private final StringBuilder events = new StringBuilder();

    public void addEvent(String name)
    {
        events.append(name).append(": ").append(System.currentTimeMillis() - start).append(" ms\n");
    }

    @Override
    public String toString()
    {
        return events.toString();
    }
}
