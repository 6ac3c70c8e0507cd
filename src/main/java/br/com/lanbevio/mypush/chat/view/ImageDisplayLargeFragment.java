package br.com.lanbevio.mypush.chat.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanbevio.mypush.R;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Fragment for display the large image selected by the user
 *
 */
public class ImageDisplayLargeFragment extends Fragment {

    private String imageUri;

    public ImageDisplayLargeFragment() {
    }

    public ImageDisplayLargeFragment(String imageUri) {
        this.imageUri = imageUri;
        Bundle args = new Bundle();
        args.putString("image", imageUri);
        setArguments(args);
    }

    /**
     * Called when the fragment is attached to its activity
     * @param activity the host activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Shows the image; a click on it toggles the toolbar
     * @param inflater layout inflater
     * @param container parent view
     * @param savedInstanceState saved state
     * @return the fragment's view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreated through the no-arg constructor has only its arguments.
        imageUri = getArguments().getString("image");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.imagedisplay_large_fragment, container, false);
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.imageView);
        // The EXIF orientation is applied so camera photos show upright.
        imageView.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
        // The URI is passed exactly as it was given to the constructor.
        imageView.setImage(ImageSource.uri(imageUri));
        imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must contain R.id.toolbar_include. Each click switches it
                // between VISIBLE and GONE, so a hidden toolbar takes no space.
                View view = getActivity().findViewById(R.id.toolbar_include);
                view.setVisibility(view.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
            }
        } );
        return rootView;
    }

}
