/*
 * Runs both BouncyCastle strategies through the four setup steps, each in a fresh Tomcat folder,
 * then reads back the keystore, the exported file and server.xml.
 */
package HTTPSCert;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BouncyCastleJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bouncyCastleStrategiesMakeACurrentCertificateAndExportIt() throws Exception {
        for (String name : new String[]{"BouncyCastleCertStrategyUnix", "BouncyCastleCertStrategyWindows"}) {
            CertStrategy strategy = new CertStrategyFactory().getStrategy(name);
            // Each name gets its own folder, so the checks see only that strategy's files.
            File tomcat = TestTomcat.create(tmp.newFolder(name), "tomcat");

            TestTomcat.setUp(strategy, tomcat);

            X509Certificate cert = TestTomcat.certificate(tomcat, "privatekeyalias");
            // Equal subject and issuer means the certificate is self-signed.
            assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
            cert.checkValidity();
            // The certificate must still be valid 365 days from now.
            cert.checkValidity(new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000));
            TestTomcat.assertExported(tomcat, cert);
            TestTomcat.assertOneConnector(tomcat);
        }
    }
}
