/*
 * Builds and sends a push notification for one channel. The user types a title, body and optional
 * link, may attach a photo from the camera or the gallery, may schedule a date and hour, may pin a
 * location with a radius in a map dialog, and may narrow recipients to chosen users or groups.
 * Picker listeners write into the shared DateTimeZoneConverter, image results land in
 * encodedImage, and the map dialog leaves locationMarker, locationCircle and hasGeolocation as the
 * chosen area. enviarPush reads all of this state, validates the body and schedule, picks a
 * recipient type, wraps a PushEntity from montarObjPush in a PushWebDTO, serialises it with Gson
 * and hands it to publishPush, which posts it through PushWebServiceHelper. onResponse or
 * errorListener then closes the progress dialog and shows the outcome; initView has to run before
 * any listener or tag method, because it creates the views and lists they use.
 */
package br.com.lanbevio.mypush.v2.push.view.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.send.DateTimeZoneConverter;
import br.com.lanbevio.mypush.send.GroupItem;
import br.com.lanbevio.mypush.send.PushWebDTO;
import br.com.lanbevio.mypush.send.UserItem;
import br.com.lanbevio.mypush.util.FlowLayout;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.push.view.SendPushActivity;
import br.com.lanbevio.mypush.v2.push.view.SendPushActivity.CheckboxClickListener;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map callback and its own Volley success listener, so getMapAsync and
 * PushWebServiceHelper.postPublishPush hand their results back to this same instance.
 */
public class TodosSeguidoresFragment extends Fragment implements OnMapReadyCallback, Response.ErrorListener, Response.Listener<JSONObject>{

    //View id Objects
    private EditText editTitulo;
    private EditText editTexto;
    private EditText editLink;
    private EditText editDate;
    private EditText editHour;
    private Switch notificarBtn;

    private int channelId;

    private TextView txtGeolocalizado;
    private FrameLayout btnEnviarPush;
    private FrameLayout cameraBtn;
    private FrameLayout buttonLoadImage;
    private FrameLayout btnGeolocalizado;

    private ProgressDialog progress;

    /**
     * Request code for the gallery pick, matched in onActivityResult; the camera result is matched
     * with SendPushActivity.TAKE_PHOTO_CODE instead.
     */
    private static final int RESULT_LOAD_IMAGE = 0x000012E;
    /**
     * Base64 JPEG of the last chosen image, or null when none was chosen; each new pick replaces
     * it, and pushType and enviarPush both read it.
     */
    private String encodedImage;

    /**
     * Channel the push is published to, taken from the "channelid" argument in getExtras or set
     * through setChannelId.
     */
    private int idChannel;
    /**
     * Keeps its default when getExtras finds no logged-in user, and userName then stays null.
     */
    private long idUser;
    private String userName;

    /**
     * Chosen recipient users, kept in the same order as the tag views in mTagsContainerUsuario, so
     * an index in the list is also the index of the matching view.
     */
    public ArrayList<UserItem> currentGroupOfUsers;
    /**
     * Chosen recipient groups, parallel by index to the tag views in mTagsContainerGrupo, in the
     * same way as currentGroupOfUsers.
     */
    public ArrayList<GroupItem> currentGroupOfGroups;
    private FlowLayout mTagsContainerUsuario;
    private FlowLayout mTagsContainerGrupo;
    private LinearLayout mLayoutTagsUsuario;
    private LinearLayout mLayoutTagsGrupo;
    private ArrayList<String> usuarios;

    /**
     * Screen width in pixels, used to cap how wide a tag label can grow.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private LatLng geolocalizado;
    /**
     * Collects the schedule from the date and time pickers; enviarPush treats hour and day both -1
     * as no schedule and otherwise asks problemIn whether the date and hour are complete.
     */
    public DateTimeZoneConverter date = new DateTimeZoneConverter();
    /**
     * Starts true, but enviarPush sets it false when no date or hour was picked; onResponse uses
     * it to choose between the scheduled-time message and the sent-count message.
     */
    public boolean isSchedule = true;
    private GoogleMap map;
    private Marker locationMarker;
    private Circle locationCircle;
    /**
     * Circle radius in meters for setMarker; updatePositionMap multiplies a kilometer value by
     * 1000, so 2.5 km is stored as 2500.
     */
    private float accuracy = 1000; //in meters
    private String geolocationAddress = "";
    /**
     * Distance exactly as last typed, in whichever unit was selected; it refills the distance
     * field when the map dialog opens again.
     */
    private String geolocationDistance = "1000";
    /**
     * Set true by setMarker after drawing and false by clearMarker; it picks the geolocation
     * button look and the failure message in onResponse.
     */
    private boolean hasGeolocation = false;

