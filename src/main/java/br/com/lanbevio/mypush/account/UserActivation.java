package br.com.lanbevio.mypush.account;

/**
 * A phone number and the activation code the server sent to it by SMS.
 */
public class UserActivation {

    private String phoneNumber;

    private String activationCode;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

}
