/*
 * Starts the service process with a mail quota of 1000, has bob send alice one message big enough
 * to pass the warning point, and checks both the alert and the message's arrival.
 */
package apps.email;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.system.Settings;

import org.junit.Test;

/** The mail storage the service allows: new mail that fills most of it brings a warning. */
public class EmailQuotaTest {

    @Test
    public void mailNearTheQuotaBringsAWarning() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess("-mail-quota", "1000");
	service.bootDevice("alice", "secret");
	EmailSim.front();
	Sim.waitFor("the quota from the service", () -> Settings.getMailQuota() == 1000);
	StringBuilder body = new StringBuilder();
	// The five-character "word " is appended 180 times, giving a 900-character body, 90% of the
	// 1000 quota.
	while (body.length() < 900) {
	    body.append("word ");
	}
	service.peer("bob", "secret").send(4, 8, EmailServiceTest.mail("alice@localhost", "Big", body.toString()));
	EmailComposeTest.alert("Mail Storage Nearly Full");
	assertNotNull(EmailSim.find("Inbox", "Big"));
    }
}