    /**
     * This fragment is instantiated by providing the Channel ID
     */
    public static TodosSeguidoresFragment newInstance(int channelId){
        // The channel is stored in the arguments bundle under "channelid", which getExtras reads
        // back in onCreateView; arguments stay with the fragment when the framework re-creates it.
        TodosSeguidoresFragment frag = new TodosSeguidoresFragment();
        Bundle b = new Bundle();
        b.putInt("channelid", channelId);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_send_push_main, null);

        // getExtras runs first so the user and channel are known; initView then creates every view
        // and list that the click handlers and the tag methods touch.
        getExtras();

        initView(view);
        
        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles both image sources: the camera writes to a fixed file whose path is rebuilt
        // here, while the gallery returns a content URI; in both cases the bitmap is
        // JPEG-compressed and Base64-encoded into encodedImage, replacing any earlier image.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SendPushActivity.TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            try {

                // Must match the path the camera button handler gives the camera app,
                // picFolder/2.jpg under the public Pictures directory; each new photo overwrites
                // the previous one.
                String photoStoragePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES) + "/picFolder/";
                String path = photoStoragePath+"2.jpg";


                Uri targetUri = Uri.fromFile(new File(path));
                Bitmap bitmap;




                // Any exception in this try block is caught and ignored, which leaves encodedImage
                // as it was before.
                InputStream inputStream = getActivity().getContentResolver().openInputStream(targetUri);

                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                //Converter para base 64 e adicionar na mensagem
                encodedImage = encodeImage(bitmap);

                // setBackground needs API 16, so on older devices the buttons keep their look; the
                // pressed drawable marks the camera as the chosen source and the gallery button
                // goes back to its normal selector.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                    cameraBtn.setBackground(getResources().getDrawable(R.drawable.button_transparent_pressed));
                    buttonLoadImage.setBackground(getResources().getDrawable(R.drawable.button_background_selector));
                }


            } catch (Exception e) {

            }
        }else if(requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {

            if(data != null) {
                try {

                    // getBitmap decodes the full image through the content resolver; an
                    // IOException is printed and leaves encodedImage unchanged.
                    Bitmap bitmap =  MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());

                    encodedImage = encodeImage(bitmap);
                    // Same API 16 guard as the camera branch, with the roles swapped so the
                    // gallery button shows as pressed.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                        cameraBtn.setBackground(getResources().getDrawable(R.drawable.button_background_selector));
                        buttonLoadImage.setBackground(getResources().getDrawable(R.drawable.button_transparent_pressed));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{
                try {

                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    if(!picturePath.equals("")) {

                        Bitmap img = BitmapFactory.decodeFile(picturePath);
                        //Converter para base 64 e adicionar na mensagem
                         encodedImage = encodeImage(img);

                    }
                } catch (Exception e){

                }

            }
        }
    }

    /**
     * Caches the screen size for tag widths, builds a progress dialog that the user cannot cancel,
     * starts both recipient lists empty, looks up the views, and only then wires the click
     * handlers, which need all those fields set.
     */
    private void initView(View view){

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        mScreenWidth = displaymetrics.widthPixels;
        mScreenHeight = displaymetrics.heightPixels;

        //Init Progress
        progress = new ProgressDialog(getActivity());
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.loading));

        //Arraylists
        currentGroupOfGroups = new ArrayList<GroupItem>();
        currentGroupOfUsers = new ArrayList<UserItem>();

        //EditTexts
        editDate = (EditText)view.findViewById(R.id.editDate);
        // Removing the key listener blocks typing, so the date and hour fields can only be filled
        // by the pickers opened on click.
        editDate.setKeyListener(null);
        editHour = (EditText)view.findViewById(R.id.editHour);
        editHour.setKeyListener(null);

        //Buttons
        cameraBtn = (FrameLayout) view.findViewById(R.id.btnCamera);
        buttonLoadImage = (FrameLayout) view.findViewById(R.id.btnGaleria);
        btnEnviarPush = (FrameLayout) view.findViewById(R.id.btnEnviarPush);
        btnGeolocalizado = (FrameLayout) view.findViewById(R.id.btnPushGeolocalizado);
        txtGeolocalizado = (TextView) view.findViewById(R.id.txtPushGeolocalizado);

        notificarBtn = (Switch) view.findViewById(R.id.notificarUsuarios);

        mTagsContainerUsuario = (FlowLayout) view.findViewById(R.id.tagsContainerUsuario);
        mTagsContainerGrupo = (FlowLayout) view.findViewById(R.id.tagsContainerGrupo);

        mLayoutTagsGrupo = (LinearLayout) view.findViewById(R.id.gruposLayout);
        mLayoutTagsUsuario = (LinearLayout) view.findViewById(R.id.usuariosLayout);

        LayoutInflater.from(getActivity());

        //EditTexts
        editTitulo = (EditText) view.findViewById(R.id.editTituloPush);
        editTexto = (EditText) view.findViewById(R.id.editMensagem);
        editLink = (EditText) view.findViewById(R.id.editLinkPush);

        initOnClickListener();

    }

    /**
     * Formats the picked time as hour:minutes with the minutes padded to two digits, so 9 and 5
     * show as 9:05, and stores both raw numbers in the converter; the hour is not padded.
     */
    private TimePickerDialog.OnTimeSetListener timerSetListener =
            new TimePickerDialog.OnTimeSetListener() {

                public void onTimeSet(TimePicker view, int hora, int minutos) {

                    String stringMin;
                    if(minutos<10){
                        stringMin = "0"+minutos;
                    }else{
                        stringMin = minutos+"";
                    }

                    String myTime =  hora + ":" + stringMin;
                    editHour.setText(myTime);

                    //Colocar na DateTimeZoneConverter
                    date.setHour(hora);
                    date.setMinute(minutos);

                }
            };

    private DatePickerDialog.OnDateSetListener mDatesetListener = new
            DatePickerDialog.OnDateSetListener() {

                // DatePicker reports a zero-based month, so it is shifted by one before formatting
                // and before it reaches the converter; day 3 with month index 0 shows as 03/01
                // followed by the year.
                public void onDateSet(DatePicker view, int year, int month, int day) {

                    final int monthNumber = month+1;

                    final String yearString = year+"";

                    String dayString = "";

                    if(day<10){
                        dayString = "0"+day;
                    }else{
                        dayString = day+"";
                    }
                    String monthString;
                    if(monthNumber<10){
                        monthString = "0"+monthNumber;
                    }else{
                        monthString = monthNumber+"";
                    }

                    // Shown as day/month/year, with day and month padded to two digits and the
                    // year as given.
                    String my_date = dayString+"/"+monthString+"/"+yearString;

                    editDate.setText(my_date);

                    //Colocar na DateTimeZoneConverter
                    date.setDay(day);
                    date.setMonth(monthNumber);
                    date.setYear(year);


                }
            };

    /**
     * Este é o codigo
     * para manipular o mapa
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.map = googleMap;

        // setUpMap dereferences map, so it must only run after the field is assigned here.
        setUpMap();

    }

    public void setMarker(final String end){
        // Geocodes the address off the UI thread and takes only the first match, using the device
        // language with country BR as the locale; the point is drawn only while geolocationAddress
        // is still non-empty, so a lookup that finishes after the field was emptied draws nothing.
        // An IOException from the geocoder is printed and nothing is drawn.
        MyPushApplication.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                Locale brLocale = new Locale(Locale.getDefault().getLanguage(), "BR");
                List<Address> listaEndereco;
                try {
                    listaEndereco = new Geocoder(getContext(), brLocale).getFromLocationName(end, 1);

                    if (listaEndereco != null && listaEndereco.size() > 0 && geolocationAddress.length() > 0) {

                        setMarker(listaEndereco.get(0).getLatitude(),listaEndereco.get(0).getLongitude());

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Marker and circle work is posted to the UI thread, because this is also reached from the
     * background geocoding task. Emptying the address field clears the map through clearMarker
     * instead.
     */
    public void setMarker(final double latitude, final double longitude){
        MyPushApplication.getInstance().runOnUiThread(new Runnable() {
            public void run() {

                    LatLng latLng = new LatLng(latitude, longitude);

                    if (locationMarker != null) {
                        locationMarker.remove();
                    }
                    if (locationCircle != null ) {
                        locationCircle.remove();
                    }
                    // The previous marker and circle are removed first, so at most one of each is
                    // on the map; the 0.5 anchors center the marker icon on the point.
                    locationMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.push_geolocalizado)).position(latLng).anchor(0.5f, 0.5f));

                    // The radius comes from the accuracy field in meters, so a new distance only
                    // shows once this method runs again.
                    float radius = getAccuracy();
                    locationCircle = map.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(radius)
                            .strokeColor(Color.argb(255, 0, 153, 255))
                            .fillColor(Color.argb(30, 0, 153, 255))
                            .strokeWidth(2));

                    // Moves the camera to the chosen point at zoom level 14.
                    CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(
                            latitude, longitude), 14);

                    map.animateCamera(yourLocation);

                    // Set only after drawing; montarObjPush reads the marker and circle themselves
                    // rather than this flag.
                    hasGeolocation = true;

            }
        });

    }

    //SE o usuário zerar o campo de localização remover o marker, cirle
    private void clearMarker() {
        // map.clear removes every overlay on the map, not just the marker and circle, and the
        // references are dropped so that montarObjPush then sends no coordinates and no radius.
        if (map != null) {
            map.clear();
        }
        locationMarker = null;
        locationCircle = null;
        hasGeolocation = false;
    }

    /**
     * Does nothing while map is null; otherwise it takes the last known fix from the best enabled
     * provider and draws the marker there, and draws nothing when there is no fix.
     */
    public void updateMyLocationInMap() {

        if(map != null) {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // Creating a criteria object to retrieve provider
            Criteria criteria = new Criteria();

            // Getting the name of the best provider
            String provider = locationManager.getBestProvider(criteria, true);

            // Getting Current Location
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                setMarker(latitude, longitude);
            }
        }
    }

    public void setUpMap() {

        // Requires map to be set: it hides the my-location layer, turns on traffic, indoor and
        // building layers, shows zoom controls and hides the map toolbar.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(false);
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        // Tries to start the marker at the device location before any tap or address is given.
        updateMyLocationInMap();


        // Each tap moves the marker and circle to the tapped point; it does not change
        // geolocationAddress.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            //Quando o usuario clicar para selecionar a posição no mapa
            @Override
            public void onMapClick(LatLng point) {
                setMarker(point.latitude, point.longitude);
            }
        });

    }

    private void setGeolocalizado(double lat, double lng) {
        geolocalizado = new LatLng(lat, lng);
    }

    /**
     * Wires the six click handlers; the geolocation handler builds a whole new map dialog every
     * time it is pressed.
     */
    private void initOnClickListener() {

        btnGeolocalizado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current marker and circle references, geolocation flag and address are
                // saved so that Cancel can put them back.
                final Marker tmplocationMarker = locationMarker;
                final Circle tmplocationCircle = locationCircle;
                final boolean tmpHasGeolocation = hasGeolocation;
                final String tmpGeolocationAddress = geolocationAddress;
                // A fresh dialog on each click; the map fragment inside its layout is removed
                // again on dismiss, on save and on cancel.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogmap);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        SupportMapFragment fragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapView);
                        if (fragment != null)
                            getFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                });

                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                // The dialog is 95 percent of the screen width, so a 1080 px wide screen gives
                // 1026 px; the height wraps its content.
                dialog.getWindow().setLayout((95 * dm.widthPixels) / 100, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();

                SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapView);

                final Spinner unidades = (Spinner)dialog.findViewById(R.id.spinnerUnidade);
                final EditText editDistancia = (EditText)dialog.findViewById(R.id.editTextDistancia);
                // Both fields reopen with the last distance and address, so a second visit
                // continues from the earlier choice.
                editDistancia.setText(geolocationDistance);
                final Button cancelarBtn = (Button)dialog.findViewById(R.id.cancelar_btn);
                final Button btnSalvar = (Button)dialog.findViewById(R.id.btn_salvar);
                final EditText editText = (EditText)dialog.findViewById(R.id.editEnd);
                editText.setText(geolocationAddress);
                editText.setSelection(editText.getText().length());

                // Two units, meters first and kilometers second; updatePositionMap compares the
                // selected label with the kilometers string to pick the multiplier.
                final String[] items = new String[] {getActivity().getString(R.string.distance_meters), getActivity().getString(R.string.distance_kilometers)};

                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_units, items);

                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                unidades.setAdapter(adapter);

                // Save keeps whatever marker, circle and address the dialog left behind, removes
                // the map fragment and refreshes the button look.
                btnSalvar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SupportMapFragment fragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapView);
                        if (fragment != null)
                            getFragmentManager().beginTransaction().remove(fragment).commit();


                        //desenhar botão
                        updateGeolocationButton();
                        // cancel also triggers the dismiss listener, which looks for the map
                        // fragment once more.
                        dialog.cancel();
                    }
                });

                // Cancel puts back the marker, circle, flag and address saved when the dialog
                // opened, so montarObjPush sees the choice from before this visit.
                cancelarBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        locationMarker = tmplocationMarker;
                        locationCircle = tmplocationCircle;
                        hasGeolocation = tmpHasGeolocation;
                        geolocationAddress = tmpGeolocationAddress;
                        SupportMapFragment fragment = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.mapView);
                        if (fragment != null)
                            getFragmentManager().beginTransaction().remove(fragment).commit();
                        updateGeolocationButton();
                        dialog.cancel();
                    }
                });

                // Every edit stores the address; a non-empty one starts a new geocode and an empty
                // one clears the map.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        geolocationAddress = editText.getText().toString();
                        if (geolocationAddress.length() == 0) {
                            clearMarker();
                        } else {
                            // Every change starts its own background geocode, so typing an address
                            // runs one lookup per keystroke.
                            setMarker(geolocationAddress);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // Each change stores the raw text and, when it parses as a float and a marker
                // exists, redraws the circle with the new radius; text that does not parse, such
                // as an empty field, is ignored and the last radius stays.
                editDistancia.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // The unit is read from the spinner at the moment of typing, so a value of
                        // 2 means 2 m or 2 km depending on the current selection.
                        String item = unidades.getSelectedItem().toString();
                        try {
                        geolocationDistance = charSequence.toString();
                        float distancia = Float.valueOf(geolocationDistance);
                        updatePositionMap(item, distancia, locationMarker);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                // Changing the unit reapplies the current distance, so 3 switches from 3 m to 3000
                // m; a distance that does not parse is ignored.
                unidades.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String item = items[position];
                        try {
                            float distancia = Float.valueOf(editDistancia.getText().toString());
                            updatePositionMap(item, distancia, locationMarker);
                        } catch (NumberFormatException e) {

                        }

                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // onMapReady is called once the map inside the dialog is ready, and it then sets
                // up the map and places the current location.
                mapFragment.getMapAsync(TodosSeguidoresFragment.this);

            }

        });

        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates picFolder under the public Pictures directory and an empty 2.jpg in it,
                // then asks the camera app to write the photo to that file URI; onActivityResult
                // reads the same path back. An IOException from createNewFile is ignored.
                String fDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)+"/picFolder/";

                File newdir = new File(fDir);
                newdir.mkdirs();
                String fileName = ("2.jpg");

                String file = fDir+fileName;
                File newfile = new File(file);
                try {
                    newfile.createNewFile();
                }
                catch (IOException e)
                {}
                Uri outputFileUri = Uri.fromFile(newfile);




                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // Started on the activity, so the result arrives at the activity first with
                // SendPushActivity.TAKE_PHOTO_CODE.
                getActivity().startActivityForResult(cameraIntent, SendPushActivity.TAKE_PHOTO_CODE);

            }

        });

        buttonLoadImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Started from the fragment, so the result returns to this fragment's
                // onActivityResult with RESULT_LOAD_IMAGE.
                startActivityForResult(i, RESULT_LOAD_IMAGE);

            }

        });

        editHour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The time picker opens at now plus five minutes, so 14:58 opens at 15:03, and
                // follows the device 12 or 24 hour setting.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.add(Calendar.MINUTE, 5);
                TimePickerDialog timeDialog = new TimePickerDialog(
                        getContext(),
                        timerSetListener,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getContext())
                );
                timeDialog.show();
            }
        });

        editDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The date picker opens at today; Calendar months are zero-based, which is what
                // mDatesetListener expects.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog mDialog =
                        new DatePickerDialog(getContext(), mDatesetListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH) );
                mDialog.show();

            }
        });

        btnEnviarPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarPush();
            }
        });
    }

    private void updateGeolocationButton() {

        // Pressed background, white text and the alternate icon while a location is set; bordered
        // background, accent text and the pin icon otherwise.
        if (hasGeolocation) {
            btnGeolocalizado.setBackground(getResources().getDrawable(R.drawable.button_transparent_pressed));
            txtGeolocalizado.setTextColor(getResources().getColor(R.color.white));
            txtGeolocalizado.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.v2_nearme_icon_ab_main), null, null, null);
        }else{
            btnGeolocalizado.setBackground(getResources().getDrawable(R.drawable.button_border_blue));
            txtGeolocalizado.setTextColor(getResources().getColor(R.color.colorAccent));
            txtGeolocalizado.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.push_geolocalizado), null, null, null);
        }
    }

    private void updatePositionMap(String item, float distancia, Marker locationMarker) {

        // Does nothing without a marker, so a distance typed before a point is chosen is stored
        // but not applied; otherwise it converts to meters and redraws at the same spot, so 1.5
        // with kilometers selected sets accuracy to 1500.
        if (locationMarker != null){
            setAccuracy(item.equals(getActivity().getString(R.string.distance_kilometers)) ? distancia*1000 : distancia);

            setMarker(locationMarker.getPosition().latitude, locationMarker.getPosition().longitude);

        }
    }

    private void enviarPush() {

        // Runs the checks in a fixed order, body length, then schedule, then recipient type, then
        // assembly; a failed check shows an error and returns before anything is sent.
        int type;

        Long deliverDate = null;

        //Textos
        String pushTitle = editTitulo.getText().toString();
        String pushBody = editTexto.getText().toString();
        String link = editLink.getText().toString();
        if(link.length() > 0 && !link.startsWith("http://") && !link.startsWith("https://")){
            link = "http://" + link;
        }

        DebugLog.v("Day Take", "isSchedule: " + isSchedule);

        boolean isNotificar = notificarBtn.isChecked();

        //Se estiver vazio ou muito curto
        if(pushBody.length() < 3){
            raiseError(R.string.push_send_error_1);
            return;
        }

        if(date != null){

            DebugLog.v("Day Take", "My Date is: " + date.getDay()+"/" + date.getMonth()+"/" + date.getYear()+ " My Hour is: " + date.getHour()+":" + date.getMinute());

            DebugLog.v("Day Take", "My Date is: " + date.getUTCTimeMinute());

            //Se nada foi preenchido, enviar sem agendamento
            if(date.getHour()==-1 && date.getDay()==-1){

                isSchedule = false;

            }else{
                //Verifica se tem problema na data
                int result = date.problemIn();
                switch (result){
                    case DateTimeZoneConverter.NO_DATE:
                        raiseError(R.string.empty_date_schedule_push_send);
                        return;
                    case DateTimeZoneConverter.NO_HOUR:
                        raiseError(R.string.empty_hour_schedule_push_send);
                        return;
                    case DateTimeZoneConverter.COMPLETE:
                        //TUDO OK
                        deliverDate = date.getUTCTimeMinute();
                        isSchedule = true;
                        break;
                }
            }

        }

        //Verificar o tipo de send
        if(currentGroupOfUsers.size() == 0 && currentGroupOfGroups.size() == 0){
            type = 0; //Todos
        }else if(currentGroupOfUsers.size() != 0){
            type = 2; //Usuário
        }else{
            //Grupos
            type = 3;
        }

        PushWebDTO pushToSend = new PushWebDTO();

        PushEntity pushObj;

        //Montar objeto PushWebDTO (Nunca pode ser null)
        if(type == 2){
            Long[] sendersId = new Long[currentGroupOfUsers.size()];
            for(int i=0; i<currentGroupOfUsers.size(); i++){
                sendersId[i] = currentGroupOfUsers.get(i).getId();
            }
            pushToSend.setRecipients(sendersId);
        }else{
            Long[] groupOfSendersId = new Long[currentGroupOfGroups.size()];
            for(int i=0; i< groupOfSendersId.length; i++){
                groupOfSendersId[i] = currentGroupOfGroups.get(i).getId();
            }
            pushToSend.setGroups(groupOfSendersId);
        }

        //Montar o objeto Push para dentro do objeto PushWebDTO
        pushObj = montarObjPush(pushTitle, pushBody, link, type, isNotificar);

        pushToSend.setPush(pushObj);

        // deliverDate stays null unless the schedule came back COMPLETE.
        if(isSchedule){
            pushToSend.setDeliverDate(deliverDate);
        }

        // Null when no image was picked; pushType reads the same field to choose the push type.
        pushToSend.setMedia(encodedImage);

        Gson gson = new Gson();
        // Serialised once here and captured by the confirm listener, so edits made to the form
        // while the confirmation is open do not change what is sent.
        final String json = gson.toJson(pushToSend);

        //Se o PUSH for para todo mundo exibir alert de confirmação
        if (type == 0){

            DialogInterface.OnClickListener possitiveAnswer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Enviar
                    publishPush(json);
                }
            };

            MyPushAlertDialog alert = new MyPushAlertDialog(getActivity(), possitiveAnswer, null);
            alert.showWarning(R.string.send_push_confirm, R.string.alert_title);

        } else {
            //Enviar
            publishPush(json);
        }


    }

    /**
     * Este metodo é usado para montar o objeto Push
     * que será publicado
     */
    private PushEntity montarObjPush(String pushTitle, String pushBody, String link, int type, boolean isNotificar) {
        // Coordinates and radius come from the live marker and circle, each null when none exists;
        // the radius is in meters, as drawn.
        PushEntity push = new PushEntity();
        push.setChannelId(idChannel);
        push.setPublisherUserId(idUser);
        push.setPublisherUserName(userName);

        //Tipo da Push
        push.setPushType(pushType());

        push.setHeader(pushTitle);
        push.setBody(pushBody);
        push.setLink(link);
        push.setLatitute(locationMarker == null ? null : locationMarker.getPosition().latitude);
        push.setLongitude(locationMarker == null ? null : locationMarker.getPosition().longitude);
        push.setRadius(locationCircle != null ? locationCircle.getRadius() : null);
        // The switch is inverted into notNotification, so a checked switch sends false.
        push.setNotNotification(!isNotificar);
        push.setAlertType(1);

        return push;
    }

    /**
     *  Tipo de Push
     *  0 - Somente texto
     *  2 - Texto e imagem
     */
    private int pushType(){
        // 2 whenever an image is attached, otherwise 0.
        if(encodedImage!=null){
            return 2;
        }else{
            return 0;
        }
    }

    public void publishPush(String json){

        // Shows the progress dialog, re-parses the Gson string into a JSONObject and posts it; a
        // success reply goes to onResponse and failures reported to errorListener also dismiss the
        // progress.
        try {
            if (progress != null) {
                progress.show();
            }
            JSONObject obj = new JSONObject(json);
            PushWebServiceHelper.postPublishPush(getActivity(), obj, this, errorListener, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retorna a lista de usuários escolhidos
     * @return
     */
    public ArrayList<UserItem> getListUserDestiny(){
        // Returns the live list rather than a copy, so callers see and can change the current
        // selection.
        return currentGroupOfUsers;
    }

    /**
     * Remover tag
     */
    public void removeUserDestiny(Long id, CheckboxClickListener callback){

        // Finds the last index whose id matches and removes both the list entry and the tag view
        // at that index, which relies on the two being in the same order; an unknown id changes
        // nothing, but the callback still runs.
        int position = -1;
        for (int i = 0; i < currentGroupOfUsers.size(); i++) {
            UserItem tagAtual = currentGroupOfUsers.get(i);

            if(id.longValue() == tagAtual.getId()){
                position = i;
            }
        }

        if(position>-1){
            try {
                currentGroupOfUsers.remove(position);
                mTagsContainerUsuario.removeViewAt(position);
            } catch (Exception e) {
                Log.i("ERRO", e.getMessage());
            }

            // The users section is hidden once it holds no entries.
            if(currentGroupOfUsers.size()<=0){
                mLayoutTagsUsuario.setVisibility(View.GONE);
            }
        }

        if(callback!=null) {
            callback.checkboxClick();
        }

    }

    /**
     * Adicionar a lista de Tags
     *
     */
    public void addUserDestiny(String id, String keyword, CheckboxClickListener callback){

        // Appends the user and its tag view at the same index, so the list and the container stay
        // parallel; the id string must parse as a long, and adding the same id twice adds two
        // entries.
        UserItem item = new UserItem();

        item.setFirstName(keyword);
        item.setId(Long.valueOf(id));
        item.setSelected(true);

        currentGroupOfUsers.add(item);

        View v = createTagView(mTagsContainerUsuario, id, keyword, currentGroupOfUsers, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close area's tag is the id string; removal goes through
                // SendPushActivity.removeDestiny with this fragment and that id.
                Object idObj = view.getTag();
                ((SendPushActivity)getActivity()).removeDestiny(TodosSeguidoresFragment.this, idObj.toString(), null);
            }
        });

        try {
            // If adding the view fails, the whole user selection is replaced by an empty list.
            mTagsContainerUsuario.addView(v, currentGroupOfUsers.size() - 1);
        } catch (Exception e) {
            currentGroupOfUsers = new ArrayList<>();
        }

        if(currentGroupOfUsers.size()>0){
            mLayoutTagsUsuario.setVisibility(View.VISIBLE);
        }

        // The callback is called without a null check, so callers must pass one here, unlike the
        // remove methods.
        callback.checkboxClick();

    }

    /**
     * Remover grupo
     */
    public void removeGroupDestiny(Long id, CheckboxClickListener callback){

        // Same lookup as removeUserDestiny: the last matching index is removed from both the group
        // list and the group tag container.
        int position = -1;
        for (int i = 0; i < currentGroupOfGroups.size(); i++) {
            GroupItem tagAtual = currentGroupOfGroups.get(i);

            if(id.longValue() == tagAtual.getId()){
                position = i;
            }
        }

        if(position>-1){
            try {
                currentGroupOfGroups.remove(position);
                mTagsContainerGrupo.removeViewAt(position);
            } catch (Exception e) {
            }

            // The groups section is hidden once it holds no entries.
            if(currentGroupOfGroups.size()<=0){
                mLayoutTagsGrupo.setVisibility(View.GONE);
            }
        }

        if(callback!=null) {
            callback.checkboxClick();
        }

    }

    /**
     * Adicionar grupo a lista de Tags
     *
     */
    public void addGroupDestiny(String id, String keyword, CheckboxClickListener callback){

        // Appends the group and its tag view at the same index, keeping list and container
        // parallel; the id string must parse as a long.
        GroupItem item = new GroupItem();

        item.setName(keyword);
        item.setId(Long.valueOf(id));
        item.setSelected(true);

        currentGroupOfGroups.add(item);

        View v = createTagView(mTagsContainerGrupo, id, keyword, currentGroupOfGroups, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object idObj = view.getTag();
                ((SendPushActivity)getActivity()).removeDestiny(TodosSeguidoresFragment.this, "g"+idObj.toString(), null);
            }
        });

        try {
            mTagsContainerGrupo.addView(v, currentGroupOfGroups.size() - 1);
        } catch (Exception e) {
            // If adding the view fails, the whole group selection is replaced by an empty list.
            currentGroupOfGroups = new ArrayList<>();
        }

        if(currentGroupOfGroups.size()>0){
            mLayoutTagsGrupo.setVisibility(View.VISIBLE);
        }

        callback.checkboxClick();

    }

    /**
     * Inflates one removable chip whose label is capped at the screen width minus 36 dp; while the
     * container is enabled, a tap on the close area removes its tag object from the given list and
     * then calls the listener.
     */
    private View createTagView(final ViewGroup viewGroup, Object tag, final String tagName, final List<?> elements, final View.OnClickListener listener) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.v2_item_occupation_area, viewGroup,
                false);
        TextView txtTagName = (TextView) view.findViewById(R.id.tag_text);
        txtTagName.setText(tagName);
        // With a 1080 px wide screen at density 3, the cap is 1080 minus 108, which is 972 px.
        txtTagName.setMaxWidth(mScreenWidth - dpToPx(36));

        view.findViewById(R.id.close_area).setTag(tag);
        view.findViewById(R.id.close_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewGroup.isEnabled()) {
                    Object tag = v.getTag();
                    elements.remove(tag);
                    listener.onClick(v);
                }
            }
        });

        view.findViewById(R.id.edit_tag_area_click).setClickable(false);

        return view;
    }

    /**
     * Rounds to the nearest pixel, so 36 dp at density 2.625 is 94.5 and becomes 95.
     */
    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Compresses at JPEG quality 100, then Base64 with DEFAULT flags, which wraps the output into
     * lines.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG,100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @SuppressWarnings("unused")
    private String encodeImage(String path) {
        File imagefile = new File(path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagefile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bm = BitmapFactory.decodeStream(fis);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG,100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Dismisses the progress dialog and shows a generic error alert when the request reports a
     * failure through this listener.
     */
    AuthErrorListener errorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            if (progress != null) {
                progress.dismiss();
            }
            raiseError(R.string.error_occurred);
        }
    };


    /**
     * HTTP Response
     * if AUTHORIZATION FAILS the ErrorListener is triggered
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    /**
     * HTTP Response
     * if REQUEST WAS SUCCESSFUL
     */
    @Override
    public void onResponse(JSONObject response) {

        // Skipped entirely once the fragment has no activity; any exception while reading the
        // response is printed.
        try {

            if (getActivity() != null) {
                if (progress != null) {
                    progress.dismiss();
                }


                String show= "";

                // Status OK: a scheduled push reports its picked date and time, otherwise the
                // sentTo count; a count of zero or less leaves the message empty.
                if(response.get("status").equals("OK")){

                    if(isSchedule){

                        String days = date.getDay()+"";
                        String monts = date.getMonth()+"";
                        String minutes = date.getMinute()+"";

                        // Day, month and minute are padded to two digits but the hour is not, so
                        // day 5, month 3 at 9:07 shows as 05/03, the year, then 9:07.
                        if(date.getDay()<10){
                            days = "0"+date.getDay();
                        }
                        if(date.getMonth()<10){
                            monts = "0"+date.getMonth();
                        }
                        if(date.getMinute()<10){
                            if(date.getMinute()==0 || date.getMinute()<10){
                                minutes = "0"+date.getMinute();
                            }else{
                                minutes = date.getMinute()+"";
                            }
                        }

                        show = getActivity().getString(R.string.sent_message_schedule) + " " + days + "/" + monts + "/" + date.getYear() + ", " + date.getHour() + ":" + minutes;
                    }else{

                        int sentTo = response.getInt("sentTo");

                        if(sentTo>1){
                            show = getActivity().getString(R.string.sent_message) + " " + sentTo + " " + getActivity().getString(R.string.people);
                        }else if(sentTo==1){
                            show = getActivity().getString(R.string.sent_message) + " " + sentTo + " " + getActivity().getString(R.string.person);
                        }

                    }

                    // Confirming the success alert drops the marker and circle references and
                    // closes the activity.
                    showInfo("", show, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationMarker = null;
                            locationCircle = null;
                            getActivity().finish();

                        }
                    });


                }else if(response.get("status").equals("INVALID_DELIVER_DATE")){

                    // A rejected deliver date only shows a message, so the form stays open for
                    // another try.
                    show = getActivity().getString(R.string.push_send_with_schedule_fail);
                    showInfo("", show);

                }else{
                    // Any other status is reported as nobody in the area when a location was set,
                    // otherwise as a generic send failure.
                    if (this.hasGeolocation){
                        show = getActivity().getString(R.string.error_send_nobody_in_the_area);
                        showInfo("", show);
                    } else {
                        show = getActivity().getString(R.string.error_send_schedule_fail);
                        showInfo("", show);
                    }

                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * GET USER FROM LOCAL DB & CHANNEL ID FROM ARGUMENTS
     */
    public void getExtras(){

        // get user data from local db
        UserEntity user = UserDbHelper.getUser();

        // Without a logged-in user, idUser and userName keep their defaults.
        if(user !=null && user.isLoggedIn()) {

            idUser = user.getId();
            userName = user.getUserName();

        }

        Bundle bundle = getArguments();

        // Bundle.getInt returns 0 when the "channelid" key is absent.
        this.idChannel = bundle.getInt("channelid");

    }

    public void setChannelId(int channelId){
        // Replaces the channel read from the arguments; a later getExtras call, as made in
        // onCreateView, overwrites it again.
        this.idChannel = channelId;
    }


    public void showInfo(String title, String msg){

        // Shows an info alert with no button listener.
        showInfo(title, msg, null);

    }

    public void showInfo(String title, String msg, DialogInterface.OnClickListener listener ){

        // The false passed last is handed to MyPushAlertDialog.showInfo with the title and
        // message.
        new MyPushAlertDialog(getActivity(), listener ,null).showInfo(title, msg, false);

    }

    public void raiseError(int message){
        // Shows the string resource as an error alert with no listeners attached.
        MyPushAlertDialog alert = new MyPushAlertDialog(getActivity(), null, null);
        alert.showError(message);
    }

    public float getAccuracy() {
        // In meters; setMarker reads this for the circle radius.
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
