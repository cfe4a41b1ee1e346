/*
 * Runs the passenger sign-in screen, where a user signs in with email and password, a Facebook
 * account or a Google account. Each path builds a form map with device details and the Firebase
 * token, and the inner Login class posts it to one of three server paths. Login.getResult reads
 * the reply's return_arr and uses its success, status and active fields to save session values and
 * open the verification, payment or map screen. Fields such as _context, device_id and pDialog are
 * set in onCreate and Initialize and are shared by all the handlers. Google sign-in runs through
 * mGoogleApiClient, and a silent sign-in is tried on each onStart; fetch keeps polling until a
 * Firebase token exists.
 */
package com.brararel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.lib.colordialog.PromptDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brararel.Pick_meup_Passenger;
import com.brararel.R;
import com.brararel.constant.Log;
import com.brararel.constant.SessionManager;
import com.brararel.constant.ToastAnim;
import com.brararel.constant.UrlUtility;
import com.brararel.constant.Util;
import com.brararel.constant.oToast;
import com.brararel.libraryclass.FontChanger;
import com.brararel.libraryclass.Result;
import com.brararel.libraryclass.VolleyResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in onCreate registers this
 * activity as the listener for failures of mGoogleApiClient.
 */
public class LoginActivity extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
   /**
    * Success flag from the latest login reply; only the value "1" leads to the status branches in
    * getResult.
    */
   private String _success;
   LoginButton mLoginButton;
   private AlertDialog mAlertDialog;
   /**
    * Progress dialog built once in onCreate; each Login request shows it, and the reply handling
    * dismisses it.
    */
   private Dialog pDialog;
   private CallbackManager callbackManager;
   private Context _context;
   private EditText Pwd_EdtTxt, Email_EdtTxt;
   private TextView ForgetPwd_txt, SignIn_Btn, SignIn_Txt, mRegisterTxt;
   /**
    * Firebase token sent as android_device_id. It is refreshed in Initialize, onResume and the
    * sign-in handler, and it can still be null until the token is issued.
    */
   private String device_id = "";
   /**
    * Request code that links the Google sign-in intent started in signIn to its result in
    * onActivityResult.
    */
   private static final int RC_SIGN_IN = 9001;
   private GoogleApiClient mGoogleApiClient;
   /**
    * Created lazily by showProgressDialog and used only while the silent Google sign-in is
    * pending; server requests use pDialog instead.
    */
   private ProgressDialog mProgressDialog;
   private TextView mStatusTextView;

   /**
    * Order matters here: Initialize must set _context and the view fields before the dialog, the
    * session prefill and the listeners use them.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
//		 init facebook
      FacebookSdk.sdkInitialize(this);
      // callbackManager must exist before any result reaches onActivityResult, because that method
      // forwards every result to it.
      callbackManager = CallbackManager.Factory.create();
      setContentView(R.layout.login_activity);

      Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
      mLoginButton = (LoginButton) findViewById(R.id.login_button);
      mToolbar.setVisibility(View.GONE);

      // Font replacement and the analytics call are best effort; any exception is swallowed so
      // that the screen still loads.
      try {
         View main_view = findViewById(R.id.root_login);
         FontChanger fontChanger = new FontChanger(getApplicationContext().getAssets(), "segoeuil.ttf");
         fontChanger.replaceFonts((ViewGroup) main_view);
         Pick_meup_Passenger.SendScreenNameGoogleAnalytics(this, getLocalClassName());
      } catch (Exception e) {

      }
      // Sets _context, device_id and the view references that the code below depends on.
      Initialize();

      TextView title = (TextView) findViewById(R.id.TitleTxt);
      title.setText("Login");


      // This single dialog is reused by every Login request.
      View view = View.inflate(_context, R.layout.progress_bar, null);
      pDialog = new Dialog(_context, R.style.NewDialog);
      pDialog.setContentView(view);
      // Asks for an ID token and the email address so that handleSignInResult can pass both to
      // mGoogleLogin.
      GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
              .requestEmail()
              .build();

      // Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
      mGoogleApiClient = new GoogleApiClient.Builder(this)
              .enableAutoManage(this, this)
              .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
              .build();

      // A field is prefilled only when its stored value is non-empty.
      final String username = SessionManager.getSession(Util.session_USEREMAIL, _context);
      final String password = SessionManager.getSession(Util.session_USERPASSWORD, _context);

      if (username.length() != 0) {
         Email_EdtTxt.setText(username);
      }
      if (password.length() != 0) {
         Pwd_EdtTxt.setText(password);
      }
      mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            LoginActivity.this.finish();
         }
      });

      SignIn_Btn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Checks run in order and stop at the first failure: empty email, malformed email,
            // empty password, then fewer than 6 characters. For example, a 5-character password
            // gets the minimum-length toast. The email is saved to the session before any check,
            // so even a rejected entry is kept.
            final String Email = Email_EdtTxt.getText().toString().trim();
            final String password = Pwd_EdtTxt.getText().toString().trim();
            SessionManager.saveSession(Util.session_USEREMAIL, Email, _context);
            if (Email.length() == 0) {
               oToast.bottomToast(LoginActivity.this, "Enter your Email Address");
            } else if (!Util.MailValidation(Email)) {
               oToast.bottomToast(LoginActivity.this, " Invalid Email Address");
            } else if (password.length() == 0) {
               oToast.bottomToast(LoginActivity.this, "Enter your password");
            } else if (password.length() < 6) {
               oToast.bottomToast(LoginActivity.this, "Password should be minimum 6 character ");
            } else {
               // Each device detail starts as an empty string, so a failed lookup still leaves its
               // key in device_data with an empty value.
               String _appVrsnCd, _Dvce_Os_Vrsn, _Dvce_Nme;
               _Dvce_Os_Vrsn = "";
               _appVrsnCd = "";
               _Dvce_Nme = "";

               try {
                  _Dvce_Os_Vrsn = android.os.Build.VERSION.RELEASE;
               } catch (Exception e) {
               }
               try {
                  _appVrsnCd = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
               } catch (PackageManager.NameNotFoundException e1) {
                  e1.printStackTrace();
               }
               // The token is read in both the try and the catch, so a failure in getDeviceName
               // still refreshes device_id.
               try {
                  _Dvce_Nme = getDeviceName();
                  device_id = FirebaseInstanceId.getInstance().getToken();
               } catch (Exception e) {
                  device_id = FirebaseInstanceId.getInstance().getToken();
               }
               JSONObject device_data = new JSONObject();
               try {
                  device_data.put("os", "Android " + _Dvce_Os_Vrsn);
                  device_data.put("device_type", isTablet(getApplicationContext()));
                  device_data.put("device", _Dvce_Nme);
                  device_data.put("app_version", _appVrsnCd);
               } catch (JSONException e) {
                  e.printStackTrace();
               }
               // Form body for users/login.json. Util.type[1] is sent as type, and device_data is
               // sent as a JSON string inside the form map.
               Map<String, String> _Mmap = new HashMap<String, String>();
               SessionManager.saveSession("email_id", Email, LoginActivity.this);
               _Mmap.put("email", Email);
               _Mmap.put("password", password);
               _Mmap.put("type", Util.type[1]);
               _Mmap.put("android_version", android.os.Build.VERSION.RELEASE);
               _Mmap.put("android_device_id", device_id);
               Log.e(">>device_id", "" + device_id);
               Log.e(">>Build.VERSION.RELEASE", "" + android.os.Build.VERSION.RELEASE);
               Log.e(">>", "__params params__" + device_data.toString());
               _Mmap.put("device_data", device_data.toString());
               Log.e(">>device_id", "" + device_id);
               Log.e(">>Build.VERSION.RELEASE", "" + android.os.Build.VERSION.RELEASE);


               // The request starts only when a connection is reported; otherwise a centred toast
               // shows Util.MSG_NONET.
               if (Util.isConnectingToInternet(LoginActivity.this)) {
                  new Login("users/login.json", _Mmap);
               } else {
                  oToast.CenterToast(_context, "" + Util.MSG_NONET);
               }
            }
         }
      });

      ForgetPwd_txt.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {

            // Passes type forgot_pwd as an extra to ChangeMob_num_Forgot_pwd.
            Intent i = new Intent(LoginActivity.this, ChangeMob_num_Forgot_pwd.class);
            i.putExtra("type", "forgot_pwd");
            startActivity(i);
            overridePendingTransition(R.drawable.fade_in,
                    R.drawable.fade_out);
         }
      });


      mRegisterTxt.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            Intent mIntent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(mIntent);

         }
      });


      // Starts the Google sign-in intent; the chosen account comes back through onActivityResult.
      findViewById(R.id.mGoogleLayout).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            signIn();

         }
      });

      findViewById(R.id.mFacebookLayout).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Triggers the Facebook LoginButton and then registers the callback on every tap. Only
            // onSuccess acts: it hands the access token string to RequestData, while cancel and
            // error are ignored.
            mLoginButton.performClick();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
               @Override
               public void onSuccess(LoginResult loginResult) {
                  RequestData(loginResult.getAccessToken().getToken());
                  System.out.println("*******UOY**********");

               }

               @Override
               public void onCancel() {
               }

               @Override
               public void onError(FacebookException exception) {
               }
            });
         }
      });

      // Computes a SHA digest of each signing certificate of the package and logs it
      // Base64-encoded. A missing package or algorithm is only printed.
      try {
         PackageInfo info = getPackageManager().getPackageInfo(
                 "com.brararel",
                 PackageManager.GET_SIGNATURES);
         for (Signature signature : info.signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            Log.e("KeyHash:**************", Base64.encodeToString(md.digest(), Base64.DEFAULT));
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }

      // A notify_type extra equal to notify opens the account-status dialog with the message
      // extra. When the extra is absent, the equals call on null throws, and the empty catch
      // swallows it.
      try {
         if (getIntent().getStringExtra("notify_type").equals("notify")) {
            show_Dialog(getIntent().getStringExtra("message"));
         }
      } catch (Exception exe) {
      }
      try {


         // A signed-in user (as the start screen tells one) goes on to the map; no password is kept.
         if (SessionManager.getSession(Util.session_USERID, _context).length() != 0
                 && SessionManager.getSession(Util.session_USER_NAME, _context).length() != 0) {
            // The map screen opens only when both the stored user id and the stored user name are
            // non-empty. This activity is not finished, so it stays on the back stack under the
            // map.
            startActivity(new Intent(LoginActivity.this, Source_MapActivity.class));
         }
      } catch (Exception e) {
         Log.e(">>Exception", ">>" + e);
      }
      // Starts the token polling loop.
      fetch();

   }

   /**
    * Requests the Facebook profile for the current access token, builds the fb_callback form from
    * it and posts it through Login; the token argument is sent as access_token. When offline,
    * nothing is requested and no toast is shown.
    */
   public void RequestData(String token) {
      if (Util.isConnectingToInternet(LoginActivity.this)) {
         GraphRequest request = GraphRequest.newMeRequest(
                 AccessToken.getCurrentAccessToken(),
                 new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                       // Reads the raw JSON of the response. If it is null, no request is sent,
                       // but the Facebook session is still logged out below.
                       JSONObject json = response.getJSONObject();
                       Log.e("**********", "EMAIL=++>" + json);
                       try {
                          if (json != null) {
                             String _appVrsnCd, _Dvce_Os_Vrsn, _Dvce_Nme;
                             _Dvce_Os_Vrsn = "";
                             _appVrsnCd = "";
                             _Dvce_Nme = "";

                             try {
                                _Dvce_Os_Vrsn = android.os.Build.VERSION.RELEASE;
                             } catch (Exception e) {
                             }
                             try {
                                _appVrsnCd = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
                             } catch (PackageManager.NameNotFoundException e1) {
                                e1.printStackTrace();
                             }
                             try {
                                _Dvce_Nme = getDeviceName();
                             } catch (Exception e) {
                             }
                             JSONObject device_data = new JSONObject();
                             try {
                                device_data.put("os", "Android " + _Dvce_Os_Vrsn);
                                device_data.put("device_type", isTablet(getApplicationContext()));
                                device_data.put("device", _Dvce_Nme);
                                device_data.put("app_version", _appVrsnCd);
                             } catch (JSONException e) {
                                e.printStackTrace();
                             }

                             Map<String, String> _Mmap = new HashMap<String, String>();
                             // Optional profile fields fall back to empty strings. The id field is
                             // read with getString, so a reply without it throws into the catch,
                             // which also logs out.
                             if (json.has("email")) {
                                SessionManager.saveSession("email_id", json.getString("email"), LoginActivity.this);
                                _Mmap.put("email", json.getString("email"));
                             } else {
                                _Mmap.put("email", "");
                             }

                             _Mmap.put("type", Util.type[1]);
                             _Mmap.put("android_version", android.os.Build.VERSION.RELEASE);
                             _Mmap.put("android_device_id", device_id);
                             _Mmap.put("device_data", device_data.toString());
                             _Mmap.put("uid", json.getString("id"));
                             _Mmap.put("first_name", json.has("first_name") ? json.getString("first_name") : "");
                             _Mmap.put("middle_name", json.has("middle_name") ? json.getString("middle_name") : "");
                             _Mmap.put("last_name", json.has("last_name") ? json.getString("last_name") : "");
                             _Mmap.put("link", json.has("link") ? json.getString("link") : "");
                             _Mmap.put("access_token", token);
                             Log.e("**********", "===========>FACEBOOK PARAMS==>" + _Mmap.keySet());
                             if (Util.isConnectingToInternet(LoginActivity.this)) {
                                new Login("users/fb_callback.json", _Mmap);
                             } else {
                                oToast.CenterToast(_context, "" + Util.MSG_NONET);
                             }
                          }
                          // The Facebook session is ended on both the normal path and the failing
                          // path.
                          LoginManager.getInstance().logOut();
                       } catch (Exception e) {
                          LoginManager.getInstance().logOut();
                          e.printStackTrace();
                       }
                    }
                 });

         Bundle parameters = new Bundle();
         // Asks the Graph API for these profile fields only.
         parameters.putString("fields", "first_name,middle_name,last_name,email,picture,link");
         request.setParameters(parameters);
         request.executeAsync();
      }
   }

   /**
    * Builds the google_callback form from the account values and posts it. Each value is joined
    * with an empty string, so a null value becomes the text "null" instead of failing, and the
    * link is built from the account id. The Google session is signed out before the request, and
    * the keyboard is hidden on every path.
    */
   public void mGoogleLogin(String id, String idToken, String givenName, String email) {
      if (Util.isConnectingToInternet(LoginActivity.this)) {
         String _appVrsnCd = "", _Dvce_Os_Vrsn = "", _Dvce_Nme = "";
         try {
            _Dvce_Os_Vrsn = android.os.Build.VERSION.RELEASE;
         } catch (Exception e) {
         }
         try {
            _appVrsnCd = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
         } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
         }
         try {
            _Dvce_Nme = getDeviceName();
         } catch (Exception e) {
         }
         JSONObject device_data = new JSONObject();
         try {
            device_data.put("os", "Android " + _Dvce_Os_Vrsn);
            device_data.put("device_type", isTablet(getApplicationContext()));
            device_data.put("device", _Dvce_Nme);
            device_data.put("app_version", _appVrsnCd);
         } catch (JSONException e) {
            e.printStackTrace();
         }

         Map<String, String> _Mmap = new HashMap<String, String>();
         _Mmap.put("type", Util.type[1]);
         _Mmap.put("android_version", android.os.Build.VERSION.RELEASE);
         _Mmap.put("android_device_id", device_id);
         _Mmap.put("device_data", device_data.toString());
         _Mmap.put("uid", "" + id);
         _Mmap.put("email", "" + email);
         _Mmap.put("name", "" + givenName);
         _Mmap.put("link", "https://plus.google.com/" + id);
         _Mmap.put("access_token", "" + idToken);
         Auth.GoogleSignInApi.signOut(mGoogleApiClient);
         // Connectivity is checked again here, so either of the two checks can show the no-network
         // toast.
         if (Util.isConnectingToInternet(LoginActivity.this)) {
            new Login("users/google_callback.json", _Mmap);
         } else {
            oToast.CenterToast(_context, "" + Util.MSG_NONET);
         }
      } else {
         oToast.CenterToast(_context, "" + Util.MSG_NONET);
      }
      hideKeyboard();
   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Every result goes to the Facebook callbackManager first; only a result with RC_SIGN_IN is
      // then handled as a Google result.
      callbackManager.onActivityResult(requestCode, resultCode, data);
      if (requestCode == RC_SIGN_IN) {
         GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
         System.out.println("---------RESULT----------->" + result.getStatus());
         handleSignInResult(result);
      } else {
         System.out.println("********Null*********");
      }
   }

   /**
    * Both onActivityResult and the silent sign-in in onStart route here, so a successful silent
    * result also posts a google_callback login. Sign-out is requested before the result is read,
    * but the account values already held in result are still passed on.
    */
   private void handleSignInResult(GoogleSignInResult result) {
      signOut();
      android.util.Log.d("****", "handleSignInResult:" + result.isSuccess());
      if (result.isSuccess()) {
         Log.e("**********", "Google  IF==>" + result);
         GoogleSignInAccount _acct = result.getSignInAccount();
         mGoogleLogin(_acct.getId(), _acct.getIdToken(), _acct.getGivenName(), _acct.getEmail());
         updateUI(true);
      } else {
         updateUI(false);
      }
   }

   /**
    * Opens the Google account picker; its result arrives in onActivityResult with RC_SIGN_IN.
    */
   private void signIn() {
      Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
      startActivityForResult(signInIntent, RC_SIGN_IN);
   }


   /**
    * Only logs the failure that enableAutoManage reports.
    */
   @Override
   public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
      android.util.Log.d("****", "onConnectionFailed:" + connectionResult);
   }


   /**
    * Sign-out runs asynchronously, and updateUI(false) runs once it completes.
    */
   private void signOut() {
      Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
              new ResultCallback<Status>() {
                 @Override
                 public void onResult(Status status) {
                    updateUI(false);
                 }
              });
   }

   @Override
   public void onStart() {
      super.onStart();

      OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
      if (opr.isDone()) {
         // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
         // and the GoogleSignInResult will be available instantly.
         android.util.Log.d("*****", "Got cached sign-in");
         GoogleSignInResult result = opr.get();
         handleSignInResult(result);
      } else {
         // If the user has not previously signed in on this device or the sign-in has expired,
         // this asynchronous branch will attempt to sign in the user silently.  Cross-device
         // single sign-on will occur in this branch.
         showProgressDialog();
         opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
            @Override
            public void onResult(GoogleSignInResult googleSignInResult) {
               hideProgressDialog();
               handleSignInResult(googleSignInResult);
            }
         });
      }
   }


   @Override
   protected void onStop() {
      super.onStop();

      // Dismiss any dialogs when stopping to prevent window leak (orientation changes, etc)
      if (mProgressDialog != null) {
         mProgressDialog.dismiss();
      }
   }

   /**
    * Creates the dialog on the first call only and reuses it afterwards.
    */
   private void showProgressDialog() {
      if (mProgressDialog == null) {
         mProgressDialog = new ProgressDialog(this);
         mProgressDialog.setMessage("Loading..");
         mProgressDialog.setIndeterminate(true);
      }

      mProgressDialog.show();
   }

   /**
    * hide keeps the dialog object for reuse; onStop dismisses it.
    */
   private void hideProgressDialog() {
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
         mProgressDialog.hide();
      }
   }

   /**
    * Empty; it is called after each sign-in outcome and each sign-out.
    */
   private void updateUI(boolean signedIn) {
   }


   /**
    * Each instance makes one server request: the constructor shows pDialog and sends the POST at
    * once, and the reply arrives in getResult through the Result interface.
    */
   public class Login implements Result {
      boolean reqMobile = false, reqEmail = false;
      private Map<String, String> _Mmap_data;

      public Login(String path, Map<String, String> _Mmap) {
         Log.e("vaaaa", ">+++++++?>" + path);
         _Mmap_data = _Mmap;
         try {
            // Showing the dialog is best effort; an exception here does not stop the request.
            pDialog.show();
         } catch (Exception e) {
         }
         VolleyResponse response = new VolleyResponse(LoginActivity.this,
                 this, path, _Mmap, Util.POST);
         response.execute();
      }

      /**
       * With success "1", the reply's status decides the next screen. Status 0 opens mobile
       * verification with a type chosen from required_fields, and 1 opens plain verification.
       * Status 2 clears the stored user id and opens card payment, 3 opens payment mode, and any
       * other status checks active. Any other success value shows the inactive dialog or the
       * server msg and clears the stored credentials. Any parse failure shows the no-network
       * message.
       */
      @Override
      public void getResult(boolean success, String result) {
         System.out.println("********Login*********" + result);

         // The stored password is cleared on every reply, before parsing begins.
         SessionManager.saveSession(Util.session_USERPASSWORD, "", _context);
         try {
            JSONObject reply = new JSONObject(result);
            JSONObject returnarr = reply
                    .getJSONObject("return_arr");


            _success = returnarr.getString("success");
            String user_id = "";
            // user_id and the payment status are optional. If user_id is missing, it stays empty
            // and is passed that way to the next screens.
            try {
               user_id = returnarr.getString("user_id");
               SessionManager.saveSession(Util.session_USERID, user_id, _context);
               SessionManager.saveSession("payment_authentication_status", "" + returnarr.get("payment_authentication_status"), _context);
            } catch (Exception e) {
            }
            // The dialog is dismissed here on the parse path; replies that fail before this point
            // are dismissed in the outer catch.
            try {
               pDialog.dismiss();
            } catch (Exception e) {
            }
            if (_success.equals("1")) {
               try {
                  Util.MobileNumber = returnarr.getString("mobile");
               } catch (Exception e) {
               }
               String status = returnarr.getString("status");

               if (status.equals("0")) {

                  try {
                     // If required_fields or either flag is missing, the empty catch below leaves
                     // the user on this screen with no feedback.
                     JSONObject mRequired_field = returnarr.getJSONObject("required_fields");
                     reqMobile = mRequired_field.getBoolean("mobile");
                     reqEmail = mRequired_field.getBoolean("email");
                     String mType;
                     // reqEmail false gives req_email and true gives mobile_number. For example,
                     // required_fields {mobile:true, email:false} opens verification with type
                     // req_email.
                     if (!reqEmail) {
                        mType = "req_email";
                     } else {
                        mType = "mobile_number";
                     }
                     startActivity(new Intent(LoginActivity.this, RegisterActivity_verifymobile.class)
                             .putExtra("user_id", user_id)
                             .putExtra("type", mType));

                  } catch (Exception e) {

                  }
               } else if (status.equals("1")) {
                  Intent i = new Intent(LoginActivity.this,
                          RegisterActivity_verifymobile.class);
                  i.putExtra("user_id", user_id);
                  startActivity(i);

               } else if (status.equals("2")) {
                  // Clears the user id saved above, so the stored-user check in onCreate is not
                  // satisfied for this user.
                  SessionManager.saveSession(Util.session_USERID, "", _context);
                  startActivity(new Intent(LoginActivity.this, RegisterActivity_payment.class)
                          .putExtra("user_id", user_id).putExtra("paymenttype", "credit_card ")
                          .putExtra("type", "frm_login"));
               } else if (status.equals("3")) {
                  startActivity(new Intent(LoginActivity.this, Register_paymentmode.class)
                          .putExtra("user_id", user_id)
                          .putExtra("type", "frm_mobile_verify"));
               } else {
                  // Statuses outside 0 to 3 land here. When active is false, only status 4 gives
                  // feedback, the deactivated toast; an active account is logged in. A missing
                  // active field throws into the outer catch, which shows the no-network message.
                  if (!returnarr.getBoolean("active")) {

                     if (status.equals("1")) {
                        Intent i = new Intent(LoginActivity.this,
                                RegisterActivity_verifymobile.class);
                        i.putExtra("user_id", user_id);
                        startActivity(i);

                     }
                     if (status.equals("4")) {
                        if (returnarr.getBoolean("active")) {

                        } else {
                           oToast.bottomToast(_context, "Your account is deactivated");
                        }
                     }

                  } else {
                     try {
                        // Saves the whole raw reply as the user details. Then it copies the name,
                        // the BaseUrl-prefixed image path and the rating into Util statics, and
                        // the name and id into the session, before opening the map.
                        SessionManager.saveSession(Util.session_USERDETAILS, result, _context);
                     } catch (Exception e) {

                     }
                     ToastAnim.makeText(getApplicationContext(), "" + returnarr.getString("msg"), Toast.LENGTH_LONG, 1);
                     Util.USER_Name = returnarr.getString("user_name");
                     Util.USER_profileimage = UrlUtility.BaseUrl + returnarr.getString("profile_image");
                     Util.USER_rating = returnarr.getString("average_rating");
                     SessionManager.saveSession(Util.session_USER_NAME, "" + returnarr.getString("user_name"), _context);
                     SessionManager.saveSession("payment_authentication_status", "" + returnarr.get("payment_authentication_status"), _context);
                     SessionManager.saveSession(Util.session_USERPASSWORD1, "", _context);
                     SessionManager.saveSession(Util.session_USERID, returnarr.getString("user_id"), LoginActivity.this);
                     Intent i = new Intent(LoginActivity.this, Source_MapActivity.class);
                     startActivity(i);
                  }
               }
            } else {
               // If the active field is missing, the catch falls back to showing the server msg.
               try {
                  if (!returnarr.getBoolean("active")) {

                     show_Dialog("Your account is inactive please contact admin.");
                  } else {
                     oToast.bottomToast(_context, "" + returnarr.getString("msg"));
                  }
               } catch (Exception e1) {
                  oToast.bottomToast(_context, "" + returnarr.getString("msg"));
               }
               // A failed login clears the stored email, password and user name, so the next
               // onCreate finds no email to prefill.
               SessionManager.saveSession(Util.session_USEREMAIL, "", _context);
               SessionManager.saveSession(Util.session_USERPASSWORD, "", _context);
               SessionManager.saveSession(Util.session_USER_NAME, "", _context);
            }
         } catch (Exception e1) {
            // Reached on malformed JSON or a missing required key; it dismisses the dialog and
            // reports the failure as no network.
            try {
               pDialog.dismiss();
            } catch (Exception e) {
            }
            oToast.bottomToast(_context, "" + Util.MSG_NONET);
            try {
               e1.printStackTrace();
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /*
    * Keeps link navigation inside the web view.
    */
   private class MyBrowser extends WebViewClient {
      /**
       * Returning true after loading the URL in the same view keeps the navigation inside this
       * WebView instead of passing it to another app.
       */
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         view.loadUrl(url);
         return true;
      }
   }


   /**
    * Saves the current Firebase token to the session, and while the token is null or empty it runs
    * itself again 3000 ms later, unless the activity is finishing. The local device_id hides the
    * field of the same name, so this method does not update the field.
    */
   public void fetch() {
      try {
         String device_id = FirebaseInstanceId.getInstance().getToken();
         SessionManager.saveSession(Util.session_DEVICEID, device_id, _context);
         Log.e("device_id", ">>" + device_id);
         // For example, a first call before any token exists schedules a retry three seconds
         // later; once a non-empty token is saved, no further retry is posted.
         if (device_id == null || device_id.length() == 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  if (!isFinishing()) {
                     fetch();
                  }
               }
            }, 3000);
         }
      } catch (Exception e) {
         Log.e("Exception", "" + e);
      }
   }

   /**
    * Compares the size bits of screenLayout with LARGE: large and xlarge screens give Tablet, and
    * small and normal screens give Mobile. The label is sent as device_type.
    */
   public String isTablet(Context context) {
      boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
      if (large) {
         return "Tablet";
      } else {
         return "Mobile";
      }
   }

   /**
    * Returns the model alone when it already starts with the manufacturer, and otherwise the
    * manufacturer followed by the model. For example, manufacturer "abc" and model "Z9" give "Abc
    * Z9". The startsWith check is case sensitive.
    */
   public static String getDeviceName() {
      String manufacturer = Build.MANUFACTURER;
      String model = Build.MODEL;
      if (model.startsWith(manufacturer)) {
         return capitalize(model);
      } else {
         return capitalize(manufacturer) + " " + model;
      }
   }

   /**
    * Upper-cases the first letter at the start and after each whitespace character. A non-letter
    * before that letter is copied without clearing the flag, so "2nd gen" becomes "2Nd Gen". Null
    * or empty input is returned unchanged.
    */
   private static String capitalize(String str) {
      if (TextUtils.isEmpty(str)) {
         return str;
      }
      char[] arr = str.toCharArray();
      boolean capitalizeNext = true;
      String phrase = "";
      for (char c : arr) {
         if (capitalizeNext && Character.isLetter(c)) {
            phrase += Character.toUpperCase(c);
            capitalizeNext = false;
            continue;
         } else if (Character.isWhitespace(c)) {
            capitalizeNext = true;
         }
         phrase += c;
      }
      return phrase;
   }

   /**
    * Must run before anything that uses _context or the view fields. It also sets the register
    * link text as two coloured spans through Html.fromHtml.
    */
   private void Initialize() {
      _context = this;
      device_id = FirebaseInstanceId.getInstance().getToken();
      Pwd_EdtTxt = (EditText) findViewById(R.id.PwdEdt_Txt);
      Email_EdtTxt = (EditText) findViewById(R.id.EmailEdt_Txt);
      ForgetPwd_txt = (TextView) findViewById(R.id.ForgetPwd_txt);
      SignIn_Btn = (TextView) findViewById(R.id.SignIn_Txt);
      mRegisterTxt = (TextView) findViewById(R.id.mRegisterTxt);
      mRegisterTxt.setText(Html.fromHtml("<font color='#0588be'>Dont't Have an Account? </font><font color='#ffffff'> Register Now</font>"));
      hideKeyboard();
   }

   /**
    * Does nothing when no view has focus.
    */
   public void hideKeyboard() {
      View view = getCurrentFocus();
      if (view != null) {
         InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
   }

   /**
    * Warns on every resume while offline, and refreshes device_id so that later requests send the
    * latest token.
    */
   @Override
   protected void onResume() {
      super.onResume();

      if (!Util.isConnectingToInternet(LoginActivity.this)) {
         oToast.bottomToast(LoginActivity.this, "Check your internet connection");
      }
      try {
         device_id = FirebaseInstanceId.getInstance().getToken();
      } catch (Exception e) {
      }
   }

   /**
    * Passes the touch on to its target first. If an EditText had focus before the event, a finger
    * lift outside that field hides the keyboard and the cursor; any other event shows the cursor
    * again.
    */
   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      View view = getCurrentFocus();

      boolean ret = super.dispatchTouchEvent(event);

      if (view instanceof EditText) {
         View w = getCurrentFocus();
         int scrcoords[] = new int[2];
         w.getLocationOnScreen(scrcoords);
         // Converts the raw screen point into the parent coordinates of w by adding w's left edge
         // to the offset inside w. For example, with getLeft() 20, screen left 100 and raw x 150,
         // x is 70, which is then checked against getLeft and getRight.
         float x = event.getRawX() + w.getLeft() - scrcoords[0];
         float y = event.getRawY() + w.getTop() - scrcoords[1];

         if (event.getAction() == MotionEvent.ACTION_UP
                 && (x < w.getLeft() || x >= w.getRight()
                 || y < w.getTop() || y > w.getBottom())) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            ((EditText) view).setCursorVisible(false);
         } else {
            ((EditText) view).setFocusable(true);
             ((EditText) view).setCursorVisible(true);
         }

      }
      return ret;

   }

   //	create dialog when user account is inactive by admin
   public void show_Dialog(String mMessage) {

      // A prompt that cannot be cancelled, with a single OK button that only dismisses it.
      // onCreate also uses it for the message carried by a notify intent.
      new PromptDialog(this)
              .setDialogType(2)
              .setAnimationEnable(true)
              .setTitleText("Account Status")
              .setContentText(mMessage)
              .alignCenter()
              .setCanceledOnTouchOutsides(false)
              .setCancellable(false)
              .setPositiveListener("OK", new PromptDialog.OnPositiveListener() {
                 @Override
                 public void onClick(PromptDialog dialog) {
                    dialog.dismiss();
                 }
              }).show();
   }
}
