package app.boca;

import static org.junit.Assert.assertEquals;

import boca.stub.StubServer;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {

    // Sign-up (HttpClient) then log-in (HttpsURLConnection) reach the stand-in over https through the server setting.
    @Test
    public void signUpThenLogInOverHttps() throws Exception {
        StubServer.start();
        Robolectric.setupActivity(MainActivity.class); // the app starts here: it makes the account store
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        signUp.userIdField.setText("standin@mail.example");
        signUp.passwordField.setText("Standin1");
        signUp.lastNameField.setText("Lin");
        signUp.firstNameField.setText("Amy");
        signUp.submitting = true;
        new SignUpThread(signUp).start();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, true);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.idField.setText("standin@mail.example");
        login.pwdField.setText("Standin1");
        login.loginRunning = true;
        new LoginThread(login).start();
        String ok = login.getString(R.string.Login_StatusMsg_LoginOKGoToUserProfile);
        await(() -> login.messageView.getText().toString(), ok);
    }

    private static <T> void await(Supplier<T> value, T expected) throws InterruptedException {
        for (int i = 0; i < 200 && !expected.equals(value.get()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, value.get());
    }
}
