/*
 * Maps one of the four built-in strategy names, compared ignoring case, to a new instance. A null
 * or any other name yields null, which callers read as "not built in".
 */
package HTTPSCert;

public class CertStrategyFactory {
    //use getStrategy method to get object of type Strategy
    public CertStrategy getStrategy(String strategyType){

        if(strategyType == null){
            return null;
        }

        if(strategyType.equalsIgnoreCase("KeytoolCertStrategyUnix")){
            return new KeytoolCertStrategyUnix();
        }
      else if(strategyType.equalsIgnoreCase("BouncyCastleCertStrategyUnix")){
            return new BouncyCastleCertStrategyUnix();
        }
        else if(strategyType.equalsIgnoreCase("KeytoolCertStrategyWindows")) {
            return new KeytoolCertStrategyWindows();
        }
        else if(strategyType.equalsIgnoreCase("BouncyCastleCertStrategyWindows")) {
            return new BouncyCastleCertStrategyWindows();
        }
        return null;
    }
}
