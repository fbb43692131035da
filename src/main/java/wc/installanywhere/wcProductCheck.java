/*
 * Installer action that identifies which product variant sits in the chosen install directory.
 * install looks for the variant's config file under each of the two product directories in turn
 * and stops at the first one that exists. It then reads that file's PRODUCT_CODE value with
 * getParameter and maps it through the table built by init to set $FLAVOR$. $FLAVOR_EXISTS$
 * records whether any config file was found.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public class wcProductCheck extends CustomCodeAction {

  private static final String CURRENT_CLASS_NAME =
    "wcProductCheck"
    ;

  private static final String DELIMITER =

    "="

    ;

  private static final String KEYWORD =

    "PRODUCT_CODE"

    ;

  /**
   * Filled by init, which install calls first; the table holds the same code-to-name entries as
   * the one in wcGetPreviousInstalls.
   */
  private HashMap<String, String> productCodes = null;
  /**
   * productDir and cfgFile are parallel arrays: index 0 pairs cyblock with cbs.cfg, index 1 pairs
   * cf with cfs.cfg, and the loop tries them in that order.
   */
  private final String[] productDir = {
    "cyblock",
    "cf"
  };
    private final String[] cfgFile = {
        "cbs.cfg",
        "cfs.cfg"
      };

  public void install(InstallerProxy installerProxy)
    throws InstallException {
      init();

      String path = installerProxy.substitute("$USER_INSTALL_DIR$");
      boolean doTest  = true;
      for (int i=0; i<productDir.length && doTest==true; i++) {

          StringBuffer temp = new StringBuffer(100);
          temp.append(path);
          // The path is joined with the JVM's file separator rather than the installer's $/$
          // variable.
          temp.append(System.getProperties().getProperty("file.separator"));
          temp.append("wc");
          temp.append(System.getProperties().getProperty("file.separator"));
          temp.append(productDir[i]);
          temp.append(System.getProperties().getProperty("file.separator"));
          temp.append("db");
          temp.append(System.getProperties().getProperty("file.separator"));
          temp.append(cfgFile[i]);

          String configFile = temp.toString();

          System.out.println(i + ":Path to config file (" + configFile + ")");

          // A missing file sets $FLAVOR_EXISTS$ to "false" and moves on, while the first file
          // found sets it to "true" and ends the loop. The final value is therefore "true" exactly
          // when either file exists, and $FLAVOR$ is left unset when neither does.
          if(!fileExists(configFile)) {
              System.out.println(i + ":File does not exists");
              installerProxy.setVariable("$FLAVOR_EXISTS$", "false");
              continue;
          }else{
              doTest=false;
               System.out.println(i + ":File exists");
              installerProxy.setVariable("$FLAVOR_EXISTS$", "true");
          }

          String productCode = getParameter(configFile, KEYWORD, DELIMITER);
          System.out.println(i + ":Current Product Code (" + productCode + ")");

          String product = null;
          // An empty code or an "ERROR:" result from getParameter yields "ERROR", and a code
          // absent from the table yields "UNKNOWN". Otherwise the assignment inside the condition
          // leaves the mapped name in product.
          if(productCode.equals("") || productCode.startsWith("ERROR")) {
              product = "ERROR";
          }else if((product = productCodes.get(productCode)) == null) {
              product = "UNKNOWN";
          }
          System.out.println(i + ":Setting flavor to (" + product + ")");
          installerProxy.setVariable("$FLAVOR$", product);

      }
  }

  public void init() {
    productCodes = new HashMap<String, String>();
    productCodes.put("PLSVA Cebsrffvbany", "Cyfin");
    productCodes.put("PLSVA Ercbegre Cebsrffvbany", "Cyfin");
    productCodes.put("PLSVA Ercbegre", "Cyfin");
    productCodes.put("PLSVA FN", "Cyfin Proxy");
    productCodes.put("PLSVA NC", "Cyfin AP");
    productCodes.put("Ploybpx VFN", "CyBlock ISA");
    productCodes.put("Ploybpx", "CyBlock ISA");
    productCodes.put("Ploybpx FN", "CyBlock Software");
    productCodes.put("Ploybpx NC", "CyBlock AP");
    productCodes.put("Ploybpx Qverpgbel Ntrag" ,"CyBlock Directory Agent");
    productCodes.put("PLSVA Ercbegre sbe FznegSvygre","Cyfin Reporter Basic");
    productCodes.put("PLSVA Ercbegre Onfvp","Cyfin Reporter Basic");
  }

  /**
   * Any exception from the existence check is printed and reported as false.
   */
  public boolean fileExists(String filepath) {

    boolean result = false;

    try {

      File file = new File(filepath);

      result = file.exists();

    } catch (Exception excepObj) {

      excepObj.printStackTrace(System.err);

    }

    return result;

  }

  /**
   * Returns the text after the first delim on the first line that contains parm anywhere, skipping
   * lines that start with "#" and empty lines. With the line "PRODUCT_CODE=abc", parm
   * "PRODUCT_CODE" and delim "=", it returns "abc". If delim is absent, indexOf gives -1 and the
   * whole line is returned. Open or read failures come back as "ERROR:" plus the exception text
   * instead of being thrown.
   */
  public String getParameter(String filepath, String parm, String delim) {

    String result = "";

    try {

      FileReader fileReaderObj;
      BufferedReader buffReaderObj;

      fileReaderObj = new FileReader(filepath);

      if (fileReaderObj == null) {

        result = "ERROR:FileReader";

      } else {

        buffReaderObj = new BufferedReader(fileReaderObj);

        if (buffReaderObj == null) {

          result = "ERROR:BufferedReader";

          fileReaderObj.close();

        } else {

          String strObj;

          strObj = buffReaderObj.readLine();

          // The first line holding parm ends the search, even when its value is empty.
          while ((strObj != null) && result.equals("")) {

            // Every line examined is echoed to standard error, including comment and blank lines.
            System.err.println(strObj);

            if (!strObj.startsWith("#") && !strObj.equals("")) {

              if (strObj.indexOf(parm) > -1) {

                result = strObj.substring( (strObj.indexOf(delim) + 1),
                    strObj.length());

                break;

              } else {

                strObj = buffReaderObj.readLine();

              }

            } else {

              strObj = buffReaderObj.readLine();

            }

          }

          buffReaderObj.close();

          fileReaderObj.close();

        }

      }

    } catch (Exception excepObj) {

      result = "ERROR:" + excepObj.toString();

      excepObj.printStackTrace(System.err);

    }

    return result;

  }

  public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
    // nothing to do

  }

  public String getInstallStatusMessage() {
    return "Getting product information...";
  }

  public String getUninstallStatusMessage() {
    return "";
  }

}
