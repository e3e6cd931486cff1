package edu.byu.scriptures15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.byu.scriptures15.citations.CitationBookGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: start with the core present. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Device.wipe(Device.SCI);
        Device.installCore();
    }

    @After
    public void tearDown() {
        Device.wipe(Device.SCI);
    }

    @Test
    public void splashOpensBookGridFromCoreDatabase() throws Exception {
        Device.start();
        Intent next = Device.nextStarted(10000);
        assertEquals(CitationBookGridActivity.class.getName(), next.getComponent().getClassName());

        CitationBookGridActivity grid = Device.open(next);
        LinearLayout space = grid.findViewById(R.id.gridSpace);
        assertEquals(10, space.getChildCount());
        assertEquals("Old Testament", ((TextView) space.getChildAt(0)).getText().toString());
        GridView ot = (GridView) space.getChildAt(1);
        assertEquals(39, ot.getAdapter().getCount());
        TextView genesis = (TextView) ot.getAdapter().getView(0, null, ot);
        assertEquals("Gen", genesis.getText().toString());
        GridView pgp = (GridView) space.getChildAt(9);
        assertEquals("A of F", ((TextView) pgp.getAdapter().getView(5, null, pgp)).getText().toString());
        assertTrue(new java.io.File(Device.SCI, "core/core.2.db").isFile());
    }
}
