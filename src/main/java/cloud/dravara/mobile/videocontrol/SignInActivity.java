/*
 * Signs a user in: the form is prefilled from saved AuthData, and submitting saves the login (the
 * password only when stay signed in is checked), then asks the server for the user id using the
 * login and an MD5 hash of the password. The reply holds one id or two comma-separated ids; the id
 * is saved with the credentials and CamerasListActivity opens with user_id and sub_user, which is
 * -1 without a second id.
 */
package cloud.dravara.mobile.videocontrol;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.utils.helpers.Crypto;
import cloud.dravara.mobile.videocontrol.utils.helpers.InternetConnectivity;
import cloud.dravara.mobile.videocontrol.utils.pref.AuthData;
import cloud.dravara.mobile.videocontrol.utils.pref.PreferencesController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends AppCompatActivity {
    private EditText loginField;
    private EditText passwordField;
    private CheckBox stayAlive;

    /**
     * First child of the content view, used as the anchor for the no-connection Snackbar.
     */
    ViewGroup viewGroup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        AuthData authData = PreferencesController.getInstance(this).loadAuth();
        Toolbar toolbar = (Toolbar) findViewById(R.id.signin_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loginField = (EditText)findViewById(R.id.signin_login_field);
        passwordField = (EditText)findViewById(R.id.signin_password_field);
        stayAlive = (CheckBox)findViewById(R.id.signin_stay_alive);
        Button signin = (Button)findViewById(R.id.signin_signin);
        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit(view);
            }
        });
        TextView forgot = (TextView)findViewById(R.id.signin_forgot);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = getResources().getString(R.string.forgot_password_link);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // Opens the link from string resources in whichever app handles the view intent.
                startActivityForResult(intent, 1);
            }
        });
        // Without saved data the fields stay empty; a saved password is null unless stay signed in
        // was checked.
        if(authData != null) {
            loginField.setText(authData.getLogin());
            passwordField.setText(authData.getPass());
            stayAlive.setChecked(authData.isAlive());
        }
    }

    /**
     * Check is sub-user
     * @param response - string like "0,1"
     * @return boolean
     */
    private boolean isSubUser(String response) {
        // Trailing empty strings are dropped by split, so "5" and "5," both give one element and
        // count as a main user, while "5,7" gives two.
        String ids[] = response.split(",");
        return ids.length > 1;
    }

    private void submit(View view) {
        String login = loginField.getText().toString();
        String password = passwordField.getText().toString();
        // Credentials are saved before any check, so even an empty form overwrites the stored
        // data.
        if (stayAlive.isChecked()) {
            PreferencesController.getInstance(this).saveAuthData(new AuthData(login, password, true));
        } else {
            // Unless the user stays signed in, only the login is remembered.
            PreferencesController.getInstance(this).saveAuthData(new AuthData(login, null, false));
        }
        // With an empty login or password no request is sent and no message is shown.
        if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
            BasicAPI api = new IPEYEBasicService().createService(BasicAPI.class, true, true);
            Call<String> requestUserId = api.getUserId(login, Crypto.md5(password));
            requestUserId.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // An unsuccessful HTTP status is ignored; an empty body means the login was
                    // rejected.
                    if (response.isSuccessful()) {
                        String res = response.body();
                        if (!TextUtils.isEmpty(res)) {
                            Integer id;
                            Integer sub_id = -1;

                            // For "5,7" id is 5 and sub_id 7; for "5" sub_id stays -1. A
                            // non-numeric part makes parseInt throw.
                            if(isSubUser(res)) {
                                String ids[] = res.split(",");
                                id = Integer.parseInt(ids[0]);
                                sub_id = Integer.parseInt(ids[1]);
                            } else {
                                id = Integer.parseInt(res);
                            }

                            // Saved a second time, now with the user id; the checkbox is read
                            // again when the reply arrives.
                            PreferencesController.getInstance(getApplicationContext()).saveAuthData(new AuthData(login, stayAlive.isChecked() ? password : null, stayAlive.isChecked(), id));
                            startCamerasActivity(id, sub_id);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.incorrect_login_password), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    InternetConnectivity internetConnectivity = new InternetConnectivity(getApplicationContext());
                    // The Snackbar appears only when the device is offline; other failures stay
                    // silent.
                    if(!internetConnectivity.isConnected()) {
                        Snackbar snackbar = Snackbar.make(viewGroup, R.string.string_no_internet_connect, Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.show();
                    }
                }
            });
        }
    }

    private void startCamerasActivity(Integer user_id, Integer sub_user) {
        Intent intent = new Intent(this, CamerasListActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("sub_user", sub_user);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The toolbar Up arrow goes through the same back path.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
