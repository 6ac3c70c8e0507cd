/*
 * Builds an AlertDialog that shows the options in listOfActiveItems as icon items, three to a row,
 * in the list's order. Each item gets a Font Awesome glyph, a title and its ActivatedItems value
 * as tag, and clicks go to an OptionsDialogChooserController. The controller is created with this
 * chooser and the result listener, so option handling is delegated to it. The dialog is built once
 * in the constructor, and showDialog and dismissDialog act on that same instance.
 */
package br.com.lanbevio.mypush.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.chat.controller.OptionsDialogChooserController;

import java.util.ArrayList;

/**
 * Dialog with the options available to the user, shown as icons
 *
 */
public class OptionsDialogChooser {
    public TextView camera;
    public TextView galery;
    public TextView remove;

    public OptionsDialogChooserController controller;
    public Activity activity;

    public OptionsDialogChooserResult listener;

    public ArrayList<ActivatedItems> listOfActiveItems;
    public AlertDialog.Builder builder;
    public AlertDialog dialog;

    /**
     * Dialog constructor
     * @param activity host activity
     * @param listener receives the chosen option's result
     * @param listOfActiveItems options shown in the dialog
     */
    public OptionsDialogChooser(Activity activity, OptionsDialogChooserResult listener,ArrayList<ActivatedItems> listOfActiveItems) {
        this.activity = activity;
        this.listener = listener;
        this.listOfActiveItems = listOfActiveItems;
        // The builder is kept as a public field; showDialog reuses the dialog created from it.
        this.builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_select_options_select).setNegativeButton(R.string.cancel, null);
        View view = activity.getLayoutInflater().inflate(R.layout.options_dialog_chooser_layout, null);
        // The controller must exist before initView, because setItemView registers it as each
        // item's click listener.
        this.controller = new OptionsDialogChooserController(activity,this,listener);
        initView(view);
        builder.setView(view);
        // showDialog shows this same instance every time, so dismissDialog always closes the one
        // on screen.
        this.dialog = builder.create();
    }

    /**
     * Adds the items to the dialog, three per line
     * @param view dialog content view
     */
    private void initView(View view){
        // Width 0 with weight 1 splits each row evenly among its items; a last row with two items
        // gives each half the width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        // The icon strings are glyphs that render correctly only in this asset font.
        Typeface type = Typeface.createFromAsset(activity.getAssets(),"fonts/fontawesome-webfont.ttf");
        LinearLayout iconHolderItems = (LinearLayout) view.findViewById(R.id.iconHolder);
        LinearLayout line = null;
        for (int i = 0; i < listOfActiveItems.size(); i++) {
            ActivatedItems item = listOfActiveItems.get(i);
            LinearLayout child = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.options_item_dialog,null);
            // Every item shares this id, so only the tag set in setItemView tells the items apart.
            child.setId(R.id.optionsItemDialog);

            // A new row starts at indexes 0, 3, 6 and so on; five items give a row of three and a
            // row of two. Because index 0 always creates a row, line is never null when items are
            // added.
            if(i % 3 == 0){
                line = new LinearLayout(activity);
                line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                iconHolderItems.addView(line);
            }

            // Each of the ten ActivatedItems values picks its own icon and title.
            switch (item) {
                case CAMERA_VIDEO_PICKER:
                    setItemView( type, child,R.string.icon_video_font_awesome,R.string.capture_video,ActivatedItems.CAMERA_VIDEO_PICKER);
                    break;
                case CAMERA_IMAGE_PICKER:
                    setItemView( type, child,R.string.icon_camera_font_awesome,R.string.camera,ActivatedItems.CAMERA_IMAGE_PICKER);
                    break;
                case GALLERY_PICKER:
                    setItemView( type, child,R.string.icon_image_font_awesome,R.string.gallery,ActivatedItems.GALLERY_PICKER);
                    break;
                case AUDIO_PICKER:
                    setItemView( type, child,R.string.icon_audio_font_awesome,R.string.audio,ActivatedItems.AUDIO_PICKER);
                    break;
                case FILE_PICKER:
                    setItemView( type, child,R.string.icon_file_font_awesome,R.string.file,ActivatedItems.FILE_PICKER);
                    break;
                case REMOVE:
                    setItemView( type, child,R.string.icon_remove_font_awesome,R.string.remove,ActivatedItems.REMOVE);
                    break;
                case VIDEO_PICKER:
                    setItemView( type, child,R.string.icon_video_picker_font_awesome,R.string.video,ActivatedItems.VIDEO_PICKER);
                    break;
                case PICTURE_PICKER:
                    setItemView( type, child,R.string.icon_image_picker_font_awesome,R.string.image,ActivatedItems.PICTURE_PICKER);
                    break;
                case CONTACT_PICKER:
                    setItemView( type, child,R.string.icon_contact_font_awesome,R.string.contact,ActivatedItems.CONTACT_PICKER);
                    break;
                case LOCATION_PICKER:
                    setItemView( type, child,R.string.icon_pin_font_awesome,R.string.location,ActivatedItems.LOCATION_PICKER);
                    break;
            }
            child.setLayoutParams(lp);
            line.addView(child);

        }
    }

    /**
     * The tag passed in is the option's enum value and is stored on the item view that the
     * controller receives clicks from.
     */
    private void setItemView(Typeface type, LinearLayout child,int iconFontAwesome, int nameItem,Object tag){
        ((TextView) child.findViewById(R.id.icon_item_dialog)).setTypeface(type);
        ((TextView) child.findViewById(R.id.icon_item_dialog)).setText(iconFontAwesome);
        ((TextView) child.findViewById(R.id.title_item_dialog)).setText(nameItem);
        child.setOnClickListener(controller);
        child.setTag(tag);
    }

    /**
     * Show the dialog
     */
    public void showDialog(){
        // Each call shows the same dialog, so its content view is attached only once and
        // dismissDialog closes the one on screen.
        dialog.show();
        // The platform's title divider is looked up by name after show(), once the dialog's views
        // exist. An id of 0 means this platform has no such id, and the color is then left alone.
        View dividerTitle = null;
        int dividerTitleId = activity.getResources().getIdentifier("titleDivider",
                "id", "android");
        if (dividerTitleId != 0)
            dividerTitle = dialog.findViewById(dividerTitleId);
        if(dividerTitle!=null)
            dividerTitle.setBackgroundColor(activity.getResources().getColor(R.color.light_grey));
    }

    /**
     * Dismiss the dialog
     */
    public void dismissDialog(){
        dialog.dismiss();
    }

    /**
     * Implemented by the caller, which passes it both to this chooser and to the controller.
     */
    public interface OptionsDialogChooserResult{
        void setDefaultPhotoProfile();
        void setPromisseUri(Uri uri);
    }

    /**
     * The order shown in the dialog comes from the list given to the constructor, not from the
     * order of these constants.
     */
    public enum ActivatedItems{
        CAMERA_VIDEO_PICKER,
        CAMERA_IMAGE_PICKER,
        GALLERY_PICKER,
        AUDIO_PICKER,
        FILE_PICKER,
        REMOVE,
        VIDEO_PICKER,
        PICTURE_PICKER,
        CONTACT_PICKER,
        LOCATION_PICKER
    }

}
