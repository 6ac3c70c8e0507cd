package br.com.lanbevio.mypush.places.view;

/**
 * Interface class for actions of save Picker button place item.
 *
 */
public interface IPlaceSaveButton {

    /**
     * Called when the save button is pressed, with the holder of the place form views.
     */
    public void saveButtonAction(ManagePlaceActivity.ManagePlaceHolder holder);

}
