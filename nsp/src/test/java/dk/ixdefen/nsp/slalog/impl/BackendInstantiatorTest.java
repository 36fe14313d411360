/*
 * Checks how BackendInstantiator turns a Properties object into a list of SLALogBackend instances.
 * Each test starts from an empty Properties built in setup and adds keys through
 * setPropertyOnConf. Only then does it construct the instantiator and call instantiateBackends, so
 * the keys must be set before construction. The log4j tests vary nspslalog.log4j.configure and
 * check the result with containsLog4jBackend. The others name a class under nspslalog.backend.1
 * and either look for a ProperTestBackend instance or expect SLALogConfigException.
 */
package dk.ixdefen.nsp.slalog.impl;

import dk.ixdefen.nsp.slalog.api.SLALogBackend;
import dk.ixdefen.nsp.slalog.api.SLALogConfigException;

import java.util.List;
import java.util.Properties;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BackendInstantiatorTest {
	private BackendInstantiator conf;

	private Properties configProps;

	@Before
	public void setup() {
		 // A fresh instance before every test keeps keys set by one test from reaching the next.
		 configProps = new Properties();
	}

	@Test
	public void shouldInstantiateLog4jBackendWhenConfiguredToDoSo() {
		setPropertyOnConf("nspslalog.log4j.configure", "true");
			
		conf = new BackendInstantiator(configProps);

		List<SLALogBackend> backends = conf.instantiateBackends();

		Assert.assertTrue("log4j backend instantiated", containsLog4jBackend(backends));
	}
	
	
	@Test
	public void shouldNotInstantiateLog4jBackendWhenConfiguredNotToDoSo() {
		setPropertyOnConf("nspslalog.log4j.configure", "false");
			
		conf = new BackendInstantiator(configProps);

		List<SLALogBackend> backends = conf.instantiateBackends();

		Assert.assertFalse("log4j backend instantiated", containsLog4jBackend(backends));
	}
	

	@Test
	public void shouldNotInstantiateLog4jBackendWhenNoLog4jPropertyIsPresent() {
		// With no keys set at all, the log4j backend must be absent, so a missing key is treated
		// like "false".
		conf = new BackendInstantiator(configProps);

		List<SLALogBackend> backends = conf.instantiateBackends();

		Assert.assertFalse("log4j backend instantiated", containsLog4jBackend(
				backends));
	}
	
	@Test
	public void shouldInstatiateOneClassFromProperty() {
		setPropertyOnConf(
				"nspslalog.backend.1",
				ProperTestBackend.class.getCanonicalName());
		
		conf = new BackendInstantiator(configProps);

		List<SLALogBackend> backends = conf.instantiateBackends();

		boolean containsTestBackend = false;
		for (SLALogBackend backend : backends) {
			if (backend instanceof ProperTestBackend)
				containsTestBackend = true;
			
		}
		Assert.assertTrue("Contains test backend", containsTestBackend);

	}


	@Test(expected = SLALogConfigException.class)
	public void shouldThrowExceptionWhenAskedToConfigureNonexistingClass() {
		setPropertyOnConf(
				"nspslalog.backend.1",
				"foo.bar.class.does.not.exist");

		conf = new BackendInstantiator(configProps);
		
		conf.instantiateBackends();

	}
	
	
	@Test(expected = SLALogConfigException.class)
	public void shouldThrowExceptionWhenAskedToConfigureClassWhichDoesntImplementBackendInterface() {
		setPropertyOnConf(
				"nspslalog.backend.1",
				this.getClass().getCanonicalName());

		conf = new BackendInstantiator(configProps);
		
		conf.instantiateBackends();

	}
	

	/**
	 * Passes only if instantiateBackends throws SLALogConfigException; the loop and assert below
	 * run only when it does not throw.
	 */
	@Test(expected = SLALogConfigException.class)
	public void shouldThrowExceptionWhenAskedToConfigureClassWithNoDefaultConstructor() {
		setPropertyOnConf(
				"nspslalog.backend.1",
				TestBackendWithoutDefaultConstructor.class.getCanonicalName());

		conf = new BackendInstantiator(configProps);

		List<SLALogBackend> backends = conf.instantiateBackends();

		boolean containsTestBackend = false;
		for (SLALogBackend backend : backends) {
			if (backend instanceof ProperTestBackend)
				containsTestBackend = true;	
		}
		Assert.assertTrue("Contains test backend", containsTestBackend);

	}
			


	
	/**
	 * Scans the whole list with instanceof, so a subclass of Log4JSLALogBackend would also count.
	 */
	private boolean containsLog4jBackend(List<SLALogBackend> backends) {
		boolean containsLog4jBackend = false;
		for (SLALogBackend backend : backends) {
			if (backend instanceof Log4JSLALogBackend)
				containsLog4jBackend = true;

		}
		return containsLog4jBackend;
	}

	
	private void setPropertyOnConf(String key, String value) {
		configProps.setProperty(key, value);
	}

}
