package br.com.lanbevio.mypush.validate;

import android.util.Patterns;
import android.widget.EditText;

/**
 * Checks a CPF (Brazilian taxpayer number) by its two check digits, and an e-mail address by its
 * form.
 */
public class ValidateDocument {

    /**
     * Takes the CPF with or without its dots and dash.
     */
    public boolean check(String cpf) {
        return checkCPF(cpf);
    }

    /**
     * 11 digits, not all the same, whose 10th and 11th digits match the mod 11 check digits of
     * the ones before them.
     */
    public static boolean checkCPF(String cpf) {
        if (cpf == null) {
            return false;
        }
        String digits = cpf.replaceAll("[^0-9]", "");
        if (digits.length() != 11 || digits.matches("(\\d)\\1{10}")) {
            return false;
        }
        return checkDigit(digits, 9) == digits.charAt(9) - '0'
                && checkDigit(digits, 10) == digits.charAt(10) - '0';
    }

    /**
     * Check digit of the first n digits, weighted n+1 down to 2.
     */
    private static int checkDigit(String digits, int n) {
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (digits.charAt(i) - '0') * (n + 1 - i);
        }
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }

    public boolean isEditTextContainEmail(EditText editText) {
        String email = editText.getText().toString().trim();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
