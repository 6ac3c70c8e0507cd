/*
 * Callbacks fired when a pager's page count or current page changes.
 */
package br.com.lanbevio.mypush.splash;

public interface OnPageChangeListener {

    public void onPageCountChange(Pager pager);

    public void onPageChange(Pager pager);
}
