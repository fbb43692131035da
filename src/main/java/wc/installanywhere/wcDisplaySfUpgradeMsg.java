/*
 * Installer rule deciding whether an upgrade message is shown. It finds the first existing config
 * file under $USER_INSTALL_DIR$/wc/<product>/db/, reads its XML_STORAGE_DIRECTORY setting, and
 * scans every configuration directory under <storage>/web for a list-type subdirectory whose path
 * ends with a fixed list name, noting whether it holds a .war file. Only when such a directory
 * exists is version.txt, beside the config file, read; its version can override the .war result.
 * Helpers report failures by printing them and returning false, empty lists or "ERROR:"-prefixed
 * strings rather than throwing.
 */
package wc.installanywhere;

import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Iterator;

public class wcDisplaySfUpgradeMsg extends CustomCodeRule {

    /** Constant */
    private static final String DELIMITER = "=";

    /** Constant */
    private static final String KEYWORD = "XML_STORAGE_DIRECTORY";

    /** Constant */
    private final String productDir[] = {"cyblock", "cf"};

    /** Constant */
    private final String cfgFile[] = {"cbs.cfg", "cfs.cfg"};

    /** Constant */
    private final String version = "version.txt";

    public wcDisplaySfUpgradeMsg () {
    } 

    /**
     * The result begins false and changes only in order: the .war search may set it true, then the
     * version check overrides it, with versions 624 to 730 keeping the .war result.
     */
    public boolean evaluateRule () {

        boolean retVal = false;
        String curDir = ruleProxy.substitute("$USER_INSTALL_DIR$");

        String configFile = null;
        String versionFile = null;
        boolean listDirFound = false;
        // productDir[i] pairs with cfgFile[i]; for install dir /opt/x the first candidate is
        // /opt/x/wc/ + productDir[0] + /db/ + cfgFile[0]. The first existing file wins, and
        // versionFile is set only for it.
        for (int ii = 0; ii < productDir.length; ii++) {
            StringBuffer buff = new StringBuffer(100);
            buff.append(curDir);
            buff.append(System.getProperties().getProperty("file.separator"));
            buff.append("wc");
            buff.append(System.getProperties().getProperty("file.separator"));
            buff.append(productDir[ii]);
            buff.append(System.getProperties().getProperty("file.separator"));
            buff.append("db");
            buff.append(System.getProperties().getProperty("file.separator"));
            configFile = buff.toString() + cfgFile[ii];
            if (fileExists(configFile)) {
                versionFile = buff.toString() + this.version;
                break;
            } else {
                // Reset so that a miss on the last product leaves configFile null, which the check
                // below reports as not found.
                configFile = null;
            }
        }

        if (configFile == null) {
            System.out.println("ERROR: Could not find config file");
        } else {

            System.out.println("Path to config file (" + configFile + ")");
            System.out.println("Path to version file (" + versionFile + ")");
            String xmlStorage = this.getParameter(configFile, KEYWORD, DELIMITER);
            System.out.println("Current XML Storage (" + xmlStorage + ")");
            // getParameter gives "" when the keyword is absent and an "ERROR:" string when reading
            // fails; either skips the scan, so listDirFound stays false and the result stays
            // false.
            if  (!(xmlStorage.equals(""))  && !(xmlStorage.startsWith("ERROR"))){
                // Adding the separator only when missing makes "/data" and "/data/" both lead to
                // "/data/web".
                if (!xmlStorage.endsWith(System.getProperties().getProperty("file.separator"))){
                    xmlStorage = xmlStorage + System.getProperties().getProperty("file.separator");
                }
                // get list of directories

                String web_dir = xmlStorage + "web";
                // Each immediate subdirectory of web is one configuration; getDirs gives an empty
                // list when web can't be listed.
                ArrayList<String> dirs = this.getDirs(web_dir);

                Iterator<String> dir_itr = dirs.iterator();
                while (dir_itr.hasNext()){
                    String curPath = dir_itr.next();
                    System.out.println("Looking in current configuration (" + curPath + ")");

                    ArrayList<String> list_types = this.getDirs(curPath);

                    Iterator<String> itr = list_types.iterator();
                    // Once retVal is true no further list directories are examined, in this or any
                    // later configuration.
                    while (itr.hasNext() && (retVal == false)){
                        String curList = itr.next();
                        System.out.println("List type (" + curList + ")");
                        // endsWith on the canonical path matches any directory whose name ends
                        // with this text.
                        if (curList.endsWith("SmartFilter V4 Plus Wavecrest Positive")){
                            listDirFound = true;
                            // listDirFound is set even when no .war is present; that alone enables
                            // the version check below.
                            retVal = retVal | findWar(curList);
                        }
                    }
                }
            }
            System.out.println("Found smartfilter directory?(" + listDirFound + ")");
            System.out.println("Found smartfilter directory w/ war?(" + retVal + ")");
            if (listDirFound == true){
                // A missing version file, an empty first line or an "ERROR:" result from
                // getVersion all give true.
                if (!(fileExists(versionFile))){
                    System.out.println("Version file not found");
                    retVal = true;
                } else {

                    String versionNum = this.getVersion(versionFile);

                    if ((versionNum.equals("")) || (versionNum.startsWith("ERROR"))){
                        System.out.println("Version file garbage");
                        retVal = true;
                    } else {
                        versionNum = versionNum.replace(".","");
                        // Shorter versions are padded with zeros, e.g. "6.2" gives "620".
                        versionNum = (versionNum + "000").substring(0,3);
                        // Stays -1 when the three characters aren't all digits, which lands in the
                        // below-624 branch and gives true.
                        int isaVersion = -1;
                        try {
                            isaVersion = Integer.parseInt(versionNum);
                        } catch (Exception ee) {
                            ee.printStackTrace(System.err);
                        }
                        System.out.println("Version found (" + isaVersion + ")");
                        // Versions 624 to 730 match neither branch and keep the .war result.
                        if (isaVersion >= 731) {
                            System.out.println("Version > 731, do not display");
                            retVal = false;
                        } else if (isaVersion < 624) {
                            System.out.println("Version <624 and found XML dir, display msg");
                            retVal = true;
                        }
                    }
                }
            }
        }

        System.out.println("Displaying message? " + retVal);

        return retVal;
    }

