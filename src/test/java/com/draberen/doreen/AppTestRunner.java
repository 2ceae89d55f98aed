package com.draberen.doreen;

import com.draberen.doreen.standin.StandInServer;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The one runner of every test: starts the stand-in server once, points the app's server
 * settings at it and trusts its certificate, and loads httpclient's own org.apache.http classes
 * rather than android-all's partial copy.
 */
public class AppTestRunner extends RobolectricTestRunner {

	static {
		// A static block so the properties are set once, when the runner class loads, before any
		// test reads the settings.
		try {
			String baseURL = StandInServer.shared().baseURL();
			System.setProperty("doreen.settings.base.url", baseURL);
			System.setProperty("doreen.order.base.url", baseURL);
			System.setProperty("javax.net.ssl.trustStore", StandInServer.shared().keyStore().toString());
			System.setProperty("javax.net.ssl.trustStorePassword", StandInServer.KEY_STORE_PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		} catch (IOException e) {
			// Loading the runner fails, so no test runs against an unset server address.
			throw new IllegalStateException("The stand-in server did not start", e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot limits this to org.apache.http and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}
}
