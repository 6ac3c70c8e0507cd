package br.com.lanbevio.mypush.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.ApiStatusError;
import br.com.lanbevio.mypush.v2.account.view.MainActivity;
import br.com.lanbevio.mypush.validate.Mask;
import br.com.lanbevio.mypush.validate.NoSpaceListener;
import br.com.lanbevio.mypush.validate.ValidateDocument;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Completes a password reset. It sends the verification code, the CPF without its mask and the new
 * password, then returns to MainActivity.
 */
public class ConfirmForgotPasswordActivity extends ActionBarActivity {
    EditText newPassword;
    EditText confirmPassword;
    EditText cpf;
    EditText codeCheck;
    Toolbar toolbar;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_forgot_password);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        String title = getString(R.string.title_activity_confirm_forgot_password);
        if (toolbar != null) {
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        codeCheck = (EditText) findViewById(R.id.codeCheck);
        cpf = (EditText) findViewById(R.id.cpfText);
        // Formats the CPF as it is typed, e.g. "12345678909" is shown as "123.456.789-09".
        cpf.addTextChangedListener(Mask.insert("###.###.###-##", cpf));

        newPassword = (EditText) findViewById(R.id.newPasswordText);
        // Each password field gets its own listener instance bound to that field.
        NoSpaceListener newPasswordListener = new NoSpaceListener(newPassword);
        newPassword.addTextChangedListener(newPasswordListener);

        confirmPassword = (EditText) findViewById(R.id.confirmPasswordText);
        NoSpaceListener confirmPasswordListener = new NoSpaceListener(confirmPassword);
        confirmPassword.addTextChangedListener(confirmPasswordListener);

    }

    /**
     * Metodo para validar se todos os campos estão preenchidos, chama os demais metodos
     * de validação
     *
     * @return bolean - sem algum campo nao estiver preenchido, retorna false
     */
    public boolean validarCampos() {
        boolean retorno = false;

        // && short-circuits, so only the first failing check shows its error. The code length is
        // checked last even though its field comes first, so a short code is reported only after
        // everything else passes.
        if (validarCampo(codeCheck) && validarCampo(cpf)
                && validateCPF() && validarCampo(newPassword) && validatePassword()
                && validarCampo(confirmPassword) && validateVerifyCode()) {
            retorno = true;
        }
        return retorno;
    }

    /**
     * Metodo padrão para validar se o campo esta preenchido
     *
     * @param editText campo a ser validado
     * @return boolean - retorna false caso o campo esteja vazio
     */
    public boolean validarCampo(EditText editText) {
        boolean retorno = true;

        // Only an exactly empty string fails; whitespace counts as filled.
        if (editText.getText().toString().equals("")) {
            editText.setError(getText(R.string.field_required));
            editText.requestFocus();
            retorno = false;
        } else {
            editText.setError(null);
        }

        return retorno;
    }

    /**
     * Metodo responsavel por validar a senha do usuario, sendo esta uma combinação de
     * letras e numeros, e nao pode ser composta apenas por caracteres numericos nem apenas por letras
     * @param text - senha que o cliente foi digitado,
     * @return boolean - retornando  true caso esteja atendendo as especificações requeridas
     */
    private boolean isValid(String text) {
        // Needs at least one digit and at least one ASCII letter. "abc12345" passes, while
        // "12345678" and "abcdefgh" fail. Accented letters such as "ç" do not count as letters.
        return text.matches(".*\\d.*") && (text.matches(".*[a-z].*") || text.matches(".*[A-Z].*"));
    }

    /**
     * Metodo de validar código de verificação, verifica se tem no
     * mínimo 6 digitos, se não retorna uma mensagem
     *
     * @return boolean - retorna  true caso o verificador seja maior ou igual a 6 digitos
     */
    public boolean validateVerifyCode (){

        // Counts characters only, with a minimum of 6 and no maximum; the characters are not
        // checked to be digits.
        boolean valid = (codeCheck.length() >= 6) ? true : false;
        if (!valid) {
            codeCheck.setError(getText(R.string.code_check_invalid));
        }
        return valid;
    }
    /**
     * Verifica se o CPF digitado é valido ou não
     *
     * @return boolean - retorna true caso o cpf seja valido
     */
    public boolean validateCPF(){
        boolean valid =true;
        // The masked text, with dots and dash, is what gets checked.
        String valuecpf = cpf.getText().toString();
        ValidateDocument vcpf = new ValidateDocument();

        if (!vcpf.check(valuecpf)) {
            cpf.setError(getText(R.string.cpf_invalid));
            valid = false;
        } else {
            cpf.setError(null);
            valid = true;
        }
        return valid;
    }


    /**
     * Metodo responsavel por validar a senha do usuario, sendo esta uma combinação de
     * letras e numeros, e nao pode ser composta apenas por caracteres numericos nem apenas por letras
     *
     * @return boolean - retornando  true caso esteja atendendo as especificações requeridas
     */
    public boolean validatePassword() {
        // The checks run in order: length of at least 8, then letter and digit mix, then equality
        // with the confirmation. Every error is shown on newPassword, including the mismatch.
        boolean valid = false;

        String valuePass = newPassword.getText().toString();
        String valueConfPass = confirmPassword.getText().toString();

        if(valuePass.length() < 8) {
            newPassword.setError(getText(R.string.password_number_invalid));
        }else  if(!isValid(newPassword.getText().toString())){
            newPassword.setError(getText(R.string.password_especification));
        }else if(!valuePass.equals(valueConfPass)){
            newPassword.setError(getText(R.string.password_diferent));
        }else{
            valid = true;
        }
        return valid;
    }

        @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.confirm_forgot_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ic_action_accept) {

            if (validarCampos()) {
                // Not cancelable, so the dialog stays until one of the two callbacks dismisses it.
                progress = new ProgressDialog(ConfirmForgotPasswordActivity.this);
                progress.setTitle(getResources().getString(R.string.loading));
                progress.setMessage(getResources().getString(R.string.pleaseWait));
                progress.setCancelable(false);
                progress.show();

                UserWebServiceHelper.confirmResetPassword(ConfirmForgotPasswordActivity.this,
                        codeCheck.getText().toString(),
                        Mask.unmask(cpf.getText().toString()),
                        newPassword.getText().toString(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progress.dismiss();
                                Toast.makeText(ConfirmForgotPasswordActivity.this, R.string.changed_success, Toast.LENGTH_SHORT).show();
                                finish();
                                Intent intent = new Intent(ConfirmForgotPasswordActivity.this, MainActivity.class);
                                // CLEAR_TOP with NEW_TASK brings MainActivity to the front and
                                // clears whatever sits above it.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progress.dismiss();
                                String body = "";
                                // Only ApiStatusError carries a localized message. Any other
                                // error, or a null or empty message, falls back to error_occurred.
                                if (error != null && error instanceof ApiStatusError) {
                                    if (((ApiStatusError) error).getLocaleErrorMessage(ConfirmForgotPasswordActivity.this) != null) {
                                        body = ((ApiStatusError) error).getLocaleErrorMessage(ConfirmForgotPasswordActivity.this);
                                    }
                                }

                                if (!TextUtils.isEmpty(body)) {
                                    Toast.makeText(ConfirmForgotPasswordActivity.this, body, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(ConfirmForgotPasswordActivity.this, R.string.error_occurred, Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        null);
            }
        }

        // This is not an else branch: the accept item also reaches super, and the return value is
        // always super's.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