    /**
     * False when the path doesn't exist; any exception is printed and also reported as false.
     */
    public boolean fileExists(String entry){

        boolean retVal = false;
        try {
            File file = new File(entry);
            retVal = file.exists();

        } catch(Exception e){
            e.printStackTrace(System.err);
        }
        return retVal;
    }

    /**
     * Scans lines until one that isn't empty, doesn't start with '#', and contains keyWord
     * anywhere, then returns the untrimmed text after the first delimiter on it:
     * "XML_STORAGE_DIRECTORY=/data/xml" gives "/data/xml". A matching line without the delimiter
     * returns the whole line, since indexOf gives -1. No match gives "", and an exception gives
     * "ERROR:" plus its text.
     */
    public String getParameter(String file, String keyWord, String delimiter){

        String param = "";

        try {
            FileReader fileReader = new FileReader(file);
            if (fileReader == null) {
                param = "ERROR:FileReader";
            } else {
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                if (bufferedReader != null) {
                    int position = -1;
                    String line = bufferedReader.readLine();
                    while ((line != null) && (param.equals(""))) {
                        if (!(line.startsWith("#"))) {
                            if (!(line.equals(""))) {
                                int pos = line.indexOf(keyWord);
                                if (pos > -1) {
                                    position = line.indexOf(delimiter);
                                    param = line.substring(position + 1, line.length());
                                    // the first line holding the keyword ends the search,
                                    // even when its value is empty
                                    break;
                                } else {
                                    line = bufferedReader.readLine();
                                }
                            } else {
                                line = bufferedReader.readLine();
                            }
                        } else {
                            line = bufferedReader.readLine();
                        }
                    }
                    bufferedReader.close();
                    fileReader.close();
                } else {

                    param = "ERROR:BufferedReader";
                    fileReader.close();
                }
            }
        } catch (Exception e){
            param = "ERROR:"+e.toString();
            e.printStackTrace(System.err);
        }

        return param;
    }


    /**
     * Returns the first line untrimmed, "" for an empty file, or "ERROR:" plus the exception text
     * when the file can't be read.
     */
    public String getVersion(String file){

        String version = "";

        try {
            FileReader fileReader = new FileReader(file);
            if (fileReader == null) {
                version = "ERROR:FileReader";
            } else {
                BufferedReader bufferedReader = new BufferedReader(fileReader);

                if (bufferedReader != null){
                    version = bufferedReader.readLine();
                    if (version == null) {
                        version = "";
                    }
                    bufferedReader.close();
                    fileReader.close();
                } else {

                    version = "ERROR:BufferedReader";
                    fileReader.close();
                }
            }
        } catch (Exception e){
            version = "ERROR:"+e.toString();
            e.printStackTrace(System.err);
        }

        return version;
    }

    /**
     * Returns canonical paths of the immediate subdirectories only, in listFiles order; plain
     * files are skipped. An unlistable directory yields an empty list, and an exception midway
     * leaves the entries gathered so far.
     */
    public ArrayList<String> getDirs(String dirpath){

        ArrayList<String> dirs = new ArrayList<String>();

        try {

            File[] files = null;

            files = (new File(dirpath)).listFiles();

            if (files == null) {
                System.err.println("ERROR:unable to list files in directory("+dirpath+")");
            } else {
                for (int i = 0; i < files.length; i++) {
                    if ( files[i].isDirectory() ) {
                        dirs.add(files[i].getCanonicalPath());
                    }
                }
            }
        } catch (AccessControlException ace){
            ace.printStackTrace(System.err);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return dirs;
    }


    /**
     * True when any regular file directly inside dirpath has a name ending in ".war"
     * (case-sensitive); subdirectories aren't searched and a listing failure gives false.
     */
    public boolean findWar(String dirpath){

        boolean war = false;

        try {

            File[] files = null;

            files = (new File(dirpath)).listFiles();

            if (files == null) {
                System.err.println("ERROR:unable to list files in directory("+dirpath+")");
            } else {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isFile()){
                        if (file.getName().endsWith(".war")){
                            war = true;
                        }
                    }
                }
            }
        } catch (AccessControlException ace){
            ace.printStackTrace(System.err);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }

        return war;
    }  

}
