/*
 * Checks under Robolectric that AppCompatResources turns a plain color into a state list whose
 * default matches the context's color. It also checks that a text color resolves to a stateful
 * list and that a framework drawable loads.
 */
package android.support.v7.content.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCompatResourcesTest {

    @Test
    public void givesTheColorStateListAndTheDrawableOfResources() {
        Context context = RuntimeEnvironment.getApplication();

        // Comparing against Context.getColor shows that the list's default is that same color.
        assertEquals(context.getColor(android.R.color.white), AppCompatResources.getColorStateList(context, android.R.color.white).getDefaultColor());
        assertTrue(AppCompatResources.getColorStateList(context, android.R.color.primary_text_dark).isStateful());
        assertNotNull(AppCompatResources.getDrawable(context, android.R.drawable.ic_delete));
    }
}
