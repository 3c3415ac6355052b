package HTTPSCert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * Test helper: a small Tomcat folder in a temporary directory, and checks of what the strategies
 * leave in it.
 */
final class TestTomcat {

    // parent/name/conf/server.xml with one Service.
    static File create(File parent, String name) throws IOException {
        File conf = new File(parent, name + File.separator + "conf");
        conf.mkdirs();
        Files.write(new File(conf, "server.xml").toPath(),
                Arrays.asList("<Server port=\"8005\">", "<Service name=\"Catalina\">", "</Service>", "</Server>"));
        return conf.getParentFile();
    }

    // The steps CertContext runs on the folder it found.
    static void setUp(CertStrategy strategy, File tomcat) throws IOException {
        String path = tomcat.getPath();
        strategy.createDirectory(path);
        strategy.generateCertificate(path);
        strategy.extractCertificate(path);
        strategy.addTomcatPort(path);
    }

    // Opens certs/tomcat.p12 with mstr123 and returns the certificate under alias.
    static X509Certificate certificate(File tomcat, String alias) throws Exception {
        KeyStore keystore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(tomcat, "certs" + File.separator + "tomcat.p12"))) {
            keystore.load(in, "mstr123".toCharArray());
        }
        X509Certificate cert = (X509Certificate) keystore.getCertificate(alias);
        assertNotNull(cert);
        return cert;
    }

    // certs/tomcat.cer is PEM-encoded and holds cert.
    static void assertExported(File tomcat, X509Certificate cert) throws Exception {
        File cer = new File(tomcat, "certs" + File.separator + "tomcat.cer");
        assertTrue(new String(Files.readAllBytes(cer.toPath())).startsWith("-----BEGIN CERTIFICATE-----"));
        try (InputStream in = new FileInputStream(cer)) {
            assertEquals(cert, CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
    }

    // server.xml holds one 8443 connector inside the Service, naming this folder's keystore.
    static void assertOneConnector(File tomcat) throws IOException {
        String xml = new String(Files.readAllBytes(new File(tomcat, "conf" + File.separator + "server.xml").toPath()));
        assertEquals(1, xml.split("port=\"8443\"", -1).length - 1);
        assertTrue(xml.indexOf("port=\"8443\"") < xml.indexOf("</Service>"));
        assertTrue(xml.contains("certificateKeystoreFile=\"" + tomcat.getPath() + File.separator + "certs" + File.separator + "tomcat.p12\""));
    }
}
