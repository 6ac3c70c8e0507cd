/*
 * Tests ValidateDocument's CPF check on formatted and bare digit strings.
 */
package br.com.lanbevio.mypush.validate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidateDocumentTest {

    @Test
    public void acceptsCpfWhoseCheckDigitsMatch() {
        // First check digit of 529982247: weighted sum 295 (weights 10 down to 2), 295*10 mod 11 =
        // 2.
        assertTrue(new ValidateDocument().check("529.982.247-25"));
        assertTrue(ValidateDocument.checkCPF("11144477735"));
    }

    @Test
    public void rejectsCpfWithAWrongCheckDigit() {
        assertFalse(new ValidateDocument().check("529.982.247-24"));
        assertFalse(ValidateDocument.checkCPF("11144477745"));
    }

    @Test
    public void rejectsCpfOfOneRepeatedDigitOrWrongLength() {
        // All ones satisfy the check-digit arithmetic, so this needs a separate repeated-digit
        // rule.
        assertFalse(ValidateDocument.checkCPF("11111111111"));
        assertFalse(ValidateDocument.checkCPF("5299822472"));
    }
}
