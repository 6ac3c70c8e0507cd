/*
 * Robolectric tests of Mask.insert as a text watcher on an EditText, typing digits into a CPF mask
 * and a phone mask, and of Mask.unmask.
 */
package br.com.lanbevio.mypush.validate;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaskTest {

    @Test
    public void insertsTheMaskLiteralsAsDigitsAreTyped() {
        EditText cpf = new EditText(RuntimeEnvironment.getApplication());
        cpf.addTextChangedListener(Mask.insert("###.###.###-##", cpf));
        for (char c : "52998224725".toCharArray()) {
            cpf.append(String.valueOf(c));
        }
        assertEquals("529.982.247-25", cpf.getText().toString());
        // Unmask strips the dots and dash back to the 11 digits.
        assertEquals("52998224725", Mask.unmask(cpf.getText().toString()));
    }

    @Test
    public void phoneMaskStopsAtTheLastDigit() {
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        phone.addTextChangedListener(Mask.insert("(##)####-#####", phone));
        // Seven digits fill (##)####-# and no further literal follows: 11 gives (11), then 9876,
        // then the dash, then 5.
        phone.setText("1198765");
        assertEquals("(11)9876-5", phone.getText().toString());
    }
}
