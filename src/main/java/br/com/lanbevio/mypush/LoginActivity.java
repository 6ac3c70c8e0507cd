/*
 * Splash and login entry screen. It shows a status message chosen by the "message" extra,
 * registers for push, and skips straight to MyPushMainActivity when the stored user is logged in.
 * Otherwise it shows sign-in and sign-up buttons and builds a five-page pager that advances by
 * itself. The background is a static image on small screens and a looping video on larger ones.
 * The timer chain and the destroyed flag work together: every tick reschedules itself until
 * onDestroy sets the flag.
 */
package br.com.lanbevio.mypush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import br.com.lanbevio.mypush.account.DoLoginActivity;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.execution.pushnotification.GCMRegister;
import br.com.lanbevio.mypush.profile.view.StepRegisterActivity;
import br.com.lanbevio.mypush.splash.PageIndicator;
import br.com.lanbevio.mypush.splash.Pager;
import br.com.lanbevio.mypush.util.CustomAlertDialog;

import com.dorrotro.android.data.Application;

public class LoginActivity extends Activity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private Pager scroller;
    private PageIndicator indicator;
    /**
     * Delay in milliseconds before each automatic page change, used in order and then repeated.
     */
    private int[] timers = new int[] {8500, 7000, 5750, 4850, 5800};
    int currentPos = 0;
    /**
     * Set in onDestroy so that a delayed tick already queued stops the chain instead of touching
     * the pager.
     */
    private boolean destroyed = false;

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		// Missing extras count as 0, which shows nothing. Value 1 shows a logout toast, and 2 and
		// 3 show success dialogs with different messages.
		int message = 0;
		if (extras != null) {
			message = extras.getInt("message");
		}
		switch(message){
			case 1:
				Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.confirm_logout), Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 2:
				CustomAlertDialog.build(this, R.string.success, R.string.code_check_message, true).show();

                break;
            case 3:
                CustomAlertDialog.build(this, R.string.success, R.string.invalid_user, true).show();
                break;
			default:
				break;
		}

		// Runs on every creation, before the login check, so both paths register.
		GCMRegister.register(this);

		UserEntity user = UserDbHelper.getUser();
		if(( user != null ) && ( user.isLoggedIn() )){
			
			Intent intent = new Intent(this, MyPushMainActivity.class);					
			startActivity(intent);
			finish();

		}else{			
			setContentView(R.layout.activity_splash);	



			Button signIn = (Button) findViewById(R.id.button1);
			signIn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), DoLoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			Button signUp = (Button) findViewById(R.id.button2);
			signUp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), StepRegisterActivity.class);
					startActivity(intent);
					finish();
				}
			});

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			
			// A screen narrower than 404 or shorter than 718 pixels gets the static stretched
			// image instead of the video.
			if(width < 404 || height < 718){
				ImageView imageView = (ImageView) findViewById(R.id.imageBLur);
				imageView.setImageResource(R.drawable.bg_login);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}else{
				setupVideo();
			}
			
			scroller = (Pager) findViewById(R.id.scrollView); 
	        indicator = (PageIndicator) findViewById(R.id.indicator);
	        indicator.setPager(scroller);

	        final LayoutInflater layoutInflater = (LayoutInflater) this
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        
	    	View view = layoutInflater.inflate(R.layout.page, null);
	    	((TextView)view.findViewById(R.id.title)).setText(getString(R.string.splash_title1));
	    	((TextView)view.findViewById(R.id.description)).setText(getString(R.string.splash_content1));
	    	scroller.addPage(view);
	    	
	    	view = layoutInflater.inflate(R.layout.page, null);
	    	((TextView)view.findViewById(R.id.title)).setText(getString(R.string.splash_title2));
	    	((TextView)view.findViewById(R.id.description)).setText(getString(R.string.splash_content2));
	    	scroller.addPage(view);
	    	
	    	view = layoutInflater.inflate(R.layout.page, null);
	    	((TextView)view.findViewById(R.id.title)).setText(getString(R.string.splash_title3));
	    	((TextView)view.findViewById(R.id.description)).setText(getString(R.string.splash_content3));
	    	scroller.addPage(view);
	    	
	    	view = layoutInflater.inflate(R.layout.page, null);
	    	((TextView)view.findViewById(R.id.title)).setText(getString(R.string.splash_title4));
	    	((TextView)view.findViewById(R.id.description)).setText(getString(R.string.splash_content4));
	    	scroller.addPage(view);
	    	
	    	view = layoutInflater.inflate(R.layout.page, null);
	    	((TextView)view.findViewById(R.id.title)).setText(getString(R.string.splash_title5));
	    	((TextView)view.findViewById(R.id.description)).setText(getString(R.string.splash_content5));
	    	scroller.addPage(view);

            // Started only on the splash path; the logged-in path finishes before it.
            setupTransitionTimer();
		}		
	}

    /**
     * Each call schedules one tick with timers[currentPos] and then advances the index. After the
     * fifth delay (5800) the index is reset to 0, so the order goes 8500, 7000, 5750, 4850, 5800,
     * 8500 and so on. Each tick changes the page and schedules the next one.
     */
    public void setupTransitionTimer() {
        if (currentPos >= timers.length) {
            currentPos = 0;
        }

        Application.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }

                scroller.changePage(scroller.getScrollX());

                setupTransitionTimer();
            }
        }, timers[currentPos++]);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		
		// Repeats the screen-size choice each time the activity comes to the foreground, so the
		// video is set up again after returning.
		if(width < 404 || height < 718){
			ImageView imageView = (ImageView) findViewById(R.id.imageBLur);
			imageView.setImageResource(R.drawable.bg_login);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
		}else{
			setupVideo();
		}
	}

	@Override
	protected void onDestroy() {
		// Set before the superclass call so that any later tick sees it and stops.
		destroyed = true;
		super.onDestroy();
	}

	@Override	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returns false, so the error is not marked as handled here.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}
		
	public void setupVideo() {
		VideoView vSurface = (VideoView)findViewById(R.id.surface);
        vSurface.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/2131230723"));        
        vSurface.setVisibility(View.VISIBLE);
        vSurface.setOnPreparedListener(this);
        vSurface.setDrawingCacheEnabled(true);
        vSurface.setOnErrorListener(this);
        vSurface.start();
        
        // Replaces the listener set a few lines above, so once the video is prepared it loops.
        vSurface.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {                        
                mp.setLooping(true);
            }
        });		
	}
	
}
