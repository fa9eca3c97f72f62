import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The rules of each field type: digits, phone, e-mail, name (4-24, no dot at an edge), login (4-50) and free text,
 * with the required flag for an empty entry. A refusal is the message of the text table.
 */
class FieldValidatorTest extends GameTestBase {
    @Test
    void eachTypeAcceptsItsFormAndNamesWhatIsWrong() throws Exception {
        startGame();
        assertNull(new FieldValidator(0, false).validate("0123"));
        assertEquals("Use digits only.", new FieldValidator(0, false).validate("12a"));

        assertNull(new FieldValidator(1, false).validate("+3312"));
        assertEquals(TextUtil.get(Storage.msgBadPhone), new FieldValidator(1, false).validate("33+12"));

        assertNull(new FieldValidator(2, false).validate("me@host.org"));
        assertEquals(TextUtil.get(Storage.msgBadEmail), new FieldValidator(2, false).validate("me.host.org"));

        Validator name = new FieldValidator(3, true);
        assertNull(name.validate("Ann_b.c"));
        assertEquals("Too short: at least 4 characters.", name.validate("Ann"));
        assertEquals("Too long: at most 24 characters.", name.validate("abcdefghijklmnopqrstuvwxy"));
        assertEquals(TextUtil.get(Storage.msgDotAtEdge), name.validate(".Anna"));
        assertEquals(TextUtil.get(Storage.msgBadChar), name.validate("An#na"));
        assertEquals("This field is required.", name.validate(""));

        Validator login = new FieldValidator(4, false);
        assertNull(login.validate("#an@na.b_"));
        assertEquals("Too long: at most 50 characters.", login.validate("abcdefghijklmnopqrstuvwxyabcdefghijklmnopqrstuvwxyz"));
        assertEquals(TextUtil.get(Storage.msgBadChar), login.validate("an na"));
        assertNull(login.validate(null));

        assertNull(new FieldValidator(5, true).validate(" any text "));
    }
}
