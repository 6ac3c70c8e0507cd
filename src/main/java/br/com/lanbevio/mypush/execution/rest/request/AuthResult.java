package br.com.lanbevio.mypush.execution.rest.request;

/**
 * The login answer: the access token later requests send.
 */
public class AuthResult {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
