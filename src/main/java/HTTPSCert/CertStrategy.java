/*
 * Base for the certificate strategies. Subclasses supply certificate generation, export and the
 * search for the Tomcat directory. This class supplies the shared steps: reading
 * settings.properties, creating <tomcat>/certs, detecting the OS, deriving host names for the
 * certificate, running external commands inside certs, and adding an HTTPS connector to
 * conf/server.xml. Every path argument is the Tomcat root.
 */
package HTTPSCert;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

abstract class CertStrategy {

    abstract void generateCertificate(String path) throws IOException;

    abstract void extractCertificate(String path) throws IOException;

    abstract String findFile(CertStrategy certStrategy) throws IOException;

    /**
     * Rereads settings.properties from the working directory on each call. Returns the value, the
     * text "Could not retrieve property value" when the key is absent, or "" when the file is
     * missing or unreadable.
     */
    public String getProperty(String property) {
        String propValue = "";
        try (FileReader reader  = new FileReader("settings.properties")) {
            Properties p = new Properties();
            p.load(reader);

            propValue = p.getProperty(property);
            if(propValue != null) {
                return propValue;
            }

            return "Could not retrieve property value";

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            System.out.println("settings.properties file could not be found.");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return propValue;
    }

    public boolean createDirectory(String path) throws IOException {
        String system = getSystem();

        if(system.equals("Windows")){
            // mkdirs also returns false when certs already exists, so false alone does not mean an
            // error.
            return new File(path + "\\certs").mkdirs();
        }

        if(system.equals("Unix")){
            return new File(path + "/certs").mkdirs();
        }

        return false;
    }

    public String getSystem(){
        // The test ignores case: "Windows 10" maps to Windows, "Linux" and "Mac OS X" map to Unix,
        // and anything else is "Not supported".
        String os = System.getProperty("os.name").toLowerCase();

        if (os.contains("win")) {
            return "Windows";
        } else if (os.contains("nix") || os.contains("nux") || os.contains("mac os x")) {
            return "Unix";
        } else{
            return "Not supported";
        }
    }

    public String getFQN() {
        String FQN = null;
        try {
            FQN = InetAddress.getLocalHost().getHostName().trim();
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        }

        return FQN;
    }

    public String getServerName() {
        String FQN = getFQN();

        if (FQN != null) {
            // Splits on a literal dot, so "web01.corp.local" gives "web01" and a name without dots
            // comes back whole. A null host name yields "".
            String[] fqnArray = FQN.split("[.]");

            //server name is the first part of the FQN
            return fqnArray[0];

        }

        return "";
    }

    // A command that cannot be started (e.g. keytool not on the PATH) throws IOException.
    public void execute(String[] command, String path) throws IOException {
        try {
            ProcessBuilder pBuilder = new ProcessBuilder(command);

            // Commands run inside <path>/certs, so keytool's relative file names land there.
            pBuilder.directory(new File(path + File.separator + "certs"));

            Process p = pBuilder.start();
            // Blocks until the process ends. Its exit value is not examined, so a command that
            // fails still returns normally.
            p.waitFor();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    public void addTomcatPort(String path) {
        try {
            File xml = new File(path + File.separator + "conf" + File.separator + "server.xml");
            File temp = new File(path + File.separator + "conf" + File.separator + "temp.xml");

            addTomcatPortHelper(xml, temp, path);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies server.xml into temp.xml line by line and writes an HTTPS Connector on port 8443 just
     * before each line containing "/Service", such as the closing </Service> tag. It then replaces
     * server.xml with the copy. A line already mentioning tomcat.p12 stops the copy and keeps the
     * original, so a second run adds nothing.
     */
    private void addTomcatPortHelper(File xml, File temp, String path) throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(xml))) {
            BufferedWriter bw = new BufferedWriter(new FileWriter(temp));
            String line;
            boolean doNotRewrite = false;

            while ((line = br.readLine()) != null) {
                if (line.contains("tomcat.p12")) {
                    doNotRewrite = true;
                    break;
                }
                if(line.contains("/Service")){
                    bw.write("<Connector\n" +
                            "port=\"8443\"\n" +
                            "protocol=\"org.apache.coyote.http11.Http11NioProtocol\"\n" +
                            "maxThreads=\"150\"\n" +
                            "SSLEnabled=\"true\">" +
                            "<SSLHostConfig>" +
                            "<Certificate\n" +
                            "certificateKeystoreFile=\"" + path + File.separator + "certs" + File.separator + "tomcat.p12\"\n" +
                            "certificateKeystoreType=\"PKCS12\"\n" +
                            "certificateKeystorePassword=\"mstr123\"\n" +
                            "type=\"RSA\"/>" +
                            "</SSLHostConfig>" +
                            "</Connector>\n" );
                }
                bw.write(line + "\n");
            }

            bw.close();

            if (doNotRewrite) {
                temp.delete();
            } else {
                // The original is deleted first because File.renameTo can fail when the target
                // name still exists.
                xml.delete();
                temp.renameTo(new File(path + File.separator + "conf" + File.separator + "server.xml"));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
