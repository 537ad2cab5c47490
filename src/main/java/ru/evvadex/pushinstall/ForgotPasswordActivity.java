package ru.evvadex.pushinstall;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import ru.evvadex.pushinstall.network.loader.Loader;
import ru.evvadex.pushinstall.network.loader.LoaderListener;
import ru.evvadex.pushinstall.network.response.ErrorResponseHandler;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_LOGIN_EMPTY = 1;
    private static final int ERROR_LOGIN_SYMBOLS = 2;
    private static final int ERROR_LOGIN_WRONG = 3;

    private static final String FIELD_LOGIN = "login";

    private ProgressDialog mProgressDialog;
    private TextView mLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        mLoginView = (TextView) findViewById(R.id.login);
        findViewById(R.id.send_password_button).setOnClickListener(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.wait));
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (Utils.checkInternetAndShowMessageIfUnavailable(ForgotPasswordActivity.this)) {
            if (mLoginView.getText().length() == 0) {
                mLoginView.setError(getString(R.string.error_empty_login));
            }
            else {
                mProgressDialog.show();

                Loader loader = new Loader(ForgotPasswordActivity.this,
                        "http://service.example/api/1.0/password.php", new LoaderListener() {
                    @Override
                    public void onLoaded(Object result) {
                        ErrorResponseHandler.ResponseData data =
                                (ErrorResponseHandler.ResponseData) result;
                        String message;
                        boolean success = false;
                        switch (data.code) {
                            case ERROR_SUCCESS:
                                message = getString(R.string.password_sent);
                                success = true;
                                break;
                            case ERROR_LOGIN_EMPTY:
                                message = getString(R.string.error_empty_login);
                                break;
                            case ERROR_LOGIN_SYMBOLS:
                                message = getString(R.string.error_login_symbols);
                                break;
                            case ERROR_LOGIN_WRONG:
                                message = getString(R.string.error_wrong_login,
                                        mLoginView.getText());
                                break;
                            default:
                                message = getString(R.string.error_unhandled, data.message);
                        }

                        if (FIELD_LOGIN.equals(data.fieldName)) {
                            mLoginView.setError(message);
                        }
                        else {
                            Toast.makeText(ForgotPasswordActivity.this, message,
                                    Toast.LENGTH_LONG).show();
                        }

                        mProgressDialog.dismiss();
                        if (success) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Toast.makeText(ForgotPasswordActivity.this,
                                TextUtils.isEmpty(error) ? getString(R.string.error_unknown) :
                                        error, Toast.LENGTH_LONG).show();
                        mProgressDialog.dismiss();
                    }
                }, ErrorResponseHandler.class);

                HashMap<String, String> postData = new HashMap<>();
                postData.put(FIELD_LOGIN, mLoginView.getText().toString());

                loader.setPostData(postData);

                loader.start();
            }
        }
    }
}
