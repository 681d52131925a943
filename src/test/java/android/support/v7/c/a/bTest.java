package android.support.v7.c.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class bTest {

    @Test
    public void givesTheColorStateListAndTheDrawableOfResources() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(context.getColor(android.R.color.white), b.a(context, android.R.color.white).getDefaultColor());
        assertTrue(b.a(context, android.R.color.primary_text_dark).isStateful());
        assertNotNull(b.b(context, android.R.drawable.ic_delete));
    }
}
