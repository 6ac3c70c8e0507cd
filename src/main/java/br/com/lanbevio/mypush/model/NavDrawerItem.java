package br.com.lanbevio.mypush.model;

/**
 * An entry of the navigation drawer: its title and icon.
 */
public class NavDrawerItem {

    private String title;

    private int icon;

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }
}
