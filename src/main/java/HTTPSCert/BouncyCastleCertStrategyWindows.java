/*
 * Produces the same self-signed Bouncy Castle certificate as the Unix variant, saved with its key
 * to certs/tomcat.p12 and exportable as PEM to certs/tomcat.cer. The difference is that findFile
 * searches all of drive C: for the directory named by the tomcat_directory_Windows property. The
 * returned path is the Tomcat root that both certificate methods build on, so the steps run in
 * order: findFile, creating certs, generateCertificate, then extractCertificate. Errors inside the
 * two certificate methods are printed, not thrown.
 */
package HTTPSCert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class BouncyCastleCertStrategyWindows extends CertStrategy {

    void generateCertificate(String path) {
        // generate below looks up the provider by the name "BC", so it has to be registered first.
        Security.addProvider(new BouncyCastleProvider());
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");

            keyPairGenerator.initialize(2048);

            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            PublicKey publicKey = keyPair.getPublic();

            PrivateKey privateKey = keyPair.getPrivate();

            X509V3CertificateGenerator certGenerator = new X509V3CertificateGenerator();

            // The serial is the creation time in milliseconds, so keystores made in different
            // milliseconds carry different serials.
            certGenerator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));

            // Self-signed, so the issuer is the subject.
            certGenerator.setIssuerDN(new X509Name("CN=" + super.getServerName()));

            certGenerator.setSubjectDN(new X509Name("CN=" + super.getServerName()));

            // 86,400,000 ms back, so the certificate is already valid for the day before it was
            // made.
            certGenerator.setNotBefore(new Date(Calendar.getInstance().getTimeInMillis() - (24 * 60 * 60 * 1000)));   //Start date

            // Valid for 730 days, computed in long so the sum does not overflow.
            certGenerator.setNotAfter(new Date(Calendar.getInstance().getTimeInMillis() + (2L * 365 * 24 * 60 * 60 * 1000)));    //Expiry date

            certGenerator.setPublicKey(publicKey);

            certGenerator.setSignatureAlgorithm("SHA1WithRSAEncryption");

            // Signing with the key whose public half is in the certificate is what makes it
            // self-signed.
            X509Certificate cert = certGenerator.generate(privateKey, "BC");

            KeyStore pkcs12 = KeyStore.getInstance("PKCS12");

            // Loading with null initialises an empty PKCS12 store; setKeyEntry throws
            // KeyStoreException on an unloaded one.
            pkcs12.load(null, null);

            pkcs12.setKeyEntry("privatekeyalias", privateKey, "mstr123".toCharArray(), new Certificate[]{cert});

            try (FileOutputStream p12 = new FileOutputStream(new File(path + File.separator + "certs" + File.separator + "tomcat.p12"))){
                pkcs12.store(p12, "mstr123".toCharArray());
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalStateException | NoSuchProviderException | SignatureException | KeyStoreException | CertificateException | IOException e) {
            e.printStackTrace();
        }

    }

    void extractCertificate(String path) {
        try {
            KeyStore pkcs12 = KeyStore.getInstance("PKCS12");

            // Needs the keystore made by generateCertificate.
            try (FileInputStream p12 = new FileInputStream(new File(path + File.separator + "certs" + File.separator + "tomcat.p12"))) {
                // PKCS12 load checks the store against this password, so it must match the one
                // used in generateCertificate.
                pkcs12.load(p12, "mstr123".toCharArray());
            }

            // This alias has to match the one setKeyEntry used when the keystore was built.
            Certificate cert = pkcs12.getCertificate("privatekeyalias");

            // Written PEM-encoded to tomcat.cer, as keytool -exportcert -rfc writes it.
            try (PemWriter cer = new PemWriter(new FileWriter(new File(path + File.separator + "certs" + File.separator + "tomcat.cer")))) {
                cer.writeObject(new PemObject("CERTIFICATE", cert.getEncoded()));
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path on drive C: of the first directory named by tomcat_directory_Windows, e.g.
     * ["", "Program Files", "tomcat"] gives "C:\Program Files\tomcat", or "" when none is found.
     */
    public String findFile(CertStrategy certStrategy) throws IOException {
        String tomcat = certStrategy.getProperty("tomcat_directory_Windows");

        ArrayList<String> arr = new ArrayList<>();
        String path = "";
        // new File("C:\\").getName() is "", so the first element of arr is empty and the joined
        // path starts with two separators.
        findFileHelper(new File("C:\\"), arr, tomcat);
        for (String p: arr) {
            path += File.separator + p;
        }

        //drop the leading separator and prefix the drive letter
        if (!path.isEmpty()) {
            // Traced for ["", "Program Files", "tomcat"]: the loop gives "\\Program Files\tomcat",
            // and substring(1) leaves "\Program Files\tomcat". When nothing is found, the path
            // stays "" and is returned as is.
            path = "C:" + path.substring(1);
        }
        return path;
    }

    /**
     * Recursive search sharing one list with findFile. A name is appended on entry and removed on
     * the way out unless a descendant matched, so after a hit arr is the chain from C:\ to the
     * match, and after a miss it is empty again. Every entry that isDirectory reports as a
     * directory is descended into.
     */
    public boolean findFileHelper(File root, ArrayList<String> arr, String tomcat) {
        arr.add(root.getName());
        File[] list = root.listFiles();

        //returns true if given name is found
        if(root.getName().equals(tomcat)){
            return true;
        }
        //runs out of files to search then moves on
        if (list == null) {
            // listFiles gives null when the directory cannot be listed, so this branch ends here.
            arr.remove(arr.size() - 1);
            return false;
        }

        //search each subdirectory recursively
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                if(findFileHelper(list[i], arr, tomcat)) {
                    return true;
                }
            }
        }

        //remove leaf that is given path
        arr.remove(arr.size() - 1);

        return false;
    }
}
