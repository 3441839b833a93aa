/*
 * Drives the three-step location picker: continents come from a language-specific property bundle,
 * while countries and cities arrive as text from ForecastLoader requests and are parsed into name
 * maps. Each confirmed choice stores its key and name in Weather's static fields and then requests
 * the next level. Choosing a city requests the forecast. One shared instance listens to the
 * commands of all three lists and tells them apart by the Displayable passed in. Cities are shown
 * in pages of 50 with Next and Prev commands.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class LocationList extends List implements CommandListener {
	/**
	 * Last constructed list. It serves as the command listener for the country and city lists too,
	 * so a newer construction takes over the listener for lists built afterwards.
	 */
	private static LocationList instance = null;
	private Command chooseCommand = new Command(Weather.bundle.get("choose"),
			Command.ITEM, 1);
	private Command nextCommand = new Command(Weather.bundle.get("next"),
    		Command.SCREEN, 2);
    private Command prevCommand = new Command(Weather.bundle.get("prev"),
    		Command.SCREEN, 3);
	private Command backCommand = new Command(Weather.bundle.get("back"),
			Command.BACK, 10);
	/**
	 * countryNames and cityNames map the displayed key to the name sent in request queries.
	 */
	private List countryList = null;
	private List cityList = null;
	private PropertyBundle continentBundle = null;
	private Displayable parentDisplayable = null;
	private Hashtable countryNames = null;
	private Hashtable cityNames = null;
	// All names vector. Used to split vector and get 50 items per page
	private Vector cityNameList = null;
	private int pageOffset = 0;
	private final int pageSize = 50;
	
	public LocationList(Displayable parent) {
		super(Weather.bundle.get("location"), 
		                List.IMPLICIT);
		// instance is set before the rest of the constructor runs, so the calls below and the
		// later lists all refer to this object.
		instance = this;
		// Then set parent to restore it later
		parentDisplayable = parent;
		// Load property bundle for continents names
		String lang = Weather.settings.getLanguage().toLowerCase();
		// Bundle for continents
		if("english".equals(lang)||"Chinese".equals(lang)) {
			continentBundle = new PropertyBundle("continents_en",true);
		} else if("russian".equals(lang)) {
			continentBundle = new PropertyBundle("continents_ru",true);
		} else {
			continentBundle = new PropertyBundle("continents_de",true);
		}
        String[] keys = continentBundle.getKeys(); 
        for(int i = 0; i < keys.length; i++){
        	instance.append(keys[i], null);
		}
        // Puts the cursor on the continent chosen before. findIndex falls back to row 0 when the
        // key is not listed, including the first run, when continentKey is empty.
        instance.setSelectedIndex(findIndex(instance,Weather.continentKey), true);
        instance.addCommand(chooseCommand);
        // Do not show back command when no parent screen exist
        if(null != parentDisplayable){
        	// This constructor adds Back only when there is a parent screen to return to, because
        	// that command sets the parent as the current screen.
        	instance.addCommand(backCommand);	
        }
		instance.setCommandListener(instance);
	}

	/**
	 * The same handler serves all three lists. The Displayable decides which level was picked, so
	 * a choice on the continent list asks for countries and a choice on the country list asks for
	 * cities.
	 */
	public void commandAction(Command c, Displayable d) {
		if(c == chooseCommand || c == SELECT_COMMAND) {
			if(d == instance) {
				// Remember continent information
				Weather.continentKey = instance.getString(instance.getSelectedIndex());
				Weather.continentName = continentBundle.get(Weather.continentKey);
				// Prepare params to connect
				String query = "Continent=" + Weather.continentName;
				Weather.getInstance().getForecastLoader().request(ForecastLoader.GET_COUNTRIES, query);
				
			} else if(d == countryList) { 
				// Set country information
				Weather.countryKey = countryList.getString(countryList.getSelectedIndex());
				// The query uses the mapped name, not the key that was displayed.
				Weather.countryName = (String)countryNames.get(Weather.countryKey);
				// Prepare request
				String query = "Continent=" + Weather.continentName + ",Country=" + Weather.countryName;
				Weather.getInstance().getForecastLoader().request(ForecastLoader.GET_CITIES, query);
			} else if(d == cityList) { 
				// Set city information
				Weather.cityKey = cityList.getString(cityList.getSelectedIndex());
				Weather.cityName = (String)cityNames.get(Weather.cityKey);
				// The city data is dropped once a city is picked, which means a later Next or Prev
				// needs a fresh setCityData first.
				cityNames = null;
				cityNameList = null;
				// Prepare request
				String query = "Continent=" + Weather.continentName + ",Country=" + Weather.countryName + 
				",City=" + Weather.cityName;
				Weather.getInstance().getForecastLoader().request(ForecastLoader.GET_FORECAST, query);
			}
		} else if(c == backCommand) {
			if(d == instance){
				Weather.getDisplay().setCurrent(parentDisplayable);
			} else if(d == countryList) {
				Weather.getDisplay().setCurrent(instance);
			} else if(d == cityList) {
				Weather.getDisplay().setCurrent(countryList);
			}
		} else if(c == nextCommand) {
			// Draw next page
			pageOffset += pageSize;
			// Example: with 120 cities, pages start at offsets 0, 50 and 100. From 100 the offset
			// moves to 150, but no page is shown.
			if(pageOffset < cityNameList.size()){
				showCities();
			}
		} else if(c == prevCommand) {
			// Draw previous page
			if((pageOffset - pageSize) >= 0){
				pageOffset -= pageSize;
				showCities();
			}
		}
	}
	
	/**
	 * Needs parseMap to run first. The country keys are read back from cityNameList, which
	 * parseMap fills in input order.
	 */
	public void showCountries(String data) {
		countryList = new List(Weather.continentKey,
				List.IMPLICIT);
		countryNames = new Hashtable();
		parseMap(data, countryNames);
		
		for(int i = 0; i < cityNameList.size(); i++){
			countryList.append(cityNameList.elementAt(i).toString(), null);
		}
		countryList.setSelectedIndex(findIndex(countryList,Weather.countryKey), true);
		countryList.addCommand(chooseCommand);
		countryList.addCommand(backCommand);
		countryList.setCommandListener(instance);
		Weather.getDisplay().setCurrent(countryList);
	}
	
	public void setCityData(String data) {
		pageOffset = 0;
		cityNames = new Hashtable();
		parseMap(data, cityNames);
		// And show cities
		showCities();
	}
	
	/**
	 * Returns the first row whose text equals s, or 0 if none does. s must not be null.
	 */
	private int findIndex(List l, String s){
		int index = 0;
		for(int i = 0; i < l.size(); i++){
			if(s.equals(l.getString(i))){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Example: ";A=1;B=2;" puts A→1 and B→2 into the table and [A, B] into cityNameList. The loop
	 * stops once idx reaches the final ';'. A missing '=' or ';' makes substring throw; the error
	 * form is then shown and the entries already parsed stay.
	 */
	private void parseMap(String data, Hashtable table) {
		// Entries are key=value pairs ended by ';'; the character
		// before each key is skipped
		cityNameList = new Vector();
		int idx = 0;
		String key;
		try {
			while(idx < (data.length() - 1)) {
				int equalSignIdx = data.indexOf("=",idx);
				key = data.substring(idx + 1,equalSignIdx);
				cityNameList.addElement(key);
				idx = data.indexOf(";",equalSignIdx);
				table.put(key, data.substring(equalSignIdx + 1,idx));
			}
		} catch (Exception e) {
			// Show error to error form
			new ErrorForm(TimeoutTask.PARSING_ERROR, "");
		}
	}
	
	
    /**
     * Builds a new List on each call and fills it with rows pageOffset to pageOffset+49 of
     * cityNameList.
     */
    private void showCities() {
    	// Iterate thru up to 50 items in cityNameList and display them 
    	int rowsDisplayed = 0;
    	cityList = new List(Weather.countryKey,
    			List.IMPLICIT);
    	// counter
    	int i = 0;
    	String cityName;
		for(int j = pageOffset; j < (pageOffset + pageSize); j++) {
			if(j >= cityNameList.size()){
				// Complete all iterations
				break;
			} else {
				rowsDisplayed++;
				cityName = cityNameList.elementAt(j).toString();
				cityList.append(cityName, null);
				// i counts rows on this page, so the selection index is relative to the page and
				// not to the whole name list.
				if((Weather.cityKey.equals(cityName))){
					// Set cursor on the previously selected city
					cityList.setSelectedIndex(i, true);
				}
				i++;
			}
		}
		// Example: with 120 cities at offset 50 there are 50 rows and both Prev and Next; at
		// offset 100 there are 20 rows and only Prev. With 50 or fewer cities neither command is
		// added.
		if(cityNameList.size() > pageSize) {
			if(pageOffset >= pageSize){
				cityList.addCommand(prevCommand);
			}	
			// Add 'Next' only if more rows follow the displayed ones
			if(cityNameList.size() > (pageOffset + rowsDisplayed)) {
				cityList.addCommand(nextCommand);
			}
		}
		cityList.addCommand(chooseCommand);
		cityList.addCommand(backCommand);
		cityList.setCommandListener(instance);
		Weather.getDisplay().setCurrent(cityList);
	}
    
	public static LocationList getInstance() {
		return instance;
	}
}
