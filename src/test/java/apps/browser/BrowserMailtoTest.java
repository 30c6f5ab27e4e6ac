package apps.browser;

import static org.junit.Assert.*;

import danger.Sim;

import org.junit.Test;

/** A mailto: link on a page opens Email's compose window addressed to it. */
public class BrowserMailtoTest {

    @Test
    public void mailtoLinkOpensEmail() throws Exception {
	Browser b = BrowserSim.front();
	BrowserSim.open(b, BrowserSim.url("/mail.html"));
	BrowserSim.wheel(1);
	Sim.widget(-2);
	assertEquals("bob@localhost", BrowserSim.compose().GetToFields()[0].GetAddress());
    }
}
