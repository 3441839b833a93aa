/*
 * Entry point of the application; it also holds state that other classes share through static
 * fields: settings, the text bundle, the current forecast view and the chosen continent, country
 * and city. startApp shows a splash screen the first time it runs. showNextScreen then chooses
 * between the location picker, a fresh forecast request and the main canvas. Location data saved
 * as a single string is split back into the six static fields by parseSelection.
 */
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Weather extends MIDlet {
	private static Weather instance = null;
	private Display display = null;
	private ForecastLoader forecastLoader = null;
	public static final SettingsStore settings = SettingsStore.getInstance();
	public static ForecastView forecastView = null;
	// Property bundle
	public static PropertyBundle bundle = null;
	public static String continentKey = "";
	public static String continentName = "";
	public static String countryKey = "";
	public static String countryName = "";
	public static String cityKey = "";
	public static String cityName = ""; 
	
	
	public Weather() {
		instance = this;
		display = Display.getDisplay(instance);
		// Load property bundle for given language
		bundle = new PropertyBundle(settings.getLanguage().toLowerCase(),true);
		
	}
	
	public void startApp() {
		Displayable d = display.getCurrent();
        if (d == null) {
        	display.setCurrent(new SplashCanvas());
        } else {
            display.setCurrent(d);
        }
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean arg0) {
		// After a language change, the cached forecasts and saved location are cleared, so the
		// next start asks for a location again.
		if(SettingsMenu.languageChanged){
			Weather.settings.setForecastByType("", 0);
			Weather.settings.setForecastByType("", 1);
			Weather.settings.setLocation("");
		}
	}
	
	public static Display getDisplay() {
		return instance.display;
	}

	public ForecastLoader getForecastLoader() {
		// A stopped loader is replaced, so each caller gets a loader that has not been stopped.
		if(forecastLoader == null || forecastLoader.isStopped()){
			forecastLoader = new ForecastLoader();	
		}
		return forecastLoader;
	}

	public static Weather getInstance() {
		if(instance == null){
			instance = new Weather();
		}
		return instance;
	}

	public void exitApp() {
		destroyApp(false);
        notifyDestroyed();
	}
	
	/**
	 * Example: "a=A#b=B#c=C" gives continent a/A, country b/B and city c/C. This is the layout
	 * that ForecastView writes with setLocation. A key or name that contains '=' or '#' shifts the
	 * later fields.
	 */
	public void parseSelection(String s) {
		// Format of "s": continentKey=continentName#countryKey=countryName#cityKey=cityName
		int idx = s.indexOf("#");
		int eqIdx = s.indexOf("=");
		continentKey = s.substring(0,eqIdx);
		continentName = s.substring(eqIdx+1, idx);
		
		int idx2 = s.indexOf("#",idx + 1);
		int eqIdx2 = s.indexOf("=",eqIdx + 1);
		countryKey = s.substring(idx + 1,eqIdx2);
		countryName = s.substring(eqIdx2 + 1,idx2);
		
		int eqIdx3 = s.indexOf("=",eqIdx2 + 1);
		cityKey = s.substring(idx2 + 1,eqIdx3);
		cityName = s.substring(eqIdx3 + 1,s.length());
	}

	public void showNextScreen() {
		// Display forecast screen (with data), or continent selection screen
		
		if(settings.isLocationEmpty()) {
			display.setCurrent(new LocationList(null));
			
		} else {
			String selection = settings.getLocation();
			long lastUpdate = settings.getUpdateTime();
			// An empty saved selection falls back to the location list, like no location.
			if(!"".equals(selection)){
				// Restore all data
				parseSelection(selection);
				// A nonzero stored update time that is not later than now means the forecast is
				// due. An empty cached forecast also triggers a request.
				if((lastUpdate != 0 && lastUpdate <= (new Date()).getTime()) || 
				        "".equals(settings.getForecast())) {
					// If need to update or forecast is missing
					String query = "Continent=" + continentName + ",Country=" + countryName + 
					",City=" + cityName;
					getForecastLoader().request(ForecastLoader.GET_FORECAST, query);
				} else {
					// Just show main canvas
					display.setCurrent(MainCanvas.getInstance());
				}
			} else {
				display.setCurrent(new LocationList(null));
			}	
		}
	}
	
}
