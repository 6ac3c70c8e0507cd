package br.com.lanbevio.mypush.account;

/**
 * One phone-book entry sent to the server (as JSON) to find the MyPush user behind its number:
 * the name it has on the phone (localId) and the number.
 */
public class SearchByPhone {

    private String localId;

    private String phone;

    public SearchByPhone(String localId, String phone) {
        this.localId = localId;
        this.phone = phone;
    }
}
