/*
 * Wraps a list of long ids given at construction; the getter returns that same list, so changes
 * made through it reach the stored list.
 */
package br.com.lanbevio.mypush.v2.account.dto;

import java.util.ArrayList;

public class UserSubscriptionsDto {

    private ArrayList<Long> subscriptions;

    public UserSubscriptionsDto(ArrayList<Long> subscriptions) {
        this.subscriptions = subscriptions;
    }

    public ArrayList<Long> getSubscriptions() {
        return subscriptions;
    }

}
