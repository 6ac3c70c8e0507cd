/*
 * onCreate first checks the stored user. A logged-in user is sent to the main tabbed screen and
 * this activity finishes, so the launcher leaves the back stack. Otherwise it shows at most one
 * notice chosen from the intent extras, inflates the splash layout and wires the login and
 * register buttons. It then fills the Pager with one page per title and content pair, with the
 * PageIndicator attached first so that it counts the pages.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.splash.PageIndicator;
import br.com.lanbevio.mypush.splash.Pager;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.v2.main.view.MyPushMainTabbedActivity;

/**
 * The launcher. A logged-in user goes on to the main screen; anyone else sees the presentation
 * pages with the entries to log in and to register. A logout or an expired session that opens this
 * screen says so, and so does the older phone check that ends here (extra "message" 2).
 */
public class MainActivity extends AppCompatActivity {

    public static final String EXTRA_INTENT_FROM_MANUAL_LOGOUT = "EXTRA_INTENT_FROM_MANUAL_LOGOUT";
    public static final String EXTRA_INTENT_FROM_EXPIRED_TOKEN_LOGOUT = "EXTRA_INTENT_FROM_EXPIRED_TOKEN_LOGOUT";

    /**
     * Parallel arrays: entry i of each makes page i, so both need the same length, and the loop
     * runs over PAGE_TITLES.
     */
    private static final int[] PAGE_TITLES = {R.string.splash_title1, R.string.splash_title2,
            R.string.splash_title3, R.string.splash_title4, R.string.splash_title5};
    private static final int[] PAGE_CONTENTS = {R.string.splash_content1, R.string.splash_content2,
            R.string.splash_content3, R.string.splash_content4, R.string.splash_content5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any layout, so a logged-in user never sees the splash screen.
        UserEntity user = UserDbHelper.getUser();
        if (user != null && user.isLoggedIn()) {
            startActivity(MyPushMainTabbedActivity.getActivityIntentNewTask(this));
            finish();
            // The return keeps the rest of onCreate from running on an activity that is already
            // finishing.
            return;
        }

        // The extras are checked in order, so only the first match shows a notice: a manual logout
        // toast, then a longer toast for an expired session, then the dialog for message 2.
        if (getIntent().getBooleanExtra(EXTRA_INTENT_FROM_MANUAL_LOGOUT, false)) {
            Toast.makeText(this, R.string.confirm_logout, Toast.LENGTH_SHORT).show();
        } else if (getIntent().getBooleanExtra(EXTRA_INTENT_FROM_EXPIRED_TOKEN_LOGOUT, false)) {
            Toast.makeText(this, R.string.unauthorized, Toast.LENGTH_LONG).show();
        } else if (getIntent().getIntExtra("message", 0) == 2) {
            CustomAlertDialog.build(this, R.string.success, R.string.code_check_message, true).show();
        }

        setContentView(R.layout.activity_splash);

        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LoginActivity.getActivityIntent(MainActivity.this));
            }
        });
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity.getActivityIntent(MainActivity.this));
            }
        });

        // The indicator is attached before the pages are added, so each addPage reaches it through
        // onPageCountChange and it resizes.
        Pager pager = (Pager) findViewById(R.id.scrollView);
        ((PageIndicator) findViewById(R.id.indicator)).setPager(pager);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < PAGE_TITLES.length; i++) {
            // The page is inflated with the pager as parent only for its layout parameters and is
            // not attached here. addPage then puts it in the pager's container at the pager's
            // width.
            View page = inflater.inflate(R.layout.page, pager, false);
            ((TextView) page.findViewById(R.id.title)).setText(PAGE_TITLES[i]);
            ((TextView) page.findViewById(R.id.description)).setText(PAGE_CONTENTS[i]);
            pager.addPage(page);
        }
    }
}
