/*
 * Robolectric checks that numeric resource ids written into code as literals still resolve to the
 * resources they stand for. One test builds RequiredFieldValidator from a literal id and compares
 * its label with the English text and with R.string.error_required_field. The other checks an
 * entry name and a type name, and compares two generated R constants with fixed values.
 */
package com.allator.probuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import validation.RequiredFieldValidator;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requiredFieldValidatorReadsItsLabelThroughTheFixedId() {
        // VerifyCodeFragment builds this validator with the literal id of error_required_field
        RequiredFieldValidator validator = new RequiredFieldValidator(2131951914);
        assertEquals("This field is required", validator.getLabel(context));
        assertEquals(context.getString(R.string.error_required_field), validator.getLabel(context));

        EditText field = new EditText(context);
        field.setText("   ");
        // A value of only spaces is expected to fail, while digits padded with spaces pass, so the
        // check works on the trimmed text.
        assertFalse(validator.isValid(field));
        field.setText(" 4711 ");
        assertTrue(validator.isValid(field));
    }

    @Test
    public void fixedIdsOfEachTypeKeepTheirNames() {
        assertEquals("shake", context.getResources().getResourceEntryName(2130772024));
        assertEquals("layout", context.getResources().getResourceTypeName(R.layout.main_drawer));
        assertEquals(2131297083, R.id.block);
        assertEquals(2132148224, R.transition.auth_options_enter);
    }
}
