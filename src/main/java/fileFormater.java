/*
 * Reads the whole map file into a HashMap before opening the input, then copies the input to the
 * output line by line, substituting each #key# whose key is mapped and leaving other tokens as
 * they are. Standard output shows progress: the keys as they load, then per line a '>' for each
 * '#' found, the key or 'e' for each token, '<' for a lone '#', and '.' once the line is written.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;

//------------------------------------------------------------------------------
// Replaces #key# tokens in <infile> with values from a "key,value" map file.
//------------------------------------------------------------------------------
public final class fileFormater {

    // declare constants
    private static final String CURRENT_CLASS_NAME =  "fileFormater";

    /** 
     * Entry point
     */
    public static void main (String[] args) throws Exception {

	// Arguments after the third are ignored.
	if (args.length < 3) {
      System.err.println("Usage:");
      System.err.println("\tjava fileFormater <infile> <mapfile> <outfile>");
	  System.exit(1);
	}
	HashMap<String, String> fileMap = new HashMap<String, String>();
	System.out.print("---[ Reading Map File ");
	File mapFile = new File (args[1]);
	// A missing map file throws out of main before the output file is created.
	FileInputStream fis = new FileInputStream (mapFile);
	InputStreamReader input = new InputStreamReader (fis);
	BufferedReader mapLines = new BufferedReader (input);
	// First-key flag: ', ' is printed before every key except the first.
	int count = 1;
	while (true){
	    // read a line from the file
	    String contents = mapLines.readLine();
	    if (contents == null) {
		break; // break while loop
	    }
	    // put data in map
	    int position = contents.indexOf(",");
	    // Lines without a comma are skipped; the key ends at the first comma, so "a,b,c" maps "a"
	    // to "b,c", and a repeated key keeps the value from its last line.
	    if (position > -1) {
		String key = contents.substring(0,position);
		String value = contents.substring(position+1);
		if (count != 1) {
		    System.out.print(", ");
		} else {
		    count = 0;
		}
		System.out.print(key);
		fileMap.put(key, value);
	    }
	}
	mapLines.close();
	fis.close();
	System.out.println (" Done. ]---");
	System.out.print("---[ Formatting ");
	File inFile = new File (args[0]);
	File outFile = new File (args[2]);
	FileInputStream ifis = new FileInputStream (inFile);
	FileOutputStream ofos = new FileOutputStream (outFile);
	InputStreamReader iinput = new InputStreamReader (ifis);
	BufferedReader iinLines = new BufferedReader (iinput);

	PrintWriter outStream = new PrintWriter (ofos);
	while (true){
	    // read a line from the file
	    String contents = iinLines.readLine();
	    if (contents == null) {
		break; // break while loop
	    }
	    // keep process line
	    StringBuffer bufContents = new StringBuffer(contents);
	    int stringIndex = -1;
	    // Starting stringIndex at -1 makes the first search begin at index 0.
	    while ((stringIndex = bufContents.indexOf("#", stringIndex + 1)) > -1){
		System.out.print(">");
		int secondIndex = bufContents.indexOf("#", stringIndex + 1);
		if (secondIndex != -1) {
		    
		    String key = bufContents.substring((stringIndex + 1), secondIndex);
		    String value = fileMap.get(key);
		    if (value != null) {
			// stringIndex stays at the token start, so the next search begins one character into
			// the inserted value.
			bufContents.replace(stringIndex, (secondIndex + 1), value);
			System.out.print(key);
			
		    } else {
			System.out.print("e");
			// Resuming after the closing '#' keeps it from opening a new token; in "#x# y#" with x
			// unmapped, the search continues from index 3.
			stringIndex = secondIndex;
		    }
		} else {
		    // unmatched '#': print < and stop scanning this line
		    System.out.print("<");
		    break;
		}
	    }
	    // print out the modified line
	    outStream.println(bufContents.toString());
	    System.out.print(".");
	}
	outStream.close();
	iinLines.close();
	ofos.close();
	ifis.close();
	System.out.println(" Done. ]---");
    }
}
