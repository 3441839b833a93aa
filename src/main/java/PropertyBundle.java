import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Reads a key=value resource once; holds at most 100 entries and 10000 bytes, and larger input
 * throws.
 */
public class PropertyBundle {
	private final int bufferSize = 10000;
	private String content;
	private String path;
	private boolean loaded = false;
	private String[][] entries = new String[100][2];
	private int count = 0;
	
	public PropertyBundle(String fileName, boolean parseContent) {
		// Set full path to property file
		path = "/"+fileName+".properties";
		// And parse all entries
		if(parseContent){
			readFile();
			parseContent();
		}
	}
	
	// Read property file contents
	private void readFile() {
		int index = 0;
		byte[] buff = new byte[bufferSize];
		InputStream inputStream = null;
		try {
			inputStream = getClass().getResourceAsStream(path);
			if (null == inputStream) {
				throw new IllegalArgumentException("Can't find file \""+ path + "\"");
			}
			int ch;
			// CR bytes are dropped so CRLF files split on LF alone.
			while ((ch = inputStream.read()) != -1) {
				if(ch == '\r'){
					// skip this character
					continue;
				}
				// Throws ArrayIndexOutOfBoundsException past 10000 bytes.
				buff[index++] = (byte) ch;
			}
			// Bytes are decoded as UTF-8; if that encoding is unsupported the platform default is
			// used and loaded stays false.
			content = new String(buff, 0, index, "UTF-8");
			loaded = true; 
		} catch (UnsupportedEncodingException e) {
			// No support for encoding...
			content = new String(buff,0,index);
		} catch (IOException e) {
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {}
			}
		}
	}
	
	private void parseContent() {
		if(!loaded) {
			readFile();
		}
		char c;
		StringBuffer cont = new StringBuffer(content);
		StringBuffer line = new StringBuffer();
		// Iterate through each character to find entries
		for(int i = 0; i < content.length(); i++){
			c = cont.charAt(i);
			if(c != '\n') {
				// Check for unicode char
				if((c == '\\') && (cont.charAt(i+1) == 'u')) {
					char[] chars = new char[4];
					cont.getChars(i+2,i+6,chars,0);
					c = (char)Integer.parseInt(new String(chars),16);
					i += 5;		
				}
				// Append char to string
				line.append(c);
			}
			// At the end of each line or contents, parse the line
			if(( c == '\n' || i == content.length() - 1) && line.length() > 0) {
				parseLine(line.toString());
				// Clear the line
				line.delete(0,line.length());
			}
			
		}
	}

	private void parseLine(String s) {
		int eq;
		// Check for comments
		if(s.startsWith("#")){
			// Skip this line;
			return;
		}
		// We have "=" in each line of property file!
		if((eq = s.indexOf('=')) == -1) {
			throw new IllegalArgumentException("Can't find '='");
		}
		// Put to entries table
		entries[count][0] = s.substring(0,eq);
		entries[count][1] = s.substring(eq+1,s.length());
		count++;
	}
	
	// Get value by key
	public String get(String key) {
		String res = "";
		// With duplicate keys the last one wins; a missing key gives "".
		for(int i = 0; i < count; i++){
			if(entries[i][0].equals(key)){
				res = entries[i][1]; 
			}
		}
		return res;
	}

	/**
	 * Keys come back in file order, which sets the order of list entries.
	 */
	public String[] getKeys() {
		String[] keys = new String[count];
		for(int i = 0; i < keys.length; i++){
			keys[i] = entries[i][0];
		}
		return keys;
	}
}
