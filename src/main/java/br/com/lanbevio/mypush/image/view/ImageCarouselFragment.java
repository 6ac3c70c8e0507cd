/*
 * Shows a horizontally paged carousel whose pages are small objects that each build their own view
 * on demand. After onCreateView inflates the layout and links the indicator to the pager,
 * setImagePages or addPage call each page's getView with the host activity and an inflater and add
 * the result to the pager. They also keep a running page count that hides the indicator unless
 * there are at least two pages. Image pages load a remote picture with Picasso; map pages embed a
 * MapPointsFragment through a fragment transaction.
 */
package br.com.lanbevio.mypush.image.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.maps.MapPoint;
import br.com.lanbevio.mypush.maps.MapPointsFragment;
import br.com.lanbevio.mypush.splash.OnPageChangeListener;
import br.com.lanbevio.mypush.splash.PageIndicator;
import br.com.lanbevio.mypush.splash.Pager;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageCarouselFragment extends Fragment implements OnPageChangeListener {

    private Pager scroller;
    private PageIndicator indicator;
    private View rootView;
    private int totalPages;
    /**
     * One tag object shared by every image request from every carousel, so those requests can be
     * handled as a group through Picasso's tag-based calls.
     */
    private static Object PICASSO_TAG = new Object();

    /**
     * One carousel page; getView builds a new view for the pager on each call.
     */
    public static abstract class BasePageCarousel {
        public abstract View getView(FragmentActivity activity, LayoutInflater layoutInflater);
    }

    public static class MapPageCarousel extends BasePageCarousel {
        private static final String MAP_FRAGMENT_TAG = "carouselMap";
        private MapPointsFragment mapFragment;
        private List<MapPoint> points = null;
        private boolean clickable = true;

        /**
         * clickeble is copied onto each map fragment this page creates, where it gates marker
         * taps.
         */
        public MapPageCarousel(List<MapPoint> points, boolean clickeble) {
            this.points = points;
            this.clickable = clickeble;
        }

        /**
         * Updates the list used by later getView calls and, when a map fragment already exists,
         * pushes the points to it; that fragment adds markers without removing earlier ones.
         */
        public void setPoints(List<MapPoint> points) {
            this.points = points;

            if (mapFragment != null) {
                mapFragment.setMapPoints(points);
            }
        }

        @Override
        public View getView(FragmentActivity activity, LayoutInflater layoutInflater) {
            // The layout gets a fixed id because the transaction finds its container by id when it
            // runs, after commit returns, so the layout must be in the activity's views by then.
            LinearLayoutCompat rowLayout = new LinearLayoutCompat(activity);
            rowLayout.setId(R.id.maps);

            FragmentManager fragMan = activity.getSupportFragmentManager();
            FragmentTransaction fragTransaction = fragMan.beginTransaction();
            // Each getView call removes the map fragment of an earlier map page, creates a new one
            // and replaces the reference that setPoints forwards to.
            Fragment previous = fragMan.findFragmentByTag(MAP_FRAGMENT_TAG);
            if (previous != null) {
                fragTransaction.remove(previous);
            }
            mapFragment = new MapPointsFragment();
            mapFragment.clickable = clickable;

            fragTransaction.add(rowLayout.getId(), mapFragment, MAP_FRAGMENT_TAG);
            fragTransaction.commit();
            // The transaction has not run yet, so the new fragment has no map; it keeps the list
            // and draws the markers in onMapReady.
            mapFragment.setMapPoints(points);

            return rowLayout;
        }
    }

    public static class ImagePageCarousel extends BasePageCarousel {
        private String imageUrl;

        public ImagePageCarousel(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public View getView(FragmentActivity activity, LayoutInflater layoutInflater) {
            View pageView = layoutInflater.inflate(R.layout.image_page, null);
            Picasso picasso = Picasso.with(activity);
            // fit() sizes the image to the ImageView and centerCrop fills it without distortion;
            // the memory and network policies skip reading and writing caches, so every getView
            // downloads the image again.
            picasso.load(imageUrl).fit().centerCrop().priority(Picasso.Priority.HIGH).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_STORE, NetworkPolicy.NO_CACHE).tag(PICASSO_TAG)
                    .into(((ImageView) pageView.findViewById(R.id.imagePageItem)));
            return pageView;
        }
    }

    public ImageCarouselFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_carousel_fragment, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        scroller = (Pager) view.findViewById(R.id.scrollView);
        indicator = (PageIndicator) view.findViewById(R.id.indicator);
        indicator.setPager(scroller);
        scroller.addOnPageChangeListener(this);
    }

    /**
     * Needs onCreateView to have run, since it uses scroller, indicator and rootView. Replaces all
     * pages; a null list leaves the carousel empty. With 0 or 1 pages the indicator is GONE, with
     * 2 or more it is VISIBLE.
     */
    public void setImagePages(List<BasePageCarousel> pages) {
        scroller.removeAllPages();
        totalPages = 0;
        LayoutInflater layoutInflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (pages != null) {
            for (BasePageCarousel page : pages) {
                scroller.addPage(page.getView(getActivity(), layoutInflater));
                totalPages++;
            }
        }

        indicator.setVisibility(totalPages <= 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * The count is incremented before the test: starting from no pages, the first call makes it 1
     * and hides the indicator, the second makes it 2 and shows it.
     */
    public void addPage(BasePageCarousel page) {
        LayoutInflater layoutInflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scroller.addPage(page.getView(getActivity(), layoutInflater));
        indicator.setVisibility(++totalPages > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageChange(Pager scroller) {
    }

    @Override
    public void onPageCountChange(Pager scroller) {

    }

}
