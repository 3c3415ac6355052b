package HTTPSCert;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Strategy that runs the JDK keytool as an external process and searches from C:\ for the Tomcat
 * directory.
 */
public class KeytoolCertStrategyWindows extends CertStrategy {

    public void generateCertificate(String path) throws IOException {
        // Keytool command: keytool -genkeypair -keyalg RSA -sigalg SHA256withRSA -keysize 2048 -alias tomcat
        // -keystore tomcat.p12 -storetype pkcs12 -storepass mstr123 -dname "CN=<server name>" -ext san=dns:<FQN>
        // -ext bc=ca:true -validity 1000
        String[] command = {"keytool", "-genkeypair", "-keyalg", "RSA", "-sigalg", "SHA256withRSA", "-keysize", "2048", "-alias", "tomcat", "-keystore", "tomcat.p12", "-storetype", "pkcs12", "-storepass", "mstr123", "-dname", "CN=" + super.getServerName(), "-ext", "san=dns:" + super.getFQN(), "-ext", "bc=ca:true", "-validity", "1000"};
        // Runs in path\certs, so tomcat.p12 is created there and is valid for 1000 days. keytool
        // refuses to run if alias tomcat already exists in that keystore.
        super.execute(command, path);
    }

    public void extractCertificate(String path) throws IOException {
        // Keytool command: keytool -exportcert -keystore tomcat.p12 -storepass mstr123 -rfc -alias tomcat -file tomcat.cer
        String[] command = {"keytool", "-exportcert", "-keystore", "tomcat.p12", "-storepass", "mstr123", "-rfc", "-alias", "tomcat", "-file", "tomcat.cer"};
        // Needs the keystore made by generateCertificate. Writes the certificate PEM-encoded
        // (-rfc) to tomcat.cer.
        super.execute(command, path);
    }

    /**
     * Returns the path of the first match on drive C:, e.g. ["", "Program Files", "tomcat"] gives
     * "C:\Program Files\tomcat", or "" when none is found.
     */
    public String findFile(CertStrategy certStrategy) throws IOException {
        String tomcat = certStrategy.getProperty("tomcat_directory_Windows");

        ArrayList<String> arr = new ArrayList<>();
        String path = "";
        findFileHelper(new File("C:\\"), arr, tomcat);
        for (String p: arr) {
            path += File.separator +  p;
        }

        //drop the leading separator and prefix the drive letter
        if (!path.isEmpty()) {
            path = "C:" + path.substring(1);
        }
		return path;
    }

    /**
     * Depth-first search. arr holds names from root to the current directory. On true it ends with
     * the matched name; on false it is left as on entry.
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
