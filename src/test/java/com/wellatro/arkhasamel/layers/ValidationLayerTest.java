/*
 * Runs ValidationLayer's field rules on real EditTexts under Robolectric. Each case checks both
 * the boolean a rule returns and whether the rule set or cleared the error on the field.
 */
package com.wellatro.arkhasamel.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ValidationLayerTest {

    static EditText field(String text) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText(text);
        return field;
    }

    /** Runs rule on a field holding text: a failure sets its message on the field, a pass clears it. */
    static void check(Predicate<EditText> rule, String text, boolean valid) {
        EditText field = field(text);
        // The starting error is the opposite of the expected end state. A valid case starts with
        // "old" to prove the rule clears it, and an invalid case starts with none to prove the
        // rule sets one.
        field.setError(valid ? "old" : null);
        // The field text is the assertion message, so a failure names its case.
        assertEquals(text, valid, rule.test(field));
        if (valid) {
            assertNull(text, field.getError());
        } else {
            assertNotNull(text, field.getError());
        }
    }

    @Test
    public void fieldRules() {
        check(ValidationLayer::validateEmpty, "a", true);
        // Whitespace alone counts as empty.
        check(ValidationLayer::validateEmpty, "   ", false);
        // Spaces around an otherwise valid address are accepted.
        check(ValidationLayer::validateEmail, " user@example.com ", true);
        check(ValidationLayer::validateEmail, "user@", false);
        // Six characters pass and five fail.
        check(ValidationLayer::validateLength, "123456", true);
        check(ValidationLayer::validateLength, "12345", false);
        check(f -> ValidationLayer.validateMatch(f, field("secret12")), "secret12", true);
        check(f -> ValidationLayer.validateMatch(f, field("secret12")), "secret13", false);
        // Nine digits pass, and so does the same number with +966 in front. Eight digits, sixteen
        // digits and a trailing letter all fail.
        check(ValidationLayer::validatephone, "501234567", true);
        check(ValidationLayer::validatephone, "+966501234567", true);
        check(ValidationLayer::validatephone, "50123456", false);
        check(ValidationLayer::validatephone, "1234567890123456", false);
        check(ValidationLayer::validatephone, "50123456a", false);
    }
}
