package net.galnoren.android.tweecha.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.galnoren.android.tweecha.core.action.SignatureChecker;

/**
 * The signature check stays in force: an app not signed by its maker gets no consumer secret, so
 * signing in fails even against a service that would accept any consumer.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	private Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
		host.service.createUser("alice", "Alice");
	}

	@After
	public void stopHost() {
		host.stop();
	}

	@Test
	public void foreignSignatureCannotSignIn() throws Exception {
		assertFalse(SignatureChecker.isSignatureValid(host.context));
		try {
			host.signIn("alice");
			fail("signed in without the maker's signature");
		} catch (RuntimeException expected) {
			// the consumer secret does not decrypt
			assertTrue(expected.getCause() instanceof net.galnoren.crypto.CryptoException);
			assertEquals("configureBuilder", expected.getStackTrace()[2].getMethodName());
		}
		assertNull(net.galnoren.android.tweecha.core.storage.TweechaDatabase.getInstance(host.context).findAccount("alice"));
	}
}
