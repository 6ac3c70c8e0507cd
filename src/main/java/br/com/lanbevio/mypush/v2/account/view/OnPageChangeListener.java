/*
 * Callback contract notified when a Pager's current page or page count changes.
 */
package br.com.lanbevio.mypush.v2.account.view;

public interface OnPageChangeListener {
    void onPageChange(Pager pager);
    void onPageCountChange(Pager pager);
}
