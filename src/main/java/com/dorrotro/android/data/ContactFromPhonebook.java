/*
 * Holds one phonebook contact's name, phone list, email list and birthday as strings; the
 * constructor runs after the empty-string defaults, so any null argument stays null.
 */
package com.dorrotro.android.data;

public class ContactFromPhonebook {
    public ContactFromPhonebook(String name, String phoneList, String emailList, String birthday) {
        this.name = name;
        this.phoneList = phoneList;
        this.emailList = emailList;
        this.birthday = birthday;
    }

    public String name = "";
    public String phoneList = "";
    public String emailList = "";
    public String birthday = "";
}
