/*
 * Shows the settings screen as a list. onCreate inflates the layout, creates a
 * ConfigurationActivityController and then calls initView, which sets up the toolbar and fills the
 * list. The controller supplies both the list adapter and the row click handler, so it must exist
 * before initView runs. The toolbar's up arrow closes the screen through onOptionsItemSelected.
 */
package br.com.lanbevio.mypush.configuration;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

public class ConfigurationActivity extends ActionBarActivity
{
	//members
	private CheckBox shareLocationBox;
	private CheckBox allowPushBox;
	private TextView shareLocationText;
	private TextView allowPushText;
	private TextView exitText;
	private TextView aboutText;
	private Toolbar toolbar;
	ConfigurationActivityController mController;
	
	//Activity Methods
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_configuration);
		// The controller has to be built before initView, because initView asks it for the
		// adapter. Its constructor reads string resources through this activity, so it also has to
		// come after setContentView and super.onCreate.
		mController = new ConfigurationActivityController(ConfigurationActivity.this);
		this.initView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.configuration_menu, _menu);
		return true;
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem _item) 
	 {
        switch (_item.getItemId()) 
        {
        	// The up arrow enabled in initView arrives as android.R.id.home. finish returns to the
        	// previous screen, and the call still falls through to super below.
        	case android.R.id.home:
        	{
        		finish();
        		break;
        	}
        }
        return super.onOptionsItemSelected(_item);   
	 }
	
	public void initView()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The layout may have no toolbar. In that case the title and the up arrow are skipped, and
		// so the home case above never fires.
		if(toolbar != null)
		{
			String activityName = getString(R.string.title_configuration);
			toolbar.setTitle(activityName);
			setSupportActionBar(toolbar);
			// getSupportActionBar is non-null here, because setSupportActionBar has just installed
			// the toolbar.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		ListView lv = (ListView) findViewById(R.id.list_configuration);
		lv.setAdapter(mController.getConfigurationAdapter());
		// Row taps go to the controller's onItemClick. Checkbox toggles reach its onCheckedChanged
		// through listeners that the adapter attaches to each row.
		lv.setOnItemClickListener(mController);
	}
	
	//Get Set
	public CheckBox getAllowPushBox() {
	
		return allowPushBox;
	}
	
	public void setAllowPushBox(CheckBox allowPushBox) {
	
		this.allowPushBox = allowPushBox;
	}
	
	public CheckBox getShareLocationBox() {
	
		return shareLocationBox;
	}
	
	public void setShareLocationBox(CheckBox shareLocationBox) {
	
		this.shareLocationBox = shareLocationBox;
	}
	
	public TextView getShareLocationText() {
	
		return shareLocationText;
	}
	
	public void setShareLocationText(TextView shareLocationText) {
	
		this.shareLocationText = shareLocationText;
	}
	
	public TextView getAllowPushText() {
	
		return allowPushText;
	}
	
	public void setAllowPushText(TextView allowPushText) {
	
		this.allowPushText = allowPushText;
	}
	
	public TextView getExitText() 
	{
	
		return exitText;
	}
	
	public void setExitText(TextView exitText) 
	{
	
		this.exitText = exitText;
	}

	public TextView getAboutText() {
	
		return aboutText;
	}

	public void setAboutText(TextView aboutText) {
	
		this.aboutText = aboutText;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}
	
}
