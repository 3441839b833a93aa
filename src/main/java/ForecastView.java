import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one of five forecast days: a title, an icon taken from a sprite strip, and scrolling text
 * rows.
 */
public class ForecastView {
	// Keys and vector with forecast itself
	private Vector dayLists = null;
	/**
	 * Five days of {day name, icon index}, filled by parseForecast.
	 */
	private String[][] dayHeaders = new String[][]{{"", ""},{"", ""},{"", ""},{"", ""},{"", ""}};
	// Images
	private Image icon = null;
	private Image arrows = null;
	private int iconSize = 30;
	private final int padding = 3;
	private int selectedDay = 0;
	private int contentTop = 0;
	private int visibleRows = 0;
	private boolean showIcon = false;
	// First displaying line
	private int scrollOffset = 0;
	// Dimensions
	private final int lineHeight = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
	private final int smallLineHeight = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
	private static final Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_BOLD, Font.SIZE_SMALL);
	 
	public ForecastView(String forecast) {
		// Cache raw and converted forecast, then parse the one to display
		if("".equals(forecast)){
			// An empty argument re-reads the cached forecast in the current unit instead of
			// parsing new data.
			dayLists = parseForecast(Weather.settings.getForecast());
		} else {
			String formatForecast = formatText(forecast);
			// Type 0 keeps the raw text, type 1 the converted text; getGradus() picks which one is
			// shown.
			Weather.settings.setForecastByType(forecast, 0);
			Weather.settings.setForecastByType(formatForecast, 1);
			if(Weather.settings.getGradus() == 0) {
			    dayLists = parseForecast(forecast);
			} else {
				dayLists = parseForecast(formatForecast);    
			}
		}
		showIcon = true;
		scrollOffset = 0;
	}
	
	public void showDay(int i, Graphics g) {
		selectedDay = i;
		showIcon = true;
		scrollOffset = 0;
		// And display a day forecast
		paint(g);
	}

	public void paint(Graphics g) {
		// Display day weekday 
		g.setFont(font);
		// Draw day
		g.drawString(dayHeaders[selectedDay][0], MainCanvas.screenWidth/2, lineHeight + padding, 
				Graphics.TOP | Graphics.HCENTER);
		// The icon reserves iconSize plus a padding more space.
		if(showIcon) {
			// Load images
			loadImages();
			// Draw weather icon
			drawIcon(g);
			// Needed to calculate how many lines fit on screen
			contentTop = lineHeight + smallLineHeight + iconSize + 3*padding;
		} else {
			contentTop = lineHeight + smallLineHeight + 2 * padding;
		}
		// Display forecast lines
		computeVisibleRows();
		drawList(g);
	}

	public void scrollUp(Graphics g) {
		// Get number of rows to scroll 
		int h = MainCanvas.screenHeight - contentTop;
		// Scrolling moves by one screen page of rows, matching computeVisibleRows.
		int lines = h/(padding + smallLineHeight); 
		// Scroll up
		if(scrollOffset - lines >= 0){
			scrollOffset -= lines;
		} else {
			scrollOffset = 0;
		}	
		refresh(g);
	}

	public void scrollDown(Graphics g) {
		// Get number of rows to scroll 
		int h = MainCanvas.screenHeight - contentTop;
		int lines = h/(padding + smallLineHeight); 
		// Scroll down
		Vector list = (Vector)dayLists.elementAt(selectedDay);
		if(scrollOffset + lines < list.size()) {
			scrollOffset += lines;
		} else if(scrollOffset == list.size()) {
			scrollOffset = 0;
		}
		refresh(g);
	}
	
	// Fill dayLists vector and dayHeaders array
	private Vector parseForecast(String data) {
		// Called first so MainCanvas exists; wrapText reads its screenWidth.
		MainCanvas.getInstance();
		// Result list
		Vector resList = new Vector();
		// Data format: Day1#Date1#Weather1$Day2#Date2#Weather2...$
		int j = 0, i = 0, idx = 0;
		boolean ok = false;
		try{
			String forecast;
			// Needs five '$'-ended days, each "name#icon#text" with at least three '.' in the
			// text; anything less throws and ends up in the catch.
			for(j = 0; j < 5; j++) {
				idx = data.indexOf('$',i);
				// Parse only one day
				forecast = data.substring(i,idx);
				// Save day name and icon index
				int firstDivide = forecast.indexOf('#');
				dayHeaders[j][0] = forecast.substring(0,firstDivide);
				int secondDivide = forecast.indexOf('#',firstDivide+1);
				dayHeaders[j][1] = forecast.substring(firstDivide + 1,secondDivide);
				forecast = forecast.substring(secondDivide + 1, forecast.length());
				
				resList.addElement(new Vector());
				Vector tempVector = (Vector) resList.elementAt(j);
				
				// First string line(s)
				int firstPoint = forecast.indexOf('.');
				Vector toAdd = wrapText(forecast.substring(0,firstPoint+1));
				for(int k = 0; k < toAdd.size(); k++){
					tempVector.addElement(toAdd.elementAt(k));
				}
				// Second string line
				int secondPoint = forecast.indexOf('.', firstPoint+1);
				tempVector.addElement(forecast.substring(firstPoint+1, secondPoint+1));
				// Third string line
				int thirdPoint = forecast.indexOf('.', secondPoint+1);
				// The +2 skips the '.' and the space after it, so the text must have a space
				// there.
				tempVector.addElement(forecast.substring(secondPoint+2, thirdPoint+1));
				// Fourth string line(s)
				Vector toAdd2 = wrapText(forecast.substring(thirdPoint+2, forecast.length()));
				for(int k = 0; k < toAdd2.size(); k++) {
					tempVector.addElement(toAdd2.elementAt(k));
				}
				i = idx + 1;     
				// If we loaded all days
				if(j == 4){
					ok = true;
					// Save current location selection					
					String locData = Weather.continentKey + '=' +
					Weather.continentName + '#' + Weather.countryKey + '=' +
					Weather.countryName + '#' + Weather.cityKey + '=' + 
					Weather.cityName;
					Weather.settings.setLocation(locData);
				}
			}	
		} catch (Exception ex) {
			// Report a parse failure unless all days were read
			if(!ok){
			    new ErrorForm(TimeoutTask.PARSING_ERROR, "");
			}
		}
		return resList;
	}
	
	private Vector wrapText(String s) {
		char space = ' ';
		Vector vect = new Vector();
		// Row width in chars is measured by the width of 'a', e.g. 128px / 8px - 1 = 15.
		int width = (MainCanvas.screenWidth) / font.charWidth('a') - 1;
		int c = 0;
		while( c < s.length()) {
			int to = c + width;
			if(to > s.length()) {
				to = s.length();
			}
			String substr = s.substring(c, to);
			// A break inside a word moves back to the last space, '.' or ','; that char is dropped
			// from the row output.
			if(space != s.charAt(to-1) && to != s.length()) {
				// We are in the middle of a word 
				// that exceeds row length
				boolean addSubstr = true;
				for (int i = to-1; i >= c; i--) {
					if(space == s.charAt(i) || '.' == s.charAt(i) || ',' == s.charAt(i)){
						// Add string in new line to vector.
						vect.addElement(s.substring(c, i));
						// Continue after the break character.  
						c = i + 1;
						addSubstr = false;
						break;
					}
				}
				// And if there are no such letters, then this word is 
				// too long for current font and screen width.
				if(addSubstr) {
					vect.addElement(substr);
					c = to;
				}
				
			} else {
				vect.addElement(substr);
				c = to;
			}
	    }
		return vect;
	}
	
	private void refresh(Graphics g) { 
		if(scrollOffset == 0) {
			// Need to display all the elements
			showIcon = visibleRows != 0;
		} else {
			showIcon = false;
		}
		paint(g);
	}
	
	private void computeVisibleRows() {
		// Get remaining vertical space
		int h = MainCanvas.screenHeight - contentTop;
		visibleRows = h/(padding + smallLineHeight);
	}
	
	private void loadImages() {
		// Load weather icon and arrows image
		try{
			// Retrieve icon from resources
			if(Weather.getDisplay().isColor()){
				icon = Image.createImage("/color.png");
			} else {
				// Monochrome icons are 25 px; this also shifts the layout, because contentTop uses
				// iconSize.
				iconSize = 25;
				icon = Image.createImage("/black.png");
			}
			arrows = Image.createImage("/arrows.png");
			
		} catch (Exception e) {
		} 
	}
	
	private void drawIcon(Graphics g){
		if (null != icon) {
			// Icons are stored side by side in one image
			g.setClip((MainCanvas.screenWidth-iconSize)/2,lineHeight + smallLineHeight + padding*2, iconSize, iconSize);
			// The icon index selects the frame: the strip is shifted left by iconSize*index under
			// a one-icon clip.
			g.drawImage(icon,(MainCanvas.screenWidth-iconSize)/2 - iconSize*Integer.parseInt(dayHeaders[selectedDay][1]),lineHeight + smallLineHeight + padding * 2, Graphics.LEFT | Graphics.TOP);
		}	
		// Restore clip
		g.setClip(0,0,MainCanvas.screenWidth,MainCanvas.screenHeight);
    }
	
	private void drawList(Graphics g) {
		int i = scrollOffset;
		int j = 0;
		Vector list =  (Vector)dayLists.elementAt(selectedDay);
		if(visibleRows == 0) {
	    	while((i < list.size())) {
	    		g.drawString(list.elementAt(i).toString(),padding,contentTop + j*(padding + smallLineHeight),Graphics.TOP | Graphics.LEFT);
	    		j++;
	    		i++;
	    	}
		} else {
	    	while((i < visibleRows + scrollOffset) && 
	    		 (contentTop + j*(padding + smallLineHeight) < MainCanvas.screenHeight) && 
	    		 (i < list.size())){
	    		g.drawString(list.elementAt(i).toString(),padding,contentTop + j*(padding + smallLineHeight),Graphics.TOP | Graphics.LEFT);
	    		j++;
	    		i++;
	    	}
		} 
		// Draw scroll arrows
		drawArrows(g); 
		g.setColor(0xFFFFFF);
		// White boxes cover arrow parts when there is nothing to scroll that way; the tall one
		// hides both.
		if((scrollOffset == 0) && (i == list.size())) {
			g.fillRect(MainCanvas.screenWidth - padding - 6, MainCanvas.screenHeight/2 - (5 + 3 + 10), 7,36);
		}		
		if(scrollOffset == 0) {
			// Draw up white rect
			g.fillRect(MainCanvas.screenWidth - padding - 6, MainCanvas.screenHeight/2 - (5 + 3 + 10), 7,7);
		}
		if(i == list.size()) {
			// Draw down white rect
			g.fillRect(MainCanvas.screenWidth - padding - 6, MainCanvas.screenHeight/2 + 5 + padding + 3, 7, 7);
		}
	}
	
	private String formatTemperature(String st) {
		String resStr = st;
		int indexEnd = st.length() - 1;
		// Check ending character
		if(st.charAt(indexEnd) == 's' || st.charAt(indexEnd) == 'F'){
			resStr = replaceTemperature(st, indexEnd, "C");
				
		} else if(st.charAt(indexEnd) == '.' && 
				  (st.charAt(indexEnd - 1) == 's' || st.charAt(indexEnd - 1) == 'F')) {
			resStr = replaceTemperature(st, indexEnd - 1, "C.");
		}
		return resStr;
	}

	private String replaceTemperature(String s, int end, String degr) {
		String resStr = s;
		try {
		    // Strip the unit and convert the number to Celsius
			String temp = fahrenheitToCelsius(Integer.parseInt(s.substring(0,end)));
			resStr = temp + degr;
	    } catch(NumberFormatException e) {
	    	// No numbers in string? Ok, skip this string
	    }
		return resStr;
	}

	private Vector splitWords(String text) {
		char space = ' ';
		Vector vect = new Vector();
		// Length string
		int c = 0;
		int index;
		while(c < text.length()) {
			// Words are split on single spaces; empty words from double spaces are dropped.
			index = text.indexOf(space, c);
			if(index == -1) {
				index = text.length();
			} else if(index == 0){
				// This string begins with a space
				index = text.indexOf(space, index + 1);
			}
			String word = text.substring(c, index);
			if((!"".equals(word)) && (!" ".equals(word))){
				vect.addElement(word);
			}
			c = index + 1;
		}
		return vect;
	}

	// Convert temperature from Fahrenheit to Celsius
	private String fahrenheitToCelsius(int fahrenheit){
		// Integer division truncates toward zero, e.g. 50 gives 10 and 0 gives -17.
		int celsius = (fahrenheit - 32) * 5 / 9;
		return String.valueOf(celsius);
	}
	
	// Convert Fahrenheit temperatures in the text to Celsius
	private String formatText(String in) {
		String out = "";
		Vector words = splitWords(in);
		try {
			String word;
			// Check each element
			for(int i = 0; i < words.size(); i++) {
				word = words.elementAt(i).toString();
				String res = formatTemperature(word);
				if(!res.equals(word)){
					words.setElementAt(res, i);
				}
			}
			// Get new string
			String space = " ";
			for(int i = 0; i < words.size(); i++) {
				// Every word gets a trailing space, so the output ends in a space and multiple
				// spaces collapse.
				out += words.elementAt(i).toString() + space;	
			}
		} catch(Exception e){
			out = in;
		}
		return out;
	}
 
	private void drawArrows(Graphics g) {
		g.drawImage(arrows, MainCanvas.screenWidth - padding, MainCanvas.screenHeight/2, 
				    Graphics.RIGHT | Graphics.VCENTER);
		
	}
	
	
}
