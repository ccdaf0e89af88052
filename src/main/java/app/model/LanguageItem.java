package app.model;

/**
 * A language the app offers: its locale code and the name it is shown under.
 */
public class LanguageItem {

	public String code;
	public String label;

	public LanguageItem(String code, String label) {
		this.code = code;
		this.label = label;
	}
}
