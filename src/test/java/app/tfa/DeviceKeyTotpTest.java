package app.tfa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.otp.TotpGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.GeneralSecurityException;

import stubs.server.LoginServer;

/**
 * The device key kept encrypted at registration gives back the seed, and the one-time password the
 * app makes from it is the one the login server accepts; a wrong key is refused on both sides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until MyApplication is in the build
public class DeviceKeyTotpTest {
    private static final String SEED = "6XNISGMGMVJEMFD4XPDD4TJBBTRID3YP";

    @Test
    public void storedKeyGivesTheCodeTheServerAccepts() throws Exception {
        String stored = AesCrypto.encrypt("device-password", SEED);
        String seed = AesCrypto.decrypt("device-password", stored);
        assertEquals(SEED, seed);

        long now = System.currentTimeMillis();
        String code = TotpGenerator.generateTotp(seed, now);
        assertEquals(6, code.length());
        assertTrue(LoginServer.verifyTotp(SEED, code, now));
        assertTrue(LoginServer.verifyTotp(SEED, code, now + 60_000L));
        assertFalse(LoginServer.verifyTotp(SEED, code, now + 180_000L));
        assertFalse(LoginServer.verifyTotp("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567", code, now));
    }

    @Test
    public void wrongDevicePasswordDoesNotOpenTheKey() throws Exception {
        String stored = AesCrypto.encrypt("device-password", SEED);
        try {
            String opened = AesCrypto.decrypt("other-password", stored);
            assertFalse(SEED.equals(opened));
        } catch (GeneralSecurityException expected) {
            // a bad padding is the usual outcome
        }
        try {
            TotpGenerator.generateTotp("not base32!");
            fail("a seed that is not Base32 must not give a code");
        } catch (GeneralSecurityException expected) {
        }
    }
}
