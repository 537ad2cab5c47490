/*
 * Exercises ForgotPasswordActivity against the mock server. The login typed into the field is
 * posted as a form to password.php when the send button is clicked, and the JSON answer decides
 * whether the screen closes with a toast, marks the login field, or shows the server message as a
 * toast. send waits until the latest dialog is dismissed, which marks the end of the request, and
 * open builds a fresh activity so each case starts with clean views.
 */
package ru.evvadex.pushinstall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest extends ServerTest {

    private ForgotPasswordActivity activity;
    private TextView loginView;

    private void open(String login) {
        activity = Robolectric.setupActivity(ForgotPasswordActivity.class);
        loginView = (TextView) activity.findViewById(R.id.login);
        loginView.setText(login);
    }

    private void send() throws Exception {
        activity.findViewById(R.id.send_password_button).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Queues a 200 response whose body is the given JSON text.
     */
    private void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    @Test
    public void sendsLoginAndClosesOnSuccess() throws Exception {
        open("alice");
        assertTrue(activity.getSupportActionBar().isShowing());
        answer("{\"code\":0,\"message\":\"sent\"}");

        send();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST http://service.example/api/1.0/password.php HTTP/1.1",
                request.getRequestLine());
        // The login goes as a form-encoded body, not as JSON.
        assertEquals("login=alice", request.getBody().readUtf8());
        assertEquals(activity.getString(R.string.password_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsNothingWithoutNetworkOrLogin() {
        // An empty login is flagged on the field before any request, so no waiting is needed.
        open("");
        activity.findViewById(R.id.send_password_button).performClick();
        assertEquals(activity.getString(R.string.error_empty_login), loginView.getError().toString());

        open("alice");
        ConnectivityManager connectivityManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Utils.checkInternetAndShowMessageIfUnavailable fails and shows
        // the no_connection toast.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.send_password_button).performClick();
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(loginView.getError());

        // Neither click reached the server.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void showsLoginErrorOnField() throws Exception {
        open("bob");
        // Code 3 with field "login" is shown on the login field, formatted with the login the user
        // typed.
        answer("{\"code\":3,\"message\":\"no such login\",\"field\":\"login\"}");

        send();

        assertEquals(activity.getString(R.string.error_wrong_login, "bob"), loginView.getError().toString());
        // A field error shows no toast, and the screen stays open.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsCodeWithoutFieldAsToast() throws Exception {
        open("bob");
        // A code without a field becomes an error_unhandled toast that carries the server's
        // message.
        answer("{\"code\":7,\"message\":\"database is down\"}");

        send();

        assertEquals(activity.getString(R.string.error_unhandled, "database is down"),
                ShadowToast.getTextOfLatestToast());
        assertNull(loginView.getError());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsLoaderErrorForBadAnswers() throws Exception {
        open("bob");
        // A body that is not JSON is reported as a parse error toast.
        answer("<html>Bad gateway</html>");
        send();
        assertEquals("Cannot parse server response", ShadowToast.getTextOfLatestToast());

        // Sends a second time on the same activity; the 500 status turns into the "Error (code):
        // reason" text, and the screen stays open after both failures.
        server.enqueue(new MockResponse().setResponseCode(500));
        send();
        assertEquals("Error (500): Server Error", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
